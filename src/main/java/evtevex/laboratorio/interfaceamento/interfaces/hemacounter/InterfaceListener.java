/*
 * Connects a blood-count analyzer that exchanges HL7 v2.3.1 messages over a socket port with the
 * lab database. Incoming bytes are cut out of the port buffer by dataChanged at the end marker
 * from getMsgEnd, checked by checkMessage, split into segments by textToMessage and
 * textToMessageSegment, and passed to the inherited mensagemRecebida. The ORM^O01 and ORU^R01
 * overrides here handle those messages: an order query is answered with an ORR^O02 listing the
 * tube's tests, and a result message is written to the database and acknowledged. Every reply goes
 * through enviaMensagem, which fills the MSH header and frames the text with messageToText. The
 * tube code is always split into branch, requisition and tube digits using the ParametrosGerais
 * digit counts, and OBX observation ids are mapped to result fields through the parametros map.
 */
package evtevex.laboratorio.interfaceamento.interfaces.hemacounter;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.comunicacao.AbstractPort;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaSocketServer;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.padroes.hl7.InterfaceHl7Listener;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.EncodingCharacters;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.ErrorCondition;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.Factory;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.Message;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegment;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegmentParser;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegmentType;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageType;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.SegmentFactory;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageAckR01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOrmO01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOrrO02;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOruR01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsa;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsh;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.StringUtil;
import evtevex.util.TempoUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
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

import javax.imageio.ImageIO;

import org.apache.commons.codec.binary.Base64;

/**
 * Each instance builds its own parametros, warning and configuracao in the constructor, so the
 * constructor must finish before any message is parsed; the inherited maps examesEnviadosPorSid
 * and examesEnviadosPorMid carry order state between messageOrmO01Recebida and the base class.
 */
public class InterfaceListener extends InterfaceHl7Listener {

    /**
     * OBX values that start with one of these two prefixes (compared ignoring case) carry Base64
     * image data after the prefix instead of a number.
     */
    private static final String IMAGE_BMP_BASE64 = "^Image^BMP^Base64^";
    private static final String IMAGE_BINARY_BASE64 = "^Application^Octet-stream^Base64^";
    /**
     * Maps OBX observation id to the result field name stored in dados; only ids that are keys
     * here are ever looked up in a result message.
     */
    private HashMap<String, String> parametros = new HashMap<String, String>();
    /**
     * Maps flag observation ids to warning texts; retornaAlerta tests field names against these
     * values.
     */
    private Map<String, String> warning = new HashMap<String, String>();
    /**
     * Replaced in the constructor; its only use here is isConsiderarQuebraLinha, which decides
     * whether a frame ends with 28 alone or with 28 followed by 13.
     */
    private InterfaceConfiguracao configuracao = new InterfaceConfiguracao();

    public InterfaceListener() {
        super("Hemacounter SL");
        
        // The white cell count, its five differential percentages and the five absolute counts.
        parametros.put("WBC", "leucocitos");
        parametros.put("NEUTP", "neutrofilo_percentual");
        parametros.put("LYMP", "linfocitos_tipicos_percentual");
        parametros.put("MONOP", "monocitos_percentual");
        parametros.put("EOSP", "eosinofilos_percentual");
        parametros.put("BASOP", "basofilos_percentual");
        parametros.put("NEUTA", "neutrofilo_contagem");
        parametros.put("LYMA", "linfocitos_tipicos_contagem");
        parametros.put("MONOA", "monocitos_contagem");
        parametros.put("EOSA", "eosinofilos_contagem");
        parametros.put("BASOA", "basofilos_contagem");

        // Red cell parameters.
        parametros.put("RBC", "hemacias");
        parametros.put("HGB", "hgb");
        parametros.put("MCHC", "mchc");
        parametros.put("MCH", "hcm");
        parametros.put("MCV", "vcm");
        parametros.put("RDWCV", "rdw_cv");
        parametros.put("RDWSD", "rdw_sd");
        parametros.put("HCT", "hct");

        // Platelet parameters.
        parametros.put("PLT", "plaquetas");
        parametros.put("MPV", "vpm");
        parametros.put("PDW", "pdw");
        parametros.put("PCT", "pct");
        
        warning.put("WBCFlag", "Lymphocyte is too high");
        warning.put("RBCFlag", "Hemoglobin?");
        warning.put("PLTFlag", "Big platelet is too low!");

        // BASP is put twice in this block; HashMap keeps the last value, so BASP ends up mapped to
        // bastonados_percentual.
        parametros.put("BASA", "basofilos_contagem");
        parametros.put("BASP", "basofilos_percentual");
        parametros.put("MONP", "monocitos_percentual");
        parametros.put("MONA", "monocitos_contagem");
        parametros.put("BASP", "bastonados_percentual");
        // After this, the flag ids are also keys of parametros and their field names are the
        // warning texts, which is how retornaAlerta recognises them, e.g. WBCFlag maps to
        // "Lymphocyte is too high".
        parametros.putAll(warning);

        // Reads the first configured equipment, so Variaveis.equipamentos must hold at least one
        // entry or get(0) throws IndexOutOfBoundsException and the listener is never built.
        ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
        // The fresh instance replaces the one from the field initializer before the XML variables
        // are applied to it.
        configuracao = new InterfaceConfiguracao();
        configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());
    }

    @Override
    protected void enviaMensagem(String id, Message mensagem) {
        // Every outgoing message gets the same MSH header, so callers only fill the segments that
        // describe their reply.
        try {
            // The four standard HL7 encoding characters: component, repetition, escape and
            // subcomponent.
            mensagem.getMsh().setEncodingCharacters(new EncodingCharacters('^', '~', '\\', '&'));
            mensagem.getMsh().setSendingApplication("Hemacounter");
            mensagem.getMsh().setSendingFacility(modelo);
            mensagem.getMsh().setDateTime(new Date());
            mensagem.getMsh().setProcessingId("P");
            mensagem.getMsh().setVersionId("2.3.1");
            mensagem.getMsh().setCharacterSet("UNICODE");
            // The id passed in becomes the message control id; ORM replies reuse the analyzer's
            // own id so it can match the answer.
            mensagem.setId(id);

            // Both inherited fields are updated before the write, so they reflect this attempt
            // even when write throws.
            ultimaMensagemEnviada = mensagem;
            tentativasEnvio++;
            getPortaCOM().write(messageToText(mensagem, fieldSeparator));
        } catch (IOException e) {
            // An IOException is only shown to the user and not rethrown, so the caller carries on
            // as if the send worked.
            ErrorLogger.mostraMensagem(null, "Falha na comunicação com o equipamento.", e.getStackTrace());
        }
    }
    
    /**
     * Frames a message in the form checkMessage expects: byte 11 first, each segment followed by a
     * carriage return, and byte 28 last; for MSH and MSA segments the text is 11, MSH..., CR,
     * MSA..., CR, 28. No CR follows the 28 here, whatever the configuration says.
     */
    public final void messageToText(Message message, char fieldSeparator, StringBuilder builder) {
        MessageSegmentParser messageSegmentParser = new MessageSegmentParser();
        builder.append((char) 11);
        for (MessageSegment messageSegment : message.getMessageSegments()) {
            messageSegmentParser.messageSegmentToText(messageSegment, fieldSeparator, builder);
            builder.append('\r');
        }
        builder.append((char) 28);
    }
    
    /**
     * Convenience form that builds the framed text into a new StringBuilder.
     */
    public final String messageToText(Message message, char fieldSeparator) {
        StringBuilder builder = new StringBuilder();
        messageToText(message, fieldSeparator, builder);
        return builder.toString();
    }
    
    /**
     * The port must be a PortaSocketServer; any other AbstractPort makes the cast throw
     * ClassCastException after the superclass has already stored it.
     */
    @Override
    public void setPortaCOM(AbstractPort portaCOM) {
        super.setPortaCOM(portaCOM);
        ((PortaSocketServer)getPortaCOM()).setEscreverEmBytes(true);
    }

    /**
     * Sends an unsolicited ORR^O02 for one tube, only when acao is "N"; any other action does
     * nothing. It always returns null, and the database work runs on a statement that is closed in
     * the finally block.
     */
    @Override
    public String enviarRequisicao(String pacNome, String pacSexo, String pacIdade, String data,String hora,
                                   String rackposition, String prioridade, String filCodigo, String intCodigo,
                                   String reqCodigo, String mcoCodigo, String recCodigo, String exames, String acao) {
        MessageOrrO02 msgOrrO02 = new MessageOrrO02();
        if (acao.equals("N")){
            Statement st = Conexao.getStatement();
            try {
                // recCodigo is passed through Funcoes.preencheZero with the tube digit count
                // before it is joined into the tube code used as patient id, placer number and
                // filler number.
                recCodigo = Funcoes.preencheZero(recCodigo, ParametrosGerais.getDigitosTuboTubo());
                Date dtNascimento = BDUtil.getDataNacimentoPaciente(filCodigo, reqCodigo);
                /* Os exames podem vir com codigos alternativos */
                String[] exa = exames.split(" ");
                // mcoCodigo must parse as an int; a NumberFormatException lands in the catch
                // below, which rolls back and shows the message.
                ExameMaterial[] exameMaterial = {new ExameMaterial(exa[0], Integer.parseInt(mcoCodigo))};
                // The array is replaced by the alternative codes, and index 0 of the result
                // supplies the test code put in OBR QuantityTiming.
                exameMaterial = ExamesUtil.getAlternativos(st, filCodigo, intCodigo, exameMaterial);

                msgOrrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
                // The acknowledgement control id is the current time to the second, in the same
                // yyyyMMddHHmmss form as the message id on the send below.
                msgOrrO02.getMsa().setMessageControlId(Funcoes.formataData("yyyyMMddHHmmss", new Date()));
                msgOrrO02.getPid().setId(1);
                msgOrrO02.getPid().setPatientID(filCodigo + reqCodigo + recCodigo);
                msgOrrO02.getPid().setPatientIdentifierList("");
                msgOrrO02.getPid().setPatientName(pacNome);//nome paciente
                msgOrrO02.getPid().setDataOfBirth(dtNascimento != null ? Funcoes.formataData("yyyyMMdd", dtNascimento) : "");
                msgOrrO02.getPid().setSex(pacSexo);//sexo paciente
                msgOrrO02.getObr().setId(1);
                msgOrrO02.getObr().setPlacerOrderNumber(filCodigo + reqCodigo + recCodigo);//codigo tubo
                msgOrrO02.getObr().setObservationDateTime(new Date());
                msgOrrO02.getObr().setChargePractice("O");
                msgOrrO02.getObr().setDiagnosticServSect("CI");
                msgOrrO02.getObr().setResultStatus("O");
                msgOrrO02.getObr().setParentStatus("W");
                msgOrrO02.getObr().setQuantityTiming(exameMaterial[0].getNomeExame());//codigo alternativo ex:cbc
                msgOrrO02.getObr().setParent("0");
                msgOrrO02.getObr().setTransportationMode("0");
                msgOrrO02.getOrc().setOrderControl("AF");
                msgOrrO02.getOrc().setFilterOrderNumber(filCodigo + reqCodigo + recCodigo);//codigo tubo
                msgOrrO02.getOrc().setOrderStatus("IP");
                
                enviaMensagem(Funcoes.formataData("yyyyMMddHHmmss", new Date()), msgOrrO02);
                
                // Conexao.arquivaSQL runs only after the send has been attempted; an exception
                // before it skips straight to anulaSQL.
                Conexao.arquivaSQL();
                fireAtualizarTabela();
            } catch (Exception e) {
                try {
                    // A failure while undoing is ignored so that the original error is still
                    // shown.
                    Conexao.anulaSQL();
                } catch (SQLException e1) {
                }
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
            } finally {
                Conexao.fecharStatement(st);
            }
        }
        return null;
    }

    @Override
    protected void messageOrmO01Recebida(MessageOrmO01 ormO01) {
        String messageId = ormO01.getMsh().getMessageControlId();
        MessageOrrO02 orrO02 = new MessageOrrO02();

        try {
            Object[] req;
            String tuboId = ormO01.getOrc().getFilterOrderNumber();

            // The expected tube length is the sum of the three digit counts; with 2, 7 and 3
            // digits a valid tube has 12 characters.
            int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
            // Null, blank, non-numeric or wrong-length tube codes are refused before any database
            // lookup.
            if (tuboId == null || tuboId.trim().isEmpty() || tuboId == "null" || !Funcoes.isNumeric(tuboId) || tuboId.length()!= digitosCodigoTubo) {
                orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
                enviaMensagem(messageId, orrO02);
                return;
            }
            // With 2, 7 and 3 digits, tube 010006049701 yields filCodigo 01; reqCodigo first takes
            // the rest, 0006049701, recCodigo takes its last part, 701, and reqCodigo is then cut
            // to 0006049.
            String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
            String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
            String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
            reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

            // Tabs are searched in order not sent, pending, ready; aba always follows the tab
            // where the row was found so column indexes below match that row.
            req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_NAOENVIADOS);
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

            // Row values are read by column header, so renaming a header in a tab breaks this
            // lookup.
            String exames = (String) req[aba.getColIndice("Exame")];
            String mcoCodigo = (String) req[aba.getColIndice("Cód. Mat.")];
            String intCodigo = (String) req[aba.getColIndice("Interface")];
            String pacNome = (String) req[aba.getColIndice("Paciente")];
            String pacIdade = (String) req[aba.getColIndice("Ide")];
            String pacSexo = (String) req[aba.getColIndice("S")];
            String data = TempoUtil.getCurrentDateBr();
            String hora = TempoUtil.getCurrentTime();

            List<ExameMaterial> examesDaRequisicao = new ArrayList<ExameMaterial>();

            // A split limit of 0 drops trailing empty strings, and new Integer throws on a
            // non-numeric material code, which ends in the outer catch without a reply.
            for (String exame : exames.split(" ", 0)) {
                examesDaRequisicao.add(new ExameMaterial(exame, new Integer(mcoCodigo)));
            }

            Date dataColeta = null;
            List<ExameMaterial> examesParaEnviar = new ArrayList<ExameMaterial>();

            for (ExameMaterial exame : examesDaRequisicao) {
                // The collection date is read only once, from the first exam of the list.
                if(dataColeta == null){
                    dataColeta = BDUtil.getExmColeta(filCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial());
                }
                // A separate statement is opened for each exam and closed in finally even if the
                // situation query fails.
                Statement stSituacao = Conexao.getStatement();
                int situacao;
                try {
                    situacao = getExameSituacao(stSituacao, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
                } finally {
                    Conexao.fecharStatement(stSituacao);
                }
                // For a split exam, children are all sent when the parent's situation is 0 or 1;
                // otherwise each child is checked on its own and sent only when its situation is
                // 3.
                if (BDUtil.isExameDesmembrado(filCodigo, intCodigo, exame.getString(), mcoCodigo)) {
                    List<ExameMaterial> examesFilhos = Arrays.asList(BDUtil.getExamesFilhos(filCodigo, intCodigo, exame.getString(), mcoCodigo));
                    if (situacao == 0 || situacao == 1) {
                        examesParaEnviar.addAll(examesFilhos);
                    } else {
                        // Caso o exame mãe já esteja em outra situação e o filho tenha ficado pendente
                        // durante o seu envio, checamos sua situação especificamente
                        for (ExameMaterial exameFilho : examesFilhos) {
                            int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
                            if (sitFilho == 3) {
                                examesParaEnviar.add(exameFilho);
                            }
                        }
                    }
                }
                else if (situacao == 3 || situacao == 0 || situacao == 1) {
                    examesParaEnviar.add(exame);
                }
            }
            // The set removes duplicate alternative codes, and null or blank codes are skipped, so
            // exams without an analyzer code never reach it.
            Set<String> tests = new HashSet<String>();

            for(ExameMaterial exameParaEnviar : examesParaEnviar){
                String test = BDUtil.getExmCodigoAlternativo(filCodigo, exameParaEnviar.getNomeExame(), mcoCodigo, intCodigo);
                if(test != null && !test.trim().isEmpty()){
                    tests.add(test);
                }
            }

            // With no code to send, the analyzer gets a rejection and the user is told that no
            // exam was sent for the tube.
            if (tests.isEmpty()) {
                orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
                enviaMensagem(messageId, orrO02);
                fireExcecaoEncontrada(tuboId  +" - Nenhum exame enviado.");
            } else {
                InfoExameRequisicao exame = new InfoExameRequisicao(filCodigo, reqCodigo, mcoCodigo, recCodigo, pacNome, pacIdade, pacSexo, data, hora, exames);
                // The request is registered under both the tube code and the analyzer's message id
                // before replying.
                examesEnviadosPorSid.put(tuboId, exame);
                examesEnviadosPorMid.put(messageId, exame);
                pacNome = StringUtil.removerAcentos(pacNome);
                /* O nome do paciente é limitado a 30 caracteres */
                if (!Funcoes.textoVazio(pacNome) && pacNome.length() > 30) {
                    pacNome = pacNome.substring(0, 30);
                }
                StringBuilder pacIdentifier = new StringBuilder();
                // The identifier is branch plus requisition followed by four component separators,
                // for example 010006049^^^^.
                pacIdentifier.append(filCodigo).append(reqCodigo).append("^^^^");
                Date dataHoraRequisicao = new Date();

                orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
                orrO02.getPid().setId(1);
                // The leading ^ puts the name in the second component of the PID name field.
                orrO02.getPid().setPatientName("^" + pacNome);
                orrO02.getPid().setSex(pacSexo);
                orrO02.getPid().setPatientIdentifierList(pacIdentifier.toString());
                orrO02.getPid().setPatientAlias(pacNome);

                orrO02.getOrc().setOrderControl("AF");
                orrO02.getOrc().setPlaceOrderNumber(ormO01.getOrc().getFilterOrderNumber());
                orrO02.getObr().setPlacerOrderNumber(ormO01.getOrc().getFilterOrderNumber());
                orrO02.getObr().setRequestDateTime(dataHoraRequisicao);
                orrO02.getObr().setCollectorIdentifier("MA");
                orrO02.getObr().setSpecimenReceiveDateTime(dataHoraRequisicao);
                orrO02.getObr().setDiagnosticServSect("HM");
                // Only one code is sent even when the set holds several, and HashSet iteration
                // order is not defined, so which code goes out is not fixed in that case.
                orrO02.getObr().setQuantityTiming(tests.iterator().next());

                enviaMensagem(messageId, orrO02);

                // The entry is read from the map before it is removed, so these two lines must
                // stay in this order.
                alteraSituacaoParaPendentes(examesEnviadosPorSid.get(tuboId));
                examesEnviadosPorSid.remove(tuboId);
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
        }
    }

    @Override
    protected void messageOruR01Recebida(MessageOruR01 oruR01) {
        MessageAckR01 ackR01 = new MessageAckR01();
        ackR01.getMsh().setApplicationAckType(oruR01.getMsh().getApplicationAckType());
        ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
        ackR01.getMsa().setTextMessage("Mensagem aceita");
        ackR01.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);
        // Both statements are closed in the finally block whatever path the method takes.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        try {
            int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
            // In result messages the tube code arrives in PID patient id, whereas order queries
            // carry it in ORC.
            String tuboId = oruR01.getPid().getPatientID();
            // Só processa tubos compatíveis com o número de dígitos definido nos parâmetros, para não gravar dados em requisições erradas.
            if (tuboId != null && tuboId.length() == digitosCodigoTubo && Funcoes.isNumeric(tuboId)) {
                String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
                String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
                String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
                reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
                // The analyzer's test code from OBR QuantityTiming is what ties the message back
                // to an interface and an exam.
                String emiAlternativo = oruR01.getObr().getQuantityTiming();

                // Pegar a interface a partir do codigo alternativo.
                String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);
                if (Funcoes.textoVazio(intCodigo)) {
                    // This return skips the final send, so the ACK is sent right here.
                    fireExcecaoEncontrada("Não foi possível encontrar a interface para a requisição: " + filCodigo + " " + reqCodigo + " " + recCodigo + " " + emiAlternativo);
                    // The accepted ACK is sent before returning, so the instrument gets a reply
                    // when no interface is found.
                    enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
                    return;
                }
                // Pegar o código do exame a partir do codigo alternativo.
                ExameMaterial exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, emiAlternativo);
                // A null exam means no requisition exam matches the test code; only the exception
                // event is raised and the ACK stays accepted.
                if (exame != null) {
                    Map<String, Object> dados = new HashMap<String, Object>();
                    List<String> flags = new ArrayList<String>();
                    List<String> listaWarning =  new ArrayList<String>();
                    getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
                    // Keys are visited in HashMap order; keys with no matching OBX are skipped,
                    // and when two keys share a field name the one visited last wins in dados.
                    for (String p: parametros.keySet()) {
                        MessageSegmentObx obx = buscaObxPeloObservationID(oruR01.getObxList(), p);
                        if (obx == null) {
                            continue;
                        }
                        // Any flag other than NORMAL is recorded as description and flag, for
                        // example "NEUTP - " followed by the flag's text for a high neutrophil
                        // percentage.
                        if(obx.getAbnormalFlag() != null && !obx.getAbnormalFlag().equals(MessageSegmentObx.AbnormalFlag.NORMAL)){
                            flags.add(tratarDescricao(p) +" - "+ obx.getAbnormalFlag().toString());
                        }
                        String campo = parametros.get(p);
                        String resultado = obx.getObservationValue();
                        retornaAlerta(campo,resultado,listaWarning);

                        // Binary images are stripped of the prefix and converted; an
                        // IllegalArgumentException, which ImageIO.write throws when ImageIO.read
                        // could not decode the data and returned null, drops only this parameter.
                        if (resultado.length() > IMAGE_BINARY_BASE64.length() && resultado.substring(0, IMAGE_BINARY_BASE64.length()).equalsIgnoreCase(IMAGE_BINARY_BASE64)) {
                            resultado = resultado.substring(IMAGE_BINARY_BASE64.length());
                            try {
                                resultado = convertImg(reqCodigo, resultado, p);
                            } catch (IllegalArgumentException e) {
                                continue;
                            }
                        } else
                        if (resultado.length() > IMAGE_BMP_BASE64.length() && resultado.substring(0, IMAGE_BMP_BASE64.length()).equalsIgnoreCase(IMAGE_BMP_BASE64)) {
                            resultado = resultado.substring(IMAGE_BMP_BASE64.length());
                            resultado = convertImg(reqCodigo, resultado, p);
                        }else{
                            // Numeric values switch the decimal point to a comma, so 8.29 is
                            // stored as 8,29.
                            resultado = resultado.replace('.', ',');
                        }
                        dados.put(campo, resultado);
                    }
                    
                    // Warning texts are added after the abnormal flags, so they appear last in the
                    // list passed on.
                    flags.addAll(listaWarning);
                    // The same dados and flags are written to every exam of the requisition tube,
                    // not only to the exam found above.
                    List<BDExame> exames = BDUtil.getReqExamesMultGuia(filCodigo, intCodigo, reqCodigo, recCodigo);
                    for(BDExame exa : exames){
                        atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exa.getExame(), exa.getMaterial(), intCodigo, dados, flags);
                    }
                    // Conexao.arquivaSQL runs only after every exam has been updated; an exception
                    // during any update goes to anulaSQL instead.
                    Conexao.arquivaSQL();
                    fireAtualizarTabela();
                } else {
                    fireExcecaoEncontrada("Nenhum exame foi encontrado para a requisição: " + filCodigo + " " + reqCodigo + " " + recCodigo + " " + emiAlternativo);
                }
            }
        } catch (Exception e) {
            // Errors while undoing are ignored so the ACK can still be switched to REJECTED and
            // sent.
            try {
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
        // Sent after the finally block so every path except the early return replies exactly once,
        // echoing the analyzer's control id.
        enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
    }

    /**
     * Adds the field when it is one of the warning texts, that is when the OBX was a flag id,
     * and its value is not blank.
     */
    private void retornaAlerta(String campo, String resultado, List<String> listaWarning) {
        // A key such as WBCFlag has its warning text as field name, so a non-blank WBCFlag value
        // adds "Lymphocyte is too high"; numeric fields never match a warning value.
        if(warning.containsValue(campo) && !Funcoes.textoVazio(resultado)){
            listaWarning.add(campo);
        }
    }

    /**
     * Returns the second ^-separated component when there is one, so "X^Y^Z" gives "Y", and a
     * plain id such as NEUTP is returned unchanged.
     */
    private String tratarDescricao(String p) {
        String[] campo = p.split("\\^");
        return campo != null && campo.length > 1 ? campo[1] : p;
    }

    /**
     * Decodes the Base64 data, writes it as PNG to a temporary file, reads that back and
     * re-encodes it with ImagemUtils.imageToByte, so the stored result is always Base64 of the
     * re-read image whatever the source format.
     */
    private String convertImg(String reqCodigo, String resultado, String p) throws IOException {

        Base64 b64 = new Base64();
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(b64.decode(resultado)));
        ImageIO.getCacheDirectory();
        // The temporary file name carries the requisition code; it is deleted after the
        // re-encoding.
        File img = File.createTempFile("bc5380_" + reqCodigo, ".png");
        ImageIO.write(image, "png", img);
        BufferedImage imgNew = ImageIO.read(img);
        resultado = b64.encodeAsString(ImagemUtils.imageToByte(imgNew));
        img.delete();
        return resultado;
    }

    /**
     * Returns the first OBX whose observation id equals the given id exactly, or null when none
     * does; the comparison is case-sensitive.
     */
    private MessageSegmentObx buscaObxPeloObservationID(List<MessageSegmentObx> listObx,String observationID) {
        for(MessageSegmentObx obx : listObx) { 
            if(obx.getObservationId().equals(observationID)) return obx;
        }
        return null;
    }
    
    /**
     * Turns one framed text into a typed message: checks the frame, drops the first character and
     * the last two, splits on carriage return, and lets the MSH message type choose the class.
     * Text without a readable MSH gives null instead of an exception.
     */
    public Message textToMessage(String text) throws ParseException {
        Factory messageFactory = new Factory();
            
            if (!checkMessage(text)) {
                throw new ParseException("Mensagem fora do padrão. O texto deve iniciar com <SB> e terminar com <EB><CR>", 0);
            }
            
            // Retira os caracteres <SB> no inicio, <EB> e <CR> no final
            text = text.substring(1, text.length() - 2);
            List<MessageSegment> segments = new ArrayList<MessageSegment>();
            MessageType messageType = null;
            for (String textSegment : text.split(String.valueOf((char) 13))) {
                // Empty or unknown segments come back as null and are left out without stopping
                // the parse.
                MessageSegment messageSegment = textToMessageSegment(textSegment);
                if (messageSegment != null) {
                    segments.add(messageSegment);

                    if (messageSegment.getType() == MessageSegmentType.MSH) {
                        messageType = ((MessageSegmentMsh) messageSegment).getMessageType();
                    }
                }
            }
            if (messageType != null) {
                // Every recognised segment, in arrival order, is attached to the message created
                // for that type.
                Message message = messageFactory.createMessage(messageType);
                message.setMessageSegments(segments);
                return message;
            } else {
                return null;
            }
    }

    @Override
        public String getMsgEnd() {
        if (configuracao.isConsiderarQuebraLinha())//fim de mensagem: (char)28 seguido de (char)13; sem a opção, apenas (char)28
            return String.valueOf((char) 28) + String.valueOf((char) 13);
        else
            return String.valueOf((char) 28);
    }

    @Override    
    public synchronized void dataChanged() {
        String message = getPortaCOM().removeInputString(getMsgEnd());

        if (!Funcoes.textoVazio(message) && checkMessage(message)) {
            parse(message);
            if (getPortaCOM().getInputString().length() > 0) {
                dataChanged();
            }
        }
    }
    
    /**
     * Builds a segment from one line whose fourth character is the field separator; lines shorter
     * than four characters and unknown segment names give null.
     */
    public final MessageSegment textToMessageSegment(String text) {
        SegmentFactory factory = new SegmentFactory();
        if (text == null || text.length() < 4) {
            return null;
        }
        char fieldSeparator = text.charAt(3);
        // The analyzer's header has extra empty fields, so "MSH|||^~\&|A|B" is rewritten to
        // "MSH|^~\&|A|B" by keeping everything from six characters after MSH.
        if (text.contains("MSH")) {
            text = "MSH|" + text.substring(text.indexOf("MSH") + 6, text.length());
        }
        // The separator is escaped because | is a regex operator, and limit -1 keeps empty fields,
        // so "OBX|1|NM|WBC||8.29" gives OBX, 1, NM, WBC, an empty field and 8.29 at their HL7
        // positions.
        String[] fields = text.split("\\" + String.valueOf(fieldSeparator), -1);
        if (!MessageSegmentType.contains(fields[0])) {
            return null;
        }
        MessageSegmentType type = MessageSegmentType.valueOf(fields[0]);
        if (type != null) {
            MessageSegment messageSegment = factory.createMessageSegment(type);
            messageSegment.setFields(fields);
            return messageSegment;
        }
        return null;
    }
   
    /**
     * Accepts text starting with 11 and ending with 28; with the line-break option on, 28 followed
     * by one more character is also accepted. Empty text makes charAt(0) throw, which is why
     * dataChanged checks textoVazio first.
     */
    public boolean checkMessage(String text){
        if(text.charAt(0) == (char) 11){
            if(configuracao.isConsiderarQuebraLinha()){
                if(text.charAt(text.length() - 2) == (char) 28) return true;
            }
            if (text.charAt(text.length()-1) == (char) 28) return true;
        }
        return false;
    }
    
    @Override
    public String parse(String text) {
        String msg = "";
        try {
            mensagemRecebida(textToMessage(text));
            return null;
        } catch (ParseException e) {
            e.printStackTrace();
            return "Erro ao efetuar o parse da mensagem";
        }
    }
        
    @Override
    public void teste() {
        StringBuilder tmp = new StringBuilder();
        String req = "010006042601";
        tmp.append("[SB]MSH|^~\\&|Hemaray86|Rayto|||010000045301||ORM^O01|2013040113|P|2.3.1||||S||UNICODE");
        tmp.append(" |||[CR]");
        tmp.append("ORC|RF||");
        tmp.append("010006049701");
        tmp.append("||IP||||||||||||||||[CR]");
        tmp.append("[EB][CR]");
        // The order query is parsed directly, while the two result messages below go through the
        // port with read.
        parse(equipamento.arruma(tmp.toString()));

        tmp = new StringBuilder();
        // amostra normal
        tmp.append("[SB]MSH|||^~\\&|Hemaray[SP]86|Rayto|||20180320144349||ORU^R01|2018032010|P|2.3.1||||S||Unicode|||[CR]");
        tmp.append("PID|1|");
        tmp.append("010006049701");
        tmp.append("|||||2018-03-20[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]|O|||||||0Y||||||||||||||||[CR]");
        tmp.append("OBR|1||||||2018-03-20[SP]09:12|||||||2018-03-20[SP]09:12||||||admin|||U|Un|A|W|CBC+DIFF|General|1|1||||||||||||||||||[CR]");
        tmp.append("OBX|1|NM|WBC||8.29|10*3/uL|3.5-9.5|N|||F|||||||[CR]");
        tmp.append("OBX|2|NM|NEUTP||75.8|%|40-75|H|||F|||||||[CR]");
        tmp.append("OBX|3|NM|LYMP||19.9|%|20-50|L|||F|||||||[CR]");
        tmp.append("OBX|4|NM|MONOP||2.2|%|3-10|L|||F|||||||[CR]");
        tmp.append("OBX|5|NM|EOSP||1.7|%|0.4-8|N|||F|||||||[CR]");
        tmp.append("OBX|6|NM|BASOP||0.4|%|0-1|N|||F|||||||[CR]");
        tmp.append("OBX|7|NM|NEUTA||6.29|10*3/uL|1.8-6.3|N|||F|||||||[CR]");
        tmp.append("OBX|8|NM|LYMA||1.65|10*3/uL|1.1-3.2|N|||F|||||||[CR]");
        tmp.append("OBX|9|NM|MONOA||0.18|10*3/uL|0.1-0.6|N|||F|||||||[CR]");
        tmp.append("OBX|10|NM|EOSA||0.14|10*3/uL|0.02-0.52|N|||F|||||||[CR]");
        tmp.append("OBX|11|NM|BASOA||0.03|10*3/uL|0-0.06|N|||F|||||||[CR]");
        tmp.append("OBX|12|NM|RBC||4.68|10*6/uL|3.8-5.8|N|||F|||||||[CR]");
        tmp.append("OBX|13|NM|HGB||14.5|g/dL|11.5-17.5|N|||F|||||||[CR]");
        tmp.append("OBX|14|NM|MCHC||34.9|g/dL|31.6-35.4|N|||F|||||||[CR]");
        tmp.append("OBX|15|NM|MCH||30.9|pg|27-34|N|||F|||||||[CR]");
        tmp.append("OBX|16|NM|MCV||89|fL|82-100|N|||F|||||||[CR]");
        tmp.append("OBX|17|NM|RDWCV||12.8|%|11-16|N|||F|||||||[CR]");
        tmp.append("OBX|18|NM|RDWSD||51.3|fL|35-56|N|||F|||||||[CR]");
        tmp.append("OBX|19|NM|HCT||41.8|%|35-50|N|||F|||||||[CR]");
        tmp.append("OBX|20|NM|PLT||234|10*3/uL|125-350|N|||F|||||||[CR]");
        tmp.append("OBX|21|NM|MPV||9.5|fL|6.5-12|N|||F|||||||[CR]");
        tmp.append("OBX|22|NM|PDW||16.4|fL|10-18|N|||F|||||||[CR]");
        tmp.append("OBX|23|NM|PCT||0.222|%|0.108-0.282|N|||F|||||||[CR]");
        // PLCR, like IGP, IGA, ALYP and ALYA below, is not a key of parametros, so its value is
        // ignored on receipt.
        tmp.append("OBX|24|NM|PLCR||21.3|%|11-45|N|||F|||||||[CR]");
        // Only WBCFlag carries text; RBCFlag and PLTFlag hold only spaces, which shows how blank
        // flag values pass through retornaAlerta.
        tmp.append("OBX|25|TX|WBCFlag||Left[SP]Shift?[SP]||||||F|||||||[CR]");
        tmp.append("OBX|26|TX|RBCFlag||[SP]||||||F|||||||[CR]");
        tmp.append("OBX|27|TX|PLTFlag||[SP]||||||F|||||||[CR]");
        tmp.append("OBX|28|NM|IGP||0.1|%|||||F|||||||[CR]");
        tmp.append("OBX|29|NM|IGA||0.01|10*9/L|||||F|||||||[CR]");
        tmp.append("OBX|30|NM|ALYP||0.1|%|||||F|||||||[CR]");
        tmp.append("OBX|31|NM|ALYA||0.01|10*9/L|||||F|||||||[CR]");
        tmp.append("[EB]");
        String msg = equipamento.arruma(tmp.toString());
        getPortaCOM().read(msg, msg.length());
        
        
        // The builder is cleared and reused for a second result with a different tube code and
        // slightly different red cell values.
        tmp.delete(0, tmp.length());
        tmp.append("[SB]MSH|||^~\\&|Hemaray[SP]86|Rayto|||20180320144349||ORU^R01|2018032010|P|2.3.1||||S||Unicode|||[CR]");
        tmp.append("PID|1|");
        String req2 = "010006049801";
        tmp.append(req2);
        tmp.append("|||||2018-03-20[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]|O|||||||0Y||||||||||||||||[CR]");
        tmp.append("OBR|1||||||2018-03-20[SP]09:12|||||||2018-03-20[SP]09:12||||||admin|||U|Un|A|W|CBC+DIFF|General|1|1||||||||||||||||||[CR]");
        tmp.append("OBX|1|NM|WBC||8.29|10*3/uL|3.5-9.5|N|||F|||||||[CR]");
        tmp.append("OBX|2|NM|NEUTP||75.8|%|40-75|H|||F|||||||[CR]");
        tmp.append("OBX|3|NM|LYMP||19.9|%|20-50|L|||F|||||||[CR]");
        tmp.append("OBX|4|NM|MONOP||2.2|%|3-10|L|||F|||||||[CR]");
        tmp.append("OBX|5|NM|EOSP||1.7|%|0.4-8|N|||F|||||||[CR]");
        tmp.append("OBX|6|NM|BASOP||0.4|%|0-1|N|||F|||||||[CR]");
        tmp.append("OBX|7|NM|NEUTA||6.29|10*3/uL|1.8-6.3|N|||F|||||||[CR]");
        tmp.append("OBX|8|NM|LYMA||1.65|10*3/uL|1.1-3.2|N|||F|||||||[CR]");
        tmp.append("OBX|9|NM|MONOA||0.18|10*3/uL|0.1-0.6|N|||F|||||||[CR]");
        tmp.append("OBX|10|NM|EOSA||0.14|10*3/uL|0.02-0.52|N|||F|||||||[CR]");
        tmp.append("OBX|11|NM|BASOA||0.03|10*3/uL|0-0.06|N|||F|||||||[CR]");
        tmp.append("OBX|12|NM|RBC||4.69|10*6/uL|3.8-5.8|N|||F|||||||[CR]");
        tmp.append("OBX|13|NM|HGB||14.5|g/dL|11.5-17.5|N|||F|||||||[CR]");
        tmp.append("OBX|14|NM|MCHC||34.7|g/dL|31.6-35.4|N|||F|||||||[CR]");
        tmp.append("OBX|15|NM|MCH||30.9|pg|27-34|N|||F|||||||[CR]");
        tmp.append("OBX|16|NM|MCV||89|fL|82-100|N|||F|||||||[CR]");
        tmp.append("OBX|17|NM|RDWCV||12.8|%|11-16|N|||F|||||||[CR]");
        tmp.append("OBX|18|NM|RDWSD||51.3|fL|35-56|N|||F|||||||[CR]");
        tmp.append("OBX|19|NM|HCT||41.8|%|35-50|N|||F|||||||[CR]");
        tmp.append("OBX|20|NM|PLT||234|10*3/uL|125-350|N|||F|||||||[CR]");
        tmp.append("OBX|21|NM|MPV||9.5|fL|6.5-12|N|||F|||||||[CR]");
        tmp.append("OBX|22|NM|PDW||16.4|fL|10-18|N|||F|||||||[CR]");
        tmp.append("OBX|23|NM|PCT||0.222|%|0.108-0.282|N|||F|||||||[CR]");
        tmp.append("OBX|24|NM|PLCR||21.3|%|11-45|N|||F|||||||[CR]");
        tmp.append("OBX|25|TX|WBCFlag||Left[SP]Shift?[SP]||||||F|||||||[CR]");
        tmp.append("OBX|26|TX|RBCFlag||[SP]||||||F|||||||[CR]");
        tmp.append("OBX|27|TX|PLTFlag||[SP]||||||F|||||||[CR]");
        tmp.append("OBX|28|NM|IGP||0.1|%|||||F|||||||[CR]");
        tmp.append("OBX|29|NM|IGA||0.01|10*9/L|||||F|||||||[CR]");
        tmp.append("OBX|30|NM|ALYP||0.1|%|||||F|||||||[CR]");
        tmp.append("OBX|31|NM|ALYA||0.01|10*9/L|||||F|||||||[CR]");
        tmp.append("[EB]");

        msg = equipamento.arruma(tmp.toString());
        getPortaCOM().read(msg, msg.length());
    }

}
