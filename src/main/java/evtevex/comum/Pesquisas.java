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

public class Pesquisas {

	/**
	 * User parameter key that turns keeping the last advanced search on or off.
	 */
	public static final String MANTER_PESQUISA = "Pesquisa.manterPesquisa";

	/**
	 * Filters kept per search key for the whole run, shared by every window that opens the same
	 * search. The map stores whatever list the form hands back; no copy is made here.
	 */
	private static Hashtable<String, ArrayList<SelecaoPesquisaAvancada>> pesquisaAnterior; // mantém a última pesquisa realizada (Filtros Selecionados) e recarrega ao abrir novamente a mesma
	
	static {
		pesquisaAnterior = new Hashtable<String, ArrayList<SelecaoPesquisaAvancada>>();
	}
	
	// valida se deve retornar a pesquisa avançada utilizada anteriormente
	private static ArrayList<SelecaoPesquisaAvancada> validaPesquisaAnterior(String pesquisa) {
		ArrayList<SelecaoPesquisaAvancada> retorno = null;
		// Returns null when the key was never stored, when the user parameter to keep searches is
		// off, or when the stored list is empty, so the form opens without archived filters.
		if ((pesquisaAnterior.containsKey(pesquisa)) && (StringUtil.getBoolean(ParametrosUsuarios.getValor(Pesquisas.MANTER_PESQUISA), "manterPesquisa"))) {
			retorno = !pesquisaAnterior.get(pesquisa).isEmpty() ? pesquisaAnterior.get(pesquisa) : null;
		}
		
		return retorno;
	}
	
	// se o parâmetro de manter a pesquisa estiver ativo, guarda o último filtro da pesquisa utilizado
	private static void gravaPesquisaAnterior(String pesquisa, ArrayList<SelecaoPesquisaAvancada> pesquisaUtilizada) {
		// A null list is not stored, so the earlier entry for the key survives. An empty list is
		// stored, but validaPesquisaAnterior later treats it as nothing.
		if ((pesquisaUtilizada != null) && (StringUtil.getBoolean(ParametrosUsuarios.getValor(Pesquisas.MANTER_PESQUISA), "manterPesquisa"))) {
			pesquisaAnterior.put(pesquisa, pesquisaUtilizada);
		}
	}
	
	public static Hashtable baixaAutorizacaoDebito(Object pai, boolean mostrarCadastro) {
		FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando baixas");
		
		if (p != null) {
			if (mostrarCadastro) {
				p.setTelaCadastro(Baixa.getModuloAcesso(), "Baixas");
			}			
			
			// distinct keeps one row per baixa even when it is linked to several cash entries.
			StringBuilder where = new StringBuilder();			
			where.append(" select distinct bxa.bxa_codigo, ");
			where.append("        bxa.bxa_datahora, ");
			where.append("        bxa.bxa_quantidadetitulos, ");			
			where.append("        bxa.bxa_valortotal ");				
			where.append("   from baixa bxa ");
			where.append("   left join baixalanctocaixa blc on (bxa.fil_codigo = blc.fil_codigo and bxa.bxa_codigo = blc.bxa_codigo) ");
			where.append("   left join lanctocaixa lcx on (blc.fil_codigo = lcx.fil_codigo and blc.lcx_codigo = lcx.lcx_codigo and blc.est_codigo = lcx.est_codigo) ");
			
			p.setSql(where.toString());
			p.removerCampos();
			
			p.adicionaCampo("bxa.bxa_codigo", "Código", 1, "", 2);			
			p.adicionaCampo("bxa_datahora", "Data", 4, "", 3);
			p.adicionaCampo("bxa_quantidadetitulos", "Qtde Títulos", 1, "", 3);
			p.adicionaCampo("bxa_valortotal", "Valor Total", 1, "", 3);
			
			p.setFiltroInicial("Código", 2);
			p.setOrdem("Código");
			// Conditions on lcx columns are false when the left join finds no cash entry, so only
			// baixas with at least one cash entry that is not in situation 'C' and has payment
			// type 'Z' are listed.
			p.setFiltro("lcx.lcx_situacao <> 'C' and lcx.lcx_tipopagamento = upper('Z') and bxa.fil_codigo = " + Variaveis.filialPadrao);
			p.setExecutarAoAbrir(false);
			// Saved filters must be handed over before setVisible, since the selection is read as
			// soon as setVisible returns.
			p.setPesquisaAvancadaArquivada(Pesquisas.validaPesquisaAnterior("baixa"));
			p.setVisible(true);
			
			// Returns the chosen row; null when the form could not be created or nothing was
			// selected.
			if (p.selecionouRegistro()) {
				// Filters are saved only when a record was picked; closing without a choice keeps
				// the previously saved filters.
				Pesquisas.gravaPesquisaAnterior("baixa", p.getPesquisaAvancadaArquivada());
				return p.getRegistroSelecionado();
			}
		}
		return null;
	}
	
	public static Hashtable categoriaDeProduto(Object pai, boolean mostrarCadastro) {
		// Without an explicit branch the search uses the default branch.
		return categoriaDeProduto(pai, mostrarCadastro, Variaveis.filialPadrao);
	}
	
	public static Hashtable categoriaDeProduto(Object pai, boolean mostrarCadastro, String filial) {
		FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando Categoria de Produtos");
		if (p != null) {
			if (mostrarCadastro) {
				p.setTelaCadastro(CategoriaProduto.getModuloAcesso(), "Cadastro de Categoria de Produtos");
			}
			
			p.setSql("select cpl_codigo, cpl_descricao from  categoriaprodutoalimentos");
			p.removerCampos();
			p.adicionaCampo("cpl_codigo", "Código", 1, "", 3);
			p.adicionaCampo("cpl_descricao", "Descrição", 0, "", 2);
			
			p.setFiltroInicial("Descrição", 2);
			// An empty filial falls back to the default branch, so callers may pass null or "".
			p.setFiltro("fil_codigo = " + (Funcoes.textoVazio(filial) ? Variaveis.filialPadrao : filial));
			p.setOrdem("Descrição");
			p.setPesquisaAvancadaArquivada(Pesquisas.validaPesquisaAnterior("categoriaprodutoalimentos"));
			p.setVisible(true);
			if (p.selecionouRegistro()) {
				Pesquisas.gravaPesquisaAnterior("categoriaprodutoalimentos", p.getPesquisaAvancadaArquivada());
				return p.getRegistroSelecionado();
			}
		}
		return null;
	}
	
	public static Hashtable produto(Object pai, boolean mostrarCadastro) {
		return produto(pai, mostrarCadastro, Variaveis.filialPadrao);
	}
	
	public static Hashtable produto(Object pai, boolean mostrarCadastro, String filial) {
		FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando de Produtos");
		if (p != null) {
			if (mostrarCadastro) {
				p.setTelaCadastro(CadastroProdutos.getModuloAcesso(), "Cadastro de Produtos");
			}
			
			p.setSql("select pal_codigo, pal_descricao, cpl.cpl_descricao, cpl.cpl_codigo from  produtoalimentos pal left join categoriaprodutoalimentos cpl on pal.fil_codigo = cpl.fil_codigo and pal.cpl_codigo = cpl.cpl_codigo");
			p.removerCampos();
			p.adicionaCampo("pal_codigo", "Código", 1, "", 3);
			p.adicionaCampo("pal_descricao", "Descrição", 0, "", 2);
			p.adicionaCampo("cpl.cpl_descricao", "Categoria", 0, "", 2);
			p.adicionaCampo("cpl.cpl_codigo", "Código Categoria", 1, "", 3, 3, true, true);
			
			p.setFiltroInicial("Descrição", 2);
			p.setFiltro("pal.fil_codigo = " + (Funcoes.textoVazio(filial) ? Variaveis.filialPadrao : filial));
			p.setOrdem("Descrição");
			p.setPesquisaAvancadaArquivada(Pesquisas.validaPesquisaAnterior("produtoalimentos"));
			p.setVisible(true);
			if (p.selecionouRegistro()) {
				Pesquisas.gravaPesquisaAnterior("produtoalimentos", p.getPesquisaAvancadaArquivada());
				return p.getRegistroSelecionado();
			}
		}
		return null;
	}

	public static Hashtable cidade(Object pai, boolean mostrarCadastro) {
		return cidade(pai, mostrarCadastro, Variaveis.filialPadrao);
	}
	
	public static Hashtable cidade(Object pai, boolean mostrarCadastro, String filial) {
		FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando cidades");
		if (p != null) {
			if (mostrarCadastro) {
				p.setTelaCadastro(Cidade.getModuloAcesso(), "Cadastro de cidades");
			}			
			
			p.setSql("select cid_codigo, cid_nome, cid_uf, cid_codigoibge from cidades");
			p.removerCampos();
			p.adicionaCampo("cid_codigo", "Código", 1, "", 3);
			p.adicionaCampo("cid_nome", "Nome", 0, "", 2);
			p.adicionaCampo("cid_uf", "Estado", 0, "", 3);
			p.adicionaCampo("cid_codigoibge", "Código IBGE", 1, "", 3);
			
			p.setFiltroInicial("Nome", 2);
			p.setFiltro("fil_codigo = " + (Funcoes.textoVazio(filial) ? Variaveis.filialPadrao : filial));
			p.setOrdem("Nome");
			p.setPesquisaAvancadaArquivada(Pesquisas.validaPesquisaAnterior("cidade"));
			p.setVisible(true);
			
			if (p.selecionouRegistro()) {
				Pesquisas.gravaPesquisaAnterior("cidade", p.getPesquisaAvancadaArquivada());
				return p.getRegistroSelecionado();
			}
		}
		return null;
	}
	
	public static Hashtable tituloAvisoCobranca(Object pai) {
		FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando Títulos em Aviso de Cobrança");
		
		if (p != null) {			
			// SQL que traz todos os dados
			StringBuilder buf = new StringBuilder();
			
			buf.append(" select rpg.rpg_codigo as rpg_codigo ");			
			buf.append("       ,cad.razao_social as razao_social");
			buf.append("       ,rpg.rpg_numerodocumento as rpg_numerodocumento ");
			buf.append("       ,rpg.rpg_vencimento as rpg_vencimento ");
			buf.append("       ,rpg.rpg_datahora as rpg_datahora ");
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
			
			p.setFiltroInicial("Razão Social", 2);
			p.setOrdem("Razão Social");
			// The derived table cad is joined with a comma, so these equalities are its only join
			// condition. Dropping them turns the query into a cross product of every title with
			// every cad row.
			p.setFiltro("rpg.fil_codigo = " + Variaveis.filialPadrao + " and rpg.fil_codigo = cad.fil_codigo and rpg.rpg_codigo = cad.rpg_codigo and rpg.rpg_situacao = upper('V') ");
			// Uses the same "titulos" key as titulo(), so filters saved on either screen are
			// offered on the other. Use a separate key to keep them apart.
			p.setPesquisaAvancadaArquivada(Pesquisas.validaPesquisaAnterior("titulos"));
			p.setVisible(true);
			
			if (p.selecionouRegistro()) {
				Pesquisas.gravaPesquisaAnterior("titulos", p.getPesquisaAvancadaArquivada());
				return p.getRegistroSelecionado();
			}
		}
		return null;
	}
	
	public static Hashtable solicitacaoTubos(Object pai) {
		FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando Solicitações de Tubos");
		if (p != null) {
			StringBuilder buf = new StringBuilder();

			// Inner join: requests whose setor has no match in the same branch are left out.
			buf.append(" select sso.sso_codigo, sso.sso_datahora, sso.usr_codigo, sso.set_codigo, set.set_descricao ");
			buf.append("   from solicitarsoroteca sso ");
			buf.append("   join setores set on sso.fil_codigo = set.fil_codigo and sso.set_codigo = set.set_codigo ");

			p.setSql(buf.toString());
			p.removerCampos();
			p.adicionaCampo("sso.sso_codigo", "Código", 1, "", 3);
			p.adicionaCampo("sso.sso_datahora", "Data/Hora.", 4, "", 0);
			p.adicionaCampo("sso.usr_codigo", "Usuário", 0, "", 3);
			p.adicionaCampo("sso.set_codigo", "Cód. Setor", 1, "", 3);
			p.adicionaCampo("set.set_descricao", "Desc. Setor", 0, "", 0);
			
			p.setOrdem("Código");
			// Lists only requests that are neither cancelled nor delivered. This search neither
			// loads nor saves earlier filters.
			p.setFiltro(" sso.sso_datahoracancelamento IS NULL and sso.sso_datahoraentrega IS NULL ");
			p.setVisible(true);
			
			if (p.selecionouRegistro()) {
				return p.getRegistroSelecionado();
			}
		}
		return null;
	}
	
	public static Hashtable titulo(Object pai, boolean mostrarCadastro) {
		FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando Títulos");
		
		if (p != null) {
			if (mostrarCadastro) {
				p.setTelaCadastro(ReceberPagar.getModuloAcesso(), "Cadastro de Títulos");
			}			
			
			// SQL que traz todos os dados
			StringBuilder buf = new StringBuilder();

			buf.append(" select rpg.rpg_codigo as rpg_codigo ");			
			buf.append("       ,cad.razao_social as razao_social");
			buf.append("       ,rpg.rpg_numerodocumento as rpg_numerodocumento ");
			buf.append("       ,rpg.rpg_datahora as rpg_datahora ");
			buf.append("       ,rpg.rpg_vencimento as rpg_vencimento ");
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
			// Situations without a label show as an empty string.
			buf.append("       \t\t\t ELSE '' END AS baixaSituacao");
			buf.append("       ,cad.bxa_datahora ");
			buf.append("       ,rpg_valor as rpg_valor ");
			buf.append("       ,rpg_valortotal as rpg_valortotal ");
			buf.append("   from receberpagar rpg ");
			// Name comes from paciente for type 'P', from convenios for 'O', and from entidade for
			// any other type, including null.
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
			buf.append("           left join baixareceberpagar b on (rpg.fil_codigo = b.fil_codigo and rpg.rpg_codigo = b.rpg_codigo) ");
			// The baixa is joined only when the title is not 'A', so open titles show no payment
			// date. A title linked to several baixas appears once per baixa.
			buf.append("           left join baixa bx on (b.fil_codigo = bx.fil_codigo and b.bxa_codigo = bx.bxa_codigo and rpg_situacao != 'A') ");
			buf.append("           left join entidade ent on rpg.fil_codigo = ent.fil_codigo and rpg.ent_codigo = ent.ent_codigo ");
			buf.append("           left join paciente pac on rpg.fil_codigo = pac.fil_codigo and rpg.pac_codigo = pac.pac_codigo ");
			buf.append("           left join convenios con on rpg.fil_codigo = con.fil_codigo and rpg.con_codigo = con.con_codigo) cad ");			
			
			// Titles use setSqlTitulos instead of setSql.
			p.setSqlTitulos(buf.toString());
			p.removerCampos();
			
			p.adicionaCampo("rpg.rpg_codigo", "Código", 1, "", 3);
			p.adicionaCampo("cad.razao_social", "Razão Social", 0, "", 2);
			p.adicionaCampo("rpg.rpg_numerodocumento", "Número Doc.", 0, "", 2);
			p.adicionaCampo("rpg.rpg_datahora", "Dt. Cadastro", 4, "", 3);
			p.adicionaCampo("rpg.rpg_vencimento", "Vencimento", 2, "", 3);
			p.adicionaCampo("cad.rpg_situacao", "Situação", 0, "", 2, 1, true, false);
			p.adicionaCampo("cad.bxa_datahora", "Dt. Pagamento", 4, "", 3, 1, true, false);
			p.adicionaCampo("rpg.rpg_valor", "Valor", 1, "", 3);
			p.adicionaCampo("rpg.rpg_valortotal", "Valor Total", 1, "", 3);			
			
			p.setFiltroInicial("Razão Social", 2);
			p.setOrdem("Razão Social");
			// As in tituloAvisoCobranca, the link between rpg and the derived table cad lives only
			// in this filter, not in the FROM clause.
			StringBuilder bufWhere = new StringBuilder("rpg.fil_codigo = " + Variaveis.filialPadrao + " and rpg.fil_codigo = cad.fil_codigo and rpg.rpg_codigo = cad.rpg_codigo ");
			// Titles in situation X, R or N never appear here.
			bufWhere.append("and rpg.rpg_situacao NOT IN (upper('X'), upper('R'), upper('N')) ");
			
			p.setFiltro(bufWhere.toString());
			p.setPesquisaAvancadaArquivada(Pesquisas.validaPesquisaAnterior("titulos"));
			p.setExecutarAoAbrir(false);
			p.setVisible(true);			
			if (p.selecionouRegistro()) {
				Pesquisas.gravaPesquisaAnterior("titulos", p.getPesquisaAvancadaArquivada());
				return p.getRegistroSelecionado();
			}
		}
		return null;
	}
}
