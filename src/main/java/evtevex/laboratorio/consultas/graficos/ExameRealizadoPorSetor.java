/*
 * A chart screen that counts exams per sector for the default branch over a required date range,
 * with optional exam and sector filters. The constructor registers the filters and sets this
 * object as the query listener. consultarGrafico then builds the SQL and reads the result twice,
 * first for the total and then for the pie slices and report table rows. It draws the pie chart,
 * passes a Base64 image of the chart and the filter values to a report, and shows the chart and
 * report tabs. The query button is turned off for the query and turned back on when the report
 * viewer closes, when no rows come back, or by novo.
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

public class ExameRealizadoPorSetor
    extends FrmGraficoPadrao
    implements ConsultarGraficoListener {

    /**
     * These keys name the filters and are also the variable names put in the map handed to
     * Gerador, so the report layout must use these same strings.
     */
    private final String FILTRO_EXAME = "filtroExame";
    private final String FILTRO_SETOR = "filtroSetor";
    private final String FILTRO_DATA_INICIAL = "filtroDataInicial";
    private final String FILTRO_DATA_FINAL = "filtroDataFinal";
    private final String FILTRO_AGRUPAR_ABAIXO_UM = "filtroAgruparAbaixoUm";
    /**
     * The key under which the rendered chart image, Base64-encoded, is passed to the report.
     */
    private final String IMAGEM_GRAFICO = "imagemGrafico";

    public ExameRealizadoPorSetor() {
        montaBarraDescricao("Exames realizados por setor", "Gr\u00E1fico de exames realizados por setor", 
                            "consultas/realizados_setor.jpg"); 

        adicionaConsultaListener(this);

        // Both lookups are restricted to the default branch and show code and description columns
        // with widths 70 and 0. Column 0 is the index later passed to getSelecionadosFiltro.
        adicionaItemFiltro(FILTRO_EXAME, "Exame", "exames", 
                           "fil_codigo = " + Variaveis.filialPadrao, 1, 
                           new String[]{"exa_codigo", "exa_descricao"}, 
                           new String[]{"C\u00F3digo", "Descri\u00E7\u00E3o"}, 
                           new int[]{70, 0});
        adicionaItemFiltro(FILTRO_SETOR, "Setor", "setores", 
                           "fil_codigo = " + Variaveis.filialPadrao, 1, 
                           new String[]{"set_codigo", "set_descricao"}, 
                           new String[]{"C\u00F3digo", "Descri\u00E7\u00E3o"}, 
                           new int[]{70, 0});
        adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
        adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");
        // Grouping of small sectors starts ticked.
        adicionaFiltroCheck(FILTRO_AGRUPAR_ABAIXO_UM, "Agrupar abaixo de 1%", true);

        adicionaNomeVariavel(IMAGEM_GRAFICO);

        montaTela();
        
        // The module codes and the static column list are set after montaTela builds the screen.
        setModuloConfigurar(getModuloConfigurar());
        setModuloAcesso(getModuloAcesso());
        setCamposConfigurador(campos);
    }    

    @Override
    public void consultarGrafico() {
        // Both dates are mandatory, so the date checks made later when building the query always
        // pass.
        if (!Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
            Funcoes.mensagem(this, "Informe a data inicial.", Funcoes.MENSAGEM_AVISO);
            return;
        }
        
        if (!Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
            Funcoes.mensagem(this, "Informe a data final.", Funcoes.MENSAGEM_AVISO);
            return;
        }        
        
        // total becomes the denominator for the percentage test. Each grouped row counts at least
        // one exam, so it is never zero when it is divided.
        int total = 0;

        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        habilitaBotaoConsultar(false);

        try {
            StringBuilder buf = new StringBuilder();

            // Counts exams of non-deleted requests per default sector, along with branch columns
            // for the report header. The inner join to setores drops exams with no default sector
            // row, and the req_excluida test in WHERE drops exams whose request was not found.
            buf.append(" SELECT count(1) as quantidadeExame ");
            buf.append("       ,setor.set_descricao as descricaoSetor ");
            buf.append(" , ");
            buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial "); 
            buf.append("   from examerequisicao a "); 
            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo "); 
            buf.append("   left join requisicao req on a.fil_codigo = req.fil_codigo and a.req_codigo = req.req_codigo  "); 
            buf.append("   left join materialcoleta d on a.fil_codigo = d.fil_codigo and a.mco_codigo = d.mco_codigo "); 
            buf.append("   left join examesetor exmsetor on a.fil_codigo = exmsetor.fil_codigo and a.exa_codigo = exmsetor.exa_codigo and exmsetor.ese_default = true "); 
            buf.append("   join setores setor on  exmsetor.set_codigo = setor.set_codigo "); 
            buf.append("\twhere a.fil_codigo = ").append(Variaveis.filialPadrao);
            buf.append("    and a.exr_excluido = false ");
            buf.append("    and req.req_excluida = false ");

            // A null array means no restriction. Exam codes are quoted as text, while sector codes
            // are appended unquoted.
            String[] exames = getSelecionadosFiltro(FILTRO_EXAME, 0);
            if (exames != null) {
                buf.append(" and a.exa_codigo in (");
                for (int i = 0; i < exames.length; i++) {
                    buf.append("\'").append(exames[i]).append("\'");

                    if (i < exames.length - 1)
                        buf.append(", ");
                }
                buf.append(")");
            }

            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
                buf.append(" and req.req_data >= '");
                // Dates are written into the SQL in MM/dd/yyyy form.
                buf.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INICIAL)));
                buf.append("'");
            }

            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
                buf.append(" and req.req_data <= '");
                buf.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_FINAL)));
                buf.append("'");
            }
            
            String[] setores = getSelecionadosFiltro(FILTRO_SETOR, 0);
            if (setores != null) {
                buf.append(" and exmsetor.set_codigo in (");
                for (int i = 0; i < setores.length; i++) {
                    buf.append(setores[i]);

                    if (i < setores.length - 1)
                        buf.append(", ");
                }
                buf.append(")");
            }

            // Excludes the situations T, A, F and R, as well as empty, blank and null situations.
            buf.append(" and a.exr_situacao not in ('");
            buf.append("T").append("', '");
            buf.append("A").append("', '");
            buf.append("F").append("', '");
            buf.append("R");
            buf.append("', '', ' ') and a.exr_situacao is not null ");

            buf.append(" group by   setor.set_descricao , ");
            buf.append("filial.fil_codigo, filial.fil_descricao, filial.fil_cnpj, filial.fil_endereco, filial.fil_complemento, filial.fil_cep, filial.fil_fone, filial.fil_fax, filial.fil_razaosocial, filial.fil_cnes, cidadefilial.cid_codigo, cidadefilial.cid_nome, cidadefilial.cid_uf, bairrofilial.bai_codigo, bairrofilial.bai_descricao ");
            buf.append(" order by  setor.set_descricao ");

            Statement st = Conexao.getStatement(); 

            // Results from any previous query are cleared before the new one runs.
            panelAbas.removeAll();
            panelCentro.removeAll();

            try {
                ResultSet rs = Conexao.executeQuery(st, buf.toString());

                if (rs.next()) {
                    DefaultPieDataset pie = new DefaultPieDataset();

                    ModeloGridTable modelo = new ModeloGridTable(campos);
                    do {
                        total += rs.getInt("quantidadeExame");
                    } while (rs.next());

                    int outros = 0;
                    // The second pass rewinds with first(), which needs the statement from
                    // Conexao.getStatement to yield a scrollable result set.
                    rs.first();
                    do {
                        // The percentage uses integer division. With total 250, a sector with 2
                        // exams gives 200/250 = 0 and goes to Outros, while one with 3 gives
                        // 300/250 = 1 and keeps its own slice. The table row is added either way.
                        if (getFiltroCheck(FILTRO_AGRUPAR_ABAIXO_UM) &&
                            (rs.getInt("quantidadeExame") * 100) / total < 1) {
                            outros += rs.getInt("quantidadeExame");
                        } else {
                            pie.setValue(rs.getString("descricaoSetor"), 
                                   rs.getInt("quantidadeExame"));
                        }

                        // Values are read by column label, so every name in campos, including
                        // those from Constantes.CAMPOS_FILIAL, must appear as an alias in the
                        // SELECT.
                        Object[] o = new Object[campos.length];
                        for(int i = 0; i < campos.length; i ++) {
                            o[i] = rs.getObject(campos[i]);
                        }

                        modelo.addLine(o);
                    } while (rs.next());

                    // The Outros slice is added only when grouping is on and at least one sector
                    // fell below 1%.
                    if (getFiltroCheck(FILTRO_AGRUPAR_ABAIXO_UM) && outros > 0) {
                        pie.setValue("Outros", outros);
                    }

                    NumberFormat nf = NumberFormat.getNumberInstance();
                    NumberFormat nfp = NumberFormat.getPercentInstance();
                    nfp.setMinimumFractionDigits(0);
                    nfp.setMaximumFractionDigits(2);

                    PiePlot plot = new PiePlot(pie);
                    // Labels show the sector name, its count and its share, with the share given
                    // to between 0 and 2 decimal places.
                    StandardPieItemLabelGenerator labels = new StandardPieItemLabelGenerator("{0}: ({1}) {2}", nf, nfp);
                    plot.setLabelGenerator(labels);
                    plot.setLabelFont(getFonteLegenda());

                    // The dates are always passed, while the exam and sector lists are joined with
                    // commas and put in the map only when their filter has a selection.
                    Map<String, Object> var = new HashMap<String, Object>();
                    var.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
                    var.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
                    if (exames != null) {
                        // The SQL buffer is reused once the query has run.
                        buf.delete(0, buf.length());
                        for(int i = 0; i < exames.length; i ++) {
                            buf.append(exames[i]);
                            if (i < exames.length - 1)
                                buf.append(", ");
                        }
                        var.put(FILTRO_EXAME, buf.toString());
                    }                    
                    if (setores != null) {
                        buf.delete(0, buf.length());
                        for(int i = 0; i < setores.length; i ++) {
                            buf.append(setores[i]);
                            if (i < setores.length - 1)
                                buf.append(", ");
                        }
                        var.put(FILTRO_SETOR, buf.toString());
                    }                     

                    JFreeChart chart = new JFreeChart("Exames Realizados por setor", 
                                                      JFreeChart.DEFAULT_TITLE_FONT, plot, true);

                    TextTitle subtitulo = 
                            new TextTitle("Total de exames: " + total, TextTitle.DEFAULT_FONT, HorizontalAlignment.CENTER);
                    chart.addSubtitle(subtitulo);

                    // The background is made white only while the 1024x768 image for the report is
                    // rendered, then restored so the on-screen chart keeps its default look.
                    Paint bgColor = chart.getBackgroundPaint();
                    chart.setBackgroundPaint(Color.WHITE);
                    
                    var.put(IMAGEM_GRAFICO, new Base64().encodeAsString(ImagemUtils.imageToByte(chart.createBufferedImage(1024, 768)))); 
                    
                    chart.setBackgroundPaint(bgColor);

                    panelCentro.setLayout(new BorderLayout());
                    // The report tab must sit at index 1, because getComponentAt(1) hands its
                    // empty panel to Gerador as its container.
                    panelAbas.insertTab("Gr\u00E1fico", null, 
                                           new ChartPanel(chart, false, false, false, false, true), 
                                           "Gr\u00E1fico", 0);
                    panelAbas.insertTab("Relat\u00F3rio", null, new JPanel(),
                                           "Relat\u00F3rio", 1);
                    panelCentro.add(panelAbas, BorderLayout.CENTER);

                    buf.delete(0, buf.length());
                    // The report layout is fetched with getModuloAcesso as rel_codigo, reusing the
                    // same statement. If no layout row exists, the report tab stays empty.
                    buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                    buf.append(getModuloAcesso());

                    rs = Conexao.executeQuery(st, buf.toString());
                    if (rs.next()) {
                        Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                        gerador.setPai((Container)panelAbas.getComponentAt(1));
                        gerador.setPreVisualizar(true);
                        gerador.setZoomPreVisualizar(0.5f);
                        // When the report preview closes, the screen is cleared and a new query is
                        // allowed.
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
                    Funcoes.mensagem(this, "N\u00E3o h\u00E1 dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                    habilitaBotaoConsultar(true);
                    panelCentro.repaint();
                }

                rs.close();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            }
            Conexao.fecharStatement(st); 

            setCursor(Cursor.getDefaultCursor());
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
        }
    }

    /**
     * Branch columns followed by the count and sector description. This list defines the report
     * table columns and the fields given to the configurator, and it must match the SELECT
     * aliases.
     */
    protected static final String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL,
                                                        new String[] {"quantidadeExame",
                                                                      "descricaoSetor"});
    
    /**
     * The same code registers the screen's access module and selects the report layout in
     * relatoriosistema.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0700501400");
    }
    
    public static long getModuloConfigurar() {
        return Long.parseLong("0700501401");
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
