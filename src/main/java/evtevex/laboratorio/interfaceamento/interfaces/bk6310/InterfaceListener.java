/*
 * Exchanges HL7 messages over a serial port with an analyzer that reports blood counts, as a
 * subclass of InterfaceHl7Listener. dataChanged takes one framed message from the port buffer,
 * removes stray control characters and hands it to the inherited parse. parse dispatches order
 * queries to messageOrmO01Recebida and results to messageOruR01Recebida. The order path finds the
 * tube in the equipment tabs, picks the exams to run and answers with an ORR^O02 that lists their
 * alternate test codes. The result path maps each OBX observation ID through parametros to a
 * result field, re-encodes image payloads and writes the values to every exam of the requisição
 * before acknowledging.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bk6310;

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

public class InterfaceListener extends InterfaceHl7Listener {

    /**
     * Case-insensitive prefix, 18 characters long, that marks an OBX value as a Base64 image. The
     * prefix is cut off and the rest goes through convertImg; a failure there reaches the outer
     * catch of the ORU handler.
     */
    private static final String IMAGE_BMP_BASE64 = "^Image^BMP^Base64^";
    /**
     * Second image prefix, 33 characters long. It is tested before the BMP prefix, and a
     * conversion failure only skips that one field.
     */
    private static final String IMAGE_BINARY_BASE64="^Application^Octet-stream^Base64^";
    /**
     * Maps the exact OBX-3 text (code^name^coding system) to a result field name. The constructor
     * also copies every warning entry into it, so its key set is the full list of observations
     * that the ORU loop looks for.
     */
    private HashMap<String, String> parametros = new HashMap<String, String>();
    /**
     * Observations whose field name also goes into the flag list through retornaAlerta. Only the
     * values are checked there, so each value must match the field name used in parametros.
     */
    private Map<String, String> warning = new HashMap<>();

    
    /**
     * Keys must match OBX-3 character for character, including the '*' prefixes and the '. BMP'
     * text, because buscaObxPeloObservationID compares with equals. An observation ID with no key
     * here is ignored when results arrive.
     */
    public InterfaceListener() {
        super("");

        // Código de observação do equipamento -> campo do resultado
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
        parametros.put("786-4^MCHC^LN", "mchc");
        parametros.put("785-6^MCH^LN", "hcm");
        parametros.put("787-2^MCV^LN", "vcm");
        parametros.put("788-0^RDW-CV^LN", "rdw_cv");
        parametros.put("21000-5^RDW-SD^LN", "rdw_sd");
        parametros.put("4544-3^HCT^LN", "hct");
        parametros.put("777-3^PLT^LN", "plaquetas");
        parametros.put("32623-1^MPV^LN", "vpm");
        parametros.put("32207-3^PDW^LN", "pdw");
        parametros.put("10002^PCT^99MRC", "pct");
        parametros.put("10013^PLCC^99MRC", "plaquetas_lcc");
        parametros.put("10014^PLCR^99MRC", "plaquetas_lcr");
        parametros.put("13046-8^*ALY%^LN", "linfocitos_atipicos_percentual");
        parametros.put("26477-0^*ALY#^LN", "linfocitos_atipicos_contagem");
        parametros.put("10001^*LIC%^99MRC", "bastonados_percentual");
        parametros.put("10000^*LIC#^99MRC", "bastonados_contagem");
        // These four fields receive re-encoded Base64 image data, not numbers, when the value
        // carries one of the image prefixes.
        parametros.put("15008^WBC Histogram. BMP^99MRC", "celldyn_histograma_wb1");
        parametros.put("15056^RBC Histogram. BMP^99MRC", "celldyn_histograma_rbc");
        parametros.put("15116^PLT Histogram. BMP^99MRC", "celldyn_histograma_plt");
        parametros.put("15200^WBC DIFF Scattergram. BMP^99MRC", "celldyn_histograma_wb2");
        
        // Each key maps to the same name that retornaAlerta looks for among the values, so a
        // received Anemia OBX stores its value under "Anemia" and also adds "Anemia" to the flags.
        warning.put("15180-3^Hypochromia^LN", "Hypochromia");
        warning.put("12014^Anemia^99MRC", "Anemia");
        
        // Done last so that the warning observations are also looked up and stored in dados like
        // any other result.
        parametros.putAll(warning);

    }

    /**
     * Returns an empty string when BDUtil finds no birth date. Otherwise it returns the date as
     * yyyyMMdd followed by six zeros: a 14-character yyyyMMddHHmmss value at midnight, the form
     * the ORR PID segment carries.
     */
    @Override
    protected String getPacienteDataNascimento(String filial, String requisicao) {
        Date nasc = BDUtil.getDataNacimentoPaciente(filial, requisicao);
        if (nasc == null) {
            return "";
        }
        return Funcoes.formataData("yyyyMMdd", nasc) + "000000";
    }

    /**
     * Fills the common MSH fields of any outgoing message and writes its text to the port, using
     * the inherited parser and field separator. The ORU handler and the ORM handler both reply
     * through here.
     */
    @Override
    protected void enviaMensagem(String id, Message mensagem) {
        try {
            // Component, repetition, escape and subcomponent separators, in the standard HL7 MSH-2
            // order.
            mensagem.getMsh().setEncodingCharacters(new EncodingCharacters('^', '~', '\\', '&'));
            mensagem.getMsh().setSendingApplication("Mindray");
            mensagem.getMsh().setSendingFacility(modelo);
            mensagem.getMsh().setDateTime(new Date());
            mensagem.getMsh().setProcessingId("P");
            mensagem.getMsh().setVersionId("2.3.1");
            mensagem.getMsh().setCharacterSet("UNICODE");
            mensagem.setId(id);
            // The last message and the attempt counter are updated before the write. If the write
            // throws, they still show this message as sent once more.
            ultimaMensagemEnviada = mensagem;
            tentativasEnvio++;
            getPortaCOM().write(this.messageParser.messageToText(mensagem, fieldSeparator));
        } catch (IOException e) {
            // The IOException is only shown and logged. The caller is not told, so the handlers go
            // on as if the reply had gone out.
            ErrorLogger.mostraMensagem(null, "Falha na comunicação com o equipamento.", e.getStackTrace());
        }
    }

    /**
     * Builds an ACK first, then tries to store the results. Any exception in the storage path
     * turns the ACK into a rejection. The ACK is still sent in every case, after the statements
     * are closed.
     */
    @Override
    protected void messageOruR01Recebida(MessageOruR01 oruR01) {
       

        // The ACK starts as accepted. Only the catch below changes it to rejected, so the
        // early-exit branches reply with acceptance.
        MessageAckR01 ackR01 = new MessageAckR01();
        ackR01.getMsh().setApplicationAckType(oruR01.getMsh().getApplicationAckType());
        ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
        ackR01.getMsa().setTextMessage("Mensagem aceita");
        ackR01.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);

        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        try {
            // Total length a tube code must have. With, say, 2 filial digits, 8 requisição digits
            // and 2 tube digits, only a 12-character code is accepted.
            int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
            String tuboId = oruR01.getPid().getPatientIdentifierList();
            // The identifier may carry components. Only the first component, before the first '^',
            // is taken as the tube code.
            if(tuboId.contains("^")){
                tuboId = oruR01.getPid().getPatientIdentifierList().split("\\^")[0];
            }
            
            // The code must be all digits and exactly the configured length. Under the 2+8+2
            // example, an 11-digit code or "01A015697901" falls into this empty branch.
            if (tuboId == null || tuboId.length() != digitosCodigoTubo || !Funcoes.isNumeric(tuboId)) {
                // Código de tubo inválido: apenas responde com o ACK
            } else {
                // The code is cut into three parts: filial, requisição and the trailing tube part.
                // With 2+8+2, "010015697901" gives filCodigo "01", reqCodigo "00156979" and
                // recCodigo "01".
                String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
                String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial()); //RECEBIMENTO + REQUISIÇÃO
                String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
                reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

                // The Test Mode observation value is passed as the alternate exam code, both when
                // looking up the interface and when looking up the exam.
                MessageSegmentObx obx = buscaObxPeloObservationID(oruR01.getObxList(), "08003^Test Mode^99MRC");
                String emiAlternativo = obx.getObservationValue();
                String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);

                // Não foi encontrado uma interface para a requisição - apenas o ACK é enviado
                if (Funcoes.textoVazio(intCodigo)) {
                    fireExcecaoEncontrada("Não foi possível encontrar a interface para a requisição: " + filCodigo + " " + reqCodigo + " " + recCodigo + " " + emiAlternativo);
                } else {
                    // Buscar o exame
                    ExameMaterial exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, emiAlternativo);
                    if (exame != null) {
                        // dados collects field name to value for this result. flags collects
                        // abnormal-flag texts, and listaWarning collects the names of warning
                        // observations that are present.
                        Map<String, Object> dados = new HashMap<String, Object>();
                        List<String> flags = new ArrayList<String>();
                        List<String> listaWarning = new ArrayList<String>();
                        // Walks the expected observations, not the received ones, so OBX segments
                        // with unknown IDs are ignored. HashMap order is unspecified, so the order
                        // of the flags is too.
                        for (String p : parametros.keySet()) {
                            obx = buscaObxPeloObservationID(oruR01.getObxList(), p);
                            if (obx == null) {
                                continue;
                            }
                            //Flags
                            if (obx.getAbnormalFlag() != null && !obx.getAbnormalFlag().equals(MessageSegmentObx.AbnormalFlag.NORMAL)) {
                                // The flag text is the short name from tratarDescricao, then " -
                                // ", then the flag's toString. A null flag or a NORMAL flag adds
                                // nothing.
                                flags.add(tratarDescricao(p) + " - " + obx.getAbnormalFlag().toString());
                            }
                            String campo = parametros.get(p);
                            String resultado = obx.getObservationValue();
                            // This is called before any conversion. It looks only at the field
                            // name, so it does not matter what value the warning observation
                            // carries.
                            retornaAlerta(campo, resultado, listaWarning);
                            // Verifica se o resultado é uma imagem
                            if (resultado.length() > IMAGE_BINARY_BASE64.length() && resultado.substring(0, IMAGE_BINARY_BASE64.length()).equalsIgnoreCase(IMAGE_BINARY_BASE64)) {
                                // The strict length test means a value that is only the prefix is
                                // not treated as an image. It then falls through to the
                                // decimal-comma branch.
                                resultado = resultado.substring(IMAGE_BINARY_BASE64.length());
                                try {
                                    resultado = convertImg(reqCodigo, resultado, p);
                                } catch (IllegalArgumentException e) {
                                    // An image that cannot be converted is left out of dados. The
                                    // other results of the message are still stored.
                                    continue;
                                }
                            }else if (resultado.length() > IMAGE_BMP_BASE64.length() && resultado.substring(0, IMAGE_BMP_BASE64.length()).equalsIgnoreCase(IMAGE_BMP_BASE64)) {
                                resultado = resultado.substring(IMAGE_BMP_BASE64.length());
                                resultado = convertImg(reqCodigo, resultado, p);
                            } else {
                                // Numeric results use a decimal comma, so "7.07" becomes "7,07". A
                                // value without a dot, such as "T", is stored unchanged.
                                resultado = resultado.replace('.', ',');
                            }

                            // Only observations that were present get an entry. A field whose OBX
                            // was absent keeps whatever atualizarDadosExame does with missing
                            // keys.
                            dados.put(campo, resultado);
                        }

                        // Warnings are added after all the abnormal-value flags, so they appear at
                        // the end of the list.
                        flags.addAll(listaWarning);

                        // adiciona as flags de anormalidades e envia para todos os exames.
                        List<BDExame> exames = BDUtil.getReqExamesMultGuia(filCodigo, intCodigo, reqCodigo, recCodigo);
                        for (BDExame exa : exames) {
                            // Both statements are reused for every exam. They are closed once, in
                            // the finally block below.
                            atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exa.getExame(), exa.getMaterial(), intCodigo, dados, flags);
                        }
                        // This is reached only after every exam was updated without an exception.
                        // If any update throws, the catch calls Conexao.anulaSQL instead.
                        Conexao.arquivaSQL();

                        // Runs only after a successful store, so the table is not refreshed for
                        // ignored or failed results.
                        fireAtualizarTabela();
                    } else {
                        // Nenhum exame encontrado - apenas o ACK é enviado
                        fireExcecaoEncontrada("Nenhum exame foi encontrado para a requisição: " + filCodigo + " " + reqCodigo + " " + recCodigo + " " + emiAlternativo);
                    }
                }
            }
        } catch (Exception e) {
            // Any error from anulaSQL is swallowed, so the rejection below is still set and the
            // ACK is still sent.
            try {
                Conexao.anulaSQL();
            } catch (Exception ex) {
            }
            ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
            ackR01.getMsa().setTextMessage("Erro ao receber a mensagem");
            ackR01.getMsa().setErrorCondition(ErrorCondition.APPLICATION_INTERNAL_ERROR);
            // The exception text is shown to the user. The device only gets the generic rejection
            // text set above.
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
        } finally {
            // Runs before the ACK is sent, whether the store succeeded or not.
            Conexao.fecharStatement(st, st2);
        }
        // The ACK echoes the incoming message control ID. It goes out as accepted for an invalid
        // tube code, a missing interface or exam, and as rejected after an exception.
        enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
    }
        /**
         * Adds the field name, not its value, and only for fields that belong to warning. A
         * present Anemia observation adds "Anemia" whether its value is "T" or anything else.
         */
        private void retornaAlerta(String campo, String resultado, List<String> listaWarning){
        if(warning.containsValue(campo)){
            listaWarning.add(campo);
        }
    }
    
    /**
     * Returns the second '^' component as a short label: "6690-2^WBC^LN" gives "WBC". An ID
     * without '^' is returned whole.
     */
    private String tratarDescricao(String p) {
        String[] campo = p.split("\\^");
        return campo != null && campo.length > 1 ? campo[1] : p;
    }

    /**
     * Decodes the Base64 image, writes it to a temporary PNG file, reads it back, and re-encodes
     * the bytes from ImagemUtils.imageToByte as Base64. If ImageIO cannot read the format, read
     * returns null and the write throws; the ORU handler skips a binary histogram, and a BMP
     * sends it to its rejected ACK. The temporary file name starts with "audh5_" followed by the
     * requisição code.
     */
    private String convertImg(String reqCodigo, String resultado, String p) throws IOException {
        Base64 b64 = new Base64();
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(b64.decode(resultado)));
        ImageIO.getCacheDirectory();
        // createTempFile puts a random part between the prefix and ".png". Two images of the same
        // requisição, such as the four histograms of one result, therefore get separate files.
        File img = File.createTempFile("audh5_" + reqCodigo, ".png");
        ImageIO.write(image, "png", img);
        BufferedImage imgNew = ImageIO.read(img);
        resultado = b64.encodeAsString(ImagemUtils.imageToByte(imgNew));
        // Runs only on the success path. If write or read throws, the method exits before this
        // line.
        img.delete();
        return resultado;
    }

    /**
     * Linear scan that returns the first OBX whose ID equals the given text exactly,
     * case-sensitive, or null if there is none. When an ID repeats in a message, later segments
     * with the same ID are never seen.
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
     * Answers a query for one tube. It rejects bad or unknown tubes, works out which exams still
     * need to run, and replies with an ORR listing their alternate codes. After a successful reply
     * it moves the requisição to pending. An exception is only logged, and no ORR is sent in that
     * case.
     */
    @Override
    protected void messageOrmO01Recebida(MessageOrmO01 ormO01) {

        // The query's control ID is reused for the reply and kept as the key in
        // examesEnviadosPorMid.
        String messageId = ormO01.getMsh().getMessageControlId();
        MessageOrrO02 orrO02 = new MessageOrrO02();
        try {
            //*************************************************************************
            // Verificar o tubo
            //*************************************************************************
            String tuboId = ormO01.getOrc().getFilterOrderNumber();
            
            int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
            // Same length and digit rules as in the ORU handler. A rejected ORR carries only the
            // MSA code, with no PID, ORC or OBX.
            if (tuboId == null || tuboId.trim().isEmpty() || tuboId == "null" || !Funcoes.isNumeric(tuboId) || tuboId.length() != digitosCodigoTubo) {
                orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
                enviaMensagem(messageId, orrO02);
            } else {

                // Same filial, requisição and tube split as in the ORU handler. With 2+8+2,
                // "010015697901" gives "01", "00156979" and "01".
                String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
                String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial()); //RECEBIMENTO + REQUISIÇÃO
                String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
                reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

                //Tentar buscar a requisição nas abas do equipamento, na ordem 0, 1 e 2
                PanelAbaAbstrata aba;
                Object[] req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_NAOENVIADOS);
                // aba must always be the tab that the row came from, because the column positions
                // below are read from that tab's layout. It starts at tab 0 and is reassigned with
                // each fallback.
                aba = equipamento.getTab(0);
                if (req == null) {
                    req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);
                    aba = equipamento.getTab(1);
                }
                if (req == null) {
                    req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PRONTOS);
                    aba = equipamento.getTab(2);
                }

                // The tube is in none of the three tabs, so the query is rejected.
                if (req == null) {
                    orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
                    enviaMensagem(messageId, orrO02);
                } else {

                    // Columns are found by their header label on the matching tab. Each cell is
                    // cast to String, so these columns must hold text.
                    String exames = (String) req[aba.getColIndice("Exame")];
                    String mcoCodigo = (String) req[aba.getColIndice("Cód. Mat.")];
                    String intCodigo = (String) req[aba.getColIndice("Interface")];
                    String pacNome = (String) req[aba.getColIndice("Paciente")];
                    String pacIdade = (String) req[aba.getColIndice("Ide")];
                    String pacSexo = (String) req[aba.getColIndice("S")];
                    // The date and time recorded with the sent exams are the moment the query was
                    // handled, not values taken from the message.
                    String data = TempoUtil.getCurrentDateBr();
                    String hora = TempoUtil.getCurrentTime();
                    String pacNasc = getPacienteDataNascimento(filCodigo, reqCodigo);

                    List<ExameMaterial> examesDaRequisicao = new ArrayList<ExameMaterial>();
                    

                    // Exams are listed in one cell, separated by spaces. "HEMO PLAQ" gives two
                    // entries that share the same material code. A non-numeric material code makes
                    // new Integer throw, which ends in the catch with no reply.
                    for (String exame : exames.split(" ", 0)) {
                        examesDaRequisicao.add(new ExameMaterial(exame, new Integer(mcoCodigo)));
                    }

                    //*************************************************************************
                    // Preparando a lista de exames para enviar
                    //*************************************************************************

                    Date dataColeta = null;
                    List<ExameMaterial> examesParaEnviar = new ArrayList<ExameMaterial>();
                    for (ExameMaterial exame : examesDaRequisicao) {

                        // Carregar a data de coleta - primeiro exame da requisição como padrão
                        if (dataColeta == null) {
                            dataColeta = BDUtil.getExmColeta(filCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial());
                        }

                        // Each exam gets its own statement for the status lookup. The finally
                        // closes it even when getExameSituacao throws.
                        Statement stSituacao = Conexao.getStatement();
                        int situacao;
                        try {
                            situacao = getExameSituacao(stSituacao, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
                        } finally {
                            Conexao.fecharStatement(stSituacao);
                        }

                        // Verificar se o cadastro está marcado como desmembrado.
                        if (BDUtil.isExameDesmembrado(filCodigo, intCodigo, exame.getString(), mcoCodigo)) {

                            // The children come back as an array and are wrapped into a fixed-size
                            // list that is only read here.
                            List<ExameMaterial> examesFilhos = Arrays.asList(BDUtil.getExamesFilhos(filCodigo, intCodigo, exame.getString(), mcoCodigo));

                            // Situação 0 ou 1: todos os filhos são enviados
                            if (situacao == 0 || situacao == 1) {
                                // For a parent in status 0 or 1, all children are sent, whatever
                                // their own status.
                                examesParaEnviar.addAll(examesFilhos);
                            } else {

                                // caso contrário, enviar somente os filhos na situação 3
                                for (ExameMaterial exameFilho : examesFilhos) {
                                    // A child's status is looked up under the parent's name and
                                    // material together with the child's own, so the same child
                                    // can have a different status under another parent.
                                    int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());

                                    // Children in any status other than 3 are left out for a
                                    // parent outside 0 and 1.
                                    if (sitFilho == 3) {
                                        examesParaEnviar.add(exameFilho);
                                    }
                                }
                            }
                            // Não está desmembrado - consideramos o exame normalmente
                        } else if (situacao == 0 || situacao == 1 || situacao == 3) {
                            // An exam that is not split is sent in status 0, 1 or 3. In status 2,
                            // for example, it is not sent.
                            examesParaEnviar.add(exame);
                        }
                    }

                    //*************************************************************************
                    // Enviando a resposta
                    //*************************************************************************

                    //Pegar o código alternativo de cada exame
                    Set<String> tests = new HashSet<>();
                    for (ExameMaterial exameParaEnviar : examesParaEnviar) {
                        // The lookup uses the row's material code, not each exam's own. Null or
                        // blank codes are dropped. The set removes duplicates, so two exams with
                        // the code "CBC+DIFF" produce a single entry.
                        String test = BDUtil.getExmCodigoAlternativo(filCodigo, exameParaEnviar.getNomeExame(), mcoCodigo, intCodigo);
                        if (test != null && !test.trim().isEmpty()) {
                            tests.add(test);
                        }
                    }
                    
                    // Nothing is left to run, or no exam has an alternate code. The reply is a
                    // bare rejection and the tab shows a message.
                    if (tests.isEmpty()) {
                        // Não tem exames para enviar
                        orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
                        enviaMensagem(messageId, orrO02);
                        fireExcecaoEncontrada(tuboId + " - Nenhum exame enviado.");
                    } else {

                        //Marcar exame como enviado e aguardando retorno
                        InfoExameRequisicao exame = new InfoExameRequisicao(filCodigo, reqCodigo, mcoCodigo, recCodigo, pacNome, pacIdade, pacSexo, data, hora, exames);
                        // The requisição is stored under the tube code and under the message ID
                        // before sending. The tube entry is used and removed right after the send;
                        // the message ID entry stays.
                        examesEnviadosPorSid.put(tuboId, exame);
                        examesEnviadosPorMid.put(messageId, exame);

                        // Accents are removed before the name is cut to 30 characters. A
                        // 35-character name keeps its first 30.
                        pacNome = StringUtil.removerAcentos(pacNome);
                        if (!Funcoes.textoVazio(pacNome) && pacNome.length() > 30) {
                            pacNome = pacNome.substring(0, 30);
                        }


                        //PID|1||entrada||paciente_nome|||sexo
                        //ORC|AF|entrada||data_hora
                        StringBuilder pacIdentifier = new StringBuilder();
                        //filial+sequencia
                        pacIdentifier.append(filCodigo).append(reqCodigo).append("^^^^");

                        // The same moment is used for both the request time and the specimen
                        // receive time in OBR.
                        Date dataHoraRequisicao = new Date();

                        orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
                        orrO02.getPid().setId(1); //1
                        // The leading '^' leaves the first component of the name empty and puts
                        // the name in the second.
                        orrO02.getPid().setPatientName("^" + pacNome); // (5)
                        orrO02.getPid().setSex(pacSexo); // (8)
                        orrO02.getPid().setDataOfBirth(pacNasc); // "yyyyMMddHHmmss"
                        // Filial and requisição codes joined together, without the tube part,
                        // followed by empty components. Under 2+8+2 this gives "0100156979^^^^".
                        orrO02.getPid().setPatientIdentifierList(pacIdentifier.toString()); // (3)

                        // The placer order number in ORC and OBR both echo the tube code received
                        // in the query's ORC.
                        orrO02.getOrc().setOrderControl("AF");
                        orrO02.getOrc().setPlaceOrderNumber(ormO01.getOrc().getFilterOrderNumber());

                        orrO02.getObr().setPlacerOrderNumber(ormO01.getOrc().getFilterOrderNumber());
                        orrO02.getObr().setRequestDateTime(dataHoraRequisicao);
                        orrO02.getObr().setCollectorIdentifier("MA");
                        orrO02.getObr().setSpecimenReceiveDateTime(dataHoraRequisicao);
                        orrO02.getObr().setDiagnosticServSect("HM");

                        // Fixed OBX segments, with set IDs 1, 2 and 4, surround the test list.
                        // Their observation IDs follow the same code^name^coding-system form that
                        // parametros uses.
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

                        // One Test Mode OBX is added for each distinct alternate code. HashSet
                        // iteration order is unspecified, so these OBX may come in any order.
                        Iterator<String> it = tests.iterator();
                        while (it.hasNext()) {
                            String next = it.next();
                            obx = new MessageSegmentObx();
                            obx.setId(3);
                            obx.setValueType(MessageSegmentObx.ValueType.IS);
                            obx.setObservationId("08003^Test Mode^99MRC");
                            obx.setObservationValue(next);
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

                        // ******************************
                        // Envio da mensagem
                        // ******************************
                        enviaMensagem(messageId, orrO02);

                        // The stored requisição is marked pending only after enviaMensagem
                        // returns. A failed write is only logged there, so the status change
                        // happens anyway.
                        alteraSituacaoParaPendentes(examesEnviadosPorSid.get(tuboId));
                        examesEnviadosPorSid.remove(tuboId);
                    }

                }
            }
        } catch (Exception ex) {
            // Any failure in this handler is only shown and logged. The query gets no reply from
            // here.
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
        }
    }

    /**
     * Synchronized, so bytes arriving during processing do not start a second pass over the same
     * buffer. It takes out text up to the message end marker, cleans the edges and parses it when
     * the parser accepts it. It then calls itself again while input remains, one message per call.
     */
    @Override
    public synchronized void dataChanged() {
        // This takes the text out of the port buffer, so a message that checkMessage then refuses
        // is not read again.
        String message = getPortaCOM().removeInputString(getMsgEnd());
        
        if(iniciaComSB(message) && terminaComSTX(message.trim())){
            message = removerSTX(message.trim());
        }
        if(iniciaComSB(message) && terminaComChar10(message.trim())){
            message = removerChar10(message.trim());
        }
        
        // Control bytes 0x02 in front of the start block would otherwise stop the message from
        // starting with 0x0B.
        message = removerSTXNoInicio(message);
        
        // The recursion runs only after a successful parse. An empty or refused message leaves any
        // remaining input for the next data event.
        if (!Funcoes.textoVazio(message) && messageParser.checkMessage(message)) {
            parse(message);
            if (getPortaCOM().getInputString().length() > 0) {
                dataChanged();
            }
        }
    }

    // Remove os caracteres STX que aparecem antes do SB
    private String removerSTXNoInicio(String message) {
        int contadorSTX = 0;
        for (int i = 0; i < message.length(); i++) {
            char c = message.charAt(i);
            if (c == (char) 0x0B) {
                break;
            }
            if (c == (char) 0x02) {
                contadorSTX++;
            }
        }
        return message.substring(contadorSTX, (message.length()));
    }
    

    
    /**
     * Checks for the 0x0B start-block character in the first position. An empty or null text gives
     * false before charAt can be reached.
     */
    private boolean iniciaComSB(String mensagem){
        return !Funcoes.textoVazio(mensagem) && mensagem.charAt(0)== (char) 0x0B ;
    }
    
    /**
     * Checks for 0x02 in the last position. An empty or null text gives false.
     */
    private boolean terminaComSTX(String mensagem){
        if (!Funcoes.textoVazio(mensagem)) {
            char[] array = mensagem.toCharArray();
            return array[array.length - 1] == (char) 0x02;
        }

        return false;
    }
    
    
    private String removerSTX(String mensagem){
        String tmp = mensagem;
        
        while (terminaComSTX(tmp)) {
            tmp = tmp.substring(0, tmp.length() - 1);
        }
        return tmp;
    }
    
    /**
     * Checks for a line feed (0x0A) in the last position. An empty or null text gives false.
     */
    private boolean terminaComChar10(String mensagem){
        if (!Funcoes.textoVazio(mensagem)) {
            char[] array = mensagem.toCharArray();
            return array[array.length - 1] == (char) 0x0A;
        }

        return false;
    }
    
    private String removerChar10(String mensagem){
        String tmp = mensagem;
        
        while (terminaComChar10(mensagem)) {
            tmp = tmp.substring(0, tmp.length() - 1);
        }
        return tmp;
    }

    
    /**
     * Builds a sample result message and sends it through the same parse path as port input, which
     * reaches messageOruR01Recebida. This lets the result mapping be tried without a device.
     */
    @Override
    public void teste() {
            StringBuilder tmp = new StringBuilder();
            // Twelve digits: it passes the length check only when the three tube digit settings
            // add up to 12.
            String req = "010015697901";

            // The bracketed tokens stand in for control characters. The whole text is passed to
            // TestesInterface.arruma before parse.
            tmp.append("[SB]").append("MSH|^~\\&|BIOBASE|BK-6310|||20170810175626||ORU^R01|18|P|2.3.1||||||UNICODE").append("[CR]");
            tmp.append("PID|1||" + req + "||^Mike|||Male").append("[CR]");
            tmp.append("PV1|1|Resident|Surgery|||||||||||||||||").append("[CR]");
            tmp.append("OBR|1||20170810172959|00001^Automated Count^99MRC||20170810172959|20170810175525|||Male||| |20170810172959|BLDV|||||||||HM||||||||admin").append("[CR]");
            tmp.append("OBX|1|IS|08002^Blood Mode^99MRC||W||||||F").append("[CR]");
            // The Test Mode value is what the handler passes on as the alternate exam code.
            tmp.append("OBX|2|IS|08003^Test Mode^99MRC||CBC+DIFF||||||F").append("[CR]");
            // Age and Ref Group have no key in parametros, so the handler ignores them.
            tmp.append("OBX|3|NM|30525-0^Age^LN||20|yr|||||F").append("[CR]");
            tmp.append("OBX|4|IS|01002^Ref Group^99MRC||Adult male||||||F").append("[CR]");
            tmp.append("OBX|5|NM|6690-2^WBC^LN||7.07|10*9/L|4.00-10.00||||F||").append("[CR]");
            tmp.append("OBX|6|NM|770-8^NEU%^LN||63.5|%|50.0-70.0||||F||").append("[CR]");
            tmp.append("OBX|7|NM|736-9^LYM%^LN||33.3|%|20.0-40.0||||F||").append("[CR]");
            // Segments with a value in the abnormal-flag field exercise the flags path in the
            // handler.
            tmp.append("OBX|8|NM|5905-5^MON%^LN||2.7|%|3.0-12.0|L|||F||").append("[CR]");
            tmp.append("OBX|9|NM|713-8^EOS%^LN||0.3|%|0.5-5.0|L|||F||").append("[CR]");
            tmp.append("OBX|10|NM|706-2^BAS%^LN||0.2|%|0.0-1.0||||F||").append("[CR]");
            tmp.append("OBX|11|NM|751-8^NEU#^LN||4.49|10*9/L|2.00-7.00||||F||").append("[CR]");
            tmp.append("OBX|12|NM|731-0^LYM#^LN||2.35|10*9/L|0.80-4.00||||F||").append("[CR]");
            tmp.append("OBX|13|NM|742-7^MON#^LN||0.19|10*9/L|0.12-1.20||||F||").append("[CR]");
            tmp.append("OBX|14|NM|711-2^EOS#^LN||0.02|10*9/L|0.02-0.50|L|||F||").append("[CR]");
            tmp.append("OBX|15|NM|704-7^BAS#^LN||0.02|10*9/L|0.00-0.10||||F||").append("[CR]");
            tmp.append("OBX|16|NM|789-8^RBC^LN||5.86|10*12/L|4.00-5.50|H|||F||").append("[CR]");
            tmp.append("OBX|17|NM|718-7^HGB^LN||139|g/L|120-160||||F||").append("[CR]");
            tmp.append("OBX|18|NM|786-4^MCHC^LN||342|g/L|320-360||||F||").append("[CR]");
            tmp.append("OBX|19|NM|785-6^MCH^LN||23.6|pg|27.0-34.0|L|||F||").append("[CR]");
            tmp.append("OBX|20|NM|787-2^MCV^LN||69.1|fL|80.0-100.0|L|||F||").append("[CR]");
            tmp.append("OBX|21|NM|788-0^RDW-CV^LN||16.2|%|11.0-16.0|H|||F||").append("[CR]");
            tmp.append("OBX|22|NM|21000-5^RDW-SD^LN||33.4|fL|35.0-56.0|L|||F||").append("[CR]");
            tmp.append("OBX|23|NM|4544-3^HCT^LN||40.5|%|40.0-54.0||||F||").append("[CR]");
            tmp.append("OBX|24|NM|777-3^PLT^LN||176|10*9/L|100-300||||F||").append("[CR]");
            tmp.append("OBX|25|NM|32623-1^MPV^LN||11.8|f/L|6.5-12.0||||F||").append("[CR]");
            tmp.append("OBX|26|NM|32207-3^PDW^LN||14.9||9.0-17.0||||F||").append("[CR]");
            tmp.append("OBX|27|NM|10002^PCT^99MRC||0.207|%|0.108-0.282||||F||").append("[CR]");
            tmp.append("OBX|28|NM|10013^PLCC^99MRC||30|10*9/L|30-90|L|||F||").append("[CR]");
            tmp.append("OBX|29|NM|10014^PLCR^99MRC||17|%|11-45||||F||").append("[CR]");
            tmp.append("OBX|30|NM|13046-8^*ALY%^LN||0.1|%|0.0-2.0||||F||").append("[CR]");
            tmp.append("OBX|31|NM|26477-0^*ALY#^LN||0.5|%|0.0-2.5||||F||").append("[CR]");
            tmp.append("OBX|32|NM|10001^*LIC%^99MRC||0.01|10*9/L|0.00-0.20||||F||").append("[CR]");
            tmp.append("OBX|33|NM|10000^*LIC#^99MRC||0.04|10*9/L|0.00-0.25||||F||").append("[CR]");
            // The value starts with the BMP prefix, so it goes through convertImg and is stored
            // under a histogram field.
            tmp.append("OBX|34|NM|15008^WBC Histogram. BMP^99MRC||^Image^BMP^Base64^iVBORw0KGgoAAAANSUhEUgAAAQAAAAEACAIAAADTED8xAAADMElEQVR4nOzVwQnAIBQFQYXff81RUkQCOyDj1YOPnbXWPmeTRef+/3O/OyBjzh3CD95BfqICMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMO0TAAD//2Anhf4QtqobAAAAAElFTkSuQmCC||||||F||").append("[CR]");
            tmp.append("OBX|35|NM|15056^RBC Histogram. BMP^99MRC||^Image^BMP^Base64^iVBORw0KGgoAAAANSUhEUgAAAQAAAAEACAIAAADTED8xAAADMElEQVR4nOzVwQnAIBQFQYXff81RUkQCOyDj1YOPnbXWPmeTRef+/3O/OyBjzh3CD95BfqICMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMO0TAAD//2Anhf4QtqobAAAAAElFTkSuQmCC||||||F||").append("[CR]");
            tmp.append("OBX|36|NM|15116^PLT Histogram. BMP^99MRC||^Image^BMP^Base64^iVBORw0KGgoAAAANSUhEUgAAAQAAAAEACAIAAADTED8xAAADMElEQVR4nOzVwQnAIBQFQYXff81RUkQCOyDj1YOPnbXWPmeTRef+/3O/OyBjzh3CD95BfqICMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMO0TAAD//2Anhf4QtqobAAAAAElFTkSuQmCC||||||F||").append("[CR]");
            tmp.append("OBX|37|NM|15200^WBC DIFF Scattergram. BMP^99MRC||^Image^BMP^Base64^iVBORw0KGgoAAAANSUhEUgAAAQAAAAEACAIAAADTED8xAAADMElEQVR4nOzVwQnAIBQFQYXff81RUkQCOyDj1YOPnbXWPmeTRef+/3O/OyBjzh3CD95BfqICMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMK0CMO0TAAD//2Anhf4QtqobAAAAAElFTkSuQmCC||||||F||").append("[CR]");
            // The same observation ID appears again in OBX 40. buscaObxPeloObservationID only ever
            // returns this first one.
            tmp.append("OBX|38|IS|15180-3^Hypochromia^LN||T||||||F").append("[CR]");
            tmp.append("OBX|39|IS|12014^Anemia^99MRC||T||||||F ").append("[CR]");
            tmp.append("OBX|40|IS|15180-3^Hypochromia^LN||T||||||F").append("[CR]");
            // End-block token, handled by TestesInterface.arruma together with the others.
            tmp.append("[EB]").append("[CR]");
            // Goes straight to parse, without the framing cleanup that dataChanged applies.
            parse(TestesInterface.arruma(tmp.toString()));
    }
    
    
    
}
