/*
 * Counts SMS log entries per branch and shows them as a pie chart plus a printable report, grouped
 * either by SMS origin type or by send status, depending on the constructor argument. The
 * constructor registers the form as its own chart-query listener and declares the filters and the
 * module codes. consultarGrafico turns the current filter values into one SQL query, reads the
 * rows into a pie dataset and a grid model, and hands the model, a map of filter values and a
 * Base64 chart image to the report generator. novo clears the results, and tipoConsulta, fixed at
 * construction, picks the columns, grouping, labels and module codes used everywhere.
 */
package evtevex.laboratorio.consultas.sms;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.ConsultarGraficoListener;
import evtevex.comum.padroes.FrmGraficoPadrao;
import evtevex.laboratorio.exportacao.thread.ExportaSMS;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Paint;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;

import org.apache.commons.codec.binary.Base64;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardPieItemLabelGenerator;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.ui.HorizontalAlignment;

public class ConsultaEnvioSms extends FrmGraficoPadrao implements ConsultarGraficoListener {

	/**
	 * Filter keys; the date, time, branch, type, status and interval keys are also reused as keys
	 * of the variable map handed to the report.
	 */
	private final String FILTRO_FILIAL = "filtroFilial";
	private final String FILTRO_TIPO_SMS = "filtroTipoSms";
	private final String FILTRO_SITUACAO_SMS = "filtroSituacaoSms";
	private final String FILTRO_DATA_INICIAL = "filtroDataInicial";
	private final String FILTRO_DATA_FINAL = "filtroDataFinal";
	private final String FILTRO_HORA_INICIAL = "filtroHoraInicial";
	private final String FILTRO_HORA_FINAL = "filtroHoraFinal";
	private final String IMAGEM_GRAFICO = "imagemGrafico";
	private final String FILTRO_INTERVALO_HORA = "filtroIntervaloHora";

	/**
	 * getModuloAcesso and getModuloConfigurar treat any value other than CONSULTA_POR_TIPO as the
	 * status variant.
	 */
	public static final int CONSULTA_POR_TIPO = 0;
	public static final int CONSULTA_POR_SITUACAO = 1;
	
	private int tipoConsulta;
	
	/**
	 * Grid column names, also passed to the configurator; every entry except the active dimension
	 * is copied from the result set by the same name, so each must be readable as a column of the
	 * query.
	 */
	protected static final String[] campos = ArraysUtil.concatenar(
		Constantes.CAMPOS_FILIAL,
		new String[] {
			"contagem", "tipoSms", "situacaosms"
		}
	);
	

	/**
	 * Filters must all be added before montaTela builds the screen, and the module codes are set
	 * afterwards from the same tipo.
	 */
	public ConsultaEnvioSms(int tipo) {
		super();

		this.tipoConsulta = tipo;

		if (tipoConsulta == CONSULTA_POR_TIPO) {
			montaBarraDescricao("Envio de SMS por tipo", "Gráfico de envio de sms por tipo", "consultas/sms_tipo.jpg");
		} else if (tipoConsulta == CONSULTA_POR_SITUACAO) {
			montaBarraDescricao("Envio de SMS por situação", "Gráfico de envio de sms por situação", "consultas/sms_situacao.jpg");
		}

		adicionaConsultaListener(this);

		// Branch filter is read later by column 0, the branch code, which goes straight into the
		// SQL "in" list.
		adicionaItemFiltro(FILTRO_FILIAL, "Filial",
			"filiais_postocoleta", "", 1, new String[] {
				"fil_codigo", "fil_descricao"
			}, new String[] {
			"Código", "Descrição"
		}, new int[] {
			70, 0
		});

		adicionaItemFiltro(FILTRO_TIPO_SMS, "Tipo", ExportaSMS.TipoSMS.getTipos(), new String[]{"Descrição"});
		adicionaItemFiltro(FILTRO_SITUACAO_SMS, "Situação", Tipos.arrayTiposSMS, new String[]{"Descrição"});


		adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
		adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");


		adicionaFiltroHora(FILTRO_HORA_INICIAL, "Hora inicial:");	
		adicionaFiltroHora(FILTRO_HORA_FINAL, "Hora final:");	
		adicionaFiltroCheck(FILTRO_INTERVALO_HORA, "Intervalo de hora", false);

		// Registers the variable name under which consultarGrafico stores the Base64 chart image
		// for the report.
		adicionaNomeVariavel(IMAGEM_GRAFICO);
		montaTela();
		setModuloConfigurar(getModuloConfigurar(tipoConsulta));
		setModuloAcesso(getModuloAcesso(tipoConsulta));
		setCamposConfigurador(campos);
                
                
	}

	/**
	 * Runs on each query: disables the button, builds and executes the SQL, then fills the chart
	 * and report tabs; the button comes back only through the no-data branch, the report close
	 * action or novo.
	 */
	@Override
	public void consultarGrafico() {
		int total=0;
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		habilitaBotaoConsultar(false);

		StringBuilder buf = new StringBuilder();

		// Both variants count distinct values of the branch code as text concatenated with the SMS
		// code, and return the unused dimension as an empty string so that tiposms and situacaosms
		// both exist for the grid row.
		if (tipoConsulta == CONSULTA_POR_TIPO) {
			buf.append("select sms_origem as tiposms,"
				+ " count(distinct (cast(a.fil_codigo as text)||a.sms_codigo)) as contagem,"
				+ " '' as situacaosms,");
		} else if (tipoConsulta == CONSULTA_POR_SITUACAO) {
			buf.append("select sms_situacao as situacaosms,"
				+ " count(distinct (cast(a.fil_codigo as text)||a.sms_codigo)) as contagem, '' as tiposms,");
		}
                
                // Left joins keep log rows even when the branch, city or neighborhood row is
                // absent; the branch fields are aliased for the report.
                buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
		buf.append( "from logsms a ");
                buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");

		// With nothing selected the query falls back to the single default branch, so filiais is
		// never null past this point.
		String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
		if (filiais == null) {
			filiais = new String[] {
				Variaveis.filialPadrao
			};
		}
		// Codes are appended unquoted, e.g. selections 1 and 3 give "in (1, 3)".
		buf.append( " where a.fil_codigo in (");
		for (int i = 0; i < filiais.length; i++) {
			buf.append(filiais[i]);
			if (i < filiais.length - 1) {
				buf.append(", ");
			}
		}
		buf.append(") ");
                
		// Unchecked, dates and times filter separately: the date part against the dates and the
		// minute-truncated time of day against the hours, so 08:00 to 12:00 selects mornings on
		// every day of the range.
		if (!getFiltroCheck(FILTRO_INTERVALO_HORA)) {
			if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
				buf.append(" " + " and cast(a.sms_datahora as date)" + " >= '");
				buf.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL)));
				buf.append("'");
			}

			if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
				buf.append(" " + " and cast(a.sms_datahora as date)" + " <= '");
				buf.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FINAL)));
				buf.append("'");
			}

			if (Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_INICIAL))) {
				buf.append(" and date_trunc('minute',cast(a.sms_datahora as time))" + " >= '");
				buf.append(getFiltroHora(FILTRO_HORA_INICIAL));
				buf.append("'");
			}

			if (Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_FINAL))) {
				buf.append(" and date_trunc('minute',cast(a.sms_datahora as time))" + " <= '");
				buf.append(getFiltroHora(FILTRO_HORA_FINAL));
				buf.append("'");
			}

		} else {
			// Checked, date and hour join into one timestamp bound per side, so a range from day
			// one 22:00 to day two 06:00 is continuous across midnight; the hour text is appended
			// unchecked after the MM/dd/yyyy date.
			if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
				buf.append(" " + " and date_trunc('minute',a.sms_datahora)" + " >= '");
				buf.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INICIAL)) + " " + getFiltroHora(FILTRO_HORA_INICIAL));
				buf.append("'");
			}

			if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
				buf.append(" " + " and date_trunc('minute',a.sms_datahora)" + " <= '");
				buf.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_FINAL)) + " " + getFiltroHora(FILTRO_HORA_FINAL));
				buf.append("'");
			}

		}

		// Selected type descriptions are mapped back to their codes through TipoSMS and quoted.
		String[] tipoSms = getSelecionadosFiltroArray(FILTRO_TIPO_SMS);
		if (tipoSms != null) {
		buf.append(" and a.sms_origem in (");	
			for (int i = 0; i < tipoSms.length; i++) {
				ExportaSMS.TipoSMS tipo = ExportaSMS.TipoSMS.get(tipoSms[i]);
				buf.append("'");
				buf.append(tipo.getCodigo());
				buf.append("'");
				if (i < tipoSms.length - 1) {
					buf.append(", ");
				}
			}
			buf.append(")");
		}

		// Selected status descriptions are converted to codes by Tipos.getCodigoSituacaoSMS and
		// quoted.
		String[] situacaoSms = getSelecionadosFiltroArray(FILTRO_SITUACAO_SMS);
		if (situacaoSms != null) {
			buf.append(" and a.sms_situacao in (");
			for (int i = 0; i < situacaoSms.length; i++) {
				buf.append("'");
				buf.append(Tipos.getCodigoSituacaoSMS(situacaoSms[i]));
				buf.append("'");
				if (i < situacaoSms.length - 1) {
					buf.append(", ");
				}
			}
			buf.append(")");
		}
		
		// Every non-aggregated branch, city and neighborhood column must appear in the grouping;
		// results are ordered by branch, then by the chosen dimension.
		if (tipoConsulta == CONSULTA_POR_TIPO) {
			buf.append(" group by codigoFilial, tiposms, ");
                        buf.append("filial.fil_codigo, filial.fil_descricao, filial.fil_cnpj, filial.fil_endereco, filial.fil_complemento, filial.fil_cep, filial.fil_fone, filial.fil_fax, filial.fil_razaosocial, filial.fil_cnes, cidadefilial.cid_codigo, cidadefilial.cid_nome, cidadefilial.cid_uf, bairrofilial.bai_codigo, bairrofilial.bai_descricao ");
			buf.append( " order by codigoFilial, tiposms");
		} else if (tipoConsulta == CONSULTA_POR_SITUACAO) {
			buf.append(" group by codigoFilial, situacaosms, ");
                        buf.append("filial.fil_codigo, filial.fil_descricao, filial.fil_cnpj, filial.fil_endereco, filial.fil_complemento, filial.fil_cep, filial.fil_fone, filial.fil_fax, filial.fil_razaosocial, filial.fil_cnes, cidadefilial.cid_codigo, cidadefilial.cid_nome, cidadefilial.cid_uf, bairrofilial.bai_codigo, bairrofilial.bai_descricao ");
			buf.append( " order by codigoFilial, situacaosms");
		}
		
		try {
			Statement st = Conexao.getStatement();

			// Previous results are removed before querying so an empty or failed query leaves no
			// stale chart.
			panelAbas.removeAll();
			panelCentro.removeAll();

			ResultSet rs;
			try {
				rs = Conexao.executeQuery(st, buf.toString());

				int qtdeTotal = 0;

				// First pass only sums contagem, because the percentages below need the grand
				// total; rs.first() then rewinds, which relies on a scrollable result set.
				if (rs.next()) {
                                        do {
                                                total = total + rs.getInt("contagem");                                                
                                        } while (rs.next());
					DefaultPieDataset pie = new DefaultPieDataset();

					ModeloGridTable modelo = new ModeloGridTable(campos);

					int outros = 0;
					rs.first();
					do {
						ExportaSMS.TipoSMS tipo = null;
						ExportaSMS.SituacaoSMS situacao = null;

						if (tipoConsulta == CONSULTA_POR_TIPO) {
							tipo = ExportaSMS.TipoSMS.get(rs.getString("tiposms"));
						} else if (tipoConsulta == CONSULTA_POR_SITUACAO) {
							situacao = ExportaSMS.SituacaoSMS.get(rs.getString("situacaosms"));
						}

						// Integer percentage: with total 500, a count of 4 gives 400/500 = 0 and
						// goes to outros, while 5 gives 1 and gets its own slice; the row still
						// goes to the grid either way.
						if ((rs.getInt("contagem") * 100 / total) < 1) {
							outros += rs.getInt("contagem");
						} else {
							// With several branches the same description repeats, and setValue
							// replaces the earlier value for that key rather than adding to it.
							if (tipoConsulta == CONSULTA_POR_TIPO) {
								pie.setValue(tipo.getDescricao(), rs.getInt("contagem"));
							} else {
								pie.setValue(situacao.getDescricao(), rs.getInt("contagem"));
							}
						}

						// The active dimension column receives the readable description; all other
						// columns, including the empty opposite dimension, come straight from the
						// row.
						Object[] o = new Object[campos.length];
						for (int i = 0; i < campos.length; i++) {
							if (tipoConsulta == CONSULTA_POR_TIPO) {
								if (campos[i].equalsIgnoreCase("tipoSms")) {
									o[modelo.findColumn(campos[i])] = tipo.getDescricao();
								} else {
									o[modelo.findColumn(campos[i])] = rs.getObject(campos[i]);
								}
							} else if (tipoConsulta == CONSULTA_POR_SITUACAO) {
								if (campos[i].equalsIgnoreCase("situacaosms")) {
									o[modelo.findColumn(campos[i])] = situacao.getDescricao();
								} else {
									o[modelo.findColumn(campos[i])] = rs.getObject(campos[i]);
								}
							}

						}
						modelo.addLine(o);
					} while (rs.next());


					// Labels read "name: (count) percent", the percent showing up to two decimals.
					NumberFormat nf = NumberFormat.getNumberInstance();
					NumberFormat nfp = NumberFormat.getPercentInstance();

					nfp.setMinimumFractionDigits(0);
					nfp.setMaximumFractionDigits(2);

					PiePlot plot = new PiePlot(pie);
					plot.setLabelGenerator(new StandardPieItemLabelGenerator("{0}: ({1}) {2}", nf, nfp));
					plot.setLabelFont(getFonteLegenda());


					// The subtitle total includes rows folded into outros, so slice percentages
					// may not sum to what the total suggests.
					JFreeChart chart = new JFreeChart("Envio de SMS", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
					TextTitle subtitulo = new TextTitle("Total de sms: " + total, TextTitle.DEFAULT_FONT, HorizontalAlignment.CENTER);
					chart.addSubtitle(subtitulo);

					// Only dates and hours that pass validation reach the report; the interval
					// checkbox is passed as "Sim" or "Não".
					Map<String, Object> var = new HashMap<String, Object>();

					if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
						var.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
					}
					if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
						var.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
					}
					if (Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_INICIAL))) {
						var.put(FILTRO_HORA_INICIAL, getFiltroHora(FILTRO_HORA_INICIAL));
					}
					if (Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_FINAL))) {
						var.put(FILTRO_HORA_FINAL, getFiltroHora(FILTRO_HORA_FINAL));
					}

					var.put(FILTRO_INTERVALO_HORA, (getFiltroCheck(FILTRO_INTERVALO_HORA) ? "Sim" : "Não"));

					// buf is reused to join each selection with bare commas; type and status pass
					// an empty string when nothing was selected.
					buf.delete(0, buf.length());
					if (filiais != null) {
						for (int i = 0; i < filiais.length; i++) {
							buf.append(filiais[i]);
							if (i < filiais.length - 1) {
								buf.append(",");
							}
						}
					}

					var.put(FILTRO_FILIAL, buf.toString());

					buf.delete(0, buf.length());
					if (situacaoSms != null) {
						for (int i = 0; i < situacaoSms.length; i++) {
							buf.append(situacaoSms[i]);
							if (i < situacaoSms.length - 1) {
								buf.append(",");
							}
						}
					}

					var.put(FILTRO_SITUACAO_SMS, buf.toString());

					buf.delete(0, buf.length());
					if (tipoSms != null) {
						for (int i = 0; i < tipoSms.length; i++) {
							buf.append(tipoSms[i]);
							if (i < tipoSms.length - 1) {
								buf.append(",");
							}
						}
					}

					var.put(FILTRO_TIPO_SMS, buf.toString());
					
					// The exported 1024x768 image is drawn on white, then the original background
					// is restored for the on-screen chart.
					Paint bgColor = chart.getBackgroundPaint();
					chart.setBackgroundPaint(Color.WHITE);
					var.put(IMAGEM_GRAFICO, new Base64().encodeAsString(ImagemUtils.imageToByte(chart.createBufferedImage(1024, 768))));
					chart.setBackgroundPaint(bgColor);

					panelCentro.setLayout(new BorderLayout());
					// Tab 1 holds an empty panel that becomes the report generator's parent
					// container.
					panelAbas.insertTab("Gráfico", null, new ChartPanel(chart, false, false, false, false, true), "Gráfico", 0);
					panelAbas.insertTab("Relatório", null, new JPanel(), "Relatório", 1);
					panelCentro.add(panelAbas, BorderLayout.CENTER);

					// The report layout is looked up by the access module code; with no matching
					// row only the chart tab is shown and the query button stays disabled.
					buf.delete(0, buf.length());
					buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
					buf.append(getModuloAcesso(tipoConsulta));

					rs = Conexao.executeQuery(st, buf.toString());
					if (rs.next()) {
						Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
						gerador.setPai((Container) panelAbas.getComponentAt(1));
						gerador.setPreVisualizar(true);
						gerador.setZoomPreVisualizar(0.5f);
						// Closing the preview clears the results and re-enables querying.
						gerador.setAcaoFechar(new Runnable() {

							@Override
							public void run() {
								panelCentro.removeAll();
								panelCentro.repaint();
								habilitaBotaoConsultar(true);
							}
						});
						gerador.executar(rs.getString("rel_xml"), modelo, var);
						panelAbas.repaint();
						panelAbas.revalidate();
						panelCentro.repaint();
						panelCentro.revalidate();
					}
				} else {
					// No rows: warn and re-enable the button, since no report close action will do
					// it.
					Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
					habilitaBotaoConsultar(true);
					panelCentro.repaint();
				}
				rs.close();
			} catch (SQLException ex) {
				ErrorLogger.mostraMensagem(this, "Não foi possível gerar gráfico.\n" + ex.getMessage(), ex.getStackTrace());
			}

			Conexao.fecharStatement(st);
			this.setCursor(Cursor.getDefaultCursor());
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(this, "Não foi possível gerar gráfico.\n" + ex.getMessage(), ex.getStackTrace());
		}
	}

	/**
	 * Parsing drops the leading zero, e.g. "0700501700" becomes 700501700; the value serves both
	 * as access module and as report code.
	 */
	public static long getModuloAcesso(int tipo) {
		if (tipo == CONSULTA_POR_TIPO) {
			return Long.parseLong("0700501700"); // Envio de SMS por tipo
		} else {
			return Long.parseLong("0700501800"); // Envio de SMS por situação
		}
	}

	/**
	 * Each configuration code equals the matching access code plus one.
	 */
	public static long getModuloConfigurar(int tipo) {
		if (tipo == CONSULTA_POR_TIPO) {
			return Long.parseLong("0700501701");
		} else {
			return Long.parseLong("0700501801");
		}
	}

	/**
	 * Clears both result panels and re-enables querying without touching the filters.
	 */
	@Override
	public void novo() {
		panelAbas.removeAll();
		panelCentro.removeAll();
		panelAbas.repaint();
		panelCentro.repaint();
		habilitaBotaoConsultar(true);
	}
}
