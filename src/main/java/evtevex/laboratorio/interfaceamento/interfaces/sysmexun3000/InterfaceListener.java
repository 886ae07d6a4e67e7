/*
 * Runs an ASTM LIS2-A2 style exchange with an analyser through a PortaSocketServerTriplex port,
 * writing through writeIn, writeInTriplex and writeOut. Incoming text arrives through the
 * dataChanged callbacks. Each complete message goes through parse to a RecordParser and is
 * answered with ACK. Handshake characters arrive through the handShakeCharReceived callbacks and
 * move the TX/RX state. A host query follows a fixed order: responderRequest splits the sample id
 * into the host fields, the device's EOT reaches tratarEndOfTX, and responseHostQuery finds the
 * request in the tabs and calls enviarRequisicao, which fills tx_list and opens with ENQ. Each ACK
 * then sends the next tx_list frame until encerrarTransmissao drains examesEnviados and sends EOT.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexun3000;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.comunicacao.AbstractPort;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaSocketServerTriplex;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.padroes.socket.InterfaceSocketServerListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.ListUtil;
import evtevex.util.MemoryList;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.stream.IntStream;

import javax.swing.JOptionPane;
import javax.swing.Timer;

/**
 * Shares state with the inherited listener: tx_list holds outgoing frames, rx_list holds received
 * records awaiting parse, and the request fields (pac_nome, ultima_acao and others) are set by
 * enviarRequisicao and read again in encerrarTransmissao.
 */
public class InterfaceListener extends InterfaceSocketServerListener {

    /**
     * Patient names are cut to this length after accents are removed and before they are split
     * into first name and surname.
     */
    protected static final int MAX_PATIENT_NAME_CHARS_UN_3000 = 40;
    private static final String AGUARDANDO_ENVIO_DE_DADOS_PELO_EQUIPAMENTO = "Aguardando envio de dados pelo equipamento";
    private static final String ERRO_AO_RECEBER_DADOS_DO_EQUIPAMENTO = "Erro ao receber dados do equipamento: ";

    /**
     * The three host fields hold the filial, request and tube parts of the sample id from
     * responderRequest. responseHostQuery reads them and resets them to null after the lookup. If
     * any is empty, responseHostQuery returns without answering.
     */
    private String hostFilCodigo = null;
    private String hostReqCodigo = null;
    private String hostRecCodigo = null;

    /**
     * Set by the five-minute timer and cleared by any ACK handled in tratarAcknowledge or by a
     * flow-control timeout.
     */
    private boolean heartbit = false;
    /**
     * Gates tratarEndOfTX. It starts true and is set true again by responderRequest.
     * responseHostQuery sets it false after every lookup attempt, whether it succeeds, finds
     * nothing or throws. Its early return for empty host codes leaves it unchanged.
     */
    private boolean hostQuery = true;

    private Timer timer;
    private InterfaceConfiguracao configuracao;

    /**
     * One entry is appended for each request that enviarRequisicao builds successfully.
     * encerrarTransmissao removes them in FIFO order.
     */
    private List<InfoExameRequisicao> examesEnviados = new ArrayList<>();

    /**
     * Needs at least one configured device, since it reads the first element of
     * Variaveis.equipamentos. The parser is built with the configured image path and registered
     * back to this listener. The timer exists only in host-query mode.
     */
    public InterfaceListener() {
        ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
        configuracao = new InterfaceConfiguracao();
        configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());
        RecordParser recordParser = new RecordParser(this, configuracao.getCaminhoDaImagens());
        recordParser.setInterfaceASTMListener(this);
        super.setASTMRecordParser(recordParser);
        if (configuracao.getModoHostQuery()){
	        // 300000 ms is 300 s. The condition reduces to: a port is set and the listener is
	        // either receiving or not transmitting. Being a Swing Timer, it runs on the event
	        // dispatch thread.
	        timer = new Timer(300000, action -> { //300 seg
	            if ((getPortaCOM() != null && !isTX() && !isRX())
	                    || (getPortaCOM() != null && isRX())) {
	                try {
	                    if (!heartbit) {
	                        heartbit = true;
	                    }
	                } catch (Exception e) {
	                }
	            }
	        });
	        // Without host-query mode, timer stays null and heartbit is never set by a timer.
	        timer.start();
        }
    }

    @Override
    public void setPortaCOM(AbstractPort portaCOM) {
        super.setPortaCOM(portaCOM);
    }

    /**
     * The input buffer is cleared before the ACK is written, so bytes left from an earlier
     * exchange cannot mix with the frames that follow. The enquiry timeout starts with setRX. The
     * waiting message is shown for 10000 ms.
     */
    @Override
    protected void prepararParaReceber() throws Exception {
        getPortaCOM().clearInputString();
        setRX(TIME_ENQUIRY);
        fireMensagemEnviada(AGUARDANDO_ENVIO_DE_DADOS_PELO_EQUIPAMENTO, 0, 10000);
        ((PortaSocketServerTriplex) getPortaCOM()).writeIn(String.valueOf((char) 6));
    }

    @Override
    protected void encerrarTransmissao() throws Exception {
        // Each removal passes the oldest sent request to the private overload, leaving the list
        // empty for the next transmission.
        while (!examesEnviados.isEmpty()) {
            encerrarTransmissao(examesEnviados.remove(0));
        }
        // The timer is stopped before EOT is written on both writers, so it cannot fire again for
        // the finished transmission.
        interromperTimer();
        ((PortaSocketServerTriplex) getPortaCOM()).writeInTriplex(String.valueOf((char) 4));
        ((PortaSocketServerTriplex) getPortaCOM()).writeIn(String.valueOf((char) 4));
        // After EOT, the input buffer, the request data and the table view are reset in that
        // order, and the state returns to idle.
        getPortaCOM().clearInputString();
        limpaDadosRequisicao();
        fireAtualizarTabela(0);
        setIdle();
        if (hostQuery) {
            hostQuery = true;
        }
    }

    /**
     * Throws SQLException from the status update. Callers reach it only through the drain loop in
     * encerrarTransmissao.
     */
    private void encerrarTransmissao(InfoExameRequisicao infoExame) throws SQLException {
        // Exam status is updated only when the last element read is the last frame before the
        // final EOT of tx_list, that is, after the whole transmission was walked. Otherwise only
        // the patient event below can fire.
        if (tx_list.getUltimoLido() == tx_list.size() - 2) {
            // One statement is shared by every exam of the request and is closed after the null
            // check, on both branches.
            Statement st = Conexao.getStatement();
            if (infoExame != null) {
                // Exams are space-separated codes, as built by responseHostQuery. Each one is
                // looked up and updated on its own.
                String[] exames = infoExame.getExames().split(" ");
                String filCodigo = infoExame.getFilial();
                String intCodigo = infoExame.getInterface();
                String reqCodigo = infoExame.getCodigo();
                String mcoCodigo = infoExame.getMaterial();
                String recCodigo = infoExame.getRecipiente();

                for (int i = 0; i < exames.length; i++) {
                    // The new status depends only on the current one. With situacao 0 or 1 the
                    // exam becomes 1, and with 2 or higher it becomes 3.
                    int situacao = getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exames[i], mcoCodigo, recCodigo);
                    atualizarSituacaoExame(st, filCodigo, reqCodigo, recCodigo, exames[i], mcoCodigo, intCodigo, null,
                            ((situacao < 2) ? 1 : 3));
                }
                // Called once per request after all of its exams are updated, not after each exam.
                Conexao.arquivaSQL();
                // Action "C" reports the exams as removed. Any other action, including "N",
                // reports them as sent.
                String acao = (ultima_acao.equals("C") ? "excluido(s)" : "enviado(s)");
                fireMensagemEnviada("Exame(s) " + acao + " com sucesso para " + pac_nome, 0, 10000);
            } else {
                fireMensagemEnviada("Nenhum exame localizado para encerrar para " + pac_nome, 0, 10000);
            }
            Conexao.fecharStatement(st);
        }

        // Runs whether or not the frame-position check above passed, but only for action "N" and a
        // non-null entry.
        if (ultima_acao.equals("N") && infoExame != null) {
            firePacienteEnviado(infoExame.getCodigo(), infoExame.getNome(), infoExame.getSexo(), infoExame.getIdade(),
                    infoExame.getData(), infoExame.getHora(), infoExame.getExames());
        }
    }

    /**
     * Frames advance only while transmitting and not receiving. With in set to true, the path is
     * enviarProximoFrame, which ends the transmission after the last frame. Otherwise the path is
     * enviarProximoFrameOut, which stops silently. heartbit is cleared in every case.
     */
    protected void tratarAcknowledge(boolean in) throws Exception {
        if (isTX() && !isRX()) {
            if (in) {
                enviarProximoFrame();
            } else {
                enviarProximoFrameOut();
            }
        }

        if (heartbit) {
            heartbit = false;
        }
    }

    /**
     * The superclass handles the timeout first; the flag is cleared only afterwards.
     */
    @Override
    public void fcTimedOut(EventObject e) {
        super.fcTimedOut(e);
        heartbit = false;
    }

    /**
     * An EOT from the device is the point where a pending host query gets its answer. Without a
     * pending query, nothing is sent.
     */
    @Override
    protected void tratarEndOfTX() throws Exception {
        if (hostQuery) {
            responseHostQuery();
        }
    }

    /**
     * Looks the request up in three tabs in turn: not sent (tab 0), then pending (tab 1), then
     * ready (tab 2). It stops at the first tab with a match. Column values are read by header name
     * from the row found. All failures are reported through events or the error log, never thrown.
     */
    public void responseHostQuery() {
        try {
            String filCodigo = hostFilCodigo;
            String reqCodigo = hostReqCodigo;
            String recCodigo = hostRecCodigo;
            String pacNome = null;
            String pacSexo = null;
            String pacIdade = null;
            String data = null;
            String hora = null;
            String prioridade = null;
            String intCodigo = null;
            String mcoCodigo = null;
            StringBuilder pacExames = new StringBuilder();
            String acao = "N";

            // An incomplete sample id means nothing to look up. This return is the only path that
            // leaves hostQuery as it was.
            if (Funcoes.textoVazio(filCodigo) || Funcoes.textoVazio(reqCodigo) || Funcoes.textoVazio(recCodigo)) {
                return;
            }

            Object[] req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_NAOENVIADOS);
            // Tab 0 is chosen up front. It is replaced when the search moves to tab 1 or tab 2, so
            // aba always matches the tab req came from.
            PanelAbaAbstrata aba = equipamento.getTab(0);

            if (req != null) {
                // From the not-sent tab only the first matching row's exam is taken.
                pacExames.append((String) req[aba.getColIndice("Exame")]);
            }

            if (req == null) {
                req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);
                aba = equipamento.getTab(1);

                if (Funcoes.textoVazio(pacExames.toString())) {
                    if (req != null && aba != null) {
                        pacExames.append((String) req[aba.getColIndice("Exame")]);
                    }
                }
                // The exam list for tab 1 is the first row's exam followed by each exam from
                // getTodasRequisicaoAba, joined with spaces. For example, "A" then rows "B" and
                // "C" give "A B C " before trimming.
                if (req != null) {
                    pacExames.append(" ");
                    List<Object[]> reqs = getTodasRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);
                    for (Object[] r : reqs) {
                        pacExames.append((String) r[aba.getColIndice("Exame")]).append(" ");
                    }
                    // Trimming removes the space left after the last appended exam.
                    String pacExameTemp = pacExames.toString().trim();
                    pacExames = new StringBuilder(pacExameTemp);
                }
            }
            if (req == null) {
                req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PRONTOS);
                if (req != null) {
                    aba = equipamento.getTab(2);
                    if (Funcoes.textoVazio(pacExames.toString())) {
                        pacExames.append((String) req[aba.getColIndice("Exame")]);
                    }
                    // Same assembly as for the pending tab, using the rows of the ready tab.
                    if (req != null) {
                        pacExames.append(" ");
                        List<Object[]> reqs = getTodasRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PRONTOS);
                        for (Object[] r : reqs) {
                            pacExames.append((String) r[aba.getColIndice("Exame")]).append(" ");
                        }
                        String pacExameTemp = pacExames.toString().trim();
                        pacExames = new StringBuilder(pacExameTemp);
                    }
                }
            }
            // The host fields are reset before sending, so a later query starts only from what
            // responderRequest stores next.
            hostFilCodigo = null;
            hostReqCodigo = null;
            hostRecCodigo = null;

            if (req != null) {
                // A column missing from the tab gives index -1 and leaves the value null. Age and
                // priority are never filled here, and the rack position is passed as an empty
                // string.
                pacNome = (aba.getColIndice("Paciente") >= 0) ? (String) req[aba.getColIndice("Paciente")] : null;
                pacSexo = (aba.getColIndice("S") >= 0) ? (String) req[aba.getColIndice("S")] : null;
                data = (aba.getColIndice("Data") >= 0) ? (String) req[aba.getColIndice("Data")] : null;
                hora = (aba.getColIndice("Hora") >= 0) ? (String) req[aba.getColIndice("Hora")] : null;
                intCodigo = (aba.getColIndice("Interface") >= 0) ? (String) req[aba.getColIndice("Interface")] : null;
                mcoCodigo = (aba.getColIndice("Cód. Mat.") >= 0) ? (String) req[aba.getColIndice("Cód. Mat.")] : null;
                // Action "N" is used for every host-query answer. The call fills tx_list but
                // writes nothing to the port.
                enviarRequisicao(pacNome, pacSexo, pacIdade, data, hora, "", prioridade, filCodigo, intCodigo, reqCodigo,
                        mcoCodigo, recCodigo, pacExames.toString(), acao);
                // The ENQ written on both writers opens the transmission. The device's ACK then
                // reaches tratarAcknowledge and starts sending the frames in tx_list.
                hostQuery = false;
                ((PortaSocketServerTriplex) getPortaCOM()).writeInTriplex(String.valueOf((char) 5));
                ((PortaSocketServerTriplex) getPortaCOM()).writeIn(String.valueOf((char) 5));
            } else {
                hostQuery = false;
                // No tab holds the request, so the query is dropped and an exception event names
                // the request code.
                fireExcecaoEncontrada(String.format("Requisição não encontrada %s ", reqCodigo));
            }
        } catch (Exception e) {
            // Any error is logged and the pending query is dropped, so the next EOT does not retry
            // it.
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
                    "sysmexun3000.InterfaceListener: Host Query Response");
            hostQuery = false;
        }

    }

    /**
     * Returns an empty string on success and an error text on failure. The dataChanged callbacks
     * use this result to decide whether to ACK.
     */
    @Override
    public String parse(String message) {
        try {
            // A message without any STX gets one prepended, so the next step always removes
            // exactly one leading character. That character is the STX when the message starts
            // with one.
            if (!message.contains(String.valueOf((char) 2))) {
                message = String.valueOf((char) 2) + message;
            }
            message = message.substring(1, message.length());
            message.replaceAll(".", ",");
            // When middleFrame is set, the last inserted record is joined in front of this text
            // and removed, so a record split across frames is parsed as one string. The flag is
            // then reset.
            if (middleFrame) {
                if (rx_list.getUltimoInserido() <= rx_list.size()) {
                    message = rx_list.get(rx_list.getUltimoInserido()) + message;
                    rx_list.remove(rx_list.getUltimoInserido());
                    middleFrame = false;
                }
            }

            rx_list.add(message);
            // The result must be a MemoryList for the cast to succeed, because rx_list is
            // reassigned from it.
            rx_list = (MemoryList<String>) ListUtil.removeItemIgual(rx_list);

            // Records go to the parser in arrival order, and rx_list is empty when the loop ends.
            while (!rx_list.isEmpty()) {
                String s1 = rx_list.remove(0);

                recordParser.recordFound(s1);
            }

            // Reached only after every record was parsed without throwing. The catch below calls
            // Conexao.anulaSQL instead.
            Conexao.arquivaSQL();
            // The screen refresh is requested after TIME_TO_REFRESH, once per parsed message.
            RefreshTimer.waitAndRefresh(this, TIME_TO_REFRESH);
            return "";
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorLogger.mostraMensagem(null, ex.toString(), ex.getStackTrace(),
                    "sysmexun3000.InterfaceListener: parse");
            // On failure, the buffered records are dropped, the timer stops and the state goes
            // idle. The returned text also tells whether Conexao.anulaSQL itself failed.
            rx_list.clear();
            interromperTimer();
            setIdle();
            try {
                Conexao.anulaSQL();
                return "Erro ao analisar dados recebidos do equipamento.";
            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
                        "sysmexun3000.InterfaceListener: exceção SQL em parse");
                return "Erro ao analisar dados recebidos do equipamento. Podem haver dados inconsistentes no BD.";
            }
        }
    }

    /**
     * Reads the port's input buffer. A buffer holding exactly EOT followed by ENQ is acknowledged
     * at once on both writers. Text up to getMsgEnd is then taken out and parsed. ACK is written
     * only when parse returns empty, so a failed parse leaves the device without an
     * acknowledgement.
     */
    @Override
    public void dataChanged() {
        try {
            String message = getPortaCOM().getInputString();
            if (message.length() == 2
                    && message.equals(String.valueOf((char) 4) + String.valueOf((char) 5))) {
                ((PortaSocketServerTriplex) getPortaCOM()).writeInTriplex(String.valueOf((char) 6));
                ((PortaSocketServerTriplex) getPortaCOM()).writeIn(String.valueOf((char) 6));
            }

            // Whatever is taken here is removed from the port buffer. An empty result means no
            // complete message has arrived yet.
            message = getPortaCOM().removeInputString(getMsgEnd());
            if (!message.equals("")) {
                String retorno = parse(message);
                if (!Funcoes.textoVazio(retorno)) {
                    return;
                }

                ((PortaSocketServerTriplex) getPortaCOM()).writeInTriplex(String.valueOf((char) 6));
                ((PortaSocketServerTriplex) getPortaCOM()).writeIn(String.valueOf((char) 6));
                // While receiving, the listener waits for the next frame both after a parsed
                // message and when no complete message was available.
                if (isRX()) {
                    aguardarProximoFrame();
                }
            } else if (isRX()) {
                aguardarProximoFrame();
            }
        } catch (Exception ex) {
            // Errors are logged and shown for 5000 ms. A failure of Conexao.anulaSQL is ignored
            // here.
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
                    "sysmexun3000.InterfaceListener: evento de dados recebidos");
            fireMensagemEnviada(ERRO_AO_RECEBER_DADOS_DO_EQUIPAMENTO + ex.getMessage(), 1, 5000);
            try {
                Conexao.anulaSQL();
            } catch (SQLException e) {
            }
        }
    }

    /**
     * No error translation is provided; the result is always null.
     */
    @Override
    public String getErroTraduzido(String erro) {
        return null;
    }

    /**
     * Only startingRange is used, as the sample id. For example, with digit counts 2, 8 and 2, the
     * id "120000004501" gives filial "12", request "00000045" and tube "01". Ids of any other
     * length raise an exception event and leave the host fields unchanged.
     */
    @Override
    public void responderRequest(String startingRange, String endingRange, String testId) {
        try {
            String sampleId = startingRange.trim();
            if (Funcoes.textoVazio(sampleId)) {
                fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão %s ", sampleId));
                return;
            }
            // The length must equal the sum of the three configured digit counts, so every
            // substring below stays in range.
            if (sampleId.trim().length() != ParametrosGerais.getDigitosTuboFilial()
                    + ParametrosGerais.getDigitosTuboRequisicao()
                    + ParametrosGerais.getDigitosTuboTubo()) {
                fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão %s ", sampleId));
                return;
            }

            this.hostFilCodigo = sampleId.substring(0, ParametrosGerais.getDigitosTuboFilial());
            sampleId = sampleId.substring(ParametrosGerais.getDigitosTuboFilial());
            this.hostReqCodigo = sampleId.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
            this.hostRecCodigo = sampleId.substring(ParametrosGerais.getDigitosTuboRequisicao());
            // Marks the query as pending, so the device's next EOT makes tratarEndOfTX call
            // responseHostQuery.
            hostQuery = true;

        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
                    "sysmexun3000.InterfaceListener: Host Query Response");
        }
    }

    /**
     * Null arguments become empty fields. For example, delimiters "\^&", name "X" and system "1"
     * give "H|\^&|||X^1||||||||LIS2-A2" followed by CR.
     */
    private String getHeaderRecord(String delimiters, String senderIdName, String senderIdSystem) {
        StringBuilder headerRecord = new StringBuilder();
        headerRecord.append("H|");
        headerRecord.append((delimiters == null) ? "" : delimiters);
        headerRecord.append("||");//|Message Control ID|Password
        headerRecord.append("|");//|Sender Name or ID 
        headerRecord.append((senderIdName == null) ? "" : senderIdName);
        // The system part is added, with its "^" component separator, only when it is not null.
        headerRecord.append((senderIdSystem == null) ? "" : ("^" + senderIdSystem));
        headerRecord.append("||||||||LIS2-A2");
        headerRecord.append('\r');
        return headerRecord.toString();
    }

    /**
     * Builds one order record ending in CR. The sample id goes in the third field, followed by a
     * fixed test list, the priority, the current moment from ASTMStandard and the action code. The
     * test list does not depend on the exams passed to enviarRequisicao.
     */
    private String getOrderRecord(String sampleId, String priority, String actionCode) {
        StringBuilder orderRecord = new StringBuilder();
        orderRecord.append("O|");//Record Type ID
        orderRecord.append("1|");//|Sequence Number
        orderRecord.append((sampleId == null) ? "" : sampleId);
        orderRecord.append("||");
        // Five tests, each written as "^^^" plus its code and separated by "\", give a string of
        // 34 characters. Order records are therefore always at least 30 characters long.
        orderRecord.append("^^^URO\\^^^ALB\\^^^CRE\\^^^RBC\\^^^WBC");
        orderRecord.append("|");//Universal Test ID
        orderRecord.append((priority == null) ? "" : priority);
        orderRecord.append("||").append(ASTMStandard.getCurrentMoment());
        orderRecord.append("||||");
        orderRecord.append((actionCode == null) ? "" : actionCode);
        orderRecord.append("||||||||");
        orderRecord.append("||||||");
        orderRecord.append("O");
        orderRecord.append("|||||");
        orderRecord.append('\r');
        return orderRecord.toString();
    }

    /**
     * The patient id and the laboratory id are written into the same field, one after the other.
     * The name field is the surname, then "^" and the first name. dataNasc has no null check;
     * enviarRequisicao passes an empty string when no birth date exists.
     */
    private String getPatientRecord(int patientSequence, String patientId, String laboratoryPid, String pacNome, String pacSobrenome, String pacSexo, String dataNasc) {

        StringBuilder patientRecord = new StringBuilder();
        patientRecord.append("P|");
        patientRecord.append(patientSequence);
        patientRecord.append("|");
        patientRecord.append("|");
        patientRecord.append((patientId == null) ? "" : patientId);
        patientRecord.append((laboratoryPid == null) ? "" : laboratoryPid);
        patientRecord.append("||");
        patientRecord.append((pacSobrenome == null) ? "" : pacSobrenome);
        patientRecord.append((pacNome == null) ? "" : "^" + pacNome);
        patientRecord.append("||");//|Mother’s Name
        patientRecord.append(dataNasc).append("|");
        patientRecord.append((pacSexo == null) ? "" : pacSexo);//Sex
        patientRecord.append("|||||||||||||||||||");
        patientRecord.append('\r');
        return patientRecord.toString();
    }

    @Override
    protected void enviarProximoFrame() throws Exception {
        // Received records are dropped before sending, so no reply text is mixed with the new
        // exchange.
        rx_list.clear();

        // A negative last-read index means nothing has been sent yet, so sending starts at 0.
        int next = tx_list.getUltimoLido() < 0 ? 0 : tx_list.getUltimoLido() + 1;
        // The last element is the EOT added by enviarRequisicao and is never sent as a frame here.
        // For a list of four frames plus EOT, indexes 0 to 3 are sent, and index 4 ends the
        // transmission through encerrarTransmissao, which writes EOT itself.
        if (!tx_list.isEmpty() && next < tx_list.size() - 1) {
            String frame = tx_list.get(next);
            setTX(TIME_TX);
            tx_counter++;
            ((PortaSocketServerTriplex) getPortaCOM()).writeInTriplex(frame);
            ((PortaSocketServerTriplex) getPortaCOM()).writeIn(frame);
        } else {
            encerrarTransmissao();
        }
    }

    /**
     * Unlike enviarProximoFrame, this uses <=, so the final EOT element can also be sent as a
     * frame. It never calls encerrarTransmissao, and past the end it does nothing.
     */
    protected void enviarProximoFrameOut() throws IOException {
        rx_list.clear();

        int next = tx_list.getUltimoLido() < 0 ? 0 : tx_list.getUltimoLido() + 1;
        if (!tx_list.isEmpty() && next <= tx_list.size() - 1) {
            String frame = tx_list.get(next);
            setTX(TIME_TX);
            tx_counter++;
            ((PortaSocketServerTriplex) getPortaCOM()).writeInTriplex(frame);
            ((PortaSocketServerTriplex) getPortaCOM()).writeIn(frame);
        }
    }

    /**
     * Same flow as dataChanged, but reads and removes text through the triplex port's input buffer
     * directly.
     */
    @Override
    public void dataChangedInput() {
        try {
            String message = ((PortaSocketServerTriplex) getPortaCOM()).getInputString();
            if (message.length() == 2
                    && message.equals(String.valueOf((char) 4) + String.valueOf((char) 5))) {
                ((PortaSocketServerTriplex) getPortaCOM()).writeInTriplex(String.valueOf((char) 6));
                ((PortaSocketServerTriplex) getPortaCOM()).writeIn(String.valueOf((char) 6));
            }

            // The delimiter from getMsgEnd marks the end of one complete message; shorter text
            // stays in the buffer.
            message = ((PortaSocketServerTriplex) getPortaCOM()).removeInputString(getMsgEnd());

            if (!message.equals("")) {
                String retorno = parse(message);
                if (!Funcoes.textoVazio(retorno)) {
                    return;
                }

                ((PortaSocketServerTriplex) getPortaCOM()).writeInTriplex(String.valueOf((char) 6));
                ((PortaSocketServerTriplex) getPortaCOM()).writeIn(String.valueOf((char) 6));
                if (isRX()) {
                    aguardarProximoFrame();
                }
            } else if (isRX()) {
                aguardarProximoFrame();
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
                    "sysmexun3000.InterfaceListener: evento de dados recebidos");
            fireMensagemEnviada(ERRO_AO_RECEBER_DADOS_DO_EQUIPAMENTO + ex.getMessage(),
                     1, 5000);
            try {
                Conexao.anulaSQL();
            } catch (SQLException e) {
            }
        }
    }

    /**
     * Handles the output buffer. ACK is written before any complete message is checked, so every
     * output event sends at least one. A message that parses cleanly is acknowledged a second time
     * below. While receiving, the next tx_list frame is also pushed through enviarProximoFrameOut.
     */
    @Override
    public void dataChangedOutput() {

        try {
            String message = ((PortaSocketServerTriplex) getPortaCOM()).getOutputString();

            if (message.length() == 2
                    && message.equals(String.valueOf((char) 4) + String.valueOf((char) 5))) {
                ((PortaSocketServerTriplex) getPortaCOM()).writeInTriplex(String.valueOf((char) 6));
                ((PortaSocketServerTriplex) getPortaCOM()).writeIn(String.valueOf((char) 6));
            }

            ((PortaSocketServerTriplex) getPortaCOM()).writeInTriplex(String.valueOf((char) 6));
            ((PortaSocketServerTriplex) getPortaCOM()).writeIn(String.valueOf((char) 6));

            // A partial message leaves the buffer untouched and gives an empty string.
            message = ((PortaSocketServerTriplex) getPortaCOM()).removeOutputString(getMsgEnd());

            
            if (!message.equals("")) {
                
                String retorno = parse(message);
                
                if (!Funcoes.textoVazio(retorno)) {
                    
                    return;
                }

                ((PortaSocketServerTriplex) getPortaCOM()).writeInTriplex(String.valueOf((char) 6));
                ((PortaSocketServerTriplex) getPortaCOM()).writeIn(String.valueOf((char) 6));
                if (isRX()) {
                    // Waiting for the next frame and sending the next outgoing frame happen
                    // together on this path.
                    aguardarProximoFrame();
                    enviarProximoFrameOut();
                }
            } else if (isRX()) {
                aguardarProximoFrame();
                enviarProximoFrameOut();
            }
            
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
                    "sysmexun3000.InterfaceListener: evento de dados recebidos");
            fireMensagemEnviada(ERRO_AO_RECEBER_DADOS_DO_EQUIPAMENTO + ex.getMessage(), 1, 5000);
            try {
                Conexao.anulaSQL();
            } catch (SQLException e) {
            }
        }
    }

    /**
     * Maps ASCII control characters: 4 is EOT, 5 is ENQ, 6 is ACK and 21 is NAK. Any other
     * character is reported as unexpected. ACK here takes the path that closes the transmission
     * after the last frame.
     */
    @Override
    public void handShakeCharReceivedInput(char c) {
        try {
            switch (c) {
                case 4:
                    tratarEndOfTX();
                    break;

                case 5:
                    // rx_counter ends at zero on every ENQ.
                    rx_counter++;
                    rx_counter = 0;
                    tratarEnquiryIn();
                    break;

                case 6:
                    tratarAcknowledge(true);
                    break;

                case 21:
                    tratarNegativeAck();
                    break;

                default:
                    caracterNaoEsperado();
                    break;
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
                    "sysmexun3000.InterfaceListener: evento de caracter de handshake recebido");
            fireMensagemEnviada(
                    "Erro ao estabelecer comunicação com o equipamento: " + ex.getMessage(),
                    1, 5000);
            // Request data is cleared only when tx_list holds no frames. The listener goes idle in
            // either case.
            if (tx_list.isEmpty()) {
                limpaDadosRequisicao();
            }
            setIdle();
        }
    }

    /**
     * Same dispatch as the input variant, but ENQ prepares the output buffer and ACK uses the
     * frame path that does not close the transmission.
     */
    @Override
    public void handShakeCharReceivedOutput(char c) {
        try {
            switch (c) {
                case 4:
                    tratarEndOfTX();
                    break;

                case 5:
                    rx_counter++;
                    rx_counter = 0;
                    tratarEnquiryOut();
                    break;

                case 6:
                    tratarAcknowledge(false);
                    break;

                case 21:
                    tratarNegativeAck();
                    break;

                default:
                    caracterNaoEsperado();
                    break;
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
                    "sysmexun3000.InterfaceListener: evento de caracter de handshake recebido");
            fireMensagemEnviada(
                    "Erro ao estabelecer comunicação com o equipamento: " + ex.getMessage(),
                    1, 5000);
            if (tx_list.isEmpty()) {
                limpaDadosRequisicao();
            }
            setIdle();
        }

    }

    /**
     * An ENQ during transmission leads to abortarParaReceber. Otherwise the output side is
     * prepared to receive, whether or not a reception is already under way.
     */
    protected void tratarEnquiryOut() throws Exception {
        if (isTX()) {
            abortarParaReceber();
        } else if (!isRX()) {
            prepararParaReceberOut();
        } else {
            prepararParaReceberOut();
        }
    }

    /**
     * Same rule as tratarEnquiryOut, applied to the input buffer and writers.
     */
    protected void tratarEnquiryIn() throws Exception {
        if (isTX()) {
            abortarParaReceber();
        } else if (!isRX()) {
            prepararParaReceberIn();
        } else {
            prepararParaReceberIn();
        }
    }

    /**
     * Differs from prepararParaReceber in clearing the triplex port's input buffer and answering
     * ACK on both writers instead of one.
     */
    protected void prepararParaReceberIn() throws IOException {
        ((PortaSocketServerTriplex) getPortaCOM()).clearInputString();
        setRX(TIME_ENQUIRY);
        fireMensagemEnviada(AGUARDANDO_ENVIO_DE_DADOS_PELO_EQUIPAMENTO, 0,
                10000);
        ((PortaSocketServerTriplex) getPortaCOM()).writeInTriplex(String.valueOf((char) 6));
        ((PortaSocketServerTriplex) getPortaCOM()).writeIn(String.valueOf((char) 6));
    }

    /**
     * Clears the output buffer and answers ACK only through writeOut.
     */
    protected void prepararParaReceberOut() throws IOException {
        ((PortaSocketServerTriplex) getPortaCOM()).clearStringOutput();
        setRX(TIME_ENQUIRY);
        fireMensagemEnviada(AGUARDANDO_ENVIO_DE_DADOS_PELO_EQUIPAMENTO, 0,
                10000);
        ((PortaSocketServerTriplex) getPortaCOM()).writeOut(String.valueOf((char) 6));
    }

    /**
     * The parameter map is ignored; the request is built exactly as by the shorter overload.
     */
    @Override
    public String enviarRequisicao(String pacNome, String pacSexo, String pacIdade, String data, String hora,
            String rackposition, String prioridade, String filCodigo, String intCodigo, String reqCodigo,
            String mcoCodigo, String recCodigo, String pacExames, String acao, HashMap<String, String> mapaParametros) {
        return enviarRequisicao(pacNome, pacSexo, pacIdade, data, hora, rackposition, prioridade, filCodigo, intCodigo, reqCodigo, mcoCodigo, recCodigo, pacExames, acao);
    }

    /**
     * Builds the whole outgoing message: header, patient record, order record, termination record
     * "N", then framing and a final EOT. It stores the request fields that encerrarTransmissao
     * reads later. Nothing is written to the port here. Errors are returned as text instead of
     * being thrown.
     */
    @Override
    public String enviarRequisicao(String pacNome, String pacSexo, String pacIdade, String data, String hora,
            String rackposition, String prioridade, String filCodigo, String intCodigo, String reqCodigo,
            String mcoCodigo, String recCodigo, String pacExames, String acao) {
        try {
            if (tx_list == null) {
                tx_list = new MemoryList<>();
            }

            if (rx_list == null) {
                rx_list = new MemoryList<>();
            }

            fil_codigo = filCodigo;
            int_codigo = intCodigo;
            req_codigo = reqCodigo;
            pac_nome = pacNome;
            pac_sexo = pacSexo;
            req_idade = pacIdade;
            req_data = data;
            req_hora = hora;
            mco_codigo = mcoCodigo;
            rec_codigo = recCodigo;
            pac_exames = pacExames;
            exames = pacExames.split(" ", 0);
            ultima_acao = acao;
            // Both lists are cleared, so any frames left from an earlier request are dropped.
            tx_list.clear();
            rx_list.clear();

            tx_list.add(getHeaderRecord(DELIMITERS, HOST_NAME, HOST_SYSTEM_VERSION));

            if (tx_list.isEmpty()) {
                throw new Exception("Não foi possível montar o cabeçalho de envio");
            }

            if (tx_list.isEmpty()) {
                throw new Exception("Não foi possível montar o registro do paciente");
            }

            // Accents are removed before the length limit is applied. A 50-character name is cut
            // to its first 40 characters.
            String shortName = StringUtil.removerAcentos(pacNome);

            if (shortName.length() > MAX_PATIENT_NAME_CHARS_UN_3000) {
                shortName = shortName.substring(0, MAX_PATIENT_NAME_CHARS_UN_3000);
            }

            // For "Maria Silva Souza" this gives nome "Maria" and sobrenome "Silva". For a single
            // word such as "Maria", both become "Maria". First names are cut to 15 characters and
            // surnames to 20.
            String nome = null;
            String sobrenome = shortName;

            // split drops trailing empty strings, so the else branch runs only for a name made
            // entirely of spaces. A leading space makes the first name empty.
            if (shortName.split(" ").length > 0) {
                String[] names = shortName.split(" ");
                nome = names[0];

                if (nome.length() > 15) {
                     nome = nome.substring(0, 15);
                }

                if (names.length >= 2) {
                    sobrenome = names[1];
                } else {
                    sobrenome = names[names.length - 1];
                }     
                if (sobrenome.length() > 20) {
                    sobrenome = sobrenome.substring(0, 20);
                }
        
            } else {
                if (sobrenome.length() > 36) {
                    nome = sobrenome.substring(0, 36);
                    sobrenome = "";
                }
            }

            // The padded codes are joined as filial, then request, then tube. This is the same
            // layout that responderRequest splits, and the joined code is the sample id in the
            // order record.
            filCodigo = Funcoes.preencheZero(filCodigo, ParametrosGerais.getDigitosTuboFilial());
            reqCodigo = Funcoes.preencheZero(reqCodigo, ParametrosGerais.getDigitosTuboRequisicao());
            // The patient id field carries the padded request code; the laboratory id part stays
            // empty.
            String patientId = reqCodigo;
            String laboratoryPid = null;

            StringBuilder codigo = new StringBuilder(filCodigo).append(reqCodigo);
            recCodigo = Funcoes.preencheZero(recCodigo, ParametrosGerais.getDigitosTuboTubo());
            codigo.append(recCodigo);

            // The birth date is looked up with the padded codes and formatted as yyyyMMdd. An
            // empty string is used when none is found.
            Date dateNascPac = BDUtil.getDataNacimentoPaciente(filCodigo, reqCodigo);
            String dtNascPac = "";
            if (dateNascPac != null) {
                dtNascPac = Funcoes.formataData("yyyyMMdd", dateNascPac);
            }
            // Each record is appended in 30-character pieces after the header, keeping the order
            // header, patient, order, termination.
            pacienteRecordFracionado(getPatientRecord(1, patientId, laboratoryPid, nome, sobrenome, pacSexo, dtNascPac));

            orderRecordFracionado(getOrderRecord(codigo.toString(), "R", acao));

            if (tx_list.isEmpty()) {
                throw new Exception("Não foi possível montar o registro da requisicao");
            }

            tx_list.add(ASTMStandard.getDefaultTerminationRecord("N"));

            if (tx_list.isEmpty()) {
                throw new Exception("Não foi possível montar o rodapé de envio");
            }

            // tx_list is replaced by the framed list, and EOT is appended last. enviarProximoFrame
            // relies on that final element to know where to stop.
            tx_list = makeFrames(tx_list);
            tx_list.add(String.valueOf((char) 4));
            // The state becomes transmitting with the counter at zero before any frame is written;
            // the first ACK then starts at index 0.
            setTX(TIME_TX);
            tx_counter = 0;
            // This entry keeps the padded filial, request and tube codes. The fil_codigo,
            // req_codigo and rec_codigo fields above keep the values as received. The tube code is
            // also stored as the parent tube.
            InfoExameRequisicao infoexame = new InfoExameRequisicao(filCodigo, reqCodigo, mcoCodigo, recCodigo, pacNome,
                    pacIdade, pacSexo, data, hora, pacExames);
            infoexame.setInterface(intCodigo);
            infoexame.setCurva(false);
            infoexame.setTuboPai(recCodigo);
            examesEnviados.add(infoexame);
            return "Enviando requisição de " + pacNome;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
                    "sysmexun3000.InterfaceListener: envio de requisição");
            // After a failure the database work is cancelled through Conexao.anulaSQL; a failure
            // of that call is only logged.
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
                        "sysmexun3000.InterfaceListener: exceção em envio de requisição");
            }
            return "Erro ao enviar exames: " + e.toString();
        }

    }

    // divide o registro em partes de 30 caracteres e as adiciona a tx_list
    private void orderRecordFracionado(String orderRecord) {
        // Records shorter than 30 characters are not added at all. A 65-character record gives
        // ceil(65/30) = 3 pieces: characters 0 to 30, 30 to 60 and 60 to 65.
        if (orderRecord.length() >= 30) {
            String[] logFracionado
                    = IntStream.range(0, (int) Math.ceil(orderRecord.length() / (double) 30)).mapToObj(i -> orderRecord.substring(i * 30,
                            Math.min((i + 1) * 30, orderRecord.length()))).toArray(String[]::new);
            Collections.addAll(tx_list, logFracionado);
        }
    }

    private void pacienteRecordFracionado(String pacienteRecord) {
        // Same 30-character split as orderRecordFracionado; a patient record shorter than 30
        // characters adds nothing to tx_list.
        if (pacienteRecord.length() >= 30) {
            String[] logFracionado
                    = IntStream.range(0, (int) Math.ceil(pacienteRecord.length() / (double) 30)).mapToObj(i -> pacienteRecord.substring(i * 30,
                            Math.min((i + 1) * 30, pacienteRecord.length()))).toArray(String[]::new);
            Collections.addAll(tx_list, logFracionado);
        }
    }

    /**
     * All the remove calls cut the buffers up to this delimiter.
     */
    @Override
    public String getMsgEnd() {
        return LINE;
    }

    /**
     * Same flow as dataChanged, but reads and removes text through the triplex input buffer.
     */
    @Override
    public void dataChangedInputTriplex() {
        try {
            String message = ((PortaSocketServerTriplex) getPortaCOM()).getInputTriplexString();
            if (message.length() == 2
                    && message.equals(String.valueOf((char) 4) + String.valueOf((char) 5))) {
                ((PortaSocketServerTriplex) getPortaCOM()).writeInTriplex(String.valueOf((char) 6));
                ((PortaSocketServerTriplex) getPortaCOM()).writeIn(String.valueOf((char) 6));
            }

            message = ((PortaSocketServerTriplex) getPortaCOM()).removeInputStringTriplex(getMsgEnd());

            if (!message.equals("")) {
                String retorno = parse(message);
                if (!Funcoes.textoVazio(retorno)) {
                    return;
                }

                ((PortaSocketServerTriplex) getPortaCOM()).writeInTriplex(String.valueOf((char) 6));
                ((PortaSocketServerTriplex) getPortaCOM()).writeIn(String.valueOf((char) 6));
                if (isRX()) {
                    aguardarProximoFrame();
                }
            } else if (isRX()) {
                aguardarProximoFrame();
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
                    "sysmexun3000.InterfaceListener: evento de dados recebidos");
            fireMensagemEnviada(ERRO_AO_RECEBER_DADOS_DO_EQUIPAMENTO + ex.getMessage(), 1, 5000);
            try {
                Conexao.anulaSQL();
            } catch (SQLException e) {
            }
        }
    }

    /**
     * Asks for a sample id and builds a scripted exchange in bracket notation, which
     * equipamento.arruma turns into port text. The script feeds each line to the port's read, so
     * the normal receive path and parser handle it as if the device had sent it. Cancelling the
     * dialog gives a null id, which is concatenated as the text "null".
     */
    @Override
    public void teste() {
        String requisicao = JOptionPane.showInputDialog(null, "Informe o Id da amostra: ", "010000080603");
        List<String> test = new ArrayList<>();

        // Six ENQ, an EOT and a further ENQ exercise the handshake handling before any frame
        // arrives.
        test.add(equipamento.arruma("[ENQ]"));
        test.add(equipamento.arruma("[ENQ]"));
        test.add(equipamento.arruma("[ENQ]"));
        test.add(equipamento.arruma("[ENQ]"));
        test.add(equipamento.arruma("[ENQ]"));
        test.add(equipamento.arruma("[ENQ]"));
        test.add(equipamento.arruma("[EOT]"));
        test.add(equipamento.arruma("[ENQ]"));
        // Two header frames are sent, the first closed by its own ETX line.
        test.add(equipamento.arruma("[STX]1H|\\^&|||U-WAM^00-22_Build003^A7328^^^^AU501736||||||||LIS2-A2|20241223160754[CR]"));
        test.add(equipamento.arruma("[ETX]85[LINE]"));  
        test.add(equipamento.arruma("[STX]1H|\\^&|||U-WAM^00-22_Build003^A7328^^^^AU501736||||||||LIS2-A2|20241025140739[CR]"));  
        test.add(equipamento.arruma("[STX]2P|1||-=68-exemplo||^68-fulana[SP]de[SP]tal|||U[CR]"));
        // The order frame carries the entered id. Frames closed with ETB continue in the next
        // numbered frame, so this order record spans frames 3 to 6.
        test.add(equipamento.arruma("[STX]3O|1|"+requisicao+"||"
                + "^^^C-URO\\^^^C-BLD\\^^^C-BIL\\^^^C-KET\\^^^C-GLU\\"
                + "^^^C-PRO\\^^^C-PH\\^^^C-NIT\\^^^C-LEU\\"
                + "^^^C-CRE\\^^^C-ALB\\^^^C-P/C\\^^^C-A/C\\"
                + "^^^C-S.G.(Ref)\\^^^C-COLOR\\^^^C-CLOUD\\"
                + "^^^RBC\\^^^EC\\^^^Squa.EC\\^^^Non[SP]SEC\\"
                + "^^^Tran.EC\\^^^RTEC\\^^^CAST\\"
                + "^^^Hy.C[ETB]BC[LINE]"));  
        test.add(equipamento.arruma("[STX]4AST\\^^^Path.CAST\\"
                + "^^^BACT\\^^^X\'TAL\\^^^YLC\\"
                + "^^^SPERM\\^^^MUCUS\\^^^WBC\\"
                + "^^^WBC[SP]Clumps\\^^^RBC-Info.\\"
                + "^^^UTI-Info.\\^^^BACT-Info.\\"
                + "^^^SF_DSS_PxSF_FSC_P\\^^^HIST_SF_FSC_P\\"
                + "^^^CW_SSH_AxCW_FSC_W\\^^^CW_FLL_AxCW_FSC_W\\"
                + "^^^CB_FLH_PxCB_FSC_P\\^^^SF_FLL_WxSF_FLL_"
                + "[ETB]80[LINE]"));
        
        test.add(equipamento.arruma("[STX]5A\\^^^CW_FLH_PxCW_FSC_P\\"
                + "^^^CW_SSH_PxCW_FLL_P\\"
                + "^^^HIST_CW_SSH_P\\"
                + "^^^M-RBCs\\"
                + "^^^M-WBCs\\"
                + "^^^M-WBC[SP]Clumps\\"
                + "^^^M-Squa.EC\\"
                + "^^^M-Tran.[SP]EC\\"
                + "^^^M-RTEC\\"
                + "^^^M-Hy.[SP]Casts\\"
                + "^^^M-Mucus\\"
                + "^^^M-Bacteria\\"
                + "^^^M-Yeast\\"
                + "^^^M-Sperma\\"
                + "^^^M-Casts\\|R||20241025130824||||N|||202410"
                + "[ETB]C0[LINE]"));
        test.add(equipamento.arruma("[STX]625130855|*||||||||||F[CR]"));
        // Result records follow, each in its own frame closed by an ETX line, with frame numbers
        // cycling from 0 to 7.
        test.add(equipamento.arruma("[STX]7R|1|^^^C-URO^A^1^S^[SP][SP]0003^01|^MAINFORMAT|\u00B5mol/L||N||||^^device||20250103104316|UC-3500[CR]"));
        test.add(equipamento.arruma("[ETX]1C[LINE]"));
        test.add(equipamento.arruma("[STX]0R|2|^^^C-BLD^A^1^S^[SP][SP]0003^01|^MAINFORMAT|mg/dL||N||||^^device||20250103104316|UC-3500[CR]"));
        test.add(equipamento.arruma("[ETX]2D[LINE]"));
        test.add(equipamento.arruma("[STX]1R|3|^^^C-BIL^A^1^S^[SP][SP]0003^01|^MAINFORMAT|\u00B5mol/L||N||||^^device||20250103104316|UC-3500[CR]"));
        test.add(equipamento.arruma("[ETX]F9[LINE]"));
        test.add(equipamento.arruma("[STX]2R|4|^^^C-KET^A^1^S^[SP][SP]0003^01|^MAINFORMAT|mmol/L||N||||^^device||20250103104316|UC-3500[CR]"));
        test.add(equipamento.arruma("[ETX]C0[LINE]"));
        test.add(equipamento.arruma("[STX]3R|5|^^^C-GLU^A^1^S^[SP][SP]0003^01|^MAINFORMAT|mmol/L||N||||^^device||20250103104316|UC-3500[CR]"));
        test.add(equipamento.arruma("[ETX]C6[LINE]"));
        test.add(equipamento.arruma("[STX]4R|6|^^^C-PRO^A^1^S^[SP][SP]0003^01|^MAINFORMAT|g/L||N||||^^device||20250103104316|UC-3500[CR]"));
        test.add(equipamento.arruma("[ETX]83[LINE]"));
        test.add(equipamento.arruma("[STX]5R|7|^^^C-PH^A^1^S^[SP][SP]0003^01|6.0^MAINFORMAT|||N||||^^device||20250103104316|UC-3500[CR]"));
        test.add(equipamento.arruma("[ETX]DE[LINE]"));
        test.add(equipamento.arruma("[STX]6R|8|^^^C-NIT^A^1^S^[SP][SP]0003^01|-^MAINFORMAT|||N||||^^device||20250103104316|UC-3500[CR]"));
        test.add(equipamento.arruma("[ETX]CC[LINE]"));
        test.add(equipamento.arruma("[STX]7R|9|^^^C-LEU^A^1^S^[SP][SP]0003^01|^MAINFORMAT|c/\u00B5L||N||||^^device||20250103104316|UC-3500[CR]"));
        test.add(equipamento.arruma("[ETX]2F[LINE]"));
        test.add(equipamento.arruma("[STX]0R|10|^^^C-CRE^A^1^S^[SP][SP]0003^01|1.0^MAINFORMAT|g/L||N||||^^device||20250103104316|UC-3500[CR]"));
        test.add(equipamento.arruma("[ETX]22[LINE]"));
        test.add(equipamento.arruma("[STX]1R|11|^^^C-ALB^A^1^S^[SP][SP]0003^01|0.01^MAINFORMAT|g/L||N||||^^device||20250103104316|UC-3500[CR]"));
        test.add(equipamento.arruma("[ETX]49[LINE]"));
        test.add(equipamento.arruma("[STX]2R|12|^^^C-P/C^A^1^S^[SP][SP]0003^01|^MAINFORMAT|g/gCr||N||||^^device||20250103104316|UC-3500[CR]"));
        test.add(equipamento.arruma("[ETX]4F[LINE]"));
        test.add(equipamento.arruma("[STX]3R|13|^^^C-A/C^A^1^S^[SP][SP]0003^01|^MAINFORMAT|mg/gCr||N||||^^device||20250103104316|UC-3500[CR]"));
        test.add(equipamento.arruma("[ETX]AF[LINE]"));
        test.add(equipamento.arruma("[STX]4R|14|^^^C-S.G.(Ref)^A^1^S^[SP][SP]0003^01|1.016^MAINFORMAT|||N||||^^device||20250103104316|UC-3500[CR]"));
        test.add(equipamento.arruma("[ETX]39[LINE]"));
        test.add(equipamento.arruma("[STX]5R|15|^^^C-COLOR^A^1^S^[SP][SP]0003^01|STRAW[SP][SP][SP][SP][SP]02^MAINFORMAT|||N||||^^device||20250103104316|UC-3500[CR]"));
        test.add(equipamento.arruma("[ETX]F3[LINE]"));
        test.add(equipamento.arruma("[STX]6R|16|^^^C-CLOUD^A^1^S^[SP][SP]0003^01|-^MAINFORMAT|||N||||^^device||20250103104316|UC-3500[CR]"));
        test.add(equipamento.arruma("[ETX]87[LINE]"));
        test.add(equipamento.arruma("[STX]7R|17|^^^RBC^A^1^S^[SP][SP]0003^01|2.8^MAINFORMAT|/\u00B5l||N||||^^device||20250103105109|UF-5000[CR]"));
        test.add(equipamento.arruma("[ETX]35[LINE]"));
        test.add(equipamento.arruma("[STX]0R|18|^^^EC^A^1^S^[SP][SP]0003^01|Ausente[SP]^MAINFORMAT|||N||||^^device||20250103105109|UF-5000[CR]"));
        test.add(equipamento.arruma("[ETX]ED[LINE]"));
        test.add(equipamento.arruma("[STX]1R|19|^^^Squa.EC^A^1^S^[SP][SP]0003^01|Ausente[SP]^MAINFORMAT|||N||||^^device||20250103105109|UF-5000[CR]"));
        test.add(equipamento.arruma("[ETX]B7[LINE]"));
        test.add(equipamento.arruma("[STX]2R|20|^^^Non[SP]SEC^A^1^S^[SP][SP]0003^01|Ausente^MAINFORMAT|||N||||^^device||20250103105109|UF-5000[CR]"));
        test.add(equipamento.arruma("[ETX]66[LINE]"));
        test.add(equipamento.arruma("[STX]3R|21|^^^Tran.EC^A^1^S^[SP][SP]0003^01|Ausente^MAINFORMAT|||N||||^^device||20250103105109|UF-5000[CR]"));
        test.add(equipamento.arruma("[ETX]8D[LINE]"));
        test.add(equipamento.arruma("[STX]4R|22|^^^RTEC^A^1^S^[SP][SP]0003^01|Ausente^MAINFORMAT|||N||||^^device||20250103105109|UF-5000[CR]"));
        test.add(equipamento.arruma("[ETX]72[LINE]"));
        test.add(equipamento.arruma("[STX]5R|23|^^^CAST^A^1^S^[SP][SP]0003^01|Ausente^MAINFORMAT|||N||||^^device||20250103105109|UF-5000[CR]"));
        test.add(equipamento.arruma("[ETX]71[LINE]"));
        test.add(equipamento.arruma("[STX]6R|24|^^^Hy.CAST^A^1^S^[SP][SP]0003^01|Ausente^MAINFORMAT|||N||||^^device||20250103105109|UF-5000[CR]"));
        test.add(equipamento.arruma("[ETX]62[LINE]"));
        test.add(equipamento.arruma("[STX]7R|25|^^^Path.CAST^A^1^S^[SP][SP]0003^01|Ausente^MAINFORMAT|||N||||^^device||20250103105109|UF-5000[CR]"));
        test.add(equipamento.arruma("[ETX]30[LINE]"));
        test.add(equipamento.arruma("[STX]0R|26|^^^BACT^A^1^S^[SP][SP]0003^01|2.3^MAINFORMAT|/\u00B5l||N||||^^device||20250103105109|UF-5000[CR]"));
        test.add(equipamento.arruma("[ETX]6C[LINE]"));
        test.add(equipamento.arruma("[STX]1R|27|^^^X\'TAL^A^1^S^[SP][SP]0003^01|0.0^MAINFORMAT|/\u00B5l||N||||^^device||20250103105109|UF-5000[CR]"));
        test.add(equipamento.arruma("[ETX]AF[LINE]"));
        test.add(equipamento.arruma("[STX]2R|28|^^^YLC^A^1^S^[SP][SP]0003^01|0.0^MAINFORMAT|/\u00B5l||N||||^^device||20250103105109|UF-5000[CR]"));
        test.add(equipamento.arruma("[ETX]39[LINE]"));
        test.add(equipamento.arruma("[STX]3R|29|^^^SPERM^A^1^S^[SP][SP]0003^01|-^MAINFORMAT|||N||||^^device||20250103105109|UF-5000[CR]"));
        test.add(equipamento.arruma("[ETX]29[LINE]"));
        test.add(equipamento.arruma("[STX]4R|30|^^^MUCUS^A^1^S^[SP][SP]0003^01|0.00^MAINFORMAT|/\u00B5l||N||||^^device||20250103105109|UF-5000[CR]"));
        test.add(equipamento.arruma("[ETX]09[LINE]"));
        test.add(equipamento.arruma("[STX]5R|31|^^^WBC^A^1^S^[SP][SP]0003^01|0.4^MAINFORMAT|/\u00B5l||N||||^^device||20250103105109|UF-5000[CR]"));
        test.add(equipamento.arruma("[ETX]2E[LINE]"));
        test.add(equipamento.arruma("[STX]6R|32|^^^WBC[SP]Clumps^A^1^S^[SP][SP]0003^01|0.0^MAINFORMAT|/\u00B5l||N||||^^device||20250103105109|UF-5000[CR]"));
        test.add(equipamento.arruma("[ETX]C0[LINE]"));
        test.add(equipamento.arruma("[STX]7R|33|^^^RBC-Info.^A^1^S^[SP][SP]0003^01|0^MAINFORMAT|||||||^^device||20250103105109|UF-5000[CR]"));
        test.add(equipamento.arruma("[ETX]14[LINE]"));
        test.add(equipamento.arruma("[STX]0R|34|^^^UTI-Info.^A^1^S^[SP][SP]0003^01|0^MAINFORMAT|||||||^^device||20250103105109|UF-5000[CR]"));
        test.add(equipamento.arruma("[ETX]29[LINE]"));
        test.add(equipamento.arruma("[STX]1R|35|^^^BACT-Info.^A^1^S^[SP][SP]0003^01|0^MAINFORMAT|||||||^^device||20250103105109|UF-5000[CR]"));
        test.add(equipamento.arruma("[ETX]53[LINE]"));
        // The terminator record and a final EOT close the scripted transmission.
        test.add(equipamento.arruma("[STX]6L|1|N[CR]"));
        test.add(equipamento.arruma("[EOT]"));
      

        // Each line is passed to the port with its full length, in script order.
        for (String linha : test) {
            getPortaCOM().read(linha, linha.length());
        }
    }

}
