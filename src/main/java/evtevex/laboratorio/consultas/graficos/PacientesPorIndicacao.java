/*
 * Builds a pie chart and a report of distinct patients grouped by referral ("indicação") for the
 * default branch. The constructor registers the filters and adds this form as its own query
 * listener, so the query action calls consultarGrafico. That method builds SQL from the filter
 * selections and loads each row into both a pie dataset and a grid model. It then shows the chart
 * in a tab and renders it to a base64 image for the report variables. Finally it loads the report
 * XML by access module code and runs Gerador into a second tab, while novo clears the shared
 * panels.
 */
package evtevex.laboratorio.consultas.graficos;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.ConsultarGraficoListener;
import evtevex.comum.padroes.FrmGraficoPadrao;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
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

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.commons.codec.binary.Base64;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardPieItemLabelGenerator;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.ui.HorizontalAlignment;

/**
 * Consulta gráfica de pacientes por indicação
 */
@SuppressWarnings("serial")
public class PacientesPorIndicacao extends FrmGraficoPadrao implements ConsultarGraficoListener {

	/**
	 * Filter keys; the same strings are reused as keys in the report variable map, so each applied
	 * filter reaches the report under its filter name.
	 */
	private final String FILTRO_INDICACAO = "filtroIndicao";
	private final String FILTRO_CONVENIO = "filtroConvenio";
	private final String FILTRO_DATA_INICIAL = "filtroDataInicial";
	private final String FILTRO_DATA_FINAL = "filtroDataFinal";
	
	/**
	 * Variable name for the base64 chart image; registered with adicionaNomeVariavel in the
	 * constructor and filled in consultarGrafico.
	 */
	private final String IMAGEM_GRAFICO = "imagemGrafico";
	
    /**
     * Branch columns followed by the three query aliases; used as the grid model's columns and to
     * read each row by name, so every entry must be a column selected by the query or rs.getObject
     * throws.
     */
    protected static final String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[] { "contagem", "codigoIndicacao", "descricaoIndicacao" });	
	
	public PacientesPorIndicacao() {
		montaBarraDescricao("Pacientes por indicação", "Gráfico de pacientes por indicação", "consultas/grafico_pac_indicacao.jpg");
		
		adicionaConsultaListener(this);

		// The referral filter lists the whole indicacaopaciente table (empty condition), while the
		// insurer filter is limited to the default branch; column 0, the code, is what
		// getSelecionadosFiltro(..., 0) returns later.
		adicionaItemFiltro(this.FILTRO_INDICACAO, "Indicação", "indicacaopaciente", "", 1, new String[] { "ind_codigo", "ind_descricao" }, new String[] { "Código", "Descrição" }, new int[] { 70, 0 });
		adicionaItemFiltro(this.FILTRO_CONVENIO, "Convênio", "convenios", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[] { "con_codigo", "con_fantasia" }, new String[] { "Código", "Descrição" }, new int[] { 70, 0 });

		// Filters and the image variable are registered before montaTela builds the screen.
		adicionaFiltroData(this.FILTRO_DATA_INICIAL, "Data inicial:");
		adicionaFiltroData(this.FILTRO_DATA_FINAL, "Data final:");
		
		adicionaNomeVariavel(this.IMAGEM_GRAFICO);


		montaTela();
		// The access code also selects the report template row in relatoriosistema.
		setModuloConfigurar(getModuloConfigurar());
		setModuloAcesso(getModuloAcesso());
		setCamposConfigurador(campos);
	}
	
	@Override
	public void consultarGrafico() {
		// Sum of contagem over all rows, shown in the chart subtitle.
		int total = 0;
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// The button is re-enabled in the no-data branch, by the report's close action, or by
		// novo.
		habilitaBotaoConsultar(false);
		
		try {
			StringBuilder buf = new StringBuilder("select count(distinct a.pac_codigo) as contagem, b.ind_codigo as codigoIndicacao, b.ind_descricao as descricaoIndicacao, ");
			buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, ");
			buf.append("filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, ");
			buf.append("cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,");
			buf.append("bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
			buf.append("from paciente a ");
			buf.append("left join indicacaopaciente b on  a.ind_codigo = b.ind_codigo ");
			buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo " );
			buf.append("left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo " );
			buf.append("left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo " );
			buf.append("where a.fil_codigo = "); buf.append(Variaveis.filialPadrao);
			// Requiring a referral code drops patients whose ind_codigo found no match in the left
			// join.
			buf.append(" and b.ind_codigo  is not null "); 
			
			// A date bound is added only when verificaData accepts the value; it is written
			// month-first and compared with the date part of pac_datahora, so the final date
			// includes that whole day.
			if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
				buf.append(" and cast(a.pac_datahora as date) >= '"); 
				buf.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INICIAL))); buf.append("'");
			}
			if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
				buf.append(" and cast(a.pac_datahora as date) <= '"); 
				buf.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_FINAL))); buf.append("'");
			}
			
			// Indicacao
			String[] indicacao = getSelecionadosFiltro(FILTRO_INDICACAO, 0);
			// Null means nothing selected and no restriction; codes are joined with ", ", so codes
			// 3 and 7 give "in (3, 7)".
			if (indicacao != null) {
				buf.append(" and a.ind_codigo in (");
		        for (int i = 0; i < indicacao.length; i++) {
		        	buf.append(indicacao[i]);
		        	
		        	if (i < indicacao.length -1)
		        		buf.append(", ");
		        }
		        buf.append(")");
			}
			// Convenios
			String[] convenios = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
			if (convenios != null) {
				buf.append(" and a.con_codigo in (");
		        for (int i = 0; i < convenios.length; i++) {
		        	buf.append(convenios[i]);
		        	
		        	if (i < convenios.length -1)
		        		buf.append(", ");
		        }
		        buf.append(")");
			}			 
			
			// Every branch column is grouped so it can be selected unaggregated next to the count.
			buf.append(" group by b.ind_descricao, b.ind_codigo,  ").append(StringUtil.arrayParaString(Constantes.CAMPOS_FILIAL));

			Statement st = Conexao.getStatement();
			// Old tabs and content are cleared before the new result is shown.
			panelAbas.removeAll();
			panelCentro.removeAll();
			
			try {
				ResultSet rs = Conexao.executeQuery(st, buf.toString());
				int qtdeTotal = 0;
				
				// The first next() separates the empty case; the do-while then processes that
				// already-fetched row.
				if (rs.next()) {
					DefaultPieDataset pie = new DefaultPieDataset();
			        ModeloGridTable modelo = new ModeloGridTable(campos);
			        
					do {
						// DefaultPieDataset keys by description, so two referral codes with the
						// same description end in one slice holding the later count, while the
						// grid keeps both rows.
						pie.setValue(rs.getString("descricaoIndicacao"), rs.getInt("contagem"));
						
						Object[] o = new Object[campos.length];	            
			            for (int i = 0; i < campos.length; i++) {
			                o[i] = rs.getObject(campos[i]);
			            }
			            modelo.addLine(o);
				        total += rs.getInt("contagem");
					} while (rs.next());
			        
			        NumberFormat nf = NumberFormat.getNumberInstance();
			        // With label "{0}: ({1}) {2}", a slice of 30 out of 120 shows its name, "(30)"
			        // and "25%"; up to two decimals appear.
			        NumberFormat nfp = NumberFormat.getPercentInstance();
			        nfp.setMinimumFractionDigits(0);
			        nfp.setMaximumFractionDigits(2);
			
			        PiePlot plot = new PiePlot(pie);

			        plot.setLabelGenerator(new StandardPieItemLabelGenerator("{0}: ({1}) {2}", nf, nfp));
			        plot.setLabelFont(getFonteLegenda());
			        
			        JFreeChart chart = new JFreeChart("Pacientes por indicação", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			        TextTitle subtitulo = new TextTitle("Total de pacientes: " +total, TextTitle.DEFAULT_FONT, HorizontalAlignment.CENTER);

			        chart.addSubtitle(subtitulo);
			 
			        // Cria o relatório
			        Map<String, Object> var = new HashMap<String, Object>();

					// Report variables carry only the filters that were actually applied to the
					// query.
					if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) 
			        	var.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));

					if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL)))
			        	var.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));

				    //Convenios
				    if (convenios != null) {
				        // buf is reused to join the selected codes again as a plain comma list for
				        // the report.
				        buf.delete(0, buf.length());

				        for (int i = 0; i < convenios.length; i++) {
				        	buf.append(convenios[i]);
				        	
				        	if (i < convenios.length -1)
				        		buf.append(", ");
				        }	        	
				        var.put(FILTRO_CONVENIO, buf.toString());
				    }

				    //Indicacao
				    if (indicacao != null) {
				        buf.delete(0, buf.length());

				        for (int i = 0; i < indicacao.length; i++) {
				        	buf.append(indicacao[i]);
				        	
				        	if (i < indicacao.length -1)
				        		buf.append(", ");
				        }	        	
				        var.put(FILTRO_INDICACAO, buf.toString());
				    }
				    
			        // The background is white only while the 1024x768 image is rendered, then
			        // restored so the on-screen chart keeps its original paint.
			        Paint bgColor = chart.getBackgroundPaint();
			        chart.setBackgroundPaint(Color.WHITE);
			        var.put(IMAGEM_GRAFICO, new Base64().encodeAsString(ImagemUtils.imageToByte(chart.createBufferedImage(1024, 768))));
			        chart.setBackgroundPaint(bgColor);
			
			        panelCentro.setLayout(new BorderLayout());
			        // Tab 0 holds the chart; the empty JPanel at tab 1 becomes the Gerador parent
			        // through getComponentAt(1).
			        panelAbas.insertTab("Gráfico", null, new ChartPanel(chart, false, false, false, false, true), "Gráfico", 0);
			        panelAbas.insertTab("Relatório", null, new JPanel(), "Relatório", 1);
	
					panelCentro.add(panelAbas, BorderLayout.CENTER);
			        
					buf.delete(0, buf.length());
					// Template is looked up by access module code; with no row, the report tab
					// stays an empty panel and the button stays disabled.
					buf.append("select rel_xml from relatoriosistema where rel_codigo = "); buf.append(getModuloAcesso());
					
					rs = Conexao.executeQuery(st, buf.toString());
					
					if (rs.next()) {
				        Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
				        gerador.setPai((Container) panelAbas.getComponentAt(1));
				        gerador.setPreVisualizar(true);
				        gerador.setZoomPreVisualizar(0.50f);
				        // Closing the preview clears the centre panel and allows a new query.
				        gerador.setAcaoFechar(new Runnable() {
				        	@Override
				        	public void run() {
				        		panelCentro.removeAll();
					            panelCentro.repaint();
					            habilitaBotaoConsultar(true);
				        	}
				        });
	
						// Gerador receives the XML, the grid rows and the variable map together.
						gerador.executar(rs.getString("rel_xml"), modelo, var);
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
				
				rs.close();

			} catch (SQLException ex){
				ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), getClass().getSimpleName());					
			}
		    
			// SQL errors are caught by the inner block, so the statement is still closed after
			// them.
			Conexao.fecharStatement(st);
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), getClass().getSimpleName());					
		}
		
		// Reached after either catch, so the wait cursor is restored after errors too.
		setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Static so the constructor can call it when configuring the form.
	 */
	public static long getModuloAcesso() {
		return Long.parseLong("0700501000");
	}
	
	public static long getModuloConfigurar() {
		return Long.parseLong("0700501001");
	}	
	
	@Override
	public void novo() {
		panelAbas.removeAll();
		panelCentro.removeAll();
		panelAbas.repaint();
		panelCentro.repaint();
		habilitaBotaoConsultar(true);
	} 
}
