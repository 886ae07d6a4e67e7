/*
 * Bridges a hematology analyzer that talks HL7 over a serial port with the laboratory database.
 * Incoming bytes arrive through dataChanged, which strips framing characters and hands each
 * complete message to the inherited parse, and parse leads to the two handlers here. An order
 * query (ORM^O01) for a tube is answered with an ORR^O02 that lists the test modes still to run. A
 * result message (ORU^R01) has its OBX values mapped to database field names, its images converted
 * to PNG, and its flags and alerts gathered, and then it is acknowledged. Both handlers split the
 * tube number into branch, requisition and tube parts using the digit counts in ParametrosGerais,
 * and every reply goes through enviaMensagem, which updates the inherited last-message and retry
 * state.
 */
package evtevex.laboratorio.interfaceamento.interfaces.audh5;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.padroes.hl7.InterfaceHl7Listener;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.EncodingCharacters;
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

/**
 * Keeps two lookup tables keyed by the full OBX observation ID, in the form
 * code^text^coding-system. Both tables are filled once in the constructor and are only read
 * afterwards.
 */
public class InterfaceListener extends InterfaceHl7Listener {
    /**
     * Prefix of an OBX value that holds a Base64 BMP picture. The prefix is matched
     * case-insensitively and cut off before the data is decoded.
     */
    private static final String IMAGE_BMP_BASE64 = "^Image^BMP^Base64^";
    /**
     * Prefix of an OBX value that holds a Base64 binary histogram. This prefix is tested before
     * the BMP one, and a picture that fails to decode under it is skipped instead of rejecting the
     * message.
     */
    private static final String IMAGE_BINARY_BASE64 = "^Application^Octet-stream^Base64^";

    /**
     * Maps each observation ID to the key under which its value is stored in the result map. After
     * the constructor runs, it also holds every entry of warning, so the result loop visits alert
     * IDs too.
     */
    private HashMap<String, String> parametros = new HashMap<String, String>();
    /**
     * Maps alert observation IDs to their display text. That text is used as the key in the result
     * map and as the alert line added to the flag list.
     */
    private Map<String, String> warning = new HashMap<String, String>();

    /**
     * The string passed to the superclass identifies this analyzer model to the shared HL7
     * listener. The table entries below must be exact matches for the IDs the device sends,
     * because lookups use String.equals.
     */
    public InterfaceListener() {
        super("AUD-H5");

        // The key must match the whole OBX-3 value, including the coding system. For example,
        // "6690-2^WBC^LN" finds the WBC result, but "6690-2^WBC" alone would not.
        this.parametros.put("6690-2^WBC^LN", "leucocitos");
        this.parametros.put("704-7^BAS#^LN", "basofilos_contagem");
        this.parametros.put("706-2^BAS%^LN", "basofilos_percentual");
        this.parametros.put("751-8^NEU#^LN", "neutrofilo_contagem");
        this.parametros.put("770-8^NEU%^LN", "neutrofilo_percentual");
        this.parametros.put("711-2^EOS#^LN", "eosinofilos_contagem");
        this.parametros.put("713-8^EOS%^LN", "eosinofilos_percentual");
        this.parametros.put("731-0^LYM#^LN", "linfocitos_tipicos_contagem");
        this.parametros.put("736-9^LYM%^LN", "linfocitos_tipicos_percentual");
        this.parametros.put("742-7^MON#^LN", "monocitos_contagem");
        this.parametros.put("5905-5^MON%^LN", "monocitos_percentual");
        this.parametros.put("26477-0^*ALY#^LN", "linfocitos_atipicos_contagem");
        this.parametros.put("13046-8^*ALY%^LN", "linfocitos_atipicos_percentual");
        this.parametros.put("789-8^RBC^LN", "hemacias");
        this.parametros.put("718-7^HGB^LN", "hgb");
        this.parametros.put("787-2^MCV^LN", "vcm");
        this.parametros.put("785-6^MCH^LN", "hcm");
        this.parametros.put("786-4^MCHC^LN", "mchc");
        this.parametros.put("788-0^RDW-CV^LN", "rdw_cv");
        this.parametros.put("21000-5^RDW-SD^LN", "rdw_sd");
        this.parametros.put("4544-3^HCT^LN", "hct");
        this.parametros.put("777-3^PLT^LN", "plaquetas");
        this.parametros.put("32623-1^MPV^LN", "vpm");
        this.parametros.put("32207-3^PDW^LN", "pdw");
        this.parametros.put("10002^PCT^99MRC", "pct");
        this.parametros.put("10001^*LIC%^99MRC", "bastonados_percentual");
        this.parametros.put("10000^*LIC#^99MRC", "bastonados_contagem");

        //Inicio: histogramas
        this.parametros.put("15008^WBC Histogram. BMP^99MRC", "celldyn_histograma_wb1");// W/B- 1
        this.parametros.put("15056^RBC Histogram. BMP^99MRC", "celldyn_histograma_rbc");// RBC Histogram
        this.parametros.put("15116^PLT Histogram. BMP^99MRC", "celldyn_histograma_plt");// PLT Histogram
        this.parametros.put("15200^WBC DIFF Scattergram. BMP^99MRC", "celldyn_histograma_wb2");// W/B- 2
        // Each binary variant maps to the same field as its BMP counterpart. If a message carried
        // both, both would write the same result key, and the one visited later in HashMap order
        // would overwrite the other.
        this.parametros.put("15000^WBC Histogram. Binary^99MRC", "celldyn_histograma_wb1");
        this.parametros.put("15050^RBC Histogram. Binary^99MRC", "celldyn_histograma_rbc");
        this.parametros.put("15100^PLT Histogram. Binary^99MRC", "celldyn_histograma_plt");
        //Fim: histogramas

        //Inicio: alertas (relacionados aos campos do hemograma)
        this.warning.put("12000^WBC Abnormal scattergram^99MRC", "WBC Abnormal scattergram");
        this.warning.put("12001^WBC Abnormal histogram^99MRC", "WBC Abnormal histogram");
        this.warning.put("12002^Leucocytosis^99MRC", "Leucocytosis");
        this.warning.put("12003^Leucopenia^99MRC", "Leucopenia");
        this.warning.put("12004^Neutrophilia^99MRC", "Neutrophilia");
        this.warning.put("12005^Neutropenia^99MRC", "Neutropenia");
        this.warning.put("12006^Lymphocytosis^99MRC", "Lymphocytosis");
        this.warning.put("12007^Lymphopenia^99MRC", "Lymphopenia");
        this.warning.put("12008^Monocytosis^99MRC", "Monocytosis");
        this.warning.put("12009^Eosinophilia^99MRC", "Eosinophilia");
        this.warning.put("12010^Basophilia^99MRC", "Basophilia");
        this.warning.put("12011^WBC Abnormal^99MRC", "WBC Abnormal");
        // Alerts may use either coding system, so the table keeps the full code for each one.
        this.warning.put("17790-7^WBC Left Shift?^LN", "WBC Left Shift");
        this.warning.put("34165-1^ImmGranulocytes?^LN", "IMM Granulocytes");
        this.warning.put("15192-8^Atypical Lymphs?^LN", "Atypical Lymphs");
        this.warning.put("34525-6^rstRBC^LN", "rstRBC");
        this.warning.put("12012^Erythrocytosis^99MRC", "Erythrocytosis");
        this.warning.put("12013^RBC Abnormal distribution^99MRC", "RBC Abnormal distribution");
        this.warning.put("15150-6^Anisocytosis^LN", "Anisocytosis");
        this.warning.put("15198-5^Macrocytes^LN", "Macrocytes");
        this.warning.put("15199-3^Microcytes^LN", "Mycrocytes");
        this.warning.put("10379-6^RBC Dual Pop^LN", "RBC Dual Pop");
        this.warning.put("12014^Anemia^99MRC", "Anemia");
        this.warning.put("15180-3^Hypochromia^LN", "Hypochromia");
        this.warning.put("12015^HGB Interfere^99MRC", "HGB Interfere");
        this.warning.put("12016^PLT Abnormal Distribution^99MRC", "PLT Abnormal Distribution");
        this.warning.put("12017^Thrombocytosis^99MRC", "Thrombocytosis");
        this.warning.put("12018^Thrombopenia^99MRC", "Thrombopenia");
        this.warning.put("7796-6^Platelet Clump?^LN", "Platelet Clump?");

        // Merging the alerts into parametros makes the result loop store each alert's raw value,
        // such as "T", under its display text. retornaAlerta then uses the same display text to
        // build the alert list.
        this.parametros.putAll(this.warning);
        //Fim: alertas
    }

    @Override
    protected String getPacienteDataNascimento(String filial, String requisicao) {
        // A null birth date gives an empty string, so the PID birth field is sent blank instead of
        // failing.
        Date nasc = BDUtil.getDataNacimentoPaciente(filial, requisicao);
        if (nasc == null) {
            return "";
        }
        // Appends six zeros to the eight-digit date, giving the fourteen-character yyyyMMddHHmmss
        // timestamp the reply carries, with midnight as the time.
        return Funcoes.formataData("yyyyMMdd", nasc) + "000000";
    }

    @Override
    protected void enviaMensagem(String id, Message mensagem) {
        try {
            // Sets the component, repetition, escape and subcomponent separators that
            // messageParser uses when it turns the message into text.
            mensagem.getMsh().setEncodingCharacters(new EncodingCharacters('^', '~', '\\', '&'));
            mensagem.getMsh().setSendingApplication("Mindray");
            mensagem.getMsh().setSendingFacility(modelo);
            mensagem.getMsh().setDateTime(new Date());
            mensagem.getMsh().setProcessingId("P");
            mensagem.getMsh().setVersionId("2.3.1");
            mensagem.getMsh().setCharacterSet("UNICODE");
            // The caller passes the control ID of the message being answered, so the analyzer can
            // pair each reply with its request.
            mensagem.setId(id);
            // Recorded before the write, so the inherited state shows this message and one more
            // attempt even when the port write throws.
            ultimaMensagemEnviada = mensagem;
            tentativasEnvio++;
            getPortaCOM().write(messageParser.messageToText(mensagem, fieldSeparator));
        } catch (IOException e) {
            ErrorLogger.mostraMensagem(null, "Falha na comunicação com o equipamento.", e.getStackTrace());
        }
    }

    @Override
    protected void messageOruR01Recebida(MessageOruR01 oruR01) {
        // Built before any parsing so that the invalid-tube path and the missing-interface path
        // can still send a positive acknowledgement.
        MessageAckR01 ackR01 = new MessageAckR01();
        ackR01.getMsh().setApplicationAckType(oruR01.getMsh().getApplicationAckType());
        ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
        ackR01.getMsa().setTextMessage("Mensagem aceita");
        ackR01.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);

        // Both statements are handed to atualizarDadosExame for each exam and closed together in
        // the finally block.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        try {
            // Total length a valid tube number must have. For example, with counts of 2, 8 and 2,
            // only twelve-digit numeric strings are processed.
            int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
            String tuboId = oruR01.getObr().getFilterOrderNumber();

            // Com código de tubo inválido apenas o ACK é enviado
            if (tuboId != null && tuboId.length() == digitosCodigoTubo && Funcoes.isNumeric(tuboId)) {
                // Split example with counts 2, 8 and 2: "010005613101" gives branch "01", then the
                // remainder "0005613101". The tube part "01" is taken from that remainder, and
                // finally the requisition is cut to "00056131".
                String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
                String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
                String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
                reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
                String emiAlternativo;

                // The Test Mode OBX carries the alternative exam code the analyzer ran. It is used
                // together with the tube parts to find the interface code and the exam.
                MessageSegmentObx obx = buscaObxPeloObservationID(oruR01.getObxList(), "08003^Test Mode^99MRC");
                emiAlternativo = obx.getObservationValue();

                // An empty interface code means the requisition has no interface for this
                // analyzer. The user is told, but the device still receives an accepted ACK.
                String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);
                if (Funcoes.textoVazio(intCodigo)) {
                    fireExcecaoEncontrada("Não foi possível encontrar a interface para a requisição: "
                            + filCodigo + " " + reqCodigo + " " + recCodigo + " " + emiAlternativo);
                    // The accepted ACK is sent before returning; the finally still closes both
                    // statements.
                    enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
                    return;
                }
                // A null exam skips every database write and only raises a notification. The ACK
                // stays accepted.
                ExameMaterial exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo,
                        emiAlternativo);

                if (exame != null) {
                    Map<String, Object> dados = new HashMap<String, Object>();
                    // Holds "description - flag" lines for out-of-range values. The alert texts
                    // are added to it after the loop.
                    List<String> flags = new ArrayList<String>();
                    List<String> listaWarning = new ArrayList<String>();

                    // Drives the loop from the known IDs instead of the message's OBX list, so OBX
                    // segments with unknown IDs are ignored. Each lookup scans the whole OBX list
                    // and returns the first exact match.
                    Iterator<String> i = this.parametros.keySet().iterator();
                    while (i.hasNext()) {
                        String p = i.next();
                        obx = buscaObxPeloObservationID(oruR01.getObxList(), p);
                        if (obx != null) {
                            // A missing flag or a NORMAL flag adds nothing. For any other flag, an
                            // ID such as "718-7^HGB^LN" produces "HGB - " followed by the flag's
                            // text form.
                            if (obx.getAbnormalFlag() != null && !obx.getAbnormalFlag().equals(MessageSegmentObx.AbnormalFlag.NORMAL)) {
                                flags.add(tratarDescricao(p) + " - " + obx.getAbnormalFlag().toString());
                            }

                            String campo = this.parametros.get(p);
                            String resultado = obx.getObservationValue();

                            // Runs for every OBX that was found, so an alert ID that is present in
                            // the message always adds its text, whatever its value.
                            retornaAlerta(campo, resultado, listaWarning);
                            /**
                             * Remove o prefixo "^Application^Octet-stream^Base64^"
                             * e converte a imagem codificada em Base64 para PNG,
                             * novamente codificada em Base64
                             */

                            if (resultado.length() > IMAGE_BINARY_BASE64.length() && resultado.substring(0, IMAGE_BINARY_BASE64.length()).equalsIgnoreCase(IMAGE_BINARY_BASE64)) {
                                resultado = resultado.substring(IMAGE_BINARY_BASE64.length());
                                try {
                                    resultado = convertImg(reqCodigo, resultado, p);
                                } catch (IllegalArgumentException e) {
                                    // Skips this observation entirely, so a histogram that cannot
                                    // be decoded leaves its field out of the result map instead of
                                    // failing the whole message.
                                    continue;
                                }
                            }
                            /**
                             * Decodifica o valor de resultado de Base64 para obter o ByteArray
                             * Cria imagem a partir do byteArray
                             * Codifica em PNG a imagem bruta (sem encarte)
                             */
                            else if (resultado.length() > IMAGE_BMP_BASE64.length() && resultado.substring(0, IMAGE_BMP_BASE64.length()).equalsIgnoreCase(IMAGE_BMP_BASE64)) {
                                // Unlike the binary branch, a conversion failure here is not
                                // caught locally. It reaches the outer catch, which annuls the SQL
                                // and rejects the ACK.
                                resultado = resultado.substring(IMAGE_BMP_BASE64.length());
                                resultado = convertImg(reqCodigo, resultado, p);
                            } else {
                                // Plain values are stored with a comma decimal separator, so
                                // "9.81" becomes "9,81". Values without a point are unchanged.
                                resultado = resultado.replace('.', ',');
                            }
                            // The key is the mapped field name. For alerts it is the display text,
                            // so an Anemia OBX with value "T" is stored as "Anemia" mapped to "T".
                            dados.put(campo, resultado);
                        }
                    }

                    // Alert texts follow the abnormal-value lines, keeping their order of
                    // discovery from the HashMap iteration.
                    flags.addAll(listaWarning);

                    // Every exam of the requisition under this interface gets the same result map
                    // and flag list. An empty list means nothing is updated, yet the changes are
                    // still archived and the table refreshed.
                    List<BDExame> exames = BDUtil.getReqExamesMultGuia(filCodigo, intCodigo,
                            reqCodigo, recCodigo);

                    for (BDExame exa : exames) {
                        // Atualizar o hemograma.

                        this.atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo,
                                exa.getExame(), exa.getMaterial(), intCodigo, dados, flags);
                    }
                    // Reached only after every exam has been updated. Any exception before this
                    // point leads to anulaSQL in the catch instead.
                    Conexao.arquivaSQL();
                    fireAtualizarTabela();

                } else {
                    // Nenhum exame encontrado: notificar erro.
                    fireExcecaoEncontrada("Nenhum exame foi encontrado para a requisição: " + filCodigo + " "
                            + reqCodigo + " " + recCodigo + " " + emiAlternativo);
                }
            }
        } catch (Exception e) {
            // A failure while annulling is swallowed, so the rejection ACK below is still built
            // and sent.
            try {
                Conexao.anulaSQL();
            } catch (Exception e1) {
            }
            // Turns the accepted ACK into a rejection with an internal-error condition. The ACK is
            // still sent after the finally block.
            ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
            ackR01.getMsa().setTextMessage("Erro ao receber a mensagem");
            ackR01.getMsa().setErrorCondition(ErrorCondition.APPLICATION_INTERNAL_ERROR);
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
        } finally {
            // Runs on every exit, including the early return.
            Conexao.fecharStatement(st, st2);
        }

        // Sends the ACK on every path except the missing-interface return, which has already sent
        // its own copy.
        enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
    }

    /**
     * Tests only whether the field name is one of the alert texts. The result value is not
     * examined, so an alert reported with any value is listed.
     */
    private void retornaAlerta(String campo, String resultado, List<String> listaWarning) {
        if(this.warning.containsValue(campo)){
            listaWarning.add(campo);
        }
    }

    /**
     * Retorna a descrição (segundo componente) do código fornecido
     * @param p (observation Id)
     * @return a descrição, ou o próprio código se não houver segundo componente
     */
    private String tratarDescricao(String p) {
        // With "6690-2^WBC^LN" the split gives three parts and "WBC" is returned. A code with no
        // caret gives one part, so the whole code is returned.
        String[] campo = p.split("\\^");

        return campo != null && campo.length>1? campo[1] : p;
    }

    /**
     * Decodes the Base64 data, writes the picture to a PNG temp file, reads it back and returns
     * Base64 of ImagemUtils.imageToByte. ImageIO.read returns null for bytes no reader
     * understands, and ImageIO.write then throws. The caller skips such a binary histogram; for a
     * BMP the exception reaches the caller's catch, which rejects the ACK.
     */
    private String convertImg(String reqCodigo, String resultado, String p) throws IOException {
        // The returned string is Base64 of the re-encoded picture and replaces the raw OBX value
        // in the result map.
        Base64 b64 = new Base64();

        // Decodes the Base64 text after its prefix has been cut off by the caller.
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(b64.decode(resultado)));
        ImageIO.getCacheDirectory();

        // Round-trips the picture through a PNG temporary file whose name starts with the
        // requisition code. The file is deleted after it has been read back.
        File img = File.createTempFile("audh5_" + reqCodigo, ".png");
        ImageIO.write(image, "png", img);

        // Reading the PNG back gives the picture as re-encoded in PNG, which is then turned into
        // bytes for storage.
        BufferedImage imgNew = ImageIO.read(img);
        byte[] imageToByte = ImagemUtils.imageToByte(imgNew);
        resultado = b64.encodeAsString(imageToByte);
        img.delete();
        return resultado;
    }

    /**
     * Linear search that returns the first OBX whose whole observation ID equals the given one, or
     * null when none matches. Callers must handle that null.
     */
    private MessageSegmentObx buscaObxPeloObservationID(List<MessageSegmentObx> listObx, String observationID) {
        for (MessageSegmentObx obx : listObx) {
            if (obx.getObservationId().equals(observationID)) {
                return obx;
            }
        }
        return null;
    }

    @Override
    protected void messageOrmO01Recebida(MessageOrmO01 ormO01) {
        // The query's control ID is reused for the reply and as the key in examesEnviadosPorMid.
        String messageId = ormO01.getMsh().getMessageControlId();
        MessageOrrO02 orrO02 = new MessageOrrO02();

        try {
            String tuboId = ormO01.getOrc().getFilterOrderNumber();
            int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial()
                    + ParametrosGerais.getDigitosTuboRequisicao()
                    + ParametrosGerais.getDigitosTuboTubo();

            // Any of these conditions gets a rejection with no notification to the user: missing,
            // blank, non-numeric or wrong-length tube numbers.
            if (tuboId == null || tuboId.trim().isEmpty() || tuboId == "null" || !Funcoes.isNumeric(tuboId)
                    || tuboId.length() != digitosCodigoTubo) {
                orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
                enviaMensagem(messageId, orrO02);
                return;
            }

            String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
            String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
            String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
            reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
            // Searches the tabs in order: not sent, pending, then ready. aba is updated with each
            // search so that the column indexes below are read from the same tab the row came
            // from.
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

            // A tube found in none of the three tabs is rejected without a notification.
            if (req == null) {
                orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
                enviaMensagem(messageId, orrO02);
                return;
            }

            // Columns are located by header label, so renaming a column in a tab would break these
            // lookups.
            String exames = (String) req[aba.getColIndice("Exame")];
            String mcoCodigo = (String) req[aba.getColIndice("Cód. Mat.")];
            String intCodigo = (String) req[aba.getColIndice("Interface")];
            String pacNome = (String) req[aba.getColIndice("Paciente")];
            String pacIdade = (String) req[aba.getColIndice("Ide")];
            String pacSexo = (String) req[aba.getColIndice("S")];
            String data = TempoUtil.getCurrentDateBr();
            String hora = TempoUtil.getCurrentTime();
            String pacNasc = getPacienteDataNascimento(filCodigo, reqCodigo);

            List<ExameMaterial> examesDaRequisicao = new ArrayList<ExameMaterial>();
            // The exam column holds space-separated names that all share one material code. A
            // non-numeric material code throws here, and the outer catch only logs it, so no reply
            // is sent.
            for (String exame : exames.split(" ")) {
                examesDaRequisicao.add(new ExameMaterial(exame, new Integer(mcoCodigo)));
            }

            Date dataColeta = null;
            List<ExameMaterial> examesParaEnviar = new ArrayList<ExameMaterial>();
            for (ExameMaterial exame : examesDaRequisicao) {
                if (dataColeta == null) {
                    dataColeta = BDUtil.getExmColeta(filCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial());
                }

                // A separate statement is opened and closed for each exam just to read its
                // situation.
                Statement stSituacao = Conexao.getStatement();
                int situacao = getExameSituacao(stSituacao, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(),
                        exame.getCodigoMaterial(), recCodigo);
                Conexao.fecharStatement(stSituacao);
                // For a split exam, all child exams are sent when the parent's situation is 0 or
                // 1. Otherwise, only children whose own situation is 3 are sent.
                if (BDUtil.isExameDesmembrado(filCodigo, intCodigo, exame.getString(), mcoCodigo)) {
                    List<ExameMaterial> examesFilhos = Arrays.asList(BDUtil.getExamesFilhos(filCodigo, intCodigo, exame.getString(), mcoCodigo));
                    if (situacao == 0 || situacao == 1) {
                        examesParaEnviar.addAll(examesFilhos);
                    } else {
                        for (ExameMaterial exameFilho : examesFilhos) {
                            int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo,
                                    exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo,
                                    exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
                            if (sitFilho == 3) {
                                examesParaEnviar.add(exameFilho);
                            }
                        }
                    }
                } else {
                    // A plain exam is sent only when its situation is 0, 1 or 3. Any other value
                    // leaves it out.
                    if (situacao == 0 || situacao == 1 || situacao == 3) {
                        examesParaEnviar.add(exame);
                    }
                }
            }

            // The set removes duplicate alternative codes. Exams without a code, or with a blank
            // one, are left out, so a requisition can still end up with nothing to send.
            Set<String> tests = new HashSet<String>();
            for (ExameMaterial exameParaEnviar : examesParaEnviar) {
                String test = BDUtil.getExmCodigoAlternativo(filCodigo, exameParaEnviar.getNomeExame(), mcoCodigo, intCodigo);
                if (test != null && !test.trim().isEmpty()) {
                    tests.add(test);
                }
            }

            // The rejection goes out first, and then the user is notified with the tube number.
            if (tests.isEmpty()) {
                orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
                enviaMensagem(messageId, orrO02);
                fireExcecaoEncontrada(tuboId + " - Nenhum exame enviado.");
            } else {
                InfoExameRequisicao exame = new InfoExameRequisicao(filCodigo, reqCodigo, mcoCodigo, recCodigo,
                        pacNome, pacIdade, pacSexo, data, hora, exames);
                // The exam is registered under both the tube number and the message ID. The tube
                // entry is removed once the situation has been changed, but the message-ID entry
                // stays.
                examesEnviadosPorSid.put(tuboId, exame);
                examesEnviadosPorMid.put(messageId, exame);

                // Accents are removed first and the name is then cut to 30 characters. Names of 30
                // characters or fewer are left as they are.
                pacNome = StringUtil.removerAcentos(pacNome);
                if (!Funcoes.textoVazio(pacNome) && pacNome.length() > 30) {
                    pacNome = pacNome.substring(0, 30);
                }
                StringBuilder pacIdentifier = new StringBuilder();
                // The identifier is branch plus requisition followed by four empty components. For
                // example, "01" and "00056131" give "0100056131^^^^".
                pacIdentifier.append(filCodigo).append(reqCodigo).append("^^^^");

                Date dataHoraRequisicao = new Date();

                orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
                orrO02.getPid().setId(1);
                // The leading caret puts the whole name into the second component of the name
                // field.
                orrO02.getPid().setPatientName("^" + pacNome);
                orrO02.getPid().setSex(pacSexo);
                orrO02.getPid().setDataOfBirth(pacNasc);
                orrO02.getPid().setPatientIdentifierList(pacIdentifier.toString());
                orrO02.getOrc().setOrderControl("AF");
                // The tube number from the query is echoed back as the order number in both ORC
                // and OBR, so the device can match the reply to the sample.
                orrO02.getOrc().setPlaceOrderNumber(ormO01.getOrc().getFilterOrderNumber());
                orrO02.getObr().setPlacerOrderNumber(ormO01.getOrc().getFilterOrderNumber());
                // Request time and specimen-received time both use the same instant, taken when
                // the reply is built.
                orrO02.getObr().setRequestDateTime(dataHoraRequisicao);
                orrO02.getObr().setCollectorIdentifier("MA");
                orrO02.getObr().setSpecimenReceiveDateTime(dataHoraRequisicao);
                orrO02.getObr().setDiagnosticServSect("HM");


                MessageSegmentObx obx;

                // Fixed Take Mode and Blood Mode observations come first, followed by one Test
                // Mode observation for each alternative code and then the reference group.
                obx = new MessageSegmentObx();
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

                // Iterates a HashSet, so the order of the Test Mode entries is not stable between
                // runs.
                for (String alternativo : tests) {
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

                // The reply is sent before the situation is changed, so a database failure in the
                // next step happens after the device already has its order.
                enviaMensagem(messageId, orrO02);
                alteraSituacaoParaPendentes(this.examesEnviadosPorSid.get(tuboId));
                this.examesEnviadosPorSid.remove(tuboId);
            }
        } catch (Exception ex) {
            // Any failure after the first checks is only logged. No ORR is sent in that case.
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
        }
    }

    @Override
    public synchronized void dataChanged() {
        String message = this.getPortaCOM().removeInputString(getMsgEnd());
        // Trimming happens before the end is tested, so trailing whitespace after an STX does not
        // stop the STX from being removed.
        if (iniciaComSB(message) && terminaComSTX(message.trim())) {
            message = removerSTX(message.trim());
        }
        if (iniciaComSB(message) && terminaComChar10(message.trim())) {
            message = removerChar10(message.trim());
        }
        // Runs for every message, whether or not it starts with character 11.
        message = removerSTXNoInicio(message);
        // An empty or unchecked message is dropped without parsing, and any remaining input is
        // left until the next port event.
        if (!Funcoes.textoVazio(message) && this.messageParser.checkMessage(message)) {
            this.parse(message);
            // Recurses once for each further buffered message, so a burst of several messages is
            // processed in one event.
            if (this.getPortaCOM().getInputString().length() > 0) {
                this.dataChanged();
            }
        }
    }

    private String removerSTXNoInicio(String message) {
        // Counts STX characters that appear before the first character 11, then removes that many
        // characters from the front. For example, two STX followed by char 11 and "MSH" drop the
        // first two characters.
        int contadorSTX = 0;
        for (int i = 0; i < message.length(); i++) {
            char c = message.charAt(i);
            if (c == (char) 11) {
                break;
            }
            if (c == (char) 2) {
                contadorSTX++;
            }
        }
        return message.substring(contadorSTX, message.length());
    }

    private boolean iniciaComSB(String mensagem) {
        // An empty string gives false without reading any character.
        return !Funcoes.textoVazio(mensagem) && mensagem.charAt(0) == (char) 11;
    }

    private boolean terminaComSTX(String mensagem) {
        // Checks only the final character. An empty string gives false.
        if (!Funcoes.textoVazio(mensagem)) {
            char[] array = mensagem.toCharArray();
            return array[array.length - 1] == (char) 2;
        }
        return false;
    }

    private String removerSTX(String mensagem) {
        String tmp = mensagem;
        while (terminaComSTX(tmp)) {
            tmp = tmp.substring(0, tmp.length() - 1);
        }
        return tmp;
    }

    private boolean terminaComChar10(String mensagem) {
        // Same test as terminaComSTX, applied to the line-feed character.
        if (!Funcoes.textoVazio(mensagem)) {
            char[] array = mensagem.toCharArray();
            return array[array.length - 1] == (char) 10;
        }
        return false;
    }

    private String removerChar10(String mensagem) {
        // Removes every trailing line feed, one character per pass.
        String tmp = mensagem;
        while (terminaComChar10(tmp)) {
            tmp = tmp.substring(0, tmp.length() - 1);
        }
        return tmp;
    }

    @Override
    public void teste() {
        StringBuilder tmp = new StringBuilder();
        // Twelve digits, so it only passes the tube check when the three configured digit counts
        // add up to twelve.
        String req = "010005613101";

        tmp.append("[SB]").
                append("MSH|^~\\&|BC-5380|Mindray|||20080617143943||ORU^R01|1|P|2.3.1||||||UNICODE");
        tmp.append("PID|1||7393670^^^^MR||Ana^Lima||19900804000000|Female[CR]");
        tmp.append("PV1|1||nk^^001[CR]");

        // The third OBR field is the filler order number read by getFilterOrderNumber, so this is
        // where the tube number enters the result handler.
        tmp.append("OBR|1||" + req + "|00001^Automated[SP]Count^99MRC||20080508140600|20080508150616|||Pedro||||20080508150000||||||||||HM||||||||Mindray[SP][CR]");
        tmp.append("OBX|1|IS|08001^Take Mode^99MRC||O||||||F [CR]");
        tmp.append("OBX|2|IS|08002^Blood Mode^99MRC||W||||||F [CR]");
        // The value "CBC" becomes the alternative code used to look up the interface and the exam.
        tmp.append("OBX|3|IS|08003^Test Mode^99MRC||CBC||||||F [CR]");
        tmp.append("OBX|4|IS|01002^Ref Group^99MRC||Woman||||||F [CR]");
        tmp.append("OBX|5|NM|30525-0^Age^LN||18|yr|||||F [CR]");
        // Flag N counts as normal, so this value adds no flag line and is stored as "9,81".
        tmp.append("OBX|6|NM|6690-2^WBC^LN||9.81|10*9/L|4.00-10.00|N|||F||E [CR]");
        tmp.append("OBX|7|NM|704-7^BAS#^LN|||10*9/L|0.00-0.10||||F [CR]");
        tmp.append("OBX|8|NM|706-2^BAS%^LN||||0.000-0.010||||F [CR]");
        tmp.append("OBX|9|NM|751-8^NEU#^LN|||10*9/L|2.00-7.00||||F [CR]");
        tmp.append("OBX|10|NM|770-8^NEU%^LN||||0.500-0.700||||F [CR]");
        tmp.append("OBX|11|NM|711-2^EOS#^LN|||10*9/L|0.02-0.50||||F [CR]");
        tmp.append("OBX|12|NM|713-8^EOS%^LN||||0.005-0.050||||F [CR]");
        tmp.append("OBX|13|NM|731-0^LYM#^LN|||10*9/L|0.80-4.00||||F [CR]");
        tmp.append("OBX|14|NM|736-9^LYM%^LN||||0.200-0.400||||F [CR]");
        tmp.append("OBX|15|NM|742-7^MON#^LN|||10*9/L|0.12-0.80||||F [CR]");
        tmp.append("OBX|16|NM|5905-5^MON%^LN||||0.030-0.080||||F [CR]");
        tmp.append("OBX|17|NM|26477-0^*ALY#^LN|||10*9/L|0.00-0.20||||F [CR]");
        tmp.append("OBX|18|NM|13046-8^*ALY%^LN||||0.000-0.020||||F [CR]");
        tmp.append("OBX|19|NM|10000^*LIC#^99MRC|||10*9/L|0.00-0.20||||F [CR]");
        tmp.append("OBX|20|NM|10001^*LIC%^99MRC||||0.000-0.025||||F [CR]");
        tmp.append("OBX|21|NM|789-8^RBC^LN||4.53|10*12/L|3.50-5.00|N|||F [CR]");
        // Flag L adds an "HGB - " flag line, and the value is stored as "65".
        tmp.append("OBX|22|NM|718-7^HGB^LN||65|g/L|110-150|L|||F [CR]");
        tmp.append("OBX|23|NM|787-2^MCV^LN||89.5|fL|80.0-100.0|N|||F [CR]");
        tmp.append("OBX|24|NM|785-6^MCH^LN||14.4|pg|27.0-31.0|L|||F [CR]");
        tmp.append("OBX|25|NM|786-4^MCHC^LN||160|g/L|320-360|L|||F [CR]");
        tmp.append("OBX|26|NM|788-0^RDW-CV^LN||0.133||0.115-0.145|N|||F [CR]");
        tmp.append("OBX|27|NM|21000-5^RDW-SD^LN||50.9|fL|35.0-56.0|N|||F [CR]");
        tmp.append("OBX|28|NM|4544-3^HCT^LN||0.405||0.370-0.480|N|||F [CR]");
        tmp.append("OBX|29|NM|777-3^PLT^LN||212|10*9/L|100-300|N|||F [CR]");
        tmp.append("OBX|30|NM|32623-1^MPV^LN||6.6|fL|7.0-11.0|L|||F [CR]");
        tmp.append("OBX|31|NM|32207-3^PDW^LN||15.4||15.0-17.0|N|||F [CR]");
        tmp.append("OBX|32|NM|10002^PCT^99MRC||1.40|mL/L|1.08-2.82|N|||F [CR]");
        // Anemia is a warning entry, so this row adds the text "Anemia" to the alert list and
        // stores "T" under that key.
        tmp.append("OBX|33|IS|12014^Anemia^99MRC||T||||||F [CR]");
        tmp.append("OBX|34|IS|15180-3^Hypochromia^LN||T||||||F [CR]");
        // Histogram line positions are not in parametros, so the result loop never looks them up.
        tmp.append("OBX|35|NM|15001^WBC Histogram. Left Line^99MRC||7||||||F [CR]");
        tmp.append("OBX|36|NM|15002^WBC Histogram. Right Line^99MRC||65||||||F [CR]");
        tmp.append("OBX|37|NM|15003^WBC Histogram. Middle Line^99MRC||30||||||F [CR]");
        // The value begins with the BMP prefix, so it goes through convertImg and a failure there
        // would reject the whole sample.
        tmp.append("OBX|38|ED|15008^WBC Histogram. BMP^99MRC||^Image^BMP^Base64^iVBORw0KGgoAAAANSUhEUgAAAQAAAAEACAIAAADTED8xAAADMElEQVR4nOzVwQnAIBQFQYXff81RUkQCOyDj1YOPnbXWPmeTRef+/3O/OyBjzh3CD95BfqICMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMO0TAAD//2Anhf4QtqobAAAAAElFTkSuQmCC\n||||||F [CR]");
        tmp.append("OBX|39|NM|15051^RBC Histogram. Left Line^99MRC||26||||||F [CR]");
        tmp.append("OBX|40|NM|15052^RBC Histogram. Right Line^99MRC||164||||||F [CR]");
        tmp.append("OBX|41|ED|15056^RBC Histogram. BMP^99MRC||^Image^BMP^Base64^iVBORw0KGgoAAAANSUhEUgAAAQAAAAEACAIAAADTED8xAAADMElEQVR4nOzVwQnAIBQFQYXff81RUkQCOyDj1YOPnbXWPmeTRef+/3O/OyBjzh3CD95BfqICMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMO0TAAD//2Anhf4QtqobAAAAAElFTkSuQmCC\n||||||F [CR]");
        tmp.append("OBX|42|NM|15111^PLT Histogram. Left Line^99MRC||3||||||F [CR]");
        tmp.append("OBX|43|NM|15112^PLT Histogram. Right Line^99MRC||43||||||F [CR]");
        tmp.append("OBX|44|ED|15116^PLT Histogram. BMP^99MRC||^Image^BMP^Base64^iVBORw0KGgoAAAANSUhEUgAAAQAAAAEACAIAAADTED8xAAADMElEQVR4nOzVwQnAIBQFQYXff81RUkQCOyDj1YOPnbXWPmeTRef+/3O/OyBjzh3CD95BfqICMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMO0TAAD//2Anhf4QtqobAAAAAElFTkSuQmCC\n||||||F [CR]");
        tmp.append("OBX|45|ED|15200^WBC DIFF Scattergram. BMP^99MRC||^Image^BMP^Base64^iVBORw0KGgoAAAANSUhEUgAAAQAAAAEACAIAAADTED8xAAADMElEQVR4nOzVwQnAIBQFQYXff81RUkQCOyDj1YOPnbXWPmeTRef+/3O/OyBjzh3CD95BfqICMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMO0TAAD//2Anhf4QtqobAAAAAElFTkSuQmCC\n||||||F [CR]");
        // The manual-count observations that follow use IDs missing from parametros, so none of
        // them reach the result map.
        tmp.append("OBR|2||" + req + "|00002^Manual Count^99MRC|||||||||||BLDV |||[CR]");
        tmp.append("OBX|46|NM|747-6^Myeloblasts%. Manual^LN||0.0|%|||||F [CR]");
        tmp.append("OBX|47|NM|783-1^Promyelocytes%. Manual^LN||0.0|%|||||F [CR]");
        tmp.append("OBX|48|NM|749-2^Myelocytes%. Manual^LN||0.0|%|||||F [CR]");
        tmp.append("OBX|49|NM|740-1^Metamyelocyte%. Manual^LN||0.0|%|||||F [CR]");
        tmp.append("OBX|50|NM|764-1^Neuts Band%. Manual^LN||0.0|%|||||F [CR]");
        tmp.append("OBX|51|NM|769-0^Neuts Seg%. Manual^LN||0.0|%|||||F [CR]");
        tmp.append("OBX|52|NM|714-6^Eosinophils%. Manual^LN||0.0|%|||||F [CR]");
        tmp.append("OBX|53|NM|707-0^Basophils%. Manual^LN||0.0|%|||||F [CR]");
        tmp.append("OBX|54|NM|33831-9^Lymphoblasts%. Manual^LN||0.0|%|||||F [CR]");
        tmp.append("OBX|55|NM|6746-2^Prolymphocytes%. Manual^LN||0.0|%|||||F [CR]");
        tmp.append("OBX|56|NM|737-7^Lymphocytes%. Manual^LN||0.0|%|||||F [CR]");
        tmp.append("OBX|57|NM|29261-5^Abnormal Lymphs%. Manual^LN||0.0|%|||||F [CR]");
        tmp.append("OBX|58|NM|33840-0^Monoblasts%. Manual^LN||0.0|%|||||F [CR]");
        tmp.append("OBX|59|NM|13599-6^Promonocytes%. Manual^LN||0.0|%|||||F [CR]");
        tmp.append("OBX|60|NM|744-3^Monocytes%. Manual^LN||0.0|%|||||F [CR]");
        tmp.append("OBX|61|NM|18309-5^NRBCs%. Manual^LN||0.0|%|||||F [CR]");
        tmp.append("OBX|62|NM|31112-6^Reticulocytes%. Manual^LN||0.0|%|||||F[CR]");
        tmp.append("OBX|63|NM|11000^Undefined Cells%. Manual^99MRC||0.0|%|||||F [CR]");
        tmp.append("OBX|64|NM|11001^Other Abnormal Cells%. Manual^99MRC||0.0|%|||||F [CR]");

        // Closes the sample with the end-block and carriage-return placeholders.
        tmp.append("[EB][CR]");

        // Runs the assembled text through the normal parsing path without any serial-port input.
        this.parse(TestesInterface.arruma(tmp.toString()));
    }
}
