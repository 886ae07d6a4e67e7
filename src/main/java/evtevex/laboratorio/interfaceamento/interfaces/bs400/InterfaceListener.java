/*
 * Receives HL7 ORU^R01 result messages from a BS-400 analyser over a serial port, acknowledges
 * each one at once and writes its results to the laboratory database on a background worker.
 * dataChanged pulls framed text from the port, and parse splits it on the end marker and hands
 * each message to the HL7 base class; messageOruR01Recebida is the callback for results. That
 * callback queues the message, makes sure a live worker exists and sends the ACK, so the
 * acknowledgement never waits for database work. The worker drains the queue under the listener's
 * lock, splits each sample barcode into branch, request and tube codes, and stores each OBX value
 * in the matching exam row.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bs400;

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
     * Created together with the listener but started only by the String constructor; with the
     * no-arg constructor it first runs through restartThreadRecebimento, which replaces it because
     * a thread that was never started is not alive.
     */
    private ThreadRecebimento threadRecebimento = new ThreadRecebimento();

    public InterfaceListener() {
        super("BS-400");
    }

    /**
     * Unlike the no-arg constructor, this one starts the worker right away; with an empty queue it
     * sets finalizada and ends at once.
     */
    public InterfaceListener(String bs600) {
        super(bs600);
        threadRecebimento.start();
    }

    @Override
    protected void messageOruR01Recebida(MessageOruR01 oruR01) {

        MessageAckR01 ackR01 = new MessageAckR01();

        // The ACK copies the incoming application acknowledgment type and always reports the
        // message as accepted, before any result has been checked against the database.
        ackR01.getMsh().setApplicationAckType(oruR01.getMsh().getApplicationAckType());
        ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
        ackR01.getMsa().setTextMessage("Mensagem aceita");
        ackR01.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);

        // Queueing before restarting matters: if the worker has just found an empty queue and set
        // finalizada, the message lands in its list and restartThreadRecebimento copies it into
        // the replacement worker.
        addListaRecebimento(oruR01);
        restartThreadRecebimento();

        // The reply is tied to the incoming message through its control id.
        enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
    }

    @Override
    @SuppressWarnings("CallToThreadDumpStack")
    public synchronized void dataChanged() {
        // Takes the text up to the end marker out of the port buffer and parses it only if
        // checkMessage accepts it.
        String message = getPortaCOM().removeInputString(getMsgEnd());

        if (!Funcoes.textoVazio(message)) {
            if (messageParser.checkMessage(message)) {
                this.parse(message);

                // Further buffered input is handled by a recursive call, one message per level;
                // after a failed check there is no recursion, so leftover input waits for the next
                // data event.
                if (getPortaCOM().getInputString().length() > 0) {
                    dataChanged();
                }
            }
        }
    }

    @Override
    @SuppressWarnings({
            "CallToThreadDumpStack",
            "UseSpecificCatch"
    })
    public String parse(String text) {
        try {
            // split takes a regex, but neither end-marker character is special in one, so it
            // splits on the literal marker; trailing empty pieces are dropped, so text ending in
            // the marker yields one piece per message.
            String[] messages = text.split(getMsgEnd());

            if (messages.length > 1) {
                for (String m : messages) {
                    // Splitting removed the marker, so it is put back before each piece is parsed;
                    // for example two framed messages give two pieces and two mensagemRecebida
                    // calls.
                    m += getMsgEnd();

                    Message msg = messageParser.textToMessage(m);

                    super.mensagemRecebida(msg);
                }
            } else {
                // A single piece is parsed as given, marker included.
                Message message = messageParser.textToMessage(text);

                super.mensagemRecebida(message);
            }
        } catch (Exception e) {
            // An exception in any message stops the rest of the batch; the caller gets an error
            // text, while null means every message was handed on.
            e.printStackTrace();

            return "Erro ao efetuar o parse da mensagem";
        }

        return null;
    }

    @Override
    public String getMsgEnd() {
        // Frame end: the character 0x1C followed by a carriage return (0x0D), as in HL7 over MLLP.
        return String.valueOf((char) 0x1C) + String.valueOf((char) 0x0D);
    }

    // class listener do mindray

    public synchronized void addListaRecebimento(MessageOruR01 message) {
        // Runs under the listener's lock, the same lock the worker holds when it takes from or
        // checks its queue.
        threadRecebimento.addListaRecebimento(message);
    }

    /**
     * A finished Thread cannot be started again. A dead or finishing worker is replaced by a new one
     * that takes over its still-queued messages, so nothing already queued is lost.
     */
    public synchronized void restartThreadRecebimento() {
        if ((threadRecebimento == null) || (threadRecebimento.isInterrupted()) || (!threadRecebimento.isAlive()) || threadRecebimento.finalizada) {
            if ((threadRecebimento != null) && ((!threadRecebimento.isAlive()) || threadRecebimento.finalizada)) {
                // The old worker's list is read under the same lock it uses to set finalizada, so
                // a message added after its last empty check is carried over rather than left
                // behind.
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
        // Feeds a sample result message through parse as if it had arrived from the port.
        bs400Result();
    }

    // exemplos da documentacao

    private void bs400Result() {
        // Builds a sample ORU^R01 with one PID, one OBR carrying the sample id typed by the user
        // and fifteen OBX results; bracketed tokens such as [CR] and [EB] go through
        // TestesInterface.arruma before parsing.
        StringBuilder tmp = new StringBuilder();

        // The third argument is the initial value shown in the dialog.
        String tubo = JOptionPane.showInputDialog(null,
                "Informe o Id da amostra?",
                "010051238938");

        tmp.append("[SB]MSH|^~\\&|Mindray|BS-400|||20171117161318||ORU^R01|518|P|2.3.1||||0||ASCII|||[CR]");
        tmp.append("PID|107||||PACIENTE[SP]DE[SP]TESTE||19000101000000|M|||||||||||||||||||||||[CR]");
        tmp.append("OBR|107|").append(tubo);
        tmp.append("|70|Mindray^BS-400|N|||||||||20171117155053|Soro|||||||||||||||||||||||||||||||||[CR]");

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

    private void bs400Query(String tubo) {
        // Feeds a QRY^Q02 query for the given tube through parse, then an ACK^Q03 reply carrying
        // the same control id, 434.
        StringBuilder tmp = new StringBuilder();

        tmp.append("[SB]MSH|^~\\&|Mindray|BS-200|||20121114174828||QRY^Q02|434|P|2.3.1||||0||ASCII|||[CR]");
        tmp.append("QRD|20121114174848|R|D|139|||RD|").append(tubo).append("|OTH|||T|[CR]");
        tmp.append("QRF|BS-200|20121114174828|20121114174828|||RCT|COR|ALL||[CR]");

        tmp.append("[EB][CR]");

        parse(TestesInterface.arruma(tmp.toString()));

        // Cleared so the second message does not carry the first one's text.
        tmp.setLength(0);

        tmp.append("[SB]MSH|^~\\&|Mindray|BS-200|||20121114174828||ACK^Q03|434|P|2.3.1||||0||ASCII|||[CR]");
        tmp.append("MSA|AA|434|Message[SP]accepted|||0|[CR]ERR|0|[CR]");

        tmp.append("[EB][CR]");

        parse(TestesInterface.arruma(tmp.toString()));
    }

    private void bs400Result(String tubo, boolean isCurva) {
        StringBuilder tmp = new StringBuilder();

        // The sample id comes from the dialog; the message built matches the one in bs400Result().
        tubo = JOptionPane.showInputDialog(null,
                "Informe o Id da amostra?",
                "0102661704");

        tmp.append("[SB]MSH|^~\\&|Mindray|BS-400|||20171117161318||ORU^R01|518|P|2.3.1||||0||ASCII|||[CR]");
        tmp.append("PID|107||||PACIENTE[SP]DE[SP]TESTE||19000101000000|M|||||||||||||||||||||||[CR]");
        tmp.append("OBR|107|").append(tubo);
        tmp.append("|70|Mindray^BS-400|N|||||||||20171117155053|Soro|||||||||||||||||||||||||||||||||[CR]");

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

    // inner class thread mindray recebimento

    class ThreadRecebimento extends Thread {

        /**
         * Pending results in arrival order; read and changed only while holding the
         * InterfaceListener lock, by both the worker and the listener's synchronized methods.
         */
        private List<MessageOruR01> listaRecebimento = new ArrayList<>();

        /**
         * Set, under the listener's lock, once the worker has found the queue empty and stops
         * taking messages.
         */
        private boolean finalizada = false;

        /**
         * Returns the live list, not a copy; restartThreadRecebimento relies on this to carry
         * queued messages over to a new worker.
         */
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
        @SuppressWarnings("CallToThreadDumpStack")
        public void run() {
            // Takes messages one at a time from the head of the queue, pausing 450 ms between
            // them; the lock is held only for the take, so database work in processaMensagem never
            // blocks new messages from being queued.
            try {

                while (true) {
                    MessageOruR01 message;

                    synchronized (InterfaceListener.this) {
                        if (listaRecebimento.isEmpty()) {
                            finalizada = true;
                            break;
                        }

                        message = listaRecebimento.remove(0);
                    }

                    processaMensagem(message);

                    sleep(450);
                }

                // Once the queue drains the table is refreshed once more, unless the equipment
                // reports that an export is in progress.
                if (!equipamento.getStatusFecharInterfaceamento().isExportando()) {
                    fireAtualizarTabela();
                }

            } catch (InterruptedException e) {
                ErrorLogger.mostraMensagem(null, "Falha no processamento da ThreadRecebimento", e.getStackTrace(), "BS400.InterfaceListener.ThreadRecebimento");
                // Restores the interrupt flag after logging; the queue is left as is, and since
                // the thread is then dead a later restartThreadRecebimento hands it to a new
                // worker.
                Thread.currentThread().interrupt();
            }
        }

        private void processaMensagem(MessageOruR01 oruR01) {
            // Both statements are closed in the finally block whatever the outcome.
            Statement st = Conexao.getStatement();
            Statement st2 = Conexao.getStatement();

            try {
                // The barcode must be exactly as long as the three configured parts together and
                // all digits; otherwise the message is reported and skipped without touching the
                // database.
                int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
                String tuboId = oruR01.getObr().getPlacerOrderNumber();

                // verifica tipo de tamanho do cod de barras tubo
                if ((tuboId == null) || (tuboId.length() != digitosCodigoTubo) || (!Funcoes.isNumeric(tuboId))) {
                    fireExcecaoEncontrada(String.format("Amostra fora do padrão utilizado ou amostra passada manualmente %s", tuboId));
                    return;
                }

                // Example with 2, 8 and 2 digits: 010051238938 gives branch 01, request 00512389
                // and tube 38.
                String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
                String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
                String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
                reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

                // When the label descriptor recognises the id, its parts replace the positional
                // split, zero-padded to the same widths.
                DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(tuboId);

                if (etiqueta != null) {
                    filCodigo = Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
                    reqCodigo = Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
                    recCodigo = Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
                }

                processarExames(oruR01, st, st2, filCodigo, reqCodigo, recCodigo);

                // Reached only after every OBX has been handled; any exception skips it and calls
                // anulaSQL instead, and a failure there is only printed so the error message is
                // still shown.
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

        /**
         * Handles each OBX on its own: a missing interface code or exam records an exception and
         * moves to the next OBX, while database exceptions propagate and abort the whole message.
         */
        private void processarExames(MessageOruR01 oruR01, Statement st, Statement st2, String filCodigo, String reqCodigo, String recCodigo) throws Exception {
            String emiAlternativo;
            String intCodigo;

            for (MessageSegmentObx obx : oruR01.getObxList()) {
                emiAlternativo = String.valueOf(obx.getObservationId());
                intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);

                if (intCodigo == null) {
                    // Fallback: looks across all configured equipment for the same tube in
                    // situation 3.
                    intCodigo = carregaIntCodigoExamesEmRepeticao(filCodigo, reqCodigo, recCodigo, intCodigo);
                }

                if (intCodigo == null) {
                    fireExcecaoEncontrada(String.format("Amostra não localizada na interface id %s %s %s alternativo %s", filCodigo, reqCodigo, recCodigo, emiAlternativo));
                    continue;
                }

                ExameMaterial exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, emiAlternativo);

                if (exame == null) {
                    fireExcecaoEncontrada(String.format("Exame não localizado ou já exportado na interface id %s %s %s alternativo %s", filCodigo, reqCodigo, recCodigo, emiAlternativo));
                    continue;
                }

                Map<String, Object> dados = new HashMap<>();
                List<String> flags = new ArrayList<>();
                String campo;
                String resultado;
                int sit;

                if (obx.getAbnormalFlag() != null) {
                    flags.add(obx.getAbnormalFlag().toString());
                }

                // The exam's current situation decides both the column and whether anything is
                // written: only situations 0, 1, 3 and 5 are saved, so for example a row in
                // situation 2 is left untouched.
                sit = getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
                campo = carregarCampo(obx, sit);
                resultado = carregarResultado(filCodigo, obx, intCodigo, exame);

                // grava o resultado apenas nas situacoes aceitas
                if ((sit == 3) || (sit == 5) || (sit == 1) || (sit == 0)) {
                    dados.put(campo, resultado);
                    atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), intCodigo, dados);
                }
            }
        }

        /**
         * Runs one query per equipment of every configuration; each match overwrites intCodigo, so
         * the last configured equipment with a situation 3 row wins, and the passed-in value, null
         * from processarExames, comes back when none matches.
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
         * Situations below 3 write the result columns and 3 or above the repetition columns; for
         * example a numeric OBX in situation 1 goes to resultado_quantitativo and in situation 5
         * to repeticao_quantitativo, while other value types fall back to resultado_quantitativo.
         */
        private String carregarCampo(MessageSegmentObx obx, int sit) {
            String campo = "resultado_quantitativo";

            if (obx.getValueType().equals(MessageSegmentObx.ValueType.NUMERIC)) {
                campo = (sit < 3) ? "resultado_quantitativo" : "repeticao_quantitativo";
            } else if (obx.getValueType().equals(MessageSegmentObx.ValueType.STRING)) {
                campo = (sit < 3) ? "resultado_qualitativo" : "repeticao_qualitativo";
            }

            return campo;
        }

        /**
         * Numeric values are rounded by arrendondaValor using the exam's settings and then get a
         * decimal comma, so a rounded 125.99 is stored as 125,99; strings are stored as received
         * and other value types as an empty string.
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
