/*
 * Handles HL7 traffic for a hematology analyzer in two directions. For order queries (ORM^O01) it
 * looks up the requisition and answers with an order response that lists the tests to run. For
 * results (ORU^R01) it stores the values in the laboratory database. Both paths split the tube
 * identifier into branch, requisition and tube codes, using digit counts from ParametrosGerais.
 * Received observations are matched against the code tables that the constructor fills, converted,
 * and written for each exam, followed by a commit or a rollback through Conexao. Every reply goes
 * out through enviaMensagem, which stamps the header and writes to the port from getPortaCOM.
 */
package evtevex.laboratorio.interfaceamento.interfaces.maxcell500dvet;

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
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOruR01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsa;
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
 * Overrides the base listener's handlers for the two incoming message types and its send method,
 * and adds simulated device messages for manual testing.
 */
public class InterfaceListener extends InterfaceHl7Listener {

    /**
     * Prefixes found at the start of an observation value that mark a Base64 image in BMP or PNG
     * form; the prefix is stripped before decoding.
     */
    private static final String IMAGE_BMP_BASE64 = "^Image^BMP^Base64^";
    private static final String IMAGE_PNG_BASE64 = "^Image^PNG^Base64^";
    /**
     * Maps an observation ID of the form code^name^system to the database field that receives its
     * value. After the constructor runs it also holds every warning entry, so warnings are stored
     * like results.
     */
    private HashMap<String, String> parametros = new HashMap<String, String>();
    /**
     * Maps each warning observation ID to a label. The label is used both as the field key in the
     * stored data and as a flag text. Several IDs share one label, so 13103 and 13110 both give
     * Neutrophilia.
     */
    private Map<String, String> warning = new HashMap<String, String>();

    public InterfaceListener() {
        super("Maxcell 500D Vet");         

        // Keys must equal the received observation ID exactly, because buscaObxPeloObservationID
        // compares with equals; case, spaces and dots in the name part all count.
        parametros.put("6690-2^WBC^LN", "leucocitos");
        parametros.put("770-8^NEU%^LN", "neutrofilo_percentual");
        parametros.put("736-9^LYM%^LN", "linfocitos_tipicos_percentual");
        parametros.put("5905-5^MON%^LN", "monocitos_percentual");
        parametros.put("713-8^EOS%^LN", "eosinofilos_percentual");
        parametros.put("706-2^BAS%^LN", "basofilos_percentual");
        parametros.put("751-8^NEU#^LN", "neutrofilo_contagem");
        parametros.put("731-0^LYM#^LN", "linfocitos_tipicos_contagem");
        parametros.put("742-7^MON#^LN", "monocitos_contagem");
        parametros.put("711-2^EOS#^LN", "eosinofilos_contagem");
        parametros.put("704-7^BAS#^LN", "basofilos_contagem");        
        parametros.put("789-8^RBC^LN", "hemacias");
        parametros.put("718-7^HGB^LN", "hgb");
        parametros.put("4544-3^HCT^LN", "hct");
        parametros.put("787-2^MCV^LN", "vcm");
        parametros.put("785-6^MCH^LN", "hcm");
        parametros.put("786-4^MCHC^LN", "mchc");
        parametros.put("788-0^RDW-CV^LN", "rdw_cv");
        parametros.put("21000-5^RDW-SD^LN", "rdw_sd");           
        parametros.put("777-3^PLT^LN", "plaquetas");
        parametros.put("32623-1^MPV^LN", "vpm");
        parametros.put("32207-3^PDW^LN", "pdw");
        parametros.put("11003^PCT^99MRC", "pct");
        // The histogram and scattergram codes carry image payloads, so their fields receive a
        // re-encoded Base64 string rather than a number.
        parametros.put("12003^WBC Histogram. BMP^99MRC", "maxcell500dvet_histograma_wbc");
        parametros.put("12053^RBC Histogram. BMP^99MRC", "maxcell500dvet_histograma_rbc");
        parametros.put("12103^PLT Histogram. BMP^99MRC", "maxcell500dvet_histograma_plt");
        parametros.put("12153^WBC DIFF Scattergram. HS-MS BMP^99MRC", "maxcell500dvet_diffscattergram_hs_ms");
        parametros.put("12151^WBC DIFF Scattergram. LS-MS BMP^99MRC", "maxcell500dvet_diffscattergram_ls_ms");
        parametros.put("12154^BASO Scattergram. LS-MS BMP^99MRC", "maxcell500dvet_diffscattergram_s0_s90");

        // Warning codes arrive as ordinary OBX segments; retornaAlerta recognizes them later by
        // their label, not by their ID.
        warning.put("13101^Leucocytosis^99MRC", "Leucocytosis");
        warning.put("13102^Leucopenia^99MRC", "Leucopenia");
        warning.put("13103^Neutrophilia^99MRC", "Neutrophilia");
        warning.put("13104^Neutropenia^99MRC", "Neutropenia");
        warning.put("13110^Neutrophilia^99MRC", "Neutrophilia");
        warning.put("13111^Neutropenia^99MRC", "Neutropenia");
        warning.put("13105^Lymphocytosis^99MRC", "Lymphocytosis");
        warning.put("13106^Lymphopenia^99MRC", "Lymphopenia");
        warning.put("13107^Monocytosis^99MRC", "Monocytosis");
        warning.put("13108^Eosinophilia^99MRC", "Eosinophilia");
        warning.put("13109^Basophilia^99MRC", "Basophilia");
        warning.put("13113^Increased Mid Cells^99MRC", "Increased Mid Cells");
        warning.put("13112^Decreased Mid Cells^99MRC", "Decreased Mid Cells");
        warning.put("13001^Background/Aspiration Abn.^99MRC", "Background/Aspiration Abn");
        warning.put("13005^Abnormal WBC Channel^99MRC", "Abnormal WBC Channel");
        warning.put("13006^Abnormal DIFF Channel^99MRC", "Abnormal DIFF Channel");
        warning.put("13202^RBC Clump?^99MRC", "RBC Clump?");
        warning.put("13203^Iron Deficiency?^99MRC", "Iron Deficiency?");
        warning.put("13205^Abnormal RBC Channel^99MRC", "Abnormal RBC Channel");
        warning.put("13206^Abnormal HGB Channel^99MRC", "Abnormal HBG Channel");   
        warning.put("13701^CRP Increased^99MRC", "CRP Increased");
        warning.put("13702^HS-CRP Increased^99MRC", "HS-CRP Increased");
        warning.put("13601^Abnormal CRP Channel^99MRC", "Abnormal CRP Channel");   
        warning.put("34525-6^rstRBC^LN", "rstRBC");
        warning.put("17790-7^WBC Left Shift?^LN", "WBC Left Shift");
        warning.put("34165-1^ImmGranulocytes?^LN", "IMM Granulocytes");
        warning.put("15192-8^Atypical Lymphs?^LN", "Atypical Lymphs");
        warning.put("13002^WBC Abnormal^99MRC", "WBC Abnormal");
        warning.put("13003^WBC Abnormal scattergram^99MRC", "WBC Abnormal scattergram");
        warning.put("13004^WBC Abnormal histogram^99MRC", "WBC Abnormal histogram");
        warning.put("15150-6^Anisocytosis^LN", "Anisocytosis");
        warning.put("15198-5^Macrocytes^LN", "Macrocytes");
        warning.put("15199-3^Microcytes^LN", "Mycrocytes");
        warning.put("15180-3^Hypochromia^LN", "Hypochromia");
        warning.put("13301^Erythrocytosis^99MRC", "Erythrocytosis");
        warning.put("13302^Anemia^99MRC", "Anemia");
        warning.put("10379-6^RBC Dual Pop^LN", "RBC Dual Pop");
        warning.put("13201^RBC Abnormal distribution^99MRC", "RBC Abnormal distribution");
        warning.put("13204^HGB Interfere^99MRC", "HGB Interfere");
        warning.put("13501^Thrombocytosis^99MRC", "Thrombocytosis");
        warning.put("13502^Thrombopenia^99MRC", "Thrombopenia");
        warning.put("13401^PLT Abnormal Distribution^99MRC", "PLT Abnormal Distribution");
        warning.put("7796-6^Platelet Clump?^LN", "Platelet Clump?");  
        
        // The warning entries are merged in after the result codes, so a warning with the same key
        // as a result code would replace it.
        parametros.putAll(warning); 

    }

    @Override
    protected String getPacienteDataNascimento(String filial, String requisicao) {
        // The date is looked up from branch and requisition; when no birth date is found, an empty
        // string is returned and the PID birth field is left blank.
        Date nasc = BDUtil.getDataNacimentoPaciente(filial, requisicao);
        if (Funcoes.objectIsNull(nasc)) {
            return "";
        }
        // Gives eight date digits followed by six zeros for a zero time of day, 14 characters in
        // total.
        return Funcoes.formataData("yyyyMMdd", nasc) + "000000";
    }

    @Override
    protected void messageOruR01Recebida(MessageOruR01 oruR01) {
        // The acknowledgement starts as accepted. The early exits below for an unknown tube,
        // interface or exam send it unchanged, and only the catch turns it into a rejection.
        MessageAckR01 ackR01 = new MessageAckR01();
        // Echoes the application acknowledgement type requested in the received header.
        ackR01.getMsh().setApplicationAckType(oruR01.getMsh().getApplicationAckType());
        ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
        ackR01.getMsa().setTextMessage("Mensagem aceita");
        ackR01.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);

        // Both statements are handed to atualizarDadosExame for every exam and are closed in
        // finally on every path, including the early returns.
        Statement st = Conexao.getStatement(), st2 = Conexao.getStatement();
        try {

            // Expected tube ID length. With 2 branch, 8 requisition and 2 tube digits, for
            // example, only a 12-digit numeric ID is accepted.
            int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial()
                    + ParametrosGerais.getDigitosTuboRequisicao()
                    + ParametrosGerais.getDigitosTuboTubo();
            // The tube ID is read from the OBR filler order number of the result.
            String tuboId = oruR01.getObr().getFilterOrderNumber();
            // A null, wrong-length or non-numeric ID only raises an exception event; nothing is
            // stored.
            if (tuboId == null || tuboId.length() != digitosCodigoTubo || !Funcoes.isNumeric(tuboId)) {
                fireExcecaoEncontrada(String.format("Requisi\u00e7\u00e3o fora do padr\u00e3o do evtevex (%s) ou n\u00e3o interfaceada", tuboId));
                enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
                return;
            }
            // Slicing with 2/8/2 digits: the first 2 characters form the branch. The remainder is
            // 10 characters, whose last 2 form the tube code and whose first 8 form the
            // requisition. The tube code must be cut before reqCodigo is truncated.
            String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
            String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
            String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
            reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
            // The Test Mode OBX holds the test profile the device ran. Its value is used as the
            // alternative exam code to resolve the interface and the exam; without it the message
            // is not processed.
            evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx obx = buscaObxPeloObservationID(oruR01.getObxList(), "02003^Test Mode^99MRC");
            if (obx == null) {
                fireExcecaoEncontrada("Log fora do padrão");
                enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
                return;
            }
            String emiAlternativo = obx.getObservationValue();

            // An empty interface code means this tube and test profile have no configured
            // interface.
            String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);
            if (Funcoes.textoVazio(intCodigo)) {
                fireExcecaoEncontrada("N\u00E3o foi poss\u00EDvel encontrar a interface para a requisi\u00E7\u00E3o: "
                        + filCodigo + " " + reqCodigo + " " + recCodigo + " " + emiAlternativo);
                enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
                return;
            }

            // Acts as a guard: some exam must exist for the requisition under this interface
            // before anything is written.
            ExameMaterial exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, emiAlternativo);
            if (Funcoes.objectIsNull(exame)) {
                fireExcecaoEncontrada("Nenhum exame foi encontrado para a requisi\u00E7\u00E3o: "
                        + filCodigo + " " + reqCodigo + " " + recCodigo + " " + emiAlternativo);
                enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
                return;
            }

            // dados maps field name to value for all exams. flags collects the abnormal-flag texts
            // first, and the warning labels are appended afterwards.
            Map<String, Object> dados = new HashMap<String, Object>();
            List<String> flags = new ArrayList<String>();
            List<String> listaWarning = new ArrayList<String>();

            // Walks the known codes rather than the received segments, so OBX segments with
            // unknown IDs are ignored and absent codes are skipped. HashMap order is unspecified,
            // so the order of the flag texts can vary.
            for (Map.Entry<String, String> p : parametros.entrySet()) {
                String chave = p.getKey();
                obx = buscaObxPeloObservationID(oruR01.getObxList(), chave);
                if (obx == null)
                    continue;
                
                // Flag text is the name part of the key plus the flag; for 6690-2^WBC^LN it starts
                // with WBC - followed by the flag's text. Segments without a flag or flagged
                // NORMAL add nothing.
                if (obx != null && !Funcoes.objectIsNull(obx.getAbnormalFlag())
                        && !obx.getAbnormalFlag().equals(evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx.AbnormalFlag.NORMAL)) {
                        flags.add(tratarDescricao(chave) + " - " + obx.getAbnormalFlag().toString());
                }
                //quando for alerta
                String campo = parametros.get(chave);
                String resultado = obx.getObservationValue();
                // Runs for every matched segment whatever its value; only fields that are warning
                // labels are added to listaWarning.
                retornaAlerta(campo, listaWarning);                  
                // The strict length check needs data after the prefix, so a value equal to the
                // bare prefix falls through to the numeric branch. The prefix comparison ignores
                // case.
                if (resultado.length() > IMAGE_PNG_BASE64.length() && resultado.substring(0, IMAGE_PNG_BASE64.length()).equalsIgnoreCase(IMAGE_PNG_BASE64)) {
                    resultado = resultado.substring(IMAGE_PNG_BASE64.length());
                    resultado = convertImg(reqCodigo, resultado, "png"); 
                } else if (resultado.length() > IMAGE_BMP_BASE64.length() && resultado.substring(0, IMAGE_BMP_BASE64.length()).equalsIgnoreCase(IMAGE_BMP_BASE64)) {
                    resultado = resultado.substring(IMAGE_BMP_BASE64.length());
                    resultado = convertImg(reqCodigo, resultado, "bmp");                     
                } else {
                    // A numeric value such as 12.5 becomes 12,5; placeholders such as **,* pass
                    // unchanged.
                    resultado = resultado.replace('.', ',');
                }
                // For a warning the key is its label, so the warning's value is stored as well as
                // listed in the flags.
                dados.put(campo, resultado);
                

            }
            flags.addAll(listaWarning);
            // The same dados and flags are written to every exam that the requisition has under
            // this interface.
            List<BDExame> exames = BDUtil.getReqExamesMultGuia(filCodigo, intCodigo, reqCodigo, recCodigo);
            for (BDExame exa : exames) {
                atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exa.getExame(), exa.getMaterial(), intCodigo, dados, flags);
            }

            // The commit happens only after all exams are written; any exception before it leads
            // to the rollback in the catch.
            Conexao.arquivaSQL();
            fireAtualizarTabela();
        } catch (Exception e) {
            try {
                // A failed rollback is ignored so that the rejection acknowledgement is still
                // built and sent.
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

        // The early returns inside the try send the accepted acknowledgement themselves before
        // leaving; the success path and the catch path reach this line.
        enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
    }

    // Decodifica a imagem em Base64 e a recodifica passando por um arquivo temporário
    private String convertImg(String reqCodigo, String resultado, String extensaoArquivo) throws IOException {
        // Decodes the Base64 text and reads it as an image, writes it to a temporary file in the
        // given format, reads it back and converts it with ImagemUtils.imageToByte. The result is
        // then Base64-encoded again. An exception here propagates to messageOruR01Recebida, which
        // rolls back the whole message.
        Base64 b64 = new Base64();
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(b64.decode(resultado)));
        // The file name includes the requisition code and the current milliseconds.
        File img = File.createTempFile("maxcel500d_" + reqCodigo + "_" + new Date().getTime(), "." + extensaoArquivo);
        ImageIO.write(image, extensaoArquivo, img);
        BufferedImage imgNew = ImageIO.read(img);
        resultado = b64.encodeAsString(ImagemUtils.imageToByte(imgNew));
        img.delete();
        return resultado;
    }

    /**
     * Matches by label through containsValue, which scans the whole warning map; each call for a
     * warning field adds its label once.
     */
    private void retornaAlerta(String campo, List<String> listaWarning) {
        if (warning.containsValue(campo)) {
            listaWarning.add(campo);
        }
    }

    /**
     * 6690-2^WBC^LN gives WBC; a key without ^ is returned unchanged.
     */
    private String tratarDescricao(String p) {
        String[] partes = p.split("\\^");
        return (partes != null && partes.length > 1) ? partes[1] : p;
    }

    /**
     * Returns the first segment whose observation ID equals the given one exactly, or null when
     * none matches.
     */
    private evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx buscaObxPeloObservationID(
            List<evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx> listObx, String observationID) {
        evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx ob = null;

        for (evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx obx : listObx) {
            if (obx.getObservationId().equals(observationID)) {
                ob = obx;
                break;
            }
        }

        return ob;
    }

    @Override
    protected void messageOrmO01Recebida(MessageOrmO01 ormO01) {
        // The query's control ID is reused for the reply and as a key in examesEnviadosPorMid.
        String messageId = ormO01.getMsh().getMessageControlId();
        MessageOrrO02 orrO02 = new MessageOrrO02();

        try {
            String tuboId = ormO01.getOrc().getFilterOrderNumber();
            int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial()
                    + ParametrosGerais.getDigitosTuboRequisicao()
                    + ParametrosGerais.getDigitosTuboTubo();
            // Besides length and digits, this rejects an ID that is blank or the literal text
            // null; the reply is a rejected order response with nothing else filled.
            if (Funcoes.objectIsNull(tuboId) || tuboId.trim().isEmpty() || tuboId.equals("null")
                    || !Funcoes.isNumeric(tuboId) || tuboId.length() != digitosCodigoTubo) {
                orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
                enviaMensagem(messageId, orrO02);
                return;
            }

            String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
            String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
            String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
            reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

            // The tabs are searched in order: not sent, pending, then ready. aba follows the tab
            // where the row was found, so the column indexes below match that row.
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
                return;
            }

            // Columns are read by header text; the exam column holds exam names separated by
            // spaces.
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
            // split with limit 0 drops trailing empty strings. Every exam gets the row's material
            // code, and a non-numeric code throws into the outer catch, which sends no reply.
            for (String exame : exames.split(" ", 0)) {
                examesDaRequisicao.add(new ExameMaterial(exame, new Integer(mcoCodigo)));
            }

            Date dataColeta = null;
            List<ExameMaterial> examesParaEnviar = new ArrayList<ExameMaterial>();
            for (ExameMaterial exame : examesDaRequisicao) {
                if (dataColeta == null) {
                    dataColeta = BDUtil.getExmColeta(filCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial());
                }

                // A separate statement is opened and closed for each exam's situation lookup.
                Statement stSituacao = Conexao.getStatement();
                int situacao;
                try {
                    situacao = getExameSituacao(stSituacao, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
                } finally {
                    Conexao.fecharStatement(stSituacao);
                }
                // For a split exam, all children are sent when the parent's situation is 0 or 1;
                // otherwise only children whose own situation is 3 are sent. A plain exam is sent
                // when its situation is 3, 0 or 1.
                if (BDUtil.isExameDesmembrado(filCodigo, intCodigo, exame.getString(), mcoCodigo)) {
                    List<ExameMaterial> examesFilhos = Arrays.asList(BDUtil.getExamesFilhos(filCodigo, intCodigo, exame.getString(), mcoCodigo));
                    if (situacao == 0 || situacao == 1) {
                        examesParaEnviar.addAll(examesFilhos);
                    } else {
                        for (ExameMaterial exameFilho : examesFilhos) {
                            int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(),
                                    recCodigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
                            if (sitFilho == 3) {
                                examesParaEnviar.add(exameFilho);
                            }
                        }
                    }
                } else if (situacao == 3
                        || situacao == 0
                        || situacao == 1) {
                    examesParaEnviar.add(exame);
                }
            }

            // The set removes repeated alternative codes; exams with no code or a blank code are
            // left out.
            Set<String> tests = new HashSet<String>();
            for (ExameMaterial exameParaEnviar : examesParaEnviar) {
                String test = BDUtil.getExmCodigoAlternativo(filCodigo, exameParaEnviar.getNomeExame(), mcoCodigo, intCodigo);
                if (test != null && !test.trim().isEmpty()) {
                    tests.add(test);
                }
            }

            // When no test code remains, a rejection is sent and the tube is reported with no exam
            // sent.
            if (tests.isEmpty()) {
                orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
                enviaMensagem(messageId, orrO02);
                fireExcecaoEncontrada(tuboId + " - Nenhum exame enviado.");
                return;
            }

            // The request is recorded under both tube ID and message ID before sending; the tube
            // entry is used and removed after the reply, and the message ID entry stays.
            InfoExameRequisicao exame = new InfoExameRequisicao(filCodigo, reqCodigo, mcoCodigo, recCodigo, pacNome, pacIdade, pacSexo, data, hora, exames);
            examesEnviadosPorSid.put(tuboId, exame);
            examesEnviadosPorMid.put(messageId, exame);

            // Accents are removed and the name is cut to at most 30 characters.
            pacNome = StringUtil.removerAcentos(pacNome);
            if (!Funcoes.textoVazio(pacNome) && pacNome.length() > 30) {
                pacNome = pacNome.substring(0, 30);
            }

            StringBuilder pacIdentifier = new StringBuilder();
            // The patient identifier is branch plus requisition code followed by four component
            // separators.
            pacIdentifier.append(filCodigo).append(reqCodigo).append("^^^^");

            Date dataHoraRequisicao = new Date();

            orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
            orrO02.getPid().setId(1);
            // The leading ^ puts the name in the second component of the name field.
            orrO02.getPid().setPatientName("^" + pacNome);
            orrO02.getPid().setSex(pacSexo);
            orrO02.getPid().setDataOfBirth(pacNasc);
            orrO02.getPid().setPatientIdentifierList(pacIdentifier.toString());
            // ORC and OBR echo the order number from the query.
            orrO02.getOrc().setOrderControl("AF");
            orrO02.getOrc().setFilterOrderNumber(ormO01.getOrc().getFilterOrderNumber());
            orrO02.getOrc().setOrderStatus("IP");
            orrO02.getObr().setFilterOrderNumber(ormO01.getOrc().getFilterOrderNumber());
            orrO02.getObr().setRequestDateTime(dataHoraRequisicao);
            orrO02.getObr().setCollectorIdentifier("MA");
            orrO02.getObr().setSpecimenReceiveDateTime(dataHoraRequisicao);
            orrO02.getObr().setDiagnosticServSect("HM");

            // The fixed segments carry take mode A and blood mode W with IDs 1 and 2. Each test
            // code gets ID 3, and the reference group General gets ID 4.
            MessageSegmentObx obx = new MessageSegmentObx();
            obx.setId(1);
            obx.setValueType(evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx.ValueType.IS);
            obx.setObservationId("02001^Take Mode^99MRC");
            obx.setObservationValue("A");
            obx.setObserveResultStatus("F");
            orrO02.addObx(obx);
            obx = new MessageSegmentObx();
            obx.setId(2);
            obx.setValueType(evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx.ValueType.IS);
            obx.setObservationId("02002^Blood Mode^99MRC");
            obx.setObservationValue("W");
            obx.setObserveResultStatus("F");
            orrO02.addObx(obx);
            // One Test Mode segment is added per distinct code, in the set's unspecified order.
            for (Iterator<String> it = tests.iterator(); it.hasNext();) {
                String alternativo = it.next();
                obx = new MessageSegmentObx();
                obx.setId(3);
                obx.setValueType(evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx.ValueType.IS);
                obx.setObservationId("02003^Test Mode^99MRC");
                obx.setObservationValue(alternativo);
                obx.setObserveResultStatus("F");
                orrO02.addObx(obx);
            }
            obx = new MessageSegmentObx();
            obx.setId(4);
            obx.setValueType(evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx.ValueType.IS);
            obx.setObservationId("03001^Ref Group^99MRC");
            obx.setObservationValue("General");
            obx.setObserveResultStatus("F");
            orrO02.addObx(obx);
            // enviaMensagem catches its own IOException, so the situation changes to pending even
            // when the write fails.
            enviaMensagem(messageId, orrO02);
            alteraSituacaoParaPendentes(examesEnviadosPorSid.get(tuboId));
            examesEnviadosPorSid.remove(tuboId);
        } catch (Exception ex) {
            // Errors are only logged; unless a reply was already sent, the device gets none.
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
        }
    }

    @Override
    protected void enviaMensagem(String id, Message mensagem) {
        try {
            // Every outgoing message has its header encoding characters, sender, time, processing
            // ID, version and character set overwritten here.
            mensagem.getMsh().setEncodingCharacters(new EncodingCharacters('^', '~', '\\', '&'));
            mensagem.getMsh().setSendingApplication("DH56");
            mensagem.getMsh().setSendingFacility("Dymind");
            mensagem.getMsh().setDateTime(new Date());
            mensagem.getMsh().setProcessingId("P");
            mensagem.getMsh().setVersionId("2.3.1");
            mensagem.getMsh().setCharacterSet("UNICODE");
            mensagem.setId(id);
            // Stores the message and increments the attempt counter kept by the base class before
            // writing.
            ultimaMensagemEnviada = mensagem;
            tentativasEnvio++;
            // The text is built with this listener's field separator.
            this.getPortaCOM().write(messageParser.messageToText(mensagem,this.fieldSeparator));
        } catch (IOException e) {
            ErrorLogger.mostraMensagem(null, "Falha na comunica\u00E7\u00E3o com o equipamento.",e.getStackTrace());
        }
    }

    @Override
    public String parse(String text) {
        try {
            // Returns null on success and an error text when parsing fails; errors inside the
            // handlers are caught there and do not reach this method.
            mensagemRecebida(messageParser.textToMessage(text));
        } catch (ParseException e) {
            e.printStackTrace();
            return "Erro ao efetuar o parse da mensagem";
        }
        return null;
    }  

    @Override
    public void teste() {
        // Asks for a tube ID with a prefilled default; option 0 simulates a query and any other
        // choice simulates a result.
        String tubo = Funcoes.showDigitacao(null, "Aten\u00E7\u00E3o", "Informe a requisi\u00E7\u00E3o", "010051554301");
        if (!tubo.trim().isEmpty()) {
            if (Funcoes.showPerguntaOpcoes(null, "Informe o tipo de Opera\u00E7\u00E3o",
                    new String[]{"Query", "Resultado"}) == 0) {
                query(tubo);
            } else {
                resultado(tubo);
            }
        }
    }

    private void query(String tubo) {
        StringBuilder buffer = new StringBuilder();
        // [SB], [CR] and [EB] are markers that TestesInterface.arruma processes before the text is
        // parsed as if received.
        buffer.append("[SB]MSH|^~\\&|DF5x|Dymind|||20200319160223||ORM^O01|20200319_160223_292|P|2.3.1||||||UNICODE").append("[CR]");
        buffer.append("ORC|RF||").append(tubo).append("||IP").append("[CR]");
        buffer.append("[EB][CR]");
        parse(TestesInterface.arruma(buffer.toString()));
    }

    public void resultado(String tubo) {
        StringBuilder buffer = new StringBuilder();
   
        
        // A simulated result whose OBR field 3 holds the tube ID, so messageOruR01Recebida reads
        // it as the filler order number.
        buffer.append("[SB]MSH|^~\\&|DF5x-VET|Dymind|||20241206110112||ORU^R01|20241206_110002_169|P|2.3.1||||||UNICODE[CR]");        
        buffer.append("PID|1|||||||||C\u00c3\u00A3o[CR]");
        buffer.append("PV1|1[CR]");
        buffer.append("OBR|1||"+tubo+"|01001^Automated[SP]Count^99MRC||20241206105800|20241206110002|||||||20241206105800||||||||||HM||||||||admin[CR]");
        // These IDs use [SP] markers where the code tables have spaces; the Test Mode segment must
        // match its key for the result path to continue.
        buffer.append("OBX|1|IS|02001^Take[SP]Mode^99MRC||O||||||F[CR]");
        buffer.append("OBX|2|IS|02002^Blood[SP]Mode^99MRC||W||||||F[CR]");
        buffer.append("OBX|3|IS|02003^Test[SP]Mode^99MRC||CBC+DIFF||||||F[CR]");
        buffer.append("OBX|4|NM|30525-0^Age^LN|||hr|||||F[CR]");
        buffer.append("OBX|5|IS|09001^Remark^99MRC||||||||F[CR]");
        buffer.append("OBX|6|IS|03001^Ref[SP]Group^99MRC||C\u00c3\u00A3o||||||F[CR]");
        // Values use commas and asterisk placeholders, so the dot replacement leaves them
        // unchanged; flags such as L~A feed the abnormal-flag texts.
        buffer.append("OBX|7|NM|6690-2^WBC^LN||0,01|10*9/L|6,00-17,00|L~A|||F[CR]");
        buffer.append("OBX|8|NM|770-8^NEU%^LN||**,*|%|60,0-77,0|~A|||F[CR]");
        buffer.append("OBX|9|NM|736-9^LYM%^LN||**,*|%|12,0-30,0|~A|||F[CR]");
        buffer.append("OBX|10|NM|5905-5^MON%^LN||**,*|%|0,0-10,0|~A|||F[CR]");
        buffer.append("OBX|11|NM|713-8^EOS%^LN||**,*|%|0,0-10,0|~A|||F[CR]");
        buffer.append("OBX|12|NM|706-2^BAS%^LN||**,*|%|0,0-1,0|~A|||F[CR]");
        buffer.append("OBX|13|NM|751-8^NEU#^LN||***,**|10*9/L|3,00-11,50|~A|||F[CR]");
        buffer.append("OBX|14|NM|731-0^LYM#^LN||***,**|10*9/L|1,00-4,80|~A|||F[CR]");
        buffer.append("OBX|15|NM|742-7^MON#^LN||***,**|10*9/L|0,00-1,35|~A|||F[CR]");
        buffer.append("OBX|16|NM|711-2^EOS#^LN||***,**|10*9/L|0,00-1,25|~A|||F[CR]");
        buffer.append("OBX|17|NM|704-7^BAS#^LN||***,**|10*9/L|0,00-0,14|~A|||F[CR]");
        buffer.append("OBX|18|NM|789-8^RBC^LN||0,00|10*12/L|5,50-8,00|L~A|||F[CR]");
        buffer.append("OBX|19|NM|718-7^HGB^LN||0,0|g/dL|12,0-18,0|L~A|||F[CR]");
        buffer.append("OBX|20|NM|4544-3^HCT^LN||0,0|%|37,0-55,0|L~A|||F[CR]");
        buffer.append("OBX|21|NM|787-2^MCV^LN||***,*|fL|60,0-77,0|~A|||F[CR]");
        buffer.append("OBX|22|NM|785-6^MCH^LN||***,*|pg|19,0-24,0|~A|||F[CR]");
        buffer.append("OBX|23|NM|786-4^MCHC^LN||***,*|g/dL|30,0-36,0|~A|||F[CR]");
        buffer.append("OBX|24|NM|788-0^RDW-CV^LN||**,*|%|11,0-16,0|~A|||F[CR]");
        buffer.append("OBX|25|NM|21000-5^RDW-SD^LN||***,*|fL|33,2-46,3|~A|||F[CR]");
        buffer.append("OBX|26|NM|777-3^PLT^LN||0|10*9/L|200-500|L~A|||F[CR]");
        buffer.append("OBX|27|NM|32623-1^MPV^LN||**,*|fL|7,0-12,0|~A|||F[CR]");
        buffer.append("OBX|28|NM|32207-3^PDW^LN||**,*|fL|12,0-17,5|~A|||F[CR]");
        buffer.append("OBX|29|NM|11003^PCT^99MRC||,***|%|0,090-0,580|~A|||F[CR]");

        buffer.append("[EB][CR]");
        parse(TestesInterface.arruma(buffer.toString()));
    }
}
