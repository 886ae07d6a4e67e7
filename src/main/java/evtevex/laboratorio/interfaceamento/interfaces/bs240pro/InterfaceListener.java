package evtevex.laboratorio.interfaceamento.interfaces.bs240pro;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.EncodingCharacters;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.ErrorCondition;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.Message;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageParser;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageAckQ03;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageAckR01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageDsrQ03;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOrmO01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOrrO02;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOruR01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageQckQ02;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageQryQ02;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentDsp;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsa;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentQak;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.TempoUtil;
import evtevex.util.logger.ErrorLogger;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

public class InterfaceListener extends AbstractInterfaceamentoListener {
    private static final String RECEIVING_APPLICATION = "Mindray";
    private static final String MODELO = "BS-240PRO";
    private static final String MENSAGEM_ACEITA = "Mensagem aceita";
    private MessageParser messageParser;
    private Map<String, InfoExameRequisicao> examesEnviadosPorMid;
    private Map<String, InfoExameRequisicao> examesEnviadosPorSid;
    private ThreadRecebimento threadRecebimento = new ThreadRecebimento();

    public InterfaceListener() {
        messageParser = new MessageParser();
        examesEnviadosPorMid = new HashMap<>();
        examesEnviadosPorSid = new HashMap<>();
        threadRecebimento.start();
    }

    @Override
    public synchronized void dataChanged() {
        // retira a mensagem a ser processada
        String message = getPortaCOM().removeInputString(getMsgEnd());
        if (!Funcoes.textoVazio(message) && messageParser.checkMessage(message)) {
            parse(message);
            if (getPortaCOM().getInputString().length() > 0) {
                dataChanged(); // processa o restante da entrada
            }
        }
    }

    @Override
    public String parse(String text) {
        try {
            String[] messages = text.split(getMsgEnd());
            if (messages.length > 1) {
                for (String m : messages) {
                    m = m + getMsgEnd();
                    mensagemRecebida(messageParser.textToMessage(m));
                }
            }
            else {
                mensagemRecebida(messageParser.textToMessage(text));
            }
            return null;
        }
        catch (ParseException e) {
            e.printStackTrace();
            return "Erro ao efetuar o parse da mensagem";
        }
    }

    private void mensagemRecebida(Message message) {
        switch (message.getType()) {
            case ORU_R01:
                // mensagem de resultado enviada pelo equipamento
                carregarDadosDaMensagem((MessageOruR01)message);
                break;
            case QRY_Q02:
                messageQryQ02Recebida((MessageQryQ02)message);
                break;
            case ACK_Q03:
                // confirmacao enviada pelo equipamento
                messageAckQ03Recebida((MessageAckQ03)message);
                break;
            case ORM_O01:
                messageOrmO01Recebida((MessageOrmO01)message);
                break;
            default:
                fireExcecaoEncontrada("Mensagem de tipo desconhecido recebida");
                break;
        }
    }

    private void carregarDadosDaMensagem(MessageOruR01 oruR01) {
        // confirmacao mensagem recebida
        MessageAckR01 ackR01 = new MessageAckR01();
        ackR01.getMsh().setApplicationAckType(oruR01.getMsh().getApplicationAckType());
        ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
        ackR01.getMsa().setTextMessage(MENSAGEM_ACEITA);
        ackR01.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);
        addListaRecebimento(oruR01);
        restartThreadRecebimento();
        enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
    }

    public void messageQryQ02Recebida(MessageQryQ02 qryQ02) {
        String messageId = qryQ02.getMsh().getMessageControlId();
        MessageQckQ02 qckQ02 = new MessageQckQ02();
        qckQ02.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
        qckQ02.getMsa().setTextMessage(MENSAGEM_ACEITA);
        qckQ02.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);
        qckQ02.getErr().setErrorCode(0);
        qckQ02.getQak().setQueryTag("SR");

        try {
            String tuboId = qryQ02.getQrd().getWhoSubjectFilter();

            if (tuboValido(tuboId)) {
                String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
                String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
                String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
                reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

                DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(tuboId);
                if (etiqueta != null) {
                    filCodigo = Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
                    reqCodigo = Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
                    recCodigo = Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
                }

                Object[] req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_NAOENVIADOS);
                PanelAbaAbstrata aba = equipamento.getTab(0);
                String exames = "";
                StringBuilder examesFilho = new StringBuilder();
                if (req != null) {
                    exames = (String)req[aba.getColIndice("Exame")];
                }

                if (req == null) {
                    req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);
                    aba = equipamento.getTab(1);
                    exames = getExames(filCodigo, reqCodigo, recCodigo, req, aba, exames, ABA_PENDENTES);

                    if (Funcoes.textoVazio(exames) && req != null && !Funcoes.preencheZero(
                            (String)req[aba.getColIndice("Tubo")], ParametrosGerais.getDigitosTuboFilial())
                            .equals(recCodigo)) {
                        exames = getExames(filCodigo, reqCodigo, (String)req[aba.getColIndice("Tubo")], req, aba, exames,
                                ABA_PENDENTES);
                    }
                }

                if (req == null) {
                    req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PRONTOS);
                    aba = equipamento.getTab(2);
                    exames = getExames(filCodigo, reqCodigo, recCodigo, req, aba, exames, ABA_PRONTOS);

                    if (Funcoes.textoVazio(exames) && req != null && !Funcoes.preencheZero(
                            (String)req[aba.getColIndice("Tubo")], ParametrosGerais.getDigitosTuboFilial())
                            .equals(recCodigo)) {
                        exames = getExames(filCodigo, reqCodigo, (String)req[aba.getColIndice("Tubo")], req, aba, exames,
                                ABA_PRONTOS);
                    }

                }

                if (req == null) {
                    qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.NO_DATA_FOUND);
                    enviaMensagem(messageId, qckQ02);
                }
                else {

                    String mcoCodigo = (String)req[aba.getColIndice("C\u00f3d. Mat.")];
                    String intCodigo = (String)req[aba.getColIndice("Interface")];
                    String pacNome = (String)req[aba.getColIndice("Paciente")];
                    String pacIdade = (String)req[aba.getColIndice("Ide")];
                    String pacSexo = (String)req[aba.getColIndice("S")];
                    String recTuboPai = (String)req[aba.getColIndice("Tubo")];
                    String data = TempoUtil.getCurrentDateBr();
                    String hora = TempoUtil.getCurrentTime();

                    List<ExameMaterial> examesDaRequisicao = carregarListaExamesEMateriais(exames, mcoCodigo);

                    Date dataColeta = null;
                    List<ExameMaterial> examesParaEnviar = new ArrayList<>();
                    for (ExameMaterial exame : examesDaRequisicao) {
                        if (dataColeta == null) { // pega a data do primeiro exame
                            dataColeta = BDUtil.getExmColeta(filCodigo, reqCodigo, exame.getNomeExame(),
                                    exame.getCodigoMaterial());
                        }
                        Statement stSituacao = Conexao.getStatement();
                        int situacao;
                        try {
                            situacao = getExameSituacao(stSituacao, filCodigo, intCodigo, reqCodigo,
                                    exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
                        }
                        finally {
                            Conexao.fecharStatement(stSituacao);
                        }

                        boolean curva = BDUtil.isExameCurva(filCodigo, intCodigo, exame.getNomeExame(),
                                exame.getCodigoMaterial());
                        if (BDUtil.isExameDesmembrado(filCodigo, intCodigo, exame.getString(), mcoCodigo)) {
                            List<ExameMaterial> examesFilhos = Arrays
                                    .asList(BDUtil.getExamesFilhos(filCodigo, intCodigo, exame.getString(), mcoCodigo));
                            if ((situacao == 0 || situacao == 1) && !curva) {
                                examesParaEnviar.addAll(examesFilhos);
                            }
                            else {
                                if (curva) {
                                    for (ExameMaterial exameFilho : examesFilhos) {
                                        int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo,
                                                exame.getNomeExame(), exame.getCodigoMaterial(), recTuboPai,
                                                exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
                                        String tuboFilho = BDUtil.getExameDesmembradoTubo(filCodigo, reqCodigo,
                                                recTuboPai, intCodigo, exameFilho.getNomeExame(),
                                                exameFilho.getCodigoMaterial());

                                        if ((sitFilho == 0 || sitFilho == 1 || sitFilho == 3)
                                                && Funcoes.preencheZero(tuboFilho, ParametrosGerais.getDigitosTuboTubo())
                                                        .equals(recCodigo)) {
                                            examesFilho.append(exameFilho.getNomeExame()).append(" ");
                                            examesParaEnviar.add(exameFilho);
                                        }
                                    }
                                }
                                else {
                                    for (ExameMaterial exameFilho : examesFilhos) {
                                        int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo,
                                                exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo,
                                                exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
                                        if (sitFilho == 3) {
                                            examesParaEnviar.add(exameFilho);
                                        }
                                    }
                                }
                            }
                        }
                        else {
                            if (situacaoParaEnvio(situacao)) {
                                examesParaEnviar.add(exame);
                            }
                        }
                    }

                    Set<Integer> tests = carregarAlternativosParaEnviar(examesParaEnviar, filCodigo, mcoCodigo,
                            intCodigo, reqCodigo, recCodigo);
                    if (tests.isEmpty()) {
                        qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.NO_DATA_FOUND);
                        enviaMensagem(messageId, qckQ02);
                        fireExcecaoEncontrada(tuboId + " - Nenhum exame enviado.");
                    }
                    else {

                        InfoExameRequisicao exame = new InfoExameRequisicao(filCodigo, reqCodigo, mcoCodigo, recCodigo,
                                pacNome, pacIdade, pacSexo, data, hora, exames);
                        exame.setInterface(intCodigo);

                        if (!Funcoes.preencheZero(recTuboPai, ParametrosGerais.getDigitosTuboTubo()).equals(recCodigo)
                                && !Funcoes.textoVazio(examesFilho.toString().trim())) {
                            exame.setTuboPai(recTuboPai);
                            exame.setExamesFilho(examesFilho.toString().trim());
                            exame.setCurva(true);
                        }

                        examesEnviadosPorSid.put(tuboId, exame);
                        examesEnviadosPorMid.put(messageId, exame);

                        String pacNasc = ""; // data de nascimento enviada vazia

                        pacNome = StringUtil.removerAcentos(pacNome);
                        if (!Funcoes.textoVazio(pacNome) && pacNome.length() > 30) {
                            pacNome = pacNome.substring(0, 30);
                        }

                        MessageDsrQ03 dsrQ03 = construirMessageDsrQ03(pacNome, pacNasc, pacSexo, tuboId, tests);

                        qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.DATA_FOUND);
                        enviaMensagem(messageId, qckQ02);
                        enviaMensagem(messageId, dsrQ03);
                    }
                }
            }
            else {
                qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.APPLICATION_REJECT);
                enviaMensagem(messageId, qckQ02);
            }
        }
        catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
        }
    }

    private MessageDsrQ03 construirMessageDsrQ03(String pacNome, String pacNasc, String pacSexo, String tuboId,
            Set<Integer> tests) {
        MessageDsrQ03 dsrQ03 = new MessageDsrQ03();
        dsrQ03.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
        dsrQ03.getMsa().setTextMessage(MENSAGEM_ACEITA);
        dsrQ03.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);
        dsrQ03.getErr().setErrorCode(0);
        dsrQ03.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.DATA_FOUND);
        dsrQ03.getQak().setQueryTag("SR");

        // Prepara mensagem DSP
        dsrQ03.addDsp(new MessageSegmentDsp());
        dsrQ03.addDsp(new MessageSegmentDsp());
        dsrQ03.addDsp(new MessageSegmentDsp(pacNome));
        dsrQ03.addDsp(new MessageSegmentDsp(pacNasc));
        dsrQ03.addDsp(new MessageSegmentDsp(pacSexo));
        dsrQ03.addDsp(new MessageSegmentDsp());
        dsrQ03.addDsp(new MessageSegmentDsp());
        dsrQ03.addDsp(new MessageSegmentDsp());
        dsrQ03.addDsp(new MessageSegmentDsp());
        dsrQ03.addDsp(new MessageSegmentDsp());
        dsrQ03.addDsp(new MessageSegmentDsp());
        dsrQ03.addDsp(new MessageSegmentDsp());
        dsrQ03.addDsp(new MessageSegmentDsp());
        dsrQ03.addDsp(new MessageSegmentDsp());
        dsrQ03.addDsp(new MessageSegmentDsp());
        dsrQ03.addDsp(new MessageSegmentDsp());
        dsrQ03.addDsp(new MessageSegmentDsp());
        dsrQ03.addDsp(new MessageSegmentDsp());
        dsrQ03.addDsp(new MessageSegmentDsp());
        dsrQ03.addDsp(new MessageSegmentDsp());
        dsrQ03.addDsp(new MessageSegmentDsp(tuboId));
        dsrQ03.addDsp(new MessageSegmentDsp());
        dsrQ03.addDsp(new MessageSegmentDsp());
        dsrQ03.addDsp(new MessageSegmentDsp());
        dsrQ03.addDsp(new MessageSegmentDsp());
        dsrQ03.addDsp(new MessageSegmentDsp());
        dsrQ03.addDsp(new MessageSegmentDsp());
        dsrQ03.addDsp(new MessageSegmentDsp());

        tests.forEach(test -> dsrQ03.addDsp(new MessageSegmentDsp(test + "^^^")));
        return dsrQ03;
    }

    private Set<Integer> carregarAlternativosParaEnviar(List<ExameMaterial> examesParaEnviar, String filCodigo,
            String mcoCodigo, String intCodigo, String reqCodigo, String recCodigo) throws SQLException {
        Set<Integer> tests = new HashSet<>();
        for (ExameMaterial exameParaEnviar : examesParaEnviar) {
            String test = BDUtil.getExmCodigoAlternativo(filCodigo, exameParaEnviar.getNomeExame(), mcoCodigo, intCodigo);
            if (test != null && !test.trim().isEmpty()) {
                if (!Funcoes.isNumeric(test)) {
                    fireExcecaoEncontrada(
                            String.format("Amostra com exame configurado errado %s %s %s Alternativo %s corrija o Alternativo",
                                    filCodigo, reqCodigo, recCodigo, test));
                }
                else {
                    tests.add(Integer.valueOf(test));
                }
            }
        }
        return tests;
    }

    private List<ExameMaterial> carregarListaExamesEMateriais(String exames, String mcoCodigo) {
        List<ExameMaterial> examesDaRequisicao = new ArrayList<>();
        for (String exame : exames.trim().split(" ", 0)) {
            examesDaRequisicao.add(new ExameMaterial(exame, new Integer(mcoCodigo)));
        }
        return examesDaRequisicao;
    }

    private boolean tuboValido(String tuboId) {
        int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()
                + ParametrosGerais.getDigitosTuboTubo();
        return (tuboId != null && !tuboId.trim().isEmpty() && !tuboId.equals("null") && Funcoes.isNumeric(tuboId)
                && tuboId.length() == digitosCodigoTubo);
    }

    private void messageOrmO01Recebida(MessageOrmO01 ormO01) {
        String messageId = ormO01.getMsh().getMessageControlId();
        MessageOrrO02 orrO02 = new MessageOrrO02();

        try {
            String tuboId = ormO01.getOrc().getFilterOrderNumber();

            if (tuboValido(tuboId)) {
                String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
                String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
                String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
                reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

                Object[] req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_NAOENVIADOS);
                PanelAbaAbstrata aba = equipamento.getTab(0);

                if (req == null) {
                    req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);
                    aba = equipamento.getTab(1);
                }

                if (req == null) {
                    req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PRONTOS);
                    aba = equipamento.getTab(2);
                }

                if (req == null) {
                    orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
                    enviaMensagem(messageId, orrO02);
                }
                else {
                    String exames = (String)req[aba.getColIndice("Exame")];
                    String mcoCodigo = (String)req[aba.getColIndice("C\u00f3d. Mat.")];
                    String intCodigo = (String)req[aba.getColIndice("Interface")];
                    String pacNome = (String)req[aba.getColIndice("Paciente")];
                    String pacIdade = (String)req[aba.getColIndice("Ide")];
                    String pacSexo = (String)req[aba.getColIndice("S")];

                    List<ExameMaterial> examesDaRequisicao = carregarListaExamesEMateriais(exames, mcoCodigo);

                    List<ExameMaterial> examesParaEnviar = carregarExamesParaEnviar(examesDaRequisicao, filCodigo,
                            intCodigo, reqCodigo, mcoCodigo, recCodigo);

                    Set<String> tests = new HashSet<>();
                    for (ExameMaterial exameParaEnviar : examesParaEnviar) {
                        String test = BDUtil.getExmCodigoAlternativo(filCodigo, exameParaEnviar.getNomeExame(), mcoCodigo,
                                intCodigo);
                        if (test != null && !test.trim().isEmpty()) {
                            tests.add(test);
                        }
                    }

                    if (tests.isEmpty()) {
                        orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
                        enviaMensagem(messageId, orrO02);
                        fireExcecaoEncontrada(tuboId + " - Nenhum exame enviado.");
                    }
                    else {
                        String data = TempoUtil.getCurrentDateBr();
                        String hora = TempoUtil.getCurrentTime();

                        InfoExameRequisicao exame = new InfoExameRequisicao(filCodigo, reqCodigo, mcoCodigo, recCodigo,
                                pacNome, pacIdade, pacSexo, data, hora, exames);

                        examesEnviadosPorSid.put(tuboId, exame);
                        examesEnviadosPorMid.put(messageId, exame);

                        pacNome = StringUtil.removerAcentos(pacNome);
                        if (!Funcoes.textoVazio(pacNome) && pacNome.length() > 30) {
                            pacNome = pacNome.substring(0, 30);
                        }

                        StringBuilder pacIdentifier = new StringBuilder();
                        pacIdentifier.append(filCodigo).append(reqCodigo).append("^^^^");

                        Date dataHoraRequisicao = new Date();

                        orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
                        orrO02.getPid().setId(1);
                        orrO02.getPid().setPatientName("^" + pacNome);
                        orrO02.getPid().setSex(pacSexo);
                        orrO02.getPid().setPatientIdentifierList(pacIdentifier.toString());
                        orrO02.getOrc().setOrderControl("AF");
                        orrO02.getOrc().setPlaceOrderNumber(ormO01.getOrc().getFilterOrderNumber());
                        orrO02.getObr().setPlacerOrderNumber(ormO01.getOrc().getFilterOrderNumber());
                        orrO02.getObr().setRequestDateTime(dataHoraRequisicao);
                        orrO02.getObr().setCollectorIdentifier("MA");
                        orrO02.getObr().setSpecimenReceiveDateTime(dataHoraRequisicao);
                        orrO02.getObr().setDiagnosticServSect("HM");
                        constuirMessageSegmentObx(orrO02, tests);

                        enviaMensagem(messageId, orrO02);
                        alteraSituacaoParaPendentes(examesEnviadosPorSid.get(tuboId));
                        examesEnviadosPorSid.remove(tuboId);
                    }
                }
            }
            else {
                orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
                enviaMensagem(messageId, orrO02);
            }

        }
        catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
        }
    }

    private void constuirMessageSegmentObx(MessageOrrO02 orrO02, Set<String> tests) {
        // Take Mode
        MessageSegmentObx obx = new MessageSegmentObx();
        obx.setId(1);
        obx.setValueType(MessageSegmentObx.ValueType.IS);
        obx.setObservationId("08001^Take Mode^99MRC");
        obx.setObservationValue("A");
        obx.setObserveResultStatus("F");
        orrO02.addObx(obx);

        // Blood Mode
        obx = new MessageSegmentObx();
        obx.setId(2);
        obx.setValueType(MessageSegmentObx.ValueType.IS);
        obx.setObservationId("08002^Blood Mode^99MRC");
        obx.setObservationValue("W");
        obx.setObserveResultStatus("F");
        orrO02.addObx(obx);

        // um obx de Test Mode para cada alternativo
        for (Iterator<String> it = tests.iterator(); it.hasNext();) {
            String alternativo = it.next();

            // Test Mode
            obx = new MessageSegmentObx();
            obx.setId(3);
            obx.setValueType(MessageSegmentObx.ValueType.IS);
            obx.setObservationId("08003^Test Mode^99MRC");
            obx.setObservationValue(alternativo);
            obx.setObserveResultStatus("F");
            orrO02.addObx(obx);
        }

        // Ref Group
        obx = new MessageSegmentObx();
        obx.setId(4);
        obx.setValueType(MessageSegmentObx.ValueType.IS);
        obx.setObservationId("01002^Ref Group^99MRC");
        obx.setObservationValue("Geral");
        obx.setObserveResultStatus("F");
        orrO02.addObx(obx);
    }

    private List<ExameMaterial> carregarExamesParaEnviar(List<ExameMaterial> examesDaRequisicao, String filCodigo,
            String intCodigo, String reqCodigo, String mcoCodigo, String recCodigo) throws SQLException {
        List<ExameMaterial> examesParaEnviar = new ArrayList<>();
        for (ExameMaterial exame : examesDaRequisicao) {
            Statement stSituacao = Conexao.getStatement();
            int situacao;
            try {
                situacao = getExameSituacao(stSituacao, filCodigo, intCodigo, reqCodigo,
                        exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
            }
            finally {
                Conexao.fecharStatement(stSituacao);
            }
            if (BDUtil.isExameDesmembrado(filCodigo, intCodigo, exame.getString(), mcoCodigo)) {
                List<ExameMaterial> examesFilhos = Arrays
                        .asList(BDUtil.getExamesFilhos(filCodigo, intCodigo, exame.getString(), mcoCodigo));
                if (situacao == 0 || situacao == 1) {
                    examesParaEnviar.addAll(examesFilhos);
                }
                else {
                    for (ExameMaterial exameFilho : examesFilhos) {
                        int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo, exame.getNomeExame(),
                                exame.getCodigoMaterial(), recCodigo, exameFilho.getNomeExame(),
                                exameFilho.getCodigoMaterial());
                        if (sitFilho == 3) {
                            examesParaEnviar.add(exameFilho);
                        }
                    }
                }
            }
            else {
                if (situacaoParaEnvio(situacao)) {
                    examesParaEnviar.add(exame);
                }
            }
        }
        return examesParaEnviar;
    }

    private boolean situacaoParaEnvio(int situacao) {
        return situacao == 0 || situacao == 1 || situacao == 3;
    }

    private String getExames(String filCodigo, String reqCodigo, String recCodigo, Object[] req, PanelAbaAbstrata aba,
            String exames, int abaSelecionada) {
        StringBuilder sb = new StringBuilder(exames);
        if (req != null) {
            sb.append(" ");
            List<Object[]> reqs = getTodasRequisicaoAba(filCodigo, reqCodigo, recCodigo, abaSelecionada);
            for (Object[] r : reqs) {
                sb.append((String)r[aba.getColIndice("Exame")]).append(" ");
            }
        }
        return sb.toString().trim();
    }

    private void messageAckQ03Recebida(MessageAckQ03 ackQ03) {
        String messageId = ackQ03.getMsa().getMessageControlId();
        if (messageId != null) {
            switch (ackQ03.getMsa().getAckCode()) {
                case ACCEPTED:
                    // remove da lista de enviados e altera a situacao para pendente
                    alteraSituacaoParaPendentes(examesEnviadosPorMid.remove(messageId));
                    break;
                case ERROR:
                case REJECTED:
                    fireExcecaoEncontrada("Erro ao enviar " + ackQ03.toString());
                    break;
                default:
                    break;
            }
        }
    }

    private void enviaMensagem(String id, Message mensagem) {
        try {
            char fieldSeparator = '|';
            // MSH
            mensagem.getMsh().setEncodingCharacters(new EncodingCharacters('^', '~', '\\', '&'));
            mensagem.getMsh().setReceivingApplication(RECEIVING_APPLICATION);
            mensagem.getMsh().setReceivingFacility(MODELO);
            mensagem.getMsh().setDateTime(new Date());
            mensagem.getMsh().setProcessingId("P");
            mensagem.getMsh().setVersionId("2.3.1");
            mensagem.getMsh().setCharacterSet("ASCII");

            mensagem.setId(id);

            getPortaCOM().write(messageParser.messageToText(mensagem, fieldSeparator));
        }
        catch (IOException e) {
            ErrorLogger.mostraMensagem(null, "Falha na comunicação com o equipamento.", e.getStackTrace());
        }
    }

    private void alteraSituacaoParaPendentes(InfoExameRequisicao exameRequisicao) {
        Statement st = Conexao.getStatement();

        try {
            if (exameRequisicao != null && exameRequisicao.getExames() != null) {
                for (String exame : exameRequisicao.getExames().split(" ")) {
                    String codFilial = exameRequisicao.getFilial();
                    String codRequisicao = exameRequisicao.getCodigo();
                    String codMaterial = exameRequisicao.getMaterial();
                    String codRecipiente = exameRequisicao.getRecipiente();
                    String recTuboPai = exameRequisicao.getTuboPai();
                    String codInterface = exameRequisicao.getInterface();

                    if (exameCurva(recTuboPai, exameRequisicao)) {

                        recTuboPai = Funcoes.preencheZero(recTuboPai, ParametrosGerais.getDigitosTuboTubo());
                        codInterface = getIntCodigo(codFilial, codRequisicao, recTuboPai, exame, codMaterial);

                        int situacao = -1;
                        for (String exameFilho : exameRequisicao.getExamesFilho().split(" ")) {
                            situacao = BDUtil.getDesmSituacao(codFilial, codInterface, codRequisicao, exame, codMaterial,
                                    recTuboPai, exameFilho, codMaterial);
                            BDUtil.setExmSituacaoFilho(st, codFilial, codInterface, codRequisicao, exame, codMaterial,
                                    exameFilho, codMaterial, recTuboPai, situacao < 2 ? 1 : 3);
                        }
                        situacao = getExameSituacao(st, codFilial, codInterface, codRequisicao, exame, codMaterial,
                                recTuboPai);

                        if (BDUtil.isGrupoInteiroPendente(codFilial, codInterface, codRequisicao, exame, codMaterial,
                                recTuboPai)) {
                            atualizarSituacaoExame(st, codFilial, codRequisicao, recTuboPai, exame, codMaterial,
                                    codInterface, null, situacao < 2 ? 1 : 3);
                        }

                    }
                    else {

                        if (codInterface == null) {
                            codInterface = getIntCodigo(codFilial, codRequisicao, codRecipiente, exame, codMaterial);
                        }

                        int situacao = getExameSituacao(st, codFilial, codInterface, codRequisicao, exame, codMaterial,
                                codRecipiente);

                        atualizarSituacaoExame(st, codFilial, codRequisicao, codRecipiente, exame, codMaterial,
                                codInterface, null, situacao < 2 ? 1 : 3);
                    }

                    firePacienteEnviado(exameRequisicao.getCodigo(), exameRequisicao.getNome(),
                            exameRequisicao.getSexo(), exameRequisicao.getIdade(), exameRequisicao.getData(),
                            exameRequisicao.getHora(), exameRequisicao.getExames());
                }
            }

            Conexao.arquivaSQL();
            fireAtualizarTabela(0);

        }
        catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
        }
        finally {
            Conexao.fecharStatement(st);
        }
    }

    private boolean exameCurva(String recTuboPai, InfoExameRequisicao exameRequisicao) {
        return recTuboPai != null && exameRequisicao.isCurva();
    }

    public void addListaRecebimento(MessageOruR01 message) {
        threadRecebimento.addListaRecebimento(message);
    }

    public void restartThreadRecebimento() {
        if (threadRecebimento == null || threadRecebimento.isInterrupted() || !threadRecebimento.isAlive()
                || threadRecebimento.isEncerrada()) {
            if (threadRecebimento != null && (!threadRecebimento.isAlive() || threadRecebimento.isEncerrada())) {
                List<MessageOruR01> lista = threadRecebimento.getListaRecebimento();
                threadRecebimento = new ThreadRecebimento();
                threadRecebimento.addListaRecebimentos(lista);
            }
            if (threadRecebimento != null) {
                threadRecebimento.start();
            }
        }
    }

    @Override
    public void fcTimedOut(EventObject e) throws Exception {
    }

    @Override
    public void handShakeCharReceived(char c) {
    }

    @Override
    public String getMsgEnd() {
        return String.valueOf('\u001c') + String.valueOf('\r');
    }

    @Override
    public String getMsgStart() {
        return String.valueOf('\u000b');
    }

    class ThreadRecebimento extends Thread {
        private ArrayList<MessageOruR01> listaRecebimento = new ArrayList<>();
        private boolean encerrada;

        public List<MessageOruR01> getListaRecebimento() {
            synchronized (listaRecebimento) {
                return new ArrayList<>(listaRecebimento);
            }
        }

        public void addListaRecebimento(MessageOruR01 message) {
            synchronized (listaRecebimento) {
                listaRecebimento.add(message);
            }
        }

        public void addListaRecebimentos(List<MessageOruR01> messages) {
            synchronized (listaRecebimento) {
                listaRecebimento.addAll(messages);
            }
        }

        private boolean isEncerrada() {
            synchronized (listaRecebimento) {
                return encerrada;
            }
        }

        @Override
        public void run() {
            try {
                while (true) {
                    MessageOruR01 message;
                    synchronized (listaRecebimento) {
                        if (listaRecebimento.isEmpty()) {
                            encerrada = true;
                            break;
                        }
                        message = listaRecebimento.remove(0);
                    }
                    processaMensagem(message);
                    sleep(450);
                }
            } catch (InterruptedException e) {
                ErrorLogger.mostraMensagem(null, "Falha no processamento da ThreadRecebimento",
                        e.getStackTrace(),
                        "BS240.InterfaceListener.ThreadRecebimento");

                Thread.currentThread().interrupt();
            }
        }

        private void processaMensagem(MessageOruR01 oruR01) {
            Statement st = Conexao.getStatement();
            Statement st2 = Conexao.getStatement();
            try {
                int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial()
                        + ParametrosGerais.getDigitosTuboRequisicao()
                        + ParametrosGerais.getDigitosTuboTubo();
                String tuboId = oruR01.getObr().getPlacerOrderNumber();

                if (tuboValido(tuboId, digitosCodigoTubo)) {
                    String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
                    String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
                    String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
                    reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

                    DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(tuboId);
                    if (etiqueta != null) {
                        filCodigo = Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
                        reqCodigo = Funcoes.preencheZero(etiqueta.getRequisicao(),
                                ParametrosGerais.getDigitosTuboRequisicao());
                        recCodigo = Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
                    }

                    processarExames(st, st2, oruR01, filCodigo, reqCodigo, recCodigo);

                    Conexao.arquivaSQL();
                    fireAtualizarTabela();
                }
            }
            catch (Exception e) {
                try {
                    Conexao.anulaSQL();
                }
                catch (Exception e1) {
                }
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
            }
            finally {
                Conexao.fecharStatement(st, st2);
            }
        }

        private boolean tuboValido(String tuboId, int digitosCodigoTubo) {
            return (tuboId != null && tuboId.length() == digitosCodigoTubo && Funcoes.isNumeric(tuboId));
        }

        private void processarExames(Statement st, Statement st2, MessageOruR01 oruR01, String filCodigo,
                String reqCodigo, String recCodigo) throws Exception {
            for (MessageSegmentObx obx : oruR01.getObxList()) {
                String emiAlternativo = String.valueOf(obx.getObservationId());
                String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);

                ExameMaterial exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, emiAlternativo);
                if (exame != null) {
                    Map<String, Object> dados = new HashMap<>();
                    List<String> flags = new ArrayList<>();
                    if (obx.getAbnormalFlag() != null) {
                        flags.add(obx.getAbnormalFlag().toString());
                    }
                    int sit = getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(),
                            exame.getCodigoMaterial(), recCodigo);
                    String campo = carregarCampo(obx, sit);
                    String resultado = carregarResultado(obx, filCodigo, exame, intCodigo, reqCodigo);
                    dados.put(campo, resultado);
                    atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exame.getNomeExame(),
                            exame.getCodigoMaterial(), intCodigo, dados, flags);

                }
            }
        }

        private String carregarCampo(MessageSegmentObx obx, int sit) {
            String campo = "resultado_quantitativo";
            if (obx.getValueType().equals(MessageSegmentObx.ValueType.NUMERIC)) {
                campo = sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo";
            }

            if (obx.getValueType().equals(MessageSegmentObx.ValueType.STRING)) {
                campo = sit < 3 ? "resultado_qualitativo" : "repeticao_qualitativo";
            }
            return campo;
        }

        private String carregarResultado(MessageSegmentObx obx, String filCodigo, ExameMaterial exame,
                String intCodigo, String reqCodigo) {
            String resultado = "";

            if (obx.getValueType().equals(MessageSegmentObx.ValueType.NUMERIC)) {
                resultado = obx.getObservationValue();
                resultado = arrendondaValor(resultado, filCodigo, exame.getNomeExame(),
                        exame.getCodigoMaterial(), intCodigo, reqCodigo);
                resultado = resultado.replace('.', ',');
            }

            if (obx.getValueType().equals(MessageSegmentObx.ValueType.STRING)) {
                resultado = obx.getObservationValue();
            }
            return resultado;
        }
    }

    @Override
    public String enviarRequisicao(String pacNome, String pacSexo, String pacIdade, String data, String hora,
            String rackposition, String prioridade, String filCodigo, String intCodigo, String reqCodigo,
            String mcoCodigo, String recCodigo, String exames, String acao) {
        if (acao.equals("A")) {
            Statement st = Conexao.getStatement();
            try {
                for (String exame : exames.split(" ")) {
                    int situacao = getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame, mcoCodigo,
                            recCodigo);
                    atualizarSituacaoExame(st, filCodigo, reqCodigo, recCodigo, exame, mcoCodigo, intCodigo,
                            null, situacao < 2 ? 1 : 3);
                }
                Conexao.arquivaSQL();
                fireAtualizarTabela();
            }
            catch (Exception e) {
                try {
                    Conexao.anulaSQL();
                }
                catch (SQLException e1) {
                }

                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());

            }
            finally {
                Conexao.fecharStatement(st);
            }
        }
        return null;
    }

    @Override
    public void teste() {
        resultado();
    }

    private void resultado() {
        String idAmostra = JOptionPane.showInputDialog("Informe o Id da amostra");
        StringBuilder message = new StringBuilder();
        message.append("[SB]MSH|^~\\&|||||20230615124458||ORU^R01|1|P|2.3.1||||0||ASCII|||[CR]");
        message.append("PID|22||||Paciente[SP]Teste|||F|||||||||||||||||||||||[CR]");
        message.append(
                "OBR|22|" + idAmostra
                        + "|1|^|N|20230615095255|20230615095255|||1^1||||20230615095255|Outr|||||||||||||||||||||||||||||||||[CR]");
        message.append(
                "OBX|1|NM|8|Colesterol|135.855632|mg/dL|-|N|||F||135.855632|20230615100900|||0||[CR]");
        message.append(
                "OBX|2|NM|9|Creatinina|0.865698|mg/dL|-|N|||F||0.865698|20230615101015|||0|SLP|[CR]");
        message.append(
                "OBX|4|NM|15|HDL|125.856193|mg/dL|-|N|||F||125.856193|20230615101501|||0||[CR]");
        message.append(
                "OBX|5|NM|22|TRIG|88.710616|mg/dL|-|N|||F||88.710616|20230615100930|||0||[CR]");
        message.append("[EB][CR]");
        parse(equipamento.arruma(message.toString()));
    }

}
