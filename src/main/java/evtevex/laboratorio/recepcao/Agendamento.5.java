package evtevex.laboratorio.recepcao;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.padroes.FrmCadPadraoBean;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.recepcao.caixa.CaixaListener;
import evtevex.laboratorio.recepcao.requisicao.AbrirAgendamento;
import evtevex.laboratorio.recepcao.util.EstornoCaixaListener;
import evtevex.model.bean.cadastro.SalaAtendimentoBean;
import evtevex.model.bean.recepcao.AgendamentoBean;
import evtevex.model.vo.cadastro.SalaAtendimentoVO;
import evtevex.service.recepcao.AgendamentoService;
import evtevex.util.ConvenioUtil;
import evtevex.util.Funcoes;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * Classe destinada a edição/criação dos agendamentos
 */
public class Agendamento extends FrmCadPadraoBean implements ActionListener, LabelDataAgendaListener, ComponentListener, AdjustmentListener, EstornoCaixaListener, CaixaListener {

  /**
   * Codes are parsed from strings, so the leading zero is dropped: "0200400100" becomes 200400100.
   */
  private static final long ACESSO_ACESSAR = Long.parseLong("0200400100");
  private static final long ACESSO_INCLUIR = Long.parseLong("0200400101");
  private static final long ACESSO_REMARCAR = Long.parseLong("0200400102");
  private static final long ACESSO_EM_COLETA = Long.parseLong("0200400103");
  private static final long ACESSO_FINALIZAR = Long.parseLong("0200400104");
  private static final long ACESSO_EXCLUIR = Long.parseLong("0200400105");
  private static final long ACESSO_BLOQUEAR = Long.parseLong("0200400106");
  private static final long ACESSO_INCLUIR_DIFERENCIADO = Long.parseLong("0200400107");
  private static final long ACESSO_IMPRIMIR_COMPROVANTE = Long.parseLong("0200400108");
  private static final long ACESSO_IMPRIMIR_RECIBO = Long.parseLong("0200400109");
  private static final long ACESSO_IMPRIMIR_TERMO_CONSENTIMENTO = Long.parseLong("0200900128");
  private static final long ACESSO_IMPRIMIR_CAPA = Long.parseLong("0200400110");
  private static final long ACESSO_IMPRIMIR_ANEXO = Long.parseLong("0200400111");
  private static final long ACESSO_IMPRIMIR_ETQ_COLETA = Long.parseLong("0200400112");
  private static final long ACESSO_IMPRIMIR_ETQ_TRIAGEM = Long.parseLong("0200400113");
  private static final long ACESSO_IMPRIMIR_PROTOCOLO_DESTINO = Long.parseLong("0200400114");
  private static final long ACESSO_EDITAR_REQUISICAO = Long.parseLong("0200400115");
  private static final long ACESSO_DUPLICAR_AGENDAMENTO = Long.parseLong("0200400116");
  private static final long ACESSO_MODIFICAR_FINALIZADO = Long.parseLong("0200400117");
  private static final long ACESSO_IMPRIMIR_ANEXO_COBRANCA = Long.parseLong("0200400118");
  private static final long ACESSO_IMPRIMIR_GUIA = Long.parseLong("0200400119");

  private JPanel panelBotoesDireita = null;

  private PanelAgendamento agendaEsquerda = new PanelAgendamento(null, null, true);

  private PanelAgendamento agendaDireita = new PanelAgendamento(null, null, true);
  private final JButton buttonRemarcar = ComponenteFactory.novoJButton("Remarcar", 'E', this);
  private final JComboBox comboSalas = new JComboBox();

  private JPopupMenu popRemarcar = new JPopupMenu();
  private JMenuItem itemRemarcarNormal = new JMenuItem("Remarcar em horário padrão");

  /**
   * Guard checked by fechar.
   */
  private boolean podeFechar = true;

  /**
   * Together with janela, decides whether fechar also disposes the opening window.
   */
  private boolean isRequisicao = false;
  
  private AbrirAgendamento janela = null;

  /**
   * Returns true when the requisition may proceed under the plan's quota policy. Type "C" counts
   * requisitions against getValorCota and type "T" sums exam prices against getValorCredito; any
   * other type returns true. A null or non-positive quota or credit returns false. Going over the
   * limit returns false only when getBloqueioPolitica is "P". An SQL error in a count or sum query
   * returns false, while an error in the lookups only shows a message and continues.
   */
  private boolean validarCotaConvenio(Integer filial, Integer codigoRequisicao, DadosConvenios convenio) {

      RoundingMode ROUND = RoundingMode.HALF_UP;
      int CASAS = 2;

      BigDecimal valorRequisicao = BigDecimal.ZERO;

      //Buscando o convenio da requisicao para validar a cota de atendimento
      StringBuilder buf = new StringBuilder();
      buf.append(" select con_codigo, req_vlrexames ");
      buf.append("   from requisicao ");
      buf.append("  where req_codigo = ").append(codigoRequisicao);
      buf.append("    and fil_codigo = ").append(filial);
      try {
          // When the requisition row exists, its plan replaces the convenio argument inside this
          // method and valorRequisicao takes its exam value. Otherwise the argument is used as
          // passed and the value stays zero, so convenio must not be null in that case.
          ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
          if (rs.next()) {
              int codigoConvenio = rs.getInt("con_codigo");
              valorRequisicao = rs.getBigDecimal("req_vlrexames");
              convenio = ConvenioUtil.getDadosConvenios(getCodigoFilial(), codigoConvenio);
          }
      } catch (SQLException sqle) {
          ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
                  "Não foi possível buscar as informações do convênio.\n" + sqle.getMessage(), sqle.getStackTrace());
      }

      if (convenio.getTipoPolitica().equalsIgnoreCase("C")) {

          Integer valorCota = convenio.getValorCota();
          if ((valorCota == null) || (valorCota <= 0)) {
              return false;
          } else {
              boolean isConsiderarAgendamentoCota = false;
              buf.setLength(0);
              buf.append(" select con_usaragendamentopolitica ");
              buf.append("   from convenios ");
              buf.append("  where con_codigo = ").append(convenio.getCodigo());
              buf.append("    and fil_codigo = ").append(filial);

              try {
                  ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
                  if (rs.next()) {
                      isConsiderarAgendamentoCota = rs.getBoolean("con_usaragendamentopolitica");
                  }
              } catch (SQLException sqle) {
                  ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
                          "Não foi possível buscar as informações do convênio.\n" + sqle.getMessage(), sqle.getStackTrace());
              }

              // Zeroing "M" counts the current calendar month's requisitions. Every other value
              // counts requisitions since the last uncancelled invoice.
              if (convenio.getZerarPolitica().equalsIgnoreCase("M")) {
                  buf.setLength(0);
                  buf.append(" select COUNT(1) as qtde ");
                  buf.append("   from requisicao r");
                  // A left join keeps requisitions without an appointment. A requisition with
                  // several uncancelled appointments yields one row per appointment in the count.
                  if (isConsiderarAgendamentoCota) {
                      buf.append(" left join agendamento a on r.fil_codigo = a.fil_codigo and r.req_codigo = a.req_codigo and a.agd_datahoracancelamento IS NULL ");
                  }
                  buf.append("  where r.con_codigo = ").append(convenio.getCodigo());
                  buf.append("    and r.fil_codigo = ").append(filial);
                  // "yyyy-MM" plus "-01" is the first day of the current month, matching
                  // date_trunc('month', req_data) for any day in that month.
                  buf.append("    and date_trunc('month', req_data) = cast('").append(Funcoes.formataData("yyyy-MM", new Date())).append("-01' as timestamp) ");
                  buf.append("    and not r.req_excluida");

                  try {
                      ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());

                      if (rs.next()) {
                          int qtde = rs.getInt("qtde");
                          qtde++;//considerando a requisição atual
                          // With a quota of 10 and 8 earlier requisitions this month, qtde becomes
                          // 9 and passes. With 9 earlier it becomes 10 and goes to the blocking
                          // rule.
                          if (qtde < valorCota) {
                              return true;
                          } else {
                              //somente o bloqueio de politica P impede a requisicao
                              if (convenio.getBloqueioPolitica().equalsIgnoreCase("P")) {
                                  return false;
                              } else {
                                  return true;
                              }
                          }
                      }
                  } catch (SQLException sqle) {
                      return false;
                  }

              } else {
                  buf.setLength(0);
                  // MAX always returns one row; data is null when the plan has no uncancelled
                  // invoice, and then no date filter is added.
                  buf.append(" select MAX(fat_datahora) as data ");
                  buf.append("   from fatura ");
                  buf.append("  where con_codigo = ").append(convenio.getCodigo());
                  buf.append("    and fil_codigo = ").append(filial);
                  buf.append("    and fat_datacancelamento IS NULL ");

                  try {
                      ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());

                      if (rs.next()) {
                          java.util.Date dataFatura = rs.getDate("data");
                          buf.setLength(0);
                          buf.append(" select COUNT(1) as qtde ");
                          buf.append("   from requisicao a ");
                          buf.append("   left join faturarequisicao b on a.fil_codigo = b.fil_kodigo and a.req_codigo = b.req_codigo ");
                          buf.append("   left join fatura c on b.fil_codigo = c.fil_codigo and b.fat_codigo = c.fat_codigo ");

                          if (isConsiderarAgendamentoCota) {
                              buf.append(" left join agendamento agend on a.fil_codigo = agend.fil_codigo and a.req_codigo = agend.req_codigo and agend.agd_datahoracancelamento IS NULL ");
                          }
                          buf.append("  where a.con_codigo = ").append(convenio.getCodigo());
                          buf.append("    and a.fil_codigo = ").append(filial);
                          buf.append("    and not a.req_excluida ");
                          buf.append("    and c.fat_datacancelamento is null ");
                          // Only requisitions not yet linked to any invoice are counted.
                          buf.append("    and b.req_codigo is null ");

                          if (dataFatura != null) {
                              buf.append("    and a.req_dtfatura >= '").append(Funcoes.formataData("yyyy-MM-dd", dataFatura)).append("' ");
                          }

                          rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
                          if (rs.next()) {
                              int qtde = rs.getInt("qtde");
                              qtde++;//considerando a requisição atual
                              // With a quota of 10 and 9 earlier uninvoiced requisitions, qtde
                              // becomes 10 and still passes.
                              if (qtde <= valorCota) {
                                  return true;
                              } else {
                                  //somente o bloqueio de politica P impede a requisicao
                                  if (convenio.getBloqueioPolitica().equalsIgnoreCase("P")) {
                                      return false;
                                  } else {
                                      return true;
                                  }
                              }
                          }
                      }
                  } catch (SQLException sqle) {
                      return false;
                  }

              }

          }
      }

      if (convenio.getTipoPolitica().equalsIgnoreCase("T")) {
          Double valorCredito = convenio.getValorCredito();
          if ((valorCredito == null) || (valorCredito <= 0)) {
              return false;
          } else {
              boolean isConsiderarAgendamentoCota = false;
              buf.setLength(0);
              buf.append(" select con_usaragendamentopolitica ");
              buf.append("   from convenios ");
              buf.append("  where con_codigo = ").append(convenio.getCodigo());
              buf.append("    and fil_codigo = ").append(filial);

              try {
                  ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
                  if (rs.next()) {
                      isConsiderarAgendamentoCota = rs.getBoolean("con_usaragendamentopolitica");
                  }
              } catch (SQLException sqle) {
                  ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
                          "Não foi possível buscar as informações do convênio.\n" + sqle.getMessage(), sqle.getStackTrace());
              }

              java.util.Date dataFatura = null;
              // Only zeroing "F" looks up the last invoice date. Values other than "F" and "M"
              // leave dataFatura null, so the sum covers all the plan's requisitions.
              if (convenio.getZerarPolitica().equalsIgnoreCase("F")) {
                  buf.setLength(0);
                  buf.append(" select MAX(fat_datahora) as data ");
                  buf.append("   from fatura ");
                  buf.append("  where con_codigo = ").append(convenio.getCodigo());
                  buf.append("    and fil_codigo = ").append(filial);
                  buf.append("    and fat_datacancelamento IS NULL ");

                  try {
                      ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
                      if (rs.next()) {
                          dataFatura = rs.getDate("data");
                      }
                  } catch (SQLException sqle) {
                      return false;
                  }
              }

              buf.setLength(0);
              // Each exam's price comes from the database function
              // calculaprecototalexamerequisicao, fed with the plan's pricing columns and three
              // ParametrosGerais values: decimal places, the rounding mode's ordinal and the
              // methodology pricing flag. The ordinal depends on the enum's declaration order, so
              // reordering that enum changes the rounding the function receives.
              buf.append(" select SUM(calculaprecototalexamerequisicao(req.fil_codigo, req.con_codigo, req.req_codigo, exr.exa_codigo, exr.mco_codigo, false, true, true, exr.exr_vlrchexame, exr.exr_vlrch, exr.exr_valorporte, exr.exr_valorcusto, exr.exr_valoruco, exr.exr_vlrbalcaoconvenio, exr.exr_datafatura IS NOT NULL OR exr.usr_codfatura IS NOT NULL, exr.exr_vlrmaterial, exr.exr_vlrbalcaoconvenio, con.con_precosdiferenciados, con.con_reajuste, con.con_cobrmaterial, con.con_percpgtomaterial, con.con_percpgto, con.con_tpcalcfatu, con.con_tpcalcch, con.con_perguntarpercbalcao, con.con_acrescimo, con.con_bonus, con.tpe_codigo, con.con_acrescimoporte, con.con_acrescimouco, con.con_descontoporte, con.con_descontouco, con.con_valorch, ").append(ParametrosGerais.getCasasPrecoExame()).append(", ").append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(", ").append(ParametrosGerais.getPrecoMetodologia() ? "true" : "false").append(", exr.met_codigo").append(")) as valor ");
              buf.append("   from requisicao req ");
              buf.append("   join examerequisicao exr on req.fil_codigo = exr.fil_codigo and req.req_codigo = exr.req_codigo ");
              buf.append("   join convenios con on req.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo ");
              if (isConsiderarAgendamentoCota) {
                  buf.append(" left join agendamento a on req.fil_codigo = a.fil_codigo and req.req_codigo = a.req_codigo and a.agd_datahoracancelamento IS NULL");
              }
              buf.append("  where req.con_codigo = ").append(convenio.getCodigo());
              buf.append("    and req.fil_codigo = ").append(filial);
              buf.append("    and not req.req_excluida");
              buf.append("    and not exr.exr_excluido ");
              if (convenio.getZerarPolitica().equalsIgnoreCase("F")) {
                  buf.append("    and exr.exr_datafatura is null ");
              }
              if (convenio.getZerarPolitica().equalsIgnoreCase("M")) {
                  buf.append("    and date_trunc('month', req.req_data) = cast('").append(Funcoes.formataData("yyyy-MM", new Date())).append("-01' as timestamp) ");
              } else if (dataFatura != null) {
                  buf.append("    and req.req_dtfatura >= '").append(Funcoes.formataData("yyyy-MM-dd", dataFatura)).append("' ");
              }

              try {
                  ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
                  BigDecimal aux = BigDecimal.ZERO;
                  if (rs.next()) {
                      // SUM over no rows yields null, which is treated as zero consumed.
                      aux = rs.getBigDecimal("valor") == null ? BigDecimal.ZERO : rs.getBigDecimal("valor");
                  }
                  
                  Double requisicaoValor = Double.parseDouble(aux.add(valorRequisicao).setScale(CASAS, ROUND).toString());
                  // Available credit is the plan credit minus the consumed sum rounded to two
                  // places HALF_UP. Example: credit 1000.00 and consumed 950.005 give 950.01
                  // consumed and 49.99 available, so a requisition worth 50.00 falls to the
                  // blocking rule.
                  Double valorDisponivel = (convenio.getValorCredito() - Double.parseDouble(aux.setScale(CASAS, ROUND).toString()));
                  if (valorDisponivel < valorRequisicao.doubleValue()) {
                      //somente o bloqueio de politica P impede a requisicao
                      if (convenio.getBloqueioPolitica().equalsIgnoreCase("P")) {
                          return false;
                      } else {
                          return true;
                      }
                  } else {
                      return true;
                  }
              } catch (SQLException sqle) {
                  return false;
              }
          }
      }
      // Also reached when a "C" count query returns no row.
      return true;

  }

  /**
   * Remarca a data e horario do agendamento atual
   */
  public void remarcar() {

    // Users with the differentiated-inclusion permission get a popup to choose the rescheduling
    // mode. Others go straight to normal rescheduling through doClick, which fires the item's
    // listeners.
    if (Acesso.getAcesso(ACESSO_INCLUIR_DIFERENCIADO)) {
      // The popup is raised 20 pixels per item above the button, so it opens above it rather than
      // over it.
      popRemarcar.show(panelBotoesDireita, buttonRemarcar.getX(),
        buttonRemarcar.getY() - popRemarcar.getComponentCount() * 20);
    } else {
      itemRemarcarNormal.doClick();
    }

  }

  /**
   * Efetua a Remarcação da data e horário do agendamento atual
   * 
   * @param isHorarioDiferenciado -
   *          <code>true</code> para remarcar em horário diferenciado
   */
  public void remarcar(boolean isHorarioDiferenciado) {

    // Requires a selected representation that holds an agendamento.
    if ((RepresentacaoAgendamento.agendamentoSelecionado == null)
      || ((RepresentacaoAgendamento.agendamentoSelecionado != null) && (RepresentacaoAgendamento.agendamentoSelecionado
        .getAgendamento() == null))) {
      Funcoes.mensagem(this, "Nenhum agendamento foi selecionado para edição", 2);
      return;
    }

    AgendamentoBean agendamento = RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento();

    // Situation "F" (finalized) blocks rescheduling.
    if (agendamento.getSituacao().equals("F")) {
      Funcoes.mensagem(this, "O agendamento já foi finalizado e não pode ser alterado.", 2);
      return;
    }

    // Agenda refreshes are suspended while the dialog is open and the save runs; line 391 resumes
    // them after the final refresh.
    setPodeAtualizarAgendas(false);
    SolicitarDataHoraAgendamento dataHora = new SolicitarDataHoraAgendamento((SalaAtendimentoBean) comboSalas
      .getSelectedItem(), isHorarioDiferenciado, true,
      RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento().getDataHoraAgendamento(), false);

    // ultima observação preenchida
    if (RepresentacaoAgendamento.agendamentoSelecionado != null) {
      if (RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento().getObservacao() != null) {
        dataHora.setObservacao(RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento().getObservacao());
      }
    }

    // Horario.bloqueioHorario is true only while dataHora.setVisible(true) runs.
    Horario.bloqueioHorario = true;
    dataHora.setVisible(true);
    Horario.bloqueioHorario = false;

    if (dataHora.isOk()) {
      SalaAtendimentoVO sala = (SalaAtendimentoVO) dataHora.getSalaAtendimento().toVO();
      // The previous date is captured before the bean is overwritten, because the service receives
      // both old and new dates.
      Date dataHoraAnterior = agendamento.getDataHoraAgendamento();

      agendamento.setSalaAtendimento(sala);
      agendamento.setDataHoraAgendamento(dataHora.getDataHora());
      agendamento.setObservacao(dataHora.getObservacao());

      try {
        new AgendamentoService().remarcarAgendamento(agendamento, Variaveis.filialPadrao, dataHoraAnterior, isHorarioDiferenciado);
        // Changes are committed with arquivaSQL only after the service returns. Any exception
        // calls anulaSQL, and a failure there is ignored so the original error is still shown.
        Conexao.arquivaSQL();
      } catch (Exception e) {
        try {
          Conexao.anulaSQL();
        } catch (Exception e1) {

        }
        ErrorLogger
          .mostraMensagem(Laboratorio.getInstancia(), "Não foi possível atualizar agendamento.\n" + e.getMessage(), e
            .getStackTrace());
        return;
      }

      SalaAtendimentoBean salaAux = (SalaAtendimentoBean) comboSalas.getSelectedItem();
      // The selection is cleared when the new room differs from the room chosen in comboSalas.
      if (salaAux.getCodigo().intValue() != sala.getCodigo().intValue()) {
        RepresentacaoAgendamento.agendamentoSelecionado = null;
        limparSelecionado();
      }

      atualizarDadosAgendas();

      setPodeAtualizarAgendas(true);
    }

  }

  /**
   * Fecha a janela atual
   */
  @Override
  public void fechar() {

    // While podeFechar is false, closing does nothing.
    if (podeFechar) {
      // Both panel threads are stopped before the window is hidden.
      agendaDireita.pararThread();
      agendaEsquerda.pararThread();
      // The static selections are cleared so the next opening starts with nothing selected.
      RepresentacaoAgendamento.agendamentoSelecionado = null;
      Horario.horarioSelecionado = null;
      setVisible(false);
      // The AbrirAgendamento window is disposed only when this form was opened for a requisition.
      if(isRequisicao && janela != null){
    	  janela.dispose();
      }
    }

  }

  /**
   * Access code checked to open this form.
   */
  public static long getModuloAcesso() {
    return ACESSO_ACESSAR;
  }

  /**
   * Modo de acesso para identificar se o usuário pode incluir agendamentos
   * 
   * @return {@link #ACESSO_INCLUIR}
   */
  public static long getModuloIncluir() {
    return ACESSO_INCLUIR;
  }

  /**
   * Modo de acesso para identificar se o usuário pode saltear as regras de
   * validação: choque de horário, multiplos horário, horário bloqueado, data
   * anterior a atual
   * 
   * @return {@link #ACESSO_INCLUIR_DIFERENCIADO}
   */
  public static long getModuloIncluirDiferenciado() {
    return ACESSO_INCLUIR_DIFERENCIADO;
  }

  /**
   * Modo de acesso para identificar se o usuário pode remarcar o agendamento
   * 
   * @return {@link #ACESSO_REMARCAR}
   */
  public static long getModuloRemarcar() {
    return ACESSO_REMARCAR;
  }

  /**
   * Modo de acesso para identificar se o usuário pode efetuar a coleta
   * 
   * @return {@link #ACESSO_EM_COLETA}
   */
  public static long getModuloEmColeta() {
    return ACESSO_EM_COLETA;
  }

  /**
   * Modo de acesso para identificar se o usuário pode finalizar o evento
   * 
   * @return {@link #ACESSO_FINALIZAR}
   */
  public static long getModuloFinalizar() {
    return ACESSO_FINALIZAR;
  }

  /**
   * Modo de acesso para identificar se o usuário pode excluir o agendamento
   * 
   * @return {@link #ACESSO_EXCLUIR}
   */
  public static long getModuloExcluir() {
    return ACESSO_EXCLUIR;
  }

  /**
   * Modo de acesso para identificar se o usuário pode bloquear/desbloquear
   * horarios
   * 
   * @return {@link #ACESSO_BLOQUEAR}
   */
  public static long getModuloBloquear() {
    return ACESSO_BLOQUEAR;
  }

  /**
   * Modo de acesso para identificar se o usuário pode imprimir comprovante de
   * atendimento
   * 
   * @return {@link #ACESSO_IMPRIMIR_COMPROVANTE}
   */
  public static long getModuloImprimirComprovante() {
    return ACESSO_IMPRIMIR_COMPROVANTE;
  }

  /**
   * Access code for printing the billing attachment.
   */
  public static long getModuloImprimirAnexoFaturamento() {
    return ACESSO_IMPRIMIR_ANEXO;
  }

  /**
   * Access code for printing the guide.
   */
  public static long getModuloImprimirGuia() {
    return ACESSO_IMPRIMIR_GUIA;
  }

  /**
   * Access code for printing the charge attachment.
   */
  public static long getModuloImprimirAnexoCobranca() {
    return ACESSO_IMPRIMIR_ANEXO_COBRANCA;
  }

  /**
   * Modo de acesso para identificar se o usuário pode imprimir recibo de
   * atendimento
   * 
   * @return {@link #ACESSO_IMPRIMIR_RECIBO}
   */
  public static long getModuloImprimirRecibo() {
    return ACESSO_IMPRIMIR_RECIBO;
  }

  /**
   * Modo de acesso para identificar se o usuário pode imprimir termo
   * consentimento
   *
   * @return {@link #ACESSO_IMPRIMIR_TERMO_CONSENTIMENTO}
   */
  public static long getModuloImprimirTermoConsentimento() {
    return ACESSO_IMPRIMIR_TERMO_CONSENTIMENTO;
  }

  /**
   * Modo de acesso para identificar se o usuário pode imprimir a capa da
   * requisição
   * 
   * @return {@link #ACESSO_IMPRIMIR_CAPA}
   */
  public static long getModuloImprimirCapa() {
    return ACESSO_IMPRIMIR_CAPA;
  }

  /**
   * Modo de acesso para identificar se o usuário pode imprimir a etiqueta de
   * coleta
   * 
   * @return {@link #ACESSO_IMPRIMIR_ETQ_COLETA}
   */
  public static long getModuloImprimirEtiquetaColeta() {
    return ACESSO_IMPRIMIR_ETQ_COLETA;
  }

  /**
   * Modo de acesso para identificar se o usuário pode imprimir a etiqueta de
   * Triagem
   * 
   * @return {@link #ACESSO_IMPRIMIR_ETQ_TRIAGEM}
   */
  public static long getModuloImprimirEtiquetaTriagem() {
    return ACESSO_IMPRIMIR_ETQ_TRIAGEM;
  }

  /**
   * Modo de acesso para identificar se o usuário pode imprimir o protocolo para
   * destino externo
   * 
   * @return {@link #ACESSO_IMPRIMIR_PROTOCOLO_DESTINO}
   */
  public static long getModuloImprimirProtocoloDestino() {
    return ACESSO_IMPRIMIR_PROTOCOLO_DESTINO;
  }

  /**
   * Access code for editing the requisition.
   */
  public static long getModuloEditarRequisicao() {
    return ACESSO_EDITAR_REQUISICAO;
  }

  /**
   * Access code for duplicating an appointment.
   */
  public static long getModuloDuplicarAgendamento() {
    return ACESSO_DUPLICAR_AGENDAMENTO;
  }

  /**
   * Access code for modifying a finalized appointment.
   */
  public static long getModuloModificarFinalizado() {
    return ACESSO_MODIFICAR_FINALIZADO;
  }

}
