/*
 * Handles HL7 traffic with the BS-380 analyzer, both storing results the device reports and
 * answering its queries for the tests to run on a sample tube. A result message is written to the
 * database on a background thread, while the acknowledgement is sent straight away. A query is
 * answered by decoding the tube id into branch, requisition and tube codes, finding the
 * requisition row in the not-sent, pending or ready tab, and keeping only exams (or their split
 * child exams) whose situation allows sending. Those exams become numeric alternative codes, sent
 * as a QCK reply followed by a DSR message, and the sent exam is recorded in maps keyed by tube id
 * and by message id. Two private helpers build sample frames and feed them to parse for manual
 * testing.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bs380;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.padroes.hl7.InterfaceHl7Listener;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.ErrorCondition;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

/**
 * Specializes the HL7 listener for this device; parse, enviaMensagem, fireExcecaoEncontrada,
 * getRequisicaoAba, equipamento and the examesEnviadosPor maps are inherited, since none is
 * declared here.
 */
public class InterfaceListener extends InterfaceHl7Listener {

    public InterfaceListener() {
        super("BS-380");
    }

    /**
     * Because the database work runs on its own thread, the ACK at the end is sent before any
     * result is stored, so it reports acceptance even when the tube id is rejected or the thread
     * later fails.
     */
    @Override
    protected void messageOruR01Recebida(final MessageOruR01 oruR01) {
        Thread t = new Thread() {
            @Override
            public void run() {
                // Both statements belong to this thread and are closed together in the finally
                // block; st2 is only passed on to atualizarDadosExame.
                Statement st = Conexao.getStatement();
                Statement st2 = Conexao.getStatement();
                try {
                    // The expected id length is the sum of the three configured widths; with
                    // widths 2, 6 and 2, a valid id has exactly 10 digits.
                    int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial()
                            + ParametrosGerais.getDigitosTuboRequisicao()
                            + ParametrosGerais.getDigitosTuboTubo();
                    String tuboId = oruR01.getObr().getPlacerOrderNumber();
                    // A rejected id is only reported; no exam is updated and arquivaSQL is not
                    // reached for this message.
                    if (tuboId == null || tuboId.length() != digitosCodigoTubo || !Funcoes.isNumeric(tuboId)) {
                        fireExcecaoEncontrada(String.format("Amostra com etiqueta fora do padrão da conf. do Evtevex %s", tuboId));
                    } else {
                        // Positional split: with widths 2, 6 and 2 and id 0112345603, filCodigo is
                        // 01, reqCodigo first holds 12345603, recCodigo takes its tail 03, and
                        // reqCodigo is then cut to 123456.
                        String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
                        String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
                        String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
                        reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
                        // When the label descriptor recognizes the id, its branch, requisition and
                        // tube values replace the positional split, zero-padded to the same
                        // widths.
                        DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(tuboId);
                        if (etiqueta != null) {
                            filCodigo = Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
                            reqCodigo = Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
                            recCodigo = Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
                        }
                        // Each OBX carries one test; its observation id is the exam's alternative
                        // code, which is mapped back to the interface code and then to the LIS
                        // exam.
                        for (MessageSegmentObx obx : oruR01.getObxList()) {
                            String emiAlternativo = String.valueOf(obx.getObservationId());
                            String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);
                            ExameMaterial exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, emiAlternativo);
                            // An OBX with no matching exam is reported and skipped, while the
                            // remaining OBX segments of the same message are still stored.
                            if (exame == null) {
                                fireExcecaoEncontrada(String.format("Etiqueta %s %s %s não localizado nenhum exame para o alternativo %s", filCodigo, reqCodigo, recCodigo, emiAlternativo));
                                continue;
                            }
                            Map<String, Object> dados = new HashMap<>();
                            List<String> flags = new ArrayList<>();
                            if (obx.getAbnormalFlag() != null) {
                                flags.add(obx.getAbnormalFlag().toString());
                            }

                            // The exam situation picks the target column: below 3 the value goes
                            // to the resultado_ columns, 3 or higher to the repeticao_ columns, so
                            // a rerun does not overwrite the first result.
                            int sit = getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
                            String campo = "resultado_quantitativo";
                            String resultado = "";
                            // Any value type other than NUMERIC or STRING leaves campo as
                            // resultado_quantitativo with an empty value.
                            switch (obx.getValueType()) {
                                case NUMERIC:
                                    campo = sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo";
                                    resultado = obx.getObservationValue();
                                    // Rounding follows the exam's configuration before the decimal
                                    // point becomes a comma; if rounding gives 120.98, the stored
                                    // text is 120,98.
                                    resultado = arrendondaValor(resultado, filCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), intCodigo);
                                    resultado = resultado.replace('.', ',');
                                    break;
                                case STRING:
                                    campo = sit < 3 ? "resultado_qualitativo" : "repeticao_qualitativo";
                                    resultado = obx.getObservationValue();
                                    break;
                            }
                            dados.put(campo, resultado);

                            atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exame.getNomeExame(), exame.getCodigoMaterial(),
                                    intCodigo, dados);
                        }
                        // arquivaSQL runs once, after every OBX has been handled; any exception
                        // along the way instead leads to anulaSQL in the catch block.
                        Conexao.arquivaSQL();
                        fireAtualizarTabela();
                    }
                } catch (Exception e) {
                    try {
                        // A failure inside anulaSQL is swallowed so that the original exception is
                        // still the one shown.
                        Conexao.anulaSQL();
                    } catch (Exception ee) {
                    }
                    ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
                } finally {
                    // Runs on every path, including the early reject and exceptions.
                    Conexao.fecharStatement(st, st2);
                }
            }
        };
        t.setPriority(Thread.NORM_PRIORITY);
        t.start();
        // The ACK copies the incoming acknowledgement type and is sent under the incoming message
        // control id.
        MessageAckR01 ackR01 = new MessageAckR01();
        ackR01.getMsh().setApplicationAckType(oruR01.getMsh().getApplicationAckType());
        ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
        ackR01.getMsa().setTextMessage("Mensagem aceita");
        ackR01.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);
        enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
    }

    /**
     * Replies either with a lone QCK (reject or no data) or with a DATA_FOUND QCK followed by a
     * DSR that lists the tests; all replies use the query's control id.
     */
    @Override
    public void messageQryQ02Recebida(MessageQryQ02 qryQ02) {
        String messageId = qryQ02.getMsh().getMessageControlId();

        // The QCK starts out as accepted with error code 0; each branch below only sets its query
        // response status.
        MessageQckQ02 qckQ02 = new MessageQckQ02();
        qckQ02.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
        qckQ02.getMsa().setTextMessage("Mensagem aceita");
        qckQ02.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);
        qckQ02.getErr().setErrorCode(0);
        qckQ02.getQak().setQueryTag("SR");

        try {
            // The tube id comes from the QRD who-subject filter field.
            String tuboId = qryQ02.getQrd().getWhoSubjectFilter();
            int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial()
                    + ParametrosGerais.getDigitosTuboRequisicao()
                    + ParametrosGerais.getDigitosTuboTubo();
            // Any id that fails these checks is answered with APPLICATION_REJECT and nothing else
            // is looked up.
            if (tuboId == null || tuboId.trim().isEmpty() || tuboId == "null" || !Funcoes.isNumeric(tuboId) || tuboId.length() != digitosCodigoTubo) {
                qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.APPLICATION_REJECT);
                enviaMensagem(messageId, qckQ02);
            } else {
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
                Object[] req;
                PanelAbaAbstrata aba;
                String exames = "";
                StringBuilder examesFilho = new StringBuilder();
                // Tabs are searched in order (not sent, pending, ready) and the first row found
                // wins; aba follows the match so that column indexes come from that tab's layout.
                req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_NAOENVIADOS);
                aba = equipamento.getTab(0);
                if (req != null) {
                    // For the not-sent tab, the exam list is read directly from the Exame column
                    // without calling getExames.
                    exames = (String) req[aba.getColIndice("Exame")];
                }
                if (req == null) {
                    req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);
                    aba = equipamento.getTab(1);
                    // If no exams come back for the queried tube but the row lists a different
                    // Tubo value, the lookup is repeated using the row's own tube.
                    exames = getExames(filCodigo, reqCodigo, recCodigo, req, aba, exames, 1);
                    if (Funcoes.textoVazio(exames) && req != null && !Funcoes.preencheZero((String) req[aba.getColIndice("Tubo")], ParametrosGerais.getDigitosTuboFilial()).equals(recCodigo)) {
                        exames = getExames(filCodigo, reqCodigo, (String) req[aba.getColIndice("Tubo")], req, aba, exames, 1);
                    }
                }
                if (req == null) {
                    req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PRONTOS);
                    aba = equipamento.getTab(2);
                    exames = getExames(filCodigo, reqCodigo, recCodigo, req, aba, exames, 2);
                    if (Funcoes.textoVazio(exames) && req != null && !Funcoes.preencheZero((String) req[aba.getColIndice("Tubo")], ParametrosGerais.getDigitosTuboFilial()).equals(recCodigo)) {
                        exames = getExames(filCodigo, reqCodigo, (String) req[aba.getColIndice("Tubo")], req, aba, exames, 2);
                    }
                }
                // No row in any of the three tabs means NO_DATA_FOUND.
                if (req == null) {
                    qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.NO_DATA_FOUND);
                    enviaMensagem(messageId, qckQ02);
                } else {
                    // Columns are looked up by header text through getColIndice, so these reads do
                    // not depend on column order in the tab.
                    String mcoCodigo = (String) req[aba.getColIndice("Cód. Mat.")];
                    String intCodigo = (String) req[aba.getColIndice("Interface")];
                    String pacNome = (String) req[aba.getColIndice("Paciente")];
                    String pacIdade = (String) req[aba.getColIndice("Ide")];
                    String pacSexo = (String) req[aba.getColIndice("S")];
                    String recTuboPai = (String) req[aba.getColIndice("Tubo")];
                    String data = TempoUtil.getCurrentDateBr();
                    String hora = TempoUtil.getCurrentTime();
                        
                    List<ExameMaterial> examesDaRequisicao = new ArrayList();
                    // exames is a space-separated list of names; an empty list still yields one
                    // entry with an empty name, and a non-numeric material code throws, which ends
                    // up in the outer catch with no reply sent.
                    for (String exame : exames.trim().split(" ")) {
                        examesDaRequisicao.add(new ExameMaterial(exame, new Integer(mcoCodigo)));
                    }

                    Date dataColeta = null;
                    List<ExameMaterial> examesParaEnviar = new ArrayList<>();
                    for (ExameMaterial exame : examesDaRequisicao) {
                        if (dataColeta == null) {
                            dataColeta = BDUtil.getExmColeta(filCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial());
                        }

                        // Each exam gets its own statement, closed even when the situation lookup
                        // throws.
                        Statement stSituacao = Conexao.getStatement();
                        int situacao;
                        try {
                            situacao = getExameSituacao(stSituacao, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
                        } finally {
                            Conexao.fecharStatement(stSituacao);
                        }
                        boolean curva = BDUtil.isExameCurva(filCodigo, intCodigo, exame.getNomeExame(), exame.getCodigoMaterial());

                        // A split exam is replaced by its child exams: in situation 0 or 1 without
                        // curve, all children are sent; with curve, only children in situation 0,
                        // 1 or 3 whose tube matches the queried tube; otherwise, only children in
                        // situation 3.
                        if (BDUtil.isExameDesmembrado(filCodigo, intCodigo, exame.getString(), mcoCodigo)) {
                            List<ExameMaterial> examesFilhos = Arrays.asList(BDUtil.getExamesFilhos(filCodigo, intCodigo, exame.getString(), mcoCodigo));
                            if ((situacao != 0 && situacao != 1) || curva) {
                                if (curva) {
                                    for (ExameMaterial exameFilho : examesFilhos) {
                                        // The curve branch looks up child situation and tube under
                                        // the row's parent tube, and only this branch fills
                                        // examesFilho.
                                        int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recTuboPai, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
                                        String tuboFilho = BDUtil.getExameDesmembradoTubo(filCodigo, reqCodigo, recTuboPai, intCodigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
                                        if ((sitFilho == 0 || sitFilho == 1 || sitFilho == 3) && Funcoes.preencheZero(tuboFilho, ParametrosGerais.getDigitosTuboTubo()).equals(recCodigo)) {
                                            examesFilho.append(exameFilho.getNomeExame()).append(" ");
                                            examesParaEnviar.add(exameFilho);
                                        }
                                    }
                                } else {
                                    for (ExameMaterial exameFilho : examesFilhos) {
                                        int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
                                        if (sitFilho == 3) {
                                            examesParaEnviar.add(exameFilho);
                                        }
                                    }
                                }
                            } else {
                                examesParaEnviar.addAll(examesFilhos);
                            }
                        } else if (situacao == 0 || situacao == 1 || situacao == 3) {
                            examesParaEnviar.add(exame);
                        }
                    }
                    
                    // The set drops repeated alternative codes, and because it is a HashSet, the
                    // order of the test DSP lines does not follow the exam order.
                    Set<Integer> tests = new HashSet();
                    for (ExameMaterial exameParaEnviar : examesParaEnviar) {
                        String test = BDUtil.getExmCodigoAlternativo(filCodigo, exameParaEnviar.getNomeExame(), mcoCodigo, intCodigo);
                        // Exams with no alternative code are only printed to the console, and
                        // non-numeric codes are reported; both are left out of the reply.
                        if (test == null || test.trim().isEmpty()) {
                            System.out.println("Exames para enviar sem alternativo: " + exameParaEnviar.getNomeExame());
                        } else if (!Funcoes.isNumeric(test)) {
                            fireExcecaoEncontrada(String.format("Amostra com exame configurado errado %s %s %s Alternativo %s corrija o Alternativo", filCodigo, reqCodigo, recCodigo, test));
                        } else {
                            tests.add(Integer.valueOf(test));
                        }
                    }
                    // If every exam was filtered out or lacked a usable code, the QCK reports
                    // NO_DATA_FOUND and no DSR is sent.
                    if (tests.isEmpty()) {
                        qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.NO_DATA_FOUND);
                        enviaMensagem(messageId, qckQ02);
                        fireExcecaoEncontrada(tuboId + " - Nenhum exame enviado.");
                    } else {
                        InfoExameRequisicao exame = new InfoExameRequisicao(filCodigo, reqCodigo, mcoCodigo, recCodigo, pacNome, pacIdade, pacSexo, data, hora, exames);
                        exame.setInterface(intCodigo);
                        // The sent record is marked as a curve with its parent tube and child exam
                        // names only when the queried tube differs from the row's tube and curve
                        // children were collected.
                        if (!Funcoes.preencheZero(recTuboPai, ParametrosGerais.getDigitosTuboTubo()).equals(recCodigo) && !Funcoes.textoVazio(examesFilho.toString().trim())) {
                            exame.setTuboPai(recTuboPai);
                            exame.setExamesFilho(examesFilho.toString().trim());
                            exame.setCurva(true);
                        }
                        // The same record is stored under the tube id and under the query control
                        // id, so it can be found by either key.
                        examesEnviadosPorSid.put(tuboId, exame);
                        examesEnviadosPorMid.put(messageId, exame);
                        
                        String pacNasc = getPacienteDataNascimento(filCodigo, reqCodigo);
                        
                        // Accents are stripped and the name is cut to its first 30 characters
                        // before it is placed in the DSP list.
                        pacNome = StringUtil.removerAcentos(pacNome);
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

                        // segmentos DSP em posicoes fixas; os exames vao ao final
                        dsrQ03.addDsp(new MessageSegmentDsp());
                        dsrQ03.addDsp(new MessageSegmentDsp());
                        // The third, fourth and fifth DSP segments carry patient name, birth date
                        // and sex; the rest around them are sent empty.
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
                        // The tube id is the 21st segment, and seven blanks follow, so the test
                        // codes start at segment 29.
                        dsrQ03.addDsp(new MessageSegmentDsp(tuboId));
                        dsrQ03.addDsp(new MessageSegmentDsp());
                        dsrQ03.addDsp(new MessageSegmentDsp());
                        dsrQ03.addDsp(new MessageSegmentDsp());
                        dsrQ03.addDsp(new MessageSegmentDsp());
                        dsrQ03.addDsp(new MessageSegmentDsp());
                        dsrQ03.addDsp(new MessageSegmentDsp());
                        dsrQ03.addDsp(new MessageSegmentDsp());
                        String tmp = "";
                        // Each test becomes one DSP segment of the form code^^^, for example
                        // 35^^^.
                        for (Integer test : tests) {
                            tmp += test + "^^^";
                            dsrQ03.addDsp(new MessageSegmentDsp(test + "^^^"));
                        }
                        // The QCK with DATA_FOUND is sent before the DSR, and both carry the same
                        // message id.
                        qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.DATA_FOUND);
                        enviaMensagem(messageId, qckQ02);
                        enviaMensagem(messageId, dsrQ03);
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception is only displayed, and the device gets no reply to this query.
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
            return;
        }
    }

    @Override
    public void teste() {
        // The arguments are placeholders: bs380Result replaces the tube with the dialog input, and
        // false makes it parse the built frame.
        bs380Result("", false);
    }

    /**
     * Builds a sample query and its acknowledgement, with bracketed markers that
     * TestesInterface.arruma converts before each frame is handed to parse as if it had come from
     * the device.
     */
    private void bs380Query(String tubo) {
        StringBuilder tmp = new StringBuilder();
        tmp.append("[SB]MSH|^~\\&|Mindray|BS-200|||20121114174828||QRY^Q02|434|P|2.3.1||||0||ASCII|||[CR]");
        // The tube is placed in the QRD field that messageQryQ02Recebida reads as the who-subject
        // filter.
        tmp.append("QRD|20121114174848|R|D|139|||RD|").append(tubo).append("|OTH|||T|[CR]");
        tmp.append("QRF|BS-200|20121114174828|20121114174828|||RCT|COR|ALL||[CR][EB][CR]");
        parse(TestesInterface.arruma(tmp.toString()));
        tmp.setLength(0);
        tmp.append("[SB]MSH|^~\\&|Mindray|BS-200|||20121114174828||ACK^Q03|434|P|2.3.1||||0||ASCII|||[CR]");
        tmp.append("MSA|AA|434|Message[SP]accepted|||0|[CR]ERR|0|[CR][EB][CR]");
        parse(TestesInterface.arruma(tmp.toString()));
    }

    /**
     * The tubo argument is overwritten by the dialog input; if the dialog is cancelled it returns
     * null, and string concatenation then writes the text null into the OBR.
     */
    private void bs380Result(String tubo, boolean isCurva) {
        StringBuilder tmp = new StringBuilder();
        tubo = JOptionPane.showInputDialog(null, "Informe o Id da amostra?", "0102664504");
        tmp.append("[SB]MSH|^~\\&|Mindray|BS-400|||20171117161318||ORU^R01|518|P|2.3.1||||0||ASCII|||[CR]");
        tmp.append("PID|107||||FULANO[SP]DE[SP]TAL||19000101000000|M|||||||||||||||||||||||[CR]");
        // The tube id sits in the OBR placer order number field, which the result handler decodes.
        tmp.append("OBR|107|" + tubo + "|70|Mindray^BS-400|N|||||||||20171117155053|Soro|||||||||||||||||||||||||||||||||[CR]");
        // Each sample OBX is numeric, with the observation id in the third field used as the
        // alternative code when mapping results to exams.
        tmp.append("OBX|3|NM|35|COL|120.975667|mg/dL|0.000000-200.000000|N|||F||165.975667|||||[CR]");
        tmp.append("OBX|3|NM|120|TRI|70.429575|mg/dL|0.000000-200.000000|N|||F||145.429575|||||[CR]");
        tmp.append("OBX|4|NM|798|HDL|33.370979|mg/dL|35.000000-65.000000|N|||F||54.370979|||||[CR]");
        tmp.append("OBX|5|NM|5|UREA|36.613718|mg/dL|10.000000-45.000000|N|||F||36.613718|||||[CR]");
        tmp.append("[EB][CR]");
        // With isCurva true the frame is built but never parsed.
        if (!isCurva) {
            parse(TestesInterface.arruma(tmp.toString()));
        }
    }

}
