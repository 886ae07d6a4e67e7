/*
 * Builds and previews a report listing, per insurer (convênio), the number of requests, the number
 * of exam rows and the summed exam price of items not yet billed. The constructor registers the
 * filter widgets on the base form. When print is pressed, imprimirPressionado reads those widgets
 * and checks the date/time combination, getSelect turns the choices into one grouped SQL query,
 * and imprimirRelatorio runs it. imprimirRelatorio then fills a grid model, adds branch header
 * data, loads the report layout keyed by the access module code and hands both to Gerador for
 * preview inside panelCentro. The campos array is shared state: it defines the model columns and
 * the result-set columns that are read.
 */
package evtevex.laboratorio.relatorios.financeiro.faturamento;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.laboratorio.relatorios.util.RelatorioUtil;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.Component;
import java.awt.Cursor;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;

public class RelatorioConveniosFaturar extends FrmRelPadrao implements ImprimirRelatorioListener {
  /**
   * Keys identify each filter widget, both when it is registered in the constructor and when it is
   * read back on print, so each key must stay unique within the form.
   */
  private static final String FILTRO_FILIAL = "filtroFilial";
  private static final String FILTRO_CONVENIO = "filtroConvenio";
  private static final String FILTRO_MEDICO = "filtroMedico";
  private static final String FILTRO_HORA_INICIAL = "filtroHoraInicial";
  private static final String FILTRO_HORA_FINAL = "filtroHoraFinal";
  private static final String FILTRO_EXAME = "filtroExame";
  private static final String FILTRO_SETOR = "filtroSetor";
  private static final String FILTRO_DATA_INICIAL = "filtroDataInicial";
  private static final String FILTRO_DATA_FINAL = "filtroDataFinal";
  private static final String FILTRO_SITUACAO_CADASTRO = "filtroSituacaoRequisicao";

  private static final String FILTRO_DEVE_GUIA = "deveGuia";
  private static final String FILTRO_INTERVALO_HORA = "intervaloHora";
  private static final String FILTRO_SEM_COBRANCA = "filtroSemCobranca";

  /**
   * Branch columns from Constantes.CAMPOS_FILIAL come first, then six names that must equal the
   * column aliases produced by getSelect, because imprimirRelatorio reads the result set by these
   * exact names.
   */
  protected static final String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL
          , new String[]{"codigoConvenio", "razaoSocialConvenio", "fantasiaConvenio", "qtdeRequisicoesConvenio", "qtdeExamesConvenio", "valorTotalExamesConvenio"});

  /**
   * The lookup lists for insurer, doctor, exam, sector and situation are limited to
   * Variaveis.filialPadrao through a where text fixed here, so choosing other branches in the
   * branch filter does not change what those lists offer.
   */
  public RelatorioConveniosFaturar() {
    montaBarraDescricao("Relatório de Convênios para faturar", "Listagem dos convênios para faturamento", "relatorios/rel_convenio_faturar.jpg");
    adicionaRelatorioListener(this);
    adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1
            , new String[]{"fil_codigo", "fil_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
    adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios", "fil_codigo = " + Variaveis.filialPadrao, 1
            , new String[]{"con_codigo", "con_fantasia"}, new String[]{"Código", "Fantasia"}, new int[]{70, 0});
    // The doctor filter has four display columns, and indexes 0, 1 and 2 are read later as
    // conselho, number and UF, so their order must match the column array.
    adicionaItemFiltroAvancado(FILTRO_MEDICO, "Médico", "medico", "fil_codigo = " + Variaveis.filialPadrao, 4
            , new String[]{"med_conselho", "med_crm", "med_uf", "med_nome"}, new String[]{"Conselho", "Número", "UF", "Nome"}, new int[]{70, 70, 40, 0}, false, new int[]{0, 1, 2});
    adicionaItemFiltro(FILTRO_EXAME, "Exame", "exames", "fil_codigo = " + Variaveis.filialPadrao, 1
            , new String[]{"exa_codigo", "exa_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
    adicionaItemFiltro(FILTRO_SETOR, "Setor", "setores", "fil_codigo = " + Variaveis.filialPadrao, 1
            , new String[]{"set_codigo", "set_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
    adicionaItemFiltro(FILTRO_SITUACAO_CADASTRO, "Situação", "situacao", "fil_codigo = " + Variaveis.filialPadrao, 1
            , new String[]{"sit_codigo", "sit_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
    adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
    adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");
    adicionaFiltroHora(FILTRO_HORA_INICIAL, "Hora inicial:");
    adicionaFiltroHora(FILTRO_HORA_FINAL, "Hora final:");
    adicionaFiltroCheck(FILTRO_DEVE_GUIA, "Sem pedido/guia", false);
    adicionaFiltroCheck(FILTRO_INTERVALO_HORA, "Intervalo de Hora", false);
    adicionaFiltroCheck(FILTRO_SEM_COBRANCA, "Sem cobrança no balcão (100%)", false);

    // The module codes come from the same static getters that imprimirRelatorio uses to look up
    // the layout, so configuration, access and layout lookup share one code.
    setModuloConfigurar(getModuloConfigurar());
    setModuloAcesso(getModuloAcesso());
    setCamposConfigurador(campos);
  }

  /**
   * Runs on the print button; it switches to a wait cursor, gathers every filter value, validates,
   * then delegates the query building and the display.
   */
  @Override
  public void imprimirPressionado() {
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try {
      String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
      String[] convenio = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
      String[] conselho = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 0);
      String[] crm = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 1);
      String[] uf = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 2);
      String[] exame = getSelecionadosFiltro(FILTRO_EXAME, 0);
      String[] setor = getSelecionadosFiltro(FILTRO_SETOR, 0);
      String[] situacao = getSelecionadosFiltro(FILTRO_SITUACAO_CADASTRO, 0);
      String dataInicial = getFiltroData(FILTRO_DATA_INICIAL);
      String dataFinal = getFiltroData(FILTRO_DATA_FINAL);
      String horaInicial = getFiltroHora(FILTRO_HORA_INICIAL);
      String horaFinal = getFiltroHora(FILTRO_HORA_FINAL);
      boolean deveGuia = getFiltroCheck(FILTRO_DEVE_GUIA);
      boolean intervaloHora = getFiltroCheck(FILTRO_INTERVALO_HORA);
      boolean semCobrancaBalcao = getFiltroCheck(FILTRO_SEM_COBRANCA);
      // paciente stays null, so getSelect never adds a patient restriction from this form.
      String[] paciente = null;

      // In interval mode getSelect concatenates both dates and both hours without checking them,
      // so all four must be filled; for example, a missing final hour stops here with a warning.
      if (intervaloHora && (Funcoes.textoVazio(dataInicial) || Funcoes.textoVazio(horaInicial) || Funcoes.textoVazio(dataFinal) || Funcoes.textoVazio(horaFinal))) {
        Funcoes.mensagem(this, "Os campos de Data e Hora devem ser preenchidos!", Funcoes.MENSAGEM_AVISO);
        // The early return skips the cursor reset after the try block, so the button and the
        // cursor are restored here.
        habilitaBotaoImprimir(true);
        setCursor(Cursor.getDefaultCursor());
        return;
      }

      String sql = getSelect(filiais, convenio, conselho, crm, uf, exame, setor, situacao
          , paciente, dataInicial, dataFinal, horaInicial, horaFinal, deveGuia, intervaloHora, semCobrancaBalcao);

      // The branch argument is passed as null because imprimirRelatorio reads the branch filter
      // directly; the first Runnable clears the preview panel when the viewer is closed, and the
      // second only re-enables the button when there is no data.
      imprimirRelatorio(this, panelCentro, sql, null, convenio, conselho, crm, uf, exame, setor, situacao
              , paciente, dataInicial, dataFinal, horaInicial, horaFinal, deveGuia
          , new Runnable() {
                @Override
                public void run() {
                    panelCentro.removeAll();
                    panelCentro.repaint();
                    habilitaBotaoImprimir(true);
                }
            }
          , new Runnable() {
                @Override
                public void run() {
                    habilitaBotaoImprimir(true);
                }
            });
    } catch (Exception ex) {
          // Any failure, including SQLException from the query, is shown with its stack trace, and
          // the button is re-enabled; the default cursor is then restored by the line after the
          // catch.
          ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
          habilitaBotaoImprimir(true);
    }
    setCursor(Cursor.getDefaultCursor());
  }

  /**
   * Runs the query, builds the grid model and opens the preview. The Statement obtained here
   * serves both the data query and the layout query and is closed at the end of the normal path.
   */
  private void imprimirRelatorio(Component pai, JPanel panel, String sql, String[] filiais, String[] convenios
          , String[] medicosConselho, String[] medicosCrm, String[] medicosUF, String[] exames, String[] setores
          , String[] situacao, String[] pacientes, String dataInicial, String dataFinal, String horaInicial, String horaFinal, boolean deveGuia, Runnable acaoFechar
          , Runnable acaoFimRelatorio) throws SQLException {
    ResultSet rs;
    Statement st = Conexao.getStatement();
    StringBuilder buf = new StringBuilder();

    rs = Conexao.executeQuery(st, sql);
    // The first next() both tests for data and positions on row one, so a do-while is needed to
    // avoid skipping that row.
    if (rs.next()) {
      ModeloGridTable modelo = new ModeloGridTable(campos);
      do {
        Object[] valores = new Object[campos.length];

        for (int i = 0; i < campos.length; i++) {
          // Branch columns are left null here and filled afterwards by
          // RelatorioUtil.preencheDadosFilial; the two counts are read with getInt so the model
          // receives Integer values whatever numeric type getObject would return for count().
          if (!ArraysUtil.contem(Constantes.CAMPOS_FILIAL, campos[i])) {
            if (campos[i].equalsIgnoreCase("qtdeRequisicoesConvenio")) {
              valores[i] = rs.getInt("qtdeRequisicoesConvenio");
            } else if (campos[i].equalsIgnoreCase("qtdeExamesConvenio")) {
              valores[i] = rs.getInt("qtdeExamesConvenio");
            } else {
              valores[i] = rs.getObject(campos[i]);
            }
          }
        }

        modelo.addLine(valores);
      } while (rs.next());

      // The header shows the default branch unless exactly one branch is selected; with two
      // branches selected, the header still shows filialPadrao.
      String codigoFilial = Variaveis.filialPadrao;

      if (getSelecionadosFiltro(FILTRO_FILIAL, 0) != null && getSelecionadosFiltro(FILTRO_FILIAL, 0).length == 1) {
          codigoFilial = getSelecionadosFiltro(FILTRO_FILIAL, 0)[0];
      }
      // The same Statement is reused; running a new query on a JDBC Statement closes its previous
      // ResultSet, which is safe here because every data row has already been copied into the
      // model.
      Registro regFilial = RelatorioUtil.pegaDadosFilial(st, codigoFilial);
      RelatorioUtil.preencheDadosFilial(regFilial, modelo);

      buf.delete(0, buf.length());
      // The layout XML is stored in relatoriosistema, keyed by the access module code.
      buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
      buf.append(getModuloAcesso());

      rs = Conexao.executeQuery(st, buf.toString());
      if (rs.next()) {
        // The printer comes from a local parameter, and the preview is drawn inside the given
        // panel at half zoom.
        Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
        gerador.setPai(panel);
        gerador.setPreVisualizar(true);
        gerador.setZoomPreVisualizar(0.5F);

        // The close action is optional; without it, closing the preview leaves the panel content
        // and the button state untouched.
        if (acaoFechar != null)
          gerador.setAcaoFechar(acaoFechar);

        Map<String, Object> var = new HashMap<String, Object>();
        // The three flags are read again from the widgets rather than from the parameters and
        // become the labels "Sim" or "Não" shown in the report header.
        var.put("deveGuia", (getFiltroCheck(FILTRO_DEVE_GUIA) ? "Sim" : "Não"));
        var.put("filtroDataInicial", dataInicial);
        var.put("filtroDataFinal", dataFinal);
        var.put("filtroHoraInicial", horaInicial);
        var.put("filtroHoraFinal", horaFinal);
        var.put("intervaloHora", (getFiltroCheck(FILTRO_INTERVALO_HORA) ? "Sim" : "Não"));
        var.put("filtroSemCobranca", (getFiltroCheck(FILTRO_SEM_COBRANCA) ? "Sim" : "Não"));

        buf.delete(0, buf.length());

        // Joins the selected codes with ", ", so {"3", "7"} becomes "3, 7"; a null selection gives
        // an empty label.
        if (convenios != null) {
          for (int i = 0; i < convenios.length; i++) {
                buf.append(convenios[i]);
            if (i < convenios.length - 1) {
                    buf.append(", ");
            }
          }
        }
        var.put("filtroConvenio", buf.toString());
        buf.delete(0, buf.length());

        // Each doctor is formatted as conselho, colon, number and UF in parentheses, for example
        // CRM, 1234, SP becomes "CRM: 1234(SP)"; the three arrays are indexed in parallel over the
        // length of medicosCrm.
        if (medicosCrm != null && medicosUF != null) {
          for (int i = 0; i < medicosCrm.length; i++) {
            buf.append(medicosConselho[i]).append(": ");
                    buf.append(medicosCrm[i]);
                    buf.append("(");
                    buf.append(medicosUF[i]);
                    buf.append(")");
            if (i < medicosCrm.length - 1) {
                    buf.append(", ");
            }
          }
        }

        var.put("filtroMedico", buf.toString());
        buf.delete(0, buf.length());

            if (exames != null) {
              for (int i = 0; i < exames.length; i++) {
                buf.append(exames[i]);
                if (i < exames.length - 1) {
                    buf.append(", ");
                }
              }
            }
        var.put("filtroExame", buf.toString());
        buf.delete(0, buf.length());

            if (setores != null) {
              for (int i = 0; i < setores.length; i++) {
                buf.append(setores[i]);
                if (i < setores.length - 1)
                    buf.append(", ");
                }
            }
        var.put("filtroSetor", buf.toString());
        buf.delete(0, buf.length());

            if (situacao != null) {
              for (int i = 0; i < situacao.length; i++) {
                buf.append(situacao[i]);
                if (i < situacao.length - 1)
                    buf.append(", ");
                }
            }
        var.put("filtroSituacaoRequisicao", buf.toString());

        // The layout XML, the data model and the label map together produce the preview;
        // revalidate makes the panel lay out the component that Gerador added.
        gerador.executar(rs.getString("rel_xml"), modelo, var);
        panel.revalidate();
      } else {
        // When no layout row exists for the module code, only the button is re-enabled and nothing
        // is shown.
        habilitaBotaoImprimir(true);
      }
    } else {
        // With no matching rows, the user is warned and the end action runs so the form becomes
        // usable again.
        Funcoes.mensagem(pai, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
        if (acaoFimRelatorio != null)
            acaoFimRelatorio.run();
    }

    Conexao.fecharStatement(st);
  }

  /**
   * Builds the SQL text from the arguments and ParametrosGerais only, without touching the form. A
   * null array means no restriction for that filter, except filiais, which falls back to the
   * default branch.
   */
  public static String getSelect(String[] filiais, String[] convenios, String[] medicosConselho, String[] medicosCrm, String[] medicosUF, String[] exames, String[] setores, String[] situacoes, String[] pacientes, String dataInicial, String dataFinal, String horaInicial, String horaFinal, Boolean deveGuia, Boolean intervaloHora, Boolean semCobrancaBalcao
    ) {
    StringBuilder buf = new StringBuilder();

    buf.append("select con.con_codigo as codigoConvenio, ");
    buf.append("       con.con_razao as razaoSocialConvenio, ");
    buf.append("       con.con_fantasia as fantasiaConvenio, ");
    // Requests are counted distinctly while exams are counted per row, so one request with three
    // unbilled exams adds 1 to qtdeRequisicoesConvenio and 3 to qtdeExamesConvenio.
    buf.append("       count(distinct req.req_codigo) as qtdeRequisicoesConvenio, ");
    buf.append("       count(a.exa_codigo) as qtdeExamesConvenio, ");
    // The database function prices each exam row from the stored exam values and the insurer's
    // pricing settings; the last arguments are the configured decimal places, the ordinal of the
    // rounding setting and the methodology flag as a literal, so reordering that rounding enum
    // changes the number the function receives.
    buf.append("       sum(calculaprecototalexamerequisicao(a.fil_codigo, req.con_codigo, req.req_codigo, a.exa_codigo, a.mco_codigo, true, false, true, a.exr_vlrchexame, a.exr_vlrch, a.exr_valorporte, a.exr_valorcusto, a.exr_valoruco, a.exr_vlrbalcaoconvenio, a.exr_datafatura IS NOT NULL OR a.usr_codfatura IS NOT NULL, a.exr_vlrmaterial, a.exr_vlrbalcaoconvenio, con.con_precosdiferenciados, con.con_reajuste, con.con_cobrmaterial, con.con_percpgtomaterial, con.con_percpgto, con.con_tpcalcfatu, con.con_tpcalcch, con.con_perguntarpercbalcao, con.con_acrescimo, con.con_bonus, con.tpe_codigo, con.con_acrescimoporte, con.con_acrescimouco, con.con_descontoporte, con.con_descontouco, con.con_valorch, ")
        .append(ParametrosGerais.getCasasPrecoExame()).append(", ")
        .append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(", ")
        .append(ParametrosGerais.getPrecoMetodologia() ? "true" : "false").append(", a.met_codigo")
        .append(")) as valorTotalExamesConvenio ");


    // Exam rows are the base table; the inner join to requisicao keeps only rows that have a
    // request, and the other joins are left joins so missing lookup data does not drop exams.
    buf.append("from examerequisicao a ");
    buf.append("     join requisicao req on a.fil_codigo = req.fil_codigo");
    buf.append("          and a.req_codigo = req.req_codigo");
    buf.append("     left join exames exa on a.fil_codigo = exa.fil_codigo ");
    buf.append("     and a.exa_codigo = exa.exa_codigo ");
    // Only the default sector row of each exam is joined, so the sector filter matches an exam by
    // its default sector.
    buf.append("     left join examesetor ese on exa.fil_codigo = ese.fil_codigo ");
    buf.append("          and exa.exa_codigo = ese.exa_codigo ");
    buf.append("          and ese.ese_default ");
    buf.append("     left join materialcoleta mco on a.fil_codigo = mco.fil_codigo ");
    buf.append("          and a.mco_codigo= mco.mco_codigo ");
    buf.append("     left join examematcoleta emc on a.fil_codigo = emc.fil_codigo ");
    buf.append("          and a.exa_codigo = emc.exa_codigo ");
    buf.append("          and a.mco_codigo = emc.mco_codigo ");
    buf.append("     left join convenios con  on req.fil_codigo  = con.fil_codigo ");
    buf.append("          and req.con_codigo   = con.con_codigo ");
    buf.append("     left join agrupaexameconvenio aec  on a.fil_codigo  = aec.fil_codigo ");
    buf.append("          and a.exa_codigo = aec.exa_codigo ");
    buf.append("          and a.mco_codigo = aec.mco_codigo ");
    buf.append("          and con.con_codigo  = aec.con_codigo ");
    buf.append("          and aec.aec_tipo = '").append("F").append("' ");
    buf.append("     left join agrupaexameconvenio aec2 on a.fil_codigo  = aec2.fil_codigo ");
    buf.append("          and a.exa_codigo  = aec2.exa_codigo ");
    buf.append("          and a.mco_codigo  = aec2.mco_codigo ");
    buf.append("          and aec2.aec_ignorarconvenio ");
    buf.append("          and aec2.aec_tipo = '").append("F").append("' ");
    buf.append("     left join exameagrupaexameconvenio agr  on aec.fil_codigo  = agr.fil_codigo ");
    buf.append("          and aec.exa_codigo = agr.exa_codigo ");
    buf.append("          and aec.mco_codigo = agr.mco_codigo ");
    buf.append("          and aec.con_codigo = agr.con_codigo ");
    buf.append("          and agr.aec_tipo = '").append("F").append("' ");
    buf.append("     left join exameagrupaexameconvenio agr2 on aec2.fil_codigo = agr2.fil_codigo ");
    buf.append("          and aec2.exa_codigo = agr2.exa_codigo ");
    buf.append("          and aec2.mco_codigo = agr2.mco_codigo ");
    buf.append("          and aec2.con_codigo = agr2.con_codigo ");
    buf.append("          and agr.fil_codigo IS NULL ");
    buf.append("          and agr2.aec_tipo = '").append("F").append("' ");

    // Replacing null with the default branch guarantees that the where clause always starts with a
    // branch restriction.
    if (filiais == null)
      filiais = new String[]{Variaveis.filialPadrao};

    // Branch, insurer, situation and patient codes are written as bare numbers, while exam, sector
    // and doctor values are quoted as text.
    buf.append("where a.fil_codigo in (");
    for (int i = 0; i < filiais.length; i++) {
      buf.append(filiais[i]);
      if (i < filiais.length - 1) {
        buf.append(", ");
      }
    }

    buf.append(") ");

    if (convenios != null) {
      buf.append(" and req.con_codigo in (");
      for (int i = 0; i < convenios.length; i++) {
        buf.append(convenios[i]);
        if (i < convenios.length - 1) {
          buf.append(", ");
        }
      }
      buf.append(")");
    }

    // Situations are skipped for both null and empty arrays.
    if (situacoes != null && situacoes.length > 0) {
      buf.append(" and req.sit_codigo in (");
      for (int i = 0; i < situacoes.length; i++) {
        buf.append(situacoes[i]);
        if (i < situacoes.length - 1) {
          buf.append(", ");
        }
      }
      buf.append(")");
    }

    if (pacientes != null) {
      buf.append(" and req.pac_codigo in (");
      for (int i = 0; i < pacientes.length; i++) {
        buf.append(pacientes[i]);
        if (i < pacientes.length - 1) {
          buf.append(", ");
        }
      }
      buf.append(")");
    }

    // Doctors are restricted only when their count does not exceed the configured maximum; with
    // more selected, no doctor restriction is added. Each doctor becomes a conselho/number/UF
    // triple, and the triples are combined with OR.
    if (medicosCrm != null && medicosUF != null && medicosCrm.length <= ParametrosGerais.getQuantidadeMaximoFiltroAvancado()) {
      buf.append(" and (");
      for (int i = 0; i < medicosCrm.length; i++) {
        buf.append("(req.med_conselho = '");
        buf.append(escapaTexto(medicosConselho[i]));
        buf.append("' and req.med_crm = '");
        buf.append(escapaTexto(medicosCrm[i]));
        buf.append("' and req.med_uf = '");
        buf.append(escapaTexto(medicosUF[i]));
        buf.append("')");
        if (i < medicosCrm.length - 1) {
          buf.append(" or ");
        }
      }
      buf.append(")");
    }

    // Exam codes are quoted text with single quotes doubled by escapaTexto.
    if (exames != null) {
      buf.append(" and a.exa_codigo in (");
      for (int i = 0; i < exames.length; i++) {
        buf.append("'");
        buf.append(escapaTexto(exames[i]));
        buf.append("'");
        if (i < exames.length - 1) {
          buf.append(", ");
        }
      }
      buf.append(")");
    }

    if (setores != null) {
      buf.append(" and ese.set_codigo in (");
      for (int i = 0; i < setores.length; i++) {
        buf.append("'");
        buf.append(escapaTexto(setores[i]));
        buf.append("'");
        if (i < setores.length - 1) {
          buf.append(", ");
        }
      }
      buf.append(")");
    }

    // Outside interval mode, each bound is applied on its own and only when it passes validation;
    // dates go to the query as MM/dd/yyyy. Hours limit the time of day on every day, so 08:00 to
    // 18:00 over a week keeps only those hours within each day.
    if (!intervaloHora) {
      if (dataInicial != null && Funcoes.verificaData(dataInicial)) {
        buf.append(" and req.req_dtfatura >= '");
        buf.append(Funcoes.formataData("MM/dd/yyyy", dataInicial));
        buf.append("'");
      }

      if (dataFinal != null && Funcoes.verificaData(dataFinal)) {
        buf.append(" and req.req_dtfatura <= '");
        buf.append(Funcoes.formataData("MM/dd/yyyy", dataFinal));
        buf.append("'");
      }

      if (horaInicial != null && Funcoes.verificaHora(horaInicial)) {
        buf.append(" and req.req_horafatura >= '");
        buf.append(escapaTexto(horaInicial));
        buf.append("'");
      }

      if (horaFinal != null && Funcoes.verificaHora(horaFinal)) {
        buf.append(" and req.req_horafatura <= '");
        buf.append(escapaTexto(horaFinal));
        buf.append("'");
      }
    } else {
      // Compara data e hora de fatura combinadas como um único instante
      buf.append(" and ((req.req_dtfatura + ");
      buf.append(" req.req_horafatura) >= '");
      // Each bound is sent as the date in yyyy-MM-dd form, a space and the hour, to be compared
      // with the sum of the billing date and billing hour.
      buf.append(escapaTexto(Funcoes.formataData("yyyy-MM-dd", dataInicial))).append(" ");
	  buf.append(escapaTexto(horaInicial));
      buf.append("') and ((");
      buf.append(" req.req_dtfatura + ");
      buf.append(" req.req_horafatura) <= '");
      buf.append(escapaTexto(Funcoes.formataData("yyyy-MM-dd", dataFinal))).append(" ");
	  buf.append(escapaTexto(horaFinal));
      buf.append("')");
    }

    // The flag narrows the results to requests marked as still owing the order or guide.
    if (deveGuia)
      buf.append(" and req.req_deveguia = true ");

    // Only billable, unbilled rows are kept: not flagged as do-not-bill (a null flag counts as
    // billable), without a billing date or a courtesy date, and with neither the request nor the
    // exam deleted.
    buf.append(" and (a.exr_naofaturar <> true or a.exr_naofaturar is null)");
    buf.append(" and a.exr_datafatura is null ");
    buf.append(" and a.exr_datacortesia is null ");
    buf.append(" and req.req_excluida = false and a.exr_excluido = false ");

    // Keeps insurers that do not charge the exam at the counter or that pay less than 100 percent.
    if (semCobrancaBalcao) {
      buf.append(" and (con.con_cobrexame = false or con.con_percpgto < 100) ");
    }

    // Grouping by all three insurer columns yields one line per insurer, sorted by trade name,
    // then company name, then code.
    buf.append(" group by con.con_fantasia, con.con_razao, con.con_codigo ");
    buf.append(" order by con.con_fantasia, con.con_razao, con.con_codigo ");
    return buf.toString();
  }

  /**
   * Doubles single quotes so the value cannot end the SQL literal early; null is returned as null,
   * which StringBuilder.append writes as the text "null".
   */
  private static String escapaTexto(String valor) {
    return valor == null ? null : valor.replace("'", "''");
  }

  /**
   * Code used for access control and as rel_codigo when loading the layout; parsing to long drops
   * the leading zero.
   */
  public static long getModuloAcesso() {
    return Long.parseLong("0870102300");
  }

  /**
   * Code passed to setModuloConfigurar in the constructor for the report's configuration.
   */
  public static long getModuloConfigurar() {
    return Long.parseLong("0870102301");
  }
}
