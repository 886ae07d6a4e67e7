/*
 * Builds a pie chart and a printable report of how many requisitions contain each number of exams,
 * within a required date range and optional branch, health plan, doctor and destination filters.
 * consultarGrafico validates the dates and assembles a two-level query: the inner level counts
 * exams per requisition and the outer level counts requisitions per exam count. The gera* helpers
 * append WHERE clauses, and the setParametros* helpers bind the "?" placeholders afterwards, so
 * both must follow the same filter order. The rows are read twice, once for the total and once to
 * fill the pie dataset and the grid model, and then gaps in the exam counts are filled with zero
 * rows. The chart image, the filter values and the model go to Gerador, which renders the report
 * whose XML is stored in relatoriosistema.
 */
package evtevex.laboratorio.consultas.graficos;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.ConsultarGraficoListener;
import evtevex.comum.padroes.FrmGraficoPadrao;
import evtevex.model.bean.cadastro.FilialBean;
import evtevex.relatorio.Gerador;
import evtevex.service.cadastro.FilialService;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Paint;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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

public class RelatorioQuantidadeExamePorRequisicao extends FrmGraficoPadrao implements ConsultarGraficoListener {
	/**
	 * Keys used both to register the filters and to name the values in the variables map passed to
	 * the report.
	 */
	private final String FILTRO_FILIAL = "filtroFilial";
	private final String FILTRO_CONVENIO = "filtroConvenio";
	private final String FILTRO_MEDICO = "filtroMedico";
	private final String FILTRO_DESTINO = "filtroDestino";
	private final String FILTRO_DATA_INICIAL = "filtroDataInicial";
	private final String FILTRO_DATA_FINAL = "filtroDataFinal";
	private final String IMAGEM_GRAFICO = "imagemGrafico";
	private final String FILTRO_AGRUPAR_ABAIXO_UM = "filtroAgruparAbaixoUm";
	/**
	 * Column order shared by the grid model, the rows built in consultarGrafico and the
	 * configurator.
	 */
	protected static final String[] campos = new String[]{"quantidadeExame", "quantidadeRequisicao", "descricaoFilial", "percentualRequisicao"};
	/**
	 * Rebuilt on every query and cleared by novo.
	 */
	private ModeloGridTable modelo = null;
	
	
	/**
	 * Registers this form as its own ConsultarGraficoListener and declares the filters. The health
	 * plan, doctor and destination lookups are limited to the default branch. The doctor filter's
	 * key columns 0, 1 and 2 (conselho, crm, uf) are read back in geraFiltroMedico.
	 */
	public RelatorioQuantidadeExamePorRequisicao() {
		montaBarraDescricao("Quantidade de exames por requisições", "Quantidade de exames por requisições", "consultas/quantidade_requisicao.jpg");
		adicionaConsultaListener(this);
		adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1, new String[] { "fil_codigo", "fil_descricao" },
				new String[] { "Código", "Descrição" }, new int[] { 70, 0 });

		adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios", "fil_codigo = "+Variaveis.filialPadrao, 1, new String[] { "con_codigo", "con_fantasia" },
				new String[] { "Código", "Descrição" }, new int[] { 70, 0 });

		adicionaItemFiltroAvancado(FILTRO_MEDICO, "Médico", "medico", "fil_codigo = "+Variaveis.filialPadrao, 4, new String[] { "med_conselho" , "med_crm", "med_uf","med_nome"},
				new String[] { "Conselho", "Código","UF", "Nome" }, new int[] { 70, 70, 40, 0}, false, new int[] { 0, 1, 2});

		adicionaItemFiltro(FILTRO_DESTINO, "Destino", "destino", "fil_codigo = "+Variaveis.filialPadrao, 1, new String[] { "des_codigo", "des_descricao" },
				new String[] { "Código", "Destino" }, new int[] { 70, 0 });

		adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
		adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");
		adicionaFiltroCheck(FILTRO_AGRUPAR_ABAIXO_UM, "Agrupar abaixo de 1%", true);
		montaTela();

		setModuloConfigurar(getModuloConfigurar());
		setModuloAcesso(getModuloAcesso());
		setCamposConfigurador(campos);
	}

	public void consultarGrafico() {
		if(validarDados()) {
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			habilitaBotaoConsultar(false);
			Statement st = Conexao.getStatement();
			PreparedStatement ps = null;
			ResultSet rs = null;
			int totalRequisicao = 0;
			Long numeroExameTemp = 0L;
			Map<String, Object> variaveis = new HashMap<String, Object>();
			FilialService filialService = new FilialService();
			List<Object[]> objects = new ArrayList<Object[]>();
			modelo = new ModeloGridTable(campos);
			int outros = 0;
			try {
				FilialBean filialBean = (FilialBean) filialService.get(Variaveis.filialPadrao);
				DefaultPieDataset pie = new DefaultPieDataset();
				String[] convenios = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
				String[] medicos = getSelecionadosFiltro(FILTRO_MEDICO, 0);
				String[] destino = getSelecionadosFiltro(FILTRO_DESTINO, 0);
				String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
				panelAbas.removeAll();
				panelCentro.removeAll();
				StringBuilder sql = new StringBuilder();
				// Example: requisitions A and B with 2 exams each and C with 3 give the rows (2,
				// 2) and (3, 1).
				sql.append(" select x.qtdExames as quantidadeExame, count(x.requisicao) as quantidadeRequisicao from ( ");
				sql.append(" \t\tselect req.req_codigo as requisicao,count( a.exa_codigo) as qtdExames ");
				sql.append(" from examerequisicao  a ");
				sql.append(" \t\tleft join requisicao req on a.fil_codigo =  req.fil_codigo and a.req_codigo =  req.req_codigo ");
				// The con, med and des aliases are joined only when the matching filter has
				// selections, because only then do the gera* clauses refer to them.
				if(convenios != null) {
					sql.append(" left join convenios con on req.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo ");
				}
				if(medicos != null) {
					sql.append(" left join medico med on req.fil_codigo = med.fil_codigo and req.med_crm = med.med_crm and req.med_conselho = med.med_conselho and req.med_uf = med.med_uf  ");
				}
				if(destino != null) {
					sql.append(" left join destino des on req.fil_codigo = des.fil_codigo and req.des_codigo = des.des_codigo ");
				}
				sql.append(" where req.req_data between ").append(getDataFormatada(getFiltroData(FILTRO_DATA_INICIAL), "yyyy-MM-dd")).append(" and ").append(getDataFormatada(getFiltroData(FILTRO_DATA_FINAL), "yyyy-MM-dd"));
				// Deleted requisitions and deleted exam lines are left out of both counts.
				sql.append(" and req.req_excluida = false and  a.exr_excluido = false ");
				geraFiltroFilial(sql);
				geraFiltroConvenio(sql);
				geraFiltroMedico(sql);
				geraFiltroDestino(sql);
				sql.append(" group by req.req_codigo ");
				sql.append(" ) as x group by qtdExames order by x.qtdexames ");
				// A scrollable result set is required so that rs.first() can rewind after the
				// totalling pass.
				ps = st.getConnection().prepareStatement(sql.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				// Placeholders appear as the doctor triples first and then the destinations.
				// setParametrosMedico returns the next free index, and destination binding starts
				// from it.
				int indiceParametro = setParametrosMedico(ps, 1);
				setParametrosDestino(ps, indiceParametro);
				rs = ps.executeQuery();
				// The outer if detects an empty result. The do-while then consumes the row that
				// next() has already positioned.
				if(rs.next()) {
					do {
						totalRequisicao += rs.getDouble("quantidadeRequisicao");
					} while (rs.next());
					
					rs.first();
					
					do {
						// Example: with 200 requisitions in total, a count held by 1 requisition
						// is 0.5%, so it is added to "Outros" instead of getting its own slice.
						// The grid still receives the row either way.
						if(getFiltroCheck(FILTRO_AGRUPAR_ABAIXO_UM) && (((rs.getDouble("quantidadeRequisicao") * 100.00) / totalRequisicao) < 1)) {
							outros += rs.getInt("quantidadeRequisicao");
						}else {
							// The slice key is the exam count as text.
							pie.setValue(rs.getString("quantidadeExame"), rs.getInt("quantidadeRequisicao"));
						}
						Object[] objRegistro = new Object[campos.length]; 
						for (int i = 0; i < campos.length; i++) {
							if(campos[i].equalsIgnoreCase("descricaoFilial")) {
								objRegistro[i] = filialBean.getDescricao();
							}else if(campos[i].equalsIgnoreCase("percentualRequisicao")) {
								// Example: 30 of 200 requisitions gives 15.0. The value is a plain
								// percentage, not a fraction.
								objRegistro[i] = ((rs.getDouble("quantidadeRequisicao") * 100.00) / totalRequisicao);
							}else {					
								objRegistro[i] = rs.getObject(campos[i]);
							}
						}
						modelo.addLine(objRegistro);
					} while (rs.next());
					// The "Outros" slice is added only when grouping is on and something was
					// grouped.
					if(getFiltroCheck(FILTRO_AGRUPAR_ABAIXO_UM) && outros > 0) {
						pie.setValue("Outros", outros);
					}
					// The starting value of 0 makes counts missing from 1 upward get zero rows
					// too.
					addRegistroSequenciaFaltante(numeroExameTemp, objects, filialBean, modelo);
				
					NumberFormat nf = NumberFormat.getNumberInstance();
					NumberFormat nfp = NumberFormat.getPercentInstance();
					nfp.setMinimumFractionDigits(0);
					nfp.setMaximumFractionDigits(2);

					PiePlot plot = new PiePlot(pie);
					// The labels show the key, the requisition count and its share, with the
					// percentage limited to 2 decimal places.
					StandardPieItemLabelGenerator labels = new StandardPieItemLabelGenerator("{0}: ({1}) {2}", nf, nfp);
					 
					plot.setLabelGenerator(labels);		
					plot.setLabelFont(getFonteLegenda());
					JFreeChart chart = new JFreeChart("Quantidade de exames por requisição", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
					
					TextTitle subtitulo = new TextTitle("Total de requisições: "+totalRequisicao, TextTitle.DEFAULT_FONT, HorizontalAlignment.CENTER);
					chart.addSubtitle(subtitulo);
					variaveis.put(FILTRO_FILIAL, getFiltroReport(filiais) == null ? Variaveis.filialPadrao : getFiltroReport(filiais));
					variaveis.put(FILTRO_CONVENIO, getFiltroReport(convenios));
					variaveis.put(FILTRO_MEDICO, getFiltroReport(medicos));
					variaveis.put(FILTRO_DESTINO, getFiltroReport(destino));
					variaveis.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
					variaveis.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
					
					
					// The exported image gets a white background, and the original paint is
					// restored for the on-screen ChartPanel.
					Paint bgColor = chart.getBackgroundPaint();
					chart.setBackgroundPaint(Color.WHITE);
					// The 1024x768 PNG-style byte image is passed to the report as a Base64 string
					// under the imagemGrafico key.
					variaveis.put(IMAGEM_GRAFICO, new Base64().encodeAsString(ImagemUtils.imageToByte(chart.createBufferedImage(1024, 768))));
					chart.setBackgroundPaint(bgColor);
					
					panelCentro.setLayout(new BorderLayout());
					// Tab 1 is an empty panel that the Gerador uses as its container at 200.
					panelAbas.insertTab("Gráfico", null, new ChartPanel(chart, false, false, false, false, true), "Gráfico", 0);
					panelAbas.insertTab("Relatório", null, new JPanel(), "Relatório", 1);
					panelCentro.add(panelAbas, BorderLayout.CENTER);
					
					StringBuilder report = new StringBuilder();
					
					report.append("select rel_xml from relatoriosistema where rel_codigo = ");
					// The report XML row is selected by the access module code.
					report.append(getModuloAcesso());
					
					rs = Conexao.executeQuery(st, report.toString());
					if(rs.next()) {
						Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
						gerador.setPai((Container) panelAbas.getComponentAt(1));
						gerador.setPreVisualizar(true);
						gerador.setZoomPreVisualizar(0.50f);
						// The consult button, disabled before the query, is enabled again here
						// when the preview is closed, or by novo.
						gerador.setAcaoFechar(new Runnable() {
							public void run() {
								panelCentro.removeAll();
								panelCentro.repaint();
								habilitaBotaoConsultar(true);
							}
						});
						gerador.executar(rs.getString("rel_xml"), modelo, variaveis);
						panelAbas.repaint();
						panelAbas.revalidate();
						panelCentro.repaint();
						panelCentro.revalidate();
					}
				}else {
					Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
					habilitaBotaoConsultar(true);
					panelCentro.repaint();
				}
			} catch (Exception e) {
				e.printStackTrace();
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
			}finally {
				// st also ran the report lookup, and rs may point to that second result by now.
				Conexao.fecharStatement(st);
				try {
					if (rs != null) 
						rs.close();
					if (ps != null)
						ps.close();
				} catch (SQLException e) {
					e.printStackTrace();
					ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
				}
				this.setCursor(Cursor.getDefaultCursor());
			}
		}	
	}
	
	// Inclui linhas com quantidade zero para as quantidades de exames ausentes na sequência
	private void addRegistroSequenciaFaltante(Long numeroExameTemp, List<Object[]> objects, FilialBean filialBean, ModeloGridTable modelo) {
		// Zero rows are collected in objects and appended only after the loop, so getRowCount
		// covers just the queried rows. Example: counts 1, 2 and 5 give diferenca = 5 - 2 - 1 = 2
		// at 5, which inserts counts 3 and 4 with 0 requisitions. The filler rows leave
		// descricaoFilial and percentualRequisicao null.
		int posicaoColuna = modelo.findColumn("quantidadeExame");
		for (int i = 0; i < modelo.getRowCount(); i++) {
			if(numeroExameTemp + 1 != (long)modelo.getValueAt(i, posicaoColuna)) {
				long valorAtual = (long)modelo.getValueAt(i, posicaoColuna);
				long diferenca = (valorAtual - numeroExameTemp)-1;
				for (int d = 0; d < diferenca; d++) {
					
					Object[] objRegistro = new Object[campos.length]; 
					
					for (int c = 0; c < campos.length; c++) {
						if(campos[c].equals("quantidadeExame")) {
							objRegistro[c] = numeroExameTemp + (d+1);
						}else if(campos[c].equals("quantidadeRequisicao")) {
							objRegistro[c] = 0L;
						}
					}
					objects.add(objRegistro);
				}
			}
			// The value just seen is tracked as the predecessor for the next gap check.
			numeroExameTemp = (Long)modelo.getValueAt(i, posicaoColuna);
		}
		for(Object[] ob : objects) {			
			modelo.addLine(ob);
		}
		// Re-sorts the model on the quantidadeExame column so that the appended rows take their
		// place among the queried ones.
		modelo.ordenarColuna(modelo.findColumn("quantidadeExame"), 1, false);
	}

	/**
	 * Joins the selections with ", ", so {"3", "7"} becomes "3, 7". Returns null when nothing is
	 * selected, which the report receives as-is.
	 */
	private String getFiltroReport(String[] selecionados) {
		StringBuilder filtros = new StringBuilder();
		if(selecionados != null) {
			for(int i = 0; i < selecionados.length; i++){
				filtros.append(selecionados[i]);
				if (i < selecionados.length - 1)
					filtros.append(", ");
			}
			return filtros.toString();
		}
		return null;
	}

	/**
	 * Writes one placeholder per selected destination, so 3 selections give "in (?, ?, ?)". The
	 * values are bound by setParametrosDestino.
	 */
	private void geraFiltroDestino(StringBuilder sql) {
		String[] destino = getSelecionadosFiltro(FILTRO_DESTINO, 0);
		if(destino != null){
			sql.append(" and req.des_codigo in (");
			for(int i = 0; i < destino.length; i++){
				sql.append("?");
				if (i < destino.length - 1)
					sql.append(", ");
			}
			sql.append(")");
		}
	}

	/**
	 * A doctor is identified by the three-column key, and each selected doctor becomes one ORed
	 * triple. Position i is read from all three arrays, sized by crm. The clause is written only
	 * when all three arrays are present, which is the same condition setParametrosMedico checks.
	 */
	private void geraFiltroMedico(StringBuilder sql) {
		String[] conselho = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 0);
		String[] crm = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 1);
		String[] uf = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 2);
		if(conselho != null && crm != null && uf != null){
			sql.append(" and (");
			for(int i = 0; i < crm.length; i++){
				sql.append("(req.med_conselho = ? and req.med_crm = ? and req.med_uf = ?)");
				if (i < crm.length - 1)
					sql.append(" or ");
			}
			sql.append(")");
		}
	}

	/**
	 * Binds three strings per doctor in the order of the triple above. Example: 2 doctors starting
	 * at index 1 fill indices 1 to 6 and return 7.
	 */
	private int setParametrosMedico(PreparedStatement ps, int indice) throws SQLException {
		String[] conselho = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 0);
		String[] crm = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 1);
		String[] uf = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 2);
		if(conselho != null && crm != null && uf != null){
			for(int i = 0; i < crm.length; i++){
				ps.setString(indice++, conselho[i]);
				ps.setString(indice++, crm[i]);
				ps.setString(indice++, uf[i]);
			}
		}
		return indice;
	}

	private int setParametrosDestino(PreparedStatement ps, int indice) throws SQLException {
		String[] destino = getSelecionadosFiltro(FILTRO_DESTINO, 0);
		if(destino != null){
			for(int i = 0; i < destino.length; i++){
				ps.setString(indice++, destino[i]);
			}
		}
		return indice;
	}

	/**
	 * Codes are trimmed and parsed as numbers before being written inline. A non-numeric code
	 * throws NumberFormatException, which ends up in consultarGrafico's catch.
	 */
	private void geraFiltroConvenio(StringBuilder sql) {
		String[] convenios = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
		if(convenios != null){
			sql.append(" and con.con_codigo in (");
			for(int i = 0; i < convenios.length; i++){
				sql.append(Long.parseLong(convenios[i].trim()));
				if (i < convenios.length - 1)
					sql.append(", ");
			}
			sql.append(")");
		}
	}

	/**
	 * This clause is always written. With no branch selected it falls back to the default branch,
	 * matching the fallback used for the report variable at 174.
	 */
	private void geraFiltroFilial(StringBuilder sql) {
		String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
		if(filiais == null){
			filiais = new String[] {Variaveis.filialPadrao};
		}
		sql.append(" and a.fil_codigo in (");
		for(int i = 0; i < filiais.length; i++){
			sql.append(Long.parseLong(filiais[i].trim()));
			if (i < filiais.length - 1){
				sql.append(", ");
			}
		}
		sql.append(") ");
	}

	/**
	 * Wraps the reformatted date in single quotes so it can sit inline in the BETWEEN clause.
	 */
	private String getDataFormatada(String filtroData, String formatoDate) {
		StringBuilder date = new StringBuilder();
		date.append("'");
		date.append(Funcoes.formataData(formatoDate, filtroData));
		date.append("'");
		return date.toString();
	}
	
	/**
	 * Both dates are mandatory. On a missing date it warns and leaves the consult button enabled.
	 */
	private boolean validarDados() {
		if(Funcoes.textoVazio(getFiltroData(FILTRO_DATA_INICIAL))) {
			Funcoes.mensagem(this, "Informa o campo data inicial.", Funcoes.MENSAGEM_AVISO);
			habilitaBotaoConsultar(true);
			return false;
		}
		if(Funcoes.textoVazio(getFiltroData(FILTRO_DATA_FINAL))) {
			Funcoes.mensagem(this, "Informa o campo data final.", Funcoes.MENSAGEM_AVISO);
			habilitaBotaoConsultar(true);
			return false;
		}
		return true;
	}
	
	/**
	 * Clears the previous result and re-enables consulting.
	 */
	public void novo() {
		if(modelo != null) {
			modelo.clear();
		}
		panelAbas.removeAll();
		panelCentro.removeAll();
		panelAbas.repaint();
		panelCentro.repaint();
		habilitaBotaoConsultar(true);
	}
	
	public static long getModuloAcesso() {
		// Parsing drops the leading zero, so the value is 700501500. The same value selects the
		// report XML in consultarGrafico.
		return Long.parseLong("0700501500");
	}
	
	public static long getModuloConfigurar() {
		return Long.parseLong("0700501501");
	}

}
