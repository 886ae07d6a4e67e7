/*
 * Counts distinct patients per company for the default branch and shows the result as a pie chart
 * tab plus a report tab. The constructor registers the company, insurer, date and grouping filters
 * and adds this form as its own consult listener. consultarGrafico builds the SQL from those
 * filters and reads the result twice: first to get the total, then to fill the pie dataset and the
 * table model. It renders the chart to a Base64 image that is passed as a report variable, then
 * loads the report XML by the access module code. novo clears the panels and re-enables the query
 * button.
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

/**
 * <p>Classe <b>PacientesPorEmpresa </b></p>
 *
 * <p> Implementação da consulta de pacientes por empresa. </p>
 *
 */
public class PacientesPorEmpresa extends  FrmGraficoPadrao implements ConsultarGraficoListener {

    /**Código do filtro de empresa.**/
    private final String FILTRO_EMPRESA = "filtroEmpresa";

    /**Código do filtro de convenio.**/
    private final String FILTRO_CONVENIO = "filtroConvenio";
    
    /**Código do filtro de início.**/
    private final String FILTRO_DATA_INICIAL = "filtroDataInicial";

    /**Código do filtro de fim.**/
    private final String FILTRO_DATA_FINAL = "filtroDataFinal";
    
    /**Código do filtro de agrupar abaixo de um.**/
    private final String FILTRO_AGRUPAR_ABAIXO_UM = "filtroAgruparAbaixoUm";
    
    /**Código da variável que guarda a imagem em base 64 do gráfico**/
    private final String IMAGEM_GRAFICO = "imagemGrafico";
    
    /** Lista dos campos da tabela **/
    protected static final String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[]{"contagem", "codigoEmpresa", "fantasiaEmpresa"});

    /**
     * <p><b>Construtor padrão</b></p>
     *
     */
    public PacientesPorEmpresa() {
        super();
        // Runs after super(), so the description bar is built on the fully initialised base form.
        montaBarraDescricao("Pacientes por empresa", "Gráfico de pacientes por empresa", "consultas/grafico_pac_empresa.jpg");
        adicionaConsultaListener(this);

        // The company lookup shows only active entities of type E in the default branch; column 0
        // (the code) is what getSelecionadosFiltro(..., 0) later returns.
        adicionaItemFiltro(FILTRO_EMPRESA, "Empresa", "entidade", "fil_codigo = " + Variaveis.filialPadrao + " and ent_tipo = '" + "E" + "' and ent_inativo = false", 1,
                                            new String[]{"ent_codigo", "ent_fantasia"}, new String[]{"Código", "Fantasia"}, new int[]{70, 0});
        // The insurer lookup is restricted to the default branch; its code column is what goes
        // into the con_codigo IN list.
        adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios", "fil_codigo = " + Variaveis.filialPadrao, 1,
                                            new String[]{"con_codigo", "con_fantasia"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        // The filter keys double as keys in the report variable map built in consultarGrafico, so
        // renaming one changes what the report receives.
        adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
        adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");
        adicionaFiltroCheck(FILTRO_AGRUPAR_ABAIXO_UM, "Agrupar abaixo de 1%", true);
        // Declares imagemGrafico as a report variable; consultarGrafico fills it with the Base64
        // chart image.
        adicionaNomeVariavel(IMAGEM_GRAFICO);
        // Called only after every filter and variable is registered.
        montaTela();
        setModuloConfigurar(getModuloConfigurar());
        setModuloAcesso(getModuloAcesso());
        // The same campos array drives the table model columns and the rs.getObject lookups, so
        // each name must match a column alias in the query.
        setCamposConfigurador(campos);
    }

    /**
     * <p><b>Método consultarGrafico</b></p>
     *
     * <p>Gera o gráfico de pacientes em um certo período.</p>
     *
     */
    @Override
    public void consultarGrafico() {
        // Sum of all group counts; it is the denominator for each company's share and the figure
        // shown in the subtitle.
        int total = 0;
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // The button is turned back on only by the report close action, the no-data branch or
        // novo.
        habilitaBotaoConsultar(false);
        
        try {
            // count(distinct pac_codigo) counts each patient once per group. The branch columns
            // are selected so the report can print the branch header.
            StringBuilder buf = new StringBuilder("select count(distinct a.pac_codigo) as contagem, b.ent_codigo as codigoEmpresa, b.ent_fantasia as fantasiaEmpresa, ");
            buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
            buf.append("from paciente a ");
            // A left join, but the where clause below requires ent_codempresa is not null, so
            // patients without a company never appear.
            buf.append("left join entidade b on a.fil_codigo = b.fil_codigo and a.ent_codempresa = b.ent_codigo ");
            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
            buf.append("where a.fil_codigo = ").append(Variaveis.filialPadrao).append(" and a.ent_codempresa is not null ");

            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
                // Each date bound is optional and written as an MM/dd/yyyy literal. Casting
                // pac_datahora to date makes the end date include its whole day.
                buf.append(" and cast(a.pac_datahora as date) >= '").append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INICIAL))).append("'");
            }

            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
                buf.append(" and cast(a.pac_datahora as date) <= '").append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_FINAL))).append("'");
            }

            // A null result means no company restriction. The selected codes are appended into the
            // IN list as they are.
            String[] indicacao = getSelecionadosFiltro(FILTRO_EMPRESA, 0);

            if (indicacao != null) {
                buf.append(" and a.ent_codempresa in (");

                // Puts a comma between items but none after the last; for example {"3","7"} gives
                // "in (3, 7)".
                for (int i = 0; i < indicacao.length; i++) {
                    buf.append(indicacao[i]);

                    if (i < indicacao.length - 1) {
                        buf.append(", ");
                    }
                }

                buf.append(")");
            }
            
            String[] convenios = getSelecionadosFiltro(FILTRO_CONVENIO, 0);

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

            // Every non-aggregated selected column must be grouped, hence the branch fields from
            // Constantes.CAMPOS_FILIAL after company name and code.
            buf.append(" group by b.ent_fantasia, b.ent_codigo,  ").append(StringUtil.arrayParaString(Constantes.CAMPOS_FILIAL));
            buf.append(" order by b.ent_fantasia ");

            Statement st = Conexao.getStatement();

            // Clears the previous chart and report before querying, so a no-data result leaves the
            // area empty.
            panelAbas.removeAll();
            panelCentro.removeAll();

            try {
                ResultSet rs = Conexao.executeQuery(st, buf.toString());

                // First pass only sums contagem, because the total must be known before any share
                // can be computed.
                if (rs.next()) {
                    do {
                        total += rs.getInt("contagem");
                    } while (rs.next());

                    int outros = 0;

                    DefaultPieDataset pie = new DefaultPieDataset();
                    ModeloGridTable modelo = new ModeloGridTable(campos);
                    // Rewinds for the second pass; under JDBC, first() requires a scrollable
                    // ResultSet from Conexao.getStatement.
                    rs.first();

                    do {
                        // Integer division truncates the share. For example, with a total of 500,
                        // a count of 4 gives 400/500 = 0 and goes into Outros, while a count of 5
                        // gives 1 and gets its own slice. The table still gets every row.
                        if (getFiltroCheck(FILTRO_AGRUPAR_ABAIXO_UM) && (rs.getInt("contagem") * 100 / total) < 1) {
                            outros += rs.getInt("contagem");
                        } else {
                            pie.setValue(rs.getString("fantasiaEmpresa"), rs.getInt("contagem"));
                        }
                        
                        // Builds the table row in campos order, whatever the grouping choice.
                        Object[] o = new Object[campos.length];
                        
                        for (int i = 0; i < campos.length; i++) {
                            o[i] = rs.getObject(campos[i]);
                        }
                        
                        modelo.addLine(o);
                    } while (rs.next());

                    // The Outros slice appears only when grouping is on and at least one company
                    // was folded into it.
                    if (getFiltroCheck(FILTRO_AGRUPAR_ABAIXO_UM) && outros > 0) {
                        pie.setValue("Outros", outros);
                    }

                    NumberFormat nf = NumberFormat.getNumberInstance();
                    NumberFormat nfp = NumberFormat.getPercentInstance();
                    nfp.setMinimumFractionDigits(0);
                    nfp.setMaximumFractionDigits(2);

                    PiePlot plot = new PiePlot(pie);

                    // The label shows {0} name, {1} count and {2} percentage, with up to two
                    // decimals.
                    StandardPieItemLabelGenerator labels = new StandardPieItemLabelGenerator("{0}: ({1}) {2}", nf, nfp);
                    plot.setLabelGenerator(labels);
                    plot.setLabelFont(getFonteLegenda());

                    JFreeChart chart = new JFreeChart("Pacientes por empresa", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
                    TextTitle subtitulo = new TextTitle("Total de pacientes: " + total, TextTitle.DEFAULT_FONT, HorizontalAlignment.CENTER);
                    chart.addSubtitle(subtitulo);

                    // Holds only the filters that have values, plus the chart image, for the
                    // report generator.
                    Map<String, Object> var = new HashMap<>();
                    
                    if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
                        var.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
                    }

                    if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
                        var.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
                    }
                    
                    if (convenios != null) {
                        // Reuses buf to turn the selected codes into a comma list for the report,
                        // in the same format as the IN clause.
                        buf.delete(0, buf.length());
                        for (int i = 0; i < convenios.length; i++) {
                            buf.append(convenios[i]);

                            if (i < convenios.length - 1) {
                                buf.append(", ");
                            }
                        }
                        var.put(FILTRO_CONVENIO, buf.toString());
                    }

                    if (indicacao != null) {
                        buf.delete(0, buf.length());
                        for (int i = 0; i < indicacao.length; i++) {
                            buf.append(indicacao[i]);

                            if (i < indicacao.length - 1) {
                                buf.append(", ");
                            }
                        }
                        
                        var.put(FILTRO_EMPRESA, buf.toString());
                    }

                    Paint bgColor = chart.getBackgroundPaint();
                    // The background is set to white only while the 1024x768 image is rendered,
                    // then restored so the on-screen chart keeps its own paint.
                    chart.setBackgroundPaint(Color.WHITE);

                    var.put(IMAGEM_GRAFICO, new Base64().encodeAsString(ImagemUtils.imageToByte(chart.createBufferedImage(1024, 768))));

                    chart.setBackgroundPaint(bgColor);

                    panelCentro.setLayout(new BorderLayout());
                    // Tab 0 holds the chart. Tab 1 is an empty JPanel that becomes the report's
                    // parent through getComponentAt(1).
                    panelAbas.insertTab("Gráfico", null, new ChartPanel(chart, false, false, false, false, true), "Gráfico", 0);
                    panelAbas.insertTab("Relatório", null, new JPanel(), "Relatório", 1);
                    panelCentro.add(panelAbas, BorderLayout.CENTER);

                    buf.delete(0, buf.length());
                    // The report layout is looked up by the access module code. Running it on the
                    // same Statement closes the earlier ResultSet under JDBC.
                    buf.append("select rel_xml from relatoriosistema where rel_codigo = ").append(getModuloAcesso());
                    rs = Conexao.executeQuery(st, buf.toString());

                    if (rs.next()) {
                        // The printer comes from a local parameter; the report opens as a preview
                        // at 50% zoom.
                        Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                        gerador.setPai((Container) panelAbas.getComponentAt(1));
                        gerador.setPreVisualizar(true);
                        gerador.setZoomPreVisualizar(0.5F);
                        // On close, the central panel is cleared and the query button re-enabled.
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
                    // The empty result takes this branch; the button is re-enabled here because no
                    // report will close.
                    Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                    habilitaBotaoConsultar(true);
                    panelCentro.repaint();
                }

                rs.close();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), this.getClass().getSimpleName());
            }

            // Reached even after an SQLException, because the inner catch handles it; an exception
            // while building the SQL skips it.
            Conexao.fecharStatement(st);
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), this.getClass().getSimpleName());
        }

        // Runs after either catch, so the wait cursor is always cleared.
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * <p><b>Método getModuloAcesso</b></p>
     *
     * <p>Retorna o código do módulo deste formulário.</p>
     *
     * @return código do módulo deste formulário
     */
    public static long getModuloAcesso() {
        // Parsed to long, so the leading zero is not part of the value. The same code serves as
        // access module and as rel_codigo for the report XML.
        return Long.parseLong("0700501100");
    }

    public static long getModuloConfigurar() {
        // Configuration module code, passed to setModuloConfigurar in the constructor.
        return Long.parseLong("0700501101");
    }

    @Override
    public void novo() {
        // Discards the chart and report tabs and re-enables the query button for a new query.
        panelAbas.removeAll();
        panelCentro.removeAll();
        panelAbas.repaint();
        panelCentro.repaint();
        habilitaBotaoConsultar(true);
    }
}
