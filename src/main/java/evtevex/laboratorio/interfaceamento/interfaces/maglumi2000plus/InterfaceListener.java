/*
 * Connects the laboratory system to an analyzer through ASTM-style records over a socket port.
 * Outgoing work is staged in tx_list and started with ENQ. enviarRequisicao puts the header,
 * patient, order and termination records into one block. enviarRequisicaoSemExame frames each
 * record separately through makeFrames. Incoming data flows from dataChanged to parse, which
 * checks the checksum, rejoins records split across frames, passes each record to the RecordParser
 * and commits. A host query flows in three steps: responderRequest splits the sample id into the
 * host* fields, tratarEndOfTX calls responseHostQuery, and encerrarTransmissao records exam
 * situations and resets hostQuery.
 */
package evtevex.laboratorio.interfaceamento.interfaces.maglumi2000plus;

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
import evtevex.laboratorio.interfaceamento.util.TestesInterface;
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

public class InterfaceListener extends InterfaceASTMListener {

    /**
     * Raised by responderRequest and cleared at the end of encerrarTransmissao or when
     * responseHostQuery fails. While raised, tratarEndOfTX answers the query, and
     * encerrarTransmissao writes EOT itself.
     */
    protected boolean hostQuery = false;
    /**
     * Branch, request and tube parts of the last queried sample id. responderRequest sets them,
     * and responseHostQuery reads them and then nulls all three.
     */
    protected String hostFilCodigo = null;
    protected String hostReqCodigo = null;
    protected String hostRecCodigo = null;

    /**
     * Links the parser back to this listener before installing it in the base class, so that
     * records found by the parser reach this instance.
     */
    public InterfaceListener() {
        RecordParser recordMaglumi2000Plus = new RecordParser();
        recordMaglumi2000Plus.setInterfaceASTMListener(this);
        super.setASTMRecordParser(recordMaglumi2000Plus);
    }

    /**
     * No error codes are translated, so every code gives null.
     */
    @Override
    public String getErroTraduzido(String erro) {
        return null;
    }

    /**
     * Byte writing is switched on before the base class stores the port. A port that is not a
     * PortaSocketServer fails the cast and is never stored.
     */
    @Override
    public void setPortaCOM(AbstractPort portaCOM) {
        ((PortaSocketServer) portaCOM).setEscreverEmBytes(true);
        super.setPortaCOM(portaCOM);
    }

    /**
     * Stores the request in the shared fields that encerrarTransmissao reads later. Builds one
     * block with a header, a patient, one order per exam and a termination record, queues it
     * between the message start and ETX, and opens the exchange with ENQ. Returns a status text;
     * failures are logged, the SQL work is undone with Conexao.anulaSQL, and the returned text
     * begins with "Erro".
     */
    @Override
    public String enviarRequisicao(String pacNome, String pacSexo, String pacIdade, String data, String hora,
            String rackposition, String prioridade, String filCodigo, String intCodigo, String reqCodigo,
            String mcoCodigo, String recCodigo, String pacExames, String acao, HashMap<String, String> mapaParametros) {
        try {
            // Both lists are emptied so that no frames from an earlier exchange are sent or parsed
            // with this one.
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
            // Exams are separated by single spaces. With "TSH T4" there are two entries, and
            // encerrarTransmissao walks the same array.
            exames = pacExames.split(" ");
            ultima_acao = acao;
            curva = false;
            // These fields are reset on every call, so curve data from an earlier request cannot
            // affect this request's situation updates.
            rec_tuboPai = "";
            examesFilho = new LinkedList<String>();

            ExameMaterial alternativos[] = null;
            Map<String, List<ExameMaterial>> alternativosCurva = null;

            // The accent-stripped, trimmed name is what goes into the patient record.
            String shortName = StringUtil.removerAcentos(pacNome.trim());

            // codigo is the padded branch, then the request, then the padded tube. sampleId omits
            // the tube so that curve orders can append their own tube.
            filCodigo = StringUtil.preencheString(filCodigo, ParametrosGerais.getDigitosTuboFilial(), '0', 1);
            StringBuilder codigo = new StringBuilder(filCodigo).append(reqCodigo);
            StringBuilder sampleId = new StringBuilder(filCodigo).append(reqCodigo);
            recCodigo = StringUtil.preencheString(recCodigo, ParametrosGerais.getDigitosTuboTubo(), '0', 1);
            codigo.append(recCodigo);

            Statement st = Conexao.getStatement();

            StringBuilder buf = new StringBuilder();
            ExameMaterial exaLista[] = ExamesUtil.anexarCodigoMaterial(exames, mcoCodigo);
            String tipoAmostra = "";

            List<ExameMaterial> exaListaCurva = new ArrayList<ExameMaterial>();

            // Curve exams are moved into exaListaCurva. The remaining exams are split into
            // components, mapped to alternatives and deduplicated. Each non-null alternative later
            // becomes one order.
            exaLista = ExamesUtil.separaExamesCurva(filCodigo, intCodigo, mcoCodigo, exaLista, exaListaCurva);
            if (exaLista != null) {
                exaLista = ExamesUtil.desmembrarExames(st, filCodigo, intCodigo, exaLista);
                alternativos = ExamesUtil.getAlternativos(st, filCodigo, intCodigo, exaLista);
                alternativos = ExamesUtil.removeDuplicados(alternativos);
                
            }

            if (!exaListaCurva.isEmpty()) {
                List<String> exameCurva = new ArrayList<String>();
                for (ExameMaterial exameMaterial : exaListaCurva) {
                    exameCurva.add(exameMaterial.getNomeExame());
                }
                // rec_tuboPai was reset to "" above, so the parent tube is always looked up from
                // the first curve exam.
                if (Funcoes.textoVazio(rec_tuboPai)) {
                    rec_tuboPai = BDUtil.getExameDesmembradoTuboPai(filCodigo, reqCodigo, recCodigo, intCodigo, exameCurva.get(0), mcoCodigo);
                }
                // Integer.parseInt drops the tube's leading zeros: "01" is passed as "1". A
                // non-numeric tube throws and ends in the catch block below.
                alternativosCurva = ExamesUtil.getAlternativosCurva(filCodigo, intCodigo, reqCodigo, mcoCodigo, String.valueOf(Integer.parseInt(recCodigo)), st, exaListaCurva, rec_tuboPai, true, examesFilho);
            }
            // The statement is closed before the message is built; every later step works only on
            // strings.
            Conexao.fecharStatement(st);

            // The message start, the whole record block and ETX are queued as three entries. These
            // records are not framed through makeFrames here.
            tx_list.add(getMsgStart());
            buf.append(getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION, null, INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION, "1394-97"));

            StringBuilder patientId = new StringBuilder();
            patientId.append(filCodigo).append(reqCodigo);
            Date dataNasc = BDUtil.getDataNacimentoPaciente(filCodigo, reqCodigo);
            // Only "M" or "F", in either case, pass through. Null, empty or any other value is
            // sent as "U".
            String sex = "U";
            if (!Funcoes.textoVazio(pacSexo) && pacSexo.equalsIgnoreCase("M")) {
                sex = "M";
            } else if (!Funcoes.textoVazio(pacSexo) && pacSexo.equalsIgnoreCase("F")) {
                sex = "F";
            }
            buf.append(getPatientRecord(1, patientId.toString(), shortName, sex, dataNasc));

            // seq is shared by regular and curve orders. With two regular orders, the first curve
            // order gets sequence 3.
            int seq = 0;
            if (alternativos != null) {
                for (int i = 0; i < alternativos.length; i++) {
                    if (alternativos[i] != null) {
                        seq++;
                        buf.append(getOrderRecord(seq, codigo.toString(), "", "", codigo.toString(), alternativos[i], "R", tipoAmostra, (hostQuery ? "Q" : "O")));
                    }
                }
            }

            // curve is set only when curve orders exist; encerrarTransmissao uses it to choose the
            // parent-tube update path.
            if (alternativosCurva != null && alternativosCurva.size() > 0) {
                String cod = sampleId.toString();
                curva = true;
                // The per-tube id is rebuilt from the base id for each map key. The tube key is
                // zero-filled to the configured tube width.
                for (String key : alternativosCurva.keySet()) {
                    sampleId.setLength(0);
                    sampleId.append(cod);
                    String tubo = Funcoes.preencheZero(key, ParametrosGerais.getDigitosTuboTubo());
                    for (ExameMaterial exameMaterial : alternativosCurva.get(key)) {
                        seq++;
                        buf.append(getOrderRecord(seq, codigo.toString(), "", "", sampleId.append(tubo).toString(), exameMaterial, "R", tipoAmostra, (hostQuery ? "Q" : "O")));
                    }
                }
            }

            // The termination record closes the block after every order.
            buf.append(getTerminationRecord());

            tx_list.add(buf.toString());
            tx_list.add(String.valueOf((char) ASTM_CONST_ETX));
            // resetUltimoLido rewinds the read position. encerrarTransmissao compares that
            // position with the list size to decide whether everything was sent.
            tx_list.resetUltimoLido();

            setTX(TIME_TX);

            tx_counter = 0;
            // ENQ only opens the exchange. The queued entries are not written here, and tx_counter
            // starts again from zero.
            getPortaCOM().write(String.valueOf((char) ASTM_CONST_ENQ));
            return "Enviando requisição de " + pacNome;
        } catch (Exception e) {
            // Whatever SQL work began in this call is undone with Conexao.anulaSQL after the error
            // is logged.
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            }
            return "Erro ao enviar exames: " + e.toString();
        }
    }


    /**
     * With delimiters "\^&", a null password and a null sender, the result is
     * "H|\^&||PSWD|Maglumi|||||||P|1394-97|", then today's yyyyMMdd date and CR. The control,
     * receiver and receiver-system arguments do not appear in the output.
     */
    public String getDefaultHeaderRecord(String delimiters, String password, String senderIdName, String senderIdSystem, String control, String receiverIdName, String receiverIdSystem, String versionNumber) {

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
        headerRecord.append('\r');
        
        return headerRecord.toString();
    }

    /**
     * The result is always "L|1|N" followed by CR.
     */
    private String getTerminationRecord() {
        StringBuilder terminationRecord = new StringBuilder("L|1|N");
        terminationRecord.append('\r');
        return terminationRecord.toString();
    }

    /**
     * Produces "O|seq|sampleId||^^^exam|priority" plus CR. With seq 1 and exam TSH the result is
     * "O|1|<id>||^^^TSH|R". An empty sampleId sends codBarra instead. A null exam leaves the test
     * field empty, which is how a query is answered with no test.
     */
    private String getOrderRecord(int orderSequence, String sampleId, String sampleTray, String samplePos, String codBarra, ExameMaterial alternativos, String prioridade, String tipoAmostra, String reportType) {
        StringBuilder orderRecord = new StringBuilder("O|");
        orderRecord.append(orderSequence).append("|");
        orderRecord.append(Funcoes.textoVazio(sampleId) ? codBarra : sampleId).append("||");
        if (alternativos != null) {
            orderRecord.append("^^^");
            orderRecord.append(alternativos.getNomeExame());
        }
        orderRecord.append("|");
        orderRecord.append(prioridade);
        orderRecord.append('\r');
        return orderRecord.toString();
    }


    /**
     * Writes the name in field 6 and the sex in field 9. Name "ANA" and sex "F" give
     * "P|1||||ANA|||F" followed by CR.
     */
    private String getPatientRecord(int patientSequence, String patientId, String pacNome, String pacSexo, Date dataNasc) {
        StringBuilder pacienteRecord = new StringBuilder("P|");
        pacienteRecord.append(patientSequence).append("||");
        pacienteRecord.append("||");
        pacienteRecord.append(pacNome).append("|||");
        pacienteRecord.append(pacSexo).append(String.valueOf('\r'));
        return pacienteRecord.toString();
    }
    
    
    /**
     * Validates the sample id from the query's starting range and splits it for responseHostQuery.
     * The id is checked before any split, and nothing is sent from here.
     */
    @Override
    public void responderRequest(String startingRange, String endingRange, String testId) {
        try {
            // The first character is dropped, so "^010051439101" becomes "010051439101". A null or
            // empty range throws and is only logged.
            String sampleId = startingRange.substring(1).trim();
            // The flag is raised before validation. A rejected id still leads to
            // responseHostQuery, which returns early when any code is empty.
            hostQuery = true;
            if (Funcoes.textoVazio(sampleId)) {
                fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão %s ", sampleId));
                return;
            }
            // The length must equal branch, request and tube widths together. With widths 2, 8 and
            // 2, a 12-character id splits into "01", "00514391" and "01".
            if (sampleId.trim().length() != ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo()) {
                fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão %s ", sampleId));
                return;
            }

            hostFilCodigo = sampleId.substring(0, ParametrosGerais.getDigitosTuboFilial());
            sampleId = sampleId.substring(ParametrosGerais.getDigitosTuboFilial());
            hostReqCodigo = sampleId.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
            hostRecCodigo = sampleId.substring(ParametrosGerais.getDigitosTuboRequisicao());
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Smart prime: Host Query Response");
        }
    }

    /**
     * Consumes rawList: every entry is removed from it. Each entry is divided into 300-character
     * slices, and every slice becomes its own frame. A null list gives an empty list.
     */
    @Override
    public MemoryList<String> makeFrames(MemoryList<String> rawList) throws Exception {
        try {
            MemoryList<String> newList = new MemoryList<String>();
            // Frame numbering restarts for every call, so the first frame gets nextFrameNum's
            // first value.
            frame_num = 0;
            if (rawList != null) {
                while (!rawList.isEmpty() && rawList.size() > 0) {
                    String[] slices = StringUtil.dividir(rawList.remove(0), 300);
                    int size = slices.length;
                    for (int j = 0; j < size; j++) {
                        StringBuilder temp = new StringBuilder(String.valueOf(nextFrameNum()));
                        temp.append(slices[j]);
                        // Every slice but the last of an entry ends with ETB, and the last ends
                        // with ETX. An entry cut into three slices yields ETB, ETB, ETX.
                        temp.append(j < size - 1 ? String.valueOf((char) ASTM_CONST_ETB) : String.valueOf((char) ASTM_CONST_ETX));
                        // The mod-256 checksum covers the frame number, the text and the ETB or
                        // ETX. The start and end markers are added around it afterwards, so they
                        // are outside the checksum.
                        temp.append(Checksum.getChecksumMod256(temp.toString()));
                        temp = new StringBuilder(getMsgStart()).append(temp);
                        temp.append(getMsgEnd());
                        newList.add(temp.toString());
                    }
                }
                return newList;
            } else {
                return new MemoryList<String>();
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "Erro ao recuperar lista de frames (size:" + rawList.size() + ")");
            return new MemoryList<String>();
        }
    }
    
    @Override
    public void dataChanged() {
        try {
            // Input is taken from the port with CR as the separator; an empty result means no
            // complete frame is available yet.
            String message = getPortaCOM().removeInputString(String.valueOf('\r'));
            if (!message.equals("")) {
                String retorno = parse(message);
                // Any parse result that begins with "Erro" is answered with NACK; all others get
                // ACK. That includes "" from an intermediate frame.
                getPortaCOM().write(retorno.startsWith("Erro") ? String.valueOf((char) ASTM_CONST_NACK) : String.valueOf((char) ASTM_CONST_ACK));
                // While still receiving, the wait for the next frame is re-armed in both branches.
                if (isRX()) {
                    aguardarProximoFrame();
                }
            } else if (isRX()) {
                aguardarProximoFrame();
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: evento de dados recebidos");
            fireMensagemEnviada("Erro ao receber dados do equipamento: " + ex.getMessage(), 1, 5 * 1000);
            // The rollback's own SQL failure is ignored because the error has already been shown.
            try {
                Conexao.anulaSQL();
            } catch (SQLException e) {
            }
        }
    }

    /**
     * Returns "" on success or for an intermediate frame, and error text otherwise; dataChanged
     * turns the result into ACK or NACK. On a bad checksum or an exception, rx_list is emptied so
     * that partial records are not dispatched later.
     */
    @Override
    public String parse(String message) {
        try {
            String checksum = null;
            String termination = null;
            // A frame such as STX, "1", "H|..." gives index 2. The cut then removes the STX and
            // the frame number.
            int stxIndex = getMsgStart(message);
            if (stxIndex < 0 || message.length() <= 5 ) {
                return "Erro no bloco enviado pelo equipamento";
            } else {
                if (stxIndex >= 0) {
                    message = message.substring(stxIndex);
                } else if (stxIndex < 0) {
                    return "Erro no bloco enviado pelo equipamento";
                }

                // The last two characters are the checksum, and the one before them is the ETB or
                // ETX that marks the frame kind.
                checksum = message.substring(message.length() - 2);
                termination = message.substring(message.length() - 3, message.length() - 2);
                                
                message = message.substring(0, message.length() - 2);
                if (checkCRC(message, checksum)) {
                    // After an ETB frame, the last stored piece loses its final character (the
                    // ETB) and is put in front of this frame. This rejoins a record split across
                    // frames.
                    if (middleFrame) {
                        if (!rx_list.isEmpty() && rx_list.getUltimoInserido() < rx_list.size()) {
                            String last = rx_list.get(rx_list.getUltimoInserido());
                            message = last.substring(0, last.length() - 1) + message;
                            rx_list.remove(rx_list.getUltimoInserido());
                        }
                        middleFrame = false;
                    }
                    if (message.contains(String.valueOf('\r'))) {
                        // Pieces of one character or less are dropped. A frame "H|...", CR, "P|1",
                        // CR, ETX keeps "H|..." and "P|1" but not the lone ETX.
                        String[] tmp = message.split(String.format("[%s]", '\r'));
                        for (String s : tmp) {
                            if (s.length() > 1) {
                                rx_list.add(s);
                            }
                        }
                    } else {
                        rx_list.add(message);
                    }
                    // An intermediate frame is stored but not dispatched; dispatch waits for the
                    // frame that ends with ETX.
                    if (termination.equalsIgnoreCase(getMiddleFrameEnd())) {
                        middleFrame = true;
                        return "";
                    }
                    
                    // A copy is walked and rx_list is emptied afterwards, so each record is
                    // dispatched once. Dispatch is followed by the commit and a delayed table refresh.
                    ArrayList<String> buffer = new ArrayList<String>(rx_list);
                    while (!buffer.isEmpty()) {
                        String buf = buffer.remove(0);
                        if (buf.length() > 1) {
                            this.recordParser.recordFound(buf);
                        }                        
                    }
                    rx_list.clear();

                    // The parser's database work is committed once per complete message, before
                    // the table refresh is scheduled.
                    Conexao.arquivaSQL();

                    RefreshTimer.waitAndRefresh(this, TIME_TO_REFRESH);
                } else {
                    rx_list.clear();
                    return "Erro ao receber bloco de dados: CRC incompatível!";
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorLogger.mostraMensagem(null, ex.toString(), ex.getStackTrace(), "AbstractASTMInterfaceamento: parse");
            rx_list.clear();
            // The timer is stopped and the listener goes idle, so a failed message does not leave
            // the exchange waiting for more frames.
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
        return "";
    }

    /**
     * A pending host query is answered only after the base class has finished handling the end of
     * the received transmission.
     */
    @Override
    protected void tratarEndOfTX() throws Exception {
        super.tratarEndOfTX();
        if (hostQuery) {
            responseHostQuery();
        }
    }

    /**
     * Returns the position of the first record letter found within the first three characters,
     * trying H, Q, O, P, L, then R, and -1 if none is found. For STX, "1", "Q|1|..." the result is
     * 2, because H does not appear before index 3.
     */
    public Integer getMsgStart(String message) {
        Integer posicao = -1;
        if(message.contains("H") && (message.indexOf("H") < 3)) {
            posicao = message.indexOf("H");
        } else if (message.contains("Q") && (message.indexOf("Q") < 3)) {
            posicao = message.indexOf("Q");
        } else if (message.contains("O") && (message.indexOf("O") < 3)) {
            posicao = message.indexOf("O");
        } else if (message.contains("P") && (message.indexOf("P") < 3)) {
            posicao = message.indexOf("P");
        } else if (message.contains("L") && (message.indexOf("L") < 3)) {
            posicao = message.indexOf("L");
        }  else if (message.contains("R") && (message.indexOf("R") < 3)) {
            posicao = message.indexOf("R");
        }

        return posicao;
    }
    
    /**
     * Looks up the queried tube in the not-sent, then pending, then ready tabs. If a request is
     * found, its exams are sent with enviarRequisicao; if not, an order with no test is sent. The
     * host codes are cleared before sending so that a later query starts fresh. Any failure drops
     * hostQuery.
     */
    public void responseHostQuery() {
        try {
            String filCodigo = this.hostFilCodigo;
            String reqCodigo = this.hostReqCodigo;
            String recCodigo = this.hostRecCodigo;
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

            if (Funcoes.textoVazio(filCodigo) || Funcoes.textoVazio(reqCodigo) || Funcoes.textoVazio(recCodigo)) {
                return;
            }

            Object req[] = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_NAOENVIADOS);
            PanelAbaAbstrata aba = equipamento.getTab(0);
            if(req != null){
                // Column positions are looked up by header name, so each tab's own layout decides
                // which cell holds the exams.
                pacExames = (String)req[aba.getColIndice("Exame")];
            }
            if (req == null) {
                req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);
                aba = equipamento.getTab(1);
                if (Funcoes.textoVazio(pacExames)) {
                    if(req != null && aba != null){
                        pacExames = (String) req[aba.getColIndice("Exame")];
                    }
                }
                // All pending rows for the same tube are added to the list, separated by spaces,
                // and the final trim removes the trailing space.
                if(req != null){
                    pacExames = pacExames + " ";
                    List<Object[]> reqs =  getTodasRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);
                    for (Object[] r : reqs) {
                        pacExames += ((String) r[aba.getColIndice("Exame")] + " ");
                    }
                    pacExames = pacExames.trim();
                }
            }
            if (req == null) {
                req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PRONTOS);
                if(req != null){
                    aba = equipamento.getTab(2);
                    pacExames = "";
                    if(req != null){
                        List<Object[]> reqs = getTodasRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PRONTOS);
                        for (Object[] r : reqs) {
                            // Only rows whose situation is from 3 to 6 are counted. If no row
                            // qualifies, req is nulled and an empty order is sent.
                            if (Integer.parseInt((String) r[aba.getColIndice("Sit")]) > 2 && Integer.parseInt((String) r[aba.getColIndice("Sit")]) < 7) {
                                pacExames += ((String) r[aba.getColIndice("Exame")] + " ");
                            }
                        }
                        pacExames = pacExames.trim();
                    }
                    if (Funcoes.textoVazio(pacExames)) {
                       req = null;
                    }
                } 
            }
            this.hostFilCodigo = null;
            this.hostReqCodigo = null;
            this.hostRecCodigo = null;
            if (req != null) {
                // A missing column gives null for that field rather than an index error.
                pacNome = (aba.getColIndice("Paciente") >= 0 ? (String) req[aba.getColIndice("Paciente")] : null);
                pacSexo = (aba.getColIndice("S") >= 0 ? (String) req[aba.getColIndice("S")] : null);
                data = (aba.getColIndice("Data") >= 0 ? (String) req[aba.getColIndice("Data")] : null);
                hora = (aba.getColIndice("Hora") >= 0 ? (String) req[aba.getColIndice("Hora")] : null);
                intCodigo = (aba.getColIndice("Interface") >= 0 ? (String) req[aba.getColIndice("Interface")] : null);
                mcoCodigo = (aba.getColIndice("Cód. Mat.") >= 0 ? (String) req[aba.getColIndice("Cód. Mat.")] : null);
                enviarRequisicao(pacNome, pacSexo, pacIdade, data, hora, "", prioridade, filCodigo, intCodigo, reqCodigo, mcoCodigo, recCodigo, pacExames, acao);
            } else {
                enviarRequisicaoSemExame(filCodigo, reqCodigo, recCodigo);
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Maglumi 2000 Plus: Host Query Response");
            hostQuery = false;
        }
    }

    /**
     * Answers a query with no known exams: a header from ASTMStandard, a patient with no name or
     * sex, one order "O|1|<id>|||R" and a termination record. makeFrames turns each record into
     * its own frame, and ENQ opens the exchange.
     */
    private void enviarRequisicaoSemExame(String filCodigo, String reqCodigo, String recCodigo) {
        try {
            if (this.tx_list == null) {
                this.tx_list = new MemoryList<String>();
            }
            if (this.rx_list == null) {
                this.rx_list = new MemoryList<String>();
            }
            this.tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION, null, INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION));
            if (this.tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o cabeçalho de envio");
            }
            
            StringBuilder patientId = new StringBuilder();
            patientId.append(filCodigo).append(reqCodigo);
            this.tx_list.add(getPatientRecord(1, patientId.toString(), "", "", null));
            if (this.tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o paciente de envio");
            }
            // The sample field is empty, so getOrderRecord writes branch, request and tube as the
            // id, and the null exam leaves the test field empty.
            this.tx_list.add(getOrderRecord(1, "", "", "", filCodigo + reqCodigo + recCodigo, null, "R", "", (hostQuery ? "Q" : "O")));
            if (this.tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o paciente de envio");
            }
            this.tx_list.add(getTerminationRecord());
            if (this.tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o rodapé de envio");
            }

            this.tx_list = makeFrames(this.tx_list);
            this.tx_list.resetUltimoLido();

            setTX(TIME_TX);

            tx_counter = 0;
            getPortaCOM().write(String.valueOf((char) ASTM_CONST_ENQ));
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
     * Runs when sending ends. Situations are updated only if every queued entry was sent. The new
     * situation is 1 when the current one is below 2, otherwise 3: situation 0 becomes 1, and
     * situation 2 becomes 3. The interface always returns to idle and hostQuery is cleared.
     */
    @Override
    protected void encerrarTransmissao() throws Exception {
        // Without the request, exams, tube, branch or material there is nothing to record, so the
        // exchange is only closed with EOT and the tables are refreshed.
        if(Funcoes.textoVazio(this.req_codigo) || Funcoes.textoVazio(this.pac_exames) || Funcoes.textoVazio(this.rec_codigo) || Funcoes.textoVazio(this.fil_codigo) || Funcoes.textoVazio(this.mco_codigo)) {
            interromperTimer();
            getPortaCOM().write(String.valueOf((char) ASTM_CONST_EOT));
            limpaDadosRequisicao();
            fireAtualizarTabela();
            fireAtualizarTabela(0);
            setIdle();
        } else {
            // The situation updates run only when the last read index is the final entry, meaning
            // the whole list went out.
            if (this.tx_list.getUltimoLido() == this.tx_list.size() - 1) {
                Statement st = Conexao.getStatement();
                if (this.exames != null) {
                    int situacao;
                    for (int i = 0; i < this.exames.length; i++) {
                        // For curve exams with a parent tube, each child is updated on both the
                        // parent-tube and own-tube records. The parent exam is updated only while
                        // the whole group is still pending.
                        if (!Funcoes.textoVazio(rec_tuboPai) && curva && !examesFilho.isEmpty()) {
                            for (String exame : examesFilho) {
                                situacao = BDUtil.getDesmSituacao(fil_codigo, int_codigo, req_codigo, this.exames[i], mco_codigo, rec_tuboPai, exame, mco_codigo);
                                BDUtil.setExmSituacaoFilho(st, fil_codigo, int_codigo, req_codigo, this.exames[i], mco_codigo, exame, mco_codigo, rec_tuboPai, situacao < 2 ? 1 : 3);
                                situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exame, mco_codigo, this.rec_codigo);
                                atualizarSituacaoExame(st, this.fil_codigo, this.req_codigo, this.rec_codigo, exame, this.mco_codigo, this.int_codigo, null, situacao < 2 ? 1 : 3);
                            }
                            situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, this.exames[i], mco_codigo, this.rec_codigo);
                            if (BDUtil.isGrupoInteiroPendente(fil_codigo, int_codigo, req_codigo, this.exames[i], mco_codigo, rec_tuboPai)) {
                                atualizarSituacaoExame(st, this.fil_codigo, this.req_codigo, this.rec_tuboPai, this.exames[i], this.mco_codigo, this.int_codigo, null, situacao < 2 ? 1 : 3);
                            }
                        } else if (!examesFilho.isEmpty()) {
                            situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, this.exames[i], mco_codigo, this.rec_codigo);
                            atualizarSituacaoExame(st, this.fil_codigo, this.req_codigo, this.rec_codigo, this.exames[i], this.mco_codigo, this.int_codigo, null, situacao < 2 ? 1 : 3);
                            BDUtil.setExmSituacaoTodosFilhos(st, fil_codigo, int_codigo, req_codigo, this.exames[i], mco_codigo, this.rec_codigo, situacao < 2 ? 1 : 3);
                        } else {
                            situacao = getExameSituacao(st, this.fil_codigo, this.int_codigo, this.req_codigo, this.exames[i], this.mco_codigo, this.rec_codigo);
                            atualizarSituacaoExame(st, this.fil_codigo, this.req_codigo, this.rec_codigo, this.exames[i], this.mco_codigo, this.int_codigo, null, situacao < 2 ? 1 : 3);
                        }
                    }
                    // All situation changes for this request are committed together, after the
                    // loop over exams.
                    Conexao.arquivaSQL();

                    String acao = this.ultima_acao.equals("C") ? "excluido(s)" : "enviado(s)";
                    fireMensagemEnviada("Exame(s) " + acao + " com sucesso para " + this.pac_nome, 0, 10 * 1000);
                } else {
                    fireMensagemEnviada("Nenhum exame localizado para encerrar para " + this.pac_nome, 0, 10 * 1000);
                }
                Conexao.fecharStatement(st);
            }
            interromperTimer();
            // EOT is written here only for answers to a host query.
            if(hostQuery){
                getPortaCOM().write(String.valueOf((char) ASTM_CONST_EOT));
            }
            // Only action "N" announces the patient as sent.
            if (this.ultima_acao.equals("N")) {
                firePacienteEnviado(this.req_codigo, this.pac_nome, this.pac_sexo, this.req_idade, this.req_data, this.req_hora, this.pac_exames);
            }

            limpaDadosRequisicao();
            fireAtualizarTabela();
            fireAtualizarTabela(0);
            setIdle();
        }
        hostQuery = false;
    }

    @Override
    public void teste() {
        int op = JOptionPane.showOptionDialog(null, "Opção", "Tipo teste", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, new String[]{"Query", "ACK", "Resultado", "EOT"}, null);
        if(op == 0) {
            String idAmostra = JOptionPane.showInputDialog(null, "Informe o Id da amostra?", "010051439101");
            testeQuery(idAmostra);
        } else if(op == 1) {
            handShakeCharReceived((char)ASTMStandard.ASTM_CONST_ACK);
        } else if(op == 2) {
            String idAmostra = JOptionPane.showInputDialog(null, "Informe o Id da amostra?", "010051439101");
            testeResultado(idAmostra);
        } else if(op == 3) {
            handShakeCharReceived((char)ASTMStandard.ASTM_CONST_EOT);
        }
    }

    /**
     * Feeds a full instrument query into the port's input as if it came from the analyzer: ENQ,
     * STX, header, query, termination, ETX, then EOT. The bracketed names are passed through
     * TestesInterface.arruma first.
     */
    private void testeQuery(String requisicao) {
        getPortaCOM().read(String.valueOf((char)ASTM_CONST_ENQ), String.valueOf((char)ASTM_CONST_ENQ).length());
        
        getPortaCOM().read(String.valueOf((char)ASTM_CONST_STX), String.valueOf((char)ASTM_CONST_STX).length());
        String queryH = TestesInterface.arruma("[STX]H|\\^&||PSWD|Maglumi[SP]User|||||Lis||P|E1394-97|20200107[CR]");
        getPortaCOM().read(queryH, queryH.length());
        String queryQ = TestesInterface.arruma("[STX]Q|1|^" + requisicao + "||ALL||||||||O[CR]");
        getPortaCOM().read(queryQ, queryQ.length());
        String queryL = TestesInterface.arruma("[STX]L|1|N[CR]");
        getPortaCOM().read(queryL, queryL.length());
        
        getPortaCOM().read(String.valueOf((char)ASTM_CONST_ETX), String.valueOf((char)ASTM_CONST_ETX).length());
        
        getPortaCOM().read(String.valueOf((char)ASTM_CONST_EOT), String.valueOf((char)ASTM_CONST_EOT).length());
    }

    /**
     * Feeds a simulated TSH result for the given sample in the same ENQ-to-EOT order as
     * testeQuery, with patient, order and result records.
     */
    private void testeResultado(String requisicao) {
        getPortaCOM().read(String.valueOf((char)ASTM_CONST_ENQ), String.valueOf((char)ASTM_CONST_ENQ).length());
        
        getPortaCOM().read(String.valueOf((char)ASTM_CONST_STX), String.valueOf((char)ASTM_CONST_STX).length());
        String resultadoH = TestesInterface.arruma("[STX]H|\\^&||PSWD|Maglumi[SP]User|||||JALIS||P|E1394-97|20200108[CR]");
        getPortaCOM().read(resultadoH, resultadoH.length());
        String resultadoP = TestesInterface.arruma("[STX]P|1[CR]");
        getPortaCOM().read(resultadoP, resultadoP.length());
        String resultadoO = TestesInterface.arruma("[STX]O|1|" + requisicao + "||^^^TSH[CR]");
        getPortaCOM().read(resultadoO, resultadoO.length());
        String resultadoR = TestesInterface.arruma("[STX]R|1|^^^TSH|5.171|uIU/mL|0.3[SP]to[SP]4.5|H||||||20200120124052[CR]");
        getPortaCOM().read(resultadoR, resultadoR.length());
        String resultadoL = TestesInterface.arruma("[STX]L|1|N[CR]");
        getPortaCOM().read(resultadoL, resultadoL.length());
        
        getPortaCOM().read(String.valueOf((char)ASTM_CONST_ETX), String.valueOf((char)ASTM_CONST_ETX).length());
        
        getPortaCOM().read(String.valueOf((char)ASTM_CONST_EOT), String.valueOf((char)ASTM_CONST_EOT).length());
    }

    /**
     * Gives only the current date as yyyyMMdd, with no time part; a new formatter is created on
     * each call.
     */
    public static String getCurrentMoment() {
        return (new SimpleDateFormat("yyyyMMdd")).format(new Date(System.currentTimeMillis()));
    }

}
