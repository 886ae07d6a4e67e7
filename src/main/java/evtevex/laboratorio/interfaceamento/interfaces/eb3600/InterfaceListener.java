/*
 * Handles the two HL7 exchanges with a hematology analyzer, reading result messages into the
 * laboratory database and answering order queries with the tests to run. For an ORU^R01, a numeric
 * tube code is split into branch, requisition and tube parts. Each OBX whose observation ID is a
 * key of the parametros map has its value converted and stored under that key's field name, and
 * the values are then written to every exam of the requisition. For an ORM^O01, the requisition is
 * looked up in the equipment tabs and its exams are filtered by situation. An ORR^O02 carrying
 * patient data and one Test Mode OBX per alternative code is built, sent, and the exams are then
 * marked pending. Both handlers rely on state and helpers inherited from the parent listener, such
 * as enviaMensagem, the tab lookup and the examesEnviadosPorSid and examesEnviadosPorMid maps.
 */
package evtevex.laboratorio.interfaceamento.interfaces.eb3600;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.ErrorCondition;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageAckR01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOrmO01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOrrO02;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOruR01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsa;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.TestesInterface;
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
 * Overrides only the two message handlers and the test entry point; all database lookups and
 * message sending come from the parent listener and shared utilities.
 */
public class InterfaceListener extends evtevex.laboratorio.interfaceamento.interfaces.bc5380.InterfaceListener {

    /**
     * Prefix of an OBX value that carries a base64 image; it is stripped before the remainder is
     * decoded by convertImg.
     */
    private static final String IMAGE_BMP_BASE64 = "^Image^BMP^Base64^";
    /**
     * Prefix checked before the BMP one; values with it go through convertImg, and an
     * IllegalArgumentException there drops just that field.
     */
    private static final String IMAGE_BINARY_BASE64 = "^Application^Octet-stream^Base64^";

    /**
     * Key is the full observation ID as code^name^coding system, matched by exact string equality;
     * value is the result field name used as the key in the data map saved per exam.
     */
    private HashMap<String, String> parametros = new HashMap<>();
    /**
     * Field names held as values here are copied into the flag list by retornaAlerta; nothing in
     * this class adds entries.
     */
    private Map<String, String> warning = new HashMap<>();

    /**
     * Fills parametros once per listener; a key that differs from the analyzer's observation ID in
     * any character, including the coding system suffix, is never found.
     */
    public InterfaceListener() {

        //Hemograma
        parametros.put("6690-2^WBC^LN", "leucocitos");
        parametros.put("704-7^BAS#^LN", "basofilos_contagem");
        parametros.put("706-2^BAS%^LN", "basofilos_percentual");
        parametros.put("751-8^NEU#^LN", "neutrofilo_contagem");
        parametros.put("770-8^NEU%^LN", "neutrofilo_percentual");
        parametros.put("711-2^EOS#^LN", "eosinofilos_contagem");
        parametros.put("713-8^EOS%^LN", "eosinofilos_percentual");
        parametros.put("731-0^LYM#^LN", "linfocitos_tipicos_contagem");
        parametros.put("736-9^LYM%^LN", "linfocitos_tipicos_percentual");
        parametros.put("742-7^MON#^LN", "monocitos_contagem");
        parametros.put("5905-5^MON%^LN", "monocitos_percentual");
        parametros.put("26477-0^*ALY#^LN", "linfocitos_atipicos_contagem");
        parametros.put("13046-8^*ALY%^LN", "linfocitos_atipicos_percentual");
        parametros.put("789-8^RBC^LN", "hemacias");
        parametros.put("718-7^HGB^LN", "hgb");

        parametros.put("787-2^MCV^LN", "vcm");
        parametros.put("785-6^MCH^LN", "hcm");
        parametros.put("786-4^MCHC^LN", "mchc");
        parametros.put("788-0^RDW-CV^LN", "rdw_cv");
        parametros.put("21000-5^RDW-SD^LN", "rdw_sd");
        parametros.put("4544-3^HCT^LN", "hct");

        parametros.put("777-3^PLT^LN", "plaquetas");
        parametros.put("32623-1^MPV^LN", "vpm");
        parametros.put("32207-3^PDW^LN", "pdw");
        parametros.put("11003^PCT^99MRC", "pct");
        parametros.put("10001^*LIC%^99MRC", "bastonados_percentual");
        parametros.put("10000^*LIC#^99MRC", "bastonados_contagem");
        parametros.put("20482-6^GRAN%^LN", "granulocitos_percentual");
        parametros.put("19023-1^GRAN#^LN", "granulocitos_contagem");
        // BMP and Binary histogram IDs share field names, so if a message carries both, the one
        // visited last in the key-set iteration overwrites the other in the data map.
        parametros.put("15008^WBC Histogram. BMP^99MRC", "celldyn_histograma_wb1");
        parametros.put("15056^RBC Histogram. BMP^99MRC", "celldyn_histograma_rbc");
        parametros.put("15116^PLT Histogram. BMP^99MRC", "celldyn_histograma_plt");
        parametros.put("15200^WBC DIFF Scattergram. BMP^99MRC", "celldyn_histograma_wb2");
        parametros.put("15000^WBC Histogram. Binary^99MRC", "celldyn_histograma_wb1");
        parametros.put("15050^RBC Histogram. Binary^99MRC", "celldyn_histograma_rbc");
        parametros.put("15100^PLT Histogram. Binary^99MRC", "celldyn_histograma_plt");
    }

    /**
     * Always answers with one ACK; it is accepted unless an exception is thrown, even when the
     * tube code is invalid or no interface or exam is found.
     */
    @Override
    protected void messageOruR01Recebida(MessageOruR01 oruR01) {
        // The ACK starts out accepted, and only the catch block switches it to rejected.
        MessageAckR01 ackR01 = new MessageAckR01();

        //Marca o ACK como aceito
        ackR01.getMsh().setApplicationAckType(oruR01.getMsh().getApplicationAckType());
        ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
        ackR01.getMsa().setTextMessage("Mensagem aceita");
        ackR01.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);
        //Inicia o processo de atualização dos dados de todos os exames abaixo
        Statement st = Conexao.getStatement();
        // Both statements are handed to atualizarDadosExame for each exam and are closed in the
        // finally block on every path.
        Statement st2 = Conexao.getStatement();
        try {
            // Expected tube code length is the sum of the three configured digit counts, and the
            // tube code must have exactly that many digits.
            int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial()
                    + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
            // Valida o Filtro por tubo
            String tuboId = oruR01.getObr().getFilterOrderNumber();
            // A code that is missing, of the wrong length or not numeric skips all database work,
            // and the accepted ACK is sent at the end.
            if (tuboId == null
                    || tuboId.length() != digitosCodigoTubo
                    || !Funcoes.isNumeric(tuboId)) {
                //Mensagem não por filtro: apenas responde o ACK
            } else {
                // Worked example with 2, 6 and 2 digits: "0112345601" gives filCodigo "01", then
                // "12345601" is split into recCodigo "01" and reqCodigo "123456".
                String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
                String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
                String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
                reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

                MessageSegmentObx obx;
                obx = buscaObxPeloObservationID(oruR01.getObxList(), "02003^Test Mode^99MRC");
                // The alternative exam code is fixed here, so the interface and exam lookups below
                // always search with this value.
                String emiAlternativo = "CBC+DIFF";

                String intCodigo;
                intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);

                // The accepted ACK is sent before returning, and the finally block still closes
                // both statements.
                if (Funcoes.textoVazio(intCodigo)) {
                    fireExcecaoEncontrada("Não foi possível encontrar a interface para a requisição: "
                            + filCodigo + " " + reqCodigo + " " + recCodigo + " " + emiAlternativo);
                    this.enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
                    return;
                }
                // A null exam reports an error through fireExcecaoEncontrada but still ends with
                // the accepted ACK.
                ExameMaterial exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, emiAlternativo);
                if (exame != null) {
                    Map<String, Object> dados = new HashMap<>();
                    List<String> flags = new ArrayList<>();
                    List<String> listaWarning = new ArrayList<>();

                    getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(),
                            exame.getCodigoMaterial(), recCodigo);
                    //Carrega os resultados vindos do equipamento
                    for (String p : parametros.keySet()) {
                        // Iteration is over the map keys, not the OBX list, so OBX IDs absent from
                        // parametros are ignored and only the first OBX with a given ID is used.
                        obx = buscaObxPeloObservationID(oruR01.getObxList(), p);
                        if (obx == null) {
                            continue;
                        }
                        // Any flag other than NORMAL is recorded as the short name plus the flag
                        // text, e.g. "787-2^MCV^LN" gives "MCV - " followed by the flag.
                        if (obx.getAbnormalFlag() != null && !obx.getAbnormalFlag().equals(MessageSegmentObx.AbnormalFlag.NORMAL)) {
                            flags.add(tratarDescricao(p) + " - " + obx.getAbnormalFlag().toString());
                        }

                        String campo = parametros.get(p);
                        String resultado = obx.getObservationValue();

                        // Runs before any image conversion, so a warning is listed even when the
                        // field is later skipped.
                        retornaAlerta(campo, resultado, listaWarning);

                        // The value must be longer than the prefix, and the prefix is compared
                        // case-insensitively; a value equal to the bare prefix falls through to
                        // the numeric branch.
                        if (resultado.length() > IMAGE_BINARY_BASE64.length()
                                && resultado.substring(0, IMAGE_BINARY_BASE64.length()).equalsIgnoreCase(IMAGE_BINARY_BASE64)) {
                            resultado = resultado.substring(IMAGE_BINARY_BASE64.length());
                            try {
                                resultado = convertImg(reqCodigo, resultado, p);
                            } catch (IllegalArgumentException e) {
                                continue;
                            }

                        } else if (resultado.length() > IMAGE_BMP_BASE64.length()
                                && resultado.substring(0, IMAGE_BMP_BASE64.length()).equalsIgnoreCase(IMAGE_BMP_BASE64)) {
                            resultado = resultado.substring(IMAGE_BMP_BASE64.length());
                            // Unlike the binary branch, an exception here is not caught locally,
                            // so it reaches the outer catch and the ACK becomes rejected.
                            resultado = convertImg(reqCodigo, resultado, p);
                        } else {
                            // Plain values get a decimal comma, e.g. "6.51" becomes "6,51".
                            resultado = resultado.replace('.', ',');
                        }

                        dados.put(campo, resultado);
                    }

                    // Warnings are appended after all abnormal-flag entries, so they always come
                    // last in the list.
                    flags.addAll(listaWarning);

                    // Every exam of the requisition for this interface receives the same data map
                    // and flag list.
                    List<BDExame> exames = BDUtil.getReqExamesMultGuia(filCodigo, intCodigo, reqCodigo, recCodigo);
                    for (BDExame exa : exames) {
                        atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exa.getExame(),
                                exa.getMaterial(), intCodigo, dados, flags);
                    }

                    // arquivaSQL runs only after every exam has been updated; any exception before
                    // it leads to anulaSQL in the catch block instead.
                    Conexao.arquivaSQL();

                    // The table refresh fires only on this successful path.
                    fireAtualizarTabela();
                } else {
                    fireExcecaoEncontrada("Nenhum exame foi encontrado para a requisição: " + filCodigo
                            + " " + reqCodigo + " " + recCodigo + " " + emiAlternativo);
                }
            }

        } catch (Exception e) {
            // A failure in anulaSQL is swallowed so that the rejected ACK can still be built and
            // sent.
            try {
                Conexao.anulaSQL();
            } catch (Exception e1) {
                // não faz nada
            }
            // The rejected ACK replaces the accepted fields, and the exception details go to
            // ErrorLogger.
            ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
            ackR01.getMsa().setTextMessage("Erro ao receber a mensagem");
            ackR01.getMsa().setErrorCondition(ErrorCondition.APPLICATION_INTERNAL_ERROR);
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
        } finally {
            // Runs on the early return as well, so both statements are closed whether or not an
            // interface was found.
            Conexao.fecharStatement(st, st2);
        }
        // The ACK is keyed by the incoming message control ID, so the analyzer can pair it with
        // its request.
        this.enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
    }

    /**
     * Answers an order query for one tube with an ORR^O02: rejected when the tube or its tests
     * cannot be resolved, accepted with patient and test segments otherwise.
     */
    @Override
    protected void messageOrmO01Recebida(MessageOrmO01 ormO01) {
        String messageId = ormO01.getMsh().getMessageControlId();
        MessageOrrO02 orrO02 = new MessageOrrO02();
        try {
            String tuboId = ormO01.getOrc().getFilterOrderNumber();
            int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial()
                    + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
            // An invalid tube code gets a rejected ORR with no patient or order segments.
            if (tuboId == null || tuboId.trim().isEmpty() || tuboId == "null"
                    || !Funcoes.isNumeric(tuboId)
                    || tuboId.length() != digitosCodigoTubo) {
                orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
                this.enviaMensagem(messageId, orrO02);
                return;
            }

            // The code is split as in the result handler: branch digits first, then requisition
            // digits, with the remainder as the tube part.
            String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial()),
                    reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial()), recCodigo;
            recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
            reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

            //Procura a requisição nas abas
            Object[] req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_NAOENVIADOS);
            // Tabs are searched in the order not-sent, pending, ready (indices 0, 1, 2), and aba
            // follows the match so that column indices come from the tab the row came from.
            PanelAbaAbstrata aba = equipamento.getTab(0);
            if (req == null) {
                req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);
                aba = equipamento.getTab(1);
            }
            if (req == null) {
                req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PRONTOS);
                aba = equipamento.getTab(2);
            }

            // A tube not found in any of the three tabs is rejected.
            if (req == null) {
                orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
                this.enviaMensagem(messageId, orrO02);
                return;
            }

            // Columns are read by header text, so renaming a tab column breaks these casts or
            // lookups; the exam column is a space-separated list sharing one material code.
            String exames = (String) req[aba.getColIndice("Exame")], mcoCodigo = (String) req[aba.getColIndice("Cód. Mat.")],
                    intCodigo = (String) req[aba.getColIndice("Interface")],
                    pacNome = (String) req[aba.getColIndice("Paciente")],
                    pacIdade = (String) req[aba.getColIndice("Ide")], pacSexo = (String) req[aba.getColIndice("S")],
                    data = TempoUtil.getCurrentDateBr(), hora = TempoUtil.getCurrentTime(),
                    pacNasc = getPacienteDataNascimento(filCodigo, reqCodigo);
            List<ExameMaterial> examesDaRequisicao = new ArrayList<>();
            // split with limit 0 drops trailing empty strings, and new Integer throws
            // NumberFormatException for a non-numeric material code, which ends in the catch block
            // below.
            for (String exame : exames.split(" ", 0)) {
                examesDaRequisicao.add(new ExameMaterial(exame, new Integer(mcoCodigo)));
            }

            Date dataColeta = null;
            List<ExameMaterial> examesParaEnviar = new ArrayList<>();

            // Situations 0, 1 and 3 send a plain exam. A split exam at 0 or 1 sends all its
            // children, and otherwise only the children whose own situation is 3.
            for (ExameMaterial exame : examesDaRequisicao) {
                if (dataColeta == null) {
                    dataColeta = BDUtil.getExmColeta(filCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial());
                }

                //Verifica a situação do exame, que define se pode ser enviado para o equipamento
                int situacao;
                // A fresh statement per exam is closed by try-with-resources right after the
                // situation is read.
                try (Statement stSituacao = Conexao.getStatement()) {
                    situacao = getExameSituacao(stSituacao, filCodigo, intCodigo, reqCodigo,
                            exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
                }

                //Exame desmembrado: trata os exames filhos
                if (BDUtil.isExameDesmembrado(filCodigo, intCodigo, exame.getString(), mcoCodigo)) {
                    List<ExameMaterial> examesFilhos = Arrays.asList(BDUtil.getExamesFilhos(filCodigo, intCodigo,
                            exame.getString(), mcoCodigo));

                    //Se o exame pai estiver na situação 0 ou 1, manda todos os exames filhos para o equipamento
                    if (situacao == 0 || situacao == 1) {
                        // Children are added without checking their own situations when the parent
                        // is at 0 or 1.
                        examesParaEnviar.addAll(examesFilhos);
                    } else {
                        //Caso contrário, verifica a situação de cada exame filho
                        for (ExameMaterial exameFilho : examesFilhos) {
                            int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo,
                                    exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo,
                                    exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
                            //Só envia o exame filho na situação 3
                            if (sitFilho == 3) {
                                examesParaEnviar.add(exameFilho);
                            }
                        }
                    }
                } else if (situacao == 0
                        || situacao == 1
                        || situacao == 3) {
                    //Se chegar aqui, temos um exame "normal" que não desmembra
                    examesParaEnviar.add(exame);
                }
            }

            // The set removes duplicate alternative codes, e.g. two exams that both map to
            // "CBC+DIFF" yield a single Test Mode OBX; null or blank codes are dropped.
            Set<String> tests = new HashSet<>();
            for (ExameMaterial exameParaEnviar : examesParaEnviar) {
                // The lookup uses the requisition's material code, not the material of the exam
                // being sent.
                String test = BDUtil.getExmCodigoAlternativo(filCodigo, exameParaEnviar.getNomeExame(), mcoCodigo, intCodigo);
                //Se o código alternativo retornar vazio os exames serão ignorados.
                if (test != null && !test.trim().isEmpty()) {
                    tests.add(test);
                }
            }

            InfoExameRequisicao exame;
            // If no exam has a usable alternative code, the reply is rejected and an error event
            // is raised, and no request info is stored.
            if (tests.isEmpty()) {
                orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
                this.enviaMensagem(messageId, orrO02);

                fireExcecaoEncontrada(tuboId + " - Nenhum exame enviado.");
            } else {
                // The request info is stored under both the tube code and the message ID; the
                // tube-keyed entry is read back after sending and then removed, while the
                // message-keyed entry stays.
                exame = new InfoExameRequisicao(filCodigo, reqCodigo, mcoCodigo, recCodigo, pacNome,
                        pacIdade, pacSexo, data, hora, exames);
                examesEnviadosPorSid.put(tuboId, exame);
                examesEnviadosPorMid.put(messageId, exame);

                // Accents are removed before truncation, so the limit is 30 characters of the
                // accent-free name.
                pacNome = StringUtil.removerAcentos(pacNome);
                if (!Funcoes.textoVazio(pacNome) && pacNome.length() > 30) {
                    pacNome = pacNome.substring(0, 30);
                }
                //Montar a identificação do paciente
                StringBuilder pacIdentifier = new StringBuilder();
                // Identifier is branch plus requisition followed by four component separators,
                // e.g. "01" and "123456" give "01123456^^^^".
                pacIdentifier.append(filCodigo).append(reqCodigo).append("^^^^");

                //Ainda não terá resultados, então a data de emissão será a data atual
                Date dataHoraRequisicao = new Date();

                orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
                orrO02.getPid().setId(1);
                // The leading caret leaves the first component empty and places the whole name in
                // the second one.
                orrO02.getPid().setPatientName("^" + pacNome);
                orrO02.getPid().setSex(pacSexo);
                orrO02.getPid().setDataOfBirth(pacNasc);
                orrO02.getPid().setPatientIdentifierList(pacIdentifier.toString());
                // The tube code received in the query is echoed as the placer order number in both
                // ORC and OBR.
                orrO02.getOrc().setOrderControl("AF");
                orrO02.getOrc().setPlaceOrderNumber(ormO01.getOrc().getFilterOrderNumber());
                orrO02.getObr().setPlacerOrderNumber(ormO01.getOrc().getFilterOrderNumber());
                orrO02.getObr().setRequestDateTime(dataHoraRequisicao);
                orrO02.getObr().setCollectorIdentifier("MA");
                orrO02.getObr().setSpecimenReceiveDateTime(dataHoraRequisicao);

                // Specimen and request times both use the moment the reply is built.
                orrO02.getObr().setDiagnosticServSect("HM");

                //Set Take Mode
                MessageSegmentObx obx = new MessageSegmentObx();
                // Fixed settings: set ID 1 is Take Mode "A" and set ID 2 is Blood Mode "W".
                obx.setId(1);
                obx.setValueType(MessageSegmentObx.ValueType.IS);
                obx.setObservationId("02001^Take Mode^99MRC");
                obx.setObservationValue("A");
                obx.setObserveResultStatus("F");
                orrO02.addObx(obx);

                //Set Blood Mode
                obx = new MessageSegmentObx();
                obx.setId(2);
                obx.setValueType(MessageSegmentObx.ValueType.IS);
                obx.setObservationId("02002^Blood Mode^99MRC");
                obx.setObservationValue("W");
                obx.setObserveResultStatus("F");
                orrO02.addObx(obx);

                //Set Test Mode
                Iterator<String> it = tests.iterator();
                // Each test code gets its own Test Mode OBX, all with set ID 3; their order
                // follows HashSet iteration and is not fixed.
                while (it.hasNext()) {
                    String alternativo = it.next();
                    //Set Test Mode
                    obx = new MessageSegmentObx();
                    obx.setId(3);
                    obx.setValueType(MessageSegmentObx.ValueType.IS);
                    obx.setObservationId("02003^Test Mode^99MRC");
                    obx.setObservationValue(alternativo);
                    obx.setObserveResultStatus("F");
                    orrO02.addObx(obx);
                }

                obx = new MessageSegmentObx();
                // Reference group is always "Geral" at set ID 4, after every Test Mode segment.
                obx.setId(4);
                obx.setValueType(MessageSegmentObx.ValueType.IS);
                obx.setObservationId("01002^Ref Group^99MRC");
                obx.setObservationValue("Geral");
                obx.setObserveResultStatus("F");
                orrO02.addObx(obx);

                // The reply is sent before the situation change, so if sending throws, the exams
                // keep their situation and the error is only logged.
                this.enviaMensagem(messageId, orrO02);

                //Altera a situação para enviado
                alteraSituacaoParaPendentes(examesEnviadosPorSid.get(tuboId));

                // Removing the tube entry keeps examesEnviadosPorSid from accumulating codes
                // already handled.
                examesEnviadosPorSid.remove(tuboId);
            }
        } catch (Exception ex) {
            // No ORR is sent from this catch block, so an exception anywhere above leaves the
            // query without a reply unless one was already sent.
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
        }
    }

    /**
     * Linear scan with case-sensitive equals that returns the first match, or null when no OBX has
     * that ID.
     */
    private MessageSegmentObx buscaObxPeloObservationID(List<MessageSegmentObx> listObx, String observationID) {
        for (MessageSegmentObx obx : listObx) {
            if (obx.getObservationId().equals(observationID)) {
                return obx;
            }
        }
        return null;
    }

    /**
     * Splits on the caret, escaped because split takes a regex, and returns the second component,
     * e.g. "704-7^BAS#^LN" gives "BAS#"; input without a caret comes back unchanged.
     */
    private String tratarDescricao(String p) {
        String[] campo = p.split("\\^");
        return (campo != null && campo.length > 1) ? campo[1] : p;
    }

    /**
     * Only the field name is checked, against the values of the warning map; the result value is
     * not inspected.
     */
    private void retornaAlerta(String campo, String resultado, List<String> listaWarning) {
        if (warning.containsValue(campo)) {
            listaWarning.add(campo);
        }
    }

    /**
     * Decodes the base64 text, writes the image to a temporary PNG, reads it back and returns it
     * re-encoded as base64 from ImagemUtils.imageToByte.
     */
    private String convertImg(String reqCodigo, String resultado, String p) throws IOException {
        Base64 b64 = new Base64();
        // ImageIO.read returns null for bytes it cannot decode, and ImageIO.write then throws
        // IllegalArgumentException, which the binary branch of the caller catches.
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(b64.decode(resultado)));
        ImageIO.getCacheDirectory();
        // The temporary file name is prefixed with the requisition code; the file is deleted only
        // after the re-encoding succeeds.
        File img = File.createTempFile("bc5380_" + reqCodigo, ".png");
        ImageIO.write(image, "png", img);
        BufferedImage imgNew = ImageIO.read(img);
        resultado = b64.encodeAsString(ImagemUtils.imageToByte(imgNew));
        img.delete();
        return resultado;
    }

    /**
     * Feeds a sample ORU^R01 through TestesInterface.arruma and parse, so it follows the same path
     * as a message received from the analyzer.
     */
    @Override
    public void teste() {
        StringBuilder tmp = new StringBuilder();
        String req = "0100054594";
        tmp.append("[SB]MSH|^~\\&|DH3x|Dymind|||20221013145434||ORU^R01|20221013_145345_141|P|2.3.1||||||UNICODE[CR]");
        tmp.append("PID|1||" + req + "^^^^MR||^Paciente[SP]Teste[SP]Interface||20000101000000|F[CR]PV1|1[CR]");
        // OBR-3 carries req plus "01", a 12-digit code, which the result handler treats as a tube
        // only if 12 is the configured total of digit counts.
        tmp.append("OBR|1||" + req + "01|01001^Automated[SP]Count^99MRC||20221013143415|20221013145345|||MA||||20221013143415||||||||||HM||||||||admin[CR]");
        tmp.append("OBX|1|IS|02001^Take[SP]Mode^99MRC||O||||||F[CR]");
        tmp.append("OBX|2|IS|02002^Blood[SP]Mode^99MRC||W||||||F[CR]");
        tmp.append("OBX|3|IS|02003^Test[SP]Mode^99MRC||||||||F[CR]");
        tmp.append("OBX|4|NM|30525-0^Age^LN|||hr|||||F[CR]");
        tmp.append("OBX|5|IS|09001^Remark^99MRC||||||||F[CR]");
        tmp.append("OBX|6|IS|03001^Ref[SP]Group^99MRC||General||||||F[CR]");
        tmp.append("OBX|7|NM|6690-2^WBC^LN||6.51|10*3/uL|4.00-10.00|~N|||F[CR]");
        tmp.append("OBX|8|NM|736-9^LYM%^LN||37.3|%|20.0-40.0|~N|||F[CR]");
        tmp.append("OBX|9|NM|20482-6^GRAN%^LN||58.8|%|50.0-70.0|~N|||F[CR]");
        // IDs such as 32155-4^MID%^LN, 48386-7^P-LCR^LN and 34167-7^P-LCC^LN are not keys of
        // parametros, so their values are ignored when this message is processed.
        tmp.append("OBX|10|NM|32155-4^MID%^LN||3.9|%|3.0-9.0|~N|||F[CR]");
        tmp.append("OBX|11|NM|713-8^EOS%^LN||1.2|%|0.5-5.0||||F[CR]");
        tmp.append("OBX|11|NM|731-0^LYM#^LN||2.43|10*3/uL|0.80-4.00|~N|||F[CR]");
        tmp.append("OBX|12|NM|19023-1^GRAN#^LN||3.83|10*3/uL|2.00-7.00|~N|||F[CR]");
        tmp.append("OBX|13|NM|32154-7^MID#^LN||0.25|10*3/uL|0.10-0.90|~N|||F[CR]");
        tmp.append("OBX|14|NM|789-8^RBC^LN||3.67|10*6/uL|3.50-5.50|~N|||F[CR]");
        tmp.append("OBX|15|NM|718-7^HGB^LN||12.6|g/dL|11.0-16.0|~N|||F[CR]");
        // Entries like this one carry a non-NORMAL abnormal flag, which exercises the flag list
        // built in the result handler.
        tmp.append("OBX|16|NM|4544-3^HCT^LN||35.5|%|37.0-50.0|L~A|||F[CR]");
        tmp.append("OBX|17|NM|787-2^MCV^LN||96.8|fL|82.0-95.0|H~A|||F[CR]");
        tmp.append("OBX|18|NM|785-6^MCH^LN||34.4|pg|27.0-31.0|H~A|||F[CR]");
        tmp.append("OBX|19|NM|786-4^MCHC^LN||35.5|g/dL|32.0-36.0|~N|||F[CR]");
        tmp.append("OBX|20|NM|788-0^RDW-CV^LN||12.7|%|11.5-14.5|~N|||F[CR]");
        tmp.append("OBX|21|NM|21000-5^RDW-SD^LN||49.7|fL|35.0-56.0|~N|||F[CR]");
        tmp.append("OBX|22|NM|777-3^PLT^LN||216|10*3/uL|100-300|~N|||F[CR]");
        tmp.append("OBX|23|NM|32623-1^MPV^LN||10.2|fL|7.0-11.0|~N|||F[CR]");
        tmp.append("OBX|24|NM|32207-3^PDW^LN||16.5||15.0-17.0|~N|||F[CR]");
        tmp.append("OBX|25|NM|11003^PCT^99MRC||0.220|%|0.108-0.282|~N|||F[CR]");
        tmp.append("OBX|26|NM|48386-7^P-LCR^LN||29.1|%|11.0-45.0|~N|||F[CR]");
        tmp.append("OBX|27|NM|34167-7^P-LCC^LN||63|10*9/L|30-90|~N|||F[CR]");
        tmp.append("[EB][CR]");
        parse(TestesInterface.arruma(tmp.toString()));

    }

}
