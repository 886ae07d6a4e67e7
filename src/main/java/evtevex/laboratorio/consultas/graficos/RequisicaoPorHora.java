/*
 * Builds a bar chart and a printable report of how many requisitions were added in each hour of
 * the day for the default branch. The constructor registers this form as its own query listener
 * and declares the filter widgets. When the query runs, consultarGrafico turns the current filter
 * values into one SQL string and reads one row per hour. Each row feeds both a JFreeChart dataset
 * and a grid model, and the chart image, the model and the filter values then go to the report
 * generator under two tabs. novo clears those tabs so a new query can start.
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
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;

import org.apache.commons.codec.binary.Base64;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardCategoryLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.ui.HorizontalAlignment;

/**
 * <p>Titulo: RequisicaoPorHora</p>
 * <p>Descrição: Exibe um gráfico de requisições por hora</p>
 */
public class RequisicaoPorHora extends FrmGraficoPadrao implements ConsultarGraficoListener {

    /**
     * Each filter key names its widget in the base form and is reused as the key in the variable
     * map given to the report, so renaming one also renames the report variable.
     */
    private final String FILTRO_CONVENIO = "filtroConvenio";

    private final String FILTRO_ESTACAO = "filtroEstacao";

    private final String FILTRO_USUARIO = "filtroUsuario";

    private final String FILTRO_COLETA = "filtroColeta";

    private final String FILTRO_DATA_INICIAL = "filtroDataInicial";

    private final String FILTRO_DATA_FINAL = "filtroDataFinal";

    private final String FILTRO_HORA_INICIAL = "filtroHoraInicial";

    private final String FILTRO_HORA_FINAL = "filtroHoraFinal";

    /**
     * Registered through adicionaNomeVariavel and later filled with the Base64 text of the chart
     * image.
     */
    private final String IMAGEM_GRAFICO = "imagemGrafico";

    private final String FILTRO_REALIZADOS = "filtroRealizados";

    /**
     * Columns of the grid model sent to the report: the branch columns followed by contagem and
     * hora. Every name except hora is read from the result set by that name, so the query must
     * return a column with each name.
     */
    protected final static String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[] { "contagem", "hora" });

    public RequisicaoPorHora() {
        // Registering itself as listener is what makes the base form call consultarGrafico on this
        // instance.
        this.adicionaConsultaListener(this);

        this.montaBarraDescricao("Requisições por hora", "Gráfico de requisições adicionadas por hora", "consultas/cons_grafico_req_hora.jpg");
        // Each list filter looks up a table and shows its code and description. Only the convênio
        // and coleta lookups are restricted to the default branch. Column 0, the code, is what
        // consultarGrafico later reads from the selection.
        this.adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios", "fil_codigo = " + Variaveis.filialPadrao, 1,
                                new String[] { "con_codigo", "con_fantasia" }, new String[] { "Código", "Descrição" }, new int[] { 70, 0 });
        this.adicionaItemFiltro(FILTRO_ESTACAO, "Estação", "estacoes", "", 1,
                                new String[] { "est_codigo", "est_descricao" }, new String[] { "Código", "Descrição" }, new int[] { 70, 0 });
        this.adicionaItemFiltro(FILTRO_USUARIO, "Usuário", "usuario", "", 1,
                                new String[] { "usr_codigo", "usr_nome" }, new String[] { "Código", "Usuário" }, new int[] { 70, 0 });
        this.adicionaItemFiltro(FILTRO_COLETA, "Coleta", "coletas", "fil_codigo = " + Variaveis.filialPadrao, 1,
                                new String[] { "col_codigo", "col_descricao" }, new String[] { "Código", "Coleta" }, new int[] { 70, 0 });

        this.adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
        this.adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");

        this.adicionaFiltroHora(FILTRO_HORA_INICIAL, "Hora inicial:");
        this.adicionaFiltroHora(FILTRO_HORA_FINAL, "Hora final:");

        this.adicionaFiltroCheck(FILTRO_REALIZADOS, "Somente realizados", false);

        this.adicionaNomeVariavel(IMAGEM_GRAFICO);

        this.montaTela();
        // Hands the two static module codes to the base form.
        this.setModuloConfigurar(this.getModuloConfigurar());
        this.setModuloAcesso(this.getModuloAcesso());
        this.setCamposConfigurador(campos);
    }

    @Override
    public void consultarGrafico() {
        // Sums contagem over every row for the subtitle; rows of 3 at 8:00 and 5 at 9:00 give
        // "Total de requisições: 8".
        int total = 0;
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // The button stays disabled until the no-data branch, the report's close action or novo
        // enables it again.
        this.habilitaBotaoConsultar(false);

        try {
            // clausula select
            StringBuilder buf = new StringBuilder("select count(distinct a.req_codigo) as contagem, extract(hour from a.req_hora) as hora, ");
            // adiciona os campos da filial
            buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, " +
                       "filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, " +
                       "filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, " +
                       "filial.fil_cnes as CNESFilial, " +
                       "cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, " +
                       "cidadefilial.cid_uf as estadoCidadeFilial," +
                       "bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
            buf.append("from requisicao a ");
            // adiciona a tabela filiais_postocoleta com seus relacionamentos
            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo " +
                       "left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo " +
                       "left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
            // Exam lines are joined only so the "somente realizados" check can test their status.
            buf.append(" left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
            // filial
            buf.append("where a.fil_codigo = ").append(Variaveis.filialPadrao).append(" ");
            // clausula where fixa
            buf.append("and a.req_excluida = false ");
            // data inicial
            if (Funcoes.verificaData(this.getFiltroData(this.FILTRO_DATA_INICIAL))) {
                // A date that fails verificaData adds no condition, so an empty field leaves that
                // side of the range open; valid dates are reformatted to MM/dd/yyyy before
                // quoting.
                buf.append(" and a.req_data >= '").append(Funcoes.formataData("MM/dd/yyyy", this.getFiltroData(this.FILTRO_DATA_INICIAL))).append("'");
            }
            // data final
            if (Funcoes.verificaData(this.getFiltroData(this.FILTRO_DATA_FINAL))) {
                buf.append(" and a.req_data <= '").append(Funcoes.formataData("MM/dd/yyyy", this.getFiltroData(this.FILTRO_DATA_FINAL))).append("'");
            }
            // hora inicial
            if (Funcoes.verificaHora(this.getFiltroHora(this.FILTRO_HORA_INICIAL))) {
                // The hour text is inserted as typed once verificaHora accepts it.
                buf.append(" and a.req_hora >= '").append(this.getFiltroHora(this.FILTRO_HORA_INICIAL)).append("'");
            }
            // hora final
            if (Funcoes.verificaHora(this.getFiltroHora(this.FILTRO_HORA_FINAL))) {
                buf.append(" and a.req_hora <= '").append(this.getFiltroHora(this.FILTRO_HORA_FINAL)).append("'");
            }
            // realizados: exclui as situações triagem, análise, finalizado e retirado
            if (this.getFiltroCheck(this.FILTRO_REALIZADOS)) {
                // With the check on, a requisition counts when at least one of its exams has a
                // status outside the listed ones that is neither null nor blank. A requisition
                // with no exams has a null status from the left join and so drops out.
                buf.append(" and b.exr_situacao not in ('").append("T").append("', '").
                        append("A").append("', '").
                        append("F").append("', '").
                        append("R").append("', '', ' ') and b.exr_situacao is not null ");
            }
            // convenio
            String[] convenios = this.getSelecionadosFiltro(FILTRO_CONVENIO, 0);
            // A null selection adds no condition. Codes are joined with commas without quotes,
            // e.g. {"3","7"} gives " and a.con_codigo in (3, 7)".
            if (convenios != null) {
                buf.append(" and a.con_codigo in (");
                for (int i = 0; i < convenios.length; i++) {
                    buf.append(convenios[i]);
                    if (i < convenios.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }
            // estação
            String[] estacoes = this.getSelecionadosFiltro(FILTRO_ESTACAO, 0);
            if (estacoes != null) {
                buf.append(" and a.est_codigo in (");
                for (int i = 0; i < estacoes.length; i++) {
                    buf.append(estacoes[i]);
                    if (i < estacoes.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }
            // usuário
            String[] usuarios = this.getSelecionadosFiltro(FILTRO_USUARIO, 0);
            if (usuarios != null) {
                // Unlike convênio and estação, user and collection codes are quoted and passed
                // through StringUtil.textoDB, e.g. {"u1","u2"} gives " in ('u1', 'u2')" before any
                // textoDB changes.
                buf.append(" and a.usr_codabertura in (");
                for (int i = 0; i < usuarios.length; i++) {
                    buf.append("'").append(StringUtil.textoDB(usuarios[i])).append("'");
                    if (i < usuarios.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }
            // coleta
            String[] coletas = this.getSelecionadosFiltro(FILTRO_COLETA, 0);
            if (coletas != null) {
                buf.append(" and a.col_codigo in (");
                for (int i = 0; i < coletas.length; i++) {
                    buf.append("'").append(StringUtil.textoDB(coletas[i])).append("'");
                    if (i < coletas.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }
            // agrupadores
            buf.append(" group by extract(hour from a.req_hora), ").append(StringUtil.arrayParaString(Constantes.CAMPOS_FILIAL));
            buf.append(" order by extract(hour from a.req_hora)");

            Statement st = Conexao.getStatement();
            // Old tabs and panels are cleared before the new result is added.
            this.panelAbas.removeAll();
            this.panelCentro.removeAll();
            try {
                ResultSet rs = Conexao.executeQuery(st, buf.toString());
                // The first next() separates a result from the no-data message, and the do/while
                // then consumes that first row instead of skipping it.
                if (rs.next()) {
                    DefaultCategoryDataset chartDataSet = new DefaultCategoryDataset();
                    ModeloGridTable modelo = new ModeloGridTable(this.campos);
                    do {
                        // The category is the hour plus ":00", so 14 becomes "14:00". Hours
                        // without requisitions return no row and so get no bar.
                        String hora = rs.getString("hora") + ":00";
                        chartDataSet.addValue(rs.getDouble("contagem"), "Requisições", hora);
                        // obtém as informações para o modelo
                        Object[] o = new Object[this.campos.length];
                        // Builds one model row in campos order, using the same "hh:00" text for
                        // hora as the chart category.
                        for (int i = 0; i < this.campos.length; i++) {
                            if (this.campos[i].equals("hora")) {
                                o[i] = rs.getString("hora") + ":00";
                            } else {
                                o[i] = rs.getObject(this.campos[i]);
                            }
                        }
                        modelo.addLine(o);
                        // obtém o total de objetos selecionados
                        total += rs.getInt("contagem");
                    } while (rs.next());

                    // Vertical bars with no legend, tooltips or URLs; the total goes underneath as
                    // a centred subtitle.
                    JFreeChart chart = ChartFactory.createBarChart("Requisições por hora", "Hora", "Requisições", chartDataSet,
                                                                   PlotOrientation.VERTICAL, false, false, false);
                    TextTitle subtitulo = new TextTitle("Total de requisições: " + total, TextTitle.DEFAULT_FONT, HorizontalAlignment.CENTER);
                    chart.addSubtitle(subtitulo);
                    CategoryPlot plot = (CategoryPlot) chart.getPlot();
                    // Item labels print each bar's count. The hour labels on the domain axis are
                    // set to 7 point size.
                    plot.getRenderer().setBaseItemLabelsVisible(true);
                    plot.getRenderer().setLabelGenerator(new StandardCategoryLabelGenerator());
                    plot.getRenderer().setItemLabelFont(this.getFonteLegenda());
                    plot.getDomainAxis().setTickLabelFont(plot.getDomainAxis().getTickLabelFont().deriveFont(Float.valueOf("7")));

                    Gerador gerador;
                    // cria as variaveis a serem trocadas no relatório
                    Map<String, Object> var = new HashMap<String, Object>();
                    // Date and hour values reach the report only when valid. The realizados flag
                    // is always put, as a Boolean.
                    if (Funcoes.verificaData(this.getFiltroData(this.FILTRO_DATA_INICIAL))) {
                        var.put(this.FILTRO_DATA_INICIAL, this.getFiltroData(this.FILTRO_DATA_INICIAL));
                    }
                    if (Funcoes.verificaData(this.getFiltroData(this.FILTRO_DATA_FINAL))) {
                        var.put(this.FILTRO_DATA_FINAL, this.getFiltroData(this.FILTRO_DATA_FINAL));
                    }
                    if (Funcoes.verificaHora(this.getFiltroData(this.FILTRO_HORA_INICIAL))) {
                        var.put(this.FILTRO_HORA_INICIAL, this.getFiltroHora(this.FILTRO_HORA_INICIAL));
                    }
                    if (Funcoes.verificaHora(this.getFiltroData(this.FILTRO_HORA_FINAL))) {
                        var.put(this.FILTRO_HORA_FINAL, this.getFiltroHora(this.FILTRO_HORA_FINAL));
                    }
                    var.put(this.FILTRO_REALIZADOS, this.getFiltroCheck(FILTRO_REALIZADOS));
                    // convenio
                    if (convenios != null) {
                        // buf is reused now that the query has run. Each selection becomes a plain
                        // comma-separated list for the report, without the quotes used in the SQL.
                        buf.delete(0, buf.length());
                        for (int i = 0; i < convenios.length; i++) {
                            buf.append(convenios[i]);
                            if (i < convenios.length - 1) {
                                buf.append(", ");
                            }
                        }
                        var.put(this.FILTRO_CONVENIO, buf.toString());
                    }
                    // estação
                    if (estacoes != null) {
                        buf.delete(0, buf.length());
                        for (int i = 0; i < estacoes.length; i++) {
                            buf.append(estacoes[i]);
                            if (i < estacoes.length - 1) {
                                buf.append(", ");
                            }
                        }
                        var.put(this.FILTRO_ESTACAO, buf.toString());
                    }
                    // usuario
                    if (usuarios != null) {
                        buf.delete(0, buf.length());
                        for (int i = 0; i < usuarios.length; i++) {
                            buf.append(usuarios[i]);
                            if (i < usuarios.length - 1) {
                                buf.append(", ");
                            }
                        }
                        var.put(this.FILTRO_USUARIO, buf.toString());
                    }
                    // coleta
                    if (coletas != null) {
                        buf.delete(0, buf.length());
                        for (int i = 0; i < coletas.length; i++) {
                            buf.append(coletas[i]);
                            if (i < coletas.length - 1) {
                                buf.append(", ");
                            }
                        }
                        var.put(this.FILTRO_COLETA, buf.toString());
                    }

                    // guarda a cor de fundo para mudar p/ branco
                    Paint bgColor = chart.getBackgroundPaint();
                    // White is set only while the 1024x768 image is drawn, converted to bytes and
                    // Base64-encoded. The saved paint is then restored, so the on-screen chart
                    // keeps its own background.
                    chart.setBackgroundPaint(Color.WHITE);
                    var.put(this.IMAGEM_GRAFICO, new Base64().encodeAsString(ImagemUtils.imageToByte(chart.createBufferedImage(1024, 768))));
                    // reseta a cor de fundo
                    chart.setBackgroundPaint(bgColor);
                    // adiciona o panel e a guia de resultados
                    this.panelCentro.setLayout(new BorderLayout());
                    // Tab 0 holds the chart and tab 1 an empty panel. getComponentAt(1) later uses
                    // that empty panel as the generator's parent, so this order must stay.
                    this.panelAbas.insertTab("Gráfico", null, new ChartPanel(chart, false, false, false, false, true), "Gráfico", 0);
                    this.panelAbas.insertTab("Relatório", null, new JPanel(), "Relatório", 1);
                    this.panelCentro.add(this.panelAbas, BorderLayout.CENTER);
                    // busca o xml do relatorio do sistema
                    buf.delete(0, buf.length());
                    // The report layout is stored XML keyed by the access module code. When no row
                    // matches, the Relatório tab stays empty and the button is not re-enabled
                    // here.
                    buf.append("select rel_xml from relatoriosistema where rel_codigo = ").append(this.getModuloAcesso());
                    rs = Conexao.executeQuery(st, buf.toString());
                    if (rs.next()) {
                        // The printer comes from the local parameter impressoraRelatorio, and the
                        // report opens as a preview at half zoom.
                        gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                        gerador.setPai((Container) this.panelAbas.getComponentAt(1));
                        gerador.setPreVisualizar(true);
                        gerador.setZoomPreVisualizar(0.5f);
                        // Closing the report clears the centre panel and re-enables the query
                        // button, ending the cycle started by disabling it.
                        gerador.setAcaoFechar(
                                new Runnable() {
                                public void run() {
                                    panelCentro.removeAll();
                                    panelCentro.repaint();
                                    habilitaBotaoConsultar(true);
                                }
                            });
                        // Runs the report with the stored XML, the grid model and the variable
                        // map, then refreshes both containers so the new tabs appear.
                        gerador.executar(rs.getString("rel_xml"), modelo, var);
                        this.panelAbas.repaint();
                        this.panelAbas.revalidate();
                        this.panelCentro.repaint();
                        this.panelCentro.revalidate();
                    }
                } else {
                    // With no rows the user is warned and the query button is enabled again at
                    // once.
                    Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                    this.panelCentro.repaint();
                    this.habilitaBotaoConsultar(true);
                }

                rs.close();
            } catch (SQLException ex) {
                // SQL errors are shown to the user; the statement is still closed and the cursor
                // reset after this catch.
                ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "RequisicaoPorHora");
            }
            Conexao.fecharStatement(st);
            this.setCursor(Cursor.getDefaultCursor());
        } catch (Exception ex) {
            // Errors not caught above, including those raised while building the SQL, are shown
            // here. On this path the cursor reset just above is skipped.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "RequisicaoPorHora");
        }
    }

    public static long getModuloAcesso() {
        // Long.parseLong drops the leading zero, so this returns 700500300. The same value selects
        // the report XML.
        return Long.parseLong("0700500" + "300");
    }

    public static long getModuloConfigurar() {
        // Parses to 700500301, one more than the access code.
        return Long.parseLong("0700500" + "301");
    }

    @Override
    public void novo() {
        // Empties both panels and re-enables the query button; the tabs are only rebuilt by the
        // next query.
        this.panelAbas.removeAll();
        this.panelCentro.removeAll();
        this.panelAbas.repaint();
        this.panelCentro.repaint();
        this.habilitaBotaoConsultar(true);
    }
}
