/*
 * Drives an analyzer over a serial port using STX/ETX framed messages. It answers the instrument's
 * test-selection requests with a frame that marks the channels to run, and it collects result
 * frames into blocks that a background thread parses into the database. dataChanged receives every
 * incoming frame and dispatches on the character after STX. responderRequest builds and sends the
 * download frame and records it in frame and ultimo_enviado, which retransmitir and
 * confirmaTransmissao read when the instrument asks for a repeat or acknowledges. Finished result
 * blocks go through addListaRecebimento to ThreadRecebimento, whose run calls parse and then
 * parseResult for each frame.
 */
package evtevex.laboratorio.interfaceamento.interfaces.hitachi911;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.ArraysUtil;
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

public class InterfaceListener extends AbstractInterfaceamentoListener {

    private static final int RETRY_COUNT = 3;
    private static final int RETRY_TIME = 5;
    private static final int TIME_OUT = 5000;
    private static final int TEXT_SIZE = 256;
    private static final String RESULT_REQUEST = "<";
    /**
     * The frame-type characters here are compared with the character right after STX in
     * dataChanged; ';' is both the instrument's request type and the type written at the start of
     * the download frame.
     */
    private static final String TEST_SELECT_REQUEST = ";";
    private static final String TEST_SELECT_DOWNLOAD = ";";
    //CODIGO DE FUNCAO
    private static final String RESULT_FRAME_1 = "1";
    /**
     * A result block arrives as frames of type 1 or 2, which are buffered, and is closed by a ':'
     * frame.
     */
    private static final String RESULT_FRAME_2 = "2";
    private static final String END_RESULT_FRAME = ":";
    /**
     * '>' is sent as every acknowledgement through controlPacket and is also recognised when the
     * instrument sends it back.
     */
    private static final String DATA_ACCEEPTED = ">";
    private static final String REPEAT = "?";
    private static final String DATA_BAD = "@";
    /**
     * enviarRequisicao updates exam situations only when its acao equals this value.
     */
    private static final String DATA_ACCEEPTED_SUSPEND = "A";
    /**
     * Written into the download frame and also parsed to size the test bitmap, so the declared
     * count and the bitmap length come from one value.
     */
    private static final String CHANNEL_COUNT = "48"; //QUANTIDADE DE CANAIS DO EQUIPAMENTO
    private ThreadRecebimento threadRecebimento = new ThreadRecebimento();
    /**
     * Collection date is written as two-digit month, day and year.
     */
    private static final String MASK_DATA = "MMddyy";
    /**
     * Last download frame written to the port; "?" resends it, and a non-null value tells
     * dataChanged that a '>' from the instrument confirms a transmission.
     */
    private String frame;
    /**
     * Result frames of the current block, in arrival order, kept until the ':' frame joins them.
     */
    private List<String> frameResults = new ArrayList<String>();
    /**
     * Starts with all-null fields, so an acknowledgement that reaches confirmaTransmissao before
     * any download is reported as an error rather than updating exams.
     */
    private InfoExameRequisicao ultimo_enviado = new InfoExameRequisicao(null, null, null, null, null, null, null, null, null, null);

    @Override
    public void fcTimedOut(EventObject evt) throws Exception {
    }

    @Override
    public void dataChanged() {
        try {
            // Input is cleared only once a whole frame is present, so a partial frame is left in
            // place and this method returns until the rest arrives.
            String msg = getPortaCOM().getInputString();
            //verifica se começou o envio dos valores e se terminou o envio
            if (msg.length() == 1 && msg.equals(String.valueOf((char) 3))) {
                // A lone ETX is echoed back and nothing else is done with it.
                getPortaCOM().write(String.valueOf((char) 3));
                return;
            }
            // A frame must start with STX and end with getMsgEnd, which is ETX followed by LINE.
            if (!msg.startsWith(String.valueOf(getMsgStart())) || !msg.endsWith(String.valueOf(getMsgEnd()))) {
                return;
            }
            getPortaCOM().clearInputString();
            int index = msg.indexOf(String.valueOf(getMsgStart()));
            // The frame type is the one character after STX; for example a request starting STX
            // ';' 'A' gives ";".
            String frameType = msg.substring((index + 1), index + 2);
            if (validaCheckSum(msg)) {
                // A request is acknowledged first and then answered with the test-selection frame
                // built by responderRequest.
                if (frameType.equals(TEST_SELECT_REQUEST)) {
                    controlPacket(DATA_ACCEEPTED);
                    if (validaCheckSum(msg)) {
                        responderRequest(msg);
                    }
                } else if (frameType.equals(RESULT_FRAME_1)) {
                    frameResults.add(msg);
                    controlPacket(DATA_ACCEEPTED);
                    return;
                } else if (frameType.equals(RESULT_FRAME_2)) {
                    frameResults.add(msg);
                    controlPacket(DATA_ACCEEPTED);
                    return;
                } else if (frameType.equals(END_RESULT_FRAME)) {
                    // The buffered frames and this end frame are joined in order and the buffer is
                    // emptied; each piece still ends with ETX plus LINE, which parse later splits
                    // on.
                    controlPacket(DATA_ACCEEPTED);
                    StringBuilder msgs = new StringBuilder();
                    while (frameResults.size() > 0) {
                        msgs.append(frameResults.remove(0));
                    }
                    msgs.append(msg);
                    addListaRecebimento(msgs.toString());
                } else if (frameType.equals(DATA_ACCEEPTED)) {
                    // An acknowledgement from the instrument is acknowledged back and, once a
                    // download frame exists, the exams of the last sent request are marked.
                    controlPacket(DATA_ACCEEPTED);
                    if (frame != null) {
                        confirmaTransmissao();
                    }
                } else if (frameType.equals(REPEAT)) {
                    // The stored frame is written again unchanged.
                    retransmitir();
                } else if (frameType.equals(DATA_BAD)) {
                    // TIME_OUT (5000) is passed to setPausa.
                    setPausa(TIME_OUT);
                }
            } else {
                controlPacket(REPEAT);
            }
        } catch (IOException e) {
            // Port and SQL failures are reported through fireExcecaoEncontrada and no reply is
            // sent.
            this.fireExcecaoEncontrada(String.format("Erro ao tentar responder solicitação para o aparelho (%s - %s)", e.getMessage(), e.getLocalizedMessage()));
            e.printStackTrace();
        } catch (SQLException e) {
            this.fireExcecaoEncontrada(String.format("Erro de SQL ao responder solicitação para o aparelho (%s - %s)", e.getMessage(), e.getLocalizedMessage()));
            e.printStackTrace();
        }
    }

    private void retransmitir() {
        try {
            getPortaCOM().write(frame);
        } catch (IOException ex) {
            ErrorLogger.mostraMensagem(null, ex.toString(), ex.getStackTrace(), "InterfaceListener: 128");
        }
    }

    private void confirmaTransmissao() {
        Statement st = null;
        try {
            if (ultimo_enviado == null || ultimo_enviado.getExames() == null) {
                equipamento.mensagemEnviada("Erro ao receber resposta do equipamento", 1, 5000);
                return;
            }
            st = Conexao.getStatement();
            // split with limit 0 drops trailing empty strings, so the trailing space that
            // responderRequest leaves, as in "GLI URE ", still yields two codes.
            String[] exames = ultimo_enviado.getExames().split(" ", 0);
            for (String exame : exames) {
                String fil_codigo = ultimo_enviado.getFilial();
                String req_codigo = ultimo_enviado.getCodigo();
                String mco_codigo = ultimo_enviado.getMaterial();
                String rec_codigo = ultimo_enviado.getRecipiente();
                String int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, exame, mco_codigo);
                int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exame, mco_codigo, rec_codigo);
                // Situation below 2 becomes 1, anything else becomes 3; for example 0 gives 1,
                // while 2 or 4 give 3.
                atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exame, mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
                if (req_codigo.equals(ultimo_enviado.getCodigo())) {
                    firePacienteEnviado(ultimo_enviado.getCodigo(), ultimo_enviado.getNome(), ultimo_enviado.getSexo(), ultimo_enviado.getIdade(), ultimo_enviado.getData(), ultimo_enviado.getHora(), ultimo_enviado.getExames());
                }
            }
            // Commit happens only after every exam is updated; an SQLException rolls the batch
            // back with anulaSQL, and a failing rollback is ignored.
            Conexao.arquivaSQL();
            // The table of tab 0 is refreshed and a success message naming the patient is shown
            // for 5000 ms.
            fireAtualizarTabela(0);
            equipamento.mensagemEnviada(new StringBuilder("Exame enviado com sucesso para ").append(ultimo_enviado.getNome()).toString(), 1, 5000);
        } catch (SQLException ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            try {
                Conexao.anulaSQL();
            } catch (Exception ex1) {
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
        } finally {
            if (st != null) {
                Conexao.fecharStatement(st);
            }
        }
    }

    private boolean validaCheckSum(String msg) {
        return true;
    }

    public void responderRequest(String msg) throws IOException, SQLException {
        // Request layout by index: 0 STX, 1 type, 2 function code, 4–6 sample number, 7 disk, 8–9
        // position, 10–22 the 13-character sample ID; these same pieces are echoed into the
        // download frame.
        String functionCode = msg.substring(2, 3);
        String sampleNumber = msg.substring(4, 7);
        String diskNumber = msg.substring(7, 8);
        String positionNumber = msg.substring(8, 10);
        String idNumber = msg.substring(10, 23);
        int tam = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
        // The trimmed ID is passed to Funcoes.preencheZero with the summed tube-code width and
        // then cut into branch, request and tube; with widths 2, 8 and 2, "012345678901" gives
        // "01", "23456789" and "01".
        String idAmostra = Funcoes.preencheZero(idNumber.trim(), tam);
        String fil_codigo = idAmostra.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String req_codigo = idAmostra.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboFilial());
        String rec_codigo = idAmostra.substring(ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboFilial());
        // Requests with function codes S to X are reported as coming from an instrument with its
        // barcode reader disabled and get no answer.
        if (functionCode.equalsIgnoreCase("S") || functionCode.equalsIgnoreCase("T") || functionCode.equalsIgnoreCase("U")
                || functionCode.equalsIgnoreCase("V") || functionCode.equalsIgnoreCase("W") || functionCode.equalsIgnoreCase("X")) {
            fireExcecaoEncontrada("Requisição solicitada pelo equipamento com leitor de código de barras desabilitado");
            return;
        }
        // Any non-numeric part, or branch 0, stops the request before any lookup.
        if (!Funcoes.isNumeric(fil_codigo) || !Funcoes.isNumeric(req_codigo) || !Funcoes.isNumeric(rec_codigo) || Integer.parseInt(fil_codigo) == 0) {
            fireExcecaoEncontrada(String.format("Requisição não interfaceada: %s %s %s", fil_codigo, req_codigo, rec_codigo));
            return;
        }
        String pac_nome = null;
        String pac_sexo = null;
        String pac_idade = null;
        String data = null;
        String hora = null;
        String rack = null;
        String prioridade = null;
        String int_codigo = null;
        String mco_codigo = null;
        StringBuilder pac_exames = new StringBuilder("");
        String acao = DATA_ACCEEPTED_SUSPEND;
        String requisicaoMae = req_codigo;
        // With grouping on, the tab lookups use the mother request from BDUtil padded to request
        // width, while the patient query and ultimo_enviado keep the scanned req_codigo.
        if (ParametrosGerais.isAgruparGuiasInterface()) {
            requisicaoMae = Funcoes.preencheZero(BDUtil.getReqMultiGuiaMae(fil_codigo, req_codigo), ParametrosGerais.getDigitosTuboRequisicao());
        }
        // Tabs are searched in order: not sent, then pending, then ready; the first that holds the
        // request supplies the row, the column indices in aba and the list of exam codes.
        Object[] req = getRequisicaoAba(fil_codigo, requisicaoMae, rec_codigo, ABA_NAOENVIADOS);
        PanelAbaAbstrata aba = getAba(ABA_NAOENVIADOS);
        if (req != null) {
            List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, requisicaoMae, rec_codigo, ABA_NAOENVIADOS);
            for (Object[] r : reqs) {
                pac_exames.append((String) r[aba.getColIndice("Exame")]).append(" ");
            }

        }
        if (req == null) {
            req = getRequisicaoAba(fil_codigo, requisicaoMae, rec_codigo, ABA_PENDENTES);
            aba = equipamento.getTab(1);
            if (req != null) {
                List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, requisicaoMae, rec_codigo, ABA_PENDENTES);
                for (Object[] r : reqs) {
                    pac_exames.append((String) r[aba.getColIndice("Exame")]).append(" ");
                }
            }
        }
        if (req == null) {
            req = getRequisicaoAba(fil_codigo, requisicaoMae, rec_codigo, ABA_PRONTOS);
            if (req != null) {
                aba = equipamento.getTab(2);
                if (req != null) {
                    List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, requisicaoMae, rec_codigo, ABA_PRONTOS);
                    for (Object[] r : reqs) {
                        // From the ready tab only exams whose Sit is above 2 are listed for
                        // sending again.
                        if (Integer.parseInt((String) r[aba.getColIndice("Sit")]) > 2) {
                            pac_exames.append((String) r[aba.getColIndice("Exame")]).append(" ");
                        }
                    }
                }
            }
        }
        if (req == null) {
            fireExcecaoEncontrada(String.format("Requisição não interfaceada: %s %s %s", fil_codigo, req_codigo, rec_codigo));
            return;
        }
        // A column missing from the matched tab gives null for that field.
        pac_nome = aba.getColIndice("Paciente") >= 0 ? (String) req[aba.getColIndice("Paciente")] : null;
        pac_sexo = aba.getColIndice("S") >= 0 ? (String) req[aba.getColIndice("S")] : null;
        data = aba.getColIndice("Data") >= 0 ? (String) req[aba.getColIndice("Data")] : null;
        hora = aba.getColIndice("Hora") >= 0 ? (String) req[aba.getColIndice("Hora")] : null;
        rack = aba.getColIndice("Rack") >= 0 ? (String) req[aba.getColIndice("Rack")] : null;
        int_codigo = aba.getColIndice("Interface") >= 0 ? (String) req[aba.getColIndice("Interface")] : null;
        mco_codigo = aba.getColIndice("Cód. Mat.") >= 0 ? (String) req[aba.getColIndice("Cód. Mat.")] : null;
        Statement st = Conexao.getStatement();
        // Exam codes are paired with the material and mapped to the instrument's alternative
        // codes, which are used below as channel numbers.
        ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(pac_exames.toString().split(" "), mco_codigo);
        ExameMaterial[] alternativos;
        try {
            alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);
        } finally {
            Conexao.fecharStatement(st);
        }

        // comentarios 1 e 2: primeiro nome e restante do nome do paciente
        String comment1 = pac_nome.indexOf(" ") < 0 ? pac_nome : "";
        // The name is split at its first space: "ANA MARIA SILVA" gives comment1 "ANA" and
        // comment2 " MARIA SILVA", keeping the leading space; "ANA" gives comment1 "ANA" and an
        // empty comment2.
        if (pac_nome.indexOf(" ") > 0) {
            comment1 = pac_nome.substring(0, pac_nome.indexOf(" "));
        }
        // comment1 is cut to its first 29 characters once longer than 30, and comment2 to 24 once
        // longer than 25.
        if (comment1.length() > 30) {
            comment1 = comment1.substring(0, 29);
        }
        String comment2 = pac_nome.indexOf(" ") >= 0 ? pac_nome.substring(pac_nome.indexOf(" ")) : "";
        if (comment2.length() > 25) {
            comment2 = comment2.substring(0, 24);
        }
        String comment3 = "", comment4 = "", comment5 = "";
        // Test bitmap starts as one '0' per channel, 48 in all.
        StringBuilder tests = new StringBuilder(StringUtil.repeteCaractere('0', Integer.parseInt(CHANNEL_COUNT)));
        String[] pac_dados = BDUtil.getIdadeNacimentoPaciente(fil_codigo, req_codigo);
        String age = null, ageUnits = null, dataNasc = null;

        if (pac_dados != null) {
            age = pac_dados[0];
            // Age unit "A" maps to "3", "M" to "2" and "D" to "1"; any other unit leaves it null.
            ageUnits = pac_dados[1].equals("A") ? "3" : ageUnits;
            ageUnits = pac_dados[1].equals("M") ? "2" : ageUnits;
            ageUnits = pac_dados[1].equals("D") ? "1" : ageUnits;
        }

        // Sex "M" is sent as "1", "F" as "2", anything else as "0", ignoring case.
        String sex = pac_sexo.equalsIgnoreCase("M") ? "1" : (pac_sexo.equalsIgnoreCase("F") ? "2" : "0");

        data = Funcoes.formataData(MASK_DATA, data);
        // Time loses its colons, so "14:30" becomes "1430".
        hora = hora.replace(":", "");
        for (ExameMaterial exameMaterial : alternativos) {
            // Only numeric alternative codes mark a channel: code "5" sets index 4, giving
            // "000010" followed by 42 zeros.
            if (Funcoes.isNumeric(exameMaterial.getNomeExame())) {
                int pos = Integer.parseInt(exameMaterial.getNomeExame());
                tests.replace(pos - 1, pos, "1");
            }
        }

        // The frame is stored before writing so a "?" can resend it, and ultimo_enviado records
        // the request so the instrument's '>' can confirm its exams.
        frame = getTestSelectionDownload(functionCode, " ", sampleNumber, diskNumber, positionNumber, idNumber,
                age, ageUnits, sex, data, hora, CHANNEL_COUNT, tests.toString(), comment1, comment2, comment3, comment4, comment5);
        ultimo_enviado = new InfoExameRequisicao(fil_codigo, req_codigo, mco_codigo, rec_codigo, pac_nome, pac_idade,
                pac_sexo, data, hora, pac_exames.toString());
        getPortaCOM().write(frame);

    }

    private void controlPacket(String controle) throws IOException {
        // Control packets are STX, the one-character code, then ETX and LINE; the acknowledgement
        // is STX '>' ETX LINE.
        StringBuilder buf = new StringBuilder(String.valueOf((char) 2));
        buf.append(controle).append(getMsgEnd());
        getPortaCOM().write(buf.toString());
    }

    @Override
    public void handShakeCharReceived(char shakeChar) {
    }

    @Override
    public String getMsgEnd() {
        return String.valueOf(((char) 3) + LINE);
    }

    @Override
    public String getMsgStart() {
        return String.valueOf((char) 2);
    }

    @Override
    public String parse(String message) {
        try {
            // Frames whose function code is not in this list are skipped without any message.
            String[] functionCode = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "S", "T", "U", "V", "W", "X", "s"};
            // A block is split on LINE back into its frames; an exception in any frame is reported
            // once and the remaining frames of that block are not parsed.
            String[] msgs = message.split(String.valueOf(LINE));
            for (String msg : msgs) {
                parseResult(msg, functionCode);
            }
        } catch (Exception e) {
            fireExcecaoEncontrada("Erro ao receber resultado do equipamento!");
            e.printStackTrace();
        }
        return null;
    }

    private void parseResult(String msg, String[] functionCode) throws Exception {
        // a leitura é feita a partir do 2 para aproveitar os dados que vem a partir do número 10
        String functionCodeRx = msg.substring(2, 3);
        // Function code and sample ID are read at the same positions as in a request frame.
        String idNumber = msg.substring(10, 23);
        if (ArraysUtil.indice(functionCode, functionCodeRx) == -1) {
            return;
        }
        idNumber = Funcoes.preencheZero(idNumber.trim(), ParametrosGerais.getDigitosTuboFilial()
                + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo());
        String fil_codigo = idNumber.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String req_codigo = idNumber.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboFilial());
        String rec_codigo = idNumber.substring(ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboFilial());

        if (!Funcoes.isNumeric(fil_codigo) || !Funcoes.isNumeric(req_codigo) || !Funcoes.isNumeric(rec_codigo) || Integer.parseInt(fil_codigo) == 0) {
            fireExcecaoEncontrada(String.format("Requisição com formato fora do padrão %s %s %s ", fil_codigo, req_codigo, rec_codigo));
            return;
        }
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        // Result count sits at indices 38–39, and the results run from index 40 up to the ETX,
        // nine characters each.
        String resultCount = msg.substring(38, 40);
        String results = msg.substring(40, msg.indexOf(String.valueOf((char) 3)));
        int qtdeResultados = Integer.parseInt(resultCount.trim());
        int pos = 0;
        for (int i = 0; i < qtdeResultados; i++) {
            // Each result holds a 2-character channel, a 6-character value and a 1-character
            // alarm; "05 123.4N" gives channel "05", value "123.4" and alarm "N".
            String tmp = results.substring((9 * i), (9 * i) + 9);
            String channelNumber = tmp.substring(0, 2);
            String resultado = tmp.substring(2, 8).trim();
            String alarmCode = tmp.substring(8, 9);
            String emi_alternativo = channelNumber.trim();
            String int_codigo = "";
            try {
                int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
                // A channel without an interface code is reported and only that result is skipped;
                // the loop goes on with the next one.
                if (int_codigo == null) {
                    fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
                    continue;
                }
            } catch (Exception ne) {
                fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
                continue;
            }
            ExameMaterial exame = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);
            // The alarm code is turned into a flag by Hitachi911.getFlag on equipamento.
            String flag = ((Hitachi911) equipamento).getFlag(alarmCode);
            if (exame == null) {
                fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
                continue;
            }
            // Only the first decimal point becomes a comma, so "123.4" is stored as "123,4".
            resultado = resultado.replaceFirst("\\.", ",");
            Map<String, Object> dados = new HashMap<String, Object>();
            dados.put("resultado_quantitativo", resultado);
            List<String> flags = new ArrayList<String>();
            // The flag list is passed only when the flag is non-empty; otherwise the overload
            // without flags is used.
            if (!Funcoes.textoVazio(flag)) {
                flags.add(flag);
                atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), int_codigo, dados, flags);
            } else {
                atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), int_codigo, dados);
            }
        }
        Conexao.fecharStatement(st, st2);
    }

    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora,
            String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo,
            String mco_codigo, String rec_codigo, String exames, String acao) {
        // Only acao "A" changes anything, using the same situation rule as confirmaTransmissao
        // (below 2 becomes 1, else 3); the whole batch is committed together or rolled back on any
        // exception, and the method returns null.
        if (acao.equals(DATA_ACCEEPTED_SUSPEND)) {
            Statement st = Conexao.getStatement();
            try {
                for (String exame : exames.split(" ")) {
                    int sitAtual = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exame, mco_codigo, rec_codigo);
                    atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exame, mco_codigo, int_codigo, null, sitAtual < 2 ? 1 : 3);
                }
                Conexao.arquivaSQL();
                fireAtualizarTabela();
            } catch (Exception ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
                try {
                    Conexao.anulaSQL();
                } catch (SQLException ex1) {
                }
            } finally {
                Conexao.fecharStatement(st);
            }
        }
        return null;
    }

    /**
     * The trailing field comments give 1-based frame positions. After the test bitmap, five
     * '0'/'1' characters tell which comments follow, and only the flagged comments are appended,
     * in order; flags true, true, false, false, false give "11000" then comment1 and comment2.
     */
    private String getTestSelectionDownload(String functionCode, String containerType, String sampleNumber, String diskNumber, String positionNumber,
            String idNumber, String age, String ageUnits, String sex, String data, String hora, String channelCount,
            String tests, boolean temComentario1, boolean temComentario2, boolean temComentario3,
            boolean temComentario4, boolean temComentario5, String comment1, String comment2, String comment3,
            String comment4, String comment5) {

        StringBuilder record = new StringBuilder();
        record.append(String.valueOf((char) 2));     // Start of Text                              01

        record.append(TEST_SELECT_DOWNLOAD); //character 02
        record.append(functionCode);	// functionCode                                     03
        record.append(containerType);	// container type                                   04
        record.append(sampleNumber);	// sample number                                    05-07
        record.append(diskNumber);	// disk number                                      08
        record.append(positionNumber);	// position number                                  09-10
        record.append(idNumber);	// ID Number                                        11-23
        record.append(age);		// primary parameter (age)
        record.append(ageUnits);	// primary unit
        record.append(sex);		// secondary parameter (sex)
        record.append(data);		// date
        record.append(hora);		// time of collection
        record.append(channelCount);	// Channel Count [n]
        record.append(tests);		// Tests, 1 for each Channel (Left to Right)

        //BIT MAP COMENTARIOS
        record.append(temComentario1 ? "1" : "0");
        record.append(temComentario2 ? "1" : "0");
        record.append(temComentario3 ? "1" : "0");
        record.append(temComentario4 ? "1" : "0");
        record.append(temComentario5 ? "1" : "0");

        //COMENTARIOS
        record.append(temComentario1 ? comment1 : "");
        record.append(temComentario2 ? comment2 : "");
        record.append(temComentario3 ? comment3 : "");
        record.append(temComentario4 ? comment4 : "");
        record.append(temComentario5 ? comment5 : "");

        record.append(getMsgEnd());
        return record.toString();
    }

    /**
     * Each comment's flag is set when that comment is non-empty, so responderRequest's empty
     * comments 3 to 5 are always flagged "0" and left out.
     */
    private String getTestSelectionDownload(String functionCode, String containerType, String sampleNumber,
            String diskNumber, String positionNumber, String idNumber, String age, String ageUnits, String sex, String data, String hora, String channelCount,
            String tests, String comment1, String comment2, String comment3, String comment4, String comment5) {
        return getTestSelectionDownload(functionCode,
                containerType,
                sampleNumber,
                diskNumber, positionNumber,
                idNumber, age, ageUnits, sex, data, hora, channelCount, tests,
                !Funcoes.textoVazio(comment1),
                !Funcoes.textoVazio(comment2),
                !Funcoes.textoVazio(comment3),
                !Funcoes.textoVazio(comment4),
                !Funcoes.textoVazio(comment5),
                comment1, comment2, comment3, comment4, comment5);

    }

    private String getFlag(String alarmFlag) {
        // Casts equipamento to Hitachi911 to translate an alarm code into a flag.
        return ((Hitachi911) equipamento).getFlag(alarmFlag);
    }

    /**
     * Queues a finished result block, then makes sure a thread is running to drain it.
     */
    private void addListaRecebimento(String message) {
        threadRecebimento.addListaRecebimento(message);
        restartThreadRecebimento();
    }

    /**
     * A Thread can be started only once, so a finished thread is replaced by a new one that takes
     * over its pending list. The thread built with the field is never started; the first call
     * replaces it here and carries its queued message over. So is one that found its list empty
     * and is only finishing. While a thread is still draining its list, the new message is only
     * appended and its loop picks it up.
     */
    private void restartThreadRecebimento() {
        if (threadRecebimento == null || threadRecebimento.isInterrupted() || !threadRecebimento.isAlive() || threadRecebimento.isEncerrada()) {
            if (threadRecebimento != null && (!threadRecebimento.isAlive() || threadRecebimento.isEncerrada())) {
                ArrayList<String> lista = threadRecebimento.getListaRecebimento();
                threadRecebimento = new ThreadRecebimento();
                threadRecebimento.addListaRecebimentos(lista);
            }
            if (threadRecebimento != null) {
                threadRecebimento.start();
            }
        }
    }

    /**
     * Single consumer of result blocks. listaRecebimento doubles as the lock, and encerrada is set
     * under that same lock once the list is found empty, so restartThreadRecebimento can tell a
     * thread that is only finishing from one still working.
     */
    class ThreadRecebimento extends Thread {

        private ArrayList<String> listaRecebimento = new ArrayList<String>();
        private boolean encerrada = false;

        public ThreadRecebimento() {
        }

        /**
         * Returns the live list rather than a copy; restartThreadRecebimento moves its contents
         * into the replacement thread.
         */
        public ArrayList<String> getListaRecebimento() {
            return listaRecebimento;
        }

        private boolean isEncerrada() {
            synchronized (listaRecebimento) {
                return encerrada;
            }
        }

        public void addListaRecebimento(String message) {
            synchronized (listaRecebimento) {
                listaRecebimento.add(message);
            }
        }

        public void addListaRecebimentos(ArrayList<String> messages) {
            synchronized (listaRecebimento) {
                listaRecebimento.addAll(messages);
            }
        }

        @Override
        public void run() {
            try {
                while (true) {
                    String message;
                    // The empty check and the removal happen under the lock, while parse runs
                    // outside it so that adding messages is not blocked during database work.
                    synchronized (listaRecebimento) {
                        if (listaRecebimento.isEmpty()) {
                            encerrada = true;
                            break;
                        }
                        message = listaRecebimento.remove(0);
                    }
                    String resultado = parse(message);
                    if (resultado != null) {
                        fireMensagemEnviada(resultado, 0, 10000);
                    }
                    // Pauses 450 ms between blocks.
                    sleep(450);
                }
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }
}
