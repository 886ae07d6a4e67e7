/*
 * Receives HL7 messages from a hematology analyzer over a serial port, dispatches them by type and
 * answers each one it recognizes. Result messages (ORU^R01) are matched to a lab requisition
 * through the tube id, their observation values are mapped to database fields and stored for every
 * exam of that requisition, and then an acknowledgment is sent. Order queries (ORM^O01, ORR^O02)
 * are answered with an order response listing the alternate test codes still to run, after which
 * those exams are moved to pending. Tube ids are split into branch, requisition and recollection
 * codes using the digit counts from ParametrosGerais. The inherited maps examesEnviadosPorSid and
 * examesEnviadosPorMid, the equipment tabs, the message parser and the port are shared by all
 * handlers, and every reply goes through enviaMensagem, which fills the MSH header.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vidacount510;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.EncodingCharacters;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.ErrorCondition;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.Message;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageAckQ03;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOrmO01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOruR01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsa;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx.AbnormalFlag;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx.ValueType;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.StringUtil;
import evtevex.util.TempoUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.apache.commons.codec.binary.Base64;

/**
 * Extends the h560 listener and inherits its helpers (getIntCodigo, getReqExameLIS,
 * atualizarDadosExame, getRequisicaoAba, alteraSituacaoParaPendentes, the tabs and the port). Here
 * it overrides the message dispatch, the handlers and the header fill for this analyzer's message
 * dialect.
 */
public class InterfaceListener extends evtevex.laboratorio.interfaceamento.interfaces.h560.InterfaceListener {

    // Parâmetros
    private HashMap<String, String> parametros = new HashMap<String, String>();
    /**
     * Prefix that marks an observation value as a base64 bitmap. It is compared case-insensitively
     * against the start of the value and stripped off before decoding.
     */
    private static final String IMAGE_BMP_BASE64 = "^Image^BMP^Base64^";

    // Situação
    public static final int SIT_NAO_ENVIADO = 0;
    public static final int SIT_PENDENTE = 1;
    public static final int SIT_PRONTO = 2;
    public static final int SIT_REPETINDO = 3;
    public static final int SIT_COM_REPETICAO = 4;
    public static final int SIT_A_REPETIR = 5;
    public static final int SIT_EXCECAO = 6;
    public static final int SIT_PRONTO_VALIDADO = 7;
    public static final int SIT_EXPORTADO = 8;

    /**
     * Keys must match the analyzer's observation ids exactly, because buscaObxPeloObservationID
     * compares with a case-sensitive equals.
     */
    public InterfaceListener() {
        parametros.put("WBC", "leucocitos");
        parametros.put("NEU%", "neutrofilo_percentual");
        parametros.put("LYM%", "linfocitos_tipicos_percentual");
        parametros.put("MON%", "monocitos_percentual");
        parametros.put("EOS%", "eosinofilos_percentual");
        parametros.put("BAS%", "basofilos_percentual");
        parametros.put("NEU#", "neutrofilo_contagem");
        parametros.put("LYM#", "linfocitos_tipicos_contagem");
        parametros.put("MON#", "monocitos_contagem");
        parametros.put("EOS#", "eosinofilos_contagem");
        parametros.put("BAS#", "basofilos_contagem");
        parametros.put("RBC", "hemacias");
        parametros.put("HGB", "hgb");
        parametros.put("MCHC", "mchc");
        parametros.put("MCH", "hcm");
        parametros.put("MCV", "vcm");
        parametros.put("RDWCV", "rdw_cv");
        parametros.put("RDWSD", "rdw_sd");
        parametros.put("HCT", "hct");
        parametros.put("PLT", "plaquetas");
        parametros.put("MPV", "vpm");
        parametros.put("PDW", "pdw");
        parametros.put("PCT", "pct");
        parametros.put("PLCR", "plaquetas_lcr");
        parametros.put("PLCC", "plaquetas_lcc");
        parametros.put("LIC%", "bastonados_percentual");
        parametros.put("LIC#", "bastonados_contagem");
        // Imagens
        parametros.put("WBC Histogram", "vc510_histograma_wbc");
        parametros.put("RBC Histogram", "vc510_histograma_rbc");
        parametros.put("PLT Histogram", "vc510_histograma_plt");
    }

    @Override
    protected void mensagemRecebida(Message message) {
        // Unknown types only raise an exception event, and no reply is sent for them.
        switch (message.getType()) {
        case ORU_R01:
            messageOruR01Recebida((MessageOruR01) message);
            break;
        case ORM_O01:
            messageOrmO01Recebida((MessageOrmO01) message);
            break;
        case ACK_Q03:
            messageAckQ03Recebida((MessageAckQ03) message);
            break;
        case ORR_O02:
            messageOrro02Recebida((MessageOrrO02) message);
            break;
        default:
            fireExcecaoEncontrada("Mensagem de tipo desconhecido recebida");
            break;
        }
    }

    @Override
    protected void messageOruR01Recebida(MessageOruR01 oruR01) {
        // The acknowledgment starts out as accepted and echoes the incoming application ack type.
        // Only the catch block turns it into a rejection.
        MessageAckR01 ackR01 = new MessageAckR01();
        ackR01.getMsh().setApplicationAckType(oruR01.getMsh().getApplicationAckType());
        ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
        ackR01.getMsa().setTextMessage("Mensagem aceita");
        ackR01.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);
        // Both statements are opened up front, reused by atualizarDadosExame for every exam, and
        // closed in finally before the ack is written.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        try {
            String filCodigo, reqCodigo, recCodigo, emiAlternativo;
            int digitosCodigoTubo = getQtdeDigitosTubo();
            // The tube id comes from PID patient ID. It must be numeric and exactly the configured
            // total length, or nothing is stored, although the message is still acknowledged as
            // accepted.
            String tuboId = oruR01.getPid().getPatientID();
            // Tubo inválido: nada é gravado, mas a mensagem é confirmada
            if (tuboId != null && tuboId.length() == digitosCodigoTubo && Funcoes.isNumeric(tuboId)) {
                // Obter dados do tubo (código da filial, requisição e recoleta)
                filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
                // Example with branch=2, requisition=6 and tube=2 digits: "0112345601" gives
                // filCodigo "01" and leaves "12345601". recCodigo must be taken before reqCodigo,
                // because both read this shortened id, so recCodigo is "01" and reqCodigo is
                // "123456".
                tuboId = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
                recCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboRequisicao());
                reqCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
                // The fixed alternate exam code is what identifies the interface and the exam for
                // this analyzer's results.
                emiAlternativo = "CBC+DIFF";
                String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);
                if (Funcoes.textoVazio(intCodigo)) {
                    fireExcecaoEncontrada("Não foi possível encontrar a interface para a requisição: "
                            + filCodigo + " " + reqCodigo + " " + recCodigo + " " + emiAlternativo);
                    // The accepted acknowledgment is sent before returning; finally still closes
                    // both statements.
                    enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
                    return;
                }

                // A null result means no matching exam. Nothing is stored, an exception event is
                // raised, and the ack still goes out as accepted.
                ExameMaterial exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, emiAlternativo);
                if (exame != null) {
                    Map<String, Object> dados = new HashMap<String, Object>();
                    List<String> flags = new ArrayList<String>();
                    // Ids the analyzer did not send are skipped, so dados only holds the fields
                    // present in the message. Any existing values for the missing fields are left
                    // to atualizarDadosExame.
                    for (String p : parametros.keySet()) {
                        evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx obx = buscaObxPeloObservationID(
                                oruR01.getObxList(), p);
                        if (Funcoes.objectIsNull(obx))
                            continue;
                        // Any flag other than NORMAL is recorded as "description - flag". None of
                        // the keys contain '^', so tratarDescricao returns the key itself, for
                        // example "NEU% - " followed by the flag.
                        if ((obx.getAbnormalFlag() != null && !obx.getAbnormalFlag().equals(AbnormalFlag.NORMAL)))
                            flags.add(tratarDescricao(p) + " - " + obx.getAbnormalFlag().toString());
                        String campo = parametros.get(p);
                        String resultado = obx.getObservationValue();
                        // A value is treated as an image only when it is longer than the prefix
                        // and starts with it. Numeric values get a decimal comma instead, so
                        // "5.99" is stored as "5,99".
                        if (resultado.length() > IMAGE_BMP_BASE64.length()
                                && resultado.substring(0, IMAGE_BMP_BASE64.length())
                                .equalsIgnoreCase(IMAGE_BMP_BASE64)) {
                            resultado = resultado.substring(IMAGE_BMP_BASE64.length());
                            // If decoding fails, convertImg throws IOException, which reaches the
                            // catch below and rejects the whole message.
                            resultado = convertImg(reqCodigo, resultado, p);
                        } else {
                            resultado = resultado.replace('.', ',');
                        }
                        dados.put(campo, resultado);
                    }
                    // The same dados and flags are written to every exam of the requisition across
                    // all its guides.
                    List<BDExame> exames = BDUtil.getReqExamesMultGuia(filCodigo, intCodigo, reqCodigo, recCodigo);
                    for (BDExame exa : exames) {
                        atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exa.getExame(),
                                exa.getMaterial(), intCodigo, dados, flags);
                    }
                    // Runs only after every exam has been updated. On any exception the catch
                    // calls anulaSQL instead, so a partial update is not archived.
                    Conexao.arquivaSQL();
                    fireAtualizarTabela();
                } else {
                    fireExcecaoEncontrada("Nenhum exame foi encontrado para a requisição: " + filCodigo
                            + " " + reqCodigo + " " + recCodigo + " " + emiAlternativo);
                }
            }
        } catch (Exception e) {
            // A failure in anulaSQL is swallowed so that the rejected acknowledgment can still be
            // built and sent.
            try {
                Conexao.anulaSQL();
            } catch (Exception e2) {
            }
            ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
            ackR01.getMsa().setTextMessage("Erro ao receber a mensagem");
            ackR01.getMsa().setErrorCondition(ErrorCondition.APPLICATION_INTERNAL_ERROR);
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
        } finally {
            Conexao.fecharStatement(st, st2);
        }
        // Reached on success, on an invalid tube and after the catch. The early return for a
        // missing interface sends its own ack.
        enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
    }

    @Override
    protected void messageOrmO01Recebida(MessageOrmO01 ormO01) {
        // The incoming control id is reused as the reply's id and as the key in
        // examesEnviadosPorMid.
        String messageId = ormO01.getMsh().getMessageControlId();

        MessageOrrO02 orrO02 = new MessageOrrO02();
        try {
            // For this query the tube id is read from the ORC filler order number.
            String tuboId = ormO01.getOrc().getFilterOrderNumber();

            int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial()
                    + ParametrosGerais.getDigitosTuboRequisicao()
                    + ParametrosGerais.getDigitosTuboTubo();

            // An invalid tube id gets a reply carrying only a rejected MSA, with no PID, ORC or
            // OBX filled.
            if (tuboId == null || tuboId.trim().isEmpty() || tuboId == "null"
                    || !Funcoes.isNumeric(tuboId) || tuboId.length() != digitosCodigoTubo) {
                orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
                enviaMensagem(messageId, orrO02);
                return;
            }

            // This is the same split as in the result handler, done on reqCodigo: the branch
            // prefix is dropped first, then the recollection suffix is taken, then the requisition
            // is cut out.
            String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
            String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
            String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
            reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

            String exames, mcoCodigo, intCodigo, pacNome, pacIdade, pacSexo, pacNasc;
            PanelAbaAbstrata aba;
            // The tabs are searched in order: not sent (tab 0), then pending (1), then ready (2),
            // and the first hit wins. aba follows the hit so column indexes are resolved against
            // the same tab the row came from.
            Object[] req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_NAOENVIADOS);
            aba = equipamento.getTab(0);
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
                return;
            }

            // Row cells are looked up by column header. exames holds space-separated exam names,
            // and mcoCodigo must parse as an integer below, or the outer catch logs the error and
            // no reply is sent.
            exames = (String) req[aba.getColIndice("Exame")];
            mcoCodigo = (String) req[aba.getColIndice("Cód. Mat.")];
            intCodigo = (String) req[aba.getColIndice("Interface")];
            pacNome = (String) req[aba.getColIndice("Paciente")];
            pacIdade = (String) req[aba.getColIndice("Ide")];
            pacSexo = (String) req[aba.getColIndice("S")];
            String data = TempoUtil.getCurrentDateBr();
            String hora = TempoUtil.getCurrentTime();
            pacNasc = getPacienteDataNascimento(filCodigo, reqCodigo);

            // Moves the last word of the name to the front. For example, "ANA MARIA SILVA" becomes
            // "SILVA ANA MARIA". A single-word name is left unchanged.
            pacNome = pacNome.trim();
            if (pacNome.split(" ").length > 1) {
                String nome = pacNome;
                pacNome = nome.substring(nome.lastIndexOf(" ") + 1, nome.length()).concat(" ")
                        .concat(nome.substring(0, nome.lastIndexOf(" ")));
            }

            List<ExameMaterial> examesDaRequisicao = new ArrayList<ExameMaterial>();
            // split with limit 0 drops trailing empty strings. Every exam in the row shares the
            // same material code.
            for (String exame : exames.split(" ", 0)) {
                examesDaRequisicao.add(new ExameMaterial(exame, new Integer(mcoCodigo)));
            }

            Date dataColeta = null;
            List<ExameMaterial> examesParaEnviar = new ArrayList<ExameMaterial>();

            for (ExameMaterial exame : examesDaRequisicao) {
                // The collection date is fetched only while it is still null, which means only for
                // the first exam that returns one.
                if (dataColeta == null)
                    dataColeta = BDUtil.getExmColeta(filCodigo, reqCodigo, exame.getNomeExame(),
                            exame.getCodigoMaterial());
                // A fresh statement is opened for each exam and closed in finally, even if the
                // situation lookup throws.
                Statement stSituacao = Conexao.getStatement();
                int situacao;
                try {
                    situacao = getExameSituacao(stSituacao, filCodigo, intCodigo,
                            reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
                } finally {
                    Conexao.fecharStatement(stSituacao);
                }
                // For split exams, a parent that is not sent or pending sends all its children.
                // Otherwise only children whose own situation is repeating are sent. Unsplit exams
                // are sent when they are not sent, pending or repeating.
                if (BDUtil.isExameDesmembrado(filCodigo, intCodigo, exame.getString(), mcoCodigo)) {
                    List<ExameMaterial> examesFilhos = Arrays.asList(BDUtil.getExamesFilhos(filCodigo,
                            intCodigo, exame.getString(), mcoCodigo));
                    if (situacao == SIT_NAO_ENVIADO || situacao == SIT_PENDENTE) {
                        examesParaEnviar.addAll(examesFilhos);
                    } else {
                        for (ExameMaterial exameFilho : examesFilhos) {
                            int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo,
                                    exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo,
                                    exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
                            if (sitFilho == SIT_REPETINDO) {
                                examesParaEnviar.add(exameFilho);
                            }
                        }
                    }
                } else {
                    if (situacao == SIT_NAO_ENVIADO || situacao == SIT_PENDENTE
                            || situacao == SIT_REPETINDO) {
                        examesParaEnviar.add(exame);
                    }
                }
            }

            // Alternate codes are collected in a set, so two exams sharing a code send it once.
            // Null or blank codes are dropped, and the order of the test OBX segments follows the
            // set's iteration order.
            Set<String> tests = new HashSet<String>();
            for (ExameMaterial exameParaEnviar : examesParaEnviar) {
                String test = BDUtil.getExmCodigoAlternativo(filCodigo,
                        exameParaEnviar.getNomeExame(), mcoCodigo, intCodigo);
                if (test != null && !test.trim().isEmpty()) {
                    tests.add(test);
                }
            }
            // With nothing to send, the query is rejected and an exception event names the tube.
            if (tests.isEmpty()) {
                orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
                enviaMensagem(messageId, orrO02);
                fireExcecaoEncontrada(tuboId + " - Nenhum exame enviado.");
                return;
            }

            // The request is registered under both tube id and message id before sending. The
            // tube-id entry is read right after the send and then removed, while the message-id
            // entry is kept.
            InfoExameRequisicao exame = new InfoExameRequisicao(filCodigo, reqCodigo, mcoCodigo,
                    recCodigo, pacNome, pacIdade, pacSexo, data, hora, exames);
            examesEnviadosPorSid.put(tuboId, exame);
            examesEnviadosPorMid.put(messageId, exame);

            // Accents are removed after the name rotation, and the result is cut to 30 characters.
            pacNome = StringUtil.removerAcentos(pacNome);
            if (!Funcoes.textoVazio(pacNome) && pacNome.length() > 30)
                pacNome = pacNome.substring(0, 30);

            StringBuilder pacIdentifier = new StringBuilder();
            // The patient identifier is branch plus requisition followed by four component
            // separators, for example "01123456^^^^".
            pacIdentifier.append(filCodigo).append(reqCodigo).append("^^^^");

            // One timestamp is used for both the request time and the specimen receipt time.
            Date dataHoraRequisicao = new Date();

            // MSA
            orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);

            // PID
            orrO02.getPid().setId(1);
            // The leading '^' places the name in the second component of the field.
            orrO02.getPid().setPatientName("^" + pacNome);
            orrO02.getPid().setSex(pacSexo);
            orrO02.getPid().setDataOfBirth(pacNasc);
            orrO02.getPid().setPatientIdentifierList(pacIdentifier.toString());

            // ORC
            orrO02.getOrc().setOrderControl("AF");
            orrO02.getOrc().setPlaceOrderNumber(ormO01.getOrc().getFilterOrderNumber());

            // OBR
            orrO02.getObr().setPlacerOrderNumber(ormO01.getOrc().getFilterOrderNumber());
            orrO02.getObr().setRequestDateTime(dataHoraRequisicao);
            orrO02.getObr().setCollectorIdentifier("MA");
            orrO02.getObr().setSpecimenReceiveDateTime(dataHoraRequisicao);
            orrO02.getObr().setDiagnosticServSect("HM");

            // The fixed OBX segments set the loading mode, blood mode and reference group. Every
            // test-code OBX is given set id 3, and the reference group comes after them with id 4.
            MessageSegmentObx obx = new MessageSegmentObx();
            obx.setId(1);
            obx.setValueType(ValueType.IS);
            obx.setObservationId("02001^Loading Mode^99MRC");
            obx.setObservationValue("A");
            obx.setObserveResultStatus("F");
            orrO02.addObx(obx);

            obx = new MessageSegmentObx();
            obx.setId(2);
            obx.setValueType(ValueType.IS);
            obx.setObservationId("02002^Blood Mode^99MRC");
            obx.setObservationValue("W");
            obx.setObserveResultStatus("F");
            orrO02.addObx(obx);

            Iterator<String> it = tests.iterator();
            while (it.hasNext()) {
                String alternativo = it.next();
                obx = new MessageSegmentObx();
                obx.setId(3);
                obx.setValueType(ValueType.IS);
                obx.setObservationId("02003^Test Mode^99MRC");
                obx.setObservationValue(alternativo);
                obx.setObserveResultStatus("F");
                orrO02.addObx(obx);
            }

            obx = new MessageSegmentObx();
            obx.setId(4);
            obx.setValueType(ValueType.IS);
            obx.setObservationId("03001^Ref Group^99MRC");
            obx.setObservationValue("General");
            obx.setObserveResultStatus("F");
            orrO02.addObx(obx);

            // The situation change happens after the send call. enviaMensagem handles its own
            // IOException, so the exams become pending even if the port write fails.
            enviaMensagem(messageId, orrO02);

            alteraSituacaoParaPendentes(examesEnviadosPorSid.get(tuboId));
            examesEnviadosPorSid.remove(tuboId);
        } catch (Exception ex) {
            // Any other exception is only logged, and no reply is sent to the analyzer.
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(),
                    ex.getStackTrace());
        }
    }

    /**
     * Handles an incoming ORR^O02 the same way as the order query, but it validates the OBR placer
     * order number and fills the received message object itself as the reply. It also differs in
     * small ways: it does not rotate the name, it reads the collection date for every exam, and it
     * sends "Geral" as the reference group.
     */
    private void messageOrro02Recebida(MessageOrrO02 orro02) {
        String messageId = orro02.getMsh().getMessageControlId();
        try {
            String idTubo = orro02.getObr().getPlacerOrderNumber();
            String filCodigo, reqCodigo, recCodigo;

            int digitosCodigoTubo = getQtdeDigitosTubo();
            if (Funcoes.textoVazio(idTubo) || !Funcoes.isNumeric(idTubo)
                    || idTubo.length() != digitosCodigoTubo) {
                // The rejection reuses the incoming message object, so it goes back with whatever
                // segments the analyzer had sent.
                orro02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
                enviaMensagem(messageId, orro02);
                return;
            } else {
                // Obter dados do tubo (código da filial, requisição e recoleta)
                filCodigo = idTubo.substring(0, ParametrosGerais.getDigitosTuboFilial());
                reqCodigo = idTubo.substring(ParametrosGerais.getDigitosTuboFilial());
                recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
                reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
            }
            String exames, mcoCodigo, intCodigo, pacNome, pacIdade, pacSexo, pacNasc;
            Object[] req;
            PanelAbaAbstrata aba;
            // The same tab search order as the order query applies: not sent, then pending, then
            // ready.
            req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_NAOENVIADOS);
            aba = equipamento.getTab(0);
            if (Funcoes.objectIsNull(req)){
                req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);
                aba = equipamento.getTab(1);
            }
            if (Funcoes.objectIsNull(req)){
                req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PRONTOS);
                aba = equipamento.getTab(2);
            }
            if (Funcoes.objectIsNull(req)) {
                orro02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
                enviaMensagem(messageId, orro02);
                return;
            }

            exames = (String) req[aba.getColIndice("Exame")];
            mcoCodigo = (String) req[aba.getColIndice("Cód. Mat.")];
            intCodigo = (String) req[aba.getColIndice("Interface")];
            pacNome = (String) req[aba.getColIndice("Paciente")];
            pacIdade = (String) req[aba.getColIndice("Ide")];
            pacSexo = (String) req[aba.getColIndice("S")];
            String data = TempoUtil.getCurrentDateBr();
            String hora = TempoUtil.getCurrentTime();
            pacNasc = getPacienteDataNascimento(filCodigo, reqCodigo);

            List<ExameMaterial> examesDaRequisicao = new ArrayList<ExameMaterial>();
            for (String exame : exames.split(" ", 0)) {
                examesDaRequisicao.add(new ExameMaterial(exame, new Integer(mcoCodigo)));
            }

            Date dataColeta = null;
            List<ExameMaterial> examesParaEnviar = new ArrayList<ExameMaterial>();

            for (ExameMaterial exame : examesDaRequisicao) {
                dataColeta = BDUtil.getExmColeta(filCodigo, reqCodigo, exame.getNomeExame(),
                        exame.getCodigoMaterial());
                Statement stSituacao = Conexao.getStatement();
                int situacao;
                try {
                    situacao = getExameSituacao(stSituacao, filCodigo, intCodigo,
                            reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
                } finally {
                    Conexao.fecharStatement(stSituacao);
                }
                if (BDUtil.isExameDesmembrado(filCodigo, intCodigo, exame.getString(), mcoCodigo)) {
                    List<ExameMaterial> examesFilhos = Arrays.asList(BDUtil.getExamesFilhos(filCodigo,
                            intCodigo, exame.getString(), mcoCodigo));
                    if (situacao == SIT_NAO_ENVIADO || situacao == SIT_PENDENTE) {
                        examesParaEnviar.addAll(examesFilhos);
                    } else {
                        for (ExameMaterial exameFilho : examesFilhos) {
                            int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo,
                                    exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo,
                                    exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
                            if (sitFilho == SIT_REPETINDO) {
                                examesParaEnviar.add(exameFilho);
                            }
                        }
                    }
                } else {
                    // This gives the same rule as the order query: not sent, pending or repeating.
                    if (isSituacaoValida(situacao)) {
                        examesParaEnviar.add(exame);
                    }
                }
            }

            Set<String> tests = new HashSet<String>();
            for (ExameMaterial exameParaEnviar : examesParaEnviar) {
                String test = BDUtil.getExmCodigoAlternativo(filCodigo,
                        exameParaEnviar.getNomeExame(), mcoCodigo, intCodigo);
                if (test != null && !test.trim().isEmpty()) {
                    tests.add(test);
                }
            }
            if (tests.isEmpty()) {
                orro02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
                enviaMensagem(messageId, orro02);
                fireExcecaoEncontrada(idTubo + " - Nenhum exame enviado.");
                return;
            }

            InfoExameRequisicao exame = new InfoExameRequisicao(filCodigo, reqCodigo, mcoCodigo,
                    recCodigo, pacNome, pacIdade, pacSexo, data, hora, exames);
            examesEnviadosPorSid.put(idTubo, exame);
            examesEnviadosPorMid.put(messageId, exame);

            pacNome = StringUtil.removerAcentos(pacNome);
            if (!Funcoes.textoVazio(pacNome) && pacNome.length() > 30)
                pacNome = pacNome.substring(0, 30);

            StringBuilder pacIdentifier = new StringBuilder();
            pacIdentifier.append(filCodigo).append(reqCodigo).append("^^^^");

            Date dataHoraRequisicao = new Date();

            // MSA
            orro02.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);

            // PID
            orro02.getPid().setId(1);
            orro02.getPid().setPatientName("^" + pacNome);
            orro02.getPid().setSex(pacSexo);
            orro02.getPid().setDataOfBirth(pacNasc);
            orro02.getPid().setPatientIdentifierList(pacIdentifier.toString());

            // ORC
            orro02.getOrc().setOrderControl("AF");
            // The ORC placer number is copied from the OBR placer order number, which is then
            // written back onto itself.
            orro02.getOrc().setPlaceOrderNumber(orro02.getObr().getPlacerOrderNumber());

            // OBR
            orro02.getObr().setPlacerOrderNumber(orro02.getObr().getPlacerOrderNumber());
            orro02.getObr().setRequestDateTime(dataHoraRequisicao);
            orro02.getObr().setCollectorIdentifier("MA");
            orro02.getObr().setSpecimenReceiveDateTime(dataHoraRequisicao);
            orro02.getObr().setDiagnosticServSect("HM");

            MessageSegmentObx obx = new MessageSegmentObx();
            obx.setId(1);
            obx.setValueType(ValueType.IS);
            obx.setObservationId("02001^Loading Mode^99MRC");
            obx.setObservationValue("A");
            obx.setObserveResultStatus("F");
            orro02.addObx(obx);

            obx = new MessageSegmentObx();
            obx.setId(2);
            obx.setValueType(ValueType.IS);
            obx.setObservationId("02002^Blood Mode^99MRC");
            obx.setObservationValue("W");
            obx.setObserveResultStatus("F");
            orro02.addObx(obx);

            Iterator<String> it = tests.iterator();
            while (it.hasNext()) {
                String alternativo = it.next();
                obx = new MessageSegmentObx();
                obx.setId(3);
                obx.setValueType(ValueType.IS);
                obx.setObservationId("02003^Test Mode^99MRC");
                obx.setObservationValue(alternativo);
                obx.setObserveResultStatus("F");
                orro02.addObx(obx);
            }

            obx = new MessageSegmentObx();
            obx.setId(4);
            obx.setValueType(ValueType.IS);
            obx.setObservationId("03001^Ref Group^99MRC");
            // This reference group value differs from the "General" sent in the order-query reply.
            obx.setObservationValue("Geral");
            obx.setObserveResultStatus("F");
            orro02.addObx(obx);

            enviaMensagem(messageId, orro02);

            // The exams move to pending after the send, and the tube-id entry is then discarded.
            alteraSituacaoParaPendentes(examesEnviadosPorSid.get(idTubo));
            examesEnviadosPorSid.remove(idTubo);
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(),
                    ex.getStackTrace());
        }
    }

    private boolean isSituacaoValida(int situacao) {
        // True only for not sent (0), pending (1) or repeating (3).
        return (situacao == SIT_NAO_ENVIADO || situacao == SIT_PENDENTE || situacao == SIT_REPETINDO);
    }

    private int getQtdeDigitosTubo() {
        // This is the total tube id length. For example, 2 branch + 6 requisition + 2 tube digits
        // gives 10.
        return ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()
                + ParametrosGerais.getDigitosTuboTubo();
    }

    @Override
    protected void enviaMensagem(String id, Message mensagem) {
        try {
            // Every outgoing message gets the same header: the standard ^~\& encoding characters,
            // processing id P, version 2.3.1, the Unicode character set and the current time.
            mensagem.getMsh().setEncodingCharacters(new EncodingCharacters('^', '~', '\\', '&'));
            mensagem.getMsh().setSendingApplication("Rayto");
            mensagem.getMsh().setSendingFacility("RT-7600");
            mensagem.getMsh().setDateTime(new Date());
            mensagem.getMsh().setProcessingId("P");
            mensagem.getMsh().setVersionId("2.3.1");
            mensagem.getMsh().setCharacterSet("UNICODE");
            mensagem.setId(id);
            // The last message is kept and the attempt counter raised before writing, so they
            // change even when the write then fails.
            ultimaMensagemEnviada = mensagem;

            tentativasEnvio++;

            // The message is serialized with the inherited field separator and written to the
            // serial port. An IOException is shown to the user and not rethrown, so callers carry
            // on as if the send had succeeded.
            getPortaCOM().write(messageParser.messageToText(mensagem, fieldSeparator));
        } catch (IOException e) {
            ErrorLogger.mostraMensagem(null, "Falha na comunicação com o equipamento.",
                    e.getStackTrace());
        }
    }

    /**
     * Decodes the base64 text and reads it as an image. If ImageIO cannot recognize it, an empty
     * string is stored. Otherwise the image is written to a temporary BMP, read back, converted to
     * bytes by ImagemUtils and base64-encoded again. The temp file name starts with the
     * requisition code, and the file is deleted after encoding.
     */
    private String convertImg(String reqCodigo, String resultado, String p) throws IOException {
        Base64 b64 = new Base64();
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(b64.decode(resultado)));
        if (!Funcoes.objectIsNull(image)) {
            ImageIO.getCacheDirectory();
            File img = File.createTempFile("rayto_".concat(reqCodigo), ".bmp");
            ImageIO.write(image, "bmp", img);
            BufferedImage imgNew = ImageIO.read(img);
            resultado = b64.encodeAsString(ImagemUtils.imageToByte(imgNew));
            img.delete();
            return resultado;
        }
        return "";
    }

    private String tratarDescricao(String p) {
        // Returns the second '^'-separated component, so "02001^Loading Mode^99MRC" gives "Loading
        // Mode". Text without '^' is returned unchanged.
        String campo[] = p.split("\\^");
        return (campo != null && campo.length > 1) ? campo[1] : p;
    }

    private evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx buscaObxPeloObservationID(
            List<evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx> listObx,
            String observationID) {
        // This is a linear search with an exact, case-sensitive match. It returns the first match,
        // or null when no OBX has that id.
        for (evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx obx : listObx) {
            if (obx.getObservationId().equals(observationID)) {
                return obx;
            }
        }
        return null;
    }

    @Override
    public void teste() {
        StringBuilder buf = new StringBuilder();
        String tubo = Funcoes.showDigitacao(null, "Atenção", "Informe o tubo.", "");
        // Empty or non-numeric input builds nothing, so an empty string is still passed on to
        // arruma and parse.
        if (!tubo.trim().isEmpty() && Funcoes.isNumeric(tubo)) {
            switch (Funcoes.showPerguntaOpcoes(null, "Informe o tipo de Operação",
                    new String[] { "Query", "Resultado" })) {
            case 0: {
                // Option 0 builds an order query with the tube in ORC. Any other choice builds a
                // result message with the tube in PID and 25 numeric OBX values, several of them
                // carrying H or L flags.
                buf.append("[SB]");
                buf.append("MSH|^~\\&||Rayto|||20140910083000||ORM^O01|4|P|2.3.1||||||UNICODE[CR]");
                buf.append("ORC|RF||").append(tubo).append("||IP||||||||||||||||[CR]");
                buf.append("[EB][CR]");
            }
                break;
            default: {
                buf.append("[SB]");
                buf.append("MSH|||^~\\&|||||20220525143556||ORU^R01|202205254|P|2.3.1||||S||Unicode|||[CR]");
                buf.append("PID|1|").append(tubo).append("|||TESTE||2022-05-25||||||||0[SP]Anos||||||||||||||||[CR]");
                buf.append("OBR|1||||||2022-05-25[SP]14:35|||||||2022-05-25[SP]14:34||||||admin||||||Sangue[SP]total||Geral||||||||||||||||||||[CR]");
                buf.append("OBX|1|NM|WBC||5.99|10x3/uL|3.5[SP]-[SP]9.5||||F|||||||[CR]");
                buf.append("OBX|2|NM|NEU%||77|%|40[SP]-[SP]75|H|||F|||||||[CR]");
                buf.append("OBX|3|NM|LYM%||5.9|%|20[SP]-[SP]50|L|||F|||||||[CR]");
                buf.append("OBX|4|NM|MON%||16.2|%|3[SP]-[SP]10|H|||F|||||||[CR]");
                buf.append("OBX|5|NM|EOS%||0.2|%|0.4[SP]-[SP]8|L|||F|||||||[CR]");
                buf.append("OBX|6|NM|BAS%||0.7|%|0[SP]-[SP]1||||F|||||||[CR]");
                buf.append("OBX|7|NM|NEU#||4.62|10x3/uL|1.8[SP]-[SP]6.3||||F|||||||[CR]");
                buf.append("OBX|8|NM|LYM#||0.35|10x3/uL|1.1[SP]-[SP]3.2|L|||F|||||||[CR]");
                buf.append("OBX|9|NM|MON#||0.97|10x3/uL|0.1[SP]-[SP]0.6|H|||F|||||||[CR]");
                buf.append("OBX|10|NM|EOS#||0.01|10x3/uL|0.02[SP]-[SP]0.52|L|||F|||||||[CR]");
                buf.append("OBX|11|NM|BAS#||0.04|10x3/uL|0[SP]-[SP]0.06||||F|||||||[CR]");
                buf.append("OBX|12|NM|RBC||4.48|10x6/uL|3.8[SP]-[SP]5.8||||F|||||||[CR]");
                buf.append("OBX|13|NM|HGB||12.7|g/dL|11.5[SP]-[SP]17.5||||F|||||||[CR]");
                buf.append("OBX|14|NM|MCHC||35.3|g/dL|31.6[SP]-[SP]35.4||||F|||||||[CR]");
                buf.append("OBX|15|NM|MCH||28.3|pg|27[SP]-[SP]34||||F|||||||[CR]");
                buf.append("OBX|16|NM|MCV||80.3|fL|82[SP]-[SP]100|L|||F|||||||[CR]");
                buf.append("OBX|17|NM|RDWCV||10.5|%|11[SP]-[SP]16|L|||F|||||||[CR]");
                buf.append("OBX|18|NM|RDWSD||33.3|fL|35[SP]-[SP]56|L|||F|||||||[CR]");
                buf.append("OBX|19|NM|HCT||35.9|%|35[SP]-[SP]50||||F|||||||[CR]");
                buf.append("OBX|20|NM|PLT||257|10x3/uL|125[SP]-[SP]350||||F|||||||[CR]");
                buf.append("OBX|21|NM|MPV||10.6|fL|6.5[SP]-[SP]12||||F|||||||[CR]");
                buf.append("OBX|22|NM|PDW||15.6|%|10[SP]-[SP]18||||F|||||||[CR]");
                buf.append("OBX|23|NM|PCT||0.271|%|0.108[SP]-[SP]0.282||||F|||||||[CR]");
                buf.append("OBX|24|NM|PLCR||21.5|%|11[SP]-[SP]45||||F|||||||[CR]");
                buf.append("OBX|25|NM|PLCC||55|10x3/uL|0[SP]-[SP]100||||F|||||||[CR]");
                buf.append("[EB][CR]");
            }
                break;
            }
        }

        // The bracketed tokens in the sample text are passed through equipamento.arruma before
        // parsing.
        parse(equipamento.arruma(buf.toString()));
    }

    @Override
    public String parse(String text) {
        try {
            // Uses the parser entry point specific to this analyzer. It returns null on success
            // and an error text only on ParseException, while other exceptions propagate to the
            // caller.
            mensagemRecebida(messageParser.textToMessageVidaCount510(text));
        } catch (ParseException e) {
            e.printStackTrace();
            return "Erro ao efetuar o parse da mensagem";
        }
        return null;
    }

}
