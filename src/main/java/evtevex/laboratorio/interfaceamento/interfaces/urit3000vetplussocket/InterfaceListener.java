/*
 * Handles HL7 ORU^R01 result messages for this analyser and answers each one with an ACK. The OBR
 * order number is split into branch, requisition and tube codes, and the exam is found under the
 * fixed alternate code. Each OBX observation id is mapped to a database column through the map
 * filled in the constructor, and the mapped values are written in one update. Histogram values are
 * base64 images, which are re-encoded as JPEG before storing. Any exception rolls back the SQL and
 * turns the ACK into a rejection.
 */
package evtevex.laboratorio.interfaceamento.interfaces.urit3000vetplussocket;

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
 * HL7 listener that receives observation results for the URIT 3000 VET Plus
 * socket interface, maps analyser parameters to database fields, stores
 * results, and converts histogram images.
 */
public class InterfaceListener extends InterfaceHl7Listener {
    /**
     * Alternate exam code passed to both getIntCodigo and getReqExameLIS; if it resolves to no
     * internal code, the message is acknowledged without storing anything.
     */
    private final static String ALTERNATIVO = "HEMOG";

    /**
     * convertResultado treats everything after the last occurrence of this marker as the base64
     * image payload.
     */
    private final static String IMAGE_BASE64 = "^Base64^";

    /**
     * Keys are observation ids exactly as they arrive in OBX; values are the column names used as
     * keys in the data passed to atualizarDadosExame. An id with no entry maps to null and its
     * value is not stored. getParametros returns this same map, so changes made by a caller affect
     * later messages.
     */
    private HashMap<String, String> parametros = new HashMap<>();

    public InterfaceListener() {
        super("");

        /* hemograma */
        parametros.put("WBC", "leucocitos");
        parametros.put("LYM%", "linfocitos_tipicos_percentual");
        parametros.put("MID%", "monocitos_percentual");
        parametros.put("GRAN%", "segmentados_percentual");
        parametros.put("NEU%", "neutrofilo_percentual");
        parametros.put("EOS%", "eosinofilos_percentual");
        parametros.put("BASO%", "basofilos_percentual");

        parametros.put("LYM#", "linfocitos_tipicos_contagem");
        parametros.put("MID#", "monocitos_contagem");
        parametros.put("GRAN#", "segmentados_contagem");
        parametros.put("NEU#", "neutrofilo_contagem");
        parametros.put("EOS#", "eosinofilos_contagem");
        parametros.put("BASO#", "basofilos_contagem");

        parametros.put("RBC", "hemacias");
        parametros.put("HGB", "hgb");
        parametros.put("HCT", "hct");
        parametros.put("VCM", "vcm");
        parametros.put("HCM", "hcm");
        parametros.put("CHCM", "mchc");

        parametros.put("RDW_SD", "rdw_sd");
        parametros.put("RDW_CV", "rdw_cv");

        parametros.put("PLT", "plaquetas");
        parametros.put("VPM", "vpm");
        parametros.put("PDW", "pdw");
        parametros.put("PCT", "pct");

        parametros.put("P_LCR", "plaquetas_lcr");
        // Lookups are exact string matches, so each key's punctuation, underscore or hyphen, must
        // match the incoming observation id character for character.
        parametros.put("P-LCC", "plaquetas_lcc");

        parametros.put("*ALY%", "linfocitos_atipicos_percentual");
        parametros.put("*ALY#", "linfocitos_atipicos_contagem");

        parametros.put("*LIC%", "lic_percentual");
        parametros.put("*LIC#", "lic_contagem");

        // Their column names contain the histogram names checked in messageOruR01Recebida, so
        // these values go through convertImg instead of being stored as text.
        parametros.put("RBCHistogram", "celldyn_histograma_rbc");
        parametros.put("PLTHistogram", "celldyn_histograma_plt");
    }

    public HashMap<String, String> getParametros() {
        return parametros;
    }

    @Override
    protected void messageOruR01Recebida(MessageOruR01 oruR01) {
        
        // The ACK starts as accepted and echoes the sender's application ack type; only the catch
        // block changes it to rejected.
        MessageAckR01 ackR01 = new MessageAckR01();

        ackR01.getMsh().setApplicationAckType(oruR01.getMsh().getApplicationAckType());
        ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
        ackR01.getMsa().setTextMessage("Mensagem aceita");
        ackR01.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);

        try {
           
            // Tube id length is the sum of the three configured widths; with widths 2, 7 and 2,
            // "01123456703" gives branch "01", requisition "1234567" and tube "03".
            int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
            String tuboId = oruR01.getObr().getFilterOrderNumber();
            if (!Funcoes.objectIsNull(tuboId) && tuboId.length() == digitosCodigoTubo && Funcoes.isNumeric(tuboId)) {
            
                String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
            
                // reqCodigo first holds everything after the branch digits; the tube code must be
                // cut from it before it is trimmed to the requisition width.
                String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
                String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
                reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
           
                // When a label descriptor exists for the id, its values replace the positional
                // split, zero-padded to the configured widths.
                DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(tuboId);
                if (!Funcoes.objectIsNull(etiqueta)) {
                    filCodigo = Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
                    reqCodigo = Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
                    recCodigo = Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
                }
                      
                String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, ALTERNATIVO);
                // This path sends the ACK itself and returns, so the send at the end of the method
                // is not reached.
                if (Funcoes.textoVazio(intCodigo) || intCodigo == null) {
                    fireExcecaoEncontrada("Alternativo não encontrado " + ALTERNATIVO);
                    enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
                    return;
                }
                ExameMaterial exame = null;
                if (!Funcoes.objectIsNull(intCodigo)) {
                    Map<String, Object> dados = new HashMap<>();
                    List<String> flags = new ArrayList<>();
                    exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, ALTERNATIVO);
                    if (exame == null) {
                        fireExcecaoEncontrada("Nenhum exame encontrado com o alternativo " + ALTERNATIVO);
                    } else if (!Funcoes.objectIsNull(exame)) {
                        // Abnormal flags are collected from every OBX, including ones whose id has
                        // no column.
                        for (int i = 0; i < oruR01.getObxList().size(); i++) {
                            if (!Funcoes.objectIsNull(oruR01.getObxList().get(i).getAbnormalFlag())) {
                                flags.add(oruR01.getObxList().get(i).getAbnormalFlag().toString());
                            }
                            String campo = getParametros().get(oruR01.getObxList().get(i).getObservationId());
                            // Every OBX except the last one looks ahead, so an unmapped id can
                            // take a column inferred from the next id; the last OBX keeps only its
                            // own mapping.
                            if (i != oruR01.getObxList().size() - 1) {
                                String campoProximo = getParametros().get(oruR01.getObxList().get(i + 1).getObservationId());
                                campo = getCampoValido(campo, campoProximo);
                                System.out.println("Campo: " + campo);
                            }
                            if (!Funcoes.objectIsNull(campo)) {
                                // A decimal point becomes a comma, so "12.5" is stored as "12,5";
                                // image fields replace this with convertImg output built from the
                                // original value.
                                String resultado = oruR01.getObxList().get(i).getObservationValue().replace('.', ',');
                                if (campo.contains("celldyn_histograma_rbc")
                                        || campo.contains("celldyn_histograma_plt")

                                        || campo.contains("urit5160_histograma_rbc")
                                        || campo.contains("urit5160_histograma_plt")
                                        || campo.contains("urit5160_histograma_wbc")
                                        || campo.contains("urit5160_histograma_s0")
                                        || campo.contains("urit5160_diffscattergram_s0_s10")
                                        || campo.contains("urit5160_diffscattergram_s90_s90")
                                        || campo.contains("urit5160_diffscattergram_s0_s90")) {
                                    try {
                                        resultado = convertImg(reqCodigo, oruR01.getObxList().get(i).getObservationValue());
                                    } catch (Exception e) {
                                        // A failed image conversion stores null for that column
                                        // instead of aborting the whole message.
                                        fireExcecaoEncontrada(String.format("Imagem corrompida para a requisição %s %s %s Campo %s ", filCodigo, reqCodigo, recCodigo, campo));
                                        resultado = null;
                                    }
                                }
                                // If two OBX segments resolve to the same column, the later value
                                // overwrites the earlier one.
                                dados.put(campo, resultado);
                            }
                        }

                        // When no observation mapped to a column, nothing is written and the ACK
                        // stays accepted.
                        if (!dados.isEmpty()) {
                            Statement st = Conexao.getStatement();
                            Statement st2 = Conexao.getStatement();

                            atualizarDadosExame(
                                    st,
                                    st2,
                                    filCodigo,
                                    reqCodigo,
                                    recCodigo,
                                    exame.getNomeExame(),
                                    exame.getCodigoMaterial(),
                                    intCodigo,
                                    dados, flags);
                            // The update is committed only after atualizarDadosExame returns; if
                            // it throws, the catch block calls anulaSQL, and the statements are
                            // not closed on that path.
                            Conexao.arquivaSQL();
                            Conexao.fecharStatement(st, st2);
                            fireAtualizarTabela();
                        }
                    }
                }
            }
        } catch (Exception e) {
            try {
                // A failing rollback is ignored so that the rejection ACK is still built and sent.
                Conexao.anulaSQL();
            } catch (Exception e1) {
            }

            ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
            ackR01.getMsa().setTextMessage("Erro ao receber a mensagem");
            ackR01.getMsa().setErrorCondition(ErrorCondition.APPLICATION_INTERNAL_ERROR);

            String texto = e.getMessage();
            ErrorLogger.mostraMensagem(null, texto, e.getStackTrace());
        }

        // The return for a missing alternativo sends the acknowledgement itself before leaving.
        // A tube id that fails the checks still gets an accepted ack, with nothing stored.
        enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
    }

    /**
     * Fills an empty column from the next OBX's column, because the count of a cell group comes
     * just before the group's first mapped field. For example, an unmapped id followed by HGB
     * becomes "hemacias", one followed by VPM becomes "plaquetas", and one followed by LYM%
     * becomes "leucocitos". In any other case it returns campo unchanged, including null.
     */
    private String getCampoValido(String campo, String campoProximo) {
       System.out.println(campo);
        if (Funcoes.textoVazio(campo)) {
            if(!Funcoes.textoVazio(campoProximo)){
               if(campoProximo.equals("linfocitos_tipicos_percentual") || 
                       campoProximo.equals("hgb") || campoProximo.equals("vpm")){
                   switch (campoProximo) {
                       case "linfocitos_tipicos_percentual":
                           return "leucocitos";
                       case "hgb":
                           return "hemacias";
                       case "vpm":
                           return "plaquetas";
                   }
                    
                  
               }
            }
           
        }
        return campo;
    }

    protected String convertImg(String reqCodigo, String resultado) throws IOException {

        // The text before the first caret is the equipment name, used only as the temp file
        // prefix; a value with no caret throws here, and the caller reports it as a corrupt image.
        int index = resultado.indexOf("^");//TODO - erro quando é vazio
        String nomeEquip = resultado.substring(0, index);

        resultado = convertResultado(resultado);

        Base64 b64 = new Base64();

        // ImageIO.read returns null when no installed reader recognises the decoded bytes, in
        // which case the method returns an empty string.
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(b64.decode(resultado)));
        if (!Funcoes.objectIsNull(image)) {

            ImageIO.getCacheDirectory();
            // Writing to a temporary JPEG and reading it back re-encodes whatever image format
            // arrived. The result is then turned back into base64 through ImagemUtils.imageToByte,
            // and the file is deleted afterwards.
            File img = File.createTempFile(nomeEquip.toLowerCase() + "_" + reqCodigo, ".jpg");
            ImageIO.write(image, "jpg", img);
            BufferedImage imgNew = ImageIO.read(img);
            resultado = b64.encodeAsString(ImagemUtils.imageToByte(imgNew));
            img.delete();
            return resultado;
        }
        return "";
    }

    protected String convertResultado(String resultado) {
        // The marker is eight characters long; if it is missing, lastIndexOf gives -1, so the
        // substring starts at index 7 and only the first seven characters are dropped.
        int res = resultado.lastIndexOf(IMAGE_BASE64) + IMAGE_BASE64.length();
        return resultado.substring(res);
    }
}
