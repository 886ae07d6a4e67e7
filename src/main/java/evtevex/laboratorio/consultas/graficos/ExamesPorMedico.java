/*
 * Builds a bar chart and a printed report of exam counts per doctor for the branch in
 * Variaveis.filialPadrao. The constructor registers the filters and the report image variable on
 * the inherited screen, then calls montaTela. It also registers this object as the query listener,
 * so that consultarGrafico runs the search. consultarGrafico builds a parameterised SQL query from
 * the filter selections and reads the result twice: the first pass sums the grand total, and the
 * second fills the chart dataset and the grid model. It then renders the chart into a base64
 * image, loads the report XML from relatoriosistema by the access module code, and runs Gerador
 * inside the "Relatório" tab. novo clears both panels and enables the query button again.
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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

/**
 * Gráfico de barras da quantidade de exames por médico na filial padrão; cada exame não excluído
 * conta uma vez para o médico da requisição.
 */
public class ExamesPorMedico extends FrmGraficoPadrao implements ConsultarGraficoListener {
    /**
     * These keys serve both to register and read the filters and as the variable names placed in
     * the report map built in consultarGrafico.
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
     * Registered through adicionaNomeVariavel and filled with the chart image, as base64 text,
     * before the report runs.
     */
    private final String IMAGEM_GRAFICO = "imagemGrafico";
    //Campos do Configurador.
    protected static final String[] campos = ArraysUtil.concatenar(
            Constantes.CAMPOS_FILIAL, new String[]{ "contagem",
                "codigoMedico", "nomeMedico", "conselhoMedico", "ufMedico", "crmMedico"});
    /**
     * Construtor da classe.
     */
    public ExamesPorMedico() {
        montaBarraDescricao("Exames por médico",
                "Gráfico de exames por médico",
                "consultas/cons_exames_por_medico.jpg");
        // The médico filter reads columns 0, 1 and 2 (conselho, CRM, UF) from its selections, and
        // consultarGrafico reads them back by those indexes. The médico and coleta lists are
        // limited to the default branch; the estação list is not.
        adicionaConsultaListener(this);
        //Filtros.
        adicionaItemFiltroAvancado(FILTRO_MEDICO, "Médico", "medico", "fil_codigo = " + Variaveis.filialPadrao, 4,
                new String[]{"med_conselho", "med_crm","med_uf","med_nome"},
                new String[]{"Conselho", "Código","UF","Nome"}, new int[]{70,70,40,0},false, new int[]{0,1,2});
        adicionaItemFiltro(FILTRO_ESTACAO, "Estação", "estacoes", "", 1,
                new String[]{"est_codigo", "est_descricao"},
                new String[]{"Código", "Descrição"}, new int[]{70,0});
        adicionaItemFiltro(FILTRO_COLETA, "Coleta", "coletas", "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"col_codigo", "col_descricao"},
                new String[]{"Código", "Descrição"}, new int[]{70,0});
        adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
        adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");
        adicionaFiltroCheck(FILTRO_REALIZADOS, "Somente realizados", false);
        adicionaFiltroCheck(FILTRO_LEGENDA, "Exibe legenda no gráfico", false);
        // This is the only check box that starts ticked, so small doctors are folded into "Outros"
        // unless the user clears it.
        adicionaFiltroCheck(FILTRO_AGRUPAR_ABAIXO_UM, "Agrupar abaixo de 1%", true);
        //Dados para relatório.
        adicionaNomeVariavel(IMAGEM_GRAFICO);
        montaTela();
        setModuloConfigurar(getModuloConfigurar());
        setModuloAcesso(getModuloAcesso());
        setCamposConfigurador(campos);
    }

    /**
     * Acrescenta " and coluna in (?, ?...)" e guarda os valores na lista de parâmetros.
     */
    private static void filtroLista(StringBuilder buf, List<Object> parametros, String coluna, String[] valores) {
        // Example: valores {"1", "3"} appends " and col in (?, ?)" and adds "1" and "3" to
        // parametros, keeping the placeholders and the values in the same order.
        buf.append(" and ").append(coluna).append(" in (");
        for (int i = 0; i < valores.length; i++) {
            buf.append(i > 0 ? ", ?" : "?");
            parametros.add(valores[i]);
        }
        buf.append(")");
    }

    /**
     * Nome do médico da linha; usa o código quando o médico não tem cadastro.
     */
    private static String nomeMedico(ResultSet rs) throws SQLException {
        // The medico table is left-joined, so the name is null when no cadastro matches. The
        // concatenated code is used instead, and "" is returned when both are null.
        String nome = rs.getString("nomeMedico");
        if (nome == null) {
            nome = rs.getString("codigoMedico");
        }
        return nome != null ? nome : "";
    }

    @Override
    public void consultarGrafico() {
        // Soma da contagem de todas as linhas: base do agrupamento abaixo de 1% e do subtítulo.
        int total = 0;
        // The wait cursor is reset at the end of the outer try. The button is enabled again only
        // by the no-data branch, the report's close action or novo.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        habilitaBotaoConsultar(false);
        try {
            List<Object> parametros = new ArrayList<Object>();
            // Cada exame não excluído da requisição conta uma vez para o médico da requisição.
            StringBuilder buf = new StringBuilder(
                    "select count(c.exa_codigo) as contagem, a.med_conselho ||a.med_crm|| a.med_uf as codigoMedico, b.med_nome as nomeMedico, ").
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
                    append("join examerequisicao c on a.fil_codigo = c.fil_codigo and a.req_codigo = c.req_codigo ").
                    append("where a.fil_codigo = ? ").
                    append(" and a.req_excluida = false ").
                    append(" and (c.exr_excluido = false or c.exr_excluido is null) ");
            // This value fills the first placeholder (a.fil_codigo = ?). Every later filter
            // appends its own placeholders and values in the same order. A non-numeric
            // filialPadrao throws NumberFormatException here, which the outer catch reports.
            parametros.add(Integer.valueOf(Variaveis.filialPadrao));
            //Filtro por data inicial.
            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
                // Both date bounds are inclusive, and each is added only when verificaData accepts
                // the typed text, so a blank field leaves that side open.
                buf.append(" and a.req_data >= ?");
                parametros.add(new java.sql.Date(Funcoes.stringToDate(getFiltroData(FILTRO_DATA_INICIAL)).getTime()));
            }
            //Filtro por data final.
            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
                buf.append(" and a.req_data <= ?");
                parametros.add(new java.sql.Date(Funcoes.stringToDate(getFiltroData(FILTRO_DATA_FINAL)).getTime()));
            }
            //Filtro por somente realizados.
            if (getFiltroCheck(FILTRO_REALIZADOS)) {
                // Rows whose situation is null or one of the listed codes are excluded, so only
                // exams past those states are counted.
                buf.append(" and c.exr_situacao not in ('T', 'A', 'F', 'R', '', ' ') and c.exr_situacao is not null ");
            }
            //Filtro por médico
            String[] conselho = getSelecionadosFiltroAvancado(FILTRO_MEDICO,0);
            String[] crm = getSelecionadosFiltroAvancado(FILTRO_MEDICO,1);
            String[] uf = getSelecionadosFiltroAvancado(FILTRO_MEDICO,2);
            // The SQL filter applies only when all three arrays are present and the count does not
            // exceed the configured maximum; otherwise every doctor is counted. Example: two
            // selections append " and ((...) or (...))" and add six values in conselho, CRM, UF
            // order.
            if(conselho != null && crm != null && uf != null && crm.length <= ParametrosGerais.getQuantidadeMaximoFiltroAvancado()){
                buf.append(" and (");
                for (int i = 0; i < crm.length; i++) {
                    buf.append("(a.med_conselho = ? and a.med_crm = ? and a.med_uf = ?)");
                    parametros.add(conselho[i]);
                    parametros.add(crm[i]);
                    parametros.add(uf[i]);
                    if(i < crm.length - 1){
                        buf.append(" or ");
                    }
                }
                buf.append(")");
            }
            //Filtro por estacao
            String[] estacoes = getSelecionadosFiltro(FILTRO_ESTACAO,0);
            if (estacoes != null) {
                // The selected codes arrive as strings, so the column is cast to text to compare
                // with them.
                filtroLista(buf, parametros, "cast(a.est_codigo as text)", estacoes);
            }
            //Filtro por coleta.
            String[] coletas = getSelecionadosFiltro(FILTRO_COLETA,0);
            if (coletas != null) {
                filtroLista(buf, parametros, "cast(a.col_codigo as text)", coletas);
            }
            // The branch columns are in the group by because the select returns them alongside the
            // count.
            buf.append(" group by b.med_nome, codigoMedico, a.med_conselho,a.med_crm,a.med_uf, ").
                    append(StringUtil.arrayParaString(Constantes.CAMPOS_FILIAL));
            PreparedStatement ps = Conexao.getPreparedStatement(buf.toString());
            // JDBC indexes start at 1, so list position i fills placeholder i + 1.
            for (int i = 0; i < parametros.size(); i++) {
                ps.setObject(i + 1, parametros.get(i));
            }
            // The previous result is removed before querying, so an error leaves the area empty
            // rather than stale.
            panelAbas.removeAll();
            panelCentro.removeAll();
            try {
                ResultSet rs = Conexao.executeQuery(ps);
                int qtdeTotal = 0;
                // First pass: sums every row's count into total, because each row's percentage
                // needs the grand total. rs.first() below rewinds for the second pass, which needs
                // a result set that can move backwards.
                if (rs.next()) {
                    do {
                        total += rs.getInt("contagem");
                    } while (rs.next());
                    int outros = 0;
                    DefaultCategoryDataset dataset = new DefaultCategoryDataset();
                    ModeloGridTable modelo = new ModeloGridTable(campos);
                    rs.first();
                    do {
                        // The percentage uses integer division. With total 250, a count of 2 gives
                        // 200 / 250 = 0 and goes to outros, while a count of 3 gives 1 and keeps
                        // its own bar. Grouped rows are still added to the grid model, so the
                        // report lists every doctor.
                        if (getFiltroCheck(FILTRO_AGRUPAR_ABAIXO_UM) && (((rs.getInt("contagem") * 100) / total) < 1)) {
                            outros += rs.getInt("contagem");
                        } else {
                            // With the legend, each doctor is a series in the single category "a",
                            // so names appear in the legend. Without it, one unnamed series uses
                            // the doctors as axis categories.
                            if (getFiltroCheck(FILTRO_LEGENDA)) {
                                dataset.addValue(rs.getInt("contagem"), nomeMedico(rs), "a");
                            } else {
                                dataset.addValue(rs.getInt("contagem"), "", nomeMedico(rs));
                            }
                        }
                        // Values are read by the names in campos, which must match the query
                        // aliases and the model's columns.
                        Object[] o = new Object[campos.length];
                        for (int i = 0; i < campos.length; i++) {
                            o[i] = rs.getObject(campos[i]);                            
                        }
                        modelo.addLine(o);
                    } while (rs.next());
                    // The "Outros" bar is added only when at least one row was grouped, and it
                    // uses the same series and category layout as the doctors.
                    if(getFiltroCheck(FILTRO_AGRUPAR_ABAIXO_UM) && outros > 0){
                        if (getFiltroCheck(FILTRO_LEGENDA)) {
                            dataset.addValue(outros, "Outros",  "a");
                        } else {
                            dataset.addValue(outros, "", "Outros");
                        }
                    }
                    // The legend flag follows the filter; tooltips and URLs are always on.
                    JFreeChart chart = ChartFactory.createBarChart(
                            "Exames por médico", "Médicos",
                            "Exames", dataset, PlotOrientation.VERTICAL,
                            getFiltroCheck(FILTRO_LEGENDA), true, true);
                    // The subtitle shows the total over all rows, including those folded into
                    // "Outros".
                    TextTitle subtitulo = new TextTitle("Total de exames: " + total,
                            TextTitle.DEFAULT_FONT, HorizontalAlignment.CENTER);
                    chart.addSubtitle(subtitulo);
                    CategoryPlot plot = (CategoryPlot) chart.getPlot();
                    plot.getRenderer().setBaseItemLabelsVisible(true);
                    plot.getRenderer().setLabelGenerator(new StandardCategoryLabelGenerator());
                    plot.getRenderer().setItemLabelFont(getFonteLegenda());
                    // The report variables are keyed by the filter names; each date is included
                    // only if it was valid.
                    Map<String,Object> var = new HashMap<String,Object>();
                    if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
                        var.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
                    }
                    if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
                        var.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
                    }
                    var.put(FILTRO_REALIZADOS, getFiltroCheck(FILTRO_REALIZADOS));
                    // buf is reused to build readable filter text. Example: conselho "CRM", crm
                    // "10", uf "PR" gives "CRM: 10(PR)". This text lists the selection even when
                    // the SQL skipped the doctor filter for exceeding the maximum.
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
                    // The image is rendered at 1024x768 on a white background, and the original
                    // paint is restored so the on-screen chart keeps its look.
                    Paint bgColor = chart.getBackgroundPaint();
                    chart.setBackgroundPaint(Color.WHITE);
                    var.put(IMAGEM_GRAFICO, new Base64().encodeAsString(ImagemUtils.imageToByte(chart.createBufferedImage(1024, 768))));
                    chart.setBackgroundPaint(bgColor);
                    panelCentro.setLayout(new BorderLayout());
                    // The empty panel in tab 1 becomes the parent that Gerador draws the report
                    // preview into (getComponentAt(1)).
                    panelAbas.insertTab("Gráfico", null, new ChartPanel(chart, false, false, false, false, true), "Gráfico", 0);
                    panelAbas.insertTab("Relatório", null, new JPanel(), "Relatório", 1);
                    panelCentro.add(panelAbas, BorderLayout.CENTER);
                    //Pegando o relatório no banco de dados.
                    buf.delete(0,  buf.length());
                    // The report layout is stored under the access module code. With no row, the
                    // chart tab is shown but no report is generated.
                    PreparedStatement psRelatorio = Conexao.getPreparedStatement("select rel_xml from relatoriosistema where rel_codigo = ?");
                    psRelatorio.setLong(1, getModuloAcesso());
                    rs = Conexao.executeQuery(psRelatorio);
                    if(rs.next()){
                        Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                        gerador.setPai(((Container) panelAbas.getComponentAt(1)));
                        gerador.setPreVisualizar(true);
                        gerador.setZoomPreVisualizar(0.5f);
                        // Closing the preview clears the result area and enables the query button
                        // again.
                        gerador.setAcaoFechar(new Runnable() {
                            @Override
                            public void run() {
                                panelCentro.removeAll();
                                panelCentro.repaint();
                                habilitaBotaoConsultar(true);
                            }
                        });
                        gerador.executar(rs.getString("rel_xml"), modelo, var);
                        Conexao.fecharStatement(psRelatorio);
                        panelAbas.repaint();
                        panelAbas.revalidate();
                        panelCentro.repaint();
                        panelCentro.revalidate();    
                    }
                } else {
                    // No rows matched: a warning is shown, no tabs are added, and the button is
                    // enabled again.
                    Funcoes.mensagem(this, "Não há dados para imprimir.", JOptionPane.WARNING_MESSAGE);
                    habilitaBotaoConsultar(true);
                    panelCentro.repaint();
                }
                // By this point rs may refer to the report-layout result set, since it was
                // reassigned above.
                rs.close();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "ExamesPorMedico");
            }
            Conexao.fecharStatement(ps);
            setCursor(Cursor.getDefaultCursor());
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ExamesPorMedico");
        }
    }

    /**
     * Método que retorna o seu código de acesso.
     * @return código interno.
     */
    public static long getModuloAcesso(){
        // Logo após Requisições por médico (0700500800).
        return Long.parseLong("0700500900");
    }

    /**
     * Método que retorna o código do módulo de configuração.
     * @return código interno.
     */
    public static long getModuloConfigurar(){
        // Um acima do código de acesso.
        return Long.parseLong("0700500901");
    }

    /**
     * Clears any chart or report and enables a new query.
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
