/*
 * Builds a pie chart and a printable report that count patients per neighborhood and city for the
 * current branch, driven by the filters on the inherited chart form. The constructor registers the
 * filters. consultarGrafico reads them, runs one grouped SQL query, and walks the rows twice: once
 * for the total and once to fill both the pie dataset and the grid model. It then places the chart
 * and a report preview in two tabs and passes the filter values and a Base64 chart image to the
 * report generator. The report's close action and novo both clear the center panel and re-enable
 * the query button.
 */
package evtevex.laboratorio.consultas.graficos;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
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

import javax.swing.JPanel;

import org.apache.commons.codec.binary.Base64;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardPieItemLabelGenerator;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.ui.HorizontalAlignment;

public class PacientesPorBairro extends FrmGraficoPadrao {

    /**
     * Each key below names a filter, and the same key names the matching value in the variable map
     * handed to the report generator.
     */
    private final String FILTRO_CIDADE = "filtroCidade";
    private final String FILTRO_BAIRRO = "filtroBairro";
    private final String FILTRO_DATA_INICIAL = "filtroDataInicial";
    private final String FILTRO_DATA_FINAL = "filtroDataFinal";
    private final String FILTRO_AGRUPAR_ABAIXO_UM = "filtroAgruparAbaixoUm";

    /**
     * Holds the Base64 image of the chart, registered as a report variable in the constructor and
     * filled in consultarGrafico.
     */
    private final String IMAGEM_GRAFICO = "imagemGrafico";

    /**
     * Parsing drops the leading zero, so this returns 700500600; consultarGrafico reuses the same
     * number as rel_codigo to look up the report layout.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0700500600");
    }

    public static long getModuloConfigurar() {
        return Long.parseLong("0700500601");
    }

    /**
     * The grid columns and the names read from each result row; every entry must match a column
     * alias in the SELECT of consultarGrafico, or rs.getObject throws and the query aborts into
     * the SQLException handler.
     */
    protected static final String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL,
            new String[]{"contagem", "codigoCidade", "bairroCodigo", "nomeCidade", "descricaoBairro"});

    public PacientesPorBairro() {
        montaBarraDescricao("Pacientes por bairro", "Gráfico de pacientes por bairro", "consultas/grafico_pac_bairro.jpg");
        adicionaConsultaListener(this);
        // Both lookup filters limit their choices to rows of the current branch, matching the
        // a.fil_codigo condition of the main query.
        adicionaItemFiltro(FILTRO_CIDADE, "Cidade", "cidades", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"cid_codigo", "cid_nome"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_BAIRRO, "Bairro", "bairro", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"bai_codigo", "bai_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
        adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");
        // Grouping of small slices into "Outros" starts checked.
        adicionaFiltroCheck(FILTRO_AGRUPAR_ABAIXO_UM, "Agrupar abaixo de 1%", true);
        adicionaNomeVariavel(IMAGEM_GRAFICO);
        montaTela();
        setModuloConfigurar(getModuloConfigurar());
        setModuloAcesso(getModuloAcesso());
        setCamposConfigurador(campos);
    }

    @Override
    public void consultarGrafico() {
        int total = 0;
        // A city selection is required; the neighborhood filter is optional and only narrows the
        // result further.
        if (getSelecionadosFiltro(FILTRO_CIDADE, 0) == null) {
            Funcoes.mensagem(this, "Selecione ao menos uma cidade", Funcoes.MENSAGEM_AVISO);
            return;
        }
        // The wait cursor is reset after the query, but the query button stays disabled until the
        // report's close action or the no-data branch re-enables it.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        habilitaBotaoConsultar(false);
        try {
            // The branch columns are selected alongside the counts so each row carries the header
            // data listed in Constantes.CAMPOS_FILIAL, and they also have to appear in the GROUP
            // BY below.
            final StringBuilder buf = new StringBuilder("select count(pac_codigo) as contagem, a.cid_codigo as codigoCidade, a.bai_codigo as bairroCodigo, b.cid_nome as nomeCidade, c.bai_descricao as descricaoBairro, ");
            buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
            buf.append("from paciente a ");
            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
            buf.append(" left join cidades b on a.fil_codigo = b.fil_codigo and a.cid_codigo = b.cid_codigo ");
            buf.append(" left join bairro c on a.fil_codigo = c.fil_codigo and a.bai_codigo = c.bai_codigo ");
            buf.append("where a.fil_codigo = ");
            buf.append(Variaveis.filialPadrao);
            // The start date compares against the raw timestamp, so patients from midnight of that
            // day onward are included.
            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
                buf.append(" and pac_datahora >= '");
                buf.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INICIAL)));
                buf.append("'");
            }
            // The end date casts the timestamp to a date first, so every patient registered during
            // the final day is still counted.
            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
                buf.append(" and cast(pac_datahora as date) <= '");
                buf.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_FINAL)));
                buf.append("'");
            }
            // City codes are appended without quotes, as numbers.
            final String[] cidades = getSelecionadosFiltro(FILTRO_CIDADE, 0);
            if (cidades != null) {
                buf.append(" and a.cid_codigo in (");
                for (int i = 0; i < cidades.length; i++) {
                    buf.append(cidades[i]);
                    if (i < cidades.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }
            // Neighborhood codes are wrapped in single quotes, unlike the city codes above.
            final String[] bairros = getSelecionadosFiltro(FILTRO_BAIRRO, 0);
            if (bairros != null) {
                buf.append(" and a.bai_codigo in (");
                for (int i = 0; i < bairros.length; i++) {
                    buf.append("'").append(bairros[i]).append("'");
                    if (i < bairros.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }
            // Rows without a neighborhood are dropped, and grouping by city, neighborhood and the
            // branch columns gives one count per neighborhood and city pair.
            buf.append(" and a.bai_codigo is not null group by a.cid_codigo, a.bai_codigo, b.cid_nome, c.bai_descricao,  ").append(StringUtil.arrayParaString(Constantes.CAMPOS_FILIAL));
            buf.append(" order by c.bai_descricao, a.cid_codigo, a.bai_codigo, b.cid_nome ");
            final Statement st = Conexao.getStatement();
            panelAbas.removeAll();
            panelCentro.removeAll();
            try {
                ResultSet rs = Conexao.executeQuery(st, buf.toString());
                int qtdeTotal = 0;
                // The first pass only sums contagem, because the percentage check in the second
                // pass needs the grand total.
                if (rs.next()) {
                    do {
                        total += rs.getInt("contagem");
                    } while (rs.next());
                    final DefaultPieDataset pie = new DefaultPieDataset();
                    final ModeloGridTable modelo = new ModeloGridTable(campos);
                    int outros = 0;
                    // Rewinding with first() for the second pass only works if the statement's
                    // result set is scrollable; JDBC throws SQLException on a forward-only one.
                    rs.first();
                    do {
                        // Integer division means a row is grouped when contagem * 100 < total;
                        // with total 250, a count of 2 gives 200/250 = 0 and goes to "Outros",
                        // while 3 gives 300/250 = 1 and gets its own slice.
                        if (getFiltroCheck(FILTRO_AGRUPAR_ABAIXO_UM) && rs.getInt("contagem") * 100 / total < 1) {
                            outros += rs.getInt("contagem");
                        } else {
                            // The slice key is the neighborhood description with its city name, not its code.
                            pie.setValue(rs.getString("descricaoBairro") + " - " + rs.getString("nomeCidade"), rs.getInt("contagem"));
                        }
                        // Every row enters the report grid, including those folded into "Outros"
                        // on the chart.
                        final Object[] o = new Object[campos.length];
                        for (int i = 0; i < campos.length; i++) {
                            o[i] = rs.getObject(campos[i]);
                        }
                        modelo.addLine(o);
                    } while (rs.next());
                    // The "Outros" slice is only added when something was actually grouped.
                    if (getFiltroCheck(FILTRO_AGRUPAR_ABAIXO_UM) && outros > 0) {
                        pie.setValue("Outros", outros);
                    }
                    // The percent format shows up to two decimals, so a slice with 1234 of 10000
                    // patients is labeled with 12.34% in the default locale's style.
                    final NumberFormat nf = NumberFormat.getNumberInstance();
                    final NumberFormat nfp = NumberFormat.getPercentInstance();
                    nfp.setMinimumFractionDigits(0);
                    nfp.setMaximumFractionDigits(2);
                    final PiePlot plot = new PiePlot(pie);
                    plot.setLabelFont(getFonteLegenda());
                    // {0} is the slice key, {1} the count formatted by nf, and {2} the share
                    // formatted by nfp.
                    final StandardPieItemLabelGenerator labels = new StandardPieItemLabelGenerator("{0}: ({1}) {2}", nf, nfp);
                    plot.setLabelGenerator(labels);
                    final JFreeChart chart = new JFreeChart("Pacientes por Bairro", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
                    final TextTitle subtitulo = new TextTitle("Total de pacientes: " + total, TextTitle.DEFAULT_FONT, HorizontalAlignment.CENTER);
                    chart.addSubtitle(subtitulo);
                    // Only filters that hold a value become report variables, so the report must
                    // tolerate missing keys.
                    final Map<String, Object> var = new HashMap<String, Object>();
                    if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
                        var.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
                    }
                    if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
                        var.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
                    }
                    // For the report the city codes are joined as plain text, e.g. "3, 7".
                    if (cidades != null) {
                        buf.delete(0, buf.length());
                        for (int i = 0; i < cidades.length; i++) {
                            buf.append(cidades[i]);
                            if (i < cidades.length - 1) {
                                buf.append(", ");
                            }
                        }
                        var.put(FILTRO_CIDADE, buf.toString());
                    }
                    // Here the neighborhood codes are joined without the quotes used in the SQL.
                    if (bairros != null) {
                        buf.delete(0, buf.length());
                        for (int i = 0; i < bairros.length; i++) {
                            buf.append(bairros[i]);
                            if (i < bairros.length - 1) {
                                buf.append(", ");
                            }
                        }
                        var.put(FILTRO_BAIRRO, buf.toString());
                    }
                    // The background is white only while the 1024x768 image is rendered for the
                    // report, then restored so the on-screen chart keeps its own background.
                    final Paint bgColor = chart.getBackgroundPaint();
                    chart.setBackgroundPaint(Color.WHITE);
                    var.put(IMAGEM_GRAFICO, new Base64().encodeAsString(ImagemUtils.imageToByte(chart.createBufferedImage(1024, 768))));
                    chart.setBackgroundPaint(bgColor);
                    panelCentro.setLayout(new BorderLayout());
                    // The chart tab goes at index 0; the empty panel at index 1 becomes the parent
                    // container the report generator draws into.
                    panelAbas.insertTab("Gráfico", null, new ChartPanel(chart, false, false, false, false, true), "Gráfico", 0);
                    panelAbas.insertTab("Relatório", null, new JPanel(), "Relatório", 1);
                    panelCentro.add(panelAbas, BorderLayout.CENTER);
                    buf.delete(0, buf.length());
                    // The report layout is stored as XML under the same code returned by
                    // getModuloAcesso.
                    buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                    buf.append(getModuloAcesso());
                    rs = Conexao.executeQuery(st, buf.toString());
                    if (rs.next()) {
                        final Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                        gerador.setPai((Container) panelAbas.getComponentAt(1));
                        gerador.setPreVisualizar(true);
                        gerador.setZoomPreVisualizar(0.5f);
                        // Closing the report preview clears the results and re-enables the query
                        // button.
                        gerador.setAcaoFechar(new Runnable() {

                            @Override
                            public void run() {
                                panelCentro.removeAll();
                                panelCentro.repaint();
                                habilitaBotaoConsultar(true);
                            }
                        });
                        // The grid model supplies the rows and var supplies the filter values and
                        // chart image.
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
                ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "PacientesPorBairro");
            }
            // The statement is closed whether or not the query failed, because the SQLException is
            // caught inside.
            Conexao.fecharStatement(st);
            setCursor(Cursor.getDefaultCursor());
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "PacientesPorBairro");
        }
    }

    /**
     * Clears both tab and center panels and re-enables querying.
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
