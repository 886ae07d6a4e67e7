/*
 * Receives HL7 ORU^R01 result messages from a blood-count analyzer and stores their values against
 * the exam identified by the tube code, replying with an ACK in both the success and the error
 * path. messageOruR01Recebida prepares an accepted ACK, then validates and splits the tube code
 * from the OBR filler order number, optionally replacing its parts from the label descriptor. It
 * resolves the exam, maps each OBX observation id through the parametros table to a field name,
 * and collects values and abnormal flags. Histogram images pass through convertImg and
 * convertResultado before atualizarDadosExame writes everything. An exception rolls back through
 * Conexao.anulaSQL and turns the ACK into a rejection.
 */
package evtevex.laboratorio.interfaceamento.interfaces.urit5500;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.hl7.InterfaceHl7Listener;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.ErrorCondition;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageAckR01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOruR01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsa;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.logger.ErrorLogger;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.commons.codec.binary.Base64;

public class InterfaceListener extends InterfaceHl7Listener {

    /**
     * Marker written before the Base64 image payload in histogram observation values;
     * convertResultado keeps only the text after its last occurrence.
     */
    private static final String IMAGE_BASE64 = "^Base64^";

    /**
     * Maps analyzer observation ids to exam field names. getParametros returns this same instance,
     * so a caller that changes it changes the lookups done while a message is processed.
     */
    private HashMap<String, String> parametros = new HashMap<>();

    /**
     * Passed unchanged as the last argument to both getIntCodigo and getReqExameLIS.
     */
    private final String ALTERNATIVO = "HEMOG";

    public InterfaceListener() {
        super("");
        /*Tabela de correlação do hemograma*/
        this.parametros.put("WBC", "leucocitos");
        this.parametros.put("LYM", "linfocitos_tipicos_percentual");
        this.parametros.put("MON", "monocitos_percentual");
        this.parametros.put("NEU", "neutrofilo_percentual");
        this.parametros.put("EOS", "eosinofilos_percentual");
        this.parametros.put("BASO", "basofilos_percentual");
        this.parametros.put("LYM#", "linfocitos_tipicos_contagem");
        this.parametros.put("MON#", "monocitos_contagem");
        this.parametros.put("NEU#", "neutrofilo_contagem");
        this.parametros.put("EOS#", "eosinofilos_contagem");
        this.parametros.put("BASO#", "basofilos_contagem");
        this.parametros.put("RBC", "hemacias");
        this.parametros.put("HGB", "hgb");
        this.parametros.put("HCT", "hct");
        this.parametros.put("MCV", "vcm");
        this.parametros.put("MCH", "hcm");
        this.parametros.put("MCHC", "mchc");
        this.parametros.put("RDW_SD", "rdw_sd");
        this.parametros.put("RDW_CV", "rdw_cv");
        this.parametros.put("PLT", "plaquetas");
        this.parametros.put("MPV", "vpm");
        this.parametros.put("PDW", "pdw");
        this.parametros.put("PCT", "pct");
        this.parametros.put("P_LCR", "plaquetas_lcr");
        // The key includes the "^LeftLine" component, so only an OBX whose observation id is
        // exactly that full string is mapped to this field.
        this.parametros.put("RBCHistogram^LeftLine", "celldyn_histograma_rbc");
        this.parametros.put("PLTHistogram", "celldyn_histograma_plt");
    }

    public HashMap<String, String> getParametros() {
        return this.parametros;
    }

    @Override
    protected void messageOruR01Recebida(MessageOruR01 oruR01) {
        MessageAckR01 ackR01 = new MessageAckR01();
        // Echoes the sender's application acknowledgment type so the reply follows the mode the
        // analyzer asked for.
        ackR01.getMsh().setApplicationAckType(oruR01.getMsh().getApplicationAckType());
        ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
        ackR01.getMsa().setTextMessage("Mensagem aceita");
        ackR01.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);
        try {
            // Expected tube code length. With widths 2, 6 and 2, only a 10-digit numeric id
            // passes; any other id ends with an accepted ACK and nothing stored.
            int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial()
                    + ParametrosGerais.getDigitosTuboRequisicao()
                    + ParametrosGerais.getDigitosTuboTubo();
            String tuboId = oruR01.getObr().getFilterOrderNumber();
            if (!Funcoes.objectIsNull(tuboId)
                    && (tuboId.length() == digitosCodigoTubo)
                    && Funcoes.isNumeric(tuboId)) {
                String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
                // The requisition and tube parts are cut from the remainder in this order, because
                // recCodigo must be taken before reqCodigo is shortened. For "0112345601": filial
                // "01", remainder "12345601", recCodigo "01", reqCodigo "123456".
                String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
                String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
                reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

                // When a label descriptor exists for the code, its filial, requisition and tube
                // values replace the split parts, zero-padded to the same widths.
                DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(tuboId);
                if (!Funcoes.objectIsNull(etiqueta)) {
                    filCodigo = Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
                    reqCodigo = Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
                    recCodigo = Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
                }

                // A null result here, or a null exam below, leaves the message accepted without
                // storing anything.
                String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, ALTERNATIVO);

                ExameMaterial exame = null;
                if (!Funcoes.objectIsNull(intCodigo)) {
                    Map<String, Object> dados = new HashMap<>();
                    List<String> flags = new ArrayList<>();

                    exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, ALTERNATIVO);
                    if (!Funcoes.objectIsNull(exame)) {
                        for (MessageSegmentObx obx : oruR01.getObxList()) {
                            // Abnormal flags are gathered from every OBX, including ones whose id
                            // is not in the table.
                            if (!Funcoes.objectIsNull(obx.getAbnormalFlag())) {
                                flags.add(obx.getAbnormalFlag().toString());
                            }
                            String campo = this.getParametros().get(obx.getObservationId());
                            if (!Funcoes.objectIsNull(campo)) {
                                // Numeric results are stored with a decimal comma, e.g. "4.56"
                                // becomes "4,56".
                                String resultado = obx.getObservationValue().replace('.', ',');
                                if (campo.contains("celldyn_histograma_rbc")
                                        || campo.contains("celldyn_histograma_plt")
                                        || campo.contains("urit5160_histograma_rbc")
                                        || campo.contains("urit5160_histograma_plt")
                                        || campo.contains("urit5160_histograma_wbc")
                                        || campo.contains("urit5160_histograma_s0")
                                        || campo.contains("urit5160_diffscattergram_s0_s10")
                                        || campo.contains("urit5160_diffscattergram_s90_s90")
                                        || campo.contains("urit5160_diffscattergram_s0_s90")) {
                                    //Tratamento para converter resultado dos histogramas respectivos
                                    try {
                                        // Reads the raw observation value rather than the
                                        // comma-converted one, so the image text is decoded as
                                        // sent.
                                        resultado = convertImg(reqCodigo, obx.getObservationValue());
                                    } catch (Exception e) {
                                        // A bad image is reported and its field stored as null;
                                        // the other observations in the message are still saved.
                                        fireExcecaoEncontrada(String.format("Imagem corrompida para a requisição %s %s %s Campo %s ", filCodigo, reqCodigo, recCodigo, campo));
                                        resultado = null;
                                    }//fim do tratamento
                                }
                                // If two OBX segments map to the same field, the later value
                                // replaces the earlier one.
                                dados.put(campo, resultado);
                            }
                        }
                        if (!dados.isEmpty()) {
                            Statement st = Conexao.getStatement();
                            Statement st2 = Conexao.getStatement();
                            this.atualizarDadosExame(st, st2, filCodigo,
                                                     reqCodigo, recCodigo,
                                                     exame.getNomeExame(), exame.getCodigoMaterial(),
                                                     intCodigo, dados, flags);
                            // Reached only after atualizarDadosExame returns; if it or this call
                            // throws, the catch block calls Conexao.anulaSQL instead.
                            Conexao.arquivaSQL();
                            Conexao.fecharStatement(st, st2);
                            // Updates the display only when data was written.
                            this.fireAtualizarTabela();
                        }
                    }
                }
            }
        } catch (Exception e) {
            try {
                // A failure while rolling back is ignored so the ACK can still be switched to
                // rejected and sent.
                Conexao.anulaSQL();
            } catch (Exception e2) {
            }
            ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
            ackR01.getMsa().setTextMessage("Erro ao receber a mensagem");
            ackR01.getMsa().setErrorCondition(ErrorCondition.APPLICATION_INTERNAL_ERROR);
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
        }
        // The ACK carries the incoming message control id so the analyzer can match it to its
        // message.
        enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
    }

    /**
     * The device name is the text before the first '^', e.g. "URIT" from "URIT^Image^Base64^QUJD";
     * without a '^' the substring call throws and the caller stores null. The decoded image is
     * written to a temporary JPEG, read back and re-encoded through ImagemUtils.imageToByte; data
     * that ImageIO cannot decode yields an empty string.
     */
    protected String convertImg(String reqCodigo, String resultado) throws IOException {
        int index = resultado.indexOf("^");
        String nomeEquip = resultado.substring(0, index);

        resultado = this.convertResultado(resultado);
        Base64 b64 = new Base64();
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(b64.decode(resultado)));
        if (!Funcoes.objectIsNull(image)) {
            ImageIO.getCacheDirectory();
            // The temp file name combines the lowercased device name and requisition code; the
            // file is deleted once its contents are re-encoded.
            File img = File.createTempFile(nomeEquip.toLowerCase() + "_" + reqCodigo, ".jpg");
            ImageIO.write(image, "jpg", img);
            BufferedImage imgNew = ImageIO.read(img);
            resultado = b64.encodeAsString(ImagemUtils.imageToByte(imgNew));
            img.delete();

            return resultado;
        } else {
            return "";
        }
    }

    protected String convertResultado(String resultado) {
        String conversao = "";
        // For "X^Base64^QUJD" the marker starts at 1, so res is 9 and "QUJD" is returned. If the
        // marker is absent, lastIndexOf gives -1 and the text from index 7 onward is returned.
        int res = resultado.lastIndexOf(IMAGE_BASE64) + IMAGE_BASE64.length();
        conversao = resultado.substring(res);

        return conversao;
    }

}
