/*
 * Exchanges HL7 messages with a laboratory analyzer over the equipment port. Incoming results are
 * written into the exam records and answered with an ACK. Sample queries are resolved by looking
 * the tube id up in the not-sent, pending and ready tabs, then answered with a QCK followed by a
 * DSR that lists the test codes. An accepted ACK^Q03 moves the exams recorded under that message
 * id to pending. The examesEnviadosPorSid and examesEnviadosPorMid maps and the amostra counter
 * are the state shared between these handlers. The test dialog builds sample messages and feeds
 * them through parse, so they take the same path as traffic from the device.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vidas1600;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaSocketServer;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.padroes.hl7.InterfaceHl7Listener;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.EncodingCharacters;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.ErrorCondition;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.Message;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageAckQ03;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageAckR01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageDsrQ03;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOruR01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageQckQ02;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageQryQ02;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentDsp;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsa;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentQak;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.TempoUtil;
import evtevex.util.logger.ErrorLogger;

import java.io.IOException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

public class InterfaceListener extends InterfaceHl7Listener {

    /**
     * Text placed in the MSA segment of every acceptance reply built here.
     */
    private static final String MENSAGEM_ACEITA = "Mensagem aceita";
    /**
     * Sequence number written into each DSR. It starts at 1 for each instance, is raised once per
     * DSR built, and is not stored anywhere else.
     */
    private int amostra = 1;

    public InterfaceListener() {
        super("Vida S1600");
    }

    /**
     * The ACK starts as accepted and is switched to rejected only when an exception is thrown. It
     * is sent after the finally block in every case. An invalid tube id is reported to the UI but
     * still acknowledged as accepted.
     */
    @Override
    protected void messageOruR01Recebida(MessageOruR01 oruR01) {

        MessageAckR01 ackR01 = new MessageAckR01();
        // Echoes the application acknowledgment type requested in the incoming header.
        ackR01.getMsh().setApplicationAckType(oruR01.getMsh().getApplicationAckType());
        ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
        ackR01.getMsa().setTextMessage(MENSAGEM_ACEITA);
        ackR01.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);

        // Both statements are handed to the result-writing helpers and are closed together in the
        // finally block.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        try {
            // Expected tube id length is the sum of the three configured widths. For example,
            // widths 2, 6 and 2 require exactly 10 digits.
            int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();

            String tuboId = oruR01.getObr().getPlacerOrderNumber();

            if (tuboId != null && tuboId.length() == digitosCodigoTubo &&
                    Funcoes.isNumeric(tuboId)) {

                // Splits the id by the configured widths. With 2/6/2 and "0112345603": filCodigo
                // is "01", reqCodigo first holds "12345603", recCodigo takes "03", and reqCodigo
                // is then cut to "123456".
                String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
                String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
                String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
                reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

                for (MessageSegmentObx obx : oruR01.getObxList()) {
                    // The OBX observation id is used as the alternative exam code, which maps the
                    // device test back to a LIS exam.
                    String emiAlternativo = String.valueOf(obx.getObservationId());

                    String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);

                    // A null here means no exam matches that code for this tube, so that OBX is
                    // skipped without any notice.
                    ExameMaterial exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, emiAlternativo);
                    if (exame != null) {
                        Map<String, Object> dados = new HashMap<>();

                        List<String> flags = new ArrayList<>();
                        if (obx.getAbnormalFlag() != null) {
                            flags.add(obx.getAbnormalFlag().toString());
                        }

                        // A situation below 3 stores the value as the first result. From 3 upward
                        // it goes to the repeat column, so a re-run does not overwrite the
                        // original value.
                        int sit = getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
                        String campo = sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo";

                        String resultado = "";
                        // Numeric values pass through arrendondaValor and then use a decimal
                        // comma, so "94.8" is stored as "94,8" if rounding leaves it unchanged.
                        // Any other value type stores an empty string.
                        if (obx.getValueType().equals(MessageSegmentObx.ValueType.NUMERIC)) {
                            resultado = obx.getObservationValue();

                            resultado = arrendondaValor(resultado, filCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), intCodigo, reqCodigo);

                            resultado = resultado.replace('.', ',');
                        } else if (obx.getValueType().equals(MessageSegmentObx.ValueType.STRING)) {
                            resultado = obx.getObservationValue();

                        }
                        dados.put(campo, resultado);

                        //Atualizando o resultado do exame
                        atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), intCodigo, dados, flags);
                    }
                }

                // Reached only after every OBX has been handled. If an exception is thrown, the
                // catch calls anulaSQL instead, and this line and the table refresh are skipped.
                Conexao.arquivaSQL();
                fireAtualizarTabela();
            } else {
                fireExcecaoEncontrada("Id da amostra inválido." + tuboId);
            }
        } catch (Exception e) {
            try {
                // A failure while undoing is swallowed so that the rejection ACK below is still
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

        // Replies with the incoming control id, whether the message was accepted or rejected.
        enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);

    }

    /**
     * Ignored when the MSA carries no control id. Other ack codes fall through the switch without
     * any effect.
     */
    @Override
    protected void messageAckQ03Recebida(MessageAckQ03 ackQ03) {

        String messageId = ackQ03.getMsa().getMessageControlId();

        if (messageId != null) {
            switch (ackQ03.getMsa().getAckCode()) {
                case ACCEPTED:
                    // Removing the entry means a repeated ACK for the same id passes null on. The
                    // exams become pending only after the device accepts the DSR.
                    alteraSituacaoParaPendentes(examesEnviadosPorMid.remove(messageId));
                    break;

                case REJECTED:
                case ERROR:
                    // On rejection the entry stays in examesEnviadosPorMid, and only a message is
                    // shown.
                    fireExcecaoEncontrada("Erro ao enviar " + ackQ03.toString());
                    break;

            }
        }
    }

    /**
     * A QCK is always sent first. A DSR follows only when at least one test code was resolved.
     * Lookup order is not-sent, then pending, then ready, and the first tab with a matching row
     * decides which columns are read.
     */
    @Override
    public void messageQryQ02Recebida(MessageQryQ02 qryQ02) {

        String messageId = qryQ02.getMsh().getMessageControlId();
        MessageQckQ02 qckQ02 = new MessageQckQ02();

        qckQ02.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
        qckQ02.getMsa().setTextMessage(MENSAGEM_ACEITA);
        qckQ02.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);
        // Error code 0 and query tag "SR" are preset and shared by every QCK outcome below.
        qckQ02.getErr().setErrorCode(0);
        qckQ02.getQak().setQueryTag("SR");

        try {
            String tuboId = qryQ02.getQrd().getWhoSubjectFilter();

            int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
            // Rejects missing, blank, literal "null", non-numeric or wrongly sized ids before any
            // lookup is made.
            if (tuboId == null || tuboId.trim().isEmpty() || (tuboId.equals("null")) || (!Funcoes.isNumeric(tuboId)) || (tuboId.length() != digitosCodigoTubo)) {
                qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.APPLICATION_REJECT);
                enviaMensagem(messageId, qckQ02);
                return;
            }

            String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
            String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
            String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
            reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

            // When the label descriptor parses the id, its parts replace the substring split,
            // zero-padded to the configured widths.
            DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(tuboId);
            if (etiqueta != null) {
                //garantindo que os valores venham com os zeros de acordo com os parâmetros gerais
                filCodigo = Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
                reqCodigo = Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
                recCodigo = Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
            }

            // In the not-sent tab the exam list is read straight from the row's "Exame" column.
            Object[] req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_NAOENVIADOS);

            PanelAbaAbstrata aba = equipamento.getTab(0);
            String exames = "";
            StringBuilder examesFilho = new StringBuilder();

            if (req != null) {
                exames = (String) req[aba.getColIndice("Exame")];
            }

            if (req == null) {
                req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);
                aba = equipamento.getTab(1);
                // If the pending row lists no exams for this tube and the row's own tube differs
                // (e.g. row tube "1" padded to "01" versus requested "03"), the lookup is retried
                // with the row's tube.
                exames = getExames(filCodigo, reqCodigo, recCodigo, req, aba, exames, 1);

                if (Funcoes.textoVazio(exames) && req != null &&
                        (!Funcoes.preencheZero((String) req[aba.getColIndice("Tubo")], ParametrosGerais.getDigitosTuboTubo()).equals(recCodigo))) {
                    exames = getExames(filCodigo, reqCodigo, (String) req[aba.getColIndice("Tubo")], req, aba, exames, 1);
                }
            }
            if (req == null) {
                // The ready tab is searched last, using the same retry on the row's tube and flag
                // 2 instead of 1.
                req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PRONTOS);
                aba = equipamento.getTab(2);
                exames = getExames(filCodigo, reqCodigo, recCodigo, req, aba, exames, 2);

                if (Funcoes.textoVazio(exames) && req != null &&
                        (!Funcoes.preencheZero((String) req[aba.getColIndice("Tubo")], ParametrosGerais.getDigitosTuboTubo()).equals(recCodigo))) {
                    exames = getExames(filCodigo, reqCodigo, (String) req[aba.getColIndice("Tubo")], req, aba, exames, 2);
                }
            }

            // No row in any tab means that only a QCK with no data found is sent.
            if (req == null) {
                qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.NO_DATA_FOUND);
                enviaMensagem(messageId, qckQ02);
                return;
            }

            // Columns are found by header label in whichever tab matched, so renaming a header
            // breaks this lookup.
            String mcoCodigo = (String) req[aba.getColIndice("Cód. Mat.")];
            String intCodigo = (String) req[aba.getColIndice("Interface")];
            String pacNome = (String) req[aba.getColIndice("Paciente")];
            String pacIdade = (String) req[aba.getColIndice("Ide")];
            String pacSexo = (String) req[aba.getColIndice("S")];
            String recTuboPai = (String) req[aba.getColIndice("Tubo")];

            String data = TempoUtil.getCurrentDateBr();
            String hora = TempoUtil.getCurrentTime();

            List<ExameMaterial> examesDaRequisicao = carregarExamesDaRequisicao(exames, mcoCodigo);

            Date dataColeta = null;
            List<ExameMaterial> examesParaEnviar = new ArrayList<>();
            for (ExameMaterial exame : examesDaRequisicao) {

                if (dataColeta == null) {
                    dataColeta = BDUtil.getExmColeta(filCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial());
                }

                // A statement is opened per exam and closed in finally even when the situation
                // query throws.
                Statement stSituacao = Conexao.getStatement();
                int situacao;
                try {
                    situacao = getExameSituacao(stSituacao, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
                } finally {
                    Conexao.fecharStatement(stSituacao);
                }
                boolean curva = BDUtil.isExameCurva(filCodigo, intCodigo, exame.getNomeExame(), exame.getCodigoMaterial());

                // For split exams, the children to send depend on the parent. If it is neither
                // situation 0/1 nor a curve, only children in situation 3 are sent. For a curve,
                // children in situation 0, 1 or 3 whose own tube matches the requested one are
                // sent, and their names are collected. Otherwise all children are sent.
                if (BDUtil.isExameDesmembrado(filCodigo, intCodigo, exame.getString(), mcoCodigo)) {
                    List<ExameMaterial> examesFilhos = Arrays.asList(BDUtil.getExamesFilhos(filCodigo, intCodigo, exame.getString(), mcoCodigo));
                    if (situacao != 0 && situacao != 1 && !curva) {
                        for (ExameMaterial exameFilho : examesFilhos) {
                            int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
                            if (sitFilho == 3) {
                                examesParaEnviar.add(exameFilho);
                            }
                        }
                    } else if (curva) {
                        for (ExameMaterial exameFilho : examesFilhos) {
                            // For curves, the child situation and tube are read against the parent
                            // tube taken from the row, not against the requested tube.
                            int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recTuboPai, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
                            String tuboFilho = BDUtil.getExameDesmembradoTubo(filCodigo, reqCodigo, recTuboPai, intCodigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
                            if ((sitFilho == 0 || sitFilho == 1 || sitFilho == 3) &&
                                    (Funcoes.preencheZero(tuboFilho, ParametrosGerais.getDigitosTuboTubo()).equals(recCodigo))) {
                                examesFilho.append(exameFilho.getNomeExame()).append(" ");
                                examesParaEnviar.add(exameFilho);
                            }
                        }

                    } else {
                        examesParaEnviar.addAll(examesFilhos);
                    }

                } else if (situacao == 0 || situacao == 1 || situacao == 3) {
                    examesParaEnviar.add(exame);
                }
            }

            // The set drops duplicate test codes. HashSet iteration order is unspecified, so the
            // DSP test lines need not follow the exam order.
            Set<Integer> tests = new HashSet<>();

            for (ExameMaterial exameParaEnviar : examesParaEnviar) {
                String codMaterialFilho = exameParaEnviar.getCodigo().toString();
                String test = BDUtil.getExmCodigoAlternativo(filCodigo, exameParaEnviar.getNomeExame(), codMaterialFilho, intCodigo);

                // Exams with a blank or non-numeric alternative code are left out with a warning
                // and do not stop the others.
                if (test == null || test.trim().isEmpty()) {
                    fireExcecaoEncontrada("Exames para enviar sem alternativo: " + exameParaEnviar.getNomeExame());
                    continue;
                }
                if (!Funcoes.isNumeric(test)) {
                    fireExcecaoEncontrada(String.format("Amostra com exame configurado errado %s %s %s Alternativo %s corrija o Alternativo", filCodigo, reqCodigo, recCodigo, test));
                    continue;
                }

                tests.add(Integer.valueOf(test));
            }


            // If every exam was filtered out, the device gets no data found and no DSR, and
            // nothing is registered as sent.
            if (tests.isEmpty()) {
                qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.NO_DATA_FOUND);
                enviaMensagem(messageId, qckQ02);
                fireExcecaoEncontrada(tuboId + " - Nenhum exame enviado.");
            } else {
                InfoExameRequisicao exame = new InfoExameRequisicao(filCodigo, reqCodigo, mcoCodigo, recCodigo, pacNome, pacIdade, pacSexo, data, hora, exames);
                exame.setInterface(intCodigo);

                // Curve details are attached only when the requested tube differs from the row's
                // tube and at least one child name was collected.
                if (!Funcoes.preencheZero(recTuboPai, ParametrosGerais.getDigitosTuboTubo()).equals(recCodigo)) {
                    if (!Funcoes.textoVazio(examesFilho.toString().trim())) {
                        exame.setTuboPai(recTuboPai);
                        exame.setExamesFilho(examesFilho.toString().trim());
                        exame.setCurva(true);
                    }
                }

                // Registered under both the tube id and the query's message id. The latter entry
                // is what messageAckQ03Recebida removes when the DSR is accepted.
                examesEnviadosPorSid.put(tuboId, exame);

                examesEnviadosPorMid.put(messageId, exame);

                String pacNasc = getPacienteDataNascimento(filCodigo, reqCodigo);

                // The sample type comes from the first exam to send and falls back to "serum" when
                // none is configured.
                String sampleType = BDUtil.getExmEquipamentoMaterial(filCodigo, examesParaEnviar.get(0).getNomeExame(), mcoCodigo, intCodigo);

                pacNome = StringUtil.removerAcentos(pacNome);
                String date = Funcoes.formataData("yyyyMMddHHmmss", new Date());

                // After accents are removed, the name is cut to its first 30 characters.
                if (!Funcoes.textoVazio(pacNome) && pacNome.length() > 30) {
                    pacNome = pacNome.substring(0, 30);
                }

                // DSP segments are positional: name is 3rd, birth date 4th, sex 5th, tube id 21st,
                // sequence 22nd, date 23rd and sample type 26th, with test codes from the 29th on.
                // Adding or removing an empty DSP shifts every later field.
                MessageDsrQ03 dsrQ03 = new MessageDsrQ03();
                dsrQ03.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
                dsrQ03.getMsa().setTextMessage(MENSAGEM_ACEITA);
                dsrQ03.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);
                dsrQ03.getErr().setErrorCode(0);
                dsrQ03.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.DATA_FOUND);
                dsrQ03.getQak().setQueryTag("SR");
                dsrQ03.addDsp(new MessageSegmentDsp());
                dsrQ03.addDsp(new MessageSegmentDsp());
                dsrQ03.addDsp(new MessageSegmentDsp(pacNome));
                dsrQ03.addDsp(new MessageSegmentDsp(pacNasc));
                dsrQ03.addDsp(new MessageSegmentDsp(pacSexo));
                dsrQ03.addDsp(new MessageSegmentDsp());
                dsrQ03.addDsp(new MessageSegmentDsp());
                dsrQ03.addDsp(new MessageSegmentDsp());
                dsrQ03.addDsp(new MessageSegmentDsp());
                dsrQ03.addDsp(new MessageSegmentDsp());
                dsrQ03.addDsp(new MessageSegmentDsp());
                dsrQ03.addDsp(new MessageSegmentDsp());
                dsrQ03.addDsp(new MessageSegmentDsp());
                dsrQ03.addDsp(new MessageSegmentDsp());
                dsrQ03.addDsp(new MessageSegmentDsp());
                dsrQ03.addDsp(new MessageSegmentDsp());
                dsrQ03.addDsp(new MessageSegmentDsp());
                dsrQ03.addDsp(new MessageSegmentDsp());
                dsrQ03.addDsp(new MessageSegmentDsp());
                dsrQ03.addDsp(new MessageSegmentDsp());
                dsrQ03.addDsp(new MessageSegmentDsp(tuboId));
                dsrQ03.addDsp(new MessageSegmentDsp(String.valueOf(amostra++)));
                dsrQ03.addDsp(new MessageSegmentDsp(date));
                dsrQ03.addDsp(new MessageSegmentDsp());
                dsrQ03.addDsp(new MessageSegmentDsp());
                dsrQ03.addDsp(new MessageSegmentDsp(!Funcoes.textoVazio(sampleType) ? sampleType : "serum")); // typeSample
                dsrQ03.addDsp(new MessageSegmentDsp());
                dsrQ03.addDsp(new MessageSegmentDsp());

                for (Integer test : tests) {
                    // Each test is sent as its code followed by three component separators, e.g.
                    // 14 becomes "14^^^".
                    dsrQ03.addDsp(new MessageSegmentDsp(test + "^^^"));
                }

                qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.DATA_FOUND);

                // The QCK goes out before the DSR, and both carry the query's control id.
                enviaMensagem(messageId, qckQ02);

                enviaMensagem(messageId, dsrQ03);
            }
        } catch (Exception ex) {
            // An exception here is only logged, so the device gets no reply at all if it happens
            // before a send.
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
        }
    }

    /**
     * Splits on single spaces, so two spaces in a row yield an empty exam name, and an empty list
     * string yields one empty entry. mcoCodigo must be integer text, or a NumberFormatException is
     * thrown.
     */
    private List<ExameMaterial> carregarExamesDaRequisicao(String exames, String mcoCodigo) {
        List<ExameMaterial> examesDaRequisicao = new ArrayList<>();
        for (String exame : exames.trim().split(" ", 0)) {
            examesDaRequisicao.add(new ExameMaterial(exame, new Integer(mcoCodigo)));
        }
        return examesDaRequisicao;
    }

    /**
     * Every outgoing message gets the same header fields and the caller's id. The last message and
     * the attempt counter are updated before the write, so a failed write still counts as an
     * attempt.
     */
    @Override
    protected void enviaMensagem(String id, Message mensagem) {
        try {
            mensagem.getMsh().setEncodingCharacters(new EncodingCharacters('^', '~', '\\', '&'));
            mensagem.getMsh().setSendingApplication("E-LAB");
            mensagem.getMsh().setSendingFacility("ES480");
            mensagem.getMsh().setDateTime(new Date());
            mensagem.getMsh().setProcessingId("P");
            mensagem.getMsh().setVersionId("2.3.1");
            mensagem.getMsh().setCharacterSet("UNICODE");
            mensagem.setId(id);

            ultimaMensagemEnviada = mensagem;
            tentativasEnvio++;

            getPortaCOM().write(messageParser.messageToText(mensagem, fieldSeparator));
        } catch (IOException e) {
            ErrorLogger.mostraMensagem(null, "Falha na comunicação com o equipamento.", e.getStackTrace());
        }
    }

    /**
     * Closing the dialog returns -1, which matches no case, so nothing happens.
     */
    @Override
    public void teste() {
        int op = JOptionPane.showOptionDialog(null, "Opção", "Tipo teste", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, new String[]{"Query", "Resultado", "ACK", "EOT", "ENK"}, null);
        switch (op) {
            // The first two options simulate device traffic, and the last three write the single
            // control character named by their label.
            case 0 -> query();
            case 1 -> resultado();
            case 2 -> enviarCaracterNaPorta((char) 0x06);
            case 3 -> enviarCaracterNaPorta((char) 0x04);
            case 4 -> enviarCaracterNaPorta((char) 0x05);
        }
    }

    /**
     * Requires the port to be a PortaSocketServer, because of the cast. IO errors are only
     * printed.
     */
    private void enviarCaracterNaPorta(char c) {
        try {
            ((PortaSocketServer) this.getPortaCOM()).write(String.valueOf(c));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The tube id goes into the QRD who-subject filter field, which is the field
     * messageQryQ02Recebida reads. The bracketed markers are turned into real framing by
     * equipamento.arruma before parsing.
     */
    private void query() {
        String idAmostra = getIdAmostra();
        if (!Funcoes.textoVazio(idAmostra)) {
            StringBuilder query = new StringBuilder();
            query.append("[SB]");
            query.append("MSH|^~\\&|E-LAB|ES480|||20070301193232||QRY^Q02|1|P|2.3.1||||||UNICODE||[CR]");
            query.append("QRD|20070301193232|R|D|1|||900^CH|").append(idAmostra).append("||OTH|\"\"||T[CR]");
            query.append("QRF|ES-480|20070301193241|20070301193241|||RCT|COR|ALL|[CR]");
            query.append("[EB][CR]");
            parse(equipamento.arruma(query.toString()));
        }
    }

    /**
     * The tube id goes into the OBR placer order number. The three numeric OBX segments carry
     * observation ids that are looked up as alternative exam codes.
     */
    private void resultado() {
        String idAmostra = getIdAmostra();
        if (!Funcoes.textoVazio(idAmostra)) {
            StringBuilder resultado = new StringBuilder();
            resultado.append("[SB]MSH|^~\\&|||||20231018171324||ORU^R01|55|P|2.3.1||||0||UNICODE||[CR]");
            resultado.append("PID|1||\"\"||JOANA[SP]DE[SP]TESTE|||F||||||||||||||||||||||[CR]");
            resultado.append("OBR|1|").append(idAmostra).append("|1|^|N|20231018165915|20231018165915||||||||serum||||||||||||||||||||||||||||||||[CR]");
            resultado.append("OBX|0|NM|14|CLO|94.8|mEq/L|0.0-1.0|H|||F||94.8|20231018165915|||[CR]");
            resultado.append("OBX|1|NM|32|GLI|88.58|mg/dl|0.00-1.00|H|||F||88.58|20231018165915|||[CR]");
            resultado.append("OBX|2|NM|11|PROUR|193.41|mg/L|0.00-1.00|H|||F||193.41|20231018165915|||[CR]");
            resultado.append("[EB][CR]");
            parse(equipamento.arruma(resultado.toString()));
        }
    }

    /**
     * The dialog starts with example text. Both callers skip building a message when textoVazio
     * reports the answer as empty.
     */
    private String getIdAmostra() {
        return JOptionPane.showInputDialog(null, "Informe o Id da amostra?", "0100...");
    }

}
