package evtevex.laboratorio.interfaceamento.interfaces.uritbh5390;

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

    @Override
    protected void messageOruR01Recebida(MessageOruR01 oruR01) {
        // The ACK is built before the try so the catch can turn the same message into a rejection.
        MessageAckR01 ackR01 = criarMensagemAck(oruR01);

        try {
            String tuboId = oruR01.getObr().getPlacerOrderNumber();

            if (!isTuboIdValido(tuboId)) {
                fireExcecaoEncontrada(String.format("Amostra fora do padrão utilizado ou amostra passada manualmente %s", tuboId));
                return;
            }

            String[] codigos = extrairCodigosTubo(tuboId);
            String filCodigo = codigos[0];
            String reqCodigo = codigos[1];
            String recCodigo = codigos[2];

            // When the label descriptor resolves, its fields take precedence over the positional
            // split. Each field is zero-padded back to its configured width.
            DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(tuboId);
            if (!Funcoes.objectIsNull(etiqueta)) {
                filCodigo = Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
                reqCodigo = Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
                recCodigo = Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
            }

            String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, "HEMOG");

            if (Funcoes.textoVazio(intCodigo)) {
                fireExcecaoEncontrada("Não foi possível encontrar a interface para a requisição: " + filCodigo + " " + reqCodigo + " " + recCodigo);
                return;
            }

            processarExames(oruR01, filCodigo, reqCodigo, recCodigo, intCodigo);

        } catch (Exception e) {
            tratarErro(e, ackR01);
        }

        // Only paths that leave the try normally or through the catch reach here; the early
        // returns above send no acknowledgement at all.
        enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
    }

    private MessageAckR01 criarMensagemAck(MessageOruR01 oruR01) {
        MessageAckR01 ackR01 = new MessageAckR01();
        ackR01.getMsh().setApplicationAckType(oruR01.getMsh().getApplicationAckType());
        ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
        ackR01.getMsa().setTextMessage("Mensagem aceita");
        ackR01.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);
        return ackR01;
    }

    private boolean isTuboIdValido(String tuboId) {
        // The id must be all digits and exactly as long as the three widths combined. For example,
        // widths 2, 6 and 2 require 10 digits.
        int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
        return !Funcoes.objectIsNull(tuboId) && tuboId.length() == digitosCodigoTubo && Funcoes.isNumeric(tuboId);
    }

    /**
     * With widths 2, 6 and 2, "0112345603" splits into "01", "123456" and "03". The caller must
     * have validated the length first, or substring throws.
     */
    private String[] extrairCodigosTubo(String tuboId) {
        String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
        String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
        reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
        return new String[]{filCodigo, reqCodigo, recCodigo};
    }

    private void processarExames(MessageOruR01 oruR01, String filCodigo, String reqCodigo, String recCodigo, String intCodigo) throws Exception {
        Map<String, Object> dados = new HashMap<>();
        List<String> flags = new ArrayList<>();

        ExameMaterial exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, "HEMOG");
        if (exame == null) {
            fireExcecaoEncontrada("Nenhum exame foi encontrado para a requisição: " + filCodigo + " " + reqCodigo + " " + recCodigo);
            return;
        }

        for (MessageSegmentObx obx : oruR01.getObxList()) {
            processarSegmentoObx(obx, dados, flags, reqCodigo, filCodigo, recCodigo);
        }

        // Flags alone never trigger a database update; at least one mapped field is required.
        if (!dados.isEmpty()) {
            Statement st = Conexao.getStatement();
            Statement st2 = Conexao.getStatement();

            atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), intCodigo, dados, flags);

            // The SQL is archived before the statements are closed.
            Conexao.arquivaSQL();
            Conexao.fecharStatement(st, st2);
            fireAtualizarTabela();
        }
    }

    private void processarSegmentoObx(MessageSegmentObx obx, Map<String, Object> dados, List<String> flags, String reqCodigo, String filCodigo, String recCodigo) {
        // Abnormal flags are collected from every OBX, even ones whose id has no mapped field.
        if (!Funcoes.objectIsNull(obx.getAbnormalFlag())) {
            flags.add(obx.getAbnormalFlag().toString());
        }
        String campo = (String) getParametros().get(obx.getObservationId());
        if (!Funcoes.objectIsNull(campo)) {
            // The decimal point becomes a comma for numeric results. Image fields discard this and
            // convert the raw value instead.
            String resultado = obx.getObservationValue().replace('.', ',');

            if (isCampoImagem(campo)) {
                try {
                    resultado = convertImg(reqCodigo, obx.getObservationValue());
                } catch (Exception e) {
                    fireExcecaoEncontrada(String.format("Imagem corrompida para a requisição %s %s %s Campo %s", filCodigo, reqCodigo, recCodigo, campo));
                    resultado = null;
                }
            }
            dados.put(campo, resultado);
        }
    }

    private boolean isCampoImagem(String campo) {
        return campo.contains("celldyn_histograma_rbc") ||
                campo.contains("celldyn_histograma_plt") ||
                campo.contains("urit5160_histograma_rbc") ||
                campo.contains("urit5160_histograma_plt") ||
                campo.contains("urit5160_histograma_wbc") ||
                campo.contains("urit5160_histograma_s0") ||
                campo.contains("urit5160_diffscattergram_s0_s10") ||
                campo.contains("urit5160_diffscattergram_s90_s90") ||
                campo.contains("urit5160_diffscattergram_s0_s90");
    }

    private void tratarErro(Exception e, MessageAckR01 ackR01) {
        try {
            // A rollback failure is ignored so the ACK is still marked rejected and the error
            // logged.
            Conexao.anulaSQL();
        } catch (Exception e1) {
        }
        ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
        ackR01.getMsa().setTextMessage("Erro ao receber a mensagem");
        ackR01.getMsa().setErrorCondition(ErrorCondition.APPLICATION_INTERNAL_ERROR);
        ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
    }

    protected String convertImg(String reqCodigo, String resultado) throws IOException {
        int index;

        // The value is expected to start with the equipment name before the first '^'. Without
        // one, substring throws, which the caller reports as a corrupt image.
        index = resultado.indexOf("^");
        String nomeEquip = resultado.substring(0, index);
        resultado = convertResultado(resultado);

        Base64 b64 = new Base64();
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(b64.decode(resultado)));

        if (!Funcoes.objectIsNull(image)) {
            File img;
            ImageIO.getCacheDirectory();
            // The image is written to a temporary JPEG and read back, so the stored Base64 is
            // always JPEG-encoded.
            img = File.createTempFile(nomeEquip.toLowerCase() + "_" + reqCodigo, ".jpg");
            ImageIO.write(image, "jpg", img);
            BufferedImage imgNew = ImageIO.read(img);

            resultado = b64.encodeAsString(ImagemUtils.imageToByte(imgNew));

            img.delete();
        } else {
            // Bytes that ImageIO cannot decode yield an empty string rather than null.
            resultado = "";
        }

        return resultado;
    }

    protected String convertResultado(String resultado) {
        String conversao = "";
        // Everything after the last "^Base64^" marker is taken as the payload.
        int res = resultado.lastIndexOf("^Base64^") + "^Base64^".length();
        conversao = resultado.substring(res);
        return conversao;
    }

}
