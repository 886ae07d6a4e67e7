/*
 * A report form that compares what a health plan pays for each exam, taken from its price table,
 * with what the selected external labs charge for the same exam and material. When the user
 * prints, the form checks the filter choices and builds two SQL queries with one select list. The
 * first query reads the general price detail. The second reads per-methodology price detail and
 * runs only when the methodology-pricing setting is on, before the first. The rows are merged into
 * a ListaDados keyed by exam and material, sorted by the chosen order and copied into a grid
 * model. A report layout stored in the database then renders that model in a preview inside the
 * form's central panel.
 */
package evtevex.laboratorio.relatorios.apoio;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RelatorioComparativoPrecoConvenio extends FrmRelPadrao
{

	/**
	 * Filter keys. Each one names a filter widget, and the same keys label the values in the
	 * variable map passed to the report generator.
	 */
	private final String FILTRO_FILIAL = "filtroFilial";
	private final String FILTRO_CONVENIO = "filtroConvenio";
	private final String FILTRO_LAB_EXTERNO = "filtroLabExterno";
	private final String FILTRO_VALOR_MENOR = "filtroValorMenor";
	private final String FILTRO_ORDEM = "filtroOrdem";
	/**
	 * Labels for the order combo. They are compared by string equality when the data is sorted, so
	 * changing a label changes which sort applies; index 0 is the default choice.
	 */
	private final String[] ordem = { "Código", "Descrição", "Código AMB" };

	/**
	 * Grid columns and the keys read from every result row through getObject, so each name must
	 * match an alias in both select lists. JDBC matches column labels without regard to case,
	 * which lets "prazoExameLabExterno" find the alias "prazoexamelabexterno". The branch columns
	 * from Constantes come first.
	 */
	protected final static String campos[] = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[]
	{
	"codigoExame",
	"descricaoExame",
	"sexoExame",
	"materialPadraoExame",
	"horaEntradaExame",
	"horaSaidaExame",
	"filtroExame",
	"proibidoExame",
	"diagnosticoExame",
	"interferenciaExame",
	"sinonimoExame",
	"salvaParcialExame",
	"idadeMaximaExame",
	"idadeMinimaExame",
	"tipoIdadeMaximaExame",
	"tipoIdadeMinimaExame",
	"proibidoWebExame",
	"quantidadeAmostrasExame",
	"materialPadraoExame",
	"preaparoExame",
	"inadequadaExame",
	"codigoPrazoEntrega",
	"codigoMetodologia",
	"ordemExame",
	"paginaExame",
	"cbhpmExame",
	"ambExame",
	"conservacaoExame",
	"diasConservacaoExame",
	"temperaturaInicialExame",
	"temperaturaFinalExame",
	"referenciaExame",
	"procedimentoExame",
	"solicitarJejumExame",
	"solicitarMedicamentoExame",
	"solicitarDUMExame",
	"solicitarTempoDiureseExame",
	"instrucaoColetaExame",
	"marcarExternoExame",
	"descricaoPrazoEntrega",
	"rotinaPrazoEntrega",
	"diasPrazoEntrega",
	"horaEntradaPrazoEntrega",
	"horaSaidaPrazoEntrega",
	"descricaoMetodologia",
	"codigoMaterialColetado",
	"descricaoMaterialColetado",
	"solicitarMaterialMaterialColetado",
	"abreviaturaMaterialColetado",
	"codigoSetor",
	"descricaoSetor",
	"responsavelSetor",
	"corSetor",
	"siglaSetor",
	"codigoUsuario",
	"nomeUsuario",
	"codigoTabelaPreco",
	"descricaoTabelaPreco",
	"valorCHTabelaPreco",
	"moedaTabelaPreco",
	"codigoAmbTabelaPrecoExame",
	"valorCHTabelaPrecoExame",
	"valorTabelaPrecoExame",
	"percentualTabelaPrecoExame",
	"custoTabelaPrecoExame",
	"porteTabelaPrecoExame",
	"valorPorteTabelaPrecoExame",
	"valorUCOTabelaPrecoExame",
	"proibidoTabelaPrecoExame",
	"codigoConvenio",
	"razaoSocialConvenio",
	"fantasiaConvenio",
	"cnpjConvenio",
	"tipoPagamentoConvenio",
	"faturarFaltaMaterialConvenio",
	"habilitarDescontoConvenio",
	"multaConvenio",
	"moraConvenio",
	"faturarFiliaisConvenio",
	"quantidade1ViaConvenio",
	"numeroExamesConvenio",
	"viasFaturaConvenio",
	"imprimirBloquetoConvenio",
	"quantidade2ViaConvenio",
	"tipoCalculoFaturaConvenio",
	"percentualBalcaoConvenio",
	"cobrarExameBalcaoConvenio",
	"inscricaoEstadualConvenio",
	"titularDependenteConvenio",
	"mascaraCarteiraConvenio",
	"contatoConvenio",
	"obrigaMatriculaConvenio",
	"cepConvenio",
	"complementoConvenio",
	"enderecoConvenio",
	"cepCobrancaConvenio",
	"complementoCobrancaConvenio",
	"enderecoCobrancaConvenio",
	"faxConvenio",
	"reajusteConvenio",
	"foneConvenio",
	"valorFilmeConvenio",
	"valorCHConvenio",
	"siteConvenio",
	"email2Convenio",
	"email1Convenio",
	"tipoCalculoCHConvenio",
	"inscricaoMunicipalConvenio",
	"percentualBonusConvenio",
	"senhaWebConvenio",
	"percentualAcrescimoConvenio",
	"proibidoWebConvenio",
	"obrigaValidadeGuiaConvenio",
	"obrigaGuiaConvenio",
	"diasValidadeGuia",
	"ordemFaturaConvenio",
	"cobrarMateriaisConvenio",
	"valorExameLabExterno",
	"prazoExameLabExterno",
	"codigoLabExterno",
	"descricaoLabExterno",
	"codigoMetodologia",

	"enderecoCobrancaConvenio",
	"numeroEnderecoConvenio",
	"numeroEnderecoCobrancaConvenio",

	"tipoLogradouroConvenio",
	"tipoLogradouroCobrancaConvenio" });

	/**
	 * Builds the filter panel: one list each for branch, health plan and external lab, plus an
	 * order combo and a price check box. The plan and lab lists only offer rows of the default
	 * branch.
	 */
	public RelatorioComparativoPrecoConvenio()
	{
		montaBarraDescricao("Relatório comparativo de preços por convênio", "Listagem das diferenças de preços dos exames entre o laborátorio e o lab. apoio", "relatorios/rel_tab_preco_comparativo_convenio.jpg");
		// The form is registered as its own report listener, and imprimirPressionado below is the
		// overridden callback.
		adicionaRelatorioListener(this);

		adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1, new String[]
		{ "fil_codigo", "fil_descricao" }, new String[]
		{ "Código", "Descrição" }, new int[]
		{ 70, 0 });

		adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios", "fil_codigo = "+Variaveis.filialPadrao, 1, new String[]
		{ "con_codigo", "con_fantasia" }, new String[]
		{ "Código", "Fantasia" }, new int[]
		{ 70, 0 });

		adicionaItemFiltro(FILTRO_LAB_EXTERNO, "Lab. Externo", "labexterno", "fil_codigo = "+Variaveis.filialPadrao, 1, new String[]
		{ "lae_codigo", "lae_descricao" }, new String[]
		{ "Código", "Descrição" }, new int[]
		{ 70, 0 });

		adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);
		adicionaFiltroCheck(FILTRO_VALOR_MENOR, "Exames acima da tabela", false);

		// The same column list feeds the column configurator and the grid model built at print
		// time.
		setCamposConfigurador(campos);
		setModuloAcesso(getModuloAcesso());
		setModuloConfigurar(getModuloConfigurar());
	}

	/**
	 * Validates the filters, then runs the queries and merges their rows. It sorts the merged
	 * data, fills the grid and opens the report preview. Each path that ends without opening the
	 * preview turns the print button back on. Once the preview opens, its close action turns the
	 * button back on instead.
	 */
	@Override
	public void imprimirPressionado()
	{
		// Exactly one health plan is required: this test rejects none, and the next one rejects
		// more than one.
		if (getSelecionadosFiltro(FILTRO_CONVENIO, 0) == null || getSelecionadosFiltro(FILTRO_CONVENIO, 0).length == 0) {
			Funcoes.mensagem(this, "Selecione pelo menos um convênio.", Funcoes.MENSAGEM_AVISO);
			habilitaBotaoImprimir(true);
			return;
		}

		if (getSelecionadosFiltro(FILTRO_CONVENIO, 0).length > 1) {
			Funcoes.mensagem(this, "Selecione apenas um convênio.", Funcoes.MENSAGEM_AVISO);
			habilitaBotaoImprimir(true);
			return;
		}

		// At least one external lab is required, so the lab condition in the where clause below is
		// always present.
		if (getSelecionadosFiltro(FILTRO_LAB_EXTERNO, 0) == null || getSelecionadosFiltro(FILTRO_LAB_EXTERNO, 0).length == 0) {
			Funcoes.mensagem(this, "Selecione pelo menos um laboratório externo.", Funcoes.MENSAGEM_AVISO);
			habilitaBotaoImprimir(true);
			return;
		}

		// The wait cursor stays until the method ends. The reset at the bottom runs after both the
		// normal path and the catch block.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try {
			// One statement serves both data queries and the layout lookup, so each ResultSet is
			// read fully before the next query runs on it.
			Statement st = Conexao.getStatement();
			StringBuilder bufNormal = new StringBuilder();
			StringBuilder bufMetodologia = new StringBuilder();
			// buf first holds the select list shared by both queries. It is then cleared and
			// reused for the shared where clause, then for the layout query, and finally for the
			// joined filter strings.
			StringBuilder buf = new StringBuilder();

			buf.append(" select ele.ele_valorexame AS valorExameLabExterno ");
			buf.append("       ,ele.ele_diasprazo AS prazoexamelabexterno ");
			buf.append("       ,lae.lae_codigo AS codigolabexterno ");
			buf.append("       ,lae.lae_descricao AS descricaolabexterno ");
			buf.append("       ,d.met_codigo AS codigometodologia ");
			buf.append("       ,d.met_descricao as descricaometodologia ");
			buf.append("       ,a.exa_codigo as codigoExame ");
			buf.append("       ,a.exa_descricao as descricaoExame ");
			buf.append("       ,a.exa_sexo as sexoExame ");
			buf.append("       ,a.exa_horaentrada as horaEntradaExame ");
			buf.append("       ,a.exa_horasaida as horaSaidaExame ");
			buf.append("       ,a.exa_filtro as filtroExame ");
			buf.append("       ,a.exa_proibido as proibidoExame ");
			buf.append("       ,a.exa_diagnostico as diagnosticoExame ");
			buf.append("       ,a.exa_interferencia as interferenciaExame ");
			buf.append("       ,a.exa_sinonimo as sinonimoExame ");
			buf.append("       ,a.exa_salvaparcial as salvaParcialExame ");
			buf.append("       ,a.exa_idademax as idadeMaximaExame ");
			buf.append("       ,a.exa_idademin as idadeMinimaExame ");
			buf.append("       ,a.exa_idademaxtipo as tipoIdadeMaximaExame ");
			buf.append("       ,a.exa_idademintipo as tipoIdadeMinimaExame ");
			buf.append("       ,a.exa_proibidoweb as proibidoWebExame ");
			buf.append("       ,a.exa_qtdeamostras as quantidadeAmostrasExame ");
			buf.append("       ,b.emc_default as materialPadraoExame ");
			buf.append("       ,b.emc_preparo as preaparoExame ");
			buf.append("       ,b.emc_inadequada as inadequadaExame ");
			buf.append("       ,b.prz_codigo as codigoPrazoEntrega ");
			buf.append("       ,b.met_codigo as codigoMetodologia ");
			buf.append("       ,b.emc_ordem as ordemExame ");
			buf.append("       ,b.emc_pagina as paginaExame ");
			buf.append("       ,b.emc_codigocbhpm as cbhpmExame ");
			buf.append("       ,b.emc_codigoamb as ambExame ");
			buf.append("       ,b.emc_conservacao as conservacaoExame ");
			buf.append("       ,b.emc_diasconserva as diasConservacaoExame ");
			buf.append("       ,b.emc_temperaturainicial as temperaturaInicialExame ");
			buf.append("       ,b.emc_temperaturafinal as temperaturaFinalExame ");
			buf.append("       ,b.emc_referencia as referenciaExame ");
			buf.append("       ,b.emc_procedimento as procedimentoExame ");
			buf.append("       ,b.emc_solicitarjejum as solicitarJejumExame ");
			buf.append("       ,b.emc_obrigamedicamento as solicitarMedicamentoExame ");
			buf.append("       ,b.emc_obrigadum as solicitarDUMExame ");
			buf.append("       ,b.emc_obrigapeso as solicitarPesoExame ");
			buf.append("       ,b.emc_obrigaaltura as solicitarAlturaExame ");
			buf.append("       ,b.emc_obrigavolume as solicitarVolumeExame ");
			buf.append("       ,b.emc_obrigatempodiurese as solicitarTempoDiureseExame ");
			buf.append("       ,b.emc_instrcoleta as instrucaoColetaExame ");
			buf.append("       ,b.emc_marcarexterno as marcarExternoExame ");
			buf.append("       ,c.prz_descricao as descricaoPrazoEntrega ");
			buf.append("       ,c.prz_prazo as rotinaPrazoEntrega ");
			buf.append("       ,c.prz_dias as diasPrazoEntrega ");
			buf.append("       ,c.prz_horaentrada as horaEntradaPrazoEntrega ");
			buf.append("       ,c.prz_horasaida as horaSaidaPrazoEntrega ");
			buf.append("       ,d.met_descricao as descricaoMetodologia ");
			buf.append("       ,e.mco_codigo as codigoMaterialColetado ");
			buf.append("       ,e.mco_descricao as descricaoMaterialColetado ");
			buf.append("       ,e.mco_solicitarmat as solicitarMaterialMaterialColetado ");
			buf.append("       ,e.mco_abreviatura as abreviaturaMaterialColetado ");
			buf.append("       ,f.set_codigo as codigoSetor ");
			buf.append("       ,g.set_descricao as descricaoSetor ");
			buf.append("       ,g.set_responsavel as responsavelSetor ");
			buf.append("       ,g.set_cor as corSetor ");
			buf.append("       ,g.set_sigla as siglaSetor ");
			buf.append("       ,h.usr_codigo as codigoUsuario ");
			buf.append("       ,h.usr_nome as nomeUsuario ");
			buf.append("       ,j.tpe_codigo as codigoTabelaPreco ");
			buf.append("       ,j.tpe_descricao as descricaoTabelaPreco ");
			buf.append("       ,j.tpe_valorch as valorCHTabelaPreco ");
			buf.append("       ,j.tpe_moeda as moedaTabelaPreco ");
			// Effective price of the exam for this plan. A plan-specific price (cpr) wins only
			// when the plan has differentiated prices turned on and a price row exists. Otherwise
			// the table detail row is used. For a non-CBHPM table the stored value is taken as is.
			// For a CBHPM table the price is percentual × size value + valor × UCO, so percentual
			// 2, size value 10, valor 3 and UCO 5 give 2×10 + 3×5 = 35.
			buf.append("       ,case when i.con_precosdiferenciados = true and cpr.cpr_valor is not null then ");
			buf.append("             case when j.tpe_tipocbhpm = false then cpr.cpr_valor ");
			buf.append("                  else ((cpr.cpr_percentual * p.tpp_valor) + (cpr.cpr_valor * j.tpe_uco)) end ");
			buf.append("             else case when j.tpe_tipocbhpm = false then dtp.dtp_valor ");
			buf.append("                  else ((dtp.dtp_percentual * p.tpp_valor) + (dtp.dtp_valor * j.tpe_uco)) end ");
			buf.append("        end as valorCHTabelaPrecoExame ");
			// The raw detail value is exposed twice, as the table value and as the cost column.
			buf.append("       ,dtp.dtp_valor as valorTabelaPrecoExame ");
			buf.append("       ,dtp.dtp_codamb as codigoAmbTabelaPrecoExame ");
			buf.append("       ,dtp.dtp_valor as custoTabelaPrecoExame ");
			buf.append("       ,dtp.dtp_percentual as percentualTabelaPrecoExame ");
			buf.append("       ,dtp.tpp_porte as porteTabelaPrecoExame ");
			buf.append("       ,j.tpe_uco as valorUCOTabelaPrecoExame ");
			buf.append("       ,p.tpp_valor as valorPorteTabelaPrecoExame ");
			buf.append("       ,dtp.dtp_proibido as proibidoTabelaPrecoExame ");
			buf.append("       ,i.con_codigo as codigoConvenio ");
			buf.append("       ,i.con_razao as razaoSocialConvenio ");
			buf.append("       ,i.con_fantasia as fantasiaConvenio ");
			buf.append("       ,i.con_cnpjcpf as cnpjConvenio ");
			buf.append("       ,i.con_tppgto as tipoPagamentoConvenio ");
			buf.append("       ,i.con_fatfmaterial as faturarFaltaMaterialConvenio ");
			buf.append("       ,i.con_descexame as habilitarDescontoConvenio ");
			buf.append("       ,i.con_multa as multaConvenio ");
			buf.append("       ,i.con_mora as moraConvenio ");
			buf.append("       ,i.con_fatfiliais as faturarFiliaisConvenio ");
			buf.append("       ,i.con_nr1via as quantidade1ViaConvenio ");
			buf.append("       ,i.con_nrexames as numeroExamesConvenio  ");
			buf.append("       ,i.con_viasfatura as viasFaturaConvenio ");
			buf.append("       ,i.con_impbloqueto as imprimirBloquetoConvenio  ");
			buf.append("       ,i.con_nr2via as quantidade2ViaConvenio ");
			buf.append("       ,i.con_tpcalcfatu as tipoCalculoFaturaConvenio ");
			buf.append("       ,i.con_percpgto as percentualBalcaoConvenio ");
			buf.append("       ,i.con_cobrexame as cobrarExameBalcaoConvenio ");
			buf.append("       ,i.con_inscrest as inscricaoEstadualConvenio ");
			buf.append("       ,i.con_titdep as titularDependenteConvenio ");
			buf.append("       ,i.con_maskcart as mascaraCarteiraConvenio ");
			buf.append("       ,i.con_contato as contatoConvenio ");
			buf.append("       ,i.con_informarmat as obrigaMatriculaConvenio ");
			buf.append("       ,i.con_cep as cepConvenio ");
			buf.append("       ,i.con_complemento as complementoConvenio ");
			buf.append("       ,i.con_endereco as enderecoConvenio ");
			buf.append("       ,i.con_cepcobranca as cepCobrancaConvenio ");
			buf.append("       ,i.con_complcobranca as complementoCobrancaConvenio ");
			buf.append("       ,i.con_endcobranca as enderecoCobrancaConvenio ");

			buf.append("       ,i.con_numeroendereco as numeroEnderecoConvenio ");
			buf.append("       ,i.con_numeroendcobranca as numeroEnderecoCobrancaConvenio ");
			buf.append("       ,i.con_tipologradouroendereco as tipoLogradouroConvenio ");
			buf.append("       ,i.con_tipologradouroendcobranca as tipoLogradouroCobrancaConvenio ");

			buf.append("       ,i.con_fax as faxConvenio ");
			buf.append("       ,i.con_fone as foneConvenio ");
			buf.append("       ,i.con_valorfilme as valorFilmeConvenio ");
			buf.append("       ,i.con_valorch as valorCHConvenio ");
			buf.append("       ,i.con_site as siteConvenio ");
			buf.append("       ,i.con_email2 as email2Convenio ");
			buf.append("       ,i.con_email1 as email1Convenio ");
			buf.append("       ,i.con_tpcalcch as tipoCalculoCHConvenio ");
			buf.append("       ,i.con_inscmunic as inscricaoMunicipalConvenio ");
			buf.append("       ,i.con_bonus as percentualBonusConvenio ");
			buf.append("       ,i.con_senhaweb as senhaWebConvenio ");
			buf.append("       ,i.con_acrescimo as percentualAcrescimoConvenio ");
			buf.append("       ,i.con_reajuste as reajusteConvenio ");
			buf.append("       ,i.con_proibidoweb as proibidoWebConvenio ");
			buf.append("       ,i.con_validadeguia as obrigaValidadeGuiaConvenio ");
			buf.append("       ,i.con_codigoguia as obrigaGuiaConvenio ");
			buf.append("       ,i.con_diasvalidade as diasValidadeGuia ");
			buf.append("       ,i.con_ordemfatura as ordemFaturaConvenio ");
			buf.append("       ,i.con_cobrmaterial as cobrarMateriaisConvenio ");
			// The trailing comma joins the plan columns to the branch, city and district columns
			// that follow.
			buf.append("       , ");

			buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");

			// The methodology select is the same text with every "dtp" replaced by "dtm", so
			// "dtp.dtp_valor" becomes "dtm.dtm_valor". The methodology detail table must therefore
			// use dtm_ column names that mirror the dtp_ ones.
			bufMetodologia.append(buf.toString().replaceAll("dtp", "dtm"));
			bufNormal.append(buf.toString());

			// Every join is a left join starting from the health plan. The where clause below then
			// drops rows whose exam, detail, exam-material or lab parts are missing, because those
			// conditions test columns of the joined tables.
			bufNormal.append(" from convenios i ");
			bufNormal.append(" left join tabelaprecoexames j on i.fil_codigo = j.fil_codigo and i.tpe_codigo = j.tpe_codigo ");
			bufNormal.append(" left join detalhetabelapreco dtp on i.fil_codigo = dtp.fil_codigo and j.tpe_codigo = dtp.tpe_codigo ");
			// In the general query the external lab price is matched by exam and material only, so
			// one detail row yields one result row per lab that offers the pair.
			bufNormal.append(" left join examematcoletalabexterno ele on i.fil_codigo = ele.fil_codigo and dtp.exa_codigo = ele.exa_codigo and dtp.mco_codigo = ele.mco_codigo ");
			bufNormal.append(" left join labexterno lae on i.fil_codigo = lae.fil_codigo and ele.lae_codigo = lae.lae_codigo ");
			bufNormal.append(" left join examematcoleta b on dtp.fil_codigo = b.fil_codigo and dtp.exa_codigo = b.exa_codigo and dtp.mco_codigo = b.mco_codigo");
			bufNormal.append(" left join exames a on b.fil_codigo = a.fil_codigo and b.exa_codigo = a.exa_codigo ");
			bufNormal.append(" left join prazoentrega c on a.fil_codigo = c.fil_codigo and b.prz_codigo = c.prz_codigo ");
			bufNormal.append(" left join metodologia d on a.fil_codigo = d.fil_codigo and b.met_codigo = d.met_codigo ");
			bufNormal.append(" left join materialcoleta e on a.fil_codigo = e.fil_codigo and b.mco_codigo = e.mco_codigo ");
			bufNormal.append(" left join examesetor f on a.fil_codigo = f.fil_codigo and a.exa_codigo = f.exa_codigo and f.ese_default = true ");
			bufNormal.append(" left join setores g on a.fil_codigo = g.fil_codigo and f.set_codigo = g.set_codigo ");
			bufNormal.append(" left join usuario h on g.usr_codigo = h.usr_codigo ");
			bufNormal.append(" left join tabelaprecoexamesporte p on dtp.fil_codigo = p.fil_codigo and dtp.tpe_codigo = p.tpe_codigo and dtp.tpp_porte = p.tpp_porte ");
			bufNormal.append(" left join conveniospreco cpr on i.fil_codigo = cpr.fil_codigo and i.con_codigo = cpr.con_codigo and dtp.exa_codigo = cpr.exa_codigo and dtp.mco_codigo = cpr.mco_codigo ");

			// Branch, city and district columns are joined through the exam's branch.
			bufNormal.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");

			bufMetodologia.append(" from convenios i ");
			bufMetodologia.append(" left join tabelaprecoexames j on i.fil_codigo = j.fil_codigo and i.tpe_codigo = j.tpe_codigo ");
			bufMetodologia.append(" left join detalhetabelaprecometodologia dtm on i.fil_codigo = dtm.fil_codigo and j.tpe_codigo = dtm.tpe_codigo ");
			// In the methodology query the lab price must also match the methodology of the detail
			// row.
			bufMetodologia.append(" left join examematcoletalabexterno ele on dtm.fil_codigo = ele.fil_codigo and dtm.exa_codigo = ele.exa_codigo and dtm.mco_codigo = ele.mco_codigo and dtm.met_codigo = ele.met_codigo");
			bufMetodologia.append(" left join labexterno lae on i.fil_codigo = lae.fil_codigo and ele.lae_codigo = lae.lae_codigo ");
			bufMetodologia.append(" left join examematcoleta b on dtm.fil_codigo = b.fil_codigo and dtm.exa_codigo = b.exa_codigo and dtm.mco_codigo = b.mco_codigo");
			bufMetodologia.append(" left join exames a on b.fil_codigo = a.fil_codigo and b.exa_codigo = a.exa_codigo ");
			bufMetodologia.append(" left join prazoentrega c on a.fil_codigo = c.fil_codigo and b.prz_codigo = c.prz_codigo ");
			// Here the methodology description comes from the detail row's methodology, not from
			// the exam-material default used in the general query.
			bufMetodologia.append(" left join metodologia d on dtm.fil_codigo = d.fil_codigo and dtm.met_codigo = d.met_codigo ");
			bufMetodologia.append(" left join materialcoleta e on a.fil_codigo = e.fil_codigo and b.mco_codigo = e.mco_codigo ");
			bufMetodologia.append(" left join examesetor f on a.fil_codigo = f.fil_codigo and a.exa_codigo = f.exa_codigo and f.ese_default = true ");
			bufMetodologia.append(" left join setores g on a.fil_codigo = g.fil_codigo and f.set_codigo = g.set_codigo ");
			bufMetodologia.append(" left join usuario h on g.usr_codigo = h.usr_codigo ");
			bufMetodologia.append(" left join tabelaprecoexamesporte p on dtm.fil_codigo = p.fil_codigo and dtm.tpe_codigo = p.tpe_codigo and dtm.tpp_porte = p.tpp_porte ");
			bufMetodologia.append(" left join conveniospreco cpr on i.fil_codigo = cpr.fil_codigo and i.con_codigo = cpr.con_codigo and dtm.exa_codigo = cpr.exa_codigo and dtm.mco_codigo = cpr.mco_codigo ");

			bufMetodologia.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");

			// The select text is already copied into both builders, so buf can be emptied and
			// reused for the where clause.
			buf.setLength(0);

			buf.append("where ");

			// With no branch chosen, the query falls back to the default branch. Codes are joined
			// with ", " so that branches 1 and 3 give "a.fil_codigo in (1, 3)".
			String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
			if (filiais != null) {
				buf.append(" a.fil_codigo in (");
				for (int i = 0; i < filiais.length; i++) {
					buf.append(filiais[i]);
					if (i < filiais.length - 1)
						buf.append(", ");
				}
				buf.append(") ");
			} else
				buf.append("a.fil_codigo = ").append(Variaveis.filialPadrao);

			// The plan list passed validation above, so it holds exactly one code at this point.
			String[] convenios = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
			if (convenios != null) {
				buf.append(" and i.con_codigo in (");
				for (int i = 0; i < convenios.length; i++) {
					buf.append(convenios[i]);
					if (i < convenios.length - 1)
						buf.append(", ");
				}
				buf.append(") ");
			}

			String[] labexterno = getSelecionadosFiltro(FILTRO_LAB_EXTERNO, 0);
			if (labexterno != null) {
				buf.append(" and lae.lae_codigo in (");
				for (int i = 0; i < labexterno.length; i++) {
					buf.append(labexterno[i]);
					if (i < labexterno.length - 1)
						buf.append(", ");
				}
				buf.append(") ");
			}

			// When checked, only exams whose table value is below the external lab's value are
			// kept.
			if (getFiltroCheck(FILTRO_VALOR_MENOR))
				buf.append("and dtp.dtp_valor < ele.ele_valorexame ");

			// Exams, price details and exam-materials marked as prohibited are always excluded.
			buf.append("and a.exa_proibido = false ");
			buf.append("and dtp.dtp_proibido = false ");
			buf.append("and b.emc_proibido = false ");

			// The where clause gets the same "dtp" to "dtm" rewrite as the select list, so both
			// queries filter on their own detail table.
			bufNormal.append(buf.toString());
			bufMetodologia.append(buf.toString().replaceAll("dtp", "dtm"));

			ListaDados listaDados = new ListaDados();

			// The methodology query runs first. A key repeated in its rows matches the existing
			// entry, and the later row's values overwrite the earlier ones.
			if (ParametrosGerais.getPrecoMetodologia()) {
				ResultSet rsMetodologia = Conexao.executeQuery(st, bufMetodologia.toString());
				while (rsMetodologia.next()) {
					// getInt returns 0 for a SQL null, so a row without a methodology is stored
					// under methodology 0.
					listaDados.addExame(rsMetodologia.getString("codigoExame"), rsMetodologia.getInt("codigoMaterialColetado"), rsMetodologia.getInt("codigoMetodologia"));
					for (int i = 0; i < campos.length; i++) {
						listaDados.addValor(rsMetodologia.getString("codigoExame"), rsMetodologia.getInt("codigoMaterialColetado"), rsMetodologia.getInt("codigoMetodologia"), campos[i], rsMetodologia.getObject(campos[i]));
					}
				}
			}
			// General rows are added only for exam-material pairs not seen yet. addExame with two
			// codes ignores methodology, so a pair already loaded from the methodology query keeps
			// its methodology prices. A pair repeated here, for example once per selected lab,
			// keeps only the first row returned.
			ResultSet rsNormal = Conexao.executeQuery(st, bufNormal.toString());
			while (rsNormal.next()) {
				if (listaDados.addExame(rsNormal.getString("codigoExame"), rsNormal.getInt("codigoMaterialColetado"))) {
					for (int i = 0; i < campos.length; i++) {
						listaDados.addValor(rsNormal.getString("codigoExame"), rsNormal.getInt("codigoMaterialColetado"), campos[i], rsNormal.getObject(campos[i]));
					}
				}
			}

			// Only one sort applies because the combo holds a single choice; the first test sits
			// outside the else-if chain, but its label cannot match the others.
			if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[0]))
				listaDados.ordenarDados(new String[]
				{ "codigoExame", "codigoMaterialColetado" });

			if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[1]))
				listaDados.ordenarDados(new String[]
				{ "descricaoExame" });
			else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[2]))
				listaDados.ordenarDados(new String[]
				{ "codigoAmbTabelaPrecoExame" });

			// Each sorted entry becomes one grid line, with values in the same order as campos.
			ModeloGridTable modelo = new ModeloGridTable(campos);
			Iterator<Dados> it = listaDados.getIterator();
			if (it.hasNext()) {
				while (it.hasNext()) {
					Dados dados = it.next();
					Object[] o = new Object[campos.length];
					for (int i = 0; i < campos.length; i++) {
						// Street-type columns are turned into descriptions and age-type columns
						// into readable units. The values are cast to String, so those columns
						// must hold text or null.
						if (campos[i].indexOf("tipoLogradouro") >= 0)
							o[i] = Tipos.tipoLogradouroDescricao((String) dados.getValor(campos[i]));
						else
							o[i] = campos[i].indexOf("tipoIdade") >= 0 ? Tipos.tipoIdade((String) dados.getValor(campos[i])) : dados.getValor(campos[i]);
					}
					modelo.addLine(o);
				}

				// The report layout is stored as XML in the database under the same code used as
				// the access module.
				buf.delete(0, buf.length());
				buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
				buf.append(getModuloAcesso());

				ResultSet rs = Conexao.executeQuery(st, buf.toString());

				// If no layout row exists, the method ends without a report or a message, and only
				// the print button is turned back on.
				if (rs.next()) {
					Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
					gerador.setPai(panelCentro);

					gerador.setPreVisualizar(true);
					gerador.setZoomPreVisualizar(0.5f);
					// Closing the preview clears the panel and turns the print button back on.
					// This is the only place that happens once the report has been shown.
					gerador.setAcaoFechar(new Runnable()
					{
						@Override
						public void run()
						{
							panelCentro.removeAll();
							panelCentro.repaint();
							habilitaBotaoImprimir(true);
						}
					});

					// The report receives the order label and each filter as a comma-separated
					// list of codes. An empty string stands for no selection.
					Map<String, Object> var = new HashMap<String, Object>();
					var.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));

					buf.delete(0, buf.length());
					if (convenios != null)
						for (int i = 0; i < convenios.length; i++) {
							buf.append(convenios[i]);
							if (i < convenios.length - 1)
								buf.append(", ");
						}
					var.put(FILTRO_CONVENIO, buf.toString());

					buf.delete(0, buf.length());
					if (filiais != null)
						for (int i = 0; i < filiais.length; i++) {
							buf.append(filiais[i]);
							if (i < filiais.length - 1)
								buf.append(", ");
						}
					var.put(FILTRO_FILIAL, buf.toString());

					buf.delete(0, buf.length());
					if (labexterno != null)
						for (int i = 0; i < labexterno.length; i++) {
							buf.append(labexterno[i]);
							if (i < labexterno.length - 1)
								buf.append(", ");
						}
					var.put(FILTRO_LAB_EXTERNO, buf.toString());

					// Renders the layout with the grid model and variables into the preview inside
					// panelCentro. The revalidate call then makes the panel show the new content.
					gerador.executar(rs.getString("rel_xml"), modelo, var);
					panelCentro.revalidate();
				} else {
					habilitaBotaoImprimir(true);
				}
			} else {
				// No merged entries means neither query returned a usable row.
				Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
			}
			// The statement is closed here, after both query paths have read their results.
			Conexao.fecharStatement(st);
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
			habilitaBotaoImprimir(true);
		}
		setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Ordered collection of merged report rows. Exam code and material, plus methodology when
	 * present, identify an entry. Lookups scan the list in order.
	 */
	class ListaDados
	{
		ArrayList<Dados> exames = null;
		/**
		 * Last entry found or created. addValor checks it first, so the run of values added for
		 * one result row skips the scan of the list.
		 */
		Dados auxExame = null;

		public ListaDados()
		{
			exames = new ArrayList<Dados>();
		}

		public Iterator<Dados> getIterator()
		{
			return exames.iterator();
		}

		/**
		 * Returns true and selects a new entry only when no existing entry has this exam and
		 * material. The methodology is not considered here. On false, the existing match becomes
		 * auxExame, but callers then skip adding values.
		 */
		public boolean addExame(String codigoExame, Integer codigoMaterial)
		{
			for (Dados aux : exames) {
				if (aux.equals(codigoExame, codigoMaterial)) {
					auxExame = aux;
					return false;
				}
			}
			// The new entry gets a null methodology, which Dados stores as -1.
			exames.add(auxExame = new Dados(codigoExame, codigoMaterial, null));
			return true;
		}

		/**
		 * Finds or creates the entry for exam, material and methodology and makes it the current
		 * one. Unlike the two-code version it gives no result, so callers always go on to write
		 * values.
		 */
		public void addExame(String codigoExame, Integer codigoMaterial, Integer codigoMetodologia)
		{
			for (Dados aux : exames) {
				if (aux.equals(codigoExame, codigoMaterial, codigoMetodologia)) {
					auxExame = aux;
					return;
				}
			}
			exames.add(auxExame = new Dados(codigoExame, codigoMaterial, codigoMetodologia));
		}

		/**
		 * Writes one column value into the matching entry. The cached entry is used when its three
		 * keys match, otherwise the list is scanned.
		 */
		public void addValor(String codigoExame, Integer codigoMaterial, Integer codigoMetodologia, String coluna, Object valor)
		{
			if (auxExame != null && auxExame.codigoExame.equalsIgnoreCase(codigoExame) && auxExame.codigoMaterial.equals(codigoMaterial) && auxExame.codigoMetodologia.equals(codigoMetodologia))
				auxExame.put(coluna, valor);
			else
				for (Dados aux : exames) {
					if (aux.equals(codigoExame, codigoMaterial, codigoMetodologia)) {
						auxExame = aux;
						auxExame.put(coluna, valor);
					}
				}
		}

		/**
		 * Same as the three-key version but matches on exam and material only, which is what the
		 * general rows use.
		 */
		public void addValor(String codigoExame, Integer codigoMaterial, String coluna, Object valor)
		{
			if (auxExame != null && auxExame.codigoExame.equalsIgnoreCase(codigoExame) && auxExame.codigoMaterial.equals(codigoMaterial))
				auxExame.put(coluna, valor);
			else
				for (Dados aux : exames) {
					if (aux.equals(codigoExame, codigoMaterial)) {
						auxExame = aux;
						auxExame.put(coluna, valor);
					}
				}
		}

		/**
		 * Every entry gets the same column list before sorting, because compareTo reads the
		 * ordering columns from the entry it is called on.
		 */
		public void ordenarDados(String[] colunasOrdenacao)
		{
			for (int i = 0; i < exames.size(); i++) {
				exames.get(i).colunasOrdenacao = colunasOrdenacao;
			}

			Collections.sort(exames);
		}
	}

	/**
	 * One merged report row: its identifying keys plus a map of column name to raw JDBC value. It
	 * compares by the configured ordering columns.
	 */
	class Dados implements Comparable
	{
		/**
		 * Set by ordenarDados before every sort. compareTo reads it, so sorting without setting it
		 * first would fail.
		 */
		String[] colunasOrdenacao = null;
		String codigoExame = null;
		Integer codigoMaterial = null;
		Integer codigoMetodologia = null;
		HashMap<String, Object> dados = null;

		public Dados(String codigoExame, Integer codigoMaterial, Integer codigoMetodologia)
		{
			this.codigoExame = codigoExame;
			this.codigoMaterial = codigoMaterial;
			// A missing methodology becomes -1, so the key is never null and the three-key match
			// can compare it.
			this.codigoMetodologia = codigoMetodologia == null ? -1 : codigoMetodologia;
			dados = new HashMap<String, Object>();
		}

		public void put(String coluna, Object valor)
		{
			dados.put(coluna, valor);
		}

		/**
		 * Exam codes are compared without regard to case, so "ab1" and "AB1" count as the same
		 * exam. Any null key gives false, so such rows never match an entry.
		 */
		public boolean equals(String codigoExame, Integer codigoMaterial)
		{
			if (this.codigoExame == null || this.codigoMaterial == null || codigoExame == null || codigoMaterial == null)
				return false;

			return this.codigoExame.equalsIgnoreCase(codigoExame) && this.codigoMaterial.equals(codigoMaterial);
		}

		/**
		 * Matches only when all three keys are present and equal, with the exam code compared
		 * without regard to case.
		 */
		public boolean equals(String codigoExame, Integer codigoMaterial, Integer codigoMetodologia)
		{
			if (this.codigoExame == null || this.codigoMaterial == null || codigoExame == null || codigoMaterial == null || this.codigoMetodologia == null || codigoMetodologia == null)
				return false;

			return this.codigoExame.equalsIgnoreCase(codigoExame) && this.codigoMaterial.equals(codigoMaterial) && this.codigoMetodologia.equals(codigoMetodologia);
		}

		public Object getValor(String coluna)
		{
			return dados.get(coluna);
		}

		/**
		 * Orders entries by the values of the shared ordering columns. A non-Dados argument
		 * compares as equal.
		 */
		@Override
		public int compareTo(Object o)
		{
			if (o instanceof Dados) {
				Dados aux = (Dados) o;
				int resultado = 0;
				// Ordering columns are compared in turn, and the first non-zero result decides.
				// A null value sorts after any non-null value. Otherwise the type of this entry's
				// value picks the comparison, and any other type leaves that column as a tie.
				// Codes stored as strings sort as text, so "10"
				// comes before "9". This comparison is case-sensitive, while entry matching
				// ignores case.
				for (int i = 0; i < colunasOrdenacao.length; i++) {
					Object nulo1 = dados.get(colunasOrdenacao[i]);
					Object nulo2 = aux.dados.get(colunasOrdenacao[i]);
					if (nulo1 == null || nulo2 == null) {
						resultado = nulo1 == nulo2 ? 0 : (nulo1 == null ? 1 : -1);
					} else if (dados.get(colunasOrdenacao[i]) instanceof String) {
						String valor1 = (String) dados.get(colunasOrdenacao[i]);
						String valor2 = (String) aux.dados.get(colunasOrdenacao[i]);
						resultado = valor1.compareTo(valor2);
					} else if (dados.get(colunasOrdenacao[i]) instanceof Integer) {
						Integer valor1 = (Integer) dados.get(colunasOrdenacao[i]);
						Integer valor2 = (Integer) aux.dados.get(colunasOrdenacao[i]);
						resultado = valor1.compareTo(valor2);
					} else if (dados.get(colunasOrdenacao[i]) instanceof BigDecimal) {
						BigDecimal valor1 = (BigDecimal) dados.get(colunasOrdenacao[i]);
						BigDecimal valor2 = (BigDecimal) aux.dados.get(colunasOrdenacao[i]);
						resultado = valor1.compareTo(valor2);
					}

					// Returns as soon as a column differs, or at the last column. An entry tied on
					// every column compares as 0, so the stable sort keeps such entries in
					// insertion order.
					if (resultado != 0 || i == colunasOrdenacao.length - 1)
						return resultado;
				}
			}
			return 0;
		}
	}

	/**
	 * Parsing drops the leading zero, so the code used is 860100600. It identifies both the access
	 * module and the stored layout row.
	 */
	public static long getModuloAcesso()
	{
		return Long.parseLong("0860100600");
	}

	/**
	 * Configuration module code, parsed the same way as the access code.
	 */
	public static long getModuloConfigurar()
	{
		return Long.parseLong("0860100601");
	}
}
