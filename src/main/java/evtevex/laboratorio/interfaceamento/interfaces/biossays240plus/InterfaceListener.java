/*
 * Drives an ASTM host-query exchange over a socket port: the instrument sends a query naming a
 * sample, responderRequest splits that sample code into filial, requisition and tube codes and
 * raises hostQuery, and once the instrument's transmission ends tratarEndOfTX calls
 * responseHostQuery. That method looks the sample up in the ABA_NAOENVIADOS, ABA_PENDENTES and
 * ABA_PRONTOS tabs. If it finds the sample, it hands the exams on to be turned into header,
 * patient, order and termination records and sent after an ENQ; if not, it sends an order-less
 * reply through enviarRequisicaoSemExame. Incoming frames arrive in dataChanged, are checked and
 * reassembled by parse and handed record by record to RecordParser, each frame answered with ACK
 * or NAK. encerrarTransmissao closes the exchange, updating exam situations once the last queued
 * item has been read, and clears hostQuery when it finishes.
 */
package evtevex.laboratorio.interfaceamento.interfaces.biossays240plus;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.comunicacao.AbstractPort;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaSocketServer;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.Checksum;
import evtevex.util.Funcoes;
import evtevex.util.MemoryList;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * Subclass of the ASTM listener base that adds host-query handling; replies carrying orders are
 * only built while a query is pending.
 */
public class InterfaceListener extends InterfaceASTMListener {

    /**
     * Set by responderRequest once a query's sample code has parsed; enviarRequisicao ends the
     * exchange without sending orders while it is false, and encerrarTransmissao sets it back to
     * false when it finishes.
     */
    protected boolean hostQuery = false;
    /**
     * Filial, requisition and tube parts of the queried sample code; responseHostQuery copies them
     * and sets them back to null before sending.
     */
    protected String hostFilCodigo = null;
    protected String hostReqCodigo = null;
    protected String hostRecCodigo = null;

    /**
     * The parser is given a reference to this listener before it is registered with the base
     * class.
     */
    public InterfaceListener() {
        RecordParser recordParser = new RecordParser();
        recordParser.setInterfaceASTMListener(this);
        super.setASTMRecordParser(recordParser);
    }

    @Override
    public String getErroTraduzido(String erro) {
        // Returns null whatever the error code: no translation is offered.
        return null;
    }

    /**
     * Requires a PortaSocketServer: the cast throws ClassCastException for any other port type.
     * Byte-mode writing is switched on before the parent stores the port.
     */
    @Override
    public void setPortaCOM(AbstractPort portaCOM) {
        ((PortaSocketServer) portaCOM).setEscreverEmBytes(true);
        super.setPortaCOM(portaCOM);
    }

    /**
     * Builds and queues the reply to a host query. Every argument is first copied into the
     * inherited request fields read later by encerrarTransmissao. Only if hostQuery is set are the
     * exams expanded through ExamesUtil, the records built and ENQ (char 5) written to open the
     * exchange. Returns a status text for display; on an exception it logs, calls Conexao.anulaSQL
     * and returns a text starting with "Erro".
     */
    @Override
    public String enviarRequisicao(String pacNome, String pacSexo, String pacIdade, String data, String hora, String rackposition, String prioridade, String filCodigo, String intCodigo, String reqCodigo, String mcoCodigo, String recCodigo, String pacExames, String acao, HashMap<String, String> mapaParametros) {



        try {
            tx_list.clear();
            rx_list.clear();

            req_codigo = reqCodigo;
            fil_codigo = filCodigo;
            int_codigo = intCodigo;
            pac_nome = pacNome;
            pac_sexo = pacSexo;
            req_idade = pacIdade;
            req_data = data;
            req_hora = hora;
            mco_codigo = mcoCodigo;
            rec_codigo = recCodigo;
            pac_exames = pacExames;
            // Exams are space-separated codes; "TSH FT4" gives two entries, and an empty string
            // gives one empty entry.
            exames = pacExames.split(" ");
            ultima_acao = acao;
            curva = false;
            // rec_tuboPai and examesFilho are reset here so values from the previous sample do not
            // carry into the curve lookup below or into encerrarTransmissao.
            rec_tuboPai = "";
            examesFilho = new LinkedList<>();

            // Only answers the equipment when it has made a host query
            if (!hostQuery) {
                // With no query pending nothing is sent; encerrarTransmissao runs at once to close
                // the exchange and reset state.
                encerrarTransmissao();
                return "";
            }

            ExameMaterial alternativos[] = null;
            Map<String, List<ExameMaterial>> alternativosCurva = null;

            // The trimmed, accent-stripped name is what goes into the patient record.
            String shortName = StringUtil.removerAcentos(pacNome.trim());

            // Pads the filial code to the configured filial width with '0' so the concatenated
            // sample code has a fixed layout; the tube code is padded the same way to its own
            // width below.
            filCodigo = StringUtil.preencheString(filCodigo, ParametrosGerais.getDigitosTuboFilial(), '0', 1);
            // codigo becomes filial + requisition + tube, the full identifier written into every
            // order record; sampleId stays filial + requisition.
            StringBuilder codigo = new StringBuilder(filCodigo).append(reqCodigo);

            StringBuilder sampleId = new StringBuilder(filCodigo).append(reqCodigo);
            recCodigo = StringUtil.preencheString(recCodigo, ParametrosGerais.getDigitosTuboTubo(), '0', 1);
            codigo.append(recCodigo);

            Statement st = Conexao.getStatement();
            StringBuilder buf = new StringBuilder();

            // Pipeline: attach the material code to each exam, move curve exams into
            // exaListaCurva, split compound exams, then look up each exam's alternative names and
            // drop duplicates. The statement st serves all these calls and is closed after the
            // curve lookup.
            ExameMaterial exaLista[] = ExamesUtil.anexarCodigoMaterial(exames, mcoCodigo);
            List<ExameMaterial> exaListaCurva = new ArrayList<>();

            // exaLista can come back null; alternativos then stays null and no regular order
            // records are written.
            exaLista = ExamesUtil.separaExamesCurva(filCodigo, intCodigo, mcoCodigo, exaLista, exaListaCurva);

            if (exaLista != null) {
                exaLista = ExamesUtil.desmembrarExames(st, filCodigo, intCodigo, exaLista);

                alternativos = ExamesUtil.getAlternativos(st, filCodigo, intCodigo, exaLista);
                alternativos = ExamesUtil.removeDuplicados(alternativos);
            }
            if (!exaListaCurva.isEmpty()) {
                List<String> exameCurva = new ArrayList<>();
                for (ExameMaterial exameMaterial : exaListaCurva) {
                    exameCurva.add(exameMaterial.getNomeExame());
                }
                // rec_tuboPai was just reset to "", so this lookup runs on every call that has
                // curve exams, using only the first curve exam to find the parent tube.
                if (Funcoes.textoVazio(rec_tuboPai)) {
                    rec_tuboPai = BDUtil.getExameDesmembradoTuboPai(filCodigo, reqCodigo, recCodigo, intCodigo, exameCurva.get(0), mcoCodigo);
                }

                // Integer.parseInt strips the zero padding added above, e.g. "07" becomes "7"; a
                // non-numeric tube code throws NumberFormatException and lands in the catch.
                alternativosCurva = ExamesUtil.getAlternativosCurva(filCodigo, intCodigo, reqCodigo, mcoCodigo, String.valueOf(Integer.parseInt(recCodigo)), st, exaListaCurva, rec_tuboPai, true, examesFilho);

            }
            Conexao.fecharStatement(st);

            // The queue gets three items: the start marker from getMsgStart(), the whole record
            // body as one string, and ETX (char 3); unlike enviarRequisicaoSemExame, makeFrames is
            // not applied.
            tx_list.add(getMsgStart());

            // The version field is passed as "1394-97"; the date comes from getCurrentMoment.
            buf.append(getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, "1394-97"));

            StringBuilder patientId = new StringBuilder();
            patientId.append(filCodigo).append(reqCodigo);

            // Sex is "M" or "F" when pacSexo matches either letter case-insensitively; null, empty
            // or anything else becomes "U".
            String sex = "U";
            if (!Funcoes.textoVazio(pacSexo) && pacSexo.equalsIgnoreCase("M")) {
                sex = "M";
            } else if (!Funcoes.textoVazio(pacSexo) && pacSexo.equalsIgnoreCase("F")) {
                sex = "F";
            }

            // One patient per reply, so the patient sequence is 1.
            buf.append(getPatientRecord(1, shortName, sex));
            // seq numbers the order records from 1 and keeps counting across regular and curve
            // orders: two alternatives and one curve exam give 1, 2, 3. Null entries in
            // alternativos are skipped without using a number.
            int seq = 0;

            if (alternativos != null) {
                for (int i = 0; i < alternativos.length; i++) {
                    if (alternativos[i] == null) {
                        continue;
                    }
                    seq++;
                    buf.append(getOrderRecord(seq, codigo.toString(), alternativos[i], "R"));
                }
            }

            // curva is one of the conditions encerrarTransmissao checks to take the parent-tube
            // branch. Each curve group's exams become orders carrying the same full sample code.
            if (alternativosCurva != null && alternativosCurva.size() > 0) {
                String cod = sampleId.toString();
                curva = true;
                for (String key : alternativosCurva.keySet()) {

                    sampleId.setLength(0);
                    sampleId.append(cod);

                    for (ExameMaterial exameMaterial : alternativosCurva.get(key)) {
                        seq++;
                        buf.append(getOrderRecord(seq, codigo.toString(), exameMaterial, "R"));
                    }
                }
            }

            // The termination record closes the body, which is queued as a single item.
            buf.append(getTerminationRecord());
            tx_list.add(buf.toString());

            tx_list.add(String.valueOf((char) 3));

            // The queue is rewound, the TX timer started and the counter zeroed before ENQ goes
            // out, so sending starts from the first queued item.
            tx_list.resetUltimoLido();
            setTX(TIME_TX);
            tx_counter = 0;
            getPortaCOM().write(String.valueOf((char) 5));

            return new StringBuilder("Enviando requisição de ").append(pacNome).toString();
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
            try {
                // A failure in Conexao.anulaSQL is only logged; the returned text still describes
                // the original exception.
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            }
            return new StringBuilder("Erro ao enviar exames: ").append(e.toString()).toString();
        }
    }

    /**
     * Builds an ASTM header line. Null delimiters or sender give empty fields, and a null password
     * becomes "PSWD"; versionNumber is appended as given. Example: delimiters "\^&", password
     * null, sender "LIS" and version "1394-97" give H|\^&||PSWD|, the fixed sender literal,
     * |||||^LIS||P|1394-97|, then the yyyyMMdd date and CR.
     */
    public String getDefaultHeaderRecord(String delimiters, String password, String senderIdName, String versionNumber) {

        StringBuilder headerRecord = new StringBuilder("H|");

        headerRecord.append(delimiters == null ? "" : delimiters);

        headerRecord.append("||");

        headerRecord.append(password == null ? "PSWD" : password);
        headerRecord.append("|");
        headerRecord.append("Maglumi");
        headerRecord.append("|||||");
        headerRecord.append(senderIdName == null ? "" : "^" + senderIdName);

        headerRecord.append("||");
        headerRecord.append("P|");
        headerRecord.append(versionNumber);
        headerRecord.append("|");
        headerRecord.append(getCurrentMoment());

        headerRecord.append((char) 13);
        return headerRecord.toString();
    }

    /**
     * Returns the constant "L|1|N" followed by CR: a single termination record with code N.
     */
    private String getTerminationRecord() {

        StringBuilder terminationRecord = new StringBuilder("L|1|N");

        terminationRecord.append((char) 13);
        return terminationRecord.toString();
    }



    /**
     * Layout O|seq|sampleId||^^^exam|priority plus CR; 2, "0100055888", TSH and "R" give
     * O|2|0100055888||^^^TSH|R. A null exam leaves the test field empty, as
     * enviarRequisicaoSemExame uses it: O|1||||R.
     */
    private String getOrderRecord(int orderSequence, String sampleId, ExameMaterial alternativos, String prioridade) {

        StringBuilder orderRecord = new StringBuilder("O|");

        orderRecord.append(orderSequence).append("|");

        orderRecord.append(sampleId).append("||");

        if (alternativos != null) {
            orderRecord.append("^^^");
            orderRecord.append(alternativos.getNomeExame());
        }
        orderRecord.append("|");
        orderRecord.append(prioridade);
        orderRecord.append((char) 13);
        return orderRecord.toString();
    }

    /**
     * Puts the sequence in field 2, the name in field 6 and the sex in field 9, with the other
     * fields empty: 1, "NAME", "F" give P|1||||NAME|||F plus CR.
     */
    private String getPatientRecord(int patientSequence, String pacNome, String pacSexo) {

        StringBuilder pacienteRecord = new StringBuilder("P|");

        pacienteRecord.append(patientSequence).append("||");
        pacienteRecord.append("||");
        pacienteRecord.append(pacNome).append("|||");

        pacienteRecord.append(pacSexo).append(String.valueOf((char) 13));

        return pacienteRecord.toString();
    }

    /**
     * Handles a query's starting range. The first character is dropped, such as the leading ^ in
     * "^010005588817", and the rest must be exactly filial + requisition + tube widths long;
     * otherwise an exception event is fired and nothing is stored. With widths 2, 8 and 2 that
     * example yields filial "01", requisition "00055888" and tube "17". An empty range throws in
     * substring and is only logged.
     */
    @Override
    public void responderRequest(String startingRange, String endingRange, String testId) {
        try {
            String sampleId = startingRange.substring(1).trim();

            if (Funcoes.textoVazio(sampleId)) {
                fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão %s ", sampleId));
                return;
            }
            if (sampleId.trim().length() != (ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo())) {
                fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão %s ", sampleId));
                return;
            }

            hostFilCodigo = sampleId.substring(0, ParametrosGerais.getDigitosTuboFilial());
            sampleId = sampleId.substring(ParametrosGerais.getDigitosTuboFilial());
            hostReqCodigo = sampleId.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

            hostRecCodigo = sampleId.substring(ParametrosGerais.getDigitosTuboRequisicao());

            hostQuery = true;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Biossays 240 Plus");
        }
    }

    /**
     * Turns each queued record into ASTM frames. StringUtil.dividir cuts the text into pieces of
     * 300. Each piece gets the next frame number, ETB (char 23) when more pieces follow or ETX
     * (char 3) on the last, a mod-256 checksum over number, text and terminator, and the start and
     * end markers. rawList is emptied as it is consumed, and numbering restarts from frame_num 0
     * on each call. A null list or an exception gives an empty list.
     */
    @Override
    public MemoryList<String> makeFrames(MemoryList<String> rawList) throws Exception {
        try {
            MemoryList<String> newList = new MemoryList<>();
            frame_num = 0;
            if (rawList != null) {
                while (!rawList.isEmpty() && rawList.size() > 0) {
                    String[] slices = StringUtil.dividir(rawList.remove(0), 300);
                    for (int j = 0; j < slices.length; j++) {
                        StringBuilder temp = new StringBuilder(String.valueOf(nextFrameNum()));
                        temp.append(slices[j]);
                        temp.append(j < slices.length - 1 ? String.valueOf((char) 23) : String.valueOf((char) 3));
                        temp.append(Checksum.getChecksumMod256(temp.toString()));
                        temp = new StringBuilder(getMsgStart()).append(temp);
                        temp.append(getMsgEnd());
                        newList.add(temp.toString());
                    }
                }
                return newList;
            } else {
                return new MemoryList<>();
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "Erro ao recuperar lista de frames");
            return new MemoryList<>();
        }

    }

    /**
     * Takes the received text up to CR from the port and runs parse. It answers NAK (char 21) when
     * parse returns a text starting with "Erro", and ACK (char 6) otherwise, since parse returns
     * "" on success. While still receiving it then waits for the next frame, also when no text was
     * taken.
     */
    @Override
    public void dataChanged() {
        try {
            String message = getPortaCOM().removeInputString(String.valueOf((char) 13));
            if (!message.equals("")) {
                String retorno = parse(message);
                getPortaCOM().write(retorno.startsWith("Erro") ? String.valueOf((char) 21) : String.valueOf((char) 6));
                if (isRX()) {
                    aguardarProximoFrame();
                }
            } else if (isRX()) aguardarProximoFrame();
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: evento de dados recebidos");
            fireMensagemEnviada(new StringBuilder("Erro ao receber dados do equipamento: ").append(ex.getMessage()).toString(), 1, 5000);
            try {
                // A failure in Conexao.anulaSQL is reported with the original exception's message
                // again.
                Conexao.anulaSQL();
            } catch (SQLException ex1) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: evento de dados recebidos");
                fireMensagemEnviada(new StringBuilder("Erro ao receber dados do equipamento: ").append(ex.getMessage()).toString(), 1, 5000);
            }
        }
    }

    /**
     * Validates and reassembles one received frame. After checkCRC passes, the text is split on CR
     * and buffered in rx_list. An intermediate frame stops there; a final frame flushes the buffer
     * to recordParser, calls Conexao.arquivaSQL and schedules a table refresh. Returns "" on
     * success or an "Erro" text that makes dataChanged send NAK.
     */
    @Override
    public String parse(String message) {
        try {
            String checksum = null;
            String termination = null;
            Integer stxIndex = getMsgStart(message);

            // Rejects text with no record letter in its first three characters, or of five
            // characters or fewer.
            if ((stxIndex < 0) || (message.length() <= 5)) {
                return "Erro no bloco enviado pelo equipamento";
            }

            if (stxIndex >= 0) {
                message = message.substring(stxIndex);
            } else if (stxIndex < 0) {
                return "Erro no bloco enviado pelo equipamento";
            }

            // Example: for 1H|x followed by ETX and two checksum digits, the text is cut to start
            // at H, the two digits become checksum, ETX becomes termination, and message keeps H|x
            // plus ETX for checkCRC.
            checksum = message.substring(message.length() - 2);
            termination = message.substring(message.length() - 3, message.length() - 2);

            // The terminator stays in message, so the last piece stored below ends with it.
            message = message.substring(0, message.length() - 2);

            if (checkCRC(message, checksum)) {

                // Joins the continuation of an intermediate frame to the previously received record
                if (this.middleFrame && !rx_list.isEmpty() && rx_list.getUltimoInserido() < rx_list.size()) {

                    String last2 = rx_list.get(rx_list.getUltimoInserido());
                    message = last2.substring(0, last2.length() - 1) + message;
                    rx_list.remove(rx_list.getUltimoInserido());
                }
                this.middleFrame = false;

                // Pieces of one character or less are dropped, such as a lone terminator left
                // after the final CR.
                if (message.contains(String.valueOf((char) 13))) {
                    String[] tmp = message.split(String.format("[%s]", (char) 13));
                    for (String s : tmp) {
                        if (s.length() > 1) {
                            rx_list.add(s);
                        }
                    }
                } else {
                    rx_list.add(message);
                }
                // Intermediate frame: returns "" so dataChanged acknowledges, and middleFrame
                // makes the next frame join the text buffered here.
                if (termination.equalsIgnoreCase(getMiddleFrameEnd())) {
                    this.middleFrame = true;

                    return "";
                } else {
                    // A copy is fed to recordParser.recordFound in arrival order, skipping pieces
                    // of one character, before rx_list is cleared.
                    ArrayList<String> buffer = new ArrayList<String>(rx_list);
                    while (!buffer.isEmpty()) {
                        String buf = buffer.remove(0);
                        if (buf.length() > 1) {
                            recordParser.recordFound(buf);
                        }
                    }
                    rx_list.clear();

                    // Conexao.arquivaSQL runs once per completed message, after every record in it
                    // went through recordFound.
                    Conexao.arquivaSQL();

                    RefreshTimer.waitAndRefresh(this, TIME_TO_REFRESH);
                    return "";
                }

            }

            // A CRC mismatch drops everything buffered, including earlier intermediate pieces, and
            // the error text makes dataChanged send NAK.
            rx_list.clear();
            return "Erro ao receber bloco de dados: CRC incompatível!";

        } catch (Exception ex) {
            // Any exception also stops the timer and returns the listener to idle, with a
            // different text when Conexao.anulaSQL itself fails.
            ex.printStackTrace();
            ErrorLogger.mostraMensagem(null, ex.toString(), ex.getStackTrace(), "AbstractASTMInterfaceamento: parse");
            rx_list.clear();
            interromperTimer();
            setIdle();
            try {
                Conexao.anulaSQL();
                return "Erro ao analisar dados recebidos do equipamento.";
            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AbstractASTMInterfaceamento: exceção SQL em parse");
                return "Erro ao analisar dados recebidos do equipamento. Podem haver dados inconsistentes no BD.";
            }
        }

    }

    /**
     * Runs the parent's end-of-transmission handling first; only when a query was recorded does it
     * then build the reply.
     */
    @Override
    protected void tratarEndOfTX() throws Exception {
        super.tratarEndOfTX();

        if (hostQuery) {
            responseHostQuery();
        }
    }

    // Position of the record type letter when it appears within the first three characters, or -1
    public Integer getMsgStart(String message) {
        // Letters are tried in the fixed order H, Q, O, P, L, R, and indexOf finds the first
        // occurrence: STX, 1, H gives 2, while an H first seen at index 4 makes the later letters
        // be tried.
        Integer posicao = -1;
        if ((message.contains("H")) && (message.indexOf("H") < 3)) {
            posicao = message.indexOf("H");
        } else if (message.contains("Q") && (message.indexOf("Q") < 3)) {
            posicao = message.indexOf("Q");
        } else if (message.contains("O") && (message.indexOf("O") < 3)) {
            posicao = message.indexOf("O");
        } else if (message.contains("P") && (message.indexOf("P") < 3)) {
            posicao = message.indexOf("P");
        } else if ((message.contains("L")) && (message.indexOf("L") < 3)) {
            posicao = message.indexOf("L");
        } else if ((message.contains("R")) && (message.indexOf("R") < 3)) {
            posicao = message.indexOf("R");
        }
        return posicao;
    }

    /**
     * Builds the reply for the recorded query from tab rows, trying ABA_NAOENVIADOS (tab 0), then
     * ABA_PENDENTES (tab 1), then ABA_PRONTOS (tab 2). The first tab that holds the sample
     * supplies the exams and patient columns; if none does, enviarRequisicaoSemExame sends an
     * order-less reply. Any exception is logged and clears hostQuery.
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
            String pacExames = null;
            String acao = "A";

            // If any host code is missing it returns without sending and leaves hostQuery as it
            // was.
            if (Funcoes.textoVazio(filCodigo) || Funcoes.textoVazio(reqCodigo) || Funcoes.textoVazio(recCodigo)) {
                return;
            }
            Object req[] = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_NAOENVIADOS);
            PanelAbaAbstrata aba = equipamento.getTab(0);

            if (req != null) {
                pacExames = (String) req[aba.getColIndice("Exame")];
            }
            if (req == null) {
                req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);
                aba = equipamento.getTab(1);
                if (Funcoes.textoVazio(pacExames) && (req != null) && (aba != null)) {
                    pacExames = (String) req[aba.getColIndice("Exame")];
                }

                // For the pending tab the Exame column of every row from getTodasRequisicaoAba is
                // appended, space-separated, and the ends are trimmed.
                if (req != null) {

                    pacExames += " ";
                    List<Object[]> reqs = getTodasRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);
                    for (Object[] r : reqs) {
                        pacExames += ((String) r[aba.getColIndice("Exame")]) + " ";
                    }

                    pacExames = pacExames.trim();
                }
            }
            if (req == null) {
                req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PRONTOS);
                // From the ready tab only rows whose Sit column parses to 3, 4, 5 or 6 contribute;
                // a non-numeric Sit throws NumberFormatException and ends in the catch. When no
                // row qualifies req becomes null and the order-less reply is sent.
                if (req != null) {
                    aba = equipamento.getTab(2);
                    pacExames = "";
                    if (req != null) {

                        List<Object[]> reqs = getTodasRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PRONTOS);
                        for (Object[] r : reqs) {
                            if ((Integer.parseInt((String) r[aba.getColIndice("Sit")]) > 2) && (Integer.parseInt((String) r[aba.getColIndice("Sit")]) < 7)) {
                                pacExames += ((String) r[aba.getColIndice("Exame")]) + " ";
                            }
                        }
                        pacExames = pacExames.trim();
                    }
                    if (Funcoes.textoVazio(pacExames)) {
                        req = null;
                    }
                }

            }

            // The host codes are cleared before sending; the local copies carry them into the
            // calls below.
            hostFilCodigo = null;
            hostReqCodigo = null;
            hostRecCodigo = null;
            if (req != null) {

                // Each column is read only when the tab reports a non-negative index for that
                // title, otherwise the value stays null; age, priority and rack position are not
                // taken from the tab.
                pacNome = (aba.getColIndice("Paciente") >= 0) ? (String) req[aba.getColIndice("Paciente")] : null;
                pacSexo = (aba.getColIndice("S") >= 0) ? (String) req[aba.getColIndice("S")] : null;
                data = (aba.getColIndice("Data") >= 0) ? (String) req[aba.getColIndice("Data")] : null;
                hora = (aba.getColIndice("Hora") >= 0) ? (String) req[aba.getColIndice("Hora")] : null;
                intCodigo = (aba.getColIndice("Interface") >= 0) ? (String) req[aba.getColIndice("Interface")] : null;
                mcoCodigo = (aba.getColIndice("Cód. Mat.") >= 0) ? (String) req[aba.getColIndice("Cód. Mat.")] : null;

                // This call passes no parameter map, so it binds to an inherited 14-argument
                // overload rather than directly to the 15-argument override above; action "A" is
                // passed.
                enviarRequisicao(pacNome, pacSexo, pacIdade, data, hora, "", prioridade, filCodigo, intCodigo, reqCodigo, mcoCodigo, recCodigo, pacExames, acao);
            } else {
                enviarRequisicaoSemExame(filCodigo, reqCodigo);
            }

        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Smart Prime: Host Query Response");
            hostQuery = false;
        }

    }

    /**
     * Sends empty patient and order records, with no sample code and no test, when the queried
     * sample has no exams. Records are appended to tx_list after whatever it holds, framed by
     * makeFrames, and the exchange opens with ENQ. Errors are logged and Conexao.anulaSQL is
     * called.
     */
    private void enviarRequisicaoSemExame(String filCodigo, String reqCodigo) {
        try {
            // Null lists are created here; existing lists are not cleared.
            if (tx_list == null) {
                tx_list = new MemoryList<String>();
            }

            if (rx_list == null) {
                rx_list = new MemoryList<String>();
            }
            // The header comes from ASTMStandard with host and instrument names and versions, not
            // from this class's getDefaultHeaderRecord.
            tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION,
                    null, INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION));

            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o cabeÇalho de envio");
            }

            StringBuilder patientId = new StringBuilder();
            patientId.append(filCodigo).append(reqCodigo);
            tx_list.add(getPatientRecord(1, "", ""));
            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o paciente de envio");
            }

            tx_list.add(getOrderRecord(1, "", null, "R"));
            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o paciente de envio");
            }

            tx_list.add(getTerminationRecord());
            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o rodapé de envio");
            }

            // makeFrames empties the raw list and returns a new one, so tx_list is replaced by the
            // framed list.
            tx_list = makeFrames(tx_list);

            // Rewind, timer and counter are set up before ENQ, in the same order as in
            // enviarRequisicao.
            tx_list.resetUltimoLido();

            setTX(TIME_TX);
            tx_counter = 0;

            getPortaCOM().write(String.valueOf((char) 5));
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AbstractASTMInterfaceamento: envio de requisição");
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: exceção em envio de requisição");
            }
        }
    }

    /**
     * Closes an exchange. With all request fields set and the last queued item read, it updates
     * each exam's situation and reports success. Both branches stop the timer, clear the request
     * data, refresh the tables and go idle, and hostQuery is reset. EOT (char 4) is written when
     * the request fields are incomplete, or when they are complete and a query was pending.
     */
    @Override
    protected void encerrarTransmissao() throws Exception {

        if (!Funcoes.textoVazio(req_codigo) && !Funcoes.textoVazio(pac_exames) && !Funcoes.textoVazio(rec_codigo) && !Funcoes.textoVazio(fil_codigo) && !Funcoes.textoVazio(mco_codigo)) {
            // getUltimoLido equal to size - 1 means the final queued item has been read; otherwise
            // situations are left untouched, but the rest of the close still runs.
            if (tx_list.getUltimoLido() == tx_list.size() - 1) {
                Statement st = Conexao.getStatement();
                if (exames != null) {

                    // Situation rule used throughout: 1 when the current value is below 2,
                    // otherwise 3; 0 or 1 give 1, while 2 or 5 give 3.
                    for (int i = 0; i < exames.length; i++) {
                        // Curve branch, needing a parent tube, the curva flag and child exams.
                        // Each child's situation is updated on the parent tube and on this tube.
                        // The exam on the parent tube is updated only when
                        // BDUtil.isGrupoInteiroPendente holds.
                        if (!Funcoes.textoVazio(rec_tuboPai) && curva && !examesFilho.isEmpty()) {
                            for (String exame : examesFilho) {
                                int situacao = BDUtil.getDesmSituacao(fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_tuboPai, exame, mco_codigo);
                                BDUtil.setExmSituacaoFilho(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, exame, mco_codigo, rec_tuboPai, situacao < 2 ? 1 : 3);
                                situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exame, mco_codigo, rec_codigo);
                                atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exame, mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
                            }
                            int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
                            if (BDUtil.isGrupoInteiroPendente(fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_tuboPai)) {
                                atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_tuboPai, exames[i], mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
                            }
                        } else {
                            // Without the curve conditions but with child exams, the exam and all
                            // its children on this tube take the same new situation.
                            if (!examesFilho.isEmpty()) {
                                int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
                                atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
                                BDUtil.setExmSituacaoTodosFilhos(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo, situacao < 2 ? 1 : 3);
                            } else {
                                int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
                                atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
                            }
                        }
                    }

                    Conexao.arquivaSQL();

                    // ultima_acao "C" selects the "excluido(s)" wording, any other value
                    // "enviado(s)".
                    String acao = (ultima_acao.equals("C")) ? "excluido(s)" : "enviado(s)";
                    fireMensagemEnviada(new StringBuilder("Exame(s) ").append(acao).append(" com sucesso para ").append(pac_nome).toString(), 0, 10000);
                } else {
                    fireMensagemEnviada(new StringBuilder("Nenhum exame localizado para encerrar para ").append(pac_nome).toString(), 0, 10000);
                }
                Conexao.fecharStatement(st);
            }
            interromperTimer();
            if (hostQuery) {
                getPortaCOM().write(String.valueOf((char) 4));
            }
            // Only action "N" fires firePacienteEnviado.
            if (ultima_acao.equals("N"))
            {
                firePacienteEnviado(req_codigo, pac_nome, pac_sexo, req_idade, req_data, req_hora, pac_exames);
            }

            limpaDadosRequisicao();
            fireAtualizarTabela();
            fireAtualizarTabela(0);
            setIdle();
        } else {
            interromperTimer();
            getPortaCOM().write(String.valueOf((char) 4));
            limpaDadosRequisicao();
            fireAtualizarTabela();
            fireAtualizarTabela(0);
            setIdle();
        }
        // Reset in both branches, so orders are sent again only after a new query.
        hostQuery = false;
    }

    /**
     * Test helper: a four-option dialog picks a simulated query, an ACK, a result upload or an
     * EOT; closing the dialog returns -1 and does nothing.
     */
    @Override
    public void teste() {
        int op = JOptionPane.showOptionDialog(null, "Opção", "Tipo teste", 0, 0, null, new String[]{"Query", "ACK", "Resultado", "EOT"}, null);
        if (op == 0) {
            String idAmostra = JOptionPane.showInputDialog(null, "Informe o Id da amostra?", "010005588801");
            testeQuery(idAmostra);
        } else if (op == 1) {
            handShakeCharReceived((char) 6);
        } else if (op == 2) {
            testeResultado("");
        } else if (op == 3) {
            handShakeCharReceived((char) 4);
        }

    }

    /**
     * Hands the port, in order, ACK, STX, ACK, a header, a query record for a fixed sample code, a
     * termination record, ETX and EOT, each through read with its own length.
     */
    private void testeQuery(String idAmostra) {
        getPortaCOM().read(String.valueOf((char) 6), String.valueOf((char) 6).length());
        getPortaCOM().read(String.valueOf((char) 2), String.valueOf((char) 2).length());
        getPortaCOM().read(String.valueOf((char) 6), String.valueOf((char) 6).length());

        String HTDHeader = "H|\\^&||PSWD|BIOSSAYS 240 Plus[SP]User|||||Lis||P|E1394-97|20200107" + String.valueOf((char) 13);
        getPortaCOM().read(HTDHeader, HTDHeader.length());

        String QEntity = "Q|1|^010005588817||ALL||||||||O" + String.valueOf((char) 13);
        getPortaCOM().read(QEntity, QEntity.length());
        String LEntity = "L|1|N" + String.valueOf((char) 13);
        getPortaCOM().read(LEntity, LEntity.length());

        getPortaCOM().read(String.valueOf((char) 3), String.valueOf((char) 3).length());

        getPortaCOM().read(String.valueOf((char) 4), String.valueOf((char) 4).length());
    }

    /**
     * Feeds two result sessions through the port, each string written with bracketed names and
     * passed through equipamento.arruma. The first carries an order with five tests and five
     * results, the second an order with two tests and two results, spread over several read calls.
     */
    private void testeResultado(String idAmostra) {

        StringBuilder buf = new StringBuilder();
        getPortaCOM().read(String.valueOf((char) 2), String.valueOf((char) 2).length());

        String HTDHeader = equipamento.arruma("H|\\^&||PSWD|Biossays 240 Plus[SP]User|||||EVTEVEX||P|E1394-97|20200108[CR]");
        buf.append(HTDHeader);
        getPortaCOM().read(buf.toString(), buf.toString().length());
        buf.delete(0, buf.length());

        String QEntity = equipamento.arruma("O|1|010005588817||^^^TSH\\^^^FT4\\^^^PSA\\^^^Vit[SP]B12\\^^^25-OH[SP]Vit[SP]D[CR]");
        buf.append(QEntity);
        getPortaCOM().read(buf.toString(), buf.toString().length());
        buf.delete(0, buf.length());

        String RTD = equipamento.arruma("R|1|^^^TSH|5.171|uIU/mL|0.3[SP]to[SP]4.5|H||||||20200120124052[CR]");
        buf.append(RTD);
        RTD = equipamento.arruma("R|2|^^^FT4|1.318|ng/mL|0.89[SP]to[SP]1.72|N||||||20200120123846[CR]");
        buf.append(RTD);
        buf.append(equipamento.arruma("[ACK]"));
        getPortaCOM().read(buf.toString(), buf.toString().length());
        buf.delete(0, buf.length());

        RTD = equipamento.arruma("R|3|^^^PSA|0.337|ng/mL|0[SP]to[SP]4|N||||||20200120124258[CR]");
        buf.append(RTD);
        RTD = equipamento.arruma("R|4|^^^Vit[SP]B12|214.1|pg/ml|200[SP]to[SP]1100|N||||||20200120124504[CR]");
        buf.append(RTD);
        RTD = equipamento.arruma("R|5|^^^25-OH[SP]Vit[SP]D|25.19|ng/mL|30[SP]to[SP]100|L||||||20200120124710[CR]");
        buf.append(RTD);

        String LEntity = equipamento.arruma("L|1|N[CR][ACK][ETX]");
        buf.append(LEntity);

        buf.append(equipamento.arruma("[ETX][EOT]"));
        getPortaCOM().read(buf.toString(), buf.toString().length());

        getPortaCOM().read(String.valueOf((char) 2), String.valueOf((char) 2).length());

        HTDHeader = equipamento.arruma("H|\\^&||PSWD|Biossays 240 Plus[SP]User|||||EVTEVEX||P|E1394-97|20200108[CR]");
        buf.append(HTDHeader);
        getPortaCOM().read(buf.toString(), buf.toString().length());
        buf.delete(0, buf.length());

        QEntity = equipamento.arruma("O|1|010005588817||^^^TSH\\^^^25-OH[SP]Vit[SP]D[CR]");
        buf.append(QEntity);
        getPortaCOM().read(buf.toString(), buf.toString().length());
        buf.delete(0, buf.length());

        RTD = equipamento.arruma("R|1|^^^TSH|7.171|uIU/mL|0.3[SP]to[SP]4.5|H||||||20200120124052[CR]");
        buf.append(RTD);
        buf.append(equipamento.arruma("[ACK]"));
        getPortaCOM().read(buf.toString(), buf.toString().length());
        buf.delete(0, buf.length());

        RTD = equipamento.arruma("R|2|^^^25-OH[SP]Vit[SP]D|55.19|ng/mL|30[SP]to[SP]100|L||||||20200120124710[CR]");
        buf.append(RTD);

        LEntity = equipamento.arruma("L|1|N[CR][ACK][ETX]");
        buf.append(LEntity);

        buf.append(equipamento.arruma("[ETX][EOT]"));
        getPortaCOM().read(buf.toString(), buf.toString().length());

    }


    /**
     * Formats the current date as yyyyMMdd, eight digits with no time of day, in the JVM's default
     * time zone; a new SimpleDateFormat is made on each call, so no formatter instance is shared
     * between callers.
     */
    public static String getCurrentMoment() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        return dateFormat.format(new Date(System.currentTimeMillis()));
    }

}
