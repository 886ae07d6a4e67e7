/*
 * Builds a pie-chart query screen that counts non-deleted exam-request rows per exam and
 * collection material in the default branch, and shows both a chart and a printed report. The
 * constructor registers the filter widgets and this object as the query listener. consultarGrafico
 * reads the filters and builds a parameterised SQL with IN lists. It then makes a first pass over
 * a scrollable result set to get the total, and rewinds for a second pass that fills the pie
 * slices and the report grid. The chart image, Base64-encoded, and the filter texts go into a
 * variables map, and the report layout is looked up by the access module code; novo clears both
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

public class PercentualExameRealizado extends FrmGraficoPadrao implements ConsultarGraficoListener {

    /**
     * Filter keys serve twice: to register and read the widgets, and as keys in the report
     * variables map, so the report layout sees the same names.
     */
    private final String FILTRO_EXAME = "filtroExame";
    private final String FILTRO_SETOR = "filtroSetor";
    private final String FILTRO_CONVENIO = "filtroConvenio";
    private final String FILTRO_ESTACAO = "filtroEstacao";
    private final String FILTRO_COLETA = "filtroColeta";
    private final String FILTRO_DATA_INICIAL = "filtroDataInicial";
    private final String FILTRO_DATA_FINAL = "filtroDataFinal";
    private final String FILTRO_AGRUPAR_ABAIXO_UM = "filtroAgruparAbaixoUm";
    private final String IMAGEM_GRAFICO = "imagemGrafico";
    /**
     * The type decides the screen texts, the module codes and whether the situation filter is
     * added to the query.
     */
    public static final int TIPO_REALIZADOS = 1;
    public static final int TIPO_SOLICITADOS = 2;
    /**
     * Branch columns followed by the query's own aliases; each name is both a grid column and a
     * label read with rs.getObject, so every entry must match a select alias, and the branch names
     * are also appended to the group by.
     */
    protected static final String[] campos = ArraysUtil.concatenar(
            Constantes.CAMPOS_FILIAL,
            new String[]{
                "contagem", "codigoExame", "codigoMaterialColeta", "descricaoExame", "abreviaturaMaterialColeta"
            });

    private int tipoRelatorio = TIPO_REALIZADOS;

    /**
     * Any value other than TIPO_REALIZADOS gets the "solicitados" texts and module codes.
     */
    public PercentualExameRealizado(int tipoRelatorio) {
        this.tipoRelatorio = tipoRelatorio;
        if (this.tipoRelatorio == TIPO_REALIZADOS) {
            montaBarraDescricao(
                    "Percentual de exames realizados",
                    "Gráfico com percentual de exames realizados",
                    "consultas/percentual_exames_realizados.jpg");
        } else {
            montaBarraDescricao(
                    "Percentual de exames solicitados",
                    "Gráfico com percentual de exames solicitados",
                    "consultas/percentual_exames_solicitados.jpg");
        }
        adicionaConsultaListener(this);

        // Each lookup is limited to the default branch through this where text; the station lookup
        // below has an empty condition and lists every station.
        adicionaItemFiltro(FILTRO_EXAME, "Exame", "exames",
                "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"exa_codigo", "exa_descricao"},
                new String[]{"Código", "Descrição"},
                new int[]{70, 0});

        adicionaItemFiltro(FILTRO_SETOR, "Setor", "setores",
                "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"set_codigo", "set_descricao"},
                new String[]{"Código", "Descrição"},
                new int[]{70, 0});

        adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios",
                "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"con_codigo", "con_fantasia"},
                new String[]{"Código", "Descrição"},
                new int[]{70, 0});

        adicionaItemFiltro(FILTRO_ESTACAO, "Estação", "estacoes",
                "", 1,
                new String[]{"est_codigo", "est_descricao"},
                new String[]{"Código", "Descrição"},
                new int[]{70, 0});

        adicionaItemFiltro(FILTRO_COLETA, "Coleta", "coletas",
                "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"col_codigo", "col_descricao"},
                new String[]{"Código", "Descrição"},
                new int[]{70, 0});

        adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
        adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");

        // Grouping of small slices starts switched on.
        adicionaFiltroCheck(FILTRO_AGRUPAR_ABAIXO_UM, "Agrupar abaixo de 1%", true);

        adicionaNomeVariavel(IMAGEM_GRAFICO);
        montaTela();
        // Both module codes come from the static helpers, so they always follow the chosen type.
        setModuloConfigurar(getModuloConfigurar(this.tipoRelatorio));
        setModuloAcesso(getModuloAcesso(this.tipoRelatorio));
        setCamposConfigurador(campos);
    }

    @Override
    public void consultarGrafico() {
        int total = 0;
        // The query runs only if at least one exam or one sector is selected; otherwise it warns
        // and returns before the cursor or button change.
        if (getSelecionadosFiltro(FILTRO_EXAME, 0) == null
                && getSelecionadosFiltro(FILTRO_SETOR, 0) == null) {
            Funcoes.mensagem(this, "O filtro deve conter ao menos dois exames ou um setor para seleção", Funcoes.MENSAGEM_AVISO);
            return;
        }
        // The button is re-enabled on the no-data path, by the report's close action or by novo.
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        habilitaBotaoConsultar(false);
        try {
            // Counts requests per exam and material; the branch columns ride along and are also
            // grouped, so each group still yields one row per exam and material.
            StringBuilder buf
                    = new StringBuilder("select count(a.req_codigo) as contagem, ");
            buf.append("a.exa_codigo as codigoExame, ");
            buf.append("a.mco_codigo as codigoMaterialColeta, ");
            buf.append("c.exa_descricao as descricaoExame, ");
            buf.append("d.mco_abreviatura as abreviaturaMaterialColeta, ");
            buf.append(""
                    + "filial.fil_codigo as codigoFilial, "
                    + "filial.fil_descricao as descricaoFilial, "
                    + "filial.fil_cnpj as cnpjFilial, "
                    + "filial.fil_endereco as enderecoFilial, "
                    + "filial.fil_complemento as complementoFilial, "
                    + "filial.fil_cep as cepFilial, "
                    + "filial.fil_fone as foneFilial, "
                    + "filial.fil_fax as faxFilial, "
                    + "filial.fil_razaosocial as razaoSocialFilial, "
                    + "filial.fil_cnes as CNESFilial, "
                    + "cidadefilial.cid_codigo as codigoCidadeFilial, "
                    + "cidadefilial.cid_nome as descricaoCidadeFilial, "
                    + "cidadefilial.cid_uf as estadoCidadeFilial,"
                    + "bairrofilial.bai_codigo as codigoBairroFilial, "
                    + "bairrofilial.bai_descricao as descricaoBairroFilial ");
            buf.append("from examerequisicao a ");
            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo "
                    + "left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo "
                    + "and filial.cid_codigo = cidadefilial.cid_codigo "
                    + "left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo "
                    + "and filial.bai_codigo = bairrofilial.bai_codigo ");
            buf.append("left join requisicao req on a.fil_codigo = req.fil_codigo and a.req_codigo = req.req_codigo ");
            buf.append("left join convenios b on req.fil_codigo = b.fil_codigo and req.con_codigo = b.con_codigo ");
            buf.append("left join exames c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo ");
            buf.append("left join materialcoleta d on a.fil_codigo = d.fil_codigo and a.mco_codigo = d.mco_codigo ");
            // Only the default sector row of each exam is joined, so the sector filter matches an
            // exam through its default sector alone.
            buf.append("left join examesetor exmsetor on a.fil_codigo = exmsetor.fil_codigo "
                    + "and a.exa_codigo = exmsetor.exa_codigo and exmsetor.ese_default = true ");
            buf.append("where a.fil_codigo = ");
            buf.append(Variaveis.filialPadrao);
            // Because req_excluida is compared in the where clause, rows with no matching request
            // give null there and are dropped, so the request join acts as an inner join.
            buf.append(" and a.exr_excluido = false and req.req_excluida = false ");

            // Values are added in the same order as their placeholders are written into the text,
            // which setObject relies on when binding by position.
            List<Object> parametros = new ArrayList<>();
            String[] exames = getSelecionadosFiltro(FILTRO_EXAME, 0);
            int i;
            // For example exams {"A","B"} append " in (?, ?)" and add "A" then "B"; exam and
            // collection codes are bound as strings.
            if (exames != null) {
                buf.append(" and a.exa_codigo in (");
                for (i = 0; i < exames.length; i++) {
                    buf.append("?");
                    parametros.add(exames[i]);
                    if (i < exames.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }

            // Dates are inlined as MM/dd/yyyy literals, and only when verificaData accepts them.
            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
                buf.append(" and req.req_data >= '")
                        .append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INICIAL)))
                        .append("'");
            }

            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
                buf.append(" and req.req_data <= '")
                        .append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_FINAL)))
                        .append("'");
            }

            String[] convenios = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
            if (convenios != null) {
                buf.append(" and b.con_codigo in (");
                for (i = 0; i < convenios.length; i++) {
                    buf.append("?");
                    // Agreement, station and sector codes are trimmed and parsed to Long; a
                    // non-numeric value throws NumberFormatException, caught by the outer catch.
                    parametros.add(Long.valueOf(convenios[i].trim()));
                    if (i < convenios.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }

            String[] estacoes = getSelecionadosFiltro(FILTRO_ESTACAO, 0);
            if (estacoes != null) {
                buf.append(" and req.est_codigo in (");
                for (i = 0; i < estacoes.length; i++) {
                    buf.append("?");
                    parametros.add(Long.valueOf(estacoes[i].trim()));
                    if (i < estacoes.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }

            String[] coletas = getSelecionadosFiltro(FILTRO_COLETA, 0);
            if (coletas != null) {
                buf.append(" and req.col_codigo in (");
                for (i = 0; i < coletas.length; i++) {
                    buf.append("?");
                    parametros.add(coletas[i]);
                    if (i < coletas.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }

            String[] setores = getSelecionadosFiltro(FILTRO_SETOR, 0);
            if (setores != null) {
                buf.append(" and exmsetor.set_codigo in (");
                for (i = 0; i < setores.length; i++) {
                    buf.append("?");
                    parametros.add(Long.valueOf(setores[i].trim()));
                    if (i < setores.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }

            // Only the "realizados" type excludes these situation codes as well as blank and null
            // situations; "solicitados" counts every non-deleted row.
            if (tipoRelatorio == TIPO_REALIZADOS) {
                buf.append(" and a.exr_situacao not in ('")
                        .append("T")
                        .append("', '").append("A")
                        .append("', '").append("F")
                        .append("', '").append("R")
                        .append("',"
                                + " '', ' ') and a.exr_situacao is not null ");
            }

            buf.append(" group by a.exa_codigo, a.mco_codigo, c.exa_descricao, d.mco_abreviatura, ")
                    .append(StringUtil.arrayParaString(Constantes.CAMPOS_FILIAL));

            buf.append(" order by a.exa_codigo ");

            // The same statement is reused later for the layout query and is closed once at the
            // end.
            Statement st = Conexao.getStatement();

            // Panels are cleared before querying, so an empty result leaves them empty.
            panelAbas.removeAll();
            panelCentro.removeAll();

            ResultSet rs;
            PreparedStatement ps = null;
            try {
                // A scroll-insensitive result set is needed because rs.first() rewinds it for the
                // second pass.
                ps = st.getConnection().prepareStatement(buf.toString(),
                        ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                for (i = 0; i < parametros.size(); i++) {
                    ps.setObject(i + 1, parametros.get(i));
                }
                rs = ps.executeQuery();

                if (rs.next()) {
                    DefaultPieDataset pie = new DefaultPieDataset();
                    ModeloGridTable modelo = new ModeloGridTable(campos);

                    // First pass: the total must be known before any row can be tested against the
                    // 1% threshold.
                    do {
                        total += rs.getInt("contagem");
                    } while (rs.next());

                    int outros = 0;
                    rs.first();
                    do {
                        // With grouping off every row becomes a slice. With it on, the integer
                        // percent decides: count 3 of 400 gives 300/400 = 0, so it goes to
                        // "Outros", while 4 of 400 gives 1 and keeps its own slice.
                        if (!getFiltroCheck(FILTRO_AGRUPAR_ABAIXO_UM)
                                || (getFiltroCheck(FILTRO_AGRUPAR_ABAIXO_UM)
                                && rs.getInt("contagem") * 100 / total >= 1)) {

                            // The slice key is the exam code plus the material abbreviation; if
                            // two rows build the same key, setValue replaces the earlier value
                            // instead of adding to it.
                            pie.setValue(rs.getString("codigoExame") + " ["
                                    + rs.getString("abreviaturaMaterialColeta") + "] ", rs.getInt("contagem"));
                        } else {
                            outros += rs.getInt("contagem");
                        }

                        // Every row goes into the report grid whatever the grouping, so the report
                        // lists rows that the chart merged into "Outros".
                        Object[] o = new Object[campos.length];
                        for (i = 0; i < campos.length; i++) {
                            o[i] = rs.getObject(campos[i]);
                        }
                        modelo.addLine(o);
                    } while (rs.next());

                    // "Outros" appears only when grouping is on and at least one row fell below
                    // 1%.
                    if (getFiltroCheck(FILTRO_AGRUPAR_ABAIXO_UM) && outros > 0) {
                        pie.setValue("Outros", outros);
                    }

                    NumberFormat nf = NumberFormat.getNumberInstance();
                    NumberFormat nfp = NumberFormat.getPercentInstance();
                    nfp.setMinimumFractionDigits(0);
                    nfp.setMaximumFractionDigits(2);

                    PiePlot plot = new PiePlot(pie);
                    // Labels show key, count and share, with the share formatted from 0 to 2
                    // decimal places.
                    StandardPieItemLabelGenerator labels = new StandardPieItemLabelGenerator(
                            "{0}: ({1}) {2}",
                            nf,
                            nfp);
                    plot.setLabelGenerator(labels);
                    plot.setLabelFont(getFonteLegenda());

                    JFreeChart chart = new JFreeChart("Percentual de exames "
                            + (tipoRelatorio == TIPO_REALIZADOS ? "realizados" : "solicitados"),
                            JFreeChart.DEFAULT_TITLE_FONT, plot, true);
                    // The subtitle shows the sum of all counts, including rows merged into
                    // "Outros".
                    TextTitle subtitulo = new TextTitle("Total de exames: " + total,
                            TextTitle.DEFAULT_FONT, HorizontalAlignment.CENTER);
                    chart.addSubtitle(subtitulo);

                    // Only the filters that were filled in are put in the map, so the report gets
                    // no key for an unused filter.
                    Map<String, Object> var = new HashMap<>();

                    if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
                        var.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
                    }
                    if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
                        var.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
                    }

                    if (exames != null) {
                        // The query text is no longer needed, so the same buffer is reused to join
                        // the selected codes with ", ".
                        buf.delete(0, buf.length());
                        for (i = 0; i < exames.length; i++) {
                            buf.append(exames[i]);
                            if (i < exames.length - 1) {
                                buf.append(", ");
                            }
                        }
                        var.put(FILTRO_EXAME, buf.toString());
                    }
                    if (convenios != null) {
                        buf.delete(0, buf.length());
                        for (i = 0; i < convenios.length; i++) {
                            buf.append(convenios[i]);
                            if (i < convenios.length - 1) {
                                buf.append(", ");
                            }
                        }
                        var.put(FILTRO_CONVENIO, buf.toString());
                    }
                    if (setores != null) {
                        buf.delete(0, buf.length());
                        for (i = 0; i < setores.length; i++) {
                            buf.append(setores[i]);
                            if (i < setores.length - 1) {
                                buf.append(", ");
                            }
                        }
                        var.put(FILTRO_SETOR, buf.toString());
                    }
                    if (estacoes != null) {
                        buf.delete(0, buf.length());
                        for (i = 0; i < estacoes.length; i++) {
                            buf.append(estacoes[i]);
                            if (i < estacoes.length - 1) {
                                buf.append(", ");
                            }
                        }
                        var.put(FILTRO_ESTACAO, buf.toString());
                    }
                    if (coletas != null) {
                        buf.delete(0, buf.length());
                        for (i = 0; i < coletas.length; i++) {
                            buf.append(coletas[i]);
                            if (i < coletas.length - 1) {
                                buf.append(", ");
                            }
                        }
                        var.put(FILTRO_COLETA, buf.toString());
                    }

                    // The background is set to white just for the exported 1024x768 image and is
                    // then restored for the on-screen panel.
                    Paint bgColor = chart.getBackgroundPaint();
                    chart.setBackgroundPaint(Color.WHITE);
                    var.put(IMAGEM_GRAFICO, new Base64().encodeAsString(ImagemUtils.imageToByte(chart.createBufferedImage(1024, 768))));
                    chart.setBackgroundPaint(bgColor);

                    panelCentro.setLayout(new BorderLayout());
                    // Tab 0 holds the chart; tab 1 starts as an empty panel that becomes the
                    // report generator's parent below.
                    panelAbas.insertTab("Gráfico", null, new ChartPanel(chart, false, false, false, false, true), "Gráfico", 0);
                    panelAbas.insertTab("Relatório", null, new JPanel(), "Relatório", 1);
                    panelCentro.add(panelAbas, BorderLayout.CENTER);

                    // The layout is looked up with the access module code as rel_codigo; if no row
                    // exists, only the chart tab is filled.
                    buf.delete(0, buf.length());
                    buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                    buf.append(getModuloAcesso(tipoRelatorio));
                    rs = Conexao.executeQuery(st, buf.toString());

                    if (rs.next()) {
                        // The report opens as a half-size preview inside the "Relatório" tab;
                        // closing it clears the centre panel and re-enables the button.
                        Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                        gerador.setPai((Container) panelAbas.getComponentAt(1));
                        gerador.setPreVisualizar(true);
                        gerador.setZoomPreVisualizar(0.5f);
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
                    Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                    habilitaBotaoConsultar(true);
                    panelCentro.repaint();
                }
                rs.close();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(),
                        "PercentualExameRealizado (275)");
            }
            if (ps != null) {
                ps.close();
            }
            Conexao.fecharStatement(st);
            setCursor(Cursor.getDefaultCursor());
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "PercentualExameRealizado (281)");
        }
    }

    /**
     * Parsing drops the leading zero, for example "0700500400" becomes 700500400; this value is
     * both the access module and the layout key used in consultarGrafico.
     */
    public static long getModuloAcesso(int tipoRelatorio) {
        if (tipoRelatorio == TIPO_REALIZADOS) {
            return Long.parseLong("0700500400");
        } else {
            return Long.parseLong("0700500500");
        }
    }

    /**
     * The configuration code follows the same parsing, for example "0700500401" becomes 700500401.
     */
    public static long getModuloConfigurar(int tipoRelatorio) {
        if (tipoRelatorio == TIPO_REALIZADOS) {
            return Long.parseLong("0700500401");
        } else {
            return Long.parseLong("0700500501");
        }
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
