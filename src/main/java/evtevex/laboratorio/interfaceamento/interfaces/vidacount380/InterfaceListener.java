/*
 * Exchanges HL7 messages with an instrument over a serial port: result messages (ORU^R01) are
 * mapped onto exam fields and written to the database, and order queries (ORM^O01, ORR^O02) are
 * answered with the patient data and the test codes still due for a tube. Each received text goes
 * through parse, which builds a Message and hands it to mensagemRecebida to dispatch by type.
 * Every reply leaves through enviaMensagem, which fills the MSH header and writes to the port.
 * Each of the three handlers splits the tube id into filCodigo, reqCodigo and recCodigo using the
 * digit counts in ParametrosGerais. The parametros map, filled once in the constructor, decides
 * which OBX segments of a result message are stored.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vidacount380;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.padroes.hl7.InterfaceHl7Listener;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.EncodingCharacters;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.ErrorCondition;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.Message;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageAckQ03;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOrmO01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOruR01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsa;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.TestesInterface;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.StringUtil;
import evtevex.util.TempoUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

import org.apache.commons.codec.binary.Base64;

public class InterfaceListener extends InterfaceHl7Listener {

    /**
     * Maps each observation id sent by the instrument to the exam field that receives its value in
     * atualizarDadosExame. Only ids listed here are looked up in a result message, so any other
     * OBX is ignored. Keys must match the OBX observation id exactly and case-sensitively, as
     * buscaObxPeloObservationID compares with equals.
     */
    private HashMap<String, String> parametros = new HashMap<String, String>();
    /**
     * Prefix, compared case-insensitively, that marks an OBX value as a Base64 bitmap. The text
     * after it goes to convertImg instead of the decimal-comma conversion.
     */
    private static final String IMAGE_BMP_BASE64 = "^Image^BMP^Base64^";
    /**
     * Situation codes compared against the values returned by getExameSituacao and
     * BDUtil.getDesmSituacao. Only SIT_NAO_ENVIADO, SIT_PENDENTE and SIT_REPETINDO make an exam
     * eligible to be sent to the instrument.
     */
    public static final int SIT_NAO_ENVIADO = 0;
    public static final int SIT_PENDENTE = 1;
    public static final int SIT_PRONTO = 2;
    public static final int SIT_REPETINDO = 3;
    public static final int SIT_COM_REPETICAO = 4;
    public static final int SIT_A_REPETIR = 5;
    public static final int SIT_EXCECAO = 6;
    public static final int SIT_PRONTO_VALIDADO = 7;
    public static final int SIT_EXPORTADO = 8;
    /**
     * Fixed code passed to getIntCodigo and getReqExameLIS when locating the interface and the
     * exam for an incoming result.
     */
    private static final String ALTERNATIVO = "HEMOG";

    /**
     * Passes the equipment identifier to the base listener and fills parametros. Nothing else in
     * this class writes to the map, so its keys fix the set of results that can be stored.
     */
    public InterfaceListener() {
        super("VIDACOUNT380");
        //codigo do equipamento -> campo do exame
        parametros.put("WBC", "leucocitos");
        parametros.put("NEU%", "neutrofilo_percentual");
        parametros.put("LYM%", "linfocitos_tipicos_percentual");
        parametros.put("MON%","monocitos_percentual");
        parametros.put("EOS%","eosinofilos_percentual");
        parametros.put("BAS%","basofilos_percentual");
        parametros.put("NEU#","neutrofilo_contagem");
        parametros.put("LYM#","linfocitos_tipicos_contagem");
        parametros.put("MON#","monocitos_contagem");
        parametros.put("EOS#","eosinofilos_contagem");
        parametros.put("BAS#","basofilos_contagem");
        parametros.put("RBC","hemacias");
        parametros.put("HGB","hgb");
        parametros.put("MCHC","mchc");
        parametros.put("MCH","hcm");
        parametros.put("MCV","vcm");
        parametros.put("RDW-CV","rdw_cv");
        parametros.put("RWD-SD","rdw_sd");
        parametros.put("HCT","hct");
        parametros.put("PLT","plaquetas");
        parametros.put("MPV","vpm");
        parametros.put("PDW","pdw");
        parametros.put("PCT","pct");
        parametros.put("PLCR","plaquetas_lcr");
        parametros.put("PLCC","plaquetas_lcc");
        parametros.put("LIC%","bastonados_percentual");
        parametros.put("LIC#","bastonados_contagem");
        parametros.put("WBC Histogram","vc510_histograma_wbc");
        parametros.put("RBC Histogram","vc510_histograma_rbc");
        parametros.put("PLT Histogram","vc510_histograma_plt");
    }

    @Override
    protected void mensagemRecebida(Message message) {
        // Each case casts to the message class that matches the type, so a type paired with
        // another class would fail with ClassCastException. An unknown type only raises an
        // exception event and sends no reply.
        switch (message.getType()) {
            case ORU_R01:
                messageOruR01Recebida((MessageOruR01) message);
                break;
            case ORM_O01:
                messageOrmO01Recebida((MessageOrmO01) message);
                break;
            case ACK_Q03:
                messageAckQ03Recebida((MessageAckQ03) message);
                break;
            case ORR_O02:
                messageOrro02Recebida((MessageOrrO02) message);
                break;
            default:
                fireExcecaoEncontrada("Mensagem de tipo desconhecido recebida");
        }

    }

    @Override
    protected void messageOruR01Recebida(MessageOruR01 oruR01) {
        // The ACK is built up front as accepted, so the early returns below answer with acceptance
        // even when nothing is stored. Only an exception inside the try switches it to rejected.
        MessageAckR01 ackR01 = new MessageAckR01();
        ackR01.getMsh().setApplicationAckType(oruR01.getMsh().getApplicationAckType());            
        
        //Assume ack
        ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);            
        ackR01.getMsa().setTextMessage("Mensagem aceita");
        ackR01.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);     

        // Both statements are passed to atualizarDadosExame for every exam. The finally block
        // closes them, and it also runs on the early returns.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        try {
            int digitosCodigoTubo = getQtdeDigitosTubo();
            String tuboId = oruR01.getObr().getFilterOrderNumber();
            
            // The tube id must be all digits and exactly filial + requisicao + tubo digits long,
            // or the substrings below would not line up. The accepted ACK is sent before returning.
            if (tuboId == null || tuboId.length() != digitosCodigoTubo || !Funcoes.isNumeric(tuboId) ) {
                fireExcecaoEncontrada((String.format("Amostra com o código fora do padrão %s ", tuboId)));
                enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
                return;
            }

            // With, for example, 2 filial digits, 6 requisicao digits and 2 tubo digits, the tube
            // id 0112345601 splits into filCodigo 01, reqCodigo 123456 and recCodigo 01. The
            // filial part is cut off first, and the rest is then split at the requisicao length.
            String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
            String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
            String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
            reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());            

            // An empty interface code or a missing exam stops processing before anything is
            // written, and the accepted ACK is sent.
            String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, ALTERNATIVO);
            if (Funcoes.textoVazio(intCodigo)) {
                fireExcecaoEncontrada("Não foi possível encontrar a interface para a requisição: " + filCodigo + " " + reqCodigo + " " + recCodigo + " " + ALTERNATIVO);
                enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
                return;
            }

            ExameMaterial exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, ALTERNATIVO);
            if (exame == null) {
                fireExcecaoEncontrada("Nenhum exame foi encontrado para a requisição: " + filCodigo + " " + reqCodigo + " " + recCodigo + " " + ALTERNATIVO);
                enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
                return;
            }

            // dados collects exam field to value for this message, and flags collects one text per
            // abnormal result. Both are applied unchanged to every exam of the request in the loop
            // below.
            Map<String, Object> dados = new HashMap<String, Object>();
            List<String> flags = new ArrayList<String>();

            evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx obx;

            // Iteration follows HashMap key order, which is unspecified, so the order of entries
            // in flags can differ between runs.
            for (String parametro : parametros.keySet()) {
                obx = buscaObxPeloObservationID(oruR01.getObxList(), parametro);

                if (Funcoes.objectIsNull(obx)) {
                    continue;
                }

                // A null flag or NORMAL adds nothing. Any other flag is recorded as the code text
                // from tratarDescricao, a dash and the flag's toString, e.g. HGB followed by the
                // flag name.
                if (obx.getAbnormalFlag() != null
                        && !obx.getAbnormalFlag().equals(evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx.AbnormalFlag.NORMAL)) {
                    flags.add(tratarDescricao(parametro) + " - " + obx.getAbnormalFlag().toString());
                }
                String campo = parametros.get(parametro);
                String resultado = obx.getObservationValue();                

                // The value must be strictly longer than the prefix, so a value that is only the
                // prefix is treated as a number. For images the prefix is stripped and the Base64
                // body is re-encoded by convertImg, which yields an empty string when the bytes
                // are not a readable image.
                if (resultado.length() > IMAGE_BMP_BASE64.length() &&
                        resultado.substring(0, IMAGE_BMP_BASE64.length()).equalsIgnoreCase(IMAGE_BMP_BASE64)) {
                    resultado = resultado.substring(IMAGE_BMP_BASE64.length());

                    resultado = convertImg(reqCodigo, resultado, parametro);

                } else {
                    // Every dot is replaced, not just the first, e.g. 4.7 is stored as 4,7 and
                    // 0.192 as 0,192.
                    resultado = resultado.replace('.', ',');
                }

                dados.put(campo, resultado);

            }

            // Every exam listed by BDUtil.getReqExamesMultGuia receives the same dados and flags.
            // An empty list writes nothing but still reaches arquivaSQL and the table refresh.
            List<BDExame> exames = BDUtil.getReqExamesMultGuia(filCodigo, intCodigo, reqCodigo, recCodigo);
            for (BDExame exa : exames) {

                atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exa.getExame(), exa.getMaterial(), intCodigo, dados, flags);
            }

            // arquivaSQL runs only after every exam update returned without an exception. On any
            // exception the catch calls anulaSQL instead, and the table refresh is skipped.
            Conexao.arquivaSQL();
            fireAtualizarTabela();

        } catch (Exception e) {
            // A failure inside anulaSQL is swallowed so that the ACK is still turned into a
            // rejection and sent.
            try {
                Conexao.anulaSQL();
            } catch (Exception ex) {
            }
            ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
            ackR01.getMsa().setTextMessage("Erro ao receber a mensagem");
            ackR01.getMsa().setErrorCondition(ErrorCondition.APPLICATION_INTERNAL_ERROR);
            //Loga a mensagem de erro
            ErrorLogger.mostraMensagem(null, e.getMessage(),e.getStackTrace());
        } finally {
            Conexao.fecharStatement(st, st2);
        }

        // Reached after success or after a caught exception. The early returns above send their
        // own ACK and skip this line, so each path sends the ACK once.
        enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);            
    }

    @Override
    protected void messageOrmO01Recebida(MessageOrmO01 ormO01) {
        // Answers an order query with a new ORR reply. A rejection goes out when the tube id is
        // malformed, when the request is in none of the three tabs or when no test code remains.
        // An exception is only logged and sends no reply.
        String messageId = ormO01.getMsh().getMessageControlId();
        MessageOrrO02 orrO02 = new MessageOrrO02();
        try {
            String tuboId = ormO01.getOrc().getFilterOrderNumber();
            int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();            

            if (tuboId == null || tuboId.trim().isEmpty() || tuboId == "null" || !Funcoes.isNumeric(tuboId) || tuboId.length() != digitosCodigoTubo) {
                orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
                enviaMensagem(messageId, orrO02);
                return;
            }

            String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
            String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
            String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
            reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());            

            // The request row is searched under ABA_NAOENVIADOS, ABA_PENDENTES and ABA_PRONTOS in
            // that order, paired with tabs 0, 1 and 2. aba follows the tab where the row was
            // found, so the column lookups below use that tab's column indexes.
            Object[] req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_NAOENVIADOS);
            PanelAbaAbstrata aba = equipamento.getTab(0);
            if (req == null) {
                req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);
                aba = equipamento.getTab(1);
            }
            if (req == null) {
                req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PRONTOS);
                aba = equipamento.getTab(2);
            }
            if (req == null) {
                orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
                enviaMensagem(messageId, orrO02);
                return;
            }
            // Row values are read by column header, so these header texts must match the tab's
            // headers. The Exame cell holds the request's exam names separated by spaces, and Cód.
            // Mat. holds a numeric material code.
            String exames = (String) req[aba.getColIndice("Exame")];
            String mcoCodigo = (String) req[aba.getColIndice("Cód. Mat.")];
            String intCodigo = (String) req[aba.getColIndice("Interface")];
            String pacNome = (String) req[aba.getColIndice("Paciente")];
            String pacIdade = (String) req[aba.getColIndice("Ide")];
            String pacSexo = (String) req[aba.getColIndice("S")];
            String data = TempoUtil.getCurrentDateBr();
            String hora = TempoUtil.getCurrentTime();
            String pacNasc = getPacienteDataNascimento(filCodigo, reqCodigo);            
            // After trimming, a name with more than one word has its last word moved to the front,
            // e.g. AAA BBB CCC becomes CCC AAA BBB. A single word is left as it is.
            pacNome = pacNome.trim();
            //Move a ultima palavra do nome para o inicio
            if (pacNome.split(" ").length > 1) {
                String aux = pacNome;
                pacNome = aux.substring(aux.lastIndexOf(" ") + 1, aux.length()).concat(" ").concat(aux.substring(0, aux.lastIndexOf(" ")));
            }            

            List<ExameMaterial> examesDaRequisicao = new ArrayList<ExameMaterial>();
            // mcoCodigo is parsed as an Integer for every exam. A non-numeric value throws into
            // the catch at the end, which logs the error without replying.
            for (String exame : exames.split(" ", 0)) {
                examesDaRequisicao.add(new ExameMaterial(exame, new Integer(mcoCodigo)));
            }            

            Date dataColeta = null;
            List<ExameMaterial> examesParaEnviar = new ArrayList<ExameMaterial>();
            for (ExameMaterial exame : examesDaRequisicao) {
                if (dataColeta == null) {
                    dataColeta = BDUtil.getExmColeta(filCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial());
                }
                // Each situation lookup uses its own statement, which the finally block closes
                // even when getExameSituacao throws.
                Statement stSituacao = Conexao.getStatement();
                int situacao;
                try {
                    situacao = getExameSituacao(stSituacao, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
                } finally {
                    Conexao.fecharStatement(stSituacao);
                }
                // For an exam that BDUtil.isExameDesmembrado reports, its child exams are sent
                // instead of the exam itself. All of them go while the parent is SIT_NAO_ENVIADO
                // or SIT_PENDENTE; otherwise only the children whose own situation is
                // SIT_REPETINDO go. E.g. a parent in SIT_PRONTO with one child repeating sends
                // just that child.
                if (BDUtil.isExameDesmembrado(filCodigo, intCodigo, exame.getString(), mcoCodigo)) {
                    List<ExameMaterial> examesFilhos = Arrays.asList(BDUtil.getExamesFilhos(filCodigo, intCodigo, exame.getString(), mcoCodigo));

                    if (situacao == SIT_NAO_ENVIADO || situacao == SIT_PENDENTE) {
                        examesParaEnviar.addAll(examesFilhos);
                    } else {
                        for (ExameMaterial exameFilho : examesFilhos) {
                            int sitFilho = BDUtil.getDesmSituacao(
                                    filCodigo,
                                    intCodigo,
                                    reqCodigo,
                                    exame.getNomeExame(),
                                    exame.getCodigoMaterial(),
                                    recCodigo,
                                    exameFilho.getNomeExame(),
                                    exameFilho.getCodigoMaterial());

                            if (sitFilho == SIT_REPETINDO) {
                                examesParaEnviar.add(exameFilho);
                            }
                        }
                    }
                } else if ((situacao == SIT_NAO_ENVIADO) || (situacao == SIT_PENDENTE) || (situacao == SIT_REPETINDO)) {
                    examesParaEnviar.add(exame);
                }
            }

            // Exams are translated to the instrument's alternative test codes. The set drops
            // duplicates and exams without a code are skipped, so two exams that share a code
            // produce one test entry. The lookup uses mcoCodigo rather than each child exam's own
            // material code.
            Set<String> tests = new HashSet<String>();
            for (ExameMaterial exameParaEnviar : examesParaEnviar) {
                String test = BDUtil.getExmCodigoAlternativo(filCodigo, exameParaEnviar.getNomeExame(), mcoCodigo, intCodigo);
                if (test != null && !test.trim().isEmpty()) {
                    tests.add(test);
                }
            }

            // With no test code left, the query is rejected and an exception event names the tube.
            // Nothing is recorded in the sent maps.
            if (tests.isEmpty()) {
                orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
                enviaMensagem(messageId, orrO02);
                fireExcecaoEncontrada(tuboId + " - Nenhum exame enviado.");
            } else {
                //Guarda qual exame foi enviado de qual tubo
                InfoExameRequisicao exame = new InfoExameRequisicao(
                        filCodigo,
                        reqCodigo,
                        mcoCodigo,
                        recCodigo,
                        pacNome,
                        pacIdade,
                        pacSexo,
                        data,
                        hora,
                        exames);

                // The sent request is recorded under both the tube id and the message control id.
                // The tube id entry is read back after the reply to move the exams to pending and
                // is then removed, while the message id entry stays in place.
                examesEnviadosPorSid.put(tuboId, exame);
                examesEnviadosPorMid.put(messageId, exame);                    

                // Accents are removed before the name is cut to 30 characters, so the limit counts
                // the plain text. An empty name passes through unchanged.
                pacNome = StringUtil.removerAcentos(pacNome);

                if (!Funcoes.textoVazio(pacNome) && pacNome.length() > 30) {
                    pacNome = pacNome.substring(0, 30);
                }

                // The patient identifier is filCodigo and reqCodigo joined, followed by four
                // component separators. The tube part is left out, so all tubes of one request
                // share this identifier.
                StringBuilder pacIdentifier = new StringBuilder();
                pacIdentifier.append(filCodigo).append(reqCodigo).append("^^^^");
                Date dataHoraRequisicao = new Date();

                // The reply copies the tube id from the query into ORC and OBR. It stamps the
                // request time and the receive time with the same current Date, and it carries
                // fixed values for order control, collector and section.
                orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);

                orrO02.getPid().setId(1);
                orrO02.getPid().setPatientName("^" + pacNome);
                orrO02.getPid().setSex(pacSexo);
                orrO02.getPid().setDataOfBirth(pacNasc);
                orrO02.getPid().setPatientIdentifierList(pacIdentifier.toString());

                orrO02.getOrc().setOrderControl("AF");
                orrO02.getOrc().setPlaceOrderNumber(ormO01.getOrc().getFilterOrderNumber());

                orrO02.getObr().setPlacerOrderNumber(ormO01.getOrc().getFilterOrderNumber());
                orrO02.getObr().setRequestDateTime(dataHoraRequisicao);
                orrO02.getObr().setCollectorIdentifier("MA");
                orrO02.getObr().setSpecimenReceiveDateTime(dataHoraRequisicao);
                orrO02.getObr().setDiagnosticServSect("HM");

                // OBX segments with set ids 1 and 2 carry fixed mode values. They are followed by
                // one segment per test code in the set's iteration order, and finally by set id 4
                // with the reference group.
                MessageSegmentObx obx = new MessageSegmentObx();
                obx.setId(1);
                obx.setValueType(evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx.ValueType.IS);
                obx.setObservationId("02001^Loading Mode^99MRC");
                obx.setObservationValue("A");
                obx.setObserveResultStatus("F");
                orrO02.addObx(obx);

                obx = new MessageSegmentObx();
                obx.setId(2);
                obx.setValueType(evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx.ValueType.IS);
                obx.setObservationId("02002^Blood Mode^99MRC");
                obx.setObservationValue("W");
                obx.setObserveResultStatus("F");
                orrO02.addObx(obx);

                // Every test-mode segment gets set id 3, so several segments share that id when
                // more than one test code is sent.
                Iterator<String> it = tests.iterator();
                while (it.hasNext()) {
                    String alternativo = it.next();

                    obx = new MessageSegmentObx();
                    obx.setId(3);
                    obx.setValueType(evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx.ValueType.IS);
                    obx.setObservationId("02003^Test Mode^99MRC");
                    obx.setObservationValue(alternativo);
                    obx.setObserveResultStatus("F");
                    orrO02.addObx(obx);
                }                
                
                obx = new MessageSegmentObx();
                obx.setId(4);
                obx.setValueType(evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx.ValueType.IS);
                obx.setObservationId("03001^Ref Group^99MRC");
                obx.setObservationValue("General");
                obx.setObserveResultStatus("F");
                orrO02.addObx(obx);                

                // The reply is sent before the situation change, so a failure in
                // alteraSituacaoParaPendentes is caught and logged after the instrument has
                // already received the accepted order.
                enviaMensagem(messageId, orrO02);

                alteraSituacaoParaPendentes(examesEnviadosPorSid.get(tuboId));

                //apaga da lista
                examesEnviadosPorSid.remove(tuboId);
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.toString()+"\n"+ex.getMessage(),ex.getStackTrace());
        }

    }
    
    /**
     * Selects exams and test codes by the same rules as messageOrmO01Recebida but edits the
     * received message and sends it back: its MSA, PID, ORC and OBR are overwritten and OBX
     * segments are appended. The tube id here comes from the OBR placer order number, and the
     * patient name keeps its word order.
     */
    private void messageOrro02Recebida(MessageOrrO02 orro02) {
        String messageId = orro02.getMsh().getMessageControlId();
        try {
            String idTubo = orro02.getObr().getPlacerOrderNumber();            
            int digitosCodigoTubo = getQtdeDigitosTubo();

            // Empty, non-numeric or wrong-length tube ids are rejected with a reply.
            if (Funcoes.textoVazio(idTubo) || !Funcoes.isNumeric(idTubo) || idTubo.length() != digitosCodigoTubo) {
                orro02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
                enviaMensagem(messageId, orro02);
                return;
            }

            String filCodigo = idTubo.substring(0, ParametrosGerais.getDigitosTuboFilial());
            String reqCodigo = idTubo.substring(ParametrosGerais.getDigitosTuboFilial());
            String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
            reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

            Object[] req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_NAOENVIADOS);
            PanelAbaAbstrata aba = equipamento.getTab(0);
            if (Funcoes.objectIsNull(req)) {
                req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);
                aba = equipamento.getTab(1);
            }
            if (Funcoes.objectIsNull(req)) {
                req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PRONTOS);
                aba = equipamento.getTab(2);
            }

            if (Funcoes.objectIsNull(req)) {
                orro02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
                enviaMensagem(messageId, orro02);
                return;
            }

            String exames = (String) req[aba.getColIndice("Exame")];
            String mcoCodigo = (String) req[aba.getColIndice("Cód. Mat.")];
            String intCodigo = (String) req[aba.getColIndice("Interface")];
            String pacNome = (String) req[aba.getColIndice("Paciente")];
            String pacIdade = (String) req[aba.getColIndice("Ide")];
            String pacSexo = (String) req[aba.getColIndice("S")];
            String data = TempoUtil.getCurrentDateBr();
            String hora = TempoUtil.getCurrentTime();
            String pacNasc = getPacienteDataNascimento(filCodigo, reqCodigo);

            // As in the ORM handler, the Exame cell is split on spaces and every exam gets the
            // numeric mcoCodigo. A non-numeric code throws into the catch, which only logs.
            List<ExameMaterial> examesDaRequisicao = new ArrayList<ExameMaterial>();
            for (String exame : exames.split(" ", 0)) {
                examesDaRequisicao.add(new ExameMaterial(exame, new Integer(mcoCodigo)));
            }

            List<ExameMaterial> examesParaEnviar = new ArrayList<ExameMaterial>();
            for (ExameMaterial exame : examesDaRequisicao) {
                Statement stSituacao = Conexao.getStatement();
                int situacao;
                try {
                    situacao = getExameSituacao(stSituacao, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
                } finally {
                    Conexao.fecharStatement(stSituacao);
                }
                if (BDUtil.isExameDesmembrado(filCodigo, intCodigo, exame.getString(), mcoCodigo)) {
                    List<ExameMaterial> examesFilhos = Arrays.asList(BDUtil.getExamesFilhos(filCodigo, intCodigo, exame.getString(), mcoCodigo));

                    if (situacao == SIT_NAO_ENVIADO || situacao == SIT_PENDENTE) {
                        examesParaEnviar.addAll(examesFilhos);
                    } else {
                        for (ExameMaterial exameFilho : examesFilhos) {
                            int sitFilho = BDUtil.getDesmSituacao(
                                    filCodigo,
                                    intCodigo,
                                    reqCodigo,
                                    exame.getNomeExame(),
                                    exame.getCodigoMaterial(),
                                    recCodigo,
                                    exameFilho.getNomeExame(),
                                    exameFilho.getCodigoMaterial());

                            if (sitFilho == SIT_REPETINDO) {
                                examesParaEnviar.add(exameFilho);
                            }
                        }
                    }
                } else if (isSituacaoValida(situacao)) {
                    examesParaEnviar.add(exame);
                }
            }

            Set<String> tests = new HashSet<String>();
            for (ExameMaterial exameParaEnviar : examesParaEnviar) {
                String test = BDUtil.getExmCodigoAlternativo(filCodigo, exameParaEnviar.getNomeExame(), mcoCodigo, intCodigo);
                if (test != null && !test.trim().isEmpty()) {
                    tests.add(test);
                }
            }

            if (tests.isEmpty()) {
                orro02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
                enviaMensagem(messageId, orro02);
                fireExcecaoEncontrada(idTubo + " - Nenhum exame enviado.");
            } else {
                //Guarda qual exame foi enviado de qual tubo
                InfoExameRequisicao exame = new InfoExameRequisicao(
                        filCodigo,
                        reqCodigo,
                        mcoCodigo,
                        recCodigo,
                        pacNome,
                        pacIdade,
                        pacSexo,
                        data,
                        hora,
                        exames);

                examesEnviadosPorSid.put(idTubo, exame);
                examesEnviadosPorMid.put(messageId, exame);

                pacNome = StringUtil.removerAcentos(pacNome);

                if (!Funcoes.textoVazio(pacNome) && pacNome.length() > 30) {
                    pacNome = pacNome.substring(0, 30);
                }

                StringBuilder pacIdentifier = new StringBuilder();
                pacIdentifier.append(filCodigo).append(reqCodigo).append("^^^^");

                Date dataHoraRequisicao = new Date();

                orro02.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);

                orro02.getPid().setId(1);
                orro02.getPid().setPatientName("^" + pacNome);
                orro02.getPid().setSex(pacSexo);
                orro02.getPid().setDataOfBirth(pacNasc);
                orro02.getPid().setPatientIdentifierList(pacIdentifier.toString());

                orro02.getOrc().setOrderControl("AF");
                // ORC and OBR take the received OBR placer order number, which is the tube id
                // validated above.
                orro02.getOrc().setPlaceOrderNumber(orro02.getObr().getPlacerOrderNumber());

                orro02.getObr().setPlacerOrderNumber(orro02.getObr().getPlacerOrderNumber());
                orro02.getObr().setRequestDateTime(dataHoraRequisicao);
                orro02.getObr().setCollectorIdentifier("MA");
                orro02.getObr().setSpecimenReceiveDateTime(dataHoraRequisicao);
                orro02.getObr().setDiagnosticServSect("HM");

                MessageSegmentObx obx = new MessageSegmentObx();
                obx.setId(1);
                obx.setValueType(evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx.ValueType.IS);
                obx.setObservationId("02001^Loading Mode^99MRC");
                obx.setObservationValue("A");
                obx.setObserveResultStatus("F");
                orro02.addObx(obx);

                obx = new MessageSegmentObx();
                obx.setId(2);
                obx.setValueType(evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx.ValueType.IS);
                obx.setObservationId("02002^Blood Mode^99MRC");
                obx.setObservationValue("W");
                obx.setObserveResultStatus("F");
                orro02.addObx(obx);

                Iterator<String> it = tests.iterator();
                while (it.hasNext()) {
                    String alternativo = it.next();

                    obx = new MessageSegmentObx();
                    obx.setId(3);
                    obx.setValueType(evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx.ValueType.IS);
                    obx.setObservationId("02003^Test Mode^99MRC");
                    obx.setObservationValue(alternativo);
                    obx.setObserveResultStatus("F");
                    orro02.addObx(obx);
                }

                obx = new MessageSegmentObx();
                obx.setId(4);
                obx.setValueType(evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx.ValueType.IS);                
                obx.setObservationId("03001^Ref Group^99MRC");
                obx.setObservationValue("Geral");
                obx.setObserveResultStatus("F");
                orro02.addObx(obx);

                // Sent before alteraSituacaoParaPendentes, so the instrument gets the accepted
                // reply even if the situation update then throws.
                enviaMensagem(messageId, orro02);

                alteraSituacaoParaPendentes(examesEnviadosPorSid.get(idTubo));

                //apaga da lista
                examesEnviadosPorSid.remove(idTubo);
            }

            
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
        }
    }    
    
    /**
     * True for the three situations in which an exam that is not split may be sent. Every other
     * code, including SIT_A_REPETIR and SIT_EXCECAO, gives false.
     */
    private boolean isSituacaoValida(int situacao) {
        return (situacao == SIT_NAO_ENVIADO)
                || (situacao == SIT_PENDENTE)
                || (situacao == SIT_REPETINDO);
    }    
    
    /**
     * Expected tube id length: the sum of the three digit counts from ParametrosGerais, e.g. 2 + 6
     * + 2 gives 10.
     */
    private int getQtdeDigitosTubo() {
        return ParametrosGerais.getDigitosTuboFilial()
                + ParametrosGerais.getDigitosTuboRequisicao()
                + ParametrosGerais.getDigitosTuboTubo();
    }    

    /**
     * Fills the MSH header of every outgoing message with fixed encoding characters, sender
     * fields, the current time, processing id P, version 2.3.1 and the character set. It then sets
     * the given id and writes the text that messageParser builds with fieldSeparator to the serial
     * port.
     */
    @Override
    protected void enviaMensagem(String id, Message mensagem) {
        try {            
            mensagem.getMsh().setEncodingCharacters(new EncodingCharacters('^', '~', '\\', '&'));
            mensagem.getMsh().setSendingApplication("Rayto");
            mensagem.getMsh().setSendingFacility("RT-7600");
            mensagem.getMsh().setDateTime(new Date());
            mensagem.getMsh().setProcessingId("P");
            mensagem.getMsh().setVersionId("2.3.1");
            mensagem.getMsh().setCharacterSet("UNICODE");
            
            mensagem.setId(id);

            // The last message and the attempt counter are updated before the write, so they
            // change even when the write throws. Only IOException is caught and logged; other
            // failures reach the caller.
            ultimaMensagemEnviada = mensagem;
            this.tentativasEnvio++;            
            getPortaCOM().write(messageParser.messageToText(mensagem, fieldSeparator));

        } catch (IOException e) {
            ErrorLogger.mostraMensagem(null,"Falha na comunicação com o equipamento.",e.getStackTrace());
        }
    }

    /**
     * Returns null when the text was parsed and handled, or an error text when parsing failed.
     * Exceptions thrown from mensagemRecebida are not caught here.
     */
    @Override
    public String parse(String text) {
        try {
            Message message = messageParser.textToMessageVidaCount3d(text);
            mensagemRecebida(message);
        } catch (ParseException e) {
            e.printStackTrace();
            return "Erro ao efetuar o parse da mensagem";
        }
        return null;
    }    

    /**
     * Decodes the Base64 body and lets ImageIO read it. If no reader recognises the bytes, read
     * returns null and the result is an empty string. A readable image is written as a BMP to a
     * temporary file named from reqCodigo, read back, re-encoded with ImagemUtils.imageToByte, and
     * the file is then deleted. An IOException here propagates to messageOruR01Recebida and
     * rejects the whole message.
     */
    private String convertImg(String reqCodigo, String resultado, String parametro) throws IOException {
        Base64 b64 = new Base64();
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(b64.decode(resultado)));
        if (Funcoes.objectIsNull(image)){
            return "";
        }
        
        File img = File.createTempFile("rayto_".concat(reqCodigo), ".bmp");
        ImageIO.write(image, "bmp", img);
        BufferedImage imgNew = ImageIO.read(img);
        resultado = b64.encodeAsString(ImagemUtils.imageToByte(imgNew));
        img.delete();

        return resultado;
    }

    /**
     * Returns the second ^-separated component, or the whole text when there is no such component.
     * For example, 02001^Loading Mode^99MRC gives Loading Mode, while a parametros key such as HGB
     * comes back unchanged.
     */
    private String tratarDescricao(String parametro) {
        String[] campo = parametro.split("\\^");
        return campo != null && campo.length > 1 ? campo[1] : parametro;
    }

    /**
     * Linear search that returns the first OBX whose observation id equals the given code. It
     * returns null when none matches, and the result loop treats that as a missing result.
     */
    private evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx buscaObxPeloObservationID(List<evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx> listObx, String observationID) {
        for (evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx obx : listObx) {
            if (obx.getObservationId().equals(observationID)) {
                return obx;
            }
        }
        return null;
    }
    
    /**
     * Manual check: asks for a tube id in a dialog and feeds a fixed ORU^R01 result with that id
     * in OBR through parse, as if it had arrived from the port. The bracketed tokens go through
     * TestesInterface.arruma first. Cancelling the dialog concatenates null as the text null,
     * which then fails the numeric tube id check.
     */
    @Override
    public void teste(){
        StringBuilder tmp = new StringBuilder();
        
        String requisicao = JOptionPane.showInputDialog("Informe o tubo: ");

        tmp.append("[SB]MSH|^~\\&|||||20241024135249||ORU^R01|2|P|2.3.1||||||UNICODE||[CR]");
        tmp.append("PID|2|||||||[CR]");
        tmp.append("PV1|2||[CR]");
        tmp.append("OBR|2||" + requisicao + "||||20241024135203|||||||||||||||||HM||||||||Admin[CR]");
        tmp.append("OBX|22|NM|WBC||4.7|10^9/L|4[SP]-[SP]10|N|||F[CR]");
        tmp.append("OBX|23|NM|Lymph#||1.9|10^9/L|0.8[SP]-[SP]4|N|||F[CR]");
        tmp.append("OBX|24|NM|Mid#||0.3|10^9/L|0.1[SP]-[SP]1.5|N|||F[CR]");
        tmp.append("OBX|25|NM|Gran#||2.5|10^9/L|2[SP]-[SP]7|N|||F[CR]");
        // Only codes that are keys in parametros, such as WBC, RBC, HGB and PLT, are stored. Codes
        // such as Lymph#, Mid# and Gran# have no entry and are skipped by the result loop.
        tmp.append("OBX|26|NM|Lymph%||40.6|%|20[SP]-[SP]40|H|||F[CR]");
        tmp.append("OBX|27|NM|Mid%||6.9|%|3[SP]-[SP]15|N|||F[CR]");
        tmp.append("OBX|28|NM|Gran%||52.5|%|50[SP]-[SP]70|N|||F[CR]");
        tmp.append("OBX|29|NM|RBC||3.02|10^12/L|3.5[SP]-[SP]5.5|L|||F[CR]");
        tmp.append("OBX|30|NM|HGB||8.9|g/dL|11[SP]-[SP]16|RL|||F[CR]");
        tmp.append("OBX|31|NM|HCT||28.2|%|37[SP]-[SP]54|L|||F[CR]");
        tmp.append("OBX|32|NM|MCV||93.5|fL|80[SP]-[SP]100|N|||F[CR]");
        tmp.append("OBX|33|NM|MCH||29.4|pg|27[SP]-[SP]34|N|||F[CR]");
        tmp.append("OBX|34|NM|MCHC||31.4|g/dL|32[SP]-[SP]36|L|||F[CR]");
        tmp.append("OBX|35|NM|RDW-CV||11.8|%|11[SP]-[SP]16|N|||F[CR]");
        tmp.append("OBX|36|NM|RWD-SD||39.3|fL|35[SP]-[SP]56|N|||F[CR]");
        tmp.append("OBX|37|NM|PLT||163|10^9/L|100[SP]-[SP]300|N|||F[CR]");
        tmp.append("OBX|38|NM|MPV||11.8|fL|6.5[SP]-[SP]12|N|||F[CR]");
        tmp.append("OBX|39|NM|PDW||16.0||15[SP]-[SP]17|N|||F[CR]");
        tmp.append("OBX|40|NM|PCT||0.192|%|0.108[SP]-[SP]0.282|N|||F[CR]");
        tmp.append("OBX|41|NM|PLCC||65|10^9/L|30[SP]-[SP]90|N|||F[CR]");
        tmp.append("OBX|42|NM|PLCR||40.0|%|11[SP]-[SP]45|N|||F[CR]");
        tmp.append("[EB][CR]");
    
        parse(TestesInterface.arruma(tmp.toString()));        
    }    
    
}
