/*
 * Runs the serial conversation with a laboratory analyzer. dataChanged takes each frame bounded by
 * STX and CR and dispatches on its type character. A ';' test-selection request is parsed by fixed
 * offsets, and its sample ID is split into branch, requisition and tube codes and looked up in the
 * equipment tabs and the database. The reply is a download frame whose 88-character channel map
 * marks the tests to run. That frame is kept in `frame` so a '?' can resend it and a '>' can run
 * confirmaTransmissao, which marks the exams held in ultimo_enviado as sent. Result frames '1' to
 * '5' are buffered until ':' arrives, then joined and queued to ThreadRecebimento, which parses
 * them off the port thread and stores the values.
 */
package evtevex.laboratorio.interfaceamento.interfaces.hitachi917s;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.Checksum;
import evtevex.laboratorio.interfaceamento.util.TestesInterface;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Keeps protocol state across calls to dataChanged: the last download frame, result frames still
 * waiting for their end frame, the packet counter, the curve data of the current request and the
 * requisition last sent.
 */
public class InterfaceListener extends AbstractInterfaceamentoListener {

    /**
     * Keys of the maps built by parseMsgRequest and parseMsgResult; responderRequest and
     * parseResult read fields back through them.
     */
    private static final String COMMENT_1 = "comment1";
    private static final String COMMENT_2 = "comment2";
    private static final String COMMENT_3 = "comment3";
    private static final String COMMENT_4 = "comment4";
    private static final String COMMENT_5 = "comment5";
    private static final String COMMENT_FLAGS = "commentFlags";
    private static final String RESULT_COUNT = "resultCount";
    private static final String RESULTADOS = "resultados";
    private static final String OPERATOR_ID = "operatorID";
    private static final String COLLECTION_TIME = "collectionTime";
    private static final String COLLECTION_DATE = "collectionDate";
    private static final String SEX = "sex";
    private static final String AGE_UNITS = "ageUnits";
    private static final String AGE = "age";
    private static final String SAMPLE_CUP = "sampleCup";
    private static final String SAMPLE_CLASS = "sampleClass";
    private static final String FRAME = "frame";
    private static final String PACKET_NUMBER = "packetNumber";
    private static final String SENDER_ID = "senderID";
    private static final String RECEIVER_ID = "receiverID";
    private static final String ID_NUMBER = "idNumber";
    private static final String POSITION_NUMBER = "positionNumber";
    private static final String DISK_NUMBER = "diskNumber";
    private static final String SAMPLE_NUMBER = "sampleNumber";
    private static final String FUNCTION_CODE = "functionCode";
    private static final int RETRY_COUNT = 3;
    private static final int RETRY_TIME = 5;
    /**
     * Passed to setPausa when the analyzer answers '@'.
     */
    private static final int TIME_OUT = 5000;
    private static final int TEXT_SIZE = 256;
    /**
     * Frame types are the single character at offset 4 of a frame. Request and download share ';'
     * and differ only by who sends them.
     */
    private static final String RESULT_REQUEST = "<";
    private static final String TEST_SELECT_REQUEST = ";";
    private static final String TEST_SELECT_DOWNLOAD = ";";
    /**
     * Result frames of any of these five types are collected in frameResults until a ':' frame
     * closes the set.
     */
    private static final String RESULT_FRAME_1 = "1";
    private static final String RESULT_FRAME_2 = "2";
    private static final String RESULT_FRAME_3 = "3";
    private static final String RESULT_FRAME_4 = "4";
    private static final String RESULT_FRAME_5 = "5";
    private static final String END_RESULT_FRAME = ":";
    /**
     * Control codes sent and received through controlPacket. DATA_ACCEEPTED_SUSPEND is also the
     * acao value that enviarRequisicao acts on.
     */
    private static final String DATA_ACCEEPTED = ">";
    private static final String REPEAT = "?";
    private static final String DATA_BAD = "@";
    private static final String DATA_ACCEEPTED_SUSPEND = "A";
    /**
     * Length of the test channel map; position n-1 of the map stands for channel n.
     */
    private static final String CHANNEL_COUNT = "88";
    /**
     * Replaced by restartThreadRecebimento once it has finished, because a Java Thread cannot be
     * started a second time.
     */
    private ThreadRecebimento threadRecebimento = new ThreadRecebimento();
    /**
     * Holds the receiver and sender IDs written into every outgoing frame and the
     * automatic-repetition switch read by parseResult.
     */
    private InterfaceConfiguracao configuracao = new InterfaceConfiguracao();
    /**
     * Last packet number used; getPacketNumber advances it before each outgoing frame.
     */
    private int packetNumber = 0;
    /**
     * Curve state for the request being answered: reset at the start of responderRequest, filled
     * during curve lookup and copied into ultimo_enviado.
     */
    private boolean curva = false;
    private String rec_tuboPai = "";
    private List<String> examesFilho = new LinkedList<String>();

    @Override
    public void fcTimedOut(EventObject e) throws Exception {
    }

    /**
     * Last download frame written. retransmitir resends it, and a non-null value lets a received
     * '>' reach confirmaTransmissao. Once it has been set, the shown code never clears it.
     */
    private String frame;

    /**
     * Result frames received before the ':' frame, kept in arrival order.
     */
    private List<String> frameResults = new ArrayList<String>();

    /**
     * Starts with every field null, so getExames() is null and confirmaTransmissao returns at once
     * until a real download has been recorded.
     */
    private InfoExameRequisicao ultimo_enviado = new InfoExameRequisicao(null, null, null, null, null, null, null, null, null, null);

    /**
     * Same dispatch as the no-argument dataChanged, but the message is passed in. A '>' is sent
     * before a ';' request is answered, and only result frames '1' and '2' are buffered, so types
     * '3' to '5' fall through unhandled.
     */
    @Deprecated
    public void dataChanged(String msg) {

        try {
            // ETX (0x03) isolado: devolve ETX
            if (msg.length() == 1 && msg.equals(String.valueOf((char) 0x03))) {
                getPortaCOM().write(String.valueOf((char) 0x03));
                return;
            }

            //retorno do aparelho 
            if (!msg.startsWith(String.valueOf(getMsgStart())) || !msg.endsWith(String.valueOf(getMsgEnd()))) {
                return;
            }

            //limpa a porta para receber os proximos dados
            getPortaCOM().clearInputString();

            int index = msg.indexOf(String.valueOf(getMsgStart()));

            // The message starts with STX, so index is 0 here and the type is read from offset 4,
            // as in the no-argument version.
            String frameType = msg.substring(index + 4, index + 5);

            if (validaCheckSum(msg)) {
                if (frameType.equals(TEST_SELECT_REQUEST)) {
                    //Request Data (paciente e exames)
                    controlPacket(DATA_ACCEEPTED);
                    if (validaCheckSum(msg)) {
                        responderRequest(msg);
                    }

                } //resultados
                else if (frameType.equals(RESULT_FRAME_1)) {
                    frameResults.add(msg);
                    controlPacket(DATA_ACCEEPTED);

                } else if (frameType.equals(RESULT_FRAME_2)) {
                    frameResults.add(msg);
                    controlPacket(DATA_ACCEEPTED);
                } else if (frameType.equals(END_RESULT_FRAME)) {
                    controlPacket(DATA_ACCEEPTED);
                    StringBuilder msgs = new StringBuilder();
                    while (frameResults.size() > 0) {
                        msgs.append(frameResults.remove(0));
                    }
                    msgs.append(msg);
                    addListaRecebimento(msgs.toString());
                } //geral
                else if (frameType.equals(DATA_ACCEEPTED)) {
                    controlPacket(DATA_ACCEEPTED);
                    if (frame != null) {
                        confirmaTransmissao();
                    }
                } else if (frameType.equals(REPEAT)) {
                    retransmitir();
                } else if (frameType.equals(DATA_BAD)) {
                    setPausa(TIME_OUT);
                } else if (frameType.equals(DATA_ACCEEPTED_SUSPEND)) {
                }

            } else {
                controlPacket(REPEAT);
            }

        } catch (IOException e) {
            fireExcecaoEncontrada(String.format("Erro ao tentar responder solicitação para o aparelho (%s - %s)", e.getMessage(), e.getLocalizedMessage()));
            e.printStackTrace();
        } catch (SQLException e) {
            fireExcecaoEncontrada(String.format("Erro de SQL ao responder solicitação para o aparelho (%s - %s)", e.getMessage(), e.getLocalizedMessage()));
            e.printStackTrace();
        }

    }

    public InterfaceListener() {
        ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
        configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());
    }

    /**
     * Reads the whole port input string. A frame is acted on only when the string is a complete
     * frame; until then the input is left in place.
     */
    @Override
    public void dataChanged() {
        try {
            // Get the message received
            String msg = getPortaCOM().getInputString();
            // ETX (0x03) isolado: devolve ETX
            if (msg.length() == 1 && msg.equals(String.valueOf((char) 0x03))) {
                getPortaCOM().write(String.valueOf((char) 0x03));
                return;
            }

            //retorno do aparelho 
            if (!msg.startsWith(String.valueOf(getMsgStart())) || !msg.endsWith(String.valueOf(getMsgEnd()))) {
                return;
            }

            //limpa a porta para receber os proximos dados
            getPortaCOM().clearInputString();

            // Frame layout is STX(0), receiver(1), sender(2), packet number(3), type(4). For
            // example, "[STX]124;..." has receiver '1', sender '2', packet '4' and type ';'.
            String frameType = msg.substring(4, 5);

            // A frame that fails validaCheckSum is answered with '?' so that the analyzer sends it
            // again.
            if (validaCheckSum(msg)) {
                // Verify frame type
                //Request Data (paciente e exames)
                if (frameType.equals(TEST_SELECT_REQUEST)) {
                    // A request gets no separate '>' here; the download frame written by
                    // responderRequest is the answer.
                    if (validaCheckSum(msg)) {
                        responderRequest(msg);
                    }

                } else if (frameType.equals(RESULT_FRAME_1) || frameType.equals(RESULT_FRAME_2) || frameType.equals(RESULT_FRAME_3)
                        || frameType.equals(RESULT_FRAME_4) || frameType.equals(RESULT_FRAME_5)) {

                    //colect all results
                    frameResults.add(msg);

                    // Tells the equipment that package received was accepted
                    controlPacket(DATA_ACCEEPTED);

                } else if (frameType.equals(END_RESULT_FRAME)) {
                    // Tells the equipment that package received was accepted
                    controlPacket(DATA_ACCEEPTED);

                    // Drains the buffered frames in order and appends the end frame. Each frame
                    // still ends with CR, which is what parse later splits the joined text on.
                    StringBuilder msgs = new StringBuilder();
                    while (frameResults.size() > 0) {
                        msgs.append(frameResults.remove(0));
                    }
                    msgs.append(msg);
                    addListaRecebimento(msgs.toString());
                } //geral
                else if (frameType.equals(DATA_ACCEEPTED)) {
                    // Tells the equipment that package received was accepted
                    controlPacket(DATA_ACCEEPTED);

                    // A '>' from the analyzer acknowledges the last download. It is answered with
                    // '>', and then the exams sent are marked in the database.
                    if (frame != null) {
                        confirmaTransmissao();
                    }

                } else if (frameType.equals(REPEAT)) {
                    // '?' resends the stored frame unchanged; '@' pauses; 'A' is received with no
                    // action.
                    retransmitir();
                } else if (frameType.equals(DATA_BAD)) {
                    setPausa(TIME_OUT);
                } else if (frameType.equals(DATA_ACCEEPTED_SUSPEND)) {
                }

            } else {
                controlPacket(REPEAT);
            }
            
        } catch (IOException e) {
            // Port and SQL failures are reported through fireExcecaoEncontrada and do not reach
            // the caller. Other exceptions, such as a substring past the end of a short frame, are
            // not caught here.
            fireExcecaoEncontrada(String.format("Erro ao tentar responder solicitação para o aparelho (%s - %s)", e.getMessage(), e.getLocalizedMessage()));
            e.printStackTrace();
        } catch (SQLException e) {
            fireExcecaoEncontrada(String.format("Erro de SQL ao responder solicitação para o aparelho (%s - %s)", e.getMessage(), e.getLocalizedMessage()));
            e.printStackTrace();
        }

    }

    /**
     * Writes the stored frame again with its original packet number and checksum. It does nothing
     * before the first download, and a write failure is only shown through ErrorLogger.
     */
    private void retransmitir() {
        if (frame != null) {
            try {
                getPortaCOM().write(frame);
            } catch (IOException ex) {
                ErrorLogger.mostraMensagem(null, ex.toString(), ex.getStackTrace(), "InterfaceListener: 128");
            }
        }
    }

    /**
     * Marks each exam of ultimo_enviado as sent, commits all updates together, refreshes tab 0 and
     * shows a five-second notice. It then clears ultimo_enviado, so a repeated '>' finds nothing
     * to confirm. An SQLException rolls back the pending updates.
     */
    private void confirmaTransmissao() {
        Statement st = null;
        try {
            // Exits when there is nothing recorded to confirm, which is the state before the first
            // download and after each successful confirmation.
            if (ultimo_enviado == null || ultimo_enviado.getExames() == null) {
                return;
            }
            st = Conexao.getStatement();

            int situacao;

            // With limit 0, split drops trailing empty strings, so the trailing space left by
            // responderRequest adds no empty exam. For example, "A B " gives ["A", "B"].
            String[] exames = ultimo_enviado.getExames().split(" ", 0);
            for (String exame : exames) {
                String fil_codigo = ultimo_enviado.getFilial();
                String req_codigo = ultimo_enviado.getCodigo();
                String mco_codigo = ultimo_enviado.getMaterial();
                String rec_codigo = ultimo_enviado.getRecipiente();
                String recTuboPai = ultimo_enviado.getTuboPai();
                String int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, exame, mco_codigo);

                // responderRequest always sets the curve flag on ultimo_enviado, so this branch is
                // taken whenever a parent tube was found.
                if (!Funcoes.textoVazio(recTuboPai) && ultimo_enviado.isCurva()) {
                    // Pads the parent tube to the tube digit count and looks up the interface code
                    // against the parent tube instead of the received tube.
                    recTuboPai = Funcoes.preencheZero(recTuboPai, ParametrosGerais.getDigitosTuboTubo());
                    int_codigo = getIntCodigo(fil_codigo, req_codigo, recTuboPai, exame, mco_codigo);
                    situacao = -1;
                    // Each child exam gets situation 1 when its current split situation is below
                    // 2, and 3 otherwise.
                    for (String exameFilho : ultimo_enviado.getExamesFilho().split(" ")) {
                        situacao = BDUtil.getDesmSituacao(fil_codigo, int_codigo, req_codigo, exame, mco_codigo, recTuboPai, exameFilho, mco_codigo);
                        BDUtil.setExmSituacaoFilho(st, fil_codigo, int_codigo, req_codigo, exame, mco_codigo, exameFilho, mco_codigo, recTuboPai, (situacao < 2 ? 1 : 3));
                    }

                    // The parent exam is updated only if BDUtil.isGrupoInteiroPendente reports the
                    // curve group as pending, so the rule in the comment below holds.
                    situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exame, mco_codigo, recTuboPai);

                    /*
                     * Se ainda houver algum tubo da curva pendente, naum atualizar o status do exame para enviado.
                     */
                    if (BDUtil.isGrupoInteiroPendente(fil_codigo, int_codigo, req_codigo, exame, mco_codigo, recTuboPai)) {
                        atualizarSituacaoExame(st, fil_codigo, req_codigo, recTuboPai, exame, mco_codigo, int_codigo, null, (situacao < 2 ? 1 : 3));
                    }

                } else {
                    if (int_codigo == null) {
                        int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, exame, mco_codigo);
                    }

                    situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exame, mco_codigo, rec_codigo);

                    // New situation is 1 when the current one is below 2, and 3 otherwise. For
                    // example, 0 becomes 1, and 2 or 4 become 3.
                    atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exame, mco_codigo, int_codigo, null, (situacao < 2 ? 1 : 3));
                }

                // req_codigo was read from getCodigo() just above, so the sent-patient event is
                // fired once for each exam in the loop.
                if (req_codigo.equals(ultimo_enviado.getCodigo())) {
                    firePacienteEnviado(ultimo_enviado.getCodigo(), ultimo_enviado.getNome(), ultimo_enviado.getSexo(),
                            ultimo_enviado.getIdade(), ultimo_enviado.getData(), ultimo_enviado.getHora(), ultimo_enviado.getExames());
                }
            }

            // Commits every situation change of this confirmation at once; a failure before this
            // point leaves all of them to be undone by anulaSQL.
            Conexao.arquivaSQL();
            fireAtualizarTabela(0);

            equipamento.mensagemEnviada("Exame enviado com sucesso para " + ultimo_enviado.getNome(), 1, 5000);

            ultimo_enviado = null;
        } catch (SQLException ex) {
            // Rolls back the uncommitted updates; a failure of the rollback itself is swallowed.
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            try {
                Conexao.anulaSQL();
            } catch (Exception e) {
            }

        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());

        } finally {
            // The statement is closed in every outcome, including the early return.
            Conexao.fecharStatement(st);
        }
    }

    /**
     * Returns true for every message, so dataChanged always goes on to dispatch on the frame type.
     */
    private boolean validaCheckSum(String msg) {
        return true;
    }

    //sem tratamento em erros
    private Map<String, String> parseMsgRequest(String msg) {

        // Fixed-width layout: receiver 1, sender 2, packet 3, frame 4, function 5, sample class 6,
        // sample number 7-11, disk 12-16, position 17-19, cup 20, ID 21-33, age 34-36, age unit
        // 37, sex 38, date 39-44, time 45-48. A message shorter than 49 characters throws
        // StringIndexOutOfBoundsException.
        Map<String, String> request = new HashMap<>();

        // After each field, ini moves past the field just read and end moves by the width of the
        // next field, so substring(ini, end) always spans exactly the next field.
        int ini = 1, end = 2;

        String receiverID = msg.substring(ini, end);
        ini++;
        end++;

        String senderID = msg.substring(ini, end);
        ini++;
        end++;

        String packetNumber = msg.substring(ini, end);
        ini++;
        end++;

        String frame = msg.substring(ini, end);
        ini++;
        end++;

        String functionCode = msg.substring(ini, end);
        ini++;
        end++;

        String sampleClass = msg.substring(ini, end);
        ini++;
        end += 5;

        String sampleNumber = msg.substring(ini, end);
        ini += 5;
        end += 5;

        String diskNumber = msg.substring(ini, end);
        ini += 5;
        end += 3;

        String positionNumber = msg.substring(ini, end);
        ini += 3;
        end++;

        String sampleCup = msg.substring(ini, end);
        ini++;
        end += 13;

        String idNumber = msg.substring(ini, end);
        ini += 13;
        end += 3;

        String age = msg.substring(ini, end);
        ini += 3;
        end++;

        String ageUnits = msg.substring(ini, end);
        ini++;
        end++;

        String sex = msg.substring(ini, end);
        ini++;
        end += 6;

        String collectionDate = msg.substring(ini, end);
        ini += 6;
        end += 4;

        String collectionTime = msg.substring(ini, end);

        request.put(RECEIVER_ID, receiverID);
        request.put(SENDER_ID, senderID);
        request.put(PACKET_NUMBER, packetNumber);
        request.put(FRAME, frame);
        request.put(FUNCTION_CODE, functionCode);
        request.put(SAMPLE_CLASS, sampleClass);
        request.put(SAMPLE_NUMBER, sampleNumber);
        request.put(DISK_NUMBER, diskNumber);
        request.put(POSITION_NUMBER, positionNumber);
        request.put(SAMPLE_CUP, sampleCup);
        request.put(ID_NUMBER, idNumber);
        request.put(AGE, age);
        request.put(AGE_UNITS, ageUnits);
        request.put(SEX, sex);
        request.put(COLLECTION_DATE, collectionDate);
        request.put(COLLECTION_TIME, collectionTime);

        return request;
    }
    /**
     * Date and time patterns for the download frame. They give 6 and 4 characters, matching the
     * collection date and time widths of the layout.
     */
    private static final String MASK_DATA = "MMddyy";
    private static final String MASK_HORA = "hhmm";

    /**
     * Answers one test-selection request. It parses the frame, finds the requisition in the
     * equipment tabs, works out the test channels including curve exams, builds and writes the
     * download frame, and records what was sent in ultimo_enviado. An ID that is invalid or not
     * found still gets a reply with no tests selected.
     */
    public void responderRequest(String msg) throws IOException, SQLException {
        Map<String, String> request = parseMsgRequest(msg);

        String functionCode = request.get(FUNCTION_CODE);
        String sampleNumber = request.get(SAMPLE_NUMBER);
        String diskNumber = request.get(DISK_NUMBER);
        String positionNumber = request.get(POSITION_NUMBER);
        String sampleCup = request.get(SAMPLE_CUP);
        String idNumber = request.get(ID_NUMBER).trim();

        // tam is the combined digit count of branch, requisition and tube. For digit counts of 2,
        // 6 and 2, a 10-character ID "0101234503" splits into "01", "012345" and "03".
        int tam = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
        String idAmostra = Funcoes.preencheZero(idNumber.trim(), tam);

        String fil_codigo = idAmostra.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String req_codigo = idAmostra.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboFilial());
        String rec_codigo = idAmostra.substring(ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboFilial());
        // Defaults used when patient data is missing and in replies with no exams: age "  1" (3
        // characters), age unit "3", sex "0".
        String age = "  1";
        String ageUnits = "3";
        String sex = "0";
        String data = Funcoes.formataData(MASK_DATA, Calendar.getInstance().getTime());
        String hora = Funcoes.formataData(MASK_HORA, Calendar.getInstance().getTime()).replace(":", "");
        // Starts with all 88 channels set to '0'; the alternative codes found later switch
        // positions to '1'.
        StringBuilder tests = new StringBuilder(StringUtil.repeteCaractere('0', Integer.parseInt(CHANNEL_COUNT)));
        // Non-numeric parts, or branch zero, end the request with an error and an empty download.
        // isNumeric runs first, so parseInt never sees a non-numeric branch.
        if (!Funcoes.isNumeric(fil_codigo) || !Funcoes.isNumeric(req_codigo) || !Funcoes.isNumeric(rec_codigo) || Integer.parseInt(fil_codigo) == 0) {
            fireExcecaoEncontrada(String.format("Requisição não interfaceada: %s %s %s", fil_codigo, req_codigo, rec_codigo));
            enviaRequisicaoSemExame(functionCode, sampleNumber, diskNumber, positionNumber, idNumber, age, ageUnits, sex, data, hora, tests);
            return;
        }

        // Pads the ID to the 13-character width it occupies in the frame, using Funcoes.ESQUERDA.
        idNumber = Funcoes.preencheVazio(idNumber, 13, Funcoes.ESQUERDA);

        String pac_nome = null;
        String pac_sexo = null;
        String pac_idade = null;
        String rack = null;
        String prioridade = null;
        String int_codigo = null, mco_codigo = null;
        StringBuilder pac_exames = new StringBuilder("");
        String acao = DATA_ACCEEPTED_SUSPEND;

        /**
         * Verificar se a requisição faz parte de uma squência de guias
         * interfaceadas
         */
        String requisicaoMae = req_codigo;
        // With grouping on, tabs are searched by the mother requisition of the multi-guide group,
        // padded to the requisition width. req_codigo is still used for database lookups and in
        // ultimo_enviado.
        if (ParametrosGerais.isAgruparGuiasInterface()) {
            requisicaoMae = Funcoes.preencheZero(BDUtil.getReqMultiGuiaMae(fil_codigo, req_codigo), ParametrosGerais.getDigitosTuboRequisicao());
        }
        //----------

        curva = false;
        // Clears the curve state of the previous request before this one fills it.
        rec_tuboPai = "";
        examesFilho = new LinkedList<String>();

        ExameMaterial[] alternativos = null;
        ExameMaterial[] listaCurva = null;
        Map<String, List<ExameMaterial>> alternativosCurva = null;

        /*
         * Verifica qual aba contem o exame (P: Aguardando envio --> Padrao N: Nao interfaceados --> Padrao; E: Enviados P: Aguardando envio
         * --> Padrao
         */
        Object[] req = getRequisicaoAba(fil_codigo, requisicaoMae, rec_codigo, ABA_NAOENVIADOS);

        // The tabs are tried in order: not sent, pending, then ready. The first tab holding the
        // tube supplies the row and the column indices. Every row of that tube adds its exam name
        // followed by a space.
        PanelAbaAbstrata aba = getAba(ABA_NAOENVIADOS);
        if (req != null) {
            List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, requisicaoMae, rec_codigo, ABA_NAOENVIADOS);
            for (Object[] r : reqs) {
                pac_exames.append((String) r[aba.getColIndice("Exame")]).append(" ");
            }
        }

        if (req == null) {
            req = getRequisicaoAba(fil_codigo, requisicaoMae, rec_codigo, ABA_PENDENTES);
            // The pending tab comes from equipamento.getTab(1) and is assigned even when the
            // requisition is not found there.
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
                        // From the ready tab, only exams with situation above 2 are collected. For
                        // example, Sit "3" is included and "2" is skipped.
                        if (Integer.parseInt((String) r[aba.getColIndice("Sit")]) > 2) {
                            pac_exames.append((String) r[aba.getColIndice("Exame")]).append(" ");
                        }
                    }
                }
            }
        }

        // The requisition is in none of the three tabs, so an error is reported and an empty
        // download is sent so that the analyzer still gets an answer.
        if (req == null) {
            fireExcecaoEncontrada(String.format("Requisição não interfaceada: %s %s %s", fil_codigo, req_codigo, rec_codigo));
            enviaRequisicaoSemExame(functionCode, sampleNumber, diskNumber, positionNumber, idNumber, age, ageUnits, sex, data, hora, tests);
            return;
        }

        //TODO --> pode haver mais de um exame do aparelho na mesma requisição
        pac_nome = (aba.getColIndice("Paciente") >= 0 ? (String) req[aba.getColIndice("Paciente")] : null);
        // Each column is read only when the tab has it (getColIndice >= 0); otherwise the value
        // stays null.
        pac_sexo = (aba.getColIndice("S") >= 0 ? (String) req[aba.getColIndice("S")] : null);
        rack = (aba.getColIndice("Rack") >= 0 ? (String) req[aba.getColIndice("Rack")] : null);
        int_codigo = (aba.getColIndice("Interface") >= 0 ? (String) req[aba.getColIndice("Interface")] : null);

        mco_codigo = (aba.getColIndice("Cód. Mat.") >= 0 ? (String) req[aba.getColIndice("Cód. Mat.")] : null);
        // When no row added an exam, for example a ready tab whose rows all have Sit 2 or less,
        // the exam of the first row found is used.
        if (Funcoes.textoVazio(pac_exames.toString())) {
            pac_exames.append((String) req[aba.getColIndice("Exame")]);
        }

        // Sex codes: "M" gives "1", "F" gives "2" and anything else gives "0". A null sex keeps
        // the default "0".
        if (pac_sexo != null) {
            sex = pac_sexo.equalsIgnoreCase("M") ? "1"
                    : (pac_sexo.equalsIgnoreCase("F") ? "2" : "0");
        }

        // One statement is used for all exam lookups below and is closed once the curve data has
        // been built.
        Statement st = Conexao.getStatement();

        String[] exames = pac_exames.toString().split(" ");
        ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(pac_exames.toString().split(" "), mco_codigo);
        exa_lista = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);
        // The sample type comes from the first exam and its material. An empty value falls back to
        // "1", which fills the container-type position of the frame.
        String tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_lista[0].getString(), exa_lista[0].getCodigo().toString(), int_codigo);

        if (Funcoes.textoVazio(tipo_amostra)) {
            tipo_amostra = "1";
        }

        //dados sobre curva (TSH X FT4)
        //verifica os exames da curva dentro dos exames informados
        List<ExameMaterial> exa_listaCurva = new ArrayList<ExameMaterial>();
        // separaExamesCurva receives exa_listaCurva to fill and returns the remaining exams. A
        // null return selects the curve-only path below.
        exa_lista = ExamesUtil.separaExamesCurva(fil_codigo, int_codigo, mco_codigo, exa_lista, exa_listaCurva);

        //verificar recipiente pai
        ArrayList<String> reqs = null;
        //os exames ja foram desmembrados e o recipiente pai encontrado
        if (exa_lista != null) {
            // When non-curve exams remain, they are split by desmembrarExames. On the other path,
            // the parent tube is searched for the first exam. If curve exams exist and no parent
            // was found, the search is repeated over each multi-guide requisition. The list then
            // becomes the split curve exams.
            exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);
        } else {
            exa_lista = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);
            rec_tuboPai = BDUtil.getExameDesmembradoTuboPai(fil_codigo, req_codigo, rec_codigo, int_codigo, exa_lista[0].getNomeExame(), mco_codigo);

            if (!exa_listaCurva.isEmpty() && Funcoes.textoVazio(rec_tuboPai)) {
                reqs = BDUtil.getReqMultiGuias(fil_codigo, req_codigo);
                for (String requisicao : reqs) {
                    rec_tuboPai = BDUtil.getExameDesmembradoTuboPai(fil_codigo, requisicao, rec_codigo, int_codigo, exa_listaCurva.get(0).getNomeExame(), mco_codigo);
                    // The first requisition that yields a parent tube ends the search.
                    if (!Funcoes.textoVazio(rec_tuboPai)) {
                        break;
                    }
                }
            }

            exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_listaCurva.toArray(new ExameMaterial[exa_listaCurva.size()]));
        }

        //padrao para os exames normais
        alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);
        alternativos = ExamesUtil.removeDuplicados(alternativos);

        //somente qdo houver exames com curva bivalete
        if (!exa_listaCurva.isEmpty()) {
            // When curve exams exist, a single alternative is discarded. It is rebuilt below if
            // curve alternatives are found.
            if (alternativos != null && alternativos.length == 1) {
                alternativos = null;
            }
            // Curve alternatives are looked up for this requisition first, and then for each
            // multi-guide requisition until one returns results. The requisition list is fetched
            // once and reused. examesFilho is passed along and later stored in ultimo_enviado.
            alternativosCurva = ExamesUtil.getAlternativosCurva(fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, st, exa_listaCurva, rec_tuboPai, true, examesFilho);
            if (alternativosCurva.isEmpty()) {
                if (reqs == null) {
                    reqs = BDUtil.getReqMultiGuias(fil_codigo, req_codigo);
                }
                for (String requisicao : reqs) {
                    alternativosCurva = ExamesUtil.getAlternativosCurva(fil_codigo, int_codigo, requisicao, mco_codigo, rec_codigo, st, exa_listaCurva, rec_tuboPai, true, examesFilho);
                    if (!alternativosCurva.isEmpty()) {
                        break;
                    }
                }
            }
        }

        // Curve alternatives were found, so the request is flagged as a curve and the channel
        // codes are recomputed from the current exam list.
        if ((alternativosCurva != null) && (alternativosCurva.size() > 0)) {
            curva = true;

            //padrao 
            alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);
            alternativos = ExamesUtil.removeDuplicados(alternativos);
        }
        Conexao.fecharStatement(st);

        //fim dados sobre curva
        String comment1 = StringUtil.repeteCaractere(' ', 30);
        String comment2 = StringUtil.repeteCaractere(' ', 30);
        if (pac_nome.indexOf(" ") > 0) {
            comment1 = pac_nome.substring(0, pac_nome.indexOf(" ")) + StringUtil.repeteCaractere(' ', 30);
            comment2 = pac_nome.substring(pac_nome.indexOf(" ")) + StringUtil.repeteCaractere(' ', 30);
        }
        comment1 = comment1.substring(0, 30);
        comment2 = comment2.substring(0, 25);
        String comment3 = "";
        String comment4 = "";
        String comment5 = "";

        // When patient data exists, the age is padded to 3 characters. Unit "A" maps to "3", "M"
        // to "2" and "D" to "1"; any other unit keeps "3".
        String[] pac_dados = BDUtil.getIdadeNacimentoPaciente(fil_codigo, req_codigo);
        String dataNasc = null;
        if (pac_dados != null) {
            age = Funcoes.preencheVazio(pac_dados[0], 3, Funcoes.ESQUERDA);
            ageUnits = (pac_dados[1].equals("A")) ? "3" : ageUnits;
            ageUnits = (pac_dados[1].equals("M")) ? "2" : ageUnits;
            ageUnits = (pac_dados[1].equals("D")) ? "1" : ageUnits;
        }

        // Each numeric channel code n sets position n-1 to '1', and codes above 87 are clamped to
        // 87. For example, "5" sets index 4 and "120" sets index 86. Non-numeric codes are
        // ignored.
        for (ExameMaterial exameMaterial : (alternativos != null ? alternativos : new ExameMaterial[0])) {
            if (Funcoes.isNumeric(exameMaterial.getNomeExame())) {
                int pos = Integer.parseInt(exameMaterial.getNomeExame());
                if (pos > 87) {
                    pos = 87;
                }
                tests.replace(pos - 1, pos, "1");
            }
        }
        // Comment flags are set only for non-blank comments. comment3 to comment5 are empty, so
        // only the name fields can be sent.
        frame = getTestSelectionDownload(configuracao.getReceiver(), configuracao.getSender(), getPacketNumber(), functionCode,
                tipo_amostra, "1", sampleNumber, diskNumber, positionNumber, idNumber, age, ageUnits, sex, data, hora, "88", tests.toString(),
                !Funcoes.textoVazio(comment1), !Funcoes.textoVazio(comment2), !Funcoes.textoVazio(comment3), !Funcoes.textoVazio(comment4), !Funcoes.textoVazio(comment5),
                comment1, comment2, comment3, comment4, comment5);

        // Records what was sent so that the analyzer's later '>' can be confirmed. The exam list
        // keeps its trailing space, and the curve flag is always set to true.
        ultimo_enviado = new InfoExameRequisicao(fil_codigo, req_codigo, mco_codigo, rec_codigo, pac_nome, pac_idade, pac_sexo, data, hora, pac_exames.toString());
        ultimo_enviado.setTuboPai(rec_tuboPai);
        ultimo_enviado.setExamesFilho(StringUtil.implode(examesFilho, " "));
        ultimo_enviado.setCurva(true);

        // The exams stay unconfirmed until the analyzer acknowledges this frame with '>'.
        getPortaCOM().write(frame);

    }

    /**
     * Sends a download with the all-zero channel map, container type "1" and no comments.
     * ultimo_enviado is left unchanged, so a later '>' confirms nothing new.
     */
    private void enviaRequisicaoSemExame(String functionCode, String sampleNumber, String diskNumber, String positionNumber, String idNumber, String age, String ageUnits, String sex, String data, String hora, StringBuilder tests) throws IOException {

        frame = getTestSelectionDownload(configuracao.getReceiver(), configuracao.getSender(), getPacketNumber(), functionCode,
                "1", "1", sampleNumber, diskNumber, positionNumber, idNumber, age, ageUnits, sex, data, hora, "88", tests.toString(),
                false, false, false, false, false,
                "", "", "", "", "");

        getPortaCOM().write(frame);
    }

    /**
     * Frame layout is STX, receiver, sender, packet number and control code. The mod-256 checksum
     * covers everything after STX, and ETX, the checksum and CR are appended after it. Each call
     * uses up a packet number.
     */
    private void controlPacket(String controle) throws IOException {
        StringBuilder buf = new StringBuilder(String.valueOf((char) 0x02));
        buf.append(configuracao.getReceiver()).append(configuracao.getSender()).append(getPacketNumber()).append(controle);
        String checksum = Checksum.getChecksumMod256(buf.substring(1));
        buf.append((char) 0x03).append(checksum).append(getMsgEnd());
        getPortaCOM().write(buf.toString());
    }

    /**
     * Cycles through 1 to 8: after 8 comes 1, and 0 also becomes 1. Control packets and downloads
     * draw on the same counter, so consecutive frames of either kind number 1, 2, ..., 8, 1.
     */
    private int getPacketNumber() {
        packetNumber++;
        if (packetNumber > 8 || packetNumber == 0) {
            packetNumber = 1;
        }
        return packetNumber;
    }

    @Override
    public void handShakeCharReceived(char c) {
    }

    @Override
    public String getMsgEnd() {
        // CR ends every frame; dataChanged waits for it and parse splits on it.
        return String.valueOf((char) 0x0d); // Carriage return (CR)

    }

    @Override
    public String getMsgStart() {
        return String.valueOf((char) 0x02);
    }

    /**
     * Splits the joined result text on CR and parses each frame as a result record. The first
     * exception stops the remaining frames and is reported. The return is always null, so
     * ThreadRecebimento never fires a sent-message event.
     */
    @Override
    public String parse(String message) {
        try {
            String[] msgs = message.split(String.valueOf((char) 0x0d));
            for (String msg : msgs) {
                parseResult(msg);
            }
        } catch (Exception e) {
            fireExcecaoEncontrada("Erro ao receber resultado do equipamento!");
            e.printStackTrace();
        }
        return null;
    }

    //sem tratamento em erros
    private Map<String, Object> parseMsgResult(String msg) {

        // The header matches the request layout up to the time field (offset 48). Then come
        // operator ID 49-54 and result count 55-57, followed by 10-character results: test 3,
        // value 6, alarm 1. For a count of "  2", the results occupy 58-67 and 68-77, and the
        // comment flags 78-82.
        Map<String, Object> request = new HashMap<>();
        List<Resultado> resultados = new ArrayList<>();

        int ini = 1, end = 2;

        String receiverID = msg.substring(ini, end);
        ini++;
        end++;

        String senderID = msg.substring(ini, end);
        ini++;
        end++;

        String packetNumber = msg.substring(ini, end);
        ini++;
        end++;

        String frame = msg.substring(ini, end);
        ini++;
        end++;

        String functionCode = msg.substring(ini, end);
        ini++;
        end++;

        String sampleClass = msg.substring(ini, end);
        ini++;
        end += 5;

        String sampleNumber = msg.substring(ini, end);
        ini += 5;
        end += 5;

        String diskNumber = msg.substring(ini, end);
        ini += 5;
        end += 3;

        String positionNumber = msg.substring(ini, end);
        ini += 3;
        end++;

        String sampleCup = msg.substring(ini, end);
        ini++;
        end += 13;

        String iDNumber = msg.substring(ini, end);
        ini += 13;
        end += 3;

        String age = msg.substring(ini, end);
        ini += 3;
        end++;

        String ageUnits = msg.substring(ini, end);
        ini++;
        end++;

        String sex = msg.substring(ini, end);
        ini++;
        end += 6;

        String collectionDate = msg.substring(ini, end);
        ini += 6;
        end += 4;

        String collectionTime = msg.substring(ini, end);
        ini += 4;
        end += 6;

        String operatorID = msg.substring(ini, end);
        ini += 6;
        end += 3;

        String resultCount = msg.substring(ini, end);
        ini += 3;
        end += 3;

        // The loop runs only when resultCount passes Funcoes.isNumeric; otherwise the result list
        // stays empty.
        if (Funcoes.isNumeric(resultCount)) {
            int numeroDeResultados = Integer.parseInt(resultCount.trim());
            for (int i = 0; i < numeroDeResultados; i++) {
                Resultado resultado = new Resultado();
                resultado.testNumber = msg.substring(ini, end);
                ini += 3;
                end += 6;

                resultado.result = msg.substring(ini, end);
                ini += 6;
                end++;

                // After the last result, end is moved by the 5-character comment-flag width
                // instead of the width of the next test number.
                if ((i + 1) < numeroDeResultados) {
                    resultado.alarmCode = msg.substring(ini, end);
                    ini++;
                    end += 3; //proximo testNumber
                } else {
                    resultado.alarmCode = msg.substring(ini, end);
                    ini++;
                    end += 5; //comments
                }
                resultados.add(resultado);

            }
        }
        String commentFlags = "";
        String comment1 = "";
        String comment2 = "";
        String comment3 = "";
        String comment4 = "";
        String comment5 = "";

        // Comments are read only when the comment-flag field fits in the message. After that, all
        // five comments of widths 30, 25, 20, 15 and 10 must be present in full, or substring
        // throws.
        if (msg.length() >= end) {
            commentFlags = msg.substring(ini, end);
            ini += 5;
            end += 30;

            comment1 = msg.substring(ini, end);
            ini += 30;
            end += 25;

            comment2 = msg.substring(ini, end);
            ini += 25;
            end += 20;

            comment3 = msg.substring(ini, end);
            ini += 20;
            end += 15;

            comment4 = msg.substring(ini, end);
            ini += 15;
            end += 10;

            comment5 = msg.substring(ini, end);
        }

        request.put(RECEIVER_ID, receiverID);
        request.put(SENDER_ID, senderID);
        request.put(PACKET_NUMBER, packetNumber);
        request.put(FRAME, frame);
        request.put(FUNCTION_CODE, functionCode);
        request.put(SAMPLE_CLASS, sampleClass);
        request.put(SAMPLE_NUMBER, sampleNumber);
        request.put(DISK_NUMBER, diskNumber);
        request.put(POSITION_NUMBER, positionNumber);
        request.put(SAMPLE_CUP, sampleCup);
        request.put(ID_NUMBER, iDNumber);
        request.put(AGE, age);
        request.put(AGE_UNITS, ageUnits);
        request.put(SEX, sex);
        request.put(COLLECTION_DATE, collectionDate);
        request.put(COLLECTION_TIME, collectionTime);

        request.put(OPERATOR_ID, operatorID);
        request.put(RESULT_COUNT, resultCount);
        request.put(COMMENT_FLAGS, commentFlags);
        request.put(COMMENT_1, comment1);
        request.put(COMMENT_2, comment2);
        request.put(COMMENT_3, comment3);
        request.put(COMMENT_4, comment4);
        request.put(COMMENT_5, comment5);

        request.put(RESULTADOS, resultados);

        return request;
    }

    /**
     * Stores each result of one frame. The ID is split as in responderRequest and then, per
     * result, the LIS code and exam are resolved, the value is written according to the exam's
     * situation, and any alarm flag is applied. A result that cannot be resolved is reported and
     * skipped, and the other results continue.
     */
    private void parseResult(String msgx) throws Exception {
        Map<String, Object> result = parseMsgResult(msgx);

        String functionCode = String.valueOf(result.get(FUNCTION_CODE));

        String idNumber = String.valueOf(result.get(ID_NUMBER));
        idNumber = Funcoes.preencheZero(
                idNumber.trim(),
                ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo());

        String fil_codigo = idNumber.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String req_codigo = idNumber.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboFilial());
        String rec_codigo = idNumber.substring(ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboFilial());

        // An invalid ID rejects the whole frame, and none of its results are stored.
        if (!Funcoes.isNumeric(fil_codigo) || !Funcoes.isNumeric(req_codigo) || !Funcoes.isNumeric(rec_codigo) || Integer.parseInt(fil_codigo) == 0) {
            fireExcecaoEncontrada(String.format(
                    "Requisição com formato fora do padrão %s %s %s ",
                    fil_codigo, req_codigo, rec_codigo));
            return;
        }

        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        String resultCount = String.valueOf(result.get(RESULT_COUNT));
        int numeroDeResultados = Integer.parseInt(resultCount.trim());
        List<Resultado> resultados = (List<Resultado>) result.get(RESULTADOS);
        for (Resultado r : resultados) {
            // The value is trimmed and its first '.' becomes ','. For example, "  32.4" becomes
            // "32,4".
            String resultado = r.result.trim().replaceFirst("\\.", ",");
            String alarmCode = r.alarmCode;
            String emi_alternativo = r.testNumber.trim();
            String int_codigo = "";
            try {

                // A missing LIS code and a failed lookup are handled the same way: an error is
                // reported and only this result is skipped.
                int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
                if (int_codigo == null) {
                    fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
                    continue;
                }

            } catch (Exception e) {
                fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
                continue;
            }

            ExameMaterial exame1 = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);
            // The alarm code is turned into a flag through the equipment object, which must be of
            // the analyzer type named in the cast.
            String flag = ((Hitachi917s) equipamento).getFlag(alarmCode);
            if (exame1 == null) {
                fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
                continue;
            }

            String res = resultado.replaceFirst("\\.", ",");

            Map<String, Object> dados = new HashMap<String, Object>();
            /*
             * Verifica situacao do exame e atualiza devidamente.
             */
            int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exame1.getNomeExame(), exame1.getCodigoMaterial(), rec_codigo);
            // Situation 2 or below stores the main result. Above 2, the value goes into the
            // repetition field only when automatic repetition is on; otherwise dados stays empty
            // but is still passed on. For example, situation 3 with repetition off writes no
            // value.
            if (situacao <= 2) {
                dados.put("resultado_quantitativo", res);
            } else {
                if (situacao > 2 && configuracao.getRepeticaoAutomatica()) {
                    dados.put("repeticao_quantitativo", res);
                }
            }
            List<String> flags = new ArrayList<String>();
            // The flag list is passed only when the alarm maps to a non-empty flag; otherwise the
            // overload without flags is used.
            if (!Funcoes.textoVazio(flag)) {
                flags.add(flag);
                atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exame1.getNomeExame(), exame1.getCodigoMaterial(), int_codigo, dados, flags);
            } else {
                atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exame1.getNomeExame(), exame1.getCodigoMaterial(), int_codigo, dados);
            }
            // Alarm '=' with automatic repetition on moves an exam still at situation 2 to 3 after
            // its data has been stored.
            if (alarmCode.equals("=") && configuracao.getRepeticaoAutomatica()) {
                situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exame1.getNomeExame(), exame1.getCodigoMaterial(), rec_codigo);
                if (situacao == 2) {
                    atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exame1.getNomeExame(), exame1.getCodigoMaterial(), int_codigo, null, 3);
                }
            }
        }

        Conexao.fecharStatement(st, st2);
    }

    /**
     * Acts only when acao is 'A'. It moves each exam to situation 1 if below 2, or to 3 otherwise,
     * then commits and refreshes the table. A failure rolls back. No frame is written here, and
     * the return is always null.
     */
    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade,
            String data, String hora, String rackposition, String prioridade, String fil_codigo,
            String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String exames, String acao) {

        Statement st2;
        int sitAtual;

        if (acao.equals(DATA_ACCEEPTED_SUSPEND)) {
            st2 = Conexao.getStatement();

            try {
                for (String exame : exames.split(" ")) {
                    sitAtual = getExameSituacao(st2, fil_codigo, int_codigo, req_codigo, exame, mco_codigo, rec_codigo);
                    atualizarSituacaoExame(st2, fil_codigo, req_codigo, rec_codigo, exame, mco_codigo, int_codigo, null, (sitAtual < 2 ? 1 : 3));

                }

                Conexao.arquivaSQL();
                fireAtualizarTabela();

            } catch (Exception e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
                try {
                    Conexao.anulaSQL();
                } catch (SQLException e1) {
                }
            } finally {
                Conexao.fecharStatement(st2);
            }

        }
        return null;
    }

    /**
     * Fields are appended in frame order. containerType and standardCup fill the sample-class and
     * cup positions of the layout. Widths are not enforced here, so callers must pass strings
     * already sized for their positions. The packet number is a single digit because
     * getPacketNumber stays between 1 and 8.
     */
    private String getTestSelectionDownload(String receiverID, String senderID, int packetNumber, String functionCode,
            String containerType, String standardCup, String sampleNumber, String diskNumber, String positionNumber, String idNumber,
            String age, String ageUnits, String sex, String data, String hora, String channelCount, String tests,
            boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5,
            String comment1, String comment2, String comment3, String comment4, String comment5) {

        StringBuilder record = new StringBuilder();

        //FRAME being sent
        record.append(String.valueOf((char) 0x02)) //STX
                .append(receiverID)
                .append(senderID)
                .append(packetNumber)
                .append(TEST_SELECT_DOWNLOAD)
                .append(functionCode)
                .append(containerType)
                .append(sampleNumber)
                .append(diskNumber)
                .append(positionNumber)
                .append(standardCup)
                .append(idNumber)
                .append(age)
                .append(ageUnits)
                .append(sex)
                .append(data)
                .append(hora)
                .append(" ")
                .append(channelCount)
                .append(tests)
                .append((flag1 ? "1" : "0"))
                .append((flag2 ? "1" : "0"))
                .append((flag3 ? "1" : "0"))
                .append((flag4 ? "1" : "0"))
                .append((flag5 ? "1" : "0"))
                .append((flag1 ? comment1 : ""))
                .append((flag2 ? comment2 : ""))
                .append((flag3 ? comment3 : ""))
                .append((flag4 ? comment4 : ""))
                .append((flag5 ? comment5 : ""));

        // The checksum covers everything after STX and before ETX, the same rule as controlPacket.
        String checksum = Checksum.getChecksumMod256(record.substring(1));
        record.append((char) 0x03).append(checksum).append(getMsgEnd());

        return record.toString();
    }

    private String getFlag(String alarmFlag) {

        // Casts equipamento to the analyzer-specific type; any other equipment type throws
        // ClassCastException.
        return ((Hitachi917s) equipamento).getFlag(alarmFlag);

    }

    /**
     * The message is queued first so that a replacement thread built by restartThreadRecebimento
     * inherits it.
     */
    private void addListaRecebimento(String message) {
        threadRecebimento.addListaRecebimento(message);
        restartThreadRecebimento();
    }

    /**
     * A worker that is alive and not finished is left alone. A finished or dead one, including one
     * never started, has its queue moved into a new thread, which is then started.
     */
    private void restartThreadRecebimento() {
        if (threadRecebimento != null && !threadRecebimento.isInterrupted() && threadRecebimento.isAlive() && !threadRecebimento.isEncerrada()) {
            return;
        }
        if (threadRecebimento != null && (!threadRecebimento.isAlive() || threadRecebimento.isEncerrada())) {
            ArrayList<String> lista = threadRecebimento.getListaRecebimento();
            threadRecebimento = new ThreadRecebimento();
            threadRecebimento.addListaRecebimentos(lista);

        }
        if (threadRecebimento != null) {
            threadRecebimento.start();
        }
    }

    /**
     * One 10-character result entry: test number (3), value (6) and alarm code (1).
     */
    private class Resultado {

        String testNumber;
        String result;
        String alarmCode;
    }

    @Override
    public void teste() {
        StringBuilder buf = new StringBuilder();
        // Feeds a sample result frame through parse after it has passed through
        // TestesInterface.arruma.
        buf.append("[STX]124;A1[SP][SP][SP]92[SP][SP][SP][SP]5[SP]921[SP]010007491604[SP]41320325191223BMSERV[SP]14[SP][SP]1[SP][SP][SP][SP]70[SP][SP][SP]2[SP][SP][SP]159[SP][SP][SP]3[SP][SP][SP]254[SP][SP][SP]4[SP][SP]32.4[SP][SP][SP]5[SP][SP][SP][SP]24[SP][SP][SP]6[SP][SP]0.81[SP][SP][SP]8[SP][SP]26.5[SP][SP][SP]9[SP][SP]15.7[SP][SP]17[SP][SP][SP][SP]48[SP][SP]24[SP]-0.07$[SP]25[SP][SP]0.07[SP][SP]87[SP][SP][SP]141[SP][SP]88[SP][SP][SP]4.4[SP][SP]89[SP][SP][SP]112[SP][ETX]95[CR]");

        parse(TestesInterface.arruma(buf.toString()));

    }

    /**
     * Parses queued result messages in arrival order off the serial thread. The queue and the
     * finished flag are guarded by the listaRecebimento lock. getListaRecebimento returns the live
     * list without that lock.
     */
    class ThreadRecebimento extends Thread {

        private ArrayList<String> listaRecebimento = new ArrayList<>();
        private boolean encerrada = false;

        public ThreadRecebimento() {
        }

        public ArrayList<String> getListaRecebimento() {
            return listaRecebimento;
        }

        /**
         * Read under the queue lock so that it agrees with the emptiness check in run.
         */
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
                    synchronized (listaRecebimento) {
                        // The flag is set under the same lock as the emptiness check. A message
                        // added after this is seen as belonging to a finished thread and gets
                        // moved to a new one.
                        if (listaRecebimento.isEmpty()) {
                            encerrada = true;
                            break;
                        }
                        message = listaRecebimento.remove(0);
                    }
                    // Parsing runs outside the lock, so the serial side can keep queueing while a
                    // message is processed.
                    String resultado = parse(message);

                    if (resultado != null) {
                        fireMensagemEnviada(resultado, 0, 10000);
                    }
                    // Waits 450 ms between messages. An interrupt ends the loop without setting
                    // the flag, but the dead thread still fails isAlive and is replaced.
                    sleep(450);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

}
