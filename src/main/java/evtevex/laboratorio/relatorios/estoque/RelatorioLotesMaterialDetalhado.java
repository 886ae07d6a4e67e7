/*
 * Builds a detailed stock report of material lots, joining each lot with its stock entries, manual
 * stock entries, stock checks, invoices, purchase orders, current balance, storage cell and
 * supplier. The constructor registers the filters on the inherited report form and assembles
 * camposRelatorio, the ordered list of column names. imprimirPressionado runs when printing is
 * requested: it turns the filters into one SQL query, copies each row into a ModeloGridTable keyed
 * by camposRelatorio, then loads the layout XML from relatoriosistema using getModuloAcesso and
 * hands layout, grid and filter values to Gerador for a preview. Every name in camposRelatorio
 * must exist as a column alias in the query, because each value is read with rs.getObject by that
 * name.
 */
package evtevex.laboratorio.relatorios.estoque;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.relatorio.Gerador;
import evtevex.service.estoque.MaterialLoteService;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Report form that is also its own print listener, so the inherited form calls imprimirPressionado
 * on this instance.
 */
public class RelatorioLotesMaterialDetalhado extends FrmRelPadrao implements ImprimirRelatorioListener{

	/**
	 * Filter keys are used to register the filters, to read them back, and as variable names in
	 * the map passed to Gerador, so changing a value also changes the name the report layout
	 * receives.
	 */
	private static final String FILTRO_MATERIAL = "filtroMaterial";
	private static final String FILTRO_TIPO_MATERIAL = "filtroTipoMaterial";
	private static final String FILTRO_ORDENACAO = "filtroOrdenacao";
	private static final String FILTRO_ORDENACAO_LOTE = "filtroOrdenacaoLote";
	private static final String FILTRO_CAMPO_DATA = "filtroCampoData";
	private static final String FILTRO_VALIDADE_INICIAL = "filtroValidadeInicial";
	private static final String FILTRO_VALIDADE_FINAL = "filtroValidadeFinal";
	private static final String FILTRO_MATERIAL_INATIVO = "filtroMaterialInativo";
	private static final String FILTRO_MATERIAL_SEM_LOTE = "filtroLoteZerado";
	private static final String FILTRO_LOTE_CONSUMIDO = "filtroLoteConsumido";
	
	/**
	 * Parallel arrays: the combo index picks the SQL column at the same position, e.g. index 1
	 * ("Descrição") orders by a.mat_descricao, so both arrays must keep the same length and order.
	 */
	private static final String[] camposOrdenacao = {"Código","Descrição"};
	private static final String[] camposOrdenacaoBanco = {"a.mat_codigo","a.mat_descricao"};
	/**
	 * Index 0 sorts the lot date ascending; any other index sorts it descending. Only the date
	 * column gets this direction.
	 */
	private static final String[] camposOrdenacaoLote = {"Data cresc.","Data decresc."};
	/**
	 * Index 0 makes both the date range and the lot ordering use mll_validadelote; any other index
	 * uses mll_datalote.
	 */
	private static final String[] camposOrdenacaoCampoData = {"Validade","Lote"};
	
	/**
	 * Material columns plus the four lot opening and closing columns. The query selects those four
	 * as empty strings only so that rs.getObject returns non-null and the branch that fills them
	 * from MaterialLoteService runs.
	 */
	private static final String[] camposMaterial = {"materialInativo",
				"codigoMaterial",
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
				};
		
	private static final String[] camposUnidadeMedida = { 
				"codigoUnidadeMedida",
				"descricaoUnidadeMedida",
				};
		
	private static final String[] camposTipoMaterial = { 
				"codigoTipoMaterial",
				"descricaoTipoMaterial",
			};
	
	/**
	 * quantidadeRestanteLote is computed in SQL as quantity minus consumed quantity, e.g. 10
	 * received and 3 consumed gives 7.
	 */
	private static final String[] camposMaterialLote = { 
				"codigoLote",
				"dataLote",
				"validadeLote",
				"quantidadeLote",
				"quantidadeConsumidaLote",
				"codigoUsuarioCadastroLote",
				"dataCadastroLote",
				"observacaoLote",
				"quantidadeRestanteLote",
				};
		
	/**
	 * tipoLanctoEstoque, tipoOrigemLanctoEstoque and situacaoLanctoEstoque hold raw codes in the
	 * query and are replaced by the texts from Tipos before they reach the grid.
	 */
	private static final String[] camposLanctoEstoque = {					
				"dataHoraLanctoEstoque",
				"tipoLanctoEstoque",
				"tipoOrigemLanctoEstoque",
				"quantidadeLanctoEstoque",
				"codigoUsuarioLanctoEstoque",
				"codigoUsuarioConciliacaoLanctoEstoque",
				"situacaoLanctoEstoque",
				"dataHoraConciliacaoLanctoEstoque",
			};
		
	/**
	 * The manual stock entry, entry check and stock check columns come through link tables keyed
	 * by the stock entry, so they are null unless that entry has such a record.
	 */
	private static final String[] camposEstoqueManual = {					
				"dataHoraEstoqueManual",
				"observacaoEstoqueManual",
				"codigoUsuarioEstoqueManual",
			};
	private static final String[] camposConferenciaEntrada = {					
				"dataHoraConferenciaEntrada",
				"codigoUsuarioConferenciaEntrada",
				"observacaoConferenciaEntrada",		
			};

	private static final String[] camposConferenciaEstoque = {					
				"dataHoraConferenciaEstoque",
				"observacaoConferenciaEstoque",
				"codigoUsuarioConferenciaEstoque",
			};
	
	/**
	 * numeroRpsNotaFiscal is selected but not listed here; it is read only to tell
	 * Tipos.tipoSituacaoNotaFiscal whether an RPS number exists.
	 */
	private static final String[] camposNotaFiscal = {					
				"codigoNotaFiscal",
				"serieNotaFiscal",
				"numeroNotaFiscal",
				"tipoCadastroNotaFiscal",
				"codigoUsuarioNotaFiscal",
				"dataHoraNotaFiscal",
				"dataEmissaoNotaFiscal",
				"situacaoNotaFiscal",
				"observacaoNotaFiscal",
				"valorBrutoNotaFiscal",
				"valorLiquidoNotaFiscal",
		};
	
	/**
	 * A purchase order is reached only through an entry check, so it is null for stock entries
	 * that have none.
	 */
	private static final String[] camposPedidoCompra = {					
				"codigoPedidoCompra",
				"dataHoraPedidoCompra",
				"observacaoPedidoCompra",
				"valorTotalPedidoCompra",
				"codigoUsuarioPedidoCompra",
		};
	
	/**
	 * Balance comes from the most recent saldoestoque date for the material and is 0 when no
	 * balance row exists.
	 */
	private static final String[] camposSaldoEstoque = {					
				"saldoAtualEstoque",
		};
	
	private static final String[] camposCelulaEstoque = {					
				"codigoCelulaEstoque",
				"descricaoCelulaEstoque",
		};
	
	
    private static final String[] camposFornecedor = {					
				"codigoFornecedor",
				"fantasiaFornecedor",
				"razaoSocialFornecedor",
		};
    
	/**
	 * Ordered column list, built once in the constructor and used both as the configurable fields
	 * and as the grid columns in imprimirPressionado.
	 */
	private String[] camposRelatorio = null;
	
	/**
	 * Sets up the header, the filters and the column list; filter registration and camposRelatorio
	 * must be ready before imprimirPressionado can run.
	 */
	public RelatorioLotesMaterialDetalhado() {
		
		montaBarraDescricao("Relatório de lotes de material detalhado", 
		"Listagem dos lotes dos materiais detalhado", "relatorios/rel_estoque_almoxarifado_lotes_material_detalhado.jpg");
		
		adicionaRelatorioListener(this);
		
		// Material and material type lookups are limited to the current default branch; column 0
		// (the code) is what imprimirPressionado reads back from each selection.
		adicionaItemFiltro(FILTRO_MATERIAL, "Material", "material", "fil_codigo = "+Variaveis.filialPadrao, 1, 
				   new String[]{"mat_codigo","mat_descricao"}, new String[]{"Código","Descrição"}, new int[]{70,0});
		
		adicionaItemFiltro(FILTRO_TIPO_MATERIAL, "Tipo Material", "tipomaterial", "fil_codigo = "+Variaveis.filialPadrao, 1, 
				   new String[]{"tpm_codigo","tpm_descricao"}, new String[]{"Código","Descrição"}, new int[]{70,0});
		
		adicionaFiltroCombo(FILTRO_CAMPO_DATA, "Campo Data:", camposOrdenacaoCampoData, 0);
		
		adicionaFiltroData(FILTRO_VALIDADE_INICIAL, "Data Inicial:");
		adicionaFiltroData(FILTRO_VALIDADE_FINAL, "Data Final:");
		adicionaFiltroCombo(FILTRO_ORDENACAO, "Ordem Mat.:", camposOrdenacao, 0);
		adicionaFiltroCombo(FILTRO_ORDENACAO_LOTE, "Ordem Lotes:", camposOrdenacaoLote, 0);
		
		adicionaFiltroCheck(FILTRO_MATERIAL_INATIVO, "Mostrar material inativo", false);
		adicionaFiltroCheck(FILTRO_MATERIAL_SEM_LOTE, "Mostrar material sem lote", false);
		adicionaFiltroCheck(FILTRO_LOTE_CONSUMIDO, "Mostrar lotes consumidos", false);
		
		// The access code set here is the same value later used as rel_codigo to fetch the report
		// layout.
		setModuloConfigurar(getModuloConfigurar());
		setModuloAcesso(getModuloAcesso());		
		
		// Concatenation order fixes the column order of the grid, starting with the branch columns
		// from Constantes.CAMPOS_FILIAL, which the query selects as filial aliases.
		camposRelatorio = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, camposMaterial);
		camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposUnidadeMedida);
		camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposTipoMaterial);
		camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposMaterialLote);
		camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposLanctoEstoque);
		camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposEstoqueManual);
		camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposConferenciaEntrada);
		camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposConferenciaEstoque);
		camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposNotaFiscal);
		camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposPedidoCompra);
		camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposSaldoEstoque);
		camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposCelulaEstoque);
		camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposFornecedor);
				
		setCamposConfigurador(camposRelatorio);
	}
	
	@Override
	public void imprimirPressionado() {
		
		// Selected codes are read before the query; a null array means nothing was selected and no
		// IN clause is added.
		String[] materiais = getSelecionadosFiltro(FILTRO_MATERIAL, 0);
		String[] tiposMateriais = getSelecionadosFiltro(FILTRO_TIPO_MATERIAL, 0);

		// The wait cursor is restored at the end of the method, which is reached both on success
		// and after the catch block.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		Statement st = Conexao.getStatement();
		
		try { 
			
			StringBuilder buf = new StringBuilder();
			
			buf.append(" select a.mat_codigo 										as codigoMaterial ");
			buf.append("       ,a.mat_descricao 									as descricaoMaterial ");
			buf.append("       ,a.mat_valorunit 									as valorUnitarioMaterial ");
			buf.append("       ,a.mat_valorultcompra 							as valorUltimaCompraMaterial ");
			buf.append("       ,a.mat_dataultcompra 							as dataUltimaCompraMaterial ");
			buf.append("       ,a.mat_qtdeultcompra 							as quantidadeUltimaCompraMaterial ");
			buf.append("       ,a.mat_ptoreposicao 								as pontoReposicaoMaterial ");
			buf.append("       ,a.mat_dataultentrega 							as dataUltimaEntregaMaterial ");
			buf.append("       ,a.mat_marca 										as marcaMaterial ");
			buf.append("       ,a.mat_modelo 										as modeloMaterial ");
			buf.append("       ,a.mat_reposicaoautomatica as reposicaoAutomaticaMaterial ");
			buf.append("       ,a.usr_codigo 					   		as codigoUsuarioCadastroMaterial ");
			buf.append("       ,a.mat_imobilizado 						as imobilizadoMaterial ");
			buf.append("       ,a.mat_solicitarpatrimonio as solicitarPatrimonioMaterial ");
			buf.append("       ,a.mat_fichatecnica 					as fichaTecnicaMaterial ");
			buf.append("       ,a.mat_criarlotekit 					as criarLoteKitMaterial ");			
			buf.append("			 ,a.mat_inativo 							as materialInativo ");

			buf.append("       ,unm.unm_codigo 								as codigoUnidadeMedida ");
			buf.append("       ,unm.unm_descricao 						as descricaoUnidadeMedida ");

			buf.append("       ,tpm.tpm_codigo 								as codigoTipoMaterial ");
			buf.append("       ,tpm.tpm_descricao 						as descricaoTipoMaterial ");
			
			// materialLote (the lot key) is selected so that MaterialLoteService can look up the
			// lot's opening and closing data for each row.
			buf.append("       ,mll.mll_lote										as codigoLote ");
			buf.append("       ,mll.mll_datalote								as dataLote ");
			buf.append("       ,mll.mll_validadelote						as validadeLote ");
			buf.append("       ,mll.mll_quantidade							as quantidadeLote ");
			buf.append("       ,mll.mll_quantidadeconsumida as quantidadeConsumidaLote ");
			buf.append("       ,mll.mll_quantidade - mll.mll_quantidadeconsumida as quantidadeRestanteLote ");
			buf.append("       ,mll.usr_codigo            as codigoUsuarioCadastroLote ");
			buf.append("       ,mll.mll_datahora          as dataCadastroLote ");
			buf.append("       ,mll.mll_observacao        as observacaoLote ");			
			buf.append("       ,mll.mll_codigo            as materialLote ");
			
			
			buf.append("       ,lce.lce_datahora								as dataHoraLanctoEstoque ");
			buf.append("       ,lce.lce_tipo										as tipoLanctoEstoque ");
			buf.append("       ,lce.lce_tipoorigem							as tipoOrigemLanctoEstoque ");
			buf.append("       ,lce.lce_quantidade							as quantidadeLanctoEstoque ");
			buf.append("       ,lce.usr_codigo									as codigoUsuarioLanctoEstoque ");
			buf.append("       ,lce.usr_codconciliacao				as codigoUsuarioConciliacaoLanctoEstoque ");
			buf.append("       ,lce.lce_situacao								as situacaoLanctoEstoque ");
			buf.append("       ,lce.lce_conciliacao							as dataHoraConciliacaoLanctoEstoque ");
			
			buf.append("       ,etm.etm_datahora 								as dataHoraEstoqueManual ");
			buf.append("       ,etm.etm_observacao 							as observacaoEstoqueManual ");
			buf.append("       ,etm.usr_codigo								as codigoUsuarioEstoqueManual ");
			
			buf.append("       ,cen.cen_datahora								as dataHoraConferenciaEntrada ");
			buf.append("       ,cen.usr_codigo								as codigoUsuarioConferenciaEntrada ");
			buf.append("       ,cen.cen_observacao						as observacaoConferenciaEntrada ");
			
			buf.append("       ,ces.ces_datahora							as dataHoraConferenciaEstoque ");
			buf.append("       ,ces.ces_observacao						as observacaoConferenciaEstoque ");
			buf.append("       ,ces.usr_codigo								as codigoUsuarioConferenciaEstoque ");
			
			buf.append("       ,nfi.nfi_codigo                as codigoNotaFiscal ");
			buf.append("       ,nfi.ser_codigo                as serieNotaFiscal ");
			buf.append("       ,nfi.nfi_numero 								as numeroNotaFiscal ");
			buf.append("       ,nfi.nfi_tipocadastro					as tipoCadastroNotaFiscal ");
			buf.append("       ,nfi.usr_codigo            as codigoUsuarioNotaFiscal ");
			buf.append("       ,nfi.nfi_datahora          as dataHoraNotaFiscal ");
			buf.append("       ,nfi.nfi_dataemissao				as dataEmissaoNotaFiscal ");
			buf.append("       ,nfi.nfi_situacao							as situacaoNotaFiscal ");
			buf.append("       ,nfi.nfi_observacao					as observacaoNotaFiscal ");
			buf.append("       ,nfi.nfi_subtotal							as valorBrutoNotaFiscal ");
			buf.append("       ,nfi.nfi_valortotal 					as valorLiquidoNotaFiscal ");
			buf.append("       ,nfi.nfi_numerorps         as numeroRpsNotaFiscal ");
			
			buf.append("			 ,ped.ped_codigo								as codigoPedidoCompra ");
			buf.append("       ,ped.ped_datahora							as dataHoraPedidoCompra ");
			buf.append("       ,ped.ped_observacao						as observacaoPedidoCompra ");
			buf.append("       ,ped.ped_total									as valorTotalPedidoCompra ");
			buf.append("       ,ped.usr_codigo								as codigoUsuarioPedidoCompra ");			

			buf.append("       ,COALESCE(sde.sde_saldo, 0) as saldoAtualEstoque ");
			
			// Empty-string placeholders keep these aliases present in the result so the per-column
			// loop sees them as non-null and fills them from the service.
			buf.append("       , '' as usuarioAberturaLote ");
			buf.append("       , '' as dataAberturaLote ");
			buf.append("       , '' as usuarioFechamentoLote ");
			buf.append("       , '' as dataFechamentoLote ");
			
			buf.append("       ,cel.cel_codigo								as codigoCelulaEstoque ");
			buf.append("       ,cel.cel_descricao         as descricaoCelulaEstoque ");
			
			buf.append("       ,ent.ent_codigo      as codigoFornecedor");
			buf.append("       ,ent.ent_fantasia    as fantasiaFornecedor");
			buf.append("       ,ent.ent_razaosocial as razaoSocialFornecedor");																
			
			buf.append(", ");
			buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
			buf.append("   from material a ");
			buf.append("   left join unidademedida unm on a.fil_codigo = unm.fil_codigo and a.unm_codigo = unm.unm_codigo ");
			buf.append("   left join tipomaterial tpm on a.fil_codigo = tpm.fil_codigo and a.tpm_codigo = tpm.tpm_codigo ");
			
			// Removed lots are excluded in the join condition rather than in the where clause, so
			// a material without valid lots still yields one row with null lot columns.
			buf.append("   left join materiallote mll on a.fil_codigo = mll.fil_codigo and a.mat_codigo = mll.mat_codigo and not mll.mll_removido ");
			// Only lot-to-entry links with a positive quantity are followed; cancelled stock
			// entries are then dropped in the next join. Because all joins are left joins, the
			// result has one row per lot per linked entry, repeating the material and lot columns.
			buf.append("   left join materiallotelanctoestoque mle on mll.fil_codigo = mle.fil_codigo and mll.mll_codigo = mle.mll_codigo and mle.mll_quantidade > 0 ");
			buf.append("   left join lanctoestoque lce on mle.fil_codigo = lce.fil_codigo and mle.lce_codigo = lce.lce_codigo and lce.lce_datahoracancelamento IS NULL ");
			buf.append("   left join celulaestoque cel on lce.fil_codigo = cel.fil_codigo and lce.cel_codigo = cel.cel_codigo ");
			
			buf.append("   left join estoquemanuallanctoestoque aux1 on lce.fil_codigo = aux1.fil_codigo and lce.lce_codigo = aux1.lce_codigo ");
			buf.append("   left join conferenciaentradalanctoestoque aux2 on lce.fil_codigo = aux2.fil_codigo and lce.lce_codigo = aux2.lce_codigo ");
			buf.append("   left join conferenciaestoquelanctoestoque aux3 on lce.fil_codigo = aux3.fil_codigo and lce.lce_codigo = aux3.lce_codigo ");
			
			buf.append("   left join estoquemanual etm on aux1.fil_codigo = etm.fil_codigo and aux1.etm_codigo = etm.etm_codigo ");
			buf.append("   left join conferenciaentrada cen on aux2.fil_codigo = cen.fil_codigo and aux2.cen_codigo = cen.cen_codigo and cen.cen_datahoracancelamento IS NULL ");
			buf.append("   left join conferenciaestoque ces on aux3.fil_codigo = ces.fil_codigo and aux3.ces_codigo = ces.ces_codigo ");
			buf.append("   left join pedido ped on cen.fil_codigo = ped.fil_codigo and cen.ped_codigo = ped.ped_codigo and ped.usr_codexclusao IS NULL ");
			
			// The correlated subquery keeps only the saldoestoque row with the latest sde_data for
			// the material.
			buf.append("   left join saldoestoque sde on a.fil_codigo = sde.fil_codigo and a.mat_codigo = sde.mat_codigo and sde.sde_data = (select max(aux.sde_data) from saldoestoque aux where aux.fil_codigo = sde.fil_codigo and aux.mat_codigo = sde.mat_codigo) ");
			
			buf.append("   left join notafiscallanctoestoque nle on lce.fil_codigo = nle.fil_codigo and lce.lce_codigo = nle.lce_codigo ");
			// An invoice is matched either through the entry check or through the direct invoice
			// link of the stock entry; cancelled invoices are excluded.
			buf.append("   left join notafiscal nfi on ((cen.fil_codigo = nfi.fil_codigo and cen.nfi_codigo = nfi.nfi_codigo) or (nle.fil_codigo = nfi.fil_codigo and nle.nfi_codigo = nfi.nfi_codigo)) and nfi.usr_codcancelada IS NULL ");
			
			buf.append("   left join entidade ent on ent.fil_codigo = nfi.fil_codigo and ent.ent_codigo = nfi.ent_codigo ");
			
			buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
			
			// Only materials of the default branch that require lots (mat_solicitarlote) are
			// listed.
			buf.append("  where a.fil_codigo = ").append(Variaveis.filialPadrao);			
			buf.append("    and a.mat_solicitarlote ");
			
			// Unless materials without lots are requested, rows whose left join found no lot are
			// removed.
			if (!getFiltroCheck(FILTRO_MATERIAL_SEM_LOTE))buf.append(" and mll.mll_lote is not null ");
			
			// Selected codes are appended unquoted and joined by ", ", e.g. {"3","7"} becomes
			// "a.mat_codigo IN (3, 7)".
			if (materiais != null){
				buf.append("  and a.mat_codigo IN (");
				for (int i = 0; i < materiais.length; i++){
					buf.append(materiais[i]);
					if (i < materiais.length-1) buf.append(", ");
				}
				buf.append(") ");
			}
			
			if (tiposMateriais != null){
				buf.append("  and a.tpm_codigo IN (");
				for (int i = 0; i < tiposMateriais.length; i++){
					buf.append(tiposMateriais[i]);
					if (i < tiposMateriais.length-1) buf.append(", ");
				}
				buf.append(") ");
			}
			
			// Date range and ordering both follow this choice: combo index 0 means expiry date,
			// otherwise lot date.
			boolean isDataValidade = getFiltroComboIndice(FILTRO_CAMPO_DATA) == 0;
			String dataInicial = getFiltroData(FILTRO_VALIDADE_INICIAL);
			String dataFinal = getFiltroData(FILTRO_VALIDADE_FINAL);
			
			// Each bound is wrapped in parentheses so that, when materials without lots are
			// requested, "or mll.mll_lote is null" keeps those rows, since a null lot date fails
			// any comparison. The date is reformatted to yyyy-MM-dd, e.g. a start date produces
			// "and (mll.mll_validadelote >= '2020-01-31' or mll.mll_lote is null)".
			if (dataInicial != null && !Funcoes.textoVazio(dataInicial)){			
				if (isDataValidade){
					buf.append(" and (mll.mll_validadelote >= '").append(Funcoes.formataData("yyyy-MM-dd", dataInicial)).append("' ");	
				} else {
					buf.append(" and (mll.mll_datalote >= '").append(Funcoes.formataData("yyyy-MM-dd", dataInicial)).append("' ");
				}
				
				if (getFiltroCheck(FILTRO_MATERIAL_SEM_LOTE)) buf.append(" or mll.mll_lote is null ");
				buf.append(") ");
			}			
			
			// Same construction as the start bound, with <= for the end date.
			if (dataFinal != null && !Funcoes.textoVazio(dataFinal)){				
				if (isDataValidade){
					buf.append(" and (mll.mll_validadelote <= '").append(Funcoes.formataData("yyyy-MM-dd", dataFinal)).append("' ");	
				} else {
					buf.append(" and (mll.mll_datalote <= '").append(Funcoes.formataData("yyyy-MM-dd", dataFinal)).append("' ");
				}
				
				if (getFiltroCheck(FILTRO_MATERIAL_SEM_LOTE)) buf.append(" or mll.mll_lote is null ");
				buf.append(") ");
			}
			
			if (!getFiltroCheck(FILTRO_MATERIAL_INATIVO)) buf.append(" and a.mat_inativo = false ");
			
			// A lot counts as consumed when its consumed quantity reaches its quantity. COALESCE
			// turns nulls into 0, so a material without a lot gives 0 < 0, which is false, and the
			// "or mll.mll_lote is null" clause is what keeps it when materials without lots are
			// requested.
			if (!getFiltroCheck(FILTRO_LOTE_CONSUMIDO)) {
				buf.append(" and (COALESCE(mll.mll_quantidadeconsumida, 0) < COALESCE(mll.mll_quantidade, 0) ");
				if (getFiltroCheck(FILTRO_MATERIAL_SEM_LOTE)) buf.append(" or mll.mll_lote is null ");
				buf.append(") ");
			}
			
			// Final order is: the chosen material column, then the lot date in the chosen
			// direction, then the lot code and the stock entry code, which keeps the rows of one
			// lot together.
			int ordem = getFiltroComboIndice(FILTRO_ORDENACAO);
			buf.append(" order by ").append(camposOrdenacaoBanco[ordem]);
			if (isDataValidade){
				buf.append(", mll.mll_validadelote ");
			} else {
				buf.append(", mll.mll_datalote ");
			}					
			
			int ordemLote = getFiltroComboIndice(FILTRO_ORDENACAO_LOTE);
			if (ordemLote == 0) {
				buf.append(" asc ");
			} else {
				buf.append(" desc ");
			}
			
			buf.append(" , mll.mll_lote, mle.lce_codigo ");
			
			MaterialLoteService materialLoteService = new MaterialLoteService();
			ResultSet rs = Conexao.executeQuery(st, buf.toString());		
			
			// An empty result shows a warning and re-enables the print button without building the
			// grid.
			if (rs.next()){
								
				ModeloGridTable modelo = new ModeloGridTable(camposRelatorio);
				do {
					
					Object[] o = new Object[camposRelatorio.length];
					// One service call per row fetches the opening and closing data for the row's
					// lot; the result feeds the four lot opening and closing columns below.
					List<Map<String, Object>> lista = materialLoteService.aberturaFechamentoLote(rs.getString("codigoFilial"), rs.getString("materialLote"));
									
					// Each column is copied by name; columns whose value is null are left null in
					// the row array.
					for (int i = 0; i < camposRelatorio.length; i++){
						if (rs.getObject(camposRelatorio[i]) != null){
								if (camposRelatorio[i].equalsIgnoreCase("tipoLanctoEstoque")) {
									// Raw codes are replaced by their display texts from Tipos.
									o[modelo.findColumn(camposRelatorio[i])] = Tipos.tipoLancamentoEstoque(rs.getObject(camposRelatorio[i]).toString());
								} else if (camposRelatorio[i].equalsIgnoreCase("tipoOrigemLanctoEstoque")) {
									o[modelo.findColumn(camposRelatorio[i])] = Tipos.tipoOrigemLancamentoEstoque(rs.getObject(camposRelatorio[i]).toString());
								} else if (camposRelatorio[i].equalsIgnoreCase("situacaoLanctoEstoque")) {
									o[modelo.findColumn(camposRelatorio[i])] = Tipos.tipoSituacaoLancamentoEstoque(rs.getObject(camposRelatorio[i]).toString());
								}
	
								else if (camposRelatorio[i].equalsIgnoreCase("tipoCadastroNotaFiscal")) {
									o[modelo.findColumn(camposRelatorio[i])] = Tipos.tipoCadastro(rs.getObject(camposRelatorio[i]).toString());
								}
	
								else if (camposRelatorio[i].equalsIgnoreCase("situacaoNotaFiscal")) {
									// The invoice status text also depends on whether the row has
									// an RPS number.
									o[modelo.findColumn(camposRelatorio[i])] = Tipos.tipoSituacaoNotaFiscal(rs.getObject(camposRelatorio[i]).toString(), rs.getObject("numeroRpsNotaFiscal") != null);
								}
								
								else if (camposRelatorio[i].equalsIgnoreCase("materialInativo")) {
									// The inactive flag is shown as "Sim" or "Não" instead of a
									// boolean.
									o[modelo.findColumn(camposRelatorio[i])] = rs.getBoolean(camposRelatorio[i]) ? "Sim" : "Não";
								}
								else if (camposRelatorio[i].equalsIgnoreCase("usuarioAberturaLote")) {
									// The four lot opening and closing columns are resolved from
									// the list fetched for this row, each by its own key.
									o[modelo.findColumn(camposRelatorio[i])] = materialLoteService.processaValorDataFechamentoLote("usuarioAberturaLote", lista);
								}
								else if (camposRelatorio[i].equalsIgnoreCase("dataAberturaLote")) {
									o[modelo.findColumn(camposRelatorio[i])] = materialLoteService.processaValorDataFechamentoLote("dataAberturaLote", lista);
								}
								else if (camposRelatorio[i].equalsIgnoreCase("usuarioFechamentoLote")) {
									o[modelo.findColumn(camposRelatorio[i])] = materialLoteService.processaValorDataFechamentoLote("usuarioFechamentoLote", lista);
								}
								else if (camposRelatorio[i].equalsIgnoreCase("dataFechamentoLote")) {
									o[modelo.findColumn(camposRelatorio[i])] = materialLoteService.processaValorDataFechamentoLote("dataFechamentoLote", lista);
								}
								else {
									// Any other column is stored as the driver returns it.
									o[modelo.findColumn(camposRelatorio[i])] = rs.getObject(camposRelatorio[i]);
								}
						}
					}
					modelo.addLine(o);
				} while (rs.next());
				
				// Recupera os dados do relatório:
				buf.delete(0, buf.length());
				// The same buffer and statement are reused to fetch the layout XML whose
				// rel_codigo is the access code; rs is replaced by this new result set.
				buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
				buf.append(getModuloAcesso());			
				rs = Conexao.executeQuery(st, buf.toString());			
				
				// Without a layout row the grid is discarded and only the print button is
				// re-enabled.
				if (rs.next()){
					// The generator prints to the locally configured report printer and shows a
					// half-size preview inside panelCentro.
					Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
					gerador.setPai(panelCentro);
					gerador.setPreVisualizar(true);
					gerador.setZoomPreVisualizar(0.5f);
					// On this success path the print button is re-enabled only by this close
					// action, which also clears the preview from panelCentro.
					gerador.setAcaoFechar(new Runnable() {
						
						@Override
						public void run() {
							panelCentro.removeAll();
							panelCentro.repaint();
							habilitaBotaoImprimir(true);								
						}
					});
					
					// Report variables carry the filter values so the layout can show them, keyed
					// by the same filter names.
					Map<String, Object> var = new HashMap<String, Object>(); // Variáveis do relatório.
					
					var.put(FILTRO_ORDENACAO, getFiltroCombo(FILTRO_ORDENACAO));
					var.put(FILTRO_ORDENACAO_LOTE, getFiltroCombo(FILTRO_ORDENACAO_LOTE));
					var.put(FILTRO_CAMPO_DATA, getFiltroCombo(FILTRO_CAMPO_DATA));
					var.put(FILTRO_VALIDADE_INICIAL, getFiltroData(FILTRO_VALIDADE_INICIAL));
					var.put(FILTRO_VALIDADE_FINAL, getFiltroData(FILTRO_VALIDADE_FINAL));
					// Checkbox filters are passed as "Sim" or "Não" text.
					var.put(FILTRO_MATERIAL_INATIVO, getFiltroCheck(FILTRO_MATERIAL_INATIVO) ? "Sim" : "Não");
					var.put(FILTRO_MATERIAL_SEM_LOTE, getFiltroCheck(FILTRO_MATERIAL_SEM_LOTE) ? "Sim" : "Não");
					
					// Agrupando os filtros selecionados em uma só string
					buf.delete(0, buf.length());			
					// Selected codes are joined by ", " for display; with no selection the
					// variable is an empty string.
					if (materiais != null){
						for (int i = 0; i < materiais.length; i++){
							buf.append(materiais[i]);
							if (i < materiais.length-1) buf.append(", ");
						}
					}
					var.put(FILTRO_MATERIAL, buf.toString());							

					buf.delete(0, buf.length());			
					if (tiposMateriais != null){
						for (int i = 0; i < tiposMateriais.length; i++){
							buf.append(tiposMateriais[i]);
							if (i < tiposMateriais.length-1) buf.append(", ");
						}
					}
					var.put(FILTRO_TIPO_MATERIAL, buf.toString());							
					
					// Runs the layout against the filled grid and variables, then revalidates the
					// panel so the preview appears.
					gerador.executar(rs.getString("rel_xml"), modelo, var);
					panelCentro.revalidate();
				} else {
					habilitaBotaoImprimir(true);
				}
					
			} else {
				Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);				
			}
			
			rs.close();
			
			// The statement is closed here and again in the finally block, which also covers
			// exception paths.
			Conexao.fecharStatement(st);
			
		} catch (Exception ex){				    
			// Any failure in building, querying or generating is reported through ErrorLogger and
			// the print button is re-enabled.
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
			habilitaBotaoImprimir(true);
		} 
		finally{
			Conexao.fecharStatement(st);
		}
		
		setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Fixed access code, passed to setModuloAcesso in the constructor and used as rel_codigo when
	 * loading the report layout.
	 */
	public static long getModuloAcesso() {
		return Long.parseLong("0801001400");
	}
	
	/**
	 * Fixed code passed to setModuloConfigurar in the constructor.
	 */
	public static long getModuloConfigurar() {
		return Long.parseLong("0801001401");
	}
}
