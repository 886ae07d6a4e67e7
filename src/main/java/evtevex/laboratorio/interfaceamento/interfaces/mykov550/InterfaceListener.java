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

/**
 * HL7 listener for the Mykov_550 model. It reads ORU^R01 results from the serial port, stores them
 * against the matching request, and answers each handled message with an ACK.
 */
public class InterfaceListener extends InterfaceHl7Listener {

    private static final String IMAGE_BMP_BASE64 = "^Image^BMP^Base64^";
    private static final String IMAGE_BINARY_BASE64 = "^Application^Octet-stream^Base64^";
    /**
     * Maps the full OBX observation id (code^text^system) to a result field name. Matching is
     * exact, so the text part must match as well as the code.
     */
    private HashMap<String, String> parametros = new HashMap<>();

    public InterfaceListener() {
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

    @Override
    protected String getPacienteDataNascimento(String filial, String requisicao) {
        Date nasc = BDUtil.getDataNacimentoPaciente(filial, requisicao);
        if (nasc == null) {
            return "";
        } else {
            // Pads the date to a 14-digit HL7 timestamp, e.g. 19850307000000. An empty string
            // means no birth date is known.
            return Funcoes.formataData("yyyyMMdd", nasc) + "000000";
        }
    }

    @Override
    protected void enviaMensagem(String id, Message mensagem) {
        try {
            // The MSH header is filled on every send, so callers only need to set the segments.
            mensagem.getMsh().setEncodingCharacters(new EncodingCharacters('^', '~', '\\', '&'));
            mensagem.getMsh().setSendingApplication("Mindray");
            mensagem.getMsh().setSendingFacility(modelo);
            mensagem.getMsh().setDateTime(new Date());
            mensagem.getMsh().setProcessingId("P");
            mensagem.getMsh().setVersionId("2.3.1");
            mensagem.getMsh().setCharacterSet("UNICODE");
            mensagem.setId(id);
            // The message is kept and the attempt counted before the write, so both are recorded
            // even when the write throws.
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
        // The ACK repeats the acknowledgment type that the sender asked for.
        ackR01.getMsh().setApplicationAckType(oruR01.getMsh().getApplicationAckType());
        ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
        ackR01.getMsa().setTextMessage("Mensagem aceita");
        ackR01.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);

        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        try {
            // The tube id is filial digits, then request digits, then tube digits. With 2, 6 and 2
            // digits, "0112345601" gives filial "01", request "123456" and tube "01".
            int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
            String tuboId = oruR01.getObr().getFilterOrderNumber();
            // An id that is null, the wrong length or not numeric is skipped without any error.
            // The ACK below still goes out as ACCEPTED.
            if (tuboId != null && tuboId.length() == digitosCodigoTubo && Funcoes.isNumeric(tuboId)) {
                String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
                String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
                String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
                reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

                // The value of the Test Mode OBX is used as the alternative equipment code.
                // Without that segment, the interface cannot be looked up.
                MessageSegmentObx obx = buscaObxPeloObservationID(oruR01.getObxList(), "08003^Test Mode^99MRC");
                if (obx == null) {
                    fireExcecaoEncontrada("Não foi possível encontrar a interface para a requisição: " + filCodigo + " " + reqCodigo + " " + recCodigo);
                    // Returning here, or at the other early returns, leaves the method before the
                    // ACK is sent. Only the finally block still runs.
                    return;
                }
                String emiAlternativo = obx.getObservationValue();

                String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);
                if (Funcoes.textoVazio(intCodigo)) {
                    fireExcecaoEncontrada("Não foi possível encontrar a interface para a requisição: " + filCodigo + " " + reqCodigo + " " + recCodigo + " " + emiAlternativo);
                    return;
                } else {
                    ExameMaterial exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, emiAlternativo);
                    if (exame != null) {
                        Map<String, Object> dados = new HashMap<>();
                        List<String> flags = new ArrayList<>();
                        // Observation ids that are not in the message are skipped. Any flag other
                        // than NORMAL is recorded with its short code, e.g. "BAS# - " followed by
                        // the flag.
                        for (Map.Entry<String, String> entry : parametros.entrySet()) {
                            String key = entry.getKey();
                            obx = buscaObxPeloObservationID(oruR01.getObxList(), key);
                            if (obx == null) {
                                continue;
                            }
                            if (obx.getAbnormalFlag() != null && !obx.getAbnormalFlag().equals(MessageSegmentObx.AbnormalFlag.NORMAL)) {
                                flags.add(tratarDescricao(key) + " - " + obx.getAbnormalFlag().toString());
                            }
                            String campo = parametros.get(key);
                            String resultado = obx.getObservationValue();
                            // The binary prefix is tested before the BMP one, and both tests
                            // ignore case. A value must be longer than its prefix to count as an
                            // image, so an image with an empty payload falls through to the
                            // decimal branch.
                            if (resultado.length() > IMAGE_BINARY_BASE64.length() && resultado.substring(0, IMAGE_BINARY_BASE64.length()).equalsIgnoreCase(IMAGE_BINARY_BASE64)) {
                                resultado = resultado.substring(IMAGE_BINARY_BASE64.length());
                                resultado = convertImg(reqCodigo, resultado);
                            } else if (resultado.length() > IMAGE_BMP_BASE64.length() && resultado.substring(0, IMAGE_BMP_BASE64.length()).equalsIgnoreCase(IMAGE_BMP_BASE64)) {
                                resultado = resultado.substring(IMAGE_BMP_BASE64.length());
                                resultado = convertImg(reqCodigo, resultado);
                            } else {
                                // Non-image values have their decimal point changed to a comma,
                                // e.g. "4.52" becomes "4,52".
                                resultado = resultado.replace('.', ',');
                            }
                            dados.put(campo, resultado);
                        }
                        List<BDExame> exames = BDUtil.getReqExamesMultGuia(filCodigo, intCodigo, reqCodigo, recCodigo);
                        for (BDExame exa : exames) {
                            // The same result map is written to every exam returned for the
                            // request.
                            atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exa.getExame(), exa.getMaterial(), intCodigo, dados, flags);
                        }
                        // The commit happens only after all exams are updated. A failure anywhere
                        // rolls back in the catch block.
                        Conexao.arquivaSQL();
                        fireAtualizarTabela();
                    } else {
                        fireExcecaoEncontrada("Nenhum exame foi encontrado para a requisição: " + filCodigo + " " + reqCodigo + " " + recCodigo + " " + emiAlternativo);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            try {
                Conexao.anulaSQL();
            } catch (Exception ea) {
            }
            // The ACK is turned into a rejection so that the sender sees the failure.
            ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
            ackR01.getMsa().setTextMessage("Erro ao receber a mensagem");
            ackR01.getMsa().setErrorCondition(ErrorCondition.APPLICATION_INTERNAL_ERROR);
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
        } finally {
            Conexao.fecharStatement(st, st2);
        }
        // The incoming message control id is passed on, so the ACK can be matched to its result.
        enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);

    }

    private String tratarDescricao(String descricao) {
        // ex.: 704-7^BAS#^LN -> BAS#
        String[] campo = descricao.split("\\^");
        // An input with no '^' is returned whole.
        return (campo != null && campo.length > 1) ? campo[1] : descricao;
    }

    /**
     * Decodes the Base64 image and writes it to a temporary PNG. It then reads the PNG back and
     * returns it Base64-encoded again. If any step fails, the text after the prefix is returned as
     * it was received.
     */
    private String convertImg(String reqCodigo, String resultado) {
        try {
            Base64 b64 = new Base64();
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(b64.decode(resultado)));
            ImageIO.getCacheDirectory();
            File img = File.createTempFile("Mykov_550_" + reqCodigo, ".png");
            // ImageIO.read returns null for a format it cannot read. Writing that null throws, and
            // the failure is reported below.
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
     * Returns the first OBX whose id is exactly equal, case included, or null if none matches.
     */
    private MessageSegmentObx buscaObxPeloObservationID(List<MessageSegmentObx> listObx, String observationID) {
        for (MessageSegmentObx obx : listObx) {
            if (obx.getObservationId().equals(observationID)) {
                return obx;
            }
        }
        return null;
    }
}
