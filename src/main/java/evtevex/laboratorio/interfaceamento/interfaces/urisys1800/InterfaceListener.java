package evtevex.laboratorio.interfaceamento.interfaces.urisys1800;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.util.Funcoes;
import evtevex.util.MemoryList;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class InterfaceListener extends InterfaceASTMListener {

    private boolean hostQuery = false;
    private List<InfoExameRequisicao> examesEnviados = new ArrayList<InfoExameRequisicao>();
    private static final String EXAME = "URI";
    
    private InterfaceConfiguracao configuracao;

    public InterfaceListener() {

        ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
        configuracao = new InterfaceConfiguracao();
        configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());
        
        RecordParser record = new RecordParser(this, configuracao.getEnviarMontandoRack(), configuracao.isImportarResultadoQualitativo());
        record.setInterfaceASTMListener(this);
        super.setASTMRecordParser(record);
    }

    public boolean enviarMontandoRack() {
        return configuracao.getEnviarMontandoRack();
    }

    public int getQtdeExamesTotalRack() {
        String qtde = configuracao.getQtdeExamesTotalRack();

        if (!Funcoes.textoVazio(qtde) && Funcoes.isNumeric(qtde)) {
            return Integer.parseInt(qtde);
        }

        return 50;
    }

    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition,
            String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String pac_exames, String acao) {
        try {

            if (tx_list == null) {
                tx_list = new MemoryList<String>();
            }

            if (rx_list == null) {
                rx_list = new MemoryList<String>();
            }

            if (Funcoes.textoVazio(rackposition) && enviarMontandoRack()) {
                fireExcecaoEncontrada("Necessário montar rack para enviar para o equipamento");
                return "Necessário montar rack para enviar para o equipamento";
            } else if (Funcoes.textoVazio(rackposition) && !enviarMontandoRack()) {
                rackposition = "^^^^SAMPLE";
            } else {
                rackposition = String.format("^%s^^SAMPLE", rackposition);
            }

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

            if (enviarMontandoRack()) {
                tx_list.clear();
                rx_list.clear();

                // message header
                tx_list.add(getHeaderRecord(DELIMITERS, HOST_NAME, HOST_SYSTEM_VERSION));
                if (tx_list.size() < 0) {
                    throw new Exception("Não foi possível montar o cabeçalho de envio");
                }

                // patient
                tx_list.add("P|1" + '\r');
                if (tx_list.size() < 0) {
                    throw new Exception("Não foi possível montar o registro do paciente");
                }
            }

            String short_name = StringUtil.removerAcentos(pac_nome);
            if (short_name.length() > MAX_PATIENT_NAME_CHARS) {
                short_name = short_name.substring(0, MAX_PATIENT_NAME_CHARS);
            }

            fil_codigo = Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial());
            req_codigo = Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao());

            StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);

            rec_codigo = Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());

            codigo.append(rec_codigo);

            tx_list.add(getOrderRecord(codigo.toString(), rackposition, "R", "X"));

            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o registro da requisicao");
            }

            if (enviarMontandoRack()) {
                // message terminator
                tx_list.add(ASTMStandard.getDefaultTerminationRecord("N"));
                if (tx_list.size() < 0) {
                    throw new Exception("Não foi possível montar o rodapé de envio");
                }

                tx_list = makeFrames(tx_list);

                tx_list.resetUltimoLido();

                //Dispara o timer para inicio da transmissão
                setTX(TIME_TX);
                tx_counter = 0;
            }

            InfoExameRequisicao infoexame = new InfoExameRequisicao(fil_codigo, req_codigo, mco_codigo, rec_codigo, pac_nome, pac_idade, pac_sexo, data, hora, pac_exames);
            infoexame.setInterface(int_codigo);
            infoexame.setCurva(false);
            infoexame.setTuboPai(rec_codigo);

            examesEnviados.add(infoexame);

            if (enviarMontandoRack()) {
                // send an "enquiry character" to start communication
                getPortaCOM().write(String.valueOf('\u0005'));
            }

            return new StringBuilder("Enviando requisição de ").append(pac_nome).toString();

        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AbstractASTMInterfaceamento: envio de requisição");

            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: exceção em envio de requisição");
            }

            return new StringBuilder("Erro ao enviar exames: ").append(e.toString()).toString();
        }
    }

    @Override
    protected void tratarEndOfTX() throws Exception {
        super.tratarEndOfTX();
        if (hostQuery) {
            responseHostQuery();
        }
    }

    @Override
    protected void encerrarTransmissao() throws Exception {

        while (!examesEnviados.isEmpty()) {
            encerrarTransmissao(examesEnviados.remove(0));
        }

        interromperTimer();

        getPortaCOM().write(String.valueOf('\u0004'));
        getPortaCOM().clearInputString();

        limpaDadosRequisicao();

        fireAtualizarTabela(0);

        setIdle();

        if (hostQuery) {
            hostQuery = false;
        }
    }

    private void encerrarTransmissao(InfoExameRequisicao infoExame) throws Exception {
        if (tx_list.getUltimoLido() == (tx_list.size() - 1)) {

            Statement st = Conexao.getStatement();

            if (infoExame != null) {

                String[] exames = infoExame.getExames().split(" ");

                String fil_codigo = infoExame.getFilial();
                String int_codigo = infoExame.getInterface();
                String req_codigo = infoExame.getCodigo();
                String mco_codigo = infoExame.getMaterial();
                infoExame.getTuboPai();
                String rec_codigo = infoExame.getRecipiente();

                int situacao;
                for (int i = 0; i < exames.length; i++) {
                    situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
                    atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo, int_codigo, null, ((situacao < 2) ? 1 : 3));
                }

                Conexao.arquivaSQL();

                String acao = (ultima_acao.equals("C") ? "excluido(s)" : "enviado(s)");

                fireMensagemEnviada("Exame(s) " + acao + " com sucesso para " + pac_nome, 0, 10000);

            } else {
                fireMensagemEnviada("Nenhum exame localizado para encerrar para " + pac_nome, 0, 10000);
            }
            Conexao.fecharStatement(st);
        }
        if (ultima_acao.equals("N")) {
            firePacienteEnviado(infoExame.getCodigo(), infoExame.getNome(), infoExame.getSexo(), infoExame.getIdade(), infoExame.getData(), infoExame.getHora(), infoExame.getExames());
        }
    }

    public void responseHostQuery() {

        examesEnviados.clear();

        PanelAbaAbstrata aba = equipamento.getTab(0);

        try {
            tx_list.clear();
            rx_list.clear();

            tx_list.add(getHeaderRecord(DELIMITERS, HOST_NAME, HOST_SYSTEM_VERSION));
            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o cabeçalho de envio");
            }

            for (int i = 0; i < aba.getRowCount(); i++) {
                aba.transmiteExames(i);
            }

            tx_list.add(ASTMStandard.getDefaultTerminationRecord("N"));
            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o rodapé de envio");
            }

            tx_list = makeFrames(tx_list);

            tx_list.resetUltimoLido();

            //Dispara o timer para inicio da transmissão
            setTX(TIME_TX);
            tx_counter = 0;

            // send an "enquiry character" to start communication
            getPortaCOM().write(String.valueOf('\u0005'));

        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());

            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            }
        }

        hostQuery = false;
    }

    @Override
    public String getErroTraduzido(String erro) {
        return null;
    }

    @Override
    public void responderRequest(String starting_range, String ending_range, String test_id) {
        hostQuery = true;
    }

    private String getHeaderRecord(String delimiters, String sender_id_name, String sender_id_system) {

        StringBuilder record = new StringBuilder("H|");

        record.append(delimiters == null ? "" : delimiters);// delimiters -- 1
        record.append("||"); // blank
        record.append("|"); // blank
        record.append(sender_id_name == null ? "" : sender_id_name);//sender ID name -- 4
        record.append(sender_id_system == null ? "" : "^" + sender_id_system);// sender ID system --5
        record.append("||||"); // blank,blank,blank,blank
        record.append("|"); // blank
        record.append("||P|").append('\r'); // blank,blank,processing ID: P
        
        return record.toString();
    }

    private String getOrderRecord(String sample_id, String InstrumentSpecimenID, String priority, String action_code) {

        StringBuilder record = new StringBuilder("O|");

        record.append("1|"); // sequence number -- 1
        record.append(sample_id == null ? "" : sample_id); //sample ID -- 2
        record.append("|").append(InstrumentSpecimenID).append("|");

        record.append("|"); // -- blank

        record.append(priority == null ? "" : priority); //5
        record.append("||||||"); //6,7,8,9,10
        record.append(action_code == null ? "" : action_code); //11
        record.append("|||"); //blank,blank
        record.append(ASTMStandard.getCurrentMoment()).append('\r');
        return record.toString();
    }

    @Override
    public void teste() {
        String linha = "[STX]3O|1|1005088611|50^^^^SAMPLE||R||||||X|||20220713155032[CR][ETX]F5[LINE]\n"
                + "[STX]4R|1|1^SG|1.020^1.020|||||||supervisor[CR][ETX]6A[LINE]\n"
                + "[STX]5C|1|I|C|I[CR][ETX]7E[LINE]\n"
                + "[STX]6R|2|2^pH|5^5|||||||supervisor[CR][ETX]14[LINE]\n"
                + "[STX]7C|2|I|C|I[CR][ETX]81[LINE]\n"
                + "[STX]0R|3|3^LEU|100^2+|/ul||||||supervisor[CR][ETX]D2[LINE]\n"
                + "[STX]1C|3|I|C|I[CR][ETX]7C[LINE]\n"
                + "[STX]2R|4|4^NIT|neg^neg|||||||supervisor[CR][ETX]51[LINE]\n"
                + "[STX]3C|4|I|C|I[CR][ETX]7F[LINE]\n"
                + "[STX]4R|5|5^PRO|neg^neg|||||||supervisor[CR][ETX]5B[LINE]\n"
                + "[STX]5C|5|I|C|I[CR][ETX]82[LINE]\n"
                + "[STX]6R|6|6^GLU|norm^neg|||||||supervisor[CR][ETX]D8[LINE]\n"
                + "[STX]7C|6|I|C|I[CR][ETX]85[LINE]\n"
                + "[STX]0R|7|7^KET|15^2+|mg/dl||||||supervisor[CR][ETX]70[LINE]\n"
                + "[STX]1C|7|I|C|I[CR][ETX]80[LINE]\n"
                + "[STX]2R|8|8^UBG|norm^neg|||||||supervisor[CR][ETX]CE[LINE]\n"
                + "[STX]3C|8|I|C|I[CR][ETX]83[LINE]\n"
                + "[STX]4R|9|9^BIL|neg^neg|||||||supervisor[CR][ETX]49[LINE]\n"
                + "[STX]5C|9|I|C|I[CR][ETX]86[LINE]\n"
                + "[STX]6R|10|10^ERY|neg^neg|||||||supervisor[CR][ETX]B4[LINE]\n"
                + "[STX]7C|10|I|C|I[CR][ETX]B0[LINE]\n"
                + "[STX]0R|11|11^COL|amber|||||||supervisor[CR][ETX]D3[LINE]\n"
                + "[STX]1C|11|I|C|I[CR][ETX]AB[LINE]\n"
                + "[STX]2R|12|12^CLA||||||||supervisor[CR][ETX]C2[LINE]\n"
                + "[STX]3M|1|RC|52640916|20250930|54510901|20220831|||[CR][ETX]13[LINE]\n"
                + "[STX]4L|1|N[CR][ETX]07[LINE]\n"
                + "[EOT]\n";

        String[] linhas = linha.split("\n");

        String mensagem = "Enviar a linha: ";
        int contador = 0;

        for (String s : linhas) {
            mensagem = mensagem + String.valueOf(contador++) + ") " + s + "\n";
        }

        String op = JOptionPane.showInputDialog(mensagem);

        if (!Funcoes.textoVazio(op) && Funcoes.isNumeric(op)) {
            parse(equipamento.arruma(linhas[Integer.parseInt(op)]));
        }
    }
}
