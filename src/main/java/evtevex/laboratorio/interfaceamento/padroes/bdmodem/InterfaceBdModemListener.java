package evtevex.laboratorio.interfaceamento.padroes.bdmodem;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.comunicacao.TimeOutException;
import evtevex.laboratorio.interfaceamento.comunicacao.TimedHandshaker;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.ThreadRecebimento;
import evtevex.util.Funcoes;
import evtevex.util.MemoryList;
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

public abstract class InterfaceBdModemListener extends InterfaceASTMListener {
    private static final int TAMANHO_MENSAGEM = 135;
    protected BdModemRecordParser recordParser;
    private int bsn1 = 0x21;
    private final static int BSN2 = 0x20;
    private int cbsn1 = 0x2e;
    private final static int CBSN2 = 0x2f;
    private ThreadRecebimento threadRecebimento;
    private boolean received = true;
    private List<String> bufferMensagens = new ArrayList<String>();
    
    public InterfaceBdModemListener() {
        threadRecebimento = new ThreadRecebimento(this, 100);
    }
    
    public InterfaceBdModemListener(BdModemRecordParser recordParser) {
        this();
        this.recordParser = recordParser;
    }
    
    public void setBdModemRecordParser(BdModemRecordParser recordParser) {
        this.recordParser = recordParser;
    }
    
    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String pac_exames, String acao) {
        return enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackposition, prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames, acao, null);
    }

    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String pac_exames, String acao, HashMap<String, String> mapaParametros) {
        try {
            if (tx_list == null)
                tx_list = new MemoryList<String>();
            if (rx_list == null)
                rx_list = new MemoryList<String>();
            tx_list.clear();
            rx_list.clear();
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
            this.pac_exames = pac_exames;
            this.exames = pac_exames.split(" ", 0);
            this.ultima_acao = acao;
            Statement st = Conexao.getStatement();
            String short_name = StringUtil.removerAcentos(pac_nome);
            String nome = null;
            short_name = removeEspacoDuplo(short_name.trim());
            String ultimoNome = short_name;
            if (short_name.indexOf(" ") > 0) {
                String[] names = short_name.split(" ");
                nome = names[0];
                if (names[0].length() > MAX_PATIENT_NAME_CHARS) {
                    short_name = names[0].substring(0,  MAX_PATIENT_NAME_CHARS);
                }
                if (names.length <= 2) {
                    ultimoNome = names[1];
                } else {
                    ultimoNome = names[names.length - 1];
                }
            }
            //monta o código de tubo
            fil_codigo = Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial());
            req_codigo = Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao());
            StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);
            rec_codigo = Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
            codigo.append(rec_codigo);
            if (mapaParametros != null && !Funcoes.textoVazio(mapaParametros.get("codigoApoiado"))) {
                codigo.setLength(0);
                codigo.append(mapaParametros.get("codigoApoiado"));
            }
            ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);
            BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_lista[0].getString(), exa_lista[0].getCodigo().toString(), int_codigo);
            exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);
            ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);
            Conexao.fecharStatement(st);
            //constrói a mensagem a ser enviada
            StringBuilder msg = new StringBuilder();
            msg.append(BdModemStandard.getDefaultHeaderRecord(DELIMITERS));
            //pega os campos necessarios
            String patient_id = null; 
            String laboratory_pid = req_codigo;
            msg.append(BdModemStandard.getDefaultPatientRecord(1, laboratory_pid, nome, ultimoNome));
            msg.append(BdModemStandard.getDefaultOrderRecord(1, codigo.toString()));
            msg.append(BdModemStandard.getDefaultTerminationRecord());
            //converte todas as mensagens
            tx_list.add(msg.toString());
            tx_list = makeFrames(tx_list);
            tx_list.resetUltimoLido();
            setTX(TIME_TX);
            tx_counter = 0;
            resetCountFrame();
            getPortaCOM().write(String.valueOf('\u0016'));
            return "Enviando requisição de " + pac_nome;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AbstractBDMODEMInterfaceamento: envio de requisição");
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractBDMODEMInterfaceamento: exceção em envio de requisição");
            }
            return "Erro ao enviar exames: " + e.toString();
        }
    }
    
    /**
     * Remove os espaços duplos do nome
     */
    private String removeEspacoDuplo(String short_name) {
        StringBuilder newNome = new StringBuilder();
        for (int i = 0; i < short_name.length(); i++) {
            if (!(short_name.charAt(i) == ' ' && i < short_name.length() && short_name.charAt(i+1) == ' ')) {
                newNome.append(short_name.charAt(i));
            }
        }
        return newNome.toString();
    }
    
    @Override
    public abstract String getErroTraduzido(String erro);

    @Override
    public void responderRequest(String starting_range, String ending_range, String test_id) {
    }

    @Override
    public Map<Integer, String> parsePatientNameField(String name_field) {
        try {
            StringBuilder temp = StringUtil.preencheStringOcorrencias(new StringBuilder(name_field), 4 , '^', 0);
            Map<Integer, String> components = new HashMap<Integer, String>();
            String tokens[] = temp.toString().split("\\^", -1);
            components.put(PATIENT_NAME_LAST, tokens[0]);
            components.put(PATIENT_NAME_FIRST, tokens[1]);
            components.put(PATIENT_NAME_MIDDLE, tokens[2]);
            components.put(PATIENT_NAME_SUFFIX, tokens[3]);
            components.put(PATIENT_NAME_TITLE, tokens[4]);
            return components;
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractBDMODEMInterfaceamento: parse de Patient Name Field (Patient Frame)");
        }
        return null;
    }

    @Override
    public Map<Integer, String> parseOrderSystemSID(String instrumentSID_field) {
        try {
            StringBuilder temp = StringUtil.preencheStringOcorrencias(new StringBuilder(instrumentSID_field), 2, '^', 0);
            Map<Integer, String> components = new HashMap<Integer, String>();
            String tokens[] = temp.toString().split("\\^", -1);
            components.put(ORDER_SYS_SAMPLE_ID, tokens[0]);
            components.put(ORDER_SYS_SAMPLE_RACK_ID, tokens[1]);
            components.put(ORDER_SYS_SAMPLE_RACK_POS, tokens[2]);
            return components;
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractBDMODEMInterfaceamento: parse de Instrument Specimen ID (Order Frame)");
        }
        return null;
    }

    /**
     * Adiciona a mensagem a lista de recebimento e dispara uma nova thread 
     * para tratá-la. Ao criar uma thread para receber a mensagem, verifica se 
     * já há alguma ainda processando a lista, se sim, não a executa.
     */
    private void addListaRecebimento(String message) {
        threadRecebimento.addListaRecebimento(message);
        restartThreadRecebimento();
    }
    /**
     * Reinicia a fila de mensagens a ser processada, e faz o objeto thread estar ativa.
     */
    private void restartThreadRecebimento() {
        if (threadRecebimento != null && !threadRecebimento.isInterrupted() && threadRecebimento.isAlive() && !threadRecebimento.isEncerrada())
            return;
        else {
            if (threadRecebimento != null && (!threadRecebimento.isAlive() || threadRecebimento.isEncerrada())) {
                ArrayList<String> lista = threadRecebimento.getListaRecebimento();
                this.threadRecebimento = new ThreadRecebimento(this, 100);
                this.threadRecebimento.addListaRecebimentos(lista);
            }
            threadRecebimento.start();
        }
    }
    @Override
    public Map<Integer, String> parseOrderTestIDField(String test_id_field) {
        try {
            StringBuilder temp = StringUtil.preencheStringOcorrencias(new StringBuilder(test_id_field), 5, '^', 0);
            Map<Integer, String> components = new HashMap<Integer, String>();
            String tokens[] = temp.toString().split("\\^", -1);
            components.put(TEST_ID, tokens[0]);
            components.put(TEST_NAME, tokens[1]);
            components.put(TEST_TYPE, tokens[2]);
            components.put(TEST_ITEM_NUMBER, tokens[3]);
            components.put(TEST_ITEM_NAME, tokens[4]);
            components.put(TEST_DILUTION, tokens[5]);
            return components;
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractBDMODEMInterfaceamento: parse de Test ID Field (Order Frame)");
        }
        return null; 
    }

    @Override
    public Map<Integer, String> parseResultTestIDField(String test_id_field) {
        try {
            StringBuilder temp = StringUtil.preencheStringOcorrencias(new StringBuilder(test_id_field), 5, '^', 0);
            Map<Integer, String> components = new HashMap<Integer, String>();
            String tokens[] = temp.toString().split("\\^", -1);
            components.put(TEST_ID, tokens[0]);
            components.put(TEST_NAME, tokens[1]);
            components.put(TEST_TYPE, tokens[2]);
            components.put(TEST_ITEM_NUMBER, tokens[3]);
            components.put(TEST_ITEM_NAME, tokens[4]);
            components.put(TEST_DILUTION, tokens[5]);
            return components;
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractBDMODEMInterfaceamento: parse de Test ID Field (Result Frame)");
        }
        return null;
    }
    
    @Override
    public String getMiddleFrameEnd(){
        //fim de frame do meio, não há pois vou enviar em fragmentos
        return "";
    }
    
    @Override
    public String getFinalFrameEnd() {
        //fim de frame no final
        return "";
    }    

    @Override
    public String getMsgStart() {
        return String.valueOf('\u0001');
    }

    @Override
    public String getMsgEnd() {
        return "";
    }
    
    private String encodeValue(String value) {
        int count, i;
        for (i = 0, count = 0; i < value.length(); i++) {
            count += value.codePointAt(i);
        }
        char c = (char) count;
        StringBuilder ret = new StringBuilder();
        char[] tx = new char[2];
        tx[1] = (char) (((c & 0xf0) >> 4) + 0x20);
        tx[0] = (char) ((c & 0x0f) + 0x20);
        ret.append(tx[0]);
        ret.append(tx[1]);
        return ret.toString();
    }
    
    @Override
    public MemoryList<String> makeFrames(MemoryList<String> raw_list) throws Exception {
        String[] slices;
        String mensagem;
        try {
            MemoryList<String> new_list = new MemoryList<String>();
            if (raw_list == null)
                return null;
            while (!raw_list.isEmpty() && raw_list.size() > 0) {
                mensagem = raw_list.remove(0);
                slices = StringUtil.dividir(mensagem, 128);
                for (int j = 0; j < slices.length; j++) {
                    StringBuilder temp = new StringBuilder(nextFrame());
                    temp.append(slices[j]);
                    //completa o bloco de 128 caracteres com nulos
                    if (slices[j].length() < 128) {
                        int size = 128 - slices[j].length();
                        temp.append(StringUtil.repeteCaractere('\0', size));
                    }
                    temp.append(encodeValue(slices[j]));
                    temp = new StringBuilder(getMsgStart()).append(temp);
                    new_list.add(temp.toString());
                }
            }
            return new_list;
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "Erro ao recuperar lista de frames (size:" + raw_list.size() + ")");
        }
        return null;
    }
    
    protected void resetCountFrame() {
        bsn1 = 0x21;
        cbsn1 = 0x2e;
    }
    
    private String nextFrame() {
        //comanda a virada de bsn
        StringBuilder bsns = new StringBuilder();
        bsns.append((char)bsn1);
        bsns.append(" ");//BSN2 está desabilitado
        bsns.append((char)cbsn1);
        bsns.append("/");//CBSN2 está desabilitado
        bsn1++;
        cbsn1++;
        if (bsn1 > 0xff)
            bsn1 = 0;
        if (cbsn1 > 0xff)
            cbsn1 = 0;
        return bsns.toString();
    }
            
    @Override
    protected void limpaDadosRequisicao() {
        //limpa todas as variáveis de controle
        rx_list.clear();
        tx_list.clear();
        //limpa as variáveis referentes a requisição
        fil_codigo = null;
        req_codigo = null;
        mco_codigo = null;
        rec_codigo = null;
        pac_nome = null;
        pac_sexo = null;
        req_idade = null;
        req_data = null;
        req_hora = null;
        request_received = false;
    }

    @Override
    protected void abortarRecepcao() throws Exception {
        limpaDadosRequisicao();
        setPausa(TIME_RX_ABORTADO);
        fireMensagemEnviada("Tempo esgotado ao receber dados do equipamento", 1, 10000);

    }

    @Override
    protected void abortarTransmissao() throws Exception {
        limpaDadosRequisicao();
        setPausa(TIME_TX_ABORTADO);
        getPortaCOM().write(String.valueOf('\u0004'));
        fireMensagemEnviada("Tempo esgotado ao transmitir dados ao equipamento", 1, 5000);
    }

    @Override
    protected void encerrarTransmissao() throws Exception {
        //atualiza sitação do exame como enviada
        if (tx_list.getUltimoLido() == tx_list.size() - 1) {
            Statement st = Conexao.getStatement();
            if (exames != null && !Funcoes.textoVazio(mco_codigo)) {
                //ok, leu os exames
                for (int i = 0; i < exames.length; i++) {
                    //aqui, eu consulto se o exame (curve) é filho ou não, e marco como filho também. 
                    if (!Funcoes.textoVazio(rec_tuboPai) && curva && !examesFilho.isEmpty()) {
                        for (String exame : examesFilho) {
                            int situacao = BDUtil.getDesmSituacao(fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_tuboPai, exame, mco_codigo);
                            BDUtil.setExmSituacaoFilho(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, exame, mco_codigo, rec_tuboPai, situacao < 2 ? 1 : 3);
                        }
                        int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
                        if (BDUtil.isGrupoInteiroPendente(fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_tuboPai))
                            atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_tuboPai, exames[i], mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
                    } else if (!examesFilho.isEmpty()) {
                        int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
                        atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
                        BDUtil.setExmSituacaoTodosFilhos(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo, situacao < 2 ? 1 : 3);
                    } else {
                        int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
                        atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
                    }
                }
                Conexao.arquivaSQL();
                String acao = ultima_acao.equals("C") ? "excluido(s)" : "enviado(s)";
                fireMensagemEnviada("Exame(s) " + acao + " com sucesso para " + pac_nome, 0, 10000);
            } else
                fireMensagemEnviada("Nenhum exame localizado para encerrar para " + pac_nome, 0, 10000);
            Conexao.fecharStatement(st);
        }
        //processa Event Handshake interrompendo o timer
        interromperTimer();
        getPortaCOM().write(String.valueOf('\u0004'));
        getPortaCOM().clearInputString();
        if (ultima_acao.equals("N"))
            firePacienteEnviado(req_codigo, pac_nome, pac_sexo, req_idade, req_data, req_hora, pac_exames);
        limpaDadosRequisicao();
        fireAtualizarTabela();//requisicao atualizada
        fireAtualizarTabela(0);
        setIdle();
    }

    @Override
    public void fcTimedOut(EventObject e) {
        try {
            if (isTX()) {
                abortarTransmissao();
            }
            else if (isRX()) {
                if (rx_list.isEmpty())
                    setIdle();
                else
                    abortarRecepcao();
            }
            else if (isIdle()) {
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractBDMODEMInterfaceamento: timeout no controle de fluxo");
            limpaDadosRequisicao();
            setIdle();
        }
    }

    /**
     * Lida com o caracter de Negative Acknowledge no handshake
     * @throws java.lang.Exception
     */
    @Override
    protected void tratarNegativeAck() throws Exception {
        if (isTX())
            verificarNegacao();
        else if (!isRX()) {
            caracterNaoEsperado();
        }
        else
            caracterNaoEsperado();
    }

    @Override
    protected void retransmitirRecusado() throws Exception {
        if (tx_counter >= MAX_TENTATIVAS) {
            abortarTransmissao();
            return;
        }
        int next = tx_list.getUltimoLido();
        if (next < tx_list.size()) {
            setTX(TIME_TX);
            getPortaCOM().write(tx_list.get(next));
        }
        tx_counter++;
    }

    @Override
    protected void tratarAcknowledge() throws Exception {
        if (isTX()) {
            if (!tx_list.isEmpty() && tx_list.getUltimoLido() == tx_list.size() - 1)
                encerrarTransmissao();
            else
                enviarProximoFrame();
        }
        else if (!isRX())
            caracterNaoEsperado();
        else
            caracterNaoEsperado();
    }

    @Override
    protected void tratarEnquiry() throws Exception {
        if (isTX())
            abortarParaReceber();
        else if (!isRX())
            prepararParaReceber();
        else
            prepararParaReceber();
    }

    @Override
    protected void prepararParaReceber() throws Exception {
        rx_list.clear();
        getPortaCOM().clearInputString();
        setRX(TIME_ENQUIRY);
        fireMensagemEnviada("Aguardando envio de dados pelo equipamento", 0, 10000);
        getPortaCOM().write(String.valueOf('\u0006'));
    }

    @Override
    protected void tratarEndOfTX() throws Exception {
        if (isTX()) {
            if (tx_list.getUltimoLido() == tx_list.size() - 1) {
                //encerra a transmissão
                getPortaCOM().write(String.valueOf('\u0006'));
                encerrarTransmissao();
            } else {
                //caso o equipamento ou LIS retorne EOT no meio da transmissão, deve-se encerrar a recepção 
                getPortaCOM().write(String.valueOf('\u0006'));
                encerrarRecepcao();
            }
        } else {
            //sempre vai enviar ACK
            getPortaCOM().write(String.valueOf('\u0006'));
            encerrarRecepcao();
        }
    }

    @Override
    protected void encerrarRecepcao() {
        limpaDadosRequisicao();
        setIdle();
    }

    @Override
    protected void enviarProximoFrame() throws Exception {
        rx_list.clear();
        int next = tx_list.getUltimoLido() < 0 ? 0 : tx_list.getUltimoLido() + 1;
        if (tx_list.size() > 0) {
            String frame = tx_list.get(next);
            setTX(TIME_TX);
            tx_counter = 0;
            getPortaCOM().write(frame);
        } else
            //não há mensagens a enviar, encerra a transmissão
            encerrarTransmissao();
    }

    
    @Override
    protected void verificarNegacao() throws Exception {
        if (isTX()) {
            if (tx_list.getUltimoLido() >= 0)
                retransmitirRecusado();
            else {
                abortarTransmissao();
            }
        }
        else if (isRX())
            caracterNaoEsperado();
    }

    @Override
    protected void abortarParaReceber() throws Exception {
        setRX(TIME_ENQ_ABORTADO);
        fireMensagemEnviada("Abortando transmissão de dados ao equipamento.", 1, 5000);
    }

    @Override
    protected void caracterNaoEsperado() throws Exception {
    }

    /**
     * Verifica os caracteres recebidos e faz o controle de fluxo, funcionando 
     * como Handshake
     */
    @Override
    public void handShakeCharReceived(char c) {
        try {
            switch (c) {
                case '\u0004': tratarEndOfTX(); received = true; dataChanged();break;
                case '\u0006': tratarAcknowledge(); break;
                case '\u0015': tratarNegativeAck(); break;
                case '\u0016': {
                    if (isTX() || (tx_list.size() > 0 && rx_counter < MAX_TENTATIVAS_RX)) {                        
                        getPortaCOM().write(String.valueOf('\u0015'));
                        rx_counter++;
                    } else {
                        rx_counter = 0;
                        tratarEnquiry();
                        received = false;
                        bufferMensagens.clear();
                    }
                }break;
                default: caracterNaoEsperado(); break;
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractBDMODEMInterfaceamento: evento de caracter de handshake recebido");
            fireMensagemEnviada("Erro ao estabelecer comunicação com o equipamento: " + ex.getMessage(), 1, 5000);
            if (tx_list.size() > 0)
                limpaDadosRequisicao();
            setIdle();
        }
    }

    @Override
    protected void aguardarProximoFrame() throws Exception {
        setRX(TIME_RX);
        fireMensagemEnviada("Recebendo dados...", 0, 10000);
    }

    @Override
    public void sendRequestAllResultsRecord() throws Exception {
        TimedHandshaker h = new TimedHandshaker();
        String record = BdModemStandard.getDefaultEnquiryRecord("ALL", null, "ALL", null, null, "F");
        setTX(TIME_TX);
        char c1;
        try {
            c1 = h.sendAndWaitResponse(String.valueOf('\u0016'), TIME_TX);
            if (c1 != '\u0006') {
                interromperTimer();
                fireMensagemEnviada("Requisição de resultados negada pelo equipamento", 1, 5000);
                setIdle();
                return;
            } else {
                c1 = h.sendAndWaitResponse(record, TIME_TX);
                if (c1 != '\u0006') {
                    interromperTimer();
                    fireMensagemEnviada("Requisição de resultados negada pelo equipamento", 1, 5000);
                    setIdle();
                    return;
                } else
                    getPortaCOM().write(String.valueOf('\u0004'));
            }
        } catch (TimeOutException ex) {
            fireMensagemEnviada("Tempo esgotado ao requisitar resultados ao equipamento", 1, 5000);
        }
        interromperTimer();
        setIdle();

    }

    @Override
    public String parse(String message) {
        try {
            String records[] = message.split(LINE);                        
            for (String record : records) {
                recordParser.recordFound(record);
            }
            Conexao.arquivaSQL();
            RefreshTimer.waitAndRefresh(this, TIME_TO_REFRESH);
            return "";
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorLogger.mostraMensagem(null, ex.toString(), ex.getStackTrace(), "AbstractBDMODEMInterfaceamento: parse");
            rx_list.clear();
            interromperTimer();
            setIdle();
            try {
                Conexao.anulaSQL();        
                return "Erro ao analisar dados recebidos do equipamento.";
            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AbstractBDMODEMInterfaceamento: exceção SQL em parse");
                return "Erro ao analisar dados recebidos do equipamento. Podem haver dados inconsistentes no BD.";
            }
        }
    }

    /**
     * Evento quando um dado novo é recebido da porta COM.
     */
    @Override
    public void dataChanged() {
        

        try {
            //recuperar os dados do buffer de entrada
            //separar cada mensagem com o tamanhoMensagem e o SOH no início
            String message = getPortaCOM().getInputString();
            //se a mensagem inteira não chegar, deve aguardar a mensagem completa
            if (message.startsWith(String.valueOf('\u0001')) && message.length() >= TAMANHO_MENSAGEM) {
                //valida o checkSum
                String check = message.substring(TAMANHO_MENSAGEM - 2, TAMANHO_MENSAGEM);            
                //remove o checksum (2 caracteres) do inputString
                message = getPortaCOM().removeInputString(check);
                String dataBlock = message.substring(5,TAMANHO_MENSAGEM - 2);
                if (!validaCheckSum(dataBlock, check)) {
                    //enviar NAK
                    getPortaCOM().write(String.valueOf('\u0015'));
                } else {
                    if (!received) {
                        //enviar ACK
                        getPortaCOM().write(String.valueOf('\u0006'));
                        bufferMensagens.add(dataBlock);
                    } else {
                        //enviar ACK
                        getPortaCOM().write(String.valueOf('\u0006'));
                        receiveDataBlock(dataBlock);
                        if (isRX())
                            aguardarProximoFrame();
                    }
                }
            } else if (received && bufferMensagens.size() > 0) {
                receiveDataBlock("");
            } else if (isRX()) {
                //irá aguardar pela próxima mensagem
                aguardarProximoFrame();
            }
        } catch (final Exception ex) {
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex1) { //do nothing
            }
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractBDMODEMInterfaceamento: evento de dados recebidos");
                    fireMensagemEnviada("Erro ao receber dados do equipamento: " + ex.getMessage(), 1, 5000);
                }
            });
        }
    }
    
    private void receiveDataBlock(String dataBlock) {
        if (!Funcoes.textoVazio(dataBlock)) {
            bufferMensagens.add(dataBlock);
        }
        
        StringBuilder mensagem = new StringBuilder();
        for (String msg : bufferMensagens) {
            mensagem.append(msg);
        }
        //limpa a lista de buffer
        bufferMensagens.clear();
        addListaRecebimento(mensagem.toString());
        restartThreadRecebimento();
    }
    
    private boolean validaCheckSum(String dataBlock, String check) {
        String checkCalculado = encodeValue(dataBlock.replaceAll(String.valueOf('\0'), ""));
        final boolean ret = check.equals(checkCalculado);
        if (!ret) {
            fireExcecaoEncontrada(String.format("CheckSum da mensagem inválido erro de comunicação checkSum calculado (%s) checkSum recebido (%s)!", checkCalculado, check));
        }
        return ret;
    }
    
    @Override
    public String reenviarExames(String req_codigo, String rec_codigo, String pac_sexo, String pac_idade, String pac_nome, 
            String hora, String data, String fil_codigo, String int_codigo, ArrayList<ExameMaterial> exames, String acao, 
            String rackPosition, String prioridade) {
        String codigos = StringUtil.implode(ExamesUtil.removerCodigoMaterial(exames.toArray(new ExameMaterial[0])), " ");
        return enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackPosition, prioridade, fil_codigo, int_codigo, req_codigo, exames.get(0).getCodigoMaterial(), rec_codigo, codigos, acao);
    }
}
