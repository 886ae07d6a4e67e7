/*
 * Receives result frames from the urine analyzer over the serial port and writes their strip
 * values into the database. It also closes outgoing requests by updating the tube status.
 * dataChanged runs on the Swing event thread and pulls each carriage-return-terminated message
 * from the port buffer into a queue. A ThreadRecebimento worker drains the queue through the
 * synchronized parse, which validates the frame and hands it to parseResults. The request fields
 * are shared by the send path and the receive path. They are filled by enviarRequisicao or
 * parseResults and reset by limpaDadosRequisicao, so a send and a receive overwrite each other's
 * values.
 */
package evtevex.laboratorio.interfaceamento.interfaces.clinitek;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * Implementacao do listener da interface - envio e recebimento de mensagens
 */
public class InterfaceListener extends AbstractInterfaceamentoListener {
    /**
     * Exam name used to look up int_codigo for an incoming tube.
     */
    private String NOME_EXAME = "URI";
    protected int MAX_PATIENT_NAME_CHARS = 25;
    /**
     * Milliseconds. Used for the receive timeout, the pause after a failed transmission and the
     * display time of the timeout message.
     */
    public static final int EQUIP_TIMEOUT = 5000;
    public static final int TIPO_REQ_NOVO = 0;
    public static final int TIPO_REQ_REPETICAO = 1;
    /**
     * Current request state, written by enviarRequisicao or parseResults. limpaDadosRequisicao
     * resets all of these fields except int_codigo, pac_exames and acao.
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
     * Only ever set to null in this class. fcTimedOut calls abortarRecepcao only when it is
     * non-null.
     */
    String frame;

    public InterfaceListener() {
    }

    @Override
    public String getMsgEnd() {
        // Messages end with a carriage return. dataChanged removes input up to this terminator,
        // and parse rejects text that does not end with it.
        return String.valueOf('\r');
    }

    @Override
    public String getMsgStart() {
        // No start marker is used. Only the end character delimits a message.
        return null;
    }

    /**
     * int_codigo, pac_exames and acao keep the last request's values after this call.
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
     * Nothing is written to the port here. The arguments are stored and the request is closed at
     * once through encerrarTransmissao. rackposition and prioridade are not stored.
     */
    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition,
    		String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo,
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
            // acao must already be set, because encerrarTransmissao calls acao.equals. Any
            // exception from it is returned as the message text instead of the success text.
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
        // verifica se o fim está correto
        if (!message.endsWith(getMsgEnd())) {
            return "Erro ao receber o bloco de resultados, caracter inicial ou final não localizado";
        }
        // faz o parse dos dados
        String fields[] = message.split(",");
        if (fields == null || fields.length <= 10) {
            return "Erro ao realizar parse dos dados recebidos";
        }
        try {
            // lança os resultados no banco
            retorno = parseResults(fields);
            // A null result means the request code was bad and an exception event was already
            // fired. It is reported as an empty string.
            if (retorno == null) {
                return "";
            } else if (retorno.startsWith("Erro")) {
                return retorno;
            }
            // arquiva a transação
            Conexao.arquivaSQL();
            RefreshTimer.waitAndRefresh(this, 2000);
            return retorno;
        } catch (SQLException ex) {
            ErrorLogger.mostraMensagem(null, "Erro ao inserir resultados recebidos ao banco de dados.\n" + ex.getMessage(), ex.getStackTrace());
            try {
                // anula a transacao
                Conexao.anulaSQL();
                return "Erro ao inserir resultados recebidos ao banco de dados";
            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
                return "Erro ao anular os dados recebidos";
            }
        }
    }

    /**
     * Field 4 holds the tube code. It is zero-padded to the combined filial, request and tube
     * digit counts, then cut into those three parts. Example with 2, 6 and 2 digits: "0100012301"
     * gives fil "01", req "000123" and rec "01". The pad pieces are then read from every third
     * field, from 13 to 40.
     */
    private String parseResults(String[] fields) throws SQLException {
        // Both statements are handed to atualizarDadosExame and are closed together in the finally
        // block, on success and on failure.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        try {
            String requisicao = fields[4];
            //confere o código da requisição
            if (Funcoes.textoVazio(requisicao) || !Funcoes.isNumeric(requisicao)) {
            	fireExcecaoEncontrada("Código da requisição não localizado nos dados recebidos");
                return null;
            }
            requisicao = StringUtil.preencheString(requisicao.trim(), ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo(), '0', 1);
            //confere a filial
            fil_codigo = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
            //rec_codigo
            rec_codigo = requisicao.substring(requisicao.length() - ParametrosGerais.getDigitosTuboTubo());
            //req_codigo
            req_codigo = requisicao.substring(ParametrosGerais.getDigitosTuboFilial(), requisicao.length() - ParametrosGerais.getDigitosTuboTubo());
            //int_codigo
            int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, NOME_EXAME);
            // inseri o resultado no banco
            Map<String, Object> urina = new HashMap<String, Object>();
            urina.put("GLI", parseResultado(fields[13]));
            urina.put("BIL", parseResultado(fields[16]));
            urina.put("CET", parseResultado(fields[19]));
            urina.put("DEN", parseResultado(fields[22]));
            urina.put("SAN", parseResultado(fields[25]));
            urina.put("p.H", parseResultado(fields[28]));
            urina.put("PRO", parseResultado(fields[31]));
            urina.put("URO", parseResultado(fields[34]));
            urina.put("NIT", parseResultado(fields[37]));
            urina.put("LEU", parseResultado(fields[40]));
            // Every exam of this request and tube, across all guides, gets the same map of ten
            // values.
            List<BDExame> exames = BDUtil.getReqExamesMultGuia(fil_codigo, int_codigo, req_codigo, rec_codigo);
            for (BDExame exame : exames) {
                atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exame.getExame(), exame.getMaterial(), int_codigo, urina);
            }
            // arquiva a operação
            Conexao.arquivaSQL();
            // The commit comes before the refresh of table 2, so the refreshed view sees the new
            // results.
            fireAtualizarTabela(2);
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
        	// Any failure is shown to the user, the transaction is undone and an error status is
        	// returned.
        	Conexao.anulaSQL();
        	return "Erro ao inserir resultados recebidos ao banco de dados";
        } finally {
			Conexao.fecharStatement(st, st2);
		}
        // An empty string marks success for parse.
        return "";
    }

    /**
     * Keeps the first space-separated token and turns each dot into a comma. Example: "1.020 x"
     * gives "1,020" and "6.5" gives "6,5".
     */
    private String parseResultado(String resultado) {
        String[] res = resultado.split(" ");
        if (res.length == 1) {
            return resultado.replaceAll("\\.", ",");
        }
        return res[0].replaceAll("\\.", ",");
    }

    /**
     * Sets the tube status to 1 for a new request (acao "N") and to 3 otherwise, then commits and
     * reports. The patient-sent event is fired only for new requests. The fields are cleared only
     * after the events, because those events read them. The method ends by refreshing table 0 and
     * going idle.
     */
    public void encerrarTransmissao() throws Exception {
        Statement st = Conexao.getStatement();
        try {
            // atualiza a tabela de controle de tubos
        	atualizarSituacaoTubo(st, fil_codigo, req_codigo, rec_codigo, mco_codigo, int_codigo, acao.equals("N") ? 1 : 3);
        } finally {
            Conexao.fecharStatement(st);
        }
        // arquiva o SQL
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
     * Same status update and commit as encerrarTransmissao. It differs by showing a resend
     * message, firing no patient event and discarding any pending port input.
     */
    public void requisicaoExistente() throws Exception {
        Statement st = Conexao.getStatement();
        try {
            // atualiza a tabela de controle de tubos
        	atualizarSituacaoTubo(st, fil_codigo, req_codigo, rec_codigo, mco_codigo, int_codigo, acao.equals("N") ? 1 : 3);
        } finally {
            Conexao.fecharStatement(st);
        }
        // arquiva o SQL
        Conexao.arquivaSQL();
        fireMensagemEnviada("Pedido(s) re-enviado(s) com sucesso para " + pac_nome + ".", 0, 10000);
        interromperTimer();
        getPortaCOM().clearInputString();
        limpaDadosRequisicao();
        fireAtualizarTabela(0);
        setIdle();
    }

    /**
     * Returns to receive mode with a new EQUIP_TIMEOUT wait for the rest of the frame.
     */
    private void aguardarProximoFrame() throws Exception {
        setRX(EQUIP_TIMEOUT);
        fireMensagemEnviada("Recebendo dados...", 0, 10000);
    }

    /**
     * Called when a transmit times out. It clears the request, pauses for EQUIP_TIMEOUT and shows
     * a timeout message for the same time.
     */
    private void abortarTransmissao() throws Exception {
        limpaDadosRequisicao();
        setPausa(EQUIP_TIMEOUT);
        fireMensagemEnviada("Tempo esgotado ao transmitir dados ao equipamento", 1, EQUIP_TIMEOUT);
    }

    /**
     * Clears the request and pauses for 3000 ms with no message.
     */
    private void abortarRecepcao() throws Exception {
        limpaDadosRequisicao();
        setPausa(3000);
    }

    @Override
    public void handShakeCharReceived(char c) {
    }

    @Override
    public void dataChanged() {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                try {
                    // le dados recebidos no buffer
                    String message = getPortaCOM().removeInputString(getMsgEnd());
                    if (!message.equals("")) {
                        // enfileira os dados recebidos para o parse
                        addListaRecebimento(message);
                        restartThreadRecebimento();
                    } else if (isRX()) {
                        aguardarProximoFrame();
                    }
                } catch (Exception ex) {
                    ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
                    fireMensagemEnviada("Erro ao receber dados do equipamento.", 1, EQUIP_TIMEOUT);
                    // A failure of the rollback itself is ignored.
                    try {
                        // anula a transacao
                        Conexao.anulaSQL();
                    } catch(SQLException e) {

                    };
                }
            }
        };
        SwingUtilities.invokeLater(run);
    }

    @Override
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

    /**
     * A Thread can be started only once. This first instance is never started itself and only
     * holds queued messages until restartThreadRecebimento moves them into a fresh worker.
     */
    private ThreadRecebimento threadRecebimento = new ThreadRecebimento();

    private void addListaRecebimento(String message) {
        threadRecebimento.addListaRecebimento(message);
        restartThreadRecebimento();
    }

    private void restartThreadRecebimento() {
        // Nothing is done while the current worker is alive and has not found its queue empty.
        // That worker will still pick up the new message.
        if (threadRecebimento == null || (!threadRecebimento.isInterrupted() && threadRecebimento.isAlive() && !threadRecebimento.isEncerrada())) {
            return;
        }
        // A worker that never ran, has finished or found its queue empty is replaced. Messages
        // still left in its queue move to the new one. Example: the first message finds the
        // initial instance not alive, so a new worker with that one message is started.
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
     * Worker that parses queued frames in order. Its monitor guards the queue and the encerrada
     * flag.
     */
    class ThreadRecebimento extends Thread {
        private ArrayList<String> listaRecebimento = new ArrayList<String>();
        private boolean encerrada = false;

        public synchronized ArrayList<String> getListaRecebimento() {
            return listaRecebimento;
        }

        public synchronized void addListaRecebimento(String message) {
            listaRecebimento.add(message);
        }

        public synchronized void addListaRecebimentos(ArrayList<String> messages) {
            listaRecebimento.addAll(messages);
        }

        public synchronized boolean isEncerrada() {
            return encerrada;
        }

        /**
         * encerrada is set under the same lock as the add methods. So a message added after the
         * queue ran dry is caught by isEncerrada and moved to a new worker.
         */
        private synchronized String proximaMensagem() {
            if (listaRecebimento.isEmpty()) {
                encerrada = true;
                return null;
            }
            return listaRecebimento.remove(0);
        }

        /**
         * Each frame's non-null result is shown, and the worker sleeps 450 ms between frames. If
         * it is interrupted, the loop ends and the remaining messages wait for the next worker.
         */
        @Override
        public void run() {
            try {
                String message;
                while ((message = proximaMensagem()) != null) {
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
