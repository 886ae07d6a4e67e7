/*
 * Exchanges HL7 messages with an analyzer over a serial port: incoming text is parsed, dispatched
 * by message type and answered, and every reply passes through enviaMensagem, which stamps the MSH
 * header before writing. For ORU^R01 results, the sample id is split into branch, requisition and
 * tube codes. Each OBX is then mapped to a requested exam and its value is written to the
 * first-result or repeat columns, chosen by the exam's current situation, with the work committed
 * only after all OBX lines succeed. For QRY^Q02 queries, the sample is looked up in the not-sent,
 * pending and ready tabs in that order, the exams whose situation allows sending are picked, and a
 * QCK^Q02 plus a DSR^Q03 listing the test codes are returned. The DSR is remembered by sample id
 * and by message control id, so that an accepting ACK^Q03 can later move those exams to pending.
 */
package evtevex.laboratorio.interfaceamento.interfaces.gts1600;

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
 * Specialises the generic HL7 listener for this analyzer; the situation constants below are
 * compared with the values returned by getExameSituacao and BDUtil.getDesmSituacao.
 */
public class InterfaceListener extends InterfaceHl7Listener
{
    /**
     * Numeric order matters: messageOruR01Recebida tests sit < SIT_REPETINDO, so states 0 to 2
     * write resultado_* columns and 3 and above write repeticao_*; e.g. SIT_PRONTO (2) goes to
     * resultado_quantitativo, SIT_COM_REPETICAO (4) to repeticao_quantitativo.
     */
    public final static int SIT_NAO_ENVIADO = 0;
    public final static int SIT_PENDENTE = 1;
    public final static int SIT_PRONTO = 2;
    public final static int SIT_REPETINDO = 3;
    public final static int SIT_COM_REPETICAO = 4;
    public final static int SIT_A_REPETIR = 5;
    public final static int SIT_EXCECAO = 6;
    public final static int SIT_PRONTO_VALIDADO = 7;
    public final static int SIT_EXPORTADO = 8;

    /**
     * Sample position sent in the DSP right after the tube id; it starts at 1, is post-incremented
     * once per DSR built, and lives as long as this listener instance.
     */
    private int amostra = 1;

    public InterfaceListener() {
        // The name given to the base listener identifies this equipment.
        super("GTS 1600");
    }

    @Override
    protected void mensagemRecebida(Message message) {
        // The casts rely on the parser building the subclass that matches getType; unknown types
        // only raise an exception event and get no reply.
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
                break;
        }
    }

    //*************************************************************************************************
    // FUNÇÔES QUE RECEBEM A MENSAGEM
    //*************************************************************************************************

    @Override
    protected void messageOruR01Recebida(MessageOruR01 oruR01) {
        // confirma que a mensagem foi recebida
        MessageAckR01 ackR01 = new MessageAckR01();
        // The ACK starts as accepted; the catch block overwrites it as rejected, and either way it
        // is sent after the try block, including when the sample id was invalid.
        ackR01.getMsh().setApplicationAckType(oruR01.getMsh().getApplicationAckType());
        ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
        ackR01.getMsa().setTextMessage("Mensagem aceita");
        ackR01.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);

        // Both statements are shared by every OBX iteration and closed together in finally.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        try {
            // Sample id layout is branch digits, then requisition digits, then tube digits; e.g.
            // with widths 2, 6 and 2, "0112345603" gives fil "01", substring(2) "12345603", rec
            // "03" and req "123456".
            int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
            String tuboId = oruR01.getObr().getPlacerOrderNumber();
            // Ids of the wrong length or with non-digits are only reported; no result is stored.
            if (tuboId != null && tuboId.length() == digitosCodigoTubo && Funcoes.isNumeric(tuboId)) {
                String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
                String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
                String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
                reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

                // resultados
                for (MessageSegmentObx obx : oruR01.getObxList()) {
                    // The OBX observation id is the equipment's code for the exam and is the key
                    // used to find the interface code and the requested exam.
                    String emiAlternativo = String.valueOf(obx.getObservationId());

                    String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);
                    ExameMaterial exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, emiAlternativo);
                    // OBX lines that match no requested exam are skipped without any notice.
                    if (exame != null) {
                        List<String> tubos = BDUtil.getExameDesmembradoTubos(filCodigo, reqCodigo, recCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), intCodigo);
                        for (String recKodigo : tubos) {
                            BDUtil.getExameDesmembradosTubo(filCodigo, reqCodigo, recKodigo, intCodigo, exame.getCodigoMaterial());
                        }

                        Map<String, Object> dados = new HashMap<>();
                        // flag's
                        List<String> flags = new ArrayList<>();
                        // Only the OBX abnormal flag, when present, becomes a flag for
                        // atualizarDadosExame.
                        if (obx.getAbnormalFlag() != null) flags.add(obx.getAbnormalFlag().toString());

                        // The situation is read before writing because it decides whether this
                        // value is a first result or a repeat.
                        int sit = getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);

                        String campo = "resultado_quantitativo";
                        String resultado = "";
                        // NUMERIC values are rounded by arrendondaValor and then get a decimal
                        // comma, e.g. "98.2" becomes "98,2"; value types other than NUMERIC and
                        // STRING leave campo as resultado_quantitativo with an empty result.
                        switch (obx.getValueType()) {
                            case NUMERIC:
                                campo = (sit < SIT_REPETINDO ? "resultado_quantitativo" : "repeticao_quantitativo");
                                resultado = obx.getObservationValue();
                                resultado = arrendondaValor(resultado, filCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), intCodigo, reqCodigo);
                                resultado = resultado.replace('.', ',');
                                break;
                            case STRING:
                                campo = (sit < SIT_REPETINDO ? "resultado_qualitativo" : "repeticao_qualitativo");
                                resultado = obx.getObservationValue();
                                break;
                        }
                        dados.put(campo, resultado);

                        atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), intCodigo, dados, flags);

                    }
                }

                // Reached only after every OBX has been written; any exception skips it, and the
                // catch calls Conexao.anulaSQL instead, so the tabs are refreshed only on success.
                Conexao.arquivaSQL();
                fireAtualizarTabela();
            } else {
                fireExcecaoEncontrada("Id da amostra inválido." + tuboId);
            }
        } catch (Exception e) {
            try {
                // A failure of anulaSQL is swallowed so that the rejection ACK is still built and
                // sent.
                Conexao.anulaSQL();
            } catch (Exception ex) {
            }
            ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
            ackR01.getMsa().setTextMessage("Erro ao receber a mensagem");
            ackR01.getMsa().setErrorCondition(ErrorCondition.APPLICATION_INTERNAL_ERROR);
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
        } finally {
            Conexao.fecharStatement(st, st2);
        }

        // envia a aceitação
        enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
    }

    @Override
    protected void messageAckQ03Recebida(MessageAckQ03 ackQ03) {
        // The MSA control id links this ACK to the DSR^Q03 sent earlier by messageQryQ02Recebida.
        String messageId = ackQ03.getMsa().getMessageControlId();

        if (messageId != null) {
            switch (ackQ03.getMsa().getAckCode()) {
                case ACCEPTED:
                    // The entry is removed from examesEnviadosPorMid as it is used, so the exams
                    // it lists are moved to pending at most once per stored entry.
                    alteraSituacaoParaPendentes(examesEnviadosPorMid.remove(messageId)); // pelo messageId
                    break;
                case ERROR:
                case REJECTED:
                    // Errors and rejections are only reported and the stored entry stays in the
                    // map; other ACK codes are ignored.
                    fireExcecaoEncontrada("Erro ao enviar " + ackQ03.toString());
                    break;
            }
        }

    }

    /**
     * @param qryQ02 Mensagem recebida do tipo QRY^Q02 - Mensagem de query ao equipamento
     */
    @Override
    public void messageQryQ02Recebida(MessageQryQ02 qryQ02) {
        // Both replies reuse the query's control id so the analyzer can pair them with its
        // request.
        String messageId = qryQ02.getMsh().getMessageControlId();

        // confirma que a mensagem foi recebida ou não
        MessageQckQ02 qckQ02 = new MessageQckQ02();
        // The QCK starts as accepted; its QAK status is set later to reject, no data or data
        // found, depending on the path taken.
        qckQ02.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
        qckQ02.getMsa().setTextMessage("Mensagem aceita");
        qckQ02.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);
        qckQ02.getErr().setErrorCode(0);
        qckQ02.getQak().setQueryTag("SR");

        try {
            // The QRD who-subject filter carries the sample id being queried.
            String tuboId = qryQ02.getQrd().getWhoSubjectFilter();
            // se não tem o codigo da requisicao ou o mesmo é inválido
            int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
            // Empty, non-numeric or wrong-length ids get APPLICATION_REJECT and no DSR.
            if (tuboId == null || tuboId.trim().isEmpty() || tuboId == "null" || !Funcoes.isNumeric(tuboId) || tuboId.length() != digitosCodigoTubo) {
                qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.APPLICATION_REJECT);
                enviaMensagem(messageId, qckQ02);
                return;
            }

            // Same split as in messageOruR01Recebida; it is replaced below when the label
            // descriptor recognises the id.
            String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
            String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
            String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
            reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

            // se vem ja no formato correto
            DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(tuboId);
            // When the id parses as a label, its branch, requisition and tube are padded with
            // preencheZero to the configured widths and replace the plain split.
            if (etiqueta != null) {
                filCodigo = Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
                reqCodigo = Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
                recCodigo = Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
            }

            /* Pesquisa a amostra que está dando entrada */
            Object[] req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_NAOENVIADOS); // pesquisa na primeira aba
            // Tabs are searched in order 0, 1 and 2 and the first hit wins; aba always points at
            // the tab whose column layout indexes req.
            PanelAbaAbstrata aba = equipamento.getTab(0);
            String exames = "";
            StringBuilder examesFilho = new StringBuilder();
            // On the not-sent tab, the exam list is taken straight from the row's Exame column;
            // the other tabs go through getExames.
            if (req != null) exames = (String) req[aba.getColIndice("Exame")];
            // pesquisa nas demais abas
            if (req == null) {
                req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);
                aba = equipamento.getTab(1);
                exames = getExames(filCodigo, reqCodigo, recCodigo, req, aba, exames, 1);
                // nas demais amostras ainda
                if (Funcoes.textoVazio(exames) && req != null && !Funcoes.preencheZero((String) req[aba.getColIndice("Tubo")], ParametrosGerais.getDigitosTuboFilial()).equals(recCodigo)) {
                    exames = getExames(filCodigo, reqCodigo, (String) req[aba.getColIndice("Tubo")], req, aba, exames, 1);
                }
            }
            if (req == null) {
                req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PRONTOS);
                aba = equipamento.getTab(2);
                exames = getExames(filCodigo, reqCodigo, recCodigo, req, aba, exames, 2);
                // nas demais amostras ainda
                if (Funcoes.textoVazio(exames) && req != null && !Funcoes.preencheZero((String) req[aba.getColIndice("Tubo")], ParametrosGerais.getDigitosTuboFilial()).equals(recCodigo)) {
                    exames = getExames(filCodigo, reqCodigo, (String) req[aba.getColIndice("Tubo")], req, aba, exames, 2);
                }
            }
            // No row in any of the three tabs yields NO_DATA_FOUND and no DSR.
            if (req == null) {
                qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.NO_DATA_FOUND);
                enviaMensagem(messageId, qckQ02);
                return;
            }

            // Row cells are found by column title, so these titles must match the tab headers
            // exactly.
            String mcoCodigo = (String) req[aba.getColIndice("Cód. Mat.")];
            String intCodigo = (String) req[aba.getColIndice("Interface")];
            String pacNome = (String) req[aba.getColIndice("Paciente")];
            String pacIdade = (String) req[aba.getColIndice("Ide")];
            String pacSexo = (String) req[aba.getColIndice("S")];
            // The Tubo cell is the parent tube, which split exams use to find their child tubes.
            String recTuboPai = (String) req[aba.getColIndice("Tubo")];  // TUBO PAI
            String data = TempoUtil.getCurrentDateBr();
            String hora = TempoUtil.getCurrentTime();

            // Pega todos os exames da requisição
            List<ExameMaterial> examesDaRequisicao = new ArrayList<>();
            // The Exame cell holds names separated by spaces; an empty cell still yields one entry
            // with an empty name, and a non-numeric material code throws NumberFormatException
            // into the outer catch.
            for (String exame : exames.trim().split(" ")) { // La vem os exames com espaços que são separados por espaços na nossa aba
                ExameMaterial material = new ExameMaterial(exame, new Integer(mcoCodigo));

                examesDaRequisicao.add(material);
            }

            // Para cada exame verifica
            Date dataColeta = null;
            List<ExameMaterial> examesParaEnviar = new ArrayList<>();
            for (ExameMaterial exame : examesDaRequisicao) {
                // Read only once, from the first exam of the list.
                if (dataColeta == null) {
                    dataColeta = BDUtil.getExmColeta(filCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial());
                }

                // Each exam gets its own statement, closed in finally even when the lookup throws.
                Statement stSituacao = Conexao.getStatement();
                int situacao2;
                try {
                    situacao2 = getExameSituacao(stSituacao, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
                } finally {
                    Conexao.fecharStatement(stSituacao);
                }
                boolean curva = BDUtil.isExameCurva(filCodigo, intCodigo, exame.getNomeExame(), exame.getCodigoMaterial());

                // Verifica se o exame em questão é desmembrado
                if (BDUtil.isExameDesmembrado(filCodigo, intCodigo, exame.getString(), mcoCodigo)) {
                    List<ExameMaterial> examesFilhos = Arrays.asList(BDUtil.getExamesFilhos(filCodigo, intCodigo, exame.getString(), mcoCodigo));

                    // && binds tighter than ||, so this reads (parent neither not-sent nor
                    // pending) or curva; a not-sent or pending parent without a curve sends all
                    // its children.
                    if (situacao2 != SIT_NAO_ENVIADO && situacao2 != SIT_PENDENTE || curva) {
                        // Caso não hajá curva verifica cada exame para enviar apenas os 'SIT_REPETINDO'
                        if (curva) {
                            // Se há curva
                            for (ExameMaterial exameFilho : examesFilhos) {
                                // With a curve, a child is sent only when its state is 0, 1 or 3
                                // and its own tube, padded to the tube width, equals the queried
                                // tube; its name is also collected for InfoExameRequisicao.
                                int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recTuboPai, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
                                String tuboFilho = BDUtil.getExameDesmembradoTubo(filCodigo, reqCodigo, recTuboPai, intCodigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
                                if (sitFilho == SIT_NAO_ENVIADO || sitFilho == SIT_PENDENTE || sitFilho == SIT_REPETINDO) {
                                    if (Funcoes.preencheZero(tuboFilho, ParametrosGerais.getDigitosTuboTubo()).equals(recCodigo)) {
                                        examesFilho.append(exameFilho.getNomeExame()).append(" ");
                                        examesParaEnviar.add(exameFilho);
                                    }
                                }
                            }
                        } else {
                            // Não há curva
                            for (ExameMaterial exameFilho : examesFilhos) {
                                // Without a curve, only children in SIT_REPETINDO are sent again.
                                int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
                                if (sitFilho == SIT_REPETINDO) examesParaEnviar.add(exameFilho);
                            }
                        }
                    } else {
                        examesParaEnviar.addAll(examesFilhos);
                    }
                } else {
                    // Plain exams go out only in states 0, 1 or 3, the same set that
                    // isSituacaoValida accepts.
                    if (situacao2 == SIT_NAO_ENVIADO || situacao2 == SIT_PENDENTE || situacao2 == SIT_REPETINDO)
                        examesParaEnviar.add(exame);
                }
            }

            //Pega o codigo alternativo de cada um dos exames
            Set<Integer> tests = new HashSet<>();
            // Codes go into a HashSet, so duplicates collapse and order is lost; e.g. two exams
            // whose code is "5" send test 5 once. Non-numeric codes are reported and blank ones
            // only printed; neither is sent.
            for (ExameMaterial exameParaEnviar : examesParaEnviar) {
                String test = BDUtil.getExmCodigoAlternativo(filCodigo, exameParaEnviar.getNomeExame(), mcoCodigo, intCodigo);
                if (test != null && !test.trim().isEmpty()) {
                    if (Funcoes.isNumeric(test)) {
                        tests.add(Integer.valueOf(test));
                    }else{
                        fireExcecaoEncontrada(String.format("Amostra com exame configurado errado %s %s %s Alternativo %s corrija o Alternativo", filCodigo, reqCodigo, recCodigo, test));
                    }
                }else{
                    System.out.println("Exames para enviar sem alternativo: "+exameParaEnviar.getNomeExame());
                }
            }

            // Without any numeric code, NO_DATA_FOUND is returned, nothing is stored and an
            // exception event is raised.
            if(tests.isEmpty()){
                // informa que não foi encontrado dados
                qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.NO_DATA_FOUND);
                enviaMensagem(messageId, qckQ02);
                fireExcecaoEncontrada(tuboId +" - Nenhum exame enviado.");
            } else {
                // guarda a mensagem de quem foi enviada
                InfoExameRequisicao exame = new InfoExameRequisicao(filCodigo, reqCodigo, mcoCodigo, recCodigo, pacNome, pacIdade, pacSexo, data, hora, exames);
                // The stored info keeps the interface code, which is needed when the ACK^Q03 moves
                // these exams to pending.
                exame.setInterface(intCodigo);
                // Curve data is kept only when the queried tube differs from the parent tube and
                // at least one child was chosen.
                if (!Funcoes.preencheZero(recTuboPai, ParametrosGerais.getDigitosTuboTubo()).equals(recCodigo) && !Funcoes.textoVazio(examesFilho.toString().trim())) {
                    String tuboPai = recTuboPai;
                    exame.setTuboPai(tuboPai);
                    exame.setExamesFilho(examesFilho.toString().trim());
                    exame.setCurva(true);
                }

                // The Mid map is the one messageAckQ03Recebida consumes; the Sid map is keyed by
                // the full sample id.
                examesEnviadosPorSid.put(tuboId, exame);
                examesEnviadosPorMid.put(messageId, exame);
                // pega a data de nascimento do paciente
                String pacNasc = getPacienteDataNascimento(filCodigo, reqCodigo);
                // Taken from the first exam to send, which exists here because tests is not empty;
                // a blank value falls back to "serum" in position 25.
                String sampleType = BDUtil.getExmEquipamentoMaterial(filCodigo, examesParaEnviar.get(0).getNomeExame(), mcoCodigo, intCodigo);

                // enviar nesse formato
                pacNome = StringUtil.removerAcentos(pacNome);
                String date = Funcoes.formataData("yyyyMMddHHmmss", new Date());

                if (!Funcoes.textoVazio(pacNome) && pacNome.length() > 30) {
                    pacNome = pacNome.substring(0, 30);
                }

                MessageDsrQ03 dsrQ03 = new MessageDsrQ03();
                // The DSR repeats the QCK's acceptance fields, plus DATA_FOUND and the "SR" tag.
                dsrQ03.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
                dsrQ03.getMsa().setTextMessage("Mensagem aceita");
                dsrQ03.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);
                dsrQ03.getErr().setErrorCode(0);
                dsrQ03.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.DATA_FOUND);
                dsrQ03.getQak().setQueryTag("SR");
                // segmentos DSP na ordem de posição, vazios onde não há dado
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
                dsrQ03.addDsp(new MessageSegmentDsp(tuboId));
                dsrQ03.addDsp(new MessageSegmentDsp(String.valueOf(amostra++)));
                dsrQ03.addDsp(new MessageSegmentDsp(date));
                dsrQ03.addDsp(new MessageSegmentDsp());
                dsrQ03.addDsp(new MessageSegmentDsp());
                dsrQ03.addDsp(new MessageSegmentDsp(!Funcoes.textoVazio(sampleType) ? sampleType : "serum"));
                dsrQ03.addDsp(new MessageSegmentDsp());
                dsrQ03.addDsp(new MessageSegmentDsp());
                // um segmento DSP por teste
                String tmp = "";
                // Each test becomes its own DSP in the form code followed by "^^^", e.g. 5 gives
                // "5^^^", in HashSet iteration order.
                for (Integer test : tests) {
                    tmp+=( test+"^^^");
                    dsrQ03.addDsp(new MessageSegmentDsp(test+"^^^"));
                }

                // The QCK goes out before the DSR, and both carry the query's control id.
                qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.DATA_FOUND);
                enviaMensagem(messageId, qckQ02);
                enviaMensagem(messageId, dsrQ03);
            }
        } catch (Exception ex) {
            // Exceptions are only logged; if one happens before the sends, the query gets no reply
            // at all.
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
        }

    }

    //*************************************************************************************************
    // OUTROS MÉTODOS
    //*************************************************************************************************

    /* Verifica se a situação do exame se encontra disponível para recepção de resultados */
    private boolean isSituacaoValida(int situacao) {
        // Returns true only for states 0, 1 and 3.
        return (situacao == SIT_NAO_ENVIADO || situacao == SIT_PENDENTE || situacao == SIT_REPETINDO);
    }

    // quantidade total de digitos num codigo de amostra
    private int getQtdeDigitosTubo() {
        // Equals the expected sample id length, e.g. 2 + 6 + 2 = 10.
        return ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
    }

    @Override
    protected void enviaMensagem(String id, Message mensagem) {
        try {
            // Every outgoing message gets the same MSH fields, the current time and the given id
            // before it is written.
            mensagem.getMsh().setEncodingCharacters(new EncodingCharacters('^', '~', '\\', '&'));
            mensagem.getMsh().setSendingApplication("E-LAB");
            mensagem.getMsh().setSendingFacility("ES480");
            // atemperar a data e a hora atual
            mensagem.getMsh().setDateTime(new Date());
            mensagem.getMsh().setProcessingId("P");
            mensagem.getMsh().setVersionId("2.3.1");
            mensagem.getMsh().setCharacterSet("UNICODE");
            mensagem.setId(id);
            // Recorded in the base listener's fields before the write, so they change even when
            // the write fails.
            ultimaMensagemEnviada = mensagem;
            tentativasEnvio++;

            // An IOException is only logged; the message is not resent here.
            getPortaCOM().write(messageParser.messageToText(mensagem, fieldSeparator));
        } catch (IOException e) {
            ErrorLogger.mostraMensagem(null, "Falha na comunicação com o equipamento.", e.getStackTrace());
        }
    }

    @Override
    public void teste() {
        StringBuilder buf = new StringBuilder();
        // Only a numeric tube id builds a test frame; [SB], [EB] and [CR] are markers turned into
        // the frame by equipamento.arruma before parsing.
        String tubo = Funcoes.showDigitacao(null, "Atenção", "Informe o tubo.", "");
        if (tubo != null && !tubo.trim().isEmpty() && Funcoes.isNumeric(tubo)) {

            // Option 0 builds a query; any other answer builds a result message.
            if (Funcoes.showPerguntaOpcoes(null, "Informe o tipo de Operação", new String[]{"Query", "Resultado"}) == 0) {
                buf.append("[SB]");
                buf.append("MSH|^~\\&|E-LAB|ES480|||20070301193232||QRY^Q02|1|P|2.3.1||||||UNICODE||[CR]"); // MSH
                // The query frame carries a fixed subject filter, so the typed tube is used only
                // by the result frame.
                buf.append("QRD|20070301193232|R|D|1|||900^CH|010000232504|OTH|\"\"||T[CR]"); // QRD
                buf.append("QRF|ES-480|20070301193241|20070301193241|||RCT|COR|ALL|[CR]"); // QRF
                buf.append("[EB][CR]");
            } else {
                buf.append("[SB]");
                buf.append("MSH|^~\\&|E-LAB|ES-480|||20070415110202||ORU^R01|1|P|2.3.1||||0||UNICODE||[CR]"); // MSH
                buf.append("PID|1||\"\"||Mike||19851001000000|M||||||||||||||||||||||[CR]"); // PID
                // The typed tube goes in the OBR placer order number, which messageOruR01Recebida
                // splits into codes.
                buf.append("OBR|1|").append(tubo).append("|10|E-LAB^ES-480|Y|20070413073253|20070413093253||||||||Serum||||||||||||||||||||||||||||||||"); // OBR
                // OBX observation ids 2, 5 and 6 are the equipment exam codes that get looked up.
                buf.append("OBX|1|NM|2|TBil|100|umol/L|0.00-1.00|H|||F||100|20070413093253|||[CR]"); // OBX
                buf.append("OBX|2|NM|5|ALT|98.2|umol/L|||||||98.2|20070413093253|||"); // OBX
                buf.append("OBX|3|NM|6|AST|26.4|umol/L|||||||26.4|20070413093253|| |"); // OBX
                buf.append("[EB][CR]");
            }

            // interpreta a string
            parse(equipamento.arruma(buf.toString()));
        }
    }

    @Override
    public String parse(String text) {
        try {
            // Dispatch runs synchronously, so replies are sent before parse returns; it returns
            // null on success and an error text only on ParseException.
            Message message = messageParser.textToMessageGts1600(text);
            mensagemRecebida(message);
        } catch (ParseException e) {
            e.printStackTrace();
            return "Erro ao efetuar o parse da mensagem";
        }

        return null;
    }

    @Override
    protected String getPacienteDataNascimento(String filial, String requisicao) {
        // Stays empty when there is no matching row or the stored date is null.
        String dataNasc = "";
        StringBuilder bui = new StringBuilder();
        bui.append("select p.pac_datanasc from requisicao r ");
        bui.append("inner join paciente p on r.pac_codigo = p.pac_codigo and r.fil_codigo = p.fil_codigo ");
        // The branch and requisition codes come from the split sample id and are appended directly
        // into the SQL.
        bui.append(" where r.fil_codigo = ").append(filial);
        bui.append(" and r.req_codigo = ").append(requisicao);

        Statement st = Conexao.getStatement();
        try
        {
            ResultSet rs = st.executeQuery(bui.toString());
            if (rs.next()) {
                String valorNasc = rs.getString("pac_datanasc");
                // Dashes are removed and the value is then padded with zeros on the right to 14
                // characters, e.g. "1985-10-01" becomes "19851001" and then "19851001000000".
                if (valorNasc != null) dataNasc = valorNasc.replace("-", "");
                // deixa justificado a esquerda
                while (!dataNasc.isEmpty() && dataNasc.length() < 14) dataNasc = dataNasc.concat("0");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // A SQLException is only printed, and the method then returns whatever date was built so
        // far.
        Conexao.fecharStatement(st);

        return dataNasc;
    }

}
