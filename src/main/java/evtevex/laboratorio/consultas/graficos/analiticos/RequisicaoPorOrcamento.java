/*
 * Builds a pie chart for the current branch that compares budgets (orcamento) that have at least
 * one linked requisition with those that have none, filtered by optional date range and users.
 * consultarGrafico runs two count queries with the same filters and splits the total into
 * "Realizados" and "Solicitados". It then fills a one-row grid model with branch data and the
 * three counts. The chart is shown in one tab and, as a Base64 image, passed with the filters to a
 * report generated into a second tab. novo and the report's close action clear the panels and
 * re-enable the query button that consultarGrafico disables.
 */
package evtevex.laboratorio.consultas.graficos.analiticos;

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

public class RequisicaoPorOrcamento extends FrmGraficoPadrao implements ConsultarGraficoListener {

	/**
	 * These keys name both the screen filters and the entries of the variable map handed to the
	 * report, so renaming one changes what the report receives.
	 */
	private final String FILTRO_DATA_INICIAL = "filtroDataInicial";
	private final String FILTRO_DATA_FINAL = "filtroDataFinal";
	private final String FILTRO_USUARIO = "filtroUsuario";
	private final String IMAGEM_GRAFICO = "imagemGrafico";
	
	/**
	 * Branch column names come first and the three count columns follow; the same array defines
	 * the grid model columns and the configurator fields, and branch values are copied into the
	 * row by matching these names.
	 */
	protected static final String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[] { "contagem", "realizados", "solicitados" });
	
	public RequisicaoPorOrcamento() {
		// The screen registers itself as the query listener, so the inherited query button ends in
		// consultarGrafico.
		montaBarraDescricao("Orçamentos solicitados", "Gráfico de orçamentos solicitados e realizados", "consultas/orcamento_solicitado.jpg");
		
		adicionaConsultaListener(this);
		
		// The user lookup reads table usuario with the condition usr_inativo = false and shows
		// code and name, with widths 70 and 0.
		adicionaItemFiltro(FILTRO_USUARIO, "Usuário", "usuario", " usr_inativo = false ", 1, 
				new String[]{"usr_codigo", "usr_nome"},
				new String[]{"Código", "Nome"},
				new int[]{70, 0});
		
		adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
		adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");
		
		adicionaNomeVariavel(IMAGEM_GRAFICO);
		
		montaTela();
		
		// The access and configuration module codes come from the static getters below.
		setModuloConfigurar(getModuloConfigurar());
		setModuloAcesso(getModuloAcesso());
		setCamposConfigurador(campos);
		
	}
	
	@Override
	public void consultarGrafico() {
		int total = 0;
		
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// The button stays disabled until the no-data path, novo, or the report's close action
		// re-enables it.
		this.habilitaBotaoConsultar(false);
		
		try {
			StringBuilder buf = new StringBuilder();
			buf.append(" select count(a.orc_codigo) as contagem  ");
			buf.append("   from orcamento a ");
			// Both queries are limited to the default branch; each date bound is added only when
			// valid, formatted MM/dd/yyyy and compared inclusively against the date part of
			// orc_datahora.
			buf.append("  where a.fil_codigo = ").append(Variaveis.filialPadrao);

			if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
				buf.append("  and cast(a.orc_datahora as date) >= '");
				buf.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INICIAL)));
				buf.append("'");
			}

			if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
				buf.append("  and cast(a.orc_datahora as date) <= '");
				buf.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_FINAL)));
				buf.append("'");
			}
			
			// Null means no user is selected, and then no user condition is added; codes are taken
			// from column 0 and single quotes are doubled inside each literal.
			String[] usuario = getSelecionadosFiltro(FILTRO_USUARIO, 0);
			if (usuario != null) {
				buf.append(" and a.usr_codigo in (");
				for (int i = 0; i < usuario.length; i++) {
					buf.append("'");
					// aspas simples escapadas para o literal SQL
					buf.append(String.valueOf(usuario[i]).replace("'", "''"));
					buf.append("'");
					if (i < usuario.length - 1)
						buf.append(", ");
				}
				buf.append(")");
			}
			
			StringBuilder buf2 = new StringBuilder();
			// The join with requisicao can repeat a budget once per requisition, so distinct keeps
			// each budget counted once, giving the number of budgets with at least one
			// requisition.
			buf2.append(" select count(distinct(a.orc_codigo)) as contagem  ");
			buf2.append("   from orcamento a join requisicao b on a.fil_codigo = b.fil_codigo and a.orc_codigo = b.orc_codigo ");
			buf2.append("  where a.fil_codigo = ").append(Variaveis.filialPadrao);
			buf2.append("    and b.orc_codigo is not null ");
			
			if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
				buf2.append("  and cast(a.orc_datahora as date) >= '");
				buf2.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INICIAL)));
				buf2.append("'");
			}

			if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
				buf2.append("  and cast(a.orc_datahora as date) <= '");
				buf2.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_FINAL)));
				buf2.append("'");
			}
			
			if (usuario != null) {
				buf2.append(" and a.usr_codigo in (");
				for (int i = 0; i < usuario.length; i++) {
					buf2.append("'");
					buf2.append(String.valueOf(usuario[i]).replace("'", "''"));
					buf2.append("'");
					if (i < usuario.length - 1)
						buf2.append(", ");
				}
				buf2.append(")");
			}
			
			Statement st = Conexao.getStatement();
			Statement st2 = Conexao.getStatement();
			ResultSet rs;
			// Both panels are cleared before querying so a previous chart and report do not
			// remain.
			panelAbas.removeAll();
			panelCentro.removeAll();
			
			try {
				rs = Conexao.executeQuery(st, buf.toString());
				int qtdeTotal = 0;
				if (rs.next()) {
					
					do {
						// Sums contagem over every returned row into total.
						total += rs.getInt("contagem");
						
					} while (rs.next());

					int outros = 0;
					ResultSet rr = Conexao.executeQuery(st2, buf2.toString());
					if (rr.next())
						outros = rr.getInt(1);
					
					final DefaultPieDataset pie = new DefaultPieDataset();
					final ModeloGridTable modelo = new ModeloGridTable(campos);
					
					rs.first();
					
					pie.setValue("Realizados", outros);
					// The second slice is the remainder: with total 10 and outros 4, Realizados is
					// 4 and Solicitados is 6.
					pie.setValue("Solicitados", total - outros);
					
					final Object[] linha = new Object[campos.length];
					
					buf2.setLength(0);
					// The alias of each branch column must equal a name in campos to be copied
					// into the row.
					buf2.append("select ")
						.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, ")
					    .append("filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, ")
					    .append("filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, ")
					    .append("cidadefilial.cid_uf as estadoCidadeFilial,")
					    .append("bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
					buf2.append(" from filiais_postocoleta filial ");
					buf2.append("left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo ");
					buf2.append("left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
					buf2.append(" where filial.fil_codigo = ").append(Variaveis.filialPadrao);
					
					rr = Conexao.executeQuery(st2, buf2.toString());
					if (rr.next())
						for (int i = 0; i < campos.length; i++) {
							try {
								// A name missing from the branch result makes findColumn throw;
								// the empty catch skips it and leaves that cell null.
								if (rr.findColumn(campos[i]) > -1)
									linha[modelo.findColumn(campos[i])] = rr.getObject(campos[i]); 
							} catch (Exception e) {
								
							}
						}
					
					// The three counts are written after the branch copy, so they are set even if
					// the branch row is missing.
					linha[modelo.findColumn("contagem")] = total;
					linha[modelo.findColumn("realizados")] = outros;
					linha[modelo.findColumn("solicitados")] = total - outros;
					modelo.addLine(linha);
					
					NumberFormat nf = NumberFormat.getNumberInstance();
					NumberFormat nfp = NumberFormat.getPercentInstance();
					nfp.setMinimumFractionDigits(0);
					nfp.setMaximumFractionDigits(2);
					
					PiePlot plot = new PiePlot(pie);
					
					// Labels show key, value and percent, for example "Realizados: (4) 40%", with
					// up to two decimals in the percent.
					StandardPieItemLabelGenerator labels = new StandardPieItemLabelGenerator("{0}: ({1}) {2}", nf, nfp);
					plot.setLabelGenerator(labels);
					
					plot.setLabelFont(getFonteLegenda());
					
					JFreeChart chart = new JFreeChart("Orçamentos solicitados", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
					
					TextTitle subtitulo = new TextTitle("Total de orçamentos: " + total, TextTitle.DEFAULT_FONT, HorizontalAlignment.CENTER);
					chart.addSubtitle(subtitulo);
					
					Map<String, Object> var = new HashMap<String, Object>();
					
					// Filters are added only when set, so the report finds no key for an unused
					// filter.
					if (usuario != null && usuario.length > 0)
						var.put(FILTRO_USUARIO, usuario);
					
					if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL)))
						var.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));

					if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL)))
						var.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));

					// The background is white only while the 1024x768 image for the report is
					// rendered, then restored for the on-screen chart.
					Paint bgColor = chart.getBackgroundPaint();
					chart.setBackgroundPaint(Color.WHITE);
					var.put(IMAGEM_GRAFICO, new Base64().encodeAsString(ImagemUtils.imageToByte(chart.createBufferedImage(1024, 768))));
					chart.setBackgroundPaint(bgColor);
					
					panelCentro.setLayout(new BorderLayout());
					// Tab 0 holds the chart; tab 1 is an empty panel that becomes the report
					// generator's parent.
					panelAbas.insertTab("Gráfico", null, new ChartPanel(chart, false, false, false, false, true), "Gráfico", 0);
					panelAbas.insertTab("Relatório", null, new JPanel(), "Relatório", 1);
					panelCentro.add(panelAbas, BorderLayout.CENTER);
					
					buf.delete(0, buf.length());
					// The report XML is found in relatoriosistema by the access module code,
					// 700502100.
					buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
					buf.append(getModuloAcesso());

					rs = Conexao.executeQuery(st, buf.toString());
					if (rs.next()) {
						Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
						gerador.setPai((Container) panelAbas.getComponentAt(1));
						gerador.setPreVisualizar(true);
						gerador.setZoomPreVisualizar(0.5f);
						
						// Closing the report preview clears the centre panel and re-enables the
						// query button.
						gerador.setAcaoFechar(new Runnable() {
							
							@Override
							public void run() {
								panelCentro.removeAll();
								panelCentro.repaint();
								habilitaBotaoConsultar(true);
							}
						});
						// The report receives the stored XML, the one-row model and the filter and
						// image variables.
						gerador.executar(rs.getString("rel_xml"), modelo, var);
						
						panelAbas.repaint();
						panelAbas.revalidate();
						panelCentro.repaint();
						panelCentro.revalidate();
					}
				} else {
					Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
					this.habilitaBotaoConsultar(true);
					panelCentro.repaint();
				}
				rs.close();
			} catch (SQLException ex) {
				ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "RequisicaoPorOrcamento");
			}
			Conexao.fecharStatement(st);
			setCursor(Cursor.getDefaultCursor());
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "RequisicaoPorOrcamento");
		}
	}

	/**
	 * Long.parseLong drops the leading zero, so this returns 700502100.
	 */
	public static long getModuloAcesso() {
		return Long.parseLong("0700502100");
	}

	public static long getModuloConfigurar() {
		return Long.parseLong("0700502101");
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
