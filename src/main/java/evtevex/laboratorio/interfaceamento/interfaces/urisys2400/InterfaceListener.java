/*
 * Adapts the Urisys 1800 listener to the 2400 by installing its own RecordParser. Sending a
 * request updates each exam's status in the database once the transmit queue has been fully read.
 * parse removes the framing from each received block and checks its checksum. It joins
 * continuation frames to the last stored record and splits the text on CR into rx_list. When a
 * block is not an intermediate frame, it removes duplicates, hands every record to recordParser,
 * archives the SQL and schedules a refresh. rx_list, the inherited middleFrame and middleFrameCR
 * carry state from one parse call to the next.
 */
package evtevex.laboratorio.interfaceamento.interfaces.urisys2400;

import evtevex.comum.Conexao;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.util.ListUtil;
import evtevex.util.MemoryList;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;

public class InterfaceListener extends evtevex.laboratorio.interfaceamento.interfaces.urisys1800.InterfaceListener {
    
    /**
     * Set when an intermediate frame had a CR just before its middle-frame end marker. It stays
     * set across calls until a later frame consumes it.
     */
    private boolean middleFrameCR = false;
    
    public InterfaceListener() {
        // The parser gets the parent's rack-building setting, and this listener receives its
        // record callbacks.
        RecordParser record = new RecordParser(this, super.enviarMontandoRack());
        record.setInterfaceASTMListener(this);
        super.setASTMRecordParser(record);
    }

  @Override
  public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data,
                                 String hora, String rackposition, String prioridade,
                                 String fil_codigo, String int_codigo, String req_codigo,
                                 String mco_codigo, String rec_codigo, String pac_exames,
                                 String acao) {
    InfoExameRequisicao infoExame = new InfoExameRequisicao(fil_codigo, req_codigo, mco_codigo,
                                                            rec_codigo, pac_nome, pac_idade, pac_sexo,
                                                            data, hora, pac_exames);
    infoExame.setInterface(int_codigo);
    infoExame.setCurva(false);
    infoExame.setTuboPai(rec_codigo);
    try {
      // Failures are only shown in a dialog, and the caller still gets the "sending" message.
      encerrarTransmissao(infoExame, rackposition);
    } catch (Exception e) {
      ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
    }
    return "Enviando requisição de " + pac_nome;
  }

  private void encerrarTransmissao(InfoExameRequisicao infoExame, String rackPos) throws Exception {
    // Statuses are written only when the last read index of tx_list is its final element, so
    // nothing is updated while transmissions are still queued.
    if (tx_list.getUltimoLido() == tx_list.size() - 1) {
      Statement st = Conexao.getStatement();
      if (infoExame != null) {
        String exames[] = infoExame.getExames().split(" ");
        String fil_codigo = infoExame.getFilial();
        String int_codigo = infoExame.getInterface();
        String req_codigo = infoExame.getCodigo();
        String mco_codigo = infoExame.getMaterial();
        infoExame.getTuboPai();
        String rec_codigo = infoExame.getRecipiente();
        int situacao;
        for (int i = 0; i < exames.length; i++) {
          situacao = getExameSituacao(
                  st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
          atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo, int_codigo, rackPos,
                                 situacao < 2 ? 1 : 3);
        }
        // Runs once after all exams are updated. The error path in parse calls anulaSQL instead.
        Conexao.arquivaSQL();

        String acao = ultima_acao.equals("C") ? "excluido(s)" : "enviado(s)";
        fireMensagemEnviada("Exame(s) " + acao + " com sucesso para " + pac_nome, 0, 10000);
      }
      else {
        fireMensagemEnviada("Nenhum exame localizado para encerrar para " + pac_nome, 0, 10000);
      }
      Conexao.fecharStatement(st);
    }
    // This runs whether or not the status block above ran.
    if (ultima_acao.equals("N")) {
      firePacienteEnviado(infoExame.getCodigo(), infoExame.getNome(), infoExame.getSexo(),
                          infoExame.getIdade(), infoExame.getData(), infoExame.getHora(),
                          infoExame.getExames());
    }
  }

  @Override
  public String parse(String message) {
    try {
      String checksum = null, termination = null;
      // A block needs the start marker and more than five characters; any bytes before the marker
      // are dropped.
      int stx_index = message.indexOf(getMsgStart());
      if (stx_index < 0 || message.length() <= 5)
      {
        return "Erro no bloco enviado pelo equipamento";
      }
      else if (stx_index > 0) {
        message = message.substring(stx_index);
      }
      else if (stx_index < 0) {
        return "Erro no bloco enviado pelo equipamento";
      }
      // Example, with S as the start marker and T as the terminator: "S1H|xTABqz" becomes
      // "1H|xTAB", the checksum is "AB", the termination is "T", and the message becomes "1H|xT".
      // In a middle frame, the first character is also dropped.
      message = message.substring(1, message.length() - 2); // retira o STX e os dois últimos bytes do bloco recebido.
      checksum = message.substring(message.length() - 2); // Determina o checksum do bloco
      termination = message.substring(message.length() - 3, message.length() - 2); // Determina o caractere de terminação do bloco
      if (middleFrame) {
        message = message.substring(1, message.length() - 2); // retira os dois últimos bytes que são o checksum
      }
      else {
        message = message.substring(0, message.length() - 2); // retira os dois últimos bytes que são o checksum
      }
      // The checksum covers what remains after its two characters are removed, including the
      // termination character.
      if (checkCRC(message, checksum)) {
        // A continuation frame is appended to the last stored record, which is first cut at the
        // middle-frame end marker. The old partial record is then removed so that only the joined
        // one is kept.
        if (middleFrame && !rx_list.isEmpty() && rx_list.getUltimoInserido() < rx_list.size()) {

          String messageLast = rx_list.get(rx_list.getUltimoInserido());
          int p = messageLast.indexOf(getMiddleFrameEnd());
          if (p > -1) {
            messageLast = messageLast.substring(0, p);
          }
          message = messageLast + message;
          rx_list.remove(rx_list.getUltimoInserido());
          middleFrameCR = false;
        }
        middleFrame = false;
        if (message.contains(String.valueOf('\r'))) {     
            int frameCR = message.indexOf(getMiddleFrameEnd());
            // Only the character just before the marker is checked, and only if no earlier frame
            // already set the flag.
            if (frameCR > 1 && !middleFrameCR) {
              middleFrameCR = (message.substring(frameCR - 1, frameCR).charAt(0) == '\r');
            }        
          // Pieces of one character or less are discarded as empty records.
          String[] registros = message.split(String.format("[%s]", '\r'));
          for (String s : registros) {
            if (s.length() > 1) {
              this.rx_list.add(s);
            }
          }
        }        
        else {
          rx_list.add(message);
        }
        // An intermediate frame stops here and returns "" without dispatching, so the next call
        // knows to join. With middleFrameCR set, a copy of the last record is added with its final
        // two characters replaced by a CR.
        if (termination.equalsIgnoreCase(getMiddleFrameEnd())) {
            if (middleFrameCR) {
                String ultimoRegistro = rx_list.get(rx_list.getUltimoInserido());
                rx_list.add(ultimoRegistro.substring(0, ultimoRegistro.length() - 2) + '\r');
                middleFrameCR = false;
            }
          middleFrame = true;
          return "";
        }
        // Duplicates are removed first, and records are then dispatched in order until the list is
        // empty.
        rx_list = (MemoryList) ListUtil.removeItemIgual(rx_list);

          while(!rx_list.isEmpty())
              recordParser.recordFound(rx_list.remove(0));
          
        Conexao.arquivaSQL();
        RefreshTimer.waitAndRefresh(this, TIME_TO_REFRESH);
      }
      else {
        // A checksum mismatch also discards records buffered from earlier intermediate frames.
        rx_list.clear();
        return "Erro ao receber bloco de dados: CRC incompatível!";
      }
    } catch (Exception ex) {
      // Any failure clears the buffer, stops the timer, goes idle and rolls back pending SQL. If
      // the rollback itself fails, a different message is returned.
      ex.printStackTrace();
      ErrorLogger.mostraMensagem(null, ex.toString(), ex.getStackTrace(), "AbstractASTMInterfaceamento: parse");
      rx_list.clear();
      interromperTimer();
      setIdle();
      try {
        Conexao.anulaSQL();
        return "Erro ao analisar dados recebidos do equipamento.";
      }
      catch (SQLException e) { // caso dê erro no SQL, então deu problema de funcionamento no próprio BD
        ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AbstractASTMInterfaceamento: exceção SQL em parse");
        return "Erro ao analisar dados recebidos do equipamento. Podem haver dados inconsistentes no BD.";
      }
    }
    return "";
  }


}
