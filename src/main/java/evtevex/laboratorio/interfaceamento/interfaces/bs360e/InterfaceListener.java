/*
 * Receives HL7 traffic from an analyzer and handles three kinds of message: result reports
 * (ORU^R01), sample queries (QRY^Q02) and acknowledgements of query answers (ACK^Q03). parse turns
 * raw text into messages and hands each one to the inherited mensagemRecebida, which reaches the
 * per-type callbacks overridden here. A query is resolved by finding the tube's requisition in the
 * unsent, pending or ready tab and choosing exams by their situation. It is answered with a
 * QCK^Q02 and then a DSR^Q03 listing alternative test codes, and the request is remembered in
 * examesEnviadosPorSid and examesEnviadosPorMid. The matching ACK^Q03 later removes it by message
 * control id and moves it to pending, while results are written through inherited database helpers
 * and committed or rolled back as one batch.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bs360e;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.padroes.hl7.InterfaceHl7Listener;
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
import evtevex.laboratorio.interfaceamento.util.TestesInterface;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.TempoUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Analyzer listener built on the generic HL7 listener; the inherited maps examesEnviadosPorSid and
 * examesEnviadosPorMid hold the state shared between the query handler and the ACK^Q03 handler.
 */
public class InterfaceListener extends InterfaceHl7Listener {

    public InterfaceListener() {
        // The label given to the superclass identifies this equipment to the inherited listener
        // code.
        super("BS-360e");
    }

    @Override
    public String parse(String message) {
        try {
            // A buffer may hold several messages back to back, so it is cut at the message
            // terminator returned by getMsgEnd.
            String[] listaMensagem = message.split(getMsgEnd());
            if (listaMensagem.length > 1) {
                for (String m : listaMensagem) {
                    // split drops the delimiter, so it is appended again to give the parser a
                    // complete message; with the string "A<end>B<end>" each of "A" and "B" is
                    // parsed as "A<end>" and "B<end>".
                    m = m + getMsgEnd();
                    Message msg = messageParser.textToMessage(m);
                    this.mensagemRecebida(msg);
                }
            } else {
                // With zero or one terminator the text is parsed unchanged, keeping any terminator
                // it already has.
                Message message1 = messageParser.textToMessage(message);
                this.mensagemRecebida(message1);
            }
            return null;
        } catch (ParseException e) {
            e.printStackTrace();
            return "Erro ao efetuar o parse da mensagem";
        }
    }

    @Override
    protected void messageOruR01Recebida(MessageOruR01 oruR01) {
        // The acceptance is sent before any tube or database check, so the analyzer is
        // acknowledged even when the result is later ignored or the write fails.
        MessageAckR01 ackR01 = new MessageAckR01();
        ackR01.getMsh().setApplicationAckType(oruR01.getMsh().getApplicationAckType());
        ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
        ackR01.getMsa().setTextMessage("Message accepted");
        ackR01.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);
        // The reply carries the incoming message control id so the analyzer can pair it with its
        // ORU.
        enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        try {
            // The tube id must be exactly branch digits plus requisition digits plus tube digits
            // long; with counts of 2, 8 and 2 that is 12 digits.
            int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
            String tuboId = oruR01.getObr().getPlacerOrderNumber();
            if (tuboId == null || tuboId.length() != digitosCodigoTubo || !Funcoes.isNumeric(tuboId)) {
                // Invalid or missing tube ids are dropped without saving anything; the statements
                // are still closed by the finally block.
                return;
            }

            String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
            // The remainder after the branch code first holds requisition plus tube digits, the
            // tube code is taken from its end, and only then is it cut to the requisition part, so
            // this order must stay; "123456789012" with counts 2, 8 and 2 gives branch "12",
            // requisition "34567890" and tube "12".
            String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
            String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
            reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
            // When the label descriptor recognises the id, its branch, requisition and tube
            // replace the positional split, each zero-padded to the configured width.
            DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(tuboId);
            if (etiqueta != null) {
                filCodigo = Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
                reqCodigo = Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
                recCodigo = Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
            }
            // Each OBX segment carries one result; its observation id is the exam's alternative
            // code, used to find the interface code and then the requested exam.
            for (MessageSegmentObx obx : oruR01.getObxList()) {
                String emiAlternativo = String.valueOf(obx.getObservationId());
                String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);
                ExameMaterial exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, emiAlternativo);
                if (exame == null) {
                    // Results for codes not matched to an exam of this requisition are skipped
                    // without error.
                    continue;
                }
                Map<String, Object> dados = new HashMap();
                List<String> flags = new ArrayList();
                if (obx.getAbnormalFlag() != null) {
                    flags.add(obx.getAbnormalFlag().toString());
                }
                // Situation 3 or higher sends the value to the repetition column instead of the
                // first-result column, so a rerun does not overwrite the original result.
                int sit = getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
                String campo = "resultado_quantitativo";
                String resultado = "";
                // Value types other than NUMERIC and STRING keep the default field
                // resultado_quantitativo with an empty string.
                switch (obx.getValueType()) {
                    case NUMERIC:
                        campo = sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo";
                        resultado = obx.getObservationValue();
                        // Numeric values are rounded with the exam's configuration first, then the
                        // decimal point becomes a comma, so "5.678" rounded to two places is
                        // stored as "5,68".
                        resultado = arrendondaValor(resultado, filCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), intCodigo, reqCodigo);
                        resultado = resultado.replace('.', ',');
                        break;
                    case STRING:
                        campo = sit < 3 ? "resultado_qualitativo" : "repeticao_qualitativo";
                        resultado = obx.getObservationValue();
                        break;
                }

                dados.put(campo, resultado);
                // The shared statements and the flag list go with every OBX, so all results of one
                // message join the same uncommitted batch.
                atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), intCodigo, dados, flags);
            }
            // Committed once after all OBX segments, then the screen tables are refreshed.
            Conexao.arquivaSQL();
            fireAtualizarTabela();
        } catch (Exception e) {
            try {
                // Any exception rolls back the whole message; a failure of the rollback itself is
                // ignored so the original error is still shown.
                Conexao.anulaSQL();
            } catch (Exception e1) {

            }
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
        } finally {
            // Runs on every path, including the early return for an invalid tube id.
            Conexao.fecharStatement(st, st2);
        }
    }

    @Override
    public void messageQryQ02Recebida(MessageQryQ02 qryQ02) {
        // The query's control id is reused for both replies and is the key that the later ACK^Q03
        // uses to find the stored request.
        String messageId = qryQ02.getMsh().getMessageControlId();
        // The QCK reply starts out accepted, and only its query response status changes with the
        // outcome below.
        MessageQckQ02 qckQ02 = new MessageQckQ02();
        qckQ02.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
        qckQ02.getMsa().setTextMessage("Mensagem aceita");
        qckQ02.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);
        qckQ02.getErr().setErrorCode(0);
        qckQ02.getQak().setQueryTag("SR");

        try {
            String tuboId = qryQ02.getQrd().getWhoSubjectFilter();
            int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
            // The literal text "null" is rejected too, and the emptiness checks come before the
            // numeric and length checks.
            if (tuboId == null || tuboId.trim().isEmpty() || tuboId.equals("null") || !Funcoes.isNumeric(tuboId) || tuboId.length() != digitosCodigoTubo) {
                // Malformed ids are answered with an application reject and no DSR.
                qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.APPLICATION_REJECT);
                enviaMensagem(messageId, qckQ02);
                return;
            }
            String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
            String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
            String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
            reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
            DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(tuboId);
            if (etiqueta != null) {
                filCodigo = Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
                reqCodigo = Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
                recCodigo = Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
            }
            // Search order is unsent tab, then pending, then ready; aba always points to the tab
            // whose row is in req, because the column indexes used later depend on it.
            Object[] req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_NAOENVIADOS, false);
            PanelAbaAbstrata aba = equipamento.getTab(0);
            String exames = "";
            StringBuilder examesFilho = new StringBuilder();
            if (req != null) {
                // On the unsent tab the exam list is read straight from the row's Exame column.
                exames = (String) req[aba.getColIndice("Exame")];
            }

            if (req == null) {
                req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);
                aba = equipamento.getTab(1);
                exames = getExames(filCodigo, reqCodigo, recCodigo, req, aba, exames, 1);
                // When this tube gives no exams but the row belongs to another tube, the search is
                // repeated with the row's tube; tube "03" against row tube "1", padded to "01",
                // differs, so the exams of tube "1" are used.
                if (Funcoes.textoVazio(exames) && req != null && !Funcoes.preencheZero((String) req[aba.getColIndice("Tubo")], ParametrosGerais.getDigitosTuboTubo()).equals(recCodigo)) {
                    exames = getExames(filCodigo, reqCodigo, (String) req[aba.getColIndice("Tubo")], req, aba, exames, 1);
                }
            }

            if (req == null) {
                // Last fallback is the ready tab, tried only when neither earlier tab found the
                // requisition.
                req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PRONTOS);
                aba = equipamento.getTab(2);
                exames = getExames(filCodigo, reqCodigo, recCodigo, req, aba, exames, 2);
                if (Funcoes.textoVazio(exames) && req != null && !Funcoes.preencheZero((String) req[aba.getColIndice("Tubo")], ParametrosGerais.getDigitosTuboTubo()).equals(recCodigo)) {
                    exames = getExames(filCodigo, reqCodigo, (String) req[aba.getColIndice("Tubo")], req, aba, exames, 2);
                }
            }
            // Request não encontrada ou não possui nenhum exame para ser efetivado!
            if (req == null) {
                // Reached when no tab holds the requisition; only the QCK reply is sent.
                qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.NO_DATA_FOUND);
                this.enviaMensagem(messageId, qckQ02);
                return;
            }
            // Material code, interface, patient fields and parent tube all come from the matched
            // row, so the tab order above decides which values are used.
            String mcoCodigo = (String) req[aba.getColIndice("Cód. Mat.")];
            String intCodigo = (String) req[aba.getColIndice("Interface")];
            String pacNome = (String) req[aba.getColIndice("Paciente")];
            String pacIdade = (String) req[aba.getColIndice("Ide")];
            String pacSexo = (String) req[aba.getColIndice("S")];
            String recTuboPai = (String) req[aba.getColIndice("Tubo")];
            String data = TempoUtil.getCurrentDateBr();
            String hora = TempoUtil.getCurrentTime();
            List<ExameMaterial> examesDaRequisicao = new ArrayList<ExameMaterial>();
            // The exam column is a space-separated list of exam names, and each becomes an
            // ExameMaterial with the row's material code.
            for (String exame : exames.trim().split(" ", 0)) {
                examesDaRequisicao.add(new ExameMaterial(exame, new Integer(mcoCodigo)));
            }
            Date dataColeta = null;
            List<ExameMaterial> examesParaEnviar = new ArrayList<>();
            for (ExameMaterial exame : examesDaRequisicao) {
                if (dataColeta == null) {
                    dataColeta = BDUtil.getExmColeta(filCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial());
                }
                // Each exam gets its own statement, closed in finally even when the situation
                // query fails.
                Statement stSituacao = Conexao.getStatement();
                int situacao;
                try {
                    situacao = getExameSituacao(stSituacao, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
                } finally {
                    Conexao.fecharStatement(stSituacao);
                }
                boolean curva = BDUtil.isExameCurva(filCodigo, intCodigo, exame.getNomeExame(), exame.getCodigoMaterial());
                // An exam split into child exams is sent through its children rather than as
                // itself.
                if (BDUtil.isExameDesmembrado(filCodigo, intCodigo, exame.getString(), mcoCodigo)) {
                    List<ExameMaterial> examesFilhos = Arrays.asList(BDUtil.getExamesFilhos(filCodigo, intCodigo, exame.getString(), mcoCodigo));
                    // A non-curve parent at situation 0 or 1 sends every child without checking
                    // each child's situation.
                    if ((situacao == 0 || situacao == 1) && !curva) {
                        examesParaEnviar.addAll(examesFilhos);
                        continue;
                    }
                    // Curve children are checked against the parent tube, and those at situation
                    // 0, 1 or 3 are both sent and collected by name for the curve marking below.
                    if (curva) {
                        for (ExameMaterial exameFilho : examesFilhos) {
                            int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recTuboPai, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
                            if (sitFilho == 0 || sitFilho == 1 || sitFilho == 3) {
                                examesFilho.append(exameFilho.getNomeExame()).append(" ");
                                examesParaEnviar.add(exameFilho);
                            }
                        }
                    } else {
                        for (ExameMaterial exameFilho : examesFilhos) {
                            int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
                            // Otherwise only children at situation 3 on this tube are sent.
                            if (sitFilho == 3) {
                                examesParaEnviar.add(exameFilho);
                            }
                        }
                    }
                } else {
                    // Plain exams are sent at situations 0, 1 or 3, the same set used for curve
                    // children.
                    if (situacao == 0 || situacao == 1 || situacao == 3) {
                        examesParaEnviar.add(exame);
                    }
                }
            }
            // The set drops duplicate codes, and being a HashSet its order is not the order of the
            // exams.
            Set<Integer> tests = new HashSet<>();
            for (ExameMaterial exameParaEnviar : examesParaEnviar) {
                String test = BDUtil.getExmCodigoAlternativo(filCodigo, exameParaEnviar.getNomeExame(), mcoCodigo, intCodigo);
                // An exam without an alternative code is only printed to the console; a
                // non-numeric code is reported on screen; neither is sent.
                if (test == null || test.trim().isEmpty()) {
                    System.out.println("Exames para enviar sem alternativo: " + exameParaEnviar.getNomeExame());
                } else if (!Funcoes.isNumeric(test)) {
                    this.fireExcecaoEncontrada(String.format("Amostra com exame configurado errado %s %s %s Alternativo %s corrija o Alternativo", filCodigo, reqCodigo, recCodigo, test));
                } else {
                    tests.add(Integer.valueOf(test));
                }

            }
            // When no exam survives the filters, the analyzer gets NO_DATA_FOUND and the tube is
            // reported as sent with no exams.
            if (tests.isEmpty()) {
                qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.NO_DATA_FOUND);
                this.enviaMensagem(messageId, qckQ02);
                this.fireExcecaoEncontrada(tuboId + " - Nenhum exame enviado.");
            } else {
                // The stored request keeps the full exam list of the matched row, not only the
                // exams being sent.
                InfoExameRequisicao exame = new InfoExameRequisicao(filCodigo, reqCodigo, mcoCodigo, recCodigo, pacNome, pacIdade, pacSexo, data, hora, exames);
                exame.setInterface(intCodigo);
                // It is marked as a curve only when this tube is not the row's parent tube and at
                // least one curve child was collected.
                if (!Funcoes.preencheZero(recTuboPai, ParametrosGerais.getDigitosTuboTubo()).equals(recCodigo) && !Funcoes.textoVazio(examesFilho.toString().trim())) {
                    exame.setTuboPai(recTuboPai);
                    exame.setExamesFilho(examesFilho.toString().trim());
                    exame.setCurva(true);
                }
                // Stored under both keys before sending, so an ACK^Q03 that arrives quickly finds
                // the entry by message id.
                this.examesEnviadosPorSid.put(tuboId, exame);
                this.examesEnviadosPorMid.put(messageId, exame);
                String pacNasc = this.getPacienteDataNascimento(filCodigo, reqCodigo);
                pacNome = StringUtil.removerAcentos(pacNome);

                // The patient name is stripped of accents and then cut to at most 30 characters.
                if (!Funcoes.textoVazio(pacNome) && pacNome.length() > 30) {
                    pacNome = pacNome.substring(0, 30);
                }
                MessageDsrQ03 dsrQ03 = new MessageDsrQ03();
                dsrQ03.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
                dsrQ03.getMsa().setTextMessage("Mensagem aceita");
                dsrQ03.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);
                dsrQ03.getErr().setErrorCode(0);
                dsrQ03.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.DATA_FOUND);
                dsrQ03.getQak().setQueryTag("SR");
                //Header dsp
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
                // The 21st DSP carries the tube id exactly as the analyzer sent it, before any
                // descriptor correction.
                dsrQ03.addDsp(new MessageSegmentDsp(tuboId));

                // Seven empty DSPs, the 22nd to the 28th, keep the first test code at position 29.
                dsrQ03.addDsp(new MessageSegmentDsp());
                dsrQ03.addDsp(new MessageSegmentDsp());
                dsrQ03.addDsp(new MessageSegmentDsp());
                dsrQ03.addDsp(new MessageSegmentDsp());
                dsrQ03.addDsp(new MessageSegmentDsp());
                dsrQ03.addDsp(new MessageSegmentDsp());
                dsrQ03.addDsp(new MessageSegmentDsp());

                for (Integer test : tests) {
                    // Each requested test gets its own DSP, written as the numeric code followed
                    // by three empty components.
                    dsrQ03.addDsp(new MessageSegmentDsp(test + "^^^"));
                }
                // The QCK with DATA_FOUND goes before the DSR, both under the query's control id.
                qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.DATA_FOUND);
                this.enviaMensagem(messageId, qckQ02);
                this.enviaMensagem(messageId, dsrQ03);
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
        }
    }

    @Override
    protected void messageAckQ03Recebida(MessageAckQ03 ackQ03) {
        // The MSA control id names the query whose DSR is being acknowledged, which is the key
        // used by examesEnviadosPorMid.
        String messageId = ackQ03.getMsa().getMessageControlId();
        if (messageId != null) {
            switch (ackQ03.getMsa().getAckCode()) {
                case ACCEPTED:
                    // Acceptance removes the stored request, so a repeated ACK for the same id
                    // passes whatever remove returns; examesEnviadosPorSid is not touched here.
                    alteraSituacaoParaPendentes(this.examesEnviadosPorMid.remove(messageId));
                    break;
                case ERROR:
                case REJECTED:
                    // Errors and rejections are only reported, and the stored request stays in the
                    // map.
                    this.fireExcecaoEncontrada("Erro ao enviar " + ackQ03.toString());
                    break;
            }
        }
    }

    @Override
    public void teste() {
        StringBuilder tmp = new StringBuilder();
        tmp.append("[SB]MSH|^~\\&|Mindray|BS-200E|||20241219151823||QRY^Q02|12|P|2.3.1||||0||ASCII|||[CR]");
        tmp.append("QRD|20241219151818|R|D|12|||RD|010000075804|OTH|||T|[CR]");
        tmp.append("QRF|BS-200E|20241219151823|20241219151823|||RCT|COR|ALL||[CR]");
        tmp.append("[EB][CR]");
        parse(TestesInterface.arruma(tmp.toString()));
        tmp.setLength(0);
        tmp.append("[SB]MSH|^~\\&|Mindray|BS-200E|||20241219151823||QRY^Q02|12|P|2.3.1||||0||ASCII|||[CR]");
        tmp.append("QRD|20241219151818|R|D|13|||RD|010000075806|OTH|||T|[CR]");
        tmp.append("QRF|BS-200E|20241219151823|20241219151823|||RCT|COR|ALL||[CR]");
        tmp.append("[EB][CR]");
        // This buffer holds a query followed by an ACK^Q03 whose MSA refers to control id 12,
        // exercising the multi-message split and the ACK path.
        tmp.append("[SB]MSH|^~\\&|Mindray|BS-200E|||20241219151823||ACK^Q03|12|P|2.3.1||||0||ASCII|||[CR]");
        tmp.append("MSA|AA|12|Message[SP]accepted|||0|[CR]");
        tmp.append("ERR|0|[CR]");
        tmp.append("[EB][CR]");
        parse(TestesInterface.arruma(tmp.toString()));
        tmp.setLength(0);
        // The remaining buffers each send one query for a different tube id, reaching the reject,
        // not-found and found branches as the database allows.
        tmp.append("[SB]MSH|^~\\&|Mindray|BS-200E|||20241219151823||QRY^Q02|13|P|2.3.1||||0||ASCII|||[CR]");
        tmp.append("QRD|20241219151818|R|D|14|||RD|010000075807|OTH|||T|[CR]");
        tmp.append("QRF|BS-200E|20241219151823|20241219151823|||RCT|COR|ALL||[CR]");
        tmp.append("[EB][CR]");
        parse(TestesInterface.arruma(tmp.toString()));
        tmp.setLength(0);
        tmp.append("[SB]MSH|^~\\&|Mindray|BS-200E|||20241219151823||QRY^Q02|13|P|2.3.1||||0||ASCII|||[CR]");
        tmp.append("QRD|20241219151818|R|D|15|||RD|010000075805|OTH|||T|[CR]");
        tmp.append("QRF|BS-200E|20241219151823|20241219151823|||RCT|COR|ALL||[CR]");
        tmp.append("[EB][CR]");
        parse(TestesInterface.arruma(tmp.toString()));
        tmp.setLength(0);
        tmp.append("[SB]MSH|^~\\&|Mindray|BS-200E|||20241219151823||QRY^Q02|13|P|2.3.1||||0||ASCII|||[CR]");
        tmp.append("QRD|20241219151818|R|D|16|||RD|010000075810|OTH|||T|[CR]");
        tmp.append("QRF|BS-200E|20241219151823|20241219151823|||RCT|COR|ALL||[CR]");
        tmp.append("[EB][CR]");
        parse(TestesInterface.arruma(tmp.toString()));
    }

}
