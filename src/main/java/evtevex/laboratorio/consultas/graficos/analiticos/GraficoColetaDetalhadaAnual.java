/*
 * Builds a yearly bar chart and a preview report of exam values for the laboratory's requisitions,
 * with one group of bars per month of the chosen year. The constructor registers the branch,
 * collection and agreement filters and a year field, and the base form then calls
 * consultarGrafico. consultarGrafico runs one aggregate query per month, built by getSQLMesAno,
 * plus a separate distinct-requisition count, and stores each month in an ordered map. That map
 * feeds both a JFreeChart category dataset and a ModeloGridTable whose columns follow campos, with
 * branch header data taken from buscaDadosFilial. The Swing and report work is queued on the event
 * thread after the statements are closed, so everything it needs is read from the database first.
 */
package evtevex.laboratorio.consultas.graficos.analiticos;

import evtevex.comum.Conexao;
import evtevex.comum.ConstantesGerais;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.ConsultarGraficoListener;
import evtevex.comum.padroes.FrmGraficoPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Paint;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.commons.codec.binary.Base64;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.data.category.DefaultCategoryDataset;

public class GraficoColetaDetalhadaAnual extends FrmGraficoPadrao implements ConsultarGraficoListener {

    /**
     * Filter keys. Each one is both the id of a filter widget and the parameter name given to the
     * report in consultarGrafico, so renaming one also changes what the report template receives.
     */
    private final String FILTRO_FILIAL = "filtroFilial";
    private final String FILTRO_COLETA = "filtroColeta";
    private final String FILTRO_CONVENIO = "filtroConvenio";

    /**
     * Year filter key. Its value is read as text for labels and as a number for the queries, and
     * it is also passed to the report.
     */
    private final String FILTRO_ANO = "filtroAno";

    /**
     * Report variable that receives the chart image as Base64 text. It is registered with
     * adicionaNomeVariavel in the constructor, so both places must use the same name.
     */
    private final String IMAGEM_GRAFICO = "imagemGrafico";

    /**
     * Column order of every report row: the branch fields from Constantes.CAMPOS_FILIAL come
     * first, then the monthly values. adicionarLinhaModelo fills a row by switching on these
     * names, so a new name needs a matching case there or a matching column in buscaDadosFilial;
     * otherwise that column stays null.
     */
    private String[] campos = ArraysUtil.concatenar(
            Constantes.CAMPOS_FILIAL,
            new String[]{
                    "ano", "mes", "descricaoMes", "valorTotalExame",
                    "valorLiquidoTotalExame", "quantidadeExames",
                    "quantidadeRequisicoes", "valorLiquidoTotalExameComMaterial",
                    "valorCustoSimplesExameHistorico", "valorCustoSimplesExameAtual"
            }
    );

    /**
     * Registering the listener makes the base form call consultarGrafico. The filters are added
     * before montaTela builds the panel. The module codes and campos are set last, for access and
     * for the column configurator.
     */
    public GraficoColetaDetalhadaAnual() {
        montaBarraDescricao(
                "Acumulado por coleta detalhada anual",
                "Gráfico com comparativo de valores por coleta detalhada por período anual",
                "consultas/grafico_acumulado_por_coleta_detalhada_anual.jpg");
        adicionaConsultaListener(this);
        adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "",
                1, new String[]{"fil_codigo", "fil_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        // The collection and agreement lookup lists are limited to Variaveis.filialPadrao as it
        // stands when the screen is built, not to the branch picked in the first filter.
        adicionaItemFiltro(FILTRO_COLETA, "Coleta", "coletas", "fil_codigo = " + Variaveis.filialPadrao,
                1, new String[]{"col_codigo", "col_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios", "fil_codigo = " + Variaveis.filialPadrao,
                1, new String[]{"con_codigo", "con_fantasia"}, new String[]{"Código", "Fantasia"}, new int[]{70, 0});
        // Year field. consultarGrafico does nothing but warn unless its value passes
        // Funcoes.isNumeric.
        adicionaFiltroNumero(FILTRO_ANO, "Ano:", 4);
        adicionaNomeVariavel(IMAGEM_GRAFICO);
        montaTela();
        setModuloConfigurar(getModuloConfigurar());
        setModuloAcesso(getModuloAcesso());
        setCamposConfigurador(campos);
    }

    /**
     * Método usado para verificar as primeiras validações dos filtros e
     * consultar conforme os dados informados nos filtros.
     */
    @Override
    public void consultarGrafico() {
        // This guard comes before every Integer.parseInt of the year below. A blank or non-numeric
        // year only shows a warning and leaves the cursor and the button as they were.
        if(!Funcoes.isNumeric(getFiltroNumero(FILTRO_ANO))) {
            Funcoes.mensagem(this, "Informe o ano para consulta", JOptionPane.WARNING_MESSAGE);
        } else {
            // The wait cursor and the disabled button mark the query as running. The button is
            // turned back on by the report's close action, by the no-data branch or by novo.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            habilitaBotaoConsultar(false);
            SplashMensagem splash = SplashMensagem.getInstancia(Laboratorio.getInstancia());
            // Two statements are needed because getQuantidadeRequisicoesMesAno runs while st's
            // ResultSet is still open. Running another query on st would close that result, so the
            // count and the template lookup go through st2.
            Statement st = Conexao.getStatement();
            Statement st2 = Conexao.getStatement();
            // Rows are added in month order by adicionarLinhaModelo, and the finished model is
            // handed to the report generator.
            ModeloGridTable modelo = new ModeloGridTable(campos);
            try {
                // Clears the chart and report of a previous run before the new ones are inserted
                // on the event thread.
                panelAbas.removeAll();
                panelCentro.removeAll();
                splash.mostrar("Consultando dados, aguarde...");
                // Insertion order is kept, so the chart categories and the report rows run from
                // month 01 to 12.
                LinkedHashMap<String, DadosGrafico> mapaMeses = new LinkedHashMap<>();

                // One aggregate query and one count query per month, which makes twenty-four round
                // trips per run.
                for (int i =  1; i <= 12; i++) {
                    splash.setText("Processando mês de " + ConstantesGerais.MESES_ANO[i-1] + " de " + getFiltroTexto(FILTRO_ANO));
                    // For month 3 the key is "03/" followed by the year padded to four digits. The
                    // key only keeps the entries distinct; the loop below reads the values from
                    // DadosGrafico.
                    String chave = String.format("%02d/%04d", i, Integer.parseInt(getFiltroNumero(FILTRO_ANO)));
                    String sql = getSQLMesAno(i, Integer.parseInt(getFiltroNumero(FILTRO_ANO)));
                    // An aggregate select without group by returns exactly one row even when no
                    // exam matches, with the count 0 and the sums null. So rs.next() succeeds for
                    // each month.
                    ResultSet rs = Conexao.executeQuery(st, sql);
                    DadosGrafico dados = new DadosGrafico();
                    if(rs.next()) {
                        dados.mes = i;
                        dados.ano = Integer.parseInt(getFiltroNumero(FILTRO_ANO));
                        dados.quantidadeExames = rs.getInt("quantidadeExames");
                        // The requisition count comes from its own query because the main query
                        // counts exam rows, and one requisition can hold several exams.
                        dados.quantidadeRequisicoes = getQuantidadeRequisicoesMesAno(st2, i, Integer.parseInt(getFiltroNumero(FILTRO_ANO)));
                        dados.valorTotalExame = rs.getBigDecimal("valorTotalExame");
                        dados.valorLiquidoTotalExame = rs.getBigDecimal("valorLiquidoTotalExame");
                        dados.valorLiquidoTotalExameComMaterial = rs.getBigDecimal("valorLiquidoTotalExameComMaterial");
                        dados.valorCustoSimplesExameHistorico = rs.getBigDecimal("valorCustoSimplesExameHistorico");
                        dados.valorCustoSimplesExameAtual = rs.getBigDecimal("valorCustoSimplesExameAtual");
                    }
                    // The result set is closed on each pass because st is reused for the next
                    // month.
                    DBUtil.fecharResultSet(rs);
                    mapaMeses.put(chave, dados);
                }
                if(mapaMeses.size() > 0) {
                    // Falls back to the default branch when none is selected, so filiais[0] below
                    // always exists.
                    String[] filiais = preencheFiliaisSelecionadas();
                    String[] convenios = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
                    String[] coletas = getSelecionadosFiltro(FILTRO_COLETA, 0);
                    // Header data comes from the first selected branch only, and the same map is
                    // copied into every row.
                    HashMap<String, Object> dadosFilial = buscaDadosFilial(filiais[0]);
                    DefaultCategoryDataset dataset = new DefaultCategoryDataset();
                    // Each month becomes a category "01" to "12" with three series. The order of
                    // the first addValue calls fixes series indices 0, 1 and 2, which
                    // setSeriesPaint uses below. The exam count shares the value axis with the two
                    // money series.
                    for(Map.Entry<String, DadosGrafico> entry : mapaMeses.entrySet()) {
                        DadosGrafico dados = entry.getValue();
                        String mesAno = String.format("%02d", dados.mes);
                        dataset.addValue(dados.valorTotalExame, "Valor total", mesAno);
                        dataset.addValue(dados.valorLiquidoTotalExame, "Valor líquido", mesAno);
                        dataset.addValue(dados.quantidadeExames, "Quantidade de exames", mesAno);
                        adicionarLinhaModelo(modelo, dados, dadosFilial);
                    }

                    // The three booleans turn on the legend and tooltips and turn off URLs. Both
                    // axis labels are empty.
                    JFreeChart chart = ChartFactory.createBarChart(
                        "Acumulado por coleta detalhada " + getFiltroTexto(FILTRO_ANO), // Título
                            "",                   // Eixo X
                            "",            // Eixo Y
                            dataset,
                            PlotOrientation.VERTICAL,
                            true, true, false);

                    // The cast relies on createBarChart giving the plot a BarRenderer. Paint
                    // indices 0 to 2 follow the series order in the dataset.
                    BarRenderer renderer = (BarRenderer) chart.getCategoryPlot().getRenderer();
                    renderer.setSeriesPaint(0, new Color(31, 119, 180));   // Azul
                    renderer.setSeriesPaint(1, new Color(255, 127, 14));  // Laranja
                    renderer.setSeriesPaint(2, new Color(44, 160, 44));
                    renderer.setItemMargin(0.05);  // Margem menor entre as barras individuais
                    chart.getCategoryPlot().setRenderer(renderer);
                    chart.getCategoryPlot().setBackgroundPaint(Color.WHITE);
                    chart.getCategoryPlot().setDomainGridlinePaint(Color.LIGHT_GRAY);
                    chart.getCategoryPlot().setRangeGridlinePaint(Color.LIGHT_GRAY);
                    chart.getCategoryPlot().getDomainAxis().setLabelFont(getFonteLegenda());
                    chart.getCategoryPlot().getRangeAxis().setLabelFont(getFonteLegenda());

                    Paint bgColor = chart.getBackgroundPaint();
                    chart.setBackgroundPaint(Color.WHITE); // Define o fundo como branco
                    chart.setBackgroundPaint(bgColor);

                    // The template is read here, inside the try, because st2 is closed in finally
                    // before the invokeLater block runs.
                    String modeloXML = getModeloRelatorio(st2);

                    // Swing components are built on the event thread. The lambda captures chart,
                    // modelo, modeloXML and the filter arrays, and it uses no statement.
                    SwingUtilities.invokeLater(() -> {
                        panelCentro.setLayout(new BorderLayout());
                        // Tab 0 holds the interactive chart. Tab 1 holds an empty panel that
                        // becomes the parent of the report generator.
                        panelAbas.insertTab("Gráfico", null, new ChartPanel(chart, false, false, false, false, true), "Gráfico", 0);
                        panelAbas.insertTab("Relatório", null, new JPanel(), "Relatório", 1);
                        panelCentro.add(panelAbas, BorderLayout.CENTER);
                        Map<String, Object> mapRelatorio = new HashMap<>();
                        // The chart is rendered again off-screen at 1024x768, so the report image
                        // does not depend on the panel size. It is stored as Base64 text under the
                        // name registered in the constructor.
                        mapRelatorio.put(IMAGEM_GRAFICO, new Base64().encodeAsString(ImagemUtils.imageToByte(chart.createBufferedImage(1024, 768))));
                        mapRelatorio.put(FILTRO_ANO, getFiltroNumero(FILTRO_ANO));
                        mapRelatorio.put(FILTRO_FILIAL, filiais);
                        mapRelatorio.put(FILTRO_COLETA, coletas);
                        mapRelatorio.put(FILTRO_CONVENIO, convenios);
                        if(mapaMeses.size() > 0) {
                            // The printer comes from the local parameter impressoraRelatorio, and
                            // the report opens as a half-scale preview inside tab 1.
                            Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                            gerador.setPai((Container) panelAbas.getComponentAt(1));
                            gerador.setPreVisualizar(true);
                            gerador.setZoomPreVisualizar(0.5f);
                            // Closing the preview empties the center panel and turns the query
                            // button back on.
                            gerador.setAcaoFechar(() -> {
                                panelCentro.removeAll();
                                panelCentro.repaint();
                                habilitaBotaoConsultar(true);
                            });
                            // Fills the template read from relatoriosistema with the row model and
                            // the parameter map.
                            gerador.executar(modeloXML, modelo, mapRelatorio);
                            // Repaint and revalidate after adding the tabs and the report, so the
                            // new components get laid out and shown.
                            panelAbas.repaint();
                            panelAbas.revalidate();
                            panelCentro.repaint();
                            panelCentro.revalidate();
                        }
                    });
                } else {
                    Funcoes.mensagem(this, "Não há dados para imprimir.", JOptionPane.WARNING_MESSAGE);
                    habilitaBotaoConsultar(true);
                    panelCentro.repaint();
                }
                // Restores the cursor once the event-thread work is queued, not when that work
                // finishes.
                setCursor(Cursor.getDefaultCursor());
            } catch(Exception ex) {
                // Any failure, whether a SQL error or a number parse error, is shown through
                // ErrorLogger under this class name.
                ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "GraficoColetaDetalhadaAnual");
            } finally {
                // This runs before the queued Swing block, which is why that block uses only
                // values that were already read.
                Conexao.fecharStatement(st, st2);
                splash.apagar();
            }
        }
    }

    /**
     * Returns the selected branch codes, or a one-element array holding the default branch when
     * nothing is selected, so callers can index [0].
     */
    private String[] preencheFiliaisSelecionadas() {
        String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
        if(filiais == null || filiais.length == 0) filiais = new String[]{Variaveis.filialPadrao};
        return filiais;
    }

    /**
     * Loads one branch's registration, city and district data into a map keyed by the lower-cased
     * metadata column name. For example, a column named razaoSocialFilial becomes the key
     * razaosocialfilial, and adicionarLinhaModelo looks it up with the lower-cased campos name.
     * Left joins keep the branch row even when it has no city or district. If no row is found, or
     * a SQLException occurs and its message is shown, the map is empty and every branch column of
     * the report is null.
     */
    private HashMap<String, Object> buscaDadosFilial(String filial) {
        String sql = "select " +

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
                "bairrofilial.bai_descricao as descricaoBairroFilial " +

                " from filiais_postocoleta filial " +
                " left join cidades cidadefilial on filial.cid_codigo = cidadefilial.cid_codigo " +
                " left join bairro bairrofilial on filial.bai_codigo = bairrofilial.bai_codigo " +
                " where filial.fil_codigo = " + filial;
        HashMap<String, Object> retorno = new HashMap<>();
        Statement st = Conexao.getStatement();
        ResultSet rs = null;
        try {
            rs = Conexao.executeQuery(st, sql);
            if(rs.next()) {
                ResultSetMetaData rsmd = rs.getMetaData();
                // JDBC columns are numbered from 1, so the loop runs from 1 to getColumnCount
                // inclusive.
                for(int i = 1; i <= rsmd.getColumnCount(); i++) {
                    retorno.put(rsmd.getColumnName(i).toLowerCase(), rs.getObject(i));
                }
            }
        } catch(SQLException e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível carregar os dados da filial\n" + e.getMessage(), e.getStackTrace(), "GraficoColetaDetalhadaAnual (231)");
        } finally {
            DBUtil.fecharResultSet(rs);
            Conexao.fecharStatement(st);
        }
        return retorno;
    }

    /**
     * Builds one row in the order of campos. Monthly fields come from dados. Any other name is
     * looked up lower-cased in dadosFilial and left null if it is absent.
     */
    private void adicionarLinhaModelo(ModeloGridTable modelo, DadosGrafico dados, HashMap<String, Object> dadosFilial) {
        Object[] linha = new Object[campos.length];
        for(int i = 0; i < campos.length; i++) {
            switch(campos[i]) {
                case "ano" -> linha[i] = dados.ano;
                // The month is text padded to two digits, so 3 becomes "03", matching the chart
                // categories.
                case "mes" -> linha[i] = String.format("%02d", dados.mes);
                // MESES_ANO is indexed from 0, so month 1 maps to index 0.
                case "descricaoMes" -> linha[i] = ConstantesGerais.MESES_ANO[dados.mes-1];
                case "quantidadeExames" -> linha[i] = dados.quantidadeExames;
                case "quantidadeRequisicoes" -> linha[i] = dados.quantidadeRequisicoes;
                case "valorTotalExame" -> linha[i] = dados.valorTotalExame;
                case "valorLiquidoTotalExame" -> linha[i] = dados.valorLiquidoTotalExame;
                case "valorLiquidoTotalExameComMaterial" -> linha[i] = dados.valorLiquidoTotalExameComMaterial;
                case "valorCustoSimplesExameHistorico" -> linha[i] = dados.valorCustoSimplesExameHistorico;
                case "valorCustoSimplesExameAtual" -> linha[i] = dados.valorCustoSimplesExameAtual;
                default -> {
                    if(dadosFilial.containsKey(campos[i].toLowerCase())) {
                        linha[i] = dadosFilial.get(campos[i].toLowerCase());
                    } else {
                        linha[i] = null;
                    }
                }
            }
        }
        modelo.addLine(linha);
    }

    /**
     * Builds the monthly aggregate SQL over the exams in the month. Settings from ParametrosGerais
     * are written into the text as literals: the number of decimal places, the ordinal of the
     * rounding enum and the methodology flag. Reordering that enum's constants therefore changes
     * the number sent to the database function.
     */
    private String getSQLMesAno(int mes, int ano) {
        StringBuilder buf = new StringBuilder();
        // count counts exam rows, not requisitions. Requisitions are counted separately in
        // getQuantidadeRequisicoesMesAno.
        buf.append("select count(a.exa_codigo) as quantidadeExames, ");

        // The five calls to calculaprecototalexamerequisicao differ only in their eighth boolean,
        // which is true for the total value. The net value multiplies the false-flag price by (100
        // - (req_desconto - req_acrescimo))/100 and rounds it: price 200, discount 10 and
        // surcharge 0 give 200 * 0.90 = 180. The last sum adds the rounded false-flag price to the
        // unrounded gap between the true and false prices: 120.456 and 150.456 with two places
        // give 120.46 + 30.000 = 150.46.
        buf.append("sum(")
                .append("calculaprecototalexamerequisicao(")
                .append("b.fil_codigo, b.con_codigo, b.req_codigo, a.exa_codigo, ")
                .append("a.mco_codigo, true, false, true, a.exr_vlrchexame, a.exr_vlrch, a.exr_valorporte, a.exr_valorcusto, a.exr_valoruco, ")
                .append("a.exr_vlrbalcaoconvenio, a.exr_datafatura IS NOT NULL OR a.usr_codfatura IS NOT NULL, a.exr_vlrmaterial, a.exr_vlrbalcaoconvenio, con.con_precosdiferenciados, con.con_reajuste, con.con_cobrmaterial, ")
                .append("con.con_percpgtomaterial, con.con_percpgto, con.con_tpcalcfatu, con.con_tpcalcch, con.con_perguntarpercbalcao, ")
                .append("con.con_acrescimo, con.con_bonus, con.tpe_codigo, con.con_acrescimoporte, con.con_acrescimouco, con.con_descontoporte, con.con_descontouco, con.con_valorch, ")
                .append(ParametrosGerais.getCasasPrecoExame()).append(", ")
                .append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(", ")
                .append((ParametrosGerais.getPrecoMetodologia() ? "true" : "false")).append(", ")
                .append("a.met_codigo")
                .append(")")
                .append(")")
                .append(" as valorTotalExame, ");

        // Calcula como o valor total menos desconto e acréscimo
        buf.append("sum(")
                .append("round(")
                .append("calculaprecototalexamerequisicao(")
                .append("b.fil_codigo, b.con_codigo, b.req_codigo, a.exa_codigo, ")
                .append("a.mco_codigo, true, false, false, a.exr_vlrchexame, a.exr_vlrch, a.exr_valorporte, a.exr_valorcusto, a.exr_valoruco, ")
                .append("a.exr_vlrbalcaoconvenio, a.exr_datafatura IS NOT NULL OR a.usr_codfatura IS NOT NULL, a.exr_vlrmaterial, a.exr_vlrbalcaoconvenio, con.con_precosdiferenciados, con.con_reajuste, con.con_cobrmaterial, ")
                .append("con.con_percpgtomaterial, con.con_percpgto, con.con_tpcalcfatu, con.con_tpcalcch, con.con_perguntarpercbalcao, ")
                .append("con.con_acrescimo, con.con_bonus, con.tpe_codigo, con.con_acrescimoporte, con.con_acrescimouco, con.con_descontoporte, con.con_descontouco, con.con_valorch, ")
                .append(ParametrosGerais.getCasasPrecoExame()).append(", ")
                .append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(", ")
                .append((ParametrosGerais.getPrecoMetodologia() ? "true" : "false")).append(", ")
                .append("a.met_codigo")
                .append(")")
                .append(" * ")
                .append("((100 - (b.req_desconto - b.req_acrescimo))/100), ")
                .append(ParametrosGerais.getCasasPrecoExame())
                .append("))")
                .append(" as valorLiquidoTotalExame, ");

        // Valor arredondado sem material somado à diferença entre o valor com e sem material
        buf.append("sum(round(")
                .append("calculaprecototalexamerequisicao(")
                .append("b.fil_codigo, b.con_codigo, b.req_codigo, a.exa_codigo, ")
                .append("a.mco_codigo, true, false, false, a.exr_vlrchexame, a.exr_vlrch, a.exr_valorporte, a.exr_valorcusto, a.exr_valoruco, ")
                .append("a.exr_vlrbalcaoconvenio, a.exr_datafatura IS NOT NULL OR a.usr_codfatura IS NOT NULL, a.exr_vlrmaterial, a.exr_vlrbalcaoconvenio, con.con_precosdiferenciados, con.con_reajuste, con.con_cobrmaterial, ")
                .append("con.con_percpgtomaterial, con.con_percpgto, con.con_tpcalcfatu, con.con_tpcalcch, con.con_perguntarpercbalcao, ")
                .append("con.con_acrescimo, con.con_bonus, con.tpe_codigo, con.con_acrescimoporte, con.con_acrescimouco, con.con_descontoporte, con.con_descontouco, con.con_valorch, ")
                .append(ParametrosGerais.getCasasPrecoExame()).append(", ")
                .append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(", ")
                .append((ParametrosGerais.getPrecoMetodologia() ? "true" : "false")).append(", ")
                .append("a.met_codigo")
                .append(")")
                .append(",")
                .append(ParametrosGerais.getCasasPrecoExame())
                .append(") + (")
                .append("    calculaprecototalexamerequisicao(")
                .append("b.fil_codigo, b.con_codigo, b.req_codigo, a.exa_codigo, ")
                .append("a.mco_codigo, true, false, true, a.exr_vlrchexame, a.exr_vlrch, a.exr_valorporte, a.exr_valorcusto, a.exr_valoruco, ")
                .append("a.exr_vlrbalcaoconvenio, a.exr_datafatura IS NOT NULL OR a.usr_codfatura IS NOT NULL, a.exr_vlrmaterial, a.exr_vlrbalcaoconvenio, con.con_precosdiferenciados, con.con_reajuste, con.con_cobrmaterial, ")
                .append("con.con_percpgtomaterial, con.con_percpgto, con.con_tpcalcfatu, con.con_tpcalcch, con.con_perguntarpercbalcao, ")
                .append("con.con_acrescimo, con.con_bonus, con.tpe_codigo, con.con_acrescimoporte, con.con_acrescimouco, con.con_descontoporte, con.con_descontouco, con.con_valorch, ")
                .append(ParametrosGerais.getCasasPrecoExame()).append(", ")
                .append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(", ")
                .append((ParametrosGerais.getPrecoMetodologia() ? "true" : "false")).append(", ")
                .append("a.met_codigo")
                .append(")")
                .append(" - ")
                .append("    calculaprecototalexamerequisicao(")
                .append("b.fil_codigo, b.con_codigo, b.req_codigo, a.exa_codigo, ")
                .append("a.mco_codigo, true, false, false, a.exr_vlrchexame, a.exr_vlrch, a.exr_valorporte, a.exr_valorcusto, a.exr_valoruco, ")
                .append("a.exr_vlrbalcaoconvenio, a.exr_datafatura IS NOT NULL OR a.usr_codfatura IS NOT NULL, a.exr_vlrmaterial, a.exr_vlrbalcaoconvenio, con.con_precosdiferenciados, con.con_reajuste, con.con_cobrmaterial, ")
                .append("con.con_percpgtomaterial, con.con_percpgto, con.con_tpcalcfatu, con.con_tpcalcch, con.con_perguntarpercbalcao, ")
                .append("con.con_acrescimo, con.con_bonus, con.tpe_codigo, con.con_acrescimoporte, con.con_acrescimouco, con.con_descontoporte, con.con_descontouco, con.con_valorch, ")
                .append(ParametrosGerais.getCasasPrecoExame()).append(", ")
                .append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(", ")
                .append((ParametrosGerais.getPrecoMetodologia() ? "true" : "false")).append(", ")
                .append("a.met_codigo")
                .append(")))")
                .append(" as valorLiquidoTotalExameComMaterial, ");

        // Historic cost is read from the exam row itself. Current cost comes from examematcoleta
        // through a left join, so an exam with no matching row adds nothing to the current sum.
        buf.append("sum(a.exr_custosimples) as valorCustoSimplesExameHistorico, ");

        buf.append("sum(h.emc_custosimples) as valorCustoSimplesExameAtual, ");

        // This select returns the constant 0 for requisitions. consultarGrafico reads the real
        // count from getQuantidadeRequisicoesMesAno instead.
        buf.append("0 as quantidadeRequisicoes, ");

        buf.append("sum(a.exr_custosimples) as valorCustoSimplesExameHistorico, ");

        buf.append("sum(h.emc_custosimples) as valorCustoSimplesExameAtual ");

        buf.append("from examerequisicao a ");
        buf.append("join requisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
        buf.append("left join exames c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo ");
        // The inner joins to requisicao and coletas drop exams whose requisition or collection row
        // is missing. The other tables are left joins and drop nothing.
        buf.append(" join coletas d on b.fil_codigo = d.fil_codigo and b.col_codigo = d.col_codigo ");
        buf.append("left join convenios con on a.fil_codigo = con.fil_codigo and b.con_codigo = con.con_codigo ");
        buf.append("left join destino des on b.fil_codigo = des.fil_codigo and b.des_codigo = des.des_codigo ");
        buf.append("left join examematcoleta h on a.fil_codigo = h.fil_codigo and a.exa_codigo = h.exa_codigo and a.mco_codigo = h.mco_codigo ");

        // Branch and agreement codes are written without quotes. Collection codes are written in
        // quotes after passing through StringUtil.textoDB.
        StringBuilder bufWhere = new StringBuilder();
        bufWhere.append("where a.fil_codigo ");
        String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
        // When no branch is selected, the query covers only the default branch.
        if(filiais != null && filiais.length != 0) {
            bufWhere.append(" in (");
            for(int i = 0; i < filiais.length; i++) {
                bufWhere.append(filiais[i]);
                if(i < filiais.length - 1) bufWhere.append(", ");
            }
            bufWhere.append(")");
        } else {
            filiais = new String[1];
            filiais[0] = Variaveis.filialPadrao;
            bufWhere.append(" =  ").append(Variaveis.filialPadrao);
        }

        String[] convenios = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
        // The agreement and collection conditions are added only when the filter returns a
        // non-null array. A null array leaves that dimension unfiltered.
        if(convenios != null) {
            bufWhere.append(" and b.con_codigo in (");
            for(int i = 0; i < convenios.length; i++) {
                bufWhere.append(convenios[i]);
                if(i < convenios.length - 1) bufWhere.append(", ");
            }
            bufWhere.append(")");
        }

        String[] coletas = getSelecionadosFiltro(FILTRO_COLETA, 0);
        if(coletas != null) {
            bufWhere.append(" and b.col_codigo in (");
            for(int i = 0; i < coletas.length; i++) {
                bufWhere.append("'");
                bufWhere.append(StringUtil.textoDB(coletas[i]));
                bufWhere.append("'");
                if(i < coletas.length - 1) bufWhere.append(", ");
            }
            bufWhere.append(")");
        }


        // Month bounds are inclusive, from day 1 through atEndOfMonth; February ends on day 29 in
        // a leap year. A LocalDate prints as yyyy-MM-dd inside the quotes.
        LocalDate dataInicial = LocalDate.of(ano, mes, 1);
        LocalDate dataFinal = getUltimoDiaDoMes(ano, mes);

        // Deleted requisitions and deleted exam lines are left out of every sum and count.
        bufWhere.append(" and b.req_excluida = false and a.exr_excluido = false and ");
        bufWhere.append(" b.req_data >= '").append(dataInicial).append("' ");
        bufWhere.append("and b.req_data <= '").append(dataFinal).append("' ");

        buf.append(bufWhere.toString());
        return buf.toString();
    }

    /**
     * Reads the report XML stored under this screen's access code, or returns an empty string when
     * no row exists. The statement stays open for the caller to close.
     */
    private String getModeloRelatorio(Statement st) throws SQLException {
        String retorno = "";
        StringBuilder buf = new StringBuilder();
        buf.delete(0, buf.length());
        buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
        // getModuloAcesso parses "0700502300" to the long 700502300, so the SQL compares against
        // the number without its leading zero.
        buf.append(getModuloAcesso());
        ResultSet rs = Conexao.executeQuery(st, buf.toString());
        if(rs.next()) {
            retorno = rs.getString(1);
        }
        DBUtil.fecharResultSet(rs);
        return retorno;
    }

    /**
     * Counts distinct requisitions for one month using the same joins and where clause as
     * getSQLMesAno. The two must change together, or the requisition counts stop matching the
     * values beside them. Returns 0 if no row is read.
     */
    private int getQuantidadeRequisicoesMesAno(Statement st, int mes, int ano) throws SQLException {
        int retorno = 0;
        StringBuilder buf = new StringBuilder();
        buf.append("select count(distinct a.req_codigo) as contagem ");
        buf.append("from examerequisicao a ");
        buf.append("join requisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
        buf.append("left join exames c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo ");
        buf.append(" join coletas d on b.fil_codigo = d.fil_codigo and b.col_codigo = d.col_codigo ");
        buf.append("left join convenios con on a.fil_codigo = con.fil_codigo and b.con_codigo = con.con_codigo ");
        buf.append("left join destino des on b.fil_codigo = des.fil_codigo and b.des_codigo = des.des_codigo ");
        buf.append("left join examematcoleta h on a.fil_codigo = h.fil_codigo and a.exa_codigo = h.exa_codigo and a.mco_codigo = h.mco_codigo ");

        StringBuilder bufWhere = new StringBuilder();
        bufWhere.append("where a.fil_codigo ");
        // Branch, agreement and collection handling is the same as in getSQLMesAno, including the
        // fallback to the default branch.
        String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
        if(filiais != null && filiais.length != 0) {
            bufWhere.append(" in (");
            for(int i = 0; i < filiais.length; i++) {
                bufWhere.append(filiais[i]);
                if(i < filiais.length - 1) bufWhere.append(", ");
            }
            bufWhere.append(")");
        } else {
            filiais = new String[1];
            filiais[0] = Variaveis.filialPadrao;
            bufWhere.append(" =  ").append(Variaveis.filialPadrao);
        }

        String[] convenios = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
        if(convenios != null) {
            bufWhere.append(" and b.con_codigo in (");
            for(int i = 0; i < convenios.length; i++) {
                bufWhere.append(convenios[i]);
                if(i < convenios.length - 1) bufWhere.append(", ");
            }
            bufWhere.append(")");
        }

        String[] coletas = getSelecionadosFiltro(FILTRO_COLETA, 0);
        if(coletas != null) {
            bufWhere.append(" and b.col_codigo in (");
            for(int i = 0; i < coletas.length; i++) {
                bufWhere.append("'");
                bufWhere.append(StringUtil.textoDB(coletas[i]));
                bufWhere.append("'");
                if(i < coletas.length - 1) bufWhere.append(", ");
            }
            bufWhere.append(")");
        }


        LocalDate dataInicial = LocalDate.of(ano, mes, 1);
        LocalDate dataFinal = getUltimoDiaDoMes(ano, mes);

        bufWhere.append(" and b.req_excluida = false and a.exr_excluido = false and ");
        bufWhere.append(" b.req_data >= '").append(dataInicial).append("' ");
        bufWhere.append("and b.req_data <= '").append(dataFinal).append("' ");

        buf.append(bufWhere.toString());

        ResultSet rs = Conexao.executeQuery(st, buf.toString());
        // A count without group by yields one row, and the initial 0 covers the case where none is
        // read.
        if(rs.next()) retorno = rs.getInt(1);
        DBUtil.fecharResultSet(rs);
        return retorno;
    }

    /**
     * YearMonth takes care of month lengths and leap years. mes must be between 1 and 12, or
     * YearMonth.of throws.
     */
    private LocalDate getUltimoDiaDoMes(int ano, int mes) {
        YearMonth ym = YearMonth.of(ano, mes);
        return ym.atEndOfMonth();
    }

    /**
     * Static access code. It is also the rel_codigo used by getModeloRelatorio, and parseLong
     * drops its leading zero.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0700502300");
    }

    /**
     * Configuration code, passed to setModuloConfigurar in the constructor.
     */
    public static long getModuloConfigurar() {
        return Long.parseLong("0700502301");
    }
    /**
     * Resets the screen for a new query: removes the chart and report tabs, repaints both panels
     * and turns the query button back on.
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
