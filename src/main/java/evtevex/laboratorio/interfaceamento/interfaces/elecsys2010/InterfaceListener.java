package evtevex.laboratorio.interfaceamento.interfaces.elecsys2010;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.comunicacao.AbstractPort;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaCOM;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.padroes.astm2.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.padroes.astm2.Message;
import evtevex.laboratorio.interfaceamento.padroes.astm2.MessageReceivedListener;
import evtevex.laboratorio.interfaceamento.padroes.astm2.MessageSentCallback;
import evtevex.laboratorio.interfaceamento.padroes.astm2.PacketParser;
import evtevex.laboratorio.interfaceamento.padroes.astm2.Record;
import evtevex.laboratorio.interfaceamento.padroes.astm2.RecordType;
import evtevex.laboratorio.interfaceamento.padroes.astm2.UniversalTestId;
import evtevex.laboratorio.interfaceamento.padroes.astm2.records.Comment;
import evtevex.laboratorio.interfaceamento.padroes.astm2.records.MessageHeader;
import evtevex.laboratorio.interfaceamento.padroes.astm2.records.MessageTerminator;
import evtevex.laboratorio.interfaceamento.padroes.astm2.records.PatientInformation;
import evtevex.laboratorio.interfaceamento.padroes.astm2.records.RequestInformation;
import evtevex.laboratorio.interfaceamento.padroes.astm2.records.Result;
import evtevex.laboratorio.interfaceamento.padroes.astm2.records.TestOrder;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.TempoUtil;
import evtevex.util.logger.ErrorLogger;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

public class InterfaceListener extends InterfaceASTMListener  implements MessageReceivedListener
{
    private String arqLog;
    boolean exr_codigoapoiado = false;

    private Map<String, InfoExameRequisicao> exameRequisicaoPorSid = new HashMap<String, InfoExameRequisicao>();

    public InterfaceListener() {
        Statement st = Conexao.getStatement();

        String dia = Funcoes.formataData("dd", Calendar.getInstance().getTime());
        exr_codigoapoiado = DBUtil.campoExiste(st, "examerequisicao", "exr_codigoapoiado");
        limpaLogArquivos(dia);
        arqLog = String.format("%s%sElecsys2010-%s.log", System.getProperty("user.home"), System.getProperty("file.separator"), dia);
    }

    // Apaga os logs do equipamento, mantendo os dos ultimos 5 dias
    private void limpaLogArquivos(final String dia) {
        File file = new File(System.getProperty("user.home"));
        File[] arquivos = file.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                if (!name.startsWith("Elecsys2010") || !name.endsWith(".log")){
                    return false;
                }

                int d = Integer.parseInt(dia);
                for (int i=0; i<5; i++){
                    if (d == 0){
                        d = 31 ;
                    }
                    if (name.endsWith(String.format("%s.log", Funcoes.preencheZero(d,2 )))){
                        return false;
                    }
                    d--;
                }
                return true;
            }
        });

        if (arquivos != null){
            for (int i=0, tamanho = arquivos.length; i<tamanho; i++){
                File arquivo = arquivos[i];
                arquivo.delete();
            }
        }
    }

    @Override
    public void setPortaCOM(AbstractPort portaCOM) {
        ((PortaCOM)portaCOM).setBuscaHandshakeMensagemInteira(true);
        super.setPortaCOM(portaCOM);
    }


    @Override
    public String enviarRequisicao(String pacNome, String pacSexo, String pacIdade, String data, String hora, String rackPosition, String prioridade, String filCodigo, String intCodigo, String reqCodigo, String mcoCodigo, String recCodigo, String exames, String acao) {
        if (acao.equals("A")){
            Statement st = Conexao.getStatement();
            try {
                for (String exame : exames.split(" ")){
                    int sitAtual = getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame, mcoCodigo, recCodigo);
                    atualizarSituacaoExame(st, filCodigo,   reqCodigo, recCodigo, exame, mcoCodigo, intCodigo, null, sitAtual < 2 ? 1 : 3);
                }

                Conexao.arquivaSQL();

                fireAtualizarTabela();
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
                try {
                    Conexao.anulaSQL();
                } catch (SQLException e1) {
                }
            } finally {
                Conexao.fecharStatement(st);
            }
        }
        return null;
    }

    private void alteraSituacaoParaPendentes(InfoExameRequisicao exameRequisicao) {
        Statement st = Conexao.getStatement();
        try {
            for (String exame : exameRequisicao.getExames().split(" ")){

                String fil_codigo = exameRequisicao.getFilial();
                String req_codigo = exameRequisicao.getCodigo();
                String mco_codigo = exameRequisicao.getMaterial();
                String rec_codigo = exameRequisicao.getRecipiente();
                boolean curva = exameRequisicao.isCurva();
                String tuboPai = exameRequisicao.getTuboPai();
                String int_codigo = exameRequisicao.getInterface();
                int atual = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exame, mco_codigo, rec_codigo);
                if (curva){
                    BDUtil.setDesmSituacao(st, fil_codigo, int_codigo, req_codigo, exame, mco_codigo, tuboPai, exameRequisicao.getExamesFilho().trim(), mco_codigo, atual < 2 ? 1 : 3);
                    if (BDUtil.isGrupoInteiroPendente(fil_codigo, int_codigo, req_codigo, exame, mco_codigo, tuboPai)){
                        atualizarSituacaoExame(st, fil_codigo, req_codigo, tuboPai, exame, mco_codigo, int_codigo, null, atual < 2 ? 1 : 3, curva);
                    }
                } else {
                    atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exame, mco_codigo, int_codigo, null, atual < 2 ? 1 : 3);
                }

                firePacienteEnviado(exameRequisicao.getCodigo(), exameRequisicao.getNome(),exameRequisicao.getSexo(), exameRequisicao.getIdade(), exameRequisicao.getData(), exameRequisicao.getHora(), exameRequisicao.getExames());
            }

            Conexao.arquivaSQL();

            fireAtualizarTabela(0);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    @Override
    protected MessageReceivedListener getMessageReceivedListener() {
        return this;
    }

    @Override
    public void messageReceived(Message message) {
        for(Record record: message.getRecords()) {
            if(record.getType() == RecordType.REQUEST_INFORMATION) {
                testSelectionRequest(message);
                break;
            }else if (record.getType() == RecordType.RESULT){
                measureData(message);
                break;
            }
        }

    }

    private void measureData(Message message) {
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        try {
            int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
            if (message.getRecordsByType(RecordType.TEST_ORDER).size() == 0){
                fireExcecaoEncontrada("Resultado recebido do equipamento incompleto pois está sem o registro da requisição");
                return;
            }
            TestOrder testOrder = (TestOrder)message.getRecordsByType(RecordType.TEST_ORDER).get(0);
            String tuboId = testOrder.getSpecimenId();
            if (tuboId != null && tuboId.length() == digitosCodigoTubo && Funcoes.isNumeric(tuboId)){
                String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
                String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
                String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
                reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

                for (Record resultRecord : message.getRecordsByType(RecordType.RESULT)){
                    Result result = (Result) resultRecord;
                    if (result.getStatus() != Result.ResultStatus.FINAL_RESULTS){
                        continue;
                    }

                    String emiAlternativo = result.getUniversalTestId().getTestNumber();
                    String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);
                    ExameMaterial exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, emiAlternativo);
                    if (exame != null){
                        Map<String, Object> dados = new HashMap<String, Object>();
                        List<String> flags = new ArrayList<String>();
                        int sit = getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
                        String campo = sit < 3 ? "resultado_quantitativo":"repeticao_quantitativo";

                        String resultado = result.getMeasurementValue().replace('.', ',');
                        String resultado1 = result.getSecondMeasurementValue().replace('.', ',');

                        for (Record commentRecord : message.getRecordsByType(RecordType.COMMET)){
                            Comment comment = (Comment)commentRecord;
                            flags.add(comment.getCommentText().trim());
                        }

                        if (!Funcoes.textoVazio(result.getFlag())){
                            flags.add(result.getFlag());
                        }

                        if (!Funcoes.textoVazio(resultado1)){
                            resultado = resultado1;
                        }

                        dados.put(campo,resultado);

                        Object[] retorno = getRequisicao(filCodigo, reqCodigo, recCodigo, new ArrayList<String>());
                        if (retorno != null && retorno[1] != null){
                            Object[] req = (Object[])retorno[1];
                            PanelAbaAbstrata aba = (PanelAbaAbstrata)retorno[0];

                            String filialCodigo = "";
                            String requisicaoCodigo = "";
                            String filialCodigoReq = (String) req[aba.getColIndice("Código")];
                            if (Funcoes.textoVazio(filialCodigoReq)){
                                filialCodigoReq = (String) req[aba.getColIndice("Multiguia")];
                            }

                            DescritorCodigoEtiqueta codigoEtiqueta = DescritorCodigoEtiqueta.getDescritor(filialCodigoReq);
                            if (codigoEtiqueta != null) {
                                requisicaoCodigo = codigoEtiqueta.getRequisicao();
                                filialCodigo = codigoEtiqueta.getFilial();
                            } else {

                                filialCodigo = StringUtil.removeZerosEsquerda(filialCodigoReq.substring(0, ParametrosGerais.getDigitosTuboFilial()));
                                requisicaoCodigo = StringUtil.removeZerosEsquerda(filialCodigoReq.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboFilial()));
                            }

                            String tuboPai = (String) req[aba.getColIndice("Tubo")];
                            tuboPai = Funcoes.preencheZero(tuboPai, ParametrosGerais.getDigitosTuboTubo());

                            if (exr_codigoapoiado && !recCodigo.equalsIgnoreCase(tuboPai)){
                                recCodigo = tuboPai;
                            }

                            if(exr_codigoapoiado && !filCodigo.equalsIgnoreCase(filialCodigo)){
                                filCodigo = Funcoes.preencheZero(filialCodigo, ParametrosGerais.getDigitosTuboFilial());
                            }
                            if(exr_codigoapoiado && !reqCodigo.equalsIgnoreCase(requisicaoCodigo)){
                                reqCodigo = Funcoes.preencheZero(requisicaoCodigo, ParametrosGerais.getDigitosTuboRequisicao());
                            }
                        }

                        atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exame.getNomeExame(), exame.getCodigoMaterial(),intCodigo, dados, flags);
                    }else{
                        fireExcecaoEncontrada(String.format("Exame não encontrado para : %s %s %s alternativo: %s", filCodigo, reqCodigo, recCodigo, emiAlternativo));
                        return;
                    }

                }


                Conexao.arquivaSQL();

                fireAtualizarTabela();
            } else{
                fireExcecaoEncontrada(String.format("Etiqueta fora do padrão %s", tuboId));
            }
        } catch (Exception e) {
            try {
                Conexao.anulaSQL();
            } catch (Exception ex) {
            }
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
        } finally {
            Conexao.fecharStatement(st, st2);
        }


    }

    private void testSelectionRequest(Message message) {
        Statement st = Conexao.getStatement();
        try {
            TestOrder testOrder = new TestOrder();
            final PatientInformation patientInformation = new PatientInformation();
            final Message messageResp = new Message();

            messageResp.addRecord(new MessageHeader());
            messageResp.addRecord(patientInformation);
            messageResp.addRecord(testOrder);
            messageResp.addRecord(new MessageTerminator());

            RequestInformation requestInformation = (RequestInformation) message.getRecordsByType(RecordType.REQUEST_INFORMATION).get(0);

            if(requestInformation.getRequestInfoStatus() != RequestInformation.RequestInfoStatus.REQUEST_TESTS_FROM_HOST) {
                return;
            }

            final String tuboId = requestInformation.getStartingRange().getSpecimenId();
            testOrder.setSpecimenId(tuboId);
            testOrder.getInstrumentSpecificId().setSequenceNumber(requestInformation.getStartingRange().getSequenceNumber());
            testOrder.getInstrumentSpecificId().setCarrierNumber(requestInformation.getStartingRange().getCarrierNumber());
            testOrder.getInstrumentSpecificId().setPositionInCarrier(requestInformation.getStartingRange().getPositionInCarrier());
            testOrder.getInstrumentSpecificId().setDataCarrierType("SAMPLE");
            testOrder.getInstrumentSpecificId().setContainerType("NORMAL");
            int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
            if(tuboId!= null && !tuboId.trim().isEmpty() && !"null".equals(tuboId) && Funcoes.isNumeric(tuboId) && tuboId.length() == digitosCodigoTubo){

                String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
                String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial() );
                String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
                reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

                List<String> listaExames = new ArrayList<String>();
                Object[] ret = getRequisicao(filCodigo, reqCodigo, recCodigo, listaExames);

                Object[] req = (Object[])ret[1];
                PanelAbaAbstrata aba = (PanelAbaAbstrata)ret[0];

                if(req == null){
                    testOrder.setReportType(TestOrder.ReportType.NO_RECORD);
                    addMessageToSend(messageResp);
                    return;
                }

                String exames = StringUtil.implode(listaExames, " ");

                String filialCodigo = "";
                String requisicaoCodigo = "";
                String filialCodigoReq = (String) req[aba.getColIndice("Código")];
                if (Funcoes.textoVazio(filialCodigoReq)){
                    filialCodigoReq = (String) req[aba.getColIndice("Multiguia")];
                }

                DescritorCodigoEtiqueta codigoEtiqueta = DescritorCodigoEtiqueta.getDescritor(filialCodigoReq);
                if (codigoEtiqueta != null) {
                    requisicaoCodigo = codigoEtiqueta.getRequisicao();
                    filialCodigo = codigoEtiqueta.getFilial();
                } else {

                    filialCodigo = StringUtil.removeZerosEsquerda(filialCodigoReq.substring(0, ParametrosGerais.getDigitosTuboFilial()));
                    requisicaoCodigo = StringUtil.removeZerosEsquerda(filialCodigoReq.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboFilial()));
                }

                if(exr_codigoapoiado && !filCodigo.equalsIgnoreCase(filialCodigo)){
                    filCodigo = filialCodigo;
                }
                if(exr_codigoapoiado && !reqCodigo.equalsIgnoreCase(requisicaoCodigo)){
                    reqCodigo = requisicaoCodigo;
                }

                String mcoCodigo = ((String) req[aba.getColIndice("Cód. Mat.")]);
                String intCodigo = ((String) req[aba.getColIndice("Interface")]);
                String pacNome = ((String) req[aba.getColIndice("Paciente")]);
                String pacIdade = ((String) req[aba.getColIndice("Ide")]);
                String pacSexo = ((String) req[aba.getColIndice("S")]);
                String tuboPai = (String) req[aba.getColIndice("Tubo")];
                String data = TempoUtil.getCurrentDateBr();
                String hora = TempoUtil.getCurrentTime();

                if (exr_codigoapoiado && !recCodigo.equalsIgnoreCase(tuboPai)){
                    recCodigo = tuboPai;
                }

                patientInformation.setLaboratoryAssignetId(tuboId);
                patientInformation.setName(pacNome);

                List<ExameMaterial> examesDaRequisicao = new ArrayList<ExameMaterial>();
                List<ExameMaterial> examesFilhos = null;
                for (String exame : exames.toString().trim().split(" ",0)){
                    examesDaRequisicao.add(new ExameMaterial(exame, Integer.parseInt(mcoCodigo)));
                }

                List<ExameMaterial> examesParaEnviar;

                Date dataColeta = null;
                examesParaEnviar = new ArrayList<ExameMaterial>();
                for (ExameMaterial exame : examesDaRequisicao){
                    if (dataColeta == null){
                        dataColeta = BDUtil.getExmColeta(filCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial());
                    }
                    int situacao = getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);

                    if (situacao == -1) {
                        situacao = getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), tuboPai);
                    }
                    if (BDUtil.isExameDesmembrado(filCodigo, intCodigo, exame.getString(), mcoCodigo)){
                        examesFilhos = Arrays.asList(BDUtil.getExameDesmembradosTubo(filCodigo, reqCodigo, recCodigo, intCodigo, mcoCodigo));
                        if (situacao == 0 || situacao == 1){
                            examesParaEnviar.addAll(examesFilhos);
                        }else{
                            for(ExameMaterial exameFilho : examesFilhos){
                                int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
                                if (sitFilho == 3){
                                    examesParaEnviar.add(exameFilho);
                                }
                            }
                        }
                    } else if(situacao == 0 || situacao == 1 || situacao == 3){
                        examesParaEnviar.add(exame);
                    }
                }

                Set<Integer> tests = new HashSet<Integer>();

                for (ExameMaterial exameParaEnviar : examesParaEnviar){
                    String test = BDUtil.getExmCodigoAlternativo(filCodigo, exameParaEnviar.getNomeExame(), mcoCodigo, intCodigo);
                    if (test != null && !test.trim().isEmpty()){
                        tests.add(Integer.valueOf(test));
                    }
                }

                if (tests.isEmpty()){
                    testOrder.setReportType(TestOrder.ReportType.NO_RECORD);
                    addMessageToSend(messageResp);
                    fireExcecaoEncontrada(tuboId + " - Nenhum exame enviado.");
                }else {
                    InfoExameRequisicao exame = new InfoExameRequisicao(filCodigo, reqCodigo, mcoCodigo, recCodigo, pacNome, pacIdade, pacSexo, data, hora, exames.trim());
                    exame.setInterface(intCodigo);
                    if (!Funcoes.preencheZero(tuboPai, ParametrosGerais.getDigitosTuboTubo()).equals(recCodigo) && examesFilhos != null && examesFilhos.size() > 0){
                        exame.setTuboPai(tuboPai);
                        StringBuilder filhos = new StringBuilder();
                        for(ExameMaterial exameFilho : examesFilhos){
                            filhos.append(exameFilho.getNomeExame());
                        }

                        exame.setExamesFilho(filhos.toString());
                        exame.setCurva(true);
                    }

                    exameRequisicaoPorSid.put(tuboId, exame);

                    for (final Integer test : tests){
                        UniversalTestId universalTestId = new UniversalTestId();
                        universalTestId.setTestNumber(String.valueOf(test));
                        universalTestId.setAutoDiluitionFactor("0");
                        testOrder.addUniversalTestId(universalTestId);
                    }
                    testOrder.setReportType(TestOrder.ReportType.RESPONSE_TO_QUERY);
                    addMessageToSend(messageResp, new MessageSentCallback() {
                        @Override
                        public void messageSent(Message message, MessageSentCallback.MessageSentResult result) {

                            if (result == MessageSentCallback.MessageSentResult.SUCCESS) {
                                alteraSituacaoParaPendentes(exameRequisicaoPorSid.get(tuboId));
                                exameRequisicaoPorSid.remove(tuboId);
                            }
                        }
                    });
                }

            } else {
                testOrder.setReportType(TestOrder.ReportType.NO_RECORD);
                addMessageToSend(messageResp);
            }
        }catch(Exception ex){
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    private Object[] getRequisicao(String filCodigo, String reqCodigo, String recCodigo, List<String> exames) throws SQLException {
        Object[] ret = new Object[2];
        PanelAbaAbstrata aba = equipamento.getTab(0);
        Object[] req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_NAOENVIADOS);
        if (req != null){
            String exame = (String) req[aba.getColIndice("Exame")];
            if (!exames.contains(exame)) {
                exames.add(exame);
            }

        }

        if (req == null) {
            req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);
            aba = equipamento.getTab(1);
            if (req != null){
                agruparExames(filCodigo, reqCodigo, recCodigo, exames, aba,1);
            }
        }

        if (req == null) {
            req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PRONTOS);
            aba = equipamento.getTab(2);
            if (req != null){
                agruparExames(filCodigo, reqCodigo, recCodigo, exames, aba, 2);
            }
        }
        if (req == null){
            ret = getExamesCurva(filCodigo, reqCodigo, recCodigo, exames,req,  0);
            if (ret[1] == null){
                ret = getExamesCurva(filCodigo, reqCodigo, recCodigo, exames, req, 1);
                if (ret[1] == null){
                    ret = getExamesCurva(filCodigo, reqCodigo, recCodigo, exames, req,  2);
                }
            }
        }else{
            ret[0] = aba;
            ret[1] = req;
        }

        return ret;
    }

    private Object[] getExamesCurva(String filCodigo, String reqCodigo, String recCodigo, List<String> exames, Object[] req, int codigoAba) throws SQLException {
        Object[] ret = new Object[2];
        PanelAbaAbstrata aba;
        aba = equipamento.getTab(codigoAba);
        ret[0] = aba;
        String intCodigo = super.getIntCodigoCurva(filCodigo, reqCodigo, recCodigo, codigoAba);
        if (!Funcoes.textoVazio(intCodigo)){
            Integer tuboPai = BDUtil.getTuboPai(filCodigo, reqCodigo, recCodigo, intCodigo);
            if (tuboPai != null) {
                ret = getRequisicao(filCodigo, reqCodigo, Funcoes.preencheZero(tuboPai.intValue(), ParametrosGerais.getDigitosTuboTubo()), exames);
            }
        }
        return ret;
    }

    private void agruparExames(String filCodigo, String reqCodigo, String recCodigo, List<String> exames, PanelAbaAbstrata aba, int codigoAba) {
        List<Object[]> reqs = getTodasRequisicaoAba(filCodigo, reqCodigo, recCodigo, codigoAba);
        for (Object[] r : reqs) {
            String exame = (String) r[aba.getColIndice("Exame")];
            if (!exames.contains(exame)) {
                exames.add(exame);
            }
        }
    }

    @Override
    public void teste(){
        String buffer;

        JOptionPane.showInputDialog("Informe o Id da amostra");

        handShakeCharReceived('\u0005');
        buffer ="[STX]1H|\\^&|||Jalis|||||||||[CR][ETX]A7[LINE]";
        dataChanged(equipamento.arruma(buffer));
        buffer = "[STX]2P|1||||FULANO[SP]DE[SP]TAL[SP]EXEMPLO|||||||||||||||||||||||||||||[CR][ETX]A7[LINE]";
        dataChanged(equipamento.arruma(buffer));
        buffer = "[STX]1O|72|STANDARTROL[SP]1|14527|^^^GGT-LA|||||||||||||||||||||Q[CR][ETX]BE[LINE]";
        dataChanged(equipamento.arruma(buffer));
        buffer = "[STX]0R|1|^^^FAL-LA|109,6|U/L|0^0|N||F||||20171201111803[CR][ETX]14[LINE]";
        dataChanged(equipamento.arruma(buffer));
        buffer = "[STX]2R|1|^^^GGT-LA|29,72|U/L|0^0|N||F||||20171201111856[CR][STX]3O|73|STANDARTROL[SP]1|14527|^^^GLI|||||||||||||||||||||Q[CR][ETX]01[LINE]";
        dataChanged(equipamento.arruma(buffer));
        buffer ="[STX]4R|1|^^^GLI|87,41|MG/DL|0^0|N||F||||20171201105323[CR][ETX]EE[LINE]";
        dataChanged(equipamento.arruma(buffer));
        buffer = "[STX]5O|74|010005431904|14523|^^^GLI|||||||||||||||||||||Q[CR][ETX]B9[LINE]";
        dataChanged(equipamento.arruma(buffer));
        buffer ="[STX]6R|1|^^^GLI|82,42|MG/DL|0^0|N||F||||20171201110927[CR][ETX]F2[LINE]";
        dataChanged(equipamento.arruma(buffer));
        buffer ="[STX]7O|75|STANDARTROL[SP]1|14527|^^^GPT[SP]L|||||||||||||||||||||Q[CR][ETX]82[LINE]";
        dataChanged(equipamento.arruma(buffer));
        buffer = "[STX]0R|1|^^^GPT[SP]L|32,76|U/L|0^0|N||F||||20171201105049[CR][ETX]E5[LINE]";
        dataChanged(equipamento.arruma(buffer));
        buffer ="[STX]1O|16||90225|^^^CA[SP]As|||||||||||||||||||||Q[CR][ETX]D8[LINE]";
        dataChanged(equipamento.arruma(buffer));
        buffer = "[STX]7O|67|STANDARTROL[SP]1|14527|^^^BT[SP]L|||||||||||||||||||||Q[CR][ETX]D8[LINE]";
        dataChanged(equipamento.arruma(buffer));
        buffer ="[STX]0R|1|^^^GPT[SP]L|32,76|U/L|0^0|N||F||||20171201105049[CR][ETX]E5[LINE]";
        dataChanged(equipamento.arruma(buffer));
        buffer = "[STX]1O|76|STANDARTROL[SP]1|14527|^^^HDL[SP]-LA|||||||||||||||||||||Q[CR][ETX]D8[LINE]";
        dataChanged(equipamento.arruma(buffer));
        buffer = "[STX]2R|1|^^^HDL[SP]-LA|46,2|MG/DL|0^0|N||F||||20171201104307[CR][ETX]D8[LINE]";
        dataChanged(equipamento.arruma(buffer));
        buffer = "[STX]4R|1|^^^LDH[SP]L|370,5|U/L|0^0|N||F||||20171201111350[CR][ETX]CB[LINE]";
        dataChanged(equipamento.arruma(buffer));
        buffer ="[STX]5O|78|STANDARTROL[SP]1|14527|^^^MAG-LA|||||||||||||||||||||Q[CR][ETX]BB[LINE]";
        dataChanged(equipamento.arruma(buffer));
        buffer = "[STX]6R|1|^^^MAG-LA|3,295|MG/DL|0^0|N||F||||20171201112027[CR][ETX]A1[LINE]";
        dataChanged(equipamento.arruma(buffer));
        buffer = "[STX]7O|79|STANDARTROL[SP]1|14527|^^^TG|||||||||||||||||||||Q[CR][ETX]CA[LINE]";
        dataChanged(equipamento.arruma(buffer));
        buffer =  "[STX]0R|1|^^^TG|163,5|MG/DL|0^0|N||F||||20171201105755[CR][ETX]AD[LINE]";
        dataChanged(equipamento.arruma(buffer));
        buffer = "[STX]1O|80|STANDARTROL[SP]1|14527|^^^URE[SP]L|||||||||||||||||||||Q[CR][ETX]79[LINE]";
        dataChanged(equipamento.arruma(buffer));
        buffer ="[STX]2R|1|^^^URE[SP]L|33,37|MG/DL|0^0|N||F||||20171201111406[CR][ETX]63[LINE]";
        dataChanged(equipamento.arruma(buffer));
        buffer = "[STX]3O|81|186981|14528|^^^URE[SP]L|||||||||||||||||||||Q[CR][ETX]1F[LINE]";
        dataChanged(equipamento.arruma(buffer));
        buffer ="[STX]4R|1|^^^URE[SP]L|69,24|MG/DL|0^0|N||F||||20171201104237[CR][ETX]6E[LINE]";
        dataChanged(equipamento.arruma(buffer));
        buffer = "[STX]5O|82|186988|14529|^^^AUS-LA|||||||||||||||||||||Q[CR][ETX]75[LINE]";
        dataChanged(equipamento.arruma(buffer));
        buffer = "[STX]6R|1|^^^AUS-LA|6,63|MG/DL|0^0|N||F||||20171201104221[CR][ETX]7E[LINE]";
        dataChanged(equipamento.arruma(buffer));
        buffer = "[STX]7O|83|187002|14530|^^^BD[SP]L|||||||||||||||||||||Q[CR][ETX]A9[LINE]";
        dataChanged(equipamento.arruma(buffer));
        buffer ="[STX]0R|1|^^^BD[SP]L|0,09951|MG/DL|0^0|N||F||||20171201104103[CR][ETX]5F[LINE]";
        dataChanged(equipamento.arruma(buffer));
        buffer = "[STX]1O|84|187002|14530|^^^BT[SP]L|||||||||||||||||||||Q[CR][ETX]B4[LINE]";
        dataChanged(equipamento.arruma(buffer));
        buffer = "[STX]4L|1|N[CR][ETX]07[LINE]";
        dataChanged(equipamento.arruma(buffer));
        handShakeCharReceived('\u0004');
    }


    @Override
    public void dataChanged(final String text) {
        try {
            if (text != null && packetParser.checkFormat(text)) {
                try {
                    PacketParser.PacketParseResult result = packetParser.textToData(text);
                    if (result.getParseResult() == PacketParser.ParseResult.SUCCESS) {
                        packetRecebido(result.getData());
                        enviarHandShake('\u0006');
                    } else{
                        enviarHandShake('\u0015');
                    }
                } catch (ParseException e) {
                    enviarHandShake('\u0015');
                }
                }
        } catch (IOException e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Falha na comunicação");

        }
    }
}
