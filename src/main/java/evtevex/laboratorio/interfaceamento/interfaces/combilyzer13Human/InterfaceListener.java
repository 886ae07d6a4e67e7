/*
 * Receives urine analyzer result frames from a serial port, writes them to the laboratory
 * database, and closes out requests. dataChanged runs on the Swing event thread. It cuts each
 * complete frame, ending in character 3, from the port buffer and queues it on a
 * ThreadRecebimento. That thread drains the queue one message at a time through the synchronized
 * parse. parse strips the delimiters, splits the lines and passes them to parseResults, which
 * decodes the tube code, maps field names and stores the values; parse then keeps or voids the SQL
 * work. The request fields are shared state: enviarRequisicao and parseResults set them, the
 * close-out and timeout handlers read them, and limpaDadosRequisicao clears them.
 */
package evtevex.laboratorio.interfaceamento.interfaces.combilyzer13Human;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;

public class InterfaceListener extends AbstractInterfaceamentoListener {

    /**
     * Exam name passed to getIntCodigo and getReqExameLIS to find the urine exam for a decoded
     * tube.
     */
    protected final String NOME_EXAME = "URI";
    protected int MAX_PATIENT_NAME_CHARS = 25;
    /**
     * Timeout value passed to setRX and setPausa, and reused as the display time of the
     * transmission timeout message.
     */
    public static final int EQUIP_TIMEOUT = 5000;
    public static final int TIPO_REQ_NOVO = 0;
    public static final int TIPO_REQ_REPETICAO = 1;
    /**
     * Set once in the constructor; when true, parseResults tries to swap the decoded branch,
     * request and tube codes for those returned by BDUtil.getCodigoEvtevex.
     */
    public boolean exr_codigoapoiado = false;
    protected String int_codigo;
    protected String fil_codigo;
    protected String req_codigo;
    protected String mco_codigo;
    protected String rec_codigo;
    protected String pac_nome;
    protected String pac_exames;
    protected String pac_sexo;
    protected String req_idade;
    protected String req_data;
    protected String req_hora;
    protected String acao;
    protected String frame;
    private ThreadRecebimento threadRecebimento = new ThreadRecebimento();
    /**
     * Maps a translated field name to a second key that stores its numeric value with a decimal
     * comma, for example p.H to PH2; UBG and URO both map to URO2.
     */
    Map<String, String> camposDecimais = new HashMap<String, String>();

    public InterfaceListener() {
        Statement st = Conexao.getStatement();
        // The column check decides whether the apoiado lookup runs, for the whole life of this
        // listener.
        exr_codigoapoiado = DBUtil.campoExiste(st, "examerequisicao", "exr_codigoapoiado");

        // Keys must be the names produced by the translation in parseResults, not the raw analyzer
        // names (CET, SAN, GLI, p.H, DEN), or no decimal copy is stored.
        camposDecimais.put("UBG", "URO2");
        camposDecimais.put("BIL", "BIL2");
        camposDecimais.put("URO", "URO2");
        camposDecimais.put("CET", "KET2");
        camposDecimais.put("CRE", "CRE2");
        camposDecimais.put("SAN", "BLD2");
        camposDecimais.put("ALB", "ALB2");
        camposDecimais.put("NIT", "NIT2");
        camposDecimais.put("LEU", "LEU2");
        camposDecimais.put("GLI", "GLU2");
        camposDecimais.put("DEN", "SG2");
        camposDecimais.put("p.H", "PH2");
        camposDecimais.put("VTC", "VTC2");
        camposDecimais.put("VC", "VC2");
        camposDecimais.put("PRO", "PRO2");
    }

    @Override
    public String getMsgEnd() {
        return String.valueOf((char) 3);
    }

    @Override
    public String getMsgStart() {
        return String.valueOf((char) 2);
    }

    /**
     * Clears the per-request fields but not int_codigo, pac_exames or acao, so those keep their
     * last values until the next enviarRequisicao.
     */
    void limpaDadosRequisicao() {
        frame = null;
        fil_codigo = null;
        req_codigo = null;
        mco_codigo = null;
        rec_codigo = null;
        pac_nome = null;
        pac_sexo = null;
        req_idade = null;
        req_data = null;
        req_hora = null;
    }

    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo,
            String pac_idade, String data, String hora, String rackposition, String prioridade,
            String fil_codigo, String int_codigo, String req_codigo, String mco_codigo,
            String rec_codigo, String exames, String acao) {
        this.fil_codigo = fil_codigo;
        this.int_codigo = int_codigo;
        this.req_codigo = req_codigo;
        this.pac_nome = pac_nome;
        this.pac_sexo = pac_sexo;
        this.req_idade = pac_idade;
        this.req_data = data;
        this.req_hora = hora;
        this.mco_codigo = mco_codigo;
        this.rec_codigo = rec_codigo;
        this.pac_exames = exames;
        this.acao = acao;
        // The request is closed at once. The tube gets situation 1 for action N and 3 otherwise,
        // and any exception's message becomes the returned status text.
        try {
            encerrarTransmissao();
            return "Enviando requisição de " + pac_nome;
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    @Override
    public synchronized String parse(String message) {
        // O laudo chega em um frame delimitado pelo caracter 2 (texto iniciado) e pelo caracter 3 (texto finalizado),
        // com um campo por linha, por exemplo:
        // * No. 783495
        // * ID: 00437444
        // * SG : 1.075
        // * pH : 5.0
        // * GLU: 20/ 20~100

        String retorno = null;
        String checksum = null; // não usado pois não faz check sum no frame

        // Both delimiters are required, so the two removals below always run for any message that
        // gets past this check.
        if (!message.startsWith(getMsgStart()) || !message.endsWith(getMsgEnd())) {
            return "Erro ao receber o bloco de resultados, caracter inicial ou final não localizado";
        }

        if (message.startsWith(getMsgStart())) {
            // replaceFirst treats the marker as a regex, which works because characters 2 and 3
            // are not regex metacharacters.
            message = message.replaceFirst(getMsgStart(), "");
        }

        if (message.endsWith(getMsgEnd())) {
            message = message.replaceFirst(getMsgEnd(), "");
        }

        ArrayList<String> fields = new ArrayList<String>();
        // StringTokenizer treats each CR or LF as a separator and skips empty tokens, so CRLF
        // pairs and blank lines never become fields; a frame holding only line breaks gives an
        // empty list.
        StringTokenizer tokenizer = new StringTokenizer(message, new String(new char[]{'\r', '\n'}));
        while (tokenizer.hasMoreElements()) {
            fields.add(tokenizer.nextToken());
        }

        if ((fields == null) || (fields.isEmpty())) {
            return "Erro ao realizar parse dos dados recebidos";
        }

        try {
            // parseResults returns null after reporting its own problem, a string starting with
            // Erro after voiding the SQL work, or an empty string otherwise.
            retorno = parseResults(fields);
            if (retorno == null) {
                return "";
            } else if (retorno.startsWith("Erro")) {
                return retorno;
            } else {
                // Success keeps the SQL work through Conexao.arquivaSQL and asks RefreshTimer to
                // refresh this listener after 2000.
                Conexao.arquivaSQL();
                RefreshTimer.waitAndRefresh(this, 2000);
                return retorno;
            }
        } catch (SQLException ex) {
            // An SQLException here comes out of parseResults, including from its own
            // Conexao.anulaSQL call. The work is voided again, and a failure of that void gets its
            // own message.
            ErrorLogger.mostraMensagem(null, "Erro ao inserir resultados recebidos ao banco de dados.\n" + ex.getMessage(), ex.getStackTrace());
            try {
                Conexao.anulaSQL();
            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
                return "Erro ao anular os dados recebidos";
            }
            return "Erro ao inserir resultados recebidos ao banco de dados";
        }
    }

    private String parseResults(ArrayList<String> fields) throws SQLException {
        // Both statements go to atualizarDadosExame and are closed in the finally block whatever
        // the outcome.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        try {
            // DATA and DATA_INGLES have the same length, so the substring offset computed from
            // DATA also fits English header lines.
            String DATA = "Data:";
            String DATA_INGLES = "Date:";
            String NO = "No.";
            String ID = "ID:";

            // Field names take up the first five characters of each result line.
            int INDEX_COPIA = 5;

            boolean pesquisar = true;
            String data = "";
            String id = "";
            String requisicao = "";
            // Lines are consumed from the front until one containing ID: is found; that line is
            // consumed too and the scan stops, so fields then holds only result lines. Labels are
            // matched anywhere in a line, tested in the order Data/Date, ID, No.; the text after
            // the label and one separator is kept. With no ID line, the whole list is consumed and
            // requisicao stays empty.
            while (pesquisar && (fields.size() > 0)) {
                if (fields.get(0).indexOf(DATA) > -1 || fields.get(0).indexOf(DATA_INGLES) > -1) {
                    data = fields.get(0).substring(DATA.length() + 1, fields.get(0).length());
                } else if (fields.get(0).indexOf(ID) > -1) {
                    requisicao = fields.get(0).substring(ID.length() + 1, fields.get(0).length());
                    // When nothing follows ID:, the trimmed whole line is used instead, and it
                    // still has to pass the numeric check below.
                    if (Funcoes.textoVazio(requisicao)) {
                        requisicao = fields.get(0).trim();
                    }
                    fields.remove(0);
                    pesquisar = false;
                } else if (fields.get(0).indexOf(NO) > -1) {
                    id = fields.get(0).substring(NO.length() + 1, fields.get(0).length());
                }
                if (pesquisar) {
                    fields.remove(0);
                }
            }

            // A missing or non-numeric code is reported through fireExcecaoEncontrada, and null is
            // returned. parse turns that into an empty status without keeping or voiding anything.
            if (Funcoes.textoVazio(requisicao) || !Funcoes.isNumeric(requisicao)) {
                fireExcecaoEncontrada("Código da requisição não localizado nos dados recebidos");
                return null;
            }

            //Adicionando dígitos do tubo
            requisicao = StringUtil.preencheString(requisicao.trim(),
                    ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo(), '0', 1);
            // The padded code is split by the configured digit counts: branch first, tube last,
            // request in between. With counts 2, 6 and 2, 0112345601 gives fil_codigo 01,
            // req_codigo 123456 and rec_codigo 01.
            fil_codigo = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
            rec_codigo = requisicao.substring(requisicao.length() - ParametrosGerais.getDigitosTuboTubo()); // últimos dígitos correspondem ao tubo
            req_codigo = requisicao.substring(ParametrosGerais.getDigitosTuboFilial(), requisicao.length() - ParametrosGerais.getDigitosTuboTubo());

            // int_codigo is looked up from the decoded codes before any apoiado swap, and it is
            // not changed by that swap.
            int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, NOME_EXAME);

            Map<String, Object> urina = new HashMap<String, Object>();
            // The value from the No. line is stored under key ID next to the results.
            urina.put("ID", id);
            for (String s : fields) {
                if (Funcoes.textoVazio(s)) {
                    continue;
                }
                // The name is the first five characters, trimmed; the value is everything after
                // the name length plus one character, trimmed. For pH followed by three spaces and
                // 5.0, that gives name pH and value 5.0. A non-blank line shorter than five
                // characters makes substring throw, and the catch below turns that into the parse
                // error.
                String campo = s.substring(0, INDEX_COPIA).trim();
                String resultado = s.substring(campo.length() + 1, s.length()).trim();

                // Names not listed pass through unchanged. Because this is an else-if chain, VC
                // becomes VTC while A:C becomes VC.
                String campoTraduzido = campo;
                if (campo.equals("BIL")) {
                    campoTraduzido = "BIL";
                } else if (campo.equals("KET")) {
                    campoTraduzido = "CET";
                } else if (campo.equals("BLD")) {
                    campoTraduzido = "SAN";
                } else if (campo.equals("ALB")) {
                    campoTraduzido = "ALB";
                } else if (campo.equals("NIT")) {
                    campoTraduzido = "NIT";
                } else if (campo.equals("LEU")) {
                    campoTraduzido = "LEU";
                } else if (campo.equals("GLU")) {
                    campoTraduzido = "GLI";
                } else if (campo.equals("pH")) {
                    campoTraduzido = "p.H";
                } else if (campo.equals("VC")) {
                    campoTraduzido = "VTC";
                } else if (campo.equals("A:C")) {
                    campoTraduzido = "VC";
                } else if (campo.equals("SG")) {
                    campoTraduzido = "DEN";
                }

                // campos decimais
                String resultadoDecimal = resultado.replaceAll("[a-zA-Z\\/<>]", ""); // sem letras e simbolos
                // The comma copy is stored only for names in camposDecimais. For pH 5.0,
                // translated to p.H, PH2 receives 5,0 if the stripped text passes
                // Funcoes.isNumeric; the raw value is stored under the translated name in every
                // case.
                if (Funcoes.isNumeric(resultadoDecimal.trim()) && camposDecimais.containsKey(campoTraduzido)) {
                    urina.put(camposDecimais.get(campoTraduzido), resultadoDecimal.replace('.', ',').trim());
                }
                urina.put(campoTraduzido, resultado);
            } // fim foreach
            // If no urine exam matches the decoded codes, this is reported and null is returned,
            // so nothing is written for this frame.
            ExameMaterial exame = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, NOME_EXAME);
            if (exame == null) {
                fireExcecaoEncontrada("Nenhum exame localizado nos dados recebidos");
                return null;
            }

            String exa_codigo = exame.getNomeExame();
            String mco_codigo = exame.getCodigoMaterial();
            // The returned codes replace branch, request and tube only when all three are
            // non-empty; exam, material and int_codigo stay as found.
            if (exr_codigoapoiado) {
                // Procurar por requisicao apoiada
                String[] codigoEvtevex = BDUtil.getCodigoEvtevex(fil_codigo,
                        req_codigo, rec_codigo, int_codigo, exa_codigo, mco_codigo);
                if (!Funcoes.textoVazio(codigoEvtevex[0]) && !Funcoes.textoVazio(codigoEvtevex[1]) && !Funcoes.textoVazio(codigoEvtevex[2])) {
                    fil_codigo = codigoEvtevex[0];
                    req_codigo = codigoEvtevex[1];
                    rec_codigo = codigoEvtevex[2];
                }
            }

            atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, int_codigo, urina);
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
            Conexao.anulaSQL();
            return "Erro ao realizar parse dos dados recebidos";
        } finally {
            Conexao.fecharStatement(st, st2);
        }
        return "";
    }

    /**
     * Marks the tube with situation 1 for action N, otherwise 3, keeps the SQL work and reports
     * success. For new requests, firePacienteEnviado runs before limpaDadosRequisicao, because it
     * reads the fields that call clears. It then stops the timer, refreshes the table and returns
     * to idle.
     */
    public void encerrarTransmissao() throws Exception {
        Statement st = Conexao.getStatement();
        atualizarSituacaoTubo(st, fil_codigo, req_codigo, rec_codigo, mco_codigo, int_codigo, acao.equals("N") ? 1 : 3);
        Conexao.fecharStatement(st);
        Conexao.arquivaSQL();
        fireMensagemEnviada("Pedido(s) enviado(s) com sucesso para " + pac_nome, 0, 10000);
        if (acao.equals("N")) {
            firePacienteEnviado(req_codigo, pac_nome, pac_sexo, req_idade, req_data, req_hora, pac_exames);
        }
        interromperTimer();
        limpaDadosRequisicao();
        fireAtualizarTabela(0);
        setIdle();
    }

    /**
     * Same close-out as encerrarTransmissao but with a resent message and no patient event; the
     * port's input buffer is cleared before the fields are reset.
     */
    public void requisicaoExistente() throws Exception {
        Statement st = Conexao.getStatement();
        atualizarSituacaoTubo(st, fil_codigo, req_codigo, rec_codigo, mco_codigo, int_codigo, acao.equals("N") ? 1 : 3);
        Conexao.fecharStatement(st);
        Conexao.arquivaSQL();
        fireMensagemEnviada("Pedido(s) re-enviado(s) com sucesso para " + pac_nome + ".", 0, 10000);
        interromperTimer();
        getPortaCOM().clearInputString();
        limpaDadosRequisicao();
        fireAtualizarTabela(0);
        setIdle();
    }

    /**
     * Rearms the receive state for another EQUIP_TIMEOUT while a frame is still incomplete.
     */
    private void aguardarProximoFrame() throws Exception {
        setRX(EQUIP_TIMEOUT);
        fireMensagemEnviada("Recebendo dados...", 0, 10000);
    }

    /**
     * Drops the request data and pauses for EQUIP_TIMEOUT after the analyzer failed to answer a
     * transmission.
     */
    private void abortarTransmissao() throws Exception {
        limpaDadosRequisicao();
        setPausa(EQUIP_TIMEOUT);
        fireMensagemEnviada("Tempo esgotado ao transmitir dados ao equipamento", 1, EQUIP_TIMEOUT);
    }

    /**
     * Drops the request data and pauses 3000 after a receive timeout with a pending frame; unlike
     * a transmit abort, no message is shown.
     */
    private void abortarRecepcao() throws Exception {
        limpaDadosRequisicao();
        setPausa(3000);
    }

    public void caracterNaoEsperado() throws Exception {
    }

    /**
     * An ACK is accepted only while transmitting; otherwise it goes to caracterNaoEsperado, which
     * does nothing.
     */
    private void tratarAcknowledge() throws Exception {
        if (!isTX()) {
            caracterNaoEsperado();
        }
    }

    @Override
    public void handShakeCharReceived(final char c) {
        // Handling is moved to the Swing event thread. Character 6 is ACK and anything else counts
        // as unexpected; an exception puts the listener back to idle.
        Runnable run = new Runnable() {
            @Override
            public void run() {
                try {
                    switch (c) {
                        case (char) 6:
                            tratarAcknowledge();
                            break;
                        default:
                            caracterNaoEsperado();
                    }
                } catch (Exception ex) {
                    ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
                    fireMensagemEnviada("Erro ao estabelecer comunicação com o equipamento.", 1, 5000);
                    setIdle();
                }
            }
        };
        SwingUtilities.invokeLater(run);
    }

    @Override
    public void dataChanged() {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                try {
                    // An empty result means no complete frame is buffered yet, and the receive
                    // timeout is then rearmed only while in receive state.
                    String message = getPortaCOM().removeInputString(getMsgEnd());
                    if (!message.equals("")) {
                        addListaRecebimento(message);
                        // addListaRecebimento has already restarted the thread. This second call
                        // does nothing unless that thread has finished, in which case a new one
                        // starts with whatever is left.
                        restartThreadRecebimento();
                    } else if (isRX()) {
                        aguardarProximoFrame();
                    }
                } catch (Exception ex) {
                    ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
                    fireMensagemEnviada("Erro ao receber dados do equipamento.", 1, 5000);
                    try {
                        // A failure while voiding the SQL work is ignored here.
                        Conexao.anulaSQL();
                    } catch (SQLException e) {
                    }
                }
            }
        };
        SwingUtilities.invokeLater(run);
    }

    @Override
    public void fcTimedOut(EventObject e) throws Exception {
        try {
            // Transmit state aborts the transmission, and receive state with a pending frame
            // aborts the reception; every other case, and any exception, returns to idle.
            if (isTX()) {
                abortarTransmissao();
            } else if (isRX()) {
                if (frame != null) {
                    abortarRecepcao();
                } else {
                    setIdle();
                }
            } else {
                setIdle();
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            limpaDadosRequisicao();
            setIdle();
        }
    }

    /**
     * Queues the frame, then makes sure a worker thread is running to process it.
     */
    private void addListaRecebimento(String message) {
        threadRecebimento.addListaRecebimento(message);
        restartThreadRecebimento();
    }

    /**
     * Verifica o estado da thread de recebimentos. Se ela existir mas não
     * estiver rodando, crie e inicialize uma nova com os dados da thread
     * corrente. Caso esteja rodando, não faça nada.
     */
    private void restartThreadRecebimento() {
        // A live, uninterrupted, unfinished thread will pick up the new message itself. A Thread
        // cannot be started twice, so a dead or finished thread is replaced by a new one that
        // inherits its pending messages, including any added after it set encerrada. The first
        // thread is never started at construction, so it is not alive and is replaced the same
        // way.
        if (threadRecebimento != null && !threadRecebimento.isInterrupted() && threadRecebimento.isAlive() && !threadRecebimento.isEncerrada()) {
        } else {
            if ((threadRecebimento != null) && (!threadRecebimento.isAlive() || threadRecebimento.isEncerrada())) {
                ArrayList<String> lista = threadRecebimento.getListaRecebimento();
                threadRecebimento = new ThreadRecebimento();
                threadRecebimento.addListaRecebimentos(lista);
            }
            if (threadRecebimento != null) {
                threadRecebimento.start();
            }
        }
    }

    class ThreadRecebimento extends Thread {

        /**
         * The list is both the queue and the lock for encerrada. A thread that finds it empty
         * marks itself finished in the same locked step, so restartThreadRecebimento can never see
         * an unfinished thread that will miss a message.
         */
        private ArrayList<String> listaRecebimento;
        private boolean encerrada = false;

        public ThreadRecebimento() {
            listaRecebimento = new ArrayList<String>();
        }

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
                    sleep(450);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
