/*
 * Builds a bar chart and a printed report of how many requisitions each requesting doctor has in
 * the default branch, using the filters of the standard chart form. The constructor registers the
 * filters, the report variable and this object as its own query listener. consultarGrafico
 * assembles one SQL string from the chosen filters and reads the grouped rows twice: first to get
 * the grand total, then to fill both the chart dataset and the report grid. It then passes the
 * grid, the filter values and a Base64 chart image to a report generator shown in a second tab,
 * while novo clears the tabs.
 */
package evtevex.laboratorio.consultas.graficos;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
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

import javax.swing.JOptionPane;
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

public class RequisicaoPorMedico extends FrmGraficoPadrao implements ConsultarGraficoListener {
    /**
     * Keys of the form filters; the same strings are reused as variable names in the map handed to
     * the report, so renaming one changes what the report layout must read.
     */
    private final String FILTRO_MEDICO = "filtroMedico";
    private final String FILTRO_ESTACAO = "filtroEstacao";
    private final String FILTRO_COLETA = "filtroColeta";
    private final String FILTRO_DATA_INICIAL = "filtroDataInicial";
    private final String FILTRO_LEGENDA = "filtroLegendaGrafico";
    private final String FILTRO_DATA_FINAL = "filtroDataFinal";
    private final String FILTRO_REALIZADOS = "filtroRealizados";
    private final String FILTRO_AGRUPAR_ABAIXO_UM = "filtroAgruparAbaixoUm";
    
    /**
     * Report variable that receives the chart as a Base64-encoded image; it is registered in the
     * constructor with adicionaNomeVariavel.
     */
    private final String IMAGEM_GRAFICO = "imagemGrafico";
    //Campos do Configurador.
    protected static final String[] campos = ArraysUtil.concatenar(
            Constantes.CAMPOS_FILIAL, new String[]{ "contagem",
                "codigoMedico", "nomeMedico", "conselhoMedico", "ufMedico", "crmMedico"});
    /**
     * Construtor da classe.
     */
    public RequisicaoPorMedico() {
        montaBarraDescricao("Requisições por médico",
                "Gráfico de requisições por médico",
                "consultas/cons_grafico_req_medico.jpg");
        // Registers this form as its own ConsultarGraficoListener, so its consultarGrafico is the
        // callback for the query action.
        adicionaConsultaListener(this);
        //Filtros.
        adicionaItemFiltroAvancado(FILTRO_MEDICO, "Médico", "medico", "fil_codigo = " + Variaveis.filialPadrao, 4,
                new String[]{"med_conselho", "med_crm","med_uf","med_nome"},
                new String[]{"Conselho", "Código","UF","Nome"}, new int[]{70,70,40,0},false, new int[]{0,1,2});
        // Stations are listed with an empty condition, while doctors and collections are limited
        // to fil_codigo of the default branch.
        adicionaItemFiltro(FILTRO_ESTACAO, "Estação", "estacoes", "", 1,
                new String[]{"est_codigo", "est_descricao"},
                new String[]{"Código", "Descrição"}, new int[]{70,0});
        adicionaItemFiltro(FILTRO_COLETA, "Coleta", "coletas", "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"col_codigo", "col_descricao"},
                new String[]{"Código", "Descrição"}, new int[]{70,0});
        // Both date filters are optional; consultarGrafico adds a bound only when verificaData
        // accepts the value.
        adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
        adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");
        adicionaFiltroCheck(FILTRO_REALIZADOS, "Somente realizados", false);
        adicionaFiltroCheck(FILTRO_LEGENDA, "Exibe legenda no gráfico", false);
        // Grouping of small doctors starts on, while the legend and realized-only options start
        // off.
        adicionaFiltroCheck(FILTRO_AGRUPAR_ABAIXO_UM, "Agrupar abaixo de 1%", true);
        //Dados para relatório.
        adicionaNomeVariavel(IMAGEM_GRAFICO);
        // All filters and the report variable are registered before montaTela is called; the
        // module codes and configurator fields are set after it.
        montaTela();
        setModuloConfigurar(getModuloConfigurar());
        setModuloAcesso(getModuloAcesso());
        // The configurator fields are also the column aliases the query must return, since each
        // grid row is filled by reading these names from the result set.
        setCamposConfigurador(campos);
    }

    /**
     * Dobra as aspas simples para uso do valor dentro de um literal SQL.
     */
    private static String escapaAspas(String valor) {
        // Keeps a selected value inside the quoted SQL literal it is appended to, e.g. a'b becomes
        // a''b; a null value is returned as null.
        return valor == null ? null : valor.replace("'", "''");
    }

    /**
     * Nome do médico da linha; usa o código quando o médico não tem cadastro.
     */
    private static String nomeMedico(ResultSet rs) throws SQLException {
        // The doctor comes from a left join, so a requisition whose doctor has no row in medico
        // gives a null name and the concatenated code is used instead; if that is null too, the
        // label is an empty string.
        String nome = rs.getString("nomeMedico");
        if (nome == null) {
            nome = rs.getString("codigoMedico");
        }
        return nome != null ? nome : "";
    }

    @Override
    public void consultarGrafico() {
        // Sum of the per-doctor counts over all rows; it is the denominator of the below-1% test
        // and is shown in the chart subtitle.
        int total = 0;
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        habilitaBotaoConsultar(false);
        try {
            // Counting distinct branch-plus-requisition strings stops a requisition with several
            // exams from counting once per row of the examerequisicao join. The doctor code is
            // conselho||crm||uf, and the branch, city and neighborhood columns supply the fields
            // listed in Constantes.CAMPOS_FILIAL.
            StringBuilder buf = new StringBuilder(
                    "select count(distinct(cast(a.fil_codigo as text)|| a.req_codigo)) as contagem, a.med_conselho ||a.med_crm|| a.med_uf as codigoMedico, b.med_nome as nomeMedico, ").
                    append("a.med_conselho as conselhoMedico,").
                    append("a.med_crm as crmMedico, ").
                    append("a.med_uf as ufMedico, ").
                    append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ").
                    append("from requisicao a ").
                    append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo " +
                    "left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo " +
                    "left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ").
                    append("left join medico b on a.fil_codigo = b.fil_codigo " +
                    "and a.med_crm = b.med_crm and a.med_conselho = b.med_conselho and a.med_uf = b.med_uf ").
                    append("left join examerequisicao c on a.fil_codigo = c.fil_codigo and a.req_codigo = c.req_codigo ").
                    append("where a.fil_codigo = ").
                    append(Variaveis.filialPadrao).
                    append(" and a.req_excluida = false ");
            //Filtro por data inicial.
            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
                // Dates are written as MM/dd/yyyy string literals, and both bounds are inclusive.
                buf.append(" and a.req_data >= '").append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INICIAL))).append("'");
            }
            //Filtro por data final.
            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
                buf.append(" and a.req_data <= '").append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_FINAL))).append("'");
            }
            //Filtro por somente realizados.
            if (getFiltroCheck(FILTRO_REALIZADOS)) {
                // Keeps only exam rows whose situation is not T, A, F, R, empty, a single space or
                // null. Because the test is on joined exam rows, a requisition still counts when
                // at least one exam passes, and one with no exams is dropped.
                buf.append(" and c.exr_situacao not in ('").append("T").append("', '").
                        append("A").append("', '").
                        append("F").append("', '").
                        append("R").append("', '', ' ') and c.exr_situacao is not null ");
            }
            //Filtro por médico
            String[] conselho = getSelecionadosFiltroAvancado(FILTRO_MEDICO,0);
            String[] crm = getSelecionadosFiltroAvancado(FILTRO_MEDICO,1);
            String[] uf = getSelecionadosFiltroAvancado(FILTRO_MEDICO,2);
            // The doctor condition needs all three key arrays and is added only when the number of
            // selected doctors is within ParametrosGerais.getQuantidadeMaximoFiltroAvancado();
            // above that, no doctor condition is written. The arrays are read in step by index,
            // giving one OR-ed conselho/crm/uf triple per doctor.
            if(conselho != null && crm != null && uf != null && crm.length <= ParametrosGerais.getQuantidadeMaximoFiltroAvancado()){
                buf.append(" and (");
                for (int i = 0; i < crm.length; i++) {
                    buf.append("(a.med_conselho = '").append(escapaAspas(conselho[i])).append("' and ").append("a.med_crm = '").append(escapaAspas(crm[i])).append("' and a.med_uf = '").append(escapaAspas(uf[i])).append("')");
                    if(i < crm.length - 1){
                        buf.append(" or ");
                    }
                }
                buf.append(")");
            }
            //Filtro por estacao
            String[] estacoes = getSelecionadosFiltro(FILTRO_ESTACAO,0);
            // A null array means nothing is selected and no station condition is added; otherwise
            // the codes become a quoted IN list such as in ('1', '2').
            if (estacoes != null) {
                buf.append(" and a.est_codigo in (");
                for (int i = 0; i < estacoes.length; i++) {
                    buf.append("'").append(escapaAspas(estacoes[i])).append("'");
                    if (i < estacoes.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }
            //Filtro por coleta.
            String[] coletas = getSelecionadosFiltro(FILTRO_COLETA,0);
            // Same IN-list construction as for stations, applied to the collection code.
            if (coletas != null) {
                buf.append(" and a.col_codigo in (");
                for (int i = 0; i < coletas.length; i++) {
                    buf.append("'").append(escapaAspas(coletas[i])).append("'");
                    if (i < coletas.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }
            // The group key is the doctor identity plus every branch column, because the branch
            // fields are selected without aggregation.
            buf.append(" group by b.med_nome, codigoMedico, a.med_conselho,a.med_crm,a.med_uf, ").
                    append(StringUtil.arrayParaString(Constantes.CAMPOS_FILIAL));
            Statement st = Conexao.getStatement();
            // Old tabs and chart are cleared before the query, so an empty or failed query leaves
            // no previous result on screen.
            panelAbas.removeAll();
            panelCentro.removeAll();
            try {
                ResultSet rs = Conexao.executeQuery(st, buf.toString());
                int qtdeTotal = 0;
                // The first pass only sums the counts; the rows are needed again, so the cursor is
                // rewound with first() before the second pass.
                if (rs.next()) {
                    do {
                        total += rs.getInt("contagem");
                    } while (rs.next());
                    int outros = 0;
                    DefaultCategoryDataset dataset = new DefaultCategoryDataset();
                    ModeloGridTable modelo = new ModeloGridTable(campos);
                    rs.first();
                    do {
                        // The below-1% test uses integer division. With a total of 250, a doctor
                        // with 2 requisitions gives 200/250 = 0 and goes to Outros, while 3 gives
                        // 300/250 = 1 and keeps its own bar. Grouped doctors are still added to
                        // the report grid below.
                        if (getFiltroCheck(FILTRO_AGRUPAR_ABAIXO_UM) && (((rs.getInt("contagem") * 100) / total) < 1)) {
                            outros += rs.getInt("contagem");
                        } else {
                            // With the legend on, each doctor is a series in the single category
                            // "a", so names appear in the legend; with it off, there is one
                            // unnamed series and each doctor is a category on the axis.
                            if (getFiltroCheck(FILTRO_LEGENDA)) {
                                dataset.addValue(rs.getInt("contagem"), nomeMedico(rs), "a");
                            } else {
                                dataset.addValue(rs.getInt("contagem"), "", nomeMedico(rs));
                            }
                        }
                        // Each grid row reads the columns named in campos, in that order, so every
                        // alias listed there must exist in the select.
                        Object[] o = new Object[campos.length];
                        for (int i = 0; i < campos.length; i++) {
                            o[i] = rs.getObject(campos[i]);                            
                        }
                        modelo.addLine(o);
                    } while (rs.next());
                    // The Outros bar is added once after the loop, only when grouping is on and
                    // something was grouped, using the same legend layout as the other bars.
                    if(getFiltroCheck(FILTRO_AGRUPAR_ABAIXO_UM) && outros > 0){
                        if (getFiltroCheck(FILTRO_LEGENDA)) {
                            dataset.addValue(outros, "Outros",  "a");
                        } else {
                            dataset.addValue(outros, "", "Outros");
                        }
                    }
                    // Legend visibility follows the filter, and tooltips and URLs are both
                    // requested.
                    JFreeChart chart = ChartFactory.createBarChart(
                            "Requisições por médico", "Médicos",
                            "Exames", dataset, PlotOrientation.VERTICAL,
                            getFiltroCheck(FILTRO_LEGENDA), true, true);
                    TextTitle subtitulo = new TextTitle("Total de requisições: " + total,
                            TextTitle.DEFAULT_FONT, HorizontalAlignment.CENTER);
                    chart.addSubtitle(subtitulo);
                    CategoryPlot plot = (CategoryPlot) chart.getPlot();
                    // Item labels print each bar's value on the bar, in the form's legend font.
                    plot.getRenderer().setBaseItemLabelsVisible(true);
                    plot.getRenderer().setLabelGenerator(new StandardCategoryLabelGenerator());
                    plot.getRenderer().setItemLabelFont(getFonteLegenda());
                    // Report variables: dates only when valid, the realized-only flag always, the
                    // doctor list always (possibly empty), and stations and collections only when
                    // selected.
                    Map<String,Object> var = new HashMap<String,Object>();
                    if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
                        var.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
                    }
                    if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
                        var.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
                    }
                    var.put(FILTRO_REALIZADOS, getFiltroCheck(FILTRO_REALIZADOS));
                    // The SQL buffer is reused for display text. Doctors are written as conselho:
                    // crm(uf), separated by commas, including when the selection was above the SQL
                    // filter limit.
                    buf.delete(0,  buf.length());
                    if (conselho != null && crm != null && uf != null) {
                        for (int i = 0; i < crm.length; i++) {
                            buf.append(conselho[i]).append(": ").append(crm[i]).append("(").append(uf[i]).append(")");
                            if (i < crm.length - 1) {
                                buf.append(",");
                            }
                        }
                    }
                    var.put(FILTRO_MEDICO, buf.toString());
                    if (estacoes != null) {
                        buf.delete(0,  buf.length());
                        for (int i = 0; i < estacoes.length; i++) {
                            buf.append(estacoes[i]);
                            if (i < estacoes.length - 1) {
                                buf.append(", ");
                            }
                        }
                        var.put(FILTRO_ESTACAO, buf.toString());
                    }
                    if (coletas != null) {
                        buf.delete(0,  buf.length());
                        for (int i = 0; i < coletas.length; i++) {
                            buf.append(coletas[i]);
                            if (i < coletas.length - 1) {
                                buf.append(", ");
                            }
                        }
                        var.put(FILTRO_COLETA, buf.toString());
                    }
                    // The background is set to white only for the exported 1024x768 image and then
                    // restored, so the on-screen chart keeps its own background.
                    Paint bgColor = chart.getBackgroundPaint();
                    chart.setBackgroundPaint(Color.WHITE);
                    var.put(IMAGEM_GRAFICO, new Base64().encodeAsString(ImagemUtils.imageToByte(chart.createBufferedImage(1024, 768))));
                    chart.setBackgroundPaint(bgColor);
                    panelCentro.setLayout(new BorderLayout());
                    // Tab 0 holds the chart, and tab 1 holds an empty panel that becomes the
                    // parent of the report generator.
                    panelAbas.insertTab("Gráfico", null, new ChartPanel(chart, false, false, false, false, true), "Gráfico", 0);
                    panelAbas.insertTab("Relatório", null, new JPanel(), "Relatório", 1);
                    panelCentro.add(panelAbas, BorderLayout.CENTER);
                    //Pegando o relatório no banco de dados.
                    buf.delete(0,  buf.length());
                    // The report layout is read from relatoriosistema under this form's access
                    // code; if no row is found, the Relatório tab stays empty.
                    buf.append("select rel_xml from relatoriosistema where rel_codigo = ").append(getModuloAcesso());
                    rs = Conexao.executeQuery(st, buf.toString());
                    if(rs.next()){
                        Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                        gerador.setPai(((Container) panelAbas.getComponentAt(1)));
                        gerador.setPreVisualizar(true);
                        gerador.setZoomPreVisualizar(0.5f);
                        // Closing the preview clears the center panel and re-enables the query
                        // button, which was disabled at the start of consultarGrafico.
                        gerador.setAcaoFechar(new Runnable() {
                            @Override
                            public void run() {
                                panelCentro.removeAll();
                                panelCentro.repaint();
                                habilitaBotaoConsultar(true);
                            }
                        });
                        // The generator receives the stored XML, the full grid (including rows
                        // grouped into Outros) and the filter variables.
                        gerador.executar(rs.getString("rel_xml"), modelo, var);
                        panelAbas.repaint();
                        panelAbas.revalidate();
                        panelCentro.repaint();
                        panelCentro.revalidate();    
                    }
                } else {
                    // With no rows there is no chart or report; a warning is shown and the query
                    // button is enabled again.
                    Funcoes.mensagem(this, "Não há dados para imprimir.", JOptionPane.WARNING_MESSAGE);
                    habilitaBotaoConsultar(true);
                    panelCentro.repaint();
                }
                rs.close();
            } catch (SQLException ex) {
                // A database error is reported here, and execution continues on to close the
                // statement.
                ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "RequisicaoPorMedico");
            }
            Conexao.fecharStatement(st);
            setCursor(Cursor.getDefaultCursor());
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "RequisicaoPorMedico");
        }
    }

    /**
     * Método que retorna o seu código de acesso.
     * @return código interno.
     */
    public static long getModuloAcesso(){
        // Parsed as a long, so the leading zero is dropped and the value is 700500800;
        // consultarGrafico also uses it to pick the report layout row.
        return Long.parseLong("0700500800");
    }

    /**
     * Método que retorna o código do módulo de configuração.
     * @return código interno.
     */
    public static long getModuloConfigurar(){
        // Parsed the same way, giving 700500801.
        return Long.parseLong("0700500801");
    }

    @Override
    public void novo() {
        // Returns the screen to its empty state and lets the user query again.
        panelAbas.removeAll();
        panelCentro.removeAll();
        panelAbas.repaint();
        panelCentro.repaint();
        habilitaBotaoConsultar(true);
    }
}
