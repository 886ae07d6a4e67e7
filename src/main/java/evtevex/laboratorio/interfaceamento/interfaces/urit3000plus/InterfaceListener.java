/*
 * Handles HL7 ORU^R01 result messages from a hematology analyzer and stores their values in the
 * LIS exam matching the tube code. messageOruR01Recebida splits the OBR filter order number into
 * branch, requisition and tube codes, which a label descriptor can override. It then resolves the
 * interface code and exam for the alternative HEMOG and walks the OBX segments, translating
 * observation ids through the parametros table into a field-to-value map. Histogram fields go
 * through convertImg and convertResultado. The map and abnormal flags are written with
 * atualizarDadosExame and answered with an ACK. The table is filled once in the constructor and
 * only read afterwards.
 */
package evtevex.laboratorio.interfaceamento.interfaces.urit3000plus;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.hl7.InterfaceHl7Listener;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.ErrorCondition;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageAckR01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOruR01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsa;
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

/**
 * Extends InterfaceHl7Listener and overrides its ORU^R01 handler; ACK sending, exam lookup,
 * persistence and the error and refresh events come from the parent.
 */
public class InterfaceListener extends InterfaceHl7Listener {

    // Constantes para conversão de imagens recebidas no formato Base64 (CELL-DYN)
    private static final String IMAGE_BASE64 = "^Base64^";

    // Atributo usado para converter parâmetros do equipamento para o LIS
    private HashMap<String, String> parametros = new HashMap<>();

    // Atributo usado para definir o código alternativo do exame na tabela de interface
    private static final String ALTERNATIVO = "HEMOG";

    // Construtor
    public InterfaceListener() {
        // Each key is an OBX observation id exactly as the analyzer sends it, and each value is
        // the field name used as a key in the data map written to the exam; ids absent from this
        // table are not stored.
        super("");
        //contagem de células
        this.parametros.put("WBC", "leucocitos");
        this.parametros.put("LYM%", "linfocitos_tipicos_percentual");
        this.parametros.put("MID%", "monocitos_percentual");
        this.parametros.put("GRAN%", "segmentados_percentual");
        this.parametros.put("NEU%", "neutrofilo_percentual");
        this.parametros.put("EOS%", "eosinofilos_percentual");
        this.parametros.put("BASO%", "basofilos_percentual");
        this.parametros.put("LYM#", "linfocitos_tipicos_contagem");
        this.parametros.put("MID#", "monocitos_contagem");
        this.parametros.put("GRAN#", "segmentados_contagem");
        this.parametros.put("NEU#", "neutrofilo_contagem");
        this.parametros.put("EOS#", "eosinofilos_contagem");
        this.parametros.put("BASO#", "basofilos_contagem");
        //eritograma
        this.parametros.put("RBC", "hemacias");
        this.parametros.put("HGB", "hgb");
        this.parametros.put("HCT", "hct");
        this.parametros.put("VCM", "vcm");
        this.parametros.put("HCM", "hcm");
        this.parametros.put("CHCM", "mchc");
        this.parametros.put("RDW_SD", "rdw_sd");
        this.parametros.put("RDW_CV", "rdw_cv");
        //plaquetograma
        this.parametros.put("PLT", "plaquetas");
        this.parametros.put("VPM", "vpm");
        this.parametros.put("PDW", "pdw");
        this.parametros.put("PCT", "pct");
        this.parametros.put("P_LCR", "plaquetas_lcr");
        this.parametros.put("P-LCC", "plaquetas_lcc");
        // The leading asterisk is part of the received id and must match exactly.
        this.parametros.put("*ALY%", "linfocitos_atipicos_percentual"); //Linfócitos atípicos (%)
        this.parametros.put("*ALY#", "linfocitos_atipicos_contagem"); //Linfócitos atípicos (Abs)
        this.parametros.put("*LIC%", "lic_percentual"); //Grandes Células Imaturas
        this.parametros.put("*LIC#", "lic_contagem"); //Grandes Células Imaturas
        // Imagens do celldyn
        this.parametros.put("RBCHistogram", "celldyn_histograma_rbc"); // Imagem Histograma de Eritrócitos
        // These two values route their OBX through the Base64 image conversion instead of storing
        // the raw text.
        this.parametros.put("PLTHistogram", "celldyn_histograma_plt"); // Imagem Histograma de Plaquetas
    }

    /**
     * Returns the field itself, so changes made by a caller alter the translation used by the
     * handler.
     */
    public HashMap<String, String> getParametros() {
        return parametros;
    }

    @Override
    protected void messageOruR01Recebida(MessageOruR01 oruR01) {
        // The ACK starts as accepted and only becomes rejected in the catch block, so ignored or
        // unmatched messages are still acknowledged as accepted.
        MessageAckR01 ackR01 = new MessageAckR01();
        ackR01.getMsh().setApplicationAckType(oruR01.getMsh().getApplicationAckType());
        ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
        ackR01.getMsa().setTextMessage("Mensagem aceita");
        ackR01.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);
        try {
            // The tube code must be exactly this long; for example, with 2, 6 and 2 digits
            // configured it must have 10 digits.
            int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
            String tuboId = oruR01.getObr().getFilterOrderNumber();
            // A null, wrong-length or non-numeric code stores nothing and falls through to the
            // accepted ACK.
            if (!Funcoes.objectIsNull(tuboId) && tuboId.length() == digitosCodigoTubo && Funcoes.isNumeric(tuboId)) {
                String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
                String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
                // The tube part is cut before reqCodigo is truncated; with "0112345603" and 2/6/2
                // digits this gives branch "01", requisition "123456" and tube "03".
                String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
                reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
                // Se houver um descritor para a etiqueta, os códigos são obtidos a partir dele
                DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(tuboId);
                // When a descriptor exists, its values replace the positional split, passed
                // through Funcoes.preencheZero with the same configured widths.
                if (!Funcoes.objectIsNull(etiqueta)) {
                    filCodigo = Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
                    reqCodigo = Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
                    recCodigo = Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
                }
                String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, ALTERNATIVO);
                // This path sends the ACK itself and returns, so the send at the end of the method
                // is not reached.
                if (Funcoes.textoVazio(intCodigo) || intCodigo == null) {
                    fireExcecaoEncontrada("Alternativo não encontrado HEMOG");
                    this.enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
                    return;
                }
                ExameMaterial exame = null;
                if (!Funcoes.objectIsNull(intCodigo)) {
                    Map<String, Object> dados = new HashMap<>();
                    List<String> flags = new ArrayList<>();
                    // A null exam only fires an error event; the message is still acknowledged as
                    // accepted.
                    exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, ALTERNATIVO);
                    if (exame == null) {
                        fireExcecaoEncontrada("Nenhum exame encontrado com o alternativo HEMOG");
                    } else if (!Funcoes.objectIsNull(exame)) {
                        for (int i = 0; i < oruR01.getObxList().size(); i++) {
                            // Flags are gathered from every OBX that carries one, even when its
                            // observation id has no mapping.
                            if (!Funcoes.objectIsNull(oruR01.getObxList().get(i).getAbnormalFlag())) {
                                flags.add(oruR01.getObxList().get(i).getAbnormalFlag().toString());
                            }

                            String campo = this.getParametros().get(oruR01.getObxList().get(i).getObservationId());
                            // The last OBX has no following segment, so it skips getCampoValido
                            // and uses its own mapping only.
                            if (i != oruR01.getObxList().size() - 1) {
                                String campoProximo = this.getParametros().get(oruR01.getObxList().get(i + 1).getObservationId());
                                // An unmapped id followed by LYM% becomes leucocitos, for example.
                                campo = getCampoValido(campo, campoProximo);
                                System.out.println("Campo: "+ campo);
                            }
                            if (!Funcoes.objectIsNull(campo)) {
                                // Decimal points become commas, so "4.52" is stored as "4,52".
                                String resultado = oruR01.getObxList().get(i).getObservationValue().replace('.', ',');

                                if (campo.contains("celldyn_histograma_rbc") || campo.contains("celldyn_histograma_plt")
                                        || campo.contains("urit5160_histograma_rbc") || campo.contains("urit5160_histograma_plt")
                                        || campo.contains("urit5160_histograma_wbc") || campo.contains("urit5160_histograma_s0")
                                        || campo.contains("urit5160_diffscattergram_s0_s10") || campo.contains("urit5160_diffscattergram_s90_s90")
                                        || campo.contains("urit5160_diffscattergram_s0_s90")) {
                                    try {
                                        resultado = this.convertImg(reqCodigo, oruR01.getObxList().get(i).getObservationValue());
                                    } catch (Exception e) {
                                        // A failed image conversion stores null under the field,
                                        // so the key is still written.
                                        this.fireExcecaoEncontrada(String.format("Imagem corrompida para a requisição %s %s %s Campo %s ", filCodigo, reqCodigo, recCodigo, campo));
                                        resultado = null;
                                    }
                                }
                                // If two OBX segments map to the same field, the later value
                                // overwrites the earlier one.
                                dados.put(campo, resultado);
                            }
                        }
                        // Confere se foram encontrados respostas para algum campo e atualiza tabela
                        if (!dados.isEmpty()) {
                            Statement st = Conexao.getStatement();
                            Statement st2 = Conexao.getStatement();
                            this.atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exame.getNomeExame(), exame.getCodigoMaterial(),
                                    intCodigo, dados, flags);
                            // Conexao.arquivaSQL runs only after the update returns; if the update
                            // throws, the catch calls Conexao.anulaSQL instead.
                            Conexao.arquivaSQL();
                            Conexao.fecharStatement(st, st2);
                            // The table refresh event fires only when data was saved.
                            this.fireAtualizarTabela();
                        }
                    }
                }
            }
        } catch (Exception e) {
            try {
                // A failure in anulaSQL is swallowed so that the ACK can still be switched to
                // rejected and the error logged.
                Conexao.anulaSQL();
            } catch (Exception err) {
            }
            // Erro ao receber a mensagem
            ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
            ackR01.getMsa().setTextMessage("Erro ao receber a mensagem");
            ackR01.getMsa().setErrorCondition(ErrorCondition.APPLICATION_INTERNAL_ERROR);
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
        }
        // This is reached after success, a missing exam or a caught exception. The return for a
        // missing alternative code sends the ACK itself before leaving.
        this.enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
    }

    /**
     * When the current id has no mapping, the following segment decides its field: a following
     * lymphocyte percentage, HGB or VPM maps it to leucocitos, hemacias or plaquetas. Mapped or
     * other ids come back unchanged.
     */
    private String getCampoValido(String campo, String campoProximo) {
        System.out.println(campo);
        if (Funcoes.textoVazio(campo)) {
            if(!Funcoes.textoVazio(campoProximo) && (campoProximo.equals("linfocitos_tipicos_percentual") || campoProximo.equals("hgb") || campoProximo.equals("vpm"))) {
                switch (campoProximo) {
                    case "linfocitos_tipicos_percentual":
                        campo = "leucocitos";
                        break;
                    case "hgb":
                        campo = "hemacias";
                        break;
                    case "vpm":
                        campo = "plaquetas";
                        break;
                }
            }
        }
        return campo;
    }

    /**
     * Takes the analyzer prefix before the first caret for the temp file name and decodes the
     * Base64 part. It writes the image as a JPEG to a temp file, reads it back and returns it
     * re-encoded as Base64. Without a caret, substring throws and the caller stores null.
     */
    protected String convertImg(String reqCodigo, String resultado) throws IOException {
        int index = resultado.indexOf("^");
        String nomeEquip = resultado.substring(0, index);
        resultado = convertResultado(resultado);
        Base64 b64 = new Base64();
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(b64.decode(resultado)));
        // ImageIO.read returns null for data it cannot decode, which leads to an empty-string
        // result.
        if (!Funcoes.objectIsNull(image)) {
            ImageIO.getCacheDirectory();
            File img = File.createTempFile(nomeEquip.toLowerCase() + "_" + reqCodigo, ".jpg");
            ImageIO.write(image, "jpg", img);
            BufferedImage imgNew = ImageIO.read(img);
            resultado = b64.encodeAsString(ImagemUtils.imageToByte(imgNew));
            // The temp file is removed once it has been read back into memory.
            img.delete();
            return resultado;
        }
        return "";
    }

    protected String convertResultado(String resultado) {
        // Keeps only the text after the last "^Base64^" marker. If the marker is absent,
        // lastIndexOf gives -1 and the start becomes -1 + 8 = 7, dropping the first seven
        // characters.
        int res = resultado.lastIndexOf(IMAGE_BASE64) + IMAGE_BASE64.length();
        return resultado.substring(res);
    }
}
