/*
 * Runs a framed serial exchange with a laboratory analyzer: each message travels between STX and
 * ETX, followed by an XOR check byte, and each frame is answered with ACK or NAK. dataChanged
 * assembles and checks incoming frames, then parse routes the body by its length. Host queries
 * build a pending HostResponseQuery from the request tables, patient records are kept in
 * dadosResultado, and result records are mapped through parametrosAnalisador and written to the
 * database. The reply to a query is written only after the analyzer sends EOT. Its ACK closes the
 * transmission and updates the tube status, while NAKs trigger a bounded number of resends. The
 * fields lastMsg, hostQuery, hostResponseQuery, dadosExameRequisicao and tx_counter carry this
 * state between the port callbacks.
 */
package evtevex.laboratorio.interfaceamento.interfaces.tosohhlc723RP;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.comunicacao.AbstractPort;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaCOM;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.ThreadRecebimento;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

public class InterfaceListener extends AbstractInterfaceamentoListener {

    /**
     * Timeout handed to setRX and setTX whenever the listener waits for a frame or for the
     * analyzer's answer to a sent frame; its unit is whatever those base methods use.
     */
    private static final int TIME_OUT = 20000;
    /**
     * Despite the name this is a count: tratarNegativeAck resends a refused reply at most this
     * many times, and the next NAK after the last resend reports the failure.
     */
    private static final int TIME_RETRY = 5;
    /**
     * Resends done for the current reply; set back to zero before each new reply goes out and
     * after the retry limit has been reported.
     */
    private int tx_counter = 0;
    private InterfaceConfiguracao configuracao = new InterfaceConfiguracao();
    /**
     * Background receiver started in the constructor; parse(ArrayList) feeds it messages, and
     * restartThreadRecebimento replaces it once it has finished.
     */
    private ThreadRecebimento threadRecebimento = null;
    /**
     * Holds the latest patient record and the latest result record; each new frame overwrites only
     * its own field.
     */
    private DadosResultado dadosResultado = new DadosResultado();

    /**
     * Operating mode carried in the second character of a result record; its code selects the
     * parameter list and is passed to the database lookups for the interface and the exam.
     */
    private enum TipoExame {

        STD_MODE("0"), VAR_MODE("1"), BETA_THALASSEMI_MODE("2");
        String codigo = "";

        private TipoExame(String codigo) {
            this.codigo = codigo;
        }

        /**
         * Returns the bare code, so the constants serve directly as keys of parametrosAnalisador
         * and as the mode argument of the lookups.
         */
        @Override
        public String toString() {
            return codigo;
        }

        /**
         * Linear, case-insensitive search by code; returns null for any code other than 0, 1 or 2.
         */
        public static TipoExame getTipoExame(String codigo) {
            for (TipoExame aux : TipoExame.values()) {
                if (aux.codigo.equalsIgnoreCase(codigo)) {
                    return aux;
                }
            }
            return null;
        }
    }
    /**
     * Maps a mode code to an ordered list of ten parameter names; position i names the field that
     * receives result component i+1, so each list must keep exactly ten entries in component
     * order.
     */
    private Map<String, ArrayList<String>> parametrosAnalisador = new HashMap<String, ArrayList<String>>();
    /**
     * Keys of the map built by parseResultado; salvaExame removes the first four to identify the
     * tube and passes the rest on as exam fields.
     */
    private static final String FIL_CODIGO = "fil_codigo";
    private static final String REQ_CODIGO = "req_codigo";
    private static final String REC_CODIGO = "rec_codigo";
    private static final String INT_CODIGO = "int_codigo";
    private static final String EXA_CODIGO = "exa_codigo";
    private static final String MCO_CODIGO = "mco_codigo";
    /**
     * Key of the extra parameter that carries the container code placed in host replies.
     */
    private static final String PARAMETRO_TIPO_RECIPIENTE = "tipoRecipiente";

    public InterfaceListener() {
        // The receiver is created and started before the configuration is read, and the checks
        // below only report problems, so construction always completes past this point.
        threadRecebimento = new ThreadRecebimento(this, 25);
        threadRecebimento.start();
        configurarParametros();
        // Settings are taken only from the first entry of Variaveis.equipamentos.
        ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
        configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());
        configuracao.getModoHostQuery();
        // The sample-number width must be set, because parse and PatientInformation pass it to
        // Integer.parseInt, which throws on an empty value; here the problem is only reported.
        if (Funcoes.textoVazio(configuracao.getTamanhoDigitosAmostra())) {
            fireExcecaoEncontrada("Configuração do tamanho de dígitos da amostra não configurado, verifique as configurações de Interface no Evtevex");
        } else {
            // Checks the value as a substring of the text 3;5;8; a value that fails is reported,
            // but the listener keeps running with it.
            if (!"3;5;8".contains(configuracao.getTamanhoDigitosAmostra())) {
                fireExcecaoEncontrada(String.format("Configuração do tamanho de dígitos da amostra configurado errado [%s], valor deve ser 3, 5 ou 8 ", configuracao.getTamanhoDigitosAmostra()));
            }
        }
    }

    /**
     * Builds the three ten-entry lists read by deparaResultado; the values at the Reserved
     * positions are still stored in the result map under those names.
     */
    private void configurarParametros() {
        parametrosAnalisador.put(TipoExame.STD_MODE.toString(), new ArrayList<String>());
        parametrosAnalisador.get(TipoExame.STD_MODE.toString()).add("hlc723_percentual_h_fp");
        parametrosAnalisador.get(TipoExame.STD_MODE.toString()).add("variant2_percentual_A1a");
        parametrosAnalisador.get(TipoExame.STD_MODE.toString()).add("variant2_percentual_A1b");
        parametrosAnalisador.get(TipoExame.STD_MODE.toString()).add("variant2_percentual_F");
        parametrosAnalisador.get(TipoExame.STD_MODE.toString()).add("variant2_percentual_LA1c");
        parametrosAnalisador.get(TipoExame.STD_MODE.toString()).add("variant2_percentual_SA1cIFCC");
        parametrosAnalisador.get(TipoExame.STD_MODE.toString()).add("variant2_percentual_A0");
        parametrosAnalisador.get(TipoExame.STD_MODE.toString()).add("Reserved1");
        parametrosAnalisador.get(TipoExame.STD_MODE.toString()).add("Reserved2");
        parametrosAnalisador.get(TipoExame.STD_MODE.toString()).add("variant2_percentual_total");

        parametrosAnalisador.put(TipoExame.VAR_MODE.toString(), new ArrayList<String>());
        parametrosAnalisador.get(TipoExame.VAR_MODE.toString()).add("variant2_percentual_A1a");
        parametrosAnalisador.get(TipoExame.VAR_MODE.toString()).add("variant2_percentual_A1b");
        parametrosAnalisador.get(TipoExame.VAR_MODE.toString()).add("variant2_percentual_F");
        parametrosAnalisador.get(TipoExame.VAR_MODE.toString()).add("variant2_percentual_LA1c");
        parametrosAnalisador.get(TipoExame.VAR_MODE.toString()).add("variant2_percentual_SA1cIFCC");
        parametrosAnalisador.get(TipoExame.VAR_MODE.toString()).add("variant2_percentual_A0");
        parametrosAnalisador.get(TipoExame.VAR_MODE.toString()).add("hlc723_percentual_h_v0");
        parametrosAnalisador.get(TipoExame.VAR_MODE.toString()).add("hlc723_percentual_h_v1");
        parametrosAnalisador.get(TipoExame.VAR_MODE.toString()).add("hlc723_percentual_h_v2");
        parametrosAnalisador.get(TipoExame.VAR_MODE.toString()).add("variant2_percentual_total");

        parametrosAnalisador.put(TipoExame.BETA_THALASSEMI_MODE.toString(), new ArrayList<String>());
        parametrosAnalisador.get(TipoExame.BETA_THALASSEMI_MODE.toString()).add("variant2_percentual_F");
        parametrosAnalisador.get(TipoExame.BETA_THALASSEMI_MODE.toString()).add("variant2_percentual_A0");
        parametrosAnalisador.get(TipoExame.BETA_THALASSEMI_MODE.toString()).add("variant2_percentual_A2");
        parametrosAnalisador.get(TipoExame.BETA_THALASSEMI_MODE.toString()).add("variant2_percentual_D");
        parametrosAnalisador.get(TipoExame.BETA_THALASSEMI_MODE.toString()).add("variant2_percentual_S");
        parametrosAnalisador.get(TipoExame.BETA_THALASSEMI_MODE.toString()).add("variant2_percentual_C");
        parametrosAnalisador.get(TipoExame.BETA_THALASSEMI_MODE.toString()).add("Reserved1");
        parametrosAnalisador.get(TipoExame.BETA_THALASSEMI_MODE.toString()).add("Reserved2");
        parametrosAnalisador.get(TipoExame.BETA_THALASSEMI_MODE.toString()).add("Reserved3");
        parametrosAnalisador.get(TipoExame.BETA_THALASSEMI_MODE.toString()).add("Reserved4");
    }
    /**
     * Set when a query frame arrives; tratarEndOfTX sends the prepared reply only while this is
     * true, and clears it when it does.
     */
    private boolean hostQuery = false;
    /**
     * Reply waiting to be sent or acknowledged; built by enviarRequisicao or
     * enviarRequisicaoNaoExistente, and cleared when the transmission ends or the retries run out.
     */
    private HostResponseQuery hostResponseQuery = null;
    /**
     * Body lengths of a result record for 3-, 5- and 8-digit sample numbers: 3 fixed characters,
     * the sample number, ten 5-character components, a 2-character flag and a 20-character
     * specimen ID, so 75 plus the width, e.g. 75 + 5 = 80.
     */
    private static final int GHB_RESULT_FORMAT_N3 = 78;
    private static final int GHB_RESULT_FORMAT_N5 = 80;
    private static final int GHB_RESULT_FORMAT_N8 = 83;
    /**
     * Body lengths of a patient record: 22 characters before the sample number plus 85 after it,
     * so 107 plus the width, e.g. 107 + 3 = 110.
     */
    private static final int PATIENT_FORMAT_N3 = 110;
    private static final int PATIENT_FORMAT_N5 = 112;
    private static final int PATIENT_FORMAT_N8 = 115;
    /**
     * Request data of the reply in progress; encerrarTransmissao uses it to update the tube status
     * and then clears it.
     */
    private InfoExameRequisicao dadosExameRequisicao = null;
    /**
     * Frame whose ETX arrived without its check byte; handShakeCharReceived takes the next
     * handshake character as that byte.
     */
    private String lastMsg = "";

    @Override
    public void dataChanged() {
        try {
            setRX();
            // The text taken from the port is expected to end with ETX; a check byte that has
            // already arrived is still in the port buffer and is fetched below.
            String message = getPortaCOM().removeInputString(getMsgEnd());
            lastMsg = "";

            // Only text that starts with STX and contains ETX is treated as a frame; anything else
            // merely renews the receive wait while receiving.
            if (message.startsWith(getMsgStart()) && message.contains(getMsgEnd())) {
                int end = message.indexOf(getMsgEnd());
                // An ETX index above 1 requires at least one body character between STX and ETX.
                if (end > 1) {
                    if (message.endsWith(getMsgEnd())) {
                        // Reads what the port holds after ETX. One character is the check byte;
                        // with several, only the first is taken and the rest stays buffered; with
                        // none, the frame waits in lastMsg for the next character.
                        String checkSum = getPortaCOM().getInputString();
                        if (checkSum.length() == 1) {
                            message += getPortaCOM().removeInputString(checkSum);
                        } else if (checkSum.length() > 1) {
                            message += getPortaCOM().removeInputString("" + checkSum.charAt(0));
                        } else {
                            lastMsg = message;
                            aguardarProximoFrame();
                            return;
                        }
                    }
                    Thread.sleep(50);
                    // Recomputes the XOR over everything after STX up to and including ETX, and
                    // compares it with the last character. Both sides are masked to 8 bits because
                    // getBCC can sign-extend bytes above 0x7F. Example: body A gives 0x41 ^ 0x03 =
                    // 0x42, so the check byte must be B.
                    if ((getBCC(message.substring(1, message.length() - 1)) & 0xFF) != (message.charAt(message.length() - 1) & 0xFF)) {
                        // On a mismatch the analyzer gets NAK (21), the frame is dropped, and the
                        // listener waits for the next frame.
                        getPortaCOM().write("" + (char) 21);
                        aguardarProximoFrame();
                        return;
                    }
                    // enviar ack ...
                    getPortaCOM().write("" + (char) 6);
                    aguardarProximoFrame();
                    // The ACK has already gone out, so the frame stays acknowledged even if
                    // parsing then fails and the catch below shows the error.
                    parse(message);
                    lastMsg = "";
                }
            } else if (isRX()) {
                aguardarProximoFrame();
            }
        } catch (final Exception ex) {
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
                }
            });
        }
    }

    @Override
    public String parse(String message) {
        // Strips STX at the front and ETX plus the check byte at the end, leaving the record body
        // whose length identifies its type.
        String msg = message.substring(1, message.length() - 2);
        setIdle();
        // Starts from the configured width, which pegaDigitosAmostra then overrides from the body
        // length for patient and result records, so an 80-character result is read with 5 digits
        // whatever the setting says.
        int digitosAmostra = Integer.parseInt(configuracao.getTamanhoDigitosAmostra());
        digitosAmostra = pegaDigitosAmostra(msg, digitosAmostra);
        Integer tamanhoMensagem = msg.length();
        // Host query: exactly 24 characters beginning with G.
        if (tamanhoMensagem == 24 && msg.charAt(0) == 'G') {
            parseQuery(msg);
        } else if ((msg.length() == PATIENT_FORMAT_N3) || (msg.length() == PATIENT_FORMAT_N5) || (msg.length() == PATIENT_FORMAT_N8)) {
            // Patient records are only stored; the later handling of a result record reads just
            // ghbResults.
            dadosResultado.patientInformation = new PatientInformation(msg);
        } else if ((msg.length() == GHB_RESULT_FORMAT_N3) || (msg.length() == GHB_RESULT_FORMAT_N5) || (msg.length() == GHB_RESULT_FORMAT_N8)) {
            // Result record, decoded with the width derived from its length and then mapped and
            // saved.
            GHbResults ghbResults = new GHbResults(msg, digitosAmostra);
            dadosResultado.ghbResults = ghbResults;
            parseResultado(dadosResultado.ghbResults, dadosResultado);
            parse(dadosResultado);
        } else if (msg.length() == 56) {
            // Records of 56 characters are decoded, but their fields are not kept.
            new ReservedRecord(msg);
        }
        // Every branch returns the same text, including bodies of any other length, which are
        // ignored.
        return "Mensagem recebida com sucesso";
    }

    /**
     * Returns the sample-number width implied by the body length, or the configured width for a
     * length that matches no patient or result format.
     */
    private int pegaDigitosAmostra(String message, int digitosAmostra) {
        if ((message.length() == GHB_RESULT_FORMAT_N3) || (message.length() == GHB_RESULT_FORMAT_N5) || (message.length() == GHB_RESULT_FORMAT_N8)) {
            digitosAmostra = tipoMensagemResultado(message, digitosAmostra);
        } else if ((message.length() == PATIENT_FORMAT_N3) || (message.length() == PATIENT_FORMAT_N5) || (message.length() == PATIENT_FORMAT_N8)) {
            digitosAmostra = tipoMensagemPaciente(message, digitosAmostra);
        }
        return digitosAmostra;
    }

    /**
     * Maps body lengths 110, 112 and 115 to widths 3, 5 and 8; any other length keeps the width
     * passed in.
     */
    private int tipoMensagemPaciente(String message, int digitosAmostra) {
        if ((PATIENT_FORMAT_N3 == message.length())) {
            digitosAmostra = 3;
        } else if ((PATIENT_FORMAT_N5 == message.length())) {
            digitosAmostra = 5;
        } else if ((PATIENT_FORMAT_N8 == message.length())) {
            digitosAmostra = 8;
        }
        return digitosAmostra;
    }

    /**
     * Maps body lengths 78, 80 and 83 to widths 3, 5 and 8; any other length keeps the width
     * passed in.
     */
    private int tipoMensagemResultado(String message, int digitosAmostra) {
        if ((GHB_RESULT_FORMAT_N3 == message.length())) {
            digitosAmostra = 3;
        } else if ((GHB_RESULT_FORMAT_N5 == message.length())) {
            digitosAmostra = 5;
        } else if ((GHB_RESULT_FORMAT_N8 == message.length())) {
            digitosAmostra = 8;
        }
        return digitosAmostra;
    }

    /**
     * Puts the listener back into receive mode with TIME_OUT and shows a receiving status;
     * dataChanged calls it after each frame it handles.
     */
    protected void aguardarProximoFrame() throws Exception {
        setRX(TIME_OUT);
        fireMensagemEnviada("Recebendo dados...", 0, 10000);
    }

    /**
     * Queues a message for the receiver thread and then makes sure a live thread is there to take
     * it.
     */
    private void addListaRecebimento(String message) {
        threadRecebimento.addListaRecebimento(message);
        restartThreadRecebimento();
    }

    /**
     * A finished Thread cannot be started again. A dead receiver, or one that already found the list
     * empty, is replaced by a new one that takes over its pending messages so none are lost.
     */
    private void restartThreadRecebimento() {
        if (threadRecebimento == null || threadRecebimento.isInterrupted() || !threadRecebimento.isAlive() || threadRecebimento.isEncerrada()) {
            if (threadRecebimento != null && (!threadRecebimento.isAlive() || threadRecebimento.isEncerrada())) {
                ArrayList<String> lista = threadRecebimento.getListaRecebimento();
                threadRecebimento = new ThreadRecebimento(this, 25);
                threadRecebimento.addListaRecebimentos(lista);
            }
            if (threadRecebimento != null) {
                threadRecebimento.start();
            }
        }
    }

    @Override
    public void handShakeCharReceived(char c) {
        try {
            switch (c) {
                // ACK: when a frame is waiting for its check byte, this byte is taken as that
                // check byte; otherwise it confirms the reply that was sent.
                case 6:
                    if (!Funcoes.textoVazio(lastMsg)) {
                        // A frame completed this way is parsed without its BCC being checked and
                        // is always acknowledged.
                        parse(lastMsg + (char) 6);
                        lastMsg = "";
                        getPortaCOM().write("" + (char) 6);
                    } else {
                        tratarAcknowledge();
                    }
                    break;
                // NAK: the same rule applies; with no frame waiting, the analyzer has refused the
                // reply, and it may be resent.
                case 21:
                    if (!Funcoes.textoVazio(lastMsg)) {
                        parse(lastMsg + (char) 21);
                        lastMsg = "";
                        getPortaCOM().write("" + (char) 6);
                    } else {
                        tratarNegativeAck();
                    }
                    break;
                // EOT: the same rule applies; with no frame waiting, the analyzer has finished its
                // turn, which is the point where a pending query reply is sent.
                case 4:
                    if (!Funcoes.textoVazio(lastMsg)) {
                        parse(lastMsg + (char) 4);
                        lastMsg = "";
                        getPortaCOM().write("" + (char) 6);
                    } else {
                        tratarEndOfTX();
                    }
                    break;
                // Any other character is appended to lastMsg as its check byte, and the result is
                // parsed and acknowledged.
                default:
                    parse(lastMsg + c);
                    lastMsg = "";
                    getPortaCOM().write("" + (char) 6);
                    caracterNaoEsperado(c);
                    break;
            }
        } catch (final Exception ex) {
            // Errors are shown, reported as a communication failure, and the listener returns to
            // idle.
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
                }
            });
            fireMensagemEnviada("Erro ao estabelecer comunicação com o equipamento.", 1, 5000);
            setIdle();
        }
    }

    private void tratarAcknowledge() throws SQLException {
        // The ACK closes the transmission only when both a reply and its request data exist.
        if (hostResponseQuery != null && dadosExameRequisicao != null) {
            encerrarTransmissao();
        }
    }

    private void caracterNaoEsperado(char c) {
    }

    /**
     * An EOT after a query with a reply ready clears hostQuery, resets the retry count and sends
     * the reply; any other EOT returns to idle and stops the timer.
     */
    private void tratarEndOfTX() throws SQLException {
        if (hostQuery) {
            if (hostResponseQuery != null) {
                hostQuery = false;
                tx_counter = 0;
                enviaPaciente();
                return;
            }
        }
        setIdle();
        interromperTimer();
    }

    /**
     * Switches to transmit mode with TIME_OUT before writing, which tratarNegativeAck relies on
     * through isTX; hostResponseQuery must be set, and both callers check this first.
     */
    private void enviaPaciente() {
        try {
            setTX(TIME_OUT);
            getPortaCOM().write(empacotar(hostResponseQuery.enviaPaciente()));
        } catch (final IOException e) {
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
                }
            });
        }
    }

    /**
     * Frames a body as STX, body, ETX and check byte, with the check byte computed over the body
     * plus ETX, the same span dataChanged checks on incoming frames.
     */
    private String empacotar(String mensagem) {
        StringBuilder frame = new StringBuilder();
        frame.append(getMsgStart());
        frame.append(mensagem);
        frame.append(getMsgEnd());
        frame.append(getBCC(frame.toString().substring(1)));
        return frame.toString();
    }

    /**
     * Runs on the ACK for a reply: sets the tube situation to 1 for action N and to 3 otherwise,
     * archives the SQL and announces the sent patient; with an empty action it only reports the
     * error. The tail refreshes tab 0, stops the timer, goes idle, and drops the request and the
     * reply in every case.
     */
    private void encerrarTransmissao() throws SQLException {
        if (dadosExameRequisicao != null) {
            Statement st = Conexao.getStatement();
            String acaoEnvioAparelho = dadosExameRequisicao.getAcao();
            if (Funcoes.textoVazio(acaoEnvioAparelho)) {
                fireExcecaoEncontrada(String.format("Erro ao tentar mudar a situação do exame fil_codigo = %s, req_codigo = %s, rec_codigo = %s, mco_codigo = %s, int_codigo = %s", dadosExameRequisicao.getFilial(),
                        dadosExameRequisicao.getCodigo(), dadosExameRequisicao.getRecipiente(), dadosExameRequisicao.getMaterial(), dadosExameRequisicao.getInterface()));
            } else {
                atualizarSituacaoTubo(st, dadosExameRequisicao.getFilial(), dadosExameRequisicao.getCodigo(), dadosExameRequisicao.getRecipiente(),
                        dadosExameRequisicao.getMaterial(), dadosExameRequisicao.getInterface(), acaoEnvioAparelho.equals("N") ? 1 : 3);
                Conexao.arquivaSQL();
                fireMensagemEnviada("Pedido(s) enviado(s) com sucesso para " + dadosExameRequisicao.getNome() + ".", 0, 10000);
                // This branch is reached only with a non-empty action, so the event fires for
                // action N alone.
                if (Funcoes.textoVazio(acaoEnvioAparelho) || acaoEnvioAparelho.equals("N")) {
                    firePacienteEnviado(dadosExameRequisicao.getCodigo(), dadosExameRequisicao.getNome(), dadosExameRequisicao.getSexo(), dadosExameRequisicao.getIdade(), dadosExameRequisicao.getData(), dadosExameRequisicao.getHora(), dadosExameRequisicao.getExames());
                }
            }
            Conexao.fecharStatement(st);
        }
        fireAtualizarTabela(0);
        interromperTimer();
        setIdle();
        dadosExameRequisicao = null;
        hostResponseQuery = null;
    }

    /**
     * Worked sequence: over the first five NAKs tx_counter goes from 0 to 5, each one causing a
     * resend. On the sixth NAK the count equals TIME_RETRY, so the failure is reported with the
     * sample ID and the reply is dropped. Resends happen only while in transmit mode.
     */
    private void tratarNegativeAck() throws IOException {
        if (isTX() && tx_counter < TIME_RETRY) {
            tx_counter++;
            retransmistirRecusado();
            setTX(TIME_OUT);
        } else if (tx_counter == TIME_RETRY && hostResponseQuery != null) {
            fireExcecaoEncontrada(String.format("Tentativas de envio do paciente esgotadas verifique(%s)", hostResponseQuery.sampleId));
            hostResponseQuery = null;
            tx_counter = 0;
        } else if (hostResponseQuery != null) {
        }
    }

    /**
     * Rebuilds the frame from the same hostResponseQuery fields, so the resent frame matches the
     * first attempt.
     */
    private void retransmistirRecusado() throws IOException {
        if (hostResponseQuery != null) {
            enviaPaciente();
        }
    }

    @Override
    public String getMsgEnd() {
        return String.valueOf((char) 0x03);
    }

    @Override
    public String getMsgStart() {
        return String.valueOf((char) 0x02);
    }

    /**
     * Queues each message for the receiver thread, restarting the thread when needed, rather than
     * parsing the messages here.
     */
    public void parse(ArrayList<String> buffer) {
        for (String msg : buffer) {
            addListaRecebimento(msg);
        }
    }

    public String parseQuery(String query) {
        // The query is read with the patient layout, so only deviceID and SpecimenID (characters 2
        // to 22) are filled from its 24 characters, and the configured width must be numeric.
        PatientInformation patientInformation = new PatientInformation(query);
        hostQuery = true;
        if (!Funcoes.textoVazio(patientInformation.SpecimenID)) {
            // The ID must have exactly the configured filial, request and tube digit counts; e.g.
            // with 2, 6 and 2 digits, 0112345601 splits into 01, 123456 and 01. An ID of any other
            // length gets the no-exam reply.
            if (patientInformation.SpecimenID.trim().length() == (ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo())) {
                String fil_codigo = patientInformation.SpecimenID.substring(0, ParametrosGerais.getDigitosTuboFilial());
                String req_codigo = patientInformation.SpecimenID.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
                String rec_codigo = patientInformation.SpecimenID.substring(ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
                // Replies built from a query always carry action N, so their ACK sets tube
                // situation 1 and fires the patient-sent event.
                String acao = "N";
                ArrayList<String> listaExames = null;
                // Searches the not-sent tab first, then the pending tab, then the ready tab; aba
                // follows the tab being searched, so column indexes match the table the row came
                // from.
                Object[] req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_NAOENVIADOS);
                PanelAbaAbstrata aba = equipamento.getTab(0);
                String nomePaciente = null, sexoPaciente = null, data = null, hora = null, codigoInterfaceamento = null, codigoMaterial = null;
                if (req == null) {
                    req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
                    aba = equipamento.getTab(1);
                    if (req == null) {
                        req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);
                        aba = equipamento.getTab(2);
                        if (req != null) {
                            listaExames = getExamesRequisicoesAba(fil_codigo, req_codigo, rec_codigo, aba);
                        }
                    } else {
                        listaExames = getExamesRequisicoesAba(fil_codigo, req_codigo, rec_codigo, aba);
                    }
                } else {
                    // In the not-sent tab the Exame cell holds all exams separated by spaces; the
                    // other tabs hold one exam per row, which getExamesRequisicoesAba collects.
                    String aux = (String) req[aba.getColIndice("Exame")];
                    if (!Funcoes.textoVazio(aux)) {
                        listaExames = new ArrayList<String>();
                        listaExames.addAll(StringUtil.explode(aux, " "));
                    }
                }
                if (req != null && listaExames != null && listaExames.size() > 0) {
                    // A column missing from the tab gives an index below zero and leaves that
                    // value null instead of failing.
                    nomePaciente = aba.getColIndice("Paciente") >= 0 ? (String) req[aba.getColIndice("Paciente")] : null;
                    sexoPaciente = aba.getColIndice("S") >= 0 ? (String) req[aba.getColIndice("S")] : null;
                    data = aba.getColIndice("Data") >= 0 ? (String) req[aba.getColIndice("Data")] : null;
                    hora = aba.getColIndice("Hora") >= 0 ? (String) req[aba.getColIndice("Hora")] : null;
                    codigoInterfaceamento = aba.getColIndice("Interface") >= 0 ? (String) req[aba.getColIndice("Interface")] : null;
                    codigoMaterial = aba.getColIndice("Cód. Mat.") >= 0 ? (String) req[aba.getColIndice("Cód. Mat.")] : null;
                    HashMap<String, String> parametros = new HashMap<String, String>();
                    // The container code is 00 when getTipoRecipiente is true and 01 otherwise;
                    // the other reply builders use the same rule.
                    parametros.put(PARAMETRO_TIPO_RECIPIENTE, configuracao.getTipoRecipiente() ? "00" : "01");
                    // This only prepares the reply; it is written when the analyzer sends EOT.
                    return enviarRequisicao(nomePaciente, sexoPaciente, null, data, hora,
                            null, null, fil_codigo, codigoInterfaceamento, req_codigo,
                            codigoMaterial, rec_codigo, StringUtil.implode(listaExames, " "), acao, parametros);
                }
            }
        }
        // Reached when the ID is empty, has the wrong length, or no tab holds exams for it.
        return enviarRequisicaoNaoExistente(patientInformation.SpecimenID);
    }

    private String enviarRequisicaoNaoExistente(String sampleId) {
        // Reply with sample type 00 and 00 as the last field, in place of the material and the 01
        // used for a known request; dadosExameRequisicao is left untouched.
        hostResponseQuery = new HostResponseQuery(
                "A",
                sampleId,
                "00",
                configuracao.getTipoRecipiente() ? "00" : "01",
                "00");
        return String.format("Nenhum exame para enviar para a amostra %s ", sampleId);
    }

    @Override
    public String enviarRequisicao(String pacNome, String pacSexo, String pacIdade, String data, String hora, String rackPosition, String prioridade, String filCodigo, String intCodigo, String reqCodigo, String mcoCodigo, String recCodigo, String exames, String acao) {
        // Fills the container parameter from the configuration, passes null for age, rack position
        // and priority, trims the exam list, and delegates to the full overload.
        HashMap<String, String> parametros = new HashMap<String, String>();
        parametros.put(PARAMETRO_TIPO_RECIPIENTE, configuracao.getTipoRecipiente() ? "00" : "01");
        return enviarRequisicao(pacNome, pacSexo, null, data, hora,
                null, null, filCodigo, intCodigo, reqCodigo,
                mcoCodigo, recCodigo, exames.trim(), acao, parametros);
    }

    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String exames, String acao, HashMap<String, String> mapaParametros) {
        // The request data is stored first, so encerrarTransmissao has it when the reply is
        // acknowledged later; it stays stored even if building the reply fails below.
        dadosExameRequisicao = new InfoExameRequisicao(fil_codigo, req_codigo, mco_codigo, rec_codigo, pac_nome, pac_idade, pac_sexo, data, hora, exames);
        dadosExameRequisicao.setInterface(int_codigo);
        dadosExameRequisicao.setAcao(acao);
        final StringBuilder codigo = new StringBuilder();
        try {
            // Each part is padded with '0' to its configured tube digit width, so the sample ID
            // has the same layout that parseQuery splits.
            String filialDigitos = StringUtil.preencheString(fil_codigo, ParametrosGerais.getDigitosTuboFilial(), '0', 1);
            String requisicaoDigitos = StringUtil.preencheString(req_codigo, ParametrosGerais.getDigitosTuboRequisicao(), '0', 1);
            String recipienteDigitos = StringUtil.preencheString(rec_codigo, ParametrosGerais.getDigitosTuboTubo(), '0', 1);
            codigo.append(filialDigitos).append(requisicaoDigitos).append(recipienteDigitos);
            Statement st = Conexao.getStatement();
            // Pairs each space-separated exam with the material code; the value that
            // ExamesUtil.getMaterialAlternativo returns becomes the reply's sample type.
            ExameMaterial[] listaExames = ExamesUtil.anexarCodigoMaterial(exames.split(" "), mco_codigo);
            String material = ExamesUtil.getMaterialAlternativo(st, fil_codigo, int_codigo, listaExames);
            Conexao.fecharStatement(st);
            String pac_codigo = BDUtil.getCodigoPaciente(fil_codigo, req_codigo);
            pac_codigo = fil_codigo + StringUtil.preencheString(pac_codigo, ParametrosGerais.getDigitosTuboRequisicao(), '0', 1);
            // Reply for a known request: padded sample ID, that material as the sample type, the
            // container code from mapaParametros, and 01 as the last field.
            hostResponseQuery = new HostResponseQuery(
                    "A",
                    codigo.toString(),
                    material,
                    mapaParametros.get(PARAMETRO_TIPO_RECIPIENTE),
                    "01");

        } catch (final Exception e) {
            // On failure no new reply is built; the error is shown and reported with the sample
            // code built so far, and an error text is returned.
            final String amostra = codigo.toString();
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
                    InterfaceListener.this.fireExcecaoEncontrada("Erro ao tentar enviar paciente. Código da amostra = \"" + amostra + "\". " + e.getMessage());
                }
            });
            return "Erro ao enviar exames: " + e.toString();
        }
        return "Enviando requisição de " + pac_nome;
    }

    /**
     * Collects the Exame cell of every row for this tube in the given tab, and returns null rather
     * than an empty list; parseQuery reads null as no exams.
     */
    private ArrayList<String> getExamesRequisicoesAba(String codigoFilial, String codigoRequisicao, String codigoRecipiente, PanelAbaAbstrata componenteAba) {
        List<Object[]> reqs = getTodasRequisicaoAba(codigoFilial, codigoRequisicao, codigoRecipiente, componenteAba.getTipoAba());
        ArrayList<String> listaExames = new ArrayList<String>();
        for (Object[] r : reqs) {
            listaExames.add((String) r[componenteAba.getColIndice("Exame")]);
        }
        return listaExames.size() > 0 ? listaExames : null;
    }

    private void parse(DadosResultado dadosResultado) {
        // Builds the result map again from ghbResults and saves it; a null map means
        // parseResultado has already reported the problem.
        Map<String, Object> dados = parseResultado(dadosResultado.ghbResults, dadosResultado);
        try {
            if (dados != null) {
                salvaExame(dados);
            }
        } catch (final Exception e) {
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
                }
            });
        }
    }

    private void salvaExame(Map<String, Object> dados) throws Exception {
        if (dados != null) {
            // remove takes the four tube keys out of the map in place, so atualizarDadosExame
            // receives only the exam, material and result fields.
            String filCodigo = (String) dados.remove(FIL_CODIGO);
            String reqCodigo = (String) dados.remove(REQ_CODIGO);
            String recCodigo = (String) dados.remove(REC_CODIGO);
            String intCodigo = (String) dados.remove(INT_CODIGO);
            Statement st = Conexao.getStatement();
            Statement st2 = Conexao.getStatement();
            List<BDExame> exames = BDUtil.getReqExamesMultGuia(filCodigo, intCodigo, reqCodigo, recCodigo);
            // The same field values are written for every exam that BDUtil lists for this tube.
            for (BDExame exame : exames) {
                atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exame.getExame(), exame.getMaterial(), intCodigo, dados);
            }
            Conexao.fecharStatement(st, st2);
        }
        fireAtualizarTabela(2);
    }

    private Map<String, Object> parseResultado(GHbResults ghbResult, DadosResultado dadosResultado) {
        // Each validation failure reports a message and returns null; an exception is shown, and
        // the map as built up to that point, possibly null, is returned.
        Map<String, Object> dados = null;
        try {
            String filCodigo, reqCodigo, recCodigo;
            TipoExame alternativo;
            if (Funcoes.textoVazio(ghbResult.specimenID)) {
                fireExcecaoEncontrada("Resultado sem Id da amostra");
                return dados;
            }
            if (Funcoes.isNumeric(ghbResult.specimenID)) {
                // The mode character picks the TipoExame, and through it the parameter list that
                // deparaResultado uses.
                alternativo = TipoExame.getTipoExame(String.valueOf(ghbResult.operatingMode));
                // No length check here: the first filial digits give the filial, the next request
                // digits give the request, and the rest gives the tube; e.g. 0112345601 with 2 and
                // 6 digits gives 01, 123456 and 01.
                filCodigo = ghbResult.specimenID.trim().substring(0, ParametrosGerais.getDigitosTuboFilial());
                reqCodigo = ghbResult.specimenID.trim().substring(ParametrosGerais.getDigitosTuboFilial());
                recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
                reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
            } else {
                fireExcecaoEncontrada(String.format("Id da amostra inválido %s", ghbResult.sampleNo));
                return dados;
            }
            // Checks each part again after trimming it.
            if (!(Funcoes.isNumeric(filCodigo.trim()) && Funcoes.isNumeric(reqCodigo.trim()) && Funcoes.isNumeric(recCodigo.trim()))) {
                fireExcecaoEncontrada(String.format("Id da amostra inválido %s %s %s", filCodigo, reqCodigo, recCodigo));
                return dados;
            }
            Object[] req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo);
            // No row found means the sample is unknown or not interfaced, and the result is
            // dropped with a message.
            if (req == null) {
                fireExcecaoEncontrada(String.format("Amostra ID %s %s %s não localizada ou não interfaceada", filCodigo, reqCodigo, recCodigo));
                return dados;
            }
            // Both the interface lookup and the exam lookup take the mode code along with the tube
            // parts.
            String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, alternativo.codigo);
            if (intCodigo == null) {
                fireExcecaoEncontrada(String.format("Não foi possível encontrar a interface! alternativo %s ID %s %s %s", alternativo.codigo, filCodigo, reqCodigo, recCodigo));
                return dados;
            }
            ExameMaterial exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, alternativo.codigo);
            if (exame == null) {
                fireExcecaoEncontrada(String.format("Não foi possível encontrar o exame! alternativo %s ID %s %s %s", alternativo.codigo, filCodigo, reqCodigo, recCodigo));
                return dados;
            } else {
                // The tube keys, the exam name and the material code go in first; deparaResultado
                // then adds the ten result fields.
                dados = new HashMap<String, Object>();
                dados.put(FIL_CODIGO, filCodigo);
                dados.put(REQ_CODIGO, reqCodigo);
                dados.put(REC_CODIGO, recCodigo);
                dados.put(INT_CODIGO, intCodigo);
                dados.put(EXA_CODIGO, exame.getNomeExame());
                dados.put(MCO_CODIGO, exame.getCodigoMaterial());
                dados = deparaResultado(dados, alternativo.codigo, dadosResultado);
            }
        } catch (final Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
        }
        return dados;
    }

    /**
     * Stores component n under the n-th name of the mode's list, with the decimal point turned
     * into a comma; e.g. in mode 0 a first component of 5.7 is stored as hlc723_percentual_h_fp =
     * 5,7. A component left null because the body ended before it is stored as an empty string.
     */
    private Map<String, Object> deparaResultado(Map<String, Object> dados, String alternativo, DadosResultado dadosResultado) {
        ArrayList<String> analisador = parametrosAnalisador.get(alternativo);
        dados.put(analisador.get(0), null != dadosResultado.ghbResults.no1Component ? dadosResultado.ghbResults.no1Component.toString().replace('.', ',') : "");
        dados.put(analisador.get(1), null != dadosResultado.ghbResults.no2Component ? dadosResultado.ghbResults.no2Component.toString().replace('.', ',') : "");
        dados.put(analisador.get(2), null != dadosResultado.ghbResults.no3Component ? dadosResultado.ghbResults.no3Component.toString().replace('.', ',') : "");
        dados.put(analisador.get(3), null != dadosResultado.ghbResults.no4Component ? dadosResultado.ghbResults.no4Component.toString().replace('.', ',') : "");
        dados.put(analisador.get(4), null != dadosResultado.ghbResults.no5Component ? dadosResultado.ghbResults.no5Component.toString().replace('.', ',') : "");
        dados.put(analisador.get(5), null != dadosResultado.ghbResults.no6Component ? dadosResultado.ghbResults.no6Component.toString().replace('.', ',') : "");
        dados.put(analisador.get(6), null != dadosResultado.ghbResults.no7Component ? dadosResultado.ghbResults.no7Component.toString().replace('.', ',') : "");
        dados.put(analisador.get(7), null != dadosResultado.ghbResults.no8Component ? dadosResultado.ghbResults.no8Component.toString().replace('.', ',') : "");
        dados.put(analisador.get(8), null != dadosResultado.ghbResults.no9Component ? dadosResultado.ghbResults.no9Component.toString().replace('.', ',') : "");
        dados.put(analisador.get(9), null != dadosResultado.ghbResults.no10Component ? dadosResultado.ghbResults.no10Component.toString().replace('.', ',') : "");
        return dados;
    }

    /**
     * Base of the record types; header holds the first character of a received body, or the header
     * given for a reply.
     */
    abstract class Record {

        String header;

        public Record(String header) {
            this.header = header;
        }
    }

    /**
     * Fixed-width patient layout: device ID of 2 characters, specimen ID of 20, sample number of
     * the configured width, patient ID of 13, first and last name of 10 each, sex of 2, birth date
     * of 10, and two comments of 20.
     */
    class PatientInformation extends Record {

        String deviceID;
        String SpecimenID;
        String sampleNo;
        String patientID;
        String firtsName;
        String lastName;
        String sex;
        String birthDate;
        String comment1;
        String comment2;

        public PatientInformation(String message) {
            super(String.valueOf(message.charAt(0)));
            // Uses the configured width rather than the one pegaDigitosAmostra derives, so a
            // 112-character record lines up only when the setting is 5.
            Integer digitosAmostra = Integer.parseInt(configuracao.getTamanhoDigitosAmostra());
            Integer qtdCaracteres = 22 + digitosAmostra;
            if (message.length() >= 0) {
                deviceID = message.substring(0, 2).trim();
            }
            if (message.length() >= 22) {
                SpecimenID = message.substring(2, 22).trim();
            }
            if (message.length() >= qtdCaracteres) {
                sampleNo = message.substring(22, qtdCaracteres);
            }

            if (message.length() >= qtdCaracteres) {
                // Java evaluates substring's arguments left to right, so the start is the old
                // offset and the end is offset + 13, which also becomes the new offset for the
                // next field.
                patientID = message.substring(qtdCaracteres, qtdCaracteres += 13);
            }

            if (message.length() >= qtdCaracteres) {
                firtsName = message.substring(qtdCaracteres, qtdCaracteres += 10).trim();
            }

            if (message.length() >= qtdCaracteres) {
                lastName = message.substring(qtdCaracteres, qtdCaracteres += 10).trim();
            }

            if (message.length() >= qtdCaracteres) {
                sex = message.substring(qtdCaracteres, qtdCaracteres += 2).trim();
            }

            if (message.length() >= qtdCaracteres) {
                birthDate = message.substring(qtdCaracteres, qtdCaracteres += 10).trim();
            }

            if (message.length() >= qtdCaracteres) {
                comment1 = message.substring(qtdCaracteres, qtdCaracteres += 20).trim();
            }

            if (message.length() >= qtdCaracteres) {
                comment2 = message.substring(qtdCaracteres, qtdCaracteres += 20).trim();
            }
        }
    }

    class GHbResults extends Record {

        Integer effectiveFlag;
        String operatingMode;
        String sampleNo;
        String specimenPosition;
        String specimenID;
        String flagResult;
        Double no1Component;
        Double no2Component;
        Double no3Component;
        Double no4Component;
        Double no5Component;
        Double no6Component;
        Double no7Component;
        Double no8Component;
        Double no9Component;
        Double no10Component;

        public GHbResults(String message, int digitosAmostra) {
            super(String.valueOf(message.charAt(0)));
            Integer qtdCaracteres = 3 + digitosAmostra;
            // A blank flag character leaves effectiveFlag null; a non-digit makes parseInt throw
            // out of the constructor, and that exception reaches the catch in dataChanged.
            if (message.length() >= 0 && !Funcoes.textoVazio(message.substring(0, 1).trim())) {
                effectiveFlag = Integer.parseInt(message.substring(0, 1).trim());
            }
            if (message.length() >= 1) {
                operatingMode = message.substring(1, 2);
            }
            if (message.length() >= 2) {
                specimenPosition = message.substring(2, 3);
            }
            if (message.length() >= qtdCaracteres) {
                sampleNo = message.substring(3, qtdCaracteres);
            }
            if (message.length() >= qtdCaracteres) {
                // Each component is read from a 5-character slice and trimmed, and the offset
                // advances as in PatientInformation.
                no1Component = obterResultadoComponent(message.substring(qtdCaracteres, qtdCaracteres += 5).trim(), "1");
            }
            if (message.length() >= qtdCaracteres) {
                no2Component = obterResultadoComponent(message.substring(qtdCaracteres, qtdCaracteres += 5).trim(), "2");
            }
            if (message.length() >= qtdCaracteres) {
                no3Component = obterResultadoComponent(message.substring(qtdCaracteres, qtdCaracteres += 5).trim(), "3");
            }
            if (message.length() >= qtdCaracteres) {
                no4Component = obterResultadoComponent(message.substring(qtdCaracteres, qtdCaracteres += 5).trim(), "4");
            }
            if (message.length() >= qtdCaracteres) {
                no5Component = obterResultadoComponent(message.substring(qtdCaracteres, qtdCaracteres += 5).trim(), "5");
            }
            if (message.length() >= qtdCaracteres) {
                no6Component = obterResultadoComponent(message.substring(qtdCaracteres, qtdCaracteres += 5).trim(), "6");
            }
            if (message.length() >= qtdCaracteres) {
                no7Component = obterResultadoComponent(message.substring(qtdCaracteres, qtdCaracteres += 5).trim(), "7");
            }
            if (message.length() >= qtdCaracteres) {
                no8Component = obterResultadoComponent(message.substring(qtdCaracteres, qtdCaracteres += 5).trim(), "8");
            }
            if (message.length() >= qtdCaracteres) {
                no9Component = obterResultadoComponent(message.substring(qtdCaracteres, qtdCaracteres += 5).trim(), "9");
            }
            if (message.length() >= qtdCaracteres) {
                no10Component = obterResultadoComponent(message.substring(qtdCaracteres, qtdCaracteres += 5).trim(), "10");
            }

            if (message.length() >= qtdCaracteres) {
                flagResult = message.substring(qtdCaracteres, qtdCaracteres += 2).trim();
            }

            if (message.length() >= qtdCaracteres) {
                specimenID = message.substring(qtdCaracteres, qtdCaracteres += 20).trim();
            }
        }

        /**
         * Non-numeric text is reported with its position and read as 0, so a width mismatch shows
         * up as error messages plus zero results rather than as an exception; a component that is
         * read is therefore never null.
         */
        private double obterResultadoComponent(String component, String pos) {
            if (Funcoes.isNumeric(component)) {
                return Double.parseDouble(component);
            } else {
                fireExcecaoEncontrada(String.format("Resultado recebido do componente %s inválido ou não numérico verifique as configurações do tamanho dos digitos da amostra", pos));
                return 0d;

            }
        }
    }

    /**
     * Layout of 56 characters: flag 1, device 2, specimen 20, patient 13, analyte 4, glucose
     * result 10, comment 4, and verification flag 2.
     */
    class ReservedRecord extends Record {

        String effectiveFlag;
        String deviceId;
        String specimenID;
        String patientID;
        String analyteNo;
        String gluResult;
        String comment;
        String verificationFlag;

        public ReservedRecord(String message) {
            super(String.valueOf(message.charAt(0)));
            if (message.length() >= 0) {
                effectiveFlag = message.substring(0, 1).trim();
            }
            if (message.length() >= 2) {
                deviceId = message.substring(1, 3).trim();
            }
            if (message.length() >= 20) {
                specimenID = message.substring(3, 23);
            }
            if (message.length() >= 23) {
                patientID = message.substring(23, 36);
            }
            if (message.length() >= 36) {
                analyteNo = message.substring(36, 40).trim();
            }
            if (message.length() >= 40) {
                gluResult = message.substring(40, 50).trim();
            }
            if (message.length() >= 50) {
                comment = message.substring(50, 54).trim();
            }
            if (message.length() >= 54) {
                verificationFlag = message.substring(54, 56).trim();
            }
        }
    }

    /**
     * Kept across frames: a patient record stays here until the next patient record replaces it.
     */
    class DadosResultado {

        PatientInformation patientInformation;
        GHbResults ghbResults;
    }

    /**
     * Reply to a host query; both builders give it the header A.
     */
    class HostResponseQuery extends Record {

        String sampleId;
        String sampleType;
        String containerType;
        String a1cItem;

        public HostResponseQuery(String header, String sampleId, String sampleType, String containerType, String a1cItem) {
            super(header);
            this.sampleId = sampleId;
            this.sampleType = sampleType;
            this.containerType = containerType;
            this.a1cItem = a1cItem;
        }

        /**
         * Body: header, comma, sample ID passed through preencheString to width 20 with spaces,
         * comma, sample type and container code followed by two spaces, comma, the last field
         * followed by six spaces, then a comma and eight spaces. When the ID comes out at 20
         * characters, an unknown-sample reply is 47 characters long.
         */
        public String enviaPaciente() {
            StringBuilder frame = new StringBuilder(header);
            frame.append(",");
            frame.append(StringUtil.preencheString(sampleId, 20, ' ', 0));
            frame.append(",");
            frame.append(sampleType);
            frame.append(containerType);
            frame.append("  ");
            frame.append(",");
            frame.append(a1cItem);
            frame.append("      ");
            frame.append(",");
            frame.append("        ");
            return frame.toString();
        }
    }

    @Override
    public void teste() {
    }

    @Override
    public void fcTimedOut(EventObject e) throws Exception {
        setIdle();
    }

    // BCC: XOR de todos os bytes da mensagem
    public char getBCC(String msg) {
        byte bcc = 0x00;
        // getBytes uses the platform default charset, so a character above 0x7F may produce more
        // than one byte; the XOR starts at 0, so an empty message gives 0.
        byte[] inputStream = msg.getBytes();
        if (inputStream != null && inputStream.length > 0) {
            for (int i = 0; i < inputStream.length; i++) {
                bcc ^= (inputStream[i] & 0xFF);
            }
        }
        // The byte is cast to char with sign extension, so values from 0x80 up come out as 0xFF80
        // and above; dataChanged masks both sides with 0xFF before comparing.
        return (char) bcc;
    }

    @Override
    public void setPortaCOM(AbstractPort portaCOM) {
        super.setPortaCOM(portaCOM);
        // For a PortaCOM, turns on setBuscaHandshakeMensagemInteira; other port types are stored
        // without this setting.
        if (portaCOM instanceof PortaCOM) {
            ((PortaCOM) portaCOM).setBuscaHandshakeMensagemInteira(true);
        }
    }
}
