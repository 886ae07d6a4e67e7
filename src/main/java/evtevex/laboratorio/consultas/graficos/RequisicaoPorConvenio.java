/*
 * Counts distinct requisitions per insurer code for the default branch and shows them as a pie
 * chart and a printable report. The constructor registers the filters and report variables.
 * consultarGrafico builds the SQL from the filter values and sums the per-insurer counts into a
 * total in a first pass over the rows. A second pass fills both the pie dataset and the table
 * model. It then encodes the chart as Base64 into the report variables and runs the report XML
 * stored under the access module code inside a second tab. novo clears those tabs so another query
 * can start.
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
 * Acts as its own query listener, so the base frame's consult action ends up in consultarGrafico.
 */
public class RequisicaoPorConvenio extends FrmGraficoPadrao implements ConsultarGraficoListener {

  /**
   * Each key names a filter and is reused as the variable name handed to the report, so renaming
   * one changes both.
   */
  private final String FILTRO_CONVENIO = "filtroConvenio";
  private final String FILTRO_ESTACAO = "filtroEstacao";
  private final String FILTRO_COLETA = "filtroColeta";
  private final String FILTRO_DATA_INICIAL = "filtroDataInicial";
  private final String FILTRO_DATA_FINAL = "filtroDataFinal";

  private final String IMAGEM_GRAFICO = "imagemGrafico";
  private final String FILTRO_REALIZADOS = "filtroRealizados";
  private final String FILTRO_AGRUPAR_ABAIXO_UM = "filtroAgruparAbaixoUm";

  /**
   * The names must match the SQL column aliases exactly, because each table cell is read with
   * rs.getObject(campos[i]); the branch fields come first, followed by the four chart fields.
   */
  protected static final String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL,
      new String[]{"contagem", "codigoConvenio", "fantasiaConvenio", "percentualRequisicao"});

  public RequisicaoPorConvenio() {
    this.montaBarraDescricao("Requisições por convênio", "Gráfico de requisições por convênio", "consultas/cons_grafico_req_convenio.jpg");

    super.adicionaConsultaListener(this);
    
    // Insurer and collection lists are limited to the default branch; the station list has no
    // restriction.
    adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"con_codigo", "con_fantasia"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
    adicionaItemFiltro(FILTRO_ESTACAO, "Estação", "estacoes", "", 1, new String[]{"est_codigo", "est_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
    adicionaItemFiltro(FILTRO_COLETA, "Coleta", "coletas", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"col_codigo", "col_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
    adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
    adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");
    adicionaFiltroCheck(FILTRO_REALIZADOS, "Somente realizados", false);
    // Grouping of small slices starts enabled and the "only performed" filter starts disabled.
    adicionaFiltroCheck(FILTRO_AGRUPAR_ABAIXO_UM, "Agrupar abaixo de 1%", true);
    
    // Registers the key under which the Base64 chart image is put into the report variables.
    adicionaNomeVariavel(IMAGEM_GRAFICO);
    
    montaTela();

    // Both codes come from the static getters below, so screen permissions and the report lookup
    // share the same numbers.
    setModuloConfigurar(getModuloConfigurar());
    setModuloAcesso(getModuloAcesso());
    setCamposConfigurador(campos);
  }

  /**
   * Disables the consult button while it runs; it is re-enabled on the no-data path, when the
   * report preview closes, or through novo.
   */
  public void consultarGrafico() {
    int total = 0;
    StringBuilder buf;
    ResultSet rs;

    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    super.habilitaBotaoConsultar(false);

    try {
      buf = new StringBuilder();
      // Distinct is needed because the join with examerequisicao yields one row per exam, and a
      // requisition with three exams would otherwise count three times.
      buf.append(" select count(distinct a.req_codigo) as contagem ");
      buf.append("       ,a.con_codigo as codigoConvenio ");
      buf.append("       ,b.con_fantasia as fantasiaConvenio ");
      // Placeholder column so the alias exists in the result; the real percentage is computed in
      // Java once the total is known.
      buf.append("       ,0.0 as percentualRequisicao, ");
      buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
      buf.append("   from requisicao a ");
      buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ");
      buf.append("left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
      buf.append("   left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo ");
      buf.append("   left join examerequisicao c on a.fil_codigo = c.fil_codigo and a.req_codigo = c.req_codigo ");
      buf.append("  where a.fil_codigo = ").append(Variaveis.filialPadrao);      
      buf.append("    and a.req_excluida = false ");

      // Each date bound is added only when the field holds a valid date, and is written as
      // MM/dd/yyyy inside quotes.
      if (Funcoes.verificaData(super.getFiltroData(FILTRO_DATA_INICIAL))) {
        buf.append("  and a.req_data >= '");
        buf.append(Funcoes.formataData("MM/dd/yyyy", super.getFiltroData(FILTRO_DATA_INICIAL)));
        buf.append("'");
      }

      if (Funcoes.verificaData(super.getFiltroData(FILTRO_DATA_FINAL))) {
        buf.append("  and a.req_data <= '");
        buf.append(Funcoes.formataData("MM/dd/yyyy", super.getFiltroData(FILTRO_DATA_FINAL)));
        buf.append("'");
      }

      // Keeps requisitions having at least one exam whose status is not one of the listed codes,
      // not empty or blank, and not null.
      if (super.getFiltroCheck(FILTRO_REALIZADOS)) {
        buf.append("  and c.exr_situacao not in ('");
        buf.append("T");
        buf.append("', '");
        buf.append("A");
        buf.append("', '");
        buf.append("F");
        buf.append("', '");        
        buf.append("R");
        buf.append("', '', ' ') and c.exr_situacao is not null ");
      }

      int i;
      // A null array means nothing was selected, so no restriction is added; the codes are joined
      // unquoted into an IN list, e.g. {3, 7} becomes "in (3, 7)".
      String convenios[] = super.getSelecionadosFiltro(FILTRO_CONVENIO, 0);
      if (convenios != null) {
        buf.append(" and a.con_codigo in (");

        i = 0;

        while (i < convenios.length) {
          buf.append(convenios[i]);
          if (i < convenios.length - 1) {
            buf.append(", ");
          }
          i++;
        }
        buf.append(")");
      }

      String estacoes[] = super.getSelecionadosFiltro(FILTRO_ESTACAO, 0);
      if (estacoes != null) {
        buf.append(" and a.est_codigo in (");

        i = 0;

        while (i < estacoes.length) {
          buf.append(estacoes[i]);
          if (i < estacoes.length - 1) {
            buf.append(", ");
          }
          i++;
        }
        buf.append(")");
      }

      String coletas[] = super.getSelecionadosFiltro(FILTRO_COLETA, 0);
      if (coletas != null) {
        buf.append(" and a.col_codigo in (");

        i = 0;

        // Collection codes, unlike insurer and station codes, are wrapped in single quotes, e.g.
        // {A1, B2} becomes "in ('A1', 'B2')".
        while (i < coletas.length) {
          buf.append("'");
          buf.append(coletas[i]);
          buf.append("'");
          if (i < coletas.length - 1) {
            buf.append(", ");
          }
          i++;
        }
        buf.append(")");
      }

      // The branch columns appear in the select list, so they must also be in the group by.
      buf.append(" group by b.con_fantasia, a.con_codigo,  ").append(StringUtil.arrayParaString(Constantes.CAMPOS_FILIAL));

      Statement st = Conexao.getStatement();

      // Clears earlier results before the query so the screen never mixes old and new tabs.
      panelAbas.removeAll();
      panelCentro.removeAll();

      try {
        rs = Conexao.executeQuery(st, buf.toString());

        // First pass only accumulates the total, which every percentage below needs.
        if (rs.next()) {
          do {
            total += rs.getInt("contagem");
          } while (rs.next());

          DefaultPieDataset pie = new DefaultPieDataset();
          ModeloGridTable modelo = new ModeloGridTable(campos);
          
          int outros = 0;

          // Rewinds to the first row for the second pass; JDBC allows first() only on a scrollable
          // result set.
          rs.first();
          
          do {
            // Uses integer division, so with a total of 400 a count of 3 gives 300/400 = 0 and
            // falls into "Outros", while a count of 4 gives 1 and gets its own slice.
            if (super.getFiltroCheck(FILTRO_AGRUPAR_ABAIXO_UM) && (rs.getInt("contagem") * 100) / total < 1) {
              
              outros += rs.getInt("contagem");
              
            } else {
              pie.setValue(rs.getString("fantasiaConvenio"), rs.getInt("contagem"));
            }
              
            // Every row goes into the table, including those folded into "Outros" on the chart.
            Object[] o = new Object[campos.length];
            for (i = 0; i < campos.length; i++) {
              if (campos[i].equalsIgnoreCase("percentualRequisicao")) {
                // Computed in floating point, so a count of 3 out of 400 stores 0.75 here even
                // when the chart groups it.
                o[modelo.findColumn(campos[i])] = (total > 0 ? (rs.getDouble("contagem") * 100) / total : campos[i] + ": 0");
              } else {
                o[modelo.findColumn(campos[i])] = rs.getObject(campos[i]);
              }
            }
            modelo.addLine(o);
          } while (rs.next());
          
          // The "Outros" slice is added only when grouping is on and something was actually
          // grouped.
          if (super.getFiltroCheck(FILTRO_AGRUPAR_ABAIXO_UM) && outros > 0) {
            pie.setValue("Outros", outros);
          }

          NumberFormat nf = NumberFormat.getNumberInstance();
          NumberFormat nfp = NumberFormat.getPercentInstance();
          nfp.setMinimumFractionDigits(0);
          nfp.setMaximumFractionDigits(2);

          PiePlot plot = new PiePlot(pie);
          // The label shows name, count and share; for example, 75 of 400 shows as "(75) 18.75%",
          // with at most two decimals and formatting depending on the locale.
          StandardPieItemLabelGenerator labels = new StandardPieItemLabelGenerator("{0}: ({1}) {2}", nf, nfp);
          plot.setLabelGenerator(labels);
          plot.setLabelFont(super.getFonteLegenda());
          
          JFreeChart chart = new JFreeChart("Requisições por convênio", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
          // The subtitle shows the total counted in the first pass.
          chart.addSubtitle(new TextTitle("Total de requisições: " + total, TextTitle.DEFAULT_FONT, HorizontalAlignment.CENTER));

          Map<String, Object> var = new HashMap<String, Object>();

          if (Funcoes.verificaData(super.getFiltroData(FILTRO_DATA_INICIAL))) {
            var.put(FILTRO_DATA_INICIAL, super.getFiltroData(FILTRO_DATA_INICIAL));
          }

          if (Funcoes.verificaData(super.getFiltroData(FILTRO_DATA_FINAL))) {
            var.put(FILTRO_DATA_FINAL, super.getFiltroData(FILTRO_DATA_FINAL));
          }

          // The check value is always passed; dates and selections are passed only when present.
          var.put(FILTRO_REALIZADOS, super.getFiltroCheck(FILTRO_REALIZADOS));

          if (convenios != null) {
            // Reuses the query buffer to join the selected codes with ", " for display in the
            // report.
            buf.delete(0, buf.length());
            for (i = 0; i < convenios.length; i++) {
              buf.append(convenios[i]);
              if (i < convenios.length - 1) {
                buf.append(", ");
              }
            }

            var.put(FILTRO_CONVENIO, buf.toString());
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

          // The image is rendered at 1024×768 on white, and the original background is restored
          // afterwards so the on-screen chart keeps its look.
          Paint bgColor = chart.getBackgroundPaint();
          chart.setBackgroundPaint(Color.WHITE);
          var.put(IMAGEM_GRAFICO, new Base64().encodeAsString(ImagemUtils.imageToByte(chart.createBufferedImage(1024, 768))));
          chart.setBackgroundPaint(bgColor);
          
          panelCentro.setLayout(new BorderLayout());
          panelAbas.insertTab("Gráfico", null, new ChartPanel(chart, false, false, false, false, true), "Gráfico", 0);
          // The empty panel at index 1 is the container the report generator draws into via
          // getComponentAt(1).
          panelAbas.insertTab("Relatório", null, new JPanel(), "Relatório", 1);
          panelCentro.add(panelAbas, BorderLayout.CENTER);

          buf.delete(0, buf.length());
          // The report definition is looked up by the same code used as the access module.
          buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
          buf.append(getModuloAcesso());
          rs = Conexao.executeQuery(st, buf.toString());

          // When no report row exists, the chart tab is still shown and the consult button stays
          // disabled until novo or another reset.
          if (rs.next()) {
            Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
            gerador.setPai((Container) panelAbas.getComponentAt(1));
            gerador.setPreVisualizar(true);
            gerador.setZoomPreVisualizar(0.5f);
            
            // Closing the preview clears the result area and re-enables consulting.
            gerador.setAcaoFechar(new Runnable() {
              public void run() {
                panelCentro.removeAll();
                panelCentro.repaint();
                RequisicaoPorConvenio.this.habilitaBotaoConsultar(true);
              }
            });
            // The report gets the table model built in the second pass and the variable map,
            // including the chart image.
            gerador.executar(rs.getString("rel_xml"), modelo, var);

            panelAbas.repaint();
            panelAbas.revalidate();
            panelCentro.repaint();
            panelCentro.revalidate();

          }
        } else {
          // Reached when the query returns no rows; it warns the user and re-enables the button
          // without building any tabs.
          Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
          super.habilitaBotaoConsultar(true);
          panelCentro.repaint();
        }

        rs.close();
      } catch (SQLException ex) {
        ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "RequisicaoPorConvenio");
      }
      Conexao.fecharStatement(st);

      setCursor(Cursor.getDefaultCursor());
    } catch (Exception ex) {
      ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "RequisicaoPorConvenio");
    }

  }

  public static long getModuloAcesso() {
    // Parsing drops the leading zero, so the value is 700500200.
    return Long.parseLong("0700500200");
  }

  public static long getModuloConfigurar() {
    // Also parsed as a long, giving 700500201, one above the access code.
    return Long.parseLong("0700500201");
  }

  @Override
  public void novo() {
    panelAbas.removeAll();
    panelCentro.removeAll();
    panelAbas.repaint();
    panelCentro.repaint();
    super.habilitaBotaoConsultar(true);
  }
  
}
