/*
 * Connects a BS-300 analyser, reached through the HL7 listener base class, to the laboratory
 * database. Result messages (ORU^R01) are acknowledged at once, while a background thread splits
 * the tube barcode into branch, requisition and tube codes and writes each OBX value into the
 * matching exam's result or repeat column. Queries (QRY^Q02) split the same barcode, look the
 * requisition up in the equipment tabs, pick the exams still due and answer with a QCK^Q02
 * followed by a DSR^Q03 that lists their alternative codes. Every outgoing message passes through
 * enviaMensagem, which fills the shared MSH header and writes the text to the serial port.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bs300;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.padroes.hl7.InterfaceHl7Listener;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.EncodingCharacters;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.ErrorCondition;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.Message;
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

/**
 * Members used here but not declared here, such as equipamento, messageParser, getPortaCOM,
 * getRequisicaoAba, examesEnviadosPorSid and the ABA_ constants, come from InterfaceHl7Listener;
 * this class overrides the two message handlers and the sender.
 */
public class InterfaceListener extends InterfaceHl7Listener
{

    public InterfaceListener()
    {
        // Registers the listener under the BS-300 label through the base constructor.
        super("BS-300");
    }

    /**
     * Handles a result message in two parts: the database work runs on a new thread, and the ACK
     * is built and sent on the calling thread without waiting for it.
     */
    @Override
    protected void messageOruR01Recebida(final MessageOruR01 oruR01)
    {
        /**
         * Recebido OBX *
         */
        Thread t = new Thread()
        {
            @Override
            @SuppressWarnings(
            {
                "ConvertToTryWithResources", "UnnecessaryBoxing"
            })
            public void run()
            {
                // Two statements are opened because atualizarDadosExame takes both, while
                // getExameSituacao reuses st; the finally block closes both whatever happens.
                Statement st = Conexao.getStatement();
                Statement st2 = Conexao.getStatement();
                try
                {
                    // The expected barcode length is the sum of the three configured digit counts;
                    // for example, 2 branch digits, 6 requisition digits and 2 tube digits give
                    // 10.
                    int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
                    String tuboId = oruR01.getObr().getPlacerOrderNumber();
                    // A tube id of the wrong length, or one with non-digits, is ignored: nothing
                    // is written and arquivaSQL is not called, yet the ACK below is still sent.
                    if (tuboId != null && tuboId.length() == digitosCodigoTubo && Funcoes.isNumeric(tuboId))
                    {
                        // Splits the barcode by the configured digit counts; with counts 2, 6 and
                        // 2, "0112345603" gives filCodigo "01", then reqCodigo "12345603",
                        // recCodigo "03", and finally reqCodigo "123456".
                        String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
                        String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
                        String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
                        reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

                        for (MessageSegmentObx obx : oruR01.getObxList())
                        {
                            // The OBX observation id, as text, serves as the alternative exam code
                            // for both lookups; when no exam matches, getReqExameLIS returns null
                            // and that OBX is skipped.
                            String emiAlternativo = String.valueOf(obx.getObservationId());
                            String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);
                            ExameMaterial exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, emiAlternativo);
                            if (exame != null)
                            {
                                Map<String, Object> dados = new HashMap<>();
                                List<String> flags = new ArrayList<>();
                                if (obx.getAbnormalFlag() != null)
                                    flags.add(obx.getAbnormalFlag().toString());
                                // The exam's current situation decides whether the value goes to
                                // the first-result column or to the repeat column.
                                int sit = getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
                                String campo = "resultado_quantitativo";
                                // For a value type other than NUMERIC or STRING, the default
                                // quantitative column receives an empty string.
                                String resultado = "";
                                switch (obx.getValueType())
                                {
                                    case NUMERIC:
                                        // Situation 4, and any situation below 3, writes the first
                                        // result; situation 3 and anything above 4 write the
                                        // repeat. For example, sit 2 goes to
                                        // resultado_quantitativo and sit 3 goes to
                                        // repeticao_quantitativo.
                                        campo = sit == 4 ? "resultado_quantitativo" : (sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo");
                                        // The number is read from the OBX field exposed as
                                        // getUserDefinedAccessChecks. It is rounded according to
                                        // the exam's setup and then given a decimal comma, so a
                                        // rounded 5.25 is stored as 5,25.
                                        resultado = String.valueOf(obx.getUserDefinedAccessChecks());
                                        resultado = arrendondaValor(resultado, filCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), intCodigo);
                                        resultado = resultado.replace('.', ',');
                                        break;
                                    case STRING:
                                        campo = sit == 4 ? "resultado_qualitativo" : (sit < 3 ? "resultado_qualitativo" : "repeticao_qualitativo");
                                        // This assignment sets the column. It maps the same way as
                                        // the line above: only situations of 3 and higher, other
                                        // than 4, go to repeticao_qualitativo.
                                        campo = sit >= 3 && sit != 4 ? "repeticao_qualitativo" : "resultado_qualitativo";
                                        resultado = obx.getObservationValue();
                                        break;
                                }

                                // Each OBX is saved on its own as a one-entry map keyed by the
                                // chosen column name.
                                dados.put(campo, resultado);
                                atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), intCodigo, dados);
                            }

                        }

                        /**
                         * Encontrou o tubo com a requisicao *
                         */
                        Conexao.arquivaSQL();
                        // arquivaSQL runs once, after every OBX has been handled, and the tables
                        // are then refreshed; a failure in any OBX skips both and goes to the
                        // catch block.
                        fireAtualizarTabela();
                    }
                } catch (Exception e)
                {
                    try
                    {
                        // On any failure, anulaSQL is applied to the whole batch. An exception
                        // from that call is swallowed, so the original error is the one shown.
                        Conexao.anulaSQL();
                    } catch (Exception e1)
                    {
                    }
                    ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
                } finally
                {
                    Conexao.fecharStatement(st, st2);
                }
            }
        };
        // The thread is started but not joined, so the ACK below may go out before the results are
        // stored; a database failure never changes the ACK.
        t.setPriority(Thread.NORM_PRIORITY);
        t.start();

        MessageAckR01 ackR01 = new MessageAckR01();
        // Copies the sender's application acknowledgment type into the reply.
        ackR01.getMsh().setApplicationAckType(oruR01.getMsh().getApplicationAckType());
        ackR01.getMsh().setBs300(true);
        ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
        ackR01.getMsa().setTextMessage("Mensagem aceita");
        ackR01.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);
        // The ACK is sent under the incoming message's control id.
        enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
    }

    /**
     * Answers a barcode query. When the barcode is valid and exams are due, it sends a QCK^Q02
     * with DATA_FOUND and then a DSR^Q03; if nothing is found it sends only a QCK with
     * NO_DATA_FOUND, and for a malformed barcode a QCK with APPLICATION_REJECT.
     */
    @Override
    public void messageQryQ02Recebida(MessageQryQ02 qryQ02)
    {
        // Every reply reuses this control id, and it is also the key under which the sent exams
        // are stored in examesEnviadosPorMid.
        String messageId = qryQ02.getMsh().getMessageControlId();
        MessageQckQ02 qckQ02 = new MessageQckQ02();
        qckQ02.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
        qckQ02.getMsa().setTextMessage("Message accepted");
        qckQ02.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);
        qckQ02.getErr().setErrorCode(0);
        qckQ02.getQak().setQueryTag("SR");

        try
        {
            String tuboId = qryQ02.getQrd().getWhoSubjectFilter();
            int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
            // The barcode must be non-blank, numeric and, once trimmed, exactly the configured
            // length; otherwise the else branch answers APPLICATION_REJECT.
            if (tuboId != null && !tuboId.trim().isEmpty() && tuboId != "null" && Funcoes.isNumeric(tuboId) && tuboId.trim().length() == digitosCodigoTubo)
            {
                // The value is trimmed before splitting, so surrounding spaces do not shift the
                // branch, requisition and tube digits.
                tuboId = tuboId.trim();
                String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
                String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
                String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
                reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

                // Console trace of the split codes only.
                System.out.println("filCodigo: " + filCodigo);
                System.out.println("reqCodigo: " + reqCodigo);
                System.out.println("recCodigo: " + recCodigo);

                // Searches three tabs in order (non-sent, pending, ready). The first tab that
                // holds the tube decides which tab's column layout, in aba, is used to read the
                // row.
                Object req[] = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_NAOENVIADOS);
                PanelAbaAbstrata aba = equipamento.getTab(0);
                String exames = "";
                StringBuilder examesFilho = new StringBuilder();
                if (req != null)
                {
                    exames = (String) req[aba.getColIndice("Exame")];
                } else
                {
                    // A miss on the non-sent tab reloads it once and retries before the search
                    // moves on.
                    aba.reloadExames();
                    req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_NAOENVIADOS);
                    aba = equipamento.getTab(0);
                    if (req != null)
                    {
                        exames = (String) req[aba.getColIndice("Exame")];
                    }
                }

                if (req == null)
                {
                    req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);
                    aba = equipamento.getTab(1);
                    if (req != null)
                    {
                        // In the pending and ready tabs, every row of the tube adds its exam, so
                        // exames becomes a space-separated list; trim removes the leading space
                        // left by the empty start.
                        exames += " ";
                        List<Object[]> reqs = getTodasRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);

                        for (Object r[] : reqs)
                        {
                            exames += (String) r[aba.getColIndice("Exame")] + " ";
                        }
                        exames = exames.trim();
                    } else
                    {
                        // A miss on the pending tab also reloads that tab once and retries.
                        aba = equipamento.getTab(1);
                        aba.reloadExames();
                        req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);
                        if (req != null)
                        {
                            exames += " ";
                            List<Object[]> reqs = getTodasRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);

                            for (Object r[] : reqs)
                            {
                                exames += (String) r[aba.getColIndice("Exame")] + " ";
                            }
                            exames = exames.trim();
                        }
                    }
                }

                if (req == null)
                {
                    // The ready tab is searched only once, without a reload.
                    req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PRONTOS);
                    aba = equipamento.getTab(2);
                    if (req != null)
                    {
                        exames += " ";
                        List<Object[]> reqs = getTodasRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PRONTOS);

                        for (Object r[] : reqs)
                        {
                            exames += (String) r[aba.getColIndice("Exame")] + " ";
                        }
                        exames = exames.trim();
                    }
                }

                if (req == null)
                {
                    // If no tab holds the tube, the analyser gets NO_DATA_FOUND and the operator
                    // is alerted with the split codes.
                    qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.NO_DATA_FOUND);
                    enviaMensagem(messageId, qckQ02);
                    fireExcecaoEncontrada(String.format("Nenhuma requisi\u00e7\u00e3o encontrada para o tubo (%s). %s-%s-%s %s ", tuboId, filCodigo, reqCodigo, recCodigo, exames));
                    return;
                } else
                {

                    // Material code, interface, patient fields and parent tube are read from the
                    // first matching row, using the column names passed to getColIndice for the
                    // tab that matched.
                    String mcoCodigo = (String) req[aba.getColIndice("C\u00f3d. Mat.")];
                    String intCodigo = (String) req[aba.getColIndice("Interface")];
                    String pacNome = (String) req[aba.getColIndice("Paciente")];
                    String pacIdade = (String) req[aba.getColIndice("Ide")];
                    String pacSexo = (String) req[aba.getColIndice("S")];
                    String recTuboPai = (String) req[aba.getColIndice("Tubo")];
                    String data = TempoUtil.getCurrentDateBr();
                    String hora = TempoUtil.getCurrentTime();

                    List<ExameMaterial> examesDaRequisicao = new ArrayList<>();
                    // Each space-separated name becomes an exam with the row's material code; new
                    // Integer throws if that code is not numeric, and the outer catch reports it.
                    for (String exame : exames.split(" "))
                    {
                        examesDaRequisicao.add(new ExameMaterial(exame, new Integer(mcoCodigo)));
                    }

                    Date dataColeta = null;
                    List<ExameMaterial> examesParaEnviar = new ArrayList<>();
                    for (ExameMaterial exame : examesDaRequisicao)
                    {
                        if (dataColeta == null)
                            dataColeta = BDUtil.getExmColeta(filCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial());
                        // A fresh statement is opened for each exam and closed in finally, even
                        // when the lookup throws.
                        Statement stSituacao = Conexao.getStatement();
                        int situacao;
                        try
                        {
                            situacao = getExameSituacao(stSituacao, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
                        } finally
                        {
                            Conexao.fecharStatement(stSituacao);
                        }
                        // A split (desmembrado) exam is replaced by some or all of its child
                        // exams. A plain exam is sent only at situation 0, 1 or 3.
                        if (BDUtil.isExameDesmembrado(filCodigo, intCodigo, exame.getString(), mcoCodigo))
                        {
                            List<ExameMaterial> examesFilhos = Arrays.asList(BDUtil.getExamesFilhos(filCodigo, intCodigo, exame.getString(), mcoCodigo));
                            // Situation 0 or 1 sends every child.
                            if (situacao == 0 || situacao == 1)
                            {
                                examesParaEnviar.addAll(examesFilhos);
                            } else
                            {
                                // At situation -1, for a curve exam, each child's situation is
                                // checked against the parent tube, and its own tube is compared
                                // with the scanned one.
                                if (situacao == -1 && BDUtil.isExameCurva(filCodigo, intCodigo, exame.getNomeExame(), exame.getCodigoMaterial()))
                                {
                                    for (ExameMaterial exameFilho : examesFilhos)
                                    {
                                        int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recTuboPai, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
                                        String tuboFilho = BDUtil.getExameDesmembradoTubo(filCodigo, reqCodigo, recTuboPai, intCodigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
                                        // Sends only children still at situation 0 or 1 whose
                                        // tube, zero-padded to the tube digit count, equals the
                                        // scanned tube. For example, with 2 tube digits a stored
                                        // tube "3" becomes "03" and matches recCodigo "03". Their
                                        // names are collected for the curve information.
                                        if ((sitFilho == 0 || sitFilho == 1) && Funcoes.preencheZero(tuboFilho, ParametrosGerais.getDigitosTuboTubo()).equals(recCodigo))
                                        {
                                            examesFilho.append(exameFilho.getNomeExame()).append(" ");
                                            examesParaEnviar.add(exameFilho);
                                        }
                                    }
                                } else
                                {
                                    for (ExameMaterial exameFilho : examesFilhos)
                                    {
                                        // In every other case, only children at situation 3 are
                                        // sent. Here the lookup uses the scanned tube, not the
                                        // parent tube.
                                        int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
                                        if (sitFilho == 3)
                                            examesParaEnviar.add(exameFilho);
                                    }
                                }
                            }
                        } else
                        {
                            if (situacao == 0 || situacao == 1 || situacao == 3)
                            {
                                examesParaEnviar.add(exame);
                            }
                        }
                    }

                    // The HashSet drops duplicate alternative codes, so two exams sharing a code
                    // produce one test. Its iteration order, not the exam order, sets the order of
                    // the test DSP segments.
                    Set<String> tests = new HashSet<>();
                    for (ExameMaterial exameParaEnviar : examesParaEnviar)
                    {
                        // An exam with no alternative code is left out and only printed to the
                        // console.
                        String test = BDUtil.getExmCodigoAlternativo(filCodigo, exameParaEnviar.getNomeExame(), mcoCodigo, intCodigo);
                        if (test != null && !test.trim().isEmpty())
                            tests.add(test);
                        else
                            System.out.println("Exames para enviar sem alternativo: " + exameParaEnviar.getNomeExame());
                    }

                    // If every selected exam lacked a code, or none was selected, the analyser
                    // gets NO_DATA_FOUND.
                    if (tests.isEmpty())
                    {
                        qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.NO_DATA_FOUND);
                        enviaMensagem(messageId, qckQ02);
                        fireExcecaoEncontrada(tuboId + " - Nenhum exame enviado.");
                    } else
                    {
                        // The sample type comes from the first exam to send only; a null value
                        // produces an empty DSP field below.
                        String sampleType = BDUtil.getExmEquipamentoMaterial(filCodigo, examesParaEnviar.get(0).getNomeExame(), mcoCodigo, intCodigo);
                        Date dataNascPac = BDUtil.getDataNacimentoPaciente(filCodigo, reqCodigo);
                        InfoExameRequisicao ex = new InfoExameRequisicao(filCodigo, reqCodigo, mcoCodigo, recCodigo, pacNome, pacIdade, pacSexo, data, hora, exames);
                        // Curve information is attached only when the row's zero-padded parent
                        // tube differs from the scanned tube and the curve branch collected some
                        // child names.
                        if (!Funcoes.preencheZero(recTuboPai, ParametrosGerais.getDigitosTuboTubo()).equals(recCodigo) && !Funcoes.textoVazio(examesFilho.toString().trim()))
                        {
                            ex.setTuboPai(recTuboPai);
                            ex.setExamesFilho(examesFilho.toString().trim());
                            ex.setCurva(true);
                        }
                        // Records what was sent, once keyed by tube id and once by message control
                        // id.
                        examesEnviadosPorSid.put(tuboId, ex);
                        examesEnviadosPorMid.put(messageId, ex);
                        BDUtil.getCodigoPaciente(filCodigo, reqCodigo);
                        pacNome = StringUtil.removerAcentos(pacNome);
                        // Accents are removed and the name is cut to 30 characters; for example, a
                        // 34-character name keeps its first 30.
                        if (!Funcoes.textoVazio(pacNome) && pacNome.length() > 30)
                        {
                            pacNome = pacNome.substring(0, 30);
                        }

                        MessageDsrQ03 dsrQ03 = new Bs300MessageDsrQ03();
                        dsrQ03.getMsh().setSendingApplication("LIS-Server");
                        dsrQ03.getMsh().setBs300(true);
                        dsrQ03.getMsh().setSendingFacility("Laboratorio");
                        dsrQ03.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
                        dsrQ03.getMsa().setTextMessage("Message accepted");
                        dsrQ03.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);
                        dsrQ03.getErr().setErrorCode(0);
                        dsrQ03.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.DATA_FOUND);
                        dsrQ03.getQak().setQueryTag("SR");
                        dsrQ03.getQrd().setQueryDate(new Date());
                        dsrQ03.getQrd().setQueryFormatCode("D");
                        dsrQ03.getQrd().setQueryPriority("D");
                        // Echoes the query id so the response pairs with the query.
                        dsrQ03.getQrd().setQueryId(qryQ02.getQrd().getQueryId());
                        dsrQ03.getQrd().setQuantityLimitedRequest("RD");
                        dsrQ03.getQrd().setWhoSubjectFilter(tuboId);
                        dsrQ03.getQrd().setWhatSubjectFilter("OTH");
                        dsrQ03.getQrd().setWhatDepartamentDataCode("");

                        // The DSP segments are positional: DSP 1 holds branch plus requisition, 3
                        // the name, 4 the birth year, 5 the sex, 21 the tube id and 26 the sample
                        // type. The test codes follow from DSP 29, each with a ^^^ suffix. Adding
                        // or removing an empty segment shifts every later field.
                        dsrQ03.addDsp(new MessageSegmentDsp(filCodigo + reqCodigo));
                        dsrQ03.addDsp(new MessageSegmentDsp());
                        dsrQ03.addDsp(new MessageSegmentDsp(pacNome));
                        // Only the year of the birth date is sent.
                        dsrQ03.addDsp(new MessageSegmentDsp(Funcoes.formataData("yyyy", dataNascPac)));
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
                        dsrQ03.addDsp(new MessageSegmentDsp());
                        dsrQ03.addDsp(new MessageSegmentDsp());
                        dsrQ03.addDsp(new MessageSegmentDsp());
                        dsrQ03.addDsp(new MessageSegmentDsp());
                        if (sampleType != null)
                        {
                            dsrQ03.addDsp(new MessageSegmentDsp(sampleType));
                        } else
                        {
                            dsrQ03.addDsp(new MessageSegmentDsp());
                        }
                        dsrQ03.addDsp(new MessageSegmentDsp(""));
                        dsrQ03.addDsp(new MessageSegmentDsp(""));

                        String tmp = "";
                        for (String test : tests)
                        {
                            tmp += test + "^^^";
                            dsrQ03.addDsp(new MessageSegmentDsp(test + "^^^"));
                        }

                        // The QCK goes out first and the DSR second, both under the query's
                        // control id.
                        qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.DATA_FOUND);
                        enviaMensagem(messageId, qckQ02);
                        enviaMensagem(messageId, dsrQ03);
                    }

                }
            } else
            {
                // A malformed or empty barcode is rejected without any database lookup.
                qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.APPLICATION_REJECT);
                enviaMensagem(messageId, qckQ02);
            }
        } catch (Exception ex)
        {
            // Any exception is only logged, so the analyser receives no reply to that query.
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
        }
    }

    /**
     * Completes the MSH header of each outgoing message, records it as the last message sent,
     * converts it to HL7 text and writes it to the serial port.
     */
    @Override
    protected void enviaMensagem(String id, Message mensagem)
    {
        try
        {
            // Every outgoing message gets the same MSH values: these encoding characters, a fixed
            // receiving application, the inherited modelo as receiving facility, the current time,
            // processing id P, version 2.3.1 and an empty character set.
            mensagem.getMsh().setEncodingCharacters(new EncodingCharacters('^', '~', '\\', '&'));
            mensagem.getMsh().setReceivingApplication("Mindray");
            mensagem.getMsh().setReceivingFacility(modelo);
            mensagem.getMsh().setDateTime(new Date());
            mensagem.getMsh().setProcessingId("P");
            mensagem.getMsh().setVersionId("2.3.1");
            mensagem.getMsh().setCharacterSet("");
            mensagem.getMsh().setBs300(true);
            mensagem.setId(id);
            // The message is stored and tentativasEnvio is incremented before conversion and
            // writing, so the attempt is counted even when the write fails.
            ultimaMensagemEnviada = mensagem;
            tentativasEnvio++;
            String msg = messageParser.messageToText(mensagem, fieldSeparator);
            StringBuilder bui = new StringBuilder();

            // The rebuilt text keeps only the first twelve MSH fields and serves only the console
            // print below. Segments are split on carriage return (char 13). An MSH with fewer than
            // twelve fields throws ArrayIndexOutOfBoundsException, which the IOException handler
            // does not catch.
            if (msg.contains("MSH|"))
            {
                for (String segment : msg.split(String.valueOf((char) 13)))
                {
                    if (segment.contains("MSH|"))
                    {
                        String[] fields = segment.split("[|]");
                        bui.append(fields[0]).append("|");
                        bui.append(fields[1]).append("|");
                        bui.append(fields[2]).append("|");
                        bui.append(fields[3]).append("|");
                        bui.append(fields[4]).append("|");
                        bui.append(fields[5]).append("|");
                        bui.append(fields[6]).append("|");
                        bui.append(fields[7]).append("|");
                        bui.append(fields[8]).append("|");
                        bui.append(fields[9]).append("|");
                        bui.append(fields[10]).append("|");
                        bui.append(fields[11]).append("|").append((char) 13);
                    } else
                    {
                        bui.append(segment).append((char) 13);
                    }
                }
            } else
            {
                bui.append(msg);
            }
            System.out.println(bui.toString());
            // The port receives the full converted text in msg, not the shortened copy that was
            // printed.
            getPortaCOM().write(msg);

        } catch (IOException e)
        {
            // A write failure is reported to the operator as a communication error; nothing is
            // retried here.
            ErrorLogger.mostraMensagem(null, "Falha na comunica\u00e7\u00e3o com o equipamento.", e.getStackTrace());
        }
    }

}
