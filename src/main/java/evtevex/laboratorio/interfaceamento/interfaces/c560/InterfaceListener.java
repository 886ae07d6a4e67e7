/*
 * Receives HL7 ORU^R01 result messages from a serial port for the C560 equipment, acknowledges
 * each one at once, and writes the results into the lab database on a background worker thread.
 * Incoming text is cut at the end-of-block plus carriage-return terminator, parsed, and handed to
 * the inherited dispatch, which calls back into messageOruR01Recebida. That callback queues the
 * message on ThreadRecebimento and makes sure a live worker exists. The worker drains the queue
 * one message at a time and maps each OBX result to an exam row. The queue is guarded by the
 * listener's own monitor, which the synchronized methods here and the worker's loop both use.
 */
package evtevex.laboratorio.interfaceamento.interfaces.c560;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.configuracao.EquipamentoFilial;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.hl7.InterfaceHl7Listener;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.ErrorCondition;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.Message;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageAckR01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOruR01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsa;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx;
import evtevex.laboratorio.interfaceamento.util.TestesInterface;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

public class InterfaceListener extends InterfaceHl7Listener {

    /**
     * Current worker; replaced by restartThreadRecebimento once it has finished or has decided to
     * stop, because a Thread object cannot be started twice.
     */
    private ThreadRecebimento threadRecebimento = new ThreadRecebimento();

    public InterfaceListener() {
        super("C560");
    }

    public InterfaceListener(String nome) {
        super(nome);

        threadRecebimento.start();
    }

    @Override
    protected void messageOruR01Recebida(MessageOruR01 oruR01) {
        MessageAckR01 ackR01 = new MessageAckR01();

        // The ACK reuses the incoming acknowledgment type so the reply matches what the sender
        // asked for.
        ackR01.getMsh().setApplicationAckType(oruR01.getMsh().getApplicationAckType());
        ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
        ackR01.getMsa().setTextMessage("Mensagem aceita");
        ackR01.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);

        // The message is queued before the ACK goes out, so the acknowledgment only confirms
        // receipt; results are written later and asynchronously by the worker.
        addListaRecebimento(oruR01);
        restartThreadRecebimento();

        enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
    }

    @Override
    public synchronized void dataChanged() {
        // Takes from the port buffer the text up to the message terminator, so one call handles at
        // most one framed message.
        String message = getPortaCOM().removeInputString(getMsgEnd());

        if (!Funcoes.textoVazio(message)) {
            if (messageParser.checkMessage(message)) {
                parse(message);

                // Several messages may arrive in one read; recursing drains what is left, one
                // message per call, while the lock is already held.
                if (getPortaCOM().getInputString().length() > 0) {
                    dataChanged();
                }
            }
        }
    }

    @Override
    public String parse(String text) {
        try {
            String[] messages = text.split(getMsgEnd());

            // When the text holds more than one message, split drops the terminator, so it is
            // added back to each piece before parsing; a single message is parsed as given.
            if (messages.length > 1) {
                for (String m : messages) {
                    m += getMsgEnd();
                    Message msg = messageParser.textToMessage(m);

                    mensagemRecebida(msg);
                }
            } else {
                Message message = messageParser.textToMessage(text);

                mensagemRecebida(message);
            }

            // Null means success; any parse failure returns an error text instead of throwing.
            return null;
        } catch (Exception e) {
            e.getStackTrace();

            return "Erro ao efetuar o parse da mensagem";
        }
    }

    @Override
    public String getMsgEnd() {
        // ASCII 28 (file separator, the HL7 end-of-block byte) followed by carriage return.
        return String.valueOf((char) 28) + String.valueOf((char) 13);
    }

    public synchronized void addListaRecebimento(MessageOruR01 message) {
        threadRecebimento.addListaRecebimento(message);
    }

    public synchronized void restartThreadRecebimento() {
        // A new worker is needed when none exists, it was interrupted, it has ended, or it has
        // already seen an empty queue and set encerrando.
        if ((threadRecebimento == null) || threadRecebimento.isInterrupted() || !threadRecebimento.isAlive() || threadRecebimento.encerrando) {
            if ((threadRecebimento != null) && (!threadRecebimento.isAlive() || threadRecebimento.encerrando)) {
                // Pending messages are carried over so nothing queued on the old worker is lost;
                // this works because enqueueing and the worker's empty check share the same lock.
                List<MessageOruR01> lista = threadRecebimento.getListaRecebimento();
                threadRecebimento = new ThreadRecebimento();

                threadRecebimento.addListaRecebimentos(lista);
            }

            if (threadRecebimento != null) {
                threadRecebimento.start();
            }
        }
    }

    @Override
    public void teste() {
        // Manual test: the first button injects a query, the second a sample result; closing the
        // dialog returns -1 and matches neither branch.
        int op = JOptionPane.showOptionDialog(null, "Opção", "Tipo teste", 0, 0, null, new String[]{"Query", "Resultado"}, null);
        String requisicao = JOptionPane.showInputDialog(null, "Informe o Id da amostra:");

        if (!Funcoes.textoVazio(requisicao)) {
            if (op == 0) {
                StringBuilder tmpQuery = new StringBuilder();
                // The bracketed tokens are placeholders that TestesInterface.arruma turns into the
                // real control characters before parsing.
                tmpQuery.append("[SB]MSH|^~\\&|||||20120508104700||QRY^Q02|4|P|2.3.1||||||ASCII|||[CR]");
                tmpQuery.append("QRD|20120508104700|R|D|1|||RD|" + requisicao + "|OTH|||T|[CR]");
                tmpQuery.append("QRF||||||RCT|COR|ALL||[CR]");
                tmpQuery.append("[EB][CR]");
                parse(TestesInterface.arruma(tmpQuery.toString()));
            } else if (op == 1) {
                StringBuilder tmpResult = new StringBuilder();
                tmpResult.append("[SB]MSH|^~\\&|||||20120508094822||ORU^R01|1|P|2.3.1||||0||ASCII|||[CR]");
                tmpResult.append("PID|1|1001|||Mike||19851001095133|M|||keshi|||||||||||||||beizhu|||||[CR]");
                // The entered sample id goes into the OBR placer order number, which
                // processaMensagem reads as the tube code.
                tmpResult.append("OBR|1|" + requisicao + "|10|^|Y|20120405193926|20120405193914|20120405193914|||||linchuangzhenduan|20120405193914|serum|lincyisheng|keshi||||||||3|||||||||||||||||||||||[CR]");
                tmpResult.append("OBX|1|NM|2|TBil|100| umol/L |-|N|||F||100|20120405194245||yishen|0|[CR]");
                tmpResult.append("OBX|2|NM|5|ALT|98.2| umol/L |-|N|||F||98.2|20120405194403||yishen|0|[CR]");
                tmpResult.append("OBX|3|NM|6|AST|26.4| umol/L |-|N|||F||26.4|||yishen||[CR]");
                tmpResult.append("[EB][CR]");
                parse(TestesInterface.arruma(tmpResult.toString()));
            }
        }
    }

    class ThreadRecebimento extends Thread {

        /**
         * Pending messages in arrival order; only read or changed while holding the enclosing
         * listener's monitor.
         */
        private List<MessageOruR01> listaRecebimento = new ArrayList<MessageOruR01>();

        /**
         * Set to true under the lock when the worker finds the queue empty and is about to exit;
         * restartThreadRecebimento then treats it as finished even while it is still running.
         */
        private volatile boolean encerrando = false;

        public List<MessageOruR01> getListaRecebimento() {
            return listaRecebimento;
        }

        public void addListaRecebimento(MessageOruR01 message) {
            listaRecebimento.add(message);
        }

        public void addListaRecebimentos(List<MessageOruR01> messages) {
            listaRecebimento.addAll(messages);
        }

        @Override
        public void run() {
            try {
                while (true) {
                    MessageOruR01 message;
                    // Locking on the listener rather than this thread makes the empty check and
                    // removal atomic with addListaRecebimento and restartThreadRecebimento.
                    synchronized (InterfaceListener.this) {
                        encerrando = listaRecebimento.isEmpty();
                        if (encerrando) {
                            break;
                        }
                        message = listaRecebimento.remove(0);
                    }

                    // Processing happens outside the lock so new messages can be queued while the
                    // database work runs.
                    processaMensagem(message);

                    // Pauses 450 ms between messages.
                    sleep(450);
                }

                // After the queue is drained the table is refreshed once more, unless the
                // equipment is currently exporting.
                if (!equipamento.getStatusFecharInterfaceamento().isExportando()) {
                    fireAtualizarTabela();
                }
            } catch (InterruptedException e) {
                ErrorLogger.mostraMensagem(null, "Falha no processamento da ThreadRecebimento", e.getStackTrace(), "C560.InterfaceListener.ThreadRecebimento");
                // Restores the interrupt flag after logging so the thread's interrupted state
                // stays visible.
                Thread.currentThread().interrupt();
            }
        }

        @SuppressWarnings("CallToThreadDumpStack")
        private void processaMensagem(MessageOruR01 oruR01) {

            Statement st = Conexao.getStatement();
            Statement st2 = Conexao.getStatement();

            try {
                // The tube code must be exactly branch digits + request digits + tube digits long
                // and numeric. Example with widths 2, 6, 2: "0112345603" gives branch "01",
                // request "123456", tube "03".
                int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
                String tuboId = oruR01.getObr().getPlacerOrderNumber();

                if ((tuboId != null) && (tuboId.length() == digitosCodigoTubo && Funcoes.isNumeric(tuboId))) {
                    String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
                    String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
                    String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());

                    reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

                    // When the label descriptor recognises the code, its branch, request and tube
                    // values replace the positional split, zero-padded to the same widths.
                    DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(tuboId);

                    if (etiqueta != null) {
                        filCodigo = Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
                        reqCodigo = Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
                        recCodigo = Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
                    }

                    processarExames(oruR01, st, st2, filCodigo, reqCodigo, recCodigo);

                    // Called only after every OBX of the message has been handled; any exception
                    // instead reaches anulaSQL, so a message is applied as a whole or not at all.
                    Conexao.arquivaSQL();
                    fireAtualizarTabela();
                } else {
                    fireExcecaoEncontrada(String.format("Amostra fora do padrão utilizado ou amostra passada manualmente %s", tuboId));
                }
            } catch (Exception e) {
                try {
                    Conexao.anulaSQL();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }

                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
            } finally {
                // Both statements are closed on every path, success or failure.
                Conexao.fecharStatement(st, st2);
            }
        }

        private void processarExames(MessageOruR01 oruR01, Statement st, Statement st2, String filCodigo, String reqCodigo, String recCodigo) throws Exception {
            for (MessageSegmentObx obx : oruR01.getObxList()) {
                // The OBX observation id is used as the exam's alternate code when looking up the
                // interface and exam.
                String emiAlternativo = String.valueOf(obx.getObservationId());
                String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);

                if (intCodigo == null) {
                    // Fallback when no interface matches directly: searches every configured
                    // equipment for this tube in situation 3.
                    intCodigo = carregaIntCodigoExamesEmRepeticao(filCodigo, reqCodigo, recCodigo, intCodigo);
                }

                if (intCodigo == null) {
                    fireExcecaoEncontrada(String.format("Amostra não localizada na interface id %s %s %s alternativo %s", filCodigo, reqCodigo, recCodigo, emiAlternativo));
                } else {
                    ExameMaterial exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, emiAlternativo);

                    if (exame != null) {
                        Map<String, Object> dados = new HashMap<String, Object>();
                        List<String> flags = new ArrayList<String>();

                        if (obx.getAbnormalFlag() != null) {
                            flags.add(obx.getAbnormalFlag().toString());
                        }

                        int sit = getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
                        String campo = carregarCampo(obx, sit);
                        String resultado = carregarResultado(filCodigo, obx, intCodigo, exame);

                        // Only situations 0, 1, 3 and 5 are written; any other situation leaves
                        // the exam unchanged and raises no message.
                        if ((sit == 3) || (sit == 5) || (sit == 1) || (sit == 0)) {
                            dados.put(campo, resultado);
                            atualizarDadosExame(st, st, filCodigo, reqCodigo, recCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), intCodigo, dados, flags);
                        }
                    } else {
                        fireExcecaoEncontrada(String.format("Exame não localizado ou já exportado na interface id %s %s %s alternativo %s", filCodigo, reqCodigo, recCodigo, emiAlternativo));
                    }
                }
            }
        }

        private String carregaIntCodigoExamesEmRepeticao(String filCodigo, String reqCodigo, String recCodigo, String intCodigo) throws SQLException {
            // Runs one query per equipment of every serial configuration; when several match, the
            // last one found wins, and if none match the passed-in value (null from the caller) is
            // returned.
            for (ConfiguracaoSerial c : Variaveis.equipamentos) {
                for (EquipamentoFilial f : c.getEquipamentos()) {
                    StringBuilder buf = new StringBuilder();
                    buf.append("select int_codigo from interfaceexamerequisicao ");
                    buf.append("where fil_codigo = ").append(filCodigo);
                    buf.append("  and int_codigo = ").append(f.getEquipamento());
                    buf.append("  and req_codigo = ").append(reqCodigo);
                    buf.append("  and rec_codigo = ").append(recCodigo);
                    buf.append("  and ier_situacao = ").append(3);

                    Statement stTemp = Conexao.getStatement();
                    ResultSet rs = Conexao.executeQuery(stTemp, buf.toString());

                    if (rs.next()) {
                        intCodigo = rs.getString("int_codigo");
                    }

                    Conexao.fecharStatement(stTemp);
                }
            }

            return intCodigo;
        }

        private String carregarCampo(MessageSegmentObx obx, int sit) {
            String campo = "resultado_quantitativo";

            if (obx.getValueType().equals(MessageSegmentObx.ValueType.NUMERIC)) {
                // Situations below 3 write the result column, 3 and above the repetition column;
                // for example a numeric value with situation 3 goes to repeticao_quantitativo.
                // Types other than numeric or string default to resultado_quantitativo.
                campo = sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo";
            } else if (obx.getValueType().equals(MessageSegmentObx.ValueType.STRING)) {
                campo = (sit < 3) ? "resultado_qualitativo" : "repeticao_qualitativo";
            }

            return campo;
        }

        private String carregarResultado(String filCodigo, MessageSegmentObx obx, String intCodigo, ExameMaterial exame) {
            String resultado = "";

            if (obx.getValueType().equals(MessageSegmentObx.ValueType.NUMERIC)) {
                resultado = obx.getObservationValue();
                // Numeric values are rounded per exam and then written with a decimal comma, so a
                // rounded "98.2" is stored as "98,2".
                resultado = arrendondaValor(resultado, filCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), intCodigo);
                resultado = resultado.replace('.', ',');
            } else if (obx.getValueType().equals(MessageSegmentObx.ValueType.STRING)) {
                // String values are stored unchanged; other value types yield an empty result.
                resultado = obx.getObservationValue();
            }

            return resultado;
        }
    }
}
