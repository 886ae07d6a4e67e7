/*
 * Builds and previews a report of incoming invoices (type 'E') for the default branch, one row per
 * invoice material line, narrowed by material, supplier, material type, emission date range,
 * situation and an inactive-material switch. The constructor registers the filters and the
 * configurable field list. imprimirPressionado reads the filter state into one SQL string, with
 * getSituacao and getOrderBy appending the situation clause and the ordering. It copies each
 * result row into a ModeloGridTable whose columns are campos, loads the report layout XML by the
 * access module code and hands the model plus echoed filter values to Gerador for an on-screen
 * preview. Every name in campos is both a grid column and a SQL alias read back by name, so the
 * arrays and the select list must change together.
 */
package evtevex.laboratorio.relatorios.estoque.pedido;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.relatorio.Gerador;
import evtevex.service.financeiro.NotaFiscalService;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class RelatorioEntradaMaterialPeriodo extends FrmRelPadrao {
	
	/**
	 * Aliases for the supplier and per-material columns; each must appear as an alias in the
	 * select built in imprimirPressionado, because the row loop reads every entry from the
	 * ResultSet by name.
	 */
	private final String[] camposCadastros = {
		//Campos das entidades de referencia da nota fiscal
		"codigoCadastro", "fantasiaCadastro", "razaoSocialCadastro", "foneCadastro", "enderecoCadastro"
		, "faxCadastro", "complementoCadastro", "cepCadastro", "cnpjCpfCadastro", "ieRgCadastro"
		//Campos dos materiais de referencia da nota fiscal
		, "codigoMaterial", "descricaoMaterial"
                , "quantidadeMaterial"
                , "valorUnitarioMaterial"
                , "valorIpiMaterial"
                , "percentualIpiMaterial"
                , "valorIcmsMaterial"
                , "percentualIcmsMaterial"
                , "valorTotalMaterial"
                , "valorDescontoMaterial"
                , "percentualDescontoMaterial"
                , "materialInativo"
                , "numeroEnderecoCadastro", "tipoLogradouroCadastro"
	};

	/**
	 * Branch fields from Constantes.CAMPOS_FILIAL followed by the invoice aliases; like
	 * camposCadastros, each name must be produced by the query or the row loop fails on the first
	 * row.
	 */
	private final String[] camposRelatorio = ArraysUtil.concatenar(
			//Campos para o filtro de filiais
			Constantes.CAMPOS_FILIAL
			// Campos relacionados a nota fiscal
			, new String[]{
				"serieNotaFiscal", "numeroNotaFiscal"
	                        , "tipoCadastroNotaFiscal", "usuarioNotaFiscal", "dataHoraNotaFiscal", "dataEmissaoNotaFiscal"
	                        , "codigoInternoNotaFiscal"
				, "dataHoraImpressaoNotaFiscal"
	                        , "situacaoNotaFiscal"
				, "codigoFormaPgto", "observacaoNotaFiscal"
				, "valorTotalNotaFiscal", "subtotalNotaFiscal"
	                        , "baseCalculoImpostosNotaFiscal", "descricaoFormaPgto", "acumuladoImpostosNotaFiscal"
	                        , "dataCancelamentoNotaFiscal", "usuarioCancelamentoNotaFiscal", "nomeUsuarioCancelamentoNotaFiscal"
	                        , "usuarioImpressaoNotaFiscal", "nomeUsuarioImpressaoNotaFiscal", "descricaoMotivoCancelamento"
				, "codigoMotivoCancelamento"				
				, "descricaoCancelamentoUsuario", "datasVencimentoNotaFiscal"
				, "codigoUsuarioAutorizacaoFinanceiraNotaFiscal", "codigoUsuarioReimpressaoNotaFiscal", "codigoUsuarioImpressaoNotaFiscal"
				, "codigoUsuarioCanceladaNotaFiscal"
	                        , "tipoNotaFiscal", "percentualIrrfNotaFiscal", "percentualIssNotaFiscal", "percentualPisNotaFiscal"
				, "percentualCsllNotaFiscal", "percentualCofinsNotaFiscal", "percentualInssNotaFiscal", "dataHoraReimpressaoNotaFiscal"
				, "percentualIpiNotaFiscal", "valorIpiNotaFiscal", "percentualIcmsNotaFiscal", "valorIcmsNotaFiscal"
				, "codigoPedidoNotaFiscal", "dataAutorizacaoFinanceiraNotaFiscal", "valorDescontoNotaFiscal"
				, "percentualDescontoNotaFiscal", "valorFreteNotaFiscal"
				, "codigoCfop", "motivoCfop"
				, "isEletronica", "numeroRps", "isNotaEnviada"
				, "percentualDescontoCondicional"
				, "statusNfse", "motivoNfse", "dataStatusNfse", "protocoloNfse", "chaveRpsNfse", "chaveNfse"
				, "descricaoTipoMaterial"

			}
	);

	/**
	 * Full column list shared by the field configurator, the grid model and the row loop; a name
	 * with no matching alias makes the ResultSet lookup throw, which lands in the catch block and
	 * aborts the whole report.
	 */
	private final String[] campos = ArraysUtil.concatenar(camposRelatorio, camposCadastros);
	
	/**
	 * Labels are index-aligned with camposOrdem in getOrderBy; index 0 "Data + Nota" sorts by
	 * emission date and then by invoice number.
	 */
	private final String[] ordem = new String[]{"Data + Nota", "Data", "Nota Fiscal", "Material", "Fornecedor"};
	
	/**
	 * Index 0 means no situation filter; indices 1 and 2 are the labels for situation codes "A"
	 * and "C", matched to the tipos array in getSituacao through sit - 1.
	 */
	private final String[] tipoSituacao = new String[]{"Todas"
	                                                   , Tipos.tipoSituacaoNotaFiscal("A", false)
	                                                   , Tipos.tipoSituacaoNotaFiscal("C", false)};
	
	/**
	 * Keys that identify each filter in the base form and also serve as keys of the parameter map
	 * passed to the report layout.
	 */
	private String FILTRO_MATERIAL = "filtroMaterial"
			, FILTRO_ENTIDADE = "filtroEntidade"
			, FILTRO_DATA_INICIAL = "filtroDataInicial"
			, FILTRO_DATA_FINAL = "filtroDataFinal"			
			, FILTRO_CAMPO_DATA = "filtroCampoData";
	private final String FILTRO_SITUACAO = "filtroSituacao"
			, FILTRO_ORDEM = "filtroOrdem"
			, FILTRO_MATERIAL_INATIVO = "filtroMaterialInativo"
			, FILTRO_TIPO_MATERIAL = "filtroTipoMaterial";
	
	public RelatorioEntradaMaterialPeriodo() {
		montaBarraDescricao("Relatório de entrada de material por período"
		                    , "Listagem das notas fiscais de entrada por período"
		                    , "relatorios/rel_estoque_pedido_material_periodo.jpg");		
		adicionaRelatorioListener(this);
		
		// Each lookup is limited to rows of the default branch, and column 0 of the grid (the
		// code) is what getSelecionadosFiltro(key, 0) later returns.
		adicionaItemFiltro(FILTRO_TIPO_MATERIAL, "Tipo de material", "tipomaterial"
				, "fil_codigo = " + Variaveis.filialPadrao, 1
				, new String[]{"tpm_codigo", "tpm_descricao"}
				, new String[]{"Código", "Descrição" }
					, new int[]{70,0}
			);		
				
		adicionaItemFiltro(FILTRO_MATERIAL, "Material:"
				, "material", "fil_codigo = " + Variaveis.filialPadrao, 1
				, new String[]{"mat_codigo", "mat_descricao"}
				, new String[]{"Código", "Descrição" }
				, new int[]{70,0});
	
		// Only entities of type 'F' that are not inactive can be chosen as supplier.
		adicionaItemFiltro(FILTRO_ENTIDADE, "Fornecedor:"
				, "entidade", "fil_codigo = " + Variaveis.filialPadrao + " AND ent_tipo = '" + "F" + "' "
				+ " AND ent_inativo = false", 1
				, new String[]{"ent_codigo", "ent_fantasia", "ent_razaosocial"}
				, new String[]{"Código", "Fantasia", "Razão Social" }
				, new int[]{70,0,0});

		// Both dates are optional; an invalid or empty date simply adds no bound to the query.
		adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial: ");
		adicionaFiltroData(FILTRO_DATA_FINAL, "Data final: ");		
		adicionaFiltroCombo(FILTRO_SITUACAO, "Situação:", tipoSituacao, 0);
		adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);
		adicionaFiltroCheck(FILTRO_MATERIAL_INATIVO, "Mostrar material inativo", false);
			
		// Gives the configurator the same names the grid model uses, so layout fields can refer to
		// them.
		setCamposConfigurador(campos);
		setModuloConfigurar(getModuloConfigurar());
		setModuloAcesso(getModuloAcesso());
	}
	
	@Override
	public void imprimirPressionado() {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// Two statements are needed: st holds the open main ResultSet, and st2 serves the per-row
		// due-date lookup, since running another query on st would close the ResultSet being
		// iterated.
		Statement st = Conexao.getStatement(), st2 = Conexao.getStatement();
		try {
			StringBuilder buf = new StringBuilder();
			
			// Left joins keep an invoice even when its material, supplier, payment form, CFOP or
			// branch row is missing; datasVencimentoNotaFiscal is selected as null only so the
			// alias exists, its value is filled per row in Java.
			buf.append("select " +
					//Campos relacionados a nota fiscal
					"a.ser_codigo 		as serieNotaFiscal " +
					"	   ,a.nfi_numero 			as numeroNotaFiscal " +
					"	   ,a.nfi_tipocadastro as tipoCadastroNotaFiscal " +
					"	   ,a.usr_codigo 			as usuarioNotaFiscal " +
					"	   ,a.nfi_datahora 		as dataHoraNotaFiscal " +
					"	   ,a.nfi_dataemissao  as dataEmissaoNotaFiscal " +
					"	   ,a.nfi_datahoraimpressao	as dataHoraImpressaoNotaFiscal " +
					"	   ,a.nfi_situacao 				 as situacaoNotaFiscal " +
					"     ,a.nfi_codigo           as codigoInternoNotaFiscal " +
					"	   ,a.fpg_codigo 					 as codigoFormaPgto " +
					"     ,fpg.fpg_descricao      as descricaoFormaPgto" +
					"	   ,a.nfi_observacao 			 as observacaoNotaFiscal " +
					"	   ,a.nfi_subtotal    			 as subtotalNotaFiscal " +
					"	   ,a.nfi_valortotal 			 as valorTotalNotaFiscal " +
					"	   ,a.nfi_impostoacumulado as baseCalculoImpostosNotaFiscal " +
					"     ,a.nfi_descricaocancelamento	as descricaoCancelamentoUsuario " +
					"	   ,a.mov_codigo 					as codigoMotivoCancelamento " +
					"	   ,mov.mov_descricao as descricaoMotivoCancelamento " +
					"	   ,a.usr_codautorizafinanceira as codigoUsuarioAutorizacaoFinanceiraNotaFiscal" +
					"     ,a.usr_codreimpressao	 as codigoUsuarioReimpressaoNotaFiscal" +
					"     ,a.usr_codimpressao		 as codigoUsuarioImpressaoNotaFiscal" +
					"     ,a.usr_codcancelada		 as codigoUsuarioCanceladaNotaFiscal" +
					"	   ,a.nfi_tipo						 as tipoNotaFiscal" +
					"     ,a.nfi_irrfpercentual	 as percentualIrrfNotaFiscal" +
					"     ,a.nfi_isspercentual		 as percentualIssNotaFiscal" +
					"     ,a.nfi_pispercentual		 as percentualPisNotaFiscal" +
					"	   ,a.nfi_csllpercentual	 as percentualCsllNotaFiscal" +
					"	   ,a.nfi_cofinspercentual as percentualCofinsNotaFiscal" +
					"	   ,a.nfi_insspercentual	 as percentualInssNotaFiscal" +
					"     ,a.nfi_datahorareimpressao	as dataHoraReimpressaoNotaFiscal" +
					"	   ,a.nfi_ipipercentual	 as percentualIpiNotaFiscal" +
					"	   ,a.nfi_ipivalor				 as valorIpiNotaFiscal" +
					"	   ,a.nfi_icmspercentual	 as percentualIcmsNotaFiscal" +
					"	   ,a.nfi_icmsvalor				 as valorIcmsNotaFiscal" +
					"	   ,a.ped_codigo					 as codigoPedidoNotaFiscal" +
					"	   ,a.nfi_dataautorizafinanceira	as dataAutorizacaoFinanceiraNotaFiscal" +
					"	   ,a.nfi_valordesconto				as valorDescontoNotaFiscal" +
					"     ,a.nfi_percentualdesconto as percentualDescontoNotaFiscal" +
					"	   ,a.nfi_valorfrete				as valorFreteNotaFiscal" +
					"     ,a.nfi_numerorps IS NOT NULL as isEletronica" +
					"     ,a.nfi_numerorps as numeroRps" +
					"     ,a.nfi_notaenviada as isNotaEnviada" +
					"     ,a.nfi_percdescontocondicionado as percentualDescontoCondicional" +
					"     ,a.nfi_statusnfse as statusNfse" +
					"     ,a.nfi_motivonfse as motivoNfse" +
					"     ,a.nfi_datastatusnfse as dataStatusNfse" +
					"     ,a.nfi_protocolonfse as protocoloNfse" +
					"     ,a.nfi_chaverpsnfse as chaveRpsNfse" +
					"     ,a.nfi_chavenfse as chaveNfse" +
					// Campos relacionados ao material
					"	   ,nfm.mat_codigo				as codigoMaterial " +
					"	   ,mat.mat_descricao			as descricaoMaterial " +
					"		 ,mat.mat_inativo        as materialInativo " +
					//Campos relacionados aos materiais da nota fiscal
					"     ,nfm_quantidade         as quantidadeMaterial " +
					"     ,nfm_valorunitario      as valorUnitarioMaterial " +
					"     ,nfm_valoripi           as valorIpiMaterial " +
					"     ,nfm_percentualipi      as percentualIpiMaterial " +
					"     ,nfm_valoricms          as valorIcmsMaterial " +
					"     ,nfm_percentualicms     as percentualIcmsMaterial " +
					"     ,nfm_valortotal         as valorTotalMaterial" +
					"     ,nfm_valordesconto      as valorDescontoMaterial " +
					"     ,nfm_percentualdesconto as percentualDescontoMaterial " +
					
					"     ,nfi_irrfvalor + nfi_issvalor + nfi_pisvalor + nfi_csllvalor + nfi_cofinsvalor + nfi_inssvalor as acumuladoImpostosNotaFiscal " +
					//campos relacionados a entidade de referencia a nota
					"     ,a.ent_codigo as codigoCadastro " +
					"     ,ent.ent_fantasia as fantasiaCadastro " +
					"     ,ent.ent_razaosocial as razaoSocialCadastro " +
					"     ,ent.ent_fone as foneCadastro " +
					"     ,ent.ent_endereco as enderecoCadastro " +
					"     ,ent.ent_numeroendereco as numeroEnderecoCadastro " +
					"     ,ent.ent_tipologradouroendereco as tipoLogradouroCadastro " +
					"     ,ent.ent_fax as faxCadastro " +
					"     ,ent.ent_cpfcnpj as cnpjCpfCadastro " +
					"     ,ent.ent_rgie as ieRgCadastro " +
					"     ,ent.ent_complemento as complementoCadastro " +
					"     ,ent.ent_cep as cepCadastro " +
					
					"     ,a.nfi_datahoracancelada as dataCancelamentoNotaFiscal " +
					"     ,usrcancelamento.usr_codigo as usuarioCancelamentoNotaFiscal " +
					"     ,usrcancelamento.usr_nome as nomeUsuarioCancelamentoNotaFiscal " +
					"     ,usrimpressao.usr_codigo as usuarioImpressaoNotaFiscal " +
					"     ,usrimpressao.usr_nome as nomeUsuarioImpressaoNotaFiscal " +
					"     ,null as datasVencimentoNotaFiscal " +					
					"	   ,cfo.cfo_codigo as codigoCfop " +
					"	   ,cfo.cfo_motivo as motivoCfop " +
					"     ,tm.tpm_descricao AS descricaoTipoMaterial, " +
					"filial.fil_codigo as codigoFilial, " +
					"filial.fil_descricao as descricaoFilial, " +
					"filial.fil_cnpj as cnpjFilial, " +
					"filial.fil_endereco as enderecoFilial, " +
					"filial.fil_complemento as complementoFilial, " +
					"filial.fil_cep as cepFilial, " +
					"filial.fil_fone as foneFilial, " +
					"filial.fil_fax as faxFilial, " +
					"filial.fil_razaosocial as razaoSocialFilial, " +
					"filial.fil_cnes as CNESFilial, " +
					"cidadefilial.cid_codigo as codigoCidadeFilial, " +
					"cidadefilial.cid_nome as descricaoCidadeFilial, " +
					"cidadefilial.cid_uf as estadoCidadeFilial," +
					"bairrofilial.bai_codigo as codigoBairroFilial, " +
					"bairrofilial.bai_descricao as descricaoBairroFilial"+
					" from notafiscal a " +
					"left join notafiscalmaterial nfm on a.fil_codigo = nfm.fil_codigo and a.nfi_codigo = nfm.nfi_codigo " +
					"left join material mat on nfm.fil_codigo = mat.fil_codigo AND nfm.mat_codigo = mat.mat_codigo " +
					"left join usuario usrrecpag on a.usr_codigo = usrrecpag.usr_codigo " +
					"left join formapagto fpg on a.fpg_codigo = fpg.fpg_codigo and a.fil_codigo = fpg.fil_codigo " +
					"left join entidade ent on a.fil_codigo = ent.fil_codigo and a.ent_codigo = ent.ent_codigo " +
					"left join usuario usrcancelamento on a.usr_codcancelada = usrcancelamento.usr_codigo " +
					"left join usuario usrimpressao on a.usr_codimpressao = usrimpressao.usr_codigo " +
					"left join motivoscancelamentos mov on a.fil_codigo = mov.fil_codigo and a.mov_codigo = mov.mov_codigo " +
					"left join cfop cfo on (a.fil_codigo = cfo.fil_codigo and a.cfo_codigo = cfo.cfo_codigo) " +
					"left join tipomaterial tm on tm.fil_codigo = mat.fil_codigo and tm.tpm_codigo = mat.tpm_codigo " +
					"left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo "
					+ "left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo "
					+ "left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo "
					+ "where a.fil_codigo = " + Variaveis.filialPadrao);

			// Filtro de material
			String[] material = getSelecionadosFiltro(FILTRO_MATERIAL, 0);
			// Selected codes are written straight into an IN list joined by ", "; e.g. codes {"3",
			// "7"} give " AND mat.mat_codigo in (3, 7) ". A null result means nothing was selected
			// and no restriction is added.
			if (material != null) {
				buf.append(" AND mat.mat_codigo in (");
				for (int i = 0; i < material.length; i++) {
					buf.append(material[i]);
					if (i < material.length - 1)
						buf.append(", ");
				}				
				buf.append(") ");
			}
			
			// Filtro de entidade
			String[] entidade = getSelecionadosFiltro(FILTRO_ENTIDADE, 0);
			// Same IN-list construction as the material filter, applied to the supplier code.
			if (entidade != null) {
				buf.append(" AND ent.ent_codigo in (");
				for (int i = 0; i < entidade.length; i++) {
					buf.append(entidade[i]);					
					if (i < entidade.length - 1)
						buf.append(", ");
				}
				buf.append(") ");
			}
			
			// Filtro de data inicial
			if (Funcoes.verificaData( getFiltroData(FILTRO_DATA_INICIAL) )) {
				// Dates are sent as MM/dd/yyyy literals and the emission timestamp is cast to
				// date, so the start day is included from its first moment.
				buf.append(" and cast(a.nfi_dataemissao as date) >= '");
				buf.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INICIAL)));
				buf.append("'");
			}

			// Filtro de data final
			if (Funcoes.verificaData( getFiltroData(FILTRO_DATA_FINAL) )) {
				// Because of the cast, an invoice emitted at any time on the final day is still
				// included.
				buf.append(" and cast(a.nfi_dataemissao as date) <= '");
				buf.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_FINAL)));
				buf.append("'");
			}

			// Filtro de situacao
			getSituacao(buf, getFiltroComboIndice("filtroSituacao"));

			// Restricts the report to incoming invoices regardless of the other filters.
			buf.append(" and a.nfi_tipo = '" + "E" + "' ");
			
			// Filtro relacionado a material inativo
			if( getFiltroCheck(FILTRO_MATERIAL_INATIVO) == false )
				buf.append(" and mat.mat_inativo = false ");

			// Filtro relacionado a tipo de material
			String[] tipoMaterial = getSelecionadosFiltro(FILTRO_TIPO_MATERIAL, 0);
			// Material type is matched through the tipomaterial join, so only rows whose material
			// resolves to a type can pass this filter.
			if (tipoMaterial != null) {
				buf.append("   and tm.tpm_codigo in (");
				for (int i = 0; i < tipoMaterial.length; i++) {
					buf.append(tipoMaterial[i]);
					if (i < tipoMaterial.length - 1)
						buf.append(", ");
				}
				buf.append(") ");
			}
			
			// Order by
			getOrderBy(buf, getFiltroComboIndice("filtroOrdem"));
			
			// The complete query runs on st; this ResultSet stays open while the loop below uses
			// st2 for its extra lookups.
			ResultSet rs = Conexao.executeQuery(st, buf.toString());

			// The first next() both tests for an empty result and positions on row one, which is
			// why the loop below is a do-while.
			if (rs.next()) {
				ModeloGridTable modelo = new ModeloGridTable(campos);

				do {
					// Positions come from modelo.findColumn, so values land in the model's column
					// order; since the model was built from campos, index and column agree.
					Object[] valores = new Object[campos.length];

					for (int i = 0; i < campos.length; i++) 
					{
						// Stored logradouro code is replaced by its description for display.
						if ( campos[i].equalsIgnoreCase("tipoLogradouroCadastro")) {
							valores[modelo.findColumn(campos[i])] = Tipos.tipoLogradouroDescricao(rs.getString(campos[i]));
						}
						else if ( campos[i].equals("tipoCadastroNotaFiscal") ) {
							valores[modelo.findColumn(campos[i])] = Tipos.tipoCadastro(rs.getString(campos[i]));							
						}						
						else if (campos[i].equals("situacaoNotaFiscal")) {
							// The situation label depends on the code and on isEletronica, which
							// is true when the invoice has an RPS number.
							valores[modelo.findColumn(campos[i])] = Tipos.tipoSituacaoNotaFiscal(rs.getString(campos[i]), rs.getBoolean("isEletronica"));
						}
						else if( campos[i].equals("datasVencimentoNotaFiscal") ) {
							// Runs one extra query per row through st2, using branch and internal
							// invoice code; an invoice with several material lines has its due
							// dates fetched once per line.
							valores[modelo.findColumn(campos[i])] = new NotaFiscalService().pegaVencimentoParcelas(st2, rs.getInt("codigoFilial"), rs.getInt("codigoInternoNotaFiscal") );
						}
						else if( campos[i].equals("materialInativo") ) {
							// JDBC getBoolean returns false for SQL NULL, so a row without a
							// material shows "Não".
							valores[modelo.findColumn(campos[i])] = rs.getBoolean(campos[i]) ? "Sim" : "Não";
						} 
						else {
							valores[modelo.findColumn(campos[i])] = rs.getObject(campos[i]);				
						}						
					}

					modelo.addLine(valores);
				} while (rs.next());

				// The buffer is reused: it now builds the layout lookup for this report.
				buf.delete(0, buf.length());
				// The access code is the parsed long, so "0800900900" becomes 800900900 in the SQL
				// text.
				buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
				buf.append(getModuloAcesso());

				rs = Conexao.executeQuery(st, buf.toString());

				// With no layout row nothing is shown, so the print button is re-enabled directly
				// instead of by the preview close action.
				if (rs.next()) {
					// Preview renders inside panelCentro at half zoom using the printer configured
					// in the local parameter "impressoraRelatorio".
					Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
					gerador.setPai(panelCentro);
					gerador.setPreVisualizar(true);
					gerador.setZoomPreVisualizar(0.5f);
					// Clearing the panel and re-enabling printing happen only when the preview is
					// closed; every other exit path re-enables the button itself.
					gerador.setAcaoFechar(new Runnable() {	
						@Override
						public void run() {							
							panelCentro.removeAll();
							panelCentro.repaint();
							habilitaBotaoImprimir(true);
						}
					});
					// Echoes the filter choices to the layout under the same keys used for the
					// filters.
					Map<String, Object> parametrosRelatorio = new HashMap<String, Object>();					
					parametrosRelatorio.put(FILTRO_CAMPO_DATA, getFiltroCombo(FILTRO_CAMPO_DATA));
					parametrosRelatorio.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));							
					parametrosRelatorio.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
					parametrosRelatorio.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
					parametrosRelatorio.put(FILTRO_SITUACAO, getFiltroCombo(FILTRO_SITUACAO) );
					parametrosRelatorio.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM) );
					// The check state is passed as text so the layout can print it as-is.
					parametrosRelatorio.put(FILTRO_MATERIAL_INATIVO, getFiltroCheck(FILTRO_MATERIAL_INATIVO) ? "Sim" : "Não");						
					
					// Selected codes are joined again as a comma list for display; with nothing
					// selected the parameter is an empty string.
					buf.delete(0, buf.length());
					if(material != null) {
						for (int i = 0; i < material.length; i++) {
							buf.append(material[i]);
							if (i < material.length - 1)
								buf.append(", ");
						}						
					}
					parametrosRelatorio.put(FILTRO_MATERIAL, buf.toString() );
					
					buf.delete(0, buf.length());
					if(entidade != null) {
						for (int i = 0; i < entidade.length; i++) {
							buf.append(entidade[i]);
							if (i < entidade.length - 1)
								buf.append(", ");
						}
					}
					parametrosRelatorio.put(FILTRO_ENTIDADE, buf.toString() );
					
					buf.delete(0, buf.length());
					if(tipoMaterial != null) {
						for (int i = 0; i < tipoMaterial.length; i++) {
							buf.append(tipoMaterial[i]);
							if (i < tipoMaterial.length - 1)
								buf.append(", ");
						}
					}						
					parametrosRelatorio.put(FILTRO_TIPO_MATERIAL, buf.toString() );
					// Column 'rel_xml' is read from the layout query, which replaced the data
					// ResultSet; the data itself already lives in modelo.
					gerador.executar(rs.getString("rel_xml"), modelo, parametrosRelatorio);
					// Revalidation makes panelCentro lay out the preview component added by the
					// generator.
					panelCentro.revalidate();
				} else {
					habilitaBotaoImprimir(true);
				}
			} else {
				Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
			}

		} catch (Exception ex) {
			// Any failure, including a SQL error from the built query, is shown to the user and
			// the print button is enabled again.
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
			habilitaBotaoImprimir(true);
		} finally {
			// Both statements are closed on every path, which also closes their ResultSets.
			Conexao.fecharStatement(st, st2);
		}
		// Runs after the try block, restoring the cursor after success, empty data or a caught
		// exception.
		setCursor(Cursor.getDefaultCursor());
	}
	
	
	/**
	 * Insere no Buffer as informações do status da nota fiscal
	 * @param buf
	 * @param sit
	 */
	private void getSituacao(StringBuilder buf, int sit) {
		
		// Codes aligned with tipoSituacao indices 1 and 2, hence the sit - 1 lookup below.
		String[] tipos = new String[]{ "A", "C" };
		
		// The combo label, not the index, decides "Todas"; e.g. sit = 2 with the "C" label
		// selected appends " and a.nfi_situacao = 'C'".
		if (!getFiltroCombo(FILTRO_SITUACAO).equals(tipoSituacao[0])) {
			if ( getFiltroCombo(FILTRO_SITUACAO).equals(tipoSituacao[sit]) ) {
				buf.append(" and a.nfi_situacao = '")
				.append(tipos[sit-1])
				.append("'");
			}
		}
		tipos = null;		
	}
	
	/**
	 * Insere no buffer as informações do order by
	 * @param buf
	 * @param ordenacao
	 */
	private void getOrderBy(StringBuilder buf, int ordenacao) {
		// Sort expressions aligned with the ordem labels; "Fornecedor" sorts on the upper-cased
		// fantasy name through to_ascii.
		String[] camposOrdem = new String[]{ "a.nfi_dataemissao , a.nfi_numero", "a.nfi_dataemissao", "a.nfi_numero", "mat.mat_codigo", "to_ascii(upper(ent.ent_fantasia))" };
		
		// Every row shares the branch fixed in the WHERE clause, so this first key ties and the
		// chosen key decides the order.
		buf.append(" order by a.fil_codigo ");
		// The chosen key is appended only when the selected label matches ordem at that index;
		// e.g. index 2 adds ", a.nfi_numero".
		if( getFiltroCombo(FILTRO_ORDEM).equals(ordem[ordenacao]) )
			buf.append(", ").append(camposOrdem[ordenacao]);
		
		// Within equal sort keys, an invoice's material lines keep their stored sequence
		// nfm_ordem.
		buf.append(", nfm.nfm_ordem ");
		
		camposOrdem = null;		
	}
	
	/**
	 * @return long - correspondente ao código de acesso do relatório
	 */
	public static long getModuloAcesso() {
		// Parsing drops the leading zero, giving 800900900; this value both gates access and
		// selects the layout row in relatoriosistema.
		return Long.parseLong( "0800900900" );
	}
	
	/**
	 * @return long - correspondente ao módulo de acesso para a edição dos campos do relatório
	 */	
	public static long getModuloConfigurar() {
		// Parses to 800900901, the module used for editing the report's field configuration.
		return Long.parseLong( "0800900901" );
		
	}
	
}
