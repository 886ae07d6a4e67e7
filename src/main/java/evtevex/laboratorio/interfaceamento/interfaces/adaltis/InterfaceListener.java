/*
 * Handles the Adaltis instrument with its own RecordParser. parse takes each framed block, checks
 * its checksum, splits it into records and stores them in the shared rx_list. When a block ends
 * with something other than the middle-frame end, it hands a clone of that list to
 * ThreadRecebimento. That thread feeds each record to the parser, calls Conexao.arquivaSQL and
 * then RefreshTimer.waitAndRefresh. Sending a request writes nothing to the device here; it only
 * updates each exam's status through atualizarSituacaoExame and calls Conexao.arquivaSQL.
 */
package evtevex.laboratorio.interfaceamento.interfaces.adaltis;

import evtevex.comum.Conexao;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.util.MemoryList;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

public class InterfaceListener extends InterfaceASTMListener {
    public InterfaceListener() {

        // The parser receives this listener so it can call back into it, and is then registered
        // with the base class.
        RecordParser record = new RecordParser();
        record.setInterfaceASTMListener(this);
        super.setASTMRecordParser(record);

    }

    /**
     * Every error code maps to the same text, "erro".
     */
    @Override
    public String getErroTraduzido(String erro) {

        return "erro";
    }

    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo,
                                   String pac_idade, String data, String hora, String rackposition,
                                   String prioridade, String fil_codigo, String int_codigo,
                                   String req_codigo, String mco_codigo, String rec_codigo,
                                   String pac_exames, String acao, HashMap<String, String> mapaParametros) {
        // mapaParametros is ignored; this overload simply delegates to the version without the
        // map.
        return enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackposition, prioridade, fil_codigo,
                int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames, acao);
    }

    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo,
                                   String pac_idade, String data, String hora, String rackposition,
                                   String prioridade, String fil_codigo, String int_codigo,
                                   String req_codigo, String mco_codigo, String rec_codigo,
                                   String pac_exames, String acao) {

        // If any failure occurs, including a null pac_exames or acao, it is caught, reported, and
        // null is returned instead of the status text. The finally block still closes the
        // statement.
        Statement st = null;
        try {
            st = Conexao.getStatement();
            // Exam codes are space-separated. Because the limit is 0, trailing empty strings are
            // dropped: for example, "GLI URE " yields two codes.
            String[] exms = pac_exames.split(" ", 0);
            for (String s : exms) {
                // Action "N" sets status 1, and any other action sets status 3.
                atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, s, mco_codigo, int_codigo, null, acao.equals("N") ? 1 : 3);
            }
            Conexao.arquivaSQL();
            // The success message is fired only after every exam has been updated and
            // Conexao.arquivaSQL has returned.
            fireMensagemEnviada("Pedido(s) enviado(s) com sucesso para " + pac_nome, 0, 10000);

        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
            return null;
        } finally {
            Conexao.fecharStatement(st);
        }
        return "Enviando requisição de " + pac_nome;

    }

    @Override
    public String parse(String message) {

        try {

            String checksum = null;
            String termination = null;
            // Anything before the start marker is discarded. A block with no marker, or with 5
            // characters or fewer, gets an error text and rx_list is left untouched.
            int stx_index = message.indexOf(getMsgStart());


            if (stx_index < 0 || message.length() <= 5) {
                return "Erro no bloco enviado pelo equipamento";
            }
            if (stx_index > 0) {
                message = message.substring(stx_index);
            } else if (stx_index < 0) {
                return "Erro no bloco enviado pelo equipamento";
            }

            message = message.substring(1, message.length() - 2);
            checksum = message.substring(message.length() - 2);
            termination = message.substring(message.length() - 3, message.length() - 2);
            message = message.substring(0, message.length() - 2);

            // The checksum covers the body including the termination character. That character is
            // removed only after the check passes.
            if (checkCRC(message, checksum)) {
                message = message.substring(0, message.length() - 1);

                // Records are split on carriage returns, and blank pieces are skipped. A piece
                // starting with a digit continues the previous record: its first character is
                // dropped and the trimmed rest is appended. For example, "R|1|GLU" followed by
                // "2mg" becomes "R|1|GLUmg". If rx_list is empty, the piece is stored whole.
                String[] msgs = message.split(String.valueOf('\r'));
                for (String s : msgs) {
                    if (s.trim().length() > 0)
                        switch (s.charAt(0)) {
                            case '0':
                            case '1':
                            case '2':
                            case '3':
                            case '4':
                            case '5':
                            case '6':
                            case '7':
                            case '8':
                            case '9': {
                                if (rx_list.size() > 0) { //concatena mensagem à anterior por tratar-se de CR inline
                                    String msg = rx_list.remove(rx_list.size() - 1);
                                    msg += s.trim().substring(1);
                                    rx_list.add(msg);
                                } else rx_list.add(s);
                                break;
                            }
                            default:
                                rx_list.add(s);
                        }
                }

                // A middle-frame end means more frames will follow, so the records stay in rx_list
                // and the reply is empty. Any other termination ends the message and starts
                // processing.
                if (termination.equals(getMiddleFrameEnd())) {
                    return "";
                } else {
                    // The worker gets a clone, as ThreadRecebimento requires, so it drains its own
                    // copy while parse keeps receiving.
                    MemoryList<String> rx_clonada = (MemoryList<String>) rx_list.clone();
                    ThreadRecebimento tr = new ThreadRecebimento(rx_clonada, this);
                    tr.start();
                }
            } else {
                // A checksum mismatch throws away everything buffered so far, including earlier
                // frames of the same message.
                rx_list.clear();
                return "Erro ao receber bloco de dados: CRC incompatível!";
            }

        } catch (Exception ex) {
            // Any exception resets the receive state: buffered records are dropped, the timer is
            // stopped, the listener is set idle and Conexao.anulaSQL is called. The returned text
            // tells whether that last call also failed.
            ex.printStackTrace();
            ErrorLogger.mostraMensagem(null, ex.toString(), ex.getStackTrace(),
                    "AbstractASTMInterfaceamento: parse");
            rx_list.clear();
            interromperTimer();
            setIdle();

            try {
                Conexao.anulaSQL();
                return "Erro ao analisar dados recebidos do equipamento.";            
            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
                        "AbstractASTMInterfaceamento: exceção SQL em parse");
                return "Erro ao analisar dados recebidos do equipamento. Podem haver dados inconsistentes no BD.";
            }       
        }
        return "";
    }

    //MemoryList deve ser enviada por valor e não por referência. Clonar antes de enviar
    class ThreadRecebimento extends Thread {
        /**
         * This is the worker's own copy of the records. It is consumed from the front, so records
         * are parsed in arrival order.
         */
        private MemoryList rx_list;
        /**
         * This listener is passed to RefreshTimer.waitAndRefresh once every record has been
         * handled.
         */
        private AbstractInterfaceamentoListener equipamento;

        public ThreadRecebimento(MemoryList rx_list, AbstractInterfaceamentoListener equipamento) {
            this.rx_list = rx_list;
            this.equipamento = equipamento;
        }

        @Override
        public void run() {
            try {
                // Records are fed one at a time with a 250 ms pause after each, so 8 records take
                // about 2 seconds. After that comes Conexao.arquivaSQL and the refresh after
                // TIME_TO_REFRESH.
                while (!rx_list.isEmpty()) {
                    recordParser.recordFound((String) rx_list.remove(0));
                    sleep(250);
                }

                Conexao.arquivaSQL();
                RefreshTimer.waitAndRefresh(equipamento, TIME_TO_REFRESH);

            } catch (InterruptedException e) {
                // Any of these failures ends the loop: the remaining records are not parsed and
                // Conexao.arquivaSQL is skipped. The label strings only tell which catch fired.
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "InterfaceListener: 194");
            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "InterfaceListener: 196");
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "InterfaceListener: 198");
            }
        }

    }


}
