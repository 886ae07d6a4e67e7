package evtevex.laboratorio.interfaceamento.interfaces.humastar600;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.MemoryList;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InterfaceListener extends InterfaceASTMListener {

    protected String host_fil_codigo = null;
    protected String host_req_codigo = null;
    protected String host_rec_codigo = null;
    protected boolean amostraInvalida = false;
    protected boolean hostQuery = false;
    protected boolean hostQueryVazio = false;
    private List<String> mensagens = new ArrayList();
    private boolean query = false;
    private ThreadRecebimento threadRecebimento = new ThreadRecebimento();

    public InterfaceListener() {
        RecordParser record = new RecordParser(this);
        record.setInterfaceASTMListener(this);
        super.setASTMRecordParser(record);
        // Definir para cada equipamento
        this.INSTRUMENT_SYSTEM_VERSION = "1394-97";
    }

    //MÉTODO EXCLUSIVO PARA FAZER TESTE NA TELA INTERFACE
    public void dataChangedTeste(String message) {
        try {
            if (!message.equals("")) {
                if (message.charAt(0) == '\u0005' && message.length() > 1 && message.charAt(message.length() - 1) == '\u0005') {
                    getPortaCOM().clearInputString();
                    handShakeCharReceived('\u0005');
                } else {
                    getPortaCOM().write('\u0006' + "");
                    if (isRX()) {
                        aguardarProximoFrame();
                    }
                    if ((message.substring(2, 3).equalsIgnoreCase("H"))) {
                        query = false;
                    }
                    if ((message.substring(2, 3).equalsIgnoreCase("Q"))) {
                        query = true;
                    }
                    mensagens.add(message);

                    if (query) {
                        while (mensagens.size() > 0) {
                            String resultado = parse(mensagens.remove(0));
                            System.out.println("Query prioritária");
                            if (resultado != null && resultado.startsWith("Erro")) {
                                fireExcecaoEncontrada(resultado);
                            }
                        }
                    }

                    if ((message.substring(2, 3).equalsIgnoreCase("L"))) {
                        query = false;
                        while (mensagens.size() > 0) {
                            addListaRecebimento(mensagens.remove(0));
                        }
                        restartThreadRecebimento();
                    }
                }
            } else {
                if (isRX()) {
                    aguardarProximoFrame();
                }
            }

        } catch (Exception ex) {
            fireMensagemEnviada("Erro ao receber dados do equipamento: " + ex.getMessage(), 1, 5000);
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex1) {
            }
        }

    }

    @Override
    public void dataChanged() {
        String message = "";
        try {

            // EOT seguido de ENQ: responde com ACK.
            message = getPortaCOM().getInputString();
            if (message.length() == 2 && message.equals('\u0004' + "" + '\u0005')) {
                getPortaCOM().write('\u0006' + "");
            }

            message = getPortaCOM().removeInputString(getMsgEnd());

            if (!message.equals("")) {
                if (message.charAt(0) == '\u0005' && message.length() > 1 && message.charAt(message.length() - 1) == '\u0005') {
                    getPortaCOM().clearInputString();
                    handShakeCharReceived('\u0005');
                } else {
                    getPortaCOM().write('\u0006' + "");
                    if (isRX()) {
                        aguardarProximoFrame();
                    }
                    if ((message.substring(2, 3).equalsIgnoreCase("H"))) {
                        query = false;
                    }
                    if ((message.substring(2, 3).equalsIgnoreCase("Q"))) {
                        query = true;
                    }
                    mensagens.add(message);

                    if (query) {
                        while (mensagens.size() > 0) {
                            String resultado = parse(mensagens.remove(0));
                            if (resultado != null && resultado.startsWith("Erro")) {
                                fireExcecaoEncontrada(resultado);
                            }
                        }
                    }

                    if ((message.substring(2, 3).equalsIgnoreCase("L"))) {
                        query = false;
                        while (mensagens.size() > 0) {
                            addListaRecebimento(mensagens.remove(0));
                        }
                        restartThreadRecebimento();
                    }
                }
            } else {
                if (isRX()) {
                    aguardarProximoFrame();
                }
            }

        } catch (Exception ex) {
            fireMensagemEnviada("Erro ao receber dados do equipamento: " + ex.getMessage(), 1, 5000);
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex1) {
            }
        }
    }

    public boolean mensagemValida(String message) {
        int stx_index = message.indexOf(getMsgStart());
        if (stx_index < 0 || message.length() <= 5 || !message.contains('\u0003' + "")) {
            return false;
        }
        if (stx_index > 0) {
            message = message.substring(stx_index);
        } else if (stx_index < 0) {
            return false;
        }

        return true;

    }

    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String pac_exames, String acao, HashMap<String, String> mapaParametros) {
        return enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackposition, prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames, acao);
    }

    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String pac_exames, String acao) {
        try {
            tx_list.clear();
            rx_list.clear();
            //SETUP DATA TO BE USED IN QUERY RESPONSE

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

            if (short_name.length() > MAX_PATIENT_NAME_CHARS) {
                short_name = short_name.substring(0, MAX_PATIENT_NAME_CHARS);
            }
            fil_codigo = Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial());
            req_codigo = Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao());
            
            StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);

            rec_codigo = Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
            codigo.append(rec_codigo);

            ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);
            String tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_lista[0].getString(), exa_lista[0].getCodigo().toString(), int_codigo);

            exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);
            ExameMaterial[] alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);
            Conexao.fecharStatement(st);

            alternativos = ExamesUtil.removeDuplicados(alternativos);

            //SENDING QUERY RESPONSE

            //HEADER RECORD
            String nome = short_name;
            String sobrenome = null;
            tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION, null,
                    INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION));
            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o cabeçalho de envio");
            }

            //PATIENT RECORD
            String patient_id = req_codigo;
            String laboratory_pid = null;
            tx_list.add(ASTMStandard.getDefaultPatientRecord(1, patient_id, laboratory_pid, nome, sobrenome, pac_sexo));
            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível  montar o registro do paciente");
            }

            //ORDER RECORD
            tx_list.add(ASTMStandard.getDefaultOrderRecord(1, codigo.toString(), alternativos, exa_lista, null, "R", acao, tipo_amostra, "O"));
            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o registro da requisicao");
            }

            //TERMINATION RECORD
            tx_list.add(ASTMStandard.getDefaultTerminationRecord("N")); //Normal
            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o rodapé de envio");
            }

            tx_list = makeFrames(tx_list);

            tx_list.resetUltimoLido();
            setTX(TIME_TX);
            tx_counter = 0;
            getPortaCOM().write('\u0005' + "");
            return "Enviando requisição de " + pac_nome;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AbstractASTMInterfaceamento: envio de requisição");
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: exceção em envio de requisição");
            }
            return "Erro ao enviar exames: " + e.toString();
        }
    }

    @Override
    public void responderRequest(String starting_range, String ending_range, String test_id) {
        try {
            // Descarta o primeiro caractere do código recebido.
            starting_range = starting_range.substring(1);
            if (starting_range.length() != ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo()) {
                this.amostraInvalida = true;
                return;
            }
            host_fil_codigo = starting_range.substring(0, ParametrosGerais.getDigitosTuboFilial());
            starting_range = starting_range.substring(ParametrosGerais.getDigitosTuboFilial());

            host_req_codigo = starting_range.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
            host_rec_codigo = starting_range.substring(ParametrosGerais.getDigitosTuboRequisicao());
            hostQuery = true;
            hostQueryVazio = false;

        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Humastar 600: Host Query Response");
        }
    }

    @Override
    protected void tratarEndOfTX() throws Exception {
        super.tratarEndOfTX();

        if (hostQuery) {
            responseHostQuery();
        }
        if (this.amostraInvalida) {
            enviarRequisicaoSemExame("", "");
            this.amostraInvalida = false;
        }

    }

    public void responseHostQuery() {
        try {

            String fil_codigo = this.host_fil_codigo;
            String req_codigo = this.host_req_codigo;
            String rec_codigo = this.host_rec_codigo;

            String pac_nome = null;
            String pac_sexo = null;
            String pac_idade = null;
            String data = null;
            String hora = null;
            String rack = null;
            String prioridade = null;
            String int_codigo = null;

            String mco_codigo = null;

            StringBuilder pac_exames = new StringBuilder("");

            String acao = "A";

            Object[] req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_NAOENVIADOS);
            PanelAbaAbstrata aba = equipamento.getTab(0);

            if (req != null) {
                pac_exames.append((String) req[aba.getColIndice("Exame")]);
            }

            if (req == null) {
                req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
                aba = equipamento.getTab(1);
                if (req != null) {
                    List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
                    for (Object[] r : reqs) {
                        pac_exames.append((String) r[aba.getColIndice("Exame")]).append(" ");
                    }
                }
            }
            String situacao = null;
            if (req == null) {
                req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);
                if (req != null) {
                    aba = equipamento.getTab(2);
                    if (req != null) {
                        List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);
                        for (Object[] r : reqs) {
                            if ((Integer.parseInt((String) r[aba.getColIndice("Sit")]) > 2) && (Integer.parseInt((String) r[aba.getColIndice("Sit")]) < 7)) {
                                situacao = (String) r[aba.getColIndice("Sit")];
                                pac_exames.append((String) r[aba.getColIndice("Exame")]).append(" ");
                            }
                        }
                    }
                }
            }

            // Recarrega a tabela caso os exames não tenham sido sincronizados.
            if (req == null) {
                aba = equipamento.getTab(0);
                aba.reloadExames();
                req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_NAOENVIADOS);
                if (req != null) {
                    pac_exames.append((String) req[aba.getColIndice("Exame")]);
                }
            }
            if (req == null) {
                aba = equipamento.getTab(1);
                aba.reloadExames();
                req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
                if (req != null) {
                    List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
                    for (Object[] r : reqs) {
                        pac_exames.append((String) r[aba.getColIndice("Exame")]).append(" ");
                    }
                }
            }

            if (req != null) {
                pac_nome = aba.getColIndice("Paciente") >= 0 ? (String) req[aba.getColIndice("Paciente")] : null;
                pac_sexo = aba.getColIndice("S") >= 0 ? (String) req[aba.getColIndice("S")] : null;
                data = aba.getColIndice("Data") >= 0 ? (String) req[aba.getColIndice("Data")] : null;
                hora = aba.getColIndice("Hora") >= 0 ? (String) req[aba.getColIndice("Hora")] : null;
                rack = aba.getColIndice("Rack") >= 0 ? (String) req[aba.getColIndice("Rack")] : null;
                int_codigo = aba.getColIndice("Interface") >= 0 ? (String) req[aba.getColIndice("Interface")] : null;
                mco_codigo = aba.getColIndice("Cód. Mat.") >= 0 ? (String) req[aba.getColIndice("Cód. Mat.")] : null;
                String rec_codigoPai = aba.getColIndice("Tubo") >= 0 ? (String) req[aba.getColIndice("Tubo")] : null;
                if (Funcoes.textoVazio(pac_exames.toString())) {
                    pac_exames.append(aba.getColIndice("Exame") >= 0 ? (String) req[aba.getColIndice("Exame")] : "");
                }

                //DESMEMBRAR.
                String tmp = pac_exames.toString();
                pac_exames.setLength(0);
                for (String exa : tmp.trim().split(" ")) {
                    if (BDUtil.isExameCurva(fil_codigo, int_codigo, exa, mco_codigo)) {
                        BDExame[] t = BDUtil.getDesmExamesFilhos(fil_codigo, int_codigo, req_codigo, exa, mco_codigo, rec_codigoPai, rec_codigo);
                        for (BDExame bDExame : t) {
                            pac_exames.append(bDExame.getExame()).append(" ");
                        }
                    } else {
                        pac_exames.append(exa).append(" ");
                    }
                }

                if (situacao == null) {
                    situacao = aba.getColIndice("Sit") >= 0 ? (String) req[aba.getColIndice("Sit")] : null;
                }
                hostQueryVazio = false;
                enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rack, prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames.toString().trim(), acao, null);
            } else {
                fireExcecaoEncontrada(String.format("Código da requisição não localizado nos dados recebidos %s %s %s", fil_codigo, req_codigo, rec_codigo));
                hostQueryVazio = true;
                enviarRequisicaoSemExame(fil_codigo, req_codigo);
            }

            hostQuery = false;
            host_fil_codigo = null;
            host_req_codigo = null;
            host_rec_codigo = null;

        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Access: Host Query Response");
        }
    }

    private void enviarRequisicaoSemExame(String fil_codigo, String req_codigo) {
        try {
            if (this.tx_list == null) {
                this.tx_list = new MemoryList();
            }
            if (this.rx_list == null) {
                this.rx_list = new MemoryList();
            }
            this.tx_list.clear();
            this.tx_list.add(ASTMStandard.getDefaultHeaderRecord(this.DELIMITERS, this.PASSWORD, this.HOST_NAME, this.HOST_SYSTEM_VERSION, null, this.INSTRUMENT_NAME, this.INSTRUMENT_SYSTEM_VERSION));
            if (this.tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o cabeçalho de envio");
            }

            String nome = "";
            try {
                if (!Funcoes.textoVazio(fil_codigo) && !Funcoes.textoVazio(req_codigo)) {
                    nome = BDUtil.getNomePaciente(fil_codigo, req_codigo);
                }
            } catch (Exception e) {
                fireExcecaoEncontrada(String.format("Paciente não encontrado %s %s %s", fil_codigo, req_codigo, this.rec_codigo));
            }
            //PATIENT RECORD
            this.tx_list.add(ASTMStandard.getDefaultPatientRecord(1, req_codigo, null, nome, null, this.pac_sexo));
            if (this.tx_list.size() < 0) {
                throw new Exception("Não foi possível  montar o registro do paciente");
            }

            //TERMINATION RECORD
            this.tx_list.add(ASTMStandard.getDefaultTerminationRecord("I"));
            if (this.tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o rodapé de envio");
            }

            this.tx_list = makeFrames(this.tx_list);

            this.tx_list.resetUltimoLido();
            setTX(TIME_TX);
            tx_counter = 0;
            getPortaCOM().write('\u0005' + "");

        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AbstractASTMInterfaceamento: envio de requisição");
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: exceção em envio de requisição");
            }
        }
    }

    @Override
    public String getErroTraduzido(String erro) {
        return null;
    }

    public void addListaRecebimento(String message) {
        threadRecebimento.addListaRecebimento(message);
        restartThreadRecebimento();
    }

    // Verifica se Thread está viva e tenta iniciar novamente. 
    public void restartThreadRecebimento() {
        if (threadRecebimento != null && !threadRecebimento.isInterrupted() && threadRecebimento.isAlive() && !threadRecebimento.isEncerrada()) {
            return;
        } // Se a thread não está viva ou achou a lista vazia, cria nova com os itens restantes da lista.
        else if (threadRecebimento != null && (!threadRecebimento.isAlive() || threadRecebimento.isEncerrada())) {
            ArrayList<String> lista = threadRecebimento.getListaRecebimento();
            threadRecebimento = new ThreadRecebimento();
            threadRecebimento.addListaRecebimentos(lista);
        }
        if (threadRecebimento != null) {
            threadRecebimento.start();
        }
    }

    class ThreadRecebimento extends Thread {

        private ArrayList<String> listaRecebimento = new ArrayList();
        private boolean encerrada = false;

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
                    System.out.println("Recebido resultado");
                    if (isRX()) {
                        aguardarProximoFrame();
                    }
                    if (resultado != null) {
                        fireMensagemEnviada(resultado, 0, 10000);
                    }
                    sleep(450);
                }
                fireAtualizarTabela();
            } catch (InterruptedException e) {
                e.printStackTrace();
                negaUltimaMsg();
            } catch (IOException e) {
                e.printStackTrace();
                negaUltimaMsg();
            } catch (Exception e) {
                e.printStackTrace();
                negaUltimaMsg();
            }
        }

        private void negaUltimaMsg() {
            try {
                getPortaCOM().write('\u0015' + "");
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

    }

    @Override
    public void teste() {
        String req = "010006434504";
        String alternativo = "UREIA";
        String res = "4.3";

        dataChangedTeste(equipamento.arruma("[STX]1H|\\^&|||JALIS^1.0|||||^1394-97||P|1|20180126151205|[CR]"));

        dataChangedTeste(equipamento.arruma("[STX]2P|1|0468852|||^FULANO[SP]DE[SP]TAL|||M|[CR]"));

        dataChangedTeste(equipamento.arruma("[STX]3O|1|" + req + "||^^^Ureia^" + alternativo + "|R||||||N||||||||||||||O|[CR]"));

        dataChangedTeste(equipamento.arruma("[STX]4L|1|N|[CR][ETX]83[LINE]"));

        dataChangedTeste(equipamento.arruma("[STX]1H|\\^&|[CR][ETX]61[LINE]"));

        dataChangedTeste(equipamento.arruma("[STX]2Q|1|^POS[SP]LIQUOR||ALL||||||||O[CR][ETX]08[LINE]"));

        dataChangedTeste(equipamento.arruma("[STX]3L|1|N[CR][ETX]06[LINE]"));

        dataChangedTeste(equipamento.arruma("[EOT][ENQ][EOT][ENQ][EOT]"));

    }

    public void recarregaAbaPendentes() {
        getAba(ABA_PENDENTES).reloadExames();
    }

}
