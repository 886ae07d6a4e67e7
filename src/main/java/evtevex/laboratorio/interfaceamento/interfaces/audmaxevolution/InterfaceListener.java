package evtevex.laboratorio.interfaceamento.interfaces.audmaxevolution;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

public class InterfaceListener extends InterfaceASTMListener {
    private List<java.lang.String> requestsQuery = new LinkedList<java.lang.String>();
    private List<InfoExameRequisicao> listaInfoExameRequisicao = new ArrayList<InfoExameRequisicao>();
    private boolean hostQuery = false;
    private Map<java.lang.String, java.lang.String> ageUnits = new HashMap<java.lang.String, java.lang.String>();
    private ThreadRecebimento threadRecebimento = new ThreadRecebimento();

    public InterfaceListener() {
        RecordParser record = new RecordParser(this);
        record.setInterfaceASTMListener(this);
        super.setASTMRecordParser(record);
        INSTRUMENT_NAME = "Host";
        MAX_PATIENT_NAME_CHARS = 30;
        ageUnits.put("A", "Y");
        ageUnits.put("M", "M");
        ageUnits.put("D", "D");
    }

    @Override
    public String enviarRequisicao(java.lang.String pac_nome, java.lang.String pac_sexo, java.lang.String pac_idade,
            java.lang.String data, java.lang.String hora, java.lang.String rackposition,
            java.lang.String prioridade, java.lang.String fil_codigo, java.lang.String int_codigo,
            java.lang.String req_codigo, java.lang.String mco_codigo, java.lang.String rec_codigo,
            java.lang.String pac_exames, java.lang.String acao) {
        try {
            if (this.tx_list == null) {
                this.tx_list = new MemoryList<>();
            }
            if (rx_list == null) {
                rx_list = new MemoryList<>();
            }
            if (!this.hostQuery) {
                this.tx_list.clear();
                this.rx_list.clear();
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
            this.curva = false;
            this.rec_tuboPai = "";
            this.examesFilho = new LinkedList<>();

            java.lang.String sample_number = "";
            java.lang.String disk_ID = "";
            java.lang.String position_number = "";
            java.lang.String diluent = "N";
            Statement st = Conexao.getStatement();
            ExameMaterial[] alternativos = null;
            ExameMaterial[] listaCurva = null;
            Map<java.lang.String, List<ExameMaterial>> alternativosCurva = null;
            StringBuilder sample_id = new StringBuilder(fil_codigo).append(req_codigo);
            java.lang.String short_name = StringUtil.removerAcentos(pac_nome);

            if (short_name.length() > MAX_PATIENT_NAME_CHARS) {
                short_name = short_name.substring(0, MAX_PATIENT_NAME_CHARS);
            }
            fil_codigo = Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial());
            req_codigo = Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao());
            StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);
            rec_codigo = Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
            codigo.append(rec_codigo);

            ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(this.exames, mco_codigo);
            java.lang.String tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_lista[0].getString(),
                    exa_lista[0].getCodigo().toString(), int_codigo);
            List<ExameMaterial> exa_listaCurva = new ArrayList<ExameMaterial>();
            // separo os exames da curva em uma lista geral
            exa_lista = ExamesUtil.separaExamesCurva(fil_codigo, int_codigo, mco_codigo, exa_lista, exa_listaCurva);

            if (exa_lista != null) {
                exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);
                alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);
            }
            if (!exa_listaCurva.isEmpty()) {
                java.util.List<java.lang.String> exameCurva = new ArrayList<java.lang.String>();
                for (ExameMaterial exameMaterial : exa_listaCurva) {
                    exameCurva.add(exameMaterial.getNomeExame());
                }

                if (Funcoes.textoVazio(rec_tuboPai)) { // recebo o codigo de tubo pai e tipo de amostra
                    rec_tuboPai = BDUtil.getExameDesmembradoTuboPai(fil_codigo, req_codigo, rec_codigo, int_codigo,
                            exameCurva.get(0), mco_codigo);
                }
                if (Funcoes.textoVazio(tipo_amostra)) {
                    tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_listaCurva.get(0).getString(),
                            exa_listaCurva.get(0).getCodigo().toString(), int_codigo);
                }
                listaCurva = ExamesUtil.anexarCodigoMaterial(
                        exameCurva.toArray(new java.lang.String[exameCurva.size()]), mco_codigo);
                listaCurva = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo,
                        exa_listaCurva.toArray(new ExameMaterial[exa_listaCurva.size()]));
                alternativosCurva = ExamesUtil.getAlternativosCurva(fil_codigo, int_codigo, req_codigo, mco_codigo,
                        java.lang.String.valueOf(Integer.parseInt(rec_codigo)), st, exa_listaCurva, rec_tuboPai, true,
                        examesFilho);
            }
            Conexao.fecharStatement(st);
            java.lang.String nome = short_name;
            java.lang.String sobrenome = null;

            int seq = 0;

            if (alternativos != null && alternativos.length > 0) {
                for (ExameMaterial exameMaterial : alternativos) {

                    this.tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME,
                            HOST_SYSTEM_VERSION, null, INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION));
                    if (this.tx_list.size() < 0) {
                        throw new Exception("Não foi possível montar o cabeçalho de envio");
                    }
                    java.lang.String patient_id = req_codigo;
                    java.lang.String laboratory_pid = null;
                    java.lang.String dataNascimento = Funcoes
                            .formataData(BDUtil.getDataNacimentoPaciente(fil_codigo, req_codigo));
                    this.tx_list.add(getPatientRecord(1, patient_id, laboratory_pid, nome, sobrenome, pac_sexo,
                            Funcoes.calculaIdade(dataNascimento, false),
                            ageUnits.get(Funcoes.calculaAnoMes(dataNascimento))));
                    if (this.tx_list.size() < 0) {
                        throw new Exception("Não foi possível  montar o registro do paciente");
                    }
                    seq++;
                    this.tx_list.add(getOrderRecord(seq, codigo.toString(), rackposition, exameMaterial,
                            exa_lista[seq - 1], "R", acao, tipo_amostra, "O"));
                    if (this.tx_list.size() < 0) {
                        throw new Exception("Não foi possível montar o registro da requisicao");
                    }

                    this.tx_list.add(ASTMStandard.getDefaultTerminationRecord("N"));
                }
            }
            if (alternativosCurva != null && alternativosCurva.size() > 0) {
                java.lang.String cod = sample_id.toString();
                this.curva = true;
                for (java.lang.String key : alternativosCurva.keySet()) {
                    sample_id.setLength(0);
                    sample_id.append(cod);
                    java.lang.String tubo = Funcoes.preencheZero(key, ParametrosGerais.getDigitosTuboTubo());
                    this.tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME,
                            HOST_SYSTEM_VERSION, null, INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION));

                    if (this.tx_list.size() < 0) {
                        throw new Exception("Não foi possível montar o cabeçalho de envio");
                    }
                    java.lang.String patient_id = req_codigo;
                    java.lang.String laboratory_pid = null;
                    java.lang.String dataNascimento = Funcoes
                            .formataData(BDUtil.getDataNacimentoPaciente(fil_codigo, req_codigo));
                    this.tx_list.add(getPatientRecord(1, patient_id, laboratory_pid, nome, sobrenome, pac_sexo,
                            Funcoes.calculaIdade(dataNascimento, false),
                            ageUnits.get(Funcoes.calculaAnoMes(dataNascimento))));
                    if (this.tx_list.size() < 0) {
                        throw new Exception("Não foi possível  montar o registro do paciente");
                    }
                    seq++;
                    this.tx_list.add(getOrderRecord(++seq, sample_id.append(tubo).toString(), rackposition,
                            alternativosCurva.get(key).toArray(new ExameMaterial[alternativosCurva.get(key).size()]),
                            null, "R", acao, tipo_amostra, "O"));
                    if (this.tx_list.size() < 0) {
                        throw new Exception("Não foi possível montar o registro da requisicao");
                    }
                    this.tx_list.add(ASTMStandard.getDefaultTerminationRecord("N"));
                }
            }

            if (this.tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o rodapé de envio");
            }

            InfoExameRequisicao infoExame = new InfoExameRequisicao(fil_codigo, req_codigo, mco_codigo, rec_codigo,
                    pac_nome, pac_idade, pac_sexo, data, hora, pac_exames);
            infoExame.setInterface(int_codigo);
            this.listaInfoExameRequisicao.add(infoExame);

            if (!this.hostQuery) {
                this.tx_list = makeFrames(this.tx_list);
                this.tx_list.resetUltimoLido();
                this.setTX(TIME_TX);
                this.tx_counter = 0;
                // ENQ
                this.getPortaCOM().write(java.lang.String.valueOf('\u0005'));
            }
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
    public void dataChanged() {
        try {
            java.lang.String message = getPortaCOM().getInputString();
            // EOT seguido de ENQ: responde com ACK
            if (message.length() == 2 && message
                    .equals(java.lang.String.valueOf('\u0004') + '\u0005')) {
                getPortaCOM().write(java.lang.String.valueOf('\u0006'));
            }

            // Verifica se a mensagem chegou até o Tx.end (fim da transmissão do Host)
            message = getPortaCOM().removeInputString(getMsgEnd());

            if (!message.equals("")) {
                // enviar mensagem para ser processado em paralelo;
                addListaRecebimento(message);
                restartThreadRecebimento();
            } else if (isRX()) {
                aguardarProximoFrame();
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
    public void responderRequest(java.lang.String starting_range, java.lang.String ending_range,
            java.lang.String test_id) {
        try {
            java.lang.String query = starting_range;
            if (starting_range.contains("^")) {
                query = starting_range.substring(0, starting_range.indexOf("^"));
            }
            if (query.length() != (ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()
                    + ParametrosGerais.getDigitosTuboTubo())) {
                // EOT
                this.getPortaCOM().write(java.lang.String.valueOf('\u0004'));
                return;
            }
            this.requestsQuery.add(starting_range);
            this.hostQuery = true;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "CS 240: Host Query Response");
        }
    }

    @Override
    protected void tratarEndOfTX() throws Exception {
        super.tratarEndOfTX();
        if (!this.requestsQuery.isEmpty()) {
            this.responseHostQuery();
        }
    }

    @Override
    protected void encerrarTransmissao() throws Exception {

        if (this.tx_list.getUltimoLido() == this.tx_list.size() - 1) {
            Statement st = Conexao.getStatement();
            if (!this.listaInfoExameRequisicao.isEmpty()) {
                InfoExameRequisicao infoExameRequisicao;
                while (this.listaInfoExameRequisicao.size() > 0
                        && (infoExameRequisicao = this.listaInfoExameRequisicao.remove(0)) != null) {
                    java.lang.String[] exames = infoExameRequisicao.getExames().split(" ");
                    if (exames != null && exames.length > 0) {
                        for (java.lang.String exame : exames) {
                            int situacao = getExameSituacao(st, infoExameRequisicao.getFilial(),
                                    infoExameRequisicao.getMaterial(), infoExameRequisicao.getCodigo(), exame,
                                    infoExameRequisicao.getMaterial(), infoExameRequisicao.getRecipiente());
                            atualizarSituacaoExame(st, infoExameRequisicao.getFilial(), infoExameRequisicao.getCodigo(),
                                    infoExameRequisicao.getRecipiente(), exame, infoExameRequisicao.getMaterial(),
                                    infoExameRequisicao.getInterface(), null, situacao < 2 ? 1 : 3);
                        }
                        Conexao.arquivaSQL();
                        java.lang.String acao = this.ultima_acao.equals("C") ? "excluido(s)" : "enviado(s)";
                        fireMensagemEnviada("Exame(s) " + acao + " com sucesso para " + pac_nome, 0, 10000);
                    } else {
                        fireMensagemEnviada("Nenhum exame localizado para encerrar para " + pac_nome, 0, 10000);
                    }
                }
            }
            Conexao.fecharStatement(st);
        }
        interromperTimer();
        // EOT
        getPortaCOM().write(java.lang.String.valueOf('\u0004'));

        getPortaCOM().clearInputString();
        if (this.ultima_acao.equals("N")) {
            firePacienteEnviado(req_codigo, pac_nome, pac_sexo, req_idade, req_data, req_hora, pac_exames);
        }
        fireAtualizarTabela(0);
        limpaDadosRequisicao();
        this.setIdle();
        if (hostQuery) {
            hostQuery = false;
        }
    }

    public void responseHostQuery() {
        try {
            java.lang.String starting_range = "";
            while (this.requestsQuery.size() > 0
                    && !Funcoes.textoVazio(starting_range = this.requestsQuery.remove(0))) {
                java.lang.String query = starting_range;
                java.lang.String rack = "";
                if (starting_range.contains("^")) {
                    query = starting_range.substring(0, starting_range.indexOf("^"));
                    rack = String.format("^%s%s", query, starting_range.substring(starting_range.indexOf("^") + 1));
                }
                java.lang.String fil_codigo = starting_range.substring(0, ParametrosGerais.getDigitosTuboFilial());
                starting_range = starting_range.substring(ParametrosGerais.getDigitosTuboFilial());
                java.lang.String req_codigo = starting_range.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
                java.lang.String rec_codigo = starting_range.substring(ParametrosGerais.getDigitosTuboRequisicao(),
                        ParametrosGerais.getDigitosTuboTubo() + ParametrosGerais.getDigitosTuboRequisicao());
                // leio as informações da requisição que está sendo pesquisada
                java.lang.String pac_nome = null, pac_sexo = null, pac_idade = null, data = null, hora = null,
                        prioridade = null, int_codigo = null, mco_codigo = null;
                StringBuilder pac_exames = new StringBuilder("");
                java.lang.String acao = "A";
                Object[] req = this.getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, 0);
                PanelAbaAbstrata aba = equipamento.getTab(0);
                if (req != null) {
                    pac_exames.append((java.lang.String) req[aba.getColIndice("Exame")]);
                }
                if (req == null) {
                    req = this.getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, 1);
                    aba = equipamento.getTab(1);
                    if (req != null) {
                        List<Object[]> reqs = this.getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, 1);
                        for (Object[] r : reqs) {
                            pac_exames.append((java.lang.String) r[aba.getColIndice("Exame")]).append(" ");
                        }
                    }
                }
                java.lang.String situacao = null;
                if (req == null) { // exames já enviados ou com algum resultado
                    req = this.getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, 2);
                    if (req != null) {
                        aba = equipamento.getTab(2);
                        if (req != null) {
                            List<Object[]> reqs = this.getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, 2);
                            for (Object[] r : reqs) {
                                if (Integer.parseInt((java.lang.String) r[aba.getColIndice("Sit")]) > 2) {
                                    situacao = (java.lang.String) r[aba.getColIndice("Sit")];
                                    pac_exames.append((java.lang.String) r[aba.getColIndice("Exame")]).append(" ");
                                }
                            }
                        }
                    }
                }
                if (req != null) {
                    pac_nome = aba.getColIndice("Paciente") >= 0
                            ? (java.lang.String) req[aba.getColIndice("Paciente")]
                            : null;
                    pac_sexo = aba.getColIndice("S") >= 0 ? (java.lang.String) req[aba.getColIndice("S")] : null;
                    data = aba.getColIndice("Data") >= 0 ? (java.lang.String) req[aba.getColIndice("Data")] : null;
                    hora = aba.getColIndice("Hora") >= 0 ? (java.lang.String) req[aba.getColIndice("Hora")] : null;
                    int_codigo = aba.getColIndice("Interface") >= 0
                            ? (java.lang.String) req[aba.getColIndice("Interface")]
                            : null;
                    mco_codigo = aba.getColIndice("Cód. Mat.") >= 0
                            ? (java.lang.String) req[aba.getColIndice("Cód. Mat.")]
                            : null;
                    java.lang.String rec_codigoPai = aba.getColIndice("Tubo") >= 0
                            ? (java.lang.String) req[aba.getColIndice("Tubo")]
                            : null;
                    if (Funcoes.textoVazio(pac_exames.toString())) {
                        pac_exames.append(aba.getColIndice("Exame") >= 0
                                ? (java.lang.String) req[aba.getColIndice("Exame")]
                                : "");
                    }

                    java.lang.String tmp = pac_exames.toString();
                    pac_exames.setLength(0);
                    // exames de curva são substituídos pelos exames filhos desmembrados
                    for (java.lang.String exa : tmp.trim().split(" ")) {
                        if (BDUtil.isExameCurva(fil_codigo, int_codigo, exa, mco_codigo)) {
                            BDExame[] exames = BDUtil.getDesmExamesFilhos(fil_codigo, int_codigo, req_codigo, exa,
                                    mco_codigo, rec_codigoPai, rec_codigo);
                            for (BDExame bdExame : exames) {
                                pac_exames.append(bdExame.getExame()).append(" ");
                            }
                        } else {
                            pac_exames.append(exa).append(" ");
                        }
                    }
                    if (situacao == null) {
                        situacao = aba.getColIndice("Sit") >= 0 ? (java.lang.String) req[aba.getColIndice("Sit")]
                                : null;
                    }
                    enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rack, prioridade, fil_codigo,
                            int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames.toString().trim(), acao);
                }
            }
            this.tx_list = makeFrames(this.tx_list);
            this.tx_list.resetUltimoLido();
            this.setTX(TIME_TX);
            this.tx_counter = 0;
            // ENQ
            this.getPortaCOM().write(java.lang.String.valueOf('\u0005'));
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Access: Host Query Response");
        }
    }

    private java.lang.String getOrderRecord(int order_sequence, java.lang.String sample_ID,
            java.lang.String sample_number, java.lang.String disk_ID, java.lang.String position_number,
            java.lang.String diluent, ExameMaterial[] test_item_numbers, ExameMaterial[] test_item_names,
            java.lang.String priority, java.lang.String action_code, java.lang.String sample_type,
            java.lang.String report_type) {
        java.lang.String rack = String.format("%s^%s^%s^%s", sample_number, disk_ID, position_number, diluent);
        return getOrderRecord(order_sequence, sample_ID, rack, test_item_numbers, test_item_names, priority,
                action_code, sample_type, report_type);
    }

    private java.lang.String getOrderRecord(int order_sequence, java.lang.String sample_ID, java.lang.String rack,
            ExameMaterial[] test_item_numbers, ExameMaterial[] test_item_names, java.lang.String priority,
            java.lang.String action_code, java.lang.String sample_type, java.lang.String report_type) {

        StringBuilder record = new StringBuilder("O|");

        record.append(order_sequence);
        record.append("|");
        record.append(String.format("%s%s", sample_ID, rack));
        record.append("||");
        if (test_item_numbers != null && test_item_numbers[0] != null) {
            record.append("^^^");
            record.append(test_item_numbers[0].getNomeExame());
            record.append(test_item_names != null && test_item_names[0] != null
                    ? "^".concat(test_item_names[0].getNomeExame())
                    : "");
            for (int i = 1; i < test_item_numbers.length; i++) {
                if (test_item_numbers[i] != null) {
                    record.append("\\^^^");
                    record.append(test_item_numbers[i].getNomeExame());
                    record.append(test_item_names != null && test_item_names[i] != null
                            ? "^".concat(test_item_names[i].getNomeExame())
                            : "");
                }
            }
        }
        record.append("|");
        record.append(priority == null ? "" : priority);
        record.append("|");
        record.append(Funcoes.formataData("yyyyMMddHHmmss", Calendar.getInstance().getTime()));
        record.append("|||||");
        record.append(action_code == null ? "" : action_code);
        record.append("||||");
        record.append(sample_type == null ? "" : sample_type);
        record.append("||||||||||");
        record.append(report_type == null ? "" : report_type);
        record.append('\r');
        return record.toString();
    }

    private java.lang.String getOrderRecord(int order_sequence, java.lang.String sample_ID, java.lang.String rack,
            ExameMaterial test_item, ExameMaterial test_item_name, java.lang.String priority,
            java.lang.String action_code, java.lang.String sample_type, java.lang.String report_type) {

        StringBuilder record = new StringBuilder("O|");

        record.append(order_sequence);
        record.append("|");
        record.append(String.format("%s%s", sample_ID, rack));
        record.append("||");
        if (test_item != null) {
            record.append("^^^");
            record.append(test_item.getNomeExame());
            record.append(test_item_name == null ? "" : "^".concat(test_item_name.getNomeExame()));
        }
        record.append("|");
        record.append(priority == null ? "" : priority);
        record.append("|");
        record.append(Funcoes.formataData("yyyyMMddHHmmss", Calendar.getInstance().getTime()));
        record.append("|||||");
        record.append(action_code == null ? "" : action_code);
        record.append("||||");
        record.append(sample_type == null ? "" : sample_type);
        record.append("||||||||||");
        record.append(report_type == null ? "" : report_type);
        record.append('\r');
        return record.toString();
    }

    private java.lang.String getPatientRecord(int patient_sequence, java.lang.String patient_id,
            java.lang.String laboratory_pid, java.lang.String pac_nome, java.lang.String pac_sobrenome,
            java.lang.String pac_sexo, java.lang.String age, java.lang.String ageUnit) {
        StringBuilder record = new StringBuilder("P|");

        record.append(patient_sequence);
        record.append("|");
        record.append(patient_id == null ? "" : patient_id);
        record.append("|");
        record.append(laboratory_pid == null ? "" : laboratory_pid);
        record.append("||");
        record.append(pac_sobrenome == null ? "" : pac_sobrenome);
        record.append(pac_nome == null ? "" : "^" + pac_nome);
        record.append("|||");
        record.append(pac_sexo == null ? "" : pac_sexo);
        record.append("||||||");
        record.append(String.format("%s^%s", age, ageUnit));
        record.append('\r');
        return record.toString();
    }

    public void addListaRecebimento(java.lang.String message) {
        threadRecebimento.addListaRecebimento(message);
    }

    public void restartThreadRecebimento() {
        if (this.threadRecebimento == null || this.threadRecebimento.isInterrupted()
                || !this.threadRecebimento.isAlive()) {
            if (this.threadRecebimento != null && !this.threadRecebimento.isAlive()) {
                ArrayList<java.lang.String> lista = this.threadRecebimento.getListaRecebimento();
                this.threadRecebimento = new ThreadRecebimento();
                this.threadRecebimento.addListaRecebimentos(lista);
            }
            if (this.threadRecebimento != null) {
                this.threadRecebimento.start();
            }
        }
    }

    /**
     * Thread que processa em sequência as mensagens recebidas do equipamento.
     */
    class ThreadRecebimento extends Thread {
        private ArrayList<java.lang.String> listaRecebimento = new ArrayList<java.lang.String>();

        public ArrayList<java.lang.String> getListaRecebimento() {
            return listaRecebimento;
        }

        public void addListaRecebimento(java.lang.String message) {
            this.listaRecebimento.add(message);
        }

        public void addListaRecebimentos(ArrayList<java.lang.String> messages) {
            this.listaRecebimento.addAll(messages);
        }

        @Override
        public void run() {
            try {
                while (listaRecebimento.size() > 0) {
                    java.lang.String message = listaRecebimento.remove(0);
                    java.lang.String resultado = parse(message);
                    // NAK em caso de erro, senão ACK
                    getPortaCOM().write(resultado.startsWith("Erro") ? java.lang.String.valueOf('\u0015')
                            : java.lang.String.valueOf('\u0006'));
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
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void teste() {
        int op = JOptionPane.showOptionDialog(null, "Opção", "Tipo teste", JOptionPane.YES_NO_OPTION,
                JOptionPane.ERROR_MESSAGE, null, new java.lang.String[] { "Query", "ACK", "Resultado" }, null);
        if (op == 0)
            query();
        else if (op == 1)
            handShakeCharReceived('\u0006');
        else if (op == 2)
            resultado();
    }

    @Override
    public java.lang.String getErroTraduzido(java.lang.String erro) {
        return null;
    }

    private void query() {
        StringBuilder tmp = new StringBuilder();
        tmp.setLength(0);
        tmp.append("[STX]1H|\\^&|||Analyzer[SP]ID|||||Host||1|20210625100538[CR]");
        getPortaCOM().read(equipamento.arruma(tmp.toString()), equipamento.arruma(tmp.toString()).length());
        tmp.delete(0, tmp.length());
        tmp.append("[STX]2Q|1|010007662638^^1^1^N||ALL||||||||O[CR]");
        getPortaCOM().read(equipamento.arruma(tmp.toString()), equipamento.arruma(tmp.toString()).length());
        tmp.delete(0, tmp.length());
        tmp.append("[STX]3L|1|N[CR]");
        getPortaCOM().read(equipamento.arruma(tmp.toString()), equipamento.arruma(tmp.toString()).length());
        tmp.delete(0, tmp.length());
        tmp.append("[ETX]06[LINE]");
        getPortaCOM().read(equipamento.arruma(tmp.toString()), equipamento.arruma(tmp.toString()).length());
        tmp.delete(0, tmp.length());
        tmp.append("[EOT]");
        getPortaCOM().read(equipamento.arruma(tmp.toString()), equipamento.arruma(tmp.toString()).length());

    }

    private void resultado() {
        StringBuilder tmp = new StringBuilder();
        tmp.setLength(0);
        tmp.append("[STX]1H|\\^&|||CS240|||||JALIS[SP]1.0||1|20201029120641[CR][ETX]76[LINE]");
        getPortaCOM().read(equipamento.arruma(tmp.toString()), equipamento.arruma(tmp.toString()).length());

        tmp.delete(0, tmp.length());
        tmp.append("[STX]2P|1||||^TESTE[SP]LABMAX[SP]PLENNO|||F||||||24^Y[CR][ETX]92[LINE]");
        getPortaCOM().read(equipamento.arruma(tmp.toString()), equipamento.arruma(tmp.toString()).length());

        tmp.delete(0, tmp.length());
        tmp.append("[STX]3O|1|010006055204|||R|20201029114607|||||||||0||||||||||O[CR][ETX]77[LINE]");
        getPortaCOM().read(equipamento.arruma(tmp.toString()), equipamento.arruma(tmp.toString()).length());

        tmp.delete(0, tmp.length());
        tmp.append("[STX]4R|1|^^^COL|271^1|mg/dL|0^500\\^|N||F||||20201029120441[CR][ETX]98[LINE]");
        getPortaCOM().read(equipamento.arruma(tmp.toString()), equipamento.arruma(tmp.toString()).length());

        tmp.delete(0, tmp.length());
        tmp.append("[STX]5R|2|^^^HDL|49^1|mg/dL|1^150\\^|N||F||||20201029120541[CR][ETX]6A[LINE]");
        getPortaCOM().read(equipamento.arruma(tmp.toString()), equipamento.arruma(tmp.toString()).length());

        tmp.delete(0, tmp.length());
        tmp.append("[STX]6R|3|^^^LDL|194^1|mg/dL|0^200\\^|N||F||||20201029114615[CR][ETX]A1[LINE]");
        getPortaCOM().read(equipamento.arruma(tmp.toString()), equipamento.arruma(tmp.toString()).length());

        tmp.delete(0, tmp.length());
        tmp.append("[STX]7R|4|^^^ALB|4.19^1|g/dL|^\\^|N||F||||20201029115901[CR][ETX]94[LINE]");
        getPortaCOM().read(tmp.toString(), tmp.toString().length());

        tmp.delete(0, tmp.length());
        tmp.append("[STX]0R|5|^^^PROT|7.58^1|g/dL|1^14\\^|N||F||||20201029120641[CR][ETX]9D[LINE]");
        getPortaCOM().read(equipamento.arruma(tmp.toString()), equipamento.arruma(tmp.toString()).length());

        tmp.delete(0, tmp.length());
        tmp.append("[STX]1R|6|^^^GGT|70^1|U/L|0^700\\^|N||F||||20201029120321[CR][ETX]83[LINE]");
        getPortaCOM().read(equipamento.arruma(tmp.toString()), equipamento.arruma(tmp.toString()).length());

        tmp.delete(0, tmp.length());
        tmp.append("[STX]2R|7|^^^BILIT|0.37^1|mg/dL|0^200\\^|N||F||||20201029120501[CR][ETX]5A[LINE]");
        getPortaCOM().read(equipamento.arruma(tmp.toString()), equipamento.arruma(tmp.toString()).length());

        tmp.delete(0, tmp.length());
        tmp.append("[STX]3R|8|^^^BILID|0.12^1|mg/dL|0^200\\^|N||F||||20201029120441[CR][ETX]48[LINE]");
        getPortaCOM().read(equipamento.arruma(tmp.toString()), equipamento.arruma(tmp.toString()).length());

        tmp.delete(0, tmp.length());
        tmp.append("[STX]4R|9|^^^TRI|140^1|mg/dL|0^1100\\^|N||F||||20201029120621[CR][ETX]D9[LINE]");
        getPortaCOM().read(equipamento.arruma(tmp.toString()), equipamento.arruma(tmp.toString()).length());

        tmp.delete(0, tmp.length());
        tmp.append("[STX]5R|10|^^^GLI|33^1|mg/dL|0^500\\^|N||F||||20201029120601[CR][ETX]91[LINE]");
        getPortaCOM().read(equipamento.arruma(tmp.toString()), equipamento.arruma(tmp.toString()).length());

        tmp.delete(0, tmp.length());
        tmp.append("[STX]6R|11|^^^AMI|89^1|mg/dL|2.4^1700\\^|N||F||||20201029115801[CR][ETX]36[LINE]");
        getPortaCOM().read(equipamento.arruma(tmp.toString()), equipamento.arruma(tmp.toString()).length());

        tmp.delete(0, tmp.length());
        tmp.append("[STX]7R|12|^^^CREA|0.68^1|mg/dL|0^12\\^|N||F||||20201029120441[CR][ETX]0A[LINE]");
        getPortaCOM().read(equipamento.arruma(tmp.toString()), equipamento.arruma(tmp.toString()).length());

        tmp.delete(0, tmp.length());
        tmp.append("[STX]0L|1|N[CR][ETX]03[LINE]");
        getPortaCOM().read(equipamento.arruma(tmp.toString()), equipamento.arruma(tmp.toString()).length());
        handShakeCharReceived('\u0004');
    }
}
