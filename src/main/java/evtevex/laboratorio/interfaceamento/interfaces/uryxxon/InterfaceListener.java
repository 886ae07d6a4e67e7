/*
 * Drives serial communication with a urine analyzer, whose blocks start with STX and end with ETX
 * plus CR. Each received block is queued to a background worker thread, which parses it by fixed
 * line positions into ten result values and writes them to the tube's exams in the database.
 * Results are committed on success and rolled back on an SQL failure. Outgoing requests write
 * nothing to the port: enviarRequisicao stores the request in fields and encerrarTransmissao marks
 * the tube as sent at once. Port events run on the Swing event thread, and fcTimedOut resets state
 * according to whether the listener is transmitting, receiving or idle.
 */
package evtevex.laboratorio.interfaceamento.interfaces.uryxxon;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

public class InterfaceListener extends AbstractInterfaceamentoListener {

    private InterfaceConfiguracao configuracao = null;
    protected int MAX_PATIENT_NAME_CHARS = 25;
    /**
     * Passed to setRX while waiting for the next frame and to setPausa after a transmit timeout.
     */
    public static final int EQUIP_TIMEOUT = 5000;
    public static final int TIPO_REQ_NOVO = 0;
    public static final int TIPO_REQ_REPETICAO = 1;
    /**
     * Per-request state copied in by enviarRequisicao and read by encerrarTransmissao and
     * requisicaoExistente. limpaDadosRequisicao does not reset int_codigo, pac_exames or acao, so
     * they keep the last request's values until the next enviarRequisicao.
     */
    String int_codigo;
    String fil_codigo;
    String req_codigo;
    String mco_codigo;
    String rec_codigo;
    String pac_nome;
    String pac_exames;
    String pac_sexo;
    String req_idade;
    String req_data;
    String req_hora;
    String acao;
    /**
     * fcTimedOut checks frame while receiving to choose between abortarRecepcao and going idle.
     */
    String frame;
    /**
     * Created at construction, but restartThreadRecebimento replaces it before the first start and
     * again each time a worker has finished.
     */
    private ThreadRecebimento threadRecebimento = new ThreadRecebimento();

    @Override
    public String getMsgEnd() {
        // dataChanged uses this ETX plus CR pair as the delimiter that cuts complete blocks out of
        // the port buffer.
        return String.valueOf((char) 3) + String.valueOf((char) 13);
    }

    @Override
    public String getMsgStart() {
        return String.valueOf((char) 2);
    }

    /**
     * Runs after every finished, aborted or timed-out exchange, so the next request starts without
     * stale codes.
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

    /**
     * Returns a status text for the UI, or the exception's message if marking the tube fails.
     */
    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora,
            String rackposition, String prioridade,
            String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo,
            String exames, String acao) {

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
            // Marks the tube as sent directly, without sending anything to the equipment.
            encerrarTransmissao();
            return "Enviando requisição de " + pac_nome;
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    @Override
    public synchronized String parse(String message) {
        String retorno = null;
        String checksum = null;

        System.out.println("----------------------------");
        System.out.println(message);
        if (message.startsWith(getMsgStart())) {
            System.out.println("Começa com STX");
        }
        if (message.endsWith(String.valueOf((char) 3))) {
            System.out.println("Começa com ETX");
        }
        if (message.endsWith(getMsgEnd())) {
            System.out.println("Começa com ETX+CR");
        }
        System.out.println("----------------------------");

        // A block missing either delimiter is rejected with an error text and never touches the
        // database.
        if (message.startsWith(getMsgStart()) && message.endsWith(getMsgEnd())) {

            if (message.startsWith(getMsgStart())) {
                // replaceFirst takes a regex, but STX and ETX plus CR have no special regex
                // meaning, so they are matched literally.
                message = message.replaceFirst(getMsgStart(), "");
            }

            if (message.endsWith(getMsgEnd())) {
                message = message.replaceFirst(getMsgEnd(), "");
            }

            ArrayList<String> fields = new ArrayList<String>();
            // Splits on LF only. parseResults then reads these lines by position, not by key.
            String[] messages = message.split("\n");
            for (String m : messages) {
                fields.add(m);
            }

            if ((fields == null) || (fields.isEmpty())) {
                return "Erro ao realizar parse dos dados recebidos";
            } else {
                try {
                    retorno = parseResults(fields);
                    if (retorno == null) {
                        return "";
                    }
                    if (retorno.startsWith("Erro")) {
                        return retorno;
                    }

                    // The commit happens only after a result that is not an error, followed by a
                    // table refresh through RefreshTimer with a 2000 delay.
                    Conexao.arquivaSQL();
                    RefreshTimer.waitAndRefresh(this, 2000);
                    return retorno;
                } catch (SQLException ex) {
                    // On an SQL failure the error is shown and the transaction rolled back. If the
                    // rollback also fails, a different error text is returned.
                    ErrorLogger.mostraMensagem(null, "Erro ao inserir resultados recebidos ao banco de dados.\n" + ex.getMessage(), ex.getStackTrace());
                    try {
                        Conexao.anulaSQL();
                        return "Erro ao inserir resultados recebidos ao banco de dados";
                    } catch (SQLException e) {
                        ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
                        return "Erro ao anular os dados recebidos";
                    }
                }
            }
        } else {
            return "Erro ao receber o bloco de resultados, caracter inicial ou final não localizado";
        }
    }

    /**
     * The layout is: three header lines, a rack line, a requisition line, an optional blank line,
     * two more lines, an optional error line, then ten result lines starting at pH. Returns null
     * after firing an exception event when the instrument reports a sample error or the code is
     * missing. SQL exceptions propagate so parse can roll back; any other failure is shown and
     * yields an empty string.
     */
    private String parseResults(ArrayList<String> fields) throws SQLException {
        // Both statements go to atualizarDadosExame and are closed in the finally block on every
        // path.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        try {
            // linhas de cabeçalho descartadas
            fields.remove(0);
            fields.remove(0);
            fields.remove(0);
            // Both lines have the form label, colon, value; the value is cut out further down.
            String rack = fields.remove(0);
            String requisicao = fields.remove(0);
            if (fields.get(0).trim().isEmpty()) {
                fields.remove(0);
            }

            fields.remove(0);
            fields.remove(0);
            // linha antes do pH indica erro na amostra
            if (!fields.get(0).trim().startsWith("pH")) {
                // The non-pH line is consumed here. If it has text, it is an instrument error: an
                // exception event is fired and nothing is stored. If it is blank, it is skipped.
                String erro = fields.remove(0);
                if (!Funcoes.textoVazio(erro)) {
                    fireExcecaoEncontrada(erro);
                    return null;
                }
            }

            // Line order maps directly to campo1 through campo10.
            String resultado1 = fields.remove(0);
            String resultado2 = fields.remove(0);
            String resultado3 = fields.remove(0);
            String resultado4 = fields.remove(0);
            String resultado5 = fields.remove(0);
            String resultado6 = fields.remove(0);
            String resultado7 = fields.remove(0);
            String resultado8 = fields.remove(0);
            String resultado9 = fields.remove(0);
            String resultado10 = fields.remove(0);

            // indexOf returns -1 when there is no colon, so the whole trimmed line is used.
            rack = rack.substring(rack.indexOf(":") + 1).trim();
            requisicao = requisicao.substring(requisicao.indexOf(":") + 1).trim();

            if (Funcoes.textoVazio(requisicao) || (!Funcoes.isNumeric(requisicao))) {
                fireExcecaoEncontrada("Código da requisição não localizado nos dados recebidos");
                return null;
            }

            // For example, with getDigitosTuboFilial 2 and getDigitosTuboTubo 2, "0112345603"
            // gives fil_codigo "01", rec_codigo "03" and req_codigo "123456". A code shorter than
            // both widths makes substring throw, which the generic catch shows.
            String fil_codigo = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
            String rec_codigo = requisicao.substring(requisicao.length() - ParametrosGerais.getDigitosTuboTubo());
            String req_codigo = requisicao.substring(ParametrosGerais.getDigitosTuboFilial(), requisicao.length() - ParametrosGerais.getDigitosTuboTubo());

            String int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, "u");

            Map<String, Object> urina = new HashMap<>();
            urina.put("rack_position", rack);
            // Keeps characters at indexes 5 to 11, trimmed. A line shorter than 12 characters
            // throws StringIndexOutOfBoundsException, caught below.
            urina.put("campo1", resultado1.substring(5, 12).trim());
            urina.put("campo2", resultado2.substring(5, 12).trim());
            urina.put("campo3", resultado3.substring(5, 12).trim());
            urina.put("campo4", resultado4.substring(5, 12).trim());
            urina.put("campo5", resultado5.substring(5, 12).trim());
            urina.put("campo6", resultado6.substring(5, 12).trim());
            urina.put("campo7", resultado7.substring(5, 12).trim());
            urina.put("campo8", resultado8.substring(5, 12).trim());
            urina.put("campo9", resultado9.substring(5, 12).trim());
            urina.put("campo10", resultado10.substring(5, 12).trim());

            // Every exam found for the tube receives the same map of rack position and ten values.
            List<BDExame> exames = BDUtil.getReqExamesMultGuia(fil_codigo, int_codigo, req_codigo, rec_codigo);
            for (BDExame exame : exames) {
                exame.getExame();
                atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exame.getExame(),
                        exame.getMaterial(), int_codigo, urina);
            }
        } catch (SQLException ex) {
            // Rethrown so parse rolls back the transaction.
            throw ex;
        } catch (Exception ex) {
            // Returning an empty string makes parse commit any statements run before the failure.
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
            return "";
        } finally {
            Conexao.fecharStatement(st, st2);
        }
        return "";
    }

    /**
     * Sets tube status 1 when acao is "N" and 3 otherwise, then commits and notifies the UI. Only
     * "N" requests fire firePacienteEnviado. The request fields are cleared only after these
     * events have read them. acao must have been set by enviarRequisicao.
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
        fireAtualizarTabela(TIPO_REQ_NOVO);
        setIdle();
    }

    /**
     * Same status update and commit as encerrarTransmissao, but with a re-send message, no patient
     * event, and any buffered port input discarded.
     */
    public void requisicaoExistente() throws Exception {
        Statement st = Conexao.getStatement();
        atualizarSituacaoTubo(st, fil_codigo, req_codigo, rec_codigo, mco_codigo, int_codigo, acao.equals("N") ? 1 : 3);
        Conexao.fecharStatement(st);
        Conexao.arquivaSQL();
        fireMensagemEnviada("Pedido(s) re-enviado(s) com sucesso para " + pac_nome + ".", 0, 10000);
        interromperTimer();

        // Drops leftover input so it is not parsed as a new block.
        getPortaCOM().clearInputString();
        limpaDadosRequisicao();
        fireAtualizarTabela(TIPO_REQ_NOVO);
        setIdle();
    }

    private void aguardarProximoFrame() throws Exception {
        // Re-arms the receive timeout while a block is still incomplete.
        setRX(EQUIP_TIMEOUT);
        fireMensagemEnviada("Recebendo dados...", 0, 10000);
    }

    private void abortarTransmissao() throws Exception {
        limpaDadosRequisicao();
        setPausa(EQUIP_TIMEOUT);
        fireMensagemEnviada("Tempo esgotado ao transmitir dados ao equipamento", 1, 5000);
    }

    private void abortarRecepcao() throws Exception {
        limpaDadosRequisicao();
        // Uses a shorter pause than the transmit abort.
        setPausa(3000);
    }

    public void caracterNaoEsperado() throws Exception {
    }

    private void tratarAcknowledge() throws Exception {
        // An ACK that arrives outside the transmit state goes to caracterNaoEsperado.
        if (isTX()) {
        } else {
            caracterNaoEsperado();
        }
    }

    @Override
    public void handShakeCharReceived(final char c) {
        // State changes and UI events run on the Swing event thread. Any failure is shown and the
        // listener is set idle.
        Runnable run = new Runnable() {
            @Override
            public void run() {
                try {
                    switch (c) {
                        case 0x06:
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
                    // Takes the next block ending in ETX plus CR from the port buffer. An empty
                    // string means no complete block yet; while receiving, that re-arms the
                    // timeout instead.
                    String message = getPortaCOM().removeInputString(getMsgEnd());
                    if (!message.equals("")) {
                        // addListaRecebimento already restarts the worker, so this second call
                        // normally returns at once.
                        addListaRecebimento(message);
                        restartThreadRecebimento();
                    } else if (isRX()) {
                        aguardarProximoFrame();
                    }
                } catch (Exception ex) {
                    ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
                    fireMensagemEnviada("Erro ao receber dados do equipamento.", 1, 5000);
                    try {
                        // Rolls back any partial work; errors during the rollback are ignored.
                        Conexao.anulaSQL();
                    } catch (SQLException e) {
                    }
                }
            }
        };
        SwingUtilities.invokeLater(run);
    }

    @Override
    public void fcTimedOut(EventObject evt) throws Exception {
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

    private void addListaRecebimento(String message) {
        threadRecebimento.addListaRecebimento(message);
        restartThreadRecebimento();
    }

    private void restartThreadRecebimento() {
        // A worker that is alive and not drained already picks up the new message.
        if (threadRecebimento != null && !threadRecebimento.isInterrupted() && threadRecebimento.isAlive() && !threadRecebimento.isEncerrada()) {
            return;
        } else if (threadRecebimento != null && (!threadRecebimento.isAlive() || threadRecebimento.isEncerrada())) {
            // uma Thread não pode ser reiniciada; cria outra com as mensagens pendentes
            ArrayList<String> lista = threadRecebimento.getListaRecebimento();
            // Even the first call lands here, because the initial worker has never been started;
            // its queued messages are copied into the replacement.
            threadRecebimento = new ThreadRecebimento();
            threadRecebimento.addListaRecebimentos(lista);
        }
        if (threadRecebimento != null) {
            threadRecebimento.start();
        }
    }

    /**
     * Drains queued blocks in arrival order, parsing each and showing the result. It exits when
     * the queue is empty.
     */
    class ThreadRecebimento extends Thread {

        private ArrayList<String> listaRecebimento = new ArrayList<String>();
        private boolean encerrada = false;

        public synchronized ArrayList<String> getListaRecebimento() {
            // Returns the live list, which restartThreadRecebimento copies into a replacement
            // worker.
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
                // encerrada is set under the same lock that adds messages. A message added after
                // this point therefore makes restartThreadRecebimento start a new worker rather
                // than being left in a finished one.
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
                        fireMensagemEnviada(resultado, 0, 10000);
                    }
                    // Waits 450 ms between blocks.
                    sleep(450);
                }
            } catch (InterruptedException e) {
                // An interruption ends this worker; queued messages stay until the next restart
                // copies them.
                e.printStackTrace();
            }
        }
    }
}
