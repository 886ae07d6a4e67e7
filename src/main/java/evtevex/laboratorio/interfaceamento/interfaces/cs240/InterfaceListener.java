package evtevex.laboratorio.interfaceamento.interfaces.cs240;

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

public class InterfaceListener extends InterfaceASTMListener {

    private List<String> requestsQuery = new LinkedList<String>();
    private List<InfoExameRequisicao> listaInfoExameRequisicao = new ArrayList<InfoExameRequisicao>();
    private boolean hostQuery = false;
    /**
     * Unidades utilizadas no campo Ageunits
     */
    private Map<String, String> ageUnits = new HashMap<String, String>();
    private ThreadRecebimento threadRecebimento = new ThreadRecebimento();

    /**
     * Construtor padrão
     */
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
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String pac_exames, String acao) {
        try {
            if (tx_list == null) {
                tx_list = new MemoryList<String>();
            }

            if (rx_list == null) {
                rx_list = new MemoryList<String>();
            }

            if (!hostQuery) {
                tx_list.clear();
                rx_list.clear();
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
            curva = false;
            rec_tuboPai = "";
            examesFilho = new LinkedList<>();

            String sample_number = "";
            String disk_ID = "";
            String position_number = "";
            String diluent = "N";

            if (!Funcoes.textoVazio(rackposition)) {
            }

            Statement st = Conexao.getStatement();


            ExameMaterial alternativos[] = null;
            ExameMaterial listaCurva[] = null;
            Map<String, List<ExameMaterial>> alternativosCurva = null;
            StringBuilder sample_id = new StringBuilder(fil_codigo).append(req_codigo);
            String short_name;
            String nome;
            String sobrenome;
            String codigo;
            String dataNascimento;

            //preencho também o short name
            short_name = StringUtil.removerAcentos(pac_nome);
            if (short_name.length() > MAX_PATIENT_NAME_CHARS) {
                short_name = short_name.substring(0, MAX_PATIENT_NAME_CHARS);
            }

            //monto o código de barras que será enviado para o equipamento
            fil_codigo = Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial());
            req_codigo = Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao());

            codigo = new StringBuilder(fil_codigo).append(req_codigo).toString();

            rec_codigo = Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());

            codigo = new StringBuilder(codigo).append(rec_codigo).toString();

            ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(this.exames, mco_codigo);

            String tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_lista[0].getString(), exa_lista[0].getCodigo().toString(), int_codigo);

            List<ExameMaterial> exa_listaCurva = new ArrayList<ExameMaterial>();
            exa_lista = ExamesUtil.separaExamesCurva(fil_codigo, int_codigo, mco_codigo, exa_lista, exa_listaCurva);

            if (exa_lista != null) {
                exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);
                alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);
            }

            if (!exa_listaCurva.isEmpty()) {
                List<String> exameCurva = new ArrayList<String>();
                for (ExameMaterial exameMaterial : exa_listaCurva) {
                    exameCurva.add(exameMaterial.getNomeExame());
                }

                if (Funcoes.textoVazio(rec_tuboPai)) {
                    rec_tuboPai = BDUtil.getExameDesmembradoTuboPai(fil_codigo, req_codigo, rec_codigo, int_codigo, exameCurva.get(0), mco_codigo);
                }
                if (Funcoes.textoVazio(tipo_amostra)) {
                    tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_listaCurva.get(0).getString(), exa_listaCurva.get(0).getCodigo().toString(), int_codigo);
                }

                listaCurva = ExamesUtil.anexarCodigoMaterial(exameCurva.toArray(new String[exameCurva.size()]), mco_codigo);
                listaCurva = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_listaCurva.toArray(new ExameMaterial[exa_listaCurva.size()]));
                alternativosCurva = ExamesUtil.getAlternativosCurva(fil_codigo, int_codigo, req_codigo, mco_codigo, String.valueOf(Integer.parseInt(rec_codigo)), st, exa_listaCurva, rec_tuboPai, true, examesFilho);
            }
            Conexao.fecharStatement(st);

            sobrenome = null;
            nome = short_name;
            int seq = 0;

            if (alternativos != null && alternativos.length > 0) {
                for (ExameMaterial exameMaterial : alternativos) {
                    tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION, null, INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION));
                    if (tx_list.size() < 0) {
                        throw new Exception("Não foi possível montar o cabeçalho de envio");
                    }

                    String patient_id = req_codigo;
                    String laboratory_pid = null;

                    dataNascimento = Funcoes.formataData(BDUtil.getDataNacimentoPaciente(fil_codigo, req_codigo));
                    tx_list.add(getPatientRecord(1, patient_id, laboratory_pid, nome, sobrenome, pac_sexo, Funcoes.calculaIdade(dataNascimento, false), ageUnits.get(Funcoes.calculaAnoMes(dataNascimento))));
                    if (tx_list.size() < 0) {
                        throw new Exception("Não foi possível  montar o registro do paciente");
                    }

                    seq++;
                    //FIXME-prioridade verificar prioridade
                    //FIXME-acao_requisicao verificar ação

                    tx_list.add(getOrderRecord(seq, codigo.toString(), rackposition, exameMaterial, exa_lista[seq - 1], "R", acao, tipo_amostra, "O"));
                    if (tx_list.size() < 0) {
                        throw new Exception("Não foi possível montar o registro da requisicao");
                    }
                    tx_list.add(ASTMStandard.getDefaultTerminationRecord("N"));
                }

            }

            if (alternativosCurva != null && alternativosCurva.size() > 0) {
                String cod = sample_id.toString();
                curva = true;
                for (String key : alternativosCurva.keySet()) {
                    sample_id.setLength(0);
                    sample_id.append(cod);
                    String tubo = Funcoes.preencheZero(key, ParametrosGerais.getDigitosTuboTubo());
                    tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION, null, INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION));
                    if (tx_list.size() < 0) {
                        throw new Exception("Não foi possível montar o cabeçalho de envio");
                    }

                    String patient_id = req_codigo;
                    String laboratory_pid = null;

                    dataNascimento = Funcoes.formataData(BDUtil.getDataNacimentoPaciente(fil_codigo, req_codigo));
                    tx_list.add(getPatientRecord(1, patient_id, laboratory_pid, nome, sobrenome, pac_sexo, Funcoes.calculaIdade(dataNascimento, false), ageUnits.get(Funcoes.calculaAnoMes(dataNascimento))));
                    if (tx_list.size() < 0) {
                        throw new Exception("Não foi possível  montar o registro do paciente");
                    }

                    seq++;
                    tx_list.add(getOrderRecord(++seq, sample_id.append(tubo).toString(), rackposition, alternativosCurva.get(key).toArray(new ExameMaterial[alternativosCurva.get(key).size()]), null, "R", acao, tipo_amostra, "O"));
                    if (tx_list.size() < 0) {
                        throw new Exception("Não foi possível montar o registro da requisicao");
                    }
                    tx_list.add(ASTMStandard.getDefaultTerminationRecord("N"));
                }
            }

            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o rodapé de envio");
            }

            InfoExameRequisicao infoExame = new InfoExameRequisicao(fil_codigo, req_codigo, mco_codigo, rec_codigo, pac_nome, pac_idade, pac_sexo, data, hora, pac_exames);
            infoExame.setInterface(int_codigo);

            listaInfoExameRequisicao.add(infoExame);
            if (!hostQuery) {

                tx_list = makeFrames(tx_list);
                tx_list.resetUltimoLido();

                //Tentar iniciar o envio das mensagens do equipamento
                setTX(TIME_TX);
                tx_counter = 0;

                getPortaCOM().write(String.valueOf('\u0005'));
            }


            return "Enviando requisição de " + pac_nome;
        } catch (Exception e) {
            //desfaz as possíveis alterações realizadas no banco de dados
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
    public void dataChanged() {
        try {
            String message = "";

            message = getPortaCOM().getInputString();
            if (message.length() == 2 && message.equals(String.valueOf('\u0004') + String.valueOf('\u0005'))) {
                getPortaCOM().write(String.valueOf('\u0006'));
            }

            message = getPortaCOM().removeInputString(getMsgEnd());
            if (!message.equals("")) {
                addListaRecebimento(message);
                restartThreadRecebimento();
            } else if (isRX()) {
                aguardarProximoFrame();
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: evento de dados recebidos");
            fireMensagemEnviada("Erro ao receber dados do equipamento: " + ex.getMessage(), 1, 5000);
            try {
                Conexao.anulaSQL();
            } catch (SQLException e) {
            }
        }
    }

    @Override
    public void responderRequest(String starting_range, String ending_range, String test_id) {
        try {
            String query = starting_range;
            if (starting_range.contains("^")) {
                query = starting_range.substring(0, starting_range.indexOf("^"));
            }

            if (query.length() != ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo()) {
                getPortaCOM().write(String.valueOf('\u0004'));
                return;
            }

            requestsQuery.add(starting_range);
            hostQuery = true;

        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "CS 240: Host Query Response");
        }
    }

    @Override
    protected void tratarEndOfTX() throws Exception {
        super.tratarEndOfTX();

        if (!requestsQuery.isEmpty()) {
            responseHostQuery();
        }
    }

    @Override
    protected void encerrarTransmissao() throws Exception {
        //verificar se o último frame foi o que acusou o fim da transmissão
        if (tx_list.getUltimoLido() == tx_list.size() - 1) {
            Statement st = Conexao.getStatement();
            if (!listaInfoExameRequisicao.isEmpty()) {
                //varrer todos os itens da lista para que possa atualizar a situação dos exames.
                InfoExameRequisicao infoExameRequisicao;
                while (listaInfoExameRequisicao.size() > 0 && (infoExameRequisicao = listaInfoExameRequisicao.remove(0)) != null) {
                    String[] exames = infoExameRequisicao.getExames().split(" ");
                    if (exames != null && exames.length > 0) {
                        for (String exame : exames) {
                            //verificando se o exame não pode ser excluído
                            int situacao;
                            situacao = getExameSituacao(st, infoExameRequisicao.getFilial(), infoExameRequisicao.getMaterial(), infoExameRequisicao.getCodigo(), exame, infoExameRequisicao.getMaterial(), infoExameRequisicao.getRecipiente());
                            atualizarSituacaoExame(st, infoExameRequisicao.getFilial(), infoExameRequisicao.getCodigo(), infoExameRequisicao.getRecipiente(), exame, infoExameRequisicao.getMaterial(), infoExameRequisicao.getInterface(), null, situacao < 2 ? 1 : 3);
                        }
                        //a requisição foi atualizada, portanto posso confirmar a alteração
                        Conexao.arquivaSQL();

                        String acao = ultima_acao.equals("C") ? "excluido(s)" : "enviado(s)";
                        fireMensagemEnviada("Exame(s) " + acao + " com sucesso para " + pac_nome, 0, 10000);
                    } else {
                        fireMensagemEnviada("Nenhum exame localizado para encerrar para " + pac_nome, 0, 10000);
                    }
                }
            }
            Conexao.fecharStatement(st);
        }

        interromperTimer();
        getPortaCOM().write(String.valueOf('\u0004'));
        getPortaCOM().clearInputString();

        //dispara o evento de envio da requisição
        if (ultima_acao.equals("N")) {
            firePacienteEnviado(req_codigo, pac_nome, pac_sexo, req_idade, req_data, req_hora, pac_exames);
        }
        fireAtualizarTabela(0);
        limpaDadosRequisicao();
        setIdle();
        if (hostQuery) {
            hostQuery = false;
        }
    }

    /**
     * Necessário enviar a resposta da requisição dos códigos recebidos do
     * equipamento através da lista requestsQuery
     */
    public void responseHostQuery() {
        try {
            String starting_range = "";
            while (requestsQuery.size() > 0 && !Funcoes.textoVazio(starting_range = requestsQuery.remove(0))) {
                Object req[] = null;
                PanelAbaAbstrata aba;
                String query = starting_range;
                String rack = "";
                if (starting_range.contains("^")) {
                    query = starting_range.substring(0, starting_range.indexOf("^"));
                    rack = String.format("^%s%s", query, starting_range.substring(starting_range.indexOf("^") + 1));
                }
                String fil_codigo = starting_range.substring(0, ParametrosGerais.getDigitosTuboFilial());
                starting_range = starting_range.substring(ParametrosGerais.getDigitosTuboFilial());
                String req_codigo = starting_range.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
                String rec_codigo = starting_range.substring(ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.getDigitosTuboTubo() + ParametrosGerais.getDigitosTuboRequisicao());
                String pac_nome = null, pac_sexo = null, pac_idade = null, data = null, hora = null, prioridade = null, int_codigo = null, mco_codigo = null;
                StringBuilder pac_exames = new StringBuilder("");
                String acao = "A";

                req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_NAOENVIADOS);
                aba = equipamento.getTab(0);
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
                                if (Integer.parseInt((String) r[aba.getColIndice("Sit")]) > 2) {
                                    situacao = (String) r[aba.getColIndice("Sit")];
                                    pac_exames.append((String) r[aba.getColIndice("Exame")]).append(" ");
                                }
                            }
                        }
                    }
                }

                if (req != null) {
                    pac_nome = aba.getColIndice("Paciente") >= 0 ? (String) req[aba.getColIndice("Paciente")] : null;
                    pac_sexo = aba.getColIndice("S") >= 0 ? (String) req[aba.getColIndice("S")] : null;
                    data = aba.getColIndice("Data") >= 0 ? (String) req[aba.getColIndice("Data")] : null;
                    hora = aba.getColIndice("Hora") >= 0 ? (String) req[aba.getColIndice("Hora")] : null;
                    int_codigo = aba.getColIndice("Interface") >= 0 ? (String) req[aba.getColIndice("Interface")] : null;
                    mco_codigo = aba.getColIndice("Cód. Mat.") >= 0 ? (String) req[aba.getColIndice("Cód. Mat.")] : null;
                    String rec_codigoPai = aba.getColIndice("Tubo") >= 0 ? (String) req[aba.getColIndice("Tubo")] : null;

                    if (Funcoes.textoVazio(pac_exames.toString())) {
                        pac_exames.append(aba.getColIndice("Exame") >= 0 ? (String) req[aba.getColIndice("Exame")] : "");
                    }

                    String tmp = pac_exames.toString();
                    pac_exames.setLength(0);
                    for (String exa : tmp.trim().split(" ")) {
                        if (BDUtil.isExameCurva(fil_codigo, int_codigo, exa, mco_codigo)) {
                            BDExame[] t = BDUtil.getDesmExamesFilhos(fil_codigo, int_codigo, req_codigo, exa, mco_codigo, rec_codigoPai, rec_codigo);
                            for (BDExame bdExame : t) {
                                pac_exames.append(bdExame.getExame()).append(" ");
                            }
                        } else {
                            pac_exames.append(exa).append(" ");
                        }
                    }

                    if (situacao == null) {
                        situacao = aba.getColIndice("Sit") >= 0 ? (String) req[aba.getColIndice("Sit")] : null;
                    }

                    enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rack, prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames.toString().trim(), acao);
                }
            }

            //Tentar iniciar o envio das mensagens do equipamento
            tx_list = makeFrames(tx_list);
            tx_list.resetUltimoLido();

            setTX(TIME_TX);
            tx_counter = 0;

            getPortaCOM().write(String.valueOf('\u0005'));

        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Access: Host Query Response");
        }
    }

    /**
     * Criar um registro do tipo Order Record, montando o rack a partir de
     * sample_number, disk_ID, position_number e diluent.
     *
     * @param order_sequence Ordem do registro.
     * @param sample_ID Identificação da amostra
     * @param test_item_numbers Objetos do tipo ExameMaterial representando os
     * exames.
     * @param test_item_names Objetos do tipo ExameMaterial representando os
     * nomes complementares dos exames.
     * @param priority Prioridade.
     * @param action_code Código da ação.
     * @param sample_type Tipo de amostra.
     * @param report_type Tipo de relatório.
     * @return Registro do tipo O.
     */
    private String getOrderRecord(int order_sequence, String sample_ID, String sample_number, String disk_ID, String position_number, String diluent, ExameMaterial[] test_item_numbers, ExameMaterial[] test_item_names, String priority, String action_code, String sample_type, String report_type) {
        String rack = String.format("%s^%s^%s^%s", sample_number, disk_ID, position_number, diluent);
        return getOrderRecord(order_sequence, sample_ID, rack, test_item_numbers, test_item_names, priority, action_code, sample_type, report_type);
    }

    private String getOrderRecord(int order_sequence, String sample_ID, String rack, ExameMaterial[] test_item_numbers, ExameMaterial[] test_item_names, String priority, String action_code, String sample_type, String report_type) {

        StringBuilder record = new StringBuilder("O|");

        record.append(order_sequence);
        record.append('|');

        record.append(String.format("%s%s", sample_ID, rack));
        record.append("||");

        if (test_item_numbers != null && test_item_numbers[0] != null) {
            record.append("^^^");
            record.append(test_item_numbers[0].getNomeExame());
            record.append(test_item_names != null && test_item_names[0] != null ? "^" + test_item_names[0].getNomeExame() : "");
            for (int i = 1; i < test_item_numbers.length; i++) {
                if (test_item_numbers[i] != null) {
                    record.append("\\^^^");
                    record.append(test_item_numbers[i].getNomeExame());
                    record.append(test_item_names != null && test_item_names[i] != null ? "^" + test_item_names[i].getNomeExame() : "");
                }
            }
        }

        record.append('|');
        record.append(priority == null ? "" : priority);

        record.append('|');
        record.append(Funcoes.formataData("yyyyMMddHHmmss", Calendar.getInstance().getTime()));

        record.append('|');
        record.append('|');
        record.append('|');
        record.append('|');
        record.append('|');
        record.append(action_code == null ? "" : action_code);

        record.append('|');
        record.append('|');
        record.append('|');
        record.append('|');
        record.append(sample_type == null ? "" : sample_type);

        for (int i = 0; i < 10; i++) {
            record.append('|');
        }

        record.append(report_type == null ? "" : report_type);
        record.append('\r');
        return record.toString();
    }

    private String getOrderRecord(int order_sequence, String sample_ID, String rack, ExameMaterial test_item, ExameMaterial test_item_name, String priority, String action_code, String sample_type, String report_type) {

        StringBuilder record = new StringBuilder("O|");

        record.append(order_sequence);
        record.append('|');

        record.append(String.format("%s%s", sample_ID, rack));
        record.append("||");

        if (test_item != null) {
            record.append("^^^");
            record.append(test_item.getNomeExame());
            record.append(test_item_name == null ? "" : "^" + test_item_name.getNomeExame());

        }

        record.append('|');
        record.append(priority == null ? "" : priority);

        record.append('|');
        record.append(Funcoes.formataData("yyyyMMddHHmmss", Calendar.getInstance().getTime()));

        record.append('|');
        record.append('|');
        record.append('|');
        record.append('|');
        record.append('|');
        record.append(action_code == null ? "" : action_code);

        record.append('|');
        record.append('|');
        record.append('|');
        record.append('|');
        record.append(sample_type == null ? "" : sample_type);

        for (int i = 0; i < 10; i++) {
            record.append('|');
        }

        record.append(report_type == null ? "" : report_type);
        record.append('\r');
        return record.toString();
    }

    /**
     * Este método cria um registro padrão patient record, ou seja, as
     * informações do registro do paciente que será enviado para o protocolo
     *
     * @param patient_sequence Ordem do registro.
     * @param patient_id Identificação do paciente.
     * @param laboratory_pid Identificação do paciente dentro do laboratório.
     * @param pac_nome String primeiro nome ou primeiro nome do meio -
     * conferir
     * @param pac_sobrenome String sobrenome
     * @param pac_sexo Sexo do paciente.
     * @param age Idade do paciente.
     * @param ageUnit unidade utilizada para a idade (Y, M, D).
     * @return Registro do tipo P.
     */
    private String getPatientRecord(int patient_sequence, String patient_id, String laboratory_pid, String pac_nome, String pac_sobrenome, String pac_sexo, String age, String ageUnit) {
        StringBuilder record = new StringBuilder("P|");


        record.append(patient_sequence);

        record.append('|');
        record.append(patient_id == null ? "" : patient_id);

        record.append('|');
        record.append(laboratory_pid == null ? "" : laboratory_pid);

        record.append("||");
        //conferir primeiro e segundo nome
        record.append(pac_sobrenome == null ? "" : pac_sobrenome);
        record.append(pac_nome == null ? "" : "^" + pac_nome);

        record.append("|||");
        //conferir sexo
        record.append(pac_sexo == null ? "" : pac_sexo);

        for (int i = 0; i < 6; i++) {
            record.append('|');
        }

        //conferir idade e ageUnits
        String idade = String.format("%s^%s", age, ageUnit);
        record.append(idade);

        record.append('\r');
        return record.toString();
    }

    public synchronized void addListaRecebimento(String message) {
        threadRecebimento.addListaRecebimento(message);
    }

    public synchronized void restartThreadRecebimento() {
        if (threadRecebimento == null || threadRecebimento.isInterrupted() || !threadRecebimento.isAlive() || threadRecebimento.encerrada) {

            if (threadRecebimento != null && (!threadRecebimento.isAlive() || threadRecebimento.encerrada)) {
                ArrayList<String> lista = threadRecebimento.getListaRecebimento();
                threadRecebimento = new InterfaceListener.ThreadRecebimento();
                threadRecebimento.addListaRecebimentos(lista);
            }

            if (threadRecebimento != null) {
                threadRecebimento.start();
            }
        }
    }

    class ThreadRecebimento extends Thread {

        private ArrayList<String> listaRecebimento = new ArrayList<String>();
        private boolean encerrada = false;

        private String proximaMensagem() {
            synchronized (InterfaceListener.this) {
                if (listaRecebimento.isEmpty()) {
                    encerrada = true;
                    return null;
                }
                return listaRecebimento.remove(0);
            }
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
                String message;
                while ((message = proximaMensagem()) != null) {
                    String resultado = parse(message);

                    getPortaCOM().write(resultado.startsWith("Erro") ? String.valueOf('\u0015') : String.valueOf('\u0006'));
                    if (isRX()) {
                        aguardarProximoFrame();
                    }

                    if (resultado != null) {
                        fireMensagemEnviada(resultado, 0, 10000);
                    }
                    sleep(450);
                }
                fireAtualizarTabela();
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    @Override
    public void teste() {
        parse(equipamento.arruma("[STX]1H|\\^&|||Dirui[SP]CS-400|||||HOST||1|20121219151611[CR][ETX]DD[LINE]"));
        parse(equipamento.arruma("[STX]2Q|1|010005486628^^1^28^N||ALL||||||||O[CR][ETX]74[LINE]"));
        parse(equipamento.arruma("[STX]3Q|1|010005486629^^1^28^N||ALL||||||||O[CR][ETX]74[LINE]"));
        parse(equipamento.arruma("[STX]4L|1|N[CR][ETX]0A[CR][LF]"));
        handShakeCharReceived('\u0004');
        for (int i = 0; i < 10; i++) {
            handShakeCharReceived('\u0006');
        }
    }

    @Override
    public String getErroTraduzido(String erro) {

        return null;

    }
}
