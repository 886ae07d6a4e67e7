/*
 * Runs a serial dialogue with a hematology analyser and stores its results in the laboratory
 * database. dataChanged reads the whole port buffer on each event and takes the frame name from
 * its second line. It answers CONNECT and RESULT_READY frames, and for a complete RESULT frame it
 * sends ACK_RESULT and queues NORMAL or REPEATABILITY results on a ThreadRecebimento worker. The
 * worker drains that queue in arrival order through parse, which splits the message into fields
 * and calls parseResults to check the tube code, find the exam and write the mapped values to each
 * exam of the requisition. enviarRequisicao only updates exam situations in the database and
 * writes nothing to the port.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cdemerald;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Holds two pieces of mutable state: the worker thread with its list of queued result messages,
 * replaced whenever it has finished, and the parametros map filled once in the constructor.
 */
public class InterfaceListener extends AbstractInterfaceamentoListener {

    /**
     * Milliseconds passed to setRX while waiting for the next frame, and passed to
     * fireMensagemEnviada when a receive error is reported.
     */
    public static final int EQUIP_TIMEOUT = 5000;
    /**
     * Created but not started here; restartThreadRecebimento swaps it for a fresh thread carrying
     * its pending list whenever it is not alive, because a Java Thread can be started only once.
     */
    private ThreadRecebimento threadRecebimento = new ThreadRecebimento();
    private String restoMsgAnterior = "";
    // inicio dos frames envio / recebimento
    private static final String FRAME_HEADER = "FRAME HEADER";
    private static final String FRAME_CONNECT = "CONNECT";
    private static final String FRAME_ACK_CONNECT = "ACK_CONNECT";
    private static final String FRAME_NAK_CONNECT = "NAK_CONNECT";
    private static final String FRAME_RESULT_READY = "RESULT_READY";
    private static final String FRAME_RESULT = "RESULT";
    private static final String FRAME_ACK_RESULT_READY = "ACK_RESULT_READY";
    /**
     * Sent after every RESULT frame that passes the checksum, whether or not the result was
     * queued; the ';OK' suffix is part of the constant.
     */
    private static final String FRAME_ACK_RESULT = "ACK_RESULT;OK";
    private static final String FRAME_CALIBRATION = "CALIBRATION";
    private static final String FRAME_ACK_CALI = "ACK_CALI";
    private static final String FRAME_END_CALI = "END_CALI";
    // fim dos frames envio / recebimento
    // inicio dos parametros do resultado
    private static final String TOKEN_MSG_BEGIN = String.format("%s%s", FRAME_HEADER, String.valueOf('\r'));
    /**
     * validaFinalMsg searches for the last occurrence of this text; a result is handled only once
     * this marker and a following carriage return are in the buffer.
     */
    private static final String TOKEN_MSG_END = "END_RESULT";
    /**
     * Only NORMAL and REPEATABILITY results are queued for storage; QC and CALIBRATION results are
     * acknowledged and dropped.
     */
    private static final String MODE_NORMAL = "NORMAL";
    private static final String MODE_REPEATABILITY = "REPEATABILITY";
    private static final String MODE_CALIBRATION = "CALIBRATION";
    private static final String MODE_QC = "QC";
    private static final String DATE = "DATE";
    private static final String TIME = "TIME";
    private static final String MODE = "MODE";
    private static final String UNIT = "UNIT";
    private static final String SEQ = "SEQ";
    private static final String SID = "SID";
    private static final String PID = "PID";
    /**
     * parseResults reads both ID and SID; SID is used when ID is missing, non-numeric or of the
     * wrong length.
     */
    private static final String ID = "ID";
    private static final String TYPE = "TYPE";
    private static final String TEST = "TEST";
    private static final String OPERATOR = "OPERATOR";
    private static final String WBC = "WBC";
    private static final String RBC = "RBC";
    private static final String HGB = "HGB";
    private static final String HCT = "HCT";
    private static final String MCV = "MCV";
    private static final String MCH = "MCH";
    private static final String MCHC = "MCHC";
    private static final String RDW = "RDW";
    private static final String PLT = "PLT";
    private static final String MPV = "MPV";
    private static final String LYM_PER = "LYM%";
    private static final String MID_PER = "MID%";
    private static final String GRA_PER = "GRA%";
    private static final String LYM_ABS = "LYM";
    private static final String MID_ABS = "MID";
    private static final String GRA_ABS = "GRA";
    private static final String WBC_CURVE = "WBC CURVE";
    private static final String WBC_THRESHOLDS = "WBC THRESHOLDS ";
    private static final String RBC_CURVE = "RBC CURVE";
    private static final String RBC_THRESHOLDS = "RBC THRESHOLDS";
    private static final String PLT_CURVE = "PLT CURVE";
    private static final String PLT_THRESHOLDS = "PLT THRESHOLDS";
    private static final String ALARMS = "ALARMS";
    private static final String INTERPRETIVE_WBC = "INTERPRETIVE_WBC";
    private static final String INTERPRETIVE_RBC = "INTERPRETIVE_RBC";
    private static final String INTERPRETIVE_PLT = "INTERPRETIVE_PLT";
    private static final String COMMENT = "COMMENT";
    // fim dos parametros do resultado
    //Mapeamento evtevex x equipamento
    private Map<String, String> parametros = new HashMap<String, String>();

    /**
	 * Contrutor que resolve os parametros de evtevex x equipamento.
	 */
    public InterfaceListener() {
        super();
        // Keys must match the first token of a received line exactly. LYM% is the percentage and
        // LYM the absolute count, so both keys are kept separate. Lines whose key is not listed
        // here have no Evtevex field.
        parametros.put(WBC, "leucocitos");
        parametros.put(RBC, "hemacias");
        parametros.put(HGB, "hgb");
        parametros.put(HCT, "hct");
        parametros.put(MCV, "celulas_media_contagem");
        parametros.put(MCH, "hcm");
        parametros.put(MCHC, "mchc");
        parametros.put(RDW, "rdw");
        parametros.put(PLT, "plaquetas");
        parametros.put(MPV, "vpm");
        parametros.put(LYM_PER, "linfocitos_tipicos_percentual");
        parametros.put(MID_PER, "mr");
        parametros.put(GRA_PER, "granulocitos_percentual");
        parametros.put(LYM_ABS, "linfocitos_tipicos_contagem");
        parametros.put(MID_ABS, "ma");
        parametros.put(GRA_ABS, "granulocitos_contagem");
    }

    @Override
    @SuppressWarnings("ConvertToTryWithResources")
    public void dataChanged() {
        try {
            // The full buffer is inspected on each event, so a frame whose second carriage return
            // has not arrived yields an empty frame name and falls through to the waiting branch.
            String msg = getPortaCOM().getInputString();
            String frame = getFrameId(msg);
            /** Estabelece a conexao */
            if (frame.startsWith(FRAME_CONNECT) && msg.endsWith(String.valueOf('\r'))) {
                Map<String, String[]> fields = getFields(msg);
                // The array stored under CONNECT must have exactly two entries; its second entry
                // is echoed after ACK_CONNECT, and any other length gets no reply.
                if (fields.containsKey(FRAME_CONNECT) && fields.get(FRAME_CONNECT).length == 2) {
                    String reply = String.format("%s;%s", FRAME_ACK_CONNECT, fields.get(FRAME_CONNECT)[1]);
                    // Clearing the buffer before replying keeps the handled frame from being
                    // matched again by the next event.
                    getPortaCOM().clearInputString();
                    getPortaCOM().write(reply);
                }
            } /** Confirmacao de resultado pronto */ else if (frame.startsWith(FRAME_RESULT_READY)) {
                String reply = String.format("%s;%s", FRAME_ACK_RESULT_READY, String.valueOf('\r'));
                getPortaCOM().clearInputString();
                getPortaCOM().write(reply);
            } /** Recebimento de Resultado */ else if (frame.startsWith(FRAME_RESULT)) {
                // An empty return means the END_RESULT line has not fully arrived, so the code
                // only rearms the wait and leaves the buffer as it is.
                String msgEnd = validaFinalMsg(msg);
                if (!Funcoes.textoVazio(msgEnd)) {
                    // validar o checksum se a conexao suportar envio de dados via porta COM ...
                    if (checksum(msgEnd)) {
                        boolean gravar = false;
                        // removeInputString is given the END_RESULT line and supplies the message
                        // text that is parsed and queued.
                        String message = getPortaCOM().removeInputString(msgEnd);
                        Map<String, String[]> fields = getFields(message);
                        // The first entry under MODE is compared trimmed and case-insensitively;
                        // with no MODE line the result is not stored but is still acknowledged.
                        if (fields.containsKey(MODE)) {
                            if (fields.get(MODE).length > 0) {
                                if (fields.get(MODE)[0].trim().equalsIgnoreCase(MODE_NORMAL)
                                        || fields.get(MODE)[0].trim().equalsIgnoreCase(MODE_REPEATABILITY)) {
                                    gravar = true;
                                }
                            }
                        }
                        // Queuing moves parsing and database writes onto the worker thread;
                        // restartThreadRecebimento returns at once when that worker is already
                        // running.
                        if (gravar) {
                            addListaRecebimento(message);
                            restartThreadRecebimento();
                        }
                        // enviar ACK_RESULT
                        getPortaCOM().write(String.format("%s%s", FRAME_ACK_RESULT, String.valueOf('\r')));
                    }
                    if (isRX()) {
                        aguardarProximoFrame();
                    }
                } else {
                    if (isRX()) {
                        aguardarProximoFrame();
                    }
                }
            } else {
                // CALIBRATION frames get no reply and do not rearm the receive wait; every other
                // unmatched frame, including an empty name from a partial message, rearms it when
                // isRX is true.
                if (!frame.startsWith(FRAME_CALIBRATION)) {
                    if (isRX()) {
                        aguardarProximoFrame();
                    }
                }
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            fireMensagemEnviada("Erro ao receber dados do equipamento.", 1, EQUIP_TIMEOUT);
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex2) {
            }
        }
    }

    /**
     * Returns the text between the first and second carriage returns, so 'FRAME
     * HEADER\rRESULT\r...' gives 'RESULT'. It returns an empty string when there is no second
     * carriage return or when the first one is at index 0.
     */
    private String getFrameId(String msg) {
        int posInicio = msg.indexOf('\r');
        int posFim = msg.indexOf('\r', (posInicio + 1));
        if (posInicio > 0 && posInicio < posFim) {
            return msg.substring((posInicio + 1), posFim);
        }
        return "";
    }

    /**
     * Walks backwards from the end, collecting characters until the reversed collection contains
     * the reversed end marker, which finds the last END_RESULT; the character at index 0 is never
     * examined. The collected tail is turned forward and cut after its first carriage return, so
     * '...PLT;210\rEND_RESULT\r' yields 'END_RESULT\r'. Returns an empty string when the marker is
     * absent or no carriage return follows it.
     */
    private String validaFinalMsg(String message) {
        String ret = "";
        StringBuilder bui = new StringBuilder();
        boolean endBlock = false;
        String endMsg = new StringBuilder(getMsgEnd()).reverse().toString();
        for (int i = message.length() - 1; i > 0; i--) {
            bui.append(message.charAt(i));
            if (bui.toString().contains(endMsg)) {
                endBlock = true;
                break;
            }
        }
        if (!endBlock) {
            return ret;
        }
        bui.reverse();
        int pos = bui.indexOf(getMsgEnd()) + getMsgEnd().length();
        if (pos > bui.length()) {
            pos = bui.length();
        }
        String bufferMessage = bui.substring(0, pos);
        if (!bufferMessage.contains(getMsgEnd())) {
            return ret;
        } else {
            bufferMessage = bufferMessage.substring(bufferMessage.indexOf(getMsgEnd()) + getMsgEnd().length());
        }
        ret = bui.substring(0, bui.indexOf(String.valueOf('\r')) + 1);
        return ret;
    }

    @Override
    public void handShakeCharReceived(char c) {
    }

    @Override
    public void fcTimedOut(EventObject e) throws Exception {
    }

    @Override
    public String getMsgEnd() {
        return TOKEN_MSG_END;
    }

    @Override
    public String getMsgStart() {
        return TOKEN_MSG_BEGIN;
    }

    /**
     * Returns null when no fields were found or when parseResults rejected the message after
     * reporting it, an empty string after a successful save, and an error text when saving or
     * parsing threw; the worker shows every non-null return, the empty string included.
     */
    @Override
    public String parse(String message) {
        Map<String, String[]> fields = getFields(message);
        String retorno = null;
        if (!fields.isEmpty()) {
            try {
                retorno = parseResults(fields);
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, "Erro ao inserir resultados recebidos ao banco de dados.\n" + ex.getMessage(), ex.getStackTrace());
                try {
                    Conexao.anulaSQL();
                    retorno = "Erro ao inserir resultados recebidos ao banco de dados";
                } catch (SQLException ex2) {
                    ErrorLogger.mostraMensagem(null, ex2.getMessage(), ex2.getStackTrace());
                    retorno = "Erro ao inserir resultados recebidos ao banco de dados";
                }
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(null, e.toString() + "\n" + e.getMessage(), e.getStackTrace());
                retorno = "Erro ao realizar parse dos dados recebidos";
            }
        }
        return retorno;
    }

    /**
     * Splits the message into lines on carriage returns, with empty lines skipped, then splits
     * each line on semicolons; the first token is the key and ArraysUtil.remover(elements, 0)
     * gives the value. A repeated key keeps the last line's value, and a line made only of
     * semicolons splits into no tokens and is skipped.
     */
    private Map<String, String[]> getFields(String message) {
        Map<String, String[]> fields = new HashMap<String, String[]>();
        StringTokenizer stk = new StringTokenizer(message, String.valueOf('\r'));
        while (stk.hasMoreElements()) {
            String[] elements = ((String) stk.nextElement()).split(";");
            if (elements.length > 0) {
                fields.put(elements[0], ArraysUtil.remover(elements, 0));
            }
        }
        return fields;
    }

    /**
     * Builds the tube code, locates the exam from the TEST value and writes the mapped values to
     * every exam of that requisition. It returns null after reporting any rejection through
     * fireExcecaoEncontrada, and an empty string once Conexao.arquivaSQL has run.
     */
    private String parseResults(Map<String, String[]> fields) throws SQLException, Exception {
        // Read result ID field.
        boolean repeticao = false;
        String id = "";
        if (fields.containsKey(ID)) {
            if (fields.get(ID).length > 0
                    && !Funcoes.textoVazio(fields.get(ID)[0])) {
                id = fields.get(ID)[0];
            }
        }
        // A numeric ID is preferred and otherwise SID is taken; a numeric ID of the wrong length
        // is also replaced by SID at the next check.
        if (!Funcoes.isNumeric(id)) {
            id = fields.get(SID)[0];
        }
        if (Funcoes.textoVazio(id) || id.length() != (ParametrosGerais.getDigitosTuboFilial()
                + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo())) {
            id = fields.get(SID)[0];
        }
        // The final code must be numeric and exactly as long as the branch, requisition and tube
        // digit counts combined, since the substrings below cut it by those counts.
        if (Funcoes.textoVazio(id)
                || id.length() != (ParametrosGerais.getDigitosTuboFilial()
                + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo())
                || !Funcoes.isNumeric(id)) {
            fireExcecaoEncontrada("Resultados recebidos para requisição inválida ou não interfaceada: " + id);
            return null;
        }
        // Read result test result field.
        if (fields.containsKey(TEST)) {
            // A missing TEST line and one with no entries are reported the same way, and nothing
            // is stored.
            if (fields.get(TEST).length > 0) {
                String emi_alternativo = fields.get(TEST)[0];
                // With counts of 2, 6 and 2, the code 0112345603 gives branch 01, tube 03 and
                // requisition 123456, the requisition being whatever lies between the branch and
                // tube digits.
                String fil_codigo = id.substring(0, ParametrosGerais.getDigitosTuboFilial());
                String rec_codigo = id.substring(id.length() - ParametrosGerais.getDigitosTuboTubo());
                String req_codigo = id.substring(ParametrosGerais.getDigitosTuboFilial(), id.length() - ParametrosGerais.getDigitosTuboTubo());
                String int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
                Statement st = Conexao.getStatement();
                Statement st2 = Conexao.getStatement();
                ExameMaterial exameLis = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);
                // When int_codigo is null but the exam is found, the report is based on the exam's
                // situation: 8 is described as exported and any other value as without situation.
                // When no exam is found, the requisition is reported as not interfaced or already
                // finished.
                if (int_codigo == null && exameLis != null) {
                    int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, emi_alternativo, exameLis.getCodigoMaterial(), rec_codigo);
                    StringBuilder s = new StringBuilder("Não foi possível encontrar o exame! O exame encontra-se ");
                    if (situacao == 8) {
                        s.append("exportado!");
                    } else {
                        s.append("sem situação!");
                    }
                    s.append("(").append(id).append(")");
                    fireExcecaoEncontrada(s.toString());
                    return null;
                } else if (exameLis == null) {
                    fireExcecaoEncontrada(String.format("Requisição não interfaceada ou já se encontra com situação de pronto %s ", id));
                    return null;
                }
                // verificacao da situacao do exame
                int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exameLis.getNomeExame(), exameLis.getCodigoMaterial(), rec_codigo);
                if ((situacao == 1 || situacao == 0) && repeticao) {
                    fireExcecaoEncontrada("Resultado retornado pelo equipamento é uma repetição mas o exame ainda não recebeu o resultado normal");
                    return null;
                } else {
                    Map<String, Object> hemograma = new HashMap<String, Object>();
                    // Device values are renamed to Evtevex fields through parametros; absent or
                    // empty values are left out.
                    for (String key : fields.keySet()) {
                        // Keys with no entry in parametros, such as MODE or DATE, reach
                        // parseParameter with a null Evtevex name.
                        parseParameter(fields, hemograma, key, parametros.get(key));
                    }
                    // The same hemograma map is written to every exam returned for the
                    // requisition, not only to the one named by TEST.
                    List<BDExame> exames = BDUtil.getReqExamesMultGuia(fil_codigo, int_codigo, req_codigo, rec_codigo);
                    for (BDExame exame : exames) {
                        atualizarDadosExame(st, st2, fil_codigo, exame.getRequisicao(), exame.getRecipiente(), exame.getExame(), exame.getMaterial(), int_codigo, hemograma);
                    }

                    Conexao.fecharStatement(st, st2);
                }
                Conexao.arquivaSQL();
            } else {
                fireExcecaoEncontrada(String.format("Resultados recebidos para requisição %s sem o alternativo", id));
                return null;
            }
        } else {
            fireExcecaoEncontrada(String.format("Resultados recebidos para requisição %s sem o alternativo", id));
            return null;
        }
        return "";
    }

    /**
     * Stores the first value of the device key under the Evtevex name, trimmed and with decimal
     * points turned into commas, so 7.5 becomes 7,5. Missing keys, empty arrays and first values
     * that Funcoes.textoVazio treats as empty are skipped.
     */
    private void parseParameter(final Map<String, String[]> fields, final Map<String, Object> hemograma, final String parametroInterface, final String parametroEvtevex) {
        if (fields.containsKey(parametroInterface)
                && fields.get(parametroInterface).length > 0
                && !Funcoes.textoVazio(fields.get(parametroInterface)[0])) {
            hemograma.put(parametroEvtevex, fields.get(parametroInterface)[0].replace('.', ',').trim());
        }
    }

    /**
     * The message goes into the current worker's list before the restart, so a replacement thread
     * copies it along with any other pending messages.
     */
    private void addListaRecebimento(String message) {
        threadRecebimento.addListaRecebimento(message);
        restartThreadRecebimento();
    }

    /**
     * A running worker that has not been interrupted already drains the list, so nothing is done.
     * A finished worker cannot be started again, so its remaining list moves to a new
     * ThreadRecebimento, which is then started.
     */
    private void restartThreadRecebimento() {
        if (threadRecebimento != null
                && !threadRecebimento.isInterrupted()
                && threadRecebimento.isAlive()) {
            return;
        } else if (threadRecebimento != null && !threadRecebimento.isAlive()) {
            ArrayList<String> lista = threadRecebimento.getListaRecebimento();
            threadRecebimento = new ThreadRecebimento();
            threadRecebimento.addListaRecebimentos(lista);
        }
        if (threadRecebimento != null) {
            threadRecebimento.start();
        }
    }

    /**
     * Calls setRX with EQUIP_TIMEOUT and fires a 'Recebendo dados...' status with 10000 as its
     * time.
     */
    private void aguardarProximoFrame() throws Exception {
        setRX(EQUIP_TIMEOUT);
        fireMensagemEnviada("Recebendo dados...", 0, 10000);
    }

    /**
     * Validacao do checksum; nao implementada, sempre retorna true.
     */
    public boolean checksum(String bufferMessage) {
        return true;
    }

    /**
     * For each space-separated exam code, sets situation 1 when the current situation is below 2
     * and 5 otherwise, so 0 becomes 1 and 3 becomes 5. Nothing is written to the port. An empty
     * exames string still runs once with an empty code. On SQLException the error is logged and an
     * empty string is returned.
     */
    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String exames, String acao) {
        Statement st;
        try {
            st = Conexao.getStatement();
            ExamesUtil.anexarCodigoMaterial(exames.split(" ", 0), mco_codigo);
            String[] exms = exames.split(" ", 0);
            for (String s : exms) {
                int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, s, mco_codigo, rec_codigo);
                atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, s, mco_codigo, int_codigo, null, situacao < 2 ? 1 : 5);
            }
            Conexao.fecharStatement(st);
            Conexao.arquivaSQL();
            fireMensagemEnviada("Pedido(s) enviado(s) com sucesso para " + pac_nome, 0, 10000);
            equipamento.atualizarTabela(0);
            return "Enviando requisição de " + pac_nome;
        } catch (SQLException ex) {
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
        }
        return "";
    }

    /**
     * Worker that parses queued result messages one at a time, in arrival order.
     */
    class ThreadRecebimento extends Thread {

        private ArrayList<String> listaRecebimento = new ArrayList<String>();

        public ArrayList<String> getListaRecebimento() {
            return listaRecebimento;
        }

        public void addListaRecebimento(String message) {
            listaRecebimento.add(message);
        }

        public void addListaRecebimentos(ArrayList<String> messages) {
            listaRecebimento.addAll(messages);
        }

        @Override
        public void run() {
            try {
                while (listaRecebimento.size() > 0) {
                    String message = listaRecebimento.remove(0);
                    String resultado = parse(message);
                    if (resultado != null) {
                        fireMensagemEnviada(resultado, 0, 10000);
                    }
                    sleep(450);
                }
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }
}
