package evtevex.laboratorio.interfaceamento.interfaces.labmax560;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.TestesInterface;
import evtevex.laboratorio.interfaceamento.util.ThreadRecebimento;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.Funcoes;
import evtevex.util.MemoryList;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class InterfaceListener extends InterfaceASTMListener {

    private ThreadRecebimento threadRecebimento;

    //Identificação da amostra recebida na consulta (host query) do equipamento
    protected String host_fil_codigo = null;
    protected String host_req_codigo = null;
    protected String host_rec_codigo = null;
    protected boolean hostQuery = false;
    private boolean semExames = false;
    private HashMap<String, String> mapaParametros = new HashMap<String, String>();

    public InterfaceListener() {
        super();
        RecordParser record = new RecordParser();
        record.setInterfaceASTMListener(this);
        super.setASTMRecordParser(record);

        MAX_PATIENT_NAME_CHARS = 36;
        HOST_NAME = "HOST";
        INSTRUMENT_NAME = "Analyzer";

        threadRecebimento = new ThreadRecebimento(this);

    }

    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo,
            String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String pac_exames, String acao, HashMap<String, String> mapaParametros) {
        try {
            tx_list.clear();
            rx_list.clear();

            this.req_codigo = req_codigo;
            this.fil_codigo = fil_codigo;
            this.int_codigo = int_codigo;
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
            examesFilho = new LinkedList<String>();

            if (hostQuery) {
                ExameMaterial[] alternativos = null;
                ExameMaterial[] listaCurva = null;
                Map<String, List<ExameMaterial>> alternativosCurva = null;
                //Tratar nome. Não deixar acentos
                String short_name = StringUtil.removerAcentos(pac_nome);
                if (short_name.length() > MAX_PATIENT_NAME_CHARS) {
                    short_name = short_name.substring(0, MAX_PATIENT_NAME_CHARS);
                }

                //Montar número de identificação do paciente
                fil_codigo = StringUtil.preencheString(fil_codigo, ParametrosGerais.getDigitosTuboFilial(), '0', 1);
                StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);
                StringBuilder sample_id = new StringBuilder(fil_codigo).append(req_codigo);
                rec_codigo = StringUtil.preencheString(rec_codigo, ParametrosGerais.getDigitosTuboTubo(), '0', 1);
                codigo.append(rec_codigo);

                Statement st = Conexao.getStatement();

                ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);

                String exame = exa_lista[0].toString();
                List<ExameMaterial> exa_listaCurva = new ArrayList<ExameMaterial>();

                exa_lista = ExamesUtil.separaExamesCurva(fil_codigo, int_codigo, mco_codigo, exa_lista, exa_listaCurva);

                String tipo_amostra = "";

                if (exa_lista != null) {
                    exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);

                    tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_lista[0].getString(), exa_lista[0].getCodigo().toString(), int_codigo);

                    if (Funcoes.textoVazio(tipo_amostra)) {
                        tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exame, mco_codigo, int_codigo);
                    }

                    alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);

                    alternativos = ExamesUtil.removeDuplicados(alternativos);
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

                if (Funcoes.textoVazio(tipo_amostra)) {
                    if (exa_lista != null) {
                        for (ExameMaterial ex : exa_lista) {
                            tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, ex.getString(), ex.getCodigo().toString(), int_codigo);
                            if (!Funcoes.textoVazio(tipo_amostra)) {
                                break;
                            }
                        }
                    }
                    if (Funcoes.textoVazio(tipo_amostra)) {
                        for (String exFilho : examesFilho) {
                            tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exFilho, mco_codigo, int_codigo);
                            if (!Funcoes.textoVazio(tipo_amostra)) {
                                break;
                            }
                        }
                    }
                }

                int seq = 0;

                String t = "";

                tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION, null,
                        INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION));

                StringBuilder patient_id = new StringBuilder();
                String requisicao = req_codigo;
                patient_id.append(fil_codigo).append(requisicao);

                Date dataNasc = BDUtil.getDataNacimentoPaciente(fil_codigo, requisicao);

                String sex = "U";
                if (!Funcoes.textoVazio(pac_sexo) && pac_sexo.equalsIgnoreCase("M")) {
                    sex = "M";
                } else if (!Funcoes.textoVazio(pac_sexo) && pac_sexo.equalsIgnoreCase("F")) {
                    sex = "F";
                }

                t = getPatientRecord(1,
                        patient_id.toString(),
                        short_name,
                        sex,
                        dataNasc
                );

                tx_list.add(t);

                if ((alternativos != null) && (alternativos.length > 0)) {
                    t = getOrderRecord(++seq,
                            mapaParametros.get("codigoEtiqueta"),
                            alternativos, acao, tipo_amostra
                    );
                    tx_list.add(t);
                }

                if ((alternativosCurva != null) && (alternativosCurva.size() > 0)) {

                    String cod = sample_id.toString();
                    curva = Boolean.TRUE;

                    for (String key : alternativosCurva.keySet()) {
                        sample_id.setLength(0);
                        sample_id.append(cod);
                        String tubo = Funcoes.preencheZero(key, ParametrosGerais.getDigitosTuboTubo());

                        if (ParametrosGerais.isAgruparGuiasInterface()) {
                            requisicao = cod;
                            cod = BDUtil.getReqMultiGuiaMae(requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial()), requisicao) + tubo;
                            t = getOrderRecord(++seq,
                                    mapaParametros.get("codigoEtiqueta"),
                                    alternativosCurva.get(key).toArray(new ExameMaterial[alternativosCurva.get(key).size()]), acao, tipo_amostra
                            );

                        } else {
                            t = getOrderRecord(++seq,
                                    mapaParametros.get("codigoEtiqueta"),
                                    alternativosCurva.get(key).toArray(new ExameMaterial[alternativosCurva.get(key).size()]), acao, tipo_amostra
                            );
                        }

                        tx_list.add(t);
                    }
                }

                t = getTerminationRecord();
                tx_list.add(t);

                tx_list = makeFrames(tx_list);
                tx_list.resetUltimoLido();

                setTX(TIME_TX);
                tx_counter = 0;

                this.getPortaCOM().write(String.valueOf('\u0005'));
            } else {
                encerrarTransmissao();
                return "";
            }

            return "Enviando requisição de " + pac_nome;

        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            }
            return "Erro ao enviar exames: " + e.toString();
        }
    }

    private void enviarRequisicaoSemExame(String fil_codigo, String req_codigo, String rec_codigo) {
        try {
            this.semExames = Boolean.TRUE;
            if (tx_list == null) {
                tx_list = new MemoryList<String>();
            }
            if (rx_list == null) {
                rx_list = new MemoryList<String>();
            }

            tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION, null,
                    INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION));

            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o cabeçalho de envio");
            }

            tx_list.add(getPatientRecord(1,
                    fil_codigo + req_codigo,
                    "",
                    "",
                    null
            ));

            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o paciente de envio");
            }

            tx_list.add(getOrderRecord(1,
                    fil_codigo + req_codigo + rec_codigo,
                    null, "A", "")
            );

            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o paciente de envio");
            }
            tx_list.add(getTerminationRecord());

            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o rodapé de envio");
            }

            tx_list = makeFrames(tx_list);
            tx_list.resetUltimoLido();

            setTX(TIME_TX);
            tx_counter = 0;

            this.getPortaCOM().write(String.valueOf('\u0005'));
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AbstractASTMInterfaceamento: envio de requisição");
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: exceção em envio de requisição");
            }
        }
    }

    private String getOrderRecord(int order_sequence,
            String sample_id,
            ExameMaterial[] alternativos, String acao, String tipo_amostra) {

        StringBuilder record = new StringBuilder("O|");// Identifier
        record.append(order_sequence).append("|");// Sequence number
        record.append((sample_id == null ? "" : sample_id)).append("|");
        record.append("|");

        if ((alternativos != null) && (alternativos[0] != null)) {
            record.append("^^^");
            record.append(alternativos[0].getNomeExame());
            for (int i = 1; i < alternativos.length; i++) {
                if (alternativos[i] != null) {
                    record.append("\\^^^");
                    record.append(alternativos[i].getNomeExame());
                }
            }
        }

        record.append(StringUtil.repeteCaractere('|', 7));
        record.append(acao == null ? "" : acao);
        record.append(StringUtil.repeteCaractere('|', 4));
        record.append("|").append((tipo_amostra == null ? "" : tipo_amostra));
        record.append(StringUtil.repeteCaractere('|', 14));

        record.append('\r');
        return record.toString();
    }

    private String getPatientRecord(int patient_sequence,
            String patient_id,
            String pac_nome,
            String pac_sexo,
            Date dataNasc) {

        StringBuilder record = new StringBuilder("P|");// Identifier
        record.append(patient_sequence).append("|");// Sequence number
        record.append(patient_id == null ? "" : patient_id).append("|||");
        record.append(pac_nome).append("||");
        record.append(dataNasc == null ? "" : Funcoes.formataData("yyyyMMdd", dataNasc)).append("|");
        record.append(pac_sexo == null ? "" : pac_sexo).append("|");

        record.append('\r');
        return record.toString();
    }

    private String getTerminationRecord() {

        StringBuilder record = new StringBuilder("L|1");// Identifier

        record.append('\r');
        return record.toString();
    }

    @Override
    public String getErroTraduzido(String erro) {
        return null;
    }

    @Override
    public void responderRequest(String starting_range, String ending_range, String test_id) {

        try {
            String sampleId = starting_range.trim();

            hostQuery = true;

            mapaParametros.put("codigoEtiqueta", sampleId);

            //Validar SampleID
            if (Funcoes.textoVazio(sampleId)) {

                fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão %s ", sampleId));
                return;
            }
            if (sampleId.trim().length() != (ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo())) {
                fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão %s ", sampleId));
                return;
            }

            DescritorCodigoEtiqueta dce = DescritorCodigoEtiqueta.getDescritor(sampleId);
            if (dce != null) {
                host_fil_codigo = Funcoes.preencheZero(dce.getFilial(), ParametrosGerais.getDigitosTuboFilial());
                host_req_codigo = Funcoes.preencheZero(dce.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
                host_rec_codigo = Funcoes.preencheZero(dce.getTubo(), ParametrosGerais.getDigitosTuboTubo());
                sampleId = host_fil_codigo;
            } else {
                host_fil_codigo = sampleId.substring(0, ParametrosGerais.getDigitosTuboFilial());
                sampleId = sampleId.substring(ParametrosGerais.getDigitosTuboFilial());
                host_req_codigo = sampleId.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
                host_rec_codigo = sampleId.substring(ParametrosGerais.getDigitosTuboRequisicao());
            }
            hostQuery = Boolean.TRUE;

        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Labmax 560: Host Query Response");
        }
    }

    @Override
    protected void tratarEndOfTX() throws Exception {
        super.tratarEndOfTX();

        if (hostQuery) {
            responseHostQuery();
        }
    }

    public void responseHostQuery() {
        try {
            String fil_codigo = host_fil_codigo;
            String req_codigo = host_req_codigo;
            String rec_codigo = host_rec_codigo;
            String pac_nome = null;
            String pac_sexo = null;
            String pac_idade = null;
            String data = null;
            String hora = null;
            String prioridade = null;
            String int_codigo = null;
            String mco_codigo = null;
            String pac_exames = null;
            String acao = "A";

            if (Funcoes.textoVazio(fil_codigo) || Funcoes.textoVazio(req_codigo) || Funcoes.textoVazio(rec_codigo)) {
                return;
            }

            Object[] req = this.getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, 0);
            PanelAbaAbstrata aba = this.equipamento.getTab(0);

            if (req != null) {
                pac_exames = (String) req[aba.getColIndice("Exame")];
            }

            if (req == null) {
                req = this.getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, 1);
                aba = this.equipamento.getTab(1);

                if (Funcoes.textoVazio(pac_exames)) {
                    if (req != null && aba != null) {
                        pac_exames = (String) req[aba.getColIndice("Exame")];
                    }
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
                    aba = this.equipamento.getTab(2);
                    pac_exames = "";

                    if (req != null) {
                        List<Object[]> reqs = this.getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, 2);
                        for (Object[] r : reqs) {
                            if ((Integer.parseInt((String) r[aba.getColIndice("Sit")]) > 2) && (Integer.parseInt((String) r[aba.getColIndice("Sit")]) < 7)) {
                                pac_exames += (String) r[aba.getColIndice("Exame")] + " ";
                            }
                        }

                        pac_exames = pac_exames.trim();
                    }
                    if (Funcoes.textoVazio(pac_exames)) {
                        req = null;
                    }
                }
            }

            host_fil_codigo = null;
            host_req_codigo = null;
            host_rec_codigo = null;

            if (req != null) {

                pac_nome = (aba.getColIndice("Paciente") >= 0 ? (String) req[aba.getColIndice("Paciente")] : null);
                pac_sexo = (aba.getColIndice("S") >= 0 ? (String) req[aba.getColIndice("S")] : null);
                data = (aba.getColIndice("Data") >= 0 ? (String) req[aba.getColIndice("Data")] : null);
                hora = (aba.getColIndice("Hora") >= 0 ? (String) req[aba.getColIndice("Hora")] : null);
                int_codigo = (aba.getColIndice("Interface") >= 0 ? (String) req[aba.getColIndice("Interface")] : null);
                mco_codigo = (aba.getColIndice("C\u00f3d. Mat.") >= 0 ? (String) req[aba.getColIndice("C\u00f3d. Mat.")] : null);

                this.enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, "", prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames, acao, mapaParametros);
            } else {
                this.enviarRequisicaoSemExame(fil_codigo, req_codigo, rec_codigo);
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Labmax 560: Host Query Response");
            hostQuery = Boolean.FALSE;
        }
    }

    @Override
    protected void encerrarTransmissao() throws Exception {
        if (semExames || Funcoes.textoVazio(req_codigo) || Funcoes.textoVazio(pac_exames) || Funcoes.textoVazio(rec_codigo) || Funcoes.textoVazio(fil_codigo) || Funcoes.textoVazio(mco_codigo)) {
            this.interromperTimer();

            this.getPortaCOM().write(String.valueOf('\u0004'));
            this.getPortaCOM().clearInputString();
            this.limpaDadosRequisicao();
            this.fireAtualizarTabela();
            this.fireAtualizarTabela(0);
            this.setIdle();

            semExames = Boolean.FALSE;
        } else {
            if (tx_list.getUltimoLido() == (tx_list.size() - 1)) {
                Statement st = Conexao.getStatement();

                if (exames != null) {
                    for (int i = 0; i < exames.length; i++) {
                        if (!Funcoes.textoVazio(rec_tuboPai) && curva && !examesFilho.isEmpty()) {
                            for (String exame : examesFilho) {
                                int situacao = BDUtil.getDesmSituacao(fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_tuboPai, exame, mco_codigo);
                                BDUtil.setExmSituacaoFilho(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, exame, mco_codigo, rec_tuboPai, ((situacao < 2) ? 1 : 3));
                            }

                            int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);

                            if (BDUtil.isGrupoInteiroPendente(fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_tuboPai)) {
                                atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_tuboPai, exames[i], mco_codigo, int_codigo, null, ((situacao < 2) ? 1 : 3));
                            }
                        } else if (!examesFilho.isEmpty()) {
                            int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
                            atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo, int_codigo, null, ((situacao < 2) ? 1 : 3));
                            BDUtil.setExmSituacaoTodosFilhos(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo, ((situacao < 2) ? 1 : 3));
                        } else {
                            int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
                            atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo, int_codigo, null, ((situacao < 2) ? 1 : 3));
                        }

                    }

                    Conexao.arquivaSQL();

                    String acao = (ultima_acao.equals("C") ? "excluido(s)" : "enviado(s)");
                    fireMensagemEnviada("Exame(s) " + acao + " com sucesso para " + pac_nome, 0, 10000);
                } else {
                    fireMensagemEnviada("Nenhum exame localizado para encerrar para " + pac_nome, 0, 10000);
                }
                Conexao.fecharStatement(st);
            }
            this.interromperTimer();

            if (hostQuery) {
                this.getPortaCOM().write(String.valueOf('\u0004'));
                this.getPortaCOM().clearInputString();
            }
            if (this.ultima_acao.equals("N")) {
                firePacienteEnviado(this.req_codigo, this.pac_nome, this.pac_sexo, this.req_idade, this.req_data, this.req_hora, this.pac_exames);
            }

            this.limpaDadosRequisicao();

            this.fireAtualizarTabela();
            this.fireAtualizarTabela(0);

            setIdle();
        }
        hostQuery = Boolean.FALSE;
    }

    @Override
    public void teste() {
        String amostra = "010000039402";
        testeQuery(amostra);
    }

    private void testeQuery(String amostra) {
        this.parse(TestesInterface.arruma("[STX]1H|\\^&|||Analyzer|||||||||20150424173510[CR][ETX]BE[LINE]"));
        this.parse(TestesInterface.arruma("[STX]2Q|1|" + amostra + "||||||||||N[CR][ETX]4A[LINE]"));
        this.parse(TestesInterface.arruma("[STX]3L|1[CR][ETX]3C[LINE]"));
        this.handShakeCharReceived('\u0004');
        this.handShakeCharReceived('\u0006');
        this.handShakeCharReceived('\u0006');
        this.handShakeCharReceived('\u0006');
        this.handShakeCharReceived('\u0006');
        this.handShakeCharReceived('\u0006');
        this.handShakeCharReceived('\u0006');
        this.handShakeCharReceived('\u0006');
        this.handShakeCharReceived('\u0006');
        this.handShakeCharReceived('\u0006');
    }

    private void testeResultado(String amostra, String alternativo) {
        this.parse(TestesInterface.arruma("[STX]1H|\\^&|||Analyzer|||||||||20010111055300[CR][ETX]F7[LINE]"));
        this.parse(TestesInterface.arruma("[STX]2P|1|PID2734|||Patient Name||19630501|M|Race1||||AttenPhID|1234567890123[CR][ETX]F7[LINE]"));
        this.parse(TestesInterface.arruma("[STX]3O|1|" + amostra + "||^^^" + alternativo + "[CR][ETX]F7[LINE]"));
        this.parse(TestesInterface.arruma("[STX]4C|1|I|TestOrder1|G[CR][ETX]F7[LINE]"));
        this.parse(TestesInterface.arruma("[STX]5R|1|^^^" + alternativo + "|15.265|mg/ml||||||||20010110121530[CR][ETX]F7[LINE]"));
        this.parse(TestesInterface.arruma("[STX]3L|1|[CR][ETX]F7[LINE]"));
        this.handShakeCharReceived('\u0004');
    }

}
