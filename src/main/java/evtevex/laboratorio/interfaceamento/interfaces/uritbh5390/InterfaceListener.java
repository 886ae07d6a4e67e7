/*
 * Links a lab instrument to the lab system through HL7 in two directions. For a QRY^Q02 query, it
 * turns the tube code into filial, requisição and tubo parts and finds the request in the
 * not-sent, pending or ready tabs. It picks the exams or child exams to send from their situations
 * and alternative codes, then replies with a QCK^Q02 followed by a DSR^Q03 that lists the patient
 * and the test codes. For an ORU^R01 result, it resolves the same tube parts and maps each OBX
 * observation id through parametros to a field name. It stores the collected values and flags for
 * the request's HEMOG exam and always answers with an ACK. The parametros map is the shared state
 * between the two paths.
 */
package evtevex.laboratorio.interfaceamento.interfaces.uritbh5390;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.padroes.hl7.InterfaceHl7Listener;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.ErrorCondition;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageDsrQ03;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageQckQ02;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageQryQ02;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentDsp;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsa;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentQak;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.TempoUtil;
import evtevex.util.logger.ErrorLogger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageAckR01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOruR01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx;
import evtevex.util.ImagemUtils;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.sql.Statement;
import javax.imageio.ImageIO;
import org.apache.commons.codec.binary.Base64;

public class InterfaceListener extends InterfaceHl7Listener {

    /**
     * Marker that separates the header of an image observation from its base64 payload.
     */
    private static final String IMAGE_BASE64 = "^Base64^";
    /**
     * Turns an OBX observation id into the field name used as a key in the dados map. Keys must
     * equal getObservationId() exactly, and observations whose id is not a key are skipped when
     * results are stored.
     */
    private Map<String, String> parametros = new HashMap<String, String>();
    private static final String ALTERNATIVO = "HEMOG";

    /**
     * Numeric keys have the form "index^code^", for example "13^HGB^" maps to "hgb". Image keys
     * have no index prefix.
     */
    public InterfaceListener() {
        super("");
        parametros.put("0^WBC^", "leucocitos");
        parametros.put("2^LYM%^", "linfocitos_tipicos_percentual");
        parametros.put("3^MON%^", "monocitos_percentual");
        parametros.put("4^NEU%^", "neutrofilo_percentual");
        parametros.put("5^EOS%^", "eosinofilos_percentual");
        parametros.put("6^BASO%^", "basofilos_percentual");

        parametros.put("7^LYM#^", "linfocitos_tipicos_contagem");
        parametros.put("8^MON#^", "monocitos_contagem");
        parametros.put("9^NEU#^", "neutrofilo_contagem");
        parametros.put("10^EOS#^", "eosinofilos_contagem");
        parametros.put("11^BASO#^", "basofilos_contagem");

        parametros.put("12^RBC^", "hemacias");
        parametros.put("13^HGB^", "hgb");
        parametros.put("14^HCT^", "hct");
        parametros.put("15^MCV^", "vcm");
        parametros.put("16^MCH^", "hcm");
        parametros.put("17^MCHC^", "mchc");

        parametros.put("19^RDW_SD^", "rdw_sd");
        parametros.put("20^RDW_CV^", "rdw_cv");

        parametros.put("21^PLT^", "plaquetas");
        parametros.put("22^MPV^", "vpm");
        parametros.put("23^PDW^", "pdw");
        parametros.put("24^PCT^", "pct");

        parametros.put("25^P_LCR^", "plaquetas_lcr");
        parametros.put("26^P_LCC^", "plaquetas_lcc");

        parametros.put("32^*ALY%^", "linfocitos_atipicos_percentual");
        parametros.put("33^*LIC%^", "lic_percentual");

        parametros.put("34^*NRBC%^", "nrbc_percentual");
        parametros.put("35^*ALY#^", "linfocitos_atipicos_contagem");
        parametros.put("36^*LIC#^", "lic_contagem");

        parametros.put("37^*NRBC#^", "nrbc_contagem");
        parametros.put("38^*BLAST%^", "blastos_percentual");
        parametros.put("39^*BLAST#^", "blastos_contagem");

        parametros.put("52^*InR#^", "inr_contagem");

        //IMAGENS PARA O URIT 5160
        parametros.put("^RBCHistogram^", "urit5160_histograma_rbc");
        // These target names are recognised by isCampoImagem, so their values go through
        // convertImg instead of the decimal point to comma replacement.
        parametros.put("^PLTHistogram^", "urit5160_histograma_plt");

        parametros.put("^S0_S10DIFFScattergram^", "urit5160_diffscattergram_s0_s10");
        parametros.put("^S90_S90DDIFFScattergram^", "urit5160_diffscattergram_s90_s90");
    }

    /**
     * Returns the live map, not a copy, so changes made by a caller affect how later OBX segments
     * are mapped.
     */
    public Map<String, String> getParametros() {
        return this.parametros;
    }

    /*
     * Faz o tratamento quando alguma mensagem QRY^Q02 for recebida;
     */
    @SuppressWarnings("null")
    @Override
    public void messageQryQ02Recebida(MessageQryQ02 qryQ02) {
        // The incoming control id is reused for every reply to this query, so the QCK and the DSR
        // both correlate with the request.
        String messageId = qryQ02.getMsh().getMessageControlId();
        // The QCK starts as accepted; only its QAK response status changes with the outcome before
        // it is sent.
        MessageQckQ02 qckQ02 = new MessageQckQ02();
        qckQ02.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
        qckQ02.getMsa().setTextMessage("Mensagem aceita");
        qckQ02.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);

        qckQ02.getErr().setErrorCode(0);

        qckQ02.getQak().setQueryTag("SR");
        try {
            // The tube code arrives in the QRD who-subject filter. It must be numeric and exactly
            // as long as the three configured digit counts added together.
            String tuboId = qryQ02.getQrd().getWhoSubjectFilter();

            int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial()
                    + ParametrosGerais.getDigitosTuboRequisicao()
                    + ParametrosGerais.getDigitosTuboTubo();
            //Verifica se o código do tubo é numérico e se tem a quantidade de dígitos correta
            if (tuboId != null && !tuboId.trim().isEmpty() && tuboId != "null" && Funcoes.isNumeric(tuboId)
                    && tuboId.length() == (digitosCodigoTubo)) {
                //Atribui para cada variavel a sua parte na String dela
                String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
                // Splits the code by the configured widths. With widths 2, 6 and 2, "0112345603"
                // gives filial "01" and requisição "123456"; the remainder after the first
                // substring, "12345603", also yields tubo "03".
                String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
                String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
                reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
                // When a label descriptor exists for the code, its values replace the split parts,
                // zero-padded to the same widths.
                DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(tuboId);
                if (etiqueta != null) {
                    filCodigo = Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
                    reqCodigo = Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
                    recCodigo = Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
                }

                PanelAbaAbstrata aba;
                //Faz requisição com base nos códigos
                Object[] req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_NAOENVIADOS);
                // Tabs are searched in order: not sent (0), pending (1), ready (2). aba always
                // ends up as the tab of the last lookup, and its column indices are used to read
                // the req row.
                aba = equipamento.getTab(0);
                String exames = "";
                StringBuilder examesFilho = new StringBuilder();
                // Only a not-sent row supplies exams straight from its Exame column; the other
                // tabs go through getExames.
                if (req != null) {
                    exames = (String) req[aba.getColIndice("Exame")];
                }

                if (req == null) {
                    req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);
                    aba = equipamento.getTab(1);
                    exames = getExames(filCodigo, reqCodigo, recCodigo, req, aba, exames, 1);

                    // If the pending row gives no exams but belongs to a different tube of the
                    // same request, the exams are read again using that row's tube code.
                    if (Funcoes.textoVazio(exames)
                            && req != null
                            && !Funcoes.preencheZero((String) req[aba.getColIndice("Tubo")], ParametrosGerais.getDigitosTuboFilial()).equals(recCodigo)) {
                        exames = getExames(filCodigo, reqCodigo, (String) req[aba.getColIndice("Tubo")], req, aba, exames, 1);
                    }
                }

                if (req == null) {
                    req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PRONTOS);
                    aba = equipamento.getTab(2);
                    exames = getExames(filCodigo, reqCodigo, recCodigo, req, aba, exames, 2);

                    // Same retry as for the pending tab, this time against the ready tab.
                    if (Funcoes.textoVazio(exames)
                            && req != null
                            && !Funcoes.preencheZero((String) req[aba.getColIndice("Tubo")], ParametrosGerais.getDigitosTuboFilial()).equals(recCodigo)) {
                        exames = getExames(filCodigo, reqCodigo, (String) req[aba.getColIndice("Tubo")], req, aba, exames, 2);
                    }
                }

                // No row in any tab means only a NO_DATA_FOUND QCK is sent, with no DSR.
                if (req == null) {
                    qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.NO_DATA_FOUND);
                    enviaMensagem(messageId, qckQ02);
                    return;
                }

                // Columns are looked up by their header caption in the tab the row came from.
                // Reading them through a different tab would pick the wrong cells.
                String mcoCodigo = (String) req[aba.getColIndice("Cód. Mat.")];
                String intCodigo = (String) req[aba.getColIndice("Interface")];
                String pacNome = (String) req[aba.getColIndice("Paciente")];
                String pacIdade = (String) req[aba.getColIndice("Ide")];
                String pacSexo = (String) req[aba.getColIndice("S")];
                String recTuboPai = (String) req[aba.getColIndice("Tubo")];

                String data = TempoUtil.getCurrentDateBr();
                String hora = TempoUtil.getCurrentTime();

                List<ExameMaterial> examesDaRequisicao = new ArrayList<>();
                //Seta os exames em uma lista de exames para poder fazer verificações
                for (String exame : exames.trim().split(" ", 0)) {
                    examesDaRequisicao.add(new ExameMaterial(exame, new Integer(mcoCodigo)));
                }
                /*
                 * Seleciona os exames (ou os exames filhos, quando desmembrados) que devem ser enviados,
                 * conforme a situação de cada um e se o exame tem curva
                 */
                Date dataColeta = null;
                List<ExameMaterial> examesParaEnviar = new ArrayList<>();
                for (ExameMaterial exame : examesDaRequisicao) {
                    if (dataColeta == null) {
                        dataColeta = BDUtil.getExmColeta(filCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial());
                    }
                    //Situação do exame
                    Statement stSituacao = Conexao.getStatement();
                    int situacao;
                    try {
                        situacao = getExameSituacao(stSituacao,
                                filCodigo, intCodigo, reqCodigo, exame.getNomeExame(),
                                exame.getCodigoMaterial(), recCodigo);
                    } finally {
                        Conexao.fecharStatement(stSituacao);
                    }
                    //Verifica se o exame tem curva
                    boolean curva = BDUtil.isExameCurva(filCodigo, intCodigo, exame.getNomeExame(), exame.getCodigoMaterial());

                    // For split exams, && binds tighter than ||. Situation 0 or 1 without a curve
                    // sends every child. Any other situation, or a curve, filters the children one
                    // by one.
                    if (BDUtil.isExameDesmembrado(filCodigo, intCodigo, exame.getString(), mcoCodigo)) {
                        List<ExameMaterial> examesFilhos = Arrays.asList(BDUtil.getExamesFilhos(filCodigo, intCodigo, exame.getString(), mcoCodigo));
                        if (situacao != 0 && situacao != 1 || curva) {

                            if (curva) {
                                // With a curve, a child goes when its own situation is 0, 1 or 3
                                // and its tube, padded to the tubo width, equals the queried tubo.
                                // Its name is also collected in examesFilho.
                                for (ExameMaterial exameFilho : examesFilhos) {
                                    int sitFilho = BDUtil.getDesmSituacao(
                                            filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(),
                                            recTuboPai, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
                                    String tuboFilho = BDUtil.getExameDesmembradoTubo(filCodigo, reqCodigo, recTuboPai, intCodigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
                                    if ((sitFilho == 0
                                            || sitFilho == 1
                                            || sitFilho == 3) && Funcoes.preencheZero(tuboFilho, ParametrosGerais.getDigitosTuboTubo()).equals(recCodigo)) {
                                        examesFilho.append(exameFilho.getNomeExame()).append(" ");
                                        examesParaEnviar.add(exameFilho);
                                    }
                                }
                            } else {
                                // Without a curve, child situations are looked up under the
                                // queried tubo instead of the parent tube, and only situation 3 is
                                // sent.
                                for (ExameMaterial exameFilho : examesFilhos) {
                                    int sitFilho = BDUtil.getDesmSituacao(
                                            filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(),
                                            recCodigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
                                    if (sitFilho == 3) {
                                        examesParaEnviar.add(exameFilho);
                                    }
                                }
                            }
                        } else {
                            examesParaEnviar.addAll(examesFilhos);
                        }
                    } else {
                        // Exams that are not split go when their situation is 0, 1 or 3. For
                        // example, situation 2 is left out.
                        if (situacao == 3
                                || situacao == 0
                                || situacao == 1) {
                            examesParaEnviar.add(exame);
                        }
                    }
                }
                // A set, so two exams sharing one alternative code produce a single test. HashSet
                // iteration order decides the order of the DSP test lines.
                Set<Integer> tests = new HashSet<>();
                for (ExameMaterial exameParaEnviar : examesParaEnviar) {
                    //Faz a verificação se existe alternativo cadastrado
                    String test = BDUtil.getExmCodigoAlternativo(filCodigo, exameParaEnviar.getNomeExame(), mcoCodigo, intCodigo);
                    if (test != null && !test.trim().isEmpty()) {
                        if (!Funcoes.isNumeric(test)) {
                            fireExcecaoEncontrada(String.format("Amostra com exame configurado errado %s %s %s Alternativo %s corrija o Alternativo", filCodigo, reqCodigo, recCodigo, test));
                            continue;
                        }
                        tests.add(Integer.valueOf(test));
                    } else {
                        System.out.println("Exames para enviar sem alternativo: " + exameParaEnviar.getNomeExame());
                    }
                }

                // The QCK goes out first, then the event naming the tube is raised.
                if (tests.isEmpty()) {
                    qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.NO_DATA_FOUND);
                    enviaMensagem(messageId, qckQ02);
                    fireExcecaoEncontrada(tuboId + " - Nenhum exame enviado.");
                } else {
                    // The sample type comes from the first exam to send only. Any value other than
                    // BLDV or BLDC, including a missing one, is sent as BLDV.
                    String sampleType = BDUtil.getExmEquipamentoMaterial(filCodigo, examesParaEnviar.get(0).getNomeExame(), mcoCodigo, intCodigo);

                    // The record keeps the full exames string of the row, not only the exams
                    // actually sent.
                    InfoExameRequisicao exame = new InfoExameRequisicao(filCodigo, reqCodigo, mcoCodigo, recCodigo, pacNome, pacIdade, pacSexo, data, hora, exames);
                    exame.setInterface(intCodigo);
                    // The record is marked as a curve with its parent tube only when the queried
                    // tubo differs from the row's tube and curve children were collected.
                    if (!Funcoes.preencheZero(recTuboPai, ParametrosGerais.getDigitosTuboTubo()).equals(recCodigo)
                            && !Funcoes.textoVazio(examesFilho.toString().trim())) {
                        exame.setTuboPai(recTuboPai);
                        exame.setExamesFilho(examesFilho.toString().trim());
                        exame.setCurva(true);
                    }
                    // Registers the record under both the tube code and the query's control id,
                    // replacing any earlier entry under the same key.
                    examesEnviadosPorSid.put(tuboId, exame);
                    examesEnviadosPorMid.put(messageId, exame);

                    String pacNasc = getPacienteDataNascimento(filCodigo, reqCodigo);

                    // Accents are removed before the name is cut to its first 30 characters.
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

                    dsrQ03.getQrd().setQueryDate(new Date());
                    dsrQ03.getQrd().setQueryFormatCode("R");
                    dsrQ03.getQrd().setQueryPriority("D");
                    // The query id is copied from the incoming QRD so the DSR answers that query.
                    dsrQ03.getQrd().setQueryId(qryQ02.getQrd().getQueryId());
                    dsrQ03.getQrd().setQuantityLimitedRequest("RD");
                    dsrQ03.getQrd().setWhoSubjectFilter(tuboId);

                    // DSP segments are positional: the empty ones keep later values in place.
                    // Counting them, the sample type is segment 15, and the test codes start at
                    // segment 29.
                    dsrQ03.addDsp(new MessageSegmentDsp());
                    dsrQ03.addDsp(new MessageSegmentDsp());
                    dsrQ03.addDsp(new MessageSegmentDsp(pacNome)); //3. NOME DO PACIENTE
                    dsrQ03.addDsp(new MessageSegmentDsp(pacNasc)); //4. DATA DE NASCIMENTO
                    dsrQ03.addDsp(new MessageSegmentDsp(pacSexo)); //5. SEXO
                    dsrQ03.addDsp(new MessageSegmentDsp());
                    dsrQ03.addDsp(new MessageSegmentDsp());
                    dsrQ03.addDsp(new MessageSegmentDsp());
                    dsrQ03.addDsp(new MessageSegmentDsp());
                    dsrQ03.addDsp(new MessageSegmentDsp());
                    dsrQ03.addDsp(new MessageSegmentDsp());
                    dsrQ03.addDsp(new MessageSegmentDsp());
                    dsrQ03.addDsp(new MessageSegmentDsp());
                    dsrQ03.addDsp(new MessageSegmentDsp());
                    //TIPO DE AMOSTRA
                    dsrQ03.addDsp(new MessageSegmentDsp(
                            ("BLDV".equalsIgnoreCase(sampleType) || "BLDC".equalsIgnoreCase(sampleType)) ? sampleType : "BLDV"));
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

                    String tmp = "";
                    //EXAMES
                    for (Integer test : tests) {
                        tmp += test + "^^^";
                        // Each test code fills one DSP of its own; code 12, for example, becomes
                        // "12^^^".
                        dsrQ03.addDsp(new MessageSegmentDsp(test + "^^^"));
                    }

                    // The QCK with DATA_FOUND is sent before the DSR; both carry the query's
                    // control id.
                    qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.DATA_FOUND);
                    enviaMensagem(messageId, qckQ02);

                    enviaMensagem(messageId, dsrQ03);
                }
            } else {
                // A blank, non-numeric or wrong-length tube code is answered with
                // APPLICATION_REJECT.
                qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.APPLICATION_REJECT);
                enviaMensagem(messageId, qckQ02);
            }
        } catch (Exception ex) {
            // An exception is only logged, so no reply goes out unless one was already sent before
            // it was thrown.
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
        }
    }



    /**
     * Builds the ACK first so every exit path has one to send. An invalid tube code or a missing
     * interface still gets an accepted ACK, while an exception turns it into a rejection.
     */
    @Override
    protected void messageOruR01Recebida(MessageOruR01 oruR01) {
        MessageAckR01 ackR01 = criarMensagemAck(oruR01);

        try {
            // Results name their tube in the OBR placer order number.
            String tuboId = oruR01.getObr().getPlacerOrderNumber();

            if (!isTuboIdValido(tuboId)) {
                fireExcecaoEncontrada(String.format("Amostra fora do padrão utilizado ou amostra passada manualmente %s", tuboId));
                enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
                return;
            }

            String[] codigos = extrairCodigosTubo(tuboId);
            String filCodigo = codigos[0];
            String reqCodigo = codigos[1];
            String recCodigo = codigos[2];

            DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(tuboId);
            if (!Funcoes.objectIsNull(etiqueta)) {
                filCodigo = Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
                reqCodigo = Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
                recCodigo = Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
            }

            // Looks up the interface using the fixed exam name HEMOG; results for any other exam
            // of the request are not looked up here.
            String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, "HEMOG");

            if (Funcoes.textoVazio(intCodigo)) {
                fireExcecaoEncontrada("Não foi possível encontrar a interface para a requisição: " + filCodigo + " " + reqCodigo + " " + recCodigo);
                enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
                return;
            }

            // Exceptions thrown while storing results reach tratarErro, which rejects the ACK
            // before the final send below.
            processarExames(oruR01, filCodigo, reqCodigo, recCodigo, intCodigo);

        } catch (Exception e) {
            tratarErro(e, ackR01);
        }

        // Paths that leave the try normally or through the catch reach here; the early returns
        // above send the acknowledgement themselves.
        enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
    }


    /**
     * Copies the application acknowledgement type from the incoming MSH and starts with an
     * accepted status, which tratarErro may later overwrite.
     */
    private MessageAckR01 criarMensagemAck(MessageOruR01 oruR01) {
        MessageAckR01 ackR01 = new MessageAckR01();
        ackR01.getMsh().setApplicationAckType(oruR01.getMsh().getApplicationAckType());
        ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
        ackR01.getMsa().setTextMessage("Mensagem aceita");
        ackR01.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);
        return ackR01;
    }


    /**
     * Unlike the query path, the code is not trimmed, so surrounding spaces fail the numeric
     * check. The length is checked before isNumeric is called.
     */
    private boolean isTuboIdValido(String tuboId) {
        int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
        return !Funcoes.objectIsNull(tuboId) && tuboId.length() == digitosCodigoTubo && Funcoes.isNumeric(tuboId);
    }


    /**
     * Expects a code already checked by isTuboIdValido. With widths 2, 6 and 2, "0112345603"
     * returns {"01", "123456", "03"}.
     */
    private String[] extrairCodigosTubo(String tuboId) {
        String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
        String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
        reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
        return new String[]{filCodigo, reqCodigo, recCodigo};
    }


    /**
     * Returns early with an event when the request has no HEMOG exam on this interface. The caller
     * still sends an accepted ACK in that case.
     */
    private void processarExames(MessageOruR01 oruR01, String filCodigo, String reqCodigo, String recCodigo, String intCodigo) throws Exception {
        Map<String, Object> dados = new HashMap<>();
        List<String> flags = new ArrayList<>();

        ExameMaterial exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, "HEMOG");
        if (exame == null) {
            fireExcecaoEncontrada("Nenhum exame foi encontrado para a requisição: " + filCodigo + " " + reqCodigo + " " + recCodigo);
            return;
        }

        // Every OBX is read, so a later segment with the same mapped id overwrites the value of an
        // earlier one in dados.
        for (MessageSegmentObx obx : oruR01.getObxList()) {
            processarSegmentoObx(obx, dados, flags, reqCodigo, filCodigo, recCodigo);
        }

        // Nothing is written when no observation matched parametros.
        if (!dados.isEmpty()) {
            Statement st = Conexao.getStatement();
            Statement st2 = Conexao.getStatement();

            // If this update throws, control goes to the caller's catch, where tratarErro calls
            // Conexao.anulaSQL instead of reaching arquivaSQL.
            atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), intCodigo, dados, flags);

            Conexao.arquivaSQL();
            Conexao.fecharStatement(st, st2);
            fireAtualizarTabela();
        }
    }


    /**
     * Abnormal flags are gathered from every OBX, including those whose id is not in parametros.
     */
    private void processarSegmentoObx(MessageSegmentObx obx, Map<String, Object> dados, List<String> flags, String reqCodigo, String filCodigo, String recCodigo) {
        if (!Funcoes.objectIsNull(obx.getAbnormalFlag())) {
            flags.add(obx.getAbnormalFlag().toString());
        }
        String campo = getParametros().get(obx.getObservationId());
        if (!Funcoes.objectIsNull(campo)) {
            // Decimal points become commas, so "4.52" is stored as "4,52". Image fields are
            // converted from the raw value instead.
            String resultado = obx.getObservationValue().replace('.', ',');

            if (isCampoImagem(campo)) {
                try {
                    resultado = convertImg(reqCodigo, obx.getObservationValue());
                } catch (Exception e) {
                    // A failed image conversion still stores the field, with a null value, so the
                    // other results are kept.
                    fireExcecaoEncontrada(String.format("Imagem corrompida para a requisição %s %s %s Campo %s", filCodigo, reqCodigo, recCodigo, campo));
                    resultado = null;
                }
            }
            dados.put(campo, resultado);
        }
    }


    /**
     * Matches by substring, so any field name that contains one of these names also counts as an
     * image.
     */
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


    /**
     * A failure to undo the pending SQL is ignored, so the ACK is always turned into a rejection
     * with an internal error condition.
     */
    private void tratarErro(Exception e, MessageAckR01 ackR01) {
        try {
            Conexao.anulaSQL();
        } catch (Exception e1) {
        }
        ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
        ackR01.getMsa().setTextMessage("Erro ao receber a mensagem");
        ackR01.getMsa().setErrorCondition(ErrorCondition.APPLICATION_INTERNAL_ERROR);
        ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
    }


    /**
     * The text before the first '^' names the temporary file. If there is no '^', substring
     * throws, and processarSegmentoObx treats that as a corrupt image.
     */
    protected String convertImg(String reqCodigo, String resultado) throws IOException {
        int index;

        index = resultado.indexOf("^");
        String nomeEquip = resultado.substring(0, index);
        resultado = convertResultado(resultado);

        Base64 b64 = new Base64();
        // ImageIO.read returns null for bytes it cannot decode as an image; in that case an empty
        // string is returned.
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(b64.decode(resultado)));

        if (!Funcoes.objectIsNull(image)) {
            File img;
            ImageIO.getCacheDirectory();
            // The image is written out as JPEG, read back and re-encoded as base64, so the stored
            // value is a JPEG whatever format came in.
            img = File.createTempFile(nomeEquip.toLowerCase() + "_" + reqCodigo, ".jpg");
            ImageIO.write(image, "jpg", img);
            BufferedImage imgNew = ImageIO.read(img);

            resultado = b64.encodeAsString(ImagemUtils.imageToByte(imgNew));

            // The temporary file is deleted after being read back; if an IOException is thrown
            // first, that line is not reached.
            img.delete();
        } else {
            resultado = "";
        }

        return resultado;
    }


    /**
     * Keeps what follows the last "^Base64^". If the marker is absent, lastIndexOf gives -1 and
     * the result starts at index 7 of the whole value.
     */
    protected String convertResultado(String resultado) {
        int res = resultado.lastIndexOf("^Base64^") + "^Base64^".length();
        return resultado.substring(res);
    }
}
