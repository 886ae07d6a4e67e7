/*
 * Builds and previews a report of material lots, with each lot's opening and closing history, for
 * the current default branch. The constructor registers the filter widgets, registers this form as
 * its own print listener, and joins the field-name groups into camposRelatorio. That list becomes
 * both the configurator field list and the column set of the grid model. When print is pressed,
 * imprimirPressionado builds one SQL query from the filters and copies each row into the model,
 * pulling open and close data per lot from MaterialLoteService. It then loads the stored report
 * layout and hands it to Gerador for preview.
 */
package evtevex.laboratorio.relatorios.estoque.almoxarifado;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.relatorios.estoque.almoxarifado.aberturalotesmaterial.AberturaLotesMaterial;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.relatorio.Gerador;
import evtevex.service.estoque.MaterialLoteService;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * Acts as its own print listener, so the base form calls imprimirPressionado on this instance when
 * the user asks to print.
 */
public class RelatorioAberturaLotesMaterial extends FrmRelPadrao implements ImprimirRelatorioListener {

	/**
	 * Keys that identify each filter widget in the base form; the same keys are reused as
	 * parameter names passed to the report layout.
	 */
	private static final String FILTRO_MATERIAL = "filtromaterial";
	private static final String FILTRO_TIPO_MATERIAL = "filtrotipo";
	private static final String FILTRO_ORDENACAO = "filtroOrdenacao";
	private static final String FILTRO_ORDENACAO_LOTE = "filtroOrdenacaoLote";
	private static final String FILTRO_CAMPO_DATA = "filtroCampoData";
	private static final String FILTRO_VALIDADE_INICIAL = "filtroValidadeInicial";
	private static final String FILTRO_VALIDADE_FINAL = "filtroValidadeFim";
	private static final String FILTRO_MATERIAL_INATIVO = "filtroinativo";
	private static final String FILTRO_MATERIAL_SEM_LOTE = "filtroLoteZerado";
	private static final String FILTRO_LOTE_CONSUMIDO = "filtroLoteConsumido";
	
	/**
	 * Display labels and SQL columns are parallel arrays: the combo index chosen in
	 * FILTRO_ORDENACAO picks the ORDER BY column at the same position, so both arrays must keep
	 * the same length and order.
	 */
	private static final String [] camposOrdenacao = {"Código", "Descrição"};
	private static final String [] camposOrdenacaoBanco = {"a.mat_codigo", "a.mat_descricao"};	
	/**
	 * Index 0 means ascending and index 1 descending for the lot date ordering, matching the
	 * asc/desc branch in imprimirPressionado.
	 */
	private static final String [] camposOrdenacaoLote = {"Data cresc.", "Data decresc."};
	/**
	 * Index 0 filters and sorts on the validity date, and index 1 on the lot date, as decided by
	 * isDataValidade.
	 */
	private static final String [] camposOrdenacaoCampoData = {"Validade", "Lote"};
	
	/**
	 * Each name here must match a column alias selected by the query, because rows are copied with
	 * rs.getObject(name). The lot-opening names are selected as blank placeholders and filled in
	 * Java.
	 */
	private static final String [] camposMaterial = { "materialInativo",
		
													  "codigomaterial" ,
													  "descricaoMaterial",
													  "valorUnitarioMaterial",
													  "valorUltimaCompraMaterial",
													  "dataUltimaCompraMaterial",
													  "quantidadeUltimaCompraMaterial",
													  "pontoReposicaoMaterial",
													  "dataUltimaEntregaMaterial",
													  "marcaMaterial",
													  "modeloMaterial",
													  "reposicaoAutomaticaMaterial",
													  "codigoUsuarioCadastroMaterial",
													  "imobilizadoMaterial",
													  "solicitarPatrimonioMaterial",
													  "fichaTecnicaMaterial",
													  "criarLoteKitMaterial",
													  "usuarioAberturaLote",
													  "dataAberturaLote",
													  "usuarioFechamentoLote",
													  "dataFechamentoLote",
													  "materialLote", 
													  "quantDiasAbertoLoteEntreDatas",
													  "quantidadeTotalDiasAbertoLote"};

	private static final String [] camposUnidadeMedida = {"codigoUnidadeMedida", 
														  "descricaoUnidadeMedida"};
	
	private static final String [] camposTipoMaterial = {"codigoTipoMaterial", 
		 												 "descricaoTipoMaterial"};

	/**
	 * Names for the lot columns; quantidadeRestanteLote is computed in SQL as quantity minus
	 * consumed quantity.
	 */
	private static final String [] camposMaterialLote = {"codigoLote", 
		 												 "dataLote", 
		 												 "validadeLote", 
		 												 "quantidadeLote", 
		 												 "quantidadeConsumidaLote",
		 												 "codigoUsuarioCadastroLote", 
		 												 "dataCadastroLote", 
		 												 "observacaoLote",
		 												 "quantidadeRestanteLote"};
	
	private static final String [] camposEstoqueManual = {"dataHoraEstoqueManual", 
 												          "observacaoEstoqueManual", 
 												          "codigoUsuarioEstoqueManual"};
	
	private static final String [] camposConferenciaEntrada = {"dataHoraConferenciaEntrada", 
		 													   "codigoUsuarioConferenciaEntrada", 
		 													   "observacaoConferenciaEntrada"};
	
	private static final String [] camposConferenciaEstoque = {"dataHoraConferenciaEstoque", 
		 													   "observacaoConferenciaEstoque", 
		 													   "codigoUsuarioConferenciaEstoque"};

	private static final String [] camposNotaFiscal = {"codigoNotaFiscal", 
		 											   "serieNotaFiscal", 
		 											   "numeroNotaFiscal", 
		 											   "tipoCadastroNotaFiscal", 
		 											   "codigoUsuarioNotaFiscal", 
		 											   "dataHoraNotaFiscal", 
		 											   "dataEmissaoNotaFiscal",
		 											   "situacaoNotaFiscal", 
		 											   "observacaoNotaFiscal", 
		 											   "valorBrutoNotaFiscal", 
		 											   "valorLiquidoNotaFiscal"};
	
	private static final String [] camposPedidoCompra = {"codigoPedidoCompra", 
		 											    "dataHoraPedidoCompra", 
		 											    "observacaoPedidoCompra", 
		 											    "valorTotalPedidoCompra", 
		 											    "codigoUsuarioPedidoCompra"};
	
	private static final String [] camposSaldoEstoque = {"saldoAtualEstoque"};

	/**
	 * Full, ordered list of report fields, built once in the constructor and used for the grid
	 * model columns and for every row copy.
	 */
	private String [] camposRelatorio = null;

	/**
	 * Sets up the header, filters and field list; must complete before printing, since
	 * imprimirPressionado depends on camposRelatorio being built.
	 */
	public RelatorioAberturaLotesMaterial() {
		
		montaBarraDescricao("Relatório de abertura de lotes de material", "Histórico de abertura e fechamento dos lotes de materiais", "relatorios/rel_estoque_almoxarifado_abertura.jpg");
		
		// Both lookup filters list only records of the default branch, and column 0 (the code) is
		// what imprimirPressionado later reads as the selected values.
		adicionaItemFiltro(FILTRO_MATERIAL, "Material", "material", "fil_codigo = "+ Variaveis.filialPadrao, 
				1, new String[]{"mat_codigo", "mat_descricao"},
				   new String[]{"Código", "Descrição"},			
				   new int[]{70, 0});	

		adicionaItemFiltro(FILTRO_TIPO_MATERIAL, "Tipo Material", "tipomaterial", "fil_codigo = "+ Variaveis.filialPadrao, 
				1, new String[]{"tpm_codigo", "tpm_descricao"},
				   new String[]{"Código", "Descrição"},			
				   new int[]{70, 0});	
		
		// Default index 0 selects the validity date as the field the date range applies to.
		adicionaFiltroCombo(FILTRO_CAMPO_DATA, "Campo Data:", camposOrdenacaoCampoData, 0);
		
		// Both dates are required at print time even though they are registered like optional
		// filters.
		adicionaFiltroData(FILTRO_VALIDADE_INICIAL, "Data Inicial:");
		adicionaFiltroData(FILTRO_VALIDADE_FINAL, "Data Final:");
		
		adicionaFiltroCombo(FILTRO_ORDENACAO, "Ordem Mat.:", camposOrdenacao, 0);
		adicionaFiltroCombo(FILTRO_ORDENACAO_LOTE, "Ordem Lotes:", camposOrdenacaoLote, 0);
		adicionaFiltroCheck(FILTRO_MATERIAL_INATIVO, "Mostrar material inativo", false);
		adicionaFiltroCheck(FILTRO_MATERIAL_SEM_LOTE, "Mostrar material sem lote", false);
		adicionaFiltroCheck(FILTRO_LOTE_CONSUMIDO, "Mostrar lotes consumidos", false);
		
		// Without this registration the print button would not reach imprimirPressionado.
		adicionaRelatorioListener(this);

		// The module codes come from the static getters below and tie this form to its permission
		// and to its stored layout row.
		setModuloAcesso(getModuloAcesso());
		setModuloConfigurar(getModuloConfigurar());


		//MONTAGEM DOS CAMPOS PARA A CONFIGURAÇÃO DO RELATÓRIO EM XML
		camposRelatorio = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, camposMaterial);
		camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposUnidadeMedida);
		camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposTipoMaterial);
		camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposMaterialLote);
		camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposEstoqueManual);
		camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposConferenciaEntrada);
		camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposConferenciaEstoque);
		camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposNotaFiscal);
		camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposPedidoCompra);
		camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposSaldoEstoque);
		
		// Order of concatenation is the column order of the grid model: branch fields first, then
		// material, unit, type, lot, manual stock, entry check, stock check, invoice, purchase
		// order and balance.
		setCamposConfigurador(camposRelatorio);
	}
	
	/**
	 * Builds the query from the filters, fills a grid model row by row and opens a preview; each
	 * exit path re-enables the print button, directly or when the preview closes.
	 */
	@Override
	public void imprimirPressionado() {
		
		// Dates come back as text in the widget's format and are converted to yyyy-MM-dd before
		// going into the SQL.
		String dataInicial = getFiltroData(FILTRO_VALIDADE_INICIAL);
		String dataFinal = getFiltroData(FILTRO_VALIDADE_FINAL);
		
		//Data inicial e data final são obrigatórias
		if(Funcoes.textoVazio(dataFinal) || Funcoes.textoVazio(dataInicial)){
			Funcoes.mensagem(this, "Os campos \"Data Inicial\" e \"Data Final\" devem ser informados.", JOptionPane.WARNING_MESSAGE);
			// Re-enables printing before returning so the user can fill in the dates and retry.
			habilitaBotaoImprimir(true);
			return;		
		}
		
		StringBuilder buf = new StringBuilder();
		buf.append("	SELECT a.mat_codigo AS codigomaterial ,	");
		buf.append("	       a.mat_descricao AS descricaoMaterial ,	");
		buf.append("	       a.mat_valorunit AS valorUnitarioMaterial ,	");
		buf.append("	       a.mat_valorultcompra AS valorUltimaCompraMaterial ,	");
		buf.append("	       a.mat_dataultcompra AS dataUltimaCompraMaterial ,	");
		buf.append("	       a.mat_qtdeultcompra AS quantidadeUltimaCompraMaterial ,	");
		buf.append("	       a.mat_ptoreposicao AS pontoReposicaoMaterial ,	");
		buf.append("	       a.mat_dataultentrega AS dataUltimaEntregaMaterial ,	");
		buf.append("	       a.mat_marca AS marcaMaterial ,	");
		buf.append("	       a.mat_modelo AS modeloMaterial ,	");
		buf.append("	       a.mat_reposicaoautomatica AS reposicaoAutomaticaMaterial ,	");
		buf.append("	       a.usr_codigo AS codigoUsuarioCadastroMaterial ,	");
		buf.append("	       a.mat_imobilizado AS imobilizadoMaterial ,	");
		buf.append("	       a.mat_solicitarpatrimonio AS solicitarPatrimonioMaterial ,	");
		buf.append("	       a.mat_fichatecnica AS fichaTecnicaMaterial ,	");
		buf.append("	       a.mat_criarlotekit AS criarLoteKitMaterial ,	");
		buf.append("	       a.mat_inativo AS materialInativo ,	");
		buf.append("	       unm.unm_codigo AS codigoUnidadeMedida ,	");
		buf.append("	       unm.unm_descricao AS descricaoUnidadeMedida ,	");
		buf.append("	       tpm.tpm_codigo AS codigoTipoMaterial ,	");
		buf.append("	       tpm.tpm_descricao AS descricaoTipoMaterial ,	");
		buf.append("	       mll.mll_lote AS codigoLote ,	");
		buf.append("	       mll.mll_datalote AS dataLote ,	");
		buf.append("	       mll.mll_validadelote AS validadeLote ,	");
		buf.append("	       mll.mll_quantidade AS quantidadeLote ,	");
		buf.append("	       mll.mll_quantidadeconsumida AS quantidadeConsumidaLote ,	");
		// Remaining quantity is derived in the query, e.g. a lot of 50 with 20 consumed yields 30.
		buf.append("	       mll.mll_quantidade - mll.mll_quantidadeconsumida AS quantidadeRestanteLote ,	");
		buf.append("	       mll.usr_codigo AS codigoUsuarioCadastroLote ,	");
		buf.append("	       mll.mll_datahora AS dataCadastroLote ,	");
		buf.append("	       mll.mll_observacao AS observacaoLote ,	");
		buf.append("	       mll.mll_codigo AS materialLote ,	");
		buf.append("	       etm.etm_datahora AS dataHoraEstoqueManual ,	");
		buf.append("	       etm.etm_observacao AS observacaoEstoqueManual ,	");
		buf.append("	       etm.usr_codigo AS codigoUsuarioEstoqueManual ,	");
		buf.append("	       cen.cen_datahora AS dataHoraConferenciaEntrada ,	");
		buf.append("	       cen.usr_codigo AS codigoUsuarioConferenciaEntrada ,	");
		buf.append("	       cen.cen_observacao AS observacaoConferenciaEntrada ,	");
		buf.append("	       ces.ces_datahora AS dataHoraConferenciaEstoque ,	");
		buf.append("	       ces.ces_observacao AS observacaoConferenciaEstoque ,	");
		buf.append("	       ces.usr_codigo AS codigoUsuarioConferenciaEstoque ,	");
		buf.append("	       nfi.nfi_codigo AS codigoNotaFiscal ,	");
		buf.append("	       nfi.ser_codigo AS serieNotaFiscal ,	");
		buf.append("	       nfi.nfi_numero AS numeroNotaFiscal ,	");
		buf.append("	       nfi.nfi_tipocadastro AS tipoCadastroNotaFiscal ,	");
		buf.append("	       nfi.usr_codigo AS codigoUsuarioNotaFiscal ,	");
		buf.append("	       nfi.nfi_datahora AS dataHoraNotaFiscal ,	");
		buf.append("	       nfi.nfi_dataemissao AS dataEmissaoNotaFiscal ,	");
		buf.append("	       nfi.nfi_situacao AS situacaoNotaFiscal ,	");
		buf.append("	       nfi.nfi_observacao AS observacaoNotaFiscal ,	");
		buf.append("	       nfi.nfi_subtotal AS valorBrutoNotaFiscal ,	");
		buf.append("	       nfi.nfi_valortotal AS valorLiquidoNotaFiscal ,	");
		buf.append("	       nfi.nfi_numerorps AS numeroRpsNotaFiscal ,	");
		buf.append("	       ped.ped_codigo AS codigoPedidoCompra ,	");
		buf.append("	       ped.ped_datahora AS dataHoraPedidoCompra ,	");
		buf.append("	       ped.ped_observacao AS observacaoPedidoCompra ,	");
		buf.append("	       ped.ped_total AS valorTotalPedidoCompra ,	");
		buf.append("	       ped.usr_codigo AS codigoUsuarioPedidoCompra ,	");
		// A material with no balance row reports 0 instead of null.
		buf.append("	       COALESCE(sde.sde_saldo, 0) AS saldoAtualEstoque ,	");
		// Placeholder columns exist only so that lookups by these names find a column; their
		// values are replaced from MaterialLoteService data in the row loop.
		buf.append("	       '' AS usuarioAberturaLote ,	");
		buf.append("	       '' AS dataAberturaLote ,	");
		buf.append("	       '' AS usuarioFechamentoLote ,	");
		buf.append("	       '' AS dataFechamentoLote ,	");
		buf.append("	       '' AS quantDiasAbertoLoteEntreDatas ,	");
		buf.append("	       '' AS quantidadeTotalDiasAbertoLote ,	");
		buf.append("	       ent.ent_codigo AS codigoFornecedor ,	");
		buf.append("	       ent.ent_fantasia AS fantasiaFornecedor ,	");
		buf.append("	       ent.ent_razaosocial AS razaoSocialFornecedor,	");
		buf.append("	       filial.fil_codigo AS codigoFilial,	");
		buf.append("	       filial.fil_descricao AS descricaoFilial,	");
		buf.append("	       filial.fil_cnpj AS cnpjFilial,	");
		buf.append("	       filial.fil_endereco AS enderecoFilial,	");
		buf.append("	       filial.fil_complemento AS complementoFilial,	");
		buf.append("	       filial.fil_cep AS cepFilial,	");
		buf.append("	       filial.fil_fone AS foneFilial,	");
		buf.append("	       filial.fil_fax AS faxFilial,	");
		buf.append("	       filial.fil_razaosocial AS razaoSocialFilial,	");
		buf.append("	       filial.fil_cnes AS CNESFilial,	");
		buf.append("	       cidadefilial.cid_codigo AS codigoCidadeFilial,	");
		buf.append("	       cidadefilial.cid_nome AS descricaoCidadeFilial,	");
		buf.append("	       cidadefilial.cid_uf AS estadoCidadeFilial,	");
		buf.append("	       bairrofilial.bai_codigo AS codigoBairroFilial,	");
		buf.append("	       bairrofilial.bai_descricao AS descricaoBairroFilial	");
		// Every join is a LEFT JOIN, so a material still appears when it has no lot, no stock
		// entry or no document; filters in the ON clauses only blank out the joined columns
		// instead of dropping the material.
		buf.append("	FROM material a	");
		buf.append("	LEFT JOIN unidademedida unm ON a.fil_codigo = unm.fil_codigo	");
		buf.append("	AND a.unm_codigo = unm.unm_codigo	");
		buf.append("	LEFT JOIN tipomaterial tpm ON a.fil_codigo = tpm.fil_codigo	");
		buf.append("	AND a.tpm_codigo = tpm.tpm_codigo	");
		buf.append("	LEFT JOIN materiallote mll ON a.fil_codigo = mll.fil_codigo	");
		buf.append("	AND a.mat_codigo = mll.mat_codigo	");
		// Lots flagged as removed are excluded at join time.
		buf.append("	AND NOT mll.mll_removido	");
		// Only stock entries linked with a positive lot quantity are joined, and cancelled stock
		// entries are excluded in the next join.
		buf.append("	LEFT JOIN materiallotelanctoestoque mle ON mll.fil_codigo = mle.fil_codigo	");
		buf.append("	AND mll.mll_codigo = mle.mll_codigo	");
		buf.append("	AND mle.mll_quantidade > 0	");
		buf.append("	LEFT JOIN lanctoestoque lce ON mle.fil_codigo = lce.fil_codigo	");
		buf.append("	AND mle.lce_codigo = lce.lce_codigo	");
		buf.append("	AND lce.lce_datahoracancelamento IS NULL	");
		buf.append("	LEFT JOIN celulaestoque cel ON lce.fil_codigo = cel.fil_codigo	");
		buf.append("	AND lce.cel_codigo = cel.cel_codigo	");
		buf.append("	LEFT JOIN estoquemanuallanctoestoque aux1 ON lce.fil_codigo = aux1.fil_codigo	");
		buf.append("	AND lce.lce_codigo = aux1.lce_codigo	");
		buf.append("	LEFT JOIN conferenciaentradalanctoestoque aux2 ON lce.fil_codigo = aux2.fil_codigo	");
		buf.append("	AND lce.lce_codigo = aux2.lce_codigo	");
		buf.append("	LEFT JOIN conferenciaestoquelanctoestoque aux3 ON lce.fil_codigo = aux3.fil_codigo	");
		buf.append("	AND lce.lce_codigo = aux3.lce_codigo	");
		buf.append("	LEFT JOIN estoquemanual etm ON aux1.fil_codigo = etm.fil_codigo	");
		buf.append("	AND aux1.etm_codigo = etm.etm_codigo	");
		buf.append("	LEFT JOIN conferenciaentrada cen ON aux2.fil_codigo = cen.fil_codigo	");
		buf.append("	AND aux2.cen_codigo = cen.cen_codigo	");
		buf.append("	AND cen.cen_datahoracancelamento IS NULL	");
		buf.append("	LEFT JOIN conferenciaestoque ces ON aux3.fil_codigo = ces.fil_codigo	");
		buf.append("	AND aux3.ces_codigo = ces.ces_codigo	");
		buf.append("	LEFT JOIN pedido ped ON cen.fil_codigo = ped.fil_codigo	");
		buf.append("	AND cen.ped_codigo = ped.ped_codigo	");
		buf.append("	AND ped.usr_codexclusao IS NULL	");
		// Joins the balance row whose date is the latest one for that material and branch, through
		// the correlated max subquery.
		buf.append("	LEFT JOIN saldoestoque sde ON a.fil_codigo = sde.fil_codigo	");
		buf.append("	AND a.mat_codigo = sde.mat_codigo	");
		buf.append("	AND sde.sde_data =	");
		buf.append("	  (SELECT max(aux.sde_data)	");
		buf.append("	   FROM saldoestoque aux	");
		buf.append("	   WHERE aux.fil_codigo = sde.fil_codigo	");
		buf.append("	     AND aux.mat_codigo = sde.mat_codigo)	");
		buf.append("	LEFT JOIN notafiscallanctoestoque nle ON lce.fil_codigo = nle.fil_codigo	");
		buf.append("	AND lce.lce_codigo = nle.lce_codigo	");
		// The invoice is matched either through the entry check or directly through the stock
		// entry link, whichever is present; cancelled invoices are excluded.
		buf.append("	LEFT JOIN notafiscal nfi ON ((cen.fil_codigo = nfi.fil_codigo	");
		buf.append("	                              AND cen.nfi_codigo = nfi.nfi_codigo)	");
		buf.append("	                             OR (nle.fil_codigo = nfi.fil_codigo	");
		buf.append("	                                 AND nle.nfi_codigo = nfi.nfi_codigo))	");
		buf.append("	AND nfi.usr_codcancelada IS NULL	");
		buf.append("	LEFT JOIN entidade ent ON ent.fil_codigo = nfi.fil_codigo	");
		buf.append("	AND ent.ent_codigo = nfi.ent_codigo	");
		buf.append("	LEFT JOIN filiais_postocoleta filial ON a.fil_codigo = filial.fil_codigo	");
		buf.append("	LEFT JOIN cidades cidadefilial ON filial.fil_codigo = cidadefilial.fil_codigo	");
		buf.append("	AND filial.cid_codigo = cidadefilial.cid_codigo	");
		buf.append("	LEFT JOIN bairro bairrofilial ON filial.fil_codigo = bairrofilial.fil_codigo	");
		buf.append("	AND filial.bai_codigo = bairrofilial.bai_codigo	");		
		// Restricts to the default branch and to materials that require lots.
		buf.append("	WHERE a.fil_codigo = ").append(Variaveis.filialPadrao);
		buf.append("	  AND a.mat_solicitarlote	");
		
		// Unless materials without lots are wanted, rows with no joined lot are removed here.
		if(!getFiltroCheck(FILTRO_MATERIAL_SEM_LOTE)){
			buf.append(" and mll.mll_lote is not null ");
		}
		
		String [] materiais = getSelecionadosFiltro(FILTRO_MATERIAL, 0);
		String [] tiposMateriais = getSelecionadosFiltro(FILTRO_TIPO_MATERIAL, 0);
		
		// The selected codes are appended as a comma list; e.g. codes 5 and 12 give " and
		// a.mat_codigo IN (5, 12) ". A null array means no selection and adds no condition.
		if(materiais != null){
			buf.append("  and a.mat_codigo IN (");
			for (int i = 0; i < materiais.length; i++) {
				buf.append(materiais[i]);
				if(i < (materiais.length - 1)){
					buf.append(", ");
				}
			}
			buf.append(") ");
		}
		
		if(tiposMateriais != null){
			buf.append("  and a.tpm_codigo IN (");
			for (int i = 0; i < tiposMateriais.length; i++) {
				buf.append(tiposMateriais[i]);
				if(i < (tiposMateriais.length - 1)){
					buf.append(", ");
				}
			}
			buf.append(") ");
		}
		
		//Seleciona qual campo será filtrado para selecionar as datas que foram informadas
		boolean isDataValidade = getFiltroComboIndice(FILTRO_CAMPO_DATA) == 0;
		
		// Date bounds apply to the validity or lot date chosen in the combo. When materials
		// without lots are shown, the bound is OR'ed with a null lot so those rows survive the
		// filter.
		if(dataInicial != null && !Funcoes.textoVazio(dataInicial)){
			String campo = "mll.mll_datalote";
			if(isDataValidade){
				campo = "mll.mll_validadelote";	
			}
			
			// Formats the typed date as yyyy-MM-dd for comparison against the lot column.
			buf.append(" and (").append(campo).append(" >= '").append(Funcoes.formataData("yyyy-MM-dd", dataInicial)).append("' ");
			if(getFiltroCheck(FILTRO_MATERIAL_SEM_LOTE)){
				buf.append(" or mll.mll_lote is null ");
			}
			buf.append(") ");
		}
		
		if(dataFinal != null && !Funcoes.textoVazio(dataFinal)){ 
			String campo = "mll.mll_datalote";
			if(isDataValidade){
				campo = "mll.mll_validadelote";	
			}
			
			buf.append(" and (").append(campo).append(" <= '").append(Funcoes.formataData("yyyy-MM-dd", dataFinal)).append("' ");
			if(getFiltroCheck(FILTRO_MATERIAL_SEM_LOTE)){
				buf.append(" or mll.mll_lote is null ");
			}
			buf.append(") ");
		}
		
				
		// Inactive materials are dropped unless the check is ticked.
		if(!getFiltroCheck(FILTRO_MATERIAL_INATIVO)){
			buf.append(" and a.mat_inativo = false ");	
		}
		
		// Without the consumed-lots check only lots with consumed below total remain. COALESCE
		// turns missing values into 0, so a row without a lot fails this test unless the no-lot OR
		// is added.
		if(!getFiltroCheck(FILTRO_LOTE_CONSUMIDO)){
			buf.append(" and (COALESCE(mll.mll_quantidadeconsumida, 0) < COALESCE(mll.mll_quantidade, 0) ");
			if(getFiltroCheck(FILTRO_MATERIAL_SEM_LOTE)){
				buf.append(" or mll.mll_lote is null ");
			}
			buf.append(") ");
		}
		
		// Sorts by material column, then lot date, then lot code and stock entry; e.g. indexes 1,
		// 1 and 0 give " order by a.mat_descricao, mll.mll_validadelote desc , mll.mll_lote,
		// mle.lce_codigo ".
		int ordem = getFiltroComboIndice(FILTRO_ORDENACAO);
		buf.append(" order by ").append(camposOrdenacaoBanco[ordem]);
	
		String ordenacao = "mll.mll_datalote";
		if(isDataValidade){
			ordenacao = "mll.mll_validadelote";	
		}
		
		buf.append(", ").append(ordenacao);
		
		// Only the date key gets the asc or desc keyword; the material column keeps the database
		// default order.
		int ordemLote = getFiltroComboIndice(FILTRO_ORDENACAO_LOTE);
		if(ordemLote == 0){
			buf.append(" asc "); 
		}else{
			buf.append(" desc "); 
		}
		buf.append(" , mll.mll_lote, mle.lce_codigo ");

		// The same statement runs both queries and is closed in the finally block whatever
		// happens.
		Statement st = Conexao.getStatement();
		
		try{
			
			MaterialLoteService materialLoteService = new MaterialLoteService();
			
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			
			// The model has one column per report field, so linha arrays are sized to
			// camposRelatorio and indexed through findColumn.
			ModeloGridTable modelo = new ModeloGridTable(camposRelatorio);
			
			// The first next() separates the no-data case, handled in the else branch, from the
			// do-while that processes the rows.
			if(rs.next()){
				
				do{
					Object [] linha = new Object[camposRelatorio.length];
					// Runs one service lookup per result row, keyed by branch, lot id, material
					// code and lot code, to get the opening and closing records for that lot.
					List<AberturaLotesMaterial> listaAbertura = materialLoteService.dadosLote(rs.getString("codigoFilial"), rs.getString("materialLote"), rs.getString("codigoMaterial"), rs.getString("codigoLote"));
										
					for(int i = 0; i < camposRelatorio.length; i++){
																		
						// The four lot-opening fields are taken from the service list; every other
						// field is copied straight from the result set.
						if(camposRelatorio[i].equalsIgnoreCase("usuarioAberturaLote") || camposRelatorio[i].equalsIgnoreCase("dataAberturaLote") || camposRelatorio[i].equalsIgnoreCase("usuarioFechamentoLote") || camposRelatorio[i].equalsIgnoreCase("dataFechamentoLote")){
								// Each list element writes into the same cells, so when a lot has
								// several records the values of the last element remain in the
								// row. An empty list leaves those cells null.
								for(AberturaLotesMaterial aberturaLotesMaterial : listaAbertura){
									
									if(rs.getObject(camposRelatorio[i]) != null){
									
										if(camposRelatorio[i].equalsIgnoreCase("usuarioAberturaLote")){
											linha[modelo.findColumn(camposRelatorio[i])] = aberturaLotesMaterial.getUsuarioAbertura();
										}else if(camposRelatorio[i].equalsIgnoreCase("dataAberturaLote")){
											linha[modelo.findColumn(camposRelatorio[i])] = Funcoes.formataData("dd/MM/yyyy HH:mm:ss", aberturaLotesMaterial.getDataAbertura());
										}else if(camposRelatorio[i].equalsIgnoreCase("usuarioFechamentoLote")){
											linha[modelo.findColumn(camposRelatorio[i])] = aberturaLotesMaterial.getUsuarioFechamento();
										}else if(camposRelatorio[i].equalsIgnoreCase("dataFechamentoLote")){
											linha[modelo.findColumn(camposRelatorio[i])] = Funcoes.formataData("dd/MM/yyyy HH:mm:ss", aberturaLotesMaterial.getDataFechamento());
										}
									}
								}
						}else{							
								// Copied as returned by JDBC, without formatting.
								linha[modelo.findColumn(camposRelatorio[i])] = rs.getObject(camposRelatorio[i]);
						}
					}
						
					// Computes days open only when the model reports an index above zero for that
					// column.
					if (modelo.findColumn("quantDiasAbertoLoteEntreDatas") > 0) {
						String dataFechamento = (String)linha[modelo.findColumn("dataFechamentoLote")];
						String dataAbertura;

						// Both dates are reduced to dd/MM/yyyy so the day count uses whole dates.
						if (!Funcoes.textoVazio(dataFechamento)) {
							dataFechamento = Funcoes.formataData("dd/MM/yyyy", dataFechamento);
						}
						
						if (!Funcoes.textoVazio((String)linha[modelo.findColumn("dataAberturaLote")])) {
							dataAbertura = Funcoes
									.formataData("dd/MM/yyyy",
											(String) linha[modelo.findColumn("dataAberturaLote")]);
							
							if (!Funcoes.textoVazio(dataAbertura)) {
								
								//Lote ainda aberto: conta os dias até hoje
								if (Funcoes.textoVazio(dataFechamento)) {
									// A missing closing date means the lot is still open, so
									// today's date is used as the end of the period.
									dataFechamento = Funcoes.formataData(
											"dd/MM/yyyy", new Date());
								}									
								
								// The day count comes from Funcoes.diasPorPeriodo over the two
								// dd/MM/yyyy strings and is stored as an Integer in the row.
								Integer dias = Funcoes.diasPorPeriodo(dataAbertura, dataFechamento);
								
								linha[modelo.findColumn("quantDiasAbertoLoteEntreDatas")] = dias;
								
							}								
							
						}
					}
					
					// Rows are added in query order, so the model keeps the sort built above.
					modelo.addLine(linha);
				}while(rs.next());
			
				// Reuses the buffer and statement to fetch the report layout XML stored under this
				// report's access module code.
				buf.delete(0, buf.length());
				buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
				buf.append(getModuloAcesso());

				rs = Conexao.executeQuery(st, buf.toString());

				// When no layout row exists, nothing is previewed and only the print button is
				// re-enabled.
				if (rs.next()) {

					// The printer comes from the local parameter impressoraRelatorio, and the
					// preview opens inside panelCentro at half zoom.
					Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
					gerador.setPai(panelCentro);
					gerador.setPreVisualizar(true);
					gerador.setZoomPreVisualizar(0.5f);
					// Closing the preview clears the panel and is the point where printing is
					// re-enabled on the success path.
					gerador.setAcaoFechar(new Runnable() {
						@Override
						public void run() {
							panelCentro.removeAll();
							panelCentro.repaint();
							habilitaBotaoImprimir(true);
						}
					});

					// Filter values passed to the layout so it can print which filters were used;
					// checks become "Sim" or "Não".
					Map<String, Object> parametros = new HashMap<String, Object>();
	
					parametros.put(FILTRO_ORDENACAO, getFiltroCombo(FILTRO_ORDENACAO));
					parametros.put(FILTRO_ORDENACAO_LOTE, getFiltroCombo(FILTRO_ORDENACAO_LOTE));
					parametros.put(FILTRO_CAMPO_DATA, getFiltroCombo(FILTRO_CAMPO_DATA));
					parametros.put(FILTRO_MATERIAL_INATIVO, getFiltroCheck(FILTRO_MATERIAL_INATIVO)?"Sim":"Não");
					parametros.put(FILTRO_MATERIAL_SEM_LOTE, getFiltroCheck(FILTRO_MATERIAL_SEM_LOTE)?"Sim":"Não");
					parametros.put(FILTRO_LOTE_CONSUMIDO, getFiltroCheck(FILTRO_LOTE_CONSUMIDO)?"Sim":"Não");
					parametros.put(FILTRO_VALIDADE_FINAL, getFiltroData(FILTRO_VALIDADE_FINAL));
					parametros.put(FILTRO_VALIDADE_INICIAL, getFiltroData(FILTRO_VALIDADE_INICIAL));
					
					// The selected codes are listed again as plain comma text, giving an empty
					// string when nothing was selected.
					buf.delete(0, buf.length());
					if(materiais != null){
						for (int i = 0; i < materiais.length; i++) {
							buf.append(materiais[i]);
							if(i < (materiais.length - 1)){
								buf.append(", ");	
							}					
						}	
						
					}
					parametros.put(FILTRO_MATERIAL, buf.toString());
					
					buf.delete(0, buf.length());
					if(tiposMateriais != null){
						for (int i = 0; i < tiposMateriais.length; i++) {
							buf.append(tiposMateriais[i]);
							if(i < (tiposMateriais.length - 1)){
								buf.append(", ");	
							}					
						}	
						
					}
					parametros.put(FILTRO_TIPO_MATERIAL, buf.toString());					
					
					// The layout XML, the filled model and the parameters are all handed to the
					// generator, which renders the preview into panelCentro.
					gerador.executar(rs.getString("rel_xml"), modelo, parametros);
					panelCentro.revalidate();
				} else {
					habilitaBotaoImprimir(true);
				}
			}else{
				// An empty result warns the user and re-enables printing without opening any
				// preview.
				Funcoes.mensagem(this, "Não há dados para imprimir.", JOptionPane.WARNING_MESSAGE);
				habilitaBotaoImprimir(true);
			}
		
		}catch (Exception ex) {
			// Any failure during the query or generation is shown with its stack trace, and
			// printing is re-enabled.
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex
					.getStackTrace());
			habilitaBotaoImprimir(true);
		} finally {
			// Runs on every path, including after an exception.
			Conexao.fecharStatement(st);
		}	
	}
	
	/**
	 * retorna o modulo de acesso do relatório.
	 * @return long
	 */
	public static long getModuloAcesso() {
		// Parsed as a number, the leading zero is dropped: "0801001700" gives 801001700, which is
		// also the layout key used in the relatoriosistema query.
		return  Long.parseLong("0801001700");
	}
	
	/**
	 * retorna o modulo configurar do relatório.
	 * @return long
	 */
	public static long getModuloConfigurar() {
		// Same parsing as the access code, giving 801001701 for the configure permission.
		return Long.parseLong("0801001701");
	}	
}
