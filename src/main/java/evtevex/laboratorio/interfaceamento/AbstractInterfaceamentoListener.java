/*
 * Serves as the shared base for laboratory instrument listeners. It links one equipment screen,
 * its port and a flow controller. It relays reception events to registered listeners and answers
 * lookups by scanning the rows of the not-sent, pending and ready tabs, falling back to BDUtil
 * queries when no row matches. Most lookups try the tabs in a fixed order and return the first
 * match, and the update methods write exam situations and results through BDUtil and
 * ResolvedorResultado. When guide grouping is on, tab rows are keyed by the Multiguia column, and
 * database updates repeat for each requisition of the guide group. equipamento must be set before
 * any tab lookup, and fluxo before most state setters.
 */
package evtevex.laboratorio.interfaceamento;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.comunicacao.AbstractPort;
import evtevex.laboratorio.interfaceamento.comunicacao.DataChangedListener;
import evtevex.laboratorio.interfaceamento.comunicacao.FCTimeOutListener;
import evtevex.laboratorio.interfaceamento.comunicacao.FlowController;
import evtevex.laboratorio.interfaceamento.comunicacao.SoftHandShakeListener;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.exames.ResolvedorResultado;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply the protocol-specific parts: message framing (getMsgStart, getMsgEnd), parse,
 * dataChanged, handShakeCharReceived and the 14-argument enviarRequisicao. The rest of the class
 * works on tab rows and the database and does not depend on the protocol.
 */
public abstract class AbstractInterfaceamentoListener implements DataChangedListener, SoftHandShakeListener, InterfaceamentoEnvioListener, FCTimeOutListener {
  public static final char NUL  = 0x00; // caractere nulo
  public static final char SOH  = 0x01; // caractere inicial
  public static final char STX  = 0x02; // caractere STX
  public static final char ETX  = 0x03; // caractere ETX
  public static final char EOT  = 0x04; // caractere EOT
  public static final char ENQ  = 0x05; // caractere Inquiry
  public static final char ACK  = 0x06; // caractere Acknowledge
  public static final char LF   = 0x0A; // caractere Line Feed
  public static final char SB   = 0x0B; // caractere SB
  public static final char CR   = 0x0D; // caractere Carriage return
  public static final char DLE  = 0x10; // caractere DLE
  public static final char DC1  = 0x11; // caractere DC1
  public static final char NAK  = 0x15; // caractere Negative acknowledgment
  public static final char SYN  = 0x16; // caractere SYN
  public static final char ETB  = 0x17; // caractere ETB
  public static final char CAN  = 0x18; // caractere Cancel
  public static final char EB   = 0x1C; // caractere EB
  public static final char EOF  = 0x1A; // caractere EOF
  public static final char GS   = 0x1D; // caractere GS
  public static final char RS   = 0x1E; // caractere RS
  public static final char SP   = 0x20; // caractere Espaço
  public static final char DEL  = 0x7F; // caractere Delete
  /**
   * The empty-string prefix makes this string concatenation; CR + LF alone would add the two chars
   * as ints. The result is the two-character sequence CR then LF.
   */
  public static final String LINE = "" + CR+ LF;
  public static final char FD   = 0xFD; // caractere FD
  /**
   * FS has the same value as EB (0x1C), and VT the same as SB (0x0B), so either name yields an
   * identical char in comparisons.
   */
  public static final char FS   = 0x1C; // caractere 28
  public static final char VT   = 0x0B; // caractere vertical tab. VT, 11 , B Chr(11)
  /**
   * These indices are the abaSelecionada values used everywhere below. getAba and getExamesAba
   * handle only 0 to 2, so passing ABA_EXCECOES gives a null tab and an empty row list, and every
   * scanning method then returns null or an empty result.
   */
  public static final int ABA_NAOENVIADOS = 0;
  public static final int ABA_PENDENTES   = 1;
  public static final int ABA_PRONTOS     = 2;
  public static final int ABA_EXCECOES    = 3;

  //Constante para buscar se uma requisição é apoiada
  public static final String CODIGO_APOIADO = "codigoApoiado";
  /**
   * Stays null until setFluxo runs. isTX, isRX, isIdle and setTX(int) handle the null case; the
   * other state setters dereference it directly.
   */
  protected FlowController fluxo = null;
  /**
   * The port and the equipment can be set in either order: whichever setter runs second pushes
   * equipamento into the port, so the port always ends up linked once both are present.
   */
  private AbstractPort portaCOM = null;
  public AbstractInterfaceamento equipamento = null;

  /**
   * Besides storing the screen, this forwards it to an already attached port. All tab lookups go
   * through equipamento, so it must be called before any of them.
   */
  public void setAbstractInterfaceamentoListener(AbstractInterfaceamento equipamento) {
    this.equipamento = equipamento;
    if (portaCOM != null)
      portaCOM.setEquipamento(equipamento);
  }

  /**
   * Registers this object for the controller's timeout callbacks as well as storing it. A null
   * argument throws NullPointerException on the registration call.
   */
  public void setFluxo(FlowController fluxo) {
    this.fluxo = fluxo;
    fluxo.addFCTimeOutListener(this);
  }

  public FlowController getFluxo() {
    return fluxo;
  }

  /**
   * A null port with equipamento already set throws NullPointerException, because the equipment is
   * forwarded immediately.
   */
  public void setPortaCOM(AbstractPort portaCOM) {
    this.portaCOM = portaCOM;
    if (equipamento != null)
      portaCOM.setEquipamento(equipamento);
  }

  public AbstractPort getPortaCOM() {
    return portaCOM;
  }

  @Override
  public abstract void dataChanged();

  @Override
  public abstract void handShakeCharReceived(char b);

  /**
   * Listeners are notified in insertion order. add does not filter duplicates, so a listener added
   * twice gets every event twice.
   */
  protected ArrayList<InterfaceamentoRecebimentoListener> recebimento_listeners = new ArrayList<InterfaceamentoRecebimentoListener>();
  
  public void addRecebimentoListener(InterfaceamentoRecebimentoListener listener) {
    recebimento_listeners.add(listener);
  }

  /**
   * Detaches every reception listener at once; there is no single-listener removal here.
   */
  public void removeAllRecebimentoListener() {
    recebimento_listeners.clear();
  }

  public abstract String getMsgEnd();

  public abstract String getMsgStart();

  public abstract String parse(String mensagem);

  @Override
  public abstract String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String exames, String acao);

  /**
   * The extra parameter map is dropped and the call goes to the abstract overload. A subclass that
   * needs mapaParametros must override this method itself.
   */
  public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String exames, String acao, HashMap<String, String> mapaParametros) {
    return enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackposition, prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, exames, acao);
  }

  /**
   * Each fire method iterates the list with a for-each iterator. A listener must not add or remove
   * listeners while being notified, or the iterator throws ConcurrentModificationException.
   */
  public void firePacienteEnviado(String req_codigo, String pac_nome, String pac_sexo, String req_idade, String req_data, String req_hora, String pac_exames) {
    for (InterfaceamentoRecebimentoListener i : recebimento_listeners)
      i.pacienteEnviado(req_codigo, pac_nome, pac_sexo, req_idade, req_data, req_hora, pac_exames);
  }

  public void firePacienteExportado(String req_codigo, String pac_nome, String pac_sexo, String req_idade, String req_data, String req_hora, String pac_exames) {
    for (InterfaceamentoRecebimentoListener i : recebimento_listeners)
      i.pacienteExportado(req_codigo, pac_nome, pac_sexo, req_idade, req_data, req_hora, pac_exames);
  }

  public void fireMensagemEnviada(String texto, int tipo, int tempo) {
    for (InterfaceamentoRecebimentoListener i : recebimento_listeners)
      i.mensagemEnviada(texto, tipo, tempo);
  }

  public void fireExcecaoEncontrada(String texto) {
    for (InterfaceamentoRecebimentoListener i : recebimento_listeners)
      i.execaoEncontrada(texto);
  }

  /**
   * The int form asks listeners to refresh one tab, identified by an ABA_ constant. The
   * no-argument form below leaves the choice of what to refresh to the listener.
   */
  public void fireAtualizarTabela(int aba) {
    for (InterfaceamentoRecebimentoListener i : recebimento_listeners)
      i.atualizarTabela(aba);
  }

  public void fireAtualizarTabela() {
    for (InterfaceamentoRecebimentoListener i : recebimento_listeners)
      i.atualizarTabela();
  }

  /**
   * With no controller attached, isTX and isRX report false and isIdle reports true, so an
   * unconfigured listener looks idle.
   */
  public boolean isTX() {
    return fluxo == null ? false : fluxo.isTX();
  }

  public boolean isRX() {
    return fluxo == null ? false : fluxo.isRX();
  }

  public boolean isIdle() {
    return fluxo == null ? true : fluxo.isIdle();
  }

  /**
   * setTX, setRX, setIdle, both setPausa forms, setRX(int) and interromperTimer all call fluxo
   * directly and need setFluxo to have run first.
   */
  public void setTX() {
    fluxo.setEstado(FlowController.ESTADO_TX);
  }

  public void setRX() {
    fluxo.setEstado(FlowController.ESTADO_RX);
  }

  public void setIdle() {
    fluxo.setEstado(FlowController.ESTADO_IDLE);
  }
  
  public void setPausa() {
    fluxo.setPausa();
  }
  
  public void setPausa(int tempo_milissegundos) {
    fluxo.setPausa(tempo_milissegundos);
  }
  
  /**
   * This is the only state setter that tolerates a missing controller. It also catches any
   * exception from the controller and prints the stack trace instead of propagating it.
   */
  public void setTX(int tempo_milissegundos) {
    try {
	    if (fluxo != null)
	      fluxo.setEstado(FlowController.ESTADO_TX, tempo_milissegundos);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public void setRX(int tempo_milissegundos) {
    fluxo.setEstado(FlowController.ESTADO_RX, tempo_milissegundos);
  }

  public void interromperTimer() {
    fluxo.interromperTimer();
  }

  /**
   * These callbacks route to the state setters. Because of that, enviadoTX tolerates a missing
   * controller, while enviadoRX and enviadoIdle do not.
   */
  public void enviadoIdle() {
    setIdle();
  }

  public void enviadoRX(int tempo) {
    setRX(tempo);
  }

  public void enviadoTX(int tempo) {
    setTX(tempo);
  }

  /**
   * Resolves an interface code through a cascade. It first tries the single-interface shortcut,
   * then the pending tab, then the not-sent tab; in both tabs the exam itself is tried before its
   * split parent exams. Next come the alternative-exam lookups, then the ready tab, then the
   * child-tube (curve) matches in all three tabs. The first non-null code wins; null means every
   * step failed.
   */
  public String getIntCodigo(String fil_codigo, String req_codigo, String rec_codigo, String exame) throws SQLException {
    List<String> interfaces = getInterfaceEstacao();
    // The shortcut only applies when every tab agrees on one interface, and getInterfaceEstacao()
    // returns null otherwise. When it applies, the exam and requisition are not examined at all.
    if (interfaces != null && interfaces.size() == 1) {
      return interfaces.get(0);
    }

    String int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, exame, ABA_PENDENTES, true);
    if (int_codigo == null) {
      // If the exam itself is not in the pending tab, its parent exams from the split
      // (desmembramento) are tried in the same tab with alternativo false. A hit returns at once,
      // and a miss leaves int_codigo null so the cascade goes on.
      ArrayList<String> exames = BDUtil.getIntDesmExamesPai(fil_codigo, req_codigo, rec_codigo, exame);
      for (String s : exames) {
        int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, s, ABA_PENDENTES, false);
        if (int_codigo != null)
          return int_codigo;
      }
    }

    if (int_codigo == null) {
      int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, exame, ABA_NAOENVIADOS, true);
      if (int_codigo == null) {
        ArrayList<String> exames = BDUtil.getIntDesmExamesPai(fil_codigo, req_codigo, rec_codigo, exame);
        for (String s : exames) {
          int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, s, ABA_NAOENVIADOS, false);
          if (int_codigo != null)
            return int_codigo;
        }
      }
    }

    // Com o tipo de exportação "P", busca a interface pelo exame alternativo, também nas demais guias da multiguia.
    if (int_codigo == null && ParametrosGerais.getTipoExportacaoInterface().equals("P")) {
      int_codigo = BDUtil.getInterfaceExameAlternativo(fil_codigo, req_codigo, rec_codigo, exame);
      if (int_codigo == null) {
	      // The group's guide list is fetched and the current guide removed. Integer.parseInt
	      // strips leading zeros, for example "000123" becomes "123", so the removal only matches
	      // entries stored in that unpadded form. A non-numeric req_codigo throws
	      // NumberFormatException.
	      ArrayList<String> requisicoes = BDUtil.getReqMultiGuias(fil_codigo, req_codigo);
	      requisicoes.remove(String.valueOf(Integer.parseInt(req_codigo)));
	      // For each other guide, the alternative exam is tried first. If that fails and grouping
	      // is enabled, the guide's split parent exams are tried by tube. A hit on either stops
	      // the loop over guides.
	      for (String requisicao : requisicoes) {
	        int_codigo = BDUtil.getInterfaceExameAlternativo(fil_codigo, requisicao, rec_codigo, exame);
	        if (int_codigo != null) {
	          break;
	        }

        // Busca pelos exames pai de desmembramento da guia.
	      if (ParametrosGerais.isAgruparGuiasInterface()) {
	        ArrayList<String> exames_desm = BDUtil.getIntDesmExamesPai(fil_codigo, requisicao, rec_codigo, exame);

          for (String s : exames_desm) {
            int_codigo = BDUtil.getInterfaceExameTuboRequisicao(fil_codigo, requisicao, rec_codigo, s);
            if (int_codigo != null) {
              break;
            }
          }

	        if (int_codigo != null) {
	          break;
	        }
	      }
	    }
      }
    } else if (int_codigo == null) {
      // Runs only when the export type is not "P" and nothing has matched so far.
      int_codigo = getIntCodigoAlternativo(fil_codigo, req_codigo, rec_codigo, exame);
    }

    if (int_codigo == null) {
      // The ready tab is consulted only after all alternative lookups, so rows that are still
      // pending or not sent take precedence over finished ones.
      int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, exame, ABA_PRONTOS, true);
      if (int_codigo == null) {
        ArrayList<String> exames = BDUtil.getIntDesmExamesPai(fil_codigo, req_codigo, rec_codigo, exame);
        for (String s : exames) {
          int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, s, ABA_PRONTOS, false);
          if (int_codigo != null)
            return int_codigo;
        }
      }
    }

    if (int_codigo == null) {
      // Last resort: these lookups match branch, requisition and a child tube only, with no exam
      // comparison. Any row whose child tubes include rec_codigo therefore supplies the interface.
      int_codigo = getIntCodigoCurva(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
      if (int_codigo == null) {
        int_codigo = getIntCodigoCurva(fil_codigo, req_codigo, rec_codigo, ABA_NAOENVIADOS);
        if (int_codigo == null) {
          int_codigo = getIntCodigoCurva(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);
        }
      }
    }

    return int_codigo;
  }

  /**
   * Answers only when the not-sent tab has exactly one port configuration. It collects the
   * distinct interfaces of each tab, and every tab must hold at most one. If all three hold the
   * same interface, that one is returned; if pending and ready agree, theirs; otherwise the ready
   * tab's if it has one. Example: not-sent [A], pending [B], ready [B] gives [B]. Not-sent [A]
   * with pending and ready both empty gives null.
   */
  private List<String> getInterfaceEstacao() {
    int numEqpEstacao = getAba(ABA_NAOENVIADOS).getConfiguracoesPorta().size();
    if (numEqpEstacao == 1) {
      //Foi configurado somente uma interface, verificar se todos os itens na aba estão nela.
      List<String> naoEnviados = getInterfaceEstacao(ABA_NAOENVIADOS);
      List<String> pendentes = getInterfaceEstacao(ABA_PENDENTES);
      List<String> prontos = getInterfaceEstacao(ABA_PRONTOS);

      if (naoEnviados.size() <= 1 && pendentes.size() <= 1 && prontos.size() <= 1) {
        if (naoEnviados.size() == 1 && pendentes.size() == 1 && prontos.size() == 1 && pendentes.get(0).equals(naoEnviados.get(0)) && prontos.get(0).equals(naoEnviados.get(0))) {
          return naoEnviados;
        } else if (pendentes.size() == 1 && prontos.size() == 1 && prontos.get(0).equals(pendentes.get(0))) {
          return pendentes;
        } else if (prontos.size() == 1) {
          return prontos;
        }
      }
    }

    return null;
  }

  /**
   * Builds the distinct values of the Interface column in first-seen order. getExamesAba may
   * reload the tab first if it is empty.
   */
  private List<String> getInterfaceEstacao(int abaSelecionada) {
    List<String> interfaces = new ArrayList<String>();
    ArrayList exames = getExamesAba(abaSelecionada);
    PanelAbaAbstrata aba = getAba(abaSelecionada);

    for (int i = 0; i < exames.size(); i++) {
      Object[] req = (Object[]) exames.get(i);
      String requisicao = (String) req[aba.getColIndice("Código")];
      String codInterface = (String) req[aba.getColIndice("Interface")];

      if (!interfaces.contains(codInterface)) {
        interfaces.add(codInterface);
      }
    }

    return interfaces;
  }

  /**
   * Procura, na aba de não enviados, a interface do item cujo exame no LIS corresponde ao alternativo informado.
   */
  private String getIntCodigoAlternativo(String fil_codigo, String req_codigo, String rec_codigo, String emi_alternativo) throws SQLException {
    // Only the not-sent tab is scanned, by branch, requisition and tube, including any multiguia
    // fallback of getRequisicaoAba. The row's Exame cell may hold several space-separated codes,
    // so it is split before comparison.
    Object[] req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_NAOENVIADOS);
    PanelAbaAbstrata aba = getAba(ABA_NAOENVIADOS);

    if (req != null) {
      String exame = (String) req[aba.getColIndice("Exame")];
      String mco_codigo = (String) req[aba.getColIndice("Cód. Mat.")];
      String int_codigo = (String) req[aba.getColIndice("Interface")];

      String[] exames = new String[]{exame};
      if (exame.contains(" ")) {
        exames = exame.split(" ");
      }

      for (String ex : exames) {
        // The LIS exam for the alternative code is fetched with the row's interface. It is a match
        // when its name equals one of the row's codes and its material equals the row's material
        // code.
        ExameMaterial exameLis = BDUtil.getExamesLIS(fil_codigo, req_codigo, rec_codigo, int_codigo, emi_alternativo);
        if (exameLis != null && exameLis.getNomeExame().equals(ex) && exameLis.getCodigoMaterial().equals(mco_codigo)) {
          return int_codigo;
        }
      }

    }

    return null;
  }

  /**
   * Tab order depends on the export type. With "T" the not-sent tab is scanned before pending;
   * otherwise pending comes first. Ready is always last. The database tube lookup is used as a
   * fallback only when the type is not "T".
   */
  public String getIntCodigo(String fil_codigo, String req_codigo, String rec_codigo, String exa_codigo, String mco_codigo) throws SQLException {
    int abaPrimeira = ABA_PENDENTES;
    int abaSegunda = ABA_NAOENVIADOS;
    boolean todasInterfaces = ParametrosGerais.getTipoExportacaoInterface().equals("T");

    if (todasInterfaces) {
      abaPrimeira = ABA_NAOENVIADOS;
      abaSegunda = ABA_PENDENTES;
    }

    String int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, abaPrimeira);
    if (int_codigo == null) {
      int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, abaSegunda);
      if (int_codigo == null) {
        int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, ABA_PRONTOS);
      }
    }

    if (int_codigo == null && !todasInterfaces) {
      int_codigo = BDUtil.getInterfaceExameTuboRequisicao(fil_codigo, req_codigo, rec_codigo, exa_codigo);
    }

    return int_codigo;
  }

  /**
   * With no interface given, every interface seen in the three tabs is tried, in the order from
   * getTodasInterfaces, and the first non-null exam is returned. An empty tab set yields null.
   */
  public ExameMaterial getReqExameLIS(String fil_codigo, String int_codigo, String req_codigo, String rec_codigo, String emi_alternativo) throws SQLException {
    if (int_codigo == null) {
      List<String> interfaces = getTodasInterfaces();
      ExameMaterial exame;
      for (String intCodigo : interfaces) {
        exame = getReqExameLis(fil_codigo, intCodigo, req_codigo, rec_codigo, emi_alternativo);
        if (exame != null)
          return exame;
      }
      return null;
    } else {
      return getReqExameLis(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);
    }
  }

  /**
   * Merges the distinct interfaces of the tabs: not-sent first, then new ones from pending, then
   * from ready. For example [A], [B, A] and [C] give [A, B, C].
   */
  private List<String> getTodasInterfaces() {
    //Recupera todas as interfaces presentes nas abas.
    List<String> interfaces = getInterfaceEstacao(ABA_NAOENVIADOS);
    List<String> pendentes = getInterfaceEstacao(ABA_PENDENTES);
    List<String> prontos = getInterfaceEstacao(ABA_PRONTOS);

    for (String intCodigo : pendentes) {
      if (!interfaces.contains(intCodigo))
        interfaces.add(intCodigo);
    }

    for (String intCodigo : prontos) {
      if (!interfaces.contains(intCodigo))
        interfaces.add(intCodigo);
    }

    return interfaces;
  }

  /**
   * Tries the tab rows first, in the order pending, not-sent, ready, then database lookups of
   * increasing breadth. Those are the child exam of this requisition, the child exam in each guide
   * of the group, and the LIS exam by interface in this requisition and then in the other guides.
   */
  private ExameMaterial getReqExameLis(String fil_codigo, String int_codigo, String req_codigo, String rec_codigo, String emi_alternativo) throws SQLException {
    ExameMaterial exame = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo, ABA_PENDENTES);
    if (exame == null) {
      exame = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo, ABA_NAOENVIADOS);
      if (exame == null) {
        exame = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo, ABA_PRONTOS);
      }
    }

    if (exame == null) {
      exame = BDUtil.getReqExameFilhoLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);
    }

    if (exame == null && ParametrosGerais.isAgruparGuiasInterface()) {
      List<String> requisicoes = BDUtil.getReqMultiGuias(fil_codigo, req_codigo);
      for (String req : requisicoes) {
        exame = BDUtil.getReqExameFilhoLIS(fil_codigo, int_codigo, req, rec_codigo, emi_alternativo);
        if (exame != null)
          break;
      }
    }

    // When the given interface code is not numeric, it is replaced by the one the database links
    // to the alternative code. The reassignment is local, and the later LIS lookups run only if
    // some numeric code is available.
    if (!Funcoes.isNumeric(int_codigo)) {
      //Não foi encontrado a interface do exame, tentar achar uma interface com base no alternativo.
      int_codigo = BDUtil.getInterfaceExameAlternativo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
    }

    if (exame == null && Funcoes.isNumeric(int_codigo)) {
      exame = BDUtil.getExamesLIS(fil_codigo, req_codigo, rec_codigo, int_codigo, emi_alternativo);
    }

    if (exame == null && Funcoes.isNumeric(int_codigo) && ParametrosGerais.isAgruparGuiasInterface()) {
      ArrayList<String> requisicoes = BDUtil.getReqMultiGuias(fil_codigo, req_codigo);
      // Removes the current requisition by its numeric value, for example "000123" as "123", so
      // the loop only visits the other guides. A non-numeric req_codigo throws
      // NumberFormatException.
      requisicoes.remove(String.valueOf(Integer.parseInt(req_codigo)));
      for (String requisicao : requisicoes) {
        exame = BDUtil.getExamesLIS(fil_codigo, requisicao, rec_codigo, int_codigo, emi_alternativo);
        if (exame != null)
          break;
      }
    }

    return exame;
  }

  /**
   * The key column, Código or Multiguia when grouping is on, holds the branch digits followed by
   * the requisition digits. With 2 branch digits and 6 requisition digits, "01000123" splits into
   * "01" and "000123". A shorter value throws StringIndexOutOfBoundsException. Both the row tube
   * and rec_codigo are zero-filled to the tube width before comparison.
   */
  protected String getIntCodigo(String fil_codigo, String req_codigo, String rec_codigo, String exa_codigo, String mco_codigo, int abaSelecionada) {
    ArrayList exames = getExamesAba(abaSelecionada);
    PanelAbaAbstrata aba = getAba(abaSelecionada);

    for (int i = 0; i < exames.size(); i++) {
      Object[] req = (Object[]) exames.get(i);
      String requisicao = (String) req[aba.getColIndice("Código")];
      //Verificar se está configurado para trabalhar em multiguia
      if (ParametrosGerais.isAgruparGuiasInterface()) {
        requisicao = (String) req[aba.getColIndice("Multiguia")];
      }

      String filial = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
      requisicao = requisicao.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboFilial());

      String tubo = Funcoes.preencheZero((String) req[aba.getColIndice("Tubo")], ParametrosGerais.getDigitosTuboTubo());
      String tuboLocalizar = Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
      String exame = (String) req[aba.getColIndice("Exame")];
      String material = (String) req[aba.getColIndice("Cód. Mat.")];

      // The exam matches by containment, not equality: exa_codigo "GLI" matches a row whose Exame
      // is "GLI URE". The branch, requisition, tube and material comparisons ignore case.
      if (fil_codigo.equalsIgnoreCase(filial) && req_codigo.equalsIgnoreCase(requisicao) && tuboLocalizar.equalsIgnoreCase(tubo) && exame.indexOf(exa_codigo) >= 0 && mco_codigo.equalsIgnoreCase(material)) {
        return (String) req[aba.getColIndice("Interface")];
      }
    }
    return null;
  }

  /**
   * Unlike the material overload, this one zero-fills only the row's tube, so rec_codigo must
   * already have the tube width to match. The exam must equal the row value exactly, ignoring
   * case.
   */
  protected String getIntCodigo(String fil_codigo, String req_codigo, String rec_codigo, String exame, int abaSelecionada, boolean alternativo) {
    ArrayList exames = getExamesAba(abaSelecionada);
    PanelAbaAbstrata aba = getAba(abaSelecionada);

    for (int i = 0; i < exames.size(); i++) {
      Object[] req = (Object[]) exames.get(i);
      String requisicao = (String) req[aba.getColIndice("Código")];
      //Verificar se está configurado para trabalhar em multiguia
      if (ParametrosGerais.isAgruparGuiasInterface()) {
        requisicao = (String) req[aba.getColIndice("Multiguia")];
      }

      String filial = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
      requisicao = requisicao.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboFilial());

      String tubo = (String) req[aba.getColIndice("Tubo")];
      tubo = Funcoes.preencheZero(tubo, ParametrosGerais.getDigitosTuboTubo());
      String exa = (String) req[aba.getColIndice("Exame")];

      // The row's exam is replaced by its Alternativo value only when the Exame cell holds a
      // single code (no space) and Alternativo is not blank. Multi-exam rows keep their Exame
      // text.
      if ((abaSelecionada != ABA_NAOENVIADOS && alternativo) || exa.trim().indexOf(" ") == -1) {
        String tmp = (String) req[aba.getColIndice("Alternativo")];
        if (exa.trim().indexOf(" ") == -1 && !Funcoes.textoVazio(tmp)) {
          exa = tmp;
        }
      }

      //Verifica se a requisição possui apoiada.
      int col = aba.getColIndice("Cod. Apoiado");
      String codigoAp = "";
      String codigoApoiado = String.format("%s%s%s", fil_codigo, req_codigo, rec_codigo);
      boolean apoiado = false;
      if (col != -1) {
        codigoAp = (String) req[col];
        if (!Funcoes.textoVazio(codigoAp)) {
          apoiado = codigoAp.equals(codigoApoiado);
        }
      }

      if (((!Funcoes.textoVazio(fil_codigo) && !Funcoes.textoVazio(filial) && !Funcoes.textoVazio(req_codigo) && !Funcoes.textoVazio(requisicao) && !Funcoes.textoVazio(rec_codigo) && !Funcoes.textoVazio(tubo) && !Funcoes.textoVazio(exame) && !Funcoes.textoVazio(exa) && fil_codigo.equalsIgnoreCase(filial) && req_codigo.equalsIgnoreCase(requisicao) && rec_codigo.equalsIgnoreCase(tubo)) || apoiado) && exame.equalsIgnoreCase(exa)) {
        return (String) req[aba.getColIndice("Interface")];
      }
    }
    return null;
  }

  /**
   * Matches rows whose Tubos Filhos list holds the requested tube after zero-filling; the row's
   * own tube and exam are ignored. Null lists and blank entries are skipped.
   */
  protected String getIntCodigoCurva(String fil_codigo, String req_codigo, String rec_kodigo, int abaSelecionada) {
    ArrayList exames = getExamesAba(abaSelecionada);
    PanelAbaAbstrata aba = getAba(abaSelecionada);

    for (int i = 0; i < exames.size(); i++) {
      Object[] req = (Object[]) exames.get(i);
      String requisicao = (String) req[aba.getColIndice("Código")];
      //Verificar se está configurado para trabalhar em multiguia
      if (ParametrosGerais.isAgruparGuiasInterface()) {
        requisicao = (String) req[aba.getColIndice("Multiguia")];
      }

      String filial = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
      requisicao = requisicao.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboFilial());
      ArrayList<String> tubos = (ArrayList<String>) req[aba.getColIndice("Tubos Filhos")];
      if (tubos != null) {
	      for (String tubo : tubos) {
	        if (Funcoes.textoVazio(tubo)) {
	          continue;
	        }
	
	        tubo = Funcoes.preencheZero(tubo, ParametrosGerais.getDigitosTuboTubo());
	        if (!Funcoes.textoVazio(fil_codigo) && !Funcoes.textoVazio(filial) && !Funcoes.textoVazio(req_codigo) && !Funcoes.textoVazio(requisicao) && !Funcoes.textoVazio(rec_kodigo) && !Funcoes.textoVazio(tubo) && fil_codigo.equalsIgnoreCase(filial) && req_codigo.equalsIgnoreCase(requisicao) && rec_kodigo.equalsIgnoreCase(tubo)) {
	          return (String) req[aba.getColIndice("Interface")];
	        }
	      }
      }
    }
    return null;
  }

  /**
   * A row qualifies by key or support code, and it must also have the same alternative code and
   * interface and a single exam (no space in Exame). The result pairs that exam with the material
   * parsed as an int, so a non-numeric Cód. Mat. throws NumberFormatException.
   */
  protected ExameMaterial getReqExameLIS(String fil_codigo, String int_codigo, String req_codigo, String rec_codigo, String emi_alternativo, int abaSelecionada) {
    ArrayList exames = getExamesAba(abaSelecionada);
    PanelAbaAbstrata aba = getAba(abaSelecionada);

    for (int i = 0; i < exames.size(); i++) {
      Object[] req = (Object[]) exames.get(i);
      String requisicao = (String) req[aba.getColIndice("Código")];
      //Verificar se está configurado para trabalhar em multiguia
      if (ParametrosGerais.isAgruparGuiasInterface()) {
        requisicao = (String) req[aba.getColIndice("Multiguia")];
      }

      String filial = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
      requisicao = requisicao.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboFilial());
      String tubo = (String) req[aba.getColIndice("Tubo")];
      tubo = Funcoes.preencheZero(tubo, ParametrosGerais.getDigitosTuboTubo());
      String alternativo = (String) req[aba.getColIndice("Alternativo")];
      String equip = (String) req[aba.getColIndice("Interface")];
      String exame = (String) req[aba.getColIndice("Exame")];

      //Verifica se a requisição possui apoiada.
      int col = aba.getColIndice("Cod. Apoiado");
      String codigoAp = "";
      String codigoApoiado = String.format("%s%s%s", fil_codigo, req_codigo, rec_codigo);
      boolean apoiado = false;
      if (col != -1) {
        codigoAp = (String) req[col];
        if (!Funcoes.textoVazio(codigoAp)) {
          apoiado = codigoAp.equals(codigoApoiado);
        }
      }

      if (((!Funcoes.textoVazio(fil_codigo) && !Funcoes.textoVazio(filial) && !Funcoes.textoVazio(req_codigo) && !Funcoes.textoVazio(requisicao) && !Funcoes.textoVazio(rec_codigo) && !Funcoes.textoVazio(tubo) && !Funcoes.textoVazio(emi_alternativo) && !Funcoes.textoVazio(alternativo) && !Funcoes.textoVazio(int_codigo) && !Funcoes.textoVazio(equip) && fil_codigo.equalsIgnoreCase(filial) && req_codigo.equalsIgnoreCase(requisicao) && rec_codigo.equalsIgnoreCase(tubo)) || apoiado) && emi_alternativo.equalsIgnoreCase(alternativo) && int_codigo.equalsIgnoreCase(equip) && (exame.indexOf(" ") == -1)) {
        String material = (String) req[aba.getColIndice("Cód. Mat.")];
        return new ExameMaterial(exame, Integer.parseInt(material));
      }
    }
    return null;
  }

  /**
   * Returns the raw Tubo cell of the first row with matching branch, requisition and alternative
   * code, scanning pending, not-sent and ready in that order. The value is not zero-filled.
   */
  protected String getRecCodigo(String fil_codigo, String req_codigo, String emi_alternativo) {
    String rec_codigo = getRecCodigo(fil_codigo, req_codigo, emi_alternativo, ABA_PENDENTES);
    if (rec_codigo == null) {
      rec_codigo = getRecCodigo(fil_codigo, req_codigo, emi_alternativo, ABA_NAOENVIADOS);
      if (rec_codigo == null) {
        rec_codigo = getRecCodigo(fil_codigo, req_codigo, emi_alternativo, ABA_PRONTOS);
      }
    }
    return rec_codigo;
  }

  private String getRecCodigo(String fil_codigo, String req_codigo, String emi_alternativo, int abaSelecionada) {
    ArrayList exames = getExamesAba(abaSelecionada);
    PanelAbaAbstrata aba = getAba(abaSelecionada);

    for (int i = 0; i < exames.size(); i++) {
      Object[] req = (Object[]) exames.get(i);
      String requisicao = (String) req[aba.getColIndice("Código")];
      //Verificar se está configurado para trabalhar em multiguia
      if (ParametrosGerais.isAgruparGuiasInterface()) {
        requisicao = (String) req[aba.getColIndice("Multiguia")];
      }

      String filial = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
      requisicao = requisicao.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboFilial());
      String alternativo = (String) req[aba.getColIndice("Alternativo")];
      if (fil_codigo.equalsIgnoreCase(filial) && req_codigo.equalsIgnoreCase(requisicao) && emi_alternativo.equalsIgnoreCase(alternativo)) {
        return (String) req[aba.getColIndice("Tubo")];
      }
    }
    return null;
  }

  /**
   * Tries the tabs in the order pending, not-sent, ready, and the first row whose rack position
   * and requisition both match wins.
   */
  protected String getRequisicaoRack(String rack, String requisicao) {
    String req = getRequisicaoRack(rack, requisicao, ABA_PENDENTES);
    if (req == null) {
      req = getRequisicaoRack(rack, requisicao, ABA_NAOENVIADOS);
    }
    if (req == null) {
      req = getRequisicaoRack(rack, requisicao, ABA_PRONTOS);
    }
    return req;
  }

  private String getRequisicaoRack(String rack, String requisicao, int abaSelecionada) {
    ArrayList exames = getExamesAba(abaSelecionada);
    PanelAbaAbstrata aba = getAba(abaSelecionada);

    for (int i = 0; i < exames.size(); i++) {
      Object[] linha = (Object[]) exames.get(i);
      String rackPosition = (String) linha[aba.getColIndice("Rack")];
      String req = (String) linha[aba.getColIndice("Código")];
      // Here Multiguia is read only when Código is blank, whatever the grouping setting. The whole
      // code, branch and requisition together, is compared with requisicao.
      if (Funcoes.textoVazio(req)) {
        req = (String) linha[aba.getColIndice("Multiguia")];
      }

      if (!Funcoes.textoVazio(rackPosition) && rackPosition.equalsIgnoreCase(rack) && !Funcoes.textoVazio(requisicao) && req.equalsIgnoreCase(requisicao)) {
        String tubo = (String) linha[aba.getColIndice("Tubo")];
        // The result is the row code with the tube appended, filled with '0' to the configured
        // tube width.
        req += StringUtil.preencheString(tubo, ParametrosGerais.getDigitosTuboTubo(), '0', 1);
        return req;
      }
    }
    return null;
  }

  public String getRequisicaoRack(String rack) {
    String req = getRequisicaoRack(rack, ABA_PENDENTES);
    if (req == null) {
      req = getRequisicaoRack(rack, ABA_NAOENVIADOS);
    }
    if (req == null) {
      req = getRequisicaoRack(rack, ABA_PRONTOS);
    }
    return req;
  }

  /**
   * Matches on rack position alone and always uses the Código column. It returns that code
   * followed by the filled tube.
   */
  private String getRequisicaoRack(String rack, int abaSelecionada) {
    ArrayList exames = getExamesAba(abaSelecionada);
    PanelAbaAbstrata aba = getAba(abaSelecionada);

    for (int i = 0; i < exames.size(); i++) {
      Object[] linha = (Object[]) exames.get(i);
      String rackPosition = (String) linha[aba.getColIndice("Rack")];
      String req = (String) linha[aba.getColIndice("Código")];

      if (!Funcoes.textoVazio(rackPosition) && rackPosition.equalsIgnoreCase(rack)) {
        String tubo = (String) linha[aba.getColIndice("Tubo")];
        req += StringUtil.preencheString(tubo, ParametrosGerais.getDigitosTuboTubo(), '0', 1);
        return req;
      }
    }
    return null;
  }

  /**
   * Returns the interface of the first row at this rack position, scanning pending, not-sent and
   * ready in that order.
   */
  protected String getIntRack(String rack) {
    String int_codigo = getIntRack(rack, ABA_PENDENTES);
    if (int_codigo == null) {
      int_codigo = getIntRack(rack, ABA_NAOENVIADOS);
    }
    if (int_codigo == null) {
      int_codigo = getIntRack(rack, ABA_PRONTOS);
    }
    return int_codigo;
  }

  private String getIntRack(String rack, int abaSelecionada) {
    ArrayList exames = getExamesAba(abaSelecionada);
    PanelAbaAbstrata aba = getAba(abaSelecionada);

    for (int i = 0; i < exames.size(); i++) {
      Object[] req = (Object[]) exames.get(i);
      String rackPosition = (String) req[aba.getColIndice("Rack")];
      if (!Funcoes.textoVazio(rackPosition) && rackPosition.equalsIgnoreCase(rack)) {
        return (String) req[aba.getColIndice("Interface")];
      }
    }
    return null;
  }

  /**
   * Falls back to the not-sent tab only when pending gives blank text; the ready tab is never
   * consulted.
   */
  protected String getExamesRack(String rack) {
    String examesEnviados = getExamesRack(rack, ABA_PENDENTES);
    if (examesEnviados == null || examesEnviados.trim().length() == 0) {
      examesEnviados = getExamesRack(rack, ABA_NAOENVIADOS);
    }
    return examesEnviados;
  }

  /**
   * Joins the Exame cells of every row at this rack, each followed by a space. Rows "GLI" and "URE
   * UAC" give "GLI URE UAC ". No match gives "".
   */
  private String getExamesRack(String rack, int abaSelecionada) {
    ArrayList exames = getExamesAba(abaSelecionada);
    PanelAbaAbstrata aba = getAba(abaSelecionada);
    String examesEnviados = "";
    for (int i = 0; i < exames.size(); i++) {
      Object[] req = (Object[]) exames.get(i);
      String rackPosition = (String) req[aba.getColIndice("Rack")];
      if (!Funcoes.textoVazio(rackPosition) && rackPosition.equalsIgnoreCase(rack)) {
        examesEnviados += (String) req[aba.getColIndice("Exame")] + " ";
      }
    }
    return examesEnviados;
  }

  /**
   * A tab whose list is null or empty is reloaded once and read again, so each lookup on an empty
   * tab triggers reloadExames. A null result becomes an empty list, which lets callers loop
   * without null checks.
   */
  protected ArrayList getExamesAba(int abaSelecionada) {
    ArrayList exames = null;
    PanelAbaAbstrata aba = getAba(abaSelecionada);
    switch (abaSelecionada) {
      case ABA_NAOENVIADOS:
        // The cast assumes the screen's tabs are the default tab classes; any other tab type
        // throws ClassCastException here.
        exames = ((AbaDefaultNaoEnviados) aba).getExames();
        if (exames == null || exames.size() == 0) {
          aba.reloadExames();
          exames = ((AbaDefaultNaoEnviados) aba).getExames();
        }
        break;
      case ABA_PENDENTES:
        exames = ((AbaDefaultPendentes) aba).getExames();
        if (exames == null || exames.size() == 0) {
          aba.reloadExames();
          exames = ((AbaDefaultPendentes) aba).getExames();
        }
        break;
      case ABA_PRONTOS:
        exames = ((AbaDefaultProntos) aba).getExames();
        if (exames == null || exames.size() == 0) {
          aba.reloadExames();
          exames = ((AbaDefaultProntos) aba).getExames();
        }
        break;
    }
    if (exames == null) {
      return new ArrayList();
    }

    return exames;
  }

  /**
   * Needs equipamento to be set, or it throws NullPointerException. Indices other than 0 to 2 give
   * null.
   */
  protected PanelAbaAbstrata getAba(int abaSelecionada) {
    switch (abaSelecionada) {
      case ABA_NAOENVIADOS:
        return equipamento.getAbaNaoEnviados();
      case ABA_PENDENTES:
        return equipamento.getAbaPendentes();
      case ABA_PRONTOS:
        return equipamento.getAbaProntos();
      default:
        return null;
    }
  }

  protected String parseMessage(String message) {
    return equipamento.parseMessage(message);
  }

  /**
   * Maps the screen's selected tab back to its index. Any tab that is not one of the three default
   * types yields -1.
   */
  public int getAbaSelecionada() {
    PanelAbaAbstrata aba = equipamento.getSelectedTab();
    if (aba instanceof AbaDefaultProntos) {
      return ABA_PRONTOS;
    } else if (aba instanceof AbaDefaultNaoEnviados) {
      return ABA_NAOENVIADOS;
    } else if (aba instanceof AbaDefaultPendentes) {
      return ABA_PENDENTES;
    }

    return -1;
  }

  /**
   * Each tab is searched with the default options, no repetition filter and the multiguia fallback
   * on. Pending is tried before not-sent, and ready last.
   */
  public Object[] getRequisicaoAba(String fil_codigo, String req_codigo, String rec_codigo) throws SQLException {
    Object[] requisicao = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
    if (requisicao == null) {
      requisicao = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_NAOENVIADOS);
      if (requisicao == null) {
        requisicao = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);
      }
    }
    return requisicao;
  }

  public Object[] getRequisicaoAba(String fil_codigo, String req_codigo, String rec_codigo, int abaSelecionada) {
    return getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, abaSelecionada, false);
  }

  public Object[] getRequisicaoAba(String fil_codigo, String req_codigo, String rec_codigo, int abaSelecionada, boolean isSomenteRepeticao) {
    return getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, abaSelecionada, isSomenteRepeticao, true);
  }

  /**
   * Returns the first row matching branch, requisition and tube, or the support code, or else a
   * child tube. With isSomenteRepeticao, only rows whose Sit is 3 or 5 are returned; others are
   * passed over. A non-numeric Sit throws NumberFormatException. Blank key arguments return null
   * before any scan, though the tab may already have been reloaded.
   */
  public Object[] getRequisicaoAba(String fil_codigo, String req_codigo, String rec_codigo, int abaSelecionada, boolean isSomenteRepeticao, boolean isMultiguia) {
    ArrayList exames = getExamesAba(abaSelecionada);
    PanelAbaAbstrata aba = getAba(abaSelecionada);
    if (Funcoes.textoVazio(fil_codigo) || Funcoes.textoVazio(req_codigo) || Funcoes.textoVazio(rec_codigo)) {
      return null; //Isso não deveria acontecer
    }

    for (int i = 0; i < exames.size(); i++) {
      Object[] req = (Object[]) exames.get(i);
      String requisicao = (String) req[aba.getColIndice("Código")];

      if (ParametrosGerais.isAgruparGuiasInterface()) {
        requisicao = (String) req[aba.getColIndice("Multiguia")];
      }

      String filial = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
      requisicao = requisicao.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboFilial());
      String tubo = (String) req[aba.getColIndice("Tubo")];
      tubo = Funcoes.preencheZero(tubo, ParametrosGerais.getDigitosTuboTubo());

      int col = aba.getColIndice("Cod. Apoiado");
      String codigoAp = "";
      if (col > -1) {
        codigoAp = (String) req[col];
      }
      String codigoApoiado = String.format("%s%s%s", fil_codigo, req_codigo, rec_codigo);
      boolean apoiado = false;
      if (!Funcoes.textoVazio(codigoAp) && codigoApoiado.equals(codigoAp)) {
        apoiado = true;
      }

      if ((fil_codigo.equalsIgnoreCase(filial) && req_codigo.equalsIgnoreCase(requisicao) && rec_codigo.equalsIgnoreCase(tubo)) || apoiado) {
        if (isSomenteRepeticao) {
          //Como é necessário somente itens com pendência, verificar a situação do mesmo.
          String situacao = (String) req[aba.getColIndice("Sit")];
          boolean isRepetir = (Integer.parseInt(situacao) == 3 || Integer.parseInt(situacao) == 5);
          if (isRepetir) {
            return req;
          }
          // A key-matched row that fails the situation filter moves on to the next row without
          // having its child tubes checked.
          continue;
        }
        return req;
      } else {
        ArrayList<String> tubos = (ArrayList<String>) req[aba.getColIndice("Tubos Filhos")];
        if (tubos != null) {
	        for (String t : tubos) {
	          if (Funcoes.textoVazio(t)) {
	            continue;
	          }
	
	          t = Funcoes.preencheZero(t, ParametrosGerais.getDigitosTuboTubo());
	          if (fil_codigo.equalsIgnoreCase(filial) && req_codigo.equalsIgnoreCase(requisicao) && rec_codigo.equalsIgnoreCase(t)) {
	            if (isSomenteRepeticao) {
	              //Como é necessário somente itens com pendência, verificar a situação do mesmo.
	              String situacao = (String) req[aba.getColIndice("Sit")];
	              boolean isRepetir = (Integer.parseInt(situacao) == 3 || Integer.parseInt(situacao) == 5);
	              if (isRepetir) {
	                return req;
	              }
	              // This continue only moves to the next child tube of the same row.
	              continue;
	            }
	            return req;
	          }
	        }
        }
      }
    }

    //Não achou a requisição na página principal, checar nas multiguias.
    if (isMultiguia && ParametrosGerais.isAgruparGuiasInterface()) {
      ArrayList<String> guias = null;
      // The guide lookup needs numeric codes. Non-numeric input is reported to the listeners as an
      // exception and the search ends with null.
      if (!Funcoes.isNumeric(fil_codigo) || !Funcoes.isNumeric(req_codigo)) {
        fireExcecaoEncontrada("Entrada não esperada, a requisição tem ser do tipo numerico." + fil_codigo + " " + req_codigo + " " + rec_codigo);
        return null;
      }

      // A database failure is shown through ErrorLogger, and guias stays null, so the method
      // returns null instead of throwing.
      try {
        guias = BDUtil.getReqMultiGuias(fil_codigo, req_codigo);
      } catch (SQLException e) {
        ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
      }

      if (guias != null) {
	      for (String guia : guias) {
	        // Guides are compared as numbers, so "000123" and "123" count as the same guide and
	        // the current one is skipped.
	        if (Integer.parseInt(guia) == Integer.parseInt(req_codigo) )
	          continue;
	
	        // The guide is zero-filled to the requisition width to match the tab key format.
	        // isMultiguia false stops the recursive call from expanding the group again.
	        Object[] req = getRequisicaoAba(fil_codigo, Funcoes.preencheZero(guia, ParametrosGerais.getDigitosTuboRequisicao()), rec_codigo, abaSelecionada, isSomenteRepeticao, false);
	        if (req != null) {
	          return req;
	        }
	      }
      }
    }

    return null;
  }

  /**
   * Collects every row matching branch, requisition and zero-filled tube, or the support code.
   * Unlike getRequisicaoAba, it checks no child tubes, no situation and no other guides. No match
   * gives an empty list.
   */
  public List<Object[]> getTodasRequisicaoAba(String fil_codigo, String req_codigo, String rec_codigo, int abaSelecionada) {
    ArrayList exames = getExamesAba(abaSelecionada);
    PanelAbaAbstrata aba = getAba(abaSelecionada);
    List<Object[]> requisicoesEncontradas = new ArrayList<Object[]>();
    for (int i = 0; i < exames.size(); i++) {
      Object[] req = (Object[]) exames.get(i);
      String requisicao = (String) req[aba.getColIndice("Código")];
      //Verificar se está configurado para trabalhar em multiguia
      if (ParametrosGerais.isAgruparGuiasInterface()) {
        requisicao = (String) req[aba.getColIndice("Multiguia")];
      }

      //Necessário para achar a requisição apoiada.
      int col = aba.getColIndice("Cod. Apoiado");
      String codigoAp = "";
      if (col > -1) {
        codigoAp = (String) req[col];
      }
      String codigoApoiado = String.format("%s%s%s", fil_codigo, req_codigo, rec_codigo);
      boolean apoiado = false;
      if (!Funcoes.textoVazio(codigoAp) && codigoApoiado.equals(codigoAp)) {
        apoiado = true;
      }

      String filial = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
      requisicao = requisicao.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboFilial());

      String tubo = Funcoes.preencheZero((String) req[aba.getColIndice("Tubo")], ParametrosGerais.getDigitosTuboTubo());
      String tuboLocalizar = Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());

      if ((fil_codigo.equalsIgnoreCase(filial) && req_codigo.equalsIgnoreCase(requisicao) && tuboLocalizar.equalsIgnoreCase(tubo)) || apoiado) {
        requisicoesEncontradas.add(req);
      }
    }

    return requisicoesEncontradas;
  }

  /**
   * The decimal places come from the database; a negative count, or the -1 left after a logged
   * SQLException, returns the text unchanged. Rounding is HALF_UP on the exact binary value of the
   * double, so "2.675" at 2 places gives "2.67". Non-numeric text throws NumberFormatException.
   */
  public String arrendondaValor(String resultado, String fil_codigo, String exa_codigo, String mco_codigo, String int_codigo) {
    int casas = -1;
    try {
      casas = BDUtil.getCasasDecimaisResultado(fil_codigo, exa_codigo, mco_codigo, int_codigo);
    } catch (SQLException e) {
      ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
    }
    if (casas < 0) {
      return resultado;
    }
    BigDecimal b = new BigDecimal(Double.valueOf(resultado)).setScale(casas, RoundingMode.HALF_UP);
    return b.toString();
  }

  public String arrendondaValor(String resultado, String fil_codigo, String exa_codigo, String mco_codigo, String int_codigo, String req_codigo) {
    // A blank interface is reported to the listeners and the value is rounded to a fixed 2 places
    // instead: "7.126" becomes "7.13".
    if (Funcoes.textoVazio(int_codigo)) {
      fireExcecaoEncontrada("Erro ao buscar arredondamento do valor do resultado para a filial: " + fil_codigo + ", requisicao: " + req_codigo + ", exame: " + exa_codigo + ", material: " + mco_codigo);
      return new BigDecimal(Double.valueOf(resultado)).setScale(2, RoundingMode.HALF_UP).toString();
    }

    return arrendondaValor(resultado, fil_codigo, exa_codigo, mco_codigo, int_codigo);
  }

  /**
   * Both methods act on the equipment's close button, so equipamento must be set.
   */
  public void addTravaFechamento(TravaFechamento trava) {
    equipamento.botao_fechar.addTravaFechamento(trava);
  }

  public void removeTravaFechamento(TravaFechamento trava) {
    equipamento.botao_fechar.removeTravaFechamento(trava);
  }

  /**
   * Empty by default; a subclass that holds a channel to the instrument overrides this hook to
   * close it.
   */
  protected void encerrar() {
	  // método para encerrar o canal de comunicação com o equipamento
  }	 

  /**
   * With no interface given, each interface from the tabs is tried and the first situation above
   * -1 is returned. -1 means not found, including when the tabs list no interface.
   */
  public int getExameSituacao(Statement st, String fil_codigo, String int_codigo, String req_codigo, String exa_codigo, String mco_codigo, String rec_codigo) throws SQLException {
    if (int_codigo == null) {
      List<String> interfaces = getTodasInterfaces();
      int situacao;
      for (String intCodigo : interfaces) {
        situacao = getExameSituacao(fil_codigo, intCodigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
        if (situacao > -1) {
          return situacao;
        }
      }
    } else {
      return getExameSituacao(fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
    }
    return -1;
  }

  /**
   * Under grouping, each guide is checked in turn. If the exam exists in a guide, its situation is
   * returned; otherwise, when isExameDesmembrado is false, the situation under each split parent
   * is tried. After the loop come the direct situation on the original requisition, then the
   * parents from the last guide examined against that requisition.
   */
  private int getExameSituacao(String fil_codigo, String int_codigo, String req_codigo, String exa_codigo, String mco_codigo, String rec_codigo) throws SQLException {
    if (ParametrosGerais.isAgruparGuiasInterface()) {
      List<String> requisicoes = BDUtil.getReqMultiGuias(fil_codigo, req_codigo);
      int situacaoFilho = -1;
      ExameMaterial[] examesPai = null;
      for (String req : requisicoes) {
        if (BDUtil.existeExame(fil_codigo, int_codigo, req, exa_codigo, mco_codigo, rec_codigo)) {
          return BDUtil.getExmSituacao(fil_codigo, int_codigo, req, exa_codigo, mco_codigo, rec_codigo);
        }

        if (!BDUtil.isExameDesmembrado(fil_codigo, int_codigo, exa_codigo, mco_codigo)) {
          examesPai = BDUtil.getDesmExamesPai(fil_codigo, int_codigo, req, rec_codigo, exa_codigo, mco_codigo);
          for (ExameMaterial exameMaterialPai : examesPai) {
            situacaoFilho = BDUtil.getDesmSituacao(fil_codigo, int_codigo, req, exameMaterialPai.getNomeExame(), exameMaterialPai.getCodigoMaterial(), rec_codigo, exa_codigo, mco_codigo);
            if (situacaoFilho > -1) {
              return situacaoFilho;
            }
          }
        }
      }

      if (situacaoFilho == -1) {
        situacaoFilho = BDUtil.getExmSituacao(fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
      }

      if (situacaoFilho == -1 && examesPai != null) {
        for (ExameMaterial exameMaterialPai : examesPai) {
          situacaoFilho = BDUtil.getDesmSituacao(fil_codigo, int_codigo, req_codigo, exameMaterialPai.getNomeExame(), exameMaterialPai.getCodigoMaterial(), rec_codigo, exa_codigo, mco_codigo);
          if (situacaoFilho > -1) {
            return situacaoFilho;
          }
        }
      }

      return situacaoFilho;
    } else {
      // Without grouping, the split parents are tried first when isExameDesmembrado is false,
      // stopping at the first situation above -1; the direct situation is the fallback. When it is
      // true, only the direct situation is read.
      if (!BDUtil.isExameDesmembrado(fil_codigo, int_codigo, exa_codigo, mco_codigo)) {
        ExameMaterial[] examesPai = BDUtil.getDesmExamesPai(fil_codigo, int_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo);
        int situacaoFilho = -1;
        for (ExameMaterial exameMaterialPai : examesPai) {
          situacaoFilho = BDUtil.getDesmSituacao(fil_codigo, int_codigo, req_codigo, exameMaterialPai.getNomeExame(), exameMaterialPai.getCodigoMaterial(), rec_codigo, exa_codigo, mco_codigo);
          if (situacaoFilho > -1) {
            break;
          }
        }

        if (situacaoFilho == -1) {
          situacaoFilho = BDUtil.getExmSituacao(fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
        }

        return situacaoFilho;

      } else {
        return BDUtil.getExmSituacao(fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
      }
    }
  }

  /**
   * Under grouping, the first space-separated code of exa_codigo is paired with the material for
   * the existence check. The split test uses the original requisition, so each guide goes down the
   * same branch. Without a split and outside curve mode, a guide is updated directly if it holds
   * the exam. Failing that, a split flagged true with exactly one exam in the tube updates that
   * exam's split.
   */
  public void atualizarSituacaoExame(Statement st, String fil_codigo, String req_codigo, String rec_codigo, String exa_codigo, String mco_codigo, String int_codigo, String rack, int situacao, boolean curva) throws SQLException {
    if (ParametrosGerais.isAgruparGuiasInterface()) {
      List<String> requisicoes = BDUtil.getReqMultiGuias(fil_codigo, req_codigo);
      ExameMaterial exa = ExamesUtil.anexarCodigoMaterial(exa_codigo.split(" ", 0), mco_codigo)[0];
      for (String req : requisicoes) {
        if (!BDUtil.existeDesmembramento(fil_codigo, int_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo) && !curva) {
          if (BDUtil.existeExame(fil_codigo, int_codigo, req, exa.getNomeExame(), mco_codigo, rec_codigo)) {
            atualizaSitExame(st, fil_codigo, req, rec_codigo, exa_codigo, mco_codigo, int_codigo, rack, situacao, req);
          } else if (BDUtil.existeDesmembramento(fil_codigo, int_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, true)) {
            ExameMaterial[] exaMat = BDUtil.getExameMaterialRecipiente(fil_codigo, req_codigo, rec_codigo, int_codigo);
            if (exaMat != null && exaMat.length == 1) {
              atualizaSituacaoDesmembrado(st, fil_codigo, req_codigo, rec_codigo, exaMat[0].getNomeExame(), exaMat[0].getCodigoMaterial(), int_codigo, rack, situacao, req);
            }
          }
        } else {
          // In curve mode, or when the split exists, both the exam and its split parents are
          // updated for each guide.
          atualizaSitExame(st, fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, int_codigo, rack, situacao, req);
          atualizaSituacaoDesmembrado(st, fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, int_codigo, rack, situacao, req);
        }
      }
    } else {
      // Without grouping, the exam is always updated, and its split parents only when a split
      // exists.
      atualizaSitExame(st, fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, int_codigo, rack, situacao, req_codigo);

      if (BDUtil.existeDesmembramento(fil_codigo, int_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo)) {
        atualizaSituacaoDesmembrado(st, fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, int_codigo, rack, situacao, req_codigo);
      }
    }
  }

  /**
   * Every split parent gets the child's situation. Only the last parent is then considered
   * further. If that parent exists in the guide, its own situation is set. If it is a curve exam,
   * the child situation is also recorded under the parent's tube, and the parent's situation is
   * set once the whole group is pending. With no parents, nothing more happens.
   */
  private void atualizaSituacaoDesmembrado(Statement st, String fil_codigo, String req_codigo, String rec_codigo, String exa_codigo, String mco_codigo, String int_codigo, String rack, int situacao, String req) throws SQLException {
    ExameMaterial[] exaPai = BDUtil.getDesmExamesPai(fil_codigo, int_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo);
    String exPai = null;
    String exMcoPai = null;
    for (ExameMaterial e : exaPai) {
      exPai = e.getNomeExame();
      exMcoPai = e.getCodigoMaterial();
      BDUtil.setExmSituacaoFilho(st, fil_codigo, int_codigo, req_codigo, e.getNomeExame(), e.getCodigoMaterial(), exa_codigo, mco_codigo, rec_codigo, situacao);
    }

    if (!Funcoes.textoVazio(exPai) && !Funcoes.textoVazio(exMcoPai)) {
      if (BDUtil.existeExame(fil_codigo, int_codigo, req, exPai, exMcoPai, rec_codigo)) {
        atualizaSitExame(st, fil_codigo, req_codigo, rec_codigo, exPai, exMcoPai, int_codigo, rack, situacao, req_codigo);
      } else if (BDUtil.isExameCurva(fil_codigo, int_codigo, exPai, exMcoPai)) {
        String tuboPai = BDUtil.getExameDesmembradoTuboPai(fil_codigo, req_codigo, rec_codigo, int_codigo, exPai, exMcoPai);
        BDUtil.setExmSituacaoFilho(st, fil_codigo, int_codigo, req_codigo, exPai, exMcoPai, exa_codigo, mco_codigo, tuboPai, situacao);
        if (tuboPai != null && BDUtil.isGrupoInteiroPendente(fil_codigo, int_codigo, req_codigo, exPai, exMcoPai, tuboPai)) {
          atualizaSitExame(st, fil_codigo, req_codigo, tuboPai, exPai, exMcoPai, int_codigo, rack, situacao, req_codigo);
        }
      }
    }
  }

  public void atualizarSituacaoExame(Statement st, String fil_codigo, String req_codigo, String rec_codigo, String exa_codigo, String mco_codigo, String int_codigo, String rack, int situacao) throws SQLException {
    atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, int_codigo, rack, situacao, false);

  }

  /**
   * With a blank rack, the situation is written to the guide passed in req and no rack is stored.
   * With a rack, it is written to req_codigo together with the rack.
   */
  private void atualizaSitExame(Statement st, String fil_codigo, String req_codigo, String rec_codigo, String exa_codigo, String mco_codigo, String int_codigo, String rack, int situacao, String req) throws SQLException {
    if (Funcoes.textoVazio(rack)) {
      BDUtil.setExmSituacao(st, fil_codigo, int_codigo, req, exa_codigo, mco_codigo, rec_codigo, situacao);

    } else {
      BDUtil.setExmSituacao(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo, situacao, rack);
    }
  }

  /**
   * Under grouping, the tube situation is written for every requisition getReqMultiGuias returns;
   * otherwise only the given requisition is written.
   */
  public void atualizarSituacaoTubo(Statement st, String fil_codigo, String req_codigo, String rec_codigo, String mco_codigo, String int_codigo, int situacao) throws SQLException {
    if (ParametrosGerais.isAgruparGuiasInterface()) {
      List<String> requisicoes = BDUtil.getReqMultiGuias(fil_codigo, req_codigo);
      for (String req : requisicoes) {
        BDUtil.setExmSituacaoTubo(st, fil_codigo, int_codigo, req, mco_codigo, rec_codigo, situacao);
      }
    } else {
      BDUtil.setExmSituacaoTubo(st, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, situacao);
    }
  }

  /**
   * Same fan-out as atualizarSituacaoTubo, but it also stores the rack position.
   */
  public void atualizarSituacaoRackTubo(Statement st, String fil_codigo, String req_codigo, String rec_codigo, String mco_codigo, String int_codigo, int situacao, String ier_rackpost) throws SQLException {
    if (ParametrosGerais.isAgruparGuiasInterface()) {
      List<String> requisicoes = BDUtil.getReqMultiGuias(fil_codigo, req_codigo);
      for (String req : requisicoes) {
        BDUtil.setExmSituacaoRackTubo(st, fil_codigo, int_codigo, req, mco_codigo, rec_codigo, situacao, ier_rackpost);
      }
    } else {
      BDUtil.setExmSituacaoRackTubo(st, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, situacao, ier_rackpost);
    }
  }

  public void atualizarResultadoExame(Statement st, Statement st2, String fil_codigo, String req_codigo, String rec_codigo, String exa_codigo, String mco_codigo, String int_codigo, String resultado) throws Exception {
    this.atualizarResultadoExame(st, st2, fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, int_codigo, resultado, true);
  }

  /**
   * One save per requisition: the whole guide group under grouping, otherwise just req_codigo.
   */
  public void atualizarResultadoExame(Statement st, Statement st2, String fil_codigo, String req_codigo, String rec_codigo, String exa_codigo, String mco_codigo, String int_codigo, String resultado, boolean validarLiberado) throws Exception {
    ArrayList<String> requisicoes = new ArrayList<String>();
    if (ParametrosGerais.isAgruparGuiasInterface()) {
      requisicoes = BDUtil.getReqMultiGuias(fil_codigo, req_codigo);
    } else {
      requisicoes.add(req_codigo);
    }

    for (String req : requisicoes) {
      atualizaExame(st, st2, fil_codigo, rec_codigo, exa_codigo, mco_codigo, int_codigo, resultado, validarLiberado, req);
    }

  }

  /**
   * The target field follows the current situation: below 3 the value is the result, from 3 upward
   * it is the repetition. A not-found -1 counts as a result, while 3 writes
   * repeticao_quantitativo. The situation is read through the public getExameSituacao, so a null
   * interface scans the tabs' interfaces.
   */
  private void atualizaExame(Statement st, Statement st2, String fil_codigo, String rec_codigo, String exa_codigo, String mco_codigo, String int_codigo, String resultado, boolean validarLiberado, String req) throws SQLException, Exception {
    Map<String, Object> dados = new HashMap<String, Object>();
    int sit = getExameSituacao(st, fil_codigo, int_codigo, req, exa_codigo, mco_codigo, rec_codigo);
    String campo = sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo";
    dados.put(campo, resultado);
    ResolvedorResultado.salvaDados(st, st2, fil_codigo, int_codigo, req, exa_codigo, mco_codigo, rec_codigo, null, null, dados, validarLiberado, this);
  }

  public void atualizarDadosExame(Statement st, Statement st2, String fil_codigo, String req_codigo, String rec_codigo, String exa_codigo, String mco_codigo, String int_codigo, Map<String, Object> dados) throws Exception {
    atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, int_codigo, dados, null);
  }

  public void atualizarDadosExame(Statement st, Statement st2, String fil_codigo, String req_codigo, String rec_codigo, String exa_codigo, String mco_codigo, String int_codigo, Map<String, Object> dados, List<String> flags) throws Exception {
    this.atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, int_codigo, dados, flags, true);
  }

  /**
   * Under grouping, each guide may be saved twice: once per split parent, with the parent's tube,
   * and once directly if the exam exists there. Without grouping the two are exclusive, and the
   * split path wins. arquivaSQL runs after all saves even when nothing was saved, but not if a
   * save throws.
   */
  public void atualizarDadosExame(Statement st, Statement st2, String fil_codigo, String req_codigo, String rec_codigo, String exa_codigo, String mco_codigo, String int_codigo, Map<String, Object> dados, List<String> flags, boolean validarLiberado) throws Exception {
    String emi_metodo = String.valueOf(BDUtil.getExameMetodo(fil_codigo, exa_codigo, mco_codigo, int_codigo));
    if (ParametrosGerais.isAgruparGuiasInterface()) {
      List<String> requisicoes = BDUtil.getReqMultiGuias(fil_codigo, req_codigo);
      for (String req : requisicoes) {
        if (BDUtil.existeDesmembramento(fil_codigo, int_codigo, req, rec_codigo, exa_codigo, mco_codigo)) {
          ExameMaterial[] exaPai = BDUtil.getDesmExamesPai(fil_codigo, int_codigo, req, rec_codigo, exa_codigo, mco_codigo);
          for (ExameMaterial ePai : exaPai) {
            String tuboPai = BDUtil.getExameDesmembradoTuboPai(fil_codigo, req, rec_codigo, int_codigo, ePai.getNomeExame(), ePai.getCodigoMaterial());
            ResolvedorResultado.salvaDados(st, st2, fil_codigo, int_codigo, req, exa_codigo, mco_codigo, tuboPai, rec_codigo, null, null, dados, flags, validarLiberado, this);
          }
        }
        if (BDUtil.existeExame(fil_codigo, int_codigo, req, exa_codigo, mco_codigo, rec_codigo)) {
          ResolvedorResultado.salvaDados(st, st2, fil_codigo, int_codigo, req, exa_codigo, mco_codigo, rec_codigo, null, null, dados, flags, validarLiberado, this);
        }
      }
    } else {
      if (BDUtil.existeDesmembramento(fil_codigo, int_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo)) {
        ExameMaterial[] exaPai = BDUtil.getDesmExamesPai(fil_codigo, int_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo);
        for (ExameMaterial ePai : exaPai) {
          String tuboPai = BDUtil.getExameDesmembradoTuboPai(fil_codigo, req_codigo, rec_codigo, int_codigo, ePai.getNomeExame(), ePai.getCodigoMaterial());
          ResolvedorResultado.salvaDados(st, st2, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, tuboPai, rec_codigo, null, null, dados, flags, validarLiberado, this);
        }
      } else if (BDUtil.existeExame(fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo)) {
        ResolvedorResultado.salvaDados(st, st2, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo, null, null, dados, flags, validarLiberado, this);
      }
    }

    Conexao.arquivaSQL();
  }

  /**
   * Empty hook; an equipment subclass can override it with its own logic.
   */
  public void teste() {
    // Método criado para que o equipamento sobescreva com alguma logica especifica.
  }
  
  /**
   * Mutates the caller's exameMesmoMat and returns the widened array. If the first exam's material
   * differs from mco_codigo, each space-separated code of the matching not-sent rows is added: row
   * "URE UAC" with material "2" adds two entries. Otherwise the database's split children are
   * added. In both cases every entry of exameMesmoMat, including any the caller placed there
   * earlier, is joined to exa_lista.
   */
  public ExameMaterial[] getOutrosExames(String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, List<BDExame> exameMesmoMat, ExameMaterial[] exa_lista) throws NumberFormatException, SQLException {
    // An empty exa_lista skips both branches and is returned as is. A non-numeric material in any
    // entry throws NumberFormatException during the join.
    if (exa_lista.length > 0 && !mco_codigo.equals(exa_lista[0].getCodigoMaterial())) {
      //Verificar todos os mapeamentos e materiais para realizar uma comparação.
      List<Object[]> requisicoes = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_NAOENVIADOS);
      PanelAbaAbstrata aba = getAba(ABA_NAOENVIADOS);      
      for (Object[] req : requisicoes) {
        String mat = (String) req[aba.getColIndice("Cód. Mat.")];
        String exame = (String) req[aba.getColIndice("Exame")];
        String tubo = (String) req[aba.getColIndice("Tubo")];
        for (String ex : exame.split(" ")) {
          exameMesmoMat.add(new BDExame(req_codigo, ex, mat, tubo));
        }
      }
      
      for (BDExame bdExame : exameMesmoMat) {
        exa_lista = ArraysUtil.concatenar(exa_lista, new ExameMaterial[]{new ExameMaterial(bdExame.getExame(), Integer.valueOf(Integer.parseInt(bdExame.getMaterial())))});
      }

    } else if (exa_lista.length > 0) {
      exameMesmoMat.addAll(BDUtil.getDesmExamesFilhos(fil_codigo, int_codigo, req_codigo, exa_lista[0].getCodigoMaterial(), rec_codigo));
      for (BDExame bdExame : exameMesmoMat) {
        exa_lista = ArraysUtil.concatenar(exa_lista, new ExameMaterial[]{new ExameMaterial(bdExame.getExame(), Integer.valueOf(Integer.parseInt(bdExame.getMaterial())))});
      }
    }
    
    return exa_lista;
  }
}
