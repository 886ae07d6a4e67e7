package evtevex.laboratorio.interfaceamento.interfaces.sysmexUwan;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.comunicacao.AbstractPort;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaSocketServerDouble;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.interfaces.urisys1800.InterfaceConfiguracao;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.padroes.socket.InterfaceSocketServerListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.ListUtil;
import evtevex.util.MemoryList;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.Timer;

public class InterfaceListener extends InterfaceSocketServerListener {

    private boolean hostQuery = true;
    protected int MAX_PATIENT_NAME_CHARS = 40;
    private static final String EXAME = "URI";
    private InterfaceConfiguracao configuracao;
    private List<InfoExameRequisicao> examesEnviados = new ArrayList<InfoExameRequisicao>();
    //respostas ao host query
    private String host_fil_codigo = null;
    private String host_req_codigo = null;
    private String host_rec_codigo = null;

    private javax.swing.Timer timer;
    private boolean heartbit = false;
    private String msg = "";

    public InterfaceListener() {
        ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
        configuracao = new InterfaceConfiguracao();
        configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());
        RecordParser record = new RecordParser(this, configuracao.getEnviarMontandoRack());
        record.setInterfaceASTMListener(this);
        super.setASTMRecordParser(record);

        if (configuracao.getModoHostQuery()) {
            timer = new Timer(300000, new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (((getPortaCOM() != null) && (isTX() == false) && (isRX() == false))
                            || (((getPortaCOM() != null) && (isRX() == true)))) {
                        try {
                            if (!heartbit) {
                                heartbit = true;
                            }
                        } catch (Exception ex) {
                        }

                    }

                }
            });
            timer.start();
        }
    }

    @Override
    public void setPortaCOM(final AbstractPort portaCOM) {
        super.setPortaCOM(portaCOM);
        ((PortaSocketServerDouble) getPortaCOM()).setIgnoraSTX(true);
    }

    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora,
            String rackposition, String prioridade, String fil_codigo, String int_codigo,
            String req_codigo, String mco_codigo, String rec_codigo, String pac_exames,
            String acao, HashMap<String, String> mapaParametros) {
        return enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackposition, prioridade,
                fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames, acao);
    }

    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition,
            String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo,
            String rec_codigo, String pac_exames, String acao) {
        try {
            if (tx_list == null) {
                tx_list = new MemoryList<String>();
            }
            if (rx_list == null) {
                rx_list = new MemoryList<String>();
            }

            //preparando as variáveis globais para transmissão;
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

            //listas de envio e recepção para o envio da requisição
            tx_list.clear();
            rx_list.clear();
            tx_list.add(getHeaderRecord(this.DELIMITERS, this.HOST_NAME, this.HOST_SYSTEM_VERSION));
            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o cabeçalho de envio");
            }

            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o registro do paciente");
            }
            String short_name = StringUtil.removerAcentos(pac_nome);
            if (short_name.length() > MAX_PATIENT_NAME_CHARS) {
                short_name = short_name.substring(0, MAX_PATIENT_NAME_CHARS);
            }
            //split name into first and last names
            String nome = null;
            String sobrenome = short_name;
            //caso tenha nome e sobrenome, separá-los
            if (short_name.indexOf(" ") > 0) {
                String[] names = short_name.split(" ");
                nome = names[0];

                if (nome.length() > 15) {
                    nome = nome.substring(0, 15);
                }
                if (names.length <= 2) {
                    sobrenome = names[1];
                } else {
                    sobrenome = names[names.length - 1];
                }

                if (sobrenome.length() > 20) {
                    sobrenome = sobrenome.substring(0, 20);
                }

            } else {
                if (sobrenome.length() > 36) {
                    nome = sobrenome.substring(0, 36);
                    sobrenome = "";
                }

            }
            //"Patient ID (Practice-assigned Patient ID)"
            //Formato enviado: filial, requisição, tubo
            fil_codigo = Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial());
            req_codigo = Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao());
            String patient_id = req_codigo;
            String laboratory_pid = null;//Laboratory-assigned

            StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);
            rec_codigo = Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
            codigo.append(rec_codigo);

            //para enviar a data de nascimento do paciente
            Date dateNascPac = BDUtil.getDataNacimentoPaciente(fil_codigo, req_codigo);

            String dtNascPac = "";
            if (dateNascPac != null) {
                dtNascPac = Funcoes.formataData("yyyyMMdd", dateNascPac);
            }

            tx_list.add(getPatientRecord(1, patient_id, laboratory_pid, nome, sobrenome, pac_sexo, dtNascPac));

            //estamos enviando uma amostra por vez
            tx_list.add(this.getOrderRecord(codigo.toString(), rackposition, "R", acao));
            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o registro da requisicao");
            }

            //como estamos enviando um exame por vez, então encerra o registro de mensagem
            tx_list.add(ASTMStandard.getDefaultTerminationRecord("N"));
            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o rodapé de envio");
            }

            tx_list = makeFrames(tx_list);//agora cada elemento da lista está em frames

            tx_list.resetUltimoLido();//situação inicial
            tx_list.add(String.valueOf('\u0004'));
            setTX(TIME_TX);
            this.tx_counter = 0;

            InfoExameRequisicao infoexame = new InfoExameRequisicao(fil_codigo, req_codigo, mco_codigo, rec_codigo,
                    pac_nome, pac_idade, pac_sexo,
                    data, hora, pac_exames);
            infoexame.setInterface(int_codigo);
            infoexame.setCurva(false);
            infoexame.setTuboPai(rec_codigo);
            examesEnviados.add(infoexame);

            return "Enviando requisição de " + pac_nome;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
                    "AbstractASTMInterfaceamento: envio de requisição");
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
                        "AbstractASTMInterfaceamento: exceção em envio de requisição");
            }
            return "Erro ao enviar exames: " + e.toString();
        }
    }

    @Override
    protected void prepararParaReceber() throws Exception {
        getPortaCOM().clearInputString();
        setRX(TIME_ENQUIRY);//aguarda envio dos dados enquanto o equipamento faz o handshake
        fireMensagemEnviada("Aguardando envio de dados pelo equipamento", 0, 10000);
        ((PortaSocketServerDouble) getPortaCOM()).writeOut(String.valueOf('\u0006'));
    }

    @Override
    protected void encerrarTransmissao() throws Exception {
        while (!examesEnviados.isEmpty()) {
            encerrarTransmissao(examesEnviados.remove(0));
        }
        interromperTimer();
        ((PortaSocketServerDouble) getPortaCOM()).writeIn(String.valueOf('\u0004'));
        ((PortaSocketServerDouble) getPortaCOM()).writeOut(String.valueOf('\u0004'));
        ((PortaSocketServerDouble) getPortaCOM()).clearInputString();
        ((PortaSocketServerDouble) getPortaCOM()).clearStringOutput();
        limpaDadosRequisicao();
        fireAtualizarTabela(0);
        setIdle();
        if (hostQuery) {
            hostQuery = true;
        }
    }

    private void encerrarTransmissao(InfoExameRequisicao infoExame) throws Exception {
        if (tx_list.getUltimoLido() == tx_list.size() - 1) {//tudo OK
            Statement st = Conexao.getStatement();
            if (infoExame != null) {
                String[] exames = infoExame.getExames().split(" ");
                String fil_codigo = infoExame.getFilial();
                String int_codigo = infoExame.getInterface();
                String req_codigo = infoExame.getCodigo();
                String mco_codigo = infoExame.getMaterial();
                String tuboPai = infoExame.getTuboPai(); //atenção aos tubos filhos!!!!!
                String rec_codigo = infoExame.getRecipiente();
                for (int i = 0; i < exames.length; i++) {
                    int situacao = this.getExameSituacao(st, fil_codigo, int_codigo, req_codigo,
                            exames[i], mco_codigo, rec_codigo);
                    //tratar a repetição de exames
                    atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo, int_codigo,
                            null, situacao < 2 ? 1 : 3);
                }
                Conexao.arquivaSQL();
                String acao = this.ultima_acao.equals("C") ? "excluido(s)" : "enviado(s)";
                fireMensagemEnviada("Exame(s) " + acao + " com sucesso para " + this.pac_nome, 0, 10000);
            } else {
                fireMensagemEnviada("Nenhum exame localizado para encerrar para " + this.pac_nome, 0, 10000);
            }
            Conexao.fecharStatement(st);
        }
        if (ultima_acao.equals("N")) {
            firePacienteEnviado(infoExame.getCodigo(), infoExame.getNome(), infoExame.getSexo(), infoExame.getIdade(),
                    infoExame.getData(), infoExame.getHora(), infoExame.getExames());
        }
    }

    //envia o próximo frame pelo lado correspondente (in ou out)
    protected void tratarAcknowledge(boolean in) throws Exception {
        if (isTX()) {//estamos transmitindo
            if ((tx_list.isEmpty() == false) && (tx_list.getUltimoLido() == tx_list.size() - 1)) {//método "enviarProximoFrame" será chamado internamente
                if (in) {
                    enviarProximoFrame();
                } else {
                    enviarProximoFrameOut();
                }
            } else if (in) {
                enviarProximoFrame();
            } else {
                enviarProximoFrameOut();
            }
        } else if (isRX() == false) {
            if (in) {
                enviarProximoFrame();
            } else {
                enviarProximoFrameOut();
            }
        } else if (in) {
            enviarProximoFrame();
        } else {
            enviarProximoFrameOut();
        }
        if (heartbit) {
            heartbit = false;
        }
    }

    @Override
    public void fcTimedOut(EventObject e) {
        super.fcTimedOut(e);
        heartbit = false;
    }

    @Override //é diferente de resetar!!!
    protected void tratarEndOfTX() throws Exception {
        if (hostQuery) {
            responseHostQuery();//Não há número de sequencia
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
            String prioridade = null;
            String int_codigo = null;
            String mco_codigo = null;
            String pac_exames = null;
            String acao = "N";

            if (Funcoes.textoVazio(fil_codigo) || Funcoes.textoVazio(req_codigo) || Funcoes.textoVazio(rec_codigo)) {
                return;
            }

            Object[] req = this.getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, 0);
            PanelAbaAbstrata aba = equipamento.getTab(0);
            if (req != null) {
                pac_exames = (String) req[aba.getColIndice("Exame")];
            }
            if (req == null) {
                req = this.getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, 1);
                aba = equipamento.getTab(1);
                if (Funcoes.textoVazio(pac_exames) && (req != null) && (aba != null)) {
                    pac_exames = (String) req[aba.getColIndice("Exame")];
                }
                if (req != null) {
                    pac_exames += " ";
                    List<Object[]> reqs = this.getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, 1);
                    for (Object[] r : reqs) {
                        pac_exames += (String) r[aba.getColIndice("Exame")] + " ";
                    }
                    pac_exames = pac_exames.trim();
                }
            }

            if (req == null) {
                req = this.getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, 2);
                if (req != null) {
                    aba = equipamento.getTab(2);
                    if (Funcoes.textoVazio(pac_exames)) {
                        pac_exames = (String) req[aba.getColIndice("Exame")];
                    }
                    if (req != null) {
                        pac_exames += " ";
                        List<Object[]> reqs = this.getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, 2);
                        for (Object[] r : reqs) {
                            pac_exames += (String) r[aba.getColIndice("Exame")] + " ";
                        }
                        pac_exames = pac_exames.trim();
                    }
                }
            }

            host_fil_codigo = null;//"null", porque pode vir das 3 janelas simultaneamente!!!
            host_req_codigo = null;
            host_rec_codigo = null;

            if (req != null) {
                pac_nome = aba.getColIndice("Paciente") >= 0 ? (String) req[aba.getColIndice("Paciente")] : null;
                pac_sexo = aba.getColIndice("S") >= 0 ? (String) req[aba.getColIndice("S")] : null;
                data = aba.getColIndice("Data") >= 0 ? (String) req[aba.getColIndice("Data")] : null;
                hora = aba.getColIndice("Hora") >= 0 ? (String) req[aba.getColIndice("Hora")] : null;
                int_codigo = aba.getColIndice("Interface") >= 0 ? (String) req[aba.getColIndice("Interface")] : null;
                mco_codigo = aba.getColIndice("Cód. Mat.") >= 0 ? (String) req[aba.getColIndice("Cód. Mat.")] : null;

                enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, "", prioridade, fil_codigo,
                        int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames, acao);
                hostQuery = false;
                ((PortaSocketServerDouble) getPortaCOM()).writeOut(String.valueOf('\u0005'));
            } else {
                hostQuery = false;
                this.fireExcecaoEncontrada(String.format("Requisição não encontrada %s ", req_codigo));
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
                    "Labmax 560: Host Query Response");
            hostQuery = false;
        }
    }

    public String parse(String message) {
        try {
            String checksum = null;
            String termination = null;

            if (!message.contains(String.valueOf('\u0002'))) {
                message = String.valueOf('\u0002') + message;//síncronismo!!!
            }
            message = message.substring(1, message.length() - 2);//[STX] ... [CR] [LF] - rejeitar o primeiro e os dois últimos
            checksum = message.substring(message.length() - 2);
            termination = message.substring(message.length() - 3, message.length() - 2);
            message = message.substring(0, message.length() - 2); //rejeitar o checksum
            if (checkCRC(message, checksum)) {
                //recebida a terminação de um frame intermediário:
                //é necessário reunir este frame intermediário com o anterior
                if (middleFrame && (!rx_list.isEmpty()) && (rx_list.getUltimoInserido() < rx_list.size())) {
                    String anterior = rx_list.get(rx_list.getUltimoInserido());
                    message = anterior.substring(0, anterior.length() - 1) + message.substring(1);
                    rx_list.remove(rx_list.getUltimoInserido());
                }
                middleFrame = false;
                rx_list.add(message);
                if (termination.equalsIgnoreCase(this.getMiddleFrameEnd())) {
                    middleFrame = true;
                    return "";
                }

                rx_list = (MemoryList<String>) ListUtil.removeItemIgual(rx_list);

                while (!rx_list.isEmpty()) {
                    String s = rx_list.remove(0);
                    recordParser.recordFound(s);
                }
                Conexao.arquivaSQL();
                RefreshTimer.waitAndRefresh(this, TIME_TO_REFRESH);
                return "";
            } else {
                rx_list.clear();
                return "Erro ao receber bloco de dados: CRC incompatível!";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorLogger.mostraMensagem(null, ex.toString(), ex.getStackTrace(), "AbstractASTMInterfaceamento: parse");
            rx_list.clear();
            this.interromperTimer();
            this.setIdle();
            try {
                Conexao.anulaSQL();
                return "Erro ao analisar dados recebidos do equipamento.";
            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
                        "AbstractASTMInterfaceamento: exceção SQL em parse");
                return "Erro ao analisar dados recebidos do equipamento. Podem haver dados inconsistentes no BD.";
            }
        }
    }

    /**
     * Atenção: The instrument sends multiple STX-ETX frames in one
     * transmission. From the response record, the host has to send ACK and
     * confirmation of host query must be sent independently.
     */
    public void dataChanged() {
        try {
            String message = ((PortaSocketServerDouble) getPortaCOM()).getInputString();
            if ((message.length() == 2) && message.equals(String.valueOf('\u0004') + String.valueOf('\u0005'))) {
                ((PortaSocketServerDouble) getPortaCOM()).writeIn(String.valueOf('\u0006'));
            }
            message = ((PortaSocketServerDouble) getPortaCOM()).removeInputString(getMsgEnd());
            if (!message.equals("")) {//já vem filtrado pelo handshake
                parse(message);
                ((PortaSocketServerDouble) getPortaCOM()).writeIn(String.valueOf('\u0006'));

                if (isRX()) {
                    //Não envia outro ENQ para manter o status de RX até que um EOT seja recebido
                    aguardarProximoFrame();
                }
            } else {
                if (isRX()) {//caso a requisição esteja 'cravada' devido ao ENQ perdido
                    //Não envia outro ENQ para manter o status de RX até que um EOT seja recebido
                    aguardarProximoFrame();
                }
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
                    "AbstractASTMInterfaceamento: evento de dados recebidos");
            fireMensagemEnviada("Erro ao receber dados do equipamento: " + ex.getMessage(), 1, 5000);
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex1) {
            }
        }
    }

    @Override
    public String getErroTraduzido(String erro) {
        return null;
    }

    @Override
    public void responderRequest(String starting_range, String ending_range, String test_id) {
        try {//Record layout H-Q-L
            String sampleId = starting_range.trim();
            hostQuery = true;//podemos ter de tratar mais de uma;
            if (Funcoes.textoVazio(sampleId)) {
                this.fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão %s ", sampleId));
                return;
            }
            if (sampleId.trim().length() != ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()
                    + ParametrosGerais.getDigitosTuboTubo()) {
                this.fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão %s ", sampleId));
                return;
            }

            host_fil_codigo = sampleId.substring(0, ParametrosGerais.getDigitosTuboFilial());
            sampleId = sampleId.substring(ParametrosGerais.getDigitosTuboFilial());
            host_req_codigo = sampleId.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
            host_rec_codigo = sampleId.substring(ParametrosGerais.getDigitosTuboRequisicao());

            hostQuery = true;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
                    "Labmax 560: Host Query Response");
        }
    }

    private String getHeaderRecord(String delimiters, String sender_id_name, String sender_id_system) {
        StringBuilder record = new StringBuilder("H|");
        record.append(delimiters == null ? "" : delimiters); //Field 1: Delimiter definition
        record.append("||"); //Field 3: Dummy field 
        record.append("|"); //Field 4: Sender (user name or ID)
        record.append(sender_id_name == null ? "" : sender_id_name); //Field 5: Sender ID name
        record.append(sender_id_system == null ? "" : "^" + sender_id_system); //Field 5: Sender ID system
        record.append("||||||||LIS2-A2");
        record.append('\r');
        return record.toString();
    }

    private String getCommentRecord(String crc) {
        StringBuilder record = new StringBuilder("C|1||");
        record.append(crc);
        record.append('\r');
        return record.toString();
    }

    private String getOrderRecord(String sample_id, String InstrumentSpecimenID, String priority, String action_code) {
        StringBuilder record = new StringBuilder("O|");
        record.append("1|");
        record.append(sample_id == null ? "" : sample_id); //Field 3, Specimen id
        record.append("||"); //Field 4
        record.append("^^^URO\\^^^BLD\\^^^BIL\\^^^KET\\^^^RBC\\^^^WBC\\^^^WBC Clumps\\^^^EC\\^^^Squa.EC\\^^^Non SEC\\^^^CAST\\^^^Hy.CAST\\^^^Path.CAST\\^^^BACT\\^^^X'TAL\\^^^YLC\\^^^SP");
        record.append("|");
        record.append(priority == null ? "" : priority); //Field 6: Ordering priority: R routine, S stat  
        record.append("||").append(ASTMStandard.getCurrentMoment());
        record.append("||||");
        record.append(action_code == null ? "" : action_code);
        record.append("||||||||"); //Field 14, 15, 16, 17
        record.append("||||||"); //Field 19,20 21
        record.append("O"); //Field 22
        record.append("|||||");
        record.append('\r');
        return record.toString();
    }

    private String getPatientRecord(int patient_sequence, String patient_id, String laboratory_pid, String pac_nome, String pac_sobrenome,
            String pac_sexo, String dataNasc) {
        StringBuilder record = new StringBuilder("P|");
        record.append(patient_sequence); //Field 3: Patient sequence
        record.append("|");
        record.append("|");
        record.append(patient_id == null ? "" : patient_id); //Field 5: Practice-assigned Patient ID
        record.append(laboratory_pid == null ? "" : laboratory_pid); //(Laboratory-assigned)
        record.append("||");
        record.append(pac_sobrenome == null ? "" : pac_sobrenome); //Field 7: Last name
        record.append(pac_nome == null ? "" : "^" + pac_nome); //Field 8: First name
        record.append("||");
        
        //Formato YYYYMMDD de acordo com o padrão ISO8601 - Field 10: Date of Birth
        record.append(dataNasc).append("|"); 
        
        record.append(pac_sexo == null ? "" : pac_sexo); //Field 11: Sex; M masculino, F feminino
        record.append("|||||||||||||||||||");
        record.append('\r');
        return record.toString();
    }

    @Override
    protected void enviarProximoFrame() throws Exception {
        rx_list.clear();
        int next = tx_list.getUltimoLido() < 0 ? 0 : tx_list.getUltimoLido() + 1;
        if ((tx_list.size() > 0) && (next <= tx_list.size() - 1)) {
            String frame = tx_list.get(next);
            setTX(TIME_TX);
            tx_counter++;
            ((PortaSocketServerDouble) getPortaCOM()).writeIn(frame);
        } else {
            this.encerrarTransmissao();
        }

    }

    protected void enviarProximoFrameOut() throws Exception {
        if (!middleFrame) {
            rx_list.clear();
        }
        int next = tx_list.getUltimoLido() < 0 ? 0 : tx_list.getUltimoLido() + 1;
        if ((tx_list.size() > 0) && (next <= tx_list.size() - 1)) {
            String frame = tx_list.get(next);
            setTX(TIME_TX);
            tx_counter++;
            ((PortaSocketServerDouble) getPortaCOM()).writeOut(frame);
        }

    }

    @Override
    public void teste() {
        int op = JOptionPane.showOptionDialog(
                null,
                "Opção",
                "Tipo teste",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.ERROR_MESSAGE,
                null, // icon
                new String[]{"Query", "ACK", "Resultado", "EOT"}, // buttons
                null); // default button title
        if (op == JOptionPane.YES_OPTION) {
            testeQuery();
        } else if (op == JOptionPane.NO_OPTION) {
            ((PortaSocketServerDouble) getPortaCOM()).readOutput(String.valueOf('\u0006'));
        } else if (op == JOptionPane.CANCEL_OPTION) {
            testeResultado();
        } else if (op == 3) {
            this.handShakeCharReceived('\u0004');
        }
    }

    private void testeQuery() {
        List<String> linhas = new ArrayList<String>();
        linhas.add(equipamento.arruma("[ENQ]"));
        linhas.add(equipamento.arruma("[STX]1H|\\^&|||U-WAM^00-15_Build007^A2624^^^^AU501736||||||||LIS2-A2|20191128171211[CR][ETX]83[CR][LF]"));
        linhas.add(equipamento.arruma("[STX]2Q|1|010005899611||||010005894811||||||C[CR][ETX][CHK1][CHK2][CR][LF] "));
        linhas.add(equipamento.arruma("[STX]3L|1|N[CR][ETX][CHK1][CHK2][CR][LF] "));
        linhas.add(equipamento.arruma("[EOT]"));

        for (String linha : linhas) {
            ((PortaSocketServerDouble) getPortaCOM()).readOutput(linha);
        }
    }

    private void testeResultado() {
        List<String> linhas = new ArrayList<String>();
        linhas.add(equipamento.arruma("[STX]"));
        linhas.add(equipamento.arruma("1H|\\^&|||U-WAM^00-15_Build007^A2624^^^^AU501736||||||||LIS2-A2|20190808163017[CR][ETX]8C[LINE]"));
        linhas.add(equipamento.arruma("[STX]"));
        linhas.add(equipamento.arruma("2P|1|||||||U[CR][ETX]F8[LINE]"));
        linhas.add(equipamento.arruma("[STX]"));
        linhas.add(equipamento.arruma("3O|1|010005889611||^^^C-URO\\^^^C-BLD\\^^^C-BIL\\^^^C-KET\\^^^C-GLU\\^^^C-PRO\\^^^C-PH\\^^^C-NIT\\^^^C-LEU\\^^^C-CRE\\^^^C-ALB\\^^^C-P/C\\^^^C-A/C\\^^^C-S.G.(Ref)\\^^^C-COLOR\\^^^C-CLOUD\\^^^RBC\\^^^NL[SP]RBC\\^^^WBC\\^^^WBC[SP]Clumps\\^^^EC\\^^^Squa.EC\\^^^Non[SP]SEC\\^^^[ETB]C9[LINE]"));
        linhas.add(equipamento.arruma("[STX]"));
        linhas.add(equipamento.arruma("4Tran.EC\\^^^RTEC\\^^^CAST\\^^^Hy.CAST\\^^^Path.CAST\\^^^BACT\\^^^X'TAL\\^^^YLC\\^^^SPERM\\^^^MUCUS\\^^^RBC-Info.\\^^^UTI-Info.\\^^^BACT-Info.\\^^^RC_UNIVERSAL\\^^^SF_DSS_PxSF_FSC_P\\^^^HIST_SF_FSC_P\\^^^CW_SSH_AxCW_FSC_W\\^^^CW_FLL_AxCW_FSC_W\\^^^CB_FLH_PxCB[ETB]0A[LINE]"));
        linhas.add(equipamento.arruma("[STX]"));
        linhas.add(equipamento.arruma("5_FSC_P\\^^^SF_FLL_WxSF_FLL_A\\^^^CW_FLH_PxCW_FSC_P\\|R||20190808162920||||N|||20190808162922|*||||||||||F[CR][ETX]4D[LINE]"));
        linhas.add(equipamento.arruma("[STX]"));
        linhas.add(equipamento.arruma("6R|1|^^^C-URO^A^1^S^[SP][SP]0001^01|^RAW|mg/dL||N||||^^user^user||20190808154430|UC-3500[CR][ETX]CD[LINE]"));
        linhas.add(equipamento.arruma("[STX]7R|2|^^^C-URO^A^1^S^[SP][SP]0001^01|^MAINFORMAT|mg/dL||N||||^^user^user||20190808154430|UC-3500[CR][ETX]D3[LINE]"));
        linhas.add(equipamento.arruma("[STX]0R|3|^^^C-BLD^A^1^S^[SP][SP]0001^01|^RAW|mg/dL||N||||^^user^user||20190808154430|UC-3500[CR][ETX]A5[LINE]"));
        linhas.add(equipamento.arruma("[STX]1R|4|^^^C-BLD^A^1^S^[SP][SP]0001^01|^MAINFORMAT|mg/dL||N||||^^user^user||20190808154430|UC-3500[CR][ETX]AB[LINE]"));
        linhas.add(equipamento.arruma("[STX]2R|5|^^^C-BIL^A^1^S^[SP][SP]0001^01|^RAW|mg/dL||N||||^^user^user||20190808154430|UC-3500[CR][ETX]AE[LINE]"));
        linhas.add(equipamento.arruma("[STX]3R|6|^^^C-BIL^A^1^S^[SP][SP]0001^01|^MAINFORMAT|mg/dL||N||||^^user^user||20190808154430|UC-3500[CR][ETX]B4[LINE]"));
        linhas.add(equipamento.arruma("[STX]4R|7|^^^C-KET^A^1^S^[SP][SP]0001^01|^RAW|mg/dL||N||||^^user^user||20190808154430|UC-3500[CR][ETX]BF[LINE]"));
        linhas.add(equipamento.arruma("[STX]5R|8|^^^C-KET^A^1^S^[SP][SP]0001^01|^MAINFORMAT|mg/dL||N||||^^user^user||20190808154430|UC-3500[CR][ETX]C5[LINE]"));
        linhas.add(equipamento.arruma("[STX]6R|9|^^^C-GLU^A^1^S^[SP][SP]0001^01|^RAW|mg/dL||N||||^^user^user||20190808154430|UC-3500[CR][ETX]C7[LINE]"));
        linhas.add(equipamento.arruma("[STX]7R|10|^^^C-GLU^A^1^S^[SP][SP]0001^01|^MAINFORMAT|mg/dL||N||||^^user^user||20190808154430|UC-3500[CR][ETX]F4[LINE]"));
        linhas.add(equipamento.arruma("[STX]0R|11|^^^C-PRO^A^1^S^[SP][SP]0001^01|^RAW|mg/dL||N||||^^user^user||20190808154430|UC-3500[CR][ETX]F3[LINE]"));
        linhas.add(equipamento.arruma("[STX]1R|12|^^^C-PRO^A^1^S^[SP][SP]0001^01|^MAINFORMAT|mg/dL||N||||^^user^user||20190808154430|UC-3500[CR][ETX]F9[LINE]"));
        linhas.add(equipamento.arruma("[STX]2R|13|^^^C-PH^A^1^S^[SP][SP]0001^01|5.5^RAW|||N||||^^user^user||20190808154430|UC-3500[CR][ETX]83[LINE]"));
        linhas.add(equipamento.arruma("[STX]3R|14|^^^C-PH^A^1^S^[SP][SP]0001^01|5.5^MAINFORMAT|||N||||^^user^user||20190808154430|UC-3500[CR][ETX]89[LINE]"));
        linhas.add(equipamento.arruma("[STX]4R|15|^^^C-NIT^A^1^S^[SP][SP]0001^01|-^RAW|||N||||^^user^user||20190808154430|UC-3500[CR][ETX]6F[LINE]"));
        linhas.add(equipamento.arruma("[STX]5R|16|^^^C-NIT^A^1^S^[SP][SP]0001^01|-^MAINFORMAT|||N||||^^user^user||20190808154430|UC-3500[CR][ETX]75[LINE]"));
        linhas.add(equipamento.arruma("[STX]6R|17|^^^C-LEU^A^1^S^[SP][SP]0001^01|75^RAW|c/µL||H||||^^user^user||20190808154430|UC-3500[CR][ETX]3A[LINE]"));
        linhas.add(equipamento.arruma("[STX]7R|18|^^^C-LEU^A^1^S^[SP][SP]0001^01|75^MAINFORMAT|c/µL||H||||^^user^user||20190808154430|UC-3500[CR][ETX]40[LINE]"));
        linhas.add(equipamento.arruma("[STX]0R|19|^^^C-CRE^A^1^S^[SP][SP]0001^01|10^RAW|mg/dL||N||||^^user^user||20190808154430|UC-3500[CR][ETX]45[LINE]"));
        linhas.add(equipamento.arruma("[STX]1R|20|^^^C-CRE^A^1^S^[SP][SP]0001^01|0.1^MAINFORMAT|g/L||N||||^^user^user||20190808154430|UC-3500[CR][ETX]9F[LINE]"));
        linhas.add(equipamento.arruma("[STX]2R|21|^^^C-ALB^A^1^S^[SP][SP]0001^01|10^RAW|mg/L||N||||^^user^user||20190808154430|UC-3500[CR][ETX]D1[LINE]"));
        linhas.add(equipamento.arruma("[STX]3R|22|^^^C-ALB^A^1^S^[SP][SP]0001^01|0.01^MAINFORMAT|g/L||N||||^^user^user||20190808154430|UC-3500[CR][ETX]C8[LINE]"));
        linhas.add(equipamento.arruma("[STX]4R|23|^^^C-P/C^A^1^S^[SP][SP]0001^01|^RAW|g/gCr||N||||^^user^user||20190808154430|UC-3500[CR][ETX]CA[LINE]"));
        linhas.add(equipamento.arruma("[STX]5R|24|^^^C-P/C^A^1^S^[SP][SP]0001^01|^MAINFORMAT|g/gCr||N||||^^user^user||20190808154430|UC-3500[CR][ETX]D0[LINE]"));
        linhas.add(equipamento.arruma("[STX]6R|25|^^^C-A/C^A^1^S^[SP][SP]0001^01|^RAW|mg/gCr||N||||^^user^user||20190808154430|UC-3500[CR][ETX]2C[LINE]"));
        linhas.add(equipamento.arruma("[STX]7R|26|^^^C-A/C^A^1^S^[SP][SP]0001^01|^MAINFORMAT|mg/gCr||N||||^^user^user||20190808154430|UC-3500[CR][ETX]32[LINE]"));
        linhas.add(equipamento.arruma("[STX]0R|27|^^^C-S.G.(Ref)^A^1^S^[SP][SP]0001^01|1.017^RAW|||N||||^^user^user||20190808154430|UC-3500[CR][ETX]B1[LINE]"));
        linhas.add(equipamento.arruma("[STX]1R|28|^^^C-S.G.(Ref)^A^1^S^[SP][SP]0001^01|1.017^MAINFORMAT|||N||||^^user^user||20190808154430|UC-3500[CR][ETX]B7[LINE]"));
        linhas.add(equipamento.arruma("[STX]2R|29|^^^C-COLOR^A^1^S^[SP][SP]0001^01|STRAW[SP][SP][SP][SP][SP]02^RAW|||N||||^^user^user||20190808154430|UC-3500[CR][ETX]6C[LINE]"));
        linhas.add(equipamento.arruma("[STX]3R|30|^^^C-COLOR^A^1^S^[SP][SP]0001^01|STRAW[SP][SP][SP][SP][SP]02^MAINFORMAT|||N||||^^user^user||20190808154430|UC-3500[CR][ETX]69[LINE]"));
        linhas.add(equipamento.arruma("[STX]4R|31|^^^C-CLOUD^A^1^S^[SP][SP]0001^01|-^RAW|||N||||^^user^user||20190808154430|UC-3500[CR][ETX]F9[LINE]"));
        linhas.add(equipamento.arruma("[STX]5R|32|^^^C-CLOUD^A^1^S^[SP][SP]0001^01|-^MAINFORMAT|||N||||^^user^user||20190808154430|UC-3500[CR][ETX]FF[LINE]"));
        linhas.add(equipamento.arruma("[STX]6R|33|^^^RBC^A^1^S^[SP][SP]0001^01|2.5^RAW|/µl||N||||^^user^user||20190808154836|UF-5000[CR][ETX]AF[LINE]"));
        linhas.add(equipamento.arruma("[STX]7R|34|^^^RBC^A^1^S^[SP][SP]0001^01|2.5^MAINFORMAT|/µl||N||||^^user^user||20190808154836|UF-5000[CR][ETX]B5[LINE]"));
        linhas.add(equipamento.arruma("[STX]0R|35|^^^NL[SP]RBC^A^1^S^[SP][SP]0001^01|1.8^RAW|/µl||N||||^^user^user||20190808154836|UF-5000[CR][ETX]67[LINE]"));
        linhas.add(equipamento.arruma("[STX]1R|36|^^^NL[SP]RBC^A^1^S^[SP][SP]0001^01|1.8^MAINFORMAT|/µl||N||||^^user^user||20190808154836|UF-5000[CR][ETX]6D[LINE]"));
        linhas.add(equipamento.arruma("[STX]2R|37|^^^WBC^A^1^S^[SP][SP]0001^01|253.0^RAW|/µl||H||||^^user^user||20190808154836|UF-5000[CR][ETX]11[LINE]"));
        linhas.add(equipamento.arruma("[STX]3R|38|^^^WBC^A^1^S^[SP][SP]0001^01|253.0^MAINFORMAT|/µl||H||||^^user^user||20190808154836|UF-5000[CR][ETX]17[LINE]"));
        linhas.add(equipamento.arruma("[STX]4R|39|^^^WBC[SP]Clumps^A^1^S^[SP][SP]0001^01|3.2^RAW|/µl||N||||^^user^user||20190808154836|UF-5000[CR][ETX]4A[LINE]"));
        linhas.add(equipamento.arruma("[STX]5R|40|^^^WBC[SP]Clumps^A^1^S^[SP][SP]0001^01|3.2^MAINFORMAT|/µl||N||||^^user^user||20190808154836|UF-5000[CR][ETX]47[LINE]"));
        linhas.add(equipamento.arruma("[STX]6R|41|^^^EC^A^1^S^[SP][SP]0001^01|6.8^RAW|/µl||N||||^^user^user||20190808154836|UF-5000[CR][ETX]66[LINE]"));
        linhas.add(equipamento.arruma("[STX]7R|42|^^^EC^A^1^S^[SP][SP]0001^01|6.8^MAINFORMAT|/µl||N||||^^user^user||20190808154836|UF-5000[CR][ETX]6C[LINE]"));
        linhas.add(equipamento.arruma("[STX]0R|43|^^^Squa.EC^A^1^S^[SP][SP]0001^01|1.9^RAW|/µl||N||||^^user^user||20190808154836|UF-5000[CR][ETX]26[LINE]"));
        linhas.add(equipamento.arruma("[STX]1R|44|^^^Squa.EC^A^1^S^[SP][SP]0001^01|1.9^MAINFORMAT|/µl||N||||^^user^user||20190808154836|UF-5000[CR][ETX]2C[LINE]"));
        linhas.add(equipamento.arruma("[STX]2R|45|^^^Non[SP]SEC^A^1^S^[SP][SP]0001^01|4.9^RAW|/µl||H||||^^user^user||20190808154836|UF-5000[CR][ETX]FD[LINE]"));
        linhas.add(equipamento.arruma("[STX]3R|46|^^^Non[SP]SEC^A^1^S^[SP][SP]0001^01|4.9^MAINFORMAT|/µl||H||||^^user^user||20190808154836|UF-5000[CR][ETX]03[LINE]"));
        linhas.add(equipamento.arruma("[STX]4R|47|^^^Tran.EC^A^1^S^[SP][SP]0001^01|0.4^RAW|/µl||N||||^^user^user||20190808154836|UF-5000[CR][ETX]23[LINE]"));
        linhas.add(equipamento.arruma("[STX]5R|48|^^^Tran.EC^A^1^S^[SP][SP]0001^01|0.4^MAINFORMAT|/µl||N||||^^user^user||20190808154836|UF-5000[CR][ETX]29[LINE]"));
        linhas.add(equipamento.arruma("[STX]6R|49|^^^RTEC^A^1^S^[SP][SP]0001^01|4.4^RAW|/µl||H||||^^user^user||20190808154836|UF-5000[CR][ETX]08[LINE]"));
        linhas.add(equipamento.arruma("[STX]7R|50|^^^RTEC^A^1^S^[SP][SP]0001^01|4.4^MAINFORMAT|/µl||H||||^^user^user||20190808154836|UF-5000[CR][ETX]05[LINE]"));
        linhas.add(equipamento.arruma("[STX]0R|51|^^^CAST^A^1^S^[SP][SP]0001^01|0.27^RAW|/µl||N||||^^user^user||20190808154836|UF-5000[CR][ETX]2F[LINE]"));
        linhas.add(equipamento.arruma("[STX]1R|52|^^^CAST^A^1^S^[SP][SP]0001^01|0.27^MAINFORMAT|/µl||N||||^^user^user||20190808154836|UF-5000[CR][ETX]35[LINE]"));
        linhas.add(equipamento.arruma("[STX]2R|53|^^^Hy.CAST^A^1^S^[SP][SP]0001^01|0.27^RAW|/µl||N||||^^user^user||20190808154836|UF-5000[CR][ETX]22[LINE]"));
        linhas.add(equipamento.arruma("[STX]3R|54|^^^Hy.CAST^A^1^S^[SP][SP]0001^01|0.27^MAINFORMAT|/µl||N||||^^user^user||20190808154836|UF-5000[CR][ETX]28[LINE]"));
        linhas.add(equipamento.arruma("[STX]4R|55|^^^Path.CAST^A^1^S^[SP][SP]0001^01|0.00^RAW|/µl||N||||^^user^user||20190808154836|UF-5000[CR][ETX]E9[LINE]"));
        linhas.add(equipamento.arruma("[STX]5R|56|^^^Path.CAST^A^1^S^[SP][SP]0001^01|0.00^MAINFORMAT|/µl||N||||^^user^user||20190808154836|UF-5000[CR][ETX]EF[LINE]"));
        linhas.add(equipamento.arruma("[STX]6R|57|^^^BACT^A^1^S^[SP][SP]0001^01|++++^RAW|/µl||>||||^^user^user||20190808154836|UF-5000[CR][ETX]FF[LINE]"));
        linhas.add(equipamento.arruma("[STX]7R|58|^^^BACT^A^1^S^[SP][SP]0001^01|++++^MAINFORMAT|/µl||>||||^^user^user||20190808154836|UF-5000[CR][ETX]05[LINE]"));
        linhas.add(equipamento.arruma("[STX]0R|59|^^^X'TAL^A^1^S^[SP][SP]0001^01|0.0^RAW|/µl||N||||^^user^user||20190808154836|UF-5000[CR][ETX]33[LINE]"));
        linhas.add(equipamento.arruma("[STX]1R|60|^^^X'TAL^A^1^S^[SP][SP]0001^01|0.0^MAINFORMAT|/µl||N||||^^user^user||20190808154836|UF-5000[CR][ETX]30[LINE]"));
        linhas.add(equipamento.arruma("[STX]2R|61|^^^YLC^A^1^S^[SP][SP]0001^01|0.2^RAW|/µl||N||||^^user^user||20190808154836|UF-5000[CR][ETX]B8[LINE]"));
        linhas.add(equipamento.arruma("[STX]3R|62|^^^YLC^A^1^S^[SP][SP]0001^01|0.2^MAINFORMAT|/µl||N||||^^user^user||20190808154836|UF-5000[CR][ETX]BE[LINE]"));
        linhas.add(equipamento.arruma("[STX]4R|63|^^^SPERM^A^1^S^[SP][SP]0001^01|0.0^RAW|/µl||N||||^^user^user||20190808154836|UF-5000[CR][ETX]59[LINE]"));
        linhas.add(equipamento.arruma("[STX]5R|64|^^^SPERM^A^1^S^[SP][SP]0001^01|0.0^MAINFORMAT|/µl||N||||^^user^user||20190808154836|UF-5000[CR][ETX]5F[LINE]"));
        linhas.add(equipamento.arruma("[STX]6R|65|^^^MUCUS^A^1^S^[SP][SP]0001^01|0.27^RAW|/µl||N||||^^user^user||20190808154836|UF-5000[CR][ETX]9C[LINE]"));
        linhas.add(equipamento.arruma("[STX]7R|66|^^^MUCUS^A^1^S^[SP][SP]0001^01|0.27^MAINFORMAT|/µl||N||||^^user^user||20190808154836|UF-5000[CR][ETX]A2[LINE]"));
        linhas.add(equipamento.arruma("[STX]0R|67|^^^RBC-Info.^A^1^S^[SP][SP]0001^01|0^RAW|||||||^^user^user||20190808154836|UF-5000[CR][ETX]94[LINE]"));
        linhas.add(equipamento.arruma("[STX]1R|68|^^^RBC-Info.^A^1^S^[SP][SP]0001^01|0^MAINFORMAT|||||||^^user^user||20190808154836|UF-5000[CR][ETX]9A[LINE]"));
        linhas.add(equipamento.arruma("[STX]2R|69|^^^UTI-Info.^A^1^S^[SP][SP]0001^01|1^RAW|||||||^^user^user||20190808154836|UF-5000[CR][ETX]B4[LINE]"));
        linhas.add(equipamento.arruma("[STX]3R|70|^^^UTI-Info.^A^1^S^[SP][SP]0001^01|1^MAINFORMAT|||||||^^user^user||20190808154836|UF-5000[CR][ETX]B1[LINE]"));
        linhas.add(equipamento.arruma("[STX]4R|71|^^^BACT-Info.^A^1^S^[SP][SP]0001^01|1^RAW|||||||^^user^user||20190808154836|UF-5000[CR][ETX]D7[LINE]"));
        linhas.add(equipamento.arruma("[STX]5R|72|^^^BACT-Info.^A^1^S^[SP][SP]0001^01|1^MAINFORMAT|||||||^^user^user||20190808154836|UF-5000[CR][ETX]DD[LINE]"));
        linhas.add(equipamento.arruma("[STX]6R|73|^^^RC_UNIVERSAL^A^1^RC^[SP][SP]0001^01|^RAW|||>||||^^user^user||20190808154836|UF-5000[CR][ETX]D6[LINE]"));
        linhas.add(equipamento.arruma("[STX]7R|74|^^^SF_DSS_PxSF_FSC_P^A^1^IF^[SP][SP]0001^01|20190808&R&PNG&E&R&E&[UF-5000&S&12821]&E&[20190808_154836]&E&R&E&[[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]010367836037]_[SF_DSS_PxSF_FSC_P].png^RAW|||||||^^user^user||20190808154836|UF-5000[CR][ETX]55[LINE]"));
        linhas.add(equipamento.arruma("[STX]0R|75|^^^HIST_SF_FSC_P^A^1^IF^[SP][SP]0001^01|20190808&R&PNG&E&R&E&[UF-5000&S&12821]&E&[20190808_154836]&E&R&E&[[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]010367836037]_[HIST_SF_FSC_P].png^RAW|||||||^^user^user||20190808154836|UF-5000[CR][ETX]6B[LINE]"));
        linhas.add(equipamento.arruma("[STX]1R|76|^^^CW_SSH_AxCW_FSC_W^A^1^IF^[SP][SP]0001^01|20190808&R&PNG&E&R&E&[UF-5000&S&12821]&E&[20190808_154836]&E&R&E&[[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]010367836037]_[CW_SSH_AxCW_FSC_W].png^RAW|||||||^^user^user||20190808154836|UF-5000[CR][ETX]4D[LINE]"));
        linhas.add(equipamento.arruma("[STX]2R|77|^^^CW_FLL_AxCW_FSC_W^A^1^IF^[SP][SP]0001^01|20190808&R&PNG&E&R&E&[UF-5000&S&12821]&E&[20190808_154836]&E&R&E&[[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]010367836037]_[CW_FLL_AxCW_FSC_W].png^RAW|||||||^^user^user||20190808154836|UF-5000[CR][ETX]2F[LINE]"));
        linhas.add(equipamento.arruma("[STX]3R|78|^^^CB_FLH_PxCB_FSC_P^A^1^IF^[SP][SP]0001^01|20190808&R&PNG&E&R&E&[UF-5000&S&12821]&E&[20190808_154836]&E&R&E&[[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]010367836037]_[CB_FLH_PxCB_FSC_P].png^RAW|||||||^^user^user||20190808154836|UF-5000[CR][ETX]E5[LINE]"));
        linhas.add(equipamento.arruma("[STX]4R|79|^^^SF_FLL_WxSF_FLL_A^A^1^IF^[SP][SP]0001^01|20190808&R&PNG&E&R&E&[UF-5000&S&12821]&E&[20190808_154836]&E&R&E&[[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]010367836037]_[SF_FLL_WxSF_FLL_A].png^RAW|||||||^^user^user||20190808154836|UF-5000[CR][ETX]33[LINE]"));
        linhas.add(equipamento.arruma("[STX]5R|80|^^^CW_FLH_PxCW_FSC_P^A^1^IF^[SP][SP]0001^01|20190808&R&PNG&E&R&E&[UF-5000&S&12821]&E&[20190808_154836]&E&R&E&[[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]010367836037]_[CW_FLH_PxCW_FSC_P].png^RAW|||||||^^user^user||20190808154836|UF-5000[CR][ETX]34[LINE]"));
        linhas.add(equipamento.arruma("[STX]6L|1|N[CR][ETX]09[LINE]"));
        linhas.add(equipamento.arruma("[EOT]"));
        for (String linha : linhas) {
            getPortaCOM().read(linha, linha.length());
        }
    }

//------------para poder controlar as mensagens e apesar de respondidas por outra interface--------------------
    public void dataChangedInput() {//dados no lado X (maioria dos equipamentos)
        try {
            String message = ((PortaSocketServerDouble) getPortaCOM()).getInputString();
            if ((message.length() == 2) && message.equals(String.valueOf('\u0004') + String.valueOf('\u0005'))) {
                ((PortaSocketServerDouble) getPortaCOM()).writeIn(String.valueOf('\u0006'));
            }
            message = ((PortaSocketServerDouble) getPortaCOM()).removeInputString(getMsgEnd());
            if (!message.equals("")) {//já vem filtrado pelo handshake
                parse(message);
                ((PortaSocketServerDouble) getPortaCOM()).writeIn(String.valueOf('\u0006'));
                if (this.isRX()) {
                    //Não envia outro ENQ para manter o status de RX até que um EOT seja recebido
                    aguardarProximoFrame();
                }
            } else {
                if (this.isRX()) {//caso a requisição esteja 'cravada' devido ao ENQ perdido
                    //Não envia outro ENQ para manter o status de RX até que um EOT seja recebido
                    aguardarProximoFrame();
                }
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
                    "AbstractASTMInterfaceamento: evento de dados recebidos");
            fireMensagemEnviada("Erro ao receber dados do equipamento: " + ex.getMessage(), 1, 5000);
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex1) {
            }
        }
    }

    public void dataChangedOutput() {//dados no lado Y (maioria dos equipamentos)
        //Nesta interface, há o ENQ, porém, no lado Y!!!!!!!
        try {
            String message = ((PortaSocketServerDouble) getPortaCOM()).getOutputString();
            if ((message.length() == 2) && message.equals(String.valueOf('\u0004') + String.valueOf('\u0005'))) {
                ((PortaSocketServerDouble) getPortaCOM()).writeOut(String.valueOf('\u0006'));
            }
            message = ((PortaSocketServerDouble) getPortaCOM()).removeOutputString(getMsgEnd());
            if (!message.equals("")) {//já vem filtrado pelo handshake
                parse(message);
                ((PortaSocketServerDouble) getPortaCOM()).writeOut(String.valueOf('\u0006'));
                if (this.isRX()) {
                    //Não envia outro ENQ para manter o status de RX até que um EOT seja recebido
                    aguardarProximoFrame();
                    enviarProximoFrameOut();
                }
            } else {
                if (this.isRX()) {//caso a requisição esteja 'cravada' devido ao ENQ perdido
                    //Não envia outro ENQ para manter o status de RX até que um EOT seja recebido
                    aguardarProximoFrame();
                    enviarProximoFrameOut();
                }
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
                    "AbstractASTMInterfaceamento: evento de dados recebidos");
            fireMensagemEnviada("Erro ao receber dados do equipamento: " + ex.getMessage(), 1, 5000);
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex1) {
            }
        }
    }

    public void handShakeCharReceivedInput(char c) {
        try {
            switch (c) {
                case '\u0006':
                    tratarAcknowledge(true);
                    break;
                case '\u0015':
                    tratarNegativeAck();
                    break;
                case '\u0004':
                    tratarEndOfTX();
                    enviarProximoFrame();
                    break;
                case '\u0005':
                    if (!isTX() && ((tx_list.size() <= 0) || rx_counter >= MAX_TENTATIVAS_RX)) {
                        rx_counter = 0;
                        tratarEnquiryIn();
                    } else {
                        ((PortaSocketServerDouble) getPortaCOM()).writeIn(String.valueOf('\u0015'));
                        rx_counter++;
                    }
                    break;
                default:
                    this.caracterNaoEsperado();
                    break;
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
                    "AbstractASTMInterfaceamento: evento de caracter de handshake recebido");
            fireMensagemEnviada("Erro ao estabelecer comunicação com o equipamento: " + ex.getMessage(),
                    1, 5000);
            if (tx_list.size() > 0) {
                limpaDadosRequisicao();
            }
            setIdle();
        }
    }

    public void handShakeCharReceivedOutput(char c) {
        try {
            switch (c) {
                case '\u0006':
                    tratarAcknowledge(false);
                    break;
                case '\u0015':
                    tratarNegativeAck();
                    break;
                case '\u0004':
                    tratarEndOfTX();
                    break;
                case '\u0005':
                    if (!isTX() && ((tx_list.size() <= 0) || rx_counter >= MAX_TENTATIVAS_RX)) {
                        rx_counter = 0;
                        tratarEnquiryOut();
                    } else {
                        ((PortaSocketServerDouble) getPortaCOM()).writeOut(String.valueOf('\u0015'));
                        rx_counter++;
                    }
                    break;
                default:
                    this.caracterNaoEsperado();
                    break;
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
                    "AbstractASTMInterfaceamento: evento de caracter de handshake recebido");
            fireMensagemEnviada("Erro ao estabelecer comunicação com o equipamento: " + ex.getMessage(),
                    1, 5000);
            if (tx_list.size() > 0) {
                limpaDadosRequisicao();
            }
            setIdle();
        }
    }

    protected void tratarEnquiryOut() throws Exception {
        if (isTX()) {//Estamos enviando, porém o equipamento 'acha' que recebemos o ENQ????!!!
            this.abortarParaReceber();
        } else if (isRX() == false) {//iniciou a recepção
            prepararParaReceberOut();
        } else {
            prepararParaReceberOut();
        }
    }

    protected void tratarEnquiryIn() throws Exception {
        if (isTX()) {//Estamos enviando, porém o equipamento 'acha' que recebemos o ENQ????!!!
            this.abortarParaReceber();
        } else if (isRX() == false) {//iniciou a recepção
            prepararParaReceberIn();
        } else {
            prepararParaReceberIn();
        }
    }

    protected void prepararParaReceberIn() throws Exception {
        ((PortaSocketServerDouble) getPortaCOM()).clearInputString();
        setRX(TIME_ENQUIRY);//aguarda envio dos dados enquanto o equipamento faz o handshake
        fireMensagemEnviada("Aguardando envio de dados pelo equipamento", 0, 10000);
        ((PortaSocketServerDouble) getPortaCOM()).writeIn(String.valueOf('\u0006'));
    }

    protected void prepararParaReceberOut() throws Exception {
        ((PortaSocketServerDouble) getPortaCOM()).clearStringOutput();
        setRX(TIME_ENQUIRY);//aguarda envio dos dados enquanto o equipamento faz o handshake
        fireMensagemEnviada("Aguardando envio de dados pelo equipamento", 0, 10000);
        ((PortaSocketServerDouble) getPortaCOM()).writeOut(String.valueOf('\u0006'));
    }

    @Override
    public void dataChangedInputTriplex() {
    }
}
