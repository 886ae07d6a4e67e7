/*
 * Opens the application's lookup dialogs and returns the row the user picks. Each public method
 * gets a new FrmPesquisa from novaInstancia and gives it a base SQL, the visible columns, an
 * initial filter column, a sort column and a fixed filter text. It then shows the dialog and
 * returns the chosen row as a Hashtable, or null when no dialog was created or nothing was chosen.
 * All of them share the static map pesquisaAnterior: validaPesquisaAnterior hands a dialog the
 * advanced-filter list saved under a key before it is shown, and gravaPesquisaAnterior saves the
 * dialog's list under that key after a selection. Both steps only act while the user parameter
 * MANTER_PESQUISA reads as true. Most fixed filters limit rows to Variaveis.filialPadrao or a
 * filial argument, and several column sets and labels change with Variaveis.tipoFilialPadrao.
 */
package evtevex.comum;
import evtevex.comum.pesquisa.FrmPesquisa;
import evtevex.comum.pesquisa.SelecaoPesquisaAvancada;
import evtevex.laboratorio.cadastro.CadastroProdutos;
import evtevex.laboratorio.cadastro.CategoriaProduto;
import evtevex.laboratorio.cadastro.Cidade;
import evtevex.laboratorio.financeiro.lancamentos.Baixa;
import evtevex.laboratorio.financeiro.lancamentos.ReceberPagar;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import java.util.ArrayList;
import java.util.Hashtable;
import evtevex.laboratorio.cadastro.Bairro;
import evtevex.laboratorio.cadastro.Filial;
import evtevex.laboratorio.cadastro.LabExterno;
import evtevex.laboratorio.cadastro.Coleta;
import evtevex.laboratorio.cadastro.Destino;
import evtevex.laboratorio.cadastro.Feriado;
import evtevex.laboratorio.cadastro.Interface;
import evtevex.laboratorio.cadastro.Material;
import evtevex.laboratorio.cadastro.PrazoEntrega;
import evtevex.laboratorio.cadastro.Setor;
import evtevex.laboratorio.cadastro.UnidadeSaude;
import evtevex.laboratorio.configuracao.Usuario;
import evtevex.laboratorio.cadastro.Convenio;
import evtevex.laboratorio.cadastro.Exame;
import evtevex.laboratorio.cadastro.Medico;
import evtevex.laboratorio.cadastro.layout.Layout;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import evtevex.laboratorio.configuracao.TipoUsuario;
import evtevex.laboratorio.recepcao.Paciente;
import evtevex.service.cadastro.ConvenioService;
import java.util.Arrays;
import java.util.List;
import evtevex.comum.informacao.InfoRequisicao;
import evtevex.comum.pesquisa.InfoListener;
import evtevex.laboratorio.GlassPaneMensagem;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.recepcao.Requisicao;
import evtevex.laboratorio.financeiro.contas.Agencia;
import evtevex.laboratorio.financeiro.contas.Banco;
import evtevex.laboratorio.financeiro.contas.Conta;
import evtevex.laboratorio.financeiro.contas.HistoricoPadrao;
import evtevex.laboratorio.financeiro.lancamentos.cadastro.PlanoContas;
import evtevex.laboratorio.cadastro.TermoConsentimento;
import evtevex.laboratorio.cadastro.agrupamento.AgrupaFaturamento;
import evtevex.laboratorio.cadastro.agrupamento.AgrupaRequisicao;
import evtevex.laboratorio.cadastro.agrupamento.AgrupaSituacao;
import evtevex.laboratorio.cadastro.Cid10;
import evtevex.laboratorio.cadastro.Especie;
import evtevex.laboratorio.recepcao.Orcamento;

public class Pesquisas {

	/**
	 * Parameter key read through ParametrosUsuarios by both helpers below. While it does not read
	 * as true, no list is stored or handed back, so every dialog opens without restored advanced
	 * filters.
	 */
	public static final String MANTER_PESQUISA = "Pesquisa.manterPesquisa";

	/**
	 * Keys are search names such as "titulos" or "requisicao". Values are the list objects
	 * returned by getPesquisaAvancadaArquivada, stored as references. No code in this class
	 * removes an entry.
	 */
	private static Hashtable<String, ArrayList<SelecaoPesquisaAvancada>> pesquisaAnterior; // mantém a última pesquisa realizada (Filtros Selecionados) e recarrega ao abrir novamente a mesma
	
	static {
		// Created once when the class loads. Stored filters therefore last for the life of the JVM
		// and are shared by every caller. Hashtable synchronizes each get and put.
		pesquisaAnterior = new Hashtable<String, ArrayList<SelecaoPesquisaAvancada>>();
	}
	
	// valida se deve retornar a pesquisa avançada utilizada anteriormente
	private static ArrayList<SelecaoPesquisaAvancada> validaPesquisaAnterior(String pesquisa) {
		// Null means there is nothing to restore, and callers pass it straight to
		// setPesquisaAvancadaArquivada.
		ArrayList<SelecaoPesquisaAvancada> retorno = null;
		// Two tests must both pass: an entry exists for this key, and MANTER_PESQUISA reads as
		// true right now. Switching the parameter off hides stored lists without deleting them,
		// and switching it back on makes them visible again.
		if ((pesquisaAnterior.containsKey(pesquisa)) && (StringUtil.getBoolean(ParametrosUsuarios.getValor(Pesquisas.MANTER_PESQUISA), "manterPesquisa"))) {
			// An empty stored list is reported as null, so this helper never hands a dialog an
			// empty list. Both get calls read the same entry.
			retorno = !pesquisaAnterior.get(pesquisa).isEmpty() ? pesquisaAnterior.get(pesquisa) : null;
		}
		
		// Single exit point; the value is either null or a non-empty list.
		return retorno;
	}
	
	// se o parâmetro de manter a pesquisa estiver ativo, guarda o último filtro da pesquisa utilizado
	private static void gravaPesquisaAnterior(String pesquisa, ArrayList<SelecaoPesquisaAvancada> pesquisaUtilizada) {
		// A null list from the dialog is ignored, so an earlier list for the key survives. A
		// non-null list, even an empty one, replaces it; validaPesquisaAnterior later reports that
		// empty list as null.
		if ((pesquisaUtilizada != null) && (StringUtil.getBoolean(ParametrosUsuarios.getValor(Pesquisas.MANTER_PESQUISA), "manterPesquisa"))) {
			// put overwrites whatever list was under the key. Methods that share a key, such as
			// the three title searches under "titulos", restore whichever of them saved last.
			pesquisaAnterior.put(pesquisa, pesquisaUtilizada);
		}
	}
	
	/**
	 * Lists payments (baixa) of the default filial that have a cash entry matching the fixed
	 * filter. Returns the chosen row, or null.
	 */
	public static Hashtable baixaAutorizacaoDebito(Object pai, boolean mostrarCadastro) {
		// novaInstancia may return null. Every method in this class then skips all setup and
		// returns null.
		FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando baixas");
		
		if (p != null) {
			if (mostrarCadastro) {
				// When mostrarCadastro is true, the dialog gets the Baixa access module and a
				// screen title. That is the flag's only effect here.
				p.setTelaCadastro(Baixa.getModuloAcesso(), "Baixas");
			}			
			
			// Despite its name, this builder holds the whole SELECT. A payment can link to several
			// baixalanctocaixa rows while only bxa columns are selected, so distinct folds those
			// repeats into one row per payment.
			StringBuilder where = new StringBuilder();			
			where.append(" select distinct bxa.bxa_codigo, ");
			where.append("        bxa.bxa_datahora, ");
			where.append("        bxa.bxa_quantidadetitulos, ");			
			where.append("        bxa.bxa_valortotal ");				
			where.append("   from baixa bxa ");
			where.append("   left join baixalanctocaixa blc on (bxa.fil_codigo = blc.fil_codigo and bxa.bxa_codigo = blc.bxa_codigo) ");
			where.append("   left join lanctocaixa lcx on (blc.fil_codigo = lcx.fil_codigo and blc.lcx_codigo = lcx.lcx_codigo and blc.est_codigo = lcx.est_codigo) ");
			
			// The SQL given here has no WHERE of its own; row limits come from setFiltro below.
			p.setSql(where.toString());
			// removerCampos runs before any adicionaCampo, so the grid shows exactly the columns
			// added next. Every method here keeps this order.
			p.removerCampos();
			
			// Each column gets a SQL expression, a label, a type code, a mask and a further code.
			// setFiltroInicial and setOrdem later refer to columns by label, so "Código" must
			// match those calls exactly.
			p.adicionaCampo("bxa.bxa_codigo", "Código", 1, "", 2);			
			// The column expression has no bxa prefix; that works because no other table in the
			// joins supplies bxa_datahora.
			p.adicionaCampo("bxa_datahora", "Data", 4, "", 3);
			p.adicionaCampo("bxa_quantidadetitulos", "Qtde Títulos", 1, "", 3);
			p.adicionaCampo("bxa_valortotal", "Valor Total", 1, "", 3);
			
			// The initial filter column is named by its label, not by its SQL expression.
			p.setFiltroInicial("Código", 2);
			p.setOrdem("Código");
			// The filter tests lcx columns from left-joined tables, so a payment with no matching
			// cash entry fails it and drops out. A row needs a cash entry not in situation 'C' and
			// with payment type 'Z'. The filial is appended without quotes.
			p.setFiltro("lcx.lcx_situacao <> 'C' and lcx.lcx_tipopagamento = upper('Z') and bxa.fil_codigo = " + Variaveis.filialPadrao);
			// Passing false tells the dialog not to run the query on opening; methods that omit
			// this call leave the dialog's own default.
			p.setExecutarAoAbrir(false);
			// Filters saved under "baixa" are handed over before setVisible, so the dialog has
			// them when it opens.
			p.setPesquisaAvancadaArquivada(Pesquisas.validaPesquisaAnterior("baixa"));
			// The selection is read as soon as setVisible(true) returns.
			p.setVisible(true);
			
			// Filters are stored only after a selection; closing without one leaves the saved list
			// as it was.
			if (p.selecionouRegistro()) {
				Pesquisas.gravaPesquisaAnterior("baixa", p.getPesquisaAvancadaArquivada());
				// The Hashtable comes straight from the dialog.
				return p.getRegistroSelecionado();
			}
		}
		// Reached both when no dialog was created and when nothing was selected.
		return null;
	}
	
	/**
	 * Overload that uses Variaveis.filialPadrao as the filial.
	 */
	public static Hashtable categoriaDeProduto(Object pai, boolean mostrarCadastro) {
		return categoriaDeProduto(pai, mostrarCadastro, Variaveis.filialPadrao);
	}
	
	/**
	 * Lists product categories of one filial.
	 */
	public static Hashtable categoriaDeProduto(Object pai, boolean mostrarCadastro, String filial) {
		FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando Categoria de Produtos");
		if (p != null) {
			if (mostrarCadastro) {
				// Attaches the category registration screen only on request.
				p.setTelaCadastro(CategoriaProduto.getModuloAcesso(), "Cadastro de Categoria de Produtos");
			}
			
			// The table has no alias, so the filter can name fil_codigo without a prefix.
			p.setSql("select cpl_codigo, cpl_descricao from  categoriaprodutoalimentos");
			p.removerCampos();
			// Code column first; "Descrição" drives both the initial filter and the sort.
			p.adicionaCampo("cpl_codigo", "Código", 1, "", 3);
			p.adicionaCampo("cpl_descricao", "Descrição", 0, "", 2);
			
			p.setFiltroInicial("Descrição", 2);
			// An empty filial falls back to Variaveis.filialPadrao. Any other value is appended
			// unquoted, so it must already be valid SQL; for example, filial "3" gives fil_codigo
			// = 3.
			p.setFiltro("fil_codigo = " + (Funcoes.textoVazio(filial) ? Variaveis.filialPadrao : filial));
			p.setOrdem("Descrição");
			// Saved filters live under "categoriaprodutoalimentos", the table name.
			p.setPesquisaAvancadaArquivada(Pesquisas.validaPesquisaAnterior("categoriaprodutoalimentos"));
			p.setVisible(true);
			if (p.selecionouRegistro()) {
				Pesquisas.gravaPesquisaAnterior("categoriaprodutoalimentos", p.getPesquisaAvancadaArquivada());
				// Returned only when the user chose a row.
				return p.getRegistroSelecionado();
			}
		}
		return null;
	}
	
	/**
	 * Overload that uses Variaveis.filialPadrao as the filial.
	 */
	public static Hashtable produto(Object pai, boolean mostrarCadastro) {
		return produto(pai, mostrarCadastro, Variaveis.filialPadrao);
	}
	
	/**
	 * Lists products with their category name and code.
	 */
	public static Hashtable produto(Object pai, boolean mostrarCadastro, String filial) {
		FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando de Produtos");
		if (p != null) {
			if (mostrarCadastro) {
				p.setTelaCadastro(CadastroProdutos.getModuloAcesso(), "Cadastro de Produtos");
			}
			
			// The left join keeps products that have no category; their category columns come back
			// null. The join matches on filial and category code.
			p.setSql("select pal_codigo, pal_descricao, cpl.cpl_descricao, cpl.cpl_codigo from  produtoalimentos pal left join categoriaprodutoalimentos cpl on pal.fil_codigo = cpl.fil_codigo and pal.cpl_codigo = cpl.cpl_codigo");
			p.removerCampos();
			p.adicionaCampo("pal_codigo", "Código", 1, "", 3);
			p.adicionaCampo("pal_descricao", "Descrição", 0, "", 2);
			p.adicionaCampo("cpl.cpl_descricao", "Categoria", 0, "", 2);
			// The category code uses the longer eight-argument form of adicionaCampo; the extra
			// values are passed through to FrmPesquisa.
			p.adicionaCampo("cpl.cpl_codigo", "Código Categoria", 1, "", 3, 3, true, true);
			
			p.setFiltroInicial("Descrição", 2);
			// The filter needs the pal prefix because both joined tables have fil_codigo, so a
			// bare name would be ambiguous. An empty filial falls back to the default filial.
			p.setFiltro("pal.fil_codigo = " + (Funcoes.textoVazio(filial) ? Variaveis.filialPadrao : filial));
			p.setOrdem("Descrição");
			// Filters are saved under "produtoalimentos".
			p.setPesquisaAvancadaArquivada(Pesquisas.validaPesquisaAnterior("produtoalimentos"));
			p.setVisible(true);
			if (p.selecionouRegistro()) {
				Pesquisas.gravaPesquisaAnterior("produtoalimentos", p.getPesquisaAvancadaArquivada());
				return p.getRegistroSelecionado();
			}
		}
		return null;
	}

	/**
	 * Overload that uses Variaveis.filialPadrao as the filial.
	 */
	public static Hashtable cidade(Object pai, boolean mostrarCadastro) {
		return cidade(pai, mostrarCadastro, Variaveis.filialPadrao);
	}
	
	/**
	 * Lists cities of one filial, with state and IBGE code.
	 */
	public static Hashtable cidade(Object pai, boolean mostrarCadastro, String filial) {
		FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando cidades");
		if (p != null) {
			if (mostrarCadastro) {
				p.setTelaCadastro(Cidade.getModuloAcesso(), "Cadastro de cidades");
			}			
			
			// Four columns, all shown in the grid.
			p.setSql("select cid_codigo, cid_nome, cid_uf, cid_codigoibge from cidades");
			p.removerCampos();
			p.adicionaCampo("cid_codigo", "Código", 1, "", 3);
			p.adicionaCampo("cid_nome", "Nome", 0, "", 2);
			p.adicionaCampo("cid_uf", "Estado", 0, "", 3);
			// The IBGE code is added with the same type code as the numeric city code.
			p.adicionaCampo("cid_codigoibge", "Código IBGE", 1, "", 3);
			
			p.setFiltroInicial("Nome", 2);
			// The same empty-filial fallback as in the product searches; a non-empty value goes in
			// unquoted.
			p.setFiltro("fil_codigo = " + (Funcoes.textoVazio(filial) ? Variaveis.filialPadrao : filial));
			p.setOrdem("Nome");
			// Filters are saved under "cidade".
			p.setPesquisaAvancadaArquivada(Pesquisas.validaPesquisaAnterior("cidade"));
			p.setVisible(true);
			
			if (p.selecionouRegistro()) {
				Pesquisas.gravaPesquisaAnterior("cidade", p.getPesquisaAvancadaArquivada());
				return p.getRegistroSelecionado();
			}
		}
		return null;
	}
	
	/**
	 * Lists receivable/payable titles of the default filial in situation 'V'. The CASE in titulo
	 * labels that situation 'Aviso Cobrança'.
	 */
	public static Hashtable tituloAvisoCobranca(Object pai) {
		FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando Títulos em Aviso de Cobrança");
		
		if (p != null) {			
			// SQL que traz todos os dados
			StringBuilder buf = new StringBuilder();
			
			// Outer columns come from receberpagar; only razao_social comes from the derived table
			// cad.
			buf.append(" select rpg.rpg_codigo as rpg_codigo ");			
			buf.append("       ,cad.razao_social as razao_social");
			buf.append("       ,rpg.rpg_numerodocumento as rpg_numerodocumento ");
			buf.append("       ,rpg.rpg_vencimento as rpg_vencimento ");
			buf.append("       ,rpg.rpg_datahora as rpg_datahora ");
			buf.append("       ,rpg_valor as rpg_valor ");
			buf.append("       ,rpg_valortotal as rpg_valortotal ");
			buf.append("   from receberpagar rpg ");
			// The derived table cad picks a display name per title from rpg_tipocadastro: 'P'
			// takes the patient name, 'O' the convenio fantasia, and any other value the entity
			// fantasia. cod_pessoa picks the matching code the same way.
			buf.append("       ,(select case when rpg.rpg_tipocadastro = upper('P') then pac.pac_nome ");			
			buf.append("                     when rpg.rpg_tipocadastro = upper('O') then con.con_fantasia  ");
			buf.append("                     else ent.ent_fantasia end as razao_social ");
			buf.append("               ,case when upper(rpg.rpg_tipocadastro) = upper('P') then pac.pac_codigo ");
			buf.append("                     when upper(rpg.rpg_tipocadastro) = upper('O') then con.con_codigo ");
			buf.append("                     else ent.ent_codigo end as cod_pessoa ");
			buf.append("               ,rpg.rpg_codigo ");			
			buf.append("               ,rpg.fil_codigo ");
			// The subquery scans receberpagar again with its own alias. It is tied back to the
			// outer title only through the filter.
			buf.append("           from receberpagar rpg "); 
			buf.append("           left join entidade ent on rpg.fil_codigo = ent.fil_codigo and rpg.ent_codigo = ent.ent_codigo ");
			buf.append("           left join paciente pac on rpg.fil_codigo = pac.fil_codigo and rpg.pac_codigo = pac.pac_codigo ");
			// The subquery closes here and is named cad; the outer FROM lists it after a comma.
			buf.append("           left join convenios con on rpg.fil_codigo = con.fil_codigo and rpg.con_codigo = con.con_codigo) cad ");			
			
			// No WHERE is built into the SQL; the filter below supplies the join to cad.
			p.setSql(buf.toString());
			p.removerCampos();
			
			// Column expressions keep their rpg/cad prefixes because both sources expose
			// rpg_codigo.
			p.adicionaCampo("rpg.rpg_codigo", "Código", 1, "", 3);
			p.adicionaCampo("cad.razao_social", "Razão Social", 0, "", 2);
			p.adicionaCampo("rpg.rpg_numerodocumento", "Número Doc.", 0, "", 2);
			// Due date and registration date share one type code here; titulo uses a different
			// code for the registration date.
			p.adicionaCampo("rpg.rpg_vencimento", "Vencimento", 2, "", 3);
			p.adicionaCampo("rpg.rpg_datahora", "Dt. Cadastro", 2, "", 3);
			p.adicionaCampo("rpg.rpg_valor", "Valor", 1, "", 3);
			p.adicionaCampo("rpg.rpg_valortotal", "Valor Total", 1, "", 3);			
			
			p.setFiltroInicial("Razão Social", 2);
			p.setOrdem("Razão Social");
			// The join between rpg and cad exists only in this filter. Without rpg.rpg_codigo =
			// cad.rpg_codigo, every title would pair with every cad row. fil_codigo is compared on
			// both sides for the same reason.
			p.setFiltro("rpg.fil_codigo = " + Variaveis.filialPadrao + " and rpg.fil_codigo = cad.fil_codigo and rpg.rpg_codigo = cad.rpg_codigo and rpg.rpg_situacao = upper('V') ");
			// Uses the "titulos" key shared with both titulo methods, so a filter saved in any of
			// the three is restored here.
			p.setPesquisaAvancadaArquivada(Pesquisas.validaPesquisaAnterior("titulos"));
			p.setVisible(true);
			
			if (p.selecionouRegistro()) {
				Pesquisas.gravaPesquisaAnterior("titulos", p.getPesquisaAvancadaArquivada());
				return p.getRegistroSelecionado();
			}
		}
		return null;
	}
	
	/**
	 * Lists tube requests from solicitarsoroteca that are still pending, with their sector.
	 */
	public static Hashtable solicitacaoTubos(Object pai) {
		FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando Solicitações de Tubos");
		if (p != null) {
			StringBuilder buf = new StringBuilder();

			// set is the alias of setores, so set.set_descricao reads the sector name.
			buf.append(" select sso.sso_codigo, sso.sso_datahora, sso.usr_codigo, sso.set_codigo, set.set_descricao ");
			buf.append("   from solicitarsoroteca sso ");
			// An inner join: a request whose sector row is missing does not appear.
			buf.append("   join setores set on sso.fil_codigo = set.fil_codigo and sso.set_codigo = set.set_codigo ");

			p.setSql(buf.toString());
			p.removerCampos();
			p.adicionaCampo("sso.sso_codigo", "Código", 1, "", 3);
			// The date-time column uses a different type code from the plain date columns
			// elsewhere.
			p.adicionaCampo("sso.sso_datahora", "Data/Hora.", 4, "", 0);
			p.adicionaCampo("sso.usr_codigo", "Usuário", 0, "", 3);
			p.adicionaCampo("sso.set_codigo", "Cód. Setor", 1, "", 3);
			p.adicionaCampo("set.set_descricao", "Desc. Setor", 0, "", 0);
			
			// Sorted by request code; no initial filter column is set.
			p.setOrdem("Código");
			// Keeps only requests with neither a cancellation time nor a delivery time.
			p.setFiltro(" sso.sso_datahoracancelamento IS NULL and sso.sso_datahoraentrega IS NULL ");
			// No saved filters are restored or stored for this search.
			p.setVisible(true);
			
			if (p.selecionouRegistro()) {
				return p.getRegistroSelecionado();
			}
		}
		return null;
	}
	
	/**
	 * Lists titles of the default filial outside situations 'X', 'R' and 'N', with a text
	 * situation and the payment date.
	 */
	public static Hashtable titulo(Object pai, boolean mostrarCadastro) {
		FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando Títulos");
		
		if (p != null) {
			if (mostrarCadastro) {
				// Attaches the ReceberPagar screen only when mostrarCadastro is true.
				p.setTelaCadastro(ReceberPagar.getModuloAcesso(), "Cadastro de Títulos");
			}			
			
			// SQL que traz todos os dados
			StringBuilder buf = new StringBuilder();

			buf.append(" select rpg.rpg_codigo as rpg_codigo ");			
			buf.append("       ,cad.razao_social as razao_social");
			buf.append("       ,rpg.rpg_numerodocumento as rpg_numerodocumento ");
			buf.append("       ,rpg.rpg_datahora as rpg_datahora ");
			buf.append("       ,rpg.rpg_vencimento as rpg_vencimento ");
			// The CASE turns the one-letter situation into text; a letter not listed shows as an
			// empty string.
			buf.append("       ,CASE WHEN cad.rpg_situacao = UPPER('A') then 'Aberto'");
			buf.append("       \t\t\t WHEN cad.rpg_situacao = UPPER('C') then 'Cancelado'");
			buf.append("       \t\t\t WHEN cad.rpg_situacao = UPPER('P') then 'Prévia (nota fiscal)'");
			buf.append("       \t\t\t WHEN cad.rpg_situacao = UPPER('N') then 'Renegociado'");
			buf.append("       \t\t\t WHEN cad.rpg_situacao = UPPER('G') then 'Agrupado'");
			buf.append("       \t\t\t WHEN cad.rpg_situacao = UPPER('E') then 'Estornado'");
			buf.append("       \t\t\t WHEN cad.rpg_situacao = UPPER('L') then 'Parcelado'");
			buf.append("       \t\t\t WHEN cad.rpg_situacao = UPPER('Q') then 'Quitado'");
			buf.append("       \t\t\t WHEN cad.rpg_situacao = UPPER('V') then 'Aviso Cobrança'");
			buf.append("       \t\t\t WHEN cad.rpg_situacao = UPPER('T') then 'Cartório'");
			buf.append("       \t\t\t WHEN cad.rpg_situacao = UPPER('S') then 'Protesto'");
			buf.append("       \t\t\t WHEN cad.rpg_situacao = UPPER('F') then 'Prévia (fatura)'");
			buf.append("       \t\t\t ELSE '' END AS baixaSituacao");
			// bxa_datahora comes from cad, where it is null for titles with no linked payment.
			buf.append("       ,cad.bxa_datahora ");
			buf.append("       ,rpg_valor as rpg_valor ");
			buf.append("       ,rpg_valortotal as rpg_valortotal ");
			buf.append("   from receberpagar rpg ");
			buf.append("       ,(select case when rpg.rpg_tipocadastro = upper('P') then pac.pac_nome ");			
			buf.append("                     when rpg.rpg_tipocadastro = upper('O') then con.con_fantasia  ");
			buf.append("                     else ent.ent_fantasia end as razao_social ");
			buf.append("               ,case when upper(rpg.rpg_tipocadastro) = upper('P') then pac.pac_codigo ");
			buf.append("                     when upper(rpg.rpg_tipocadastro) = upper('O') then con.con_codigo ");
			buf.append("                     else ent.ent_codigo end as cod_pessoa ");
			buf.append("               ,rpg.rpg_codigo ");			
			buf.append("               ,rpg.fil_codigo ");
			buf.append("               ,bx.bxa_codigo ");
			buf.append("               ,rpg.rpg_situacao ");
			buf.append("               ,bx.bxa_datahora ");
			buf.append("           from receberpagar rpg ");
			// Left joins keep titles with no payment. A title linked to several payments yields
			// one cad row per payment, and the select is not distinct.
			buf.append("           left join baixareceberpagar b on (rpg.fil_codigo = b.fil_codigo and rpg.rpg_codigo = b.rpg_codigo) ");
			// The rpg_situacao != 'A' test sits inside the join to baixa. An open title therefore
			// keeps its row but gets a null payment date.
			buf.append("           left join baixa bx on (b.fil_codigo = bx.fil_codigo and b.bxa_codigo = bx.bxa_codigo and rpg_situacao != 'A') ");
			buf.append("           left join entidade ent on rpg.fil_codigo = ent.fil_codigo and rpg.ent_codigo = ent.ent_codigo ");
			buf.append("           left join paciente pac on rpg.fil_codigo = pac.fil_codigo and rpg.pac_codigo = pac.pac_codigo ");
			buf.append("           left join convenios con on rpg.fil_codigo = con.fil_codigo and rpg.con_codigo = con.con_codigo) cad ");			
			
			// This method passes its SQL through setSqlTitulos rather than setSql.
			p.setSqlTitulos(buf.toString());
			p.removerCampos();
			
			p.adicionaCampo("rpg.rpg_codigo", "Código", 1, "", 3);
			p.adicionaCampo("cad.razao_social", "Razão Social", 0, "", 2);
			p.adicionaCampo("rpg.rpg_numerodocumento", "Número Doc.", 0, "", 2);
			p.adicionaCampo("rpg.rpg_datahora", "Dt. Cadastro", 4, "", 3);
			p.adicionaCampo("rpg.rpg_vencimento", "Vencimento", 2, "", 3);
			// The situation and payment date columns use the eight-argument adicionaCampo form.
			p.adicionaCampo("cad.rpg_situacao", "Situação", 0, "", 2, 1, true, false);
			p.adicionaCampo("cad.bxa_datahora", "Dt. Pagamento", 4, "", 3, 1, true, false);
			p.adicionaCampo("rpg.rpg_valor", "Valor", 1, "", 3);
			p.adicionaCampo("rpg.rpg_valortotal", "Valor Total", 1, "", 3);			
			
			p.setFiltroInicial("Razão Social", 2);
			p.setOrdem("Razão Social");
			// The join to cad lives in the filter, as in tituloAvisoCobranca; the default filial
			// goes in unquoted.
			StringBuilder bufWhere = new StringBuilder("rpg.fil_codigo = " + Variaveis.filialPadrao + " and rpg.fil_codigo = cad.fil_codigo and rpg.rpg_codigo = cad.rpg_codigo ");
			// 'N' is listed in the CASE as 'Renegociado' but is excluded here, so that label never
			// appears in this search.
			bufWhere.append("and rpg.rpg_situacao NOT IN (upper('X'), upper('R'), upper('N')) ");
			
			p.setFiltro(bufWhere.toString());
			// Shares the "titulos" key with the other two title searches.
			p.setPesquisaAvancadaArquivada(Pesquisas.validaPesquisaAnterior("titulos"));
			// The query waits for the user instead of running on opening.
			p.setExecutarAoAbrir(false);
			p.setVisible(true);			
			if (p.selecionouRegistro()) {
				Pesquisas.gravaPesquisaAnterior("titulos", p.getPesquisaAvancadaArquivada());
				return p.getRegistroSelecionado();
			}
		}
		return null;
	}


    /**
     * Lists titles of the default filial that are linked through receberpagarrp to a title in
     * situation 'G'. The CASE in titulo labels 'G' as 'Agrupado'.
     */
    public static Hashtable tituloAgrupador(Object pai) {
        // Single return variable; it stays null unless a row is chosen.
        Hashtable retorno = null;
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando Títulos Agrupadores");
        if (p != null) {

            StringBuilder buf = new StringBuilder();
            // distinct is needed because one title can match several receberpagarrp rows, and the
            // select holds no rrp columns.
            buf.append(" select distinct rpg.rpg_codigo as rpg_codigo ");
            buf.append("       ,cad.razao_social as razao_social");
            buf.append("       ,rpg.rpg_numerodocumento as rpg_numerodocumento ");
            buf.append("       ,rpg.rpg_vencimento as rpg_vencimento ");
            buf.append("       ,rpg.rpg_valor as rpg_valor ");
            buf.append("       ,rpg.rpg_valortotal as rpg_valortotal ");
            buf.append("   from receberpagar rpg ");
            // The letter is appended as a separate piece, but the SQL text is the same as
            // upper('P').
            buf.append("       ,(select case when rpg.rpg_tipocadastro = upper('").append("P").append("') then pac.pac_nome ");
            buf.append("                     when rpg.rpg_tipocadastro = upper('").append("O").append("') then con.con_fantasia  ");
            buf.append("                     else ent.ent_fantasia end as razao_social ");
            buf.append("               ,case when upper(rpg.rpg_tipocadastro) = upper('").append("P").append("') then pac.pac_codigo ");
            buf.append("                     when upper(rpg.rpg_tipocadastro) = upper('").append("O").append("') then con.con_codigo ");
            buf.append("                     else ent.ent_codigo end as cod_pessoa ");
            buf.append("               ,rpg.rpg_codigo ");
            buf.append("               ,rpg.fil_codigo ");
            buf.append("           from receberpagar rpg ");
            buf.append("           left join entidade ent on rpg.fil_codigo = ent.fil_codigo and rpg.ent_codigo = ent.ent_codigo ");
            buf.append("           left join paciente pac on rpg.fil_codigo = pac.fil_codigo and rpg.pac_codigo = pac.pac_codigo ");
            buf.append("           left join convenios con on rpg.fil_codigo = con.fil_codigo and rpg.con_codigo = con.con_codigo) cad ");
            // rrp and rpg2 join the FROM by comma. They are linked only by the conditions in the
            // filter.
            buf.append("       ,receberpagarrp rrp ");
            buf.append("       ,receberpagar rpg2 ");


            // The SQL goes in without any join conditions for rrp or rpg2.
            p.setSql(buf.toString());

            p.removerCampos();
            p.adicionaCampo("rpg.rpg_codigo", "Código", 1, "", 3);
            p.adicionaCampo("cad.razao_social", "Razão Social", 0, "", 2);
            p.adicionaCampo("rpg.rpg_numerodocumento", "Número Doc.", 0, "", 2);
            p.adicionaCampo("rpg.rpg_vencimento", "Vencimento", 2, "", 3);
            p.adicionaCampo("rpg.rpg_valor", "Valor", 1, "", 3);
            p.adicionaCampo("rpg.rpg_valortotal", "Valor Total", 1, "", 3);
            p.setFiltroInicial("Razão Social", 2);
            p.setOrdem("Razão Social");

            // Ties rpg to its cad row, as in the other title searches.
            String filtro = "rpg.fil_codigo = " + Variaveis.filialPadrao
                    + " and rpg.fil_codigo = cad.fil_codigo and rpg.rpg_codigo = cad.rpg_codigo ";
            // Links the listed title to receberpagarrp through the columns fil_kodigo and
            // rpg_kodigo, as named in this query.
            filtro += " and rpg.fil_codigo = rrp.fil_kodigo and rpg.rpg_codigo = rrp.rpg_kodigo ";
            // The second hop reaches rpg2 through rrp.fil_codigo and rrp.rpg_codigo and requires
            // that title to be in situation 'G'.
            filtro += " and rrp.fil_codigo = rpg2.fil_codigo and rrp.rpg_codigo = rpg2.rpg_codigo and rpg2.rpg_situacao = upper('G') ";
            // Titles in 'R' or 'N' are excluded even when linked.
            filtro += " and rpg.rpg_situacao NOT IN (upper('R'), upper('N')) ";


            p.setFiltro(filtro);
            // Filters are saved under "tituloAgrupador".
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("tituloAgrupador"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                gravaPesquisaAnterior("tituloAgrupador", p.getPesquisaAvancadaArquivada());
                retorno = p.getRegistroSelecionado();
            }
        }
        return retorno;
    }


    /**
     * Lists titles of the default filial in situation 'L'; titulo's CASE labels it 'Parcelado'.
     */
    public static Hashtable tituloParcelado(Object pai) {
        Hashtable retorno = null;
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando Títulos Parcelados");
        if (p != null) {

            StringBuilder buf = new StringBuilder();
            // The select is distinct, so identical rows produced by the sources in the FROM
            // collapse into one.
            buf.append(" select distinct rpg.rpg_codigo as rpg_codigo ");
            buf.append("       ,cad.razao_social as razao_social");
            buf.append("       ,rpg.rpg_numerodocumento as rpg_numerodocumento ");
            buf.append("       ,rpg.rpg_vencimento as rpg_vencimento ");
            buf.append("       ,rpg.rpg_valor as rpg_valor ");
            buf.append("       ,rpg.rpg_valortotal as rpg_valortotal ");
            buf.append("   from receberpagar rpg ");
            buf.append("       ,(select case when rpg.rpg_tipocadastro = upper('").append("P").append("') then pac.pac_nome ");
            buf.append("                     when rpg.rpg_tipocadastro = upper('").append("O").append("') then con.con_fantasia  ");
            buf.append("                     else ent.ent_fantasia end as razao_social ");
            buf.append("               ,case when upper(rpg.rpg_tipocadastro) = upper('").append("P").append("') then pac.pac_codigo ");
            buf.append("                     when upper(rpg.rpg_tipocadastro) = upper('").append("O").append("') then con.con_codigo ");
            buf.append("                     else ent.ent_codigo end as cod_pessoa ");
            buf.append("               ,rpg.rpg_codigo ");
            buf.append("               ,rpg.fil_codigo ");
            buf.append("           from receberpagar rpg ");
            buf.append("           left join entidade ent on rpg.fil_codigo = ent.fil_codigo and rpg.ent_codigo = ent.ent_codigo ");
            buf.append("           left join paciente pac on rpg.fil_codigo = pac.fil_codigo and rpg.pac_codigo = pac.pac_codigo ");
            buf.append("           left join convenios con on rpg.fil_codigo = con.fil_codigo and rpg.con_codigo = con.con_codigo) cad ");
            // receberpagarrp is listed in the FROM, but the filter below sets no condition on rrp.
            buf.append("       ,receberpagarrp rrp ");

            p.setSql(buf.toString());

            p.removerCampos();
            // Turned off before columns are added; the setter is independent of the column list.
            p.setExecutarAoAbrir(false);
            p.adicionaCampo("rpg.rpg_codigo", "Código", 1, "", 3);
            p.adicionaCampo("cad.razao_social", "Razão Social", 0, "", 2);
            p.adicionaCampo("rpg.rpg_numerodocumento", "Número Doc.", 0, "", 2);
            p.adicionaCampo("rpg.rpg_vencimento", "Vencimento", 2, "", 3);
            p.adicionaCampo("rpg.rpg_valor", "Valor", 1, "", 3);
            p.adicionaCampo("rpg.rpg_valortotal", "Valor Total", 1, "", 3);
            p.setFiltroInicial("Razão Social", 2);
            p.setOrdem("Razão Social");

            String filtro = "rpg.fil_codigo = " + Variaveis.filialPadrao
                    + " and rpg.fil_codigo = cad.fil_codigo and rpg.rpg_codigo = cad.rpg_codigo ";
            // The only situation test is rpg_situacao = 'L'.
            filtro += " and rpg.rpg_situacao = upper('L') ";

            p.setFiltro(filtro);
            // Filters are saved under "tituloParcelado".
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("tituloParcelado"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                gravaPesquisaAnterior("tituloParcelado", p.getPesquisaAvancadaArquivada());
                retorno = p.getRegistroSelecionado();
            }
        }
        return retorno;
    }


    /**
     * Lists titles of one person of one kind, of one receivable/payable type and one situation,
     * within the default filial.
     */
    public static Hashtable titulo(Object pai, String tipoReceberPagar, String tipoCadastro, String codigoCadastro, String situacaoReceberPagar, boolean mostrarCadastro) {
        Hashtable retorno = null;
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando Títulos");
        if (p != null) {

            if (mostrarCadastro) {
                p.setTelaCadastro(ReceberPagar.getModuloAcesso(), "Cadastro de Títulos");
            }

            StringBuilder buf = new StringBuilder();
            buf.append(" select rpg.rpg_codigo as rpg_codigo ");
            buf.append("       ,cad.razao_social as razao_social ");
            buf.append("       ,rpg.rpg_numerodocumento as rpg_numerodocumento ");
            buf.append("       ,rpg.rpg_vencimento as rpg_vencimento ");
            buf.append("       ,rpg.rpg_datahora as rpg_datahora ");
            buf.append("       ,rpg_valor as rpg_valor ");
            buf.append("       ,rpg_valortotal as rpg_valortotal ");
            buf.append("   from receberpagar rpg ");
            buf.append("       ,(select case when rpg.rpg_tipocadastro = upper('").append("P").append("') then pac.pac_nome ");
            buf.append("                     when rpg.rpg_tipocadastro = upper('").append("O").append("') then con.con_fantasia  ");
            buf.append("                     else ent.ent_fantasia end as razao_social ");
            buf.append("               ,case when upper(rpg.rpg_tipocadastro) = upper('").append("P").append("') then pac.pac_codigo ");
            buf.append("                     when upper(rpg.rpg_tipocadastro) = upper('").append("O").append("') then con.con_codigo ");
            buf.append("                     else ent.ent_codigo end as cod_pessoa ");
            buf.append("               ,rpg.rpg_codigo ");
            buf.append("               ,rpg.fil_codigo ");
            buf.append("           from receberpagar rpg ");
            buf.append("           left join entidade ent on rpg.fil_codigo = ent.fil_codigo and rpg.ent_codigo = ent.ent_codigo ");
            buf.append("           left join paciente pac on rpg.fil_codigo = pac.fil_codigo and rpg.pac_codigo = pac.pac_codigo ");
            buf.append("           left join convenios con on rpg.fil_codigo = con.fil_codigo and rpg.con_codigo = con.con_codigo) cad ");

            p.setSql(buf.toString());

            p.removerCampos();
            p.adicionaCampo("rpg.rpg_codigo", "Código", 1, "", 3);
            p.adicionaCampo("cad.razao_social", "Razão Social", 0, "", 2);
            p.adicionaCampo("rpg.rpg_numerodocumento", "Número Doc.", 0, "", 2);
            p.adicionaCampo("rpg.rpg_vencimento", "Vencimento", 2, "", 3);
            p.adicionaCampo("rpg.rpg_datahora", "Dt. Cadastro", 2, "", 3);
            p.adicionaCampo("rpg.rpg_valor", "Valor", 1, "", 3);
            p.adicionaCampo("rpg.rpg_valortotal", "Valor Total", 1, "", 3);
            // The initial filter and the sort both use the document number label.
            p.setFiltroInicial("Número Doc.", 2);
            p.setOrdem("Número Doc.");

            StringBuilder bufWhere = new StringBuilder();
            bufWhere.append(" rpg.fil_codigo = ").append(Variaveis.filialPadrao)
                    .append(" and rpg.fil_codigo = cad.fil_codigo and rpg.rpg_codigo = cad.rpg_codigo and rpg.rpg_situacao <> upper('X') ");
            // escapaLiteral doubles quotes before the values go inside quotes. tipoCadastro "P"
            // gives rpg_tipocadastro = upper('P'). codigoCadastro is compared as text with
            // cad.cod_pessoa. A null argument becomes the text 'null'.
            bufWhere.append(" and rpg.rpg_tipocadastro = upper('").append(escapaLiteral(tipoCadastro)).append("') and cad.cod_pessoa = '").append(escapaLiteral(codigoCadastro)).append("'");

            // The type is compared after upper() on the literal side only.
            bufWhere.append(" and rpg.rpg_tipo = upper('").append(escapaLiteral(tipoReceberPagar)).append("')");
            // This test sits beside rpg_situacao <> upper('X'). Passing "X" therefore asks for =
            // 'X' and <> 'X' together, and no row qualifies.
            bufWhere.append(" and rpg.rpg_situacao = upper('").append(escapaLiteral(situacaoReceberPagar)).append("') ");

            p.setFiltro(bufWhere.toString());
            // Also saves and restores under "titulos".
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("titulos"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                gravaPesquisaAnterior("titulos", p.getPesquisaAvancadaArquivada());
                retorno = p.getRegistroSelecionado();
            }
        }
        return retorno;
    }


    /**
     * Lists open titles (situation 'A') of the default filial.
     */
    public static Hashtable titulosAbertos(Object pai, boolean mostrarCadastroReceberPagamento) {
        Hashtable retorno = null;
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando Títulos");
        if (p != null) {

            if (mostrarCadastroReceberPagamento) {
                p.setTelaCadastro(ReceberPagar.getModuloAcesso(), "Cadastro de Títulos");
            }

            StringBuilder buf = new StringBuilder();
            buf.append(" select rpg.rpg_codigo as rpg_codigo ");
            // razao_social has no alias, so the column keeps its subquery name.
            buf.append("       ,cad.razao_social ");
            buf.append("       ,rpg.rpg_numerodocumento as rpg_numerodocumento ");
            buf.append("       ,rpg.rpg_vencimento as rpg_vencimento ");
            buf.append("       ,rpg.rpg_datahora as rpg_datahora ");
            buf.append("       ,rpg.rpg_datahora as rpg_datahora ");
            buf.append("       ,rpg.rpg_valor as rpg_valor ");
            buf.append("       ,rpg.rpg_valortotal as rpg_valortotal ");
            buf.append("   from receberpagar rpg ");
            buf.append("       ,(select case when rpg.rpg_tipocadastro = upper('").append("P").append("') then pac.pac_nome ");
            buf.append("                     when rpg.rpg_tipocadastro = upper('").append("O").append("') then con.con_fantasia  ");
            buf.append("                     else ent.ent_fantasia end as razao_social ");
            buf.append("               ,case when upper(rpg.rpg_tipocadastro) = upper('").append("P").append("') then pac.pac_codigo ");
            buf.append("                     when upper(rpg.rpg_tipocadastro) = upper('").append("O").append("') then con.con_codigo ");
            buf.append("                     else ent.ent_codigo end as cod_pessoa ");
            buf.append("               ,rpg.rpg_codigo ");
            buf.append("               ,rpg.fil_codigo ");
            buf.append("           from receberpagar rpg ");
            buf.append("           left join entidade ent on rpg.fil_codigo = ent.fil_codigo and rpg.ent_codigo = ent.ent_codigo ");
            buf.append("           left join paciente pac on rpg.fil_codigo = pac.fil_codigo and rpg.pac_codigo = pac.pac_codigo ");
            buf.append("           left join convenios con on rpg.fil_codigo = con.fil_codigo and rpg.con_codigo = con.con_codigo) cad ");

            p.setSql(buf.toString());

            p.removerCampos();
            p.adicionaCampo("rpg.rpg_codigo", "Código", 1, "", 3);
            p.adicionaCampo("cad.razao_social", "Razão Social", 0, "", 2);
            p.adicionaCampo("rpg.rpg_numerodocumento", "Número Doc.", 0, "", 2);
            p.adicionaCampo("rpg.rpg_vencimento", "Vencimento", 2, "", 3);
            // Registration date uses the same type code as in titulo's two-argument form.
            p.adicionaCampo("rpg.rpg_datahora", "Dt. Cadastro", 4, "", 3);
            p.adicionaCampo("rpg.rpg_valor", "Valor", 1, "", 3);
            p.adicionaCampo("rpg.rpg_valortotal", "Valor Total", 1, "", 3);
            p.setFiltroInicial("Número Doc.", 2);
            // Sorted by code even though the initial filter is the document number.
            p.setOrdem("Código");
            p.setExecutarAoAbrir(false);
            // 'A' is spliced in as a separate string; the result is rpg_situacao = upper('A').
            p.setFiltro("rpg.fil_codigo = " + Variaveis.filialPadrao
                    + " and rpg.fil_codigo = cad.fil_codigo and rpg.rpg_codigo = cad.rpg_codigo and rpg.rpg_situacao = upper('" + "A" + "') ");
            // Uses its own key "titulosAbertos", apart from the other title searches.
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("titulosAbertos"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                gravaPesquisaAnterior("titulosAbertos", p.getPesquisaAvancadaArquivada());
                retorno = p.getRegistroSelecionado();
            }
        }
        return retorno;
    }


    /**
     * Lists filiais and collection points with their city. No fil_codigo restriction is applied,
     * so every filial appears.
     */
    public static Hashtable filial(Object pai, boolean mostrarCadastroFilial) {
        Hashtable retorno = null;
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando filiais/postos de coleta");
        if (p != null) {
            if (mostrarCadastroFilial) {
                p.setTelaCadastro(Filial.getModuloAcesso(), "Cadastro de filiais/postos de coleta");
            }
            // Left joins keep filiais without a city or bairro; their columns come back null.
            StringBuilder buf = new StringBuilder("select a.fil_codigo, a.fil_descricao, b.cid_nome, b.cid_codigo, bai.bai_codigo from filiais_postocoleta a ");
            buf.append(" left join cidades b on a.fil_codigo = b.fil_codigo and a.cid_codigo = b.cid_codigo");
            buf.append(" left join bairro bai on a.fil_codigo = bai.fil_codigo and a.bai_codigo = bai.bai_codigo");
            p.setSql(buf.toString());

            p.removerCampos();
            // a.fil_codigo needs the prefix because cidades and bairro also have fil_codigo.
            // fil_descricao exists only in filiais_postocoleta and needs none.
            p.adicionaCampo("a.fil_codigo", "Código", 1, "", 3);
            p.adicionaCampo("fil_descricao", "Descrição", 0, "", 2);
            p.adicionaCampo("cid_nome", "Cidade", 0, "", 3);
            p.setFiltroInicial("Descrição", 2);
            p.setOrdem("Descrição");
            // Filters are saved under "filial".
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("filial"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                gravaPesquisaAnterior("filial", p.getPesquisaAvancadaArquivada());
                retorno = p.getRegistroSelecionado();
            }
        }
        return retorno;
    }


    /**
     * Overload that uses Variaveis.filialPadrao.
     */
    public static Hashtable bairro(Object pai, boolean mostrarCadastroBairro) {
        return bairro(pai, mostrarCadastroBairro, Variaveis.filialPadrao);
    }


    /**
     * Lists bairros of one filial.
     */
    public static Hashtable bairro(Object pai, boolean mostrarCadastroBairro, String filial) {
        Hashtable retorno = null;
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando bairros");
        if (p != null) {
            if (mostrarCadastroBairro) {
                p.setTelaCadastro(Bairro.getModuloAcesso(), "Cadastro de bairros");
            }
            p.setSql("select bai_codigo, bai_descricao from bairro");

            p.removerCampos();
            // The bairro code is added with a text type code, unlike most numeric code columns.
            p.adicionaCampo("bai_codigo", "Código", 0, "", 2);
            p.adicionaCampo("bai_descricao", "Descrição", 0, "", 2);
            p.setFiltroInicial("Descrição", 2);
            p.setOrdem("Descrição");
            // Unlike cidade, the filial is quoted. escapaLiteral doubles any quote, and a null
            // filial becomes 'null'.
            p.setFiltro("fil_codigo = '" + escapaLiteral(filial) + "'");
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("bairro"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                // Filters are saved under "bairro".
                gravaPesquisaAnterior("bairro", p.getPesquisaAvancadaArquivada());
                retorno = p.getRegistroSelecionado();
            }
        }
        return retorno;
    }


    /**
     * Overload that hides inactive labs.
     */
    public static Hashtable labexterno(Object pai, boolean mostrarCadastroLabExterno) {

        return labexterno(pai, mostrarCadastroLabExterno, false);
    }


    /**
     * String.valueOf turns null into the text "null", then every ' becomes ''. For example,
     * D'Ávila becomes D''Ávila. Callers add the surrounding quotes themselves.
     */
    private static String escapaLiteral(String valor) {
        return String.valueOf(valor).replace("'", "''");
    }


    /**
     * Lists external labs of the default filial, with inactive ones only on request.
     */
    public static Hashtable labexterno(Object pai, boolean mostrarCadastroLabExterno, boolean mostrarInativo) {
        Hashtable retorno = null;
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando laboratórios externos");
        if (p != null) {
            if (mostrarCadastroLabExterno) {
                p.setTelaCadastro(LabExterno.getModuloAcesso(), "Cadastro de laboratórios externos");
            }
            // lae_inativo is always selected but shown only when inactive labs are listed.
            p.setSql("select lae_codigo, lae_descricao , lae_inativo from labexterno");

            p.removerCampos();
            p.adicionaCampo("lae_codigo", "Código", 0, "", 2);
            p.adicionaCampo("lae_descricao", "Descrição", 0, "", 2);

            // The same flag controls both the Inativo column and the filter below, so these two
            // blocks must change together.
            if (mostrarInativo) {
                p.adicionaCampo("lae_inativo", "Inativo", 5, "", 3);
            }
            p.setFiltroInicial("Descrição", 2);
            p.setOrdem("Descrição");

            if (mostrarInativo) {
                p.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
            } else {
                // A null lae_inativo counts as active, so it passes the filter.
                p.setFiltro("fil_codigo = " + Variaveis.filialPadrao + " and (lae_inativo is null or not lae_inativo) ");
            }
            // Filters are saved under "labexterno".
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("labexterno"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                gravaPesquisaAnterior("labexterno", p.getPesquisaAvancadaArquivada());
                retorno = p.getRegistroSelecionado();
            }
        }
        return retorno;
    }

    /**
     * Lists hospital wards of the default filial. The fully qualified type names behave the same
     * as imported ones.
     */
    public static java.util.Hashtable ala(java.lang.Object pai, boolean mostrarCadastro) {
        evtevex.comum.pesquisa.FrmPesquisa p;

        p = evtevex.comum.pesquisa.FrmPesquisa.novaInstancia(pai, "Pesquisando alas");
        if (p != null) {
            if (mostrarCadastro) {
                // The Ala class is referenced by its full package name, since it is not imported.
                p.setTelaCadastro(evtevex.laboratorio.cadastro.Ala.getModuloAcesso(), "Cadastro de alas");
            }
            // Code and description only, from alahospital.
            p.setSql("select ala_codigo, ala_descricao from alahospital");
            p.removerCampos();
            p.adicionaCampo("ala_codigo", "Código", 0, "", 2);
            p.adicionaCampo("ala_descricao", "Descrição", 0, "", 2);
            p.setFiltroInicial("Descrição", 2);
            p.setOrdem("Descrição");
            p.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
            // Filters are saved under "ala".
            p.setPesquisaAvancadaArquivada(Pesquisas.validaPesquisaAnterior("ala"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                Pesquisas.gravaPesquisaAnterior("ala", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }


    /**
     * Lists groups of the default filial.
     */
    public static java.util.Hashtable grupo(java.lang.Object pai, boolean mostrarCadastro) {
        evtevex.comum.pesquisa.FrmPesquisa p;

        p = evtevex.comum.pesquisa.FrmPesquisa.novaInstancia(pai, "Pesquisando grupos");
        if (p != null) {
            if (mostrarCadastro) {
                p.setTelaCadastro(evtevex.laboratorio.cadastro.Grupo.getModuloAcesso(), "Cadastro de grupos");
            }
            p.setSql("select grp_codigo, grp_descricao from grupo");
            p.removerCampos();
            // Unlike most code columns, the group code uses a text type code with the second code
            // 3.
            p.adicionaCampo("grp_codigo", "Código", 0, "", 3);
            p.adicionaCampo("grp_descricao", "Descrição", 0, "", 2);
            p.setFiltroInicial("Descrição", 2);
            p.setOrdem("Descrição");
            p.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
            // Filters are saved under "grupo".
            p.setPesquisaAvancadaArquivada(Pesquisas.validaPesquisaAnterior("grupo"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                Pesquisas.gravaPesquisaAnterior("grupo", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }


    /**
     * Lists collection materials of the default filial.
     */
    public static java.util.Hashtable materialColeta(java.lang.Object pai, boolean mostrarCadastro) {
        evtevex.comum.pesquisa.FrmPesquisa p;

        p = evtevex.comum.pesquisa.FrmPesquisa.novaInstancia(pai, "Pesquisando materiais coletados");
        if (p != null) {
            if (mostrarCadastro) {
                p.setTelaCadastro(evtevex.laboratorio.cadastro.MaterialColeta.getModuloAcesso(), "Cadastro de materiais coletados");
            }
            // The materialcoleta table also feeds the material columns of the exam searches below.
            p.setSql("select mco_codigo, mco_descricao from materialcoleta");
            p.removerCampos();
            p.adicionaCampo("mco_codigo", "Código", 1, "", 3);
            p.adicionaCampo("mco_descricao", "Descrição", 0, "", 2);
            p.setFiltroInicial("Descrição", 2);
            p.setOrdem("Descrição");
            p.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
            // Filters are saved under "materialColeta".
            p.setPesquisaAvancadaArquivada(Pesquisas.validaPesquisaAnterior("materialColeta"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                Pesquisas.gravaPesquisaAnterior("materialColeta", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }


    /**
     * Lists methodologies of the default filial.
     */
    public static java.util.Hashtable metodologia(java.lang.Object pai, boolean mostrarCadastro) {
        evtevex.comum.pesquisa.FrmPesquisa p;

        p = evtevex.comum.pesquisa.FrmPesquisa.novaInstancia(pai, "Pesquisando metodologia");
        if (p != null) {
            if (mostrarCadastro) {
                p.setTelaCadastro(evtevex.laboratorio.cadastro.Metodologia.getModuloAcesso(), "Cadastro de metodologia");
            }
            // The same metodologia table is joined by metodologiasExameMaterial.
            p.setSql("select met_codigo, met_descricao from metodologia");
            p.removerCampos();
            p.adicionaCampo("met_codigo", "Código", 1, "", 3);
            p.adicionaCampo("met_descricao", "Descrição", 0, "", 2);
            p.setFiltroInicial("Descrição", 2);
            p.setOrdem("Descrição");
            p.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
            // Filters are saved under "metodologia".
            p.setPesquisaAvancadaArquivada(Pesquisas.validaPesquisaAnterior("metodologia"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                Pesquisas.gravaPesquisaAnterior("metodologia", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }


    /**
     * Lists principles of the default filial.
     */
    public static java.util.Hashtable principios(java.lang.Object pai, boolean mostrarCadastro) {
        evtevex.comum.pesquisa.FrmPesquisa p;

        p = evtevex.comum.pesquisa.FrmPesquisa.novaInstancia(pai, "Pesquisando princípios");
        if (p != null) {
            if (mostrarCadastro) {
                p.setTelaCadastro(evtevex.laboratorio.cadastro.Principios.getModuloAcesso(), "Cadastro de princípios");
            }
            p.setSql("select prc_codigo, prc_descricao from principios");
            p.removerCampos();
            p.adicionaCampo("prc_codigo", "Código", 1, "", 3);
            p.adicionaCampo("prc_descricao", "Descrição", 0, "", 2);
            p.setFiltroInicial("Descrição", 2);
            p.setOrdem("Descrição");
            p.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
            // Filters are saved under "principios".
            p.setPesquisaAvancadaArquivada(Pesquisas.validaPesquisaAnterior("principios"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                Pesquisas.gravaPesquisaAnterior("principios", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }


    /**
     * Lists nationalities. No setFiltro call is made, so rows are not limited by filial.
     */
    public static java.util.Hashtable nacionalidades(java.lang.Object pai, boolean mostrarCadastro) {
        evtevex.comum.pesquisa.FrmPesquisa p;

        p = evtevex.comum.pesquisa.FrmPesquisa.novaInstancia(pai, "Pesquisando nacionalidades");
        if (p != null) {
            p.setSql("select nli_codigo, nli_descricao from nacionalidade");
            p.removerCampos();
            p.adicionaCampo("nli_codigo", "Código", 1, "", 3);
            p.adicionaCampo("nli_descricao", "Descrição", 0, "", 2);
            p.setFiltroInicial("Descrição", 2);
            // Sorted by code, although the initial filter is the description.
            p.setOrdem("Código");
            // Filters are saved under "nacionalidade".
            p.setPesquisaAvancadaArquivada(Pesquisas.validaPesquisaAnterior("nacionalidade"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                Pesquisas.gravaPesquisaAnterior("nacionalidade", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }


    /**
     * Lists indigenous ethnicities. As in nacionalidades, there is no filial filter.
     */
    public static java.util.Hashtable etnias(java.lang.Object pai, boolean mostrarCadastro) {
        evtevex.comum.pesquisa.FrmPesquisa p;

        p = evtevex.comum.pesquisa.FrmPesquisa.novaInstancia(pai, "Pesquisando etnias indígenas");
        if (p != null) {
            p.setSql("select ein_codigo, ein_descricao from etniaindigena");
            p.removerCampos();
            p.adicionaCampo("ein_codigo", "Código", 1, "", 3);
            p.adicionaCampo("ein_descricao", "Descrição", 0, "", 2);
            p.setFiltroInicial("Descrição", 2);
            // Sorted by code, with the description as the initial filter.
            p.setOrdem("Código");
            // Filters are saved under "etniaindigena".
            p.setPesquisaAvancadaArquivada(Pesquisas.validaPesquisaAnterior("etniaindigena"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                Pesquisas.gravaPesquisaAnterior("etniaindigena", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }


    /**
     * Lists priorities of the default filial, with their printer column.
     */
    public static java.util.Hashtable prioridade(java.lang.Object pai, boolean mostrarCadastro) {
        evtevex.comum.pesquisa.FrmPesquisa p;

        p = evtevex.comum.pesquisa.FrmPesquisa.novaInstancia(pai, "Pesquisando prioridades");
        if (p != null) {
            if (mostrarCadastro) {
                p.setTelaCadastro(evtevex.laboratorio.cadastro.Prioridade.getModuloAcesso(), "Cadastro de prioridade");
            }
            // pri_impressora is shown as a text column next to the description.
            p.setSql("select pri_codigo, pri_descricao, pri_impressora from prioridade");
            p.removerCampos();
            p.adicionaCampo("pri_codigo", "Código", 1, "", 3);
            p.adicionaCampo("pri_descricao", "Descrição", 0, "", 2);
            p.adicionaCampo("pri_impressora", "Impressora", 0, "", 2);
            p.setFiltroInicial("Descrição", 2);
            p.setOrdem("Descrição");
            p.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
            // Filters are saved under "prioridade".
            p.setPesquisaAvancadaArquivada(Pesquisas.validaPesquisaAnterior("prioridade"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                Pesquisas.gravaPesquisaAnterior("prioridade", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }


    /**
     * Lists containers of the default filial, optionally only those of one type.
     */
    public static java.util.Hashtable recipiente(java.lang.Object pai, java.lang.String tipo, boolean mostrarCadastro) {
        evtevex.comum.pesquisa.FrmPesquisa p;

        p = evtevex.comum.pesquisa.FrmPesquisa.novaInstancia(pai, "Pesquisando recipientes");
        if (p != null) {
            if (mostrarCadastro) {
                p.setTelaCadastro(evtevex.laboratorio.cadastro.Recipiente.getModuloAcesso(), "Cadastro de recipientes");
            }
            // rec_tipo is not selected; it is only tested in the optional filter.
            p.setSql("select rec_codigo, rec_descricao from recipientes");
            p.removerCampos();
            p.adicionaCampo("rec_codigo", "Código", 1, "", 3);
            p.adicionaCampo("rec_descricao", "Descrição", 0, "", 2);
            p.setFiltroInicial("Descrição", 2);
            p.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
            // A null or blank tipo adds nothing; the null check runs first, so textoVazio never
            // sees null here.
            if ((tipo != null) && !Funcoes.textoVazio(tipo)) {
                // quotes doubled so the value stays a literal inside the SQL filter
                p.addFiltro(" and upper(rec_tipo) = upper('" + tipo.replace("'", "''") + "')");
            }
            // The sort is set after the type filter; they do not depend on each other.
            p.setOrdem("Descrição");
            // Filters are saved under "recipiente".
            p.setPesquisaAvancadaArquivada(Pesquisas.validaPesquisaAnterior("recipiente"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                Pesquisas.gravaPesquisaAnterior("recipiente", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }


    /**
     * Lists situations of the default filial, either active only or all with an Inativo column.
     */
    public static java.util.Hashtable situacao(java.lang.Object pai, boolean mostrarCadastro, boolean mostrarInativos) {
        evtevex.comum.pesquisa.FrmPesquisa p;
        java.lang.String filtro;

        p = evtevex.comum.pesquisa.FrmPesquisa.novaInstancia(pai, "Pesquisando situações");
        if (p != null) {
            if (mostrarCadastro) {
                p.setTelaCadastro(evtevex.laboratorio.cadastro.Situacao.getModuloAcesso(), "Cadastro de situações");
            }
            // coalesce makes a null sit_inativo count as false, so the shown value is 'SIM' only
            // for true and '' otherwise.
            p.setSql("select sit_codigo, sit_descricao, (case when coalesce(sit_inativo, false) = true then upper('Sim') else '' end) as sit_inativo from situacao ");
            p.removerCampos();
            p.adicionaCampo("sit_codigo", "Código", 1, "", 3);
            p.adicionaCampo("sit_descricao", "Descrição", 0, "", 2);
            if (mostrarInativos) {
                // The six-argument form is used only for this optional column.
                p.adicionaCampo("sit_inativo", "Inativo", 0, "", 3, 3);
            }
            p.setFiltroInicial("Descrição", 2);
            p.setOrdem("Descrição");
            // The base filter is the default filial, unquoted.
            filtro = "fil_codigo = " + Variaveis.filialPadrao;
            if (!mostrarInativos) {
                // In SQL, a row whose sit_inativo is null does not satisfy = false, so it is left
                // out along with inactive rows.
                filtro += " and sit_inativo = false ";
            }
            p.setFiltro(filtro);
            // Filters are saved under "situacao".
            p.setPesquisaAvancadaArquivada(Pesquisas.validaPesquisaAnterior("situacao"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                Pesquisas.gravaPesquisaAnterior("situacao", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }


    /**
     * Lists exam price tables of the default filial.
     */
    public static java.util.Hashtable tabelaPreco(java.lang.Object pai, boolean mostrarCadastro) {
        evtevex.comum.pesquisa.FrmPesquisa p;

        p = evtevex.comum.pesquisa.FrmPesquisa.novaInstancia(pai, "Pesquisando tabelas de preço");
        if (p != null) {
            if (mostrarCadastro) {
                p.setTelaCadastro(evtevex.laboratorio.cadastro.TabelaPreco.getModuloAcesso(), "Cadastro de tabela de preços");
            }
            p.setSql("select tpe_codigo, tpe_descricao from tabelaprecoexames");
            p.removerCampos();
            p.adicionaCampo("tpe_codigo", "Código", 1, "", 3);
            p.adicionaCampo("tpe_descricao", "Descrição", 0, "", 2);
            p.setFiltroInicial("Descrição", 2);
            p.setOrdem("Descrição");
            p.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
            // Filters are saved under "tabelaPreco".
            p.setPesquisaAvancadaArquivada(Pesquisas.validaPesquisaAnterior("tabelaPreco"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                Pesquisas.gravaPesquisaAnterior("tabelaPreco", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }


    /**
     * Lists material types of the default filial; materialAtivo and materialTodos join the same
     * table.
     */
    public static java.util.Hashtable tipoMaterial(java.lang.Object pai, boolean mostrarCadastro) {
        evtevex.comum.pesquisa.FrmPesquisa p;

        p = evtevex.comum.pesquisa.FrmPesquisa.novaInstancia(pai, "Pesquisando tipos de material");
        if (p != null) {
            if (mostrarCadastro) {
                p.setTelaCadastro(evtevex.laboratorio.cadastro.TipoMaterial.getModuloAcesso(), "Cadastro de tipos de material");
            }
            p.setSql("select tpm_codigo, tpm_descricao from tipomaterial");
            p.removerCampos();
            p.adicionaCampo("tpm_codigo", "Código", 1, "", 3);
            p.adicionaCampo("tpm_descricao", "Descrição", 0, "", 2);
            p.setFiltroInicial("Descrição", 2);
            p.setOrdem("Descrição");
            p.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
            // Filters are saved under "tipoMaterial".
            p.setPesquisaAvancadaArquivada(Pesquisas.validaPesquisaAnterior("tipoMaterial"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                Pesquisas.gravaPesquisaAnterior("tipoMaterial", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }


    /**
     * Lists units of measure of the default filial.
     */
    public static java.util.Hashtable unidadeMedida(java.lang.Object pai, boolean mostrarCadastro) {
        evtevex.comum.pesquisa.FrmPesquisa p;

        p = evtevex.comum.pesquisa.FrmPesquisa.novaInstancia(pai, "Pesquisando unidades de medida");
        if (p != null) {
            if (mostrarCadastro) {
                p.setTelaCadastro(evtevex.laboratorio.cadastro.UnidadeMedida.getModuloAcesso(), "Cadastro de unidades de medida");
            }
            p.setSql("select unm_codigo, unm_descricao from unidademedida");
            p.removerCampos();
            // The unit code is shown as text.
            p.adicionaCampo("unm_codigo", "Código", 0, "", 2);
            p.adicionaCampo("unm_descricao", "Descrição", 0, "", 2);
            p.setFiltroInicial("Descrição", 2);
            p.setOrdem("Descrição");
            p.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
            // Filters are saved under "unidadeMedida".
            p.setPesquisaAvancadaArquivada(Pesquisas.validaPesquisaAnterior("unidadeMedida"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                Pesquisas.gravaPesquisaAnterior("unidadeMedida", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }


    /**
     * Lists specialties of the default filial.
     */
    public static java.util.Hashtable especialidade(java.lang.Object pai, boolean mostrarCadastro) {
        evtevex.comum.pesquisa.FrmPesquisa p;

        p = evtevex.comum.pesquisa.FrmPesquisa.novaInstancia(pai, "Pesquisando especialidades");
        if (p != null) {
            if (mostrarCadastro) {
                p.setTelaCadastro(evtevex.laboratorio.cadastro.Especialidade.getModuloAcesso(), "Cadastro de especialidades");
            }
            p.setSql("select esp_codigo, esp_descricao from especialidades");
            p.removerCampos();
            p.adicionaCampo("esp_codigo", "Código", 1, "", 3);
            p.adicionaCampo("esp_descricao", "Descrição", 0, "", 2);
            p.setFiltroInicial("Descrição", 2);
            p.setOrdem("Descrição");
            p.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
            // Filters are saved under "especialidade".
            p.setPesquisaAvancadaArquivada(Pesquisas.validaPesquisaAnterior("especialidade"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                Pesquisas.gravaPesquisaAnterior("especialidade", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }


    /**
     * Lists result histories of the default filial, with the description stripped of HTML.
     */
    public static java.util.Hashtable historico(java.lang.Object pai, boolean mostrarCadastro) {
        evtevex.comum.pesquisa.FrmPesquisa p;

        p = evtevex.comum.pesquisa.FrmPesquisa.novaInstancia(pai, "Pesquisando históricos");
        if (p != null) {
            if (mostrarCadastro) {
                p.setTelaCadastro(evtevex.laboratorio.cadastro.Historico.getModuloAcesso(), "Cadastro de históricos");
            }
            // strip_tags runs in the database and its result keeps the alias his_descricao. The
            // column and the filter therefore work on plain text.
            p.setSql("select his_codigo, his_mnemonico, strip_tags(his_descricao) as his_descricao from historicos");
            p.removerCampos();
            p.adicionaCampo("his_codigo", "Código", 1, "", 3);
            // The mnemonic uses the six-argument form with 2 as the last code.
            p.adicionaCampo("his_mnemonico", "Mnemônico", 0, "", 2, 2);
            p.adicionaCampo("his_descricao", "Descrição", 0, "", 2, 2, true, true);
            p.setFiltroInicial("Descrição", 2);
            p.setOrdem("Descrição");
            p.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
            // Tag removal is also requested from the dialog, on top of the SQL-side strip.
            p.setRemoverTagsHTML(true);
            // Filters are saved under "historico".
            p.setPesquisaAvancadaArquivada(Pesquisas.validaPesquisaAnterior("historico"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                Pesquisas.gravaPesquisaAnterior("historico", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }


    /**
     * Lists medications of the default filial.
     */
    public static java.util.Hashtable medicamentos(java.lang.Object pai, boolean mostrarCadastro) {
        evtevex.comum.pesquisa.FrmPesquisa p;

        p = evtevex.comum.pesquisa.FrmPesquisa.novaInstancia(pai, "Pesquisando medicamentos");
        if (p != null) {
            if (mostrarCadastro) {
                p.setTelaCadastro(evtevex.laboratorio.cadastro.Medicamento.getModuloAcesso(), "Cadastro de medicamentos");
            }
            p.setSql("select mto_codigo, mto_descricao from medicamentos");
            p.removerCampos();
            p.adicionaCampo("mto_codigo", "Código", 1, "", 3);
            p.adicionaCampo("mto_descricao", "Descrição", 0, "", 2);
            p.setFiltroInicial("Descrição", 2);
            p.setOrdem("Descrição");
            p.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
            // Filters are saved under "medicamentos".
            p.setPesquisaAvancadaArquivada(Pesquisas.validaPesquisaAnterior("medicamentos"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                Pesquisas.gravaPesquisaAnterior("medicamentos", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }

    // Pesquisas avancadas comuns

    /**
     * Pesquisa de cadastro de prazos de entrega, retornando um Hashtable com os dados do registro selecionado ou 'null' caso contrário
     *
     * @param telaPai tela a qual pertence esta pesquisa
     * @param executarCadastro boolean que indica se a pesquisa deve dar acesso à tela de cadastro
     *
     * @return Hashtable com dados do cadastro selecionado
     */
    public static Hashtable prazoEntrega(Object telaPai, boolean executarCadastro) {
        FrmPesquisa pesExec = FrmPesquisa.novaInstancia(telaPai, "Pesquisando prazo de entrega");
        Hashtable dados = null;
        if (pesExec != null) {
            if (executarCadastro) {
                pesExec.setTelaCadastro(PrazoEntrega.getModuloAcesso(), "Cadastro de prazos de entrega");
            }
            // Code and description only; the filial comes from the filter.
            pesExec.setSql("select prz_codigo, prz_descricao from prazoentrega");
            pesExec.removerCampos();
            pesExec.adicionaCampo("prz_codigo","Código",1,"",3);
            pesExec.adicionaCampo("prz_descricao","Descrição",0,"",2);
            pesExec.setFiltroInicial("Descrição",2);
            pesExec.setOrdem("Descrição");
            pesExec.setFiltro("fil_codigo = "+Variaveis.filialPadrao);
            // Filters are saved under "prazoEntrega".
            pesExec.setPesquisaAvancadaArquivada(validaPesquisaAnterior("prazoEntrega"));
            pesExec.setVisible(true);
            if (pesExec.selecionouRegistro()){
                gravaPesquisaAnterior("prazoEntrega", pesExec.getPesquisaAvancadaArquivada());
                dados = pesExec.getRegistroSelecionado();
            }
        }
        return dados;
    }


    /**
     * Pesquisa de cadastro de coletas, retornando um Hashtable com os dados do registro selecionado ou 'null' caso contrário
     *
     * @param telaPai tela a qual pertence esta pesquisa
     * @param executarCadastro boolean que indica se a pesquisa deve dar acesso à tela de cadastro
     *
     * @return Hashtable com dados do cadastro selecionado
     */
    public static Hashtable coleta(Object telaPai, boolean executarCadastro) {
        FrmPesquisa pesExec = FrmPesquisa.novaInstancia(telaPai, "Pesquisando coletas");
        Hashtable dados = null;
        if (pesExec != null) {
            if (executarCadastro) {
                pesExec.setTelaCadastro(Coleta.getModuloAcesso(), "Cadastro de coletas");
            }
            // Both coletas columns are added with a text type code.
            pesExec.setSql("select col_codigo, col_descricao from coletas");
            pesExec.removerCampos();
            pesExec.adicionaCampo("col_codigo","Código",0,"",2);
            pesExec.adicionaCampo("col_descricao","Descrição",0,"",2);
            pesExec.setFiltroInicial("Descrição",2);
            pesExec.setOrdem("Descrição");
            pesExec.setFiltro("fil_codigo = "+Variaveis.filialPadrao);
            // Filters are saved under "coleta".
            pesExec.setPesquisaAvancadaArquivada(validaPesquisaAnterior("coleta"));
            pesExec.setVisible(true);
            if (pesExec.selecionouRegistro()) {
                gravaPesquisaAnterior("coleta", pesExec.getPesquisaAvancadaArquivada());
                dados = pesExec.getRegistroSelecionado();
            }
        }
        return dados;
    }


    /**
     * Pesquisa de cadastro de destino, retornando um Hashtable com os dados do registro selecionado ou 'null' caso contrário
     *
     * @param telaPai tela a qual pertence esta pesquisa
     * @param executarCadastro boolean que indica se a pesquisa deve dar acesso à tela de cadastro
     *
     * @return Hashtable com dados do cadastro selecionado
     */
    public static Hashtable destino(Object telaPai, boolean executarCadastro) {
        String tituloPesquisa = null;
        // Only the dialog title changes with the filial type: "A" gives modalidades, anything else
        // destinos. The registration screen keeps its destinos title. equals throws if
        // tipoFilialPadrao is null.
        if (Variaveis.tipoFilialPadrao.equals("A")) {
            tituloPesquisa = "Pesquisando modalidades";
        } else {
            tituloPesquisa = "Pesquisando destinos";
        }
        FrmPesquisa pesExec = FrmPesquisa.novaInstancia(telaPai, tituloPesquisa);
        Hashtable dados = null;
        if (pesExec != null) {
            if (executarCadastro) {
                pesExec.setTelaCadastro(Destino.getModuloAcesso(), "Cadastro de destinos");
            }
            // The same destino table, whatever the title says.
            pesExec.setSql("select des_codigo, des_descricao from destino");
            pesExec.removerCampos();
            pesExec.adicionaCampo("des_codigo","Código",0,"",2);
            pesExec.adicionaCampo("des_descricao","Descrição",0,"",2);
            pesExec.setFiltroInicial("Descrição",2);
            pesExec.setOrdem("Descrição");
            pesExec.setFiltro("fil_codigo = "+Variaveis.filialPadrao);
            // Filters are saved under "destino".
            pesExec.setPesquisaAvancadaArquivada(validaPesquisaAnterior("destino"));
            pesExec.setVisible(true);
            if (pesExec.selecionouRegistro()) {
                gravaPesquisaAnterior("destino", pesExec.getPesquisaAvancadaArquivada());
                dados = pesExec.getRegistroSelecionado();
            }
        }
        return dados;
    }


    /**
     * Pesquisa de cadastro de unidadesaude, retornando um Hashtable com os dados do registro selecionado ou 'null' caso contrário
     *
     * @param telaPai tela a qual pertence esta pesquisa
     * @param executarCadastro boolean que indica se a pesquisa deve dar acesso à tela de cadastro
     *
     * @return Hashtable com dados do cadastro selecionado
     */
    public static Hashtable unidadeSaude(Object telaPai, boolean executarCadastro) {
        FrmPesquisa pesExec = FrmPesquisa.novaInstancia(telaPai, "Pesquisando unidades de saúde");
        Hashtable dados = null;
        if (pesExec != null) {
            if (executarCadastro) {
                pesExec.setTelaCadastro(UnidadeSaude.getModuloAcesso(), "Cadastro de Unidades de saúde");
            }
            // Code and description from unidadesaude, filtered by the default filial.
            pesExec.setSql("select uns_codigo, uns_descricao from unidadesaude");
            pesExec.removerCampos();
            pesExec.adicionaCampo("uns_codigo","Código",0,"",2);
            pesExec.adicionaCampo("uns_descricao","Descrição",0,"",2);
            pesExec.setFiltroInicial("Descrição",2);
            pesExec.setOrdem("Descrição");
            pesExec.setFiltro("fil_codigo = "+Variaveis.filialPadrao);
            // Filters go under "unidadesaude", shared with the three-argument overload.
            pesExec.setPesquisaAvancadaArquivada(validaPesquisaAnterior("unidadesaude"));
            pesExec.setVisible(true);
            if (pesExec.selecionouRegistro()) {
                gravaPesquisaAnterior("unidadesaude", pesExec.getPesquisaAvancadaArquivada());
                dados = pesExec.getRegistroSelecionado();
            }
        }
        return dados;
    }


    /**
     * Pesquisa de cadastro de unidadesaude, retornando um Hashtable com os dados do registro selecionado ou 'null' caso contrário
     *
     * @param telaPai tela a qual pertence esta pesquisa
     * @param codigoFilial código da filial (não utilizado; a pesquisa usa a filial padrão)
     * @param executarCadastro boolean que indica se a pesquisa deve dar acesso à tela de cadastro
     *
     * @return Hashtable com dados do cadastro selecionado
     */
    public static Hashtable unidadeSaude(Object telaPai, String codigoFilial, boolean executarCadastro) {
        FrmPesquisa pesExec = FrmPesquisa.novaInstancia(telaPai, "Pesquisando unidades de saúde");
        Hashtable dados = null;
        if (pesExec != null) {
            if (executarCadastro) {
                pesExec.setTelaCadastro(UnidadeSaude.getModuloAcesso(), "Cadastro de Unidades de saúde");
            }
            pesExec.setSql("select uns_codigo, uns_descricao from unidadesaude");
            pesExec.removerCampos();
            pesExec.adicionaCampo("uns_codigo","Código",0,"",2);
            pesExec.adicionaCampo("uns_descricao","Descrição",0,"",2);
            pesExec.setFiltroInicial("Descrição",2);
            pesExec.setOrdem("Descrição");
            // The filter uses Variaveis.filialPadrao, as in the two-argument overload.
            pesExec.setFiltro("fil_codigo = "+Variaveis.filialPadrao);
            // Same key as the other unidadeSaude method, so filters carry over between them.
            pesExec.setPesquisaAvancadaArquivada(validaPesquisaAnterior("unidadesaude"));
            pesExec.setVisible(true);
            if (pesExec.selecionouRegistro()) {
                gravaPesquisaAnterior("unidadesaude", pesExec.getPesquisaAvancadaArquivada());
                dados = pesExec.getRegistroSelecionado();
            }
        }
        return dados;
    }


    /**
     * Pesquisa de cadastro de feriados, retornando um Hashtable com os dados do registro selecionado ou 'null' caso contrário
     *
     * @param telaPai tela a qual pertence esta pesquisa
     * @param executarCadastro boolean que indica se a pesquisa deve dar acesso à tela de cadastro
     *
     * @return Hashtable com dados do cadastro selecionado
     */
    public static Hashtable feriado(Object telaPai, boolean executarCadastro) {
        FrmPesquisa pesExec = FrmPesquisa.novaInstancia(telaPai, "Pesquisando feriados");
        Hashtable dados = null;
        if (pesExec != null) {
            if (executarCadastro) {
                pesExec.setTelaCadastro(Feriado.getModuloAcesso(), "Cadastro de feriados");
            }
            // fer_dia is selected twice; the grid columns below are built from expressions.
            pesExec.setSql("select fer_dia, fer_motivo, fer_fixo, fer_dia from feriados");
            pesExec.removerCampos();
            // The date column carries a day/month/year mask.
            pesExec.adicionaCampo("fer_dia","Dia",2,"##/##/####",3);
            // A second column derived from fer_dia with to_char, showing only day and month. It
            // uses the eight-argument form with both booleans false.
            pesExec.adicionaCampo("to_char(fer_dia,'dd/mm')","Dia/Mês",10,"##/##",3,2,false,false);
            pesExec.adicionaCampo("fer_motivo","Motivo",0,"",2);
            // fer_fixo uses the type code that other methods also use for boolean columns.
            pesExec.adicionaCampo("fer_fixo","Fixo",5,"",3);
            pesExec.setFiltroInicial("Dia",2);
            pesExec.setOrdem("Dia");
            pesExec.setFiltro("fil_codigo = "+Variaveis.filialPadrao);
            // The query waits for the user.
            pesExec.setExecutarAoAbrir(false);
            // Filters are saved under "feriado".
            pesExec.setPesquisaAvancadaArquivada(validaPesquisaAnterior("feriado"));
            pesExec.setVisible(true);
            if (pesExec.selecionouRegistro()) {
                gravaPesquisaAnterior("feriado", pesExec.getPesquisaAvancadaArquivada());
                dados = pesExec.getRegistroSelecionado();
            }
        }
        return dados;
    }


    /**
     * Pesquisa de cadastro de setor, retornando um Hashtable com os dados do registro selecionado ou 'null' caso contrário
     *
     * @param telaPai tela a qual pertence esta pesquisa
     * @param executarCadastro boolean que indica se a pesquisa deve dar acesso à tela de cadastro
     *
     * @return Hashtable com dados do cadastro selecionado
     */
    public static Hashtable setor(Object telaPai, boolean executarCadastro) {
        FrmPesquisa pesExec = FrmPesquisa.novaInstancia(telaPai, "Pesquisando setores");
        Hashtable dados = null;
        if (pesExec != null) {
            if (executarCadastro) {
                pesExec.setTelaCadastro(Setor.getModuloAcesso(), "Cadastro de setores");
            }
            // The sigla column is shown next to the description.
            pesExec.setSql("select set_codigo, set_descricao, set_sigla from setores");
            pesExec.removerCampos();
            pesExec.adicionaCampo("set_codigo","Código",1,"",3);
            pesExec.adicionaCampo("set_descricao","Descrição",0,"",2);
            pesExec.adicionaCampo("set_sigla","Sigla",0,"",2);
            pesExec.setFiltroInicial("Descrição",2);
            // Here the filter is set before the sort; the order of these two calls varies across
            // methods.
            pesExec.setFiltro("fil_codigo = "+Variaveis.filialPadrao);
            pesExec.setOrdem("Descrição");
            // Filters are saved under "setor".
            pesExec.setPesquisaAvancadaArquivada(validaPesquisaAnterior("setor"));
            pesExec.setVisible(true);
            if (pesExec.selecionouRegistro()) {
                gravaPesquisaAnterior("setor", pesExec.getPesquisaAvancadaArquivada());
                dados = pesExec.getRegistroSelecionado();
            }
        }
        return dados;
    }


    /**
     * Pesquisa de cadastro de interface, retornando um Hashtable com os dados do registro selecionado ou 'null' caso contrário
     *
     * @param telaPai tela a qual pertence esta pesquisa
     * @param executarCadastro boolean que indica se a pesquisa deve dar acesso à tela de cadastro
     *
     * @return Hashtable com dados do cadastro selecionado
     */
    public static Hashtable interfaces(Object telaPai, boolean executarCadastro) {
        // Overload that hides inactive interfaces.
        return interfaces(telaPai, executarCadastro, false);
    }


    /**
     * Pesquisa de cadastro de interface, retornando um Hashtable com os dados do registro selecionado ou 'null' caso contrário
     *
     * @param telaPai tela a qual pertence esta pesquisa
     * @param executarCadastro boolean que indica se a pesquisa deve dar acesso à tela de cadastro
     * @param mostrarInativos boolean que indica se deve mostrar interfaces inativas
     *
     * @return Hashtable com dados do cadastro selecionado
     */
    public static Hashtable interfaces(Object telaPai, boolean executarCadastro, boolean mostrarInativos) {
        FrmPesquisa pesExec = FrmPesquisa.novaInstancia(telaPai, "Pesquisando interfaces");
        Hashtable dados = null;
        if (pesExec != null) {
            if (executarCadastro) {
                pesExec.setTelaCadastro(Interface.getModuloAcesso(), "Cadastro de interfaces");
            }
            // int_inativo is always selected but shown only when inactive rows are listed.
            pesExec.setSql("select int_codigo, int_descricao, int_inativo from interface");
            pesExec.removerCampos();
            pesExec.adicionaCampo("int_codigo","Código",1,"",3);
            pesExec.adicionaCampo("int_descricao","Descrição",0,"",2);
            // The column and the filter branch below read the same flag.
            if (mostrarInativos) {
                pesExec.adicionaCampo("int_inativo","Inativo",5,"",3);
            }
            pesExec.setFiltroInicial("Descrição",2);
            if (mostrarInativos) {
                pesExec.setFiltro("fil_codigo = "+Variaveis.filialPadrao);
            } else {
                // A null int_inativo counts as active.
                pesExec.setFiltro("fil_codigo = "+Variaveis.filialPadrao+" and (int_inativo is null or not int_inativo) ");
            }
            pesExec.setOrdem("Descrição");
            // Filters are saved under "interfaces".
            pesExec.setPesquisaAvancadaArquivada(validaPesquisaAnterior("interfaces"));
            pesExec.setVisible(true);
            if (pesExec.selecionouRegistro()) {
                gravaPesquisaAnterior("interfaces", pesExec.getPesquisaAvancadaArquivada());
                dados = pesExec.getRegistroSelecionado();
            }
        }
        return dados;
    }


    /**
     * Pesquisa de cadastro de usuários, retornando um Hashtable com os dados do registro selecionado ou 'null' caso contrário
     *
     * @param telaPai tela a qual pertence esta pesquisa
     * @param executarCadastro boolean que indica se a pesquisa deve dar acesso à tela de cadastro
     *
     * @return Hashtable com dados do cadastro selecionado
     */
    public static Hashtable usuario(Object telaPai, boolean executarCadastro) {
        FrmPesquisa pesExec = FrmPesquisa.novaInstancia(telaPai, "Pesquisando usuários");
        Hashtable dados = null;
        if (pesExec != null) {
            if (executarCadastro) {
                pesExec.setTelaCadastro(Usuario.getModuloAcesso(), "Cadastro de usuários");
            }
            // The inactive test is inside the SQL, and no setFiltro call is made, so users of
            // every filial appear. A null usr_inativo makes not usr_inativo null, which drops that
            // row.
            pesExec.setSql("select usr_codigo, usr_nome from usuario where not usr_inativo");
            pesExec.removerCampos();
            pesExec.adicionaCampo("usr_codigo","Código",0,"",2);
            pesExec.adicionaCampo("usr_nome","Usuário",0,"",2);
            pesExec.setFiltroInicial("Usuário",2);
            pesExec.setOrdem("Usuário");
            // Filters are saved under "usuario".
            pesExec.setPesquisaAvancadaArquivada(validaPesquisaAnterior("usuario"));
            pesExec.setVisible(true);
            if (pesExec.selecionouRegistro()) {
                gravaPesquisaAnterior("usuario", pesExec.getPesquisaAvancadaArquivada());
                dados = pesExec.getRegistroSelecionado();
            }
        }
        return dados;
    }

    
    /**
     * Pesquisa de cadastro de usuários com o tipo e a situação, retornando um Hashtable com os dados do registro selecionado ou 'null' caso contrário
     *
     * @param telaPai tela a qual pertence esta pesquisa
     * @param executarCadastro boolean que indica se a pesquisa deve dar acesso à tela de cadastro
     *
     * @return Hashtable com dados do cadastro selecionado
     */
    public static Hashtable usuarioTipo(Object telaPai, boolean executarCadastro) {
        // Lists all users, active or not, with their user type.
        FrmPesquisa pesExec = FrmPesquisa.novaInstancia(telaPai, "Pesquisando usuários");
        Hashtable dados = null;
        if (pesExec != null) {
            if (executarCadastro) {
                pesExec.setTelaCadastro(Usuario.getModuloAcesso(), "Cadastro de usuários");
            }
            // The CASE shows 'SIM' only when usr_inativo is true; false or null shows ''.
            StringBuilder sql = new StringBuilder("select a.usr_codigo, a.usr_nome, b.tpu_descricao, (case when a.usr_inativo = true then upper('Sim') else '' end) as usuarioinativo from usuario a ");
            // The left join keeps users without a type; their Tipo column is empty.
            sql.append(" left join tipousuario b on a.tpu_codigo = b.tpu_codigo ");
            pesExec.setSql(sql.toString());
            pesExec.removerCampos();
            pesExec.adicionaCampo("usr_codigo","Código",0,"",2);
            pesExec.adicionaCampo("usr_nome","Usuário",0,"",2);
            pesExec.adicionaCampo("tpu_descricao","Tipo",0,"",2);
            // The Inativo column uses 3 as its last code.
            pesExec.adicionaCampo("usuarioinativo","Inativo",0,"",3,3);
            pesExec.setFiltroInicial("Usuário",2);
            pesExec.setOrdem("Usuário");
            // Filters are saved under "usuarioTipo", apart from "usuario".
            pesExec.setPesquisaAvancadaArquivada(validaPesquisaAnterior("usuarioTipo"));
            pesExec.setVisible(true);
            if (pesExec.selecionouRegistro()) {
                gravaPesquisaAnterior("usuarioTipo", pesExec.getPesquisaAvancadaArquivada());
                dados = pesExec.getRegistroSelecionado();
            }
        }
        return dados;
    }


    /**
     * Pesquisa de cadastro de material ativo, retornando um Hashtable com os dados do registro selecionado ou 'null' caso contrário
     *
     * @param telaPai tela a qual pertence esta pesquisa
     * @param executarCadastro boolean que indica se a pesquisa deve dar acesso à tela de cadastro
     *
     * @return Hashtable com dados do cadastro selecionado
     */
    public static Hashtable materialAtivo(Object telaPai, boolean executarCadastro){
        // Lists active materials of the default filial, with type and unit of measure.
        FrmPesquisa pesExec = FrmPesquisa.novaInstancia(telaPai,"Pesquisando materiais");
        Hashtable dados = null;
        if(pesExec != null ){
            if( executarCadastro ){
                pesExec.setTelaCadastro(Material.getModuloAcesso(),"Cadastro de materiais");
            }
            StringBuilder buf = new StringBuilder();
            buf.append(" select mat.mat_codigo    as mat_codigo, ");
            buf.append("        mat.mat_descricao as mat_descricao, ");
            buf.append("        tpm.tpm_descricao as tpm_descricao, ");
            buf.append(" \t\t\t\tmat.unm_codigo as unm_codigo ");
            buf.append("   from material mat ");
            // The left join keeps materials without a type. It matches on filial and type code.
            buf.append("   left join tipomaterial tpm on (mat.fil_codigo = tpm.fil_codigo and mat.tpm_codigo = tpm.tpm_codigo) ");
            pesExec.setSql( buf.toString() );
            pesExec.removerCampos();
            pesExec.adicionaCampo("mat_codigo","Código",1,"",3);
            pesExec.adicionaCampo("mat_descricao","Descrição",0,"",2);
            pesExec.adicionaCampo("tpm_descricao","Tipo",0,"",2);
            pesExec.adicionaCampo("unm_codigo","Unid. medida",0,"",2);
            pesExec.setFiltroInicial("Descrição",2);
            // The mat prefix is needed because tipomaterial also has fil_codigo. not mat_inativo
            // drops inactive rows and rows where it is null.
            pesExec.setFiltro( "mat.fil_codigo = "+Variaveis.filialPadrao+" and not mat_inativo ");
            pesExec.setOrdem("Descrição");
            // "material" is shared by four material searches, so a filter saved in one is restored
            // in the others.
            pesExec.setPesquisaAvancadaArquivada(validaPesquisaAnterior("material"));
            pesExec.setVisible(true);
            if (pesExec.selecionouRegistro()){
                gravaPesquisaAnterior("material", pesExec.getPesquisaAvancadaArquivada());
                dados = pesExec.getRegistroSelecionado();
            }
        }
        return dados;
    }


    /**
     * Pesquisa de cadastro de material, retornando um Hashtable com os dados do registro selecionado ou 'null' caso contrário
     *
     * @param telaPai tela a qual pertence esta pesquisa
     * @param executarCadastro boolean que indica se a pesquisa deve dar acesso à tela de cadastro
     *
     * @return Hashtable com dados do cadastro selecionado
     */
    public static Hashtable materialTodos(Object telaPai, boolean executarCadastro){
        // Lists all materials of the default filial, active or not, without the unit column.
        FrmPesquisa pesExec = FrmPesquisa.novaInstancia(telaPai,"Pesquisando materiais");
        Hashtable dados = null;
        if(pesExec != null ){
            if( executarCadastro ){
                pesExec.setTelaCadastro(Material.getModuloAcesso(),"Cadastro de materiais");
            }
            StringBuilder buf = new StringBuilder();
            buf.append(" select mat.mat_codigo    as mat_codigo, ");
            buf.append("        mat.mat_descricao as mat_descricao, ");
            buf.append("        tpm.tpm_descricao as tpm_descricao ");
            buf.append("   from material mat ");
            buf.append("   left join tipomaterial tpm on (mat.fil_codigo = tpm.fil_codigo and mat.tpm_codigo = tpm.tpm_codigo) ");
            pesExec.setSql( buf.toString() );
            pesExec.removerCampos();
            pesExec.adicionaCampo("mat_codigo","Código",1,"",3);
            pesExec.adicionaCampo("mat_descricao","Descrição",0,"",2);
            pesExec.adicionaCampo("tpm_descricao","Tipo",0,"",2);
            pesExec.setFiltroInicial("Descrição",2);
            // Only the filial is tested here; inactive materials stay in the list.
            pesExec.setFiltro( "mat.fil_codigo = "+Variaveis.filialPadrao );
            pesExec.setOrdem("Descrição");
            // Same "material" key as materialAtivo.
            pesExec.setPesquisaAvancadaArquivada(validaPesquisaAnterior("material"));
            pesExec.setVisible(true);
            if (pesExec.selecionouRegistro()){
                gravaPesquisaAnterior("material", pesExec.getPesquisaAvancadaArquivada());
                dados = pesExec.getRegistroSelecionado();
            }
        }
        return dados;
    }


    /**
     * Pesquisa de materiais enviados
     *
     * @param telaPai tela a qual pertence esta pesquisa
     *
     * @return Hashtable com dados do envio selecionado
     */
    public static Hashtable materialEnviado(Object telaPai) {
        // Lists materials sent between stock cells, with origin, destination, convenio and
        // patient.
        FrmPesquisa pesExec = FrmPesquisa.novaInstancia(telaPai, "Pesquisando materiais enviados");
        Hashtable dados = null;
        if (pesExec != null) {

            StringBuilder buf = new StringBuilder();
            buf.append(" select men.men_codigo as men_codigo ");
            buf.append("       ,men.men_datahora as men_datahora ");
            buf.append("       ,men.usr_codigo as usr_codigo ");
            // The same celulaestoque table is joined twice. The aliases celo and celd, and the
            // column aliases, keep origin and destination apart.
            buf.append("       ,men.cel_codorigem as celo_codigo ");
            buf.append("       ,celo.cel_descricao as celo_descricao ");
            
            buf.append("       ,men.cel_coddestino as celd_codigo ");
            buf.append("       ,celd.cel_descricao as celd_descricao ");
            
            buf.append("       ,men.con_codigo as con_codigo ");
            buf.append("       ,con.con_fantasia as con_fantasia ");
            buf.append("       ,men.pac_codigo as pac_codigo ");
            buf.append("       ,pac.pac_nome as pac_nome ");
            buf.append("   from materialenviado men ");

            // The origin, destination and convenio joins are inner joins, so a shipment missing
            // any of them is not listed.
            buf.append("   join celulaestoque celo on men.fil_codigo = celo.fil_codigo and men.cel_codorigem = celo.cel_codigo ");
            buf.append("   join celulaestoque celd on men.fil_codigo = celd.fil_codigo and men.cel_coddestino = celd.cel_codigo ");
            buf.append("   join convenios     con  on men.fil_codigo = con.fil_codigo  and men.con_codigo = con.con_codigo ");
            // The patient is a left join, so shipments without a patient still appear.
            buf.append("   left join paciente pac  on men.fil_codigo = pac.fil_codigo  and men.pac_codigo = pac.pac_codigo ");
            
            pesExec.setSql(buf.toString());
            pesExec.removerCampos();
            pesExec.adicionaCampo("men_codigo", "Código", 1, "", 3);
            pesExec.adicionaCampo("men_datahora", "Data/Hora", 4, "", 0);

            pesExec.adicionaCampo("usr_codigo", "Usuário", 0, "", 3);

            pesExec.adicionaCampo("celo_codigo", "Cél. Origem", 0, "", 3);
            pesExec.adicionaCampo("celo_descricao", "Desc. Cél. Origem", 0, "", 0);
            
            pesExec.adicionaCampo("celd_codigo", "Cél. Destino", 0, "", 3);
            pesExec.adicionaCampo("celd_descricao", "Desc. Cél. Destino", 0, "", 0);

            pesExec.adicionaCampo("con_codigo", "Cód. Convênio", 0, "", 3);
            pesExec.adicionaCampo("con_fantasia", "Fantasia Convênio", 0, "", 0);

            pesExec.adicionaCampo("pac_codigo", "Cód. Paciente", 0, "", 3);
            pesExec.adicionaCampo("pac_nome", "Nome Paciente", 0, "", 0);

            // The initial filter is the code column, with 3 as the second argument.
            pesExec.setFiltroInicial("Código", 3);
            pesExec.setFiltro(" men.fil_codigo = "+Variaveis.filialPadrao);
            // Sorted by the Data/Hora label.
            pesExec.setOrdem("Data/Hora");
            // No saved filters are restored or stored for this search.
            pesExec.setVisible(true);
            if (pesExec.selecionouRegistro()) {
                dados = pesExec.getRegistroSelecionado();
            }
        }
        return dados;
    }


	/**
	 * Lists active materials that are marked with a ficha técnica, in the default filial.
	 */
	public static Hashtable materialAtivoComFichaTecnica(Object pai, boolean mostrarCadastro) {
		FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando materiais");
		// Early return when no dialog was created; the rest runs without an enclosing if.
		if (p == null)
			return null;

		if (mostrarCadastro)
			p.setTelaCadastro(Material.getModuloAcesso(), "Cadastro de materiais");

		p.setSql("select mat_codigo, mat_descricao from material");
		p.removerCampos();
		p.adicionaCampo("mat_codigo", "Código", 1, "", 3);
		p.adicionaCampo("mat_descricao", "Descrição", 0, "", 2);
		p.setFiltroInicial("Descrição", 2);
        // mat_fichatecnica is used directly as a condition. A null value fails it, as does a null
        // mat_inativo through not.
        p.setFiltro("fil_codigo = " + Variaveis.filialPadrao + " and mat_fichatecnica and not mat_inativo ");
		p.setOrdem("Descrição");
		// Shares the "material" key.
		p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("material"));
		p.setVisible(true);
		if (p.selecionouRegistro()) {
			gravaPesquisaAnterior("material", p.getPesquisaAvancadaArquivada());
			return p.getRegistroSelecionado();
		}
		return null;
	}

	
	/**
	 * Lists all ficha-técnica materials of the default filial, active or not.
	 */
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
		// Tests mat_fichatecnica = true; inactive materials are kept.
		p.setFiltro("fil_codigo = " + Variaveis.filialPadrao + " and mat_fichatecnica = true ");
		p.setOrdem("Descrição");
		// Shares the "material" key.
		p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("material"));
		p.setVisible(true);
		if (p.selecionouRegistro()) {
			gravaPesquisaAnterior("material", p.getPesquisaAvancadaArquivada());
			return p.getRegistroSelecionado();
		}
		return null;
	}

	

	/**
	 * Lists report layouts of the default filial and marks the one referenced in parametros.
	 */
	public static Hashtable layout(Object pai, boolean mostrarCadastro) {
		FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando modelos");
		if (p == null)
			return null;

		if (mostrarCadastro)
			p.setTelaCadastro(Layout.getModuloAcesso(), "Cadastro de modelos");

		// The left join to parametros on lay_codigo gives 'SIM' in layoutpadrao for a layout that
		// parametros points to, and '' for others.
		p.setSql("select a.lay_codigo, a.lay_descricao, (case when a.lay_codigo = b.lay_codigo then upper('Sim') else '' end) as layoutpadrao from layout a left join parametros b on a.lay_codigo = b.lay_codigo ");
		p.removerCampos();
		p.adicionaCampo("a.lay_codigo", "Código", 1, "", 3);
		p.adicionaCampo("a.lay_descricao", "Descrição", 0, "", 2);
		// The flag column uses the label "MP" and 3 as its last code.
		p.adicionaCampo("a.layoutpadrao", "MP", 0, "", 2, 3);
		p.setFiltroInicial("Descrição", 2);
		p.setOrdem("Descrição");
		// The a prefix is needed because parametros is also in the FROM.
		p.setFiltro("a.fil_codigo = " + Variaveis.filialPadrao);
		// Filters are saved under "layout".
		p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("layout"));
		p.setVisible(true);
		if (p.selecionouRegistro()) {
			gravaPesquisaAnterior("layout", p.getPesquisaAvancadaArquivada());
			return p.getRegistroSelecionado();
		}
		return null;
	}

	
	/**
	 * True only when the filial type is exactly "A"; the comparison is case-sensitive, unlike the
	 * equalsIgnoreCase tests in paciente.
	 */
	private static boolean isAlimentos() {
		return Variaveis.tipoFilialPadrao.equals("A");
	}

	
	/**
	 * Lists physicians of the default filial; when isAlimentos() holds, the wording says
	 * coletadores.
	 */
	public static Hashtable medico(Object pai, boolean mostrarCadastro) {
		// The same word goes into the dialog title and the registration screen title.
		String descricao = isAlimentos() ? "coletadores" : "médicos";
		FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando " + descricao);
		if (p == null)
			return null;

		if (mostrarCadastro)
			p.setTelaCadastro(Medico.getModuloAcesso(), "Cadastro de " + descricao);

		// A physician is keyed by conselho, crm and uf; the requisition and budget searches join
		// on those three columns.
		p.setSql("select med_conselho, med_crm, med_uf, med_nome, med_cpf from medico");
		p.removerCampos();
		p.adicionaCampo("med_conselho", "Conselho", 0, "", 2);
		p.adicionaCampo("med_crm", "Código", 0, "", 2);
		p.adicionaCampo("med_uf", "UF", 0, "", 2);
		p.adicionaCampo("med_nome", "Nome", 0, "", 2);
		// CPF is shown only in this overload.
		p.adicionaCampo("med_cpf", "CPF", 0, "", 3);
		p.setFiltroInicial("Nome", 2);
		p.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
		p.setOrdem("Nome");
		// The query waits for the user.
		p.setExecutarAoAbrir(false);
		// Shares the "medico" key with the other overload.
		p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("medico"));
		p.setVisible(true);
		if (p.selecionouRegistro()) {
			gravaPesquisaAnterior("medico", p.getPesquisaAvancadaArquivada());
			return p.getRegistroSelecionado();
		}
		return null;
	}

	
	/**
	 * Lists physicians of a given filial, always worded as médicos and without the CPF column.
	 */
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
		// codigoFilial is appended without quotes or a fallback, so an empty value leaves the
		// filter incomplete.
		p.setFiltro("fil_codigo = " + codigoFilial);
		p.setOrdem("Nome");
		p.setExecutarAoAbrir(false);
		// Same "medico" key as the two-argument overload.
		p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("medico"));
		p.setVisible(true);
		if (p.selecionouRegistro()) {
			gravaPesquisaAnterior("medico", p.getPesquisaAvancadaArquivada());
			return p.getRegistroSelecionado();
		}
		return null;
	}

	
	/**
	 * Lists convenios of one filial, with contact and token columns, optionally hiding those
	 * marked proibido.
	 */
	public static Hashtable convenio(Object pai, String filialPadrao, boolean mostrarCadastro, boolean mostrarProibido) {
		FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando convênios");
		if (p == null)
			return null;

		if (mostrarCadastro)
			p.setTelaCadastro(Convenio.getModuloAcesso(), "Cadastro de convênios");

		StringBuilder b = new StringBuilder();
		// The city comes from a left join on filial and city code.
		b.append("select a.con_codigo, a.con_fantasia, a.con_cnpjcpf, b.cid_nome, a.con_fone, a.con_fax, ");
		b.append("a.con_razao, a.con_email1, a.con_exigirtoken, a.con_mascaratoken from convenios a ");
		b.append("left join cidades b on a.fil_codigo = b.fil_codigo and a.cid_codigo = b.cid_codigo ");

		p.setSql(b.toString());
		p.removerCampos();
		p.adicionaCampo("con_codigo", "Código", 1, "", 3);
		p.adicionaCampo("con_fantasia", "Fantasia", 0, "", 2);
		// The CNPJ column uses a mask in CNPJ format.
		p.adicionaCampo("con_cnpjcpf", "CNPJ", 0, "##.###.###/####-##", 3);
		p.adicionaCampo("cid_nome", "Cidade", 0, "", 2);
		p.adicionaCampo("con_fone", "Fone", 0, "", 2);
		p.adicionaCampo("con_fax", "Fax", 0, "", 2);
		p.adicionaCampo("con_razao", "Razão social", 0, "", 2);
		p.adicionaCampo("con_email1", "e-mail", 0, "", 2);
		// con_exigirtoken uses the boolean-style type code.
		p.adicionaCampo("con_exigirtoken", "Pedir Token", 5, "", 2);
		p.adicionaCampo("con_mascaratoken", "Mascara Token", 0, "", 2);
		p.setFiltroInicial("Fantasia", 2);
		// filialPadrao here is the parameter, not Variaveis.filialPadrao, and it goes in unquoted.
		p.setFiltro("a.fil_codigo = " + filialPadrao);
		// When proibido convenios are hidden, a null con_proibido counts as allowed.
		if (!mostrarProibido)
			p.addFiltro(" and (a.con_proibido = false or a.con_proibido is null)");
		p.setOrdem("Fantasia");
		// "convenio" is shared with pesquisaConvenioProibidoBloqueado.
		p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("convenio"));
		p.setVisible(true);
		if (p.selecionouRegistro()) {
			gravaPesquisaAnterior("convenio", p.getPesquisaAvancadaArquivada());
			return p.getRegistroSelecionado();
		}
		return null;
	}

	
	/**
	 * Overload that uses Variaveis.filialPadrao.
	 */
	public static Hashtable convenio(Object pai, boolean mostrarCadastro, boolean mostrarProibido) {
		return convenio(pai, Variaveis.filialPadrao, mostrarCadastro, mostrarProibido);
	}

	
	/**
	 * Lists convenios of one filial. When mostrarProibido is true, it drops those whose
	 * forbidden-filial list names the filial and those marked proibido; when false, it applies
	 * neither restriction.
	 */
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

		// Same SQL and columns as convenio.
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
		// Both extra clauses depend on this one flag.
		if (mostrarProibido) {

			// The fragment from pesquisaConveniosNaoPermitidos begins with AND, so it must follow
			// the base filter. When no convenio matches, only a space is added.
			p.addFiltro(" " + pesquisaConveniosNaoPermitidos(filialPadrao).toString());
			// A null con_proibido counts as allowed.
			p.addFiltro(" and (a.con_proibido = false or a.con_proibido is null)");
		}
		p.setOrdem("Fantasia");
		p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("convenio"));
		p.setVisible(true);
		if (p.selecionouRegistro()) {
			// Filters are stored only after a selection.
			gravaPesquisaAnterior("convenio", p.getPesquisaAvancadaArquivada());
		}
		// getRegistroSelecionado is returned whether or not selecionouRegistro was true; what it
		// returns without a selection depends on FrmPesquisa.
		return p.getRegistroSelecionado();

	}


	// Monta um trecho "AND a.con_codigo NOT IN (...)" com os convênios proibidos para a filial
	public static StringBuilder pesquisaConveniosNaoPermitidos(String codigoFilial) {
		// Reads convenios through the shared statement from Conexao; this method opens no
		// connection of its own.
		Statement st = Conexao.getStatement();
		// Stays empty when no convenio qualifies; the caller then appends nothing but a space.
		StringBuilder retornoConveniosIgnorados = new StringBuilder();
		try {
			// codigoFilial is spliced in unquoted, both as the fil_codigo value and, below, as the
			// text searched for.
			ResultSet rs = st.executeQuery("select con_codigo, con_filiaisproibidas from convenios where fil_codigo = " + codigoFilial);
			while (rs.next()) {
				// A convenio qualifies when con_filiaisproibidas is non-empty and contains
				// codigoFilial as a substring.
				if (!Funcoes.textoVazio(rs.getString("con_filiaisproibidas")) && rs.getString("con_filiaisproibidas").contains(codigoFilial)) {
					// The first match opens the list and later ones add a comma. For codes 4 then
					// 9, this builds " AND a.con_codigo NOT IN (4" and then ",9".
					retornoConveniosIgnorados.append(retornoConveniosIgnorados.length() == 0 ? " AND a.con_codigo NOT IN (" + rs
							.getString("con_codigo") : "," + rs.getString("con_codigo"));
				}
			}

		} catch (SQLException e) {
			// On SQLException the trace is printed and whatever was built so far is returned.
			e.printStackTrace();
		}

		// The parenthesis is closed only when something was added, giving " AND a.con_codigo NOT
		// IN (4,9)" in the example.
		if (!Funcoes.textoVazio(retornoConveniosIgnorados.toString()) && retornoConveniosIgnorados.length() > 0)
			retornoConveniosIgnorados.append(")");
		return retornoConveniosIgnorados;
	}

	
	/**
	 * Passes a null filial, which the fallback below turns into Variaveis.filialPadrao.
	 */
	public static Hashtable exame(Object pai, boolean mostrarCadastro, boolean ocultarProibido) {
		return exame(pai, mostrarCadastro, ocultarProibido, null);
	}


	/**
	 * Lists exams with their default sector, optionally hiding exams marked proibido.
	 */
	public static Hashtable exame(Object pai, boolean mostrarCadastro, boolean ocultarProibido, String codigoFilial) {
		FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando exames");
		if (p == null)
			return null;

		if (mostrarCadastro)
			p.setTelaCadastro(Exame.getModuloAcesso(), "Cadastro de exames");

		StringBuilder buf = new StringBuilder();
		buf.append("select a.exa_codigo, a.exa_descricao, a.exa_sinonimo, c.set_descricao from exames a ");
		// Left joins to examesetor and setores; the default-sector test is added in the filter,
		// not in the join.
		buf.append("left join examesetor b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo ");
		buf.append("left join setores c on b.fil_codigo = c.fil_codigo and b.set_codigo = c.set_codigo ");
		p.setSql(buf.toString());
		p.removerCampos();
		// Code, description, synonym and sector are all text columns.
		p.adicionaCampo("a.exa_codigo", "Código", 0, "", 2);
		p.adicionaCampo("exa_descricao", "Descrição", 0, "", 2);
		p.adicionaCampo("exa_sinonimo", "Sinônimo", 0, "", 2);
		p.adicionaCampo("set_descricao", "Setor", 0, "", 2);
        p.setFiltroInicial("Descrição", 2);
        // The SQL was already passed to setSql as a String, so the builder is cleared and reused
        // for the filter.
        buf.delete(0, buf.length());
        buf.append("a.fil_codigo = ");
		// A code is used only when it is non-empty and numeric; for example, "7" is used, while
		// "abc" or null falls back to Variaveis.filialPadrao.
		if (!Funcoes.textoVazio(codigoFilial) && Funcoes.isNumeric(codigoFilial))
			buf.append(codigoFilial);
		else
            buf.append(Variaveis.filialPadrao);
		// Because this test is in the WHERE, an exam with no default-sector row has null b columns
		// and is dropped.
		buf.append(" and b.ese_default = true");
		// In SQL, a null exa_proibido makes <> true unknown, so such exams are hidden too when
		// ocultarProibido is set.
		if (ocultarProibido)
            buf.append(" and a.exa_proibido <> true");
        p.setFiltro(buf.toString());
		p.setOrdem("Descrição");
		// The query waits for the user.
		p.setExecutarAoAbrir(false);
		// Filters are saved under "exame".
		p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("exame"));
		p.setVisible(true);
		if (p.selecionouRegistro()) {
			gravaPesquisaAnterior("exame", p.getPesquisaAvancadaArquivada());
			return p.getRegistroSelecionado();
		}
		return null;
	}

	
	/**
	 * Overload that uses Variaveis.filialPadrao.
	 */
	public static Hashtable exameAMB(Object pai, boolean mostrarCadastro, boolean ocultarProibido) {
		return exameAMB(pai, Variaveis.filialPadrao, mostrarCadastro, ocultarProibido);
	}


	/**
	 * Lists exam/material pairs from examematcoleta; the code columns differ by filial type.
	 */
	public static Hashtable exameAMB(Object pai, String filial, boolean mostrarCadastro, boolean ocultarProibido) {
		FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando exames");
		if (p == null)
			return null;

		if (mostrarCadastro)
			p.setTelaCadastro(Exame.getModuloAcesso(), "Cadastro de exames");

		StringBuilder buf = new StringBuilder();
		buf.append("select a.exa_codigo, b.exa_descricao, c.mco_descricao, ");
		// Filial type "A" selects exa_soa and exa_coa; any other type selects the AMB and CBHPM
		// codes.
		if (Variaveis.tipoFilialPadrao.equals("A"))
			buf.append("b.exa_soa, b.exa_coa, ");
		else
			buf.append("a.emc_codigoamb, a.emc_codigocbhpm, ");
		// mco_codigo is selected last and added last, as "Cód.Material".
		buf.append("b.exa_sinonimo, a.mco_codigo from examematcoleta a ");
		buf.append("left join exames b on a.fil_codigo=b.fil_codigo and a.exa_codigo=b.exa_codigo ");
		buf.append("left join materialcoleta c on a.fil_codigo = c.fil_codigo and a.mco_codigo=c.mco_codigo ");
		p.setSql(buf.toString());
		p.removerCampos();
		p.adicionaCampo("a.exa_codigo", "Código", 0, "", 2);
		p.adicionaCampo("exa_descricao", "Descrição", 0, "", 2);
		p.adicionaCampo("mco_descricao", "Material", 0, "", 2);
		// This column branch must match the select branch above, or a column would name a field
		// that was not selected.
		if (Variaveis.tipoFilialPadrao.equals("A")) {
			p.adicionaCampo("exa_soa", "SOA", 0, "", 2);
			p.adicionaCampo("exa_coa", "COA", 0, "", 2);
		} else {
			// AMB and CBHPM codes get their own masks.
			p.adicionaCampo("emc_codigoamb", "AMB", 0, "##.##.###-#", 2);
			p.adicionaCampo("emc_codigocbhpm", "CBHPM", 0, "#.##.##.##-#", 2);
		}
		p.adicionaCampo("exa_sinonimo", "Sinônimo", 0, "", 2);
		p.adicionaCampo("a.mco_codigo", "Cód.Material", 1, "", 3);
		p.setFiltroInicial("Descrição", 2);
		buf.delete(0, buf.length());
		buf.append("a.fil_codigo = ");
		// filial is appended unquoted.
		buf.append(filial);
		if (ocultarProibido)
			buf.append(" and b.exa_proibido <> true and a.emc_proibido <> true ");
		p.setFiltro(buf.toString());
		p.setOrdem("Descrição");
		p.setExecutarAoAbrir(false);
		// "exameamb" is shared with exameAMBSemProibidosConvenio.
		p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("exameamb"));
		p.setVisible(true);
		if (p.selecionouRegistro()) {
			gravaPesquisaAnterior("exameamb", p.getPesquisaAvancadaArquivada());
			return p.getRegistroSelecionado();
		}
		return null;
	}


    /**
     * Like exameAMB, but with the filial and convenio quoted, and leaving out pairs the convenio
     * marks with eco_tipo 'P'.
     */
    public static Hashtable exameAMBSemProibidosConvenio(Object pai, String filial, String codigoConvenio, boolean mostrarCadastro, boolean ocultarProibido) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando exames");
        if (p != null) {
            if (mostrarCadastro) {
                p.setTelaCadastro(Exame.getModuloAcesso(), "Cadastro de exames");
            }
            StringBuilder buf = new StringBuilder();
            buf.append("select a.exa_codigo, b.exa_descricao, c.mco_descricao, ");
            if (Variaveis.tipoFilialPadrao.equals("A")) {
                buf.append("b.exa_soa, b.exa_coa, ");
            } else {
                buf.append("a.emc_codigoamb, a.emc_codigocbhpm, ");
            } //fim if
            buf.append("b.exa_sinonimo, a.mco_codigo from examematcoleta a ");
            buf.append("left join exames b on a.fil_codigo=b.fil_codigo and a.exa_codigo=b.exa_codigo ");
            buf.append("left join materialcoleta c on a.fil_codigo = c.fil_codigo and a.mco_codigo=c.mco_codigo ");
            // The convenio test sits in the left join. codigoConvenio "5" gives eco.con_codigo =
            // '5'. A null gives = null, which matches nothing, so every row keeps null eco
            // columns.
            buf.append(" left join examesmatconvenio eco on a.fil_codigo = eco.fil_codigo and a.exa_codigo = eco.exa_codigo and a.mco_codigo = eco.mco_codigo and eco.con_codigo = ").append(literal(codigoConvenio));
            p.setSql(buf.toString());
            p.removerCampos();
            // The labels use Unicode escapes; the text equals the accented labels in the other
            // methods.
            p.adicionaCampo("a.exa_codigo", "C\u00f3digo", 0, "", 2);
            p.adicionaCampo("exa_descricao", "Descri\u00e7\u00e3o", 0, "", 2);
            p.adicionaCampo("mco_descricao", "Material", 0, "", 2);
            if (Variaveis.tipoFilialPadrao.equals("A")) {
                p.adicionaCampo("exa_soa", "SOA", 0, "", 2);
                p.adicionaCampo("exa_coa", "COA", 0, "", 2);
            } else {
                p.adicionaCampo("emc_codigoamb", "AMB", 0, "##.##.###-#", 2);
                p.adicionaCampo("emc_codigocbhpm", "CBHPM", 0, "#.##.##.##-#", 2);
            } //fim if
            p.adicionaCampo("exa_sinonimo", "Sin\u00f4nimo", 0, "", 2);
            p.adicionaCampo("a.mco_codigo", "C\u00f3d.Material", 1, "", 3);
            p.setFiltroInicial("Descri\u00e7\u00e3o", 2);

            buf.delete(0, buf.length());
            buf.append("a.fil_codigo = ");
            // The filial is quoted through literal, unlike exameAMB.
            buf.append(literal(filial));
            if (ocultarProibido) {
                // = false drops rows where either flag is null, just as <> true does.
                buf.append(" and b.exa_proibido = false  and a.emc_proibido = false");
            }
            // COALESCE keeps pairs with no convenio row: a null eco_tipo becomes '' and passes.
            // Only a row whose eco_tipo is 'P' drops out.
            buf.append(" and COALESCE(eco.eco_tipo, '') <> '" + "P" + "' ");

            p.setFiltro(buf.toString());
            p.setOrdem("Descri\u00e7\u00e3o");
            p.setExecutarAoAbrir(false);

            // Shares "exameamb" with exameAMB.
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("exameamb"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                gravaPesquisaAnterior("exameamb", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }


    /**
     * Lists exam/material pairs of the default filial with their default sector and both proibido
     * flags as columns.
     */
    public static Hashtable exameAMBSetor(Object pai, boolean mostrarCadastro, boolean ocultarProibido) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando exames");
        if (p != null) {
            if (mostrarCadastro) {
                p.setTelaCadastro(Exame.getModuloAcesso(), "Cadastro de exames");
            }
            StringBuilder buf = new StringBuilder();
            buf.append("select a.exa_codigo, b.exa_descricao, c.mco_descricao, ");
            if (Variaveis.tipoFilialPadrao.equals("A")) {
                buf.append("b.exa_soa, b.exa_coa, ");
            } else {
                buf.append("a.emc_codigoamb, a.emc_codigocbhpm, ");
            } //fim if
            buf.append(" b.exa_sinonimo, e.set_descricao, a.mco_codigo, b.exa_proibido, a.emc_proibido from examematcoleta a ");
            buf.append("left join exames b on a.fil_codigo=b.fil_codigo and a.exa_codigo=b.exa_codigo ");
            buf.append("left join materialcoleta c on a.fil_codigo = c.fil_codigo and a.mco_codigo=c.mco_codigo ");
            // Here ese_default = true is part of the join, so exams without a default sector stay
            // listed with an empty Setor. In exame the same test is in the WHERE and drops them.
            buf.append("left join examesetor d on a.fil_codigo = d.fil_codigo and a.exa_codigo = d.exa_codigo and d.ese_default = true ");
            buf.append("left join setores e on d.fil_codigo = e.fil_codigo and d.set_codigo = e.set_codigo ");
            p.setSql(buf.toString());
            p.removerCampos();
            p.adicionaCampo("a.exa_codigo", "C\u00f3digo", 0, "", 2);
            p.adicionaCampo("exa_descricao", "Descri\u00e7\u00e3o", 0, "", 2);
            p.adicionaCampo("mco_descricao", "Material", 0, "", 2);
            if (Variaveis.tipoFilialPadrao.equals("A")) {
                p.adicionaCampo("exa_soa", "SOA", 0, "", 2);
                p.adicionaCampo("exa_coa", "COA", 0, "", 2);
            } else {
                p.adicionaCampo("emc_codigoamb", "AMB", 0, "##.##.###-#", 2);
                p.adicionaCampo("emc_codigocbhpm", "CBHPM", 0, "#.##.##.##-#", 2);
            } //fim if
            p.adicionaCampo("exa_sinonimo", "Sin\u00f4nimo", 0, "", 2);
            p.adicionaCampo("set_descricao", "Setor", 0, "", 2);
            p.adicionaCampo("a.mco_codigo", "C\u00f3d.Material", 1, "", 3);
            // exa_proibido is labelled Bloqueado and emc_proibido Proibido; both use the
            // boolean-style type code.
            p.adicionaCampo("exa_proibido", "Bloqueado", 5, "", 3);
            p.adicionaCampo("emc_proibido", "Proibido", 5, "", 3);
            p.setFiltroInicial("Descri\u00e7\u00e3o", 2);

            buf.delete(0, buf.length());
            buf.append("a.fil_codigo = ");
            buf.append(Variaveis.filialPadrao);
            if (ocultarProibido) {
                // Only the exam flag is tested; rows whose emc_proibido is true stay visible in
                // their own column.
                buf.append(" and b.exa_proibido <> true");
            }

            p.setFiltro(buf.toString());
            p.setOrdem("Descri\u00e7\u00e3o");
            p.setExecutarAoAbrir(false);

            // Filters are saved under "exameambsetor".
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("exameambsetor"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                gravaPesquisaAnterior("exameambsetor", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }


    /**
     * Lists user types, either active only with the registration screen attached, or all with an
     * Inativo column.
     */
    public static Hashtable tipoUsuario(Object pai, boolean mostrarCadastro) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando tipos de usu\u00e1rio");
        if (p != null) {
            String whereConst = "where tpu_inativo <> true"; //mostra somente os tipos de usuário não inativos
            // The WHERE is built into the SQL only with mostrarCadastro; no filial filter is
            // applied either way.
            p.setSql("select tpu_codigo, tpu_descricao, tpu_inativo from tipousuario " + (mostrarCadastro ? whereConst : ""));

            p.removerCampos();
            p.adicionaCampo("tpu_codigo", "C\u00f3digo", 1, "", 3);
            p.adicionaCampo("tpu_descricao", "Descri\u00e7\u00e3o", 0, "", 2);
            // The same flag decides between the registration screen and the Inativo column; the
            // two never appear together.
            if (mostrarCadastro) {
                p.setTelaCadastro(TipoUsuario.getModuloAcesso(), "Cadastro de tipos de usu\u00e1rio");
            } else {
                p.adicionaCampo("tpu_inativo", "Inativo", 0, "", 3, 3);
            } //fim if
            p.setFiltroInicial("Descri\u00e7\u00e3o", 2);
            p.setOrdem("Descri\u00e7\u00e3o");

            // Filters are saved under "tipousuario".
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("tipousuario"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                gravaPesquisaAnterior("tipousuario", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }

        return null;
    }


    /**
     * Lists patients of one filial; the columns and name handling depend on the filial type and
     * the flags.
     */
    public static Hashtable paciente(Object pai, String filial, boolean mostrarCadastro, boolean mostrarCamposRecepcao, boolean acessoLabApoio, boolean ocultaNomePessoa) {
        // "A" makes the wording clientes, "V" animais, and anything else pacientes; the comparison
        // ignores case.
        String sujeito = "pacientes";
        if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A")) {
            sujeito = "clientes";
        } else if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("V")) {
            sujeito = "animais";
        }
        // Created before the null check; it is read only in the filter step.
        ConvenioService convenioService = new ConvenioService();

        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando " + sujeito);
        // Field list for the optional combined Nome/RG column.
        List<String> campos = Arrays.asList(new String[]{"pac_nome", "pac_rg", "pac_nomesocial"});

        if (p != null) {

            if (mostrarCadastro) {
                // This overload of setTelaCadastro also takes the filial.
                p.setTelaCadastro(Paciente.getModuloAcesso(), "Cadastro de " + sujeito, filial);
            }

            p.removerCampos();
            p.adicionaCampo("pac_codigo", "C\u00f3digo", 1, "", 3);

            // Type "C" gets name and social name, contact data and, optionally, the record number.
            if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("C")) {
                // Hidden names pass 3 to the name column instead of 2.
                int campoPesquisa = ocultaNomePessoa ? 3 : 2;
                // One column built from pac_nome and pac_nomesocial, with type code 8.
                p.adicionaCampo("pac_nome", "pac_nomesocial", "Nome", 8, "", 2, campoPesquisa, true, false);
                p.adicionaCampo("pac_nomesocial", "Nome Social", 0, "", 2, 1, true, false);

                StringBuilder buf = new StringBuilder();
                buf.append(" select a.pac_codigo ");
                if(ocultaNomePessoa){
                    // Fixed text keeps the pac_nome and pac_nomesocial column names while showing
                    // no real names.
                    buf.append("       ,'Visualização não permitida' as pac_nome ");
                    buf.append("       ,'Visualização não permitida' as pac_nomesocial ");
                } else {
                    buf.append("       ,a.pac_nome ");
                    buf.append("       ,a.pac_nomesocial ");
                }
                buf.append("       ,a.pac_cpf ");
                buf.append("       ,a.pac_rg ");
                buf.append("       ,a.pac_datanasc ");
                buf.append("       ,b.con_fantasia ");
                buf.append("       ,a.pac_celular ");
                buf.append("       ,a.pac_email ");
                // The record-number column is selected only when both recepção fields are wanted
                // and the local parameter parses to 1. Integer.parseInt throws
                // NumberFormatException on non-numeric text.
                if (mostrarCamposRecepcao && ParametrosLocais.getParametro("visualizarProntuarioPesquisaPacienteRequisicao") != null
                        && Integer.parseInt(ParametrosLocais.getParametro("visualizarProntuarioPesquisaPacienteRequisicao")) == 1) {
                    buf.append("     ,a.pac_prontuario ");
                }
                buf.append("   from paciente a ");
                buf.append("   left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo ");
                p.setSql(buf.toString());

                p.adicionaCampo("pac_cpf", "CPF", 0, "###.###.###-##", 3);
                p.adicionaCampo("pac_rg", "RG", 6, "", 3);
                p.adicionaCampo("pac_datanasc", "Nascimento", 2, "", 3);
                p.adicionaCampo("con_fantasia", "Convênio", 0, "", 2);
                p.adicionaCampo("pac_celular", "Celular", 0, ParametrosGerais.getMascaraFone(), 2);
                p.adicionaCampo("pac_email", "E-mail", 0, "", 2);

                // The combined Nome/RG column is added only when ParametrosGerais allows it.
                if (ParametrosGerais.getBuscaPorNomeRG()) {
                    p.adicionaCampo(campos, "Nome/RG", 9, "", 2, 0, false, true);
                }

                if (mostrarCamposRecepcao) {
                    // Same parameter test as for the select, so the column is added only when its
                    // field was selected.
                    if (ParametrosLocais.getParametro("visualizarProntuarioPesquisaPacienteRequisicao") != null
                            && Integer.parseInt(ParametrosLocais.getParametro("visualizarProntuarioPesquisaPacienteRequisicao")) == 1) {
                        p.adicionaCampo("pac_prontuario", "Prontuário", 0, "", 2);
                    }
                    // Name comes first; the two ifs below may override it.
                    // validaCampoPesquisaPaciente returns 3 for code, birth date, RG, CPF or CNPJ,
                    // and 2 otherwise.
                    p.setFiltroInicial("Nome", validaCampoPesquisaPaciente("Nome"));
                    p.setOrdem("Nome");

                    // With pesquisarPacienteCodigoRequisicao equal to "1", the code column becomes
                    // the initial filter and sort.
                    if(parametroPesquisarPacientePeloCodigo()){
                        p.setFiltroInicial("Código", validaCampoPesquisaPaciente("Código"));
                        p.setOrdem("Código");
                    }

                    // A column named in pesquisarPacienteRequisicao is applied last. For example,
                    // "CPF" gives setFiltroInicial("CPF", 3) and setOrdem("CPF").
                    if (ParametrosLocais.getParametro("pesquisarPacienteRequisicao") != null) {
                        p.setFiltroInicial(ParametrosLocais.getParametro("pesquisarPacienteRequisicao"), validaCampoPesquisaPaciente(ParametrosLocais.getParametro("pesquisarPacienteRequisicao")));
                        p.setOrdem(ParametrosLocais.getParametro("pesquisarPacienteRequisicao"));
                    }
                } else {
                    // With names hidden outside recepção, no initial filter or sort is set.
                    if(!ocultaNomePessoa) {
                        p.setFiltroInicial("Nome", 2);
                        p.setOrdem("Nome");
                    }
                }
            } else {

                // Outside type "C", the name column is a plain text column; hidden names use 3 as
                // the last code.
                if(ocultaNomePessoa){
                    p.adicionaCampo("pac_nome", "Nome", 0, "", 2, 3);
                } else {
                    p.adicionaCampo("pac_nome", "Nome", 0, "", 2, 2, true, false);
                }

                // Type "V" adds the owner column and the same parameter override as above.
                if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("V")) {
                    StringBuffer sql = new StringBuffer();
                    sql.append(" select a.pac_codigo ");
                    if(ocultaNomePessoa){
                        sql.append("       ,'Visualização não permitida' as pac_nome ");
                    } else {
                        sql.append("       ,a.pac_nome ");
                    }
                    sql.append("       ,a.pac_cpf ");
                    sql.append("       ,a.pac_rg ");
                    sql.append("       ,a.pac_proprietario ");
                    sql.append("  from paciente a ");
                    sql.append("   left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo ");
                    p.setSql(sql.toString());

                    p.adicionaCampo("pac_cpf", "CPF", 0, "###.###.###-##", 3);
                    p.adicionaCampo("pac_rg", "RG", 6, "", 3);
                    p.adicionaCampo("pac_proprietario", "Proprietário", 0, "", 2);

                    p.setFiltroInicial("Nome", 2);
                    p.setOrdem("Nome");
                    if (ParametrosLocais.getParametro("pesquisarPacienteRequisicao") != null) {
                        p.setFiltroInicial(ParametrosLocais.getParametro("pesquisarPacienteRequisicao"), validaCampoPesquisaPaciente(ParametrosLocais.getParametro("pesquisarPacienteRequisicao")));
                        p.setOrdem(ParametrosLocais.getParametro("pesquisarPacienteRequisicao"));
                    }
                } else if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A")) {
                    StringBuffer sql = new StringBuffer();
                    sql.append(" select a.pac_codigo ");
                    if(ocultaNomePessoa){
                        sql.append("       ,'Visualização não permitida' as pac_nome ");
                    } else {
                        sql.append("       ,a.pac_nome ");
                    }
                    sql.append("       ,a.pac_razaosocial ");
                    sql.append("       ,a.pac_cnpj ");
                    sql.append("       ,a.pac_cpf ");
                    sql.append("       ,a.pac_rg ");
                    sql.append("       ,a.pac_sif ");
                    sql.append("       ,a.pac_celular ");
                    sql.append("       ,a.pac_email ");
                    sql.append("   from paciente a");
                    sql.append("   left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo ");
                    p.setSql(sql.toString());

                    p.adicionaCampo("pac_razaosocial", "Razão Social", 0, "", 2);
                    p.adicionaCampo("pac_cnpj", "CNPJ", 0, "##.###.###/####-##", 3);
                    p.adicionaCampo("pac_cpf", "CPF", 0, "###.###.###-##", 3);
                    p.adicionaCampo("pac_rg", "RG", 6, "", 3);
                    p.adicionaCampo("pac_sif", "SIF", 0, "", 2);
                    p.adicionaCampo("pac_celular", "Celular", 0, ParametrosGerais.getMascaraFone(), 2);
                    p.adicionaCampo("pac_email", "E-mail", 0, "", 2);

                    p.setFiltroInicial("Nome", 2);
                    p.setOrdem("Nome");
                    if (ParametrosLocais.getParametro("pesquisarPacienteRequisicao") != null) {
                        p.setFiltroInicial(ParametrosLocais.getParametro("pesquisarPacienteRequisicao"), validaCampoPesquisaPaciente(ParametrosLocais.getParametro("pesquisarPacienteRequisicao")));
                        p.setOrdem(ParametrosLocais.getParametro("pesquisarPacienteRequisicao"));
                    }
                }
            }

            // The filial is quoted through literal; null gives fil_codigo = null, which matches
            // nothing.
            StringBuffer filtro = new StringBuffer();
            filtro.append("a.fil_codigo = " + literal(filial));

            // When ConvenioService reports the field, a patient passes if the convenio allows
            // lab-apoio search or is not apoiado. A patient without a convenio has null b columns,
            // COALESCE turns them into false, and NOT false lets the patient through.
            if(acessoLabApoio && convenioService.getPossuiCampoPermitirPesquisaApoio()) {
                filtro.append("  and (COALESCE(b.con_permitirpesquisaapoio, false) OR NOT COALESCE(b.con_apoiado, false)) ");
            } else if (acessoLabApoio) {
                filtro.append(" and COALESCE(b.con_apoiado, false) = false ");
            }
            p.setFiltro(filtro.toString());
            // The query waits for the user.
            p.setExecutarAoAbrir(false);

            // Filters are saved under "paciente".
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("paciente"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                gravaPesquisaAnterior("paciente", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }


    /**
     * Wraps a value as a SQL string literal. "12" becomes '12' and O'Neil becomes 'O''Neil'. null
     * gives the unquoted word null, so a comparison with it matches no row.
     */
    private static String literal(String valor) {
        if (valor == null) {
            return "null";
        }
        return "'" + valor.replace("'", "''") + "'";
    }


    /**
     * True only when the local parameter is exactly "1".
     */
    private static boolean parametroPesquisarPacientePeloCodigo() {
        return ParametrosLocais.getParametro("pesquisarPacienteCodigoRequisicao") != null
                && ParametrosLocais.getParametro("pesquisarPacienteCodigoRequisicao").equals("1");
    }


    /**
     * Delegates with ignorarFilial false and ocultaDataHora false.
     */
    public static Hashtable requisicao(Object pai, String filial, boolean mostrarCadastro, boolean acessoLabApoio, boolean ocultaNomePessoa) {
        return requisicao(pai, filial, mostrarCadastro, false, acessoLabApoio, ocultaNomePessoa, false);
    }


    /**
     * Delegates with ignorarFilial false and the given ocultaDataHora.
     */
    public static Hashtable requisicao(Object pai, String filial, boolean mostrarCadastro, boolean acessoLabApoio, boolean ocultaNomePessoa, boolean ocultaDataHora) {
        return requisicao(pai, filial, mostrarCadastro, false, acessoLabApoio, ocultaNomePessoa, ocultaDataHora);
    }


    /**
     * Delegates with no patient, excluded requisition or convenio, and ocultaConvenio false.
     */
    public static Hashtable requisicao(Object pai, String filial, boolean mostrarCadastro, boolean ignorarFilial, boolean acessoLabApoio, boolean ocultaNomePessoa, boolean ocultaDataHora) {
        return requisicao(pai, filial, mostrarCadastro, ignorarFilial, null, null, null, acessoLabApoio, ocultaNomePessoa, ocultaDataHora, false);
    }


    /**
     * Delegates with no convenio, and with date and convenio shown.
     */
    public static Hashtable requisicao(Object pai, String filial, boolean mostrarCadastro, boolean ignorarFilial, String codigoPaciente, String codigoRequisicaoRemover, boolean acessoLabApoio, boolean ocultaNomePessoa) {
        return requisicao(pai, filial, mostrarCadastro, ignorarFilial, codigoPaciente, codigoRequisicaoRemover, null, acessoLabApoio, ocultaNomePessoa, false, false);
    }


    /**
     * Lists requisitions with patient, physician, convenio and exams. Columns depend on the filial
     * type, local parameters and the hiding flags, and rows are limited by filial, patient,
     * excluded code, convenio and lab-apoio rules.
     */
    public static Hashtable requisicao(Object pai, final String filial, boolean mostrarCadastro, boolean ignorarFilial, String codigoPaciente, String codigoRequisicaoRemover, String codigoConvenio, boolean acessoLabApoio, boolean ocultaNomePessoa, boolean ocultaDataHora, boolean ocultaConvenio)
    {
        // final so the InfoListener below can use it.
        final FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando por requisições");
        // Decides below whether the patient's convenio is joined and which lab-apoio filter is
        // used.
        ConvenioService convenioService = new ConvenioService();
        if (p != null)
        {
            // Marks the dialog for requisitions; requisicaoSemFilial does not make this call.
            p.setRequisicao(true);
            if (mostrarCadastro)
            {
                p.setTelaCadastro(Requisicao.getModuloAcesso(), "Cadastro de requisições");
            }

            // The joins to examerequisicao and exames give one row per exam, and no exm column is
            // selected. distinct folds those rows back into one per requisition.
            StringBuilder sql = new StringBuilder("select distinct ");
            if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("C"))
            {
                // ignorarFilial puts fil_codigo first so rows from several filiais can be told
                // apart.
                if (ignorarFilial)
                {
                    sql.append("a.fil_codigo, a.req_codigo, ");
                    if (ocultaNomePessoa)
                    {
                        sql.append("'Visualização não permitida' as pac_nome, ");
                        // Type "C" also gets the social name, hidden the same way as the name.
                        sql.append("'Visualização não permitida").append("' as pac_nomesocial,  ");
                    }
                    else
                    {
                        sql.append("b.pac_nome, ");
                        sql.append("b.pac_nomesocial, ");
                    }
                }
                else
                {
                    sql.append("a.req_codigo, ");
                    if (ocultaNomePessoa)
                    {
                        sql.append("'Visualização não permitida' as pac_nome, ");
                        sql.append("'Visualização não permitida").append("' as pac_nomesocial,  ");
                    }
                    else
                    {
                        sql.append("b.pac_nome, ");
                        sql.append("b.pac_nomesocial, ");
                    }
                }
            }
            else
            {
                if (ignorarFilial)
                {
                    sql.append("a.fil_codigo, a.req_codigo, ");
                    if (ocultaNomePessoa)
                    {
                        sql.append("'Visualização não permitida' as pac_nome, ");
                    }
                    else
                    {
                        sql.append("b.pac_nome, ");
                    }

                }
                else
                {
                    sql.append("a.req_codigo, ");
                    if (ocultaNomePessoa)
                    {
                        sql.append("'Visualização não permitida").append("' as pac_nome,  ");
                    }
                    else
                    {
                        sql.append("b.pac_nome, ");
                    }
                }
            }
            // The date is selected only when it is not hidden; the matching column is added under
            // the same test.
            if (!ocultaDataHora)
            {
                sql.append("a.req_data, ");
            }
            sql.append(" a.req_guia, c.med_nome, ");
            // A hidden convenio keeps the con_fantasia alias but shows fixed text.
            if (!ocultaConvenio)
            {
                sql.append("d.con_fantasia, ");
            }
            else
            {
                sql.append("'Visualização não permitida' as con_fantasia, ");
            }
            sql.append("a.req_matricula, a.des_codigo, ");
            // Two database functions return each requisition's exam descriptions and codes as
            // single values.
            sql.append("pegadescricaoexamerequisicao(a.fil_codigo, a.req_codigo), pegacodigoexamerequisicao(a.fil_codigo, a.req_codigo) ");
            // The copy code column must appear here and in the column list under the same
            // parameter.
            if (ParametrosGerais.getPesquisaCopia())
            {
                sql.append(", a.req_codcopia ");
            }
            // The hospital fields appear for type "C" only when mostrarHospital is exactly "1".
            if (Variaveis.tipoFilialPadrao.equals("C") && ParametrosLocais.getParametro("mostrarHospital") != null && ParametrosLocais.getParametro("mostrarHospital").equals("1"))
            {
                sql.append(", a.req_prontuario ");
                sql.append(", a.req_prescricao ");
            }
            if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("C"))
            {
                sql.append(", b.pac_cpf, b.pac_datanasc ");
            }
            else if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("V"))
            {
                sql.append(", b.pac_cpf, b.pac_proprietario ");
            }
            else if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A"))
            {
                // For type "A" the company name can be hidden; CNPJ and SIF remain visible.
                if (!ocultaNomePessoa)
                {
                    sql.append(", b.pac_razaosocial, b.pac_cnpj, b.pac_sif,");
                }
                else
                {
                    sql.append(", 'Visualização não permitida', b.pac_cnpj, b.pac_sif,");
                }
                if (!ocultaConvenio)
                {
                    sql.append(" d.con_razao, ");
                }
                else
                {
                    sql.append("'Visualização não permitida',");
                }
                sql.append(" a.req_datarecebimentoproduto, a.req_descricaoproduto, a.req_numeroregistroproduto, a.req_numeroloteproduto,  ");
                sql.append("a.req_marcaproduto, a.req_lacreproduto, a.req_lacreprodutocontra, a.req_lacreprodutocontraempresa, a.req_doctoreferenciaproduto, ");
                sql.append("a.req_nrsolicitacaoproduto, e.pco_nome, ent.ent_fantasia, a.req_anoprpproduto, a.req_cicloprpproduto, a.req_amostraprpproduto, a.req_areaproduto ");
            }
            sql.append("from requisicao a ");
            sql.append("left join paciente b on a.fil_codigo = b.fil_codigo and a.pac_codigo = b.pac_codigo ");
            // The con alias, for the patient's own convenio, exists only under this test. The
            // lab-apoio filter uses con only under the same test, so the two must change together.
            if (convenioService.getPossuiCampoPermitirPesquisaApoio())
            {
                sql.append("left join convenios con on b.fil_codigo = con.fil_codigo and b.con_codigo = con.con_codigo ");
            }
            // A physician is matched on filial, conselho, crm and uf.
            sql.append("left join medico c on a.fil_codigo = c.fil_codigo and a.med_conselho = c.med_conselho and a.med_crm = c.med_crm and a.med_uf=c.med_uf ");
            sql.append("left join convenios d on a.fil_codigo = d.fil_codigo and a.con_codigo = d.con_codigo ");
            // Contacts are matched through the requisition's pco_codigo.
            sql.append("left join pacientescontatos e on a.fil_codigo = e.fil_codigo and a.pac_codigo = e.pac_codigo and a.pco_codigo = e.pco_codigo ");

            sql.append("left join entidade ent on a.fil_codigo = ent.fil_codigo and a.ent_codigo = ent.ent_codigo ");

            sql.append("left join examerequisicao exm on a.fil_codigo = exm.fil_codigo and a.req_codigo = exm.req_codigo ");
            sql.append("left join exames exame on exm.fil_codigo = exame.fil_codigo and exm.exa_codigo = exame.exa_codigo ");

            // The SQL is complete at this point; everything after it only builds columns and the
            // filter.
            p.setSql(sql.toString());

            p.removerCampos();
            // The filial column appears only when the SELECT includes it.
            if (ignorarFilial)
            {
                p.adicionaCampo("a.fil_codigo", "Fil.", 1, "", 3);
            }
            p.adicionaCampo("a.req_codigo", "Código", 1, "", 3);
            if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("C"))
            {
                if (ocultaNomePessoa)
                {
                    // The name and social name form one column; when names are hidden it gets 3 as
                    // the further code.
                    p.adicionaCampo("pac_nome", "pac_nomesocial", "Paciente", 8, "", 2, 3, true, false);
                    p.adicionaCampo("pac_nomesocial", "Nome Social", 0, "", 2, 1, true, false);
                }
                else
                {
                    p.adicionaCampo("pac_nome", "pac_nomesocial", "Paciente", 8, "", 2, 2, true, false);
                    p.adicionaCampo("pac_nomesocial", "Nome Social", 0, "", 2, 1, true, false);
                }
            }
            else if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("V"))
            {
                p.adicionaCampo("pac_nome", "Animal", 0, "", 2);
            }
            else if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A"))
            {
                if (ocultaNomePessoa)
                {
                    p.adicionaCampo("pac_nome", "Cliente", 0, "", 2, 3);
                }
                else
                {
                    p.adicionaCampo("pac_nome", "Cliente", 0, "", 2);
                }
            }
            if (!ocultaDataHora)
            {
                p.adicionaCampo("a.req_data", "Data", 2, "##/##/####", 3);
            }
            p.adicionaCampo("req_guia", "Guia", 0, "", 3);
            p.adicionaCampo("med_nome", "Médico", 0, "", 2);
            // A hidden convenio passes 3 as the last code.
            if (ocultaConvenio)
            {
                p.adicionaCampo("d.con_fantasia", "Convênio", 0, "", 2, 3);
            }
            else
            {
                p.adicionaCampo("d.con_fantasia", "Convênio", 0, "", 2);
            }
            p.adicionaCampo("req_matricula", "Matrícula", 0, "", 3);
            if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A"))
            {
                p.adicionaCampo("a.des_codigo", "Modal.", 0, "", 2);
            }
            else
            {
                p.adicionaCampo("a.des_codigo", "Destino", 0, "", 2);
            }
            // Exam description and code columns use 1 as their last code.
            p.adicionaCampo("exa_descricao", "Descrição Exames", 0, "", 2, 1);
            p.adicionaCampo("exm.exa_codigo", "Exames", 0, "", 3, 1);

            if (ParametrosGerais.getPesquisaCopia())
            {
                p.adicionaCampo("req_codcopia", "Cópia", 1, "", 3);
            }
            if (Variaveis.tipoFilialPadrao.equals("C") && ParametrosLocais.getParametro("mostrarHospital") != null && ParametrosLocais.getParametro("mostrarHospital").equals("1"))
            {
                p.adicionaCampo("req_prontuario", "Prontuário", 0, "", 2);
                p.adicionaCampo("req_prescricao", "Prescrição", 0, "", 2);
            }
            if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("C"))
            {
                p.adicionaCampo("pac_cpf", "CPF", 0, "###.###.###-##", 3);
                p.adicionaCampo("pac_datanasc", "Nascimento", 2, "", 3);
            }
            else if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("V"))
            {
                p.adicionaCampo("pac_cpf", "CPF", 0, "###.###.###-##", 3);
                p.adicionaCampo("pac_proprietario", "Proprietário", 0, "", 2);
            }
            else if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A"))
            {
                p.adicionaCampo("pac_razaosocial", "Razão Social", 0, "", 2);
                p.adicionaCampo("pac_cnpj", "CNPJ", 0, "##.###.###/####-##", 3);
                p.adicionaCampo("pac_sif", "SIF", 0, "", 2);
                p.adicionaCampo("con_razao", "Razão convênio", 0, "", 2);
                p.adicionaCampo("req_datarecebimentoproduto", "Data receb.", 2, "", 3, 2);
                p.adicionaCampo("req_descricaoproduto", "Produto", 0, "", 2, 1);
                p.adicionaCampo("req_numeroregistroproduto", "Registro", 0, "", 3, 1);
                p.adicionaCampo("req_numeroloteproduto", "Lote", 0, "", 3, 1);
                p.adicionaCampo("req_marcaproduto", "Marca", 0, "", 2, 1);
                p.adicionaCampo("req_lacreproduto", "Lacre", 0, "", 3, 1);
                p.adicionaCampo("req_lacreprodutocontra", "Lacre CP", 0, "", 3, 1);
                p.adicionaCampo("req_lacreprodutocontraempresa", "Lacre Empresa", 0, "", 3, 1);
                p.adicionaCampo("req_doctoreferenciaproduto", "Documento Referência", 0, "", 3, 1);
                p.adicionaCampo("req_nrsolicitacaoproduto", "Nr. Solicitação", 0, "", 3, 1);
                p.adicionaCampo("pco_nome", "Resp.", 0, "", 2, 1);
                p.adicionaCampo("ent_fantasia", "Responsável", 0, "", 2, 1);
                p.adicionaCampo("req_anoprpproduto", "Ano", 1, "", 3, 1);
                p.adicionaCampo("req_cicloprpproduto", "Ciclo", 0, "", 3, 1);
                p.adicionaCampo("req_amostraprpproduto", "Amostra", 0, "", 3, 1);
                p.adicionaCampo("req_areaproduto", "Área", 0, "", 3, 1);
            }
            // The initial filter label matches the name column label for each type; none is set
            // when names are hidden.
            if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("C"))
            {
                if (!ocultaNomePessoa)
                {
                    p.setFiltroInicial("Paciente", 2);
                }
            }
            else if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("V"))
            {
                if (!ocultaNomePessoa)
                {
                    p.setFiltroInicial("Animal", 2);
                }
            }
            else if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A"))
            {
                if (!ocultaNomePessoa)
                {
                    p.setFiltroInicial("Cliente", 2);
                }
            }

            StringBuilder where = new StringBuilder();
            // With ignorarFilial there is no filial test. Otherwise filial "2" gives "a.fil_codigo
            // = 2 and a.req_excluida = false ".
            if (ignorarFilial)
            {
                where.append(" a.req_excluida = false ");
            }
            else
            {
                where.append("a.fil_codigo = " + filial + " and a.req_excluida = false ");
            }
            // The patient code goes in unquoted, so "42" gives " and b.pac_codigo = 42".
            if (codigoPaciente != null && !Funcoes.textoVazio(codigoPaciente))
            {
                where.append(" and b.pac_codigo = ").append(codigoPaciente);
            }
            // Leaves out one requisition by code, appended unquoted.
            if (codigoRequisicaoRemover != null && !Funcoes.textoVazio(codigoRequisicaoRemover))
            {
                where.append(" and a.req_codigo <> ").append(codigoRequisicaoRemover);
            }

            // Limits rows to the requisition's convenio d.
            if (codigoConvenio != null && !Funcoes.textoVazio(codigoConvenio))
            {
                where.append(" and d.con_codigo = ").append(codigoConvenio);
            }

            // With the field, a requisition passes when the patient's convenio allows lab-apoio
            // search or the requisition's convenio is not apoiado. Without it, only the second
            // test applies.
            if (acessoLabApoio && convenioService.getPossuiCampoPermitirPesquisaApoio())
            {
                where.append(" and (COALESCE(con.con_permitirpesquisaapoio, false) OR NOT COALESCE(d.con_apoiado, false)) ");
            }
            else if (acessoLabApoio)
            {
                where.append(" and COALESCE(d.con_apoiado, false) = false ");
            }

            p.setFiltro(where.toString());
            // The sort uses "Paciente" while names are shown, and "Código" otherwise.
            if (!ocultaNomePessoa)
            {
                p.setOrdem("Paciente");
            }
            else
            {
                p.setOrdem("Código");
            }

            p.setExecutarAoAbrir(false);
            // The dialog calls chamadaInfo with a requisition number.
            p.addInfoListener(new InfoListener()
            {
                @Override
                public void chamadaInfo(int requisicao)
                {
                    // Only a Laboratorio parent gets the info panel; any other parent makes this
                    // do nothing.
                    if (pai instanceof Laboratorio)
                    {
                        // The root pane's current glass pane must be a GlassPaneMensagem; the cast
                        // throws otherwise.
                        GlassPaneMensagem glassPaneMensagem = (GlassPaneMensagem) ((Laboratorio) pai).getRootPane().getGlassPane();
                        // InfoRequisicao gets the dialog and the glass pane, loads the requisition
                        // of this filial, and is shown.
                        InfoRequisicao info = new InfoRequisicao(p, glassPaneMensagem);
                        info.setRequisicao(filial, requisicao);
                        info.setVisible(true);
                        ((Laboratorio) pai).getRootPane().setGlassPane(glassPaneMensagem);
                    }
                }
            });

            // Filters are saved under "requisicao", shared by all requisition searches.
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("requisicao"));
            p.setVisible(true);
            // Listeners are removed once the dialog returns, so the one added here, which holds
            // pai, p and filial, is not left on the dialog.
            p.removeAllInfoListener();
            if (p.selecionouRegistro())
            {
                gravaPesquisaAnterior("requisicao", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }        
        }

        return null;
    }


    /**
     * Like the main requisicao, but the date is hidden by the access right
     * ACESSO_OCULTAR_DATA_HORA, and condicaoAdicional is added to the filter.
     */
    public static Hashtable requisicao(Object pai, String filial, boolean mostrarCadastro, boolean ignorarFilial, String codigoPaciente, String codigoRequisicaoRemover, String codigoConvenio, boolean acessoLabApoio, boolean ocultaNomePessoa, String condicaoAdicional) {
        // ** TITULO DA PESQUISA
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando por requisições");

        // Decides whether the patient's convenio join and its lab-apoio test are used.
        ConvenioService convenioService = new ConvenioService();

        if (p != null) {
            // Marks the dialog for requisitions.
            p.setRequisicao(true);

            // ** MODULO DE ACESSO DA TELA DE CADASTRO
            // MODO MOSTRAR CADASTRO
            if (mostrarCadastro) {
                // Attaches the Requisicao screen only on request.
                p.setTelaCadastro(Requisicao.getModuloAcesso(), "Cadastro de requisições");
            }
            // distinct folds the one-row-per-exam output of the exam joins.
            StringBuilder sql = new StringBuilder("select distinct ");

            // ** CAMPOS DA CONSULTA
            if (ignorarFilial == true && ocultaNomePessoa == true) {
                sql.append("a.fil_codigo, a.req_codigo, 'Visualização não permitida' as pac_nome, ");
            } else if (ocultaNomePessoa == true) {
                sql.append("a.req_codigo, 'Visualização não permitida' as  pac_nome, ");
            } else if (ignorarFilial == true) {
                sql.append("a.fil_codigo, a.req_codigo, b.pac_nome, ");
            } else {
                sql.append("a.req_codigo, b.pac_nome, ");
            }
            // The access right governs both this select column and the Data column below, so the
            // two tests must stay the same.
            if (!Acesso.getAcesso(Requisicao.ACESSO_OCULTAR_DATA_HORA)) {
                sql.append("a.req_data, ");
            }
            // This variant never hides the convenio.
            sql.append(" a.req_guia, c.med_nome, d.con_fantasia, a.req_matricula, a.des_codigo, ");
            sql.append("pegadescricaoexamerequisicao(a.fil_codigo, a.req_codigo), pegacodigoexamerequisicao(a.fil_codigo, a.req_codigo) ");
            if (ParametrosGerais.getPesquisaCopia()) {
                sql.append(", a.req_codcopia ");
            }
            if (Variaveis.tipoFilialPadrao.equals("C")
                    && ParametrosLocais.getParametro("mostrarHospital") != null
                    && ParametrosLocais.getParametro("mostrarHospital").equals("1")) {
                sql.append(", a.req_prontuario ");
                sql.append(", a.req_prescricao ");
            }

            if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("C")) {
                sql.append(", b.pac_cpf, b.pac_datanasc ");
            } else if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("V")) {
                sql.append(", b.pac_cpf, b.pac_proprietario ");
            } else if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A")) {
                // Type "A" selects the product columns in one block.
                sql.append(", b.pac_razaosocial, b.pac_cnpj, b.pac_sif, d.con_razao, a.req_datarecebimentoproduto, a.req_descricaoproduto, a.req_numeroregistroproduto, a.req_numeroloteproduto,  ");
                sql.append("a.req_marcaproduto, a.req_lacreproduto, a.req_lacreprodutocontra, a.req_lacreprodutocontraempresa, a.req_doctoreferenciaproduto, ");
                sql.append("a.req_nrsolicitacaoproduto, e.pco_nome, ent.ent_fantasia, a.req_anoprpproduto, a.req_cicloprpproduto, a.req_amostraprpproduto, a.req_areaproduto ");
            }

            sql.append("from requisicao a ");
            // ** MONTA O FROM E JOINS DA CONSULTA
            sql.append("left join paciente b on a.fil_codigo = b.fil_codigo and a.pac_codigo = b.pac_codigo ");
            // As in the main variant, the con join and the con-based filter depend on the same
            // service check.
            if (convenioService.getPossuiCampoPermitirPesquisaApoio()) {
                sql.append("left join convenios con on b.fil_codigo = con.fil_codigo and b.con_codigo = con.con_codigo ");
            }
            sql.append("left join medico c on a.fil_codigo = c.fil_codigo and a.med_conselho = c.med_conselho and a.med_crm = c.med_crm and a.med_uf=c.med_uf ");
            sql.append("left join convenios d on a.fil_codigo = d.fil_codigo and a.con_codigo = d.con_codigo ");
            sql.append("left join pacientescontatos e on a.fil_codigo = e.fil_codigo and a.pac_codigo = e.pac_codigo and a.pco_codigo = e.pco_codigo ");
            sql.append("left join entidade ent on a.fil_codigo = ent.fil_codigo and a.ent_codigo = ent.ent_codigo ");
            sql.append("left join examerequisicao exm on a.fil_codigo = exm.fil_codigo and a.req_codigo = exm.req_codigo ");
            sql.append("left join exames exame on exm.fil_codigo = exame.fil_codigo and exm.exa_codigo = exame.exa_codigo ");

            // The SQL is final here.
            p.setSql(sql.toString());
            p.removerCampos();

            // ** CAMPOS DA PESQUISA COM O TITULO E A FORMATACAO
            // (TIPO: 0-ALFA OU 1-NUM OU 2-DATA)
            if (ignorarFilial == true) {
                p.adicionaCampo("a.fil_codigo", "Fil.", 1, "", 3);
            }

            p.adicionaCampo("a.req_codigo", "Código", 1, "", 3);

            if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("C")) {
                if (ocultaNomePessoa) {
                    p.adicionaCampo("pac_nome", "Paciente", 0, "", 2, 3);
                } else {
                    p.adicionaCampo("pac_nome", "Paciente", 0, "", 2);
                }
            } else if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("V")) {
                p.adicionaCampo("pac_nome", "Animal", 0, "", 2);
            } else if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A")) {
                if (ocultaNomePessoa) {
                    p.adicionaCampo("pac_nome", "Cliente", 0, "", 2, 3);
                } else {
                    p.adicionaCampo("pac_nome", "Cliente", 0, "", 2);
                }
            }
            // Same access check as for the select.
            if (!Acesso.getAcesso(Requisicao.ACESSO_OCULTAR_DATA_HORA)) {
                p.adicionaCampo("a.req_data", "Data", 2, "##/##/####", 3);
            }
            p.adicionaCampo("req_guia", "Guia", 0, "", 3);
            p.adicionaCampo("med_nome", "Médico", 0, "", 2);
            p.adicionaCampo("d.con_fantasia", "Convênio", 0, "", 2);
            p.adicionaCampo("req_matricula", "Matrícula", 0, "", 3);

            if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A")) {
                p.adicionaCampo("a.des_codigo", "Modal.", 0, "", 2);
            } else {
                p.adicionaCampo("a.des_codigo", "Destino", 0, "", 2);
            }

            // Exam description and code columns use 1 as their last code.
            p.adicionaCampo("exa_descricao", "Descrição Exames", 0, "", 2, 1);

            p.adicionaCampo("exm.exa_codigo", "Exames", 0, "", 3, 1);

            if (ParametrosGerais.getPesquisaCopia()) {
                p.adicionaCampo("req_codcopia", "Cópia", 1, "", 3);
            }

            if (Variaveis.tipoFilialPadrao.equals("C")
                    && ParametrosLocais.getParametro("mostrarHospital") != null
                    && ParametrosLocais.getParametro("mostrarHospital").equals("1")) {
                p.adicionaCampo("req_prontuario", "Prontuário", 0, "", 2);
                p.adicionaCampo("req_prescricao", "Prescrição", 0, "", 2);
            }

            if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("C")) {
                p.adicionaCampo("pac_cpf", "CPF", 0, "###.###.###-##", 3);
                p.adicionaCampo("pac_datanasc", "Nascimento", 2, "", 3);
            } else if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("V")) {
                p.adicionaCampo("pac_cpf", "CPF", 0, "###.###.###-##", 3);
                p.adicionaCampo("pac_proprietario", "Proprietario", 0, "", 2);
            } else if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A")) {
                p.adicionaCampo("pac_razaosocial", "Razão Social", 0, "", 2);
                p.adicionaCampo("pac_cnpj", "CNPJ", 0, "##.###.###/####-##", 3);
                p.adicionaCampo("pac_sif", "SIF", 0, "", 2);
                p.adicionaCampo("con_razao", "Razão convênio", 0, "", 2);
                p.adicionaCampo("req_datarecebimentoproduto", "Data receb.", 2, "", 3, 2);
                p.adicionaCampo("req_descricaoproduto", "Produto", 0, "", 2, 1);
                p.adicionaCampo("req_numeroregistroproduto", "Registro", 0, "", 3, 1);
                p.adicionaCampo("req_numeroloteproduto", "Lote", 0, "", 3, 1);
                p.adicionaCampo("req_marcaproduto", "Marca", 0, "", 2, 1);
                p.adicionaCampo("req_lacreproduto", "Lacre", 0, "", 3, 1);
                p.adicionaCampo("req_lacreprodutocontra", "Lacre CP", 0, "", 3, 1);
                p.adicionaCampo("req_lacreprodutocontraempresa", "Lacre Empresa", 0, "", 3, 1);
                p.adicionaCampo("req_doctoreferenciaproduto", "Documento Referência", 0, "", 3, 1);
                p.adicionaCampo("req_nrsolicitacaoproduto", "Nr. Solicitação", 0, "", 3, 1);
                p.adicionaCampo("pco_nome", "Resp.", 0, "", 2, 1);
                p.adicionaCampo("ent_fantasia", "Responsável", 0, "", 2, 1);
                p.adicionaCampo("req_anoprpproduto", "Ano", 1, "", 3, 1);
                p.adicionaCampo("req_cicloprpproduto", "Ciclo", 0, "", 3, 1);
                p.adicionaCampo("req_amostraprpproduto", "Amostra", 0, "", 3, 1);
                p.adicionaCampo("req_areaproduto", "Área", 0, "", 3, 1);

            }

            // ** FILTRO INICIAL DA PESQUISA (NOME DO CAMPO, TIPO)
            if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("C")) {
                if (ocultaNomePessoa == false) {
                    p.setFiltroInicial("Paciente", 2);
                }
            } else if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("V")) {
                if (ocultaNomePessoa == false) {
                    p.setFiltroInicial("Animal", 2);
                }
            } else if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A")) {
                if (ocultaNomePessoa == false) {
                    p.setFiltroInicial("Cliente", 2);
                }
            }
            // The filial goes in unquoted unless ignorarFilial skips it.
            StringBuilder where = new StringBuilder();
            // condicoes where iniciais da consulta
            if (ignorarFilial == true) {
                where.append(" a.req_excluida = false ");
            } else {
                where.append("a.fil_codigo = " + filial + " and a.req_excluida = false ");
            }
            // Patient, excluded requisition and convenio codes are appended unquoted, as in the
            // main variant.
            if (codigoPaciente != null && !Funcoes.textoVazio(codigoPaciente)) {
                where.append(" and b.pac_codigo = ").append(codigoPaciente);
            }
            if (codigoRequisicaoRemover != null && !Funcoes.textoVazio(codigoRequisicaoRemover)) {
                where.append(" and a.req_codigo <> ").append(codigoRequisicaoRemover);
            }
            if (codigoConvenio != null && !Funcoes.textoVazio(codigoConvenio)) {
                where.append(" and d.con_codigo = ").append(codigoConvenio);
            }
            // Same lab-apoio rule as the main variant.
            if (acessoLabApoio && convenioService.getPossuiCampoPermitirPesquisaApoio()) {
                where.append(" and (COALESCE(con.con_permitirpesquisaapoio, false) OR NOT COALESCE(d.con_apoiado, false)) ");
            }else if (acessoLabApoio) {
                where.append(" and COALESCE(d.con_apoiado, false) = false ");
            }
            where.append(" ");
            where.append(condicaoAdicional).append(" ");
            // aplica o filtro montado
            p.setFiltro(where.toString());

            // ** ORDEM DA PESQUISA E EXECUCAO AO ABRIR
            if (ocultaNomePessoa == false) {
                p.setOrdem("Paciente");
            } else {
                p.setOrdem("Código");
            }
            p.setExecutarAoAbrir(false);

            // ** INFORMACAO DA REQUISICAO
            p.addInfoListener(new InfoListener() {
                // Same info-panel behaviour as the main variant; it needs a Laboratorio parent.
                @Override
                public void chamadaInfo(int requisicao) {
                    if (pai instanceof Laboratorio) {
                        GlassPaneMensagem glassPaneMensagem = (GlassPaneMensagem) ((Laboratorio) pai).getRootPane().getGlassPane();
                        InfoRequisicao info = new InfoRequisicao(p, glassPaneMensagem);
                        info.setRequisicao(filial, requisicao);
                        info.setVisible(true);
                        ((Laboratorio) pai).getRootPane().setGlassPane(glassPaneMensagem);
                    }
                }
            });

            // ** RECUPERA A PESQUISA AVANCADA ARQUIVADA ANTERIORMENTE
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("requisicao"));
            
            // The selection is read after the dialog returns.
            p.setVisible(true);
            // Listeners are removed before the selection is read.
            p.removeAllInfoListener();
            // Filters are saved under "requisicao" only after a selection.
            if (p.selecionouRegistro() == true) {
                gravaPesquisaAnterior("requisicao",p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        
        return null;
    }

    /**
     * Lists requisitions of every filial, not excluded, with no name hiding and no lab-apoio
     * rules.
     */
    public static Hashtable requisicaoSemFilial(Object pai) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando por requisi\u00e7\u00f5es");
        if (p != null) {
            StringBuilder sql = new StringBuilder("select distinct a.fil_codigo, a.req_codigo, b.pac_nome, ");
            // The date is hidden by the same access right as in the condicaoAdicional variant.
            if (!Acesso.getAcesso(Requisicao.ACESSO_OCULTAR_DATA_HORA)) {
                sql.append(" a.req_data, ");
            }
            sql.append(" a.req_guia, c.med_nome, d.con_fantasia, a.req_matricula, a.des_codigo, ");
            sql.append("pegadescricaoexamerequisicao(a.fil_codigo, a.req_codigo), pegacodigoexamerequisicao(a.fil_codigo, a.req_codigo) ");
            if (ParametrosGerais.getPesquisaCopia()) {
                sql.append(", a.req_codcopia ");
            }
            // The hospital parameter adds both prontuario and prescricao to the select; only the
            // prontuario column is added below.
            if (Variaveis.tipoFilialPadrao.equals("C") && ParametrosLocais.getParametro("mostrarHospital") != null && ParametrosLocais.getParametro("mostrarHospital").equals("1")) {
                sql.append(", a.req_prontuario ");
                sql.append(", a.req_prescricao ");
            }
            if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("C")) {
                sql.append(", b.pac_cpf, b.pac_datanasc ");
            } else if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("V")) {
                sql.append(", b.pac_cpf, b.pac_proprietario ");
            } else if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A")) {
                sql.append(", b.pac_razaosocial, b.pac_cnpj, b.pac_sif, d.con_razao, a.req_datarecebimentoproduto, a.req_descricaoproduto, a.req_numeroregistroproduto, a.req_numeroloteproduto,  ");
                sql.append("a.req_marcaproduto, a.req_lacreproduto, a.req_lacreprodutocontra, a.req_lacreprodutocontraempresa, a.req_doctoreferenciaproduto, ");
                sql.append("a.req_nrsolicitacaoproduto, e.pco_nome, ent.ent_fantasia, a.req_anoprpproduto, a.req_cicloprpproduto, a.req_amostraprpproduto, a.req_areaproduto ");
            }
            sql.append("from requisicao a ");
            // There is no con join here, since no lab-apoio filter is applied.
            sql.append("left join paciente b on a.fil_codigo = b.fil_codigo and a.pac_codigo = b.pac_codigo ");
            sql.append("left join medico c on a.fil_codigo = c.fil_codigo and a.med_conselho = c.med_conselho and a.med_crm = c.med_crm and a.med_uf=c.med_uf ");
            sql.append("left join convenios d on a.fil_codigo = d.fil_codigo and a.con_codigo = d.con_codigo ");
            sql.append("left join pacientescontatos e on a.fil_codigo = e.fil_codigo and a.pac_codigo = e.pac_codigo and a.pco_codigo = e.pco_codigo ");
            sql.append("left join entidade ent on a.fil_codigo = ent.fil_codigo and a.ent_codigo = ent.ent_codigo ");
            sql.append("left join examerequisicao exm on a.fil_codigo = exm.fil_codigo and a.req_codigo = exm.req_codigo ");
            sql.append("left join exames exame on exm.fil_codigo = exame.fil_codigo and exm.exa_codigo = exame.exa_codigo ");
            p.setSql(sql.toString());
            p.removerCampos();
            // The filial column always comes first, because rows come from every filial.
            p.adicionaCampo("a.fil_codigo", "Filial", 1, "", 3);
            p.adicionaCampo("a.req_codigo", "C\u00f3digo", 1, "", 3);
            if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("C")) {
                p.adicionaCampo("pac_nome", "Paciente", 0, "", 2);
            } else if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("V")) {
                p.adicionaCampo("pac_nome", "Animal", 0, "", 2);
            } else if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A")) {
                p.adicionaCampo("pac_nome", "Cliente", 0, "", 2);
            }
            if (!Acesso.getAcesso(Requisicao.ACESSO_OCULTAR_DATA_HORA)) {
                p.adicionaCampo("req_data", "Data", 2, "##/##/####", 3);
            }
            p.adicionaCampo("req_guia", "Guia", 0, "", 3);
            p.adicionaCampo("med_nome", "M\u00e9dico", 0, "", 2);
            p.adicionaCampo("con_fantasia", "Conv\u00eanio", 0, "", 2);
            p.adicionaCampo("req_matricula", "Matr\u00edcula", 0, "", 3);
            if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A")) {
                p.adicionaCampo("a.des_codigo", "Modal.", 0, "", 2);
            } else {
                p.adicionaCampo("a.des_codigo", "Destino", 0, "", 2);
            }
            p.adicionaCampo("exa_descricao", "Descri\u00e7\u00e3o Exames", 0, "", 2, 1);
            p.adicionaCampo("exm.exa_codigo", "Exames", 0, "", 3, 1);
            if (ParametrosGerais.getPesquisaCopia()) {
                p.adicionaCampo("req_codcopia", "C\u00f3pia", 1, "", 3);
            }
            if (Variaveis.tipoFilialPadrao.equals("C") && ParametrosLocais.getParametro("mostrarHospital") != null && ParametrosLocais.getParametro("mostrarHospital").equals("1")) {
                p.adicionaCampo("req_prontuario", "Prontu\u00e1rio", 0, "", 2);
            }
            if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("C")) {
                p.adicionaCampo("pac_cpf", "CPF", 0, "###.###.###-##", 3);
                p.adicionaCampo("pac_datanasc", "Nascimento", 2, "", 3);
            } else if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("V")) {
                p.adicionaCampo("pac_cpf", "CPF", 0, "###.###.###-##", 3);
                p.adicionaCampo("pac_proprietario", "Proprietario", 0, "", 2);
            } else if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A")) {
                p.adicionaCampo("pac_razaosocial", "Raz\u00e3o Social", 0, "", 2);
                p.adicionaCampo("pac_cnpj", "CNPJ", 0, "##.###.###/####-##", 3);
                p.adicionaCampo("pac_sif", "SIF", 0, "", 2);
                p.adicionaCampo("con_razao", "Raz\u00e3o conv\u00eanio", 0, "", 2);
                p.adicionaCampo("req_datarecebimentoproduto", "Data receb.", 2, "", 3, 2);
                p.adicionaCampo("req_descricaoproduto", "Produto", 0, "", 2, 1);
                p.adicionaCampo("req_numeroregistroproduto", "Registro", 0, "", 3, 1);
                p.adicionaCampo("req_numeroloteproduto", "Lote", 0, "", 3, 1);
                p.adicionaCampo("req_marcaproduto", "Marca", 0, "", 2, 1);
                p.adicionaCampo("req_lacreproduto", "Lacre", 0, "", 3, 1);
                p.adicionaCampo("req_lacreprodutocontra", "Lacre CP", 0, "", 3, 1);
                p.adicionaCampo("req_lacreprodutocontraempresa", "Lacre Empresa", 0, "", 3, 1);
                p.adicionaCampo("req_doctoreferenciaproduto", "Documento Refer\u00eancia", 0, "", 3, 1);
                p.adicionaCampo("req_nrsolicitacaoproduto", "Nr. Solicita\u00e7\u00e3o", 0, "", 3, 1);
                p.adicionaCampo("pco_nome", "Resp.", 0, "", 2, 1);
                p.adicionaCampo("ent_fantasia", "Respons\u00e1vel", 0, "", 2, 1);
                p.adicionaCampo("req_anoprpproduto", "Ano", 1, "", 3, 1);
                p.adicionaCampo("req_cicloprpproduto", "Ciclo", 0, "", 3, 1);
                p.adicionaCampo("req_amostraprpproduto", "Amostra", 0, "", 3, 1);
                p.adicionaCampo("req_areaproduto", "\u00c1rea", 0, "", 3, 1);
            }
            if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("C")) {
                p.setFiltroInicial("Paciente", 2);
            } else if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("V")) {
                p.setFiltroInicial("Animal", 2);
            } else if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A")) {
                p.setFiltroInicial("Cliente", 2);
            }
            // The only condition is that the requisition is not excluded.
            p.setFiltro(" a.req_excluida = false ");
            // Sorted by the "Paciente" label.
            p.setOrdem("Paciente");
            p.setExecutarAoAbrir(false);
            // Shares "requisicao" with the other requisition searches.
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("requisicao"));
            p.setVisible(true);
            // Called even though this method adds no listener.
            p.removeAllInfoListener();
            if (p.selecionouRegistro()) {
                gravaPesquisaAnterior("requisicao", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }

    
    /**
     * Lists requisitions that have exam recipients stored in the soroteca and not yet discarded.
     */
    public static Hashtable requisicaoSoroteca(Object pai) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando por requisi\u00e7\u00f5es na soroteca");
        if (p != null) {
            StringBuilder sql = new StringBuilder("select distinct req.fil_codigo, req.req_codigo, pac.pac_nome, ");
            sql.append(" req.req_guia, med.med_nome, con.con_fantasia, req.req_matricula, ");
            sql.append(" pegadescricaoexamerequisicao(req.fil_codigo, req.req_codigo), pegacodigoexamerequisicao(req.fil_codigo, req.req_codigo) ");
            sql.append("   from examerequisicaorecipiente a ");
            // Inner join on examerequisicaosoroteca through its fil_kodigo column, keeping only
            // entries with no discard user.
            sql.append("   join examerequisicaosoroteca eso on a.fil_codigo = eso.fil_kodigo and a.exa_codigo = eso.exa_codigo and a.req_codigo = eso.req_codigo and a.rec_codigo = eso.rec_codigo and eso.usr_coddescarte IS NULL ");
            sql.append("   join exames                  exa on a.fil_codigo = exa.fil_codigo and a.exa_codigo = exa.exa_codigo ");
            // Exam lines marked excluded are left out, as are requisitions marked excluded in the
            // next join.
            sql.append("   join examerequisicao \t\t\t\texr on a.fil_codigo = exr.fil_codigo and a.req_codigo = exr.req_codigo and a.exa_codigo = exr.exa_codigo and a.mco_codigo = exr.mco_codigo and exr.exr_excluido = false ");
            sql.append("   join requisicao      \t\t\t\treq on exr.fil_codigo = req.fil_codigo and exr.req_codigo = req.req_codigo and req.req_excluida = false ");
            sql.append("   join paciente        \t\t\t\tpac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
            sql.append("   join medico          \t\t\t\tmed on req.fil_codigo = med.fil_codigo and req.med_conselho = med.med_conselho and req.med_crm = med.med_crm and req.med_uf = med.med_uf ");
            // All joins are inner, so a requisition missing a patient, physician or convenio is
            // not listed.
            sql.append("   join convenios       \t\t\t\tcon on req.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo ");
            p.setSql(sql.toString());
            p.removerCampos();
            // The filial column reads a.fil_codigo from examerequisicaorecipiente.
            p.adicionaCampo("a.fil_codigo", "Filial", 1, "", 3);
            p.adicionaCampo("a.req_codigo", "C\u00f3digo", 1, "", 3);
            p.adicionaCampo("pac_nome", "Paciente", 0, "", 2);
            p.adicionaCampo("req_guia", "Guia", 0, "", 3);
            p.adicionaCampo("med_nome", "M\u00e9dico", 0, "", 2);
            p.adicionaCampo("con_fantasia", "Conv\u00eanio", 0, "", 2);
            p.adicionaCampo("req_matricula", "Matr\u00edcula", 0, "", 3);
            p.adicionaCampo("exa_descricao", "Descri\u00e7\u00e3o Exames", 0, "", 2, 1);
            p.adicionaCampo("exm.exa_codigo", "Exames", 0, "", 3, 1);
            p.setFiltroInicial("Paciente", 2);
            p.setOrdem("Paciente");
            // The query waits for the user; no filters are restored or stored.
            p.setExecutarAoAbrir(false);
            p.setVisible(true);
            p.removeAllInfoListener();
            if (p.selecionouRegistro()) {
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }

    
    /**
     * Lists banks of the default filial.
     */
    public static Hashtable banco(Object pai, boolean mostrarCadastro) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando bancos");
        if (p != null) {
            if (mostrarCadastro) {
                p.setTelaCadastro(Banco.getModuloAcesso(), "Cadastro de bancos");
            }
            p.setSql("select bac_codigo, bac_descricao from banco");
            p.removerCampos();
            p.adicionaCampo("bac_codigo", "C\u00f3digo", 1, "", 3);
            p.adicionaCampo("bac_descricao", "Descri\u00e7\u00e3o", 0, "", 2);
            p.setFiltroInicial("Descri\u00e7\u00e3o", 2);
            p.setOrdem("Descri\u00e7\u00e3o");
            p.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
            // Filters are saved under "banco".
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("banco"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                gravaPesquisaAnterior("banco", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }

    
    /**
     * Lists bank branches of the default filial with their bank.
     */
    public static Hashtable agencia(Object pai, boolean mostrarCadastro) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando ag\u00eancias");
        if (p != null) {
            if (mostrarCadastro) {
                p.setTelaCadastro(Agencia.getModuloAcesso(), "Cadastro de ag\u00eancias");
            }
            StringBuilder buf = new StringBuilder("select a.age_codigo, b.bac_codigo, a.age_descricao, b.bac_descricao from agencia a ");
            // The left join keeps branches whose bank is missing.
            buf.append("left join banco b on a.fil_codigo = b.fil_codigo and a.bac_codigo = b.bac_codigo ");
            p.setSql(buf.toString());
            p.removerCampos();
            p.adicionaCampo("age_codigo", "C\u00f3digo", 0, "", 2);
            p.adicionaCampo("bac_codigo", "Banco", 1, "", 3);
            p.adicionaCampo("age_descricao", "Descri\u00e7\u00e3o", 0, "", 2);
            p.adicionaCampo("bac_descricao", "Descri\u00e7\u00e3o Banco", 0, "", 2);
            p.setFiltroInicial("Descri\u00e7\u00e3o", 2);
            p.setOrdem("Descri\u00e7\u00e3o");
            // The a prefix is needed because banco also has fil_codigo.
            p.setFiltro("a.fil_codigo = " + Variaveis.filialPadrao);
            // Filters are saved under "agencia".
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("agencia"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                gravaPesquisaAnterior("agencia", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }

    
    /**
     * Lists standard histories of the default filial, showing whether each one allows free text.
     */
    public static Hashtable historicoPadrao(Object pai, boolean mostrarCadastro) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando hist\u00f3ricos padr\u00f5es");
        if (p != null) {
            if (mostrarCadastro) {
                p.setTelaCadastro(HistoricoPadrao.getModuloAcesso(), "Cadastro de hist\u00f3rios padr\u00f5es");
            }
            p.setSql("select hpa_codigo, hpa_descricao, hpa_permitedescrever from historicopadrao");
            p.removerCampos();
            p.adicionaCampo("hpa_codigo", "C\u00f3digo", 1, "", 3);
            p.adicionaCampo("hpa_descricao", "Descri\u00e7\u00e3o", 0, "", 2);
            // hpa_permitedescrever uses the boolean-style type code.
            p.adicionaCampo("hpa_permitedescrever", "Permite Descrever", 5, "", 2);
            p.setFiltroInicial("Descri\u00e7\u00e3o", 2);
            p.setOrdem("Descri\u00e7\u00e3o");
            p.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
            // Filters are saved under "historicopadrao".
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("historicopadrao"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                gravaPesquisaAnterior("historicopadrao", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }

    
    /**
     * Lists bank accounts of the default filial, optionally only active ones and only one type.
     */
    public static Hashtable contaCorrente(Object pai, String tipo, boolean ocultarInativas, boolean mostrarCadastro) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando contas");
        if (p != null) {
            if (mostrarCadastro) {
                p.setTelaCadastro(Conta.getModuloAcesso(), "Cadastro de contas");
            }
            p.setSql("select cco_reduzido, cco_conta, cco_titular from contacorrente");
            p.removerCampos();
            // The short code cco_reduzido is shown as the code column.
            p.adicionaCampo("cco_reduzido", "C\u00f3digo", 1, "", 3);
            p.adicionaCampo("cco_conta", "Conta", 0, "", 2);
            p.adicionaCampo("cco_titular", "Titular", 0, "", 2);
            p.setFiltroInicial("Conta", 2);
            p.setOrdem("Conta");
            StringBuilder bui = new StringBuilder();
            bui.append("fil_codigo = ").append(Variaveis.filialPadrao);
            // cco_inativa = false also drops rows where the flag is null.
            if (ocultarInativas) {
                bui.append(" and cco_inativa = false ");
            }
            p.setFiltro(bui.toString());
            // An empty tipo adds no type test; the comparison ignores case on both sides.
            if (!Funcoes.textoVazio(tipo)) {
                // aspas simples duplicadas para nao quebrar o literal SQL
                p.addFiltro(" and upper(cco_tipo) = upper('" + tipo.replace("'", "''") + "')");
            }
            // Filters are saved under "contacorrente".
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("contacorrente"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                gravaPesquisaAnterior("contacorrente", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }

    
    /**
     * Delegates with level 0.
     */
    public static Hashtable planoContas(Object pai, String tipo, boolean mostrarCadastro) {
        return planoContas(pai, tipo, 0, mostrarCadastro);
    }

    
    /**
     * Lists chart-of-accounts entries of the default filial at or above a given level, optionally
     * of one type.
     */
    public static Hashtable planoContas(Object pai, String tipo, int nivel, boolean mostrarCadastro) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando plano de contas");
        if (p != null) {
            if (mostrarCadastro) {
                p.setTelaCadastro(PlanoContas.getModuloAcesso(), "Cadastro de plano de contas");
            }
            p.setSql("select plc_reduzido, plc_conta, plc_descricao from planoconta");
            p.removerCampos();
            p.adicionaCampo("plc_reduzido", "C\u00f3digo", 1, "", 3);
            // The account column uses 0 as its last code.
            p.adicionaCampo("plc_conta", "Conta", 0, "", 0);
            p.adicionaCampo("plc_descricao", "Descri\u00e7\u00e3o", 0, "", 2);
            p.setFiltroInicial("Descri\u00e7\u00e3o", 2);
            // Sorted by account, while the initial filter is the description.
            p.setOrdem("Conta");
            p.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
            if (!Funcoes.textoVazio(tipo)) {
                // aspas simples duplicadas para nao quebrar o literal SQL
                p.addFiltro(" and upper(plc_tipo) = upper('" + tipo.replace("'", "''") + "')");
            }
            // nivel 2 gives " and plc_nivel >= 2"; with the default 0, every non-negative level
            // passes.
            p.addFiltro(" and plc_nivel >= " + nivel);
            // Filters are saved under "planocontas".
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("planocontas"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                gravaPesquisaAnterior("planocontas", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }


    /**
     * Lists exam/convenio groupings of type 'F' in the default filial.
     */
    public static Hashtable agrupaFaturamento(Object pai, boolean mostrarCadastro) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando agrupamento");
        if (p != null) {
            if (mostrarCadastro) {
                p.setTelaCadastro(AgrupaFaturamento.getModuloAcesso(), "Agrupamento Exames/Faturamento");
            }
            // The same SQL as agrupaRequisicao; only aec_tipo and the saved-filter key differ.
            StringBuilder buf = new StringBuilder("select a.exa_codigo, b.exa_descricao, c.mco_descricao, ");
            buf.append(" d.con_fantasia, a.mco_codigo, a.con_codigo ");
            buf.append("from agrupaexameconvenio a ");
            buf.append("left join exames b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo ");
            buf.append("left join materialcoleta c on a.fil_codigo = c.fil_codigo and a.mco_codigo = c.mco_codigo ");
            buf.append("left join convenios d on a.fil_codigo = d.fil_codigo and a.con_codigo = d.con_codigo ");
            p.setSql(buf.toString());
            p.removerCampos();
            p.adicionaCampo("a.exa_codigo", "Código", 0, "", 2);
            p.adicionaCampo("exa_descricao", "Exame", 0, "", 2);
            p.adicionaCampo("mco_descricao", "Material", 0, "", 2);
            p.adicionaCampo("con_fantasia", "Convênio", 0, "", 2);
            p.adicionaCampo("a.mco_codigo", "Cód.Mat", 1, "", 3);
            p.adicionaCampo("a.con_codigo", "Cód.Conv", 1, "", 3);
            p.setFiltroInicial("Exame", 2);
            p.setOrdem("Exame");
            p.setFiltro("a.fil_codigo = " + Variaveis.filialPadrao);
            // addFiltro appends to the filter set on the line before.
            p.addFiltro(" and a.aec_tipo = 'F'");
            // Filters are saved under "agrupafaturamento".
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("agrupafaturamento"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                gravaPesquisaAnterior("agrupafaturamento", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }


    /**
     * Lists exam/convenio groupings of type 'R' in the default filial.
     */
    public static Hashtable agrupaRequisicao(Object pai, boolean mostrarCadastro) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando agrupamento");
        if (p != null) {
            if (mostrarCadastro) {
                p.setTelaCadastro(AgrupaRequisicao.getModuloAcesso(), "Agrupamento Exame/Requisição");
            }
            StringBuilder buf = new StringBuilder("select a.exa_codigo, b.exa_descricao, c.mco_descricao, ");
            buf.append(" d.con_fantasia, a.mco_codigo, a.con_codigo ");
            buf.append("from agrupaexameconvenio a ");
            buf.append("left join exames b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo ");
            buf.append("left join materialcoleta c on a.fil_codigo = c.fil_codigo and a.mco_codigo = c.mco_codigo ");
            buf.append("left join convenios d on a.fil_codigo = d.fil_codigo and a.con_codigo = d.con_codigo ");
            p.setSql(buf.toString());
            p.removerCampos();
            p.adicionaCampo("a.exa_codigo", "Código", 0, "", 2);
            p.adicionaCampo("exa_descricao", "Exame", 0, "", 2);
            p.adicionaCampo("mco_descricao", "Material", 0, "", 2);
            p.adicionaCampo("con_fantasia", "Convênio", 0, "", 2);
            p.adicionaCampo("a.mco_codigo", "Cód.Mat", 1, "", 3);
            p.adicionaCampo("a.con_codigo", "Cód.Conv", 1, "", 3);
            p.setFiltroInicial("Exame", 2);
            p.setOrdem("Exame");
            p.setFiltro("a.fil_codigo = " + Variaveis.filialPadrao);
            // Only this letter separates it from agrupaFaturamento.
            p.addFiltro(" and a.aec_tipo = 'R'");
            // Filters are saved under "agruparequisicao".
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("agruparequisicao"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                gravaPesquisaAnterior("agruparequisicao", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }


    /**
     * Lists situation/convenio groupings of the default filial.
     */
    public static Hashtable agrupaSituacao(Object pai, boolean mostrarCadastro) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando agrupamento");
        if (p != null) {
            if (mostrarCadastro) {
                p.setTelaCadastro(AgrupaSituacao.getModuloAcesso(), "Agrupamento Exames/Situação");
            }
            StringBuilder buf = new StringBuilder("select ");
            buf.append(" d.sit_descricao, e.con_fantasia, a.sit_codigo, a.con_codigo ");
            buf.append("from agrupasituacao a ");
            // Left joins keep groupings whose situation or convenio row is missing.
            buf.append("left join situacao d on a.fil_codigo = d.fil_codigo and a.sit_codigo = d.sit_codigo ");
            buf.append("left join convenios e on a.fil_codigo = e.fil_codigo and a.con_codigo = e.con_codigo ");
            p.setSql(buf.toString());
            p.removerCampos();
            p.adicionaCampo("sit_descricao", "Situação", 0, "", 2);
            p.adicionaCampo("con_fantasia", "Convênio", 0, "", 2);
            p.adicionaCampo("a.sit_codigo", "Cód.Sit", 1, "", 3);
            p.adicionaCampo("a.con_codigo", "Cód.Conv", 1, "", 3);
            p.setFiltroInicial("Situação", 2);
            p.setOrdem("Situação");
            p.setFiltro("a.fil_codigo = " + Variaveis.filialPadrao);
            // Filters are saved under "agrupasituacao".
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("agrupasituacao"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                gravaPesquisaAnterior("agrupasituacao", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }


    /**
     * Shows exams with their print page and order. Nothing is returned; a selection only saves the
     * filters.
     */
    public static void ordemExamePagina(Object pai) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando ordem de impressão");
        if (p != null) {
            StringBuilder buf = new StringBuilder("select a.exa_codigo, b.exa_descricao, c.mco_descricao, a.emc_pagina, a.emc_ordem ");
            buf.append("from examematcoleta a ");
            buf.append("left join exames b on a.fil_codigo=b.fil_codigo and a.exa_codigo=b.exa_codigo ");
            buf.append("left join materialcoleta c on a.fil_codigo = c.fil_codigo and a.mco_codigo=c.mco_codigo ");
            p.setSql(buf.toString());
            p.removerCampos();
            p.adicionaCampo("a.exa_codigo", "Código", 0, "", 2);
            p.adicionaCampo("exa_descricao", "Descrição", 0, "", 2);
            p.adicionaCampo("mco_descricao", "Material", 0, "", 2);
            p.adicionaCampo("emc_pagina", "Página", 1, "", 3);
            p.adicionaCampo("emc_ordem", "Ordem", 1, "", 3);
            // The page column is the initial filter, with 3 as the second argument.
            p.setFiltroInicial("Página", 3);
            // The builder is cleared and reused for the filter.
            buf.delete(0, buf.length());
            buf.append("a.fil_codigo = ");
            buf.append(Variaveis.filialPadrao);
            p.setOrdem("Página");
            p.setFiltro(buf.toString());
            // Filters are saved under "ordemexamepagina".
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("ordemexamepagina"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                gravaPesquisaAnterior("ordemexamepagina", p.getPesquisaAvancadaArquivada());
            }
        }
    }


    /**
     * Shows exams with print page, order and default sector; returns nothing.
     */
    public static void ordemExameSetor(Object pai) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando exames");
        if (p != null) {
            StringBuilder buf = new StringBuilder("select a.exa_codigo, b.exa_descricao, c.mco_descricao, a.emc_pagina, ");
            buf.append(" a.emc_ordem, e.set_descricao from examematcoleta a ");
            buf.append("left join exames b on a.fil_codigo=b.fil_codigo and a.exa_codigo=b.exa_codigo ");
            buf.append("left join materialcoleta c on a.fil_codigo = c.fil_codigo and a.mco_codigo=c.mco_codigo ");
            buf.append("left join examesetor d on a.fil_codigo = d.fil_codigo and a.exa_codigo = d.exa_codigo ");
            buf.append("left join setores e on d.fil_codigo = e.fil_codigo and d.set_codigo = e.set_codigo ");
            p.setSql(buf.toString());
            p.removerCampos();
            p.adicionaCampo("a.exa_codigo", "Código", 0, "", 2);
            p.adicionaCampo("exa_descricao", "Descrição", 0, "", 2);
            p.adicionaCampo("mco_descricao", "Material", 0, "", 2);
            p.adicionaCampo("emc_pagina", "Página", 1, "", 3);
            p.adicionaCampo("emc_ordem", "Ordem", 1, "", 3);
            p.adicionaCampo("set_descricao", "Setor", 0, "", 2);
            p.setFiltroInicial("Descrição", 2);
            buf.delete(0, buf.length());
            buf.append("a.fil_codigo = ");
            buf.append(Variaveis.filialPadrao);
            // The default-sector test is in the WHERE, so exams without one are dropped.
            buf.append(" and d.ese_default = true");
            p.setFiltro(buf.toString());
            p.setOrdem("Descrição");
            // Filters are saved under "ordemexamesetor".
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("ordemexamesetor"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                gravaPesquisaAnterior("ordemexamesetor", p.getPesquisaAvancadaArquivada());
            }
        }
    }


    /**
     * Lists invoices of the default filial that are not cancelled, with totals.
     */
    public static Hashtable fatura(Object pai) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando faturas");
        if (p != null) {
            // distinct gives one row per invoice, since no column from the requisition or patient
            // joins is selected.
            StringBuilder buf = new StringBuilder("select distinct a.fat_codigo, b.con_fantasia, a.fat_dtemis, a.fat_dtvenc, a.fat_qtdeexames, ");
            buf.append("a.fat_totalexames, a.fat_totalmateriais, a.usr_codigo from fatura a ");
            buf.append("left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo ");
            buf.append("left join faturarequisicao c on a.fil_codigo = c.fil_codigo and a.fat_codigo = c.fat_codigo ");
            buf.append("left join requisicao d on c.fil_codigo = d.fil_codigo and c.req_codigo = d.req_codigo ");
            buf.append("left join paciente e on d.fil_codigo = e.fil_codigo and d.pac_codigo = e.pac_codigo ");
            p.setSql(buf.toString());
            p.removerCampos();
            p.adicionaCampo("a.fat_codigo", "Código", 1, "", 3);
            p.adicionaCampo("con_fantasia", "Convênio", 0, "", 2);
            p.adicionaCampo("fat_dtemis", "Emissão", 2, "", 3);
            p.adicionaCampo("fat_dtvenc", "Vencimento", 2, "", 3);
            p.adicionaCampo("fat_qtdeexames", "Qtde.Exames", 1, "", 3);
            p.adicionaCampo("fat_totalexames", "Total Exames", 1, "", 3);
            p.adicionaCampo("fat_totalmateriais", "Total Materiais", 1, "", 3);
            // The patient column reads e.pac_nome from the joins; it uses the eight-argument form
            // with both booleans false.
            p.adicionaCampo("e.pac_nome", "Paciente", 0, "", 2, 1, false, false);
            p.adicionaCampo("a.usr_codigo", "Usuário", 0, "", 2);
            // The issue date is the initial filter, with 3 as the second argument.
            p.setFiltroInicial("Emissão", 3);
            buf.delete(0, buf.length());
            buf.append("a.fil_codigo = ");
            buf.append(Variaveis.filialPadrao);
            buf.append(" and a.fat_datacancelamento is null ");
            // This test is on a left-joined table, so an invoice with no linked requisition has a
            // null req_excluida and is dropped.
            buf.append(" and d.req_excluida = false ");
            p.setFiltro(buf.toString());
            // The query waits for the user.
            p.setExecutarAoAbrir(false);
            p.setOrdem("Emissão");
            // Filters are saved under "fatura".
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("fatura"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                gravaPesquisaAnterior("fatura", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }

    
    /**
     * Overload that uses Variaveis.filialPadrao.
     */
    public static Hashtable termoConsentimento(Object pai, boolean mostrarCadastro) {
        return termoConsentimento(pai, mostrarCadastro, Variaveis.filialPadrao);
    }


    /**
     * Lists consent terms of one filial, including inactive ones.
     */
    public static Hashtable termoConsentimento(Object pai, boolean mostrarCadastro, String filial) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando termo de consentimento");
        if (p != null) {
            if (mostrarCadastro){
                p.setTelaCadastro(TermoConsentimento.getModuloAcesso(), "Cadastro de Termo de Consentimento");
            }
            p.setSql("select mtc_codigo, mtc_descricao, mtc_inativo from termoconsentimento");
            p.removerCampos();
            p.adicionaCampo("mtc_codigo", "Código", 0, "", 2);
            p.adicionaCampo("mtc_descricao", "Descrição", 0, "", 2);
            // mtc_inativo is shown with the boolean-style type code.
            p.adicionaCampo("mtc_inativo", "Inativo", 5, "", 2);
            p.setFiltroInicial("Descrição", 2);
            p.setOrdem("Código");
            // The filial goes in unquoted.
            p.setFiltro("fil_codigo = " + filial);
            // "termoConsentimento" is shared with pesquisaLayoutTermoConsentimento.
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("termoConsentimento"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                gravaPesquisaAnterior("termoConsentimento", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }


    /**
     * Overload that uses Variaveis.filialPadrao.
     */
    public static Hashtable pesquisaLayoutTermoConsentimento(Object pai, boolean mostrarCadastro) {
        return pesquisaLayoutTermoConsentimento(pai, mostrarCadastro, Variaveis.filialPadrao);
    }


    /**
     * Lists active consent terms of one filial with the layout linked to each.
     */
    public static Hashtable pesquisaLayoutTermoConsentimento(Object pai, boolean mostrarCadastro, String filial) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando termo de consentimento");
        if (p != null) {
            if (mostrarCadastro) {
                p.setTelaCadastro(TermoConsentimento.getModuloAcesso(), "Cadastro de Termo de Consentimento");
            }
            // The WHERE is built into this SQL, and no setFiltro is called.
            StringBuilder buf = new StringBuilder("SELECT a.mtc_codigo, a.mtc_descricao, b.lay_codigo, b.lay_descricao");
            buf.append(" FROM termoconsentimento a ");
            // Left joins keep terms with no model or layout; a term with several models appears
            // once per model.
            buf.append(" LEFT JOIN modelotermoconsentimento c ON a.mtc_codigo = c.mtc_codigo and a.fil_codigo = c.fil_codigo ");
            buf.append(" LEFT JOIN layout b ON c.lay_codigo = b.lay_codigo AND a.fil_codigo = b.fil_codigo ");
            buf.append(" WHERE a.mtc_inativo = false ");
            // The filial goes in unquoted.
            buf.append(" AND a.fil_codigo = ").append(filial);
            p.setSql(buf.toString());
            p.removerCampos();
            p.adicionaCampo("a.mtc_codigo", "Código", 0, "", 2);
            p.adicionaCampo("a.mtc_descricao", "Descrição", 0, "", 2);
            p.adicionaCampo("b.lay_codigo", "Cod. Modelo", 0, "", 2);
            p.adicionaCampo("b.lay_descricao", "Modelo", 0, "", 2);
            p.setFiltroInicial("Descrição", 2);
            p.setOrdem("Código");
            // Same key as termoConsentimento.
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("termoConsentimento"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                gravaPesquisaAnterior("termoConsentimento", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }


    /**
     * Delegates with no apoiado code.
     */
    public static Hashtable loteapoio(Object pai, boolean executarAoAbrir) {
        return loteapoio(pai, executarAoAbrir, null);
    }


    /**
     * Lists support lots of the default filial, by client for filial type "A" and by convenio
     * otherwise.
     */
    public static Hashtable loteapoio(Object pai, boolean executarAoAbrir, String codigoApoiado) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando lotes de apoio");
        if (p != null) {
            StringBuilder bui = new StringBuilder("select a.lot_codigo, ");
            // The select branch must match the column branch below.
            if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A")) {
                bui.append("c.pac_codigo, c.pac_nome, ");
            } else {
                bui.append("b.con_codigo, b.con_fantasia, ");
            }
            bui.append("a.lot_datahora, a.lot_datahoratriagem ");
            bui.append("from loteapoio a ");
            bui.append("left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo ");
            bui.append("left join paciente c on a.fil_codigo = c.fil_codigo and a.pac_codigo = c.pac_codigo ");
            p.setSql(bui.toString());
            // The caller decides whether the query runs on opening.
            p.setExecutarAoAbrir(executarAoAbrir);
            p.removerCampos();
            p.adicionaCampo("a.lot_codigo", "Lote", 1, "", 3);
            if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A")) {
                p.adicionaCampo("a.pac_codigo", "Cód. Cliente", 1, "", 3);
                p.adicionaCampo("c.pac_nome", "Nome Cliente", 0, "", 2);
            } else {
                p.adicionaCampo("a.con_codigo", "Cód. Convênio", 1, "", 3);
                p.adicionaCampo("b.con_fantasia", "Nome Convênio", 0, "", 2);
            }
            p.adicionaCampo("a.lot_datahora", "Data/Hora", 4, "", 2);
            p.adicionaCampo("a.lot_datahoratriagem", "Data/Hora Recebimento", 4, "", 2);
            p.setFiltroInicial("Convênio", 2);
            bui.delete(0, bui.length());
            bui.append("a.fil_codigo = ");
            bui.append(Variaveis.filialPadrao);
            // For type "A", codigoApoiado is compared with pac_codigo; otherwise with con_codigo.
            // It is appended unquoted.
            if (!Funcoes.textoVazio(codigoApoiado)) {
                if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A")) {
                    bui.append(" and a.pac_codigo = ").append(codigoApoiado);
                } else {
                    bui.append(" and a.con_codigo = ").append(codigoApoiado);
                }
            }
            p.setFiltro(bui.toString());
            p.setOrdem("Data/Hora");
            // "loteapoio" is shared with loteApoioAlimentos.
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("loteapoio"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                gravaPesquisaAnterior("loteapoio", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }


    /**
     * Delegates with no lot code.
     */
    public static Hashtable loteFilial(Object pai, boolean executarAoAbrir) {
        return loteFilial(pai, executarAoAbrir, null);
    }


    /**
     * Lists CID-10 codes. There is no filial filter, and the query waits for the user.
     */
    public static Hashtable cid10(Object pai, boolean mostrarCadastro) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando CID-10");
        if(p != null) {
            if(mostrarCadastro)
                p.setTelaCadastro(Cid10.getModuloAcesso(), "Cadastro de CID-10");

            p.setSql("select c10_codigo, c10_descricao from cid10");
            p.removerCampos();
            // The code column is text, with 0 as the last code.
            p.adicionaCampo("c10_codigo", "Código", 0, "", 0);
            p.adicionaCampo("c10_descricao", "Descrição", 0, "", 2);
            p.setFiltroInicial("Descrição", 2);
            p.setOrdem("Código");
            p.setExecutarAoAbrir(false);
            // Filters are saved under "cid10".
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("cid10"));
            p.setVisible(true);
            if(p.selecionouRegistro()) {
                gravaPesquisaAnterior("cid10", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }


    /**
     * Lists species of the default filial.
     */
    public static Hashtable especie(Object pai, boolean mostrarCadastro) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando especie");
        if(p != null) {
            if(mostrarCadastro)
                p.setTelaCadastro(Especie.getModuloAcesso(), "Cadastro de especie");

            p.setSql("select epc_codigo, epc_descricao from especie");
            p.removerCampos();
            p.adicionaCampo("epc_codigo", "Código", 1, "", 3);
            p.adicionaCampo("epc_descricao", "Descrição", 0, "", 2);
            p.setFiltroInicial("Descrição", 2);
            p.setOrdem("Descrição");
            p.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
            // Filters are saved under "especie".
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("especie"));
            p.setVisible(true);
            if(p.selecionouRegistro()) {
                gravaPesquisaAnterior("especie", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }


    /**
     * Lists breeds of one species in the default filial.
     */
    public static Hashtable raca(Object pai, String especie, boolean mostrarCadastro) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando raça");
        if(p != null) {
            // The registration screen comes from the Especie class.
            if(mostrarCadastro)
                p.setTelaCadastro(Especie.getModuloAcesso(), "Cadastro de raça");

            p.setSql("select rac_codigo, rac_descricao from raca");
            p.removerCampos();
            p.adicionaCampo("rac_codigo", "Código", 1, "", 3);
            p.adicionaCampo("rac_descricao", "Descrição", 0, "", 2);
            p.setFiltroInicial("Descrição", 2);
            p.setOrdem("Descrição");
            // The species is quoted through literal. A null species gives epc_codigo = null, which
            // lists no breeds.
            p.setFiltro("fil_codigo = " + Variaveis.filialPadrao +
                             " and epc_codigo = " + literal(especie));
            // Filters are saved under "raca".
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("raca"));
            p.setVisible(true);
            if(p.selecionouRegistro()) {
                gravaPesquisaAnterior("raca", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }


    /**
     * Returns 3 when the label is found in the fixed list and 2 otherwise. The test is a substring
     * search: "CPF" gives 3 and "Nome" gives 2.
     */
    private static int validaCampoPesquisaPaciente(String defineCampoPesquisa){
        String camposSejaIgual = "Código, Nascimento, RG, CPF, CNPJ";

        if(camposSejaIgual.toString().contains(defineCampoPesquisa)){
            return 3;
        }else{
            return 2;
        }
    }


    /**
     * Lists the entities responsible for one patient in one filial, labelled Fiscal or
     * Responsável.
     */
    public static Hashtable responsavelPaciente(Object pai, String filial, String paciente, boolean mostrarCadastro) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando responsável");
        if(p != null) {
            if(mostrarCadastro)
                p.setTelaCadastro(Paciente.getModuloAcesso(), "Cadastro de cliente");

            // ent_tipo 'I', in any case, shows as 'Fiscal'; any other value shows as
            // 'Responsável'.
            p.setSql("select a.ent_codigo, b.ent_fantasia, b.ent_fone, b.ent_celular, b.ent_cargo, case when upper(b.ent_tipo) = upper('I') then 'Fiscal' else 'Responsável' end as tipoCadastro, b.ent_tipo " +
                    "from pacienteentidade a " +
                    "left join entidade b on a.fil_codigo = b.fil_codigo and a.ent_codigo = b.ent_codigo ");

            p.removerCampos();
            p.adicionaCampo("a.ent_codigo", "Código", 1, "", 3);
            p.adicionaCampo("ent_fantasia", "Nome", 0, "", 2);
            p.adicionaCampo("ent_fone", "Fone", 0, "", 2);
            p.adicionaCampo("ent_celular", "Celular", 0, "", 2);
            p.adicionaCampo("ent_cargo", "Cargo", 0, "", 2);
            p.adicionaCampo("tipoCadastro", "Tipo", 0, "", 3, 1);
            // ent_tipo is also added as a column, with 3 as the last code.
            p.adicionaCampo("ent_tipo", "ipo", 0, "", 3, 3);
            p.setFiltroInicial("Nome", 2);
            p.setOrdem("Nome");
            // Only links marked responsável whose pen_tipo is 'O' in any case. Filial and patient
            // are quoted through literal.
            p.setFiltro("a.pen_responsavel = true and a.fil_codigo = "+  literal(filial) +
                            " and a.pac_codigo = "+ literal(paciente) +
                            " and upper(a.pen_tipo) = upper('"+ "O" + "')");
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("responsavelpaciente"));
            p.setVisible(true);
            if(p.selecionouRegistro()) {
                gravaPesquisaAnterior("responsavelpaciente", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }


    /**
     * Lists payer name and CPF taken from the patients of one filial.
     */
    public static Hashtable pagador(Object pai, String filial) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando pagador");
        if(p != null) {
            // COALESCE falls back to the patient's own name or CPF when the payer field is null,
            // not when it is empty. The NULLIF tests drop rows where both name candidates, or both
            // CPF candidates, are null or empty. distinct folds repeats.
            p.setSql(" select a.nomePagador as nomePagador " +
                         "       ,a.cpfPagador as cpfPagador " +
                         "       ,a.nomePaciente as nomePaciente " +
                         "   from (select distinct COALESCE(pac_nomepagador, pac_nome) as nomePagador " +
                         "                        ,COALESCE(pac_cpfpagador, pac_cpf) as cpfPagador " +
                         "                        ,pac_nome as nomePaciente " +
                         "           from paciente " +
                         "          where fil_codigo = " + literal(filial) +
                         "            and NOT (NULLIF(pac_nomepagador, '') IS NULL AND NULLIF(pac_nome, '') IS NULL) " +
                         "            and NOT (NULLIF(pac_cpfpagador, '') IS NULL AND NULLIF(pac_cpf, '') IS NULL)) a ");

            p.removerCampos();
            p.adicionaCampo("nomePagador", "Pagador", 0, "", 2);
            p.adicionaCampo("cpfPagador", "CPF", 0, "", 3);
            p.adicionaCampo("nomePaciente", "Paciente", 0, "", 2);
            p.setFiltroInicial("Pagador", 2);
            p.setOrdem("Pagador");
            // Drops rows whose payer name is blank after trimming, such as an empty
            // pac_nomepagador that COALESCE kept.
            p.setFiltro(" LENGTH(TRIM(nomePagador)) > 0 ");
            // The query waits for the user; no filters are restored or stored.
            p.setExecutarAoAbrir(false);
            p.setVisible(true);
            if(p.selecionouRegistro()) {
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }


    /**
     * Lists budgets of the default filial; the columns depend on the filial type.
     */
    public static Hashtable orcamento(Object pai, boolean mostrarCadastro) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando orçamentos");
        if(p != null) {
            if(mostrarCadastro)
                p.setTelaCadastro(Orcamento.getModuloAcesso(), "Orçamentos");

            StringBuilder buf = new StringBuilder();
            buf.append(" select o.orc_codigo ");
            buf.append("       ,o.orc_datahora ");
            buf.append("       ,o.orc_solicitante ");
            // Type "C" adds CPF, birth date and physician; the physician and patient joins are
            // present for every type.
            if (Variaveis.tipoFilialPadrao.equals("C")) {
                buf.append("       ,p.pac_cpf");
                buf.append("       ,p.pac_datanasc");
                buf.append("       ,m.med_nome");
            }
            buf.append("       ,o.usr_codigo ");
            // Type "A" adds exam codes and descriptions from two database functions.
            if (Variaveis.tipoFilialPadrao.equals("A")) {
                buf.append("       ,pegacodigoexameorcamento(o.fil_codigo, o.orc_codigo) ");
                buf.append("       ,pegadescricaoexameorcamento(o.fil_codigo, o.orc_codigo) ");
            }
            buf.append("   from orcamento o");
            buf.append("   left join medico m");
            buf.append("   on");
            buf.append("   o.fil_codigo = m.fil_codigo");
            buf.append("   and o.med_conselho = m.med_conselho");
            buf.append("   and o.med_crm = m.med_crm");
            buf.append("   and o.med_uf = m.med_uf");
            buf.append("   left join paciente p");
            buf.append("   on");
            buf.append("   o.fil_codigo = p.fil_codigo");
            buf.append("   and o.pac_codigo = p.pac_codigo");

            p.setSql(buf.toString());
            p.removerCampos();
            p.adicionaCampo("o.orc_codigo", "Código", 1, "", 3);
            p.adicionaCampo("o.orc_datahora", "Data/Hora", 4, "", 3);
            // Type "V" labels the solicitante column "Animal".
            p.adicionaCampo("o.orc_solicitante", (Variaveis.tipoFilialPadrao.equals("V") ? "Animal" : "Solicitante"), 0, "", 2);
            if (Variaveis.tipoFilialPadrao.equals("C")) {
                p.adicionaCampo("p.pac_cpf", "CPF", 0, "###.###.###-##", 3);
                p.adicionaCampo("p.pac_datanasc", "Nascimento", 2, "", 3);
                p.adicionaCampo("m.med_nome", "Médico", 0, "", 2);
            }
            p.adicionaCampo("o.usr_codigo", "Usuário", 0, "", 2);
            if (Variaveis.tipoFilialPadrao.equals("A")) {
                p.adicionaCampo("pegacodigoexameorcamento(o.fil_codigo, o.orc_codigo)", "Código Exames", 0, "", 2);
                p.adicionaCampo("pegadescricaoexameorcamento(o.fil_codigo, o.orc_codigo)", "Descrição Exames", 0, "", 2);
                // "A" starts filtering by Solicitante; other types start with the code column,
                // with 3 as the second argument.
                p.setFiltroInicial("Solicitante", 2);
            } else {
                p.setFiltroInicial("Código", 3);
            }
            p.setOrdem("Código");
            p.setFiltro(" o.fil_codigo = " + Variaveis.filialPadrao);
            // Filters are saved under "orcamento".
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("orcamento"));
            p.setExecutarAoAbrir(false);
            p.setVisible(true);
            if(p.selecionouRegistro()) {
                gravaPesquisaAnterior("orcamento", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }


    /**
     * Lists the layout/methodology pairs with age ranges configured for one exam and material in
     * the default filial.
     */
    public static Hashtable metodologiasExameMaterial(Object pai, String codigoExame, Integer codigoMaterial) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando metodologias do exame");
        if(p != null) {
            StringBuilder buf = new StringBuilder();
            buf.append(" select lay.lay_codigo ");
            buf.append("       ,lay.lay_descricao ");
            buf.append("       ,met.met_codigo ");
            buf.append("       ,met.met_descricao ");
            buf.append("       ,ela.ela_idadeini ");
            buf.append("       ,ela.ela_idadeinitipo ");
            buf.append("       ,ela.ela_idadefim ");
            buf.append("       ,ela.ela_idadefimtipo ");
            buf.append("   from examelayoutmetodo ela ");
            // Inner joins, so a pair whose methodology or layout is missing is not listed.
            buf.append("   join metodologia met on ela.fil_codigo = met.fil_codigo and ela.met_codigo = met.met_codigo ");
            buf.append("   join layout lay on ela.fil_codigo = lay.fil_codigo and ela.lay_codigo = lay.lay_codigo  ");
            p.setSql(buf.toString());
            p.removerCampos();
            p.adicionaCampo("lay_codigo", "Layout", 1, "", 3);
            p.adicionaCampo("lay_descricao", "Descrição Layout", 0, "", 2);
            p.adicionaCampo("met_codigo", "Metodologia", 1, "", 3);
            p.adicionaCampo("met_descricao", "Descrição", 0, "", 2);
            p.adicionaCampo("ela_idadeini", "Idade Inicial", 1, "", 0);
            p.adicionaCampo("ela_idadefim", "Idade Final", 1, "", 1);
            p.setFiltroInicial("Descrição", 2);
            p.setOrdem("Descrição");
            // With ("X1", 2) this gives ela.exa_codigo = upper('X1') and ela.mco_codigo = 2. A
            // null material appends the word null, which matches no row.
            p.setFiltro(" ela.fil_codigo = " + Variaveis.filialPadrao
                            + " and ela.exa_codigo = upper(" + literal(String.valueOf(codigoExame)) + ")"
                            + " and ela.mco_codigo = " + codigoMaterial);
            // No filters are restored or stored.
            p.setVisible(true);
            if(p.selecionouRegistro()) {
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }


    /**
     * Lists filial lots with date and station, optionally a single lot code.
     */
    public static Hashtable loteFilial(Object pai, boolean executarAoAbrir, String codigo) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando lotes de filiais");
        if(p != null) {
            StringBuilder bui = new StringBuilder();
            bui.append("select a.fil_codigo, a.lfi_codigo, a.lfi_datahora, b.est_descricao ");
            bui.append("from lotefilial a ");
            // Stations are joined on est_codigo only.
            bui.append(" left join estacoes b on a.est_codigo = b.est_codigo ");

            p.setSql(bui.toString());
            p.setExecutarAoAbrir(executarAoAbrir);
            p.removerCampos();
            p.adicionaCampo("a.fil_codigo", "Fil.", 1, "", 3);
            p.adicionaCampo("a.lfi_codigo", "Lote", 1, "", 3);
            p.adicionaCampo("a.lfi_datahora", "Data/Hora", 4, "", 3);
            p.adicionaCampo("b.est_descricao", "Estação", 0, "", 2);
            p.setFiltroInicial("Lote", 3);

            bui.delete(0, bui.length());
            // Without a code the filter is empty, so lots of every filial are listed. A code is
            // quoted through literal.
            if (!Funcoes.textoVazio(codigo))
                bui.append("lfi_codigo = ").append(literal(codigo));
            p.setFiltro(bui.toString());
            // Sorted by the "Fil." label.
            p.setOrdem("Fil.");
            // Filters are saved under "lotefilial".
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("lotefilial"));
            p.setVisible(true);
            if(p.selecionouRegistro()) {
                gravaPesquisaAnterior("lotefilial", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }


    /**
     * Lists exams and materials of one external lab in the default filial.
     */
    public static Hashtable exameExternoEvtevex(Object pai, String codigoLabExterno) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando exames Evtevex");
        if(p != null) {

            StringBuilder buf = new StringBuilder( "select a.exa_codigo, b.exa_descricao, a.emc_descricaomaterial, b.exa_sinonimo, a.mco_codigo from examematcoletajalis a ");
            // The left join matches on filial, exam and lab.
            buf.append("left join examesjalis b on a.fil_codigo=b.fil_codigo and a.exa_codigo=b.exa_codigo and a.lae_codigo=b.lae_codigo ");

            p.setSql(buf.toString());
            p.removerCampos();
            p.adicionaCampo("a.exa_codigo", "Código", 0, "", 2);
            p.adicionaCampo("exa_descricao", "Descrição", 0, "", 2);
            p.adicionaCampo("emc_descricaomaterial", "Material", 0, "", 2);
            p.adicionaCampo("exa_sinonimo", "Sinônimo", 0, "", 2);
            p.adicionaCampo("a.mco_codigo", "Cód.Material", 1, "", 3);
            p.setFiltroInicial("Descrição", 2);

            buf.delete(0, buf.length());
            buf.append("a.fil_codigo = ");
            buf.append(Variaveis.filialPadrao);
            // The lab code is quoted through literal.
            buf.append(" and a.lae_codigo = ").append(literal(codigoLabExterno));

            p.setFiltro(buf.toString());
            p.setOrdem("Descrição");
            p.setExecutarAoAbrir(false);
            // Filters are saved under "exameexternojalis".
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("exameexternojalis"));
            p.setVisible(true);
            if(p.selecionouRegistro()) {
                gravaPesquisaAnterior("exameexternojalis", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }


    /**
     * Lists support lots of the default filial by convenio, whatever the filial type, optionally
     * for a single convenio.
     */
    public static Hashtable loteApoioAlimentos(Object pai, boolean executarAoAbrir, String codigoApoiado) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando lotes de apoio");
        if (p != null) {

            StringBuilder bui = new StringBuilder("select a.lot_codigo, ");
            bui.append("b.con_codigo, b.con_fantasia, ");
            bui.append("a.lot_datahora ");
            bui.append("from loteapoio a ");
            bui.append("left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo ");
            // The patient join is present though no patient column is selected.
            bui.append("left join paciente c on a.fil_codigo = c.fil_codigo and a.pac_codigo = c.pac_codigo ");

            p.setSql(bui.toString());
            p.setExecutarAoAbrir(executarAoAbrir);
            p.removerCampos();
            p.adicionaCampo("a.lot_codigo", "Lote", 1, "", 3);
            p.adicionaCampo("a.con_codigo", "Cód. Convênio", 1, "", 3);
            p.adicionaCampo("b.con_fantasia", "Nome Convênio", 0, "", 2);
            p.adicionaCampo("a.lot_datahora", "Data/Hora", 4, "", 2);
            p.setFiltroInicial("Conv?nio", 2);

            bui.delete(0, bui.length());
            bui.append("a.fil_codigo = ");
            bui.append(Variaveis.filialPadrao);

            if (!Funcoes.textoVazio(codigoApoiado)) {
                // Unlike loteapoio, the convenio code is quoted through literal.
                bui.append(" and a.con_codigo = ").append(literal(codigoApoiado));
            }
            p.setFiltro(bui.toString());
            p.setOrdem("Data/Hora");
            // Shares "loteapoio" with loteapoio.
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("loteapoio"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                gravaPesquisaAnterior("loteapoio", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }


    /**
     * Lists unreversed external lots of one lab in the default filial.
     */
    public static Hashtable loteExterno(Object pai, String codigoLaboratorio) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando lote externo");
        if(p != null) {
            StringBuilder sql = new StringBuilder();
            sql.append("select distinct a.lex_codigo, a.lex_datahora, b.lae_descricao, a.usr_codcriacao, a.fil_codigo ");
            sql.append("  from loteexterno a ");
            // The inner join keeps only lots with at least one requisition; distinct folds the
            // one-row-per-requisition output.
            sql.append("       join loteexternorequisicao c on a.fil_codigo = c.fil_codigo and a.lae_codigo = c.lae_codigo and a.lex_codigo = c.lex_codigo " );
            sql.append("  left join labexterno b on a.fil_codigo = b.fil_codigo and a.lae_codigo = b.lae_codigo ");
            // The WHERE is built into the SQL and no setFiltro is called; the lab code is quoted
            // through literal.
            sql.append("where a.lae_codigo = " + literal(codigoLaboratorio));
            sql.append("  and a.fil_codigo = ").append(Variaveis.filialPadrao);
            // Lots with a reversal date are left out.
            sql.append("  and a.lex_dataestorno is null ");
            p.setSql(sql.toString());
            p.removerCampos();
            p.adicionaCampo("lex_codigo", "Código", 1, "", 3);
            p.adicionaCampo("lex_datahora", "Data/Hora", 4, "", 3);
            p.adicionaCampo("lae_descricao", "Laboratório", 0, "", 2);
            p.adicionaCampo("usr_codcriacao", "Usuário", 0, "", 2);
            p.setFiltroInicial("Laboratório", 2);
            p.setOrdem("Laboratório");
            // Filters are saved under "loteexterno".
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("loteexterno"));
            p.setVisible(true);
            if(p.selecionouRegistro()) {
                gravaPesquisaAnterior("loteexterno", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }
}
