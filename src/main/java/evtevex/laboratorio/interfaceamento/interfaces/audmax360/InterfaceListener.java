/*
 * Receives HL7 ORU^R01 result messages from an Audmax 360 analyzer over a serial port and writes
 * each reported result into the laboratory database. Serial input flows through dataChanged, which
 * cuts off one framed message, then through parse, which hands each message to the base listener.
 * For each ORU^R01 the base listener calls messageOruR01Recebida. That method queues the message
 * on a worker thread and answers with an ACK. The worker thread drains its queue one message at a
 * time, decodes the tube id into branch, requisition and tube codes, and stores each OBX value in
 * either the result field or the repeat field of the matching exam.
 */
package evtevex.laboratorio.interfaceamento.interfaces.audmax360;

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
     * Only the named constructor starts this thread. A Thread can be started once, so
     * restartThreadRecebimento replaces a thread that is not alive or has stopped taking messages
     * and carries its pending messages over.
     */
    private ThreadRecebimento threadRecebimento = new ThreadRecebimento();

    /**
     * Builds the listener under the fixed name without starting the worker; the first received
     * message starts it through restartThreadRecebimento, which replaces the unstarted thread.
     */
    public InterfaceListener() {
        super("Audmax 360");
    }

    /**
     * Starts the worker at once, so messages queued before any restart are processed by this
     * thread.
     */
    public InterfaceListener(String nome) {
        super(nome);
        threadRecebimento.start();
    }

    /**
     * The ACK copies the acknowledgment type from the incoming MSH and is sent under the incoming
     * message control id. The message is queued before restartThreadRecebimento runs: a freshly
     * started worker finds a non-empty list and does not end at once.
     */
    @Override
    protected void messageOruR01Recebida(MessageOruR01 oruR01) {
        MessageAckR01 ackR01 = new MessageAckR01();
        ackR01.getMsh().setApplicationAckType(oruR01.getMsh().getApplicationAckType());
        ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
        ackR01.getMsa().setTextMessage("Mensagem aceita");
        ackR01.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);

        addListaRecebimento(oruR01);

        restartThreadRecebimento();

        enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
    }

    @Override
    public synchronized void dataChanged() {
        // Only text up to the frame terminator is removed from the port buffer. If the text is
        // empty or fails checkMessage, nothing is parsed and nothing recurses, so any remaining
        // input waits for the next data event.
        String message = getPortaCOM().removeInputString(getMsgEnd());
        if (!Funcoes.textoVazio(message) && messageParser.checkMessage(message)) {
            parse(message);
            // Several frames can arrive in one read, so the method calls itself until the buffer
            // is empty or a frame is rejected.
            if (getPortaCOM().getInputString().length() > 0) {
                dataChanged();
            }
        }
    }

    @Override
    public String parse(String text) {
        try {
            // o texto pode conter varias mensagens; cada uma e tratada separadamente
            String[] messages = text.split(getMsgEnd());
            if (messages.length > 1) {
                for (String m : messages) {
                    m += getMsgEnd();
                    mensagemRecebida(messageParser.textToMessage(m));
                }
            } else {
                mensagemRecebida(messageParser.textToMessage(text));
            }
            // Returns null on success. Any exception stops the remaining pieces and returns the
            // error text instead.
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return "Erro ao efetuar o parse da mensagem";
        }
    }

    @Override
    public String getMsgEnd() {
        // Frame end used by HL7 MLLP: the file-separator byte 0x1C followed by a carriage return.
        return String.valueOf((char) 28) + String.valueOf((char) 13);
    }

    /**
     * Delegates to the current worker. Because this method and restartThreadRecebimento are
     * synchronized on the listener, a message is never added while the worker field is being
     * swapped.
     */
    public synchronized void addListaRecebimento(MessageOruR01 message) {
        threadRecebimento.addListaRecebimento(message);
    }

    public synchronized void restartThreadRecebimento() {
        // The outer test catches a missing, interrupted, dead or finished worker. A replacement is
        // created only when the worker is not alive or has finished, and the pending messages it
        // still holds are copied into the new thread before that thread is started.
        if (threadRecebimento == null || threadRecebimento.isInterrupted() || !threadRecebimento.isAlive() || threadRecebimento.isEncerrada()) {
            if (threadRecebimento != null && (!threadRecebimento.isAlive() || threadRecebimento.isEncerrada())) {
                List<MessageOruR01> lista = threadRecebimento.getListaRecebimento();
                threadRecebimento = new ThreadRecebimento();
                threadRecebimento.addListaRecebimentos(lista);
            }
            // Reached when the worker is interrupted but still alive and not finished. In that
            // case start is called on the same thread object.
            if (threadRecebimento != null) {
                threadRecebimento.start();
            }
        }
    }

    @Override
    public void teste() {
        audmax360Result();
    }

    private void audmax360Result() {
        StringBuilder tmp = new StringBuilder();
        // The dialog result becomes the OBR placer order number, which processaMensagem later
        // reads as the tube id. The default has 12 digits.
        String tubo = JOptionPane.showInputDialog(null, "Informe o Id da amostra?", "010070291304");

        tmp.append("[SB]MSH|^~\\&|LabTest|Audmax 360|||20171117161318||ORU^R01|518|P|2.3.1||||0||ASCII|||[CR]");
        tmp.append("PID|107||||PACIENTE[SP]DE[SP]TESTE||19000101000000|M|||||||||||||||||||||||[CR]");
        tmp.append("OBR|107|" + tubo + "|70|LabTest^AUDMAX 360|N|||||||||20171117155053|Soro|||||||||||||||||||||||||||||||||[CR]");
        tmp.append("OBX|1|NM|1|GLIC|125.991679|mg/dL|50.000000-99.000000|H|||F||125.991679|||||[CR]");
        tmp.append("OBX|2|NM|2|COL|165.975667|mg/dL|0.000000-200.000000|N|||F||165.975667|||||[CR]");
        tmp.append("OBX|3|NM|3|TRI|145.429575|mg/dL|0.000000-200.000000|N|||F||145.429575|||||[CR]");
        tmp.append("OBX|4|NM|4|HDL|54.370979|mg/dL|35.000000-65.000000|N|||F||54.370979|||||[CR]");
        tmp.append("OBX|5|NM|5|UREA|36.613718|mg/dL|10.000000-45.000000|N|||F||36.613718|||||[CR]");
        tmp.append("OBX|6|NM|6|CRE|1.482866|mg/dL|0.400000-1.400000|H|||F||1.482866|||||[CR]");
        tmp.append("OBX|7|NM|7|URIC|5.195492|mg/dL|2.500000-7.500000|N|||F||5.195492|||||[CR]");
        tmp.append("OBX|8|NM|8|TGO|22.296190|U/L|5.000000-38.000000|N|||F||22.296190|||||[CR]");
        tmp.append("OBX|9|NM|9|TGP|24.012417|U/L|10.000000-40.000000|N|||F||24.012417|||||[CR]");
        tmp.append("OBX|10|NM|13|GGT|25.054650|U/L|12.000000-45.000000|N|||F||25.054650|||||[CR]");
        tmp.append("OBX|11|NM|16|CKT|123.939070|U/L|24.000000-195.000000|N|||F||123.939070|||||[CR]");
        tmp.append("OBX|12|NM|18|FOS|3.797200|mg/dL|2.500000-5.600000|N|||F||3.797200|||||[CR]");
        tmp.append("OBX|13|NM|20|CAL|10.169927|mg/dL|8.800000-11.000000|N|||F||10.169927|||||[CR]");
        tmp.append("OBX|14|NM|23|PROT|7.398629|g/dL|6.000000-8.000000|N|||F||7.398629|||||[CR]");
        tmp.append("OBX|15|NM|24|ALB|5.030171|g/dL|3.500000-5.500000|N|||F||5.030171|||||[CR]");
        tmp.append("OBX|15|NM|25|TBT|5.030171|g/dL|3.500000-5.500000|N|||F||5.030171|||||[CR]");
        tmp.append("[EB][CR]");

        // The bracketed tokens such as [SB], [CR] and [SP] are passed through
        // TestesInterface.arruma before parsing.
        parse(TestesInterface.arruma(tmp.toString()));
    }

    /**
     * Simulates a QRY^Q02 query for the given tube, followed by an ACK^Q03, each parsed as a
     * separate frame.
     */
    private void audmax360Query(String tubo) {
        StringBuilder tmp = new StringBuilder();
        tmp.append("[SB]MSH|^~\\&|LabTest|AUDMAX 360||||20121114174828||QRY^Q02|434|P|2.3.1||||0||ASCII|||[CR]");
        tmp.append("QRD|20121114174848|R|D|139|||RD|").append(tubo).append("|OTH|||T|[CR]");
        tmp.append("QRF|BS-200|20121114174828|20121114174828|||RCT|COR|ALL||[CR][EB][CR]");
        parse(TestesInterface.arruma(tmp.toString()));

        tmp.setLength(0);
        tmp.append("[SB]MSH|^~\\&|LabTest|AUDMAX 360||||20121114174828||ACK^Q03|434|P|2.3.1||||0||ASCII|||[CR]");
        tmp.append("MSA|AA|434|Message[SP]accepted|||0|[CR]ERR|0|[CR][EB][CR]");
        parse(TestesInterface.arruma(tmp.toString()));
    }

    private void audmax360Result(String tubo, boolean isCurva) {
        StringBuilder tmp = new StringBuilder();
        // The tube argument is overwritten by the dialog input, so the caller's value does not
        // reach the message.
        tubo = JOptionPane.showInputDialog(null, "Informe o Id da amostra?", "010070291304");

        tmp.append("[SB]MSH|^~\\&|LabTest|AUDMAX 360||||20171117161318||ORU^R01|518|P|2.3.1||||0||ASCII|||[CR]");
        tmp.append("PID|107||||PACIENTE[SP]DE[SP]TESTE||19000101000000|M|||||||||||||||||||||||[CR]");
        tmp.append("OBR|107|" + tubo + "|70|LabTest^AUDMAX 360|N|||||||||20171117155053|Soro|||||||||||||||||||||||||||||||||[CR]");
        tmp.append("OBX|1|NM|1|GLIC|125.991679|mg/dL|50.000000-99.000000|H|||F||125.991679|||||[CR]");
        tmp.append("OBX|2|NM|2|COL|165.975667|mg/dL|0.000000-200.000000|N|||F||165.975667|||||[CR]");
        tmp.append("OBX|3|NM|3|TRI|145.429575|mg/dL|0.000000-200.000000|N|||F||145.429575|||||[CR]");
        tmp.append("OBX|4|NM|4|HDL|54.370979|mg/dL|35.000000-65.000000|N|||F||54.370979|||||[CR]");
        tmp.append("OBX|5|NM|5|UREA|36.613718|mg/dL|10.000000-45.000000|N|||F||36.613718|||||[CR]");
        tmp.append("OBX|6|NM|6|CRE|1.482866|mg/dL|0.400000-1.400000|H|||F||1.482866|||||[CR]");
        tmp.append("OBX|7|NM|7|URIC|5.195492|mg/dL|2.500000-7.500000|N|||F||5.195492|||||[CR]");
        tmp.append("OBX|8|NM|8|TGO|22.296190|U/L|5.000000-38.000000|N|||F||22.296190|||||[CR]");
        tmp.append("OBX|9|NM|9|TGP|24.012417|U/L|10.000000-40.000000|N|||F||24.012417|||||[CR]");
        tmp.append("OBX|10|NM|13|GGT|25.054650|U/L|12.000000-45.000000|N|||F||25.054650|||||[CR]");
        tmp.append("OBX|11|NM|16|CKT|123.939070|U/L|24.000000-195.000000|N|||F||123.939070|||||[CR]");
        tmp.append("OBX|12|NM|18|FOS|3.797200|mg/dL|2.500000-5.600000|N|||F||3.797200|||||[CR]");
        tmp.append("OBX|13|NM|20|CAL|10.169927|mg/dL|8.800000-11.000000|N|||F||10.169927|||||[CR]");
        tmp.append("OBX|14|NM|23|PROT|7.398629|g/dL|6.000000-8.000000|N|||F||7.398629|||||[CR]");
        tmp.append("OBX|15|NM|24|ALB|5.030171|g/dL|3.500000-5.500000|N|||F||5.030171|||||[CR]");
        tmp.append("[EB][CR]");

        parse(TestesInterface.arruma(tmp.toString()));
    }

    /**
     * Serial consumer for queued ORU^R01 messages. Once its list is found empty, it marks itself
     * finished and exits, and the listener must create a new instance for later messages.
     */
    class ThreadRecebimento extends Thread {

        /**
         * Shared with the serial thread, which adds messages. Every access except
         * addListaRecebimentos locks on this list.
         */
        private List<MessageOruR01> listaRecebimento = new ArrayList<>();
        /**
         * Volatile so that restartThreadRecebimento, running on another thread, sees the flag set
         * by temProxima.
         */
        private volatile boolean encerrada = false;

        public List<MessageOruR01> getListaRecebimento() {
            return listaRecebimento;
        }

        public boolean isEncerrada() {
            return encerrada;
        }

        /**
         * The empty check and the setting of the flag happen under the same lock that
         * addListaRecebimento uses, so an add either lands before the check or after the thread
         * has declared itself finished.
         */
        private boolean temProxima() {
            synchronized (listaRecebimento) {
                if (listaRecebimento.isEmpty()) {
                    encerrada = true;
                }
                return !encerrada;
            }
        }

        public void addListaRecebimento(MessageOruR01 message) {
            synchronized (listaRecebimento) {
                listaRecebimento.add(message);
            }
        }

        /**
         * Not locked; it is called only on a new thread before start, when no other thread can
         * reach this list.
         */
        public void addListaRecebimentos(List<MessageOruR01> messages) {
            listaRecebimento.addAll(messages);
        }

        @Override
        public void run() {
            try {
                while (temProxima()) {
                    MessageOruR01 message;
                    synchronized (listaRecebimento) {
                        // Only the removal is locked. Database work runs outside the lock, so
                        // incoming messages are not blocked while one is being stored.
                        message = listaRecebimento.remove(0);
                    }
                    processaMensagem(message);
                    // Waits 450 ms between messages. An interrupt during this sleep ends the loop
                    // through the catch below.
                    sleep(450);
                }
                // After the queue drains, the table is refreshed once more, unless the equipment
                // reports that it is exporting.
                if (!equipamento.getStatusFecharInterfaceamento().isExportando()) {
                    fireAtualizarTabela();
                }
            } catch (InterruptedException e) {
                ErrorLogger.mostraMensagem(null, "Falha no processamento da ThreadRecebimento", e.getStackTrace(), "audmax360.InterfaceListener.ThreadRecebimento");
                // Restores the interrupt flag that was cleared when InterruptedException was
                // thrown.
                Thread.currentThread().interrupt();
            }
        }

        private void processaMensagem(MessageOruR01 oruR01) {
            Statement st = Conexao.getStatement();
            Statement st2 = Conexao.getStatement();
            try {
                // insere o resultado no banco de dados
                int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
                String tuboId = oruR01.getObr().getPlacerOrderNumber();
                // The tube id must be numeric and exactly as long as the branch, requisition and
                // tube digit settings combined. Anything else is reported as an exception event
                // and skipped. The early return still closes both statements through finally.
                if (tuboId == null || tuboId.length() != digitosCodigoTubo || !Funcoes.isNumeric(tuboId)) {
                    fireExcecaoEncontrada(String.format("Amostra fora do padrão utilizado ou amostra passada manualmente %s", tuboId));
                    return;
                }
                // Splits the id by the configured widths. With widths 2, 8 and 2, "010070291304"
                // gives branch "01", requisition "00702913" and tube "04".
                String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
                String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
                String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
                reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

                // When a label descriptor recognizes the id, its branch, requisition and tube
                // values replace the positional split, zero-padded to the same widths.
                DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(tuboId);
                if (etiqueta != null) {
                    filCodigo = Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
                    reqCodigo = Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
                    recCodigo = Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
                }

                // Conexao.arquivaSQL is reached only after every OBX has been handled without an
                // exception. Any exception leads to Conexao.anulaSQL, and a failure of that call
                // is only printed.
                processarExames(oruR01, st, st2, filCodigo, reqCodigo, recCodigo);
                Conexao.arquivaSQL();
                fireAtualizarTabela();

            } catch (Exception e) {
                try {
                    Conexao.anulaSQL();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
            } finally {
                Conexao.fecharStatement(st, st2);
            }
        }

        private void processarExames(MessageOruR01 oruR01, Statement st, Statement st2, String filCodigo, String reqCodigo, String recCodigo) throws Exception {
            for (MessageSegmentObx obx : oruR01.getObxList()) {
                // The OBX observation id is the equipment's alternative exam code used for every
                // lookup below.
                String emiAlternativo = String.valueOf(obx.getObservationId());

                String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);
                if (intCodigo == null) {
                    // verificar exames em repetição
                    intCodigo = carregaIntCodigoExamesEmRepeticao(filCodigo, reqCodigo, recCodigo, intCodigo);
                }
                if (intCodigo == null) {
                    fireExcecaoEncontrada(String.format("Amostra não localizada na interface id %s %s %s alternativo %s", filCodigo, reqCodigo, recCodigo, emiAlternativo));
                    continue;
                }
                ExameMaterial exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, emiAlternativo);
                if (exame != null) {
                    Map<String, Object> dados = new HashMap<String, Object>();
                    List<String> flags = new ArrayList<String>();
                    if (obx.getAbnormalFlag() != null) {
                        flags.add(obx.getAbnormalFlag().toString());
                    }
                    // Situations 0, 1, 3 and 5 accept a value. Any other situation leaves the exam
                    // untouched without reporting it. The abnormal-flag list is filled but not
                    // stored.
                    int sit = getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
                    String campo = carregarCampo(obx, sit);
                    String resultado = carregarResultado(filCodigo, obx, intCodigo, exame);
                    if (sit == 3 || sit == 5 || sit == 1 || sit == 0) {
                        dados.put(campo, resultado);
                        atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), intCodigo, dados);
                    }
                } else {
                    fireExcecaoEncontrada(String.format("Exame não localizado ou já exportado na interface id %s %s %s alternativo %s", filCodigo, reqCodigo, recCodigo, emiAlternativo));
                }
            }
        }

        /**
         * Queries every equipment of every serial configuration for this tube in situation 3. Each
         * match overwrites the previous one, so the last match in iteration order wins. The
         * incoming value is returned when none match.
         */
        private String carregaIntCodigoExamesEmRepeticao(String filCodigo, String reqCodigo, String recCodigo, String intCodigo) throws SQLException {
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

        /**
         * Situations below 3 write the result field and situations 3 and above write the repeat
         * field. For example, a numeric OBX in situation 3 goes to "repeticao_quantitativo". Value
         * types other than numeric and string default to "resultado_quantitativo".
         */
        private String carregarCampo(MessageSegmentObx obx, int sit) {
            String campo = "resultado_quantitativo";
            if (obx.getValueType().equals(MessageSegmentObx.ValueType.NUMERIC)) {
                campo = sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo";
            } else if (obx.getValueType().equals(MessageSegmentObx.ValueType.STRING)) {
                campo = sit < 3 ? "resultado_qualitativo" : "repeticao_qualitativo";
            }
            return campo;
        }

        /**
         * Numeric values are rounded through arrendondaValor and their dot becomes a comma. For
         * example, a rounded "125.99" is stored as "125,99". String values pass through unchanged,
         * and other types yield an empty string.
         */
        private String carregarResultado(String filCodigo, MessageSegmentObx obx, String intCodigo, ExameMaterial exame) {
            String resultado = "";
            if (obx.getValueType().equals(MessageSegmentObx.ValueType.NUMERIC)) {
                resultado = obx.getObservationValue();
                resultado = arrendondaValor(resultado, filCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), intCodigo);
                resultado = resultado.replace('.', ',');
            } else if (obx.getValueType().equals(MessageSegmentObx.ValueType.STRING)) {
                resultado = obx.getObservationValue();
            }
            return resultado;
        }
    }
}
