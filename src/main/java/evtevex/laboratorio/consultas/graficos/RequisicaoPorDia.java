/*
 * Builds a bar chart and a printable report of how many requisitions of the default branch were
 * opened on each day in a date range. The constructor registers the filter widgets and hands
 * itself to the base form as the query listener, so consultarGrafico runs when the user asks for a
 * query. That method checks the dates, builds one SQL string from the chosen filters, reads one
 * row per day into both a chart dataset and a grid model, and then shows a "Gráfico" tab and a
 * "Relatório" tab. The report tab is filled by a report layout loaded from relatoriosistema, which
 * gets the grid rows plus a map of filter values and the chart image as Base64. novo clears both
 * tabs so the next query starts from an empty screen.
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
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardCategoryLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.ui.HorizontalAlignment;

public class RequisicaoPorDia extends FrmGraficoPadrao implements ConsultarGraficoListener {

    /**
     * Each key names a filter widget and is reused as the key of that filter's value in the map
     * passed to the report, so renaming one changes what the report layout receives.
     * IMAGEM_GRAFICO has no widget; it only names the report variable that carries the chart
     * image.
     */
    private final String FILTRO_CONVENIO = "filtroConvenio",
            FILTRO_DESTINO = "filtroDestino",
            FILTRO_COLETA = "filtroColeta",
            FILTRO_USUARIO = "filtroUsuario",
            FILTRO_ESTACAO = "filtroEstacao",
            FILTRO_DATA_INICIAL = "filtroDataInicial",
            FILTRO_DATA_FINAL = "filtroDataFinal",
            IMAGEM_GRAFICO = "imagemGrafico",
            FILTRO_REALIZADOS = "filtroRealizados";
    /**
     * The branch columns plus the count and the date, used as grid columns and as the column
     * labels read from each result row; every name must match a label the query selects, since
     * rs.getObject(campos[i]) looks values up by label.
     */
    protected static final String campos[] = 
            ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL,
            new String[]{"contagem", "Data"});

    public RequisicaoPorDia() {
        // Registers this form as the listener, so the base form calls consultarGrafico for a
        // query.
        adicionaConsultaListener(this);
        montaBarraDescricao("Requisições por Dia",
                "Gráfico de requisições adicionadas por dia",
                "consultas/cons_grafico_req_dia.jpg");
        // Convênio, destino and coleta lists show only rows of the default branch; the user and
        // station lists have no condition.
        adicionaItemFiltro(FILTRO_CONVENIO,
                "Convênio",
                "convenios",
                "fil_codigo = " + Variaveis.filialPadrao,
                1,
                new String[]{"con_codigo", "con_fantasia"},
                new String[]{"Código", "Descrição"},
                new int[]{70, 0});
        adicionaItemFiltro(FILTRO_DESTINO,
                "Destino",
                "destino",
                "fil_codigo = " + Variaveis.filialPadrao,
                1,
                new String[]{"des_codigo", "des_descricao"},
                new String[]{"Código", "Destino"},
                new int[]{70, 0});
        adicionaItemFiltro(FILTRO_COLETA,
                "Coleta",
                "coletas",
                "fil_codigo = " + Variaveis.filialPadrao,
                1,
                new String[]{"col_codigo", "col_descricao"},
                new String[]{"Código", "Coleta"},
                new int[]{70, 0});
        adicionaItemFiltro(FILTRO_USUARIO,
                "Usuário",
                "usuario",
                "",
                1,
                new String[]{"usr_codigo", "usr_nome"},
                new String[]{"Código", "Usuário"},
                new int[]{70, 0});
        adicionaItemFiltro(FILTRO_ESTACAO,
                "Estação",
                "estacoes",
                "",
                1,
                new String[]{"est_codigo", "est_descricao"},
                new String[]{"Código", "Descrição"},
                new int[]{70, 0});
        adicionaFiltroData(FILTRO_DATA_INICIAL,
                "Data inicial:");
        adicionaFiltroData(FILTRO_DATA_FINAL,
                "Data final:");
        adicionaFiltroCheck(FILTRO_REALIZADOS,
                "Somente realizados",
                false);
        // Registers the variable that later carries the Base64 chart image to the report.
        adicionaNomeVariavel(IMAGEM_GRAFICO);
        // Runs only after every filter and the image variable have been registered above.
        montaTela();
        // Both module codes come from the static getters below, which consultarGrafico also uses
        // to find the report layout.
        this.setModuloConfigurar(getModuloConfigurar());
        this.setModuloAcesso(getModuloAcesso());
        this.setCamposConfigurador(campos);
    }

    /**
     * Runs the query and rebuilds both tabs; an empty date field stops it early with a warning and
     * the consult button turned back on.
     */
    public void consultarGrafico() {
        if (Funcoes.textoVazio(this.getFiltroData(FILTRO_DATA_INICIAL))) {
            Funcoes.mensagem(this,
                    "Campo Data Inicial deve ser preenchido.",
                    Funcoes.MENSAGEM_AVISO);
            habilitaBotaoConsultar(true);
            return;
        }
        if (Funcoes.textoVazio(this.getFiltroData(FILTRO_DATA_FINAL))) {
            Funcoes.mensagem(this,
                    "Campo Data Final deve ser preenchido.",
                    Funcoes.MENSAGEM_AVISO);
            habilitaBotaoConsultar(true);
            return;
        }
        // Running sum of the daily counts, shown as the chart subtitle; days with 3 and 5
        // requisitions give "Total de requisições: 8".
        int total = 0;
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        habilitaBotaoConsultar(false);
        try {
            // Counting distinct requisition codes matters because the join to examerequisicao
            // below yields one row per exam, so a requisition with three exams would otherwise
            // count three times.
            StringBuilder buf = new StringBuilder("select count(distinct a.req_codigo) as contagem, a.req_data as data, ");
            buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, " +
                    "filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, " +
                    "filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, " +
                    "cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial," +
                    "bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
            buf.append("from requisicao a ");
            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo "
                    + "left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo "
                    + "left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
            buf.append(" left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
            buf.append("where a.fil_codigo = ");
            buf.append(Variaveis.filialPadrao);
            // Requisitions marked as deleted are always left out.
            buf.append(" and a.req_excluida = false ");
            // A date that is filled but fails verificaData passed the emptiness check above, yet
            // adds no bound to the query.
            if (Funcoes.verificaData(this.getFiltroData(FILTRO_DATA_INICIAL))) {
                buf.append(" and a.req_data >= '");
                // The date is rewritten as yyyy/MM/dd and placed inside quotes as a literal in the
                // SQL text.
                buf.append(Funcoes.formataData("yyyy/MM/dd",
                        this.getFiltroData(FILTRO_DATA_INICIAL)));
                buf.append("'");
            }
            if (Funcoes.verificaData(this.getFiltroData(FILTRO_DATA_FINAL))) {
                buf.append(" and a.req_data <= '");
                buf.append(Funcoes.formataData("yyyy/MM/dd",
                        this.getFiltroData(FILTRO_DATA_FINAL)));
                buf.append("'");
            }
            // Keeps only exam rows whose situation is set and is none of the listed codes, nor
            // empty or a single blank; a requisition then counts on its day if at least one of its
            // exams passes.
            if (getFiltroCheck(FILTRO_REALIZADOS)) {
                buf.append(" and b.exr_situacao not in ('");
                buf.append("T");
                buf.append("', '");
                buf.append("A");
                buf.append("', '");
                buf.append("F");
                buf.append("', '").append("R");
                buf.append("', '', ' ') and b.exr_situacao is not null ");
            }
            // When getSelecionadosFiltro returns null the clause is skipped and no restriction
            // applies; convênio and station codes are appended without quotes.
            String convenios[] = this.getSelecionadosFiltro(FILTRO_CONVENIO, 0);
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
            String estacoes[] = this.getSelecionadosFiltro(FILTRO_ESTACAO, 0);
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
            // User, destination and collection codes are each passed through StringUtil.textoDB
            // and wrapped in single quotes.
            String usuarios[] = this.getSelecionadosFiltro(FILTRO_USUARIO, 0);
            if (usuarios != null) {
                buf.append(" and a.usr_codabertura in (");
                for (int i = 0; i < usuarios.length; i++) {
                    buf.append("'");
                    buf.append(StringUtil.textoDB(usuarios[i]));
                    buf.append("'");
                    if (i < usuarios.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }
            String destinos[] = this.getSelecionadosFiltro(FILTRO_DESTINO, 0);
            if (destinos != null) {
                buf.append(" and a.des_codigo in (");
                for (int i = 0; i < destinos.length; i++) {
                    buf.append("'");
                    buf.append(StringUtil.textoDB(destinos[i]));
                    buf.append("'");
                    if (i < destinos.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }
            String coletas[] = this.getSelecionadosFiltro(FILTRO_COLETA, 0);
            if (coletas != null) {
                buf.append(" and a.col_codigo in (");
                for (int i = 0; i < coletas.length; i++) {
                    buf.append("'");
                    buf.append(StringUtil.textoDB(coletas[i]));
                    buf.append("'");
                    if (i < coletas.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }
            // The branch columns must be grouped because they are selected without aggregation;
            // since the WHERE fixes one branch, each date still gives a single row, sorted by
            // date.
            buf.append(" group by a.req_data,  ").append(StringUtil.arrayParaString(Constantes.CAMPOS_FILIAL));
            buf.append(" order by a.req_data ");
            Statement st = Conexao.getStatement();
            // Both panels are cleared before the query, so an empty result or an error leaves the
            // screen blank.
            this.panelAbas.removeAll();
            this.panelCentro.removeAll();
            try {
                ResultSet rs = Conexao.executeQuery(st, buf.toString());
                // The first next() tells an empty result apart; the do-while then handles that
                // first row without skipping it.
                if (rs.next()) {
                    DefaultCategoryDataset category = new DefaultCategoryDataset();
                    ModeloGridTable modelo = new ModeloGridTable(campos);
                    String data;
                    do {
                        // The formatted date is the category key, so each day becomes one bar of
                        // the single "Requisições" series.
                        data = Funcoes.formataData(rs.getDate("data"));
                        category.addValue(rs.getInt("contagem"), "Requisições", data);
                        Object[] o = new Object[campos.length];
                        for (int i = 0; i < campos.length; i++) {
                            o[i] = rs.getObject(campos[i]);
                        }
                        modelo.addLine(o);
                        total += rs.getInt("contagem");
                    } while (rs.next());
                    // The three false flags turn off the legend, tooltips and URLs.
                    JFreeChart chart = ChartFactory.createBarChart("Requisições por Dia",
                            "Data",
                            "Requisições",
                            category,
                            PlotOrientation.VERTICAL,
                            false,
                            false,
                            false);
                    TextTitle subtitulo = new TextTitle("Total de requisições: " + total,
                            TextTitle.DEFAULT_FONT,
                            HorizontalAlignment.CENTER);
                    chart.addSubtitle(subtitulo);
                    CategoryPlot plot = (CategoryPlot) chart.getPlot();
                    // Shows each bar's value as a label; the 7-point tick font keeps many date
                    // labels on the axis readable.
                    plot.getRenderer().setBaseItemLabelsVisible(true);
                    plot.getRenderer().setLabelGenerator(new StandardCategoryLabelGenerator());
                    plot.getRenderer().setItemLabelFont(getFonteLegenda());
                    plot.getDomainAxis().setTickLabelFont(plot.getDomainAxis().getTickLabelFont().deriveFont(7.0f));
                    // Integer tick units keep the count axis from showing fractional steps.
                    plot.getRangeAxis().setStandardTickUnits(NumberAxis.createIntegerTickUnits());
                    Map<String, Object> var = new HashMap<String, Object>();
                    // Only dates that pass verificaData reach the report map, matching the bounds
                    // the query actually used.
                    if (Funcoes.verificaData(this.getFiltroData(FILTRO_DATA_INICIAL))) {
                        var.put(FILTRO_DATA_INICIAL,
                                this.getFiltroData(FILTRO_DATA_INICIAL));
                    }
                    if (Funcoes.verificaData(this.getFiltroData(FILTRO_DATA_FINAL))) {
                        var.put(FILTRO_DATA_FINAL,
                                this.getFiltroData(FILTRO_DATA_FINAL));
                    }
                    // The check filter is always sent, as "Sim" or "Não".
                    var.put(FILTRO_REALIZADOS,
                            getFiltroCheck(FILTRO_REALIZADOS) ? "Sim" : "Não");
                    if (convenios != null) {
                        // The query buffer is emptied and reused to build each comma-separated
                        // list for the report; values here are the raw selections, without the
                        // quotes added to the SQL.
                        buf.delete(0, buf.length());
                        for (int i = 0; i < convenios.length; i++) {
                            buf.append(convenios[i]);
                            if (i < convenios.length - 1) {
                                buf.append(", ");
                            }
                        }
                        var.put(FILTRO_CONVENIO,
                                buf.toString());
                    }
                    if (estacoes != null) {
                        buf.delete(0, buf.length());
                        for (int i = 0; i < estacoes.length; i++) {
                            buf.append(estacoes[i]);
                            if (i < estacoes.length - 1) {
                                buf.append(", ");
                            }
                        }
                        var.put(FILTRO_ESTACAO,
                                buf.toString());
                    }
                    if (usuarios != null) {
                        buf.delete(0, buf.length());
                        for (int i = 0; i < usuarios.length; i++) {
                            buf.append(usuarios[i]);
                            if (i < usuarios.length - 1) {
                                buf.append(", ");
                            }
                        }
                        var.put(FILTRO_USUARIO,
                                buf.toString());
                    }
                    if (destinos != null) {
                        buf.delete(0, buf.length());
                        for (int i = 0; i < destinos.length; i++) {
                            buf.append(destinos[i]);
                            if (i < destinos.length - 1) {
                                buf.append(", ");
                            }
                        }
                        var.put(FILTRO_DESTINO,
                                buf.toString());
                    }
                    if (coletas != null) {
                        buf.delete(0, buf.length());
                        for (int i = 0; i < coletas.length; i++) {
                            buf.append(coletas[i]);
                            if (i < coletas.length - 1) {
                                buf.append(", ");
                            }
                        }
                        var.put(FILTRO_COLETA,
                                buf.toString());
                    }
                    // The background is set to white only while the 1024x768 image is rendered,
                    // then restored so the on-screen chart keeps its own paint.
                    Paint bgColor = chart.getBackgroundPaint();
                    chart.setBackgroundPaint(Color.WHITE);
                    Base64 enc = new Base64();
                    // The image bytes are Base64-encoded so the picture travels to the report as a
                    // plain string variable.
                    var.put(IMAGEM_GRAFICO,
                            enc.encodeAsString(ImagemUtils.imageToByte(chart.createBufferedImage(1024, 768))));
                    chart.setBackgroundPaint(bgColor);
                    this.panelCentro.setLayout(new BorderLayout());
                    // Tab 0 holds the interactive chart; tab 1 starts as an empty panel that the
                    // report generator later draws into.
                    panelAbas.insertTab("Gráfico",
                            null,
                            new ChartPanel(chart, false, false, false, false, true),
                            "Gráfico",
                            0);
                    panelAbas.insertTab("Relatório",
                            null,
                            new JPanel(),
                            "Relatório",
                            1);
                    panelCentro.add(panelAbas, BorderLayout.CENTER);
                    buf.delete(0, buf.length());
                    // The report layout is looked up by the access module code, so the form and
                    // its layout share one number.
                    buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                    buf.append(getModuloAcesso());
                    // Running this on the same Statement closes the earlier result set under JDBC
                    // rules, which is why the data loop must finish first; rs now refers to the
                    // layout row.
                    rs = Conexao.executeQuery(st, buf.toString());
                    if (rs.next()) {
                        Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                        // Renders into the panel of the "Relatório" tab, at index 1 as inserted
                        // above, with preview on at half zoom.
                        gerador.setPai((Container) this.panelAbas.getComponentAt(1));
                        gerador.setPreVisualizar(true);
                        gerador.setZoomPreVisualizar(0.5f);
                        // Closing the preview clears the whole center panel and turns the consult
                        // button back on.
                        gerador.setAcaoFechar(new Runnable() {

                            public void run() {
                                panelCentro.removeAll();
                                panelCentro.repaint();
                                habilitaBotaoConsultar(true);
                            }
                        });
                        // The grid rows and the map of filters and image are merged into the
                        // stored layout.
                        gerador.executar(rs.getString("rel_xml"),
                                modelo,
                                var);
                        this.panelAbas.repaint();
                        this.panelAbas.revalidate();
                        this.panelCentro.repaint();
                        this.panelCentro.revalidate();
                    }
                } else {
                    // With no rows there is nothing to chart, so the user is warned and can query
                    // again.
                    Funcoes.mensagem(this,
                            "Não há dados para imprimir.",
                            Funcoes.MENSAGEM_AVISO);
                    this.panelCentro.repaint();
                    habilitaBotaoConsultar(true);
                }
                // Closes whichever result set rs last held: the layout lookup when data was found,
                // otherwise the empty data query.
                rs.close();
            } catch (SQLException s) {
                // SQL errors are shown to the user; the statement is still closed and the cursor
                // reset below.
                ErrorLogger.mostraMensagem(this, s.getMessage(), s.getStackTrace(), "RequisicaoPorDia");
            }
            Conexao.fecharStatement(st);
            this.setCursor(Cursor.getDefaultCursor());
        } catch (Exception e) {
            // Any other exception, from query building or chart work, is reported with the same
            // error form.
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "RequisicaoPorDia");
        }
    }

    /**
     * Resets the screen for a new query by dropping both tabs and the center content and turning
     * the consult button back on.
     */
    public void novo() {
        this.panelAbas.removeAll();
        this.panelCentro.removeAll();
        this.panelAbas.repaint();
        this.panelCentro.repaint();
        habilitaBotaoConsultar(true);
    }

    /**
     * Parsed from a string, so the leading zero is dropped: the value is 700501300, which is also
     * the rel_codigo searched in relatoriosistema.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0700501300");
    }

    /**
     * Same parsing as the access code; this value is handed to setModuloConfigurar in the
     * constructor.
     */
    public static long getModuloConfigurar() {
        return Long.parseLong("0700501301");
    }
}
