/*
 * Builds a pie chart of patient counts per city, along with a report, from filters the user picks.
 * The constructor registers the lookup and date filters and the report variable name.
 * consultarGrafico validates the filters and sends them in a PacientesPorCidadeVO to
 * PacientesPorCidadeService. It then folds the returned rows into a pie dataset and a table model,
 * and fills a variable map with the filter text and the chart image. The chart goes in tab 0, and
 * the report generator renders into tab 1. The Consult button stays disabled until novo, an empty
 * result, or the report's close action re-enables it.
 */
package evtevex.laboratorio.consultas.graficos;

import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmGraficoPadrao;
import evtevex.model.vo.consultas.PacientesPorCidadeVO;
import evtevex.relatorio.Gerador;
import evtevex.service.consultas.PacientesPorCidadeService;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Paint;
import java.text.NumberFormat;
import java.util.ArrayList;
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

public class PacientesPorCidade extends FrmGraficoPadrao {
	/**
	 * These filter keys also serve as the variable names in the map handed to the report.
	 */
	private final String FILTRO_FILIAL = "filtroFilial";

	private final String FILTRO_CIDADE = "filtroCidade";
	private final String FILTRO_EXAME = "filtroExame";
	private final String FILTRO_SETOR = "filtroSetor";
	private final String FILTRO_CONVENIO = "filtroConvenio";
	private final String FILTRO_DATA_INICIAL = "filtroDataInicial";
	private final String FILTRO_DATA_FINAL = "filtroDataFinal";

	private final String IMAGEM_GRAFICO = "imagemGrafico";

	/**
	 * Column names for ModeloGridTable and for the screen configurator; each row array built in
	 * consultarGrafico must follow this order, so index 15 is the count column.
	 */
	protected static final String[] campos = { "codigoFilial", "descricaoFilial", "cnpjFilial", "enderecoFilial", "complementoFilial", "cepFilial", "CNESFilial", "foneFilial", "faxFilial", "razaoSocialFilial",
			"codigoCidadeFilial", "descricaoCidadeFilial", "estadoCidadeFilial", "codigoBairroFilial", "descricaoBairroFilial", "contagem", "codigoCidade", "nomeCidade" };

	public PacientesPorCidade() {
		montaBarraDescricao("Pacientes por cidade", "Gráfico de pacientes por cidade", "consultas/grafico_pac_cidade.jpg");

		adicionaConsultaListener(this);
		adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1, new String[] { "fil_codigo", "fil_descricao" },
				new String[] { "Código", "Descrição" }, new int[] { 70, 0 });
		// The city, exam, sector and insurer lookups are limited to Variaveis.filialPadrao as it
		// stands when the screen is built, not to whatever branch is picked later.
		adicionaItemFiltro(FILTRO_CIDADE, "Cidade", "cidades", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[] { "cid_codigo", "cid_nome", "cid_uf" }, new String[] { "Código",
				"Nome", "UF" }, new int[] { 70, 0, 30 });
		adicionaItemFiltro(FILTRO_EXAME, "Exame", "exames", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[] { "exa_codigo", "exa_descricao" }, new String[] { "Código",
				"Descrição" }, new int[] { 70, 0 });
		adicionaItemFiltro(FILTRO_SETOR, "Setor", "setores", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[] { "set_codigo", "set_descricao" }, new String[] { "Código",
				"Descrição" }, new int[] { 70, 0 });
		adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[] { "con_codigo", "con_fantasia" }, new String[] {
				"Código", "Fantasia" }, new int[] { 70, 0 });
		adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
		adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");

		// Registers the report variable that receives the chart image encoded in consultarGrafico.
		adicionaNomeVariavel(IMAGEM_GRAFICO);

		montaTela();

		setModuloConfigurar(getModuloConfigurar());
		setModuloAcesso(getModuloAcesso());

		setCamposConfigurador(campos);
	}

	@Override
	public void novo() {
		// Clears the previous chart and report tabs and allows a new query.
		panelAbas.removeAll();

		panelCentro.removeAll();
		panelAbas.repaint();
		panelCentro.repaint();

		habilitaBotaoConsultar(true);
	}

	@Override
	public void consultarGrafico() {
		// City and both dates are required; the first one missing shows a warning and stops before
		// the button is disabled or the cursor changes.
		if(getSelecionadosFiltro(FILTRO_CIDADE, 0) == null){
			Funcoes.mensagem(this, "Nenhuma cidade foi selecionada.", Funcoes.MENSAGEM_AVISO);
			return;
		}

		if(getFiltroData(FILTRO_DATA_INICIAL).isEmpty()){
			Funcoes.mensagem(this, "Data inicial não informada.", Funcoes.MENSAGEM_AVISO);
			return;
		}

		if(getFiltroData(FILTRO_DATA_FINAL).isEmpty()){
			Funcoes.mensagem(this, "Data final não informada.", Funcoes.MENSAGEM_AVISO);
			return;
		}

		// The button is disabled here and re-enabled only on an empty result, by the report's
		// close action, or by novo.
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		habilitaBotaoConsultar(false);
		ArrayList<PacientesPorCidadeVO> listaPacientesPorCidadesVO = null;

		try{
			String[] filtroFilial = getSelecionadosFiltro(FILTRO_FILIAL, 0);

			// With no branch chosen, the query falls back to the default branch only.
			if(filtroNulo(filtroFilial)) 
				filtroFilial = new String[]{Variaveis.filialPadrao};

			PacientesPorCidadeVO pacientesPorCidadeVO = new PacientesPorCidadeVO();
			pacientesPorCidadeVO.setFiliais(filtroFilial);
			pacientesPorCidadeVO.setCidades(getSelecionadosFiltro(FILTRO_CIDADE, 0));
			pacientesPorCidadeVO.setExames(getSelecionadosFiltro(FILTRO_EXAME, 0));
			pacientesPorCidadeVO.setSetores(getSelecionadosFiltro(FILTRO_SETOR, 0));
			pacientesPorCidadeVO.setConvenios(getSelecionadosFiltro(FILTRO_CONVENIO, 0));
			pacientesPorCidadeVO.setDataInicial(getFiltroData(FILTRO_DATA_INICIAL));
			pacientesPorCidadeVO.setDataFinal(getFiltroData(FILTRO_DATA_FINAL));

            listaPacientesPorCidadesVO = new PacientesPorCidadeService().consultarPacientes(pacientesPorCidadeVO);

			// Old tabs are dropped before rebuilding, so a second query does not stack tabs.
			panelAbas.removeAll();
			panelCentro.removeAll();

			if(!listaPacientesPorCidadesVO.isEmpty()){
				int total = 0;
				DefaultPieDataset pie = new DefaultPieDataset();
                ModeloGridTable modelo = new ModeloGridTable(campos);
				double valorPaciente = 0.0;
				Object[] o = null;
				for(PacientesPorCidadeVO pacientesPorCidadeVOToTable : listaPacientesPorCidadesVO){
					// DefaultPieDataset.getIndex returns -1 for a key it does not hold yet, which
					// cidadeAdicionada tests.
					int indiceCidade = pie.getIndex(pacientesPorCidadeVOToTable.getNomeCidade());

					// Rows for the same city name are merged in the pie but stay separate in the
					// table. For example, rows São Paulo 3, Campinas 2, São Paulo 4 give pie
					// slices of 7 and 2, three table rows, and a total of 9.
					if(cidadeAdicionada(indiceCidade)){
						int novoTotal = Integer.parseInt(modelo.getValueAt(indiceCidade, 15).toString()) + pacientesPorCidadeVOToTable.getContagem();
						// soma a contagem ao valor que a cidade ja tem no grafico
						valorPaciente = (Double) pie.getValue(pie.getIndex(pacientesPorCidadeVOToTable.getNomeCidade())) + pacientesPorCidadeVOToTable.getContagem();

						pie.setValue(pacientesPorCidadeVOToTable.getNomeCidade(), valorPaciente);
					} else
						pie.setValue(pacientesPorCidadeVOToTable.getNomeCidade(), pacientesPorCidadeVOToTable.getContagem());

					// Values follow the order of campos exactly, because the table model and the
					// report read them by position.
					o = new Object[] { 
							pacientesPorCidadeVOToTable.getCodigoFilial(),
							pacientesPorCidadeVOToTable.getDescricaoFilial(),
							pacientesPorCidadeVOToTable.getCnpjFilial(),
							pacientesPorCidadeVOToTable.getEnderecoFilial(),
							pacientesPorCidadeVOToTable.getComplementoFilial(),
							pacientesPorCidadeVOToTable.getCepFilial(),
							pacientesPorCidadeVOToTable.getCnesFilial(),
							pacientesPorCidadeVOToTable.getFoneFilial(),
							pacientesPorCidadeVOToTable.getFaxFilial(),
							pacientesPorCidadeVOToTable.getRazaoSocialFilial(),
							pacientesPorCidadeVOToTable.getCodigoCidadeFilial(),
							pacientesPorCidadeVOToTable.getDescricaoCidadeFilial(),
							pacientesPorCidadeVOToTable.getEstadoCidadeFilial(),
							pacientesPorCidadeVOToTable.getCodigoBairroFilial(),
							pacientesPorCidadeVOToTable.getDescricaoBairroFilial(),
							pacientesPorCidadeVOToTable.getContagem(),
							pacientesPorCidadeVOToTable.getCodigoCidade(),
							pacientesPorCidadeVOToTable.getNomeCidade()
					};

					modelo.addLine(o);
					// The total counts every row, so it equals the sum of all pie slices.
					total += pacientesPorCidadeVOToTable.getContagem();
				}

				// Only filters that hold values become report variables; the exam filter uses
				// getExamesRelatorio rather than a ToString method.
				Map<String, Object> var = new HashMap<String, Object>();

				if(!pacientesPorCidadeVO.isFiliaisVazio())
					var.put(FILTRO_FILIAL, pacientesPorCidadeVO.getFiliaisToString());

				if(!pacientesPorCidadeVO.isCidadesVazio())
					var.put(FILTRO_CIDADE, pacientesPorCidadeVO.getCidadesToString());

				if(!pacientesPorCidadeVO.isExamesVazio())
					var.put(FILTRO_EXAME, pacientesPorCidadeVO.getExamesRelatorio());

				if(!pacientesPorCidadeVO.isSetoresVazio())
					var.put(FILTRO_SETOR, pacientesPorCidadeVO.getSetoresToString());

				if(!pacientesPorCidadeVO.isConveniosVazio())
					var.put(FILTRO_CONVENIO, pacientesPorCidadeVO.getConveniosToString());

				// The dates have already been checked as non-empty, and here they are passed only
				// if Funcoes.verificaData accepts them.
				if(Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL)))
					var.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));

				if(Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL)))	
					var.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));

				NumberFormat nf = NumberFormat.getNumberInstance();
				NumberFormat nfp = NumberFormat.getPercentInstance();
				nfp.setMinimumFractionDigits(0);
				nfp.setMaximumFractionDigits(2);

				PiePlot plot = new PiePlot(pie);
				plot.setLabelFont(getFonteLegenda());

				// Each label shows the key, the count and the share. In the earlier example, São
				// Paulo reads as "São Paulo: (7) 77.78%", with locale-dependent separators,
				// because the percent format allows up to two decimals.
				StandardPieItemLabelGenerator labels = new StandardPieItemLabelGenerator("{0}: ({1}) {2}", nf, nfp);

				plot.setLabelGenerator(labels);

				JFreeChart chart = new JFreeChart("Pacientes por Cidade", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
				TextTitle subtitulo = new TextTitle("Total de pacientes: " + total, TextTitle.DEFAULT_FONT, HorizontalAlignment.CENTER);
				chart.addSubtitle(subtitulo);

				// The background is set to white only while the 1024x768 image for the report is
				// rendered, then restored so the on-screen panel keeps the chart's original
				// background.
				Paint bgColor = chart.getBackgroundPaint();
				chart.setBackgroundPaint(Color.WHITE);
				var.put(IMAGEM_GRAFICO, new Base64().encodeAsString(ImagemUtils.imageToByte(chart.createBufferedImage(1024, 768))));
				chart.setBackgroundPaint(bgColor);

				// Tab order matters: the report generator is given the component at index 1 as its
				// parent.
				panelAbas.insertTab("Gráfico", null, new ChartPanel(chart, false, false, false, false, true), "Gráfico", 0);
				panelAbas.insertTab("Relatório", null, new JPanel(), "Relatório", 1);

				panelCentro.setLayout(new BorderLayout());
				panelCentro.add(panelAbas, BorderLayout.CENTER);

				String modeloRelatorio = null;
				// The report template is looked up by the access module code; if it comes back
				// empty, only the chart is shown and the button stays disabled.
				modeloRelatorio = new PacientesPorCidadeService().consultaRelatorio(getModuloAcesso());

				if(!modeloRelatorio.isEmpty()){
					Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
					gerador.setPai((Container) panelAbas.getComponentAt(1));
					gerador.setPreVisualizar(true);
					gerador.setZoomPreVisualizar(0.5f);
					// Closing the preview clears the center panel and re-enables the button.
					gerador.setAcaoFechar(new Runnable() {
						public void run() {
							panelCentro.removeAll();
							panelCentro.repaint();
							habilitaBotaoConsultar(true);
						}
					});
					// The table model supplies the report rows, and var supplies the filter text
					// and the chart image.
					gerador.executar(modeloRelatorio, modelo, var);
				}

				// Tabs were added after the panels were shown, so both are revalidated to lay them
				// out.
				panelAbas.repaint();
				panelAbas.revalidate();
				panelCentro.repaint();
				panelCentro.revalidate();
			} else {
				// An empty result leaves the panels cleared and lets the user query again.
				Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);

				habilitaBotaoConsultar(true);
			}	
		} catch(Exception ex){
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "PacientesPorBairro");
		}

		// Runs after both the success path and the caught exception, so the wait cursor is always
		// cleared once validation has passed.
		this.setCursor(Cursor.getDefaultCursor());
	}

	private boolean cidadeAdicionada(int indiceCidade) {
		return indiceCidade != -1;
	}
	
	public boolean filtroNulo(String[] filtro) {
		return filtro == null;
	}

	/**
	 * @return MODULO DE ACESSO
	 */
	public static long getModuloAcesso(){
		// Long.parseLong drops the leading zero, giving 700502200; this code gates access and
		// selects the report template.
		return Long.parseLong("0700502200");
	}

	/**
	 * @return MODULO PARA CONFIGURADOR DE TELAS
	 */
	public static long getModuloConfigurar(){
		// Parses to 700502201, one above the access code, and identifies this screen to the
		// configurator.
		return Long.parseLong("0700502201");
	}
}
