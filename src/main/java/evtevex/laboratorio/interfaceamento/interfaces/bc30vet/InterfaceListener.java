/*
 * Receives HL7 messages from the BC-30 VET analyser and ties them to laboratory requests
 * identified by a numeric tube code made of branch, request and tube digits. For an order query
 * (ORM^O01) it finds the request row in the not-sent, pending or ready tab, picks the eligible
 * exams, and builds an ORR^O02 with patient data and one Test Mode OBX per alternate exam code.
 * For a result (ORU^R01) it reads that Test Mode code back to locate the interface and exam. It
 * maps each known OBX through parametros to a database field, re-encodes Base64 histograms as PNG,
 * and writes the same values and flags to every exam of the request. Both paths hand their reply
 * to enviaMensagem, and teste feeds a sample result string to parse.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bc30vet;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.padroes.hl7.InterfaceHl7Listener;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.ErrorCondition;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.Message;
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

public class InterfaceListener extends InterfaceHl7Listener {

    /**
     * OBX value prefix marking a Base64 BMP image; only values strictly longer than this prefix
     * are treated as images, so a bare prefix falls through to the numeric branch.
     */
    private static final String IMAGE_BMP_BASE64 = "^Image^BMP^Base64^";
    /**
     * Prefix for a Base64 binary histogram; a value that fails to decode into an image is skipped
     * without rejecting the message, unlike the BMP case.
     */
    private static final String IMAGE_BINARY_BASE64 = "^Application^Octet-stream^Base64^";
    /**
     * Maps an OBX observation ID, compared by exact string equality, to the field name stored in
     * the result map; after the constructor it also holds every warning entry.
     */
    private HashMap<String, String> parametros = new HashMap<String, String>();
    /**
     * Maps warning OBX IDs to their display text; that text doubles as the field name in
     * parametros, which is how retornaAlerta recognises a warning.
     */
    private Map<String, String> warning = new HashMap<String, String>();

    public InterfaceListener() {
        // The device name is handed to the HL7 listener base class.
        super("BC-30 VET");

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
        parametros.put("10002^PCT^99MRC", "pct");
        parametros.put("10001^*LIC%^99MRC", "bastonados_percentual");
        parametros.put("10000^*LIC#^99MRC", "bastonados_contagem");

        // BMP and Binary histograms of WBC, RBC and PLT share one field name, so if a message
        // carries both, the one visited later in HashMap order overwrites the other in the result
        // map.
        parametros.put("15008^WBC Histogram. BMP^99MRC", "celldyn_histograma_wb1");
        parametros.put("15056^RBC Histogram. BMP^99MRC", "celldyn_histograma_rbc");
        parametros.put("15116^PLT Histogram. BMP^99MRC", "celldyn_histograma_plt");
        parametros.put("15200^WBC DIFF Scattergram. BMP^99MRC", "celldyn_histograma_wb2");
        parametros.put("15000^WBC Histogram. Binary^99MRC", "celldyn_histograma_wb1");
        parametros.put("15050^RBC Histogram. Binary^99MRC", "celldyn_histograma_rbc");
        parametros.put("15100^PLT Histogram. Binary^99MRC", "celldyn_histograma_plt");

        warning.put("12000^WBC Abnormal scattergram^99MRC", "WBC Abnormal scattergram");
        warning.put("12001^WBC Abnormal histogram^99MRC", "WBC Abnormal histogram");
        warning.put("12002^Leucocytosis^99MRC", "Leucocytosis");
        warning.put("12003^Leucopenia^99MRC", "Leucopenia");
        warning.put("12004^Neutrophilia^99MRC", "Neutrophilia");
        warning.put("12005^Neutropenia^99MRC", "Neutropenia");
        warning.put("12006^Lymphocytosis^99MRC", "Lymphocytosis");
        warning.put("12007^Lymphopenia^99MRC", "Lymphopenia");
        warning.put("12008^Monocytosis^99MRC", "Monocytosis");
        warning.put("12009^Eosinophilia^99MRC", "Eosinophilia");
        warning.put("12010^Basophilia^99MRC", "Basophilia");
        warning.put("12011^WBC Abnormal^99MRC", "WBC Abnormal");
        warning.put("17790-7^WBC Left Shift?^LN", "WBC Left Shift");
        warning.put("34165-1^ImmGranulocytes?^LN", "IMM Granulocytes");
        warning.put("15192-8^Atypical Lymphs?^LN", "Atypical Lymphs");
        warning.put("34525-6^rstRBC^LN", "rstRBC");
        warning.put("12012^Erythrocytosis^99MRC", "Erythrocytosis");
        warning.put("12013^RBC Abnormal distribution^99MRC", "RBC Abnormal distribution");
        warning.put("15150-6^Anisocytosis^LN", "Anisocytosis");
        warning.put("15198-5^Macrocytes^LN", "Macrocytes");
        warning.put("15199-3^Microcytes^LN", "Mycrocytes");
        warning.put("10379-6^RBC Dual Pop^LN", "RBC Dual Pop");
        warning.put("12014^Anemia^99MRC", "Anemia");
        warning.put("15180-3^Hypochromia^LN", "Hypochromia");
        warning.put("12015^HGB Interfere^99MRC", "HGB Interfere");
        warning.put("12016^PLT Abnormal Distribution^99MRC", "PLT Abnormal Distribution");
        warning.put("12017^Thrombocytosis^99MRC", "Thrombocytosis");
        warning.put("12018^Thrombopenia^99MRC", "Thrombopenia");
        warning.put("7796-6^Platelet Clump?^LN", "Platelet Clump?");

        // Copying the warnings lets the single result loop find warning OBX segments too; each
        // stores its observation value under the warning text and also lands in the flag list.
        parametros.putAll(warning);
    }

    @Override
    protected String getPacienteDataNascimento(String filial, String requisicao) {
        // Returns an empty string when the patient has no birth date, so the PID field is simply
        // left blank.
        Date nasc = BDUtil.getDataNacimentoPaciente(filial, requisicao);
        if (nasc == null) {
            return "";
        }
        // Date-only values get a zero time appended, e.g. a birth on 5 March 2010 gives
        // "20100305000000".
        return Funcoes.formataData("yyyyMMdd", nasc) + "000000";
    }

    @Override
    protected void enviaMensagem(String id, Message mensagem) {
    }

    @Override
    protected void messageOruR01Recebida(MessageOruR01 oruR01) {
        // The ACK starts as accepted and only the exception path turns it into a rejection. An
        // invalid tube id, a missing Test Mode OBX, interface or exam still ends in an accepted ACK.
        MessageAckR01 ackR01 = new MessageAckR01();
        // Echoes the sender's application acknowledgement type so the reply follows the mode the
        // instrument asked for.
        ackR01.getMsh().setApplicationAckType(oruR01.getMsh().getApplicationAckType());
        ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
        ackR01.getMsa().setTextMessage("Mensagem aceita");
        ackR01.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);

        // Both statements are opened before the try and closed in the finally on every path,
        // including the early exits that do nothing.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        try {
            // Expected tube length is the sum of the three configured widths; a code of any other
            // length, or with non-digits, is ignored.
            int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
            String tuboId = oruR01.getObr().getFilterOrderNumber();
            if (tuboId == null || tuboId.length() != digitosCodigoTubo || !Funcoes.isNumeric(tuboId)) {
            } else {
                // Worked split with hypothetical widths 2, 8 and 2: "080000009901" gives branch
                // "08", then "0000009901" is cut into request "00000099" and tube "01".
                String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
                String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
                String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
                reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

                // The Test Mode OBX carries the alternate exam code that messageOrmO01Recebida put
                // into the order reply; it selects the interface and exam here.
                MessageSegmentObx obx = buscaObxPeloObservationID(oruR01.getObxList(), "08003^Test Mode^99MRC");
                if (obx == null) {
                } else {
                    String emiAlternativo = obx.getObservationValue();

                    // An empty interface code only raises a notification event; nothing is written
                    // and the ACK stays accepted.
                    String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);
                    if (Funcoes.textoVazio(intCodigo)) {
                        fireExcecaoEncontrada("Não foi possível encontrar a interface para a requisição: " + filCodigo + " " + reqCodigo + " " + recCodigo + " " + emiAlternativo);
                    } else {
                        ExameMaterial exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, emiAlternativo);
                        if (exame != null) {
                            Map<String, Object> dados = new HashMap<String, Object>();
                            final List<String> flags = new ArrayList<String>();
                            List<String> listaWarning = new ArrayList<String>();
                            // Every mapped ID is looked up across the whole OBX list, so results
                            // unknown to parametros are dropped and only the first OBX per ID is
                            // used.
                            for (String p : parametros.keySet()) {
                                obx = buscaObxPeloObservationID(oruR01.getObxList(), p);
                                if (obx == null) {
                                    continue;
                                }

                                // Records each non-normal flag with the short name from the
                                // observation ID, e.g. "713-8^EOS%^LN" flagged high becomes "EOS%
                                // - " followed by the flag's text.
                                if (obx.getAbnormalFlag() != null && !obx.getAbnormalFlag().equals(MessageSegmentObx.AbnormalFlag.NORMAL)) {
                                    flags.add(tratarDescricao(p) + " - " + obx.getAbnormalFlag().toString());
                                }
                                String campo = parametros.get(p);

                                String resultado = obx.getObservationValue();
                                // Called for every found OBX, not just warnings; only field names
                                // that are warning texts get added.
                                retornaAlerta(campo, listaWarning);
                                // Prefix matching is case-insensitive; the prefix is stripped
                                // before decoding so only the Base64 payload reaches convertImg.
                                if (resultado.length() > IMAGE_BINARY_BASE64.length() && resultado.substring(0, IMAGE_BINARY_BASE64.length()).equalsIgnoreCase(IMAGE_BINARY_BASE64)) {
                                    resultado = resultado.substring(IMAGE_BINARY_BASE64.length());
                                    try {
                                        resultado = convertImg(reqCodigo, resultado);
                                    } catch (IllegalArgumentException e) {
                                        // A binary histogram that cannot become an image skips
                                        // just this field; its abnormal flag and any warning were
                                        // already recorded above.
                                        continue;
                                    }
                                } else if (resultado.length() > IMAGE_BMP_BASE64.length() && resultado.substring(0, IMAGE_BMP_BASE64.length()).equalsIgnoreCase(IMAGE_BMP_BASE64)) {
                                    resultado = resultado.substring(IMAGE_BMP_BASE64.length());
                                    // Here any failure from convertImg is not caught and reaches
                                    // the outer catch, so the whole message is rejected and
                                    // pending SQL discarded.
                                    resultado = convertImg(reqCodigo, resultado);
                                } else {
                                    // Numeric results are stored with a decimal comma, e.g. "5.85"
                                    // becomes "5,85".
                                    resultado = resultado.replace('.', ',');
                                }
                                dados.put(campo, resultado);
                            }
                            // Warnings go after all abnormal-flag entries, so the flag list always
                            // reads flags first, then warning names.
                            flags.addAll(listaWarning);

                            // The same result map and flag list are applied to each exam of the
                            // request, all through the two shared statements.
                            List<BDExame> exames = BDUtil.getReqExamesMultGuia(filCodigo, intCodigo, reqCodigo, recCodigo);
                            for (BDExame exa : exames) {
                                atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exa.getExame(), exa.getMaterial(), intCodigo, dados, flags);
                            }
                            // Archiving happens only after every exam was updated; any exception
                            // before this point instead leads to anulaSQL in the catch.
                            Conexao.arquivaSQL();
                            fireAtualizarTabela();
                        } else {
                            // No exam for the request only raises a notification; the ACK remains
                            // accepted.
                            fireExcecaoEncontrada("Nenhum exame foi encontrado para a requisição: " + filCodigo + " " + reqCodigo + " " + recCodigo + " " + emiAlternativo);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Nested so that a failure while discarding the SQL is logged and the rejection below
            // is still set on the ACK.
            try {
                Conexao.anulaSQL();
            } catch (Exception e2) {
                ErrorLogger.mostraMensagem(null, e2.getMessage(), e2.getStackTrace());
            }
            ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
            ackR01.getMsa().setTextMessage("Erro ao receber a mensagem");
            ackR01.getMsa().setErrorCondition(ErrorCondition.APPLICATION_INTERNAL_ERROR);
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
        } finally {
            Conexao.fecharStatement(st, st2);
        }

        // The reply reuses the incoming message control ID so it can be matched to the result it
        // acknowledges.
        enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);

    }

    private void retornaAlerta(String campo, List<String> listaWarning) {
        // containsValue scans all warning texts; a field name matches only when it came from a
        // warning entry.
        if (warning.containsValue(campo)) {
            listaWarning.add(campo);
        }
    }

    private String tratarDescricao(String p) {
        // Returns the second caret-separated component, e.g. "6690-2^WBC^LN" gives "WBC"; an ID
        // without a caret is returned unchanged.
        String[] campo = p.split("\\^");
        if (campo != null && campo.length > 1) {
            return campo[1];
        }
        return p;
    }

    /**
     * Decodes the Base64 image, writes it as PNG to a temporary file, reads it back and re-encodes
     * it to Base64 via ImagemUtils. ImageIO.read returns null for an unrecognised format, which
     * makes ImageIO.write throw; a binary histogram is then skipped, a BMP rejects the whole message.
     */
    private String convertImg(String reqCodigo, String resultado) throws IOException {
        Base64 b64 = new Base64();
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(b64.decode(resultado)));
        // The request code in the prefix keeps concurrent temp files apart; the PNG round trip
        // normalises the image format before ImagemUtils re-encodes it.
        File img = File.createTempFile("bc30vet" + reqCodigo, ".png");
        ImageIO.write(image, "png", img);
        BufferedImage imgNew = ImageIO.read(img);
        resultado = b64.encodeAsString(ImagemUtils.imageToByte(imgNew));
        img.delete();
        return resultado;
    }

    private MessageSegmentObx buscaObxPeloObservationID(List<MessageSegmentObx> listObx, String observationID) {
        // Linear search with exact equality; returns the first match, so repeated IDs after it are
        // never seen, and null when none matches.
        for (MessageSegmentObx obx : listObx) {
            if (obx.getObservationId().equals(observationID)) {
                return obx;
            }
        }
        return null;
    }

    @Override
    protected void messageOrmO01Recebida(MessageOrmO01 ormO01) {
        // Kept before the try so every reply, accepted or rejected, is tied to the query's control
        // ID.
        String messageId = ormO01.getMsh().getMessageControlId();
        MessageOrrO02 orrO02 = new MessageOrrO02();

        try {
            String tuboId = ormO01.getOrc().getFilterOrderNumber();
            int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
            // Besides the length and digit checks, the literal text "null" is rejected; any
            // failing code gets a rejected ORR with no other segments.
            if (tuboId == null || tuboId.trim().isEmpty() || tuboId.equals("null") || !Funcoes.isNumeric(tuboId) || tuboId.length() != digitosCodigoTubo) {
                orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
                enviaMensagem(messageId, orrO02);
            } else {
                String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
                String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
                String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
                reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

                // Tabs are searched in order not-sent, pending, ready; the first hit wins and aba
                // follows it so column indices are read from the matching tab.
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
                } else {
                    // Row cells are read by column header, so renaming a header in a tab breaks
                    // these casts or returns the wrong cell.
                    String exames = (String) req[aba.getColIndice("Exame")];
                    String mcoCodigo = (String) req[aba.getColIndice("Cód. Mat.")];
                    String intCodigo = (String) req[aba.getColIndice("Interface")];

                    String pacNome = (String) req[aba.getColIndice("Paciente")];
                    String pacIdade = (String) req[aba.getColIndice("Ide")];
                    String pacSexo = (String) req[aba.getColIndice("S")];
                    String data = TempoUtil.getCurrentDateBr();
                    String hora = TempoUtil.getCurrentTime();

                    // Fetched before any exam work so the PID date is ready; an empty string means
                    // no birth date.
                    String pacNasc = getPacienteDataNascimento(filCodigo, reqCodigo);

                    List<ExameMaterial> examesDaRequisicao = new ArrayList<ExameMaterial>();
                    // The exam cell is a space-separated list, all sharing one material code; a
                    // non-numeric material code throws and ends in the outer catch, which only
                    // logs and hands no reply to enviaMensagem.
                    for (String exame : exames.split(" ", 0)) {
                        examesDaRequisicao.add(new ExameMaterial(exame, new Integer(mcoCodigo)));
                    }
                    Date dataColeta = null;
                    List<ExameMaterial> examesParaEnviar = new ArrayList<ExameMaterial>();
                    for (ExameMaterial exame : examesDaRequisicao) {
                        if (dataColeta == null) {
                            dataColeta = BDUtil.getExmColeta(filCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial());
                        }
                        // A fresh statement per exam, closed in the finally even when the status
                        // query throws.
                        Statement stSituacao = Conexao.getStatement();
                        int situacao;
                        try {
                            situacao = getExameSituacao(stSituacao, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(),
                                    exame.getCodigoMaterial(), recCodigo);
                        } finally {
                            Conexao.fecharStatement(stSituacao);
                        }
                        if (BDUtil.isExameDesmembrado(filCodigo, intCodigo, exame.getString(), mcoCodigo)) {
                            List<ExameMaterial> examesFilhos = Arrays.asList(BDUtil.getExamesFilhos(filCodigo, intCodigo, exame.getString(), mcoCodigo));
                            // For a split exam, a parent status of 0 or 1 sends all child exams;
                            // any other parent status sends only children whose own status is 3.
                            if (situacao != 0 && situacao != 1) {
                                for (ExameMaterial exameFilho : examesFilhos) {
                                    int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo, exame.getNomeExame(),
                                            exame.getCodigoMaterial(), recCodigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
                                    if (sitFilho == 3) {
                                        examesParaEnviar.add(exameFilho);
                                    }
                                }
                            } else {
                                examesParaEnviar.addAll(examesFilhos);
                            }
                        } else if (situacao == 0 || situacao == 1 || situacao == 3) {
                            examesParaEnviar.add(exame);
                        }
                    }
                    // A set removes duplicate alternate codes, e.g. two exams mapped to the same
                    // code produce one Test Mode OBX; exams without a code are skipped.
                    Set<String> tests = new HashSet<String>();
                    for (ExameMaterial exameParaEnviar : examesParaEnviar) {
                        String test = BDUtil.getExmCodigoAlternativo(filCodigo, exameParaEnviar.getNomeExame(), mcoCodigo, intCodigo);
                        if (test == null || test.trim().isEmpty()) {
                            continue;
                        }
                        tests.add(test);
                    }
                    // If no exam yields a code, the query is rejected and a notification names the
                    // tube.
                    if (tests.isEmpty()) {
                        orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
                        enviaMensagem(messageId, orrO02);
                        fireExcecaoEncontrada(tuboId + " - Nenhum exame enviado.");
                    } else {
                        InfoExameRequisicao exame = new InfoExameRequisicao(filCodigo, reqCodigo, mcoCodigo, recCodigo,
                                pacNome, pacIdade, pacSexo, data, hora, exames);
                        // The request is recorded by tube ID and by message ID; the tube entry is
                        // removed after the reply, the message-ID entry is kept.
                        examesEnviadosPorSid.put(tuboId, exame);
                        examesEnviadosPorMid.put(messageId, exame);
                        pacNome = StringUtil.removerAcentos(pacNome);
                        
                        // Accents are stripped first, then the name is cut to 30 characters; an
                        // empty name is left as is.
                        if(!Funcoes.textoVazio(pacNome) && pacNome.length() > 30){
                            pacNome = pacNome.substring(0, 30);
                        }

                        StringBuilder pacIdentifier = new StringBuilder();
                        // Patient identifier is branch plus request code, without the tube digits,
                        // followed by empty components.
                        pacIdentifier.append(filCodigo).append(reqCodigo).append("^^^^");
                        Date dataHoraRequisicao = new Date();
                        orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
                        orrO02.getPid().setId(1);
                        orrO02.getPid().setPatientName("^" + pacNome);
                        orrO02.getPid().setSex(pacSexo);
                        orrO02.getPid().setDataOfBirth(pacNasc);
                        orrO02.getPid().setPatientIdentifierList(pacIdentifier.toString());
                        orrO02.getOrc().setOrderControl("AF");
                        orrO02.getOrc().setPlaceOrderNumber(ormO01.getOrc().getFilterOrderNumber());
                        orrO02.getObr().setPlacerOrderNumber(ormO01.getOrc().getFilterOrderNumber());
                        orrO02.getObr().setRequestDateTime(dataHoraRequisicao);
                        orrO02.getObr().setCollectorIdentifier("MA");
                        orrO02.getObr().setSpecimenReceiveDateTime(dataHoraRequisicao);
                        orrO02.getObr().setDiagnosticServSect("HM");

                        // Fixed OBX segments 1, 2 and 4 carry set values; the per-test segments
                        // between them all reuse ID 3.
                        MessageSegmentObx obx = new MessageSegmentObx();
                        obx.setId(1);
                        obx.setValueType(MessageSegmentObx.ValueType.IS);
                        obx.setObservationId("08001^Take Mode^99MRC");
                        obx.setObservationValue("A");
                        obx.setObserveResultStatus("F");
                        orrO02.addObx(obx);
                        
                        obx = new MessageSegmentObx();
                        obx.setId(2);
                        obx.setValueType(MessageSegmentObx.ValueType.IS);
                        obx.setObservationId("08002^Blood Mode^99MRC");
                        obx.setObservationValue("W");
                        obx.setObserveResultStatus("F");
                        orrO02.addObx(obx);
                        
                        // HashSet iteration order decides the order of the Test Mode segments, so
                        // it can differ from the exam order of the request.
                        for (Iterator<String> it = tests.iterator(); it.hasNext();) {
                            String alternativo = it.next();
                            obx = new MessageSegmentObx();
                            obx.setId(3);
                            obx.setValueType(MessageSegmentObx.ValueType.IS);
                            obx.setObservationId("08003^Test Mode^99MRC");
                            obx.setObservationValue(alternativo);
                            obx.setObserveResultStatus("F");
                            orrO02.addObx(obx);
                        }
                        
                        obx = new MessageSegmentObx();
                        obx.setId(4);
                        obx.setValueType(MessageSegmentObx.ValueType.IS);
                        obx.setObservationId("01002^Ref Group^99MRC");
                        obx.setObservationValue("Geral");
                        obx.setObserveResultStatus("F");
                        orrO02.addObx(obx);
                        
                        // Handed to enviaMensagem before the status change, so the request moves
                        // to pending only after the accepted reply was built.
                        enviaMensagem(messageId, orrO02);
                        
                        // Reads back the entry stored a few lines above, then drops it from the
                        // tube map.
                        alteraSituacaoParaPendentes(examesEnviadosPorSid.get(tuboId));
                        examesEnviadosPorSid.remove(tuboId);
                    }
                }
            }
        } catch (Exception ex) {
            // Exceptions are only logged; no reply is built or handed on for this query.
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
        }
    }

    @Override
    public void teste() {
        StringBuilder tmp = new StringBuilder();
        // Sample tube code whose digits fit the branch, request and tube widths used by the
        // parser.
        String req = "080000009901";

        // The bracketed markers are rewritten by TestesInterface.arruma before parse sees the
        // text.
        tmp.append("[SB]MSH|^~\\&|BC-30^VET|Mindray|||20161118170506||ORU^R01|7|P|2.3.1||||||UNICODE");
        tmp.append("PID|1||");tmp.append(req);tmp.append("^^^^MR||^FULANO[SP]DE[SP]TAL|||F[CR]");
        tmp.append("PV1|1||[CR]");
        tmp.append("OBR|1||);req+|00001^Automated[SP]Count^99MRC||20161118164658|20161118164825|||MA||||20161118164658||||||||||HM||||||||Admin[CR]");
        tmp.append("OBX|1|IS|08001^Take[SP]Mode^99MRC||A||||||F[CR]");
        tmp.append("OBX|2|IS|08002^Blood[SP]Mode^99MRC||W||||||F[CR]");
        // Alternate exam code that the result handler uses to locate the interface and exam.
        tmp.append("OBX|3|IS|08003^Test[SP]Mode^99MRC||HEMOG||||||F[CR]");
        tmp.append("OBX|4|IS|01002^Ref[SP]Group^99MRC||Geral||||||F[CR]");
        tmp.append("OBX|5|NM|6690-2^WBC^LN||5.85|10*3/uL|4.00-10.00|N|||F[CR]");
        tmp.append("OBX|6|NM|704-7^BAS#^LN||0.01|10*3/uL|0.00-0.10|N|||F[CR]");
        tmp.append("OBX|7|NM|706-2^BAS%^LN||0.3|%|0.0-1.0|N|||F[CR]");
        tmp.append("OBX|8|NM|751-8^NEU#^LN||3.18|10*3/uL|2.00-7.00|N|||F[CR]");
        tmp.append("OBX|9|NM|770-8^NEU%^LN||54.3|%|50.0-70.0|N|||F[CR]");
        tmp.append("OBX|10|NM|711-2^EOS#^LN||0.33|10*3/uL|0.02-0.50|N|||F[CR]");
        // Flagged high, so it produces an abnormal-flag entry in the flag list.
        tmp.append("OBX|11|NM|713-8^EOS%^LN||5.7|%|0.5-5.0|H|||F[CR]");
        tmp.append("OBX|12|NM|731-0^LYM#^LN||1.92|10*3/uL|0.80-4.00|N|||F[CR]");
        tmp.append("OBX|13|NM|736-9^LYM%^LN||32.8|%|20.0-40.0|N|||F[CR]");
        tmp.append("OBX|14|NM|742-7^MON#^LN||0.41|10*3/uL|0.12-1.20|N|||F[CR]");
        tmp.append("OBX|15|NM|5905-5^MON%^LN||6.9|%|3.0-12.0|N|||F[CR]");
        tmp.append("OBX|16|NM|26477-0^*ALY#^LN||0.03|10*3/uL|0.00-0.20|N|||F[CR]");
        tmp.append("OBX|17|NM|13046-8^*ALY%^LN||0.5|%|0.0-2.0|N|||F[CR]");
        tmp.append("OBX|18|NM|10000^*LIC#^99MRC||0.00|10*3/uL|0.00-0.20|N|||F[CR]");
        tmp.append("OBX|19|NM|10001^*LIC%^99MRC||0.0|%|0.0-2.5|N|||F[CR]");
        tmp.append("OBX|20|NM|789-8^RBC^LN||4.40|10*6/uL|3.50-5.50|N|||F[CR]");
        tmp.append("OBX|21|NM|718-7^HGB^LN||12.8|g/dL|11.0-16.0|N|||F[CR]");
        tmp.append("OBX|22|NM|787-2^MCV^LN||82.7|fL|80.0-100.0|N|||F[CR]");
        tmp.append("OBX|23|NM|785-6^MCH^LN||29.1|pg|27.0-34.0|N|||F[CR]");
        tmp.append("OBX|24|NM|786-4^MCHC^LN||35.2|g/dL|32.0-36.0|N|||F[CR]");
        tmp.append("OBX|25|NM|788-0^RDW-CV^LN||11.1|%|11.0-16.0|N|||F[CR]");
        tmp.append("OBX|26|NM|21000-5^RDW-SD^LN||40.9|fL|35.0-56.0|N|||F[CR]");
        tmp.append("OBX|27|NM|4544-3^HCT^LN||36.4|%|37.0-54.0|L|||F[CR]");
        tmp.append("OBX|28|NM|777-3^PLT^LN||198|10*3/uL|100-300|N|||F[CR]");
        tmp.append("OBX|29|NM|32623-1^MPV^LN||9.3|fL|6.5-12.0|N|||F[CR]");
        tmp.append("OBX|30|NM|32207-3^PDW^LN||16.1||9.0-17.0|L|||F[CR]");
        tmp.append("OBX|31|NM|10002^PCT^99MRC||0.184|%|0.108-0.282|N|||F[CR]");
        tmp.append("OBX|32|NM|15001^WBC[SP]Histogram.[SP]Left[SP]Line^99MRC||12||||||F[CR]");
        tmp.append("OBX|33|NM|15002^WBC[SP]Histogram.[SP]Right[SP]Line^99MRC||70||||||F[CR]");
        tmp.append("OBX|34|NM|15003^WBC[SP]Histogram.[SP]Middle[SP]Line^99MRC||46||||||F[CR]");
        tmp.append("OBX|35|NM|15004^WBC[SP]Histogram.[SP]Meta[SP]Length^99MRC||2||||||F[CR]");
        // Binary histogram segments carry no value here, so they never reach the image branch.
        tmp.append("OBX|36|ED|15000^WBC[SP]Histogram.[SP]Binary^99MRC||||||||F[CR]");
        tmp.append("OBX|37|NM|15051^RBC[SP]Histogram.[SP]Left[SP]Line^99MRC||30||||||F[CR]");
        tmp.append("OBX|38|NM|15052^RBC[SP]Histogram.[SP]Right[SP]Line^99MRC||151||||||F[CR]");
        tmp.append("OBX|39|NM|15053^RBC[SP]Histogram.[SP]Binary[SP]Meta[SP]Length^99MRC||2||||||F[CR]");
        tmp.append("OBX|40|ED|15050^RBC[SP]Histogram.[SP]Binary^99MRC||||||||F[CR]");
        tmp.append("OBX|41|NM|15111^PLT[SP]Histogram.[SP]Left[SP]Line^99MRC||3||||||F[CR]");
        tmp.append("OBX|42|NM|15112^PLT[SP]Histogram.[SP]Right[SP]Line^99MRC||48||||||F[CR]");
        tmp.append("OBX|43|NM|15113^PLT[SP]Histogram.[SP]Binary[SP]Meta[SP]Length^99MRC||2||||||F[CR]");
        tmp.append("OBX|44|ED|15100^PLT[SP]Histogram.[SP]Binary^99MRC||||||||F[CR]");
        // Warning segments with empty values still create a warning field and a warning entry.
        tmp.append("OBX|45|IS|12000^WBC Abnormal scattergram^99MRC||||||||F[CR]");
        tmp.append("OBX|46|IS|12005^Neutropenia^99MRC||||||||F[CR]");
        tmp.append("[EB][CR]");

        // Runs the sample through the same parsing entry point used for real instrument input.
        parse(TestesInterface.arruma(tmp.toString()));
    }
}
