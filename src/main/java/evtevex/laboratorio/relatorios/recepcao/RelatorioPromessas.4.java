package evtevex.laboratorio.relatorios.recepcao;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.relatorio.bean.RetornoFiltroIdade;
import evtevex.util.CheckItemFiltro;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class RelatorioPromessas extends FrmRelPadrao implements ImprimirRelatorioListener {

  /**
   * The combo index selects an entry in these arrays, so their order must follow the combo
   * options.
   */
  private final String[] campoDataBanco = {"a.req_data", "b.exr_dataentregaprev", "b.exr_datamaterial", "b.exr_dataassina", "a.req_hora"};
  private final String[] campoDataBancoTipoExames = {"b.exr_dataentregaprev", "b.exr_datamaterial", "b.exr_dataassina"};
  private final String[] campoDataAlimentosBancoSetor = {"a.req_data", "b.exr_dataentregaprev", "b.exr_datamaterial", "b.exr_dataassina", "a.req_datarecebimentoproduto"}; // usado em Planilha Exames x Setor
  private final String[] campoDataAlimentosBanco = {"a.req_data", "b.exr_dataentregaprev", "b.exr_datamaterial", "b.exr_dataassina", "a.req_datarecebimentoproduto", "rlog.rlo_datahora"};
  private final String[] campoHoraAlimentosBanco = {"a.req_hora", "a.req_horarecebimentoproduto"};
  // tipos de relatórios
  private int tipoRelatorio = 1; // 1 - requisições, 2 - exames
  private final CheckItemFiltro filtroFilial;

  /**
   * True only when more than tamanho items are selected.
   */
  private boolean possuiFiltrosArray(String situacao, Integer tamanho) {
    return getSelecionadosFiltroArray(situacao) != null && getSelecionadosFiltroArray(situacao).length > tamanho;
  }

  private boolean isTipoRequisicao(int tipo) {
    return (tipo == 1);
  }

  private boolean isTipoExames(int tipo) {
    return (tipo == 2);
  }

  private boolean isTipoPlanilhaExamesSetor(int tipo) {
    return (tipo == 4);
  }

  private boolean isTipoPlanilhaExamePaciente() {
    return (tipoRelatorio == 5);
  }

  private boolean isRecebimento() {
    return getFiltroCombo("filtroCampoData").toString().trim().equals("Recebimento") && isFilialAlimentos();
  }

  private boolean isRequisicao() {
    return getFiltroCombo("filtroCampoData").toString().trim().equals("Requisição");
  }

  private boolean isFilialAlimentos() {
    return Variaveis.tipoFilialPadrao.equals("A");
  }

  /**
   * @param tipo tipo do relatório
   * @return Campo hora do banco
   */
  private String campoHoraBancoCheckDesmarcado(int tipo) {
    // Requisition reports always filter on the request hour, whatever option is chosen.
    int indice = getFiltroComboIndice("filtroCampoData");
    if (isTipoRequisicao(tipo)) {
      return campoDataBanco[4];
    }
    if (isTipoExames(tipo)) {
      return campoDataBancoTipoExames[indice];
    }
    if (((isTipoPlanilhaExamesSetor(tipo) || isTipoPlanilhaExamePaciente()) && isFilialAlimentos()) || isFilialAlimentos()) {//filtro para filial Alimentos
      if (isRequisicao()) {
        return campoHoraAlimentosBanco[indice];
      }
      // Recebimento uses the product-receipt hour; isRecebimento is true only for an Alimentos
      // branch.
      if (isRecebimento()) {
        return campoHoraAlimentosBanco[1];
      } else {
        if (isTipoPlanilhaExamePaciente()) {
          return campoDataAlimentosBanco[indice];
        }
        return campoDataAlimentosBancoSetor[indice];
      }
    }
    // Outside Alimentos, the first option uses the request hour instead of a date column.
    if (indice == 0 && !isFilialAlimentos()) {
      return campoDataBanco[4];
    } else {
      return campoDataBanco[indice];
    }
  }

  private String campoDataBancoCheckDesmarcado(int tipo) {
    int indice = getFiltroComboIndice("filtroCampoData");
    if (isTipoExames(tipo)) {
      return campoDataBancoTipoExames[indice];
    }
    if (isTipoPlanilhaExamesSetor(tipo)) {
      return campoDataAlimentosBancoSetor[indice];
    }
    if (isTipoPlanilhaExamePaciente() && isFilialAlimentos()) {
      return campoDataAlimentosBanco[indice];
    }
    return campoDataBanco[indice];
  }

  private String campoDataBancoChekMarcado(int tipo) {
    int indice = getFiltroComboIndice("filtroCampoData");
    // A requisition report, or the first option, filters on date plus hour as one value.
    if ((isTipoRequisicao(tipo) || indice == 0)) {
      return "(a.req_data + a.req_hora)";
    }
    if (isTipoExames(tipo)) {
      return campoDataBancoTipoExames[indice];
    }
    if (isTipoPlanilhaExamePaciente() && isFilialAlimentos()) {
      if (isRecebimento()) {
        return "(" + campoDataAlimentosBanco[indice] + " + " + campoHoraAlimentosBanco[1] + ")";
      }
      if (isRequisicao()) {
        return "(" + campoDataAlimentosBanco[indice] + " + " + campoHoraAlimentosBanco[indice] + ")";
      }
      if (isTipoPlanilhaExamesSetor(tipo)) {
        return campoDataAlimentosBancoSetor[indice];
      }
      return campoDataAlimentosBanco[indice];
    }
    return campoDataBanco[indice];
  }

  /**
   * Returns an empty string when no layout row exists for the report type.
   */
  private String getLayoutRelatorio() throws SQLException {
    StringBuilder buf = new StringBuilder();
    String layout = "";

    buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
    buf.append(getModuloAcesso(tipoRelatorio));

    ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());

    if (rs.next()) {
      layout = rs.getString("rel_xml");
    }

    return layout;
  }

  /**
   * Throws NumberFormatException on non-numeric text. A null argument also throws, since it
   * becomes "null". Only parsed numbers reach the SQL.
   */
  private static long valorNumerico(Object valor) {
    return Long.parseLong(String.valueOf(valor).trim());
  }

  /**
   * Ages are compared in days, with a month as 30 days and a year as 365, so 2 years becomes 730.
   * Nothing is added unless both bounds are filled in.
   */
  private void adicionaSqlFiltroIdade(StringBuilder buf, RetornoFiltroIdade idadeInicial, RetornoFiltroIdade idadeFinal) {
    if (!Funcoes.textoVazio(idadeInicial.getIdade()) && !Funcoes.textoVazio(idadeFinal.getIdade())) {
      long valorIdadeInicial = valorNumerico(idadeInicial.getIdade());
      long valorIdadeFinal = valorNumerico(idadeFinal.getIdade());
      if (idadeInicial.getTipoIdadeIdentificador().equalsIgnoreCase("A") && idadeFinal.getTipoIdadeIdentificador().equalsIgnoreCase("A")) {
        buf.append(" and (a.req_idade * 365) >= ").append(valorIdadeInicial).append(" and (a.req_idade * 365) <= ").append(valorIdadeFinal);
        buf.append(" and  paciente.pac_anomes = 'A' ");
      } else if (idadeInicial.getTipoIdadeIdentificador().equalsIgnoreCase("D") && idadeFinal.getTipoIdadeIdentificador().equalsIgnoreCase("A")) {
        buf.append(" and case when paciente.pac_anomes = 'M' then (a.req_idade * 30) else (case when paciente.pac_anomes = 'A' then (a.req_idade * 365) else (a.req_idade * 1) end ) end ");
        buf.append(" >= ").append(valorIdadeInicial);
        buf.append(" and case when paciente.pac_anomes = 'M' then (a.req_idade * 30) else (case when paciente.pac_anomes = 'A' then (a.req_idade * 365) else (a.req_idade * 1) end ) end ");
        buf.append(" <= ").append(valorIdadeFinal);
      } else if (idadeInicial.getTipoIdadeIdentificador().equalsIgnoreCase("D") && idadeFinal.getTipoIdadeIdentificador().equalsIgnoreCase("M")) {
        buf.append(" and (a.req_idade * 1) >= ").append(valorIdadeInicial).append(" and (a.req_idade * 30) <= ").append(valorIdadeFinal);
        buf.append(" and  (paciente.pac_anomes = 'D' or paciente.pac_anomes = 'M')");
      } else if (idadeInicial.getTipoIdadeIdentificador().equalsIgnoreCase("M") && idadeFinal.getTipoIdadeIdentificador().equalsIgnoreCase("M")) {
        buf.append(" and (a.req_idade * 30) >= ").append(valorIdadeInicial).append(" and (a.req_idade * 30) <= ").append(valorIdadeFinal);
        buf.append(" and  paciente.pac_anomes = 'M'");
      } else if (idadeInicial.getTipoIdadeIdentificador().equalsIgnoreCase("M") && idadeFinal.getTipoIdadeIdentificador().equalsIgnoreCase("A")) {
        buf.append(" and (a.req_idade * 30) >= ").append(valorIdadeInicial).append(" and (a.req_idade * 365) <= ").append(valorIdadeFinal);
        buf.append(" and  (paciente.pac_anomes = 'M' or  paciente.pac_anomes = 'A')");
      } else {
        // For other unit pairs the raw stored age is compared, and only patients whose unit
        // matches one of the two chosen units are kept.
        buf.append(" and a.req_idade >= ").append(valorIdadeInicial).append(" and a.req_idade  <= ").append(valorIdadeFinal);
        buf.append(" and (paciente.pac_anomes = '").append(StringUtil.textoDB(idadeInicial.getTipoIdadeIdentificador())).append("'");
        buf.append(" or paciente.pac_anomes ='").append(StringUtil.textoDB(idadeFinal.getTipoIdadeIdentificador())).append("'").append(")");
      }
    }
  }

  private void atualizarMapaImpresso(Statement st, String filial, String requisicao, String exame, String material) throws SQLException {
    StringBuilder buf = new StringBuilder();

    // Marks the exam/material as printed on the map, with the current time and the logged user.
    buf.append("update examerequisicao set exr_datamapa = '").append(Funcoes.formataData("MM/dd/yyyy HH:mm", new Date())).append("', ");
    buf.append("usr_codmapa = '").append(StringUtil.textoDB(Variaveis.login)).append("' ");
    buf.append("where fil_codigo = ").append(valorNumerico(filial));
    buf.append(" and req_codigo = ").append(valorNumerico(requisicao));
    buf.append(" and exa_codigo = '").append(StringUtil.textoDB(exame)).append("' ");
    buf.append(" and mco_codigo = ").append(valorNumerico(material));

    Conexao.execute(filial, st, buf.toString());
  }

  /**
   * findColumn throws when the column is absent; that case is reported as false instead.
   */
  private boolean colunaExiste(ResultSet rs, String campo) {
    try {
      return (rs.findColumn(campo) > 0);
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Any type other than 1 to 4 gets the last code. parseLong drops the leading zero, so
   * "0822100100" becomes 822100100.
   */
  public static long getModuloAcesso(int tipoRelatorio) {
    if (tipoRelatorio == 1) {
      return Long.parseLong("0822100100");
    } else if (tipoRelatorio == 2) {
      return Long.parseLong("0822300100");
    } else if (tipoRelatorio == 3) {
      return Long.parseLong("0830100100");
    } else if (tipoRelatorio == 4) {
      return Long.parseLong("0830100200");
    } else {
      return Long.parseLong("0830100300");
    }
  }

  /**
   * Each configure code is the matching access code plus one.
   */
  private long getModuloConfigurar(int tipoRelatorio) {
    if (tipoRelatorio == 1) {
      return Long.parseLong("0822100101");
    } else if (tipoRelatorio == 2) {
      return Long.parseLong("0822300101");
    } else if (tipoRelatorio == 3) {
      return Long.parseLong("0830100101");
    } else if (tipoRelatorio == 4) {
      return Long.parseLong("0830100201");
    } else {
      return Long.parseLong("0830100301");
    }
  }

  /**
   * Returns whether the request's pending exams (not printed, not excluded, situation other than
   * 'A') all have a typing date. When printing separately, one delivery-date group being fully
   * typed is enough; otherwise every pending exam of the request must be typed.
   */
  private boolean todosExamesLancados(Statement st, String filial, String requisicao, java.sql.Date dataEntrega, boolean imprimirSeparadoRequisicao) throws SQLException {
    boolean retorno = false;
    int totalExames = 0;

    // Conta os exames ainda não impressos da requisição, agrupados pela data de entrega
    StringBuilder buf = new StringBuilder();
    buf.delete(0, buf.length());
    buf.append("select count(exa_codigo) as qtde, cast(exr_dataentregaprev as date) as data from examerequisicao ");
    buf.append("where fil_codigo = ").append(valorNumerico(filial));
    buf.append(" and req_codigo = ").append(valorNumerico(requisicao));
    buf.append(" and exr_situacao != '").append("A").append("' ");
    buf.append(" and exr_dataimpresso is null ");
    buf.append(" and exr_excluido = false ");
    // The delivery-date filter applies only when a date is given and printing is separate; both
    // queries must keep the same filters so their date groups line up.
    if (dataEntrega != null && imprimirSeparadoRequisicao) {
      buf.append(" and cast(exr_dataentregaprev as date) = '").append(Funcoes.formataData("MM/dd/yyyy", dataEntrega)).append("'");
    }
    buf.append(" group by cast(exr_dataentregaprev as date) order by 2");

    ResultSet tmp = Conexao.executeQuery(st, buf);

    Map<java.sql.Date, Integer> contagem = new HashMap<>();

    // Maps each delivery date to its pending count, and sums all groups for the combined check
    // below.
    while (tmp.next()) {
      contagem.put(tmp.getDate("data"), tmp.getInt("qtde"));
      totalExames += tmp.getInt("qtde");
    }

    // traz examerequisicao com digitação
    buf.delete(0, buf.length());
    buf.append("select count(exa_codigo) as qtde, cast(exr_dataentregaprev as date) as data from examerequisicao ");
    buf.append("where fil_codigo = ").append(valorNumerico(filial));
    buf.append(" and req_codigo = ").append(valorNumerico(requisicao));
    buf.append(" and exr_situacao != '").append("A").append("' ");
    buf.append(" and exr_dataimpresso is null and ");
    buf.append("exr_datadigita is not null ");
    buf.append(" and exr_excluido = false ");
    if (dataEntrega != null && imprimirSeparadoRequisicao) {
      buf.append(" and cast(exr_dataentregaprev as date) = '").append(Funcoes.formataData("MM/dd/yyyy", dataEntrega)).append("'");
    }
    buf.append(" group by cast(exr_dataentregaprev as date) order by 2");

    tmp = Conexao.executeQuery(st, buf);
    // If nothing pending is typed, the result is false when printing separately; otherwise it
    // depends only on whether anything was pending at all.
    boolean retornou = tmp.next();
    if (retorno = retornou) {
      retorno = false;

      do {
        // The typed rows are a subset of the pending rows, so every date here was counted by the
        // first query.
        int qtde = contagem.get(tmp.getDate("data"));

        if (imprimirSeparadoRequisicao) {
          if (qtde == tmp.getInt("qtde")) {
            retorno = true;
            break;
          }
        } else {
          // For example, 5 pending and 5 typed across all dates leaves 0, so the result is true.
          totalExames -= tmp.getInt("qtde");
        }
      } while (tmp.next());
    }

    // In the combined mode the loop result is replaced: true only when the typed count equals the
    // pending count.
    if (!imprimirSeparadoRequisicao) {
      retorno = (totalExames == 0);
    }

    return retorno;
  }

  /**
   * Only the first letter of the chosen option is returned; an empty choice gives "".
   */
  private String getSexoSelecionado() {
    String selecionado = (String) getFiltroCombo("filtroSexo");

    if (!Funcoes.textoVazio(selecionado)) {
      return selecionado.substring(0, 1);
    } else {
      return "";
    }
  }

  private String getTituloVariavel() {
    return Variaveis.tipoFilialPadrao.equalsIgnoreCase("A") ? "Cliente" : "Paciente";
  }

  private boolean considerarExamePacote() {
    return getFiltroCheck("filtroConsiderarExamePacote");
  }

  private void adicionarListenerFiltroPaciente(final CheckItemFiltro filtroPaciente) {
    // The filter is rebuilt on each click so it follows the branches selected at that moment.
    if (tipoRelatorio == 3) {//Trazer os pacientes apenas da(s) filial(is) selecionada(s)
      filtroPaciente.getButton().addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          filtroPaciente.setFiltro(getFiltroFiliaisSelecionadas());
        }
      });
    }
  }

  /**
   * Builds, for example, "fil_codigo in (1,3)" from the selected branches {"1","3"}. With no
   * branch selected it falls back to the default branch.
   */
  private String getFiltroFiliaisSelecionadas() {
    StringBuilder novoFiltro = new StringBuilder();

    if (filtroFilial.isSelected()) {
      String[] filiaisSelecionadas = filtroFilial.getSelecionados();
      if (filiaisSelecionadas != null && filiaisSelecionadas.length > 0) {
        novoFiltro.append("fil_codigo in (");
        for (String filial : filiaisSelecionadas) {
          novoFiltro.append(valorNumerico(filial)).append(",");
        }
        // Drops the trailing comma left by the loop.
        novoFiltro.replace(novoFiltro.length() - 1, novoFiltro.length(), "");
        novoFiltro.append(")");
      }
    }
    return novoFiltro.toString().length() > 0 ? novoFiltro.toString() : "fil_codigo = ".concat(Variaveis.filialPadrao);
  }
}
