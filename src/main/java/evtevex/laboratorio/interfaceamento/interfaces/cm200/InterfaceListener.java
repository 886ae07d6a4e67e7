package evtevex.laboratorio.interfaceamento.interfaces.cm200;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.padroes.astm2.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.padroes.astm2.Message;
import evtevex.laboratorio.interfaceamento.padroes.astm2.MessageReceivedListener;
import evtevex.laboratorio.interfaceamento.padroes.astm2.MessageSentCallback;
import evtevex.laboratorio.interfaceamento.padroes.astm2.RangeId;
import evtevex.laboratorio.interfaceamento.padroes.astm2.Record;
import evtevex.laboratorio.interfaceamento.padroes.astm2.RecordType;
import evtevex.laboratorio.interfaceamento.padroes.astm2.UniversalTestId;
import evtevex.laboratorio.interfaceamento.padroes.astm2.records.MessageHeader;
import evtevex.laboratorio.interfaceamento.padroes.astm2.records.MessageTerminator;
import evtevex.laboratorio.interfaceamento.padroes.astm2.records.PatientInformation;
import evtevex.laboratorio.interfaceamento.padroes.astm2.records.RequestInformation;
import evtevex.laboratorio.interfaceamento.padroes.astm2.records.Result;
import evtevex.laboratorio.interfaceamento.padroes.astm2.records.TestOrder;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.util.Funcoes;
import evtevex.util.MemoryList;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InterfaceListener extends InterfaceASTMListener implements MessageReceivedListener {

    private static final String CODIGO_APOIO_FILHO = "codigoApoioFilho";
    protected List<String> examesFilho = new LinkedList<String>();
    protected String rec_tuboPai = "";
    private List<String> tuboIdEnviados;
    private List<String> listaEnviados; // Lista auxiliar
    protected boolean curva = false;
    protected String[] exames;
    protected String fil_codigo, req_codigo, mco_codigo, rec_codigo, pac_nome, pac_exames, pac_sexo, req_idade, req_data, req_hora;
    protected MemoryList<String> tx_list = new MemoryList<String>();
    private InterfaceConfiguracao configuracao = new InterfaceConfiguracao();

    /**
     * Construtor da classe.
     */
    public InterfaceListener() {
        this.tuboIdEnviados = new ArrayList<String>();
        this.listaEnviados = new LinkedList<String>();
        ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
        this.configuracao = new InterfaceConfiguracao();
        this.configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());
    }

    /**
     * Retorna as configurações que influenciam no comportamento da interface.
     *
     * @return As configurações da interface.
     *
     */
    public InterfaceConfiguracao getConfiguracao() {
        return this.configuracao;
    }

    /**
     * Envia requisições gerais.
     *
     * @param pacNome pacNome
     * @param pacSex pacSex
     * @param pacIdade pacIdade
     * @param data data
     * @param hora hora
     * @param rackPos rackPos
     * @param prioridade prioridade
     * @param filCodigo filCodigo
     * @param int_codigo int_codigo
     * @param reqCodigo reqCodigo
     * @param mcoCodigo mcoCodigo
     * @param recCodigo recCodigo
     * @param exames exames
     * @param acao acao
     * @return nulo para tudo ok ou mensagem de erro.
     */
    @Override
    public String enviarRequisicao(String pacNome, String pacSex, String pacIdade, String data, String hora, String rackPos,
            String prioridade, String filCodigo, String int_codigo, String reqCodigo, String mcoCodigo, String recCodigo, String exames, String acao) {
        return enviarRequisicao(pacNome, pacSex, pacIdade, data, hora, rackPos, prioridade, filCodigo, int_codigo, reqCodigo,
                mcoCodigo, recCodigo, exames, acao, null);
    }

    /**
     * Envia requisições gerais.
     *
     * @param pacNome pacNome
     * @param pacSex pacSex
     * @param pacIdade pacIdade
     * @param data data
     * @param hora hora
     * @param rackPos rackPos
     * @param prioridade prioridade
     * @param filCodigo filCodigo
     * @param int_codigo int_codigo
     * @param reqCodigo reqCodigo
     * @param mcoCodigo mcoCodigo
     * @param recCodigo recCodigo
     * @param exames exames
     * @param acao acao
     * @param parametros parametros
     * @return nulo para tudo ok ou mensagem de erro.
     */
    @Override
    public String enviarRequisicao(String pacNome, String pacSex, String pacIdade, String data, String hora, String rackPos,
            String prioridade, String filCodigo, String int_codigo, String reqCodigo, String mcoCodigo, String recCodigo, String exames, String acao, HashMap<String, String> parametros) {

        this.exames = exames.split(" ", 0);

        Statement st = Conexao.getStatement();
        ExameMaterial[] listaCurva = null;

        String fil_codigo = filCodigo;
        String req_codigo = reqCodigo;
        ExameMaterial[] exa_lista = null;
        String rec_codigo = Funcoes.preencheZero(recCodigo, ParametrosGerais.getDigitosTuboTubo());
        String exr_codigoapoiado = parametros != null ? parametros.get("codigoApoiado") : "";

        String tuboId;
        if (!Funcoes.textoVazio(exr_codigoapoiado)) {
            tuboId = exr_codigoapoiado;
        } else {
            tuboId = Funcoes.preencheZero(filCodigo, ParametrosGerais.getDigitosTuboFilial())
                    + Funcoes.preencheZero(reqCodigo, ParametrosGerais.getDigitosTuboRequisicao())
                    + Funcoes.preencheZero(recCodigo, ParametrosGerais.getDigitosTuboTubo());
        }


        try {

            if (this.tuboIdEnviados.contains(tuboId) || (this.configuracao.getManterListaDeEnviados() && this.listaEnviados.contains(tuboId))) {
                Conexao.fecharStatement(st);
                return null;
            }

            if (this.curva) {
                exa_lista = BDUtil.getExameMaterialRecipiente(fil_codigo, req_codigo, rec_codigo, int_codigo);
            } else {
                exa_lista = ExamesUtil.anexarCodigoMaterial(this.exames, mcoCodigo);

            }
            exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);

        } catch (Exception e) {
        }

        Date dataColeta = null;
        List<ExameMaterial> examesParaEnviar = new ArrayList<ExameMaterial>();

        try {
            //Insere os exames na lista.
            if (exa_lista != null) {
                for (ExameMaterial exame : exa_lista) {

                    if (dataColeta == null) {
                        dataColeta = BDUtil.getExmColeta(filCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial());
                    }

                    if (BDUtil.isExameDesmembrado(filCodigo, int_codigo, exame.getNomeExame(), exame.getCodigoMaterial())) {
                        System.out.println("Enviando desmembrado " + exame.getNomeExame());
                        ExameMaterial[] exameMaterialFilhos = BDUtil.getExamesFilhos(filCodigo, int_codigo, exame.getString(), exame.getCodigoMaterial());
                        for (ExameMaterial exameFilho : exameMaterialFilhos) {

                            String rec_kodigo = BDUtil.getExameDesmembradoTubo(filCodigo, reqCodigo, recCodigo, int_codigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
                            if (rec_kodigo == null) {
                                Integer[] reqs;
                                reqs = RecepcaoUtil.verificaMultiGuias(filCodigo, reqCodigo, false);
                                for (Integer req : reqs) {
                                    rec_kodigo = BDUtil.getExameDesmembradoTubo(filCodigo, req.toString(), recCodigo, int_codigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
                                    if (rec_kodigo != null) {
                                        break;
                                    }
                                }
                            }
                            if (rec_kodigo == null) {
                                this.fireExcecaoEncontrada(String.format("Não encontrado o recipiente para o exame filho: %s", exameFilho.getNomeExame()));
                            } else {
                                rec_kodigo = Funcoes.preencheZero(rec_kodigo, ParametrosGerais.getDigitosTuboTubo());
                                if (rec_codigo.equalsIgnoreCase(rec_kodigo)) {
                                    examesParaEnviar.add(exameFilho);
                                } else {
                                    List<ExameMaterial> examesDaRequisicaoFilho = new ArrayList<ExameMaterial>();
                                    examesDaRequisicaoFilho.add(exameFilho);

                                    //Envia separadamente o exame filho que está em outro recipiente
                                    String codigoApoiado = BDUtil.getCodigoApoioRecipiente(Integer.parseInt(fil_codigo), Integer.parseInt(req_codigo), exame.getNomeExame(), Integer.parseInt(exame.getCodigoMaterial()), Integer.parseInt(rec_kodigo));

                                    if (parametros != null) {
                                        if (parametros.containsKey(InterfaceListener.CODIGO_APOIO_FILHO)) {
                                            parametros.remove(InterfaceListener.CODIGO_APOIO_FILHO);
                                            parametros.put(InterfaceListener.CODIGO_APOIO_FILHO, codigoApoiado);
                                        } else {
                                            parametros.put(InterfaceListener.CODIGO_APOIO_FILHO, codigoApoiado);
                                        }
                                    }
                                    this.enviarRequisicao(fil_codigo, req_codigo, rec_codigo, rec_kodigo, pacNome, mcoCodigo, int_codigo, pacSex, pacIdade, data, hora, dataColeta, examesDaRequisicaoFilho, exames, parametros);

                                }
                            }

                        }
                    } else {

                        int situacao = this.getExameSituacao(st, filCodigo, int_codigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
                        if (BDUtil.isExameDesmembrado(filCodigo, int_codigo, exame.getString(), mcoCodigo)) {

                            List<ExameMaterial> examesFilhos = Arrays.asList(BDUtil.getExamesFilhos(filCodigo, int_codigo, exame.getString(), mcoCodigo));

                            if (situacao == 0 || situacao == 1) {
                                examesParaEnviar.addAll(examesFilhos);
                            } else {
                                for (ExameMaterial exameFilho : examesFilhos) {
                                    int sitFilho = BDUtil.getDesmSituacao(filCodigo, int_codigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
                                    if (sitFilho == 3) {
                                        examesParaEnviar.add(exameFilho);
                                    }
                                }
                            }

                        } else {
                            if (situacao == 0 || situacao == 1 || situacao == 3) {
                                examesParaEnviar.add(exame);
                            }
                        }
                    }
                }
            }
            Conexao.fecharStatement(st);

            TestOrder testOrder = new TestOrder();
            PatientInformation patientInfo = new PatientInformation();

            Message messageResp = new Message();
            messageResp.addRecord(new MessageHeader());
            messageResp.addRecord(patientInfo);
            messageResp.addRecord(testOrder);
            messageResp.addRecord(new MessageTerminator());


            patientInfo.setName(StringUtil.removerAcentos(pacNome));

            testOrder.setSpecimenId(tuboId);

            this.tuboIdEnviados.add(tuboId);
            if (this.configuracao.getManterListaDeEnviados()) {
                this.listaEnviados.add(tuboId);
            }

            Set<String> tests = obtemAlternativos(filCodigo, mcoCodigo, int_codigo, examesParaEnviar);

            if (!tests.isEmpty()) {
                for (String test : tests) {
                    UniversalTestId universalTestId = new UniversalTestId();
                    universalTestId.setTestNumber(String.valueOf(test));
                    testOrder.addUniversalTestId(universalTestId);
                }
                testOrder.setReportType(TestOrder.ReportType.FINAL_RESULTS);

                testOrder.setSpecimenDate(dataColeta);

                this.addMessageToSend(messageResp, new MessageSentCallback() {

                    @Override
                    public void messageSent(Message message, MessageSentCallback.MessageSentResult result) {
                        if (result == MessageSentCallback.MessageSentResult.SUCCESS) {
                            try {
                                Statement st = Conexao.getStatement();
                                InterfaceListener.this.tuboIdEnviados.remove(tuboId);
                                for (String exame : exames.split(" ")) {
                                    int atual = InterfaceListener.this.getExameSituacao(st, filCodigo, int_codigo, reqCodigo, exame, mcoCodigo, recCodigo);
                                    InterfaceListener.this.atualizarSituacaoExame(st, filCodigo, reqCodigo, recCodigo, exame, mcoCodigo, int_codigo, null, atual < 2 ? 1 : 3);
                                }
                                Conexao.fecharStatement(st);
                                Conexao.arquivaSQL();
                            } catch (Exception e) {
                                try {
                                    Conexao.anulaSQL();
                                } catch (SQLException e3) {
                                }
                                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
                            }
                            InterfaceListener.this.firePacienteEnviado(reqCodigo, pacNome, pacSex, pacIdade, data, hora, exames);
                            InterfaceListener.this.fireAtualizarTabela(0);
                        }
                    }
                });

            }
            return null;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
            try {
                Conexao.anulaSQL();
            } catch (SQLException e2) {
            }
            return "Erro ao enviar exames: " + e.getMessage();
        }
    }

    /**
     * método que envia as requisições para próxima aplicação.
     *
     * @param fil_codigo fil_codigo
     * @param req_codigo req_codigo
     * @param rec_codigo rec_codigo
     * @param rec_kodigo rec_kodigo
     * @param pac_nome pac_nome
     * @param mco_codigo mco_codigo
     * @param int_codigo int_codigo
     * @param pac_sexo pac_sexo
     * @param pac_idade pac_idade
     * @param data data
     * @param hora hora
     * @param dataColeta dataColeta
     * @param examesParaEnviar examesParaEnviar
     * @param exames exames.
     * @param parametros parametros
     * @throws SQLException da banco de dados.
     */
    private void enviarRequisicao(String fil_codigo, String req_codigo, String rec_codigo,
            String rec_kodigo, String pac_nome, String mco_codigo, String int_codigo, String pac_sexo, String pac_idade,
            String data, String hora, Date dataColeta, List<ExameMaterial> examesParaEnviar, String exames,
            HashMap<String, String> parametros) throws SQLException {
        String tuboId;
        if (parametros != null && !Funcoes.textoVazio(parametros.get(InterfaceListener.CODIGO_APOIO_FILHO))) {
            tuboId = parametros.get(InterfaceListener.CODIGO_APOIO_FILHO);
        } else {
            tuboId = Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial())
                    + Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao())
                    + Funcoes.preencheZero(rec_kodigo, ParametrosGerais.getDigitosTuboTubo());
        }
        if (!this.tuboIdEnviados.contains(tuboId) && (!this.configuracao.getManterListaDeEnviados() || !this.listaEnviados.contains(tuboId))) {
            TestOrder testOrder = new TestOrder();
            PatientInformation patientInfo = new PatientInformation();

            Message messageResp = new Message();
            messageResp.addRecord(new MessageHeader());
            messageResp.addRecord(patientInfo);
            messageResp.addRecord(testOrder);
            messageResp.addRecord(new MessageTerminator());

            patientInfo.setName(StringUtil.removerAcentos(pac_nome));

            testOrder.setSpecimenId(tuboId);

            this.tuboIdEnviados.add(tuboId);
            if (this.configuracao.getManterListaDeEnviados()) {
                this.listaEnviados.add(tuboId);
            }

            System.out.println(tuboId);

            Set<String> tests = obtemAlternativos(fil_codigo, mco_codigo, int_codigo, examesParaEnviar);

            if (tests.isEmpty()) {
                testOrder.setReportType(TestOrder.ReportType.NO_RECORD);
                this.fireExcecaoEncontrada(fil_codigo + req_codigo + rec_kodigo + " - Nenhum exame enviado.");
            } else {
                for (String test : tests) {
                    UniversalTestId universalTestId = new UniversalTestId();
                    universalTestId.setTestNumber(String.valueOf(test));
                    testOrder.addUniversalTestId(universalTestId);
                }
                testOrder.setReportType(TestOrder.ReportType.FINAL_RESULTS);

                testOrder.setSpecimenDate(dataColeta);

                this.addMessageToSend(messageResp, new MessageSentCallback() {

                    @Override
                    public void messageSent(Message message, MessageSentCallback.MessageSentResult result) {
                        if (result == MessageSentCallback.MessageSentResult.SUCCESS) {
                            try {
                                Statement st = Conexao.getStatement();
                                InterfaceListener.this.tuboIdEnviados.remove(tuboId);
                                for (String exame : exames.split(" ")) {
                                    int atual = InterfaceListener.this.getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exame, mco_codigo, rec_codigo);
                                    InterfaceListener.this.atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exame, mco_codigo, int_codigo, null, atual < 2 ? 1 : 3);
                                }
                                Conexao.fecharStatement(st);
                                Conexao.arquivaSQL();
                            } catch (Exception e) {
                                try {
                                    Conexao.anulaSQL();
                                } catch (SQLException e1) {
                                }
                                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
                            }
                            InterfaceListener.this.firePacienteEnviado(req_codigo, pac_nome, pac_sexo, pac_idade, data, hora, exames);
                            InterfaceListener.this.fireAtualizarTabela(0);
                        }
                    }
                });
            }
        }
    }

    /**
     * Obtém os códigos alternativos dos exames a enviar.
     *
     * @param fil_codigo filCodigo
     * @param mco_codigo mco_codigo
     * @param int_codigo int_codigo
     * @param examesParaEnviar examesParaEnviar
     * @return código.
     * @throws SQLException sql
     */
    private Set<String> obtemAlternativos(String fil_codigo, String mco_codigo, String int_codigo, List<ExameMaterial> examesParaEnviar) throws SQLException {
        Set<String> tests = new HashSet<String>();
        for (ExameMaterial exameParaEnviar : examesParaEnviar) {
            System.out.println(exameParaEnviar.getNomeExame());
            String test = BDUtil.getExmCodigoAlternativo(fil_codigo, exameParaEnviar.getNomeExame(), mco_codigo, int_codigo);
            if (test != null && !test.trim().isEmpty()) {
                tests.add(test);
            }
        }
        return tests;
    }

    @Override
    protected MessageReceivedListener getMessageReceivedListener() {
        return this;
    }

    /**
     * Trata a mensagem recebida do equipamento.
     *
     * @param message message
     */
    @Override
    public void messageReceived(Message message) {
        for (Record record : message.getRecords()) {
            if (record.getType() == RecordType.RESULT) {
                this.measureData(message);
                break;
            } else {
                System.out.println("Registro recebido do tipo=" + record.getType().getId());
            }
        }
    }

    /**
     * Solicita os resultados de cada amostra informada.
     *
     * @param requisicoes requisicoes
     */
    public void buscarResultadosIndividuais(List<String> requisicoes) {
        for (String req : requisicoes) {
            RequestInformation r = new RequestInformation();
            RangeId range = new RangeId();
            range.setSpecimenId(req);

            r.setStartingRange(range);
            r.setEndingRange(range);

            r.setRequestInfoStatus(RequestInformation.RequestInfoStatus.REQUEST_RESULTS_PENDING);

            Message message = new Message();
            message.addRecord(new MessageHeader());
            message.addRecord(r);
            message.addRecord(new MessageTerminator());

            this.addMessageToSend(message);
        }
    }

    /**
     * Solicita os resultados de um período.
     *
     * @param inicio data inicial
     * @param fim data final
     */
    public void buscarResultados(Date inicio, Date fim) {
        RequestInformation requestInfo = new RequestInformation();
        requestInfo.setBeginningRequestResults(inicio);
        requestInfo.setEndingRequestResults(fim);
        requestInfo.setRequestInfoStatus(RequestInformation.RequestInfoStatus.REQUEST_RESULTS_PENDING);

        Message message = new Message();
        message.addRecord(new MessageHeader());
        message.addRecord(requestInfo);

        message.addRecord(new MessageTerminator());
        this.addMessageToSend(message);
    }

    /**
     * Grava os resultados recebidos da interface.
     *
     * @param message message
     */
    private void measureData(Message message) {

        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        try {
            int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()
                    + ParametrosGerais.getDigitosTuboTubo();

            String tuboId = null,req_pai=null;

            for (Record record : message.getRecords()) {

                if (record.getType() == RecordType.TEST_ORDER) {
                    TestOrder testOrder = (TestOrder) record;
                    String tuboIdAtual = testOrder.getSpecimenId();
                    if(!this.matches(tuboIdAtual)){
                        tuboId = null;
                        this.fireExcecaoEncontrada(String.format("Código da etiqueta está incorreto: %s", tuboIdAtual));
                        continue;
                    }else{
                        DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(tuboIdAtual);
                        req_pai = tuboIdAtual;
                        if (etiqueta != null) {
                            tuboIdAtual = Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial())
                                    + Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao())
                                    + Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
                        }
                        if (tuboIdAtual == null || tuboIdAtual.length() != digitosCodigoTubo || !Funcoes.isNumeric(tuboIdAtual)) {
                            this.fireExcecaoEncontrada(String.format("Id da amostra fora do padrão: %s", tuboIdAtual));
                            tuboId = null;
                            continue;
                        }
                        tuboId = tuboIdAtual;
                    }
                } else if (record.getType() == RecordType.RESULT) {
                    Result result = (Result) record;
                    if (tuboId == null) {
                        this.fireExcecaoEncontrada(String.format("Exame alternativo %s não localizado sem id da amostra", result.getUniversalTestId().getTestNumber()));
                    } else {

                        String emiAlternativo = result.getUniversalTestId().getTestNumber();
                        String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
                        String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
                        String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
                        reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
                        String intCodigo = this.getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);
                        if (ParametrosGerais.isAgruparGuiasInterface() && intCodigo == null) {
                             filCodigo = req_pai.substring(0, ParametrosGerais.getDigitosTuboFilial());
                             reqCodigo = req_pai.substring(ParametrosGerais.getDigitosTuboFilial());
                             recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
                             reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
                             intCodigo = this.getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);
                        }

                        ExameMaterial exame = this.getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, emiAlternativo);
                        if (exame != null) {
                            Map<String, Object> dados = new HashMap<String, Object>();
                            int sit = this.getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
                            String campo = sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo";
                            String resultado = result.getMeasurementValue().replace('.', ',');
                            dados.put(campo, resultado);
                            
                            this.atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), intCodigo, dados);
                            
                            if(this.configuracao.getAtualizarProntosPorResultado()){
                                Conexao.arquivaSQL();
                                this.fireAtualizarTabela(2);
                                this.fireAtualizarTabela(1);
                            }
                            
                        } else {
                            this.fireExcecaoEncontrada(String.format("Exame alternativo %s não localizado para amostra: %s", emiAlternativo, tuboId));
                        }
                    }
                }else{
                   tuboId = null;
                }

            }

            if(!this.configuracao.getAtualizarProntosPorResultado()){
                Conexao.arquivaSQL();
                this.fireAtualizarTabela(2);
                this.fireAtualizarTabela(1);
            }

            st.close();

        } catch (Exception e) {
            try {
                Conexao.anulaSQL();
            } catch (Exception e1) {
            }
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
        } finally {
            //Função usada para fechar todos os statements recebidos como parametro
            Conexao.fecharStatement(st, st2);
        }
    }
    
     private boolean matches(String texto) {
        return texto.matches("[0-9]+");
    }
    

     /**
     * Teste.
     */
    @Override
    public void teste() {

        HashMap<String, String[]> maps = new HashMap<String, String[]>();

        maps.put("requisicoes", new String[]{"010005344210", "010005344204", "010005344205", "010005344208"});
        maps.put("alternativos", new String[]{"ALD", "G1", "G2", "TSH"});
        maps.put("resultados", new String[]{"10,22", "40,22", "10,78", "20,25"});

        String[] requisicoes = maps.get("requisicoes");
        String[] alternativos = maps.get("alternativos");
        String[] resultados = maps.get("resultados");

        this.handShakeCharReceived('\u0005');
        String x = "[STX]1H|\\^&|||Jalis|||||||||[CR][ETX]A7[LINE]"; // Header.
        this.dataChanged(equipamento.arruma(x));
        x = "[STX]2P|1||||JOAO[SP]DA[SP]SILVA|||||||||||||||||||||||||||||[CR][ETX]A7[LINE]"; // Patient.

        this.dataChanged(equipamento.arruma(x));
        x = "[STX]1O|72|STANDARTROL[SP]1|14527|^^^GGT-LA|||||||||||||||||||||Q[CR][ETX]BE[LINE]"; // Order.
        this.dataChanged(equipamento.arruma(x));
        x = "[STX]0R|1|^^^FAL-LA|109,6|U/L|0^0|N||F||||20171201111803[CR][ETX]14[LINE]";
        this.dataChanged(equipamento.arruma(x));
        x = "[STX]2R|1|^^^GGT-LA|29,72|U/L|0^0|N||F||||20171201111856[CR][STX]3O|73|STANDARTROL[SP]1|14527|^^^GLI|||||||||||||||||||||Q[CR][ETX]01[LINE]";
        this.dataChanged(equipamento.arruma(x));
        x = "[STX]4R|1|^^^GLI|87,41|MG/DL|0^0|N||F||||20171201105323[CR][ETX]EE[LINE]";
        this.dataChanged(equipamento.arruma(x));
        x = "[STX]5O|74|010070329204|14523|^^^GLI|||||||||||||||||||||Q[CR][ETX]B9[LINE]";
        this.dataChanged(equipamento.arruma(x));
        x = "[STX]6R|1|^^^GLI|82,42|MG/DL|0^0|N||F||||20171201110927[CR][ETX]F2[LINE]";
        this.dataChanged(equipamento.arruma(x));
        x = "[STX]7O|75|STANDARTROL[SP]1|14527|^^^GPT[SP]L|||||||||||||||||||||Q[CR][ETX]82[LINE]";
        this.dataChanged(equipamento.arruma(x));
        x = "[STX]0R|1|^^^GPT[SP]L|32,76|U/L|0^0|N||F||||20171201105049[CR][ETX]E5[LINE]";
        this.dataChanged(equipamento.arruma(x));
        x = "[STX]1O|16||90225|^^^CA[SP]As|||||||||||||||||||||Q[CR][ETX]D8[LINE]";
        this.dataChanged(equipamento.arruma(x));
        x = "[STX]7O|67|STANDARTROL[SP]1|14527|^^^BT[SP]L|||||||||||||||||||||Q[CR][ETX]D8[LINE]";
        this.dataChanged(equipamento.arruma(x));
        x = "[STX]0R|1|^^^GPT[SP]L|32,76|U/L|0^0|N||F||||20171201105049[CR][ETX]E5[LINE]";
        this.dataChanged(equipamento.arruma(x));
        x = "[STX]1O|76|STANDARTROL[SP]1|14527|^^^HDL[SP]-LA|||||||||||||||||||||Q[CR][ETX]D8[LINE]";
        this.dataChanged(equipamento.arruma(x));
        x = "[STX]2R|1|^^^HDL[SP]-LA|46,2|MG/DL|0^0|N||F||||20171201104307[CR][ETX]D8[LINE]";
        this.dataChanged(equipamento.arruma(x));
        x = "[STX]4R|1|^^^LDH[SP]L|370,5|U/L|0^0|N||F||||20171201111350[CR][ETX]CB[LINE]";
        this.dataChanged(equipamento.arruma(x));
        x = "[STX]5O|78|STANDARTROL[SP]1|14527|^^^MAG-LA|||||||||||||||||||||Q[CR][ETX]BB[LINE]";
        this.dataChanged(equipamento.arruma(x));
        x = "[STX]6R|1|^^^MAG-LA|3,295|MG/DL|0^0|N||F||||20171201112027[CR][ETX]A1[LINE]";
        this.dataChanged(equipamento.arruma(x));
        x = "[STX]7O|79|STANDARTROL[SP]1|14527|^^^TG|||||||||||||||||||||Q[CR][ETX]CA[LINE]";
        this.dataChanged(equipamento.arruma(x));
        x = "[STX]0R|1|^^^TG|163,5|MG/DL|0^0|N||F||||20171201105755[CR][ETX]AD[LINE]";
        this.dataChanged(equipamento.arruma(x));
        x = "[STX]1O|80|STANDARTROL[SP]1|14527|^^^URE[SP]L|||||||||||||||||||||Q[CR][ETX]79[LINE]";
        this.dataChanged(equipamento.arruma(x));
        x = "[STX]2R|1|^^^URE[SP]L|33,37|MG/DL|0^0|N||F||||20171201111406[CR][ETX]63[LINE]";
        this.dataChanged(equipamento.arruma(x));
        x = "[STX]3O|81|186981|14528|^^^URE[SP]L|||||||||||||||||||||Q[CR][ETX]1F[LINE]";
        this.dataChanged(equipamento.arruma(x));
        x = "[STX]4R|1|^^^URE[SP]L|69,24|MG/DL|0^0|N||F||||20171201104237[CR][ETX]6E[LINE]";
        this.dataChanged(equipamento.arruma(x));
        x = "[STX]5O|82|186988|14529|^^^AUS-LA|||||||||||||||||||||Q[CR][ETX]75[LINE]";
        this.dataChanged(equipamento.arruma(x));
        x = "[STX]6R|1|^^^AUS-LA|6,63|MG/DL|0^0|N||F||||20171201104221[CR][ETX]7E[LINE]";
        this.dataChanged(equipamento.arruma(x));
        x = "[STX]7O|83|187002|14530|^^^BD[SP]L|||||||||||||||||||||Q[CR][ETX]A9[LINE]";
        this.dataChanged(equipamento.arruma(x));
        x = "[STX]0R|1|^^^BD[SP]L|0,09951|MG/DL|0^0|N||F||||20171201104103[CR][ETX]5F[LINE]";
        this.dataChanged(equipamento.arruma(x));
        x = "[STX]1O|84|187002|14530|^^^BT[SP]L|||||||||||||||||||||Q[CR][ETX]B4[LINE]";
        this.dataChanged(equipamento.arruma(x));
        x = "[STX]4L|1|N[CR][ETX]07[LINE]"; // Terminator.
        this.dataChanged(equipamento.arruma(x));
        this.handShakeCharReceived('\u0004');
    }

    /**
     * Adiciona um exame.
     * Adiciona exames filhos para teste de curva.
     *
     * @param exame exame
     */
    public void addExameFilho(String exame) {
        this.examesFilho.add(exame);
    }

    /**
     * Seta curva.
     * Marca se este equipamento tem teste de curva.
     * 
     * @param curva curva
     */
    public void setCurva(boolean curva) {
        this.curva = curva;
    }

    /**
     * Retorna valor booleano se curva.
     * Retorna se o equipamento tem teste de curva.
     *
     * @return curva
     */
    public boolean isCurva() {
        return this.curva;
    }

    /**
     * Seta tubo pai.
     * Recebe o tubo pai do equipamento que tem curva.
     *
     * @param rec_tuboPai rec_tuboPai
     */
    public void setTuboPai(String rec_tuboPai) {
        this.rec_tuboPai = rec_tuboPai;
    }
}
