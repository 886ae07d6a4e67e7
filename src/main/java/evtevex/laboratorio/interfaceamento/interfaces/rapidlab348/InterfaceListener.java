/*
 * Runs a serial link to an analyser. Frames that arrive on the COM port are checked for start and
 * end markers and a mod-256 checksum, acknowledged, and dispatched by payload prefix. Result
 * frames go into a queue on a ThreadRecebimento worker, which passes each one to parse. parse
 * splits the payload into Parametro entries, derives branch, requisition and tube codes from the
 * sample id, and writes the mapped values into every exam of that tube before committing. Outgoing
 * frames are built by montaFrame and montaData, while the inherited TX, RX and idle states, with
 * fcTimedOut, govern timing.
 */
package evtevex.laboratorio.interfaceamento.interfaces.rapidlab348;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.Checksum;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * Keeps one fields map and one current worker for the listener's lifetime. dataChanged is
 * synchronized, so frames from the port are handled one at a time, while result parsing and
 * database writes run on the worker thread.
 */
public class InterfaceListener extends AbstractInterfaceamentoListener {

    public static final char FS = (char) 28;
    public static final char GS = (char) 29;
    public static final char RS = (char) 30;
    public static final char XON = (char) 17;
    public static final char XOFF = (char) 19;
    /**
     * Passed as the timeout to setTX and setRX, and as the display duration to
     * fireMensagemEnviada.
     */
    private static final int TIME_TX = 10000;
    private static final String NOME_EXAME = "GASO";
    private static final String SAMPLE_INITIATED = "SMP_START";
    /**
     * Written by enviarAck and compared whole by isAck, so an incoming acknowledgement must equal
     * this exact string; it starts with getMsgStart and ends with getMsgEnd, so mensagemEhValida
     * accepts it.
     */
    private static final String ACKNOWLEDGE = String.valueOf((char) 2) + String.valueOf((char) 6) + String.valueOf((char) 3) + "" + String.valueOf((char) 4);
    // FINAL DE ASSAY
    private static final String ASSAY_COMPLETE = "";
    // REQUESTING SAMPLES DATA
    private static final String REQUEST_SAMPLE_DATA = "";
    private static final String SAMPLE_DATA = "SMP_NEW_DATA"; // resultados
    private static final String SAMPLE_EDIT_DATA = "SMP_EDIT_DATA"; // resultados Editar
    private static final String SAMPLE_NOT_AVAILABLE = "";
    // Informações sobre Request
    private static final String R_SEQ = "rSEQ";
    /**
     * parse looks this key up first for the sample id and falls back to I_OID when it is missing
     * or blank.
     */
    private static final String I_PID = "iPID"; // Requisicao
    private static final String R_TYPE = "rTYPE";
    private static final String R_DATE = "rDate";
    private static final String R_TIME = "rTIME";
    private static final String R_DEVICE = "rDEVICE";
    // Informações sobre Amostra
    private static final String I_OID = "";
    // Informações sobre Analitos
    // Nome do exame
    private static final String AI_IID = "";
    /**
     * Replayed by alteraSituacaoParaPendente; abortarTransmissao and a failing fcTimedOut set it
     * to null, which the replay checks before using it.
     */
    private InfoExameRequisicao ultimo_enviado = new InfoExameRequisicao(null, null, null, null, null, null, null, null, null, null);
    // GASOMETRIA
    private static final String M_PH = "";
    private static final String M_H = "";
    private static final String M_PO2 = "";
    private static final String C_PCO2 = "";
    private static final String CP_H = "";
    private static final String C_H = "";
    private static final String I_TEMP = "iTEMP";
    private static final String IT_HB = "";
    private static final String I_FIO2 = "";
    private static final String C_HCO3_ACT = "";
    private static final String C_HCO3_STD = "";
    private static final String C_O2 = "";
    private static final String CT_CO2 = "";
    private static final String C_BE_VT = "";
    private static final String C_BE_VV = "";
    private static final String C_O2SAT = "";
    private static final String C_A_ADO2 = "";
    private static final String CA_A = "";
    private static final String M_BP = "";
    // ELETRÓLITOS
    private static final String M_CA = "";
    private static final String A_MOD = "aMOD";
    private static final String I_IID = "";
    // Informações sobre Controle de Qualidade
    private static final String I_QLEV = "iQLEV";
    private static final String I_QLOT = "iQLOT";
    // Informações sobre Exceção
    private static final String S_LQ_MPH = "";
    private static final String S_HQ_MPH = "";
    private static final String S_LQ_MPO2 = "";
    private static final String S_HQ_MPO2 = "";
    private static final String S_LQ_MPCO2 = "";
    private static final String S_HQ_MPCO2 = "";
    private static final String MK = "";
    private static final String MNA = "";
    /**
     * Maps incoming parameter names to the keys of the value map that parse hands to
     * atualizarDadosExame; built once per listener.
     */
    private Map<String, String> fields = fields();
    /**
     * Replaced by restartThreadRecebimento once it has finished, because a Java Thread can be
     * started only once.
     */
    private ThreadRecebimento threadRecebimento = new ThreadRecebimento();

    /**
     * Takes the port's buffered text up to getMsgEnd and handles it; an IOException is shown to
     * the user instead of being propagated.
     */
    @Override
    public void dataChanged() {
        try {
            dataChanged(getPortaCOM().removeInputString(getMsgEnd()));
        } catch (IOException e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
        }
    }

    /**
     * A complete frame is checksum-checked first and dropped on a mismatch, which checkSumValido
     * has already reported. Text lacking either marker is treated as a partial frame and puts the
     * listener in receive state for TIME_TX.
     */
    public synchronized void dataChanged(String msg) throws IOException {
        if (mensagemEhValida(msg)) {
            // Validando o checksum (mod256)
            if (!checkSumValido(msg)) {
                return;
            }

            // The payload runs from just after the start character up to the first char 3, so the
            // checksum and end marker are left out.
            String parseMsg = msg.substring(1, msg.indexOf((char) 3));

            // An acknowledgement ends a transmission that responderRequest began with setTX; when
            // not transmitting it is ignored.
            if (isAck(msg)) {
                if (isTX()) {
                    setIdle();
                }
                return;
            } // se for um pedido de nova amostra
            else if (parseMsg.startsWith(SAMPLE_INITIATED) || parseMsg.startsWith("")) {
                enviarAck();
                return;
            } // recebendo pedido de amostra 
            else if (parseMsg.startsWith("")) {
                enviarAck();
                responderRequest(parseMsg);
            } // reenvia a última requisição
            else if (parseMsg.startsWith(String.format("", String.valueOf((char) 6)))) {
                // The replay runs on its own thread so that its database work in enviarRequisicao
                // does not hold the synchronized receive path.
                alteraSituacaoParaPendente();
            } // recebendo resultados 
            else if (parseMsg.startsWith(SAMPLE_DATA) || parseMsg.startsWith(SAMPLE_EDIT_DATA)) {
                // The branch for result payloads acknowledges first, then queues the payload;
                // restartThreadRecebimento starts a worker only when none is running.
                enviarAck(); // Utilizar Thread para processar os resultados recebidos
                addListaRecebimento(parseMsg);
                restartThreadRecebimento();
            } // ENVIAR ACK
            else {
                // Any other well-formed payload is acknowledged and otherwise ignored.
                enviarAck();
            }

        } else {
            setRX(TIME_TX);
            fireMensagemEnviada("Recebendo dados...", 0, TIME_TX);
        }
    }

    private void enviarAck() throws IOException {
        getPortaCOM().write(ACKNOWLEDGE);
    }

    private boolean isAck(String msg) {
        return msg.equals(ACKNOWLEDGE);
    }

    private boolean mensagemEhValida(String msg) {
        return msg.startsWith(getMsgStart()) && msg.endsWith(getMsgEnd());
    }

    private void alteraSituacaoParaPendente() {
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                // Skips the replay when a timeout or abort has cleared ultimo_enviado.
                if (ultimo_enviado != null && ultimo_enviado.getExames() != null) {
                    // Passes a null priority; enviarRequisicao only updates exam situations in the
                    // database and does not write to the port.
                    enviarRequisicao(ultimo_enviado.getNome(), ultimo_enviado.getSexo(), ultimo_enviado.getIdade(), ultimo_enviado.getData(),
                            ultimo_enviado.getHora(), ultimo_enviado.getRack(), null, ultimo_enviado.getFilial(), ultimo_enviado.getInterface(),
                            ultimo_enviado.getCodigo(), ultimo_enviado.getMaterial(), ultimo_enviado.getRecipiente(), ultimo_enviado.getExames(), "");
                }
            }
        });
        t.start();
    }

    /**
     * Replies only when the request carries a non-blank R_SEQ. It echoes A_MOD, I_OID and R_SEQ in
     * that order, because the LinkedHashMap keeps insertion order for montaData.
     */
    public void responderRequest(String parseMsg) throws IOException {
        Map<String, Parametro> lista = obtemParametros(parseMsg);
        String frame;
        if (lista.containsKey(R_SEQ) && !Funcoes.textoVazio(lista.get(R_SEQ).value)) {
            // montando os dados para enviar ao aparelho
            Map<String, Parametro> parametros = new LinkedHashMap<String, Parametro>();
            // A_MOD and I_OID must be present in the request: for a missing key get returns null
            // and the .value access throws NullPointerException.
            parametros.put(A_MOD, new Parametro(A_MOD, lista.get(A_MOD).value, ""));
            parametros.put(I_OID, new Parametro(I_OID, lista.get(I_OID).value, ""));
            parametros.put(R_SEQ, new Parametro(R_SEQ, lista.get(R_SEQ).value, ""));
            frame = montaFrame("", montaData(parametros));
            // TX state is set before the write, so the reply is already under the TX timeout when
            // the device answers or stays silent.
            setTX(TIME_TX);
            getPortaCOM().write(frame);
        }
    }

    /**
     * Extrai todos os parâmetros contidos na mensagem
     */
    private Map<String, Parametro> obtemParametros(String mensagem) {
        // The message must split into exactly two pieces, identifier and data. The FS+RS pair that
        // montaFrame writes is tried first, then a lone RS. For "X" FS RS "iPID" GS "123" GS GS GS
        // FS RS, the trailing empty piece is dropped by split, giving two pieces. Any other count
        // returns an empty map.
        Map<String, Parametro> lista = new HashMap<String, Parametro>();
        String[] fields = mensagem.split(String.valueOf((char) 28) + String.valueOf((char) 30));
        if (fields.length != 2) {
            fields = mensagem.split(String.valueOf((char) 30));
        }
        if (fields.length == 2) {
            String[] groups;
            String identifier = fields[0];
            groups = fields[1].split(String.valueOf((char) 28));
            for (String datas : groups) {
                addParametro(lista, datas);
            }
        }
        return lista;
    }

    private void addParametro(Map<String, Parametro> lista, String datas) {
        // split drops trailing empty pieces, so "iPID" GS "123" GS GS GS yields ["iPID","123"],
        // giving value 123 and unit "". Value is read here only with exactly two pieces and unit
        // only with exactly three.
        String[] data = datas.split(String.valueOf((char) 29));
        Parametro param = new Parametro(data[0], data.length == 2 ? data[1] : "", data.length == 3 ? data[2] : "");
        if (data.length == 4) {
            // A fourth piece is split on char 23 into the two exception slots, and a blank part
            // leaves its slot null.
            String[] exception = data[3].split(String.valueOf((char) 23));
            if (exception.length >= 1 && !Funcoes.textoVazio(exception[0])) {
                param.exception[0] = exception[0];
            }
            if (exception.length == 2 && !Funcoes.textoVazio(exception[1])) {
                param.exception[1] = exception[1];
            }
        }
        // Recovers the value for three- and four-piece entries, where the constructor call left it
        // empty: "a" GS "b" GS "c" gives name a, value b and unit c.
        if (data.length > 1 && Funcoes.textoVazio(param.value) && !Funcoes.textoVazio(data[1])) {
            param.value = data[1];
        }
        // A later entry with the same name replaces an earlier one.
        lista.put(param.name, param);
    }

    /**
     * Faz uma validação do Checksum da mensagem
     */
    private boolean checkSumValido(String msg) {
        // The computed sum covers everything from the start character up to, but not including,
        // char 3, as montaFrame does. The received sum is the text after char 3, stopping one
        // character before the end marker, and it is compared ignoring case.
        String crcCalc = Checksum.getChecksumMod256(msg.substring(0, msg.indexOf((char) 3)));
        String crcRx = msg.substring(msg.indexOf((char) 3) + 1, msg.indexOf(getMsgEnd()) - 1);
        if (!crcRx.equalsIgnoreCase(crcCalc)) {
            fireExcecaoEncontrada(String.format("CheckSum inválido: Recebido = %s Calculado = %s!", crcRx, crcCalc));
            return false;
        }
        return true;
    }

    @Override
    public String getMsgEnd() {
        // dataChanged() reads up to this marker, and mensagemEhValida requires frames to end with
        // it and start with getMsgStart.
        return String.valueOf((char) 4);
    }

    @Override
    public String getMsgStart() {
        return String.valueOf((char) 2);
    }

    @Override /**Recebe o DDL do RapidLab 348*/
    public String parse(String message) {

        // Returns null when nothing was written (no data, an invalid id, or no interfaced exam),
        // "" after a commit, and an error text after a failure; the worker shows any non-null
        // result.
        Map<String, Parametro> lista = obtemParametros(message);

        if (lista.isEmpty()) {
            fireExcecaoEncontrada("Nenhum dado na mensagem recebida pelo aparelho");
            return null;
        }

        String id = "";
        if (lista.containsKey(I_PID)) {
            id = lista.get(I_PID).value;
        }
        if (Funcoes.textoVazio(id) && lista.containsKey(I_OID)) {
            id = lista.get(I_OID).value;
        }
        // The id must be exactly as long as the configured branch, requisition and tube digit
        // counts added together.
        if (!Funcoes.textoVazio(id) && id.length() == (ParametrosGerais.getDigitosTuboFilial()
                + ParametrosGerais.getDigitosTuboRequisicao()
                + ParametrosGerais.getDigitosTuboTubo())) {
            Statement st = Conexao.getStatement();
            Statement st2 = Conexao.getStatement();
            try {
                // With 2 branch, 6 requisition and 2 tube digits, the id "0112345603" gives
                // fil_codigo "01", req_codigo "123456" and rec_codigo "03".
                String fil_codigo = id.substring(0, ParametrosGerais.getDigitosTuboFilial());
                String rec_codigo = id.substring(id.length() - ParametrosGerais.getDigitosTuboTubo());
                String req_codigo = id.substring(ParametrosGerais.getDigitosTuboFilial(), id.length() - ParametrosGerais.getDigitosTuboTubo());
                String int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, NOME_EXAME);
                // A null int_codigo means this tube has no interfaced exam. The LIS lookup then
                // only shapes the error message, and nothing is written.
                if (int_codigo == null) {
                    ExameMaterial exame = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, NOME_EXAME);
                    if (exame == null) {
                        fireExcecaoEncontrada("Exame não localizado para a requisição: " + id);
                    } else {
                        int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, NOME_EXAME, exame.getCodigoMaterial(), rec_codigo);
                        StringBuilder s = new StringBuilder();
                        s.append("Não foi possível encontrar o exame! O exame encontra-se ");
                        // Situation 8 is reported as exported.
                        if (situacao == 8) {
                            s.append("exportado!");
                        } else {
                            s.append("");
                        }
                        s.append("(").append(id).append(")");
                        fireExcecaoEncontrada(s.toString());
                    }
                    return null;
                }
                // Only parameters listed in fields are kept, with '.' replaced by ',', so "7.35"
                // is stored as "7,35".
                Map<String, Object> gaso = new HashMap<String, Object>();
                for (String key : fields.keySet()) {
                    if (lista.containsKey(key)) {
                        gaso.put(fields.get(key), lista.get(key).value.replace('.', ','));
                    }
                }
                // Every exam returned for this tube gets the same value map.
                List<BDExame> exames = BDUtil.getReqExamesMultGuia(fil_codigo, int_codigo, req_codigo, rec_codigo);
                for (BDExame exame : exames) {
                    atualizarDadosExame(st, st2, fil_codigo, exame.getRequisicao(), exame.getRecipiente(), exame.getExame(), exame.getMaterial(), int_codigo, gaso);
                }
                // All updates commit together after the loop; an SQLException rolls them back
                // through anulaSQL.
                Conexao.arquivaSQL();
                fireAtualizarTabela();
                return "";
            } catch (SQLException ex) {
                ex.printStackTrace();
                ErrorLogger.mostraMensagem(null, "Erro ao inserir resultados recebidos ao banco de dados.\n" + ex.getMessage(), ex.getStackTrace());
                try {
                    Conexao.anulaSQL();
                    return "Erro ao inserir resultados recebidos ao banco de dados";
                } catch (SQLException e) {
                    ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
                    return "Erro ao inserir resultados recebidos ao banco de dados";
                }
            } catch (Exception e) {
                e.printStackTrace();
                ErrorLogger.mostraMensagem(null, e.toString() + "\n" + e.getMessage(), e.getStackTrace());
                return "Erro ao realizar parse dos dados recebidos";
            } finally {
                // Both statements are closed on every path through the try, including the early
                // return for a missing exam.
                Conexao.fecharStatement(st, st2);
            }
        } else {
            fireExcecaoEncontrada("Resultados recebidos para requisição inválida ou não interfaceada: " + id);
        }
        return null;
    }

    private Map<String, String> fields() {
        Map<String, String> fields = new HashMap<String, String>();
        // Gases
        fields.put(M_PH, "gasometria_pht");
        fields.put(M_H, "gasometria_ph");
        fields.put(CP_H, "gasometria_h+");
        fields.put(M_PO2, "gasometria_po2t");
        fields.put(C_PCO2, "gasometria_pco2t");
        fields.put(I_TEMP, "gasometria_temperature");
        fields.put(I_FIO2, "gasometria_fio2");
        fields.put(C_HCO3_ACT, "gasometria_chco3");
        fields.put(C_HCO3_STD, "gasometria_chco3st");
        fields.put(CT_CO2, "gasometria_ctco2p");
        fields.put(M_BP, "gasometria_baro");
        // C_H is put twice, so its entry ends up with the second column name, gasometria_ch.
        fields.put(C_H, "gasometria_cph");
        fields.put(C_H, "gasometria_ch");
        fields.put(IT_HB, "gasometria_ithb");
        fields.put(C_O2, "gasometria_co2");
        fields.put(C_BE_VT, "gasometria_be");
        fields.put(C_BE_VV, "gasometria_cbevv");
        fields.put(C_O2SAT, "gasometria_so2c");
        fields.put(C_A_ADO2, "gasometria_caado2");
        fields.put(CA_A, "gasometria_caa");
        fields.put(M_CA, "gasometria_ica");
        fields.put(MK, "gasometria_na");
        fields.put(MNA, "gasometria_k");
        return fields;
    }

    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String exames, String acao) {
        try {
            Statement st = Conexao.getStatement();
            ExamesUtil.anexarCodigoMaterial(exames.split(" "), mco_codigo);
            for (String exame : exames.split(" ")) {
                int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exame, mco_codigo, rec_codigo);
                atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exame, mco_codigo, int_codigo, rackposition, situacao < 2 ? 1 : 3);
            }
            Conexao.fecharStatement(st);
            Conexao.arquivaSQL();
            fireMensagemEnviada(new StringBuilder("Pedido(s) enviado(s) com sucesso para ").append(pac_nome).toString(), 0, TIME_TX);
            equipamento.atualizarTabela(0);
            fireAtualizarTabela();
            return new StringBuilder("Enviando requisição de ").append(pac_nome).toString();
        } catch (SQLException ex) {
            // On an SQLException the error is shown and an empty string is returned.
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
            return "";
        }
    }

    private String montaFrame(String identifier, String data) {
        // Layout: start character, identifier, FS RS, data, RS, char 3, the mod-256 checksum of
        // everything before it, then the end marker. This is the layout that checkSumValido and
        // obtemParametros read.
        StringBuilder frame = new StringBuilder();
        frame.append((char) 2);
        frame.append(identifier);
        frame.append((char) 28);
        frame.append((char) 30);
        frame.append(data);
        frame.append((char) 30);
        frame.append((char) 3);
        frame.append(Checksum.getChecksumMod256(frame.toString()));
        frame.append((char) 4);
        return frame.toString();
    }

    @Override
    public void teste() {
        StringBuilder buf = new StringBuilder();
        String tubo = JOptionPane.showInputDialog("Informe o tubo: ");
        buf.append("");
        buf.append("");
        buf.append("" + tubo + "");
        buf.append("");
        buf.append("");
        buf.append("");
        buf.append("");
        buf.append("");
        buf.append("");
        buf.append("");
        buf.append("");
        buf.append("");
        buf.append("");
        buf.append("");
        parse(equipamento.arruma(buf.toString()));
    }

    private String montaData(Map<String, Parametro> parametro) {
        // Each entry is written as name, value and unit, each followed by GS, then one more GS and
        // a closing FS, in the map's iteration order.
        StringBuilder data = new StringBuilder();
        for (String key : parametro.keySet()) {
            data.append(parametro.get(key).name).append((char) 29)
                    .append(parametro.get(key).value).append((char) 29)
                    .append(parametro.get(key).unit).append((char) 29)
                    .append("").append((char) 29).append((char) 28);
        }
        return data.toString();
    }

    @Override
    public void fcTimedOut(EventObject e) throws Exception {
        try {
            if (isTX()) {
                abortarTransmissao();
            } else if (!isIdle() && isRX()) {
                setIdle();
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "timeout no controle de fluxo");
            ultimo_enviado = null;
            setIdle();
        }
    }

    @Override
    public void handShakeCharReceived(char c) {
        // não precisa tratar XON e XOFF
    }

    /**
     * exception always has two slots, filled only from a fourth GS piece in addParametro. The
     * two-argument constructor leaves unit null, while addParametro uses the three-argument one.
     */
    class Parametro {

        String name;
        String value;
        String unit;
        String[] exception = new String[2];

        public Parametro(String name, String value, String unit) {
            this.name = name;
            this.value = value;
            this.unit = unit;
        }

        public Parametro(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    /**
     * Called by fcTimedOut when a transmission times out, so a later replay request finds nothing
     * to resend.
     */
    protected void abortarTransmissao() throws Exception {
        ultimo_enviado = null;
        setIdle();
        fireMensagemEnviada("Tempo esgotado ao transmitir dados ao equipamento", 1, 5000);
    }

    public void addListaRecebimento(String message) {
        threadRecebimento.addListaRecebimento(message);
    }

    /**
     * A live worker that has not yet found its queue empty is left alone, since it will take the
     * message just queued. Otherwise the worker, including the initial one that was never started,
     * is replaced by a new one seeded with its leftover queue, and that new one is started.
     */
    public void restartThreadRecebimento() {
        if ((threadRecebimento != null) && (!threadRecebimento.isInterrupted()) && (threadRecebimento.isAlive() && !threadRecebimento.isEncerrada())) {
            return;
        }
        if ((this.threadRecebimento != null) && (!threadRecebimento.isAlive() || threadRecebimento.isEncerrada())) {
            ArrayList<String> lista = threadRecebimento.getListaRecebimento();
            threadRecebimento = new ThreadRecebimento();
            threadRecebimento.addListaRecebimentos(lista);
        }
        if (threadRecebimento != null) {
            threadRecebimento.start();
        }
    }

    /**
     * The port thread adds to the queue and this worker removes from it, and every access locks
     * the worker object. Once proximaMensagem finds the queue empty the worker is marked encerrada
     * and then exits.
     */
    class ThreadRecebimento extends Thread {

        private ArrayList<String> listaRecebimento = new ArrayList<String>();
        private boolean encerrada = false;

        /**
         * Returns the live list itself; restartThreadRecebimento copies it into the new worker
         * with addAll.
         */
        public synchronized ArrayList<String> getListaRecebimento() {
            return listaRecebimento;
        }

        public synchronized void addListaRecebimento(String message) {
            listaRecebimento.add(message);
        }

        public synchronized void addListaRecebimentos(ArrayList<String> messages) {
            listaRecebimento.addAll(messages);
        }

        public synchronized boolean listaDeExamesProcessando() {
            return listaRecebimento.size() > 0;
        }

        private synchronized boolean isEncerrada() {
            return encerrada;
        }

        /**
         * encerrada is set under the same lock as the empty check. A message added after that
         * point is seen by restartThreadRecebimento as needing a new worker, so it is not left in
         * a dead queue.
         */
        private synchronized String proximaMensagem() {
            if (listaRecebimento.isEmpty()) {
                encerrada = true;
                return null;
            }
            return listaRecebimento.remove(0);
        }

        @Override
        public void run() {
            try {
                String message;
                while ((message = proximaMensagem()) != null) {
                    String resultado = parse(message);
                    if (resultado != null) {
                        fireMensagemEnviada(resultado, 0, TIME_TX);
                    }
                    // Waits 450 ms before taking the next message.
                    sleep(450);
                }
                // After the queue drains, the table is refreshed with fireAtualizarTabela(2)
                // unless the equipment is exporting.
                if (!equipamento.getStatusFecharInterfaceamento().isExportando()) {
                    fireAtualizarTabela(2);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
