/*
 * Handles HL7 traffic with the Zybio EXC 200 analyser. Incoming text goes through parse, which
 * blanks high code points, turns the text into a Message and hands it to mensagemRecebida, which
 * routes it by type. A QRY^Q02 query for a tube barcode is answered with a QCK^Q02 and, when tests
 * are found, a DSR^Q03 carrying patient data and alternative test codes. ORU^R01 results are
 * written into the interface tables and acknowledged with an ACK^R01. Each reply passes through
 * enviaMensagem, which stamps the MSH header, records ultimaMensagemEnviada and tentativasEnvio in
 * inherited state, and writes to the serial port. Results can also be queued on a
 * ThreadRecebimento that is started through restartThreadRecebimento.
 */
package evtevex.laboratorio.interfaceamento.interfaces.zybioexc200;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.configuracao.EquipamentoFilial;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.padroes.hl7.InterfaceHl7Listener;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.EncodingCharacters;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.ErrorCondition;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.Message;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageAckQ03;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageAckR01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageDsrQ03;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOrmO01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOruR01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageQckQ02;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageQryQ02;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentDsp;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsa;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsh;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentQak;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.TempoUtil;
import evtevex.util.logger.ErrorLogger;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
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
 * Fields used here but not declared here (messageParser, fieldSeparator, equipamento,
 * examesEnviadosPorSid, examesEnviadosPorMid and the ABA_ constants) come from the HL7 base
 * listener.
 */
public class InterfaceListener extends InterfaceHl7Listener {

    /**
     * Created but not started here; addListaRecebimento only queues messages, and nothing is
     * processed until restartThreadRecebimento calls start.
     */
    private ThreadRecebimento threadRecebimento = new ThreadRecebimento();
    /**
     * Text placed in the MSA segment of the QCK^Q02 and DSR^Q03 replies.
     */
    private static final String MSG_ACEITA = "Mensagem aceita";
    
    public InterfaceListener() {
        super("Zybio EXC 200");
    }

    @Override
    protected void enviaMensagem(String id, Message mensagem) {

        try {
            
            // Component, repetition, escape and subcomponent separators, in the usual HL7 order.
            mensagem.getMsh().setEncodingCharacters(new EncodingCharacters('^', '~', '\\', '&'));
            mensagem.getMsh().setSendingApplication("Zybio");
            mensagem.getMsh().setSendingFacility("EXC200");
            mensagem.getMsh().setDateTime(new Date());
            mensagem.getMsh().setProcessingId("P");
            mensagem.getMsh().setApplicationAckType(MessageSegmentMsh.ApplicationAckType.SAMPLE_RESULT);
            mensagem.getMsh().setVersionId("2.5");
            mensagem.getMsh().setCharacterSet("UNICODE");
            mensagem.setId(id);

            // Both the last message and the attempt counter are updated before the write, so they
            // change even when the write fails.
            ultimaMensagemEnviada = mensagem;
            tentativasEnvio++;
            getPortaCOM().write(messageParser.messageToText(mensagem, fieldSeparator));

        } catch (IOException e) {
            ErrorLogger.mostraMensagem(null, "Falha na comunica\u00c3\u00a7\u00c3\u00a3o com o equipamento.", e.getStackTrace());
        }
        
    }

    @Override
    protected void messageOruR01Recebida(MessageOruR01 oruR01) {

        processaMensagem(oruR01);
        MessageAckR01 ackR01 = new MessageAckR01();
        ackR01.getMsh().setApplicationAckType(oruR01.getMsh().getApplicationAckType());
        ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
        ackR01.getMsa().setTextMessage("Mensagem aceita");
        ackR01.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);
        // Reusing the result's control id lets the analyser match the ACK to the ORU^R01 it sent.
        enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
        
    }
    
    /**
     * Returns the interface code for the sample. The inherited lookup by alternative exam code is
     * tried first. If it gives empty text, verificarRepeticao searches for a repeat row on any
     * configured serial equipment. Returns empty text when neither finds one.
     */
    private String getCodigoInterface(String filCodigo, String reqCodigo, String recCodigo, String emiAlternativo) throws SQLException {
        String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);
        if(Funcoes.textoVazio(intCodigo)) {
            intCodigo = verificarRepeticao(filCodigo, reqCodigo, recCodigo); 
        }
        
        return intCodigo;
    }
    
    /**
     * Runs one query per equipment linked to each serial configuration in Variaveis.equipamentos
     * and returns the first int_codigo found, or "" when none match. The codes are appended as
     * unquoted numbers, so callers must pass numeric text; processaMensagem checks the tube id
     * with isNumeric before it gets here.
     */
    private String verificarRepeticao(String filCodigo, String reqCodigo, String recCodigo) throws SQLException{
        String intCodigo = "";
        //Pegar todos os equipamentos que utilizam o protocolo Serial
        for(ConfiguracaoSerial c : Variaveis.equipamentos) {
            //Varre todos equipamentos vinculados
            for(EquipamentoFilial f : c.getEquipamentos()) {
                StringBuilder sql = new StringBuilder();
                sql.append("select int_codigo from interfaceexamerequisicao ");
                sql.append("where fil_codigo = ").append(filCodigo);
                sql.append("  and int_codigo = ").append(f.getEquipamento());
                sql.append("  and req_codigo = ").append(reqCodigo);
                sql.append("  and rec_codigo = ").append(recCodigo);
                // Situation 3 is also the value from which processaMensagem starts writing into
                // the repetition columns.
                sql.append("  and ier_situacao = ").append(3);

                Statement st = Conexao.getStatement();
                ResultSet rs = Conexao.executeQuery(st, sql.toString());
                intCodigo = rs.next() ? rs.getString("int_codigo") : "";
                Conexao.fecharStatement(st);
                if (!Funcoes.textoVazio(intCodigo)) {
                    return intCodigo;
                }
            }
        }
        
        return intCodigo;
    }
    
    
    /**
     * For each OBX the tube id is decoded, the interface and exam are looked up, a column is
     * chosen by value type and situation, and the value is written. All writes of the message are
     * committed together with arquivaSQL. Any exception rolls them back with anulaSQL. The two
     * statements are shared by every OBX and closed in finally, which also runs on the early
     * return.
     */
    private void processaMensagem(MessageOruR01 oruR01) {
        
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        
        try {
            // For example, with 2 branch digits, 6 requisition digits and 2 tube digits, a valid
            // tube id has exactly 10 digits.
            int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();

            String tuboId = oruR01.getObr().getPlacerOrderNumber();
            // A bad id is only reported. Nothing has been written at this point, so returning
            // without commit or rollback leaves no pending changes.
            if (tuboId == null || tuboId.length() != digitosCodigoTubo || !Funcoes.isNumeric(tuboId)) {
                fireExcecaoEncontrada(String.format("Amostra fora do padr\u00c3\u00a3o utilizado ou amostra passada manualmente %s", tuboId));
                return;
            }

            // Worked split with widths 2/6/2 for "0112345601": filCodigo "01", then reqCodigo
            // "12345601", recCodigo "01", and finally reqCodigo "123456".
            String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
            String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
            String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
            reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

            // When the label descriptor recognises the id, its parts replace the positional split,
            // left-padded with zeros to the configured widths. A null descriptor keeps the
            // positional values.
            DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(tuboId);

            if (etiqueta != null) {
                filCodigo = Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
                reqCodigo = Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
                recCodigo = Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
            }

            for (MessageSegmentObx obx : oruR01.getObxList()) {
                // The observation id serves as the alternative exam code. String.valueOf turns a
                // null id into the text "null" instead of throwing.
                String emiAlternativo = String.valueOf(obx.getObservationId());
                
                // A missing interface only skips this OBX. The other observations in the same
                // message are still processed.
                String intCodigo = getCodigoInterface(filCodigo, reqCodigo, recCodigo, emiAlternativo);
                if (Funcoes.textoVazio(intCodigo)) {
                    fireExcecaoEncontrada(String.format("Amostra n\u00c3\u00a3o localizada na interface id %s %s %s alternativo %s", filCodigo, reqCodigo, recCodigo, emiAlternativo));
                    continue;
                }
                // A null result is reported in the else branch below as an exam that was not found
                // or was already exported.
                ExameMaterial exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, emiAlternativo);

                if (exame != null) {

                    Map<String, Object> dados = new HashMap<>();

                    //RESULTADO
                    List<String> flags = new ArrayList<>();

                    if (obx.getAbnormalFlag() != null) {
                        flags.add(obx.getAbnormalFlag().toString());
                    }

                    // The situation code decides both the target column and whether anything is
                    // written at all.
                    int sit = getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);

                    String campo = "resultado_quantitativo";
                    String resultado = "";

                    // Any OBX with an empty units field is skipped before its value is read,
                    // whatever its value type.
                    if(Funcoes.textoVazio(obx.getUnits())) { continue; }

                    // Situations below 3 go to the first-result columns, and 3 or above go to the
                    // repetition columns. Other value types keep resultado_quantitativo with an
                    // empty resultado.
                    switch (obx.getValueType()) {
                        case NUMERIC:
                            campo = sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo";
                            resultado = obx.getObservationValue();
                            // The inherited arrendondaValor rounds the value using the exam
                            // configuration, and the decimal point then becomes a comma, so a
                            // rounded "176.6" is stored as "176,6".
                            resultado = arrendondaValor(resultado, filCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), intCodigo);
                            resultado = resultado.replace('.', ',');
                            break;
                        case STRING:
                            campo = sit < 3 ? "resultado_qualitativo" : "repeticao_qualitativo";
                            resultado = obx.getObservationValue();
                            break;
                        default:
                            break;
                    }

                    // Only situations 0, 1, 3 and 5 are written. With 5 the value goes to a
                    // repetition column, because 5 is at least 3. Any other situation leaves the
                    // exam untouched.
                    if (sit == 3 || sit == 5 || sit == 1 || sit == 0) {

                        dados.put(campo, resultado);

                        atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), intCodigo, dados);
                        
                    }
                    
                } else {
                    fireExcecaoEncontrada(String.format("Exame n\u00c3\u00a3o localizado ou j\u00c3\u00a1 exportado na interface id %s %s %s alternativo %s", filCodigo, reqCodigo, recCodigo, emiAlternativo));
                }

            }
            
            // The commit happens once, after every OBX, so either all of the message's writes
            // persist or, on an exception, none do. The table refresh follows.
            Conexao.arquivaSQL();
            fireAtualizarTabela();
            
        } catch (Exception e) {
            // A failing rollback is swallowed, so the dialog shows the original exception and not
            // the rollback error.
            try {
                Conexao.anulaSQL();
            } catch (Exception e1) {
            }

            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());

        } finally {
            Conexao.fecharStatement(st, st2);
        }
        
    }

    /**
     * Recebe a consulta do equipamento e responde com os dados do paciente e a lista de exames da amostra.
     */
    @Override
    public void messageQryQ02Recebida(MessageQryQ02 qryQ02) {

        // This control id is reused for both the QCK^Q02 and the DSR^Q03, so the analyser can pair
        // them with its query.
        String messageId = qryQ02.getMsh().getMessageControlId();

        // The QCK is built as accepted up front, and only its QAK status changes later:
        // APPLICATION_REJECT for a bad tube id, NO_DATA_FOUND when no row or no test code is
        // found, and DATA_FOUND just before the DSR^Q03.
        MessageQckQ02 qckQ02 = new MessageQckQ02();
        qckQ02.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
        qckQ02.getMsa().setTextMessage(MSG_ACEITA);
        qckQ02.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);
        qckQ02.getErr().setErrorCode(0);
        qckQ02.getQak().setQueryTag("SR");
        try {
            String tuboId = qryQ02.getQrd().getWhoSubjectFilter();

            int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
            // Besides the checks used for results, the literal text "null" and blank ids are also
            // rejected here.
            if (tuboId == null || tuboId.trim().isEmpty() || tuboId.equals("null") || !Funcoes.isNumeric(tuboId) || tuboId.length() != digitosCodigoTubo) {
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

            // Tabs are tried in order: not sent (tab 0), pending (tab 1), ready (tab 2). The first
            // row found wins, and aba is kept on that tab because its column indices are the ones
            // that fit that row.
            Object req[] = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_NAOENVIADOS);
            PanelAbaAbstrata aba = equipamento.getTab(0);
            String exames = "";
            StringBuilder examesFilho = new StringBuilder();
            if (req != null) {
                // Only the not-sent tab takes the exam list straight from its "Exame" column. The
                // other tabs build it through the inherited getExames with tab number 1 or 2.
                exames = (String) req[aba.getColIndice("Exame")];
            }

            if (req == null) {
                req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);
                aba = equipamento.getTab(1);

                exames = getExames(filCodigo, reqCodigo, recCodigo, req, aba, exames, 1);
                //Pela regra só entra aqui quando ter filho e a recebida for tubo pai
                if(Funcoes.textoVazio(exames) && 
                   req != null && 
                    !Funcoes.preencheZero((String) req[aba.getColIndice("Tubo")], 
                                            ParametrosGerais.getDigitosTuboTubo()).equals(recCodigo)) {
                    // The second call repeats the lookup with the tube stored in the row in place
                    // of the received tube code.
                    exames = getExames(filCodigo, reqCodigo, (String) req[aba.getColIndice("Tubo")], req, aba, exames, 1);
                }
            }

            if (req == null) {
                req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PRONTOS);
                aba = equipamento.getTab(2);

                exames = getExames(filCodigo, reqCodigo, recCodigo, req, aba, exames, 2);
                //Pela regra só entra aqui quando ter filho e a recebida for tubo pai
                if(Funcoes.textoVazio(exames) && 
                   req != null && 
                    !Funcoes.preencheZero((String) req[aba.getColIndice("Tubo")], 
                                            ParametrosGerais.getDigitosTuboTubo()).equals(recCodigo)) {
                    exames = getExames(filCodigo, reqCodigo, (String) req[aba.getColIndice("Tubo")], req, aba, exames, 2);
                }
            }

            if (req == null) {
                qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.NO_DATA_FOUND);
                enviaMensagem(messageId, qckQ02);
                return;
            }

            // Columns are found by header text, so these strings must match the headers defined on
            // each tab.
            String mcoCodigo = (String) req[aba.getColIndice("C\u00f3d. Mat.")];
            String intCodigo = (String) req[aba.getColIndice("Interface")];
            String pacNome = (String) req[aba.getColIndice("Paciente")];
            String pacIdade = (String) req[aba.getColIndice("Ide")];
            String pacSexo = (String) req[aba.getColIndice("S")];
            String recTuboPai = (String) req[aba.getColIndice("Tubo")];

            // Current date and time, not the collection date, are what is recorded in
            // InfoExameRequisicao.
            String data = TempoUtil.getCurrentDateBr();
            String hora = TempoUtil.getCurrentTime();

            List<ExameMaterial> examesDaRequisicao = new ArrayList<>();

            // The exam list is space-separated, and every exam gets the requisition's material
            // code, so mcoCodigo must be numeric text. An empty list still yields one entry, "",
            // because splitting "" returns one empty string.
            for (String exame : exames.trim().split(" ",0)) {
                examesDaRequisicao.add(new ExameMaterial(exame, new Integer(mcoCodigo)));
            }

            Date dataColeta = null;

            List<ExameMaterial> examesParaEnviar = new ArrayList<>();
            for (ExameMaterial exame : examesDaRequisicao) {
                
                if (dataColeta == null) {
                    dataColeta = BDUtil.getExmColeta(filCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial());
                }
                // Each exam gets its own statement, closed in finally so it is released even when
                // the situation query throws.
                Statement stSituacao = Conexao.getStatement();
                int situacao;
                try {
                    situacao = getExameSituacao(stSituacao, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
                } finally {
                    Conexao.fecharStatement(stSituacao);
                }

                boolean curva = BDUtil.isExameCurva(filCodigo, intCodigo, exame.getNomeExame(), exame.getCodigoMaterial());

                // A split exam is never sent itself; its children take its place. If the parent is
                // in situation 0 or 1, or is a curve exam, either all children are sent or, for
                // curves, a filtered set. Otherwise only children in situation 3 are sent.
                if (BDUtil.isExameDesmembrado(filCodigo, intCodigo, exame.getString(), mcoCodigo)) {
                    List<ExameMaterial> examesFilhos = Arrays.asList(BDUtil.getExamesFilhos(filCodigo, intCodigo, exame.getString(), mcoCodigo));

                    if (situacao == 0 || situacao == 1 || curva) {

                        if (curva) {
                            for (ExameMaterial exameFilho : examesFilhos) {
                                
                                int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recTuboPai, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
                                String tuboFilho = BDUtil.getExameDesmembradoTubo(filCodigo, reqCodigo, recTuboPai, intCodigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
                                // A curve child is sent only when its situation is 0, 1 or 3 and
                                // its zero-padded tube equals the received tube. For example,
                                // child tube "2" padded to "02" matches a received "02". Its name
                                // is also collected for setExamesFilho.
                                if ((sitFilho == 0 || sitFilho == 1 || sitFilho == 3) && Funcoes.preencheZero(tuboFilho, ParametrosGerais.getDigitosTuboTubo()).equals(recCodigo)) {
                                    examesFilho.append(exameFilho.getNomeExame()).append(" ");
                                    examesParaEnviar.add(exameFilho);
                                }
                            }
                        } else {
                            examesParaEnviar.addAll(examesFilhos);
                        }
                    } else {
                        for (ExameMaterial exameFilho : examesFilhos) {
                            // In this branch the child's situation is looked up with the received
                            // tube code, not the parent tube from the row.
                            int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
                            if (sitFilho == 3) 
                                examesParaEnviar.add(exameFilho);
                        }
                    }
                } else if (situacao == 0 || situacao == 1 || situacao == 3)
                    examesParaEnviar.add(exame);
            }

            // The set drops duplicate alternative codes, so two exams mapped to the same code
            // produce one DSP segment. HashSet order is unspecified, so the order of test codes in
            // the DSR is too.
            Set<String> tests = new HashSet<>();

            for (ExameMaterial exameParaEnviar : examesParaEnviar) {

                String test = BDUtil.getExmCodigoAlternativo(filCodigo, exameParaEnviar.getNomeExame(), mcoCodigo, intCodigo);
                if (test != null && !test.trim().isEmpty()) {
                    tests.add(test);
                }
            }

            // No test code means no DSR^Q03 and no entry in the sent-exam maps; the tube is only
            // reported as having nothing to send.
            if (tests.isEmpty()) {
                qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.NO_DATA_FOUND);
                enviaMensagem(messageId, qckQ02);

                fireExcecaoEncontrada(tuboId + " - Nenhum exame enviado.");
            } else {

                InfoExameRequisicao exame = new InfoExameRequisicao(filCodigo, reqCodigo, mcoCodigo, recCodigo, pacNome, pacIdade, pacSexo, data, hora, exames);
                exame.setInterface(intCodigo);

                // The request is flagged as a curve only when the received tube differs from the
                // parent tube and at least one child name was collected.
                if (!Funcoes.preencheZero(recTuboPai,ParametrosGerais.getDigitosTuboTubo()).equals(recCodigo) && !Funcoes.textoVazio(examesFilho.toString().trim())) {
                    exame.setTuboPai(recTuboPai);
                    exame.setExamesFilho(examesFilho.toString().trim());
                    exame.setCurva(true);
                }

                // The request is registered under both the tube id and this query's control id.
                examesEnviadosPorSid.put(tuboId, exame);
                examesEnviadosPorMid.put(messageId, exame);

                // Using index 0 is valid here: tests is non-empty only when examesParaEnviar has
                // at least one element.
                String sampleType = BDUtil.getExmEquipamentoMaterial(filCodigo, examesParaEnviar.get(0).getNomeExame(), mcoCodigo, intCodigo);
                String pacNasc = getPacienteDataNascimento(filCodigo, reqCodigo);

                // Accents are removed, then the name is cut to 30 characters; a 35-character name
                // keeps its first 30.
                pacNome = StringUtil.removerAcentos(pacNome);
                if(!Funcoes.textoVazio(pacNome) && pacNome.length() > 30) { pacNome = pacNome.substring(0,30); }

                // Each addDsp appends one segment, so the count of blank ones fixes where each
                // value lands. Name is 3rd, birth date 4th, sex 5th, tube id 21st and sample type
                // 26th, with the test codes from the 29th onward.
                MessageDsrQ03 dsrQ03 = new MessageDsrQ03();
                dsrQ03.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
                dsrQ03.getMsa().setTextMessage(MSG_ACEITA);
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
                dsrQ03.addDsp(new MessageSegmentDsp());
                dsrQ03.addDsp(new MessageSegmentDsp());
                dsrQ03.addDsp(new MessageSegmentDsp());
                dsrQ03.addDsp(new MessageSegmentDsp());
                dsrQ03.addDsp(new MessageSegmentDsp(!Funcoes.textoVazio(sampleType) ? sampleType : ""));
                dsrQ03.addDsp(new MessageSegmentDsp());
                dsrQ03.addDsp(new MessageSegmentDsp());

                for (String test : tests) {
                    dsrQ03.addDsp(new MessageSegmentDsp(test));
                }

                // The QCK^Q02 is sent before the DSR^Q03, both with the query's control id.
                qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.DATA_FOUND);
                enviaMensagem(messageId, qckQ02);
                enviaMensagem(messageId, dsrQ03);

            }
        } catch (Exception ex) {
            // Any failure during the lookup is only shown in a dialog. No QCK or DSR is sent in
            // that case.
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
        }

    }

    @Override
    protected String getPacienteDataNascimento(String filial, String requisicao){
        Date nasc = BDUtil.getDataNacimentoPaciente(filial, requisicao);
        if(null == nasc) return "";
        return Funcoes.formataData("yyyyMMdd", nasc);
    }
    
    /**
     * Only appends to the thread's list; processing waits until the thread runs.
     */
    public void addListaRecebimento(MessageOruR01 message) {
        threadRecebimento.addListaRecebimento(message);
    }
    
    /**
     * A Java Thread can be started only once. A thread that has finished is therefore replaced by
     * a new one, which takes over the pending messages before start is called.
     */
    public void restartThreadRecebimento() {

        if ((threadRecebimento == null || threadRecebimento.isInterrupted() || !threadRecebimento.isAlive())) {
            if (threadRecebimento != null && !threadRecebimento.isAlive()) {
                List<MessageOruR01> lista = threadRecebimento.getListaRecebimento();
                threadRecebimento = new ThreadRecebimento();
                threadRecebimento.addListaRecebimentos(lista);
            }
            if(threadRecebimento != null)
                threadRecebimento.start();
        }
        
    }

    @Override
    public String parse(String text) {
        // Characters above U+1000 are turned into spaces before parsing.
        text = replaceUnicode(text);

        try {
            // Parse the HL7 message
            Message message = messageParser.textToMessage(text);
            // Handle the message based on its type
            mensagemRecebida(message);

        } catch (ParseException e) {
            e.printStackTrace();
            return "Erro ao efetuar o parse da mensagem";
        }
        return null;
    }

    @Override
    protected void mensagemRecebida(Message message) {
        // Handle the message based on its type
        switch (message.getType()) {
            case ORU_R01:
                messageOruR01Recebida((MessageOruR01) message);
                break;
            case QRY_Q02:
                messageQryQ02Recebida((MessageQryQ02) message);
                break;
            case ACK_Q03:
                messageAckQ03Recebida((MessageAckQ03) message);
                break;
            case ORM_O01:
                messageOrmO01Recebida((MessageOrmO01) message);
                break;
            default:
                fireExcecaoEncontrada("Mensagem de tipo desconhecido recebida");
                break;
        }
    }

    private String replaceUnicode(String mensagem) {
        for (int i = 0; i < mensagem.length(); i++) {
            if(mensagem.charAt(i) > '\u1000')
                mensagem = mensagem.replace(mensagem.charAt(i), ' ');
        }
        return mensagem;
    }

    @Override
    public void teste() {
        StringBuilder buf = new StringBuilder();
        String tubo = Funcoes.showDigitacao(null, "Aten\u00e7\u00e3o", "Informe o tubo.", "");
        if (tubo == null || tubo.trim().isEmpty() || !Funcoes.isNumeric(tubo)) return;
        int opcao = Funcoes.showPerguntaOpcoes(null, "Informe o tipo de Opera\u00e7\u00e3o", new String[]{"Query", "Resultado"});
        if (opcao == 0) {
            //Gerar M QueryQ02
            buf.append("[SB]");
            buf.append("MSH|^~\\&|ZYBIO|EXC200|||20231222142039||QRY^Q02|1|P|2.5||||||UTF-8|||[CR]");
            buf.append("QRD|20231222142039|R|D|1|||RD|").append(tubo).append("||||T[CR]");
            buf.append("QRF|EXC200|||||RCT|COR|ALL||[CR]");
            buf.append("[EB][CR]");
        } else {
            //Gerar M OruR01
            String requisicao = "010007676904";
            buf.append("[SB]MSH|^~\\&|Zybio|EXC200|||20210916114200||ORU^R01|202109151142005678|P|2.5||||0||UNICODE|||[CR]");
            buf.append("PID|1||||||||||||||||||||||||||||||||||||||[CR]");
            buf.append("OBR|1|" + requisicao + "|202011300001|Zybio^EXC200||20210916114200|20201130090608|||||||20210916114200|SERUM|||||||||||||||||||||||||||||||||||[CR]");
            buf.append("OBX|1|NM|76^COL||176.6|mg/dL|||LRL||||||||||20210916114200[CR]");
            buf.append("OBX|2|NM|87^TRI||203.8|mg/dL|||\u00e6\u0085\u00af||||||||||20210916114200[CR]");
            buf.append("OBX|3|NM|45^HDL||70.2|mg/dL||||\u00e6\u0085\u00af|||||||||20210916114200[CR]");
            buf.append("OBX|1|NM|12^ALB||3.1|mg/dL|||||\u00e6\u0085\u00af||||||||20210916114200[CR]");
            buf.append("[EB][CR]");
        }

        // The [SB], [EB] and [CR] markers are passed through equipamento.arruma before parsing.
        parse(equipamento.arruma(buf.toString()));
    }

    /**
     * Inner class, so run calls the listener's own processaMensagem. It drains the queue in
     * first-in-first-out order, pausing 450 ms between messages, and ends when the queue is empty.
     * Messages added after that wait for restartThreadRecebimento.
     */
    class ThreadRecebimento extends Thread {

        private ArrayList<MessageOruR01> listaRecebimento = new ArrayList<>();

        public ThreadRecebimento() {
        }

        public List<MessageOruR01> getListaRecebimento() {
            return listaRecebimento;
        }

        public void addListaRecebimento(MessageOruR01 message) {
            listaRecebimento.add(message);
        }

        public void addListaRecebimentos(List<MessageOruR01> messages) {
            listaRecebimento.addAll(messages);
        }

        @Override
        public void run() {
            try {
                // The size is checked again on each pass, so messages queued while the thread runs
                // are picked up before it ends.
                while (listaRecebimento.size() > 0) {
                    MessageOruR01 message = listaRecebimento.remove(0);
                    processaMensagem(message);
                    sleep(450);
                }
                // Skips the final table refresh while the equipment is exporting; each
                // processaMensagem call has already refreshed it after its commit.
                if(!equipamento.getStatusFecharInterfaceamento().isExportando()) fireAtualizarTabela();
                
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
