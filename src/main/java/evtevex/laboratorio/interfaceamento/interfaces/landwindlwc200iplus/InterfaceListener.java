/*
 * Listens to an analyzer that speaks HL7 over a serial port and answers its sample queries with
 * the tests still due for the scanned tube. When a QRY^Q02 arrives, messageQryQ02Recebida splits
 * the barcode into branch, requisition and tube codes. It then looks the requisition up in the
 * not-sent, pending and ready tabs in that order and filters its exams by situation and by split
 * child exams. Each kept exam is mapped to its alternative code, and the reply is a QCK^Q02
 * acknowledgment followed by a DSR^Q03 with patient data and tests. Every outgoing message goes
 * through enviaMensagem, which fills the MSH header and writes it to the port.
 */
package evtevex.laboratorio.interfaceamento.interfaces.landwindlwc200iplus;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.padroes.hl7.InterfaceHl7Listener;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.EncodingCharacters;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.ErrorCondition;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.Message;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageDsrQ03;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageQckQ02;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageQryQ02;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentDsp;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsa;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentQak;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.TestesInterface;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.TempoUtil;
import evtevex.util.logger.ErrorLogger;

import java.io.IOException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InterfaceListener extends InterfaceHl7Listener {

    /**
     * Defaults the model label to LWC 200; receivingApplication is assigned after the super call,
     * so this value is what the listener holds once construction ends.
     */
    public InterfaceListener() {
        super("LWC 200");
        receivingApplication = "LandWind";
    }

    /**
     * Same as the default constructor but lets the caller choose the model label, which
     * enviaMensagem later writes as the sending facility of every header.
     */
    public InterfaceListener(String modelo) {
        super(modelo);
        receivingApplication = "LandWind";
    }

    /**
     * Stamps the shared MSH fields on any outgoing message, tags it with the id passed in, records
     * it as the last one sent and writes its text to the port. The query handler passes the
     * query's own control id here.
     */
    @Override
    protected void enviaMensagem(String id, Message mensagem) {
        try {
            // HL7 delimiters: component ^, repetition ~, escape \ and subcomponent &; the field
            // separator is supplied separately to messageToText.
            mensagem.getMsh().setEncodingCharacters(new EncodingCharacters('^', '~', '\\', '&'));
            mensagem.getMsh().setSendingApplication("Mindray");
            mensagem.getMsh().setSendingFacility(modelo);
            mensagem.getMsh().setDateTime(new Date());
            mensagem.getMsh().setProcessingId("P");
            mensagem.getMsh().setVersionId("2.5");
            mensagem.getMsh().setCharacterSet("UNICODE");
            mensagem.setId(id);
            // Stored before the write, so the last message is available even when the write fails.
            ultimaMensagemEnviada = mensagem;

            // The counter grows before writing, so a failed write still counts as one attempt.
            tentativasEnvio++;
            getPortaCOM().write(messageParser.messageToText(mensagem, fieldSeparator));
        } catch (IOException ex) {
            ErrorLogger.mostraMensagem(null, "Falha na comunicação com o equipamento.", ex.getStackTrace());
        }
    }

    /**
     * Test hook that feeds a canned result message through the same parse path used for data from
     * the device.
     */
    @Override
    public void teste() {
        resultado();
    }

    /**
     * Builds an ORU^R01 result message for one sample with fifteen numeric OBX results. The [SB],
     * [EB] and [CR] markers are text handed to TestesInterface.arruma, and its output is what
     * parse receives.
     */
    private void resultado() {
        StringBuilder buf = new StringBuilder();
        String amostra = "010003069304";

        buf.append("[SB]MSH|^~\\&|LandWind||||20151030094049||ORU^R01|LWC999999|P|2.5||||||UNICODE[CR]");
        buf.append("OBR||").append(amostra).append("|1||||||||||||SERUM||||||||||||||||||||||1[CR]");
        buf.append("OBX|0|NM|ALB^ALB||4.91|^g/dl|35-55|0|||||||||||20151029084853[CR]");
        buf.append("OBX|1|NM|CREA^CREA||5.51|^mg/dl|0,3-1,3|0|||||||||||20151029084853[CR]");
        buf.append("OBX|2|NM|FERRO^FERRO||189.8|^Ug/dl|40-155|1|||||||||||20151029084853[CR]");
        buf.append("OBX|3|NM|FOSFORO^FOSFORO||9.7|^mg/dl|2-7|0|||||||||||20151029084853[CR]");
        buf.append("OBX|4|NM|PROT^PROT||3.28|^g/dl|6-8|0|||||||||||20151029084853[CR]");
        buf.append("OBX|5|NM|TGO^TGO||192|^U/L|4-40|0|||||||||||20151029084853[CR]");
        buf.append("OBX|6|NM|TGP^TGP||81|^U/L|4-40|0|||||||||||20151029084853[CR]");
        buf.append("OBX|7|NM|TRI^TRI||130.0|^mg/dl|60-150|0|||||||||||20151029084853[CR]");
        buf.append("OBX|8|NM|UREIA^UREIA||175|^mg/dl|10-40|0|||||||||||20151029084853[CR]");
        buf.append("OBX|9|NM|MAG^MAG||3.8|^mg/dl|1,9-3,5|0|||||||||||20151029084853[CR]");
        buf.append("OBX|10|NM|GLIC^GLIC||420|^mg/dl|60-100|0|||||||||||20151029084853[CR]");
        buf.append("OBX|11|NM|GGT^GGT||158.9|^U/L|5-60|0|||||||||||20151029084853[CR]");
        buf.append("OBX|12|NM|CALC^CALC||20.1|^mg/dl|8-11|1|||||||||||20151029084853[CR]");
        buf.append("OBX|13|NM|URICO^URICO||15.4|^mg/dl|1,5-7|0|||||||||||20151029084853[CR]");
        buf.append("OBX|14|NM|COL^COL||170|^mg/dl|80-240|0|||||||||||20151029084853[CR]");
        buf.append("[EB][CR]");
        parse(TestesInterface.arruma(buf.toString()));
    }

    /**
     * Builds a QRY^Q02 sample query that carries the barcode at the end of its QRD segment, for
     * exercising the query path.
     */
    private void solicitacaoOrder() {
        String amostra = "010003068304";
        StringBuilder buf = new StringBuilder();
        buf.append("[SB]MSH|^~\\&|LandWind||||20151030094452||QRY^Q02|LWC999999|P|2.5||||||UNICODE[CR]");
        buf.append("QRD|20151030094452||||||||||").append(amostra).append("[CR]");
        buf.append("[EB][CR]");
        parse(TestesInterface.arruma(buf.toString()));
    }

    /**
     * Answers one sample query. The QCK^Q02 is prepared first and sent on every path that
     * completes, with status APPLICATION_REJECT, NO_DATA_FOUND or DATA_FOUND; a DSR^Q03 follows it
     * only for DATA_FOUND.
     */
    @Override
    public void messageQryQ02Recebida(MessageQryQ02 qryQ02) {
        String messageId = qryQ02.getMsh().getMessageControlId();
        MessageQckQ02 qckQ02 = new MessageQckQ02();
        qckQ02.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
        qckQ02.getMsa().setTextMessage("Mensagem aceita");
        qckQ02.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);
        qckQ02.getErr().setErrorCode(0);
        qckQ02.getQak().setQueryTag("SR");

        try {
            String tuboId = qryQ02.getQrd().getWhatDataCodeValueQual();
            // The expected barcode length is the sum of the three configured digit counts. For
            // example, 2 branch + 7 requisition + 3 tube digits gives 12.
            int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
            // Blank, non-numeric or wrong-length ids are rejected before any substring call, which
            // keeps the splits below within range.
            if (tuboId == null || tuboId.trim().isEmpty() || tuboId == "null"
                    || !Funcoes.isNumeric(tuboId) || tuboId.length() != digitosCodigoTubo) {
                qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.APPLICATION_REJECT);
                enviaMensagem(messageId, qckQ02);

            } else {
                // tuboId = filial + requisicao + tubo
                String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
                // Example with 2, 7 and 3 digits: 010003069304 gives filCodigo 01, reqCodigo
                // 0003069 and recCodigo 304.
                String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
                String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
                reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

                // The not-sent tab is searched first. aba is always switched together with req,
                // because the column indices are looked up on the tab the row came from.
                Object[] req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_NAOENVIADOS);
                PanelAbaAbstrata aba = equipamento.getTab(0);
                String exames = "";
                StringBuilder examesFilho = new StringBuilder();
                if (req != null) {
                    exames = (String) req[aba.getColIndice("Exame")];
                }
                // Falls back to the pending tab. If no exams are found for the scanned tube but
                // the row lists a different tube, the lookup is repeated with the row's own tube
                // code.
                if (req == null) {
                    req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);
                    aba = equipamento.getTab(1);

                    exames = getExames(filCodigo, reqCodigo, recCodigo, req, aba, exames, 1);
                    if (Funcoes.textoVazio(exames) && req != null) {
                        if (!Funcoes.preencheZero((String) req[aba.getColIndice("Tubo")], ParametrosGerais.getDigitosTuboFilial()).equals(recCodigo)) {
                            exames = getExames(filCodigo, reqCodigo, (String) req[aba.getColIndice("Tubo")], req, aba, exames, 1);
                        }
                    }
                }
                // The last fallback is the ready tab, with the same retry using the row's tube.
                if (req == null) {
                    req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PRONTOS);
                    aba = equipamento.getTab(2);

                    exames = getExames(filCodigo, reqCodigo, recCodigo, req, aba, exames, 2);
                    if (Funcoes.textoVazio(exames) && req != null) {
                        if (!Funcoes.preencheZero((String) req[aba.getColIndice("Tubo")], ParametrosGerais.getDigitosTuboFilial()).equals(recCodigo)) {
                            exames = getExames(filCodigo, reqCodigo, (String) req[aba.getColIndice("Tubo")], req, aba, exames, 2);
                        }
                    }
                }
                // Not found in any of the three tabs, so the device is told no data exists.
                if (req == null) {
                    qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.NO_DATA_FOUND);
                    enviaMensagem(messageId, qckQ02);

                } else {
                    // Columns are read by header name from whichever tab matched, so each tab
                    // searched needs these headers.
                    String mcoCodigo = (String) req[aba.getColIndice("Cód. Mat.")];
                    String intCodigo = (String) req[aba.getColIndice("Interface")];
                    String pacNome = (String) req[aba.getColIndice("Paciente")];
                    String pacIdade = (String) req[aba.getColIndice("Ide")];
                    String pacSexo = (String) req[aba.getColIndice("S")];
                    String recTuboPai = (String) req[aba.getColIndice("Tubo")];

                    String data = TempoUtil.getCurrentDateBr();
                    String hora = TempoUtil.getCurrentTime();

                    List<ExameMaterial> examesDaRequisicao = new ArrayList<ExameMaterial>();
                    // Exams arrive space-separated, and each is paired with the row's material
                    // code. A non-numeric material code throws here and lands in the outer catch.
                    for (String exame : exames.trim().split(" ", 0)) {
                        examesDaRequisicao.add(new ExameMaterial(exame, new Integer(mcoCodigo)));
                    }

                    Date dataColeta = null;
                    List<ExameMaterial> examesParaEnviar = new ArrayList<ExameMaterial>();
                    for (ExameMaterial exame : examesDaRequisicao) {
                        if (dataColeta == null) {
                            dataColeta = BDUtil.getExmColeta(filCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial());
                        }

                        // A fresh statement is used for each exam and closed in finally, even when
                        // the situation lookup throws.
                        Statement stSituacao = Conexao.getStatement();
                        int situacao;
                        try {
                            situacao = getExameSituacao(stSituacao, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
                        } finally {
                            Conexao.fecharStatement(stSituacao);
                        }

                        // For a plain exam, situations 0, 1 and 3 make it eligible to send. A
                        // split exam is resolved through its child exams instead of the parent.
                        boolean curva = BDUtil.isExameCurva(filCodigo, intCodigo, exame.getNomeExame(), exame.getCodigoMaterial());
                        if (BDUtil.isExameDesmembrado(filCodigo, intCodigo, exame.getString(), mcoCodigo)) {
                            List<ExameMaterial> examesFilhos = Arrays.asList(BDUtil.getExamesFilhos(filCodigo, intCodigo, exame.getString(), mcoCodigo));

                            // If the parent is still at 0 or 1, or it is a curve exam, children
                            // are chosen here. Otherwise only children whose own situation is 3
                            // are sent.
                            if (situacao == 0 || situacao == 1 || curva) {
                                if (curva) {
                                    // For curve exams each child has its own tube. A child is sent
                                    // only when it is at 0, 1 or 3 and its tube, zero-padded to
                                    // the tube digit count (4 becomes 004), equals the scanned
                                    // tube; the child's name is also collected in examesFilho.
                                    for (ExameMaterial exameFilho : examesFilhos) {
                                        int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recTuboPai,
                                                exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());

                                        String tuboFilho = BDUtil.getExameDesmembradoTubo(filCodigo, reqCodigo, recTuboPai, intCodigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
                                        if ((sitFilho == 0 || sitFilho == 1 || sitFilho == 3)
                                                && Funcoes.preencheZero(tuboFilho, ParametrosGerais.getDigitosTuboTubo()).equals(recCodigo)) {
                                            examesFilho.append(exameFilho.getNomeExame()).append(" ");
                                            examesParaEnviar.add(exameFilho);
                                        }
                                    }
                                } else {
                                    // A non-curve parent at 0 or 1 sends all its children without
                                    // checking their own situation.
                                    examesParaEnviar.addAll(examesFilhos);
                                }
                            } else {
                                for (ExameMaterial exameFilho : examesFilhos) {
                                    int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo,
                                            exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
                                    if (sitFilho == 3) {
                                        examesParaEnviar.add(exameFilho);
                                    }
                                }
                            }
                        } else if (situacao == 0 || situacao == 1 || situacao == 3) {
                            examesParaEnviar.add(exame);
                        }
                    }

                    // A set is used, so exams that share an alternative code are sent once. Exams
                    // without an alternative code are only printed and skipped.
                    Set<String> tests = new HashSet<String>();
                    for (ExameMaterial exameParaEnviar : examesParaEnviar) {
                        String test = BDUtil.getExmCodigoAlternativo(filCodigo, exameParaEnviar.getNomeExame(), mcoCodigo, intCodigo);
                        if (test != null && !test.trim().isEmpty()) {
                            tests.add(test);
                        } else {
                            System.out.println("Exames para enviar sem alternativo: " + exameParaEnviar.getNomeExame());
                        }
                    }

                    // Nothing could be mapped, so the device gets NO_DATA_FOUND and an exception
                    // entry is raised for the operator.
                    if (tests.isEmpty()) {
                        qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.NO_DATA_FOUND);
                        enviaMensagem(messageId, qckQ02);

                        fireExcecaoEncontrada(tuboId + " - Nenhum exame enviado.");
                    } else {
                        // The request keeps the full exam string from the row, not only the
                        // filtered tests.
                        InfoExameRequisicao exame = new InfoExameRequisicao(filCodigo, reqCodigo, mcoCodigo, recCodigo, pacNome, pacIdade, pacSexo, data, hora, exames);
                        exame.setInterface(intCodigo);
                        // This is a curve request when the scanned tube differs from the row's
                        // parent tube and child exams were chosen; the parent tube and the child
                        // names are recorded on the request.
                        if (!Funcoes.preencheZero(recTuboPai, ParametrosGerais.getDigitosTuboTubo()).equals(recCodigo) && !Funcoes.textoVazio(examesFilho.toString().trim())) {
                            exame.setTuboPai(recTuboPai);
                            exame.setExamesFilho(examesFilho.toString().trim());
                            exame.setCurva(true);
                        }
                        // The request is kept under both the barcode and the query's message id.
                        examesEnviadosPorSid.put(tuboId, exame);
                        examesEnviadosPorMid.put(messageId, exame);

                        // Accents are removed and the name is cut to 30 characters, so a
                        // 42-character name keeps only its first 30.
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

                        // DSP segments are positional: the name goes in the 3rd, sex in the 5th
                        // and the barcode in the 21st, with the other slots blank. All 28 fixed
                        // segments come before the tests, so their order must stay as is.
                        dsrQ03.addDsp(new MessageSegmentDsp());
                        dsrQ03.addDsp(new MessageSegmentDsp());
                        dsrQ03.addDsp(new MessageSegmentDsp(pacNome));
                        dsrQ03.addDsp(new MessageSegmentDsp());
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
                        dsrQ03.addDsp(new MessageSegmentDsp());
                        dsrQ03.addDsp(new MessageSegmentDsp());
                        dsrQ03.addDsp(new MessageSegmentDsp());

                        String tmp = "";
                        // Each test gets its own DSP segment after the fixed block. HashSet order
                        // means the test order can differ between runs.
                        for (String test : tests) {
                            tmp += test + "^^^";
                            dsrQ03.addDsp(new MessageSegmentDsp(test + "^^^"));
                        }

                        // The acknowledgment goes first, then the data response, both under the
                        // query's message id.
                        qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.DATA_FOUND);
                        enviaMensagem(messageId, qckQ02);
                        enviaMensagem(messageId, dsrQ03);
                    }
                }
            }
        } catch (Exception ex) {
            // An exception raised before the reply stage leaves the query with no answer; the
            // error is only shown.
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
        }
    }
}
