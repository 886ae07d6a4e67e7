/*
 * Connects a hematology analyzer to the lab system over HL7 on a serial port. For an order query
 * (ORM^O01) it finds the tube's pending tests and answers with an ORR^O02 listing them. For a
 * result message (ORU^R01) it reads the known observations into a field map, stores them on every
 * exam of the requisition and answers with an acknowledgement. Both handlers split the numeric
 * tube barcode into branch, requisition and tube codes using digit counts from the general
 * parameters. The parametros map, filled once in the constructor, decides which OBX segments are
 * read and which field each one fills. Every outgoing message goes through enviaMensagem, which
 * stamps the header and updates the inherited last-message and attempt-count state.
 */
package evtevex.laboratorio.interfaceamento.interfaces.zybioz3;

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
 * HL7 listener for one equipment model; the name passed to super in the constructor identifies it,
 * and the parsed messages arrive through the two overridden handlers.
 */
public class InterfaceListener extends InterfaceHl7Listener {

    /**
     * A result value that starts with this prefix (compared case-insensitively) is stripped of it
     * and treated as base64 image data for convertImg instead of a number.
     */
    private static final String IMAGE_BMP_BASE64 = "^Image^BMP^Base64^";
    /**
     * Checked before the BMP prefix; a matching value goes through the same convertImg path.
     */
    private static final String IMAGE_BINARY_BASE64 = "^Application^Octet-stream^Base64^";
    /**
     * Maps a full observation identifier (code^text^coding system) to the result field name; the
     * key must equal the OBX observation ID exactly, including spaces and the coding-system
     * suffix.
     */
    private HashMap<String, String> parametros = new HashMap<String, String>();
    /**
     * Looked up by value, not key: a field name present among its values is added to the flag list
     * whenever that field is read.
     */
    private Map <String, String> warning = new HashMap<String, String>();


    /**
     * Fills the identifier-to-field table once; messageOruR01Recebida iterates its keys for every
     * result message.
     */
    public InterfaceListener() {
        super("ZybioZ3");

        parametros.put("6790-2^WBC^LN", "leucocitos");
        parametros.put("704-7^BAS#^LN", "basofilos_contagem");
        parametros.put("706-2^BAS%^LN", "basofilos_percentual");
        parametros.put("19023-1^GRAN#^LN", "neutrofilo_contagem");
        parametros.put("21482-6^GRAN%^LN", "neutrofilo_percentual");
        parametros.put("711-2^EOS#^LN", "eosinofilos_contagem");
        parametros.put("713-8^EOS%^LN", "eosinofilos_percentual");
        parametros.put("731-0^LYM#^LN", "linfocitos_tipicos_contagem");
        parametros.put("736-9^LYM%^LN", "linfocitos_tipicos_percentual");
        parametros.put("742-7^MON#^LN", "monocitos_contagem");
        parametros.put("5905-5^MON%^LN", "monocitos_percentual");
        // These two keys share target fields with the MON keys above, so if a message carries
        // both, whichever key the HashMap iteration reaches later overwrites the stored value.
        parametros.put("33154-7^MID#^LN", "monocitos_contagem");
        parametros.put("33155-4^MID%^LN", "monocitos_percentual");
        parametros.put("26477-0^*ALY#^LN", "linfocitos_atipicos_contagem");
        parametros.put("13046-8^*ALY%^LN", "linfocitos_atipicos_percentual");
        parametros.put("789-8^RBC^LN", "hemacias");
        parametros.put("718-7^HGB^LN", "hgb");
        parametros.put("787-2^MCV^LN", "vcm");
        parametros.put("785-6^MCH^LN", "hcm");
        parametros.put("786-4^MCHC^LN", "mchc");
        parametros.put("788-0^RDW-CV^LN", "rdw_cv");
        parametros.put("22000-5^RDW-SD^LN", "rdw_sd");
        parametros.put("4544-3^HCT^LN", "hct");
        parametros.put("777-3^PLT^LN", "plaquetas");
        parametros.put("33623-1^MPV^LN", "vpm");
        parametros.put("33207-3^PDW^LN", "pdw");
        parametros.put("12003^PCT^99MRC", "pct");
        parametros.put("11001^*LIC#^99MRC", "bastonados_contagem");
        parametros.put("11002^*LIC%^99MRC", "bastonados_percentual");
        parametros.put("49386-7^P-LCR^LN", "plaquetas_lcr");
        parametros.put("35167-7^P-LCC^LN", "plaquetas_lcc");
        // The space after the first caret is part of the key, so the incoming observation ID must
        // contain it too or the segment is skipped.
        parametros.put("13054^ RBC Histogram.Binary^99MRC", "celldyn_histograma_rbc");
        parametros.put("13104^ PLT Histogram.Binary^99MRC", "celldyn_histograma_plt");
    }
 
    /**
     * Returns the birth date as yyyyMMdd followed by six zero digits for the time part, e.g. 5
     * March 1980 gives "19800305000000"; with no date found it returns an empty string, which then
     * goes into the PID birth-date field as is.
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
     * Overwrites the header fields on every send, so callers only fill the body and MSA; an
     * IOException from the port is logged and swallowed, so callers carry on as if the message
     * went out.
     */
    @Override
    protected void enviaMensagem(String id, Message mensagem) {
        try {
            // Sets the component, repetition, escape and subcomponent characters that
            // messageToText uses together with the inherited fieldSeparator.
            mensagem.getMsh().setEncodingCharacters(new EncodingCharacters('^', '~', '\\', '&'));
            mensagem.getMsh().setSendingApplication("Zybio");
            mensagem.getMsh().setSendingFacility(modelo);
            mensagem.getMsh().setDateTime(new Date());
            mensagem.getMsh().setProcessingId("P");
            mensagem.getMsh().setVersionId("2.3.1");
            mensagem.getMsh().setCharacterSet("UNICODE");

            mensagem.setId(id);
            // The message is recorded and the attempt counter raised before the write, so both
            // change even when writing to the port fails.
            ultimaMensagemEnviada = mensagem;
            tentativasEnvio++;
            getPortaCOM().write(messageParser.messageToText(mensagem, fieldSeparator));
        } catch (IOException e) {
            ErrorLogger.mostraMensagem(null, "Falha na comunicação com o equipamento.", e.getStackTrace());
        }
    }

    /**
     * Builds an accepted acknowledgement first, then decodes the tube ID, finds the interface and
     * exam, collects values and flags from the OBX segments, writes them to every exam of the
     * requisition and finally sends the acknowledgement; only the catch block turns it into a
     * rejection.
     */
    @Override
    protected void messageOruR01Recebida(MessageOruR01 oruR01) {

        MessageAckR01 ackR01 = new MessageAckR01();
        // The reply echoes the sender's application-acknowledgement type from the incoming header.
        ackR01.getMsh().setApplicationAckType(oruR01.getMsh().getApplicationAckType());
        ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
        ackR01.getMsa().setTextMessage("Mensagem aceita");
        ackR01.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);

        // Two statements are needed because atualizarDadosExame takes both; st is also used for
        // the situation lookup.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        try {
            // With 2 branch, 6 requisition and 2 tube digits the ID must be exactly 10 digits;
            // "0100056131" gives branch "01", requisition "000561" and tube "31".
            int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
            String tuboId = oruR01.getObr().getFilterOrderNumber();
            String filCodigo, reqCodigo, recCodigo, intCodigo, emiAlternativo;

            if (tuboId != null && tuboId.length() == digitosCodigoTubo && Funcoes.isNumeric(tuboId)) {
                filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
                // reqCodigo briefly holds requisition plus tube digits, so the tube code must be
                // cut off it before reqCodigo is trimmed to the requisition part.
                reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
                recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
                reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

                // The value of the Test Mode segment serves as the alternative code used to find
                // the interface and exam; if the message has no such segment the resulting
                // exception lands in the catch block and the acknowledgement is sent as rejected.
                MessageSegmentObx obx = buscaObxPeloObservationID(oruR01.getObxList(), "03003^Test Mode^99MRC");
                emiAlternativo = obx.getObservationValue();
                intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);
                // An unknown interface only fires an exception event; nothing is stored, and the
                // accepted acknowledgement is still sent.
                if (Funcoes.textoVazio(intCodigo)) {
                    fireExcecaoEncontrada("Não foi possível encontrar a interface para a requisição: " + filCodigo + " " + reqCodigo + " " + recCodigo + " " + emiAlternativo);
                } else {
                    ExameMaterial exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, emiAlternativo);
                    if (exame != null) {
                        Map<String, Object> dados = new HashMap<String, Object>();
                        List<String> flags = new ArrayList<String>();
                        List<String> listaWarning = new ArrayList<String>();
                        getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
                        // Drives the read from the table, not from the message: OBX segments whose
                        // IDs are not keys are ignored, and for each key only the first matching
                        // segment counts.
                        for (String p : parametros.keySet()) {
                            obx = buscaObxPeloObservationID(oruR01.getObxList(), p);
                            if (obx == null) {
                                continue;
                            }
                            // A non-null, non-normal flag is listed as the text component and the
                            // flag, e.g. "WBC - " followed by the flag's string form.
                            if(obx.getAbnormalFlag() != null && !obx.getAbnormalFlag().equals(MessageSegmentObx.AbnormalFlag.NORMAL)){
                                flags.add(tratarDescricao(p) + " - " + obx.getAbnormalFlag().toString());
                            }

                            String campo = parametros.get(p);
                            String resultado = obx.getObservationValue();

                            retornaAlerta(campo, resultado, listaWarning);
                            
                            // The length test is strict, so a value equal to just the prefix is
                            // not decoded and falls to the numeric branch.
                            if(resultado.length() > IMAGE_BINARY_BASE64.length() && resultado.substring(0, IMAGE_BINARY_BASE64.length()).equalsIgnoreCase(IMAGE_BINARY_BASE64)){
                                resultado = resultado.substring(IMAGE_BINARY_BASE64.length());
                                resultado = convertImg(reqCodigo, resultado, p);
                            } else if(resultado.length() > IMAGE_BMP_BASE64.length() && resultado.substring(0, IMAGE_BMP_BASE64.length()).equalsIgnoreCase(IMAGE_BMP_BASE64)){
                                resultado = resultado.substring(IMAGE_BMP_BASE64.length());
                                resultado = convertImg(reqCodigo, resultado, p);
                            }else{
                            	// Numeric results get a decimal comma before storage, e.g. "13.91"
                            	// becomes "13,91"; values without a point are stored unchanged.
                            	resultado = resultado.replace('.', ',');
                            }
                            dados.put(campo, resultado);
                        }

                        // Warning entries follow the abnormal flags, so the flag list keeps that
                        // order when passed on.
                        flags.addAll(listaWarning);

                        //atualizar todos os exames da requisição
                        List<BDExame> exames = BDUtil.getReqExamesMultGuia(filCodigo, intCodigo, reqCodigo, recCodigo);
                        // Every exam returned for the requisition receives the same field map and
                        // flag list, not only the exam found by the alternative code.
                        for (BDExame exa : exames) {
                            atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exa.getExame(),
                                    exa.getMaterial(), intCodigo, dados, flags);
                        }
                        // Runs only after every exam was updated; an exception inside the loop
                        // skips it and reaches anulaSQL in the catch block instead.
                        Conexao.arquivaSQL();
                        fireAtualizarTabela();
                    } else {
                        fireExcecaoEncontrada("Nenhum exame foi encontrado para a requisição: " + filCodigo + " " + reqCodigo + " " + recCodigo + " " + emiAlternativo);
                    }
                }
            }
        } catch (Exception e) {
            // A failure while undoing the SQL work is ignored so the rejection can still be logged
            // and sent.
            try {
                Conexao.anulaSQL();
            } catch (Exception ex) {
            }
            ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
            ackR01.getMsa().setTextMessage("Erro ao receber a mensagem");
            ackR01.getMsa().setErrorCondition(ErrorCondition.APPLICATION_INTERNAL_ERROR);
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
        } finally {
            // Runs on every exit, so both statements are always closed.
            Conexao.fecharStatement(st, st2);
        }
        // Also reached when the interface or the exam is not found. A tube ID of the wrong length
        // or with non-digits falls through and is still acknowledged as accepted.
        enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
    }

    /**
     * Adds the field name once per call; a field reached through two identifiers can therefore
     * appear twice in the list.
     */
    private void retornaAlerta(String campo, String resultado, List<String> listaWarning) {
        if (warning.containsValue(campo)) {
            listaWarning.add(campo);
        }
    }

    /**
     * Returns the second caret component, e.g. "6790-2^WBC^LN" gives "WBC"; an identifier without
     * a caret comes back whole.
     */
    private String tratarDescricao(String p) {
        String [] campo = p.split("\\^");
        return campo != null && campo.length > 1? campo[1]:p;
    }

    /**
     * Decodes the base64 text and, if ImageIO recognizes it as an image, round-trips it through a
     * temporary PNG file and returns the re-encoded bytes from ImagemUtils.imageToByte;
     * undecodable data comes back unchanged, minus its prefix. An IOException propagates and makes
     * the acknowledgement a rejection.
     */
    private String convertImg(String reqCodigo, String resultado, String p) throws IOException {
        Base64 b64 = new Base64();
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(b64.decode(resultado)));
        if(null != image)	{
            ImageIO.getCacheDirectory();
            // The temp-file name carries the requisition code; the file is deleted once its bytes
            // are re-read.
            File img = File.createTempFile("zybioz3_" + reqCodigo, ".png");
            ImageIO.write(image, "png", img);
            BufferedImage imgNew = ImageIO.read(img);
            resultado = b64.encodeAsString(ImagemUtils.imageToByte(imgNew));
            img.delete();
        }
        return resultado;
    }

    /**
     * Linear search that returns the first segment whose observation ID equals the given string
     * exactly, or null when none does.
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
     * Answers the analyzer's order query for one tube: it validates and splits the tube ID,
     * locates the requisition row in the equipment tabs, picks the exams that may still be sent,
     * translates them to the analyzer's test codes and replies with an ORR^O02, rejecting it
     * whenever any step finds nothing.
     */
    @Override
    protected void messageOrmO01Recebida(MessageOrmO01 ormO01) {
        
        // The incoming control ID is reused as the reply ID and as the key in
        // examesEnviadosPorMid.
        String messageId = ormO01.getMsh().getMessageControlId();
        MessageOrrO02 orrO02 = new MessageOrrO02();
        try {
            String tuboId = ormO01.getOrc().getFilterOrderNumber();
            String filCodigo, reqCodigo, recCodigo;
            int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
            // Null, blank, non-numeric or wrong-length IDs are rejected immediately with an empty
            // ORR; the branch, requisition and tube split below matches the one in the result
            // handler.
            if (tuboId == null || tuboId.trim().isEmpty() || tuboId == "null" || !Funcoes.isNumeric(tuboId) || tuboId.length() != digitosCodigoTubo) {
                orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
                enviaMensagem(messageId, orrO02);

            } else {
                filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
                reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
                recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
                reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

                // Searches the not-sent, pending and ready tabs in that order; aba follows the tab
                // where the row was found, because column positions are read from that tab.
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
                    // Row cells are located by column header, so renaming a header in a tab breaks
                    // these lookups.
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
                    // The exam cell holds space-separated exam names, each paired with the row's
                    // single material code; a non-numeric material code throws here, and the catch
                    // below only logs it, so no reply is sent.
                    for (String exame : exames.split(" ", 0)) {
                        examesDaRequisicao.add(new ExameMaterial(exame, new Integer(mcoCodigo)));
                    }

                    Date dataColeta = null;
                    List<ExameMaterial> examesParaEnviar = new ArrayList<ExameMaterial>();

                    for (ExameMaterial exame : examesDaRequisicao) {
                        if (dataColeta == null) {
                            dataColeta = BDUtil.getExmColeta(filCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial());
                        }
                        // A fresh statement per exam, closed in finally even when the situation
                        // lookup throws.
                        Statement stSituacao = Conexao.getStatement();
                        int situacao;
                        try {
                            situacao = getExameSituacao(stSituacao, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
                        } finally {
                            Conexao.fecharStatement(stSituacao);
                        }
                        // For a split exam, a parent situation of 0 or 1 sends every child;
                        // otherwise only children whose own situation is 3 are sent. Unsplit exams
                        // go out for situations 0, 1 and 3.
                        if (BDUtil.isExameDesmembrado(filCodigo, intCodigo, exame.getString(), mcoCodigo)) {
                            List<ExameMaterial> examesFilhos = Arrays.asList(BDUtil.getExamesFilhos(filCodigo, intCodigo, exame.getString(), mcoCodigo));
                            if (situacao == 0 || situacao == 1) {
                                examesParaEnviar.addAll(examesFilhos);
                            } else {
                                // somente os exames filhos com situacao 3
                                for (ExameMaterial exameFilho : examesFilhos) {
                                    int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
                                    if (sitFilho == 3) {
                                        examesParaEnviar.add(exameFilho);
                                    }
                                }
                            }
                        } else {
                            if (situacao == 0 || situacao == 1 || situacao == 3) {
                                examesParaEnviar.add(exame);
                            }
                        }
                    }

                    //traduzir os códigos
                    Set<String> tests = new HashSet<String>();
                    // Translates each exam to its alternative code for this interface; blank or
                    // missing codes are dropped, and the set sends a code only once even if
                    // several exams map to it.
                    for (ExameMaterial exameParaEnviar : examesParaEnviar) {
                        String test = BDUtil.getExmCodigoAlternativo(filCodigo, exameParaEnviar.getNomeExame(), mcoCodigo, intCodigo);
                        if (test != null && !test.trim().isEmpty()) {
                            tests.add(test);
                        }
                    }

                    // No code to send means a rejected reply plus an exception event naming the
                    // tube.
                    if (tests.isEmpty()) {
                        orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
                        enviaMensagem(messageId, orrO02);
                        fireExcecaoEncontrada(tuboId + " - Nenhum exame enviado.");
                    } else {
                        //guarda as informações de exames
                        InfoExameRequisicao exame = new InfoExameRequisicao(filCodigo, reqCodigo, mcoCodigo, recCodigo, pacNome, pacIdade, pacSexo, data, hora, exames);
                        // Stored under both the tube ID and the message ID; the tube entry is
                        // removed again after the status change below, while the message-ID entry
                        // stays.
                        examesEnviadosPorSid.put(tuboId, exame);
                        examesEnviadosPorMid.put(messageId, exame);

                        //preparando a messagem para enviar os exames
                        pacNome = StringUtil.removerAcentos(pacNome);
                        // Accents are removed and the name is cut to 30 characters, e.g. a
                        // 35-character name keeps its first 30.
                        if (!Funcoes.textoVazio(pacNome) && pacNome.length() > 30) {
                            pacNome = pacNome.substring(0, 30);
                        }

                        StringBuilder pacIdentifier = new StringBuilder();
                        // Identifier is branch plus requisition followed by four carets, e.g. "01"
                        // and "000561" give "01000561^^^^".
                        pacIdentifier.append(filCodigo).append(reqCodigo).append("^^^^");
                        Date dataHoraRequisicao = new Date();

                        orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
                        orrO02.getPid().setId(1);
                        // The leading caret places the name in the second component of the name
                        // field.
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

                        // Segments go out in a fixed order: take mode, blood mode, one Test Mode
                        // segment per code, then the reference group.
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

                        // HashSet iteration order is unspecified, so the order of the Test Mode
                        // segments can vary; each one gets set ID 3.
                        Iterator<String> it = tests.iterator();
                        while (it.hasNext()) {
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

                        // Pending status is applied after the send returns; since enviaMensagem
                        // swallows port errors, the status changes even when the write failed.
                        enviaMensagem(messageId, orrO02);

                        alteraSituacaoParaPendentes(examesEnviadosPorSid.get(tuboId));
                        examesEnviadosPorSid.remove(tuboId);
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception is only logged; if it happens before a reply was sent, the analyzer
            // gets no ORR for this query.
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
           
        }
    }

    /**
     * Builds a sample ORU^R01 with bracketed framing markers, runs it through equipamento.arruma
     * and the inherited parse, and so exercises the result path without a device. The sample tube
     * ID has 12 digits, so it is only processed when the three digit counts add up to 12.
     */
    @Override
    public void teste() {
        StringBuilder buf = new StringBuilder();
        String requisicao = "010005613101";
        buf.append("[SB]MSH|^~&|Z3|Zybio|||20180514144801||ORU^R01|2018481414050147670|P|2.3.1||||||UNICODE[CR]");
        buf.append("PID|1||^^^^MR||^|||0[CR]");
        buf.append("PV1|1|0|^^|||||||||||||||||0[CR]");
        buf.append("OBR|1||"+requisicao+"|01001^Automated Count^99MRC||131055|||||||||||||||||||HM|||||||||||||||||||||||||[CR]");
        buf.append("OBX|1|IS|03001^Take Mode^99MRC||O||||||F[CR]");
        buf.append("OBX|2|IS|03002^Blood Mode^99MRC||W||||||F[CR]");
        buf.append("OBX|3|IS|03003^Test Mode^99MRC||0||||||F[CR]");
        buf.append("OBX|4|NM|31525-0^Age^LN||-1|yr|||||F[CR]");
        buf.append("OBX|5|IS|04001^Ref Group^99MRC||1||||||F[CR]");
        // The only sample line with a value in the abnormal-flag field, so it is the one that can
        // add an entry to the flag list.
        buf.append("OBX|6|NM|6790-2^WBC^LN||13.91|10^9/L|3.50-9.50|A|||F[CR]");
        buf.append("OBX|7|NM|731-0^LYM#^LN||4.14|10^9/L|1.10-3.20||||F[CR]");
        buf.append("OBX|8|NM|33154-7^MID#^LN||5.46|10^9/L|0.10-1.50||||F[CR]");
        buf.append("OBX|9|NM|19023-1^GRAN#^LN||4.30|10^9/L|1.80-6.30||||F[CR]");
        buf.append("OBX|10|NM|736-9^LYM%^LN||29.79|%|20.00-50.00||||F[CR]");
        buf.append("OBX|11|NM|33155-4^MID%^LN||39.29|%|3.00-15.00||||F[CR]");
        buf.append("OBX|12|NM|21482-6^GRAN%^LN||30.92|%|50.00-70.00||||F[CR]");
        buf.append("OBX|13|NM|789-8^RBC^LN||3.33|10^12/L|3.80-5.80||||F[CR]");
        buf.append("OBX|14|NM|718-7^HGB^LN||91.33|g/L|115.00-175.00||||F[CR]");
        buf.append("OBX|15|NM|4544-3^HCT^LN||25.51|%|35.00-50.00||||F[CR]");
        buf.append("OBX|16|NM|787-2^MCV^LN||76.59|fl|82.00-100.00||||F[CR]");
        buf.append("OBX|17|NM|785-6^MCH^LN||27.42|pg|27.00-34.00||||F[CR]");
        buf.append("OBX|18|NM|786-4^MCHC^LN||357.95|g/L|316.00-354.00||||F[CR]");
        buf.append("OBX|19|NM|788-0^RDW-CV^LN||20.95|%|11.50-16.00||||F[CR]");
        buf.append("OBX|20|NM|22000-5^RDW-SD^LN||41.25|fL|35.00-56.00||||F[CR]");
        buf.append("OBX|21|NM|777-3^PLT^LN||364|10^9/L|125.00-350.00||||F[CR]");
        buf.append("OBX|22|NM|33623-1^MPV^LN||12.62|fL|7.00-11.00||||F[CR]");
        buf.append("OBX|23|NM|33207-3^PDW^LN||24.38||6.50-12.00||||F[CR]");
        buf.append("OBX|24|NM|12003^PCT^99MRC||0.46|%|0.11-0.28||||F[CR]");
        buf.append("OBX|25|NM|35167-7^P-LCC^LN||209.98|10^9/L|30.00-90.00||||F[CR]");
        buf.append("OBX|26|NM|49386-7^P-LCR^LN||57.57|%|11.00-45.00||||F[CR]");
        // The CRP identifiers here are not keys in parametros, so the result loop skips these
        // lines.
        buf.append("OBX|27|NM|72426-1^CRP^LN||0.00|mg/L|0.0-10||||F[CR]");
        buf.append("OBX|28|NM|12008^Hs-CRP^99MRC||10.00|mg/L|0.0-10.0||||F[CR]");
        buf.append("OBX|29|NM|13001^WBC Histogram. Left Line^99MRC||20||||||F[CR]");
        buf.append("OBX|30|NM|13002^WBC Histogram. Right Line^99MRC||50||||||F[CR]");
        // The histogram bitmap lines use IDs that are not keys in parametros, so their data never
        // reaches convertImg in this sample.
        buf.append("OBX|31|ED|13003^WBC Histogram. BMP^99MRC||^Image^BMP^Base64^****************WBC Histogram bitmap data(BMP bitmap BASE64 format)****************||||||F[CR]");
        buf.append("OBX|32|NM|13004^WBC Histogram. Middle Line^99MRC||70||||||F[CR]");
        buf.append("OBX|33|NM|13051^RBC Histogram. Left Line^99MRC||23||||||F[CR]");
        buf.append("OBX|34|NM|13052^RBC Histogram. Right Line^99MRC||230||||||F[CR]");
        buf.append("OBX|35|ED|13053^RBC Histogram. BMP^99MRC||^Image^BMP^Base64^***************RBC Histogram bitmap data(BMP bitmap BASE64 format)*****************||||||F[CR]");
        buf.append("OBX|36|NM|13101^PLT Histogram. Left Line^99MRC||8||||||F[CR]");
        buf.append("OBX|37|NM|13102^PLT Histogram. Right Line^99MRC||48||||||F[CR]");
        buf.append("OBX|38|ED|13103^PLT Histogram. BMP^99MRC||^Image^BMP^Base64^***************PLT Histogram bitmap data(BMP bitmap BASE64 format)*****************||||||F[CR]");
        buf.append("[EB][CR]");
        
        parse(equipamento.arruma(buf.toString()));
    }

}
