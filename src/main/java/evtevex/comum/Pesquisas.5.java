package evtevex.comum;
import evtevex.comum.pesquisa.FrmPesquisa;
import evtevex.laboratorio.cadastro.Convenio;
import evtevex.laboratorio.cadastro.Exame;
import evtevex.laboratorio.cadastro.Material;
import evtevex.laboratorio.cadastro.Medico;
import evtevex.laboratorio.cadastro.layout.Layout;
import evtevex.util.Funcoes;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

/**
 * Static entry points that set up and show an FrmPesquisa dialog. Each returns the selected row,
 * or null when the dialog cannot be created or nothing is chosen.
 */
@SuppressWarnings({ "serial", "rawtypes", "unchecked" })
public class Pesquisas {

	public static Hashtable materialAtivoComFichaTecnica(Object pai, boolean mostrarCadastro) {
		FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando materiais");
		if (p == null)
			return null;

		if (mostrarCadastro)
			p.setTelaCadastro(Material.getModuloAcesso(), "Cadastro de materiais");

		p.setSql("select mat_codigo, mat_descricao from material");
		p.removerCampos();
		p.adicionaCampo("mat_codigo", "Código", 1, "", 3);
		p.adicionaCampo("mat_descricao", "Descrição", 0, "", 2);
		p.setFiltroInicial("Descrição", 2);
        // Only active materials with a technical sheet are listed. materialTodosComFichaTecnica
        // also lists inactive ones.
        p.setFiltro("fil_codigo = " + Variaveis.filialPadrao + " and mat_fichatecnica and not mat_inativo ");
		p.setOrdem("Descrição");
		// The stored advanced search is read and written under the same key. Both material
		// searches share "material", both médico overloads share "medico", and both convênio
		// searches share "convenio".
		p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("material"));
		p.setVisible(true);
		if (p.selecionouRegistro()) {
			gravaPesquisaAnterior("material", p.getPesquisaAvancadaArquivada());
			return p.getRegistroSelecionado();
		}
		return null;
	}
	
	public static Hashtable materialTodosComFichaTecnica(Object pai, boolean mostrarCadastro) {
		FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando materiais");
		if (p == null)
			return null;

		if (mostrarCadastro)
			p.setTelaCadastro(Material.getModuloAcesso(), "Cadastro de materiais");

		p.setSql("select mat_codigo, mat_descricao from material");
		p.removerCampos();
		p.adicionaCampo("mat_codigo", "Código", 1, "", 3);
		p.adicionaCampo("mat_descricao", "Descrição", 0, "", 2);
		p.setFiltroInicial("Descrição", 2);
		// Inactive materials are kept here; only the technical-sheet flag is required.
		p.setFiltro("fil_codigo = " + Variaveis.filialPadrao + " and mat_fichatecnica = true ");
		p.setOrdem("Descrição");
		p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("material"));
		p.setVisible(true);
		if (p.selecionouRegistro()) {
			gravaPesquisaAnterior("material", p.getPesquisaAvancadaArquivada());
			return p.getRegistroSelecionado();
		}
		return null;
	}
	

	public static Hashtable layout(Object pai, boolean mostrarCadastro) {
		FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando modelos");
		if (p == null)
			return null;

		if (mostrarCadastro)
			p.setTelaCadastro(Layout.getModuloAcesso(), "Cadastro de modelos");

		// The left join keeps every layout. Only the one referenced in parametros gets 'SIM' in
		// layoutpadrao.
		p.setSql("select a.lay_codigo, a.lay_descricao, (case when a.lay_codigo = b.lay_codigo then upper('Sim') else '' end) as layoutpadrao from layout a left join parametros b on a.lay_codigo = b.lay_codigo ");
		p.removerCampos();
		p.adicionaCampo("a.lay_codigo", "Código", 1, "", 3);
		p.adicionaCampo("a.lay_descricao", "Descrição", 0, "", 2);
		p.adicionaCampo("a.layoutpadrao", "MP", 0, "", 2, 3);
		p.setFiltroInicial("Descrição", 2);
		p.setOrdem("Descrição");
		p.setFiltro("a.fil_codigo = " + Variaveis.filialPadrao);
		p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("layout"));
		p.setVisible(true);
		if (p.selecionouRegistro()) {
			gravaPesquisaAnterior("layout", p.getPesquisaAvancadaArquivada());
			return p.getRegistroSelecionado();
		}
		return null;
	}
	
	// The "A" branch type switches labels and columns in the searches below.
	private static boolean isAlimentos() {
		return Variaveis.tipoFilialPadrao.equals("A");
	}
	
	public static Hashtable medico(Object pai, boolean mostrarCadastro) {
		// The wording follows the branch type, but the table and columns stay the same.
		String descricao = isAlimentos() ? "coletadores" : "médicos";
		FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando " + descricao);
		if (p == null)
			return null;

		if (mostrarCadastro)
			p.setTelaCadastro(Medico.getModuloAcesso(), "Cadastro de " + descricao);

		p.setSql("select med_conselho, med_crm, med_uf, med_nome, med_cpf from medico");
		p.removerCampos();
		p.adicionaCampo("med_conselho", "Conselho", 0, "", 2);
		p.adicionaCampo("med_crm", "Código", 0, "", 2);
		p.adicionaCampo("med_uf", "UF", 0, "", 2);
		p.adicionaCampo("med_nome", "Nome", 0, "", 2);
		p.adicionaCampo("med_cpf", "CPF", 0, "", 3);
		p.setFiltroInicial("Nome", 2);
		p.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
		p.setOrdem("Nome");
		p.setExecutarAoAbrir(false);
		p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("medico"));
		p.setVisible(true);
		if (p.selecionouRegistro()) {
			gravaPesquisaAnterior("medico", p.getPesquisaAvancadaArquivada());
			return p.getRegistroSelecionado();
		}
		return null;
	}
	
	// Filters by the given branch rather than the default one, leaves out CPF and always uses the
	// "médicos" wording.
	public static Hashtable medico(Object pai, String codigoFilial, boolean mostrarCadastro) {
		FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando médicos");
		if (p == null)
			return null;

		if (mostrarCadastro)
			p.setTelaCadastro(Medico.getModuloAcesso(), "Cadastro de médicos");

		p.setSql("select med_conselho, med_crm, med_uf, med_nome from medico");
		p.removerCampos();
		p.adicionaCampo("med_conselho", "Conselho", 0, "", 2);
		p.adicionaCampo("med_crm", "Código", 0, "", 2);
		p.adicionaCampo("med_uf", "UF", 0, "", 2);
		p.adicionaCampo("med_nome", "Nome", 0, "", 2);
		p.setFiltroInicial("Nome", 2);
		p.setFiltro("fil_codigo = " + codigoFilial);
		p.setOrdem("Nome");
		p.setExecutarAoAbrir(false);
		p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("medico"));
		p.setVisible(true);
		if (p.selecionouRegistro()) {
			gravaPesquisaAnterior("medico", p.getPesquisaAvancadaArquivada());
			return p.getRegistroSelecionado();
		}
		return null;
	}
	
	public static Hashtable convenio(Object pai, String filialPadrao, boolean mostrarCadastro, boolean mostrarProibido) {
		FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando convênios");
		if (p == null)
			return null;

		if (mostrarCadastro)
			p.setTelaCadastro(Convenio.getModuloAcesso(), "Cadastro de convênios");

		StringBuilder b = new StringBuilder();
		b.append("select a.con_codigo, a.con_fantasia, a.con_cnpjcpf, b.cid_nome, a.con_fone, a.con_fax, ");
		b.append("a.con_razao, a.con_email1, a.con_exigirtoken, a.con_mascaratoken from convenios a ");
		b.append("left join cidades b on a.fil_codigo = b.fil_codigo and a.cid_codigo = b.cid_codigo ");

		p.setSql(b.toString());
		p.removerCampos();
		p.adicionaCampo("con_codigo", "Código", 1, "", 3);
		p.adicionaCampo("con_fantasia", "Fantasia", 0, "", 2);
		p.adicionaCampo("con_cnpjcpf", "CNPJ", 0, "##.###.###/####-##", 3);
		p.adicionaCampo("cid_nome", "Cidade", 0, "", 2);
		p.adicionaCampo("con_fone", "Fone", 0, "", 2);
		p.adicionaCampo("con_fax", "Fax", 0, "", 2);
		p.adicionaCampo("con_razao", "Razão social", 0, "", 2);
		p.adicionaCampo("con_email1", "e-mail", 0, "", 2);
		p.adicionaCampo("con_exigirtoken", "Pedir Token", 5, "", 2);
		p.adicionaCampo("con_mascaratoken", "Mascara Token", 0, "", 2);
		p.setFiltroInicial("Fantasia", 2);
		p.setFiltro("a.fil_codigo = " + filialPadrao);
		if (!mostrarProibido)
			p.addFiltro(" and (a.con_proibido = false or a.con_proibido is null)");
		p.setOrdem("Fantasia");
		p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("convenio"));
		p.setVisible(true);
		if (p.selecionouRegistro()) {
			gravaPesquisaAnterior("convenio", p.getPesquisaAvancadaArquivada());
			return p.getRegistroSelecionado();
		}
		return null;
	}
	
	public static Hashtable convenio(Object pai, boolean mostrarCadastro, boolean mostrarProibido) {
		// Uses the default branch.
		return convenio(pai, Variaveis.filialPadrao, mostrarCadastro, mostrarProibido);
	}
	
	public static Hashtable pesquisaConvenioProibidoBloqueado(Object pai, String filialPadrao, boolean mostrarCadastro, boolean mostrarProibido) {
		FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando convênios");
		if (p == null)
			return null;

		if (mostrarCadastro)
			p.setTelaCadastro(Convenio.getModuloAcesso(), "Cadastro de convênios");

		StringBuilder b = new StringBuilder();
		b.append("select a.con_codigo, a.con_fantasia, a.con_cnpjcpf, b.cid_nome, a.con_fone, a.con_fax, ");
		b.append("a.con_razao, a.con_email1, a.con_exigirtoken, a.con_mascaratoken from convenios a ");
		b.append("left join cidades b on a.fil_codigo = b.fil_codigo and a.cid_codigo = b.cid_codigo ");

		p.setSql(b.toString());
		p.removerCampos();
		p.adicionaCampo("con_codigo", "Código", 1, "", 3);
		p.adicionaCampo("con_fantasia", "Fantasia", 0, "", 2);
		p.adicionaCampo("con_cnpjcpf", "CNPJ", 0, "##.###.###/####-##", 3);
		p.adicionaCampo("cid_nome", "Cidade", 0, "", 2);
		p.adicionaCampo("con_fone", "Fone", 0, "", 2);
		p.adicionaCampo("con_fax", "Fax", 0, "", 2);
		p.adicionaCampo("con_razao", "Razão social", 0, "", 2);
		p.adicionaCampo("con_email1", "e-mail", 0, "", 2);
		p.adicionaCampo("con_exigirtoken", "Pedir Token", 5, "", 2);
		p.adicionaCampo("con_mascaratoken", "Mascara Token", 0, "", 2);
		p.setFiltroInicial("Fantasia", 2);
		p.setFiltro("a.fil_codigo = " + filialPadrao);
		// Here a true mostrarProibido hides convênios, which is the reverse of convenio(). With
		// false, only the branch filter applies.
		if (mostrarProibido) {

			// The fragment starts with its own " AND", so it must come after the branch filter set
			// above. An empty fragment leaves that filter unchanged.
			p.addFiltro(" " + pesquisaConveniosNaoPermitidos(filialPadrao).toString());
			p.addFiltro(" and (a.con_proibido = false or a.con_proibido is null)");
		}
		p.setOrdem("Fantasia");
		p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("convenio"));
		p.setVisible(true);
		if (p.selecionouRegistro()) {
			gravaPesquisaAnterior("convenio", p.getPesquisaAvancadaArquivada());
		}
		// The selected record is returned without checking selecionouRegistro. Only saving the
		// advanced search depends on a selection.
		return p.getRegistroSelecionado();

	}

	// Monta um trecho "AND a.con_codigo NOT IN (...)" com os convênios proibidos para a filial
	public static StringBuilder pesquisaConveniosNaoPermitidos(String codigoFilial) {
		Statement st = Conexao.getStatement();
		StringBuilder retornoConveniosIgnorados = new StringBuilder();
		try {
			// Each matching convênio adds its code: the first opens " AND a.con_codigo NOT IN ("
			// and later ones add ",code". For example, matches 4 and 9 give " AND a.con_codigo NOT
			// IN (4,9)".
			ResultSet rs = st.executeQuery("select con_codigo, con_filiaisproibidas from convenios where fil_codigo = " + codigoFilial);
			while (rs.next()) {
				if (!Funcoes.textoVazio(rs.getString("con_filiaisproibidas")) && rs.getString("con_filiaisproibidas").contains(codigoFilial)) {
					retornoConveniosIgnorados.append(retornoConveniosIgnorados.length() == 0 ? " AND a.con_codigo NOT IN (" + rs
							.getString("con_codigo") : "," + rs.getString("con_codigo"));
				}
			}

		} catch (SQLException e) {
			// On a query error the trace is printed and whatever was collected so far is returned,
			// possibly empty.
			e.printStackTrace();
		}

		// The closing parenthesis is added only when a list was opened. With no match the builder
		// stays empty, so callers can append it without breaking the filter.
		if (!Funcoes.textoVazio(retornoConveniosIgnorados.toString()) && retornoConveniosIgnorados.length() > 0)
			retornoConveniosIgnorados.append(")");
		return retornoConveniosIgnorados;
	}
	
	public static Hashtable exame(Object pai, boolean mostrarCadastro, boolean ocultarProibido) {
		return exame(pai, mostrarCadastro, ocultarProibido, null);
	}

	public static Hashtable exame(Object pai, boolean mostrarCadastro, boolean ocultarProibido, String codigoFilial) {
		FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando exames");
		if (p == null)
			return null;

		if (mostrarCadastro)
			p.setTelaCadastro(Exame.getModuloAcesso(), "Cadastro de exames");

		StringBuilder buf = new StringBuilder();
		buf.append("select a.exa_codigo, a.exa_descricao, a.exa_sinonimo, c.set_descricao from exames a ");
		buf.append("left join examesetor b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo ");
		buf.append("left join setores c on b.fil_codigo = c.fil_codigo and b.set_codigo = c.set_codigo ");
		p.setSql(buf.toString());
		p.removerCampos();
		p.adicionaCampo("a.exa_codigo", "Código", 0, "", 2);
		p.adicionaCampo("exa_descricao", "Descrição", 0, "", 2);
		p.adicionaCampo("exa_sinonimo", "Sinônimo", 0, "", 2);
		p.adicionaCampo("set_descricao", "Setor", 0, "", 2);
        p.setFiltroInicial("Descrição", 2);
        // The buffer is reused for the filter; the SQL was already passed on as a String.
        buf.delete(0, buf.length());
        buf.append("a.fil_codigo = ");
		// A null, empty or non-numeric codigoFilial, including the null passed by the
		// three-argument overload, falls back to the default branch.
		if (!Funcoes.textoVazio(codigoFilial) && Funcoes.isNumeric(codigoFilial))
			buf.append(codigoFilial);
		else
            buf.append(Variaveis.filialPadrao);
		// This tests a column of the left-joined examesetor in the WHERE clause, so exams with no
		// default sector row are left out.
		buf.append(" and b.ese_default = true");
		if (ocultarProibido)
            buf.append(" and a.exa_proibido <> true");
        p.setFiltro(buf.toString());
		p.setOrdem("Descrição");
		p.setExecutarAoAbrir(false);
		p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("exame"));
		p.setVisible(true);
		if (p.selecionouRegistro()) {
			gravaPesquisaAnterior("exame", p.getPesquisaAvancadaArquivada());
			return p.getRegistroSelecionado();
		}
		return null;
	}
	
	public static Hashtable exameAMB(Object pai, boolean mostrarCadastro, boolean ocultarProibido) {
		// Uses the default branch.
		return exameAMB(pai, Variaveis.filialPadrao, mostrarCadastro, ocultarProibido);
	}

	public static Hashtable exameAMB(Object pai, String filial, boolean mostrarCadastro, boolean ocultarProibido) {
		FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando exames");
		if (p == null)
			return null;

		if (mostrarCadastro)
			p.setTelaCadastro(Exame.getModuloAcesso(), "Cadastro de exames");

		StringBuilder buf = new StringBuilder();
		buf.append("select a.exa_codigo, b.exa_descricao, c.mco_descricao, ");
		// This branch-type test must agree with the one below that adds the fields, or the grid
		// columns would not match the selected columns.
		if (Variaveis.tipoFilialPadrao.equals("A"))
			buf.append("b.exa_soa, b.exa_coa, ");
		else
			buf.append("a.emc_codigoamb, a.emc_codigocbhpm, ");
		buf.append("b.exa_sinonimo, a.mco_codigo from examematcoleta a ");
		buf.append("left join exames b on a.fil_codigo=b.fil_codigo and a.exa_codigo=b.exa_codigo ");
		buf.append("left join materialcoleta c on a.fil_codigo = c.fil_codigo and a.mco_codigo=c.mco_codigo ");
		p.setSql(buf.toString());
		p.removerCampos();
		p.adicionaCampo("a.exa_codigo", "Código", 0, "", 2);
		p.adicionaCampo("exa_descricao", "Descrição", 0, "", 2);
		p.adicionaCampo("mco_descricao", "Material", 0, "", 2);
		if (Variaveis.tipoFilialPadrao.equals("A")) {
			p.adicionaCampo("exa_soa", "SOA", 0, "", 2);
			p.adicionaCampo("exa_coa", "COA", 0, "", 2);
		} else {
			p.adicionaCampo("emc_codigoamb", "AMB", 0, "##.##.###-#", 2);
			p.adicionaCampo("emc_codigocbhpm", "CBHPM", 0, "#.##.##.##-#", 2);
		}
		p.adicionaCampo("exa_sinonimo", "Sinônimo", 0, "", 2);
		p.adicionaCampo("a.mco_codigo", "Cód.Material", 1, "", 3);
		p.setFiltroInicial("Descrição", 2);
		buf.delete(0, buf.length());
		buf.append("a.fil_codigo = ");
		buf.append(filial);
		if (ocultarProibido)
			buf.append(" and b.exa_proibido <> true and a.emc_proibido <> true ");
		p.setFiltro(buf.toString());
		p.setOrdem("Descrição");
		p.setExecutarAoAbrir(false);
		p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("exameamb"));
		p.setVisible(true);
		if (p.selecionouRegistro()) {
			gravaPesquisaAnterior("exameamb", p.getPesquisaAvancadaArquivada());
			return p.getRegistroSelecionado();
		}
		return null;
	}

}
