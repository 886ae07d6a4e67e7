/*
 * Receives Express Plus results over the serial port and marks exams as sent. dataChanged takes
 * every complete frame, ending in EOT, out of the port buffer and queues it. A single
 * ThreadRecebimento empties the queue, parsing one frame every 450 ms. parse splits a frame on the
 * RS, FS and GS control characters into a key/value map. parseResults takes the sample id from key
 * "REQ", splits it into filial, requisition and tube codes, and writes each "TS=" entry as a
 * quantitative result or a repetition. The queue and the thread reference are guarded by this
 * listener's monitor, which addListaRecebimento, restartThreadRecebimento and the thread's run all
 * use.
 */
package evtevex.laboratorio.interfaceamento.interfaces.expressplus;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class InterfaceListener extends AbstractInterfaceamentoListener {

    /**
     * These are the ASCII separator characters: records are separated by RS, fields inside a
     * record by FS, and a field's key and value by GS.
     */
    public static final char FS = 0x001C, GS = 0x001D, RS = 0x001E;
    /**
     * REQ is the key holding the sample id. Each key beginning with TEST carries one exam result,
     * and the exam code follows the prefix.
     */
    public static final String REQ = "REQ",
            IPNAME = "iPNAME",
            RTYPE = "rTYPE",
            RCUP = "rCUP",
            RPRIO = "rPRIO",
            TEST = "TS=";

    /**
     * Created with the listener but started only when the first message is queued.
     */
    private ThreadRecebimento threadRecebimento = new ThreadRecebimento();

    @Override
    public void fcTimedOut(EventObject e) throws Exception {
    }

    @Override
    public void dataChanged() {
        try {
            String message = getPortaCOM().getInputString();
            // Nothing buffered: no frame to take.
            if (message.equals("")) {
                return;
            }

            // A frame is taken for each end marker in the buffer.
            // Without an end marker this call does nothing.
            while (message.indexOf(getMsgEnd()) >= 0) {
                message = getPortaCOM().removeInputString(this.getMsgEnd());

                addListaRecebimento(message);
                restartThreadRecebimento();
                message = getPortaCOM().getInputString();
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            // After reporting the error, Conexao.anulaSQL is called; an SQLException from that
            // call is ignored.
            fireMensagemEnviada("Erro ao receber dados do equipamento.", 1, 5000);
            try {
                Conexao.anulaSQL();
            } catch (SQLException e) {
            }
        }
    }

    @Override
    public void handShakeCharReceived(char c) {
        // Não é utilizado neste equipamento. Não faz nada.
    }

    @Override
    public String getMsgEnd() {
        // EOT (0x04) ends a frame; dataChanged uses it to cut frames out of the buffer.
        return String.valueOf((char) 0x0004);
    }

    @Override
    public String getMsgStart() {
        // STX (0x02) starts a frame; parse ignores messages that do not start with it.
        return String.valueOf((char) 0x0002);
    }

    /* ************************************************************************
     * Método Sobrescrito
     *************************************************************************/
    @Override
    public String parse(String message) {
        try {
            // Only messages that are fully framed are parsed. Others are dropped without a
            // message, and every path returns null, so the receiving thread never posts a text for
            // a frame.
            if (message.startsWith(this.getMsgStart()) && message.endsWith(this.getMsgEnd())) {
                Map<String, String> fields = new HashMap<String, String>();
                // Tokenize on the Record Separator
                StringTokenizer stks = new StringTokenizer(message, String.valueOf(RS));
                while (stks.hasMoreElements()) {
                    String record = (String) stks.nextElement();
                    // Tokenize on the Field Separator
                    StringTokenizer stks2 = new StringTokenizer(record, String.valueOf(FS));
                    while (stks2.hasMoreElements()) {
                        String field = (String) stks2.nextElement();
                        // Tokenize on the Group Separator
                        String[] group = field.split(String.format("[%s]", String.valueOf(GS)));
                        // A field with no GS is ignored, parts after the second are dropped, and a
                        // repeated key keeps its last value.
                        if (group.length >= 2) {
                            fields.put(group[0], group[1]);
                        }
                    }
                }
                // Any exception from this call, such as a missing REQ key, is reported as a
                // generic receiving error.
                this.parseResults(fields);
            }
        } catch (Exception e) {
            this.fireExcecaoEncontrada("Erro ao receber resultado do equipamento!");
            e.printStackTrace();
        }

        return null;
    }

    //<editor-fold defaultstate="collapsed" desc="parseResults">
    private void parseResults(Map<String, String> fields) throws Exception {
        // Obtém identificador do pedido
        String sampleId = fields.get(REQ);

        // Preenche o ID com zeros
        sampleId = Funcoes.preencheZero(sampleId.trim(), ParametrosGerais.getDigitosTuboFilial()
                + ParametrosGerais.getDigitosTuboRequisicao()
                + ParametrosGerais.getDigitosTuboTubo());

        // Separa os códigos do pedido
        String fil_codigo = sampleId.substring(0, ParametrosGerais.getDigitosTuboFilial());
        // With 2/6/2 digits, "0112345601" splits into "01", "123456" and "01"; the tube code takes
        // everything after the requisition part.
        String req_codigo = sampleId.substring(ParametrosGerais.getDigitosTuboFilial(),
                ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboFilial());
        String rec_codigo = sampleId.substring(ParametrosGerais.getDigitosTuboRequisicao()
                + ParametrosGerais.getDigitosTuboFilial());
        // A non-numeric part, or a filial of 0, is reported, and nothing from this frame is
        // written.
        if (!Funcoes.isNumeric(fil_codigo) || !Funcoes.isNumeric(req_codigo) || !Funcoes.isNumeric(rec_codigo)
                || Integer.parseInt(fil_codigo) == 0) {
            fireExcecaoEncontrada(String.format("Requisição com formato fora do padrão %s %s %s ",
                    fil_codigo, req_codigo, rec_codigo));
            return;
        }

        Statement st = Conexao.getStatement(), st2 = Conexao.getStatement();
        int pos = 0;
        // HashMap key order is unspecified, so the exams of one frame are handled in no fixed
        // order.
        for (String key : fields.keySet()) {
            if (!key.startsWith(TEST)) {
                continue;
            }

            // -!- Obtém o código do exame alternativo (Ex.: BASO) -!-
            String emi_alternativo = key.substring(TEST.length());

            // -!- Pega o código do exame do LIS de acordo com a interface -!-
            String int_codigo = "";
            try {
                // A null code or a lookup failure reports the exam and skips only that key; the
                // other exams of the frame are still handled.
                int_codigo = this.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
                if (int_codigo == null) {
                    fireExcecaoEncontrada(String.format("Código LIS do exame %s não encontrado "
                            + "para requisição %s %s %s (Interface não Localizada)", emi_alternativo,
                            fil_codigo, req_codigo, rec_codigo));
                    continue;
                }
            } catch (Exception e) {
                fireExcecaoEncontrada(String.format("Código LIS do exame %s não encontrado "
                        + "para requisição %s %s %s (Erro ao localizar Interface)", emi_alternativo,
                        fil_codigo, req_codigo, rec_codigo));
                continue;
            }

            // -!- Obtém o exame do LIS -!-
            ExameMaterial exame = this.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);
            if (exame == null) {
                fireExcecaoEncontrada(String.format("Código LIS do exame %s não encontrado para "
                        + "requisição %s %s %s (Exame não localizado)", emi_alternativo, fil_codigo, req_codigo, rec_codigo));
                continue;
            }

            String campoQuanti = "resultado_quantitativo";

            // -!- Obtém a quantificação do exame -!-
            String res = fields.get(key);
            // Only the first dot becomes a comma, so "98.5" becomes "98,5".
            res = res.replaceFirst("\\.", ",");

            int sit = this.getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), rec_codigo);
            // An exam in situation 2 or 3 gets its value in the repetition column and is set to
            // situation 3 before the write.
            if (sit == 3 || sit == 2) {
                campoQuanti = "repeticao_quantitativo";
                this.atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), int_codigo, null, 3);
            }

            // Já recebeu resultado. Não atualiza
            if (sit == 4) {
                fireExcecaoEncontrada(String.format("Código LIS do exame %s para requisição %s %s %s"
                        + " (já repetido)", emi_alternativo, fil_codigo, req_codigo, rec_codigo));
                continue;
            }
            // -!-Grava os resultados do equipamento na tabela de exames -!-
            Map<String, Object> dados = new HashMap<String, Object>();
            dados.put(campoQuanti, res);
            // Writes a map with a single column: the result column or the repetition column.
            this.atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), int_codigo, dados);
        }
    }//</editor-fold>

    /**
     * Public entry point that queues a message the same way as the serial path.
     */
    public void addMsg(String message) {
        addListaRecebimento(message);        
    }   

    /**
     * Synchronized on the listener, the same monitor the thread holds while taking messages, so no
     * message is lost between a drain and a restart.
     */
    private synchronized void addListaRecebimento(String message) {
        threadRecebimento.addListaRecebimento(message);
        this.restartThreadRecebimento();
    }
    
    private synchronized void restartThreadRecebimento() {
        // A thread that is running and not finished will still see the new message, so nothing
        // else is needed.
        if (threadRecebimento != null && !threadRecebimento.isInterrupted() && threadRecebimento.isAlive()
                && !threadRecebimento.terminado) {
            return;
        }
        // A Thread can be started only once. A thread that has finished, or was never started, is
        // replaced, and its remaining messages move to the new one.
        if (threadRecebimento != null && (!threadRecebimento.isAlive() || threadRecebimento.terminado)) {
            ArrayList<String> lista = threadRecebimento.getListaRecebimento();
            threadRecebimento = new ThreadRecebimento();
            threadRecebimento.addListaRecebimentos(lista);
        }
        if (threadRecebimento != null) {
            threadRecebimento.start();
        }
    }

    /**
     * Marks each space-separated exam code as sent: situation below 2 becomes 1, any other becomes
     * 3. Then it archives the SQL and notifies the user.
     */
    @Override
    public String enviarRequisicao(String pac_nome,
            String pac_sexo,
            String pac_idade,
            String data,
            String hora,
            String rackposition,
            String prioridade,
            String fil_codigo,
            String int_codigo,
            String req_codigo,
            String mco_codigo,
            String rec_codigo,
            String exames,
            String acao) {

        try {
            Statement st = Conexao.getStatement();
            ExamesUtil.anexarCodigoMaterial(exames.split(" ", 0), mco_codigo);
            for (String s : exames.split(" ", 0)) {
                int situacao = getExameSituacao(st, fil_codigo, int_codigo,
                        req_codigo, s, mco_codigo, rec_codigo);
                atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo,
                        s, mco_codigo, int_codigo, null, (situacao < 2) ? 1 : 3);
            }
            Conexao.fecharStatement(st);
            Conexao.arquivaSQL();
            fireMensagemEnviada("Pedido(s) enviado(s) com sucesso para " + pac_nome, 0, 10000);

            // atualiza as abas.
            if (this.getAbaSelecionada() == ABA_NAOENVIADOS) {
                equipamento.refreshSelected();
            }

            return "Enviando requisição de " + pac_nome;
        } catch (SQLException ex) {
            // An SQLException is shown and the method returns "".
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
        }
        return "";
    }

    //<editor-fold defaultstate="collapsed" desc="ThreadRecebimento">
    class ThreadRecebimento extends Thread {

        /**
         * First-in, first-out queue of raw frames; getListaRecebimento returns the live list
         * itself.
         */
        private ArrayList<String> listaRecebimento;

        /**
         * Set to true under the listener's monitor just before the thread exits, so
         * restartThreadRecebimento then treats the thread as done.
         */
        private boolean terminado;

        public ThreadRecebimento() {
            listaRecebimento = new ArrayList<String>();
        }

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
                while (true) {
                    String message;
                    // Messages are taken under the monitor but parsed outside it, so new frames
                    // can be queued while one is being parsed.
                    synchronized (InterfaceListener.this) {
                        if (listaRecebimento.isEmpty()) {
                            terminado = true;
                            break;
                        }
                        message = listaRecebimento.remove(0);
                    }
                    String resultado = parse(message);
                    if (resultado != null) {
                        fireMensagemEnviada(resultado, 0, 10000);
                    }
                    // Waits 450 ms between frames.
                    sleep(450);
                }
                // Tab 2 is refreshed once the queue is empty, unless the interface is exporting.
                // An interrupt skips the refresh; the dead thread is replaced at the next restart.
                if (!equipamento.getStatusFecharInterfaceamento().isExportando()) {
                    fireAtualizarTabela(2);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }//</editor-fold>    
}
