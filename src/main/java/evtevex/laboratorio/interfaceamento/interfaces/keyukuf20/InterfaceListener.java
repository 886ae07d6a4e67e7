/*
 * Bridges a laboratory analyzer speaking HL7 over a serial port with the lab database and its
 * worklist tabs. Each parsed message goes through mensagemRecebida, which routes it by type.
 * Result messages (ORU^R01) are written into exam records and answered with an ACK. Queries
 * (QRY^Q02) look up the queried tube in three worklist tabs and answer with a QCK^Q02 followed by
 * a DSR^Q03 that lists numeric test codes. Each request sent is stored in the inherited
 * examesEnviadosPorMid map under the query's control id; a later accepted ACK^Q03 with that id
 * removes it and hands it to alteraSituacaoParaPendentes. Every outgoing message passes through
 * enviaMensagem, which fills the MSH header and writes to the port.
 */
package evtevex.laboratorio.interfaceamento.interfaces.keyukuf20;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.padroes.hl7.InterfaceHl7Listener;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.EncodingCharacters;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.ErrorCondition;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.Message;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageAckQ03;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageDsrQ03;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOrmO01;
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * HL7 listener bound to one analyzer; the text handed to parse is turned into Message objects by
 * the inherited messageParser.
 */
public class InterfaceListener extends InterfaceHl7Listener {

    /**
     * Exam situation codes, compared with the values returned by getExameSituacao and
     * BDUtil.getDesmSituacao. Their numeric order matters: the ORU handler treats any code below
     * SIT_REPETINDO (0, 1, 2) as a first result and any code from 3 up as a repetition.
     */
    public static final int SIT_NAO_ENVIADO = 0;
    public static final int SIT_PENDENTE = 1;
    public static final int SIT_PRONTO = 2;
    public static final int SIT_REPETINDO = 3;
    public static final int SIT_COM_REPETICAO = 4;
    public static final int SIT_A_REPETIR = 5;
    public static final int SIT_EXCECAO = 6;
    public static final int SIT_PRONTO_VALIDADO = 7;
    public static final int SIT_EXPORTADO = 8;
    public static final int RESULTADO_QUALITATIVO = 9;
    public static final int RESULTADO_QUANTITATIVO = 5;

    /**
     * Any received text containing this marker is dropped by parse: it is not routed and gets no
     * reply.
     */
    public static final String CONNECTION_MESSAGE = "KUF20 Connect";
    /**
     * Sample sequence number, written into one DSP segment of each DSR^Q03 and then incremented,
     * so the first reply carries 1. It lives only in this instance and restarts at 1 whenever a
     * new listener is created.
     */
    private int amostra = 1;

    /**
     * Passes the display name of the equipment to the inherited HL7 listener.
     */
    public InterfaceListener() {
        super("Keyu Ku F20");
    }

    @Override
    protected void mensagemRecebida(Message mensagem) {
        // The casts depend on the parser building the concrete class that matches getType. Types
        // other than these four, such as ORU^R01 acknowledgements, only raise an exception event
        // and get no reply.
        switch (mensagem.getType()) {
            case ORU_R01:
                messageOruR01Recebida((MessageOruR01) mensagem);
                break;
            case ORM_O01:
                messageOrmO01Recebida((MessageOrmO01) mensagem);
                break;
            case QRY_Q02:
                messageQryQ02Recebida((MessageQryQ02) mensagem);
                break;
            case ACK_Q03:
                messageAckQ03Recebida((MessageAckQ03) mensagem);
                break;
            default:
                fireExcecaoEncontrada("Mensagem de tipo desconhecido recebida");
                break;
        }

    }

    @Override
    protected void messageOruR01Recebida(MessageOruR01 oruR01) {
        // The ACK starts out as accepted and is turned into a rejection only in the catch block.
        // It is sent in every case that gets past the finally, including an invalid tube id, which
        // only raises an event and leaves the ACK accepted.
        MessageAckR01 ackR01 = new MessageAckR01();
        ackR01.getMsh().setApplicationAckType(oruR01.getMsh().getApplicationAckType());
        ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
        ackR01.getMsa().setTextMessage("Mensagem aceita");
        ackR01.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);

        // Both statements are passed to atualizarDadosExame and closed in the finally, whatever
        // the outcome.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        try {
            //separa filial, requisição e tubo a partir do código do tubo
            int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
            String tuboId = oruR01.getObr().getPlacerOrderNumber();
            // The code must be non-null, numeric and exactly the configured length, or no record
            // is touched.
            if ((tuboId != null) && (tuboId.length() == digitosCodigoTubo) && (Funcoes.isNumeric(tuboId))) {
                String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
                // The split takes two steps: first cut off the branch, then split the rest into
                // the request part and the tube part.
                String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
                String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
                reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
                for (MessageSegmentObx obx : oruR01.getObxList()) {
                    // The OBX observation id serves as the exam's alternative code. It selects
                    // both the interface code and the exam/material pair, and an OBX with no
                    // matching exam is skipped without notice.
                    String emiAlternativo = String.valueOf(obx.getObservationId());
                    String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);
                    ExameMaterial exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, emiAlternativo);

                    if (exame != null) {
                        Map<String, Object> dados = new HashMap<String, Object>();
                        List<String> flags = new ArrayList<String>();
                        // Only a flag that is present is recorded, so the list is either empty or
                        // holds one entry.
                        if (obx.getAbnormalFlag() != null) {
                            flags.add(obx.getAbnormalFlag().toString());
                        }
                        // The current situation chooses which pair of columns gets the values
                        // below.
                        int sit = getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
                        String campoQuali = "resultado_qualitativo";
                        String campoQuanti = "resultado_quantitativo";
                        String resultadoQuanti = "";
                        String resultadoQuali = "";

                        // Situations 0 to 2 write the resultado_* columns, and 3 and above write
                        // the repeticao_* columns, so a rerun never overwrites the first result.
                        // The initial values set above are always replaced here.
                        campoQuali = (sit < SIT_REPETINDO) ? "resultado_qualitativo" : "repeticao_qualitativo";
                        campoQuanti = (sit < SIT_REPETINDO) ? "resultado_quantitativo" : "repeticao_quantitativo";
                        // The quantitative column takes the OBX nature-of-abnormal-test field and
                        // the qualitative column takes the observation value.
                        resultadoQuanti = obx.getNatureAbnormalTest();
                        resultadoQuali = obx.getObservationValue();
                        dados.put(campoQuanti, resultadoQuanti);
                        dados.put(campoQuali, resultadoQuali);

                        atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), intCodigo, dados, flags);
                    }
                }
                // Runs only after every OBX has been handled; an exception in any of them goes to
                // anulaSQL in the catch instead.
                Conexao.arquivaSQL();
                fireAtualizarTabela();
            } else {
                fireExcecaoEncontrada("Id da amostra inválido." + tuboId);
            }
        } catch (Exception ex) {
            // On failure anulaSQL is called and both statements are closed. The outer finally
            // closes them again. The ACK then becomes REJECTED with an internal application error,
            // and the error is shown.
            try {
                Conexao.anulaSQL();
            } catch (Exception ex2) {
                ErrorLogger.mostraMensagem(null, "Erro ao anular SQL: " + ex2.getMessage(), ex2.getStackTrace());
            } finally {
                Conexao.fecharStatement(st);
                Conexao.fecharStatement(st2);
            }
            ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
            ackR01.getMsa().setTextMessage("Erro ao receber a mensagem");
            ackR01.getMsa().setErrorCondition(ErrorCondition.APPLICATION_INTERNAL_ERROR);
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
        } finally {
            Conexao.fecharStatement(st, st2);
        }
        // The reply reuses the incoming message control id so that the device can match it to its
        // result.
        enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
    }

    /**
     * Trata a confirmação ACK^Q03 de uma mensagem enviada ao equipamento.
     *
     * @param ackQ03 a mensagem recebida
     */
    @Override
    protected void messageAckQ03Recebida(MessageAckQ03 ackQ03) {
        // This control id is the one enviaMensagem gave the QCK/DSR pair, which is also the key
        // under which messageQryQ02Recebida stored the request. A null id is ignored.
        String messageId = ackQ03.getMsa().getMessageControlId();

        if (messageId != null) {
            switch (ackQ03.getMsa().getAckCode()) {
                case ACCEPTED:
                    // remove makes the lookup one-shot: a repeated ACK for the same id passes null
                    // on. ERROR and REJECTED only raise an event and leave the entry in the map.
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

    /**
     * Answers a host query for one tube. It finds the request in a worklist tab, picks which exams
     * are still due, maps them to numeric test codes and replies with QCK^Q02 followed by DSR^Q03.
     * When nothing is found or the tube id is invalid, only a QCK^Q02 with the matching status
     * goes out.
     */
    @Override
    public void messageQryQ02Recebida(MessageQryQ02 qryQ02) {
        String filCodigo;
        String reqCodigo;
        String recCodigo;
        String exames;
        String pacNome;
        String pacIdade;
        String pacSexo;
        String mcoCodigo;
        String intCodigo;
        // Used as the id of both replies and as the key later matched against the ACK^Q03.
        String messageId = qryQ02.getMsh().getMessageControlId();

        // The query tag "SR" and the accepted MSA stay fixed; each outcome below changes only the
        // query response status.
        MessageQckQ02 qckQ02 = new MessageQckQ02();
        qckQ02.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
        qckQ02.getMsa().setTextMessage("Mensagem aceita");
        qckQ02.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);
        qckQ02.getErr().setErrorCode(0);
        qckQ02.getQak().setQueryTag("SR");

        try {
            String tuboId = qryQ02.getQrd().getWhoSubjectFilter();

            int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();

            // A null, blank, non-numeric or wrong-length tube id is answered with
            // APPLICATION_REJECT and nothing else.
            if ((tuboId != null) && !tuboId.trim().isEmpty() && !tuboId.isEmpty() && Funcoes.isNumeric(tuboId) && tuboId.length() == digitosCodigoTubo) {
                //separa filial, requisição e tubo a partir do código do tubo
                filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
                reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
                recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
                reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

                //Verifica aba de requisitados. Se não encontrar procura na outra.
                DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(tuboId);
                if (etiqueta != null) {
                    filCodigo = Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
                    reqCodigo = Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
                    recCodigo = Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
                }
                // Tabs are searched in this order: not sent (tab 0), then pending (tab 1), then
                // ready (tab 2). The first tab with a row wins, and aba keeps that tab so its
                // column indices are used to read the row.
                Object[] req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_NAOENVIADOS);
                PanelAbaAbstrata aba = equipamento.getTab(0);
                exames = "";
                StringBuilder examesFilho = new StringBuilder();

                // For the not-sent tab, the exam list comes straight from the row's "Exame"
                // column.
                if (req != null) {
                    exames = (String) req[aba.getColIndice("Exame")];
                }

                if (req == null) {
                    //Verifica aba Pendentes. Se não encontrar procura na aba de não requisitados
                    req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);
                    aba = equipamento.getTab(1);

                    exames = getExames(filCodigo, reqCodigo, recCodigo, req, aba, exames, 1);

                    // When the pending row yields no exams and its tube, zero-padded, differs from
                    // the queried tube, the lookup is repeated with the row's own tube.
                    if (Funcoes.textoVazio(exames) && (req != null) && (!Funcoes.preencheZero(((String) req[aba.getColIndice("Tubo")]), ParametrosGerais.getDigitosTuboFilial()).equals(recCodigo))) {
                        exames = getExames(filCodigo, reqCodigo, (String) req[aba.getColIndice("Tubo")], req, aba, exames, 1);
                    }
                }

                if (req == null) {
                    //Verifica aba Não Requisitados. Se não encontrar nenhum envia mensagem dizendo que nada foi encontrado.
                    req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PRONTOS);
                    aba = equipamento.getTab(2);
                    exames = getExames(filCodigo, reqCodigo, recCodigo, req, aba, exames, 2);

                    if (Funcoes.textoVazio(exames) && (req != null) && (!Funcoes.preencheZero(((String) req[aba.getColIndice("Tubo")]), ParametrosGerais.getDigitosTuboFilial()).equals(recCodigo))) {
                        exames = getExames(filCodigo, reqCodigo, (String) req[aba.getColIndice("Tubo")], req, aba, exames, 2);
                    }
                }

                // No row in any of the three tabs: the device is told no data was found and
                // processing stops.
                if (req == null) {
                    qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.NO_DATA_FOUND);
                    enviaMensagem(messageId, qckQ02);
                    return;
                }

                mcoCodigo = (String) req[aba.getColIndice("Cód. Mat.")];
                intCodigo = (String) req[aba.getColIndice("Interface")];
                pacNome = (String) req[aba.getColIndice("Paciente")];
                pacIdade = (String) req[aba.getColIndice("Ide")];
                pacSexo = (String) req[aba.getColIndice("S")];
                String recTuboPai = (String) req[aba.getColIndice("Tubo")];
                String data = TempoUtil.getCurrentDateBr();
                String hora = TempoUtil.getCurrentTime();

                List<ExameMaterial> examesDaRequisicao = new ArrayList<ExameMaterial>();

                // The exam list is space-separated and every name is paired with the row's
                // material code. A blank list still produces one entry with an empty name, and a
                // non-numeric material code throws, which the outer catch only logs, so no reply
                // is sent.
                for (String exame : exames.trim().split(" ", 0)) {
                    examesDaRequisicao.add(new ExameMaterial(exame, new Integer(mcoCodigo)));
                }

                Date dataColeta = null;
                List<ExameMaterial> examesParaEnviar = new ArrayList<ExameMaterial>();

                for (ExameMaterial exame : examesDaRequisicao) {
                    if (dataColeta == null) {
                        dataColeta = BDUtil.getExmColeta(filCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial());
                    }
                    // A separate statement is opened for each exam and closed in the finally, even
                    // when the situation lookup throws.
                    Statement stSituacao = Conexao.getStatement();
                    int situacao;
                    try {
                        situacao = getExameSituacao(stSituacao, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
                    } finally {
                        Conexao.fecharStatement(stSituacao);
                    }
                    boolean curva = BDUtil.isExameCurva(filCodigo, intCodigo, exame.getNomeExame(), exame.getCodigoMaterial());
                    // For a split exam the children to send are chosen by the parent situation.
                    // When the parent is not sent or pending and is not a curve, every child is
                    // sent. When it is a curve, only children in situation 0, 1 or 3 whose tube
                    // equals the queried tube are sent, and their names are collected. Otherwise
                    // only children in SIT_REPETINDO are sent. For example, a non-curve parent in
                    // SIT_PRONTO with children in situations 3 and 2 sends only the first child.
                    if (BDUtil.isExameDesmembrado(filCodigo, intCodigo, exame.getString(), mcoCodigo)) {
                        List<ExameMaterial> examesFilhos = Arrays.asList(BDUtil.getExamesFilhos(filCodigo, intCodigo, exame.getString(), mcoCodigo));
                        if (!((situacao == SIT_NAO_ENVIADO || situacao == SIT_PENDENTE) && !curva)) {
                            if (curva) {
                                for (ExameMaterial exameFilho : examesFilhos) {
                                    // Curve children are looked up under the parent's tube from
                                    // the row, while their own tube is compared with the queried
                                    // tube.
                                    int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recTuboPai, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
                                    String tuboFilho = BDUtil.getExameDesmembradoTubo(filCodigo, reqCodigo, recTuboPai, intCodigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
                                    if ((sitFilho == SIT_NAO_ENVIADO || sitFilho == SIT_PENDENTE || sitFilho == SIT_REPETINDO) &&
                                            (Funcoes.preencheZero(tuboFilho, ParametrosGerais.getDigitosTuboTubo()).equals(recCodigo))) {
                                        examesFilho.append(exameFilho.getNomeExame()).append(" ");
                                        examesParaEnviar.add(exameFilho);
                                    }
                                }
                            } else {
                                for (ExameMaterial exameFilho : examesFilhos) {
                                    int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
                                    if ((sitFilho == SIT_REPETINDO)) {
                                        examesParaEnviar.add(exameFilho);
                                    }
                                }
                            }
                        } else {
                            examesParaEnviar.addAll(examesFilhos);
                        }
                    } else {
                        // An exam that is not split is sent only when it is not sent yet, pending
                        // or repeating.
                        if (situacao == SIT_NAO_ENVIADO || situacao == SIT_PENDENTE || situacao == SIT_REPETINDO) {
                            examesParaEnviar.add(exame);
                        }
                    }
                }

                // The codes go into a HashSet, so duplicates collapse and the test DSP segments do
                // not follow the order of the exams.
                Set<Integer> tests = new HashSet<Integer>();
                String test;
                for (ExameMaterial exameParaEnviar : examesParaEnviar) {
                    test = BDUtil.getExmCodigoAlternativo(filCodigo, exameParaEnviar.getNomeExame(), mcoCodigo, intCodigo);
                    // A blank alternative code is skipped without notice. A non-numeric one raises
                    // an event for the operator to correct and is also left out.
                    if ((test != null) && !test.trim().isEmpty()) {
                        if (!Funcoes.isNumeric(test)) {
                            fireExcecaoEncontrada(String.format("Amostra com exame configurado errado %s %s %s Alternativo %s corrija o Alternativo", filCodigo, reqCodigo, recCodigo, test));
                        } else {
                            tests.add(Integer.valueOf(test));
                        }
                    }
                }

                // When no exam has a usable code, the device gets NO_DATA_FOUND, an event is
                // raised, and neither map is updated.
                if (tests.isEmpty()) {
                    qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.NO_DATA_FOUND);
                    enviaMensagem(messageId, qckQ02);
                    fireExcecaoEncontrada(tuboId + " - Nenhum exame enviado.");
                } else {
                    // The stored request keeps the full exam list from the tab, not only the exams
                    // sent in this reply.
                    InfoExameRequisicao exame = new InfoExameRequisicao(filCodigo, reqCodigo, mcoCodigo, recCodigo, pacNome, pacIdade, pacSexo, data, hora, exames);
                    exame.setInterface(intCodigo);
                    // The request is marked as a curve child only when the queried tube differs
                    // from the parent tube and curve children were collected above.
                    if (!Funcoes.preencheZero(recTuboPai, ParametrosGerais.getDigitosTuboTubo()).equals(recCodigo) && (!Funcoes.textoVazio(examesFilho.toString().trim()))) {
                        exame.setTuboPai(recTuboPai);
                        exame.setExamesFilho(examesFilho.toString().trim());
                        exame.setCurva(true);
                    }
                    // The entry keyed by message id is the one a later accepted ACK^Q03 consumes.
                    // The entry keyed by tube id is left for other inherited code.
                    examesEnviadosPorSid.put(tuboId, exame);
                    examesEnviadosPorMid.put(messageId, exame);

                    String pacNasc = getPacienteDataNascimento(filCodigo, reqCodigo);
                    // The sample type comes from the first exam to be sent; when it is blank,
                    // "serum" is used further down.
                    String sampleType = BDUtil.getExmEquipamentoMaterial(filCodigo, examesParaEnviar.get(0).getNomeExame(), mcoCodigo, intCodigo);
                    // Accents are removed and the name is limited to 30 characters before it goes
                    // into a DSP segment.
                    pacNome = StringUtil.removerAcentos(pacNome);
                    String date = Funcoes.formataData("yyyyMMddHHmmss", new Date());

                    if (!Funcoes.textoVazio(pacNome) && pacNome.length() > 30) {
                        pacNome = pacNome.substring(0, 30);
                    }

                    MessageDsrQ03 dsrQ03 = new MessageDsrQ03();
                    dsrQ03.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
                    dsrQ03.getMsa().setTextMessage("Mensagem aceita");
                    dsrQ03.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);
                    dsrQ03.getErr().setErrorCode(0);
                    dsrQ03.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.DATA_FOUND);
                    dsrQ03.getQak().setQueryTag("SR");

                    // DSP segments are added in a fixed order. Empty segments hold the places of
                    // the filled ones (name, birth date, sex, tube id, sample number, date, sample
                    // type), so adding or removing one shifts every later position. The test codes
                    // follow as "code^^^" segments.
                    dsrQ03.addDsp(new MessageSegmentDsp());        //2
                    dsrQ03.addDsp(new MessageSegmentDsp());        //3
                    dsrQ03.addDsp(new MessageSegmentDsp(pacNome)); //4
                    dsrQ03.addDsp(new MessageSegmentDsp(pacNasc)); //5
                    dsrQ03.addDsp(new MessageSegmentDsp(pacSexo)); //6
                    dsrQ03.addDsp(new MessageSegmentDsp());        //7
                    dsrQ03.addDsp(new MessageSegmentDsp());        //8
                    dsrQ03.addDsp(new MessageSegmentDsp());        //9
                    dsrQ03.addDsp(new MessageSegmentDsp());        //10
                    dsrQ03.addDsp(new MessageSegmentDsp());        //11
                    dsrQ03.addDsp(new MessageSegmentDsp());        //12
                    dsrQ03.addDsp(new MessageSegmentDsp());        //13
                    dsrQ03.addDsp(new MessageSegmentDsp());        //14
                    dsrQ03.addDsp(new MessageSegmentDsp());        //15
                    dsrQ03.addDsp(new MessageSegmentDsp());        //16
                    dsrQ03.addDsp(new MessageSegmentDsp());        //17
                    dsrQ03.addDsp(new MessageSegmentDsp());        //18
                    dsrQ03.addDsp(new MessageSegmentDsp());        //19
                    dsrQ03.addDsp(new MessageSegmentDsp());        //20
                    dsrQ03.addDsp(new MessageSegmentDsp());        //21
                    dsrQ03.addDsp(new MessageSegmentDsp(tuboId));        //22
                    // Post-increment: this reply carries the current number and the next reply
                    // gets one more.
                    dsrQ03.addDsp(new MessageSegmentDsp(String.valueOf(amostra++)));        //23
                    dsrQ03.addDsp(new MessageSegmentDsp(date));        //24
                    dsrQ03.addDsp(new MessageSegmentDsp());        //25
                    dsrQ03.addDsp(new MessageSegmentDsp());        //26
                    dsrQ03.addDsp(new MessageSegmentDsp(!Funcoes.textoVazio(sampleType) ? sampleType : "serum"));        //27
                    dsrQ03.addDsp(new MessageSegmentDsp());        //28
                    dsrQ03.addDsp(new MessageSegmentDsp());        //29

                    for (Integer testInt : tests) {
                        dsrQ03.addDsp(new MessageSegmentDsp(testInt + "^^^"));
                    }

                    // The QCK^Q02 goes out first and the DSR^Q03 right after it, both carrying the
                    // query's control id.
                    qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.DATA_FOUND);
                    enviaMensagem(messageId, qckQ02);
                    enviaMensagem(messageId, dsrQ03);
                }
            } else {
                qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.APPLICATION_REJECT);
                enviaMensagem(messageId, qckQ02);
            }

        } catch (Exception ex) {
            // Any exception is only logged, and the device gets no reply to this query.
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
        }
    }

    /**
     * Fills the MSH header of every outgoing message: encoding characters, sender fields, current
     * time, processing id P, version 2.3.1 and character set. It then records the message and the
     * attempt count and writes the serialized text to the port. The record and the count are
     * updated before the write, so a failed write still counts as an attempt; the IOException is
     * only shown.
     */
    @Override
    protected void enviaMensagem(String id, Message mensagem) {
        try {
            mensagem.getMsh().setEncodingCharacters(new EncodingCharacters('^', '~', '\\', '&'));
            mensagem.getMsh().setSendingApplication("E-LAB");
            mensagem.getMsh().setSendingFacility("ES480");
            mensagem.getMsh().setDateTime(new Date());
            mensagem.getMsh().setProcessingId("P");
            mensagem.getMsh().setVersionId("2.3.1");
            mensagem.getMsh().setCharacterSet("UNICODE");
            // The id given by the caller is the incoming or query control id, which links replies
            // and ACKs to the request that caused them.
            mensagem.setId(id);
            ultimaMensagemEnviada = mensagem;
            tentativasEnvio++;
            getPortaCOM().write(messageParser.messageToText(mensagem, fieldSeparator));
        } catch (IOException ex) {
            ErrorLogger.mostraMensagem(null, "Falha na comunicação com o equipamento.", ex.getStackTrace());
        }

    }

    /**
     * Manual test. After a numeric tube is entered, a fixed query or result message is built and
     * run through equipamento.arruma and parse as if the device had sent it. A blank or
     * non-numeric entry cancels the test.
     */
    @Override
    public void teste() {
        StringBuilder buf = new StringBuilder();
        String tubo = Funcoes.showDigitacao(null, "Atenção", "Informe o tubo.", "");

        if (tubo.trim().isEmpty() || (!Funcoes.isNumeric(tubo)) || (tubo.isEmpty())) {
            return;
        }

        // Option 0 builds the query; any other value builds the result message.
        int op = Funcoes.showPerguntaOpcoes(null, "Informe o tipo de Operação", new String[]{"Query", "Resultado"});

        if (op == 0) {
            buf.append("[SB]");
            buf.append("MSH|^~\\&|E-LAB|ES480|||20070301193232||QRY^Q02|1|P|2.3.1||||||UNICODE||[CR]");
            buf.append("QRD|20070301193232|R|D|1|||900^CH|010000232504|OTH|\"\"||T[CR]");
            buf.append("QRF|ES-480|20070301193241|20070301193241|||RCT|COR|ALL|[CR]");
            buf.append("[EB][CR]");
        } else {

            // In this result the OBR placer order number 010000108004 is the tube id the ORU
            // handler splits. The third field of each OBX is the observation id used as the
            // alternative code; OBX segments with that field empty find no exam.
            buf.append("[SB]MSH|^~\\&|Keyu|KUF20|LIS|PC|20250715165311||ORU^R01|2|P|2.3.1|||P|0||ASCII|||[CR]");
            buf.append("PID|1||0||||0^0^|Masculino|||||||||||||||||||||||[CR]");
            buf.append("OBR|1|010000108004|12|Keyu^KUF20|N|20250715162543|||||||||fezes|||||||||||||||||||||||||||||||||[CR]");
            buf.append("OBX|2|ST|1|Eritrócitos|Negativo||Negativo||||F|||||???|U|[CR]");
            buf.append("OBX|3|ST|2|Leucócitos|Negativo||Negativo||||F|||||???|U|[CR]");
            buf.append("OBX|4|ST|13|Fungos|Negativo||Negativo||||F|||||???|U|[CR]");
            buf.append("OBX|5|ST|5|Célula[SP]Purulenta|Negativo||Negativo||||F|||||???|U|[CR]");
            buf.append("OBX|6|ST|3|Glóbulo[SP]de[SP]Gordura|Negativo||Negativo||||F|||||???|U|[CR]");
            buf.append("OBX|7|ST||Células[SP]Epiteliais|Negativo||Negativo||||F|||||???|U|[CR]");
            buf.append("OBX|8|ST|6|Grânulos[SP]de[SP]Amido|Negativo||Negativo||||F|||||???|U|[CR]");
            buf.append("OBX|9|ST||Cristal[SP]de[SP]Oxalato[SP]de[SP]Cálcio|Negativo||Negativo||||F|||||???|U|[CR]");
            buf.append("OBX|10|ST||Macrófago|Negativo||Negativo||||F|||||???|U|[CR]");
            buf.append("OBX|11|ST||Esporos[SP]de[SP]Ganoderma|Negativo||Negativo||||F|||||???|U|[CR]");
            buf.append("OBX|12|ST|14|Ovo[SP]de[SP]Clonorchis[SP]sinensis|Não[SP]Visto||Não[SP]Visto||||F|||||???|U|[CR]");
            buf.append("OBX|13|ST|16|Ovo[SP]de[SP]Ascaris[SP]lumbricoides|Não[SP]Visto||Não[SP]Visto||||F|||||???|U|[CR]");
            buf.append("OBX|14|ST|52|Ovo[SP]de[SP]Ancilostomíase|Não[SP]Visto||Não[SP]Visto||||F|||||???|U|[CR]");
            buf.append("OBX|15|ST|15|Ovo[SP]de[SP]Enterobius[SP]Vermicularis|Não[SP]Visto||Não[SP]Visto||||F|||||???|U|[CR]");
            buf.append("OBX|16|ST|17|Ovo[SP]de[SP]Tricurídeo|Não[SP]Visto||Não[SP]Visto||||F|||||???|U|[CR]");
            buf.append("OBX|17|ST|21|Ovo[SP]de[SP]Tênia|Não[SP]Visto||Não[SP]Visto||||F|||||???|U|[CR]");
            buf.append("OBX|18|ST|20|Ovo[SP]de[SP]Fasciolopsis|Não[SP]Visto||Não[SP]Visto||||F|||||???|U|[CR]");
            buf.append("OBX|19|ST|18|Ovo[SP]de[SP]Esquistossoma|Não[SP]Visto||Não[SP]Visto||||F|||||???|U|[CR]");
            buf.append("OBX|20|ST||Tricomonas|Não[SP]Visto||Não[SP]Visto||||F|||||???|U|[CR]");
            buf.append("OBX|21|ST||Cristal[SP]Charcot-Leyden|Negativo||Negativo||||F|||||???|U|[CR]");
            buf.append("OBX|22|ST||Ovo[SP]de[SP]P.westermani|Não[SP]Visto||Não[SP]Visto||||F|||||???|U|[CR]");
            buf.append("OBX|23|ST||Ameba|Não[SP]Visto||Não[SP]Visto||||F|||||???|U|[CR]");
            buf.append("OBX|24|ST|53|Giárdia[SP]Lamblia|Negativo||Negativo||||F|||||???|U|[CR]");
            buf.append("OBX|25|ST||Blastocistose[SP]Hominis|Negativo||Negativo||||F|||||???|U|[CR]");
            buf.append("OBX|26|ST||Oocistos[SP]de[SP]Cryptosporidium|Não[SP]Visto||Não[SP]Visto||||F|||||???|U|[CR]");
            buf.append("OBX|27|ST||Strongyloides[SP]Faecalis|Não[SP]Visto||Não[SP]Visto||||F|||||???|U|[CR]");
            buf.append("OBX|28|ST|51|Sangue|Negativo||Não[SP]Visto||||F|||||???|U|[CR]");
            buf.append("OBX|29|ST||Célula[SP]Vegetal|Não[SP]Visto||Não[SP]Visto||||F|||||???|U|[CR]");
            buf.append("OBX|30|ST||Tecido[SP]Conjuntivo|Não[SP]Visto||Não[SP]Visto||||F|||||???|U|[CR]");
            buf.append("OBX|31|ST||Fibra[SP]Muscular|Não[SP]Visto||Não[SP]Visto||||F|||||???|U|[CR]");
            buf.append("OBX|602|ST||Ácidos[SP]Graxos[SP]Livres[LF]|Negativo||Negativo||||F|||||???|U|[CR]");
            buf.append("OBX|603|ST||Ácidos[SP]Graxos[SP]Combinados|Negativo||Negativo||||F|||||???|U|[CR]");
            buf.append("OBX|1702|ST||Ovo[SP]de[SP]Spathocephala[SP]Lata|Não[SP]Visto||Não[SP]Visto||||F|||||???|U|[CR]");
            buf.append("OBX|1703|ST||Ovo[SP]de[SP]Tênia[SP]Microhymenometa|Não[SP]Visto||Não[SP]Visto||||F|||||???|U|[CR]");
            buf.append("OBX|1704|ST||Reduzindo[SP]Ovos[SP]de[SP]Tênia[SP]Hymenometa|Não[SP]Visto||Não[SP]Visto||||F|||||???|U|[CR]");
            buf.append("OBX|1705|ST||Ovo[SP]de[SP]Tênia[SP]Caninum|Não[SP]Visto||Não[SP]Visto||||F|||||???|U|[CR]");
            buf.append("OBX|1706|ST||Ovo[SP]de[SP]Espirômetro[SP]Mansoni|Não[SP]Visto||Não[SP]Visto||||F|||||???|U|[CR]");
            buf.append("OBX|1901|ST||Ovos[SP]de[SP]Schistosoma[SP]Mansoni|Não[SP]Visto||Não[SP]Visto||||F|||||???|U|[CR]");
            buf.append("OBX|1902|ST||Ovos[SP]de[SP]Schistosoma[SP]Haematobium|Não[SP]Visto||Não[SP]Visto||||F|||||???|U|[CR]");
            buf.append("OBX|1903|ST||Ovo[SP]de[SP]Schistosoma[SP]Hepatica|Não[SP]Visto||Não[SP]Visto||||F|||||???|U|[CR]");
            buf.append("OBX|2001|ST||Fragile[SP]Duo[SP]Amoeba|Não[SP]Visto||Não[SP]Visto||||F|||||???|U|[CR]");
            buf.append("OBX|2002|ST||Flagelo[SP]Labial[SP]de[SP]Myers|Não[SP]Visto||Não[SP]Visto||||F|||||???|U|[CR]");
            buf.append("OBX|2301|ST||Entamoeba[SP]Histolítica|Não[SP]Visto||Não[SP]Visto||||F|||||???|U|[CR]");
            buf.append("OBX|2302|ST||Entamoeba[SP]Coli|Não[SP]Visto||Não[SP]Visto||||F|||||???|U|[CR]");
            buf.append("OBX|2303|ST||Endolimax[SP]Nana|Não[SP]Visto||Não[SP]Visto||||F|||||???|U|[CR]");
            buf.append("OBX|2304|ST||Iodamoeba[SP]Butschlii|Não[SP]Visto||Não[SP]Visto||||F|||||???|U|[CR]");
            buf.append("OBX|2305|ST||Entamoeba[SP]Hartmanni|Não[SP]Visto||Não[SP]Visto||||F|||||???|U|[CR]");
            buf.append("OBX|2401|ST||Giárdia[SP]Lambia[SP]Cystica|Não[SP]Visto||Não[SP]Visto||||F|||||???|U|[CR]");
            buf.append("OBX|2402|ST||Trofozoíto[SP]de[SP]Giardia[SP]Lamblia|Não[SP]Visto||Não[SP]Visto||||F|||||???|U|[CR]");
            buf.append("OBX|2601|ST||Cryptosporidium[SP]Parvum|Não[SP]Visto||Não[SP]Visto||||F|||||???|U|[CR]");
            buf.append("OBX|2602|ST||Isospora[SP]Burnetii|Não[SP]Visto||Não[SP]Visto||||F|||||???|U|[CR]");
            buf.append("OBX|2603|ST||Cayeta[SP]Cyclospora|Não[SP]Visto||Não[SP]Visto||||F|||||???|U|[CR]");
            buf.append("OBX|2604|ST||Microsporídios[SP]de[SP]Enteroencefalite|Não[SP]Visto||Não[SP]Visto||||F|||||???|U|[CR]");
            buf.append("OBX|2605|ST||Microsporidia[SP]Pilovii[SP]Enteroepitélio|Não[SP]Visto||Não[SP]Visto||||F|||||???|U|[CR]");
            buf.append("OBX|2701|ST||Capillaria[SP]philippinensis[SP]egg|Não[SP]Visto||Não[SP]Visto||||F|||||???|U|[CR]");
            buf.append("OBX|3201|ST||Balantidium[SP]Coli|Não[SP]Visto||Não[SP]Visto||||F|||||???|U|[CR]");
            buf.append("OBX|3500|ST||Mofo[SP]Viscoso|Não[SP]Visto||Não[SP]Visto||||F|||||???|U|[CR]");
            buf.append("OBX|201|ST|Color|??|Marrom||||||F|||||???|X|[CR]");
            buf.append("OBX|202|ST|Tubid|??|Fezes[SP]macias||||||F|||||???|X|[CR]");
            buf.append("[EB][CR]");
        }
        // The canned text names control characters in brackets, so it goes through
        // equipamento.arruma before parsing.
        parse(equipamento.arruma(buf.toString()));
    }

    /**
     * Returns an empty string when the text is the connection marker or was parsed and routed.
     * Returns an error text only when parsing fails, in which case nothing is routed.
     */
    @Override
    public String parse(String messageText) {
        try {
            if (messageText.contains(CONNECTION_MESSAGE)) {
                return "";
            }
            mensagemRecebida(messageParser.textToMessageKeyuKuF20(messageText));
        } catch (ParseException ex) {
            ex.printStackTrace();
            return "Erro ao efetuar o parse da mensagem";
        }
        return "";
    }

    /**
     * Builds the birth-date value for the DSR reply. The result is empty when either code is null
     * or non-numeric, when no row is found, when the date is null or when the query fails.
     */
    @Override
    protected String getPacienteDataNascimento(String filial, String requisicao) {
        String dataNasc = "";
        // os códigos entram direto no SQL; só valores numéricos são aceitos
        if (filial == null || requisicao == null || !Funcoes.isNumeric(filial) || !Funcoes.isNumeric(requisicao)) {
            return dataNasc;
        }
        StringBuilder bui = new StringBuilder();
        bui.append("select p.pac_datanasc from requisicao r ");
        bui.append("inner join paciente p on r.pac_codigo = p.pac_codigo and r.fil_codigo = p.fil_codigo ");
        bui.append(" where r.fil_codigo = ").append(filial);
        bui.append(" and r.req_codigo = ").append(requisicao);

        // The statement is closed in the finally, whether the query succeeds or throws.
        Statement st = Conexao.getStatement();
        try {

            ResultSet rs = st.executeQuery(bui.toString());
            if (rs.next()) {
                // The birth date loses its dashes and is right-padded with zeros to 14 characters.
                // For example, "1980-05-17" becomes "19800517000000", which matches the
                // yyyyMMddHHmmss layout. Longer values are left as they are; an empty birth date gives "".
                String valorNasc = rs.getString("pac_datanasc");
                dataNasc = valorNasc != null ? valorNasc.replace("-", "") : "";
                while (!dataNasc.isEmpty() && dataNasc.length() < 14) {
                    dataNasc = dataNasc.concat("0");
                }
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            Conexao.fecharStatement(st);
        }
        return dataNasc;
    }
}
