/*
 * Receives HL7 messages from a Mindray hematology analyzer over a serial port and answers them.
 * dataChanged takes one framed message off the port buffer, strips stray STX and line-feed
 * characters around the start-block character, and hands the text to parse, which converts it to a
 * Message for the inherited mensagemRecebida. Order queries (ORM^O01) are answered in
 * messageOrmO01Recebida with an ORR^O02 listing the tests wanted for a tube. Result messages
 * (ORU^R01) are handled in messageOruR01Recebida: their OBX values are mapped through the
 * parametros table and written to every exam of the requisition, and an ACK is returned. Every
 * outgoing message passes through enviaMensagem, which fills the MSH header and updates the
 * inherited last-message and send-attempt state.
 */
package evtevex.laboratorio.interfaceamento.interfaces.mykov550;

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
import evtevex.util.ImagemUtils;
import evtevex.util.logger.ErrorLogger;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.commons.codec.binary.Base64;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOrmO01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOrrO02;
import evtevex.util.StringUtil;
import evtevex.util.TempoUtil;
import java.text.ParseException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Holds no state of its own beyond the parametros table. Shared state lives in inherited fields
 * such as modelo, ultimaMensagemEnviada, tentativasEnvio and the examesEnviadosPorSid and
 * examesEnviadosPorMid maps, which both message handlers read or update.
 */
public class InterfaceListener extends InterfaceHl7Listener {

    /**
     * Prefix of an OBX value that carries a Base64 image. It is compared case-insensitively, and
     * only when the value is longer than the prefix, so a value equal to the bare prefix is
     * treated as plain text.
     */
    private static final String IMAGE_BMP_BASE64 = "^Image^BMP^Base64^";
    /**
     * Second accepted image prefix. It is checked before the BMP prefix, and the text after it is
     * decoded by convertImg in the same way.
     */
    private static final String IMAGE_BINARY_BASE64 = "^Application^Octet-stream^Base64^";
    /**
     * Maps the full OBX observation ID (code^text^coding system) to the result field name. Lookup
     * uses exact string equality, so an ID whose text differs in any character is silently
     * skipped. Because this is a HashMap, the order in which results and flags are gathered is
     * unspecified.
     */
    private HashMap<String, String> parametros = new HashMap<>();

    public InterfaceListener() {
        // The name passed to the superclass identifies this listener's model.
        super("Mykov_550");

        //Diferencial de Leucócitos
        parametros.put(
                "6690-2^WBC^LN", //código do observationID
                "leucocitos"
        );

        //Basofilos contagem
        parametros.put(
                "704-7^BAS#^LN", //código do observationID
                "basofilos_contagem"
        );

        //Basofilos percentual
        parametros.put(
                "706-2^BAS%^LN", //código do observationID
                "basofilos_percentual"
        );

        //Neutrófilos segmentados contagem
        parametros.put(
                "751-8^NEU#^LN", //código do observationID
                "neutrofilo_contagem"
        );

        //Neutrófilos segmentados percentual
        parametros.put(
                "770-8^NEU%^LN", //código do observationID
                "neutrofilo_percentual"
        );

        //Eosinófilos contagem
        parametros.put(
                "711-2^EOS#^LN", //código do observationID
                "eosinofilos_contagem"
        );

        //Eosinófilos percentual
        parametros.put(
                "713-8^EOS%^LN", //código do observationID
                "eosinofilos_percentual"
        );

        //Linfócitos contagem
        parametros.put(
                "731-0^LYM#^LN", //código do observationID
                "linfocitos_tipicos_contagem"
        );

        //Linfócitos percentual
        parametros.put(
                "736-9^LYM%^LN", //código do observationID
                "linfocitos_tipicos_percentual"
        );

        //Monócitos contagem
        parametros.put(
                "742-7^MON#^LN", //código do observationID
                "monocitos_contagem"
        );

        //Monócitos percentual
        parametros.put(
                "5905-5^MON%^LN", //código do observationID
                "monocitos_percentual"
        );

        //Linfócitos reativos contagem
        parametros.put(
                "26477-0^*ALY#^LN", //código do observationID
                "linfocitos_atipicos_contagem"
        );

        //Linfócitos reativos percentual
        parametros.put(
                "13046-8^*ALY%^LN", //código do observationID
                "linfocitos_atipicos_percentual"
        );

        //Neutrófilos bastonetes contagem
        parametros.put(
                "10000^*LIC#^99MRC", //código do observationID
                "bastonados_contagem"
        );

        //Neutrófilos bastonetes percentual
        parametros.put(
                "10001^*LIC%^99MRC", //código do observationID
                "bastonados_percentual"
        );

        //Eritrócitos Quantidade
        parametros.put(
                "789-8^RBC^LN", //código do observationID
                "hemacias"
        );

        //Hemoglobina Valor absoluto
        parametros.put(
                "718-7^HGB^LN", //código do observationID
                "hgb"
        );

        //Vol. Globular Médio
        parametros.put(
                "787-2^MCV^LN", //código do observationID
                "vcm"
        );

        //Hemoglobina Globular Média
        parametros.put(
                "785-6^MCH^LN", //código do observationID
                "hcm"
        );

        //Conc. Hemog. Globular Média
        parametros.put(
                "786-4^MCHC^LN", //código do observationID
                "mchc"
        );

        //Amplitude de Distribuição em Vol dos Glóbulos Vermelhos
        parametros.put(
                "788-0^RDW-CV^LN", //código do observationID
                "rdw_cv"
        );

        //RDW - Standard Deviation
        parametros.put(
                "21000-5^RDW-SD^LN", //código do observationID
                "rdw_sd"
        );

        //Hematócrito
        parametros.put(
                "4544-3^HCT^LN", //código do observationID
                "hct"
        );

        //Plaquetas
        parametros.put(
                "777-3^PLT^LN", //código do observationID
                "plaquetas"
        );

        //Volume médio plaquetário.
        parametros.put(
                "32623-1^MPV^LN", //código do observationID
                "vpm"
        );

        //PDW - Platelet distribution width
        parametros.put(
                "32207-3^PDW^LN", //código do observationID
                "pdw"
        );

        //PCT - Plateletcrit
        parametros.put(
                "10002^PCT^99MRC", //código do observationID
                "pct"
        );

        //Histograma
        parametros.put(
                "15008^WBC Histogram. BMP^99MRC", //código do observationID
                "celldyn_histograma_wb1"
        );

        // Histogram and scattergram entries. Their values are expected to start with one of the
        // image prefixes, and when they do they are stored as re-encoded PNG Base64 rather than as
        // numbers.
        parametros.put(
                "15056^RBC Histogram. BMP^99MRC", //código do observationID
                "celldyn_histograma_rbc"
        );

        parametros.put(
                "15116^PLT Histogram. BMP^99MRC", //código do observationID
                "celldyn_histograma_plt"
        );

        parametros.put(
                "15200^WBC DIFF Scattergram. BMP^99MRC", //código do observationID
                "celldyn_histograma_wb2"
        );
    }

    /**
     * Used for the PID birth date in the ORR reply.
     */
    @Override
    protected String getPacienteDataNascimento(String filial, String requisicao) {
        // A missing birth date yields an empty string rather than null.
        Date nasc = BDUtil.getDataNacimentoPaciente(filial, requisicao);
        if (nasc == null) {
            return "";
        } else {
            // HL7 timestamp with a zeroed time. For example, 7 March 1985 becomes "19850307" +
            // "000000" = "19850307000000".
            return Funcoes.formataData("yyyyMMdd", nasc) + "000000";
        }
    }

    @Override
    protected void enviaMensagem(String id, Message mensagem) {
        try {
            // Standard HL7 component, repetition, escape and subcomponent separators;
            // messageParser uses these together with fieldSeparator when serializing.
            mensagem.getMsh().setEncodingCharacters(new EncodingCharacters('^', '~', '\\', '&'));
            mensagem.getMsh().setSendingApplication("Mindray");
            mensagem.getMsh().setSendingFacility(modelo);
            mensagem.getMsh().setDateTime(new Date());
            mensagem.getMsh().setProcessingId("P");
            mensagem.getMsh().setVersionId("2.3.1");
            mensagem.getMsh().setCharacterSet("UNICODE");
            // The control ID of the message being answered is reused, so the analyzer can match
            // the reply to its request.
            mensagem.setId(id);
            // These are recorded before the write, so a failed write still counts as an attempt
            // and remains available as the last message.
            ultimaMensagemEnviada = mensagem;
            tentativasEnvio++;
            getPortaCOM().write(messageParser.messageToText(mensagem, fieldSeparator));
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, "Falha na comunicação com o equipamento.", e.getStackTrace());
        }
    }

    @Override
    protected void messageOruR01Recebida(MessageOruR01 oruR01) {
        // Message ACK
        MessageAckR01 ackR01 = new MessageAckR01();
        ackR01.getMsh().setApplicationAckType(oruR01.getMsh().getApplicationAckType());
        ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
        ackR01.getMsa().setTextMessage("Mensagem aceita");
        ackR01.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);

        // Two statements are opened for atualizarDadosExame. The finally block closes both,
        // including on the early return.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        try {
            // Tube ID length is the sum of the three configured digit counts. With 2, 6 and 2
            // digits, "0112345601" splits into filial "01", requisicao "123456" and recipiente
            // "01" in the lines that follow.
            int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
            String tuboId = oruR01.getObr().getFilterOrderNumber();
            if (tuboId != null && tuboId.length() == digitosCodigoTubo && Funcoes.isNumeric(tuboId)) {
                String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
                String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
                String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
                reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

                // The Test Mode OBX echoes the alternative test code that messageOrmO01Recebida
                // sent. That code is needed to resolve the interface and the LIS exam.
                MessageSegmentObx obx = buscaObxPeloObservationID(oruR01.getObxList(), "08003^Test Mode^99MRC");
                if (obx == null) {
                    fireExcecaoEncontrada("Não foi possível encontrar a interface para a requisição: " + filCodigo + " " + reqCodigo + " " + recCodigo);
                    // The accepted ACK is sent before returning; the finally block still runs.
                    enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
                    return;
                }
                String emiAlternativo = obx.getObservationValue();

                // An empty interface code ends processing, but an accepted ACK is still sent.
                String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);
                if (Funcoes.textoVazio(intCodigo)) {
                    fireExcecaoEncontrada("Não foi possível encontrar a interface para a requisição: " + filCodigo + " " + reqCodigo + " " + recCodigo + " " + emiAlternativo);
                } else {
                    ExameMaterial exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, emiAlternativo);
                    if (exame != null) {
                        Map<String, Object> dados = new HashMap<>();
                        List<String> flags = new ArrayList<>();
                        // Only parameters with a matching OBX contribute. Fields absent from the
                        // message are left out of dados rather than set to empty.
                        for (Map.Entry<String, String> entry : parametros.entrySet()) {
                            String key = entry.getKey();
                            obx = buscaObxPeloObservationID(oruR01.getObxList(), key);
                            if (obx == null) {
                                continue;
                            }
                            // A null flag or a NORMAL flag adds nothing. Otherwise the entry reads
                            // like "HGB - <flag>", using the short name taken from the observation
                            // ID.
                            if (obx.getAbnormalFlag() != null && !obx.getAbnormalFlag().equals(MessageSegmentObx.AbnormalFlag.NORMAL)) {
                                flags.add(tratarDescricao(key) + " - " + obx.getAbnormalFlag().toString());
                            }
                            String campo = parametros.get(key);
                            // A null value here throws, and the catch then turns the ACK into a
                            // rejection.
                            String resultado = obx.getObservationValue();
                            if (resultado.length() > IMAGE_BINARY_BASE64.length() && resultado.substring(0, IMAGE_BINARY_BASE64.length()).equalsIgnoreCase(IMAGE_BINARY_BASE64)) {
                                resultado = resultado.substring(IMAGE_BINARY_BASE64.length());
                                resultado = convertImg(reqCodigo, resultado);
                            } else if (resultado.length() > IMAGE_BMP_BASE64.length() && resultado.substring(0, IMAGE_BMP_BASE64.length()).equalsIgnoreCase(IMAGE_BMP_BASE64)) {
                                resultado = resultado.substring(IMAGE_BMP_BASE64.length());
                                resultado = convertImg(reqCodigo, resultado);
                            } else {
                                // Numeric values use a decimal comma for storage, so "12.5"
                                // becomes "12,5".
                                resultado = resultado.replace('.', ',');
                            }
                            dados.put(campo, resultado);
                        }
                        // The same dados and flags are applied to every exam of the requisition
                        // under this interface.
                        List<BDExame> exames = BDUtil.getReqExamesMultGuia(filCodigo, intCodigo, reqCodigo, recCodigo);
                        for (BDExame exa : exames) {
                            atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exa.getExame(), exa.getMaterial(), intCodigo, dados, flags);
                        }
                        // Reached only when every update returned without throwing. On any
                        // exception, anulaSQL runs in the catch instead.
                        Conexao.arquivaSQL();
                        fireAtualizarTabela();
                    } else {
                        fireExcecaoEncontrada("Nenhum exame foi encontrado para a requisição: " + filCodigo + " " + reqCodigo + " " + recCodigo + " " + emiAlternativo);
                    }
                }
            }
        } catch (Exception e) {
            // A failure in anulaSQL is ignored so that the rejection ACK can still be built and
            // sent.
            try {
                Conexao.anulaSQL();
            } catch (Exception ea) {
            }
            ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
            ackR01.getMsa().setTextMessage("Erro ao receber a mensagem");
            ackR01.getMsa().setErrorCondition(ErrorCondition.APPLICATION_INTERNAL_ERROR);
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
        } finally {
            Conexao.fecharStatement(st, st2);
        }
        // Sent after the statements are closed, with either the accepted or the rejected code.
        enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);

    }

    /**
     * Splits on the caret (escaped because split takes a regex) and returns the second component.
     * An ID with no caret, such as "ABC", is returned unchanged.
     */
    private String tratarDescricao(String descricao) {
        // ex.: 704-7^BAS#^LN -> BAS#
        String[] campo = descricao.split("\\^");
        return (campo != null && campo.length > 1) ? campo[1] : descricao;
    }

    /**
     * Decodes the Base64 text, reads it with ImageIO, writes it as PNG to a temporary file, reads
     * that file back and re-encodes it as Base64 via ImagemUtils.imageToByte. If any step throws,
     * an exception event is raised and the undecoded Base64 input is returned as the result. If
     * ImageIO.read cannot recognise the format, it returns null, and ImageIO.write then throws,
     * which reaches the same path.
     */
    private String convertImg(String reqCodigo, String resultado) {
        try {
            Base64 b64 = new Base64();
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(b64.decode(resultado)));
            ImageIO.getCacheDirectory();
            // The request code is put in the temporary file name prefix, and ".png" is the suffix.
            File img = File.createTempFile("Mykov_550_" + reqCodigo, ".png");
            ImageIO.write(image, "png", img);
            BufferedImage imgNew = ImageIO.read(img);
            resultado = b64.encodeAsString(ImagemUtils.imageToByte(imgNew));
            img.delete();
        } catch (Exception e) {
            fireExcecaoEncontrada("Arquivo de imagem inválido. Não há suporte para este formato de arquivo: " + reqCodigo);
        }
        return resultado;
    }

    /**
     * Linear search that returns the first OBX whose observation ID equals the given text exactly,
     * or null if none matches.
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
        String filCodigo;
        String reqCodigo;
        String recCodigo;

        PanelAbaAbstrata aba;

        String exames;
        String mcoCodigo;
        String intCodigo;
        String pacNome;
        String pacIdade;
        String pacSexo;
        String pacNasc;
        String data;
        String hora;
        Date dataColeta;

        String messageId = ormO01.getMsh().getMessageControlId();
        MessageOrrO02 orrO02 = new MessageOrrO02();

        try {
            // The tube ID comes from the ORC segment here, whereas the result handler reads it
            // from OBR.
            String tuboId = ormO01.getOrc().getFilterOrderNumber();
            final int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() +
                                                ParametrosGerais.getDigitosTuboRequisicao() +
                                                ParametrosGerais.getDigitosTuboTubo();
            // Rejects a null or blank ID, the literal text "null", a non-numeric ID, or one of the
            // wrong length. The split that follows therefore cannot go out of range.
            if ((tuboId == null) || tuboId.trim().isEmpty() || "null".equals(tuboId) || !Funcoes.isNumeric(tuboId) || (tuboId.length() != digitosCodigoTubo)) {
                orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
                enviaMensagem(messageId, orrO02);
            } else {
                filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
                reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());

                recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
                reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

                // Tabs are searched in order: not sent, pending, then ready. aba always ends as
                // the tab where the row was found, so the column indices below match that row's
                // table.
                Object[] req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_NAOENVIADOS);
                aba = equipamento.getTab(0);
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

                // Columns are read by header name. A renamed column makes getColIndice return a
                // different index.
                exames = (String) req[aba.getColIndice("Exame")];
                mcoCodigo = (String) req[aba.getColIndice("C\u00F3d. Mat.")];
                intCodigo = (String) req[aba.getColIndice("Interface")];
                pacNome = (String) req[aba.getColIndice("Paciente")];
                pacIdade = (String) req[aba.getColIndice("Ide")];
                pacSexo = (String) req[aba.getColIndice("S")];
                data = TempoUtil.getCurrentDateBr();
                hora = TempoUtil.getCurrentTime();
                pacNasc = getPacienteDataNascimento(filCodigo, reqCodigo);

                //Cria lista com todos os exames da linha da requisicao
                List<ExameMaterial> examesDaRequisicao = new ArrayList<ExameMaterial>();
                // The row lists exam names separated by spaces. Each name is paired with the row's
                // material code, and a non-numeric code throws, which leads to no reply being
                // sent.
                String[] examesTemp = exames.split(" ");
                for (String exame : examesTemp) {
                    examesDaRequisicao.add(new ExameMaterial(exame, new Integer(mcoCodigo)));
                }

                /*
                 * Envia os exames com situacao 0, 1 ou 3. Para exames
                 * desmembrados, envia todos os filhos se a situacao for
                 * 0 ou 1; caso contrario, apenas os filhos com situacao 3.
                 */
                dataColeta = null;
                int situacao;
                List<ExameMaterial> examesParaEnviar = new ArrayList<ExameMaterial>();
                for (ExameMaterial exame : examesDaRequisicao) {
                    if (dataColeta == null) {
                        dataColeta = BDUtil.getExmColeta(filCodigo, reqCodigo,
                                exame.getNomeExame(), exame.getCodigoMaterial());
                    }

                    // A separate statement per exam, closed even when getExameSituacao throws.
                    Statement stSituacao = Conexao.getStatement();
                    try {
                        situacao = getExameSituacao(stSituacao, filCodigo, intCodigo,
                                reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
                    } finally {
                        Conexao.fecharStatement(stSituacao);
                    }

                    // For a split exam, the parent's status decides whether all children are sent
                    // (0 or 1) or only the children whose own status is 3.
                    if (BDUtil.isExameDesmembrado(filCodigo, intCodigo, exame.getString(), mcoCodigo)) {
                        List<ExameMaterial> examesFilhos = Arrays.asList(BDUtil.getExamesFilhos(filCodigo, intCodigo, exame.getString(), mcoCodigo));
                        if ((situacao == 0) || (situacao == 1)) {
                            examesParaEnviar.addAll(examesFilhos);
                        } else {
                            for (ExameMaterial exameFilho : examesFilhos) {
                                int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo,
                                        reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(),
                                        recCodigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
                                if (sitFilho == 3) {
                                    examesParaEnviar.add(exameFilho);
                                }
                            }
                        }
                    } else if ((situacao == 0) || (situacao == 1) || (situacao == 3)) {
                        examesParaEnviar.add(exame);
                    }
                }

                // A set removes duplicate alternative codes, and exams with no alternative code
                // are dropped. The set's iteration order decides the order of the Test Mode OBX
                // segments.
                Set<String> tests = new HashSet<String>();
                for (ExameMaterial exameParaEnviar : examesParaEnviar) {
                    String test = BDUtil.getExmCodigoAlternativo(filCodigo, exameParaEnviar.getNomeExame(), mcoCodigo, intCodigo);
                    if ((test != null) && !test.trim().isEmpty()) {
                        tests.add(test);
                    }
                }

                // Nothing sendable, for example when every exam is already done, leads to a
                // rejection plus an exception event naming the tube.
                if (tests.isEmpty()) {
                    orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
                    enviaMensagem(messageId, orrO02);
                    fireExcecaoEncontrada(tuboId + " - Nenhum exame enviado.");
                } else {
                    InfoExameRequisicao exame = new InfoExameRequisicao(filCodigo, reqCodigo, mcoCodigo, recCodigo, pacNome, pacIdade, pacSexo, data, hora, exames);
                    // The record is indexed by both tube ID and message ID. Only the tube-ID entry
                    // is removed after the reply. The message-ID entry stays in the map.
                    examesEnviadosPorSid.put(tuboId, exame);
                    examesEnviadosPorMid.put(messageId, exame);

                    // Accents are removed first and the name is then cut to 30 characters, so the
                    // limit applies to the unaccented text.
                    pacNome = StringUtil.removerAcentos(pacNome);
                    if (!Funcoes.textoVazio(pacNome) && (pacNome.length() > 30)) {
                        pacNome = pacNome.substring(0, 30);
                    }

                    final StringBuilder pacIdentifier = new StringBuilder();
                    // The patient identifier is filial followed by requisicao and then four
                    // carets. For filial "01" and requisicao "123456" it reads "01123456^^^^".
                    pacIdentifier.append(filCodigo).append(reqCodigo).append("^^^^");
                    final Date dataHoraRequisicao = new Date();
                    
                    orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
                    orrO02.getPid().setId(1);
                    orrO02.getPid().setPatientName("^" + pacNome);
                    orrO02.getPid().setSex(pacSexo);
                    orrO02.getPid().setDataOfBirth(pacNasc);
                    orrO02.getPid().setPatientIdentifierList(pacIdentifier.toString());

                    orrO02.getOrc().setOrderControl("AF");
                    // The tube ID is echoed in both ORC and OBR so the analyzer can tie the reply
                    // to the sample.
                    orrO02.getOrc().setPlaceOrderNumber(ormO01.getOrc().getFilterOrderNumber());
                    orrO02.getObr().setPlacerOrderNumber(ormO01.getOrc().getFilterOrderNumber());
                    orrO02.getObr().setRequestDateTime(dataHoraRequisicao);
                    orrO02.getObr().setCollectorIdentifier("MA");
                    orrO02.getObr().setSpecimenReceiveDateTime(dataHoraRequisicao);
                    orrO02.getObr().setDiagnosticServSect("HM");
                    
                    // Fixed settings follow: take mode "A" and blood mode "W" in OBX 1 and 2. One
                    // Test Mode OBX is added per code, all numbered 3, and the reference group
                    // goes in OBX 4.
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
                    
                    // The status is moved to pending only after the reply has been handed to
                    // enviaMensagem. Because enviaMensagem swallows send failures, the status
                    // changes even if the write failed.
                    enviaMensagem(messageId, orrO02);
                    alteraSituacaoParaPendentes(examesEnviadosPorSid.get(tuboId));
                    examesEnviadosPorSid.remove(tuboId);
                }
            }
        } catch (Exception ex) {
            // On any exception, no ORR is sent and the tube's map entries may stay registered.
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
        }
    }

	
	@Override
	public synchronized void dataChanged() {
	    // Takes text from the port input buffer up to the configured message end marker.
	    String message = getPortaCOM().removeInputString(getMsgEnd());
	    if (iniciaComSB(message) && terminaComSTX(message.trim())) {
            message = removerSTX(message.trim());
        }
	    
	    if (iniciaComSB(message) && terminaComChar10(message.trim())) {
	        message = removerChar10(message.trim());
        }
	    
	    message = removerSTXNoInicio(message);
	    
	    if (!Funcoes.textoVazio(message) && messageParser.checkMessage(message)) {
	        parse(message);
	        if (!getPortaCOM().getInputString().isEmpty()) {
	            dataChanged();
	        }
	    }
	}

	
	// Remove os caracteres STX que antecedem o inicio do bloco (SB)
	private String removerSTXNoInicio(String message) {
	    // Counts STX (char 2) characters until the first start-block character and drops that many
	    // characters from the front. For example, STX STX SB "MSH…" has a count of 2, leaving SB
	    // "MSH…". Text without a start block counts STX characters across the whole string.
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
	    // Empty or null text is treated as not starting with a block, which also guards charAt(0).
	    return (!Funcoes.textoVazio(mensagem) && (mensagem.charAt(0) == (char) 11));
	}

	
    private boolean terminaComSTX(String mensagem) {
        // Empty text returns false, which also protects the array index.
        if (!Funcoes.textoVazio(mensagem)) {
            char[] array = mensagem.toCharArray();
            return (array[array.length-1] == (char) 2);
        } else {
            return false;
        }
    }

    
    private String removerSTX(String mensagem) {
        String tmp = mensagem;
        while (terminaComSTX(tmp)) {
            tmp = tmp.substring(0, tmp.length() -1);
        }
        
        return tmp;
    }

    
    private boolean terminaComChar10(String mensagem) {
        // Same check as terminaComSTX, but for the line-feed character (char 10).
        if (!Funcoes.textoVazio(mensagem)) {
            char[] array = mensagem.toCharArray();
            return (array[array.length-1] == (char) 10);
        } else {
            return false;
        }
    }

    
    private String removerChar10(String mensagem) {
        String tmp = mensagem;
        // Strips every trailing line feed. Callers pass trimmed text, which already has trailing
        // whitespace removed.
        while (terminaComChar10(tmp)) {
            tmp = tmp.substring(0, tmp.length() -1);
        }
        
        return tmp;
    }

    
    @Override
    public String parse(String text) {
        try {
            mensagemRecebida(messageParser.textToMessage(text));
            return null;
        } catch (ParseException e) {
            e.printStackTrace();
            return "Erro ao efetuar o parse da mensagem";
        }
    }
}
