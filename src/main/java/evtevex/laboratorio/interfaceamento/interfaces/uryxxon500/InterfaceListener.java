/*
 * Receives urinalysis result printouts from a serial-connected analyzer, parses them and writes
 * each result into the database, and also records requisition tubes as sent. Serial input reaches
 * dataChanged, which queues each complete STX…ETX frame on a background ThreadRecebimento. That
 * thread passes frames one at a time to parse, which strips the delimiters and LOC lines and hands
 * the rest to parseResults to map analyte lines to exam codes and store them, committing or
 * rolling back through Conexao. enviarRequisicao writes nothing to the port itself: it fills the
 * per-requisition fields and at once calls encerrarTransmissao, which consumes them and clears
 * them. Handshake characters and timeouts move the TX, RX and idle state inherited from the base
 * listener.
 */
package evtevex.laboratorio.interfaceamento.interfaces.uryxxon500;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class InterfaceListener extends AbstractInterfaceamentoListener {
  /**
   * Analyte labels as they appear, matched case-insensitively, in the first seven columns of each
   * result line; they also key the intermediate map in parseResults, where SEQ holds the sample
   * sequence number.
   */
  private static final String LEU = "leu";
  private static final String KET = "ket";
  private static final String NIT = "nit";
  private static final String BIL = "bil";
  private static final String GLU = "glu";
  private static final String SG = "sg";
  private static final String PH = "ph";
  private static final String UBG = "ubg";
  private static final String BLD = "bld";
  private static final String PRO = "pro";
  private static final String SEQ = "seq";

  // codigo do exame usado para identificar a interface da amostra
  private static final String URI_ALTERNATIVO = "URI";

    /**
     * Any received line containing this text anywhere is discarded by parse before the fields are
     * read.
     */
    private static final String LOC = "LOC";
    protected int MAX_PATIENT_NAME_CHARS = 25;
  /**
   * Milliseconds passed to setRX while waiting for a frame and to setPausa after a transmit
   * timeout.
   */
  public static final int EQUIP_TIMEOUT = 5000;
  //tipos de requisicoes (novas ou repeticao)
  public static final int TIPO_REQ_NOVO = 0;
  public static final int TIPO_REQ_REPETICAO = 1;
  //propriedades temporarias para ir atualizando conforme requisicao eh transmitida
  String int_codigo;
  String fil_codigo;
  String req_codigo;
  String mco_codigo;
  String rec_codigo;
  String pac_nome;
  String pac_exames;
  String pac_sexo;
  String req_idade;
  String req_data;
  String req_hora;
  /**
   * "N" selects tube situation 1 and the patient-sent event in encerrarTransmissao; any other
   * value selects situation 3. It must not be null when that method runs.
   */
  String acao;
  String frame;

  /**
   * A finished Thread cannot be started again, so restartThreadRecebimento replaces this worker
   * once it has run, carrying over any queued frames.
   */
  private ThreadRecebimento threadRecebimento = new ThreadRecebimento();

  public InterfaceListener() {
      super();
  }

  @Override
  public String getMsgEnd(){
      return String.valueOf((char) 0x03); // ETX
  }

  @Override
  public String getMsgStart(){
      return String.valueOf((char) 0x02); // STX
  }

  /**
   * int_codigo, pac_exames and acao are left as they are, but enviarRequisicao overwrites all of
   * them before the next use.
   */
  void limpaDadosRequisicao() {
    frame = null;
    fil_codigo = null;
    req_codigo = null;
    mco_codigo = null;
    rec_codigo = null;
    pac_nome = null;
    pac_sexo = null;
    req_idade = null;
    req_data = null;
    req_hora = null;
  }

    /**
     * rackposition and prioridade are ignored. The result is a status text, or the exception
     * message if encerrarTransmissao fails, for example on a database error or a null action.
     */
    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade,
                                   String data, String hora, String rackposition, String prioridade,
                                   String fil_codigo, String int_codigo, String req_codigo, String mco_codigo,
                                   String rec_codigo, String exames, String acao) {
        this.fil_codigo = fil_codigo;
        this.int_codigo = int_codigo;
        this.req_codigo = req_codigo;
        this.pac_nome = pac_nome;
        this.pac_sexo = pac_sexo;
        this.req_idade = pac_idade;
        this.req_data = data;
        this.req_hora = hora;
        this.mco_codigo = mco_codigo;
        this.rec_codigo = rec_codigo;
        this.pac_exames = exames;
        this.acao = acao;
        try {
            encerrarTransmissao();
            return "Enviando requisição de " + pac_nome;
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    /**
   * Interpreta a mensagem recebida do equipamento (uma informacao por linha,
   * delimitada por STX e ETX) e grava os resultados.
   * @param message mensagem recebida
   */
  @Override
  public synchronized String parse(String message) {
    String retorno = null;
    String checksum = null;
    // remove o <stx> no inicio da string
    if (message.startsWith(getMsgStart())) {
        // startsWith guarantees that the first STX found is the leading one, and the control
        // character has no special meaning in the regex that replaceFirst takes.
        message = message.replaceFirst(getMsgStart(), "") ;
    }
    // remove o <etx> no final da string
    if (message.endsWith(getMsgEnd())) {
      // replaceFirst drops the first ETX found; when the frame holds a single trailing ETX, that
      // is its last character.
      message = message.replaceFirst(getMsgEnd(), "");
    }

    ArrayList<String> fields = new ArrayList();
    // ignora as linhas que contem LOC
    String[] messages = message.split("\n");
      for (String linha : messages) {
          if (!linha.contains(LOC)) fields.add(linha);
      }
    // Splitting an empty message still yields one empty line, so this error occurs only when every
    // line contains LOC.
    if (fields == null || fields.isEmpty()) return "Erro ao realizar parse dos dados recebidos";

    try {
      // A null result means parseResults has already reported the problem through
      // fireExcecaoEncontrada, so nothing is committed and an empty status is returned.
      retorno = parseResults(fields);
      if (retorno == null) return "";
      if (retorno.startsWith("Erros")) return retorno;
      // The commit happens only after parseResults returns normally. waitAndRefresh then refreshes
      // the view after 2000 ms.
      Conexao.arquivaSQL();
      RefreshTimer.waitAndRefresh(this, 2000); //aguarda 2 segundos
    } catch (SQLException ex) {
      ErrorLogger.mostraMensagem(null, "Erro ao inserir resultados recebidos ao banco de dados.\n" + ex.getMessage(), ex.getStackTrace());
      try {
        Conexao.anulaSQL();
        return "Erro ao inserir resultados recebidos ao banco de dados";
      } catch (SQLException ex2) {
        ErrorLogger.mostraMensagem(null, ex2.getMessage(), ex2.getStackTrace());
        return "Erro ao anular os dados recebidos";
      }
    }
    return retorno;
  }

  // implementa o formato da mensagem recebida
  private String parseResults(ArrayList<String> fields) throws SQLException {
    // Both statements are reused by atualizarDadosExame for every exam and are always closed in
    // finally.
    Statement st = Conexao.getStatement();
    Statement st2 = Conexao.getStatement();
    try {
      String requisicao;
      DescritorCodigoEtiqueta codigoEtiqueta;
      String erro;
      Map<String, String> maps = new HashMap<String, String>();
      int pos = 0;
      // A line containing "Error" rejects the whole frame. pos tracks the index of the current
      // line, so the error line is reported together with the line after it.
      for (String linha: fields) {
          if ((!Funcoes.textoVazio(linha)) && (linha.indexOf("Error") > -1)) {
              erro = linha;
              pos++;
              erro =  erro + " - " + fields.get(pos);
              fireExcecaoEncontrada("Error: " + erro);
              return null;
          }
          pos++;
      }
      String aux = "";

      // The reads that follow go by position: a header line, blank lines, the "Seq.No:" line, the
      // "Pat.ID:" line, another line, the date/time line and a separator; analyte lines follow.
      // Any change in this layout shifts every field.
      maps.put("linha1", fields.remove(0));
      // ignora as linhas em branco
      while (Funcoes.textoVazio(aux = fields.remove(0))) {
      }
      // Both "Seq.No:" and "Pat.ID:" are 7 characters, so substring(7) keeps the value: "Seq.No:
      // 0033" gives "0033".
      maps.put(SEQ, aux.substring(7).trim());

      String tmp = fields.remove(0);
      // The trimmed ID line must hold at least "Pat.ID:  " (9 characters) plus the configured
      // branch, requisition and tube digits. For example, with 2, 6 and 2 digits it needs at least
      // 19 characters.
      if (Funcoes.textoVazio(tmp) || tmp.trim().length() < "Pat.ID:  ".length()+ ParametrosGerais.getDigitosTuboFilial()+ParametrosGerais.getDigitosTuboRequisicao()+ParametrosGerais.getDigitosTuboTubo()) {
        fireExcecaoEncontrada("Código de requisição incorreto para " + tmp);
        return null;
      }
      // Letters and spaces are removed, so "Pat.ID:  A0112345601" becomes "0112345601". Other
      // symbols remain and fail the numeric check below.
      maps.put("requisicao", tmp.substring(7).trim().replaceAll("[a-z A-Z]", ""));

      // These three lines are stored but not read again in this method.
      maps.put("linha2", fields.remove(0));
      maps.put("date", fields.remove(0).trim());
      maps.put("linha3", fields.remove(0));

      // extrai os valores dos exames
      for (String l : fields) {
        if (l.length() < 7) continue;
          String key = l.substring(0,7).trim();
          key = key.replace("*", "").trim();
          String value = l.substring(7).trim();
          if (key.equalsIgnoreCase(BLD)) { maps.put(BLD, value); continue; }
          if (key.equalsIgnoreCase(UBG)) { maps.put(UBG, value); continue;  }
          if (key.equalsIgnoreCase(BIL)) { maps.put(BIL, value); continue;   }
          if (key.equalsIgnoreCase(PRO)) { maps.put(PRO, value); continue;  }
          if (key.equalsIgnoreCase(NIT)) { maps.put(NIT, value); continue;   }
          if (key.equalsIgnoreCase(KET)) { maps.put(KET, value); continue;   }
          if (key.equalsIgnoreCase(GLU)) { maps.put(GLU, value); continue;  }
          // A decimal point after the first character becomes a comma, so "6.5" is stored as
          // "6,5".
          if (key.equalsIgnoreCase(PH)) {
              String v = (value == null) ? "" : value;
              if (v.indexOf(".") > 0) { v = value.replace(".", ","); }
              maps.put(PH, v.trim());
              continue;           }
          if (key.equalsIgnoreCase(SG)) { maps.put(SG, value); continue; }
          if (key.equalsIgnoreCase(LEU)) { maps.put(LEU, value); }
      }

      requisicao = maps.get("requisicao");
      if (Funcoes.textoVazio(requisicao) || !Funcoes.isNumeric(requisicao)) {
        fireExcecaoEncontrada("Código da requisição não localizado ou inválido nos dados recebidos (recebido " + requisicao + ")");
        return null;
      }

      // The numeric tube barcode is split into branch, requisition and tube parts. null means it
      // could not be split.
      codigoEtiqueta = DescritorCodigoEtiqueta.getDescritor(requisicao);
      if (codigoEtiqueta == null) {
        fireExcecaoEncontrada("Código da requisição inválido (recebido " + requisicao + ")");
        return null;
      }
      // Each part is padded with zeros to its configured digit count before the database lookups.
      String fil_codigo = Funcoes.preencheZero(codigoEtiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
      String rec_codigo = Funcoes.preencheZero(codigoEtiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
      String req_codigo = Funcoes.preencheZero(codigoEtiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
      // obtem o identificador da interface, para identificar a origem do codigo exame
      String int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, URI_ALTERNATIVO);
      if (int_codigo == null) {
        fireExcecaoEncontrada("Erro ao identificar a interface da amostra.");
        return null;
      }

      // Each analyte is stored under a result code, for example BLD as SAN, KET as CET, SG as DEN
      // and pH as p.H. When Funcoes.isNumeric accepts the raw value, an extra "…2" entry is added
      // with '.' replaced by ','. The sequence number goes under rack_position.
      Map<String, Object> resultados = new HashMap<>();
      resultados.put("rack_position",maps.get("seq"));
      if (Funcoes.isNumeric(maps.get(PRO))) {
        resultados.put("PRO2",maps.get(PRO).replace('.',','));
        resultados.put("PRO", maps.get(PRO));
      } else {
        resultados.put("PRO", maps.get(PRO));
      }

      if (Funcoes.isNumeric(maps.get(BLD))) {
        resultados.put("BLD2",maps.get(BLD).replace('.',','));
        resultados.put("SAN", maps.get(BLD));
      } else {
        resultados.put("SAN", maps.get(BLD));
      }

      if (Funcoes.isNumeric(maps.get(UBG))) {
        resultados.put("URO2",maps.get(UBG).replace('.',','));
        resultados.put("UBG", maps.get(UBG));
      } else {
        resultados.put("UBG", maps.get(UBG));
      }

      if (Funcoes.isNumeric(maps.get(PH))) {
        resultados.put("PH2",maps.get(PH).replace('.',','));
        resultados.put("p.H", maps.get(PH));
      } else {
        resultados.put("p.H", maps.get(PH));
      }

      if (Funcoes.isNumeric(maps.get(SG))) {
        resultados.put("SG2",maps.get(SG).replace('.',','));
        resultados.put("DEN", maps.get(SG));
      } else {
        resultados.put("DEN", maps.get(SG));
      }
      if (Funcoes.isNumeric(maps.get(GLU))) {
        resultados.put("GLU2",maps.get(GLU).replace('.',','));
        resultados.put("GLI", maps.get(GLU));
      } else {
        resultados.put("GLI", maps.get(GLU));
      }
      if (Funcoes.isNumeric(maps.get(BIL))) {
        resultados.put("BIL2",maps.get(BIL).replace('.',','));
        resultados.put("BIL", maps.get(BIL));
      } else {
        resultados.put("BIL", maps.get(BIL));
      }

      if (Funcoes.isNumeric(maps.get(NIT))) {
        resultados.put("NIT2",maps.get(NIT).replace('.',','));
        resultados.put("NIT", maps.get(NIT));
      } else {
        resultados.put("NIT", maps.get(NIT));
      }

      if (Funcoes.isNumeric(maps.get(KET))) {
        resultados.put("KET2",maps.get(KET).replace('.',','));
        resultados.put("CET", maps.get(KET));
      } else {
        resultados.put("CET", maps.get(KET));
      }

      if (Funcoes.isNumeric(maps.get(LEU))) {
        resultados.put("LEU2",maps.get(LEU).replace('.',','));
        resultados.put("LEU", maps.get(LEU));
      } else {
        resultados.put("LEU", maps.get(LEU));
      }

      // pega lista de exames que foram sugeridos para a amostra
      List<BDExame> exames = BDUtil.getReqExamesMultGuia(fil_codigo, int_codigo, req_codigo, rec_codigo);

      // grava os resultados de cada exame
      for (BDExame exame : exames) {
        exame.getExame();
        atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exame.getExame(), exame.getMaterial(), int_codigo, resultados);
      }
    } catch (SQLException ex) {
      throw ex;
    } catch (Exception ex) {
      ErrorLogger.mostraMensagem(null, ex.toString()+"\n"+ex.getMessage(), ex.getStackTrace());
      return "";
    } finally {
      Conexao.fecharStatement(st, st2);
    }
    return "";
  }

  /**
   * Sets the tube situation, commits, notifies, stops the timer, clears the requisition fields,
   * refreshes the table and goes idle. The fields must have been filled by enviarRequisicao first.
   */
  public void encerrarTransmissao() throws Exception {
    Statement st = Conexao.getStatement();
    atualizarSituacaoTubo(st, fil_codigo, req_codigo, rec_codigo, mco_codigo, int_codigo, (acao.equals("N")) ? 1 : 3);
    Conexao.fecharStatement(st);
    Conexao.arquivaSQL();
    fireMensagemEnviada("Pedido(s) enviado(s) com sucesso para " + pac_nome, 0, 10000);
     if (acao.equals("N"))
        firePacienteEnviado(req_codigo, pac_nome, pac_sexo, req_idade, req_data, req_hora, pac_exames);
    interromperTimer();
    limpaDadosRequisicao();
    fireAtualizarTabela(0);
    setIdle();
  }

  /**
   * Works like encerrarTransmissao, but reports a re-send, also empties the port's input buffer,
   * and never fires the patient-sent event.
   */
  public void requisicaoExistente() throws Exception  {
    Statement st = Conexao.getStatement();
    atualizarSituacaoTubo(st, fil_codigo, req_codigo, rec_codigo, mco_codigo, int_codigo, (acao.equals("N")) ? 1 : 3);
    Conexao.fecharStatement(st);
    Conexao.arquivaSQL();
    fireMensagemEnviada("Pedido(s) re-enviado(s) com sucesso para " + pac_nome + ".", 0, 10000);
    interromperTimer();
    getPortaCOM().clearInputString();
    limpaDadosRequisicao();
    fireAtualizarTabela(0);
    setIdle();
  }

  /**
   * Enters receive state for EQUIP_TIMEOUT ms, so fcTimedOut fires if no frame completes in time.
   */
  private void aguardarProximoFrame() throws Exception  {
    setRX(EQUIP_TIMEOUT);
    fireMensagemEnviada("Recebendo dados...", 0, 10000);
  }

  /**
   * Clears the requisition, pauses for 5000 ms and shows a timeout warning.
   */
  private void abortarTransmissao() throws Exception  {
    limpaDadosRequisicao();
    setPausa(EQUIP_TIMEOUT);
    fireMensagemEnviada("Tempo esgotado ao transmitir dados ao equipamento", 1, 5000);
  }

  /**
   * Clears the requisition and pauses for 3000 ms without showing a message.
   */
  private void abortarRecepcao() throws Exception  {
   limpaDadosRequisicao();
   setPausa(3000);
  }

  /**
   * Left empty, so unexpected characters are simply ignored.
   */
  public void caracterNaoEsperado() throws Exception  {
  }

  private void tratarAcknowledge() throws Exception  {
    if (isTX()) {
      //caracter ACK apenas confirma recebimento dos dados. Nao deve ser tratado.
    } else {
      caracterNaoEsperado();
    }
  }

  /**
   * Runs on the Swing event thread. Only ACK (0x06) is handled differently; any failure is shown
   * and the listener returns to idle.
   */
  @Override
  public void handShakeCharReceived(final char c) {
    Runnable run = new Runnable() {

      public void run() {
        try {
          switch (c) {
            case (char) 0x06:
              tratarAcknowledge();
              break;
            default:
              caracterNaoEsperado();
              break;
          }
        } catch (Exception ex) {
          ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
          fireMensagemEnviada("Erro ao estabelecer comunicação com o equipamento.", 1, 5000);
          setIdle();
        }
      }
    };
    SwingUtilities.invokeLater(run);
  }

  /**
   * Implementa o listener da porta RS232
   */
  @Override
  public void dataChanged() {
    Runnable run = new Runnable() {

      public void run() {
        try {
          String message = getPortaCOM().removeInputString(getMsgEnd());
          if (!message.equals("")) {
            addListaRecebimento(message);
            restartThreadRecebimento();
          } else if (isRX()) {
              aguardarProximoFrame();
          }
        } catch (Exception ex) {
          ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
          fireMensagemEnviada("Erro ao receber dados do equipamento.", 1, 5000);
          // The rollback is attempted after any failure, and a failure of the rollback itself is
          // ignored.
          try {
            Conexao.anulaSQL();
          } catch (SQLException ex2) {
          }
        }
      }

    };
    SwingUtilities.invokeLater(run);
  }

  @Override
  public void fcTimedOut(EventObject e) throws Exception  {
    try {
      if (isTX()) { //timeout durante a transmissao de dados ao equipamento
        abortarTransmissao();
      } else if (isRX()) { //timeout durante o recebimento de dados do equipamento
        if (frame != null) { //se recebeu algo antes de cair o timeout
          abortarRecepcao();
        } else { //caso contrario, recepcao de frame nao comecou. Nao se fez nada.
          setIdle();
        }
      } else {
        setIdle();
      }
    } catch (Exception ex) {
      ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
      limpaDadosRequisicao();
      setIdle();
    }
  }

  private void addListaRecebimento(String message) {
    threadRecebimento.addListaRecebimento(message);
    restartThreadRecebimento();
  }

  /**
   * Returns early while the current worker is alive, not interrupted and not finished. A worker
   * that has finished or was never started is replaced by a new one that takes over its queue, and
   * the new one is started.
   */
  private void restartThreadRecebimento() {
    if (!(threadRecebimento == null || threadRecebimento.isInterrupted() || !threadRecebimento.isAlive() || threadRecebimento.isEncerrada())) return;
    if (threadRecebimento != null && (!threadRecebimento.isAlive() || threadRecebimento.isEncerrada())) {
      //lista não processada
      ArrayList<String> lista = threadRecebimento.getListaRecebimento();
      // renova a thread
      threadRecebimento = new ThreadRecebimento();
      // adiciona a lista não processada
      threadRecebimento.addListaRecebimentos(lista);
    }
    if (threadRecebimento != null) threadRecebimento.start();
  }

  @Override
  public void teste() {
    StringBuilder buf = new StringBuilder();
    String idAmostra = JOptionPane.showInputDialog("Digite o Id da amostra?");
    buf.append(equipamento.arruma("[STX][LINE][LINE][LINE]"));
    buf.append(equipamento.arruma("Seq.No:[SP][SP]0033[LINE]"));
    buf.append(equipamento.arruma("Pat.ID:[SP][SP]" + idAmostra + "[LINE][LINE]"));
    buf.append(equipamento.arruma("28/12/2015[SP][SP][SP][SP][SP][SP]17:27[LINE]"));
    buf.append(equipamento.arruma("************************[LINE]"));
    buf.append(equipamento.arruma("Farbe:[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][LINE]"));
    buf.append(equipamento.arruma("Klarheit:[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][LINE]"));
    buf.append(equipamento.arruma("*[SP]BLD[SP][SP][SP][SP][SP]50[SP]Ery/\u00b5l[SP][SP]++[LINE]"));
    buf.append(equipamento.arruma("[SP][SP]UBG[SP][SP][SP]NORM[LINE]"));
    buf.append(equipamento.arruma("[SP][SP]BIL[SP][SP][SP][SP]NEG[LINE]"));
    buf.append(equipamento.arruma("*[SP]PRO[SP][SP][SP][SP][SP]30[SP][SP]mg/dl[SP][SP][SP]+[LINE]"));
    buf.append(equipamento.arruma("*[SP]NIT[SP][SP][SP][SP]POS[LINE]"));
    buf.append(equipamento.arruma("[SP][SP]KET[SP][SP][SP][SP]NEG[LINE]"));
    buf.append(equipamento.arruma("[SP][SP]GLU[SP][SP][SP][SP]NEG[LINE]"));
    buf.append(equipamento.arruma("[SP][SP][SP]pH[SP][SP][SP][SP]6.5[LINE]"));
    buf.append(equipamento.arruma("[SP][SP][SP]SG[SP][SP]1.015[LINE]"));
    buf.append(equipamento.arruma("*[SP]LEU[SP][SP][SP][SP][SP]25[SP]Leu/\u00b5l[SP][SP][SP]+[LINE]"));
    buf.append(equipamento.arruma("------------------------[LINE]"));
    buf.append(equipamento.arruma("[ETX][CR]"));
    parse(buf.toString());
  }

  /**
   * Processa em segundo plano as mensagens recebidas do equipamento
   */
  class ThreadRecebimento extends Thread {

    /**
     * FIFO queue of received frames, guarded by the thread's own monitor.
     */
    private ArrayList<String> listaRecebimento;
    /**
     * Set once the queue is found empty. After that the run loop ends and the worker cannot be
     * reused.
     */
    private boolean encerrada = false;

    public ThreadRecebimento() {
      super();
      listaRecebimento = new ArrayList();
    }

    public synchronized ArrayList<String> getListaRecebimento() {
      return listaRecebimento;
    }

    public synchronized void addListaRecebimento(String message) {
      listaRecebimento.add(message);
    }

    public synchronized void addListaRecebimentos(ArrayList<String> messages) {
      listaRecebimento.addAll(messages);
    }

    private synchronized boolean isEncerrada() {
      return encerrada;
    }

    /**
     * The empty check and the flag are set under the same lock. A frame added later therefore
     * finds encerrada set, and restartThreadRecebimento moves it to a new worker.
     */
    private synchronized String proximaMensagem() {
      if (listaRecebimento.isEmpty()) {
        encerrada = true;
        return null;
      }
      return listaRecebimento.remove(0);
    }

    /**
     * Frames are parsed in arrival order with 450 ms between them. parse is synchronized, so this
     * loop and teste never parse at the same time. On interruption, the remaining frames stay
     * queued.
     */
    @Override
    public void run() {
      try {
        String message;
        while ((message = proximaMensagem()) != null) {
          String resultado = parse(message);
          if (resultado != null) {
            fireMensagemEnviada(resultado, 0, 10000);
          }
          sleep(450);
        }
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

}
