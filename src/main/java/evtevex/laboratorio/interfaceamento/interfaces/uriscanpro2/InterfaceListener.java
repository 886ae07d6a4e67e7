/*
 * Receives result blocks from the equipment and stores them in the laboratory database.
 * dataChanged takes each message ending in ETX from the serial port and queues it on a
 * ThreadRecebimento worker, which hands messages one at a time to parse. parse checks and strips
 * the STX/ETX framing, splits the text into lines and calls parseResults. parseResults reads the
 * header, derives branch, request and tube codes from the sample ID, maps each analyte line to a
 * result and writes them; parse then keeps or discards the block's writes. Sending a request only
 * updates the tube status, using the fields that enviarRequisicao set.
 */
package evtevex.laboratorio.interfaceamento.interfaces.uriscanpro2;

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

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class InterfaceListener extends AbstractInterfaceamentoListener {

    /**
     * Exam name passed to getIntCodigo and getReqExameLIS when looking up the interface code and
     * the requested exam.
     */
    protected final String NOME_EXAME = "URI";

    protected int MAX_PATIENT_NAME_CHARS = 25;

    /**
     * Milliseconds (5000) used as the RX wait after an empty read, the pause after a transmit
     * timeout and that message's display time.
     */
    public static final int EQUIP_TIMEOUT = 5 * 1000;

    public static final int TIPO_REQ_NOVO = 0;

    public static final int TIPO_REQ_REPETICAO = 1;

    public boolean exr_codigoapoiado = false;

    /**
     * Per-request state shared by every method. enviarRequisicao fills it, parseResults overwrites
     * the branch, request, tube and interface codes, and limpaDadosRequisicao clears it except
     * int_codigo, pac_exames and acao.
     */
    protected String int_codigo, fil_codigo, req_codigo, mco_codigo, rec_codigo, pac_nome, pac_exames, pac_sexo,
            req_idade, req_data, req_hora, acao, frame;

    /**
     * Created here but only started when the first message arrives. A Java Thread can be started
     * only once, so restartThreadRecebimento replaces it after it finishes.
     */
    private ThreadRecebimento threadRecebimento = new ThreadRecebimento();

    /**
     * Probes the schema once. When examerequisicao has exr_codigoapoiado, parsed codes may be
     * replaced by those from BDUtil.getCodigoEvtevex.
     */
    public InterfaceListener() {
        exr_codigoapoiado = DBUtil.campoExiste(Conexao.getStatement(), "examerequisicao", "exr_codigoapoiado");
    }

    /**
     * ETX (0x03). dataChanged cuts port input at this character, and parse requires every message
     * to end with it.
     */
    public String getMsgEnd() {
        return String.valueOf((char) 0x03);
    }

    /**
     * STX (0x02). parse rejects any message that does not begin with it.
     */
    public String getMsgStart() {
        return String.valueOf((char) 0x02);
    }

    /**
     * Leaves int_codigo, pac_exames and acao untouched, so a later encerrarTransmissao without a
     * new enviarRequisicao still sees the previous action.
     */
    void limpaDadosRequisicao() {

        this.frame = null;
        this.fil_codigo = null;
        this.req_codigo = null;
        this.mco_codigo = null;
        this.rec_codigo = null;
        this.pac_nome = null;
        this.pac_sexo = null;
        this.req_idade = null;
        this.req_data = null;
        this.req_hora = null;

    }

    /**
     * Stores the arguments in the shared fields and goes straight to encerrarTransmissao; nothing
     * is written to the port, and rackposition and prioridade are not kept. Returns a status text,
     * or the exception's message on failure.
     */
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora,
                                   String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo,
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

        try {

            // acao must be non-null at this point, since encerrarTransmissao calls acao.equals.
            encerrarTransmissao();

            return "Enviando requisição de " + pac_nome;

        } catch (Exception e) {

            return e.getMessage();

        }

    }

    /**
     * Synchronized because both the receiving worker and teste call it. Returns "" when
     * parseResults has already fired an exception event, a text starting with "Erro" on failure,
     * and otherwise the result of parseResults once the writes are kept.
     */
    public synchronized String parse(String message) {

        String retorno = null;

        String checksum = null;

        if (message.startsWith(getMsgStart()) && message.endsWith(getMsgEnd())) {

            // A single control character has no regex meaning, so replaceFirst removes the leading
            // STX literally. The next step removes the first ETX, which is the trailing one unless
            // another appears earlier.
            if (message.contains(getMsgStart())) {
                message = message.replaceFirst(getMsgStart(), "");
            }

            if (message.contains(getMsgEnd())) {
                message = message.replaceFirst(getMsgEnd(), "");
            }

            ArrayList<String> fields = new ArrayList<String>();

            // Each element becomes one header or analyte line; parseResults consumes the list from
            // the front.
            String[] mensagem = message.split(LINE);

            for (int i = 0; i < mensagem.length; i++) {

                fields.add(mensagem[i]);

            }

            if (fields == null || fields.isEmpty()) {
                return "Erro ao realizar parse dos dados recebidos";
            }

            try {
                // A null result means an exception event was already fired. Returning "" keeps the
                // worker from showing a second message.
                retorno = parseResults(fields);
                if (retorno == null) {
                    // Exceção encontrada.
                    return "";
                } else if (retorno.startsWith("Erro")) {
                    return retorno;
                } else {

                    // Only a successful parse keeps the writes, and the tables are then refreshed
                    // after 2000 ms.
                    Conexao.arquivaSQL();
                    RefreshTimer.waitAndRefresh(this, 2000);
                    return retorno;

                }
            } catch (SQLException ex) {

                ErrorLogger.mostraMensagem(null, "Erro ao inserir resultados recebidos ao banco de dados.\n"
                        + ex.getMessage(), ex.getStackTrace());

                try {

                    // Discards everything written for this block. If discarding also fails, a
                    // different error text is returned.
                    Conexao.anulaSQL();

                    return "Erro ao inserir resultados recebidos ao banco de dados";

                } catch (SQLException e) {

                    ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
                    return "Erro ao anular os dados recebidos";

                }

            }

        } else {

            // Fires an exception event and returns the same text, which the worker then shows as a
            // status message.
            fireExcecaoEncontrada("Erro ao receber o bloco de resultados, caracter inicial ou final não localizado");
            return "Erro ao receber o bloco de resultados, caracter inicial ou final não localizado";

        }
    }

    /**
     * Uses two statements, which are closed on every path. Header lines are removed from the front
     * of the list until the Name/Nome line. Whatever remains is read as one analyte per line.
     */
    private String parseResults(ArrayList<String> fields) throws SQLException {

        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        try {

            String DATA = "Data:";
            String DATA_INGLES = "Date:";
            String DATAESPACO = "Data :";
            String DATA_INGLES_ESPACO = "Date :";
            String ID_NO = "ID_NO:";

            String EMFERMARIA = "Emfermaria:";
            String EMFERMARIA_INGLES = "Ward:";

            String NOME = "Nome:";
            String NOME_INGLES = "Name:";

            int INDEX_COPIA = 5;

            boolean pesquisar = true;

            String data = "", id_no = "", requisicao = "", ward = "", name = "";

            // Stops after the Name line. If that line never comes, every line is consumed as
            // header and only the ID is stored.
            while (pesquisar && fields.size() > 0) {

                String linha = fields.get(0).replaceAll("\n", "");

                if (linha.indexOf(DATA) > -1 || (linha.indexOf(DATA_INGLES) > -1 || linha.indexOf(DATAESPACO) > -1)
                        || linha.indexOf(DATA_INGLES_ESPACO) > -1) {

                    // INDEX_COPIA (5) is the length of "Data:" and "Date:"; for the spaced
                    // variants the colon stays in the value.
                    data = linha.substring(INDEX_COPIA);

                } else if (linha.indexOf(ID_NO) > -1) {

                    // For "ID_NO:4037-123", id_no becomes "4037" (from index 6 up to the dash) and
                    // requisicao becomes "123".
                    id_no = linha.substring(6, fields.get(0).indexOf("-"));
                    requisicao = linha.substring(fields.get(0).indexOf("-") + 1);

                    // If nothing follows the dash, the next line is taken as the request code.
                    // Both that line and the ID line are then removed.
                    if (Funcoes.textoVazio(requisicao)) {

                        fields.remove(0);

                        requisicao = fields.get(0).replaceAll("\n", "").trim();

                    }

                } else if (fields.get(0).indexOf(EMFERMARIA) > -1 || fields.get(0).indexOf(EMFERMARIA_INGLES) > -1) {

                    String tmp = fields.get(0);
                    ward = tmp.substring(tmp.indexOf(":"));

                } else if (fields.get(0).indexOf(NOME) > -1 || (fields.get(0).indexOf(NOME_INGLES) > -1)) {

                    name = fields.get(0).substring(INDEX_COPIA);

                    pesquisar = false;

                }

                fields.remove(0);

            }

            requisicao = requisicao.replaceAll("\n", "");

            // The request code must be non-empty and numeric. Otherwise an exception event fires
            // and null is returned without writing anything.
            if (Funcoes.textoVazio(requisicao) || !Funcoes.isNumeric(requisicao)) {

                fireExcecaoEncontrada("Código da requisição não localizado nos dados recebidos");
                return null;

            } else {

                requisicao = requisicao.trim();

                // Pads the code to the total of the branch, request and tube digit counts, so the
                // substrings below cut fixed widths. With 2, 6 and 2 digits, "0100012345" splits
                // into branch "01", request "000123" and tube "45".
                requisicao = StringUtil.preencheString(requisicao, (ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais
                        .getDigitosTuboTubo()), '0', 1);

                fil_codigo = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());

                rec_codigo = requisicao.substring(requisicao.length() - ParametrosGerais.getDigitosTuboTubo());

                req_codigo = requisicao.substring(ParametrosGerais.getDigitosTuboFilial(), requisicao.length()
                        - ParametrosGerais.getDigitosTuboTubo());

                int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, NOME_EXAME);

            }

            // Uriscan Pro dados

            Map<String, Object> urina = new HashMap<String, Object>();

            urina.put("ID", id_no);

            for (String s : fields) {

                s = s.replaceAll("\n", "");

                if (Funcoes.textoVazio(s)) // linha em branco
                {
                    continue;
                }

                // nome exame ao invés de unidade
                String campo = s.substring(0, 5).trim();// MUDAR POSICAO

                int dif = 0;

                // A line containing COL, ASP or CLA anywhere uses a four-character code. For
                // example, "COL AMARELO CLARO" gives code "COL" and result "AMARELO CLARO".
                if (s.indexOf("COL") > -1 || s.indexOf("ASP") > -1 || s.indexOf("CLA") > -1) {

                    campo = s.substring(0, 4).trim();// MUDAR POSICAO

                    dif = 1;

                }

                String resultado = s.substring(5 - dif, s.length()).trim();// MUDAR POSICAO

                // TODO unidade do segundo campo

                String campoTraduzido = campo;

                // TODO nomes curtos
                // TODO nomes mais bonitinhos;

                if (campo.equals("BLD")) // sangue
                {
                    campoTraduzido = "SAN";
                } else if (campo.equals("BIL")) {
                    campoTraduzido = "BIL";
                } else if (campo.equals("URO")) {
                    campoTraduzido = "URO";
                } else if (campo.equals("KET")) {
                    campoTraduzido = "CET";
                } else if (campo.equals("PRO")) {
                    campoTraduzido = "PRO";
                } else if (campo.equals("NIT")) {
                    campoTraduzido = "NIT";
                } else if (campo.equals("GLU")) {
                    campoTraduzido = "GLI";
                } else if (campo.equals("pH")) {
                    campoTraduzido = "p.H";
                } else if (campo.equals("S.G")) {
                    campoTraduzido = "DEN";
                } else if (campo.equals("LEU")) {
                    campoTraduzido = "LEU";
                } else if (campo.equals("VTC")) {
                    campoTraduzido = "VTC";
                } else if (campo.equals("COL")) {
                    campoTraduzido = "COL";
                } else if (campo.equals("CLA")) {
                    campoTraduzido = "CLA";
                } else if (campo.equals("UBG")) {
                    campoTraduzido = "UBG";
                }

                // Only pH switches to a decimal comma ("5.5" becomes "5,5"); other results such as
                // S.G "1.020" keep the point.
                if (campoTraduzido.equals("p.H")) {
                    resultado = resultado.replaceAll("\\.", ",");
                }

                // If an analyte code repeats, the later line's value replaces the earlier one.
                urina.put(campoTraduzido, resultado);
            }

            // Looks up the requested exam from the codes derived above. If none is found, an
            // exception event fires and nothing is written.
            ExameMaterial exame = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, NOME_EXAME);

            if (exame == null) {

                fireExcecaoEncontrada("Nenhum exame localizado nos dados recebidos");
                return null;

            } else {

                String exa_codigo = exame.getNomeExame();

                String mco_codigo = exame.getCodigoMaterial();

                if (exr_codigoapoiado) {

                    // Verifica código Evtevex e altera caso necessário
                    String[] codigoEvtevex = BDUtil.getCodigoEvtevex(fil_codigo, req_codigo, rec_codigo, int_codigo,
                            exa_codigo, mco_codigo);

                    // The codes are replaced only when all three returned values are non-empty; a
                    // partial answer keeps the parsed codes.
                    if (!Funcoes.textoVazio(codigoEvtevex[0]) && !Funcoes.textoVazio(codigoEvtevex[1])
                            && !Funcoes.textoVazio(codigoEvtevex[2])) {
                        // Se os códigos retornados não forem vazios, atualizar as variáveis correspondentes.
                        fil_codigo = codigoEvtevex[0];
                        req_codigo = codigoEvtevex[1];
                        rec_codigo = codigoEvtevex[2];
                    }

                }

                atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, int_codigo,
                        urina);

            }

        } catch (Exception ex) {

            // A exceção é registrada e repassada ao parse, que anula as gravações do bloco.
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
            throw new SQLException(ex.toString(), ex);

        } finally {

            // Runs on success and on failure, so both statements are closed even when the
            // exception is rethrown.
            Conexao.fecharStatement(st, st2);

        }

        // Empty on success; parse treats this as the signal to keep the writes.
        return "";

    }

    /**
     * Sets tube status 1 when acao is "N" and 3 otherwise, then keeps the change. The messages and
     * firePacienteEnviado read pac_nome and the other fields, so they must run before
     * limpaDadosRequisicao clears them.
     */
    public void encerrarTransmissao() throws Exception {

        Statement st = Conexao.getStatement();

        atualizarSituacaoTubo(st, fil_codigo, req_codigo, rec_codigo, mco_codigo, int_codigo, acao.equals("N") ? 1 : 3);

        Conexao.fecharStatement(st);

        Conexao.arquivaSQL();

        fireMensagemEnviada("Pedido(s) enviado(s) com sucesso para " + pac_nome, 0, 10 * 1000);

        if (acao.equals("N")) {

            firePacienteEnviado(req_codigo, pac_nome, pac_sexo, req_idade, req_data, req_hora, pac_exames);

        }

        interromperTimer();

        limpaDadosRequisicao();

        fireAtualizarTabela(0);

        setIdle();

    }

    /**
     * Same steps as encerrarTransmissao, except that it reports a resend, fires no patient event
     * and clears the port's pending input.
     */
    public void requisicaoExistente() throws Exception {

        Statement st = Conexao.getStatement();

        atualizarSituacaoTubo(st, fil_codigo, req_codigo, rec_codigo, mco_codigo, int_codigo, acao.equals("N") ? 1 : 3);

        Conexao.fecharStatement(st);

        Conexao.arquivaSQL();

        fireMensagemEnviada("Pedido(s) re-enviado(s) com sucesso para " + pac_nome + ".", 0, 10 * 1000);

        interromperTimer();

        getPortaCOM().clearInputString();

        limpaDadosRequisicao();

        fireAtualizarTabela(0);

        setIdle();

    }

    /*
     * Recebe o próximo frame da mensagem.
     */
    private void aguardarProximoFrame() throws Exception {

        // Enters RX with a 5-second limit; if no data arrives, fcTimedOut handles the expiry.
        setRX(EQUIP_TIMEOUT);

        fireMensagemEnviada("Recebendo dados...", 0, 10 * 1000);

    }

    /**
     * Clears the request fields and pauses for EQUIP_TIMEOUT before showing the timeout message.
     */
    private void abortarTransmissao() throws Exception {

        // Aborta transmissão de dados.

        limpaDadosRequisicao();

        setPausa(EQUIP_TIMEOUT);

        fireMensagemEnviada("Tempo esgotado ao transmitir dados ao equipamento", 1, EQUIP_TIMEOUT);

    }

    private void abortarRecepcao() throws Exception {

        limpaDadosRequisicao();

        // Pauses for 3 seconds after clearing a request that was cut off during reception.
        setPausa(3 * 1000);

    }


    /*
     * Caractere não esperado; é ignorado.
     */
    public void caracterNaoEsperado() throws Exception {
    }

    /*
     * Trata o ACK recebido do equipamento.
     */
    private void tratarAcknowledge() throws Exception {

        // An ACK outside TX goes to the no-op handler, and an ACK during TX changes nothing here
        // either.
        if (!isTX()) {
            caracterNaoEsperado();
        }

    }

    /*
     * Trata o caractere de handshake recebido do equipamento.
     */
    public void handShakeCharReceived(final char c) {

        // Runs on the Swing event thread. Any error shows a message and returns the state to idle.
        Runnable run = new Runnable() {

            public void run() {

                try {

                    switch (c) {

                        case (char) 0x06:
                            tratarAcknowledge();

                            break;

                        default:
                            caracterNaoEsperado();

                            break;

                    }

                } catch (Exception e) {

                    ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());

                    fireMensagemEnviada("Erro ao estabelecer comunicação com o equipamento.", 1, 5 * 1000);

                    setIdle();

                }

            }

        };
        SwingUtilities.invokeLater(run);

    }

    /*
     * Recebe dados do equipamento. Mensagem pode ser de fim, inicio ou
     * intermediário.
     */
    public void dataChanged() {

        Runnable run = new Runnable() {

            public void run() {

                try {

                    // When the text returned is non-empty it is queued for the worker. When it is
                    // empty and the listener is in RX, the wait is re-armed.
                    String message = getPortaCOM().removeInputString(getMsgEnd());

                    if (!message.equals("")) {

                        addListaRecebimento(message);

                        restartThreadRecebimento();

                    } else {

                        if (isRX()) {

                            aguardarProximoFrame();

                        }

                    }

                } catch (Exception ex) {

                    ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());

                    fireMensagemEnviada("Erro ao receber dados do equipamento.", 1, 5 * 1000);

                    try {

                        // After a receive error, pending writes are discarded; a failure to
                        // discard is ignored.
                        Conexao.anulaSQL();

                    } catch (SQLException exe) {

                    }

                }

            }

        };
        SwingUtilities.invokeLater(run);

    }

    /**
     * A timeout during TX aborts the transmission. During RX it aborts reception only when frame
     * is set, and otherwise just goes idle. Any error clears the request and goes idle.
     */
    public void fcTimedOut(EventObject e) throws Exception {

        try {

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

    private void addListaRecebimento(String message)
    {

        threadRecebimento.addListaRecebimento(message);

        restartThreadRecebimento();

    }

    private void restartThreadRecebimento()
    {

        // A running worker that has not drained its queue will pick up the new message itself, so
        // nothing more is needed.
        if (threadRecebimento != null && !threadRecebimento.isInterrupted() && threadRecebimento.isAlive() && !threadRecebimento.isEncerrada()) {
            return;
        }

        // A finished or never-started thread cannot be started again, so a fresh one takes over
        // any messages still queued in the old one.
        if (threadRecebimento != null && (!threadRecebimento.isAlive() || threadRecebimento.isEncerrada())) {

            ArrayList<String> lista = threadRecebimento.getListaRecebimento();
            threadRecebimento = new ThreadRecebimento();
            threadRecebimento.addListaRecebimentos(lista);

        }

        if (threadRecebimento != null) {
            threadRecebimento.start();
        }

    }

    @Override
    public void teste() {

        // The ID typed in becomes the request code after "4037-". If the dialog is cancelled,
        // "null" is appended, the code is not numeric and an exception event fires.
        String idAmostra = JOptionPane.showInputDialog(null, "Informe o Id da amostra?");

        StringBuilder buf = new StringBuilder();

        buf.append("[STX]Date[SP]:Jun-21-2022[SP]10:31:40[LINE]");
        buf.append("ID_NO:4037-").append(idAmostra).append("[SP][SP][SP][SP][LINE]");
        buf.append("Ward:[SP][LINE]");
        buf.append("Name:[SP][LINE]");
        buf.append("BLD[SP][SP][SP][SP]-[SP][SP][SP][SP]neg[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][LINE]");
        buf.append("BIL[SP][SP][SP][SP]-[SP][SP][SP][SP]neg[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][LINE]");
        buf.append("URO[SP][SP][SP][SP]+[SP][SP][SP][SP]1.0[SP][SP][SP]mg/dL[SP][SP][LINE]");
        buf.append("KET[SP][SP][SP][SP]-[SP][SP][SP][SP]neg[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][LINE]");
        buf.append("PRO[SP][SP][SP][SP]-[SP][SP][SP][SP]neg[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][LINE]");
        buf.append("NIT[SP][SP][SP][SP]-[SP][SP][SP][SP]neg[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][LINE]");
        buf.append("GLU[SP][SP][SP][SP]-[SP][SP][SP][SP]neg[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][LINE]");
        buf.append("p.H[SP][SP][SP][SP][SP][SP][SP][SP][SP]5.5[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][LINE]");
        buf.append("S.G[SP][SP][SP][SP][SP][SP][SP]1.020[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][LINE]");
        buf.append("LEU[SP][SP][SP][SP]+++[SP][SP]500[SP][SP][SP]WBC/uL[SP][LINE]");
        buf.append("VTC[SP][SP][SP][SP]+++[SP][SP][SP]50[SP][SP][SP]mg/dL[SP][SP][LINE]");
        buf.append("COL[SP]AMARELO[SP]CLARO[LINE]");
        buf.append("CLA[SP]LIMPIDO[SP][SP][SP][SP][LINE]");
        buf.append("[ETX]");

        // Sends the sample block through equipamento.arruma and then parse, as the worker does
        // with received messages.
        parse(equipamento.arruma(buf.toString()));

    }

    /**
     * Its queue is guarded by its own monitor. proximaMensagem marks the worker finished under the
     * same lock that finds the queue empty, so restartThreadRecebimento replaces it instead of
     * relying on a thread about to exit.
     */
    class ThreadRecebimento extends Thread
    {

        private ArrayList<String> listaRecebimento = new ArrayList<String>();
        private boolean encerrada = false;

        /**
         * Returns the live list itself; restartThreadRecebimento copies its contents into the
         * replacement thread.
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

        private synchronized boolean isEncerrada() {
            return encerrada;
        }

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


                    String resultado = parse(equipamento.arruma(message));

                    if (resultado != null) {
                        fireMensagemEnviada(resultado, 0, 10 * 1000);
                    }

                    // Waits 450 ms between messages. An interrupt ends the loop, and unprocessed
                    // messages stay queued for the next restart.
                    sleep(450);

                }

            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }


}
