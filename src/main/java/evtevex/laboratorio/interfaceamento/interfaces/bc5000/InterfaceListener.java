package evtevex.laboratorio.interfaceamento.interfaces.bc5000;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.hl7.InterfaceHl7Listener;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.EncodingCharacters;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.ErrorCondition;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.Message;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageAckR01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOruR01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsa;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;
import java.io.IOException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * HL7 interface for the BC-5000 analyzer: maps the OBX observation IDs to
 * result fields and warnings, and handles incoming ORU R01 result messages.
 */
public class InterfaceListener extends InterfaceHl7Listener {

    private HashMap<String, String> parametros;
    private Map<String, String> warning = new HashMap<String, String>();

    public InterfaceListener() {
        super("BC-5000");
        parametros = new HashMap<String, String>();
       parametros.put("6690-2^WBC^LN" , "leucocitos");
       parametros.put("704-7^BAS#^LN" , "basofilos_contagem");
        parametros.put("706-2^BAS%^LN" , "basofilos_percentual");
        parametros.put("751-8^NEU#^LN" ,"neutrofilo_contagem" );
        parametros.put("770-8^NEU%^LN" ,"neutrofilo_percentual");
        parametros.put("711-2^EOS#^LN" ,"eosinofilos_contagem");
        parametros.put("713-8^EOS%^LN" ,"eosinofilos_percentual");
        parametros.put("731-0^LYM#^LN" , "linfocitos_tipicos_contagem");
        parametros.put("736-9^LYM%^LN" , "linfocitos_tipicos_percentual");
        parametros.put("742-7^MON#^LN" , "monocitos_contagem");
        parametros.put("5905-5^MON%^LN" , "monocitos_percentual");
        parametros.put("26477-0^*ALY#^LN" ,"linfocitos_atipicos_contagem");
        parametros.put("13046-8^*ALY%^LN" , "linfocitos_atipicos_percentual");
        parametros.put("789-8^RBC^LN" , "hemacias");
        parametros.put("718-7^HGB^LN" , "hgb");
        parametros.put("787-2^MCV^LN" ,"vcm");
        parametros.put("785-6^MCH^LN" , "hcm");
        parametros.put("786-4^MCHC^LN" , "mchc");
        parametros.put("788-0^RDW-CV^LN" , "rdw_cv");
        parametros.put("21000-5^RDW-SD^LN", "rdw_sd");
        parametros.put("4544-3^HCT^LN" , "hct");
        parametros.put("777-3^PLT^LN" ,"plaquetas");
        parametros.put("32623-1^MPV^LN" , "vpm");
        parametros.put("32207-3^PDW^LN" , "pdw");
        parametros.put("10002^PCT^99MRC" , "pct");
        parametros.put("10001^*LIC%^99MRC" , "bastonados_percentual");
        parametros.put("10000^*LIC#^99MRC" ,"bastonados_contagem");
        // The BMP and Binary histogram IDs share one field, so a message carrying both leaves only
        // one value in that field, whichever key the loop visits last.
        parametros.put("15008^WBC Histogram. BMP^99MRC" , "celldyn_histograma_wb1");
        parametros.put("15056^RBC Histogram. BMP^99MRC" , "celldyn_histograma_rbc");
        parametros.put("15116^PLT Histogram. BMP^99MRC" , "celldyn_histograma_plt");
        parametros.put("15200^WBC DIFF Scattergram. BMP^99MRC" , "celldyn_histograma_wb2");
        parametros.put("15000^WBC Histogram. Binary^99MRC" , "celldyn_histograma_wb1");
        parametros.put("15050^RBC Histogram. Binary^99MRC" , "celldyn_histograma_rbc");
        parametros.put("15100^PLT Histogram. Binary^99MRC" , "celldyn_histograma_plt");
                 
        
        warning.put("12000^WBC Abnormal scattergram^99MRC", "WBC Abnormal scattergram");
        warning.put("12001^WBC Abnormal histogram^99MRC", "WBC Abnormal histogram");
        warning.put("12002^Leucocytosis^99MRC", "Leucocytosis");
        warning.put("12003^Leucopenia^99MRC", "Leucopenia");
        warning.put("12004^Neutrophilia^99MRC", "Neutrophilia");
        warning.put("12005^Neutropenia^99MRC", "Neutropenia");
        warning.put("12006^Lymphocytosis^99MRC", "Lymphocytosis");
        warning.put("12007^Lymphopenia^99MRC", "Lymphopenia");
        warning.put("12008^Monocytosis^99MRC^", "Monocytosis");
        warning.put("12009^Eosinophilia^99MRC","Eosinophilia");
        warning.put("12010^Basophilia^99MRC" , "Basophilia");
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
        warning.put("12017^Thrombocytos is^99MRC", "Thrombocytosis");
        warning.put("12018^Thrombopenia^99MRC", "Thrombopenia");
        warning.put("7796-6^Platelet Clump?^LN", "Platelet Clump?");
        // Warning IDs are merged into the result map, so the loop below stores each warning OBX
        // value under its description and also reports the description as a flag.
        parametros.putAll(warning);
    }

    private static final String IMAGE_BMP_BASE64 = "^Image^BMP^Base64^";
    private static final String IMAGE_BINARY_BASE64 = "^Application^Octet-stream^Base64^";

    

    @Override
    protected String getPacienteDataNascimento(String filial, String requisicao) {
        Date nasc = BDUtil.getDataNacimentoPaciente(filial, requisicao);
        if (nasc == null) {
            return "";
        }
        // Produces a 14-digit timestamp at midnight, e.g. 15 Mar 1980 gives "19800315000000"; an
        // unknown birth date yields "".
        return Funcoes.formataData("yyyyMMdd", nasc) + "000000";
    }

    @Override
    protected void enviaMensagem(String id, Message mensagem) {
        try {
            mensagem.getMsh().setEncodingCharacters(new EncodingCharacters('^', '~', '\\', '&'));
            mensagem.getMsh().setSendingApplication("Mindray");
            mensagem.getMsh().setSendingFacility(modelo);
            mensagem.getMsh().setDateTime(new Date());
            mensagem.getMsh().setProcessingId("P");
            mensagem.getMsh().setVersionId("2.3.1");
            mensagem.getMsh().setCharacterSet("UNICODE");
            
            mensagem.setId(id);
            // The message is recorded and the attempt counted before writing, so both change even
            // when the write throws.
            ultimaMensagemEnviada = mensagem;
            tentativasEnvio++;
            getPortaCOM().write(messageParser.messageToText(mensagem, fieldSeparator));
        } catch (IOException e) {
            // IOException is only logged, not rethrown, so the caller cannot tell that the send
            // failed.
            ErrorLogger.mostraMensagem(null, "Falha na comunicação com o equipamento.", e.getStackTrace());
        }
    }

    @Override
    protected void messageOruR01Recebida(MessageOruR01 oruR01) {

        MessageAckR01 ackR01 = new MessageAckR01();

        // The ACK echoes the sender's application ACK type.
        ackR01.getMsh().setApplicationAckType(oruR01.getMsh().getApplicationAckType());
        ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
        ackR01.getMsa().setTextMessage("Mensagem aceita");
        ackR01.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);

        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        try {
            MessageSegmentObx obx;
            // The tube code is filial, requisition and tube digits in that order; e.g. 2+6+2 gives
            // 10 digits.
            int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial()
                    + ParametrosGerais.getDigitosTuboRequisicao()
                    + ParametrosGerais.getDigitosTuboTubo();

            String tuboId = oruR01.getObr().getFilterOrderNumber();
            // A missing, wrong-length or non-numeric code skips all processing, but an accepted
            // ACK is still sent.
            if ((tuboId != null)
                    && (tuboId.length() == digitosCodigoTubo)
                    && Funcoes.isNumeric(tuboId)) {

                String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
                // recCodigo must be cut from the remainder before reqCodigo is truncated. With
                // 2/6/2 digits, "0112345603" gives "01", "123456" and "03".
                String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
                String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
                reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

                obx = buscaObxPeloObservationID(oruR01.getObxList(), "08003^Test Mode^99MRC");
                // The Test Mode value is used as the alternate emitter code for the interface and
                // exam lookups.
                String emiAlternativo = obx.getObservationValue();

                String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);

                if(Funcoes.textoVazio(intCodigo)) {
                    fireExcecaoEncontrada("Não foi possível encontrar a interface para a requisição: " +
                            filCodigo + " " + reqCodigo + " " + recCodigo + " " + emiAlternativo);
                    // Returning here skips the ACK at the end of the method; the finally block
                    // still closes both statements.
                    return;
                }

                ExameMaterial exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, emiAlternativo);

                if (exame != null) {

                    Map<String,Object> dados = new HashMap<String, Object>();
                    List<String> flags = new ArrayList<String>();
                    List<String> listaWarning = new ArrayList<String>();

                    getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(),
                            exame.getCodigoMaterial(), recCodigo);

                    for (String p : parametros.keySet()) {
                        obx = buscaObxPeloObservationID(oruR01.getObxList(),p);
                        if(obx == null){
                            continue;
                        }
                        // Any OBX whose flag is not NORMAL adds "description - FLAG" to the flags.
                        if (obx.getAbnormalFlag() != null && !obx.getAbnormalFlag().equals(MessageSegmentObx.AbnormalFlag.NORMAL)) {
                            flags.add(tratarDescricao(p) +" - "+ obx.getAbnormalFlag().toString());
                        }

                        String campo = parametros.get(p);
                        String resultado = obx.getObservationValue();
                        // Only warning entries add anything here: their field name is the warning
                        // description, and it is added whenever that OBX is present, whatever its
                        // value.
                        retornaAlerta(campo,resultado,listaWarning);                                                                      

                        // Image values must be strictly longer than the prefix, which is matched
                        // case-insensitively; the prefix is stripped and the converted result
                        // replaces the value.
                        if(resultado.length()>IMAGE_BINARY_BASE64.length()&&resultado.substring(0, IMAGE_BINARY_BASE64.length())
                                                                                      .equalsIgnoreCase(IMAGE_BINARY_BASE64)){
                            resultado = resultado.substring(IMAGE_BINARY_BASE64.length());
                            resultado = convertImg(reqCodigo, resultado, p);
                        }else if(resultado.length()>IMAGE_BMP_BASE64.length()&&resultado.substring(0,IMAGE_BMP_BASE64.length())
                                                                                       .equalsIgnoreCase(IMAGE_BMP_BASE64)){                            
                            resultado = resultado.substring(IMAGE_BMP_BASE64.length());
                            resultado = convertImg(reqCodigo, resultado, p);
                        }else{
                           // Other values, warnings included, get a comma decimal separator, e.g.
                           // "7.45" becomes "7,45".
                           resultado = resultado.replace('.', ','); 
                        }
                        dados.put(campo,  resultado);                        
                    }
                    // Warnings are listed after the abnormal-flag entries.
                    flags.addAll(listaWarning);
                    List<BDExame> exames = BDUtil.getReqExamesMultGuia(filCodigo, intCodigo, reqCodigo, recCodigo);

                    // The same data and flags are written to every exam of the requisition
                    // returned for all guides.
                    for (BDExame exa : exames) {
                        atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exa.getExame(),exa.getMaterial(), intCodigo, dados, flags);
                    }

                    // Changes are committed only after every exam is updated; a failure anywhere
                    // rolls them back in the catch.
                    Conexao.arquivaSQL();
                    fireAtualizarTabela();

                } else {
                    fireExcecaoEncontrada("Nenhum exame foi encontrado para a requisição: " +
                            filCodigo + " " + reqCodigo + " " + recCodigo + " " + emiAlternativo);
                    // Returning here also skips the ACK, as for a missing interface.
                    return;
                }
            }
        } catch (Exception e) {
            try {
                // A rollback failure is ignored so the rejected ACK is still built and sent.
                Conexao.anulaSQL();
            } catch (Exception e1) {
            }
            ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
            ackR01.getMsa().setTextMessage("Erro ao receber a mensagem");
            ackR01.getMsa().setErrorCondition(ErrorCondition.APPLICATION_INTERNAL_ERROR);
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
        } finally {
            Conexao.fecharStatement(st, st2);
        }

        // The ACK reuses the incoming message control ID, so the device can match it to its ORU.
        enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
    }
 /**
  * Adds the field name only when it is a warning description. containsValue scans the whole map on
  * each call.
  */
 private void retornaAlerta(String campo,String resultado,List<String>listaWarning){
    if(warning.containsValue(campo)){
        listaWarning.add(campo);
    }
 }
}
