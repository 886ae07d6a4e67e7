package evtevex.laboratorio.interfaceamento.interfaces.miura;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.interfaces.miura.astm.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.ThreadRecebimento;
import evtevex.util.Funcoes;
import evtevex.util.MemoryList;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class InterfaceListener extends InterfaceASTMListener {

    private ThreadRecebimento threadRecebimento;

    private long tempoEnvio = 100;

    private InterfaceConfiguracao configuracao = new InterfaceConfiguracao();

    public InterfaceListener() {
        this.threadRecebimento = new ThreadRecebimento(this, 150);
        RecordParser record = new RecordParser();
        record.setInterfaceASTMListener(this);
        super.setASTMRecordParser(record);

        ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
        this.configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());

    }

    @Override
    public String getErroTraduzido(String erro) {
        return erro;
    }

    public static InterfaceConfiguracao configuracaoTempo() {
        InterfaceConfiguracao configuracao = new InterfaceConfiguracao();
        ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
        configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());
        return configuracao;
    }

    @Override
    public void dataChanged() {
        try {
            String message = getPortaCOM().getInputString();

            if (message.length() == 2) {
                if (message.equals(String.valueOf((char) 4) + String.valueOf((char) 5))) {
                    getPortaCOM().write(String.valueOf((char) 6));
                }
            }

            message = getPortaCOM().removeInputString(getMsgEnd());


            if (!message.equals("")) {

                if (message.charAt(0) == 5 && message.length() > 1 && message.charAt(message.length() - 1) == 5) {
                    this.handShakeCharReceived((char) 6);
                } else {
                    getPortaCOM().write(String.valueOf((char) 6));

                    if (this.isRX()) {
                        this.aguardarProximoFrame();
                    }

                    this.addListaRecebimento(message);
                    this.restartThreadRecebimento();
                }

            } else {
                if (this.isRX()) {
                    this.aguardarProximoFrame();
                }
            }
        } catch (final Exception ex) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    ErrorLogger.mostraMensagem(null, ex.getMessage(),
                            ex.getStackTrace(), "AbstractASTMInterfaceamento: evento " + "de dados recebidos");
                }
            });
            this.fireMensagemEnviada("Erro ao receber dados do equipamento: " + ex.getMessage(), 1, 5000);
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex1) {
            }
        }
    }

    public void addListaRecebimento(String message) {
        this.threadRecebimento.addListaRecebimento(message);
    }

    public void restartThreadRecebimento() {

        if (threadRecebimento != null && !threadRecebimento.isInterrupted() && threadRecebimento.isAlive() && !threadRecebimento.isEncerrada()) {
            return;
        }

        if (threadRecebimento != null && (!threadRecebimento.isAlive() || threadRecebimento.isEncerrada())) {
            ArrayList<String> lista = this.threadRecebimento.getListaRecebimento();
            this.threadRecebimento = new ThreadRecebimento(this);
            this.threadRecebimento.addListaRecebimentos(lista);

        }

        if (threadRecebimento != null) {
            this.threadRecebimento.start();
        }
    }

    public void setTuboPai(String rec_tuboPai) {
        this.rec_tuboPai = rec_tuboPai;
    }

    public void setCurva(boolean curva) {
        this.curva = curva;
    }

    public boolean isCurva() {
        return curva;
    }

    public void addExameFilho(String exame) {
        this.examesFilho.add(exame);
    }

    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo,
                                   String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo,
                                   String mco_codigo, String rec_codigo, String exames, String acao) {

        return enviarRequisicao(pac_nome, pac_sexo,
                pac_idade, data, hora, rackposition, prioridade, fil_codigo, int_codigo, req_codigo,
                mco_codigo, rec_codigo, exames, acao, null);

    }

    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo,
                                   String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo,
                                   String mco_codigo, String rec_codigo, String pac_exames, String acao, HashMap<String, String> mapaParametros) {
        try {
            if (tx_list == null) {
                tx_list = new MemoryList<>();
            }

            if (rx_list == null) {
                rx_list = new MemoryList<>();
            }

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
            exames = pac_exames.split(" ", 0);
            ultima_acao = acao;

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

            if (mapaParametros != null) {
                if (!Funcoes.textoVazio(mapaParametros.get("codigoApoiado")) && !mapaParametros.get("codigoApoiado").equals(codigo.toString())) {
                    codigo.setLength(0);
                    codigo.append(mapaParametros.get("codigoApoiado"));
                }
            }

            String tipoAmostra = "";
            ExameMaterial[] exa_lista;
            if (this.curva) {

                ExameMaterial[] exameFilho = BDUtil.getExameMaterialRecipiente(fil_codigo, req_codigo, rec_codigo, int_codigo);

                exa_lista = ExamesUtil.anexarCodigoMaterial(new String[]{exameFilho[0].getNomeExame()}, exameFilho[0].getCodigoMaterial());

                tipoAmostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exameFilho[0].getString(), exameFilho[0].getCodigo().toString(), int_codigo);

                if (tipoAmostra == null) {
                    tipoAmostra = "";
                }

            } else {
                exa_lista = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);
            }

            exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);

            ExameMaterial[] alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);
            Conexao.fecharStatement(st);
            alternativos = ExamesUtil.removeDuplicados(alternativos);

            String nome = short_name;
            String sobrenome = null;
            tx_list.add(getHeaderRecord());

            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o cabeçalho de envio");
            }

            String patient_id = codigo.toString();
            String laboratory_pid = null;

            java.util.Date dtNascimento = BDUtil.getDataNacimentoPaciente(fil_codigo, req_codigo);
            if (dtNascimento == null) {
                dtNascimento = new Date();
            }

            tx_list.add(getPatientRecord(1, patient_id, nome, sobrenome, pac_sexo, Funcoes.formataData("yyyyMMdd", dtNascimento)));

            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível " + " montar o registro do paciente");
            }

            exa_lista = null;

            for (int i = 0; i < alternativos.length; i++) {
                tx_list.add(getOrderRecord(i + 1,
                        codigo.toString(), alternativos[i], exa_lista, null, "R", acao, tipoAmostra));
            }

            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o registro da requisicao");
            }

            tx_list.add(getTerminationRecord("N"));
            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o rodapé de envio");
            }

            tx_list = makeFrames(tx_list);
            tx_list.resetUltimoLido();

            setTX(TIME_TX);

            tx_counter = 0;
            getPortaCOM().write(String.valueOf('\u0005'));

            return "Enviando requisição de " + pac_nome;
        } catch (Exception e) {

            ErrorLogger.mostraMensagem(null, e.getMessage(),
                    e.getStackTrace(), "AbstractASTMInterfaceamento: envio " + "de requisição");

            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(),
                        ex.getStackTrace(), "AbstractASTMInterfaceamento: exceção em envio de requisição");
            }

            return "Erro ao enviar exames: " + e.toString();
        }
    }

    @Override
    public void encerrarTransmissao() throws Exception {

        if (curva) {

            if (tx_list.getUltimoLido() == tx_list.size() - 1) {

                Statement st = Conexao.getStatement();

                if (this.exames != null) {

                    for (int i = 0; i < this.exames.length; i++) {
                        if (Funcoes.textoVazio(this.rec_tuboPai)
                                || !this.curva || this.examesFilho.isEmpty()) {

                            if (!this.examesFilho.isEmpty()) {

                                int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);

                                atualizarSituacaoExame(st,
                                        fil_codigo,
                                        req_codigo,
                                        rec_codigo,
                                        exames[i],
                                        mco_codigo,
                                        int_codigo, null,
                                        situacao < 2 ? 1 : 3);

                                BDUtil.setExmSituacaoTodosFilhos(st,
                                        fil_codigo,
                                        int_codigo,
                                        req_codigo,
                                        exames[i],
                                        mco_codigo,
                                        rec_codigo,
                                        situacao < 2 ? 1 : 3);

                            } else {

                                int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);

                                atualizarSituacaoExame(st,
                                        fil_codigo,
                                        req_codigo,
                                        rec_codigo,
                                        exames[i],
                                        mco_codigo,
                                        int_codigo,
                                        null,
                                        situacao < 2 ? 1 : 3);
                            }
                        } else {
                            for (String exame : this.examesFilho) {

                                int situacao = BDUtil.getDesmSituacao(fil_codigo, int_codigo, req_codigo, this.exames[i], mco_codigo, this.rec_tuboPai, exame, mco_codigo);

                                if (situacao >= 0) {
                                    BDUtil.setExmSituacaoFilho(
                                            st,
                                            fil_codigo,
                                            int_codigo,
                                            req_codigo,
                                            this.exames[i],
                                            mco_codigo,
                                            exame,
                                            mco_codigo,
                                            this.rec_tuboPai,
                                            situacao < 2 ? 1 : 3);
                                } else {

                                    BDExame filho[] = BDUtil.getDesmExamesFilhos(fil_codigo, int_codigo, req_codigo, this.exames[i], mco_codigo, this.rec_tuboPai, this.rec_codigo);
                                    if (filho != null) {

                                        BDUtil.setExmSituacaoFilho(
                                                st,
                                                fil_codigo,
                                                int_codigo,
                                                req_codigo,
                                                this.exames[i],
                                                mco_codigo,
                                                exame,
                                                filho[0].getMaterial(),
                                                this.rec_tuboPai,
                                                situacao < 2 ? 1 : 3);

                                    }
                                }

                            }
                            int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
                            if (BDUtil.isGrupoInteiroPendente(fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, this.rec_tuboPai)) {
                                atualizarSituacaoExame(st,
                                        fil_codigo,
                                        req_codigo,
                                        this.rec_tuboPai,
                                        exames[i],
                                        mco_codigo,
                                        int_codigo,
                                        null,
                                        situacao < 2 ? 1 : 3);

                            }

                        }
                    }

                    Conexao.arquivaSQL();

                    String acao = ultima_acao.equals("C") ? "excluido(s)" : "enviado(s)";

                    this.fireMensagemEnviada(
                            "Exame(s) " + acao + " com sucesso para " + pac_nome, 0, 10000);
                } else {
                    this.fireMensagemEnviada("Nenhum exame localizado para encerrar para "
                            + pac_nome, 0, 10000);
                }
                Conexao.fecharStatement(st);
            }
            this.curva = false;
            this.rec_tuboPai = "";
            this.examesFilho.clear();
            getPortaCOM().write(String.valueOf('\u0004'));
            getPortaCOM().clearInputString();
            interromperTimer();

            if (ultima_acao.equals("N")) {
                firePacienteEnviado(req_codigo, pac_nome, pac_sexo, req_idade, req_data, req_hora, pac_exames);
            }

            this.fireAtualizarTabela(0);
            limpaDadosRequisicao();
            setIdle();
        } else {
            super.encerrarTransmissao();
        }

    }

    @Override
    public void teste() {

        int op = JOptionPane.showOptionDialog(null, "Opção", "Tipo teste", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, new String[]{"Query", "ACK", "Resultado", "EOT"}, null);
        if (op == 0) {
            query();
        } else if (op == 1) {
            confirmacaoACK();
        } else if (op == 2) {
            resultado();
        } else if (op == 3) {
            finalizaTransmissao();
        }
    }

    protected void finalizaTransmissao() {
        handShakeCharReceived('\u0004');
    }

    protected void confirmacaoACK() {
        handShakeCharReceived('\u0006');
    }

    private void query() {

        String idAmosta = JOptionPane.showInputDialog("Informe o Id da amostra?");

        parse(equipamento.arruma("[STX]1H|\\^&|||ASI^1.0^s/n^H1P1O1R1Q1L1C1|||||My^Host^System||P|1|19930631[CR][ETX]FF[LINE]"));
        parse(equipamento.arruma("[STX]2Q|1|^" + idAmosta + "||^^^ALL||||||||O[CR][ETX]FF[LINE]"));
        parse(equipamento.arruma("[STX]3L|1|N[CR][ETX]FF[LINE]"));

        finalizaTransmissao();

    }

    private void resultado() {

        String idAmostra = JOptionPane.showInputDialog("Informe o Id da amostra?");
        String alternativo = JOptionPane.showInputDialog("Informe o alternativo do exame?");

        if (Funcoes.textoVazio(idAmostra) || Funcoes.textoVazio(alternativo)) {
            return;
        }

        parse(equipamento.arruma("[STX]0H|\\^&|||Miura||||||Laboratorio[SP]Exemplo[SP]|P|LIS2-A2|20140906103004[ETX]4F[LINE]"));
        parse(equipamento.arruma("[STX]1P|1||0101114302|||||M|W|||||||||||||||||||U|S|||||A[ETX]C3[LINE]"));
        parse(equipamento.arruma("[STX]2O|1||" + idAmostra + "|C^CR^NONE^1|R||||||N||||S||||||||||O||||||[ETX]57[LINE]"));
        parse(equipamento.arruma("[STX]3R|1|C^" + alternativo + "^NONE^1|1.246159|mg/dl|0.700000:1.200000|H||F||EXEMPLO1|||Miura[ETX]07[LINE]"));
        parse(equipamento.arruma("[STX]4C|1|I|ONO|I[ETX]19[LINE]"));
        parse(equipamento.arruma("[STX]5L|1|N[ETX]FB[LINE]"));

    }

    public String getHeaderRecord() {
        StringBuilder record = new StringBuilder("H|");
        record.append(DELIMITERS);
        record.append("||||||||||P|LIS2-A2|");

        record.append(this.getCurrentMoment()).append("|");
        record.append('\r');

        return record.toString();
    }

    public String getPatientRecord(int patient_sequence, String patient_id, String pac_nome, String pac_sobrenome, String pac_sexo, String pac_nascimento) {
        StringBuilder record = new StringBuilder("P|");

        record.append(patient_sequence).append("|");

        record.append(patient_id == null ? "" : patient_id).append("|");

        record.append(patient_id == null ? "" : patient_id).append("|");

        record.append("|");

        record.append(pac_sobrenome == null ? "" : pac_sobrenome).append(pac_nome == null ? "" : "^" + pac_nome).append("|");

        record.append("|");

        record.append(pac_nascimento == null ? "" : pac_nascimento).append("|");

        record.append(pac_sexo == null ? "" : pac_sexo);

        record.append("||||||||||||||||||||||||||A||");


        record.append('\r');

        return record.toString();
    }

    public String getOrderRecord(int order_sequence, String sample_id, ExameMaterial test_item_numbers, ExameMaterial[] test_item_names, String dilution, String priority, String action_code, String tipoAmostra) {
        StringBuilder record = new StringBuilder("O|");

        record.append(order_sequence).append("|");
        record.append(sample_id == null ? "" : sample_id).append("|");

        record.append(sample_id == null ? "" : sample_id).append("|");

        if (test_item_numbers != null) {
            String tmp = test_item_numbers.getNomeExame();
            if (tmp != null && !(tmp.matches("\\^\\d+\\^\\w+\\^\\d+"))) {
                tmp = "^" + test_item_numbers.getNomeExame() + "^NONE^1";
            }

            record.append(tmp);
        }
        record.append("|");

        record.append(priority == null ? "" : priority).append("|");

        record.append(this.getCurrentMoment());
        record.append("|||||");

        record.append("A");

        record.append("||||");

        record.append(tipoAmostra).append("|||||||||O||||||");

        record.append("|||||||||||||O||||||");

        record.append('\r');

        return record.toString();
    }

    public String getTerminationRecord(String termination_code) {
        StringBuilder record = new StringBuilder("L|1|");
        record.append(termination_code == null ? "" : termination_code).append("|");
        record.append('\r');

        return record.toString();
    }

    public String getCurrentMoment() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
    }

    @Override
    public Map<Integer, String> parseOrderTestIDField(String test_id_field) {
        try {
            StringBuilder temp = StringUtil.preencheStringOcorrencias(new StringBuilder(test_id_field), 4, '^', 0);
            Map<Integer, String> components = new HashMap<Integer, String>();
            String[] tokens = temp.toString().split("\\^", -1);
            components.put(TEST_ITEM_NUMBER, tokens[1]);

            return components;
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(),
                    ex.getStackTrace(), "AbstractASTMInterfaceamento: parse de Test ID Field (Order Frame)");
            return null;
        }
    }

    @Override
    public void handShakeCharReceived(char c) {
        try {
            switch (c) {

                case '\u0004':
                    this.tratarEndOfTX();
                    Thread.sleep(configuracao.getTempoDeAutoEnvio().longValue());
                    break;

                case '\u0005':
                    if (isTX() || (tx_list.size() > 0 && rx_counter < MAX_TENTATIVAS_RX)) {
                        getPortaCOM().write(String.valueOf('\u0015'));
                        rx_counter++;
                    } else {
                        rx_counter = 0;
                        this.tratarEnquiry();
                    }
                    break;

                case '\u0006':
                    this.tratarAcknowledge();
                    break;

                case '\u0015':
                    this.tratarNegativeAck();
                    break;

                default:
                    this.caracterNaoEsperado();
                    break;
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(),
                    ex.getStackTrace(), "AbstractASTMInterfaceamento: evento de caracter"
                            + " de handshake recebido");
            this.fireMensagemEnviada("Erro ao estabelecer comunicação com o equipamento: "
                    + ex.getMessage(), 1, 5000);

            if (tx_list.size() > 0) {
                limpaDadosRequisicao();
            }

            this.setIdle();
        }
    }

}
