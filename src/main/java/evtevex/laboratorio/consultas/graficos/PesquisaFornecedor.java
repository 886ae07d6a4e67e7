package evtevex.laboratorio.consultas.graficos;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.ConsultarGraficoListener;
import evtevex.comum.padroes.FrmGraficoPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.configurador.DialogoConfigurador;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.model.bean.cadastro.FilialBean;
import evtevex.relatorio.Gerador;
import evtevex.service.cadastro.FilialService;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Paint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.commons.codec.binary.Base64;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.CategoryToolTipGenerator;
import org.jfree.chart.labels.StandardPieItemLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.ui.HorizontalAlignment;

/**
 * Registers itself as the query listener, so consultarGrafico runs on the base form's query
 * action, and as the button listener; actions other than the legend button are passed on to the
 * base form.
 */
public class PesquisaFornecedor extends FrmGraficoPadrao implements ConsultarGraficoListener, ActionListener {

	/** Constantes para filtros e campos do relatório */
	private final String FILTRO_FILIAL = "filtroFilial";
	private final String FILTRO_FORNECEDOR = "filtroFornecedor";
	private final String FILTRO_DATA_INICIAL = "filtroDataInicial";
	private final String FILTRO_DATA_FINAL = "filtroDataFinal";
	/**
	 * Report variable key for the chart image, which is sent to the report as Base64 text of a
	 * 1024x768 rendering.
	 */
	private final String IMAGEM_GRAFICO = "imagemGrafico";
	
	/** Nomes dos campos do modelo da tabela */
	protected static final String[] campos = new String[]{"campoPesquisa", 
			"respostaPesquisa", 
			"contagem", 
			"percentual", 
			"descricaoFilial", 
			"ocultar",
			"codigoFilial"};
	
	/**
	 * Rows handed to the report generator; this reference is replaced by a new instance on every
	 * rebuild, so code must read the field again rather than keep an old reference.
	 */
	private ModeloGridTable modelo = new ModeloGridTable(campos);	
	/**
	 * Full row set from the last database query; legend filtering always starts from these rows,
	 * not from modelo.
	 */
	private ModeloGridTable modeloOriginal = new ModeloGridTable(campos);
	private JComboBox comboCampos = new JComboBox();
	
	/**
	 * Number of invoice rows returned by the last query, shown in the chart subtitle;
	 * consultar(true) does not recompute it, so filtered charts keep the last query's total.
	 */
	private int totalPesquisas = 0;
	/**
	 * Field id to (upper-cased answer to occurrences); only a database query fills it, and it is
	 * kept while legend filtering reruns.
	 */
	private HashMap<String, Map<String, Integer>> contagem = new HashMap<String, Map<String, Integer>>();
	/**
	 * Recreated on each consultar call; it sums counts by key, and those sums feed the percentage
	 * columns and the bar tooltips.
	 */
	private QuantidadeRespostas quantidadeResposta = new QuantidadeRespostas();
	/**
	 * Added to the button panel only when the user has access to the configuration module.
	 */
	private JButton buttonConfigurarLegenda = ComponenteFactory.novoJButton("Configurar títulos", this);
	/**
	 * Legend configuration XML; consultar reloads it from storage, the dialog replaces it on OK,
	 * and getAtributosEditor writes it back.
	 */
	private String legendas = "";
	
	public PesquisaFornecedor() {
		montaBarraDescricao("Pesquisa de fornecedores", "Gráfico com indicativos da pesquisa de fornecedores", "consultas/pesquisa_fornecedor.jpg");
		adicionaConsultaListener(this);
		adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1, new String[]{"fil_codigo", "fil_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
		// The supplier lookup lists only entities of the default branch with ent_tipo 'F', using
		// the branch value current when the screen is built.
		adicionaItemFiltro(FILTRO_FORNECEDOR, "Fornecedor", "entidade", "fil_codigo = " + Variaveis.filialPadrao + " and " 
					+ "ent_tipo = '" + "F" + "'", 1, 
					new String[]{"ent_codigo", "ent_fantasia"}, 
					new String[]{"Código", "Fantasia"}, new int[]{70, 0});
		adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
		adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");
		montaTela();
		setModuloConfigurar(getModuloConfigurar());
		setModuloAcesso(getModuloAcesso());
		// The configure-titles button depends on the configuration module code, not on the access
		// code.
		if(Acesso.getAcesso(getModuloConfigurar())) {
			getPanelBotoesEsquerdo().add(buttonConfigurarLegenda);
		}
		setCamposConfigurador(campos);
		// Added once here; the rebuild loop in consultar never removes index 0, so this entry
		// stays first.
		comboCampos.addItem("Todos");
		// A selection rebuilds modelo from the stored rows and then redraws without querying;
		// consultar removes and re-adds the combo items, which may change the selection, so the
		// user's choice is restored afterwards.
		comboCampos.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				String valorCombo = comboCampos.getSelectedItem().toString();
				filtrarModelo();
				consultar(true);
				comboCampos.setSelectedItem(valorCombo);
			}
		});
	}
	
	/**
	 * Método para aplicar o filtro por legendas
	 */
	private void filtrarModelo() {
		String valorCombo = comboCampos.getSelectedItem().toString();
		if(valorCombo.equals("Todos")) {
			modelo.clear();
			modelo = new ModeloGridTable(campos);
			for(int posicao = 0;posicao < modeloOriginal.getRowCount();posicao++) {
				HashMap<String, Object> linha = modeloOriginal.getLine(posicao);
				copiarLinhaModelo(linha);
			}
		} else {
			modelo.clear();
			modelo = new ModeloGridTable(campos);
			for(int posicao = 0;posicao < modeloOriginal.getRowCount();posicao++) {
				// campoPesquisa holds the legend text, not the field id, which is why it can be
				// compared with combo items.
				String valorLegenda = String.valueOf(modeloOriginal.getValueAt(posicao, modeloOriginal.findColumn("campoPesquisa")));
				if(valorLegenda.equalsIgnoreCase(valorCombo)) {
					HashMap<String, Object> linha = modeloOriginal.getLine(posicao);
					copiarLinhaModelo(linha);
				}
			}
		}
	}
	
	/**
	 * Método que copia o modelo com filtro de legendas ou ocultas
	 * @param linha  - linha do modelo preenchida
	 */
	private void copiarLinhaModelo(HashMap<String, Object> linha) {
		// Boolean.valueOf on a string is true only for "true" in any case, so any other text
		// counts as visible.
		if(!Boolean.valueOf(linha.get("ocultar").toString())) {
			Object[] registro = new Object[campos.length];
			for (int i = 0; i < campos.length; i++) {
				if (campos[i].equalsIgnoreCase("campoPesquisa")) {
					registro[i] = linha.get("campoPesquisa");
				} else if (campos[i].equalsIgnoreCase("respostaPesquisa")) {
					registro[i] = linha.get("respostaPesquisa");
				} else if (campos[i].equalsIgnoreCase("contagem")) {
					registro[i] = linha.get("contagem");
				} else if (campos[i].equalsIgnoreCase("percentual")) {
					registro[i] = linha.get("percentual");
				} else if (campos[i].equalsIgnoreCase("descricaoFilial")) {
					registro[i] = linha.get("descricaoFilial");
				} else if (campos[i].equalsIgnoreCase("ocultar")) {
					registro[i] = linha.get("ocultar");
				} else if(campos[i].equalsIgnoreCase("codigoFilial")) {
					registro[i] = linha.get("codigoFilial");
				}
			}
			modelo.addLine(registro);
		}
	}

	@Override
	public void consultarGrafico() {
		// Counters and models are emptied because the query below counts everything again from
		// scratch.
		totalPesquisas = 0;
		ActionListener actionListenerTemp = null;
		for(ActionListener actionListener:comboCampos.getActionListeners()) {
			actionListenerTemp = actionListener;
			comboCampos.removeActionListener(actionListener);
		}
		modelo.clear();
		modelo = new ModeloGridTable(campos);
		modeloOriginal.clear();
		contagem.clear();
		consultar(false);
		comboCampos.addActionListener(actionListenerTemp);
	}
	
	/**
	 * With false it queries invoices and fills contagem and both models; with true it reuses
	 * contagem and the rows already placed in modelo by filtrarModelo, and only recomputes totals,
	 * charts, percentages and the combo.
	 */
	private void consultar(boolean filtroLegendaExecuta) {
		if (validarDados()) {
			// Field id to the branch code of the first invoice in which that field appeared; this
			// fills the codigoFilial column.
			Map<String, Object> filiaisHash = new HashMap<String, Object>();
			quantidadeResposta = new QuantidadeRespostas();
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			habilitaBotaoConsultar(false);
			Statement st = Conexao.getStatement();
			ResultSet rs = null;
			Map<String, Object> variaveis = new HashMap<String, Object>();
			FilialService filialService = new FilialService();
			try {
				DefaultPieDataset pie = new DefaultPieDataset();
				final DefaultCategoryDataset bar = new DefaultCategoryDataset();
				boolean isGraficoBarra = comboCampos.getSelectedItem().toString().equalsIgnoreCase("Todos") ? true : false;
				// The default branch's description is written on every row, whatever branch the
				// invoice came from.
				FilialBean filialBean = (FilialBean)filialService.get(Variaveis.filialPadrao);
				String[] fornecedor = getSelecionadosFiltro(FILTRO_FORNECEDOR, 0);
				String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
				panelAbas.removeAll();
				panelCentro.removeAll();
				StringBuilder sql = new StringBuilder();
				// No SQL runs in filter mode, so rs stays null and the condition below passes on
				// filtroLegendaExecuta alone.
				if(!filtroLegendaExecuta) {
					sql.append(" select nfi_pesquisafornecedor, nfi.fil_codigo from notafiscal nfi ");
					if(fornecedor != null) {
						// The entity join is added under the same non-null condition that
						// geraFiltroEntidade uses, since its filter refers to the ent alias.
						sql.append(" left join entidade ent on nfi.fil_codigo = ent.fil_codigo and nfi.ent_codigo = ent.ent_codigo ");
					}
					// The dates are quoted yyyy-MM-dd literals and BETWEEN includes both the start
					// and the end day.
					sql.append(" where nfi.nfi_dataemissao between ").append(getDataFormatada(getFiltroData(FILTRO_DATA_INICIAL), "yyyy-MM-dd")).append(" and ").append(getDataFormatada(getFiltroData(FILTRO_DATA_FINAL), "yyyy-MM-dd"));
					sql.append(" and nfi.nfi_datahoracancelada is null and nfi.nfi_pesquisafornecedor is not null ");
					sql.append(" and nfi.nfi_tipo = '").append("E").append("' ");
					geraFiltroFilial(sql);
					geraFiltroEntidade(sql);
					rs = Conexao.executeQuery(st, sql.toString());
				}
				// && binds tighter than ||, so this reads (rs != null && rs.next()) ||
				// filtroLegendaExecuta; the rs.next() call has already moved to the first row,
				// which the do-while below counts.
				if (rs != null && rs.next() || filtroLegendaExecuta) {
					if(!filtroLegendaExecuta) {
						do {
							totalPesquisas++;
						} while (rs.next());
						// Moving back with first() needs a scrollable result set under JDBC; a
						// forward-only result set would throw here.
						rs.first();
						do {
							// Each invoice's survey text is turned into a field-to-answer map, and
							// answers are upper-cased so "sim" and "SIM" share one count; for
							// example, answers "Sim", "sim" and "Não" for q1 give {q1: {SIM: 2,
							// NÃO: 1}}.
							Map<String, Object> campos = Resultado.getCamposResultado(rs.getString("nfi_pesquisafornecedor"), true);
							for (String chave : campos.keySet()) {
								Integer contador = new Integer(1);
								Map<String, Integer> tmp = new HashMap<String, Integer>();
								if (contagem.containsKey(chave)) {
									tmp = contagem.get(chave);
									if (tmp.containsKey(campos.get(chave).toString().toUpperCase())) {
										contador = tmp.get(campos.get(chave).toString().toUpperCase());
										tmp.put(campos.get(chave).toString().toUpperCase(), ++contador);
									} else {
										tmp.put(campos.get(chave).toString().toUpperCase(), 1);
									}
								} else {
									tmp.put(campos.get(chave).toString().toUpperCase(), contador);
									contagem.put(chave, tmp);
									// The branch code is recorded only the first time a field is
									// seen.
									filiaisHash.put(chave, rs.getString("fil_codigo"));
								}
							}
						} while (rs.next());
					}
					legendas = carregarXMLLegendas();
					// Each campo element gives texto, id and oculto; ids are stored lower-cased so
					// the lookup below ignores case.
					String[] camposCombo = StringUtil.getValores(StringUtil.getValor(legendas, "config-legendas"), "campo");
					HashMap<String, CampoLegenda> camposLegenda = new HashMap<String, CampoLegenda>();
					if(camposCombo != null && camposCombo.length > 0) {
						for(String c : camposCombo) {
							String legenda = StringUtil.getValor(c, "texto");
							String campo = StringUtil.getValor(c, "id");
							boolean oculto = StringUtil.getBoolean(c, "oculto");
							camposLegenda.put(campo.toLowerCase(), new CampoLegenda(campo, legenda, oculto));
						}
					}
					for (String campo : contagem.keySet()) {
						Map<String, Integer> valoresDosCampos = contagem.get(campo);
						for (String valor : valoresDosCampos.keySet()) {
							// A field without configuration uses its own id as legend and stays
							// visible.
							CampoLegenda textoLegenda = camposLegenda.containsKey(campo.toLowerCase()) ? camposLegenda.get(campo.toLowerCase()) : new CampoLegenda(campo, campo, false);
							if(textoLegenda.ocultar) {
								continue;
							}
							// Only the "contagem" column adds to the totals, so each visible
							// answer is added exactly once. With the legend filter or in bar mode the
							// totals are keyed by legend text, otherwise by field id. That key must
							// match the bar column key used at the bar-chart branches below, because
							// the tooltip looks it up by column key.
							for (int i = 0; i < campos.length; i++) {
								if(filtroLegendaExecuta) {
									if (campos[i].equalsIgnoreCase("contagem") && textoLegenda.legenda.equals(comboCampos.getSelectedItem().toString())) {
										quantidadeResposta.addResposta(textoLegenda.legenda, valoresDosCampos.get(valor));
									} else if(comboCampos.getSelectedItem().toString().equalsIgnoreCase("Todos") && campos[i].equalsIgnoreCase("contagem")) {
										quantidadeResposta.addResposta(textoLegenda.legenda, valoresDosCampos.get(valor));
									}
								} else {
									if (campos[i].equalsIgnoreCase("contagem")) {
										if(isGraficoBarra) {
											quantidadeResposta.addResposta(textoLegenda.legenda, valoresDosCampos.get(valor));
										} else {
											quantidadeResposta.addResposta(campo, valoresDosCampos.get(valor));
										}
									}
								}
							}
							
						}
					}
					// A zero total, for example when every field is hidden, stops here with a
					// warning; the finally block still closes the statement and restores the
					// cursor.
					if(quantidadeResposta.getQuantidadeTotal() == 0) {
						Funcoes.mensagem(this, "Quantidade de respostas da pesquisa é inválida.", JOptionPane.WARNING_MESSAGE);
						return;
					}
					// The second pass needs the totals from the first pass to compute percentages,
					// so the two loops cannot be merged.
					for (String campo : contagem.keySet()) {
						Map<String, Integer> valoresDosCampos = contagem.get(campo);
						for (String valor : valoresDosCampos.keySet()) {
							CampoLegenda textoLegenda = camposLegenda.containsKey(campo.toLowerCase()) ? camposLegenda.get(campo.toLowerCase()) : new CampoLegenda(campo, campo, false);
							if(textoLegenda.ocultar) {
								continue;
							}
							if(filtroLegendaExecuta) {
								if(textoLegenda.legenda.equalsIgnoreCase(comboCampos.getSelectedItem().toString()) || (comboCampos.getSelectedItem().toString().equalsIgnoreCase("Todos"))) {
									if(isGraficoBarra) {
										// The answer is the series and the legend is the category,
										// so each question gets one group of bars with one bar per
										// answer; the tooltip looks up totals by this legend
										// category key.
										bar.addValue(valoresDosCampos.get(valor), valor, textoLegenda.legenda);
									} else {
										// Pie keys are "legend [answer]"; two fields sharing the
										// same legend text and answer map to one slice, and the
										// later value replaces the earlier one.
										pie.setValue(textoLegenda.legenda + " [" + valor + "]", valoresDosCampos.get(valor));
									}
								}
							} else {
								if(isGraficoBarra) {
									bar.addValue(valoresDosCampos.get(valor), valor, textoLegenda.legenda);
								} else {
									pie.setValue(textoLegenda.legenda + " [" + valor + "]", valoresDosCampos.get(valor));
								}
							}
							// Rows are created only after a query; in filter mode modelo already
							// holds the rows chosen by filtrarModelo.
							if(!filtroLegendaExecuta) {
								Object[] registro = new Object[campos.length];
								for (int i = 0; i < campos.length; i++) {
									if (campos[i].equalsIgnoreCase("campoPesquisa")) {
										registro[i] = textoLegenda.legenda;
									} else if (campos[i].equalsIgnoreCase("respostaPesquisa")) {
										registro[i] = valor;
									} else if (campos[i].equalsIgnoreCase("contagem")) {
										registro[i] = valoresDosCampos.get(valor);
									} else if (campos[i].equalsIgnoreCase("percentual")) {
										if(isGraficoBarra) {
											// The bar basis is the legend's own total, the pie
											// basis is the grand total, and zero is replaced by 1;
											// for example, a legend with 4 answers of which SIM
											// has 3 gives 100/4*3 = 75.00.
											registro[i] = BigDecimal.valueOf((100.0 / (quantidadeResposta.getQuantidadeCampo(textoLegenda.legenda) == 0 ? 1 : quantidadeResposta.getQuantidadeCampo(textoLegenda.legenda))) * valoresDosCampos.get(valor)).setScale(2, RoundingMode.HALF_UP);
										} else {
											registro[i] = BigDecimal.valueOf((100.0 / (quantidadeResposta.getQuantidadeTotal() == 0 ? 1 : quantidadeResposta.getQuantidadeTotal())) * valoresDosCampos.get(valor)).setScale(2, RoundingMode.HALF_UP);
										}
									} else if (campos[i].equalsIgnoreCase("descricaoFilial")) {
										registro[i] = filialBean.getDescricao();
									} else if (campos[i].equalsIgnoreCase("ocultar")) {
										registro[i] = textoLegenda.ocultar;
									} else if(campos[i].equalsIgnoreCase("codigoFilial")) {
										registro[i] = filiaisHash.get(campo);
									}
								}
								if(!textoLegenda.ocultar) {
									modelo.addLine(registro);
									modeloOriginal.addLine(registro);
								}
							}
						}
					}
					// In filter mode the percentages are recomputed because quantidadeResposta now
					// holds only the selected legend's totals; when one legend is chosen the pie
					// total equals that legend's total, so its answers add up to 100%.
					ModeloGridTable modeloFiltro = new ModeloGridTable(campos);
					if(filtroLegendaExecuta) {
						int qtde = modelo.getRowCount();
						for(int x = 0;x < qtde;x++) {
							Integer contagem = (Integer) modelo.getValueAt(x, modelo.findColumn("contagem"));
							HashMap<String, Object> linha = modelo.getLine(x);
							Object[] registro = new Object[campos.length];
							for (int i = 0; i < campos.length; i++) {
								if (campos[i].equalsIgnoreCase("campoPesquisa")) {
									registro[i] = linha.get("campoPesquisa");
								} else if (campos[i].equalsIgnoreCase("respostaPesquisa")) {
									registro[i] = linha.get("respostaPesquisa");
								} else if (campos[i].equalsIgnoreCase("contagem")) {
									registro[i] = linha.get("contagem");
								} else if (campos[i].equalsIgnoreCase("percentual")) {
									if(isGraficoBarra) {
										registro[i] = BigDecimal.valueOf((100.0 / (quantidadeResposta.getQuantidadeCampo(linha.get("campoPesquisa").toString()) == 0 ? 1 : quantidadeResposta.getQuantidadeCampo(linha.get("campoPesquisa").toString()))) * Double.parseDouble(linha.get("contagem").toString())).setScale(2, RoundingMode.HALF_UP);
									} else {
										registro[i] = BigDecimal.valueOf((100.0 / (quantidadeResposta.getQuantidadeTotal() == 0 ? 1 : quantidadeResposta.getQuantidadeTotal())) * Double.parseDouble(linha.get("contagem").toString())).setScale(2, RoundingMode.HALF_UP);
									}
								} else if (campos[i].equalsIgnoreCase("descricaoFilial")) {
									registro[i] = linha.get("descricaoFilial");
								} else if (campos[i].equalsIgnoreCase("ocultar")) {
									registro[i] = linha.get("ocultar");
								} else if(campos[i].equalsIgnoreCase("codigoFilial")) {
									registro[i] = linha.get("codigoFilial");
								}
							}
							if(!Boolean.valueOf(linha.get("ocultar").toString())) {
								modeloFiltro.addLine(registro);
							}
						}
						modelo.clear();
						modelo = modeloFiltro;
					}
					Plot plot = null;
					if(isGraficoBarra) {
						CategoryAxis eixoDominio = new CategoryAxis("Perguntas");
						ValueAxis eixoImagem = new NumberAxis("Respostas");
						NumberAxis rangeAxis = (NumberAxis) eixoImagem;
						// Integer tick units keep the count axis free of fractional steps.
						rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
						final BarRenderer renderer = new BarRenderer();
						renderer.setDrawBarOutline(true);
						renderer.setItemLabelsVisible(true);
						renderer.setBaseToolTipGenerator(new CategoryToolTipGenerator() {

							@Override
							public String generateToolTip(CategoryDataset dataset,
									int linha, int coluna) {
								// The tooltip shows the bar's share of its question,
								// value*100/total for the column's legend; this matches only
								// because the totals were keyed by legend text on the bar paths.
								return Funcoes.formataDecimal(100.0 * dataset.getValue(linha, coluna).doubleValue() / quantidadeResposta.getQuantidadeCampo(dataset.getColumnKey(coluna).toString())) + "%";
							}
						});
						plot = new CategoryPlot(bar, eixoDominio, eixoImagem, renderer);
					} else {
						NumberFormat nf = NumberFormat.getNumberInstance();
						NumberFormat nfp = NumberFormat.getPercentInstance();
						nfp.setMinimumFractionDigits(0);
						nfp.setMaximumFractionDigits(2);
						plot = new PiePlot(pie);
						// Labels show the slice key and its percentage, with at most two decimals.
						StandardPieItemLabelGenerator labels = new StandardPieItemLabelGenerator("{0}: {2}", nf, nfp);
						((PiePlot)plot).setLabelGenerator(labels);
						((PiePlot)plot).setLabelFont(getFonteLegenda());
					}
					JFreeChart chart = new JFreeChart("Pesquisa de fornecedores", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
					TextTitle subtitulo = new TextTitle("Total de pesquisas: " + totalPesquisas, TextTitle.DEFAULT_FONT, HorizontalAlignment.CENTER);
					chart.addSubtitle(subtitulo);
					// The branch list is joined with commas for the report and defaults to the
					// default branch when none is selected, mirroring geraFiltroFilial.
					variaveis.put(FILTRO_FILIAL, getFiltroReport(filiais) == null ? Variaveis.filialPadrao : getFiltroReport(filiais));	
					variaveis.put(FILTRO_FORNECEDOR, getFiltroReport(fornecedor));	
					variaveis.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
					variaveis.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
					// The background is white only while the exported image is rendered, then the
					// original paint is restored for the on-screen chart.
					Paint bgColor = chart.getBackgroundPaint();
					chart.setBackgroundPaint(Color.WHITE);
					variaveis.put(IMAGEM_GRAFICO, new Base64().encodeAsString(ImagemUtils.imageToByte(chart.createBufferedImage(1024, 768))));
					chart.setBackgroundPaint(bgColor);
					panelCentro.setLayout(new BorderLayout());
					JPanel p = new JPanel(new BorderLayout());
					JPanel panel = new JPanel(new GridBagLayout());
					GridBagConstraints g = new GridBagConstraints();
					g.gridx = 0;
					g.gridy = 0;
					g.weightx = 0;
					g.fill = GridBagConstraints.NONE;
					g.anchor = GridBagConstraints.WEST;
					final JLabel label = new JLabel("Filtro de legendas:");
					comboCampos.setPreferredSize(new Dimension(100, 20));
					comboCampos.setMinimumSize(new Dimension(100, 20));
					panel.add(label, g);
					g.gridx = g.gridx + 1;
					g.weightx = 1;
					g.fill = GridBagConstraints.HORIZONTAL;
					panel.add(comboCampos, g);
					for(int i = comboCampos.getItemCount();i > 0;i--) {
						if(i-1 > 0){
							comboCampos.removeItemAt(i-1);
						}
					}
					// Hidden legends are left out, and items appear in HashMap iteration order,
					// not in configuration order.
					if(camposLegenda != null && camposLegenda.size() > 0) {
						for(String c : camposLegenda.keySet()) {
							CampoLegenda l = camposLegenda.get(c);
							if(!l.ocultar) {
								String titulo = camposLegenda.get(c).legenda;
								comboCampos.addItem(titulo);
							}
						}
					}
					panelCentro.add(panel, BorderLayout.NORTH);
					// The report tab must be at index 1 because the generator is attached to the
					// component at that index.
					panelAbas.insertTab("Gráfico", null, new ChartPanel(chart, false, false, false, false, true), "Gráfico", 0);
					panelAbas.insertTab("Relatório", null, new JPanel(), "Relatório", 1);
					panelCentro.add(panelAbas, BorderLayout.CENTER);
					String modeloRelatorio = carregarXMLModelo();
					// The query button, disabled at the start, is enabled again by the generator's
					// close action, which also clears the center panel.
					if (modeloRelatorio != null && !Funcoes.textoVazio(modeloRelatorio)) {
						Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
						gerador.setPai((Container) panelAbas.getComponentAt(1));
						gerador.setPreVisualizar(true);
						gerador.setZoomPreVisualizar(0.50f);
						gerador.setAcaoFechar(new Runnable() {
							public void run() {
								panelCentro.removeAll();
								panelCentro.repaint();
								habilitaBotaoConsultar(true);
							}
						});
						// The report receives modelo, which in filter mode holds only the filtered
						// visible rows.
						gerador.executar(modeloRelatorio, modelo, variaveis);
						panelAbas.repaint();
						panelAbas.revalidate();
					    panelCentro.repaint();
					    panelCentro.revalidate();
					}
				} else {
					Funcoes.mensagem(this, "Não há dados para imprimir.", JOptionPane.WARNING_MESSAGE);
					habilitaBotaoConsultar(true);
					panelCentro.repaint();
				}
			} catch (Exception e) {
				e.printStackTrace();
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
			} finally {
				// The statement is closed in both modes; the result set is closed only when a
				// query ran.
				Conexao.fecharStatement(st);
				try {
					if(!filtroLegendaExecuta) {
						rs.close();
					}
				} catch (SQLException e) {
					e.printStackTrace();
					ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
				}
				setCursor(Cursor.getDefaultCursor());
			}
		} 
	}
	
	/**
	 * Joins the selected codes with ", " for display in the report; it returns null when nothing
	 * is selected and an empty string for an empty array.
	 */
	private String getFiltroReport(String[] selecionados) {
		StringBuilder filtros = new StringBuilder();
		if (selecionados != null) {
			for (int i = 0; i < selecionados.length; i++) {
				filtros.append(selecionados[i]);
				if (i < selecionados.length - 1) {
					filtros.append(", ");
				}
			}
		} else {
			return null;
		}
		return filtros.toString();
	}

	/**
	 * Appends an IN list of supplier codes on the ent alias; the codes are not quoted, so they
	 * must be numeric, and the entity join must already be present.
	 */
	private void geraFiltroEntidade(StringBuilder sql) {
		String[] entidades = getSelecionadosFiltro(FILTRO_FORNECEDOR, 0);
		if(entidades != null) {
			sql.append(" and ent.ent_codigo in (");
			for(int i = 0;i < entidades.length;i++) {
				sql.append(entidades[i]);
				if(i < entidades.length - 1) {
					sql.append(", ");
				}
			}
			sql.append(")");
		}
	}

	/**
	 * With no branch selected, the invoices are limited to the default branch.
	 */
	private void geraFiltroFilial(StringBuilder sql) {
		String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
		if(filiais == null) {
			filiais = new String[]{Variaveis.filialPadrao};
		}
		sql.append(" and nfi.fil_codigo in (");
		for(int i = 0;i < filiais.length;i++) {
			sql.append(filiais[i]);
			if(i < filiais.length - 1) {
				sql.append(", ");
			}
		}
		sql.append(") ");
	}

	/**
	 * Formats the filter date with the given pattern and wraps it in single quotes for use as an
	 * SQL literal.
	 */
	private String getDataFormatada(String filtroData, String formatoDate) {
		StringBuilder date = new StringBuilder();
		date.append("'");
		date.append(Funcoes.formataData(formatoDate, filtroData));
		date.append("'");
		return date.toString();
	}

	/**
	 * Requires exactly one supplier and both dates; each failure shows a warning and enables the
	 * query button again. The order of the two dates is not checked.
	 */
	private boolean validarDados() {
		if(getSelecionadosFiltro(FILTRO_FORNECEDOR, 0) == null || getSelecionadosFiltro(FILTRO_FORNECEDOR, 0).length == 0) {
			Funcoes.mensagem(this, "O fornecedor deve ser selecionado.", JOptionPane.WARNING_MESSAGE);
			habilitaBotaoConsultar(true);
			return false;
		} else if(getSelecionadosFiltro(FILTRO_FORNECEDOR, 0) != null && getSelecionadosFiltro(FILTRO_FORNECEDOR, 0).length > 1) {
			Funcoes.mensagem(this, "Apenas um fornecedor pode ser selecionado.", JOptionPane.WARNING_MESSAGE);
			habilitaBotaoConsultar(true);
			return false;
		} else if(Funcoes.textoVazio(getFiltroData(FILTRO_DATA_INICIAL))) {
			Funcoes.mensagem(this, "A data inicial deve ser informada.", JOptionPane.WARNING_MESSAGE);
			habilitaBotaoConsultar(true);
			return false;
		} else if(Funcoes.textoVazio(getFiltroData(FILTRO_DATA_FINAL))) {
			Funcoes.mensagem(this, "A data final deve ser informada.", JOptionPane.WARNING_MESSAGE);
			habilitaBotaoConsultar(true);
			return false;
		} else {
			return true;
		}
	}
	
	@Override
	public void novo() {
		modelo.clear();
		modelo = new ModeloGridTable(campos);
		modeloOriginal.clear();
		panelAbas.removeAll();
		panelCentro.removeAll();
	    panelAbas.repaint();
	    panelCentro.repaint();
		habilitaBotaoConsultar(true);
	}
	
	/**
	 * Fixed module code used as the access key for the screen and as the storage key in
	 * salvarAtributos.
	 */
	public static long getModuloAcesso() {
		return Long.parseLong("0700501600");
	}
	
	/**
	 * Fixed module code checked to decide whether the legend configuration button is shown.
	 */
	public static long getModuloConfigurar() {
		return Long.parseLong("0700501601");
	}
	
	@Override
	public String getAtributosEditor(String modelo) {
		StringBuilder buf = new StringBuilder();
		buf.append("<config-legendas>");
		buf.append(StringUtil.getValor(legendas, "config-legendas"));
		buf.append("</config-legendas>");
		buf.append("<modelo-relatorio>");
		buf.append(modelo);
		buf.append("</modelo-relatorio>");
		return StringUtil.textoDB(buf.toString());
	}
	
	/**
	 * Reads the stored attributes through the base class and extracts the config-legenda part,
	 * returning the whole stored text when that part is empty; on an exception it shows a message
	 * and returns whatever was read, possibly the initial value.
	 */
	public String carregarXMLLegendas() {
		String modelo = "";
		try {
			modelo = super.carregarXMLModelo();
			if (modelo != null && !Funcoes.textoVazio(modelo) && !Funcoes.textoVazio(StringUtil.getValor(modelo, "config-legenda"))) {
				modelo = StringUtil.getValor(modelo, "config-legenda");
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível carregar as legendas da consulta.\n", e.getStackTrace(), "PesquisaFornecedor(439)");
		}
		return modelo;
	}
	
	@Override
	public String carregarXMLModelo() {
		String modelo = "";
		try {
			modelo = super.carregarXMLModelo();
			if (modelo != null && !Funcoes.textoVazio(modelo) && !Funcoes.textoVazio(StringUtil.getValor(modelo, "modelo-relatorio"))) {
				modelo = StringUtil.getValor(modelo, "modelo-relatorio");
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível carregar o modelo de consulta.\n", e.getStackTrace(), "PesquisaFornecedor(399)");
		}
		return modelo;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == buttonConfigurarLegenda) {
			configurarLegenda();
		} else {
			super.actionPerformed(e);
		}
	}
	
	/**
	 * Reads the survey template for the default branch and layout code, lists its field ids, and
	 * opens the legend dialog preloaded with the current legend XML. On OK it saves the legends
	 * together with the current report template.
	 */
	private void configurarLegenda() {
		DialogoConfigurarLegenda dialogo = new DialogoConfigurarLegenda(Laboratorio.getInstancia(), "Configurar legendas");
		if(dialogo != null) {
			Statement st = Conexao.getStatement();
			String modelo = "";
			try {
				StringBuilder b = new StringBuilder();
				b.append("select ").append("lay_pesquisafornecedor").append(" from layout ");
				b.append("where fil_codigo = ").append(Variaveis.filialPadrao);
				b.append("  and lay_codigo = ").append(ParametrosGerais.getLayCodigo());
				ResultSet rs = Conexao.executeQuery(st, b);
				if(rs.next()) {
					modelo = rs.getString(1);
				}
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "PesquisaFornecedor(486)");
			} finally {
				Conexao.fecharStatement(st);
			}
			// Without a survey template there are no fields to name, so a warning is shown instead
			// of the dialog.
			if(!Funcoes.textoVazio(modelo)) {
				String[] tmp = DialogoConfigurador.getCamposResultado(modelo.toString());
				ArrayList<String> campos = new ArrayList<String>();
				for(String s : tmp) {
					campos.add(s);
				}
				dialogo.setXML(carregarXMLLegendas());
				dialogo.setCampos(campos);
				dialogo.setVisible(true);
				if(dialogo.getOK()) {
					// getAtributosEditor reads this new value right away; consultar later reloads
					// it from storage anyway.
					legendas = dialogo.getXML();
					Statement st2 = Conexao.getStatement();
					try {
						// Saved under the access module code; Conexao.arquivaSQL follows a
						// successful save, and on failure Conexao.anulaSQL is called with its own
						// errors ignored.
						salvarAtributos(st2, getModuloAcesso(), getAtributosEditor(carregarXMLModelo()));
						Conexao.arquivaSQL();
					} catch(Exception e) {
						ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "PesquisaFornecedor(519)");
						try {
							Conexao.anulaSQL();
						} catch (Exception e1) {}
					} finally {
						Conexao.fecharStatement(st2);
					}
				}
			} else {
				Funcoes.mensagem(this, "Não há um modelo de pesquisa configurado", JOptionPane.WARNING_MESSAGE);
			}
		}
	}
}
