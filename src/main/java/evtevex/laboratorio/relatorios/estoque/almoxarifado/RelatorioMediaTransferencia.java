/*
 * Builds a Swing report screen that lists, for each filial, destination stock cell and material,
 * the recent transfers into that cell and several derived quantities, then previews them through
 * the report generator. The constructor registers the lookup, date and checkbox filters and makes
 * the screen its own print listener. imprimirPressionado checks both dates, runs the main query
 * and copies each row into a grid model, calling getQuantidadeTransferencia to fill the five
 * latest daily transfer slots, their average and three period sums. Those sums come from SQL built
 * by gerarSqlQuantidadePeriodo. The layout XML is then loaded by the access module code and run
 * with the filter values as parameters.
 */
package evtevex.laboratorio.relatorios.estoque.almoxarifado;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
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
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class RelatorioMediaTransferencia extends FrmRelPadrao implements ImprimirRelatorioListener {
	/**
	 * Days back from the final date summed into quantidadeQuinzenal.
	 */
	private static final int DIAS_QUINZENAL = 15;
	/**
	 * Days back from the final date for three things: the main query's transfer window, the window
	 * searched for the five latest transfer days, and the sum stored in quantidadeMensal.
	 */
	private static final int DIAS_TRIMESTRAL = 30;
	/**
	 * Filter keys name the filter widgets; several are reused unchanged as parameter names handed
	 * to the report generator.
	 */
	private final String FILTRO_FILIAL = "filtroFilial";
	private final String FILTRO_CELULA_ESTOQUE = "filtroCelulaEstoque";
	private final String FILTRO_MATERIAL = "filtroMaterial";
	private final String FILTRO_INATIVOS = "filtroInativo";
	public static final String FILTRO_DATA_INICIAL = "filtroDataInicial";
	public static final String FILTRO_DATA_FINAL = "filtroDataFinal";
	/**
	 * Column order of the grid model and the field list given to the configurator. Every name not
	 * starting with dataHoraTransferencia or quantidadeTransferencia is read by label from the
	 * main query, so each needs a matching alias there. The bare quantidadeTransferencia shares
	 * that prefix, so it is skipped and never assigned here.
	 */
	private static final String[] campos = ArraysUtil.concatenar( Constantes.CAMPOS_FILIAL, new String[] {"quantidadeAnterior" ,"quantidadeMensal", "quantidadeQuinzenal", "codigoCelulaDestino", "quantidadeTransferencia",
			"descricaoCelulaDestino", "codigoMaterial", "descricaoMaterial", "codigoUnidadeMedida", "descricaoUnidadeMedida",
			"dataHoraTransferencia1", "dataHoraTransferencia2", "dataHoraTransferencia3", "dataHoraTransferencia4", "dataHoraTransferencia5",
			"quantidadeTransferencia1", "quantidadeTransferencia2", "quantidadeTransferencia3",
			"quantidadeTransferencia4", "quantidadeTransferencia5", "mediaQtdeTransferencia", "totalPeps", "totalUeps", "totalCmc" });
	
	/**
	 * The filial, cell and material lookups start restricted to fil_codigo equal to the default
	 * filial. Registering this instance as listener routes the print button to
	 * imprimirPressionado.
	 */
	public RelatorioMediaTransferencia() {
		super();
		montaBarraDescricao("Relatório de Média de Transferência entre Estoques", "Listagem da média de transferência entre estoques", "relatorios/rel_estoque_almoxarifado_media_transf_estoque_material.jpg");
		adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "fil_codigo = " + Variaveis.filialPadrao, 1,
				new String[] { "fil_codigo", "fil_descricao" }, new String[] { "Código", "Descrição" }, new int[] { 70, 0 });
		adicionaItemFiltro(FILTRO_CELULA_ESTOQUE, "Célula Estoque", "celulaestoque", "fil_codigo = " + Variaveis.filialPadrao, 1,
				new String[] { "cel_codigo", "cel_descricao" }, new String[] { "Código", "Descrição" }, new int[] { 70, 0 });
		adicionaItemFiltro(FILTRO_MATERIAL, "Material", "material", "fil_codigo = " + Variaveis.filialPadrao, 1,
	            new String[] { "mat_codigo", "mat_descricao" }, new String[] { "Código", "Descrição" }, new int[] { 70, 0 });
		adicionaFiltroData(FILTRO_DATA_INICIAL, "Data Inicial:");
		adicionaFiltroData(FILTRO_DATA_FINAL, "Data Final:");
		adicionaFiltroCheck(FILTRO_INATIVOS, "Apresentar inativos", false);
		adicionaRelatorioListener(this);
		
		setModuloConfigurar(getModuloConfigurar());
		setModuloAcesso(getModuloAcesso());
		setCamposConfigurador(campos);
	}
	
	/**
	 * Also used as rel_codigo to fetch the report layout from relatoriosistema.
	 */
	public static long getModuloAcesso() {
		return Long.parseLong("0801001000");
	}
	
	public static long getModuloConfigurar() {
		return Long.parseLong("0801001001");
	}

	@Override
	public void imprimirPressionado() {
		// Both dates are required: the main query uses only the final date, but the
		// quantidadeAnterior sum spans initial to final. Each early exit re-enables the print
		// button so the user can correct the filter and retry.
		if(!Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
			Funcoes.mensagem(this, "A data inicial deve ser preenchida.", Funcoes.MENSAGEM_AVISO);
			habilitaBotaoImprimir(true);
			return;
		}
		
		if(!Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
			Funcoes.mensagem(this, "A data final deve ser preenchida.", Funcoes.MENSAGEM_AVISO);
			habilitaBotaoImprimir(true);
			return;
		}
		
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// One statement serves both the main query and the layout lookup; it is closed at the end
		// of the try block.
		Statement st = Conexao.getStatement();
		StringBuilder buf = new StringBuilder();
		
		buf.append("Select distinct ");
		// These four zero columns exist only so the copy loop finds their labels;
		// getQuantidadeTransferencia overwrites them per row.
		buf.append("\t\t    0 									as mediaQtdeTransferencia "); 
		buf.append("\t\t   ,0 									as quantidadeQuinzenal 	 ");
		buf.append("\t\t   ,0 									as quantidadeMensal 		 ");
		buf.append("\t\t   ,0 									as quantidadeAnterior        ");
		buf.append("       ,a.cel_coddestino                 as codigoCelulaDestino    "); 
		buf.append("  \t\t ,upper(celdestino.cel_descricao)  as descricaoCelulaDestino "); 
		buf.append("  \t\t ,mat.mat_codigo 						as codigoMaterial         ");
		buf.append("  \t\t ,upper(mat.mat_descricao) 		as descricaoMaterial      ");
		buf.append("  \t\t ,unm.unm_codigo 						as codigoUnidadeMedida    ");
		buf.append("  \t\t ,unm.unm_descricao 					as descricaoUnidadeMedida,");	
		buf.append("  \t\t saldoest.sde_totalpeps as totalpeps,                        ");	
		buf.append("  \t\t saldoest.sde_totalueps as totalueps,                        ");	
		buf.append("  \t\t saldoest.sde_totalcmc as totalcmc,                          ");								
		buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
		buf.append(" from transfestoque a 										  	  															              ");
		buf.append(" join transfestoquematerial trm  on a.fil_codigo = trm.fil_codigo and a.tra_codigo = trm.tra_codigo ");
		buf.append(" join celulaestoque celorigem  	 on a.fil_codigo = celorigem.fil_codigo and a.cel_codorigem = celorigem.cel_codigo ");
		buf.append(" join celulaestoque celdestino   on a.fil_codigo = celdestino.fil_codigo and a.cel_coddestino = celdestino.cel_codigo ");
		buf.append(" join material mat on trm.fil_codigo = mat.fil_codigo and trm.mat_codigo = mat.mat_codigo ");
		buf.append(" join tipomaterial tpm on mat.fil_codigo = tpm.fil_codigo and mat.tpm_codigo = tpm.tpm_codigo ");
		buf.append(" join unidademedida unm on mat.fil_codigo = unm.fil_codigo and mat.unm_codigo = unm.unm_codigo ");
		// Joins only the saldoestoque row with the latest sde_data for the material. Materials
		// without any balance still appear, with null totals.
		buf.append(" left join saldoestoque saldoest on (mat.fil_codigo = saldoest.fil_codigo and mat.mat_codigo = saldoest.mat_codigo) ");
		buf.append(" and (saldoest.sde_data = (select MAX(sde_data) from saldoestoque se where mat.fil_codigo = se.fil_codigo and mat.mat_codigo = se.mat_codigo)) "); 		
		buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
		
		// With no filial selected the default filial is used, so filiais is non-null from here on.
		String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
		if(filiais == null) {
			filiais = new String[] {Variaveis.filialPadrao};
		}
		
		buf.append(" where filial.fil_codigo in (");
		// Selected codes are appended verbatim into the IN list, comma separated.
		for (int i = 0; i < filiais.length; i++) {
			buf.append(filiais[i]);
			if(i < filiais.length - 1) {
				buf.append(",");
			}
		}
		buf.append(")");		
		
		// Cell and material filters are optional; with nothing selected, no restriction is added.
		String[] celula = getSelecionadosFiltro(FILTRO_CELULA_ESTOQUE, 0);
		if(celula != null) {
			buf.append(" and a.cel_coddestino in (");
			for (int i = 0; i < celula.length; i++) {
				buf.append(celula[i]);
				if(i < celula.length - 1) {
					buf.append(",");
				}
			}
			buf.append(")");
		}
		
		String[] material = getSelecionadosFiltro(FILTRO_MATERIAL, 0);
		if(material != null) {
			buf.append(" and mat.mat_codigo in (");
			for (int i = 0; i < material.length; i++) {
				buf.append(material[i]);
				if(i < material.length - 1) {
					buf.append(",");
				}
			}
			buf.append(")");
		}
		
		// Already guaranteed by the check above. The window runs from the final date minus 30 days
		// through the final date, both included: a final date on the 31st of a month keeps
		// transfers from the 1st through the 31st.
		if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
			buf.append("  and cast(a.tra_datahora as date) between  (cast('")
			.append(Funcoes.formataData("yyyy/MM/dd", getFiltroData(FILTRO_DATA_FINAL))).append("' as date) - ")
			.append(RelatorioMediaTransferencia.DIAS_TRIMESTRAL).append(") AND ")
			.append("cast('").append(Funcoes.formataData("yyyy/MM/dd", getFiltroData(FILTRO_DATA_FINAL))).append("' as date)");
		}
		
		// Unless the checkbox is ticked, inactive materials are left out.
		if (!getFiltroCheck(FILTRO_INATIVOS)) {
			buf.append(" and not mat.mat_inativo ");
		}
		buf.append(" and trm.trm_datacancelamento IS NULL ");
		buf.append(" and a.tra_datacancelamento IS NULL ");
		// This ordering keeps each filial's rows together, then each cell's, then each material's.
		buf.append(" order by filial.fil_codigo, a.cel_coddestino, mat.mat_codigo ");	
		try {
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			// Testing the first row before the do-while is what lets an empty result show the
			// no-data message.
			if (rs.next()) {
				ModeloGridTable modelo = new ModeloGridTable(RelatorioMediaTransferencia.campos);
				do {
					Object[] o = new Object[RelatorioMediaTransferencia.campos.length];
					for (int i = 0; i < RelatorioMediaTransferencia.campos.length; i++) {
						// The transfer slot columns are left for getQuantidadeTransferencia.
						// findColumn maps each name to its index in the model.
						if (!RelatorioMediaTransferencia.campos[i].startsWith("dataHoraTransferencia") && !RelatorioMediaTransferencia.campos[i].startsWith("quantidadeTransferencia")) {
							o[modelo.findColumn(RelatorioMediaTransferencia.campos[i])] = rs.getObject(RelatorioMediaTransferencia.campos[i]);
						}
					}
					// Fills o in place before the row is added. This runs four extra queries for
					// every main row.
					getQuantidadeTransferencia(rs.getString("codigoMaterial"), Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FINAL)), rs.getString("codigoCelulaDestino"), RelatorioMediaTransferencia.DIAS_TRIMESTRAL, o, modelo);
					modelo.addLine(o);
				} while (rs.next());
				
				buf.delete(0, buf.length());
				// The layout row is keyed by the access module code. If it is missing, the button
				// is re-enabled with no message.
				buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
				buf.append(getModuloAcesso());
				rs = Conexao.executeQuery(st, buf.toString());
				if (rs.next()) {
					Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
					gerador.setPai(panelCentro);
					gerador.setPreVisualizar(true);
					gerador.setZoomPreVisualizar(1f);
					// Closing the preview clears the central panel and re-enables printing.
					gerador.setAcaoFechar(new Runnable() {
						public void run() {
							panelCentro.removeAll();
							panelCentro.repaint();
							habilitaBotaoImprimir(true);
						}
					});
					// The final date and the inactive flag ("Sim"/"Não") go in as is. The code
					// lists are comma-joined, giving an empty string when no cell or material was
					// chosen.
					Map<String, Object> parametros = new HashMap<String, Object>();
					parametros.put(RelatorioMediaTransferencia.FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
					parametros.put(FILTRO_INATIVOS, (getFiltroCheck(FILTRO_INATIVOS) ? "Sim" : "Não"));
					
					buf.delete(0, buf.length());
					if(filiais != null) {
						for (int i = 0; i < filiais.length; i++) {
							buf.append(filiais[i]);
							if(i < filiais.length - 1) {
								buf.append(",");
							}
						}
					}
					parametros.put(FILTRO_FILIAL, buf.toString());
					buf.delete(0, buf.length());
					if(celula != null) {
						for (int i = 0; i < celula.length; i++) {
							buf.append(celula[i]);
							if(i < celula.length - 1) {
								buf.append(",");
							}
						}
					}
					parametros.put(FILTRO_CELULA_ESTOQUE, buf.toString());
					buf.delete(0, buf.length());
					if(material != null) {
						for (int i = 0; i < material.length; i++) {
							buf.append(material[i]);
							if(i < material.length - 1) {
								buf.append(",");
							}
						}
					}				
					parametros.put(FILTRO_MATERIAL, buf.toString());				
					
					// The generator renders into panelCentro; revalidate makes the new preview lay
					// out and show.
					gerador.executar(rs.getString("rel_xml"), modelo, parametros);
					panelCentro.revalidate();
				} else {
					habilitaBotaoImprimir(true);
				}
			} else {
				Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
			}
			
			// rs is the layout result set here, or the main one when it was empty.
			rs.close();
			Conexao.fecharStatement(st);
		} catch (Exception e) {
			// Any failure shows the error and re-enables the button. The cursor is reset
			// afterwards on every path.
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
			habilitaBotaoImprimir(true);
		}
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
	
	/**
	 * Writes into o at the indexes modelo reports for each column name. The first query, using
	 * mode 0, returns up to five daily sums, newest first, into slots 1 to 5, each scaled to two
	 * decimals. The average divides their total by the number of days found, to four decimals,
	 * using the rounding mode from the general parameters. For example, daily sums 30, 20 and 10
	 * fill slots 1 to 3, total 60, and the average is 60 / 3 = 20.0000. Days without transfers do
	 * not count, and with none found the average stays zero.
	 */
	public void getQuantidadeTransferencia(final String material, final String data, final String celularDestino, int diaPassado, final Object[] o, ModeloGridTable modelo) {
		Statement st = Conexao.getStatement();
		StringBuilder buf = gerarSqlQuantidadePeriodo(material, data, celularDestino, diaPassado, 0);
		int pos = 0;
		int contador = 1;
		BigDecimal totalQuantidade = BigDecimal.ZERO;
		try {
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			while(rs.next() && contador <= 5) {
				Date dataHora = rs.getTimestamp("tra_datahora");
				BigDecimal qtde = rs.getBigDecimal("trm_quantidade");
				pos = modelo.findColumn("dataHoraTransferencia" + String.valueOf(contador));
				o[pos] = dataHora;
				pos = modelo.findColumn("quantidadeTransferencia" + String.valueOf(contador));
				qtde = qtde.setScale(2, ParametrosGerais.getArredondamentoPrecoExame());
				o[pos] = qtde;
				totalQuantidade = totalQuantidade.add(qtde);
				contador++;
			}
			pos = modelo.findColumn("mediaQtdeTransferencia");
			// contador ends one past the number of filled slots, so this guards the division
			// against zero days.
			if(contador - 1 > 0) {
				totalQuantidade = totalQuantidade.divide(new BigDecimal(""+(contador - 1)), 4, ParametrosGerais.getArredondamentoPrecoExame());
			}
			o[pos] = totalQuantidade;
			
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
		}
		
		buf.delete(0, buf.length());		
		// A sum without grouping always yields exactly one row, so quantidadeMensal is replaced,
		// by null when no transfer matched.
		buf = gerarSqlQuantidadePeriodo(material, data, celularDestino, RelatorioMediaTransferencia.DIAS_TRIMESTRAL, 1);
		try {
			// Running a new query on the shared statement closes the previous result set, as JDBC
			// does.
			ResultSet rs1 = Conexao.executeQuery(st, buf.toString());
			while(rs1.next()) {
				BigDecimal qtdeMensal = rs1.getBigDecimal("trm_quantidade");
				pos = modelo.findColumn("quantidadeMensal");
				o[pos] = qtdeMensal;
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
		}
		
		
		buf.delete(0, buf.length());
		// Same as above with the shorter window, for example data minus 15 through data, 16 days
		// in all.
		buf = gerarSqlQuantidadePeriodo(material, data, celularDestino, RelatorioMediaTransferencia.DIAS_QUINZENAL, 1);
		try {
			ResultSet rs2 = Conexao.executeQuery(st, buf.toString());
			while(rs2.next()) {
				BigDecimal qtdeQuinzenal = rs2.getBigDecimal("trm_quantidade");
				pos = modelo.findColumn("quantidadeQuinzenal");
				o[pos] = qtdeQuinzenal;				
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
		}
		
		buf.delete(0, buf.length());
		// Mode 2 ignores data and diaPassado and sums the whole initial-to-final filter range into
		// quantidadeAnterior.
		buf = gerarSqlQuantidadePeriodo(material, data, celularDestino, 0, 2);
		try {
			ResultSet rs2 = Conexao.executeQuery(st, buf.toString());
			while(rs2.next()) {
				BigDecimal qtdeAnterior = rs2.getBigDecimal("trm_quantidade");
				pos = modelo.findColumn("quantidadeAnterior");
				o[pos] = qtdeAnterior;				
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
		}		
		Conexao.fecharStatement(st);
	}
	
	/**
	 * contabilizaQtde selects the mode. 0 gives one row per day with its summed quantity, newest
	 * first, at most five. 1 gives one sum from data minus diaPassado up to data. 2 gives one sum
	 * over the initial and final filter dates, ignoring data and diaPassado.
	 */
	private StringBuilder gerarSqlQuantidadePeriodo(final String material, final String data, final String celularDestino, int diaPassado, int contabilizaQtde) {
		StringBuilder buf = new StringBuilder();
		buf.append("select ");
		// The date column appears only in mode 0, where it is also the grouping key; the other
		// modes return a single sum.
		if (contabilizaQtde == 0) {
			buf.append(" cast(a1.tra_datahora as date)as tra_datahora, ");
		}
		buf.append("  sum(trm1.trm_quantidade) as trm_quantidade ");
		buf.append("from transfestoque a1 ");
		buf.append(" left join transfestoquematerial trm1 ON a1.fil_codigo = trm1.fil_codigo AND a1.tra_codigo = trm1.tra_codigo ");
		// Material and cell codes are appended verbatim, so both must be numeric codes taken from
		// the current row.
		buf.append("where trm1.mat_codigo =  ").append(material);
		buf.append("  and a1.cel_coddestino =  ").append(celularDestino);
		buf.append(" and trm1.trm_datacancelamento IS NULL ");
		buf.append(" and a1.tra_datacancelamento IS NULL ");
		if (contabilizaQtde == 0) {
			// Transfers from data minus diaPassado up to data, both ends included.
			buf.append(" and cast(a1.tra_datahora as date) >=  cast('").append(data).append("' as date) - ").append(diaPassado);
			buf.append(" and cast(a1.tra_datahora as date) <=  cast('").append(data).append("' as date)");
			buf.append(" group by cast(a1.tra_datahora as date)  ");
			buf.append(" order by cast(a1.tra_datahora as date) desc limit 5");
		} else if (contabilizaQtde == 1) {
			// Inclusive range: data D with diaPassado 30 covers D−30 through D.
			buf.append(" and cast(a1.tra_datahora as date) between  (cast('").append(data).append("' as date) - ").append(diaPassado).append(") AND ").append("cast('").append(data).append("' as date)");
		} else if (contabilizaQtde == 2) {
			// Reads the filter dates directly from the screen rather than from the arguments.
			buf.append(" and cast(a1.tra_datahora as date) between  cast('").append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL))).append("' as date) and cast('").append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FINAL))).append("' as date) ");
		}
		// A mode other than 0, 1 or 2 adds no date restriction, so the sum covers every
		// uncancelled transfer.
		return buf;
	}
	
}
