/*
 * Builds a line chart and a printed report of how many requisitions each collection point had per
 * month, for the default branch and the chosen period. The constructor registers the filters and
 * screen. consultarGrafico first validates the filters, then builds one grouped SQL query and
 * reads its result twice: once to sum the grand total, and once to fill both a sortable list for
 * the chart and a table model for the report. The chart is shown in the first tab. A base64 copy
 * of it goes with the filter values into the report generator, which renders into the second tab.
 */
package evtevex.laboratorio.consultas.graficos;

import evtevex.comum.Conexao;
import evtevex.comum.ConstantesGerais;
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
import java.awt.Rectangle;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.commons.codec.binary.Base64;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.labels.StandardCategoryLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.category.DefaultCategoryItemRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.ui.HorizontalAlignment;
import org.jfree.ui.TextAnchor;

public class AcumuladoColetaExame extends FrmGraficoPadrao {
    
    /**
     * These keys name the filters on screen and are reused as the keys of the variable map sent to
     * the report.
     */
    private final String FILTRO_COLETA = "filtroColeta";
    private final String FILTRO_CONVENIO = "filtroConvenio";
    private final String FILTRO_MES_INICIAL = "filtroMesInicial";
    private final String FILTRO_ANO_INICIAL = "filtroAnoInicial";
    private final String FILTRO_MES_FINAL = "filtroMesFinal";
    private final String FILTRO_ANO_FINAL = "filtroAnoFinal";
    private final String FILTRO_REALIZADOS = "filtroRealizados";
    private final String IMAGEM_GRAFICO = "imagemGrafico";
    
    /**
     * Each entry must match a column alias in the query, because every result row is copied into
     * the table model by these names.
     */
    protected static final String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL,
            new String[]{ "qtdeRequisicoes", "qtdeExames", "codigoColeta", "descricaoColeta", "ano", "mes" });
    
    public AcumuladoColetaExame() {
        montaBarraDescricao("Exames por coleta", //Descrição
                "Gráfico dos exames acumulados agrupados por coleta",   //Longa
                "consultas/grafico_acumulado_coleta.jpg"); //icone da barra
        adicionaConsultaListener(this); //adiciona ouvinte para execução da consulta
        // The convênio and coleta pick lists show only rows whose fil_codigo is the default
        // branch, the same branch the query later restricts to.
        adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"con_codigo", "con_fantasia"}, new String[]{"Código", "Descrição"}, new int[]{70, 0}); //itens do filtro
        adicionaItemFiltro(FILTRO_COLETA, "Coleta", "coletas", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"col_codigo", "col_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0}); //itens do filtro
        adicionaFiltroCombo(FILTRO_MES_INICIAL, "Mês inicial:", ConstantesGerais.MESES_ANO, 0);
        adicionaFiltroNumero(FILTRO_ANO_INICIAL, "Ano inicial:", 4);
        adicionaFiltroCombo(FILTRO_MES_FINAL, "Mês final:", ConstantesGerais.MESES_ANO, 0);
        adicionaFiltroNumero(FILTRO_ANO_FINAL, "Ano final:", 4);
        adicionaFiltroCheck(FILTRO_REALIZADOS, "Somente realizados", false);
        // Registers the report variable name under which consultarGrafico stores the base64 chart
        // image.
        adicionaNomeVariavel(IMAGEM_GRAFICO);
        montaTela(); //monta a tela
        setModuloConfigurar(getModuloConfigurar());
        setModuloAcesso(getModuloAcesso());
        setCamposConfigurador(campos);
    }
    
    @Override
    public void consultarGrafico(){
        int total = 0;
        
        // The query runs only when at least one of the two pick lists has a selection, because
        // this test rejects only the case where both are empty.
        if(getSelecionadosFiltro(FILTRO_COLETA, 0) == null && getSelecionadosFiltro(FILTRO_CONVENIO, 0) == null){
            Funcoes.mensagem(this, "O filtro deve conter ao menos uma coleta e um convênio", JOptionPane.WARNING_MESSAGE);
            return;
        }else if(Funcoes.textoVazio(getFiltroNumero(FILTRO_ANO_INICIAL))){
            Funcoes.mensagem(this, "O ano inicial deve ser informado.", JOptionPane.WARNING_MESSAGE);
            return;
        }else if(Funcoes.textoVazio(getFiltroNumero(FILTRO_ANO_FINAL))){
            Funcoes.mensagem(this, "O ano final deve ser informado.", JOptionPane.WARNING_MESSAGE);
            return;
        }else if(Integer.parseInt(getFiltroNumero(FILTRO_ANO_INICIAL)) > Integer.parseInt(getFiltroNumero(FILTRO_ANO_FINAL))){
            Funcoes.mensagem(this, "A data inicial é posterior à data final.", JOptionPane.WARNING_MESSAGE);
            return;
        }else if(Integer.parseInt(getFiltroNumero(FILTRO_ANO_INICIAL)) == Integer.parseInt(getFiltroNumero(FILTRO_ANO_FINAL))){
            // Within one year, months are compared by their position in
            // ConstantesGerais.MESES_ANO. For example, positions 4 then 2 are rejected as
            // reversed, and 3 then 3 is rejected as equal, so a period must span at least two
            // months.
            if(ArraysUtil.indice(ConstantesGerais.MESES_ANO, getFiltroCombo(FILTRO_MES_INICIAL)) > ArraysUtil.indice(ConstantesGerais.MESES_ANO, getFiltroCombo(FILTRO_MES_FINAL))){
                Funcoes.mensagem(this, "A data inicial é posterior à data final.", JOptionPane.WARNING_MESSAGE);
                return;
            }else if(ArraysUtil.indice(ConstantesGerais.MESES_ANO, getFiltroCombo(FILTRO_MES_INICIAL)) == ArraysUtil.indice(ConstantesGerais.MESES_ANO, getFiltroCombo(FILTRO_MES_FINAL))){
                Funcoes.mensagem(this, "A data inicial é igual à data final.", JOptionPane.WARNING_MESSAGE);
                return;
            }
        }
        
        // The consult button stays disabled until the report's close action, novo(), the
        // empty-result branch, or a new screen re-enables it.
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)); //setCursor
        habilitaBotaoConsultar(false);
        
        try {
            StringBuilder buf = new StringBuilder("");
            // Rows are grouped by collection, year and month, so each row counts the distinct
            // requisitions and the exam lines for one collection in one month.
            buf.append(" select count(distinct a.req_codigo) as qtdeRequisicoes ");                                          //total de requisições
            buf.append("       ,count(b.exa_codigo) as qtdeExames ");                                                       //exames
            buf.append("       ,a.col_codigo as codigoColeta ");                                                            //codigo coleta
            buf.append("       ,c.col_descricao as descricaoColeta ");                                                      //descrição coleta
            buf.append("       ,extract(year from a.req_data) as ano ");                                                    //ano requisicao
            buf.append("       ,extract(month from a.req_data) as mes ");                                                   //mês requisição
            buf.append(" , ");
            // These branch columns must match Constantes.CAMPOS_FILIAL, which is also appended to
            // the group by clause and read back through campos.
            buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial "); //dados da filial
            buf.append("   from requisicao a ");                                                                            //da tabela requisição
            // The branch, city and neighbourhood tables are left joined, so a requisition still
            // counts when one of them has no matching row.
            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo "); //junção com filiais
            buf.append("   join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");        //junção com exames
            buf.append("   join coletas c on a.fil_codigo = c.fil_codigo and a.col_codigo = c.col_codigo ");                //junção com coletas
            buf.append("  where a.fil_codigo = ").append(Variaveis.filialPadrao);                                           //filial padrão
            // The start date is the year plus the month's position plus one, and always day 01.
            // For example, year 2023 with the third month (position 2) gives '2023-3-01'.
            buf.append("    and a.req_data >= '").append(getFiltroNumero(FILTRO_ANO_INICIAL)).append("-").append(ArraysUtil.indice(ConstantesGerais.MESES_ANO, getFiltroCombo(FILTRO_MES_INICIAL))+1).append("-01'");             //data inicial
            // The end date is built from the first day of the final month as dd/MM/yyyy, passed
            // through Funcoes.lastDayMonth, and formatted as yyyy-MM-dd.
            buf.append("    and a.req_data <= '").append(Funcoes.formataData("yyyy-MM-dd", Funcoes.lastDayMonth(Funcoes.getData("dd/MM/yyyy", "01/"+(ArraysUtil.indice(ConstantesGerais.MESES_ANO, getFiltroCombo(FILTRO_MES_FINAL))+1)+"/"+getFiltroNumero(FILTRO_ANO_FINAL))))).append("'");   //data final
            if(getFiltroCheck(FILTRO_REALIZADOS) ){
                // With "Somente realizados" checked, exam lines with situation T, A, F or R, with
                // an empty or single-space situation, or with a null situation are left out.
                buf.append("  and b.exr_situacao not in ('")                                                                      //exames 
                   .append("T").append("', '")
                   .append("A").append("', '")
                   .append("F").append("', '")
                   .append("R").append("', '', ' ') and b.exr_situacao is not null ");
            }
            // Convênio codes are written into the SQL text as they are, while collection codes are
            // bound as parameters below.
            String convenios[] = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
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
            // One ? placeholder is written per selected collection, so the parameter indexes 1..n
            // later match this array's order.
            String coletas[] = getSelecionadosFiltro(FILTRO_COLETA, 0);
            if (coletas != null) {
                buf.append(" and a.col_codigo in (");
                for (int i = 0; i < coletas.length; i++) {
                    buf.append("?");
                    if (i < coletas.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }
            buf.append("  and not a.req_excluida ");
            buf.append("  and not b.exr_excluido ");

            buf.append(" group by ");                                                                            
            // Grouping by the aliases ano and mes relies on the database accepting output-column
            // aliases in GROUP BY.
            buf.append(" a.col_codigo, c.col_descricao, ano, mes, ").append(StringUtil.arrayParaString(Constantes.CAMPOS_FILIAL));
            buf.append(" order by c.col_descricao ");
            
            Statement st = Conexao.getStatement();
            PreparedStatement ps = null;
            panelAbas.removeAll();
            panelCentro.removeAll();
            
            try {
                // A scroll-insensitive result set is needed because the rows are read a second
                // time after rs.first().
                ps = st.getConnection().prepareStatement(buf.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                // The collection codes are the only placeholders in the query, so the parameter
                // index is simply i + 1.
                if (coletas != null) {
                    for (int i = 0; i < coletas.length; i++) {
                        ps.setString(i + 1, coletas[i]);
                    }
                }
                ResultSet rs = ps.executeQuery();
                // The first pass only sums qtdeRequisicoes over every group row; this sum becomes
                // the "Total de requisições" subtitle.
                if (rs.next()) {                                                   //se houver itens
                    do {
                        total += rs.getInt("qtdeRequisicoes");                     //acumula o total
                    } while (rs.next());                                           //enquanto houver dados
                    ArrayList<DadosGrafico> dados = new ArrayList<DadosGrafico>(); //collection com os dados (que será ordenada)
                    DefaultCategoryDataset dataset = new DefaultCategoryDataset(); //coleção de dados do gráfico
                    ModeloGridTable modelo = new ModeloGridTable(campos);          //coleção de itens para a tabela
                    // Rewinds to the first row for the second pass; the do/while is safe because
                    // the first rs.next() already proved at least one row exists.
                    rs.first();                                                  //volta para o primeiro item
                    do{                                                            //para cada linha
                        DadosGrafico linha = new DadosGrafico();                   //objeto de transporte
                        linha.ano = rs.getInt("ano");                              //ano
                        linha.mes = rs.getInt("mes");                              //mes
                        linha.qtdeRequisicoes = rs.getInt("qtdeRequisicoes");     //seta a qtde
                        linha.descricaoColeta = rs.getString("descricaoColeta");  //seta a coleta
                        dados.add(linha);                                          //adiciona para ordenação
                        // The values are copied in campos order, so each report table row lines up
                        // with the column names given to ModeloGridTable.
                        Object[] o = new Object[campos.length];                    //colocado os dados
                        for (int i = 0; i < campos.length; i++) {                  //para cada campo
                            o[i] = rs.getObject(campos[i]);                        //pega o valor
                        }
                        modelo.addLine(o);                                        //adiciona para a tabela
                    }while(rs.next());
                    // Sorts by year, then month, which gives a chronological x axis.
                    // Collections.sort is stable, so rows of the same month keep the query's order
                    // by collection description.
                    Collections.sort(dados, new Comparator(){                      //ordena os dados
                        @Override
                        public int compare(Object o1, Object o2) {                 //comparador
                            if(o1 instanceof DadosGrafico && o2 instanceof DadosGrafico){
                                if(((DadosGrafico)o1).ano > ((DadosGrafico)o2).ano)
                                    return 1;
                                else if(((DadosGrafico)o1).ano.equals(((DadosGrafico)o2).ano)){
                                    if(((DadosGrafico)o1).mes > ((DadosGrafico)o2).mes)
                                        return 1;
                                    else if(((DadosGrafico)o1).mes.equals(((DadosGrafico)o2).mes))
                                        return 0;
                                    else
                                        return -1;
                                }
                                else
                                    return -1;
                            }
                            return 0;
                        }
                    });
                    // Each collection becomes a series and each month label such as "3/23" becomes
                    // a category. Categories appear in the order first added, which is why the
                    // list was sorted first.
                    for(DadosGrafico linha : dados){                             //para cada linha do grafico
                        dataset.addValue(linha.qtdeRequisicoes, linha.descricaoColeta, linha.toString());  //adiciona para o grafico
                    }                    
                    JFreeChart chart = ChartFactory.createLineChart("Exames Acumulados por Coleta", //titulo
                            "Unidades",                                          //label horizontal
                            "Requisições",                                      //label verical
                            dataset,                                             //dados                                          
                            PlotOrientation.VERTICAL,                            //eixos                                   
                            true,                                                //mostra legenda                         
                            true,                                                //informacoes                               
                            false);                                              //urls
                    chart.setBackgroundPaint(Color.white);                       //fundo do gráfico
                    // The subtitle shows the sum from the first pass, for example 40 + 25 = 65
                    // requisitions over two group rows.
                    TextTitle subtitulo = new TextTitle("Total de requisições: "+total, TextTitle.DEFAULT_FONT, HorizontalAlignment.CENTER);  //cria subtítulo   
                    chart.addSubtitle(subtitulo);                                      
                    DefaultCategoryItemRenderer renderer = new DefaultCategoryItemRenderer();
                    // Every series gets a 6x6 square marker centred on its point and small value
                    // labels placed to the right of the point.
                    for(int i = 0; i < dataset.getRowCount(); i++){
                    renderer.setSeriesShape(i, new Rectangle(-3, -3, 6, 6));
                    renderer.setSeriesItemLabelFont(i, TextTitle.DEFAULT_FONT.deriveFont(8f));
                    renderer.setSeriesPositiveItemLabelPosition(i, new ItemLabelPosition(
                        ItemLabelAnchor.OUTSIDE3, TextAnchor.HALF_ASCENT_LEFT));
                    }
                    CategoryPlot plot = chart.getCategoryPlot();
                    plot.setRenderer((CategoryItemRenderer) renderer);
                    plot.setBackgroundPaint(Color.lightGray);
                    plot.setRangeGridlinePaint(Color.white);
                    plot.getRenderer().setBaseItemLabelsVisible(true);
                    // The {2} pattern makes each point's label show its value, formatted by the
                    // default number format.
                    plot.getRenderer().setLabelGenerator(new StandardCategoryLabelGenerator("{2}", NumberFormat.getNumberInstance()));
                    plot.getRenderer().setItemLabelFont(this.getFonteLegenda());
                    // The filter values are passed to the report as they are shown on screen, such
                    // as the month name and the year text.
                    Map<String, Object> var = new HashMap<String, Object>();   //variáveis que serão enviadas para o relatório
                    var.put(FILTRO_MES_INICIAL, getFiltroCombo(FILTRO_MES_INICIAL));
                    var.put(FILTRO_ANO_INICIAL, getFiltroNumero(FILTRO_ANO_INICIAL));
                    var.put(FILTRO_MES_FINAL, getFiltroCombo(FILTRO_MES_FINAL));
                    var.put(FILTRO_ANO_FINAL, getFiltroNumero(FILTRO_ANO_FINAL));
                    var.put(FILTRO_REALIZADOS, getFiltroCheck(FILTRO_REALIZADOS));
                    // The query buffer is already in the prepared statement, so it is reused here
                    // to build a comma-separated list of the chosen codes for the report header.
                    if(convenios != null){
                        buf.delete(0, buf.length());
                        for(int i = 0; i < convenios.length; i++){
                            buf.append(convenios[i]);
                            if(i < convenios.length -1)
                                buf.append(", ");
                        }
                        var.put(FILTRO_CONVENIO, buf.toString());
                    }
                    if(coletas != null){
                        buf.delete(0, buf.length());
                        for(int i = 0; i < coletas.length; i++){
                            buf.append(coletas[i]);
                            if(i < coletas.length -1)
                                buf.append(", ");
                        }
                        var.put(FILTRO_COLETA, buf.toString());
                    }

                    // The plot background is switched to white only for the exported 1024x768
                    // image, and then restored, so the on-screen chart keeps its light gray
                    // background.
                    Paint bgColor = chart.getCategoryPlot().getBackgroundPaint();
                    chart.getCategoryPlot().setBackgroundPaint(Color.WHITE);
                    var.put(IMAGEM_GRAFICO, new Base64().encodeAsString(ImagemUtils.imageToByte(chart.createBufferedImage(1024, 768))));
                    chart.getCategoryPlot().setBackgroundPaint(bgColor);
                    
                    panelCentro.setLayout(new BorderLayout());                   //layout
                    // The chart goes in tab 0. Tab 1 starts as an empty panel, which the report
                    // generator later uses as its parent.
                    panelAbas.insertTab("Gráfico", null, new ChartPanel(chart, false, false, false, false, true), "Gráfico", 0);    //adiciona aba para o gráfico
                    panelAbas.insertTab("Relatório", null, new JPanel(), "Relatório", 1);    //adiciona aba para o relatório
                    panelCentro.add(panelAbas, BorderLayout.CENTER);             //adiciona o painel
                    buf.delete(0, buf.length());                                 //limpa o buffer
                    // The report layout is read from relatoriosistema using this screen's access
                    // code. If no row is found, the tabs are shown but no report is rendered.
                    buf.append("select rel_xml from relatoriosistema where rel_codigo = ");  //busca o xml do relatório
                    buf.append(this.getModuloAcesso());                                     //recebe o código do módulo de acesso
                    rs = Conexao.executeQuery(st, buf.toString());               //pega os dados
                    if (rs.next()) {                                             //se achou o código
                        // The printer is taken from the local parameter impressoraRelatorio, and
                        // the report is shown as a half-scale preview inside the Relatório tab.
                        Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                        gerador.setPai((Container)panelAbas.getComponentAt(1));            //setta o painel pai
                        gerador.setPreVisualizar(true);                          //pré visualizar o relatório
                        gerador.setZoomPreVisualizar(0.5f);
                        // When the preview is closed, the centre panel is cleared and querying is
                        // enabled again.
                        gerador.setAcaoFechar(new Runnable(){                   //ação ao sair do relatório
                            @Override
                            public void run() {
                                panelCentro.removeAll();
                                panelCentro.repaint();
                                habilitaBotaoConsultar(true);
                            }

                        });
                        // Gives the report the layout XML, the table model filled from the rows,
                        // and the variables, including the base64 chart image.
                        gerador.executar(rs.getString("rel_xml"), modelo, var);  //executa o gerador                         
                        panelAbas.repaint();
                        panelAbas.revalidate();
                        panelCentro.repaint();
                        panelCentro.revalidate();
                     }
                }else{
                    // With no rows, the button is re-enabled here at once, because no report is
                    // opened whose close action could do it.
                    Funcoes.mensagem(this, "Não há dados para imprimir.", JOptionPane.WARNING_MESSAGE);   //mensagem de erro
                    habilitaBotaoConsultar(true);
                    panelCentro.repaint();
                }
                rs.close();
            }catch(SQLException ex){
                // SQL errors are shown to the user; the finally block still closes the prepared
                // statement.
                ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "PercentualExameRealizado (275)");
            }finally{
                if (ps != null) {
                    ps.close();
                }
            }
            // The shared statement is closed, and the wait cursor reset, only after the inner
            // block has finished, whether or not it failed.
            Conexao.fecharStatement(st);
            setCursor(Cursor.getDefaultCursor());                            
            
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "PercentualExameRealizado (281)");
        }
    } 
    
    /**
     * Retorna o código de acesso para executar esta funcionalidade.
     * @return Código de acesso.
     */
    public static long getModuloAcesso() {
        // Parsing drops the leading zero, so this code is the number 700500700; it is used for
        // access control and for the relatoriosistema lookup.
        return Long.parseLong("0700500700");
    }
    
    public static long getModuloConfigurar() {
        return Long.parseLong("0700500701");
    }

    @Override
    public void novo() {
        // Clears both panels and re-enables querying, so a new query starts from an empty screen.
        panelAbas.removeAll();
        panelCentro.removeAll();
        panelAbas.repaint();
        panelCentro.repaint();
        habilitaBotaoConsultar(true);
    }
    
}
