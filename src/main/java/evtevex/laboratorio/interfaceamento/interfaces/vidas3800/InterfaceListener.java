/*
 * Receives HL7 messages from an analyzer and sends replies to it, using the shared LIS database
 * connection and the tabs of the equipment screen. mensagemRecebida routes each parsed message by
 * type. Result messages (ORU^R01) split the tube id into filial, requisição and tubo codes, write
 * each observation into the matching exam, commit, and answer with an ACK. Queries (QRY^Q02) look
 * up the tube in the not-sent, pending and ready tabs, choose the exams to run, reply with a
 * QCK^Q02 then a DSR^Q03, and record what was sent in examesEnviadosPorSid and
 * examesEnviadosPorMid. An accepted ACK^Q03 removes that record by message id and hands it to
 * alteraSituacaoParaPendentes.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vidas3800;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.padroes.hl7.InterfaceHl7Listener;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.EncodingCharacters;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.ErrorCondition;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.Message;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageAckQ03;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageDsrQ03;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOrmO01;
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
 * Implementação do <code>InterfaceHl7Listener</code>.
 *
 * @see InterfaceHl7Listener
 */
public class InterfaceListener extends InterfaceHl7Listener {

    private HashMap<String, String> parametros = new HashMap<>();
    private static final String IMAGE_BMP_BASE64 = "^Image^BMP^Base64^";

    // Situações possíveis de um exame no LIS
    public static final int SIT_NAO_ENVIADO = 0;
    public static final int SIT_PENDENTE = 1;
    public static final int SIT_PRONTO = 2;
    /**
     * The order of these codes matters: results for situations below SIT_REPETINDO (0 to 2) go to
     * the resultado_* columns, and 3 or above go to the repeticao_* columns.
     */
    public static final int SIT_REPETINDO = 3;
    public static final int SIT_COM_REPETICAO = 4; // Exame com repetição
    public static final int SIT_A_REPETIR = 5; // Exame a repetir
    public static final int SIT_EXCECAO = 6;
    public static final int SIT_PRONTO_VALIDADO = 7 ;
    public static final int SIT_EXPORTADO = 8;

    /**
     * Sample sequence number placed in the DSR after the tube id. It starts at 1, grows by one for
     * each DSR built, and is kept per listener instance with no reset.
     */
    private int amostra = 1;

    public InterfaceListener() {
        // The string given to the parent constructor is this listener's equipment label.
        super("Vidas S3800");
    }

    @Override
    protected void mensagemRecebida(Message message) {
        // The casts rely on getType matching the concrete message class. Unknown types are only
        // reported through fireExcecaoEncontrada and get no reply.
        switch (message.getType()) {
            case ORU_R01:
                messageOruR01Recebida((MessageOruR01) message);
                break;
            case ORM_O01:
                messageOrmO01Recebida((MessageOrmO01) message);
                break;
            case QRY_Q02:
                messageQryQ02Recebida((MessageQryQ02) message);
                break;
            case ACK_Q03:
                messageAckQ03Recebida((MessageAckQ03) message);
                break;
            default:
                fireExcecaoEncontrada("Mensagem de tipo desconhecido recebida");
        }
    }

    @Override
    protected void messageOruR01Recebida(MessageOruR01 oruR01) {

        //Definindo o ack
        MessageAckR01 ackR01 = new MessageAckR01();
        // The reply copies the application ack type from the incoming MSH.
        ackR01.getMsh().setApplicationAckType(oruR01.getMsh().getApplicationAckType());
        // The ACK starts as accepted. The catch block below overwrites these three fields with a
        // rejection if processing throws.
        ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
        ackR01.getMsa().setTextMessage("Mensagem aceita");
        ackR01.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);
        // Two statements are needed because getExameSituacao and atualizarDadosExame both take
        // them. Both are closed in the finally block on every path.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        try {
            // Expected tube id length is the sum of the three configured widths. For example,
            // widths 2, 6 and 2 give 10 digits.
            int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial()
                    + ParametrosGerais.getDigitosTuboRequisicao()
                    + ParametrosGerais.getDigitosTuboTubo();

            String tuboId = oruR01.getObr().getPlacerOrderNumber();

            // If the id has the wrong length or is not numeric, nothing is written and only
            // fireExcecaoEncontrada reports it. No exception is thrown, so the ACK still goes out
            // as accepted.
            if (tuboId != null && tuboId.length() == digitosCodigoTubo && Funcoes.isNumeric(tuboId)) {

                // Worked split with widths 2/6/2 and id "0112345603": filCodigo "01"; reqCodigo
                // first becomes "12345603"; recCodigo takes the part after 6 chars, "03"; then
                // reqCodigo is cut to "123456".
                String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
                String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
                String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
                reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

                for (MessageSegmentObx obx : oruR01.getObxList()) {
                    // The OBX observation id is the equipment's own exam code, used to find the
                    // LIS exam through its alternative code.
                    String emiAlternativo = String.valueOf(obx.getObservationId()); //Id do Exame no equipamento
                    String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo); //Interface do LIS
                    // Observations whose exam cannot be resolved return null and are skipped
                    // without any message.
                    ExameMaterial exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, emiAlternativo);

                    if (exame != null) {

                        // For a dismembered exam, lists the tubes it spans and calls
                        // getExameDesmembradosTubo once for each of them.
                        List<String> tubos = BDUtil.getExameDesmembradoTubos(filCodigo, reqCodigo, recCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), intCodigo);

                        for(String recKodigo : tubos) {
                            BDUtil.getExameDesmembradosTubo(filCodigo,reqCodigo,recKodigo, intCodigo, exame.getCodigoMaterial());
                        }

                        Map<String, Object> dados = new HashMap<>();
                        List<String> flags = new ArrayList<>();
                        // The abnormal flag is passed as a list with one element, or as an empty
                        // list when the OBX has none.
                        if (obx.getAbnormalFlag() != null) {
                            flags.add(obx.getAbnormalFlag().toString());
                        }

                        // The current situation is read before any write because it decides
                        // between the result and repetition columns.
                        int sit = getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);

                        // These defaults stay in place when the value type is neither NUMERIC nor
                        // STRING, so an empty string is written to resultado_quantitativo.
                        String campo = "resultado_quantitativo";
                        String resultado = "";

                        //Tratamento básico dos resultados.
                        switch (obx.getValueType()) {
                            case NUMERIC:
                                // Example: situation 1 (pending) writes resultado_quantitativo;
                                // situation 3 or 4 writes repeticao_quantitativo.
                                campo = sit < SIT_REPETINDO ? "resultado_quantitativo" : "repeticao_quantitativo";
                                resultado = obx.getObservationValue();
                                // The value is rounded by the exam's configuration first, then the
                                // decimal point becomes a comma. For example, 98.2 is stored as
                                // 98,2 if rounding leaves it unchanged.
                                resultado = arrendondaValor(resultado, filCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), intCodigo, reqCodigo);
                                resultado = resultado.replace('.', ',');
                                break;
                            case STRING:
                                campo = sit < SIT_REPETINDO ? "resultado_qualitativo" : "repeticao_qualitativo";
                                resultado = obx.getObservationValue();
                                break;
                        }
                        dados.put(campo, resultado);

                        //Salvar resultado no LIS
                        atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), intCodigo, dados, flags);
                    }
                }

                //Tudo deu certo até aqui salva as alterações
                Conexao.arquivaSQL();
                // Refreshes the screen tables only after the changes have been committed.
                fireAtualizarTabela();
            } else {
                fireExcecaoEncontrada("Id da amostra inválido." + tuboId);
            }
        } catch (Exception e) {
            try {
                // Rolls back everything written for this message. Any error from the rollback
                // itself is ignored so the rejection ACK is still sent.
                Conexao.anulaSQL();
            } catch (Exception ex) {
            }

            // Rejects the message with an internal-error condition so the equipment knows the
            // results were not stored.
            ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
            ackR01.getMsa().setTextMessage("Erro ao receber a mensagem");
            ackR01.getMsa().setErrorCondition(ErrorCondition.APPLICATION_INTERNAL_ERROR);

            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
        } finally {
            // Closes both statements whether processing succeeded, failed or rejected the tube id.
            Conexao.fecharStatement(st, st2);
        }


        //enviando ack
        enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
    }

    @Override
    protected void messageAckQ03Recebida(MessageAckQ03 ackQ03) {
        // The MSA control id names the query this ack answers. It is the same key stored in
        // examesEnviadosPorMid when the DSR was built.
        String messageId = ackQ03.getMsa().getMessageControlId();

        // Acks without a control id are ignored.
        if (messageId != null) {
            switch (ackQ03.getMsa().getAckCode()) {
                case ACCEPTED:
                    // remove both takes the entry out and returns it. If no entry exists for the
                    // id, null is what gets passed on.
                    alteraSituacaoParaPendentes(examesEnviadosPorMid.remove(messageId));
                    break;
                // On error or rejection the entry stays in examesEnviadosPorMid and the failure is
                // only reported. Other ack codes cause no action.
                case ERROR:
                case REJECTED:
                    fireExcecaoEncontrada("Erro ao enviar " + ackQ03.toString());
                    break;
            }
        }
    }

    @Override
    public void messageQryQ02Recebida(MessageQryQ02 qryQ02) {
        // The query's control id is reused as the id of both replies and as the key in
        // examesEnviadosPorMid.
        String messageId = qryQ02.getMsh().getMessageControlId();

        // The QCK starts as accepted. Each path below sets its QAK response status before sending
        // it.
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

            // Any malformed id is answered with a QCK marked APPLICATION_REJECT only, and no DSR
            // is sent.
            if (tuboId == null || tuboId.trim().isEmpty() || tuboId == "null" || !Funcoes.isNumeric(tuboId) || tuboId.length() != digitosCodigoTubo) {
                qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.APPLICATION_REJECT);
                enviaMensagem(messageId, qckQ02);
                return;
            }

            String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
            String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
            String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
            reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

            // If the barcode descriptor recognises the id, its filial, requisição and tubo replace
            // the plain split. Each is left-padded with zeros to its configured width, so tubo "3"
            // with width 2 becomes "03".
            DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(tuboId);
            if (etiqueta != null) {
                filCodigo = Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
                reqCodigo = Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
                recCodigo = Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
            }

            // Tabs are searched in order: not sent (tab 0), then pending (tab 1), then ready (tab
            // 2). The first tab with a row wins, and aba follows it so that column names resolve
            // against that tab.
            Object[] req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_NAOENVIADOS);
            PanelAbaAbstrata aba = equipamento.getTab(0);

            String exames = "";
            StringBuilder examesFilho = new StringBuilder();

            if (req != null) {
                // In the not-sent tab the exam list is read straight from the Exame column as
                // space-separated names.
                exames = (String) req[aba.getColIndice("Exame")];
            }

            if (req == null) {
                req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);
                aba = equipamento.getTab(1);
                // In the pending tab the exam list comes from getExames, with 1 as its last
                // argument.
                exames = getExames(filCodigo, reqCodigo, recCodigo, req, aba, exames, 1);

                // If no exams were found and the row's tube differs from the requested one, the
                // lookup is retried with the row's own tube.
                if (Funcoes.textoVazio(exames) && req != null && !Funcoes.preencheZero((String) req[aba.getColIndice("Tubo")], ParametrosGerais.getDigitosTuboFilial()).equals(recCodigo)) {
                    exames = getExames(filCodigo, reqCodigo, (String) req[aba.getColIndice("Tubo")], req, aba, exames, 1);
                }
            }

            if (req == null) {
                req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PRONTOS);
                aba = equipamento.getTab(2);
                // Same retry logic for the ready tab, with 2 as getExames' last argument.
                exames = getExames(filCodigo, reqCodigo, recCodigo, req, aba, exames, 2);

                if (Funcoes.textoVazio(exames) && req != null && !Funcoes.preencheZero((String) req[aba.getColIndice("Tubo")], ParametrosGerais.getDigitosTuboFilial()).equals(recCodigo)) {
                    exames = getExames(filCodigo, reqCodigo, (String) req[aba.getColIndice("Tubo")], req, aba, exames, 2);
                }
            }

            // No tab holds the tube, so the equipment gets a QCK with NO_DATA_FOUND.
            if (req == null) {
                // não encontrou exames
                qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.NO_DATA_FOUND);
                enviaMensagem(messageId, qckQ02);
                return;
            }

            // From here on, columns are read from whichever tab matched. recTuboPai is the tube
            // stored on that row, which can differ from the requested recCodigo.
            String mcoCodigo = (String) req[aba.getColIndice("Cód. Mat.")];
            String intCodigo = (String) req[aba.getColIndice("Interface")];
            String pacNome = (String) req[aba.getColIndice("Paciente")];
            String pacIdade = (String) req[aba.getColIndice("Ide")];
            String pacSexo = (String) req[aba.getColIndice("S")];
            String recTuboPai = (String) req[aba.getColIndice("Tubo")];
            String data = TempoUtil.getCurrentDateBr();
            String hora = TempoUtil.getCurrentTime();

            List<ExameMaterial> examesDaRequisicao = new ArrayList<>();
            // split with limit 0 drops trailing empty parts. An empty exames string still yields
            // one empty name. mcoCodigo must be numeric, or new Integer throws and the outer catch
            // ends the query with no reply.
            for (String exame : exames.trim().split(" ", 0)) {
                examesDaRequisicao.add(new ExameMaterial(exame, new Integer(mcoCodigo)));
            }

            Date dataColeta = null;
            List<ExameMaterial> examesParaEnviar = new ArrayList<>(); //Exames que serão enviados para o equipamento
            for (ExameMaterial exame : examesDaRequisicao) {
                //pega a data da coleta
                if (dataColeta == null) {
                    // The collection date is read only once, from the first exam in the list.
                    dataColeta = BDUtil.getExmColeta(filCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial());
                }

                //Verifica se exame está liberado/pendente/repetição
                Statement stSituacao = Conexao.getStatement();
                int situacao;
                try {
                    situacao = getExameSituacao(stSituacao, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
                } finally {
                    Conexao.fecharStatement(stSituacao);
                }
                boolean curva = BDUtil.isExameCurva(filCodigo, intCodigo, exame.getNomeExame(), exame.getCodigoMaterial());

                // A dismembered exam is never sent itself; only its child exams can go to the
                // equipment.
                if (BDUtil.isExameDesmembrado(filCodigo, intCodigo, exame.getString(), mcoCodigo)) {
                    // Exame desmembrado: pegar exames filhos também

                    List<ExameMaterial> examesFilhos = Arrays.asList(BDUtil.getExamesFilhos(filCodigo, intCodigo, exame.getString(), mcoCodigo));

                    // Children are considered when the parent is not sent or still pending, or
                    // whenever the exam is a curve.
                    if (situacao == SIT_NAO_ENVIADO || situacao == SIT_PENDENTE || curva) { //O exame não foi enviado ou será enviado pela curva
                        if (curva) {
                            for (ExameMaterial exameFilho : examesFilhos) {
                                int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recTuboPai, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
                                String tuboFilho = BDUtil.getExameDesmembradoTubo(filCodigo, reqCodigo, recTuboPai, intCodigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());

                                // For curves, a child goes only if its own situation is 0, 1 or 3
                                // and its tube, zero-padded, equals the requested tube. Its name
                                // is also collected in examesFilho.
                                if ((sitFilho == SIT_NAO_ENVIADO || sitFilho == SIT_PENDENTE || sitFilho == SIT_REPETINDO) && Funcoes.preencheZero(tuboFilho, ParametrosGerais.getDigitosTuboTubo()).equals(recCodigo)) {
                                    examesFilho.append(exameFilho.getNomeExame()).append(" ");
                                    examesParaEnviar.add(exameFilho);
                                }
                            }
                        } else {
                            // Outside curves, every child is sent whatever its own situation.
                            examesParaEnviar.addAll(examesFilhos);
                        }
                    } else {
                        // Once the parent is past pending, only children in SIT_REPETINDO are sent
                        // again.
                        for (ExameMaterial exameFilho : examesFilhos) {
                            int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
                            if (sitFilho == InterfaceListener.SIT_REPETINDO) {
                                examesParaEnviar.add(exameFilho);
                            }
                        }
                    }


                } else {
                    // A plain exam is sent in situations 0, 1 and 3. It is skipped when ready,
                    // validated, exported, in exception or waiting to repeat.
                    if (situacao == SIT_NAO_ENVIADO || situacao == SIT_PENDENTE || situacao == SIT_REPETINDO) { // O exame ainda não foi enviado ou precisa ser re-feito
                        examesParaEnviar.add(exame);
                    }
                }
            }

            // definindo o código alternativo
            String test;
            // A HashSet drops duplicate codes, so two exams mapped to the same code produce one
            // test. Its iteration order decides the order of the test DSPs.
            Set<Integer> tests = new HashSet<>();
            for (ExameMaterial exameParaEnviar : examesParaEnviar) {
                test = BDUtil.getExmCodigoAlternativo(filCodigo, exameParaEnviar.getNomeExame(), mcoCodigo, intCodigo);
                // Exams with no alternative code are only printed to standard output and left out
                // of the order.
                if (test == null || test.trim().isEmpty()) {
                    System.out.println("Exames para enviar sem alternativo: " + exameParaEnviar.getNomeExame());
                    continue;
                }
                // A non-numeric alternative code is reported and left out, because the equipment
                // codes are parsed as integers.
                if (!Funcoes.isNumeric(test)) {
                    fireExcecaoEncontrada(String.format("Amostra com exame configurado errado %s %s %s Alternativo %s corrija o Alternativo", filCodigo, reqCodigo, recCodigo, test));
                    continue;
                }
                tests.add(Integer.valueOf(test));
            }

            // Nothing left to order: a QCK with NO_DATA_FOUND is sent and the empty result is
            // reported.
            if (tests.isEmpty()) {
                qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.NO_DATA_FOUND);
                enviaMensagem(messageId, qckQ02);
                fireExcecaoEncontrada(tuboId + " - Nenhum exame enviado.");
                return;
            }

            // The record carries the full exames string from the tab, not just the exams that were
            // sent.
            InfoExameRequisicao exame = new InfoExameRequisicao(filCodigo, reqCodigo, mcoCodigo, recCodigo, pacNome, pacIdade, pacSexo, data, hora, exames);
            exame.setInterface(intCodigo);

            // A curve is marked only when the requested tube is not the parent tube and at least
            // one child name was collected.
            if (!Funcoes.preencheZero(recTuboPai, ParametrosGerais.getDigitosTuboTubo()).equals(recCodigo) && !Funcoes.textoVazio(examesFilho.toString().trim())) {
                exame.setTuboPai(recTuboPai);
                exame.setExamesFilho(examesFilho.toString().trim());
                exame.setCurva(true);
            }

            // Stored under both keys. The message-id entry is taken back out by
            // messageAckQ03Recebida when the equipment accepts.
            examesEnviadosPorSid.put(tuboId, exame);
            examesEnviadosPorMid.put(messageId, exame);

            //Criando Mensagem DSR para enviar resposta ao equipamento

            String pacNasc = getPacienteDataNascimento(filCodigo, reqCodigo);
            // examesParaEnviar is never empty here, since tests had at least one code. Sample type
            // comes from the first exam to send.
            String sampleType = BDUtil.getExmEquipamentoMaterial(filCodigo, examesParaEnviar.get(0).getNomeExame(), mcoCodigo, intCodigo);
            // Accents are removed and the name is cut to at most 30 characters.
            pacNome = StringUtil.removerAcentos(pacNome);

            // Timestamp placed in DSP 23.
            String date = Funcoes.formataData("yyyyMMddHHmmss", new java.util.Date());

            if (!Funcoes.textoVazio(pacNome) && pacNome.length() > 30) {
                pacNome = pacNome.substring(0, 30);
            }

            //Montando mensagem
            MessageDsrQ03 dsrQ03 = new MessageDsrQ03();
            // DSP order is positional: 1 and 2 empty; 3 name; 4 birth date; 5 sex; 6 to 20 empty;
            // 21 tube id; 22 sequence; 23 date; 24 and 25 empty; 26 sample type; 27 and 28 empty;
            // then one per test.
            dsrQ03.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
            dsrQ03.getMsa().setTextMessage("Mensagem aceita");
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
            // Post-increment, so the first DSR carries 1 and the counter becomes 2.
            dsrQ03.addDsp(new MessageSegmentDsp(String.valueOf(amostra++)));
            dsrQ03.addDsp(new MessageSegmentDsp(date));
            dsrQ03.addDsp(new MessageSegmentDsp());
            dsrQ03.addDsp(new MessageSegmentDsp());
            // Falls back to "serum" when no equipment material is configured.
            dsrQ03.addDsp(new MessageSegmentDsp(!Funcoes.textoVazio(sampleType) ? sampleType : "serum"));
            dsrQ03.addDsp(new MessageSegmentDsp());
            dsrQ03.addDsp(new MessageSegmentDsp());
            String tmp = "";
            for (Integer t : tests) {
                tmp += t + "^^^";
                // Each test goes in its own DSP as the code followed by three carets, so code 12
                // becomes "12^^^".
                dsrQ03.addDsp(new MessageSegmentDsp(t + "^^^")); //Identificador do exame
            }

            //Enviar mensagens ao equipamento
            qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.DATA_FOUND);
            enviaMensagem(messageId, qckQ02);
            enviaMensagem(messageId, dsrQ03);

        } catch (Exception ex) {
            // Any exception is only logged and no reply is sent. Entries already put into the two
            // maps remain.
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
        }
    }

    /**
     * Verifica se a situação pode ser enviada ao equipamento
     *
     * @param situacao Situação verificada
     * @return True: caso possa ser enviado. False: Caso não possa ser enviado
     */
    private boolean isSituacaoValida(int situacao) {
        // Accepts 0, 1 and 3. For example, SIT_PRONTO (2) returns false.
        return situacao == SIT_NAO_ENVIADO || situacao == SIT_PENDENTE || situacao == SIT_REPETINDO;
    }


    /**
     * Same sum of configured widths used to validate tube ids inline above.
     */
    private int getQtdeDigitosTubo() {
        return ParametrosGerais.getDigitosTuboFilial()
                + ParametrosGerais.getDigitosTuboRequisicao()
                + ParametrosGerais.getDigitosTuboTubo();
    }

    @Override
    protected void enviaMensagem(String id, Message mensagem) {
        // Every outgoing message gets these separators, sender, production processing id, version
        // 2.3.1 and character set. Its date/time is set at the moment of the call.
        mensagem.getMsh().setEncodingCharacters(new EncodingCharacters('^', '~', '\\', '&'));
        mensagem.getMsh().setSendingApplication("E-LAB");
        mensagem.getMsh().setSendingFacility("ES480");
        mensagem.getMsh().setDateTime(new java.util.Date());
        mensagem.getMsh().setProcessingId("P");
        mensagem.getMsh().setVersionId("2.3.1");
        mensagem.getMsh().setCharacterSet("UNICODE");
        // The id links the message to the query or result it answers. The message is then kept as
        // the last one sent, and the attempt counter grows by one.
        mensagem.setId(id);
        ultimaMensagemEnviada = mensagem;
        tentativasEnvio++;
    }

    @Override
    public void teste() {
        StringBuilder buf = new StringBuilder();

        // Cancelling, entering blank text or entering a non-numeric tube ends the test without
        // building anything.
        String tubo = Funcoes.showDigitacao(null, "Atenção", "Informe o tubo.", "");
        if (tubo == null || tubo.trim().isEmpty() || !Funcoes.isNumeric(tubo)) {
            return;
        }

        // Option 0 builds a sample query; any other answer builds a result message.
        int choice = Funcoes.showPerguntaOpcoes(null, "Informe o tipo de Operação", new String[]{"Query", "Resultado"});
        if (choice == 0) {
            // The bracketed markers stand for framing and segment-end characters. The text goes
            // through equipamento.arruma before parsing.
            buf.append("[SB]");
            buf.append("MSH|^~\\&|E-LAB|ES480|||20070301193232||QRY^Q02|1|P|2.3.1||||||UNICODE||[CR]");
            buf.append("QRD|20070301193232|R|D|1|||900^CH").append(tubo).append("|OTH|\"\"||T[CR]");
            buf.append("QRF||20230106094927|20230106094927|||RCT|COR|ALL|[CR]");
            buf.append("[EB][CR]");
        } else {
            // The typed tube becomes the OBR placer order number. The three numeric OBX entries
            // use equipment exam ids 2, 5 and 6.
            buf.append("[SB]MSH|^~\\&|E-LAB|ES-480|||20070415110202||ORU^R01|1|P|2.3.1||||0||UNICODE||[CR]");
            buf.append("PID|1||\"\"||Mike||19851001000000|M||||||||||||||||||||||[CR]");
            buf.append("OBR|1|").append(tubo).append("|10|E-LAB^ES-480|Y|20070413073253|20070413093253||||||||Serum||||||||||||||||||||||||||||||||[CR]");
            buf.append("OBX|1|NM|2|TBil|100|umol/L|0.00-1.00|H|||F||100|20070413093253|||[CR]");
            buf.append("OBX|2|NM|5|ALT|98.2|umol/L|||||||98.2|20070413093253|||[CR]");
            buf.append("OBX|3|NM|6|AST|26.4|umol/L|||||||26.4|20070413093253|||[CR]");
            buf.append("[EB][CR]");
        }

        // Runs the built text through the same parse and dispatch path as real traffic.
        parse(equipamento.arruma(buf.toString()));
    }

    /**
     * Cria um objeto de mensagem a partir da mensagem texto recebida e o processa.
     *
     * @param text Mensagem em formato de texto.
     * @return null em caso de sucesso ou a mensagem de erro do parse.
     */
    @Override
    public String parse(String text) {
        try {
            // Only a ParseException yields the error text. Failures inside the handlers are dealt
            // with there, so null is returned for them as well.
            Message message = messageParser.textToMessageVidas3800(text);
            mensagemRecebida(message);

        } catch (ParseException e) {
            e.printStackTrace();
            return "Erro ao efetuar o parse da mensagem";
        }
        return null;
    }

}
