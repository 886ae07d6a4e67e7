/*
 * Drives a serial link with a coagulation analyzer. Frames run from STX (0x02) to ETX (0x03), and
 * the character after STX selects the kind of message. dataChanged acknowledges each incoming
 * frame. Result frames are queued for a ThreadRecebimento, and parse turns a result frame into
 * stored readings. Query frames go through parseHostQuery, which finds the sample in the interface
 * tabs and answers with worklist frames from montaMensagemWorklist. Outgoing frames wait in
 * framesEnvio and go out one per ACK, are resent on NAK up to MAX_TENTATIVAS times, and then
 * encerrarTransmissao updates the tube status of the head of listaDadosExameRequisicao.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexca500;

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
import evtevex.laboratorio.interfaceamento.util.ThreadRecebimento;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

public class InterfaceListener extends AbstractInterfaceamentoListener {

    /**
     * Number of NAK retransmissions allowed. txCounter is reset only when a new worklist starts,
     * so the retries are shared by all frames of one worklist. Reaching this count also makes
     * encerrarTransmissao drop the queued request without a status change.
     */
    private static final int MAX_TENTATIVAS = 2;
    /**
     * Timer value passed to setTX when a worklist starts or a frame is resent, and to setRX while
     * waiting for the next incoming frame.
     */
    private static final int TIMEOUT = 15000;
    /**
     * Width of the patient-name field at the end of each worklist header. Names are cut or padded
     * to exactly this many characters, and enviarRequisicaoNaoExistente sends this many spaces.
     */
    private static final int MAX_PATIENT_NAME_CHARS = 11;
    /**
     * Maps the third character of a 3-character result code to the key under which that reading is
     * stored. It is static and rebuilt by every constructor call.
     */
    protected static HashMap<String, String> deparaParametrosAnalise = null;

    /**
     * Message kinds, identified by the single character right after STX, which dataChanged
     * compares ignoring case. The S code is the one montaCabecalhoBloco writes literally at the
     * start of every outgoing block.
     */
    private enum TipoMensagem {

        DADOS_ANALISE("D"),
        DADOS_PESQUISA("R"),
        DADOS_INFORMACOES_PEDIDO("S");
        String codigo = "";

        TipoMensagem(String codigo) {
            this.codigo = codigo;
        }

        @Override
        public String toString() {
            return this.codigo;
        }
    }

    /**
     * How the analyzer identified the sample. It is read from the one character after the
     * 15-character sample id in a query and echoed back in the reply header through toString.
     * PESQUISADO_HOST is a single space.
     */
    private enum InfoIdentificacao {

        MANUAL("M"),
        SEQUENCIAL("A"),
        LEITOR("B"),
        DEFINIDO_HOST("C"),
        PESQUISADO_HOST(" ");
        String codigo = "";

        InfoIdentificacao(String codigo) {
            this.codigo = codigo;
        }

        @Override
        public String toString() {
            return this.codigo;
        }

        /**
         * Linear case-insensitive lookup that returns null when no constant has the code. Callers
         * pass that result straight on to montaMensagemWorklist.
         */
        public static InfoIdentificacao getInfoIdentificacao(String codigo) {
            for (InfoIdentificacao aux : InfoIdentificacao.values()) {
                if (aux.codigo.equalsIgnoreCase(codigo)) {
                    return aux;
                }
            }

            return null;
        }
    }
    /**
     * Background consumer of received result frames. restartThreadRecebimento replaces it with a
     * new instance once it has finished, so this field can point to different threads over time.
     */
    private ThreadRecebimento threadRecebimento = null;
    /**
     * Frames of the worklist being sent. Index 0 is the frame awaiting ACK or NAK; it is resent on
     * NAK and removed only on ACK.
     */
    private List<String> framesEnvio = new ArrayList<>();
    /**
     * NAK retransmissions done for the current worklist, compared with MAX_TENTATIVAS in
     * retransmitirRecusado and encerrarTransmissao.
     */
    private int txCounter = 0;
    /**
     * FIFO of requests sent to the analyzer whose tube status is updated when their transmission
     * ends. enviarRequisicao appends to it; encerrarTransmissao and fcTimedOut remove from the
     * head.
     */
    private LinkedList<InfoExameRequisicao> listaDadosExameRequisicao = null;
    /**
     * Maximum analysis parameters per worklist block. Longer lists are split across several
     * blocks, each with its own header.
     */
    private static final int QTDE_MAX_PARAMETROS_BLOCO = 22;
    /**
     * Holds the first configured equipment's settings. enviarRequisicaoNaoExistente takes from it
     * the single parameter sent for unknown samples.
     */
    private InterfaceConfiguracao configuracaoInterface = null;
    // Chaves do mapa de parâmetros da amostra
    private static final String PARAMETRO_INFO_IDENTIFICACAO = "infoIdentificacao";
    private static final String PARAMETRO_NUMERO_SUPORTE = "numeroSuporte";
    private static final String PARAMETRO_POSICAO_TUBO = "posicaoTubo";

    /**
     * Starts the receiving thread at once, so result frames can be queued as soon as the listener
     * exists. Settings come from element 0 of Variaveis.equipamentos, which therefore must not be
     * empty.
     */
    public InterfaceListener() {
        super();
        threadRecebimento = new ThreadRecebimento(this);
        threadRecebimento.start();
        listaDadosExameRequisicao = new LinkedList<>();
        configuracaoInterface = new InterfaceConfiguracao();
        ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
        configuracaoInterface.setXmlVariaveis(c.getVariaveisConfiguracao());
        montaDeparaParametrosAnalise();
    }
    // Monta o de-para dos códigos de parâmetro do aparelho para os nomes usados no Evtevex

    private void montaDeparaParametrosAnalise() {
        // The key is the third character of a result code: for example, code 041 has key 1, so its
        // reading is stored as time. Results whose third character is not in this map are ignored
        // by parse.
        deparaParametrosAnalise = new HashMap<>();
        deparaParametrosAnalise.put("1", "time");
        deparaParametrosAnalise.put("2", "ativiade_concentracao");
        deparaParametrosAnalise.put("3", "ratio");
        deparaParametrosAnalise.put("4", "inr");
        deparaParametrosAnalise.put("5", "dFbg");
    }

    /**
     * Called when the TX or RX timer expires. During a transmission it drops the oldest queued
     * request without touching its tube status, then returns the listener to idle.
     */
    @Override
    public void fcTimedOut(EventObject e) throws Exception {
        fireMensagemEnviada("Tempo esgotado ao tentar transmitir dados ao aparelho.", 1, 5000);
        if (isTX() && !listaDadosExameRequisicao.isEmpty()) {
            listaDadosExameRequisicao.removeFirst();
        }
        setIdle();
    }

    /**
     * Called when serial input changes; it takes one complete frame up to ETX, if there is one.
     * Result frames (D) are queued for the receiving thread and ACKed. Query frames (R) are ACKed
     * before parseHostQuery runs, so the ACK goes out ahead of the reply worklist. Any other type
     * gets a NAK. While in RX the receive timer is re-armed, even when no full frame was available
     * yet.
     */
    @Override
    public void dataChanged() {
        try {

            String message = getPortaCOM().removeInputString(getMsgEnd());

            if (!message.equals("")) {
                // The type character is at index 1, right after the start character.
                if (message.substring(1, 2).equalsIgnoreCase(TipoMensagem.DADOS_ANALISE.toString())) {
                    addListaRecebimento(message);
                    this.restartThreadRecebimento();
                    getPortaCOM().write(String.valueOf((char) 6));
                } else if (message.substring(1, 2).equalsIgnoreCase(TipoMensagem.DADOS_PESQUISA.toString())) {
                    getPortaCOM().write(String.valueOf((char) 6));
                    this.parseHostQuery(message);
                } else {
                    getPortaCOM().write(String.valueOf((char) 21));
                }
                if (isRX()) {
                    aguardarProximoFrame();
                }
            } else if (isRX()) {
                aguardarProximoFrame();
            }
        } catch (final Exception ex) {
            // The dialog is posted to the Swing event thread; the exception is final so the
            // Runnable can capture it.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
                }
            });
            fireMensagemEnviada("Erro ao receber dados do equipamento.", 1, 5000);

            // Failures from Conexao.anulaSQL are swallowed so the handler itself does not throw.
            try {
                Conexao.anulaSQL();
            } catch (java.sql.SQLException e) {
            }
        }
    }

    // Tratar Consulta do Equipamento -- Pesquisa de Código por parte do equipamento 
    private String parseHostQuery(String message) {
        // Reads a host query at fixed offsets that include the leading STX: rack at 20-23, tube
        // position at 24-25, a 15-character sample id at 26-40 and the identification code at 41.
        // The reply header built by montaCabecalhoBloco uses the same layout. Every path ends in a
        // worklist sent to the analyzer: unmatched samples get a generic one from
        // enviarRequisicaoNaoExistente, and found samples get their exams.
        String numeroRack = message.substring(20, 24);
        String posicaoTubo = message.substring(24, 26);
        String identificacaoAmostra = message.substring(26, 41).trim();
        String infoIdentificacao = message.substring(41, 42);

        // A blank id cannot be split into filial, requisição and tube codes, so the analyzer
        // receives the generic order instead.
        if (Funcoes.textoVazio(identificacaoAmostra)) {
            return this.enviarRequisicaoNaoExistente(identificacaoAmostra, numeroRack, posicaoTubo,
                    InfoIdentificacao.getInfoIdentificacao(infoIdentificacao));
        }
        String fil_codigo = "";
        String req_codigo = "";
        String rec_codigo = "";

        // The id may not exceed the configured filial, requisição and tube digits combined. With
        // 2, 6 and 2 digits, for example, any id over 10 characters takes this branch.
        if (identificacaoAmostra.length() > (ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo())) {
            // TO DO: pesquisar a amostra requisicaoamostra para ver se procede!
            return this.enviarRequisicaoNaoExistente(identificacaoAmostra, numeroRack, posicaoTubo, InfoIdentificacao.getInfoIdentificacao(infoIdentificacao));
        }

        // Each part is zero-padded to its configured width so that it matches the codes in the tab
        // rows; for example, filial 1 with two digits becomes 01.
        DescritorCodigoEtiqueta dce = DescritorCodigoEtiqueta.getDescritor(identificacaoAmostra);
        if (dce != null) {
            fil_codigo = Funcoes.preencheZero(dce.getFilial(), ParametrosGerais.getDigitosTuboFilial());
            req_codigo = Funcoes.preencheZero(dce.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
            rec_codigo = Funcoes.preencheZero(dce.getTubo(), ParametrosGerais.getDigitosTuboTubo());
        } else {
            // TO DO: pesquisar a amostra requisicaoamostra para ver se procede!
            return this.enviarRequisicaoNaoExistente(identificacaoAmostra, numeroRack, posicaoTubo, InfoIdentificacao.getInfoIdentificacao(infoIdentificacao));
        }

        // N marks a normal send. When the transmission ends, encerrarTransmissao sets situation 1
        // for it and fires firePacienteEnviado.
        String acao = "N"; // normal

        ArrayList<String> listaExames = null;
        // Tabs are searched in the order not sent, pending, ready. aba follows the tab where the
        // row was found, so its column indices are used to read that row.
        Object[] req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_NAOENVIADOS);
        PanelAbaAbstrata aba = equipamento.getTab(0);
        if (req == null) {
            req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
            aba = equipamento.getTab(1);
            if (req == null) {
                req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);
                aba = equipamento.getTab(2);
                if (req != null) {
                    listaExames = getExamesRequisicoesAba(fil_codigo, req_codigo, rec_codigo, aba);
                }
            } else {
                // For the pending and ready tabs, the exams come from every row of the sample, one
                // exam per row. In the not-sent tab a single row holds all exams separated by
                // spaces.
                listaExames = getExamesRequisicoesAba(fil_codigo, req_codigo, rec_codigo, aba);
            }
        } else {
            // requisição sendo aberta
            String aux = ((String) req[aba.getColIndice("Exame")]);
            if (!Funcoes.textoVazio(aux)) {
                listaExames = new ArrayList<String>();
                listaExames.addAll(StringUtil.explode(aux, " "));
            }
        }
        // Validar exames da requisição
        if (req == null || listaExames == null || listaExames.size() <= 0) {
            // TO DO: pesquisar a amostra requisicaoamostra para ver se procede!            
            return this.enviarRequisicaoNaoExistente(identificacaoAmostra, numeroRack, posicaoTubo, InfoIdentificacao.getInfoIdentificacao(infoIdentificacao));
        } else {
            String nomePaciente = null;
            // Each column is read only when the tab has it, so fields missing from a tab stay
            // null.
            if (aba.getColIndice("Paciente") >= 0) {
                nomePaciente = ((String) req[aba.getColIndice("Paciente")]);
            }

            String sexoPaciente = null;
            if (aba.getColIndice("S") >= 0) {
                sexoPaciente = ((String) req[aba.getColIndice("S")]);
            }

            String data = null;
            if (aba.getColIndice("Data") >= 0) {
                data = ((String) req[aba.getColIndice("Data")]);
            }

            String hora = null;
            if (aba.getColIndice("Hora") >= 0) {
                hora = ((String) req[aba.getColIndice("Hora")]);
            }

            String codigoInterfaceamento = null;
            if (aba.getColIndice("Interface") >= 0) {
                codigoInterfaceamento = ((String) req[aba.getColIndice("Interface")]);
            }

            String codigoMaterial = null;
            if (aba.getColIndice("Cód. Mat.") >= 0) {
                codigoMaterial = ((String) req[aba.getColIndice("Cód. Mat.")]);
            }
            // The rack, position and identification code travel to enviarRequisicao in this map so
            // that the reply header can echo them.
            HashMap<String, String> parametros = new HashMap<>();
            parametros.put(InterfaceListener.PARAMETRO_INFO_IDENTIFICACAO, infoIdentificacao);
            parametros.put(InterfaceListener.PARAMETRO_NUMERO_SUPORTE, numeroRack);
            parametros.put(InterfaceListener.PARAMETRO_POSICAO_TUBO, posicaoTubo);

            return this.enviarRequisicao(nomePaciente, sexoPaciente, null, data, hora, numeroRack, null,
                    fil_codigo, codigoInterfaceamento, req_codigo, codigoMaterial, rec_codigo,
                    StringUtil.implode(listaExames, " "), acao, parametros);
        }
    }

    /**
     * Returns null rather than an empty list when no row matches, which parseHostQuery treats as
     * an unknown sample.
     */
    private ArrayList<String> getExamesRequisicoesAba(String codigoFilial, String codigoRequisicao, String codigoRecipiente, final PanelAbaAbstrata componenteAba) {
        // achar todas as amostras efetuadas para o p.r.
        List<Object[]> reqs = getTodasRequisicaoAba(codigoFilial, codigoRequisicao, codigoRecipiente, componenteAba.getTipoAba());

        // gerar lista de exames
        ArrayList<String> listaExames = new ArrayList<String>();
        for (Object[] r : reqs) {
            listaExames.add((String) r[componenteAba.getColIndice("Exame")]);
        }

        return !listaExames.isEmpty() ? listaExames : null;
    }

    /**
     * Answers a query for an unmatched sample with a one-block worklist carrying the current date
     * and time, a blank patient name and the single analysis parameter from the configuration, and
     * reports the sample as not found. Unlike enviarRequisicao, it adds nothing to
     * listaDadosExameRequisicao. Returns a status text, or an error text after logging and calling
     * Conexao.anulaSQL.
     */
    public String enviarRequisicaoNaoExistente(String identificacaoAmostra, String numeroRack, String posicaoTubo, InfoIdentificacao infoIdentificacao) {
        try {
            String data = Funcoes.formataData("yyMMdd", new java.util.Date());
            String hora = Funcoes.formataData("HHmm", new java.util.Date());
            LinkedList<String> worklist = this.montaMensagemWorklist(data, hora, identificacaoAmostra, StringUtil.repeteCaractere(' ', InterfaceListener.MAX_PATIENT_NAME_CHARS), numeroRack, posicaoTubo, infoIdentificacao, new ExameMaterial[]{new ExameMaterial(configuracaoInterface.getParametroAnalise(), null)});

            this.framesEnvio.clear();
            this.framesEnvio.addAll(worklist);
            // The timer is armed and the retry count reset before the first frame is written, so
            // an immediate NAK counts as the first retry.
            this.setTX(TIMEOUT);
            this.txCounter = 0;

            getPortaCOM().write(this.framesEnvio.get(0));

            this.fireExcecaoEncontrada(String.format("A solicitação da amostra não foi encontrada para o interfaceamento: AMOSTRA \"%s\".", identificacaoAmostra));
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());

            try {
                Conexao.anulaSQL();
            } catch (java.sql.SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            }

            return "Erro ao enviar exames: " + e.toString();
        }
        return "Enviando requisição da amostra \"" + identificacaoAmostra + "\".";
    }

    /**
     * Re-arms the receive timer, so fcTimedOut fires if the next frame does not arrive within
     * TIMEOUT.
     */
    protected void aguardarProximoFrame() throws Exception {
        setRX(TIMEOUT);
        fireMensagemEnviada("Recebendo dados...", 0, 10000);
    }

    /**
     * Adds the frame to the current thread's list, then makes sure a live thread will process it.
     */
    private void addListaRecebimento(String message) {
        threadRecebimento.addListaRecebimento(message);
        restartThreadRecebimento();
    }

    private void restartThreadRecebimento() {
        // A thread that is still running and has not found the list empty keeps consuming it and is
        // left alone.
        if ((threadRecebimento != null) && !threadRecebimento.isInterrupted() && threadRecebimento.isAlive() && !threadRecebimento.isEncerrada()) {
            return;
        }

        // A finished Java thread, or one that found the list empty, cannot take more, so its pending
        // list is moved to a new ThreadRecebimento before start.
        if ((threadRecebimento != null) && (!threadRecebimento.isAlive() || threadRecebimento.isEncerrada())) {
            ArrayList<String> lista = threadRecebimento.getListaRecebimento();
            threadRecebimento = new ThreadRecebimento(this);
            threadRecebimento.addListaRecebimentos(lista);
        }

        if (threadRecebimento != null) {
            threadRecebimento.start();
        }
    }

    /**
     * Handles single handshake bytes: ACK (0x06) sends the next frame, NAK (0x15) resends the
     * current one, and any other byte is only reported. Any exception shows an error and returns
     * the listener to idle, which abandons the transmission.
     */
    @Override
    public void handShakeCharReceived(char c) {
        try {

            switch (c) {
                case 0x06:
                    tratarAcknowledge();
                    break;

                case 0x15:
                    tratarNegativeAck();
                    break;

                default:
                    caracterNaoEsperado(c);
                    break;
            }
        } catch (final Exception ex) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
                }
            });
            fireMensagemEnviada("Erro ao estabelecer comunicação com o equipamento.", 1, 5000);
            setIdle();
        }
    }

    @Override
    public void teste() {
        // Canned query frame that uses bracketed control-character names and passes through
        // equipamento.arruma. parseHostQuery then handles it like a real query, so a reply is
        // written to the port.
        String msg = "[STX]R2210101U3011231438000301[SP][SP][SP][SP][SP]900050115901B[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]040[SP][SP][SP][SP][SP][SP]050[SP][SP][SP][SP][SP][SP]090[SP][SP][SP][SP][SP][SP]610[SP][SP][SP][SP][SP][SP]700[SP][SP][SP][SP][SP][SP][ETX]";
        parseHostQuery(equipamento.arruma(msg));
    }

    /**
     * A NAK that arrives outside a transmission is ignored.
     */
    private void tratarNegativeAck() throws Exception {
        if (isTX()) {
            retransmitirRecusado();
        }
    }

    /**
     * Resends the head frame of framesEnvio with a fresh timer. With MAX_TENTATIVAS at 2, the
     * first and second NAKs cause resends (txCounter goes 0 to 1, then 1 to 2), and the third NAK
     * ends the transmission.
     */
    private void retransmitirRecusado() throws Exception {
        if (txCounter >= MAX_TENTATIVAS) {
            encerrarTransmissao();
            return;
        }

        setTX(TIMEOUT);
        getPortaCOM().write(framesEnvio.get(0));
        txCounter++;
    }

    /**
     * The acknowledged frame is removed before the next one is sent. After the last frame's ACK
     * the list is empty, so encerrarTransmissao runs.
     */
    private void tratarAcknowledge() throws Exception {
        if (isTX()) {
            framesEnvio.remove(0);
            if (!framesEnvio.isEmpty()) {
                getPortaCOM().write(framesEnvio.get(0));
            } else {
                encerrarTransmissao();
            }
        }
    }

    /**
     * Reports the byte as its decimal code; for example, a received 0x05 is shown as 5.
     */
    public void caracterNaoEsperado(char c) throws Exception {

        this.fireExcecaoEncontrada("O caractere não esperado \"" + (int) c + "\" foi recebido do equipamento.");
    }

    /**
     * Ends a transmission and always leaves the listener idle, with the timer stopped, input
     * cleared and tab 0 refreshed. With fewer than MAX_TENTATIVAS retries, the oldest queued
     * request gets situation 1 for action N or 3 otherwise, which is archived and announced. Once
     * the retries are used up, that request is dropped with no status change.
     */
    private void encerrarTransmissao() throws Exception {

        if ((txCounter < MAX_TENTATIVAS) && !listaDadosExameRequisicao.isEmpty()) {
            Statement st = Conexao.getStatement();
            InfoExameRequisicao dadosExameRequisicao = listaDadosExameRequisicao.removeFirst();
            String acaoEnvioAparelho = dadosExameRequisicao.getAcao();

            // An empty action cannot be mapped to a situation, so it is reported and no update is
            // made.
            if (Funcoes.textoVazio(acaoEnvioAparelho)) {
                this.fireExcecaoEncontrada(String.format("Erro ao tentar mudar a situação do exame fil_codigo = %s, req_codigo = %s, rec_codigo = %s, mco_codigo = %s, int_codigo = %s",
                        dadosExameRequisicao.getFilial(),
                        dadosExameRequisicao.getCodigo(),
                        dadosExameRequisicao.getRecipiente(),
                        dadosExameRequisicao.getMaterial(),
                        dadosExameRequisicao.getInterface()));
            } else {
                atualizarSituacaoTubo(st,
                        dadosExameRequisicao.getFilial(),
                        dadosExameRequisicao.getCodigo(),
                        dadosExameRequisicao.getRecipiente(),
                        dadosExameRequisicao.getMaterial(),
                        dadosExameRequisicao.getInterface(),
                        acaoEnvioAparelho.equals("N") ? 1 : 3);

                Conexao.arquivaSQL();

                fireMensagemEnviada("Pedido(s) enviado(s) com sucesso para " + dadosExameRequisicao.getNome() + ".", 0, 10000);

                // Only action N reaches firePacienteEnviado here, because an empty action was
                // handled above.
                if (Funcoes.textoVazio(acaoEnvioAparelho) || acaoEnvioAparelho.equals("N")) {
                    firePacienteEnviado(dadosExameRequisicao.getCodigo(), dadosExameRequisicao.getNome(), dadosExameRequisicao.getSexo(), dadosExameRequisicao.getIdade(), dadosExameRequisicao.getData(), dadosExameRequisicao.getHora(), dadosExameRequisicao.getExames());
                }
            }
            Conexao.fecharStatement(st);
        } else if ((txCounter >= MAX_TENTATIVAS) && !listaDadosExameRequisicao.isEmpty()) {
            listaDadosExameRequisicao.removeFirst();
        } else {
            this.fireExcecaoEncontrada("Não há dados na lista dos examerequisicao.");
        }

        interromperTimer();
        getPortaCOM().clearInputString();

        fireAtualizarTabela(0);
        setIdle();
    }

    @Override
    public String getMsgEnd() {
        return String.valueOf((char) 0x03);
    }

    @Override
    public String getMsgStart() {
        return String.valueOf((char) 0x02);
    }

    /**
     * Stores one result frame. Once STX and ETX are stripped, every offset is one less than in
     * parseHostQuery: the sample id sits at 25-39 and readings start at 52, right after the
     * 11-character name field. Returns null when the frame is rejected before any exam update, an
     * empty string on success, and an error text when storage fails.
     */
    @Override
    public String parse(String message) {
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        String mensagemRetorno;

        try {
            // replaceAll takes a regex, but the STX and ETX characters are not regex
            // metacharacters, so they are removed literally.
            message = message.replaceAll(this.getMsgStart(), "");
            message = message.replaceAll(this.getMsgEnd(), "");

            String id = message.substring(25, 40).trim();
            // Results are accepted only for ids that have exactly the configured total of digits
            // and contain digits only.
            if (id.length() != (ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo())) {
                // TO DO: pesquisar a amostra requisicaoamostra para ver se procede!
                this.fireExcecaoEncontrada("Resultados recebidos para requisição inválida ou não interfaceada: \"" + id + "\".");
                return null;
            } else if (!Funcoes.isNumeric(id)) {
                // Não numeric - pesquisar requisicao_amostra
                this.fireExcecaoEncontrada("Resultados recebidos para uma requisição sem id válido: \"" + id + "\".");
                return null;
            }

            String fil_codigo = "";
            String req_codigo = "";
            String rec_codigo = "";

            DescritorCodigoEtiqueta dce = DescritorCodigoEtiqueta.getDescritor(id);
            if (dce != null) {
                fil_codigo = Funcoes.preencheZero(dce.getFilial(), ParametrosGerais.getDigitosTuboFilial());
                req_codigo = Funcoes.preencheZero(dce.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
                rec_codigo = Funcoes.preencheZero(dce.getTubo(), ParametrosGerais.getDigitosTuboTubo());
            } else {
                this.fireExcecaoEncontrada("Amostra não identificada. Id: \"" + id + "\".");
                return null;
            }

            // Readings are 9-character blocks made of a 3-character code, a 5-character value and
            // a 1-character flag. For example, 27 characters yield three readings, while 28
            // characters reject the whole frame.
            String exames = message.substring(52);
            MapaResultados mapaResultados = new MapaResultados();
            if ((exames.length() % 9) != 0) {
                this.fireExcecaoEncontrada("O resultado da filial \"" + fil_codigo + "\", requisição \"" + req_codigo + "\" recebido do aparelho é inválido. Tente retransmitir o resultado.");
                return null;
            }
            while (!Funcoes.textoVazio(exames)) {
                String resultadoAux = exames.substring(0, 9);
                String parametro = resultadoAux.substring(0, 3);
                String dados = resultadoAux.substring(3, 8);
                String indicador = resultadoAux.substring(8, 9);

                HashMap<String, DadosResultado> listaResultados = new HashMap<String, DadosResultado>();
                listaResultados.put(parametro, new DadosResultado(parametro, dados, indicador));
                // MapaResultados groups readings by the first two code characters, so codes 041
                // and 043 both end up under key 040 as two children.
                mapaResultados.put(parametro, listaResultados);

                exames = exames.substring(9);
            }

            if (mapaResultados == null || mapaResultados.isEmpty()) {
                this.fireExcecaoEncontrada("Nenhum resultado retornado pelo aparelho. Filial = \"" + fil_codigo + "\", requisição = \"" + req_codigo + "\".");
                return null;
            }

            // Each group is one exam: the group key locates the interface and the LIS exam, and
            // its children become the named readings.
            for (String parametroPai : mapaResultados.keySet()) {
                String int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, parametroPai);

                // A group with no interface or exam is reported and skipped; the other groups are
                // still stored.
                if (int_codigo == null) {
                    this.fireExcecaoEncontrada("Interface não localizada. Filial = \"" + fil_codigo + "\", requisição = \"" + req_codigo + "\", recipiente = \"" + rec_codigo + "\".");
                    continue;
                }

                ExameMaterial exameMaterial = this.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, parametroPai);

                if (exameMaterial == null) {
                    this.fireExcecaoEncontrada("Exame não localizado na interface ou amostra não interfaceada. Filial = \"" + fil_codigo + "\", requisição = \"" + req_codigo + "\", recipiente = \"" + rec_codigo + "\".");
                    continue;
                }

                // Situation 3 marks a repetition, in which case readings are stored under keys
                // with a _repeticao suffix, such as time_repeticao.
                int sit = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exameMaterial.getNomeExame(), exameMaterial.getCodigoMaterial(), rec_codigo);

                Map<String, Object> coagulacao = new HashMap<String, Object>();
                HashMap<String, DadosResultado> mapaFilhos = mapaResultados.get(parametroPai);
                ArrayList<String> indicadores = new ArrayList<String>();

                for (String parametroFilho : mapaFilhos.keySet()) {
                    // The lookup uses the child's third code character, so child 042 maps through
                    // key 2. Children whose third character is 0, such as 040, are skipped.
                    if (deparaParametrosAnalise.containsKey(mapaFilhos.get(parametroFilho).getParametroX())) {
                        DadosResultado dadosResultado = mapaFilhos.get(parametroFilho);

                        if (sit == 3) // repetição
                        {
                            coagulacao.put(deparaParametrosAnalise.get(parametroFilho.substring(2)) + "_" + "repeticao", dadosResultado.dados);
                        } else {
                            coagulacao.put(deparaParametrosAnalise.get(parametroFilho.substring(2)), dadosResultado.dados);
                        }

                        // Flags are kept with their full code, for example 041 followed by a space
                        // and the flag character.
                        if (!Funcoes.textoVazio(dadosResultado.indicador)) {
                            indicadores.add(parametroFilho + " " + dadosResultado.indicador);
                        }
                    }
                }

                atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exameMaterial.getNomeExame(), exameMaterial.getCodigoMaterial(), int_codigo, coagulacao, indicadores);
            }

            // All groups are archived together after the loop, and then tab 2 is refreshed.
            Conexao.arquivaSQL();

            this.fireAtualizarTabela(2);

            return "";
        } catch (Exception ex) {
            // On a storage error the exception is logged, Conexao.anulaSQL is called and an error
            // text is returned. The finally block closes both statements on every path, including
            // the early null returns.
            ErrorLogger.mostraMensagem(null, "Erro ao inserir resultados recebidos ao banco de dados.\n" + ex.getMessage(), ex.getStackTrace());
            try {
                Conexao.anulaSQL();
                mensagemRetorno = "Erro ao inserir resultados recebidos ao banco de dados.";
            } catch (java.sql.SQLException e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
                return "Erro ao inserir resultados recebidos ao banco de dados.";
            }

        } finally {
            Conexao.fecharStatement(st, st2);
        }
        return mensagemRetorno;
    }

    /**
     * This overload only handles action A, setting the tube situation to 3 so that the exam is
     * repeated; every other action does nothing and returns an empty string. Nothing is sent to
     * the analyzer here.
     */
    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora,
            String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo,
            String mco_codigo, String rec_codigo, String pac_exames, String acao) {

        if (acao.equals("A")) // se for p/ acrescentar exame
        {
            // Repetir o exame quando o equipamento requisitar dados do P.R.
            Statement st = Conexao.getStatement();

            try {
                atualizarSituacaoTubo(st, fil_codigo, req_codigo, rec_codigo, mco_codigo, int_codigo, 3);
                Conexao.fecharStatement(st);
            } catch (java.sql.SQLException e) {
                ErrorLogger.mostraMensagem(null, "Erro ao mudar situacao do exame para repetir.\n" + e.getMessage(), e.getStackTrace());
                try {
                    Conexao.anulaSQL();
                    return "Erro ao mudar situacao do exame para repetir.";
                } catch (java.sql.SQLException ex) {
                    ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());

                    return "Erro ao mudar situacao do exame para repetir.";
                }
            }
        }

        return "";
    }

    /**
     * mensagem direcionada ao equipamento
     * pac_nome, pac_sexo, pac_idade, data, hora, rackposition, prioridade,
     * fil_codigo, int_codigo, req_codigo, mco_codidgo, rec_codigo, pac_exames,
     * acao
     */
    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade,
            String data, String hora, String rackposition, String prioridade,
            String fil_codigo, String int_codigo, String req_codigo,
            String mco_codigo, String rec_codigo, String pac_exames, String acao,
            HashMap<String, String> parametros) {

        // Sends the worklist for one sample and queues its data, so that encerrarTransmissao can
        // update the tube status after the last frame is acknowledged. parametros must hold the
        // rack, position and identification entries, because they are copied into every block
        // header. Returns a progress text, or an error text after logging and calling
        // Conexao.anulaSQL.
        InfoExameRequisicao dadosExameRequisicao = new InfoExameRequisicao(fil_codigo, req_codigo, mco_codigo, rec_codigo,
                pac_nome, pac_idade, pac_sexo, data, hora, pac_exames);
        dadosExameRequisicao.setInterface(int_codigo);
        dadosExameRequisicao.setAcao(acao);
        StringBuilder codigo = new StringBuilder();

        try {
            String filialDigitos = StringUtil.preencheString(fil_codigo, ParametrosGerais.getDigitosTuboFilial(), '0', 1);
            String requisicaoDigitos = StringUtil.preencheString(req_codigo, ParametrosGerais.getDigitosTuboRequisicao(), '0', 1);
            String recipienteDigitos = StringUtil.preencheString(rec_codigo, ParametrosGerais.getDigitosTuboTubo(), '0', 1);

            // The sample code is the zero-padded filial, requisição and tube parts joined
            // together, which is the form parse expects back in result frames.
            codigo.append(filialDigitos).append(requisicaoDigitos).append(recipienteDigitos);

            // remove acentuação
            String nomePaciente = StringUtil.tratarUnicode(StringUtil.removerAcentos(pac_nome));

            // remove caracteres inválidos
            nomePaciente = StringUtil.limpaString(nomePaciente,
                    new String[]{"'", "`", "\"", "~", "!", "@", "#", "$", "%", "^", "&", "*", "(",
                        ")", "[", "{", "}", "]", "|", "\\", ";", ":", ",", "<", ".", ">", "?", "/"});

            // limita a 11 caracteres
            if (nomePaciente.length() > MAX_PATIENT_NAME_CHARS) {
                nomePaciente = nomePaciente.substring(0, MAX_PATIENT_NAME_CHARS);
            }

            // After this step the name is exactly 11 characters: a 20-character name keeps its
            // first 11, and a 4-character name is padded up to 11.
            if ((nomePaciente.length() < MAX_PATIENT_NAME_CHARS)) {
                nomePaciente = Funcoes.preencheVazio(nomePaciente, MAX_PATIENT_NAME_CHARS, Funcoes.DIREITA);
            }

            // Dates from the tab arrive as dd/MM/yyyy and are sent as yyMMdd. A blank date or time
            // is replaced by the current one, and a time such as 14:30 becomes 1430.
            if (!Funcoes.textoVazio(data)) {
                data = Funcoes.formataData("yyMMdd", Funcoes.stringToDate("dd/MM/yyyy", data));
            } else {
                data = Funcoes.formataData("yyMMdd", new java.util.Date());
            }

            if (!Funcoes.textoVazio(hora)) {
                hora = hora.replaceAll(":", "");
            } else {
                hora = Funcoes.formataData("HHmm", new java.util.Date());
            }
            Statement st = Conexao.getStatement();

            // ex: [{E611,00}, {BD,00}, {PR,00}]
            ExameMaterial[] exames = ExamesUtil.anexarCodigoMaterial(pac_exames.split(" "), mco_codigo);

            // ex: [{E611,00}, {EN,00}, {DN,00}, {CB,00}, {BD,00}, {PR,00}]
            exames = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exames);

            // ex: [{EN,00}] -> alternativo de [{E611,00}] não existente
            // ex: [{E611,00}, {EN,00}, {PC,00}] -> alternativos de:
            // ex: [{BD,00}, {PR,00}]
            // ex: [{E611,00}, {EN,00}, {PC,00}, {EN,00}, {DN,00}, {CB,00}] -> após remover duplicados
            ExameMaterial[] alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exames);
            // Only the alternatives list, with duplicates removed, goes into the worklist, one
            // entry per parameter.
            alternativos = ExamesUtil.removeDuplicados(alternativos);
            Conexao.fecharStatement(st);

            String pac_codigo = BDUtil.getCodigoPaciente(fil_codigo, req_codigo);
            pac_codigo = fil_codigo + StringUtil.preencheString(pac_codigo, ParametrosGerais.getDigitosTuboRequisicao(), '0', 1);

            // A blank sex is replaced by F in both the sent and the queued data, and is reported
            // as mandatory.
            if (Funcoes.textoVazio(pac_sexo)) {
                pac_sexo = "F";
                dadosExameRequisicao.setSexo(pac_sexo);
                this.fireExcecaoEncontrada(String.format("Sexo do paciente %s obrigatório verifique: %s %s %s", pac_nome, fil_codigo, req_codigo, rec_codigo));
            }

            LinkedList<String> worklist = this.montaMensagemWorklist(data, hora, codigo.toString(), nomePaciente, parametros.get(InterfaceListener.PARAMETRO_NUMERO_SUPORTE), parametros.get(InterfaceListener.PARAMETRO_POSICAO_TUBO), InfoIdentificacao.getInfoIdentificacao(parametros.get(InterfaceListener.PARAMETRO_INFO_IDENTIFICACAO)), alternativos);

            // enviar dados para o equipamento
            framesEnvio.clear();
            framesEnvio.addAll(worklist);

            // The request is queued before the first write, so it is already in the list when the
            // final ACK reaches encerrarTransmissao.
            listaDadosExameRequisicao.add(dadosExameRequisicao);

            setTX(TIMEOUT);
            this.txCounter = 0;

            getPortaCOM().write(framesEnvio.get(0));

            return "Enviando requisição de " + pac_nome;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());

            this.fireExcecaoEncontrada("Erro ao tentar enviar paciente. Código da amostra = \"" + codigo + "\". " + e.getMessage());
            try {
                Conexao.anulaSQL();
            } catch (java.sql.SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            }

            return "Erro ao enviar exames: " + e.toString();
        }
    }

    /**
     * Splits the parameters into blocks of up to QTDE_MAX_PARAMETROS_BLOCO. Each block is a
     * header, then each parameter name followed by 6 spaces, closed by ETX. The block count is
     * length / 22 + 1 and is also written into every header: 5 parameters give one block, and 30
     * give two blocks holding 22 and 8.
     */
    private LinkedList<String> montaMensagemWorklist(String data, String hora, String codigoIdentificacao, String nomePaciente, String numeroSuporte, String posicaoTubo, InfoIdentificacao infoIdentificacao, ExameMaterial[] parametrosAnalise) {
        LinkedList<String> listaMensagens = new LinkedList<String>();
        // divide os parâmetros em blocos de até 22
        int blocoAtual = 1;

        for (int j = 0; j < (parametrosAnalise.length / InterfaceListener.QTDE_MAX_PARAMETROS_BLOCO) + 1; j++) {
            StringBuilder worklist = new StringBuilder();
            worklist.append(this.montaCabecalhoBloco(data, hora, codigoIdentificacao, nomePaciente, numeroSuporte, posicaoTubo, infoIdentificacao, blocoAtual, (parametrosAnalise.length / InterfaceListener.QTDE_MAX_PARAMETROS_BLOCO) + 1));

            // The index (blocoAtual - 1) * 22 + i walks the array without overlap; for example,
            // block 2 starts at index 22.
            for (int i = 0; i < InterfaceListener.QTDE_MAX_PARAMETROS_BLOCO && ((blocoAtual - 1) * InterfaceListener.QTDE_MAX_PARAMETROS_BLOCO) + i < parametrosAnalise.length; i++) {
                ExameMaterial parametro = parametrosAnalise[((blocoAtual - 1) * InterfaceListener.QTDE_MAX_PARAMETROS_BLOCO) + i];
                worklist.append(parametro.getNomeExame() + StringUtil.repeteCaractere(' ', 6));
            }

            worklist.append(this.getMsgEnd());
            listaMensagens.add(worklist.toString());
            blocoAtual++;
        }
        return listaMensagens;
    }

    private String montaCabecalhoBloco(String data, String hora, String codigoIdentificacao,
            String nomePaciente, String numeroSuporte, String posicaoTubo, InfoIdentificacao infoIdentificacao, int bloco, int qtdeBlocos) {
        // Header layout with STX at index 0: type S, the fixed fields 2 and 21, block number and
        // block count as 2 digits each, U, date (6), time (4), rack, tube position, the sample
        // code space-padded to 15, the identification code and the patient name. These are the
        // offsets parseHostQuery reads.
        StringBuilder worklist = new StringBuilder();
        worklist.append(this.getMsgStart());
        worklist.append("S");
        worklist.append("2");
        worklist.append("21");
        worklist.append(Funcoes.preencheZero(bloco, 2));
        worklist.append(Funcoes.preencheZero(qtdeBlocos, 2));
        worklist.append("U");
        worklist.append(data);
        worklist.append(hora);
        worklist.append(numeroSuporte);
        worklist.append(posicaoTubo);
        worklist.append(StringUtil.preencheString(codigoIdentificacao, 15, ' ', 1));
        worklist.append(infoIdentificacao);
        worklist.append(nomePaciente);

        return worklist.toString();
    }

    /**
     * Groups readings under a key built from the first two code characters plus 0. A put for an
     * existing group merges the new children into it and returns the existing map, not a previous
     * value.
     */
    class MapaResultados extends HashMap<String, HashMap<String, DadosResultado>> {

        @Override
        public HashMap<String, DadosResultado> put(String parametro, HashMap<String, DadosResultado> listaResultados) {
            parametro = parametro.substring(0, 2) + "0";
            if (this.containsKey(parametro)) {
                HashMap<String, DadosResultado> listaAux = this.get(parametro);
                listaAux.putAll(listaResultados);
                return listaAux;
            } else {

                return super.put(parametro, listaResultados);
            }
        }
    }

    /**
     * One 9-character reading: parametro is the full code, parametroX its third character used
     * with deparaParametrosAnalise, dados the value and indicador the flag.
     */
    class DadosResultado {

        String parametro = null;
        String parametroX = null;
        String dados = null;
        String indicador = null;

        public DadosResultado(String parametro, String dados, String indicador) {
            this.parametro = parametro;
            // Requires a code of at least 3 characters; substring(2) keeps the remainder, which is
            // one character for the 3-character codes that parse passes.
            this.parametroX = parametro.substring(2);
            this.dados = dados;
            this.indicador = indicador;
            this.trataValorResultado();
        }

        /**
         * Trims surrounding spaces from the value; an empty value is left as it is.
         */
        private void trataValorResultado() {
            if (Funcoes.textoVazio(dados)) {
                return;
            }
            dados = dados.trim();
        }

        public String getParametro() {
            return parametro;
        }

        public String getDados() {
            return dados;
        }

        public String getIndicador() {
            return indicador;
        }

        public String getParametroX() {
            return parametroX;
        }
    }
}
