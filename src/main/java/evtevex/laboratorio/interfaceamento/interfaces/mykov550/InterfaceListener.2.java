package evtevex.laboratorio.interfaceamento.interfaces.mykov550;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.padroes.hl7.InterfaceHl7Listener;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.Message;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOrmO01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOrrO02;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsa;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.TempoUtil;
import evtevex.util.logger.ErrorLogger;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class InterfaceListener extends InterfaceHl7Listener {

	@Override
    protected void messageOrmO01Recebida(MessageOrmO01 ormO01) {
        String filCodigo;
        String reqCodigo;
        String recCodigo;

        PanelAbaAbstrata aba;

        String exames;
        String mcoCodigo;
        String intCodigo;
        String pacNome;
        String pacIdade;
        String pacSexo;
        String pacNasc;
        String data;
        String hora;
        Date dataColeta;

        String messageId = ormO01.getMsh().getMessageControlId();
        MessageOrrO02 orrO02 = new MessageOrrO02();

        try {
            String tuboId = ormO01.getOrc().getFilterOrderNumber();
            final int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() +
                                                ParametrosGerais.getDigitosTuboRequisicao() +
                                                ParametrosGerais.getDigitosTuboTubo();
            // Rejects the order unless the tube id is all digits and exactly as long as the
            // branch, request and tube digit counts added together. The literal text "null" is
            // rejected too.
            if ((tuboId == null) || tuboId.trim().isEmpty() || "null".equals(tuboId) || !Funcoes.isNumeric(tuboId) || (tuboId.length() != digitosCodigoTubo)) {
                orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
                enviaMensagem(messageId, orrO02);
            } else {
                // Worked example with digit counts 2, 6 and 2: "0112345603" gives filCodigo "01"
                // and a remainder of "12345603".
                filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
                reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());

                // The tube part must be cut from the remainder before reqCodigo is truncated. In
                // the example, recCodigo becomes "03" and then reqCodigo becomes "123456".
                recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
                reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

                // Tabs 0, 1 and 2 are searched in order. aba is reassigned with each lookup, so
                // the column indices below come from the tab where the request was found.
                Object[] req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, 0);
                aba = equipamento.getTab(0);
                if (req == null) {
                    req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, 1);
                    aba = equipamento.getTab(1);
                }
                if (req == null) {
                    req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, 2);
                    aba = equipamento.getTab(2);
                }

                if (req == null) {
                    orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
                    enviaMensagem(messageId, orrO02);
                    return;
                }

                exames = (String) req[aba.getColIndice("Exame")];
                mcoCodigo = (String) req[aba.getColIndice("C\u00F3d. Mat.")];
                intCodigo = (String) req[aba.getColIndice("Interface")];
                pacNome = (String) req[aba.getColIndice("Paciente")];
                pacIdade = (String) req[aba.getColIndice("Ide")];
                pacSexo = (String) req[aba.getColIndice("S")];
                data = TempoUtil.getCurrentDateBr();
                hora = TempoUtil.getCurrentTime();
                pacNasc = getPacienteDataNascimento(filCodigo, reqCodigo);

                //Cria lista com todos os exames da linha da requisicao
                List<ExameMaterial> examesDaRequisicao = new ArrayList<ExameMaterial>();
                String[] examesTemp = exames.split(" ");
                for (String exame : examesTemp) {
                    // mcoCodigo must be numeric. Otherwise the NumberFormatException reaches the
                    // catch below, and no reply is sent.
                    examesDaRequisicao.add(new ExameMaterial(exame, new Integer(mcoCodigo)));
                }

                /*
                 * Envia os exames com situacao 0, 1 ou 3. Para exames
                 * desmembrados, envia todos os filhos se a situacao for
                 * 0 ou 1; caso contrario, apenas os filhos com situacao 3.
                 */
                dataColeta = null;
                int situacao;
                List<ExameMaterial> examesParaEnviar = new ArrayList<ExameMaterial>();
                for (ExameMaterial exame : examesDaRequisicao) {
                    if (dataColeta == null) {
                        dataColeta = BDUtil.getExmColeta(filCodigo, reqCodigo,
                                exame.getNomeExame(), exame.getCodigoMaterial());
                    }

                    situacao = getExameSituacao(Conexao.getStatement(), filCodigo, intCodigo,
                            reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);

                    if (BDUtil.isExameDesmembrado(filCodigo, intCodigo, exame.getString(), mcoCodigo)) {
                        List<ExameMaterial> examesFilhos = Arrays.asList(BDUtil.getExamesFilhos(filCodigo, intCodigo, exame.getString(), mcoCodigo));
                        if ((situacao == 0) || (situacao == 1)) {
                            examesParaEnviar.addAll(examesFilhos);
                        } else {
                            for (ExameMaterial exameFilho : examesFilhos) {
                                int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo,
                                        reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(),
                                        recCodigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
                                if (sitFilho == 3) {
                                    examesParaEnviar.add(exameFilho);
                                }
                            }
                        }
                    } else if ((situacao == 0) || (situacao == 1) || (situacao == 3)) {
                        examesParaEnviar.add(exame);
                    }
                }

                // A set, so exams that map to the same alternative code produce only one test.
                // Blank codes are dropped.
                Set<String> tests = new HashSet<String>();
                for (ExameMaterial exameParaEnviar : examesParaEnviar) {
                    String test = BDUtil.getExmCodigoAlternativo(filCodigo, exameParaEnviar.getNomeExame(), mcoCodigo, intCodigo);
                    if ((test != null) && !test.trim().isEmpty()) {
                        tests.add(test);
                    }
                }

                // When no exam has an alternative code, the order is rejected and the tube is
                // reported as having nothing sent.
                if (tests.isEmpty()) {
                    orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
                    enviaMensagem(messageId, orrO02);
                    fireExcecaoEncontrada(tuboId + " - Nenhum exame enviado.");
                } else {
                    InfoExameRequisicao exame = new InfoExameRequisicao(filCodigo, reqCodigo, mcoCodigo, recCodigo, pacNome, pacIdade, pacSexo, data, hora, exames);
                    // The order is stored under both the tube id and the message id. Only the tube
                    // id entry is removed once the reply has gone out.
                    examesEnviadosPorSid.put(tuboId, exame);
                    examesEnviadosPorMid.put(messageId, exame);

                    pacNome = StringUtil.removerAcentos(pacNome);
                    // The name is truncated only after accents are removed, so the 30-character
                    // limit applies to the converted text.
                    if (!Funcoes.textoVazio(pacNome) && (pacNome.length() > 30)) {
                        pacNome = pacNome.substring(0, 30);
                    }

                    final StringBuilder pacIdentifier = new StringBuilder();
                    pacIdentifier.append(filCodigo).append(reqCodigo).append("^^^^");
                    final Date dataHoraRequisicao = new Date();
                    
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
                    
                    MessageSegmentObx obx = new MessageSegmentObx();
                    obx.setId(1);
                    obx.setValueType(MessageSegmentObx.ValueType.IS);
                    obx.setObservationId("08001^Take^Mode^99MRC");
                    obx.setObservationValue("A");
                    obx.setObserveResultStatus("F");
                    orrO02.addObx(obx);
                    
                    obx = new MessageSegmentObx();
                    obx.setId(2);
                    obx.setValueType(MessageSegmentObx.ValueType.IS);
                    obx.setObservationId("08002^Blood^Mode^99MRC");
                    obx.setObservationValue("W");
                    obx.setObserveResultStatus("F");
                    orrO02.addObx(obx);
                    
                    // One OBX per distinct test code, each with set id 3. Iteration order of the
                    // set is not defined, so the order of tests varies.
                    for (Iterator<String> it = tests.iterator(); it.hasNext();) {
                        String alternativo = it.next();
                        obx = new MessageSegmentObx();
                        obx.setId(3);
                        obx.setValueType(MessageSegmentObx.ValueType.IS);
                        obx.setObservationId("08003^Test^Mode^99MRC");
                        obx.setObservationValue(alternativo);
                        obx.setObserveResultStatus("F");
                        orrO02.addObx(obx);
                    }

                    obx = new MessageSegmentObx();
                    obx.setId(4);
                    obx.setValueType(MessageSegmentObx.ValueType.IS);
                    obx.setObservationId("01002^Ref^Group^99MRC");
                    obx.setObservationValue("Geral");
                    obx.setObserveResultStatus("F");
                    orrO02.addObx(obx);
                    
                    enviaMensagem(messageId, orrO02);
                    // Statuses are changed only after the reply is sent. This reads the map entry,
                    // so it must run before the removal on the next line.
                    alteraSituacaoParaPendentes(examesEnviadosPorSid.get(tuboId));
                    examesEnviadosPorSid.remove(tuboId);
                }
            }
        } catch (Exception ex) {
            // Any failure after the initial validation ends here, is only logged, and no ORR reply
            // is sent for that message.
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
        }
    }
	
	@Override
	public synchronized void dataChanged() {
	    // Synchronized because it consumes the shared port buffer up to the configured end marker,
	    // and calls itself recursively.
	    String message = getPortaCOM().removeInputString(getMsgEnd());
	    // Trailing STX characters are stripped only from a frame that starts with SB (char 11).
	    // The frame is trimmed first, so trailing whitespace does not hide them.
	    if (iniciaComSB(message) && terminaComSTX(message.trim())) {
            message = removerSTX(message.trim());
        }
	    
	    // Trailing line feeds (char 10) are stripped under the same condition as the STX
	    // characters above.
	    if (iniciaComSB(message) && terminaComChar10(message.trim())) {
	        message = removerChar10(message.trim());
        }
	    
	    message = removerSTXNoInicio(message);
	    
	    if (!Funcoes.textoVazio(message) && messageParser.checkMessage(message)) {
	        parse(message);
	        // If more data is already buffered after a successful parse, it is handled at once.
	        // When checkMessage fails, the rest waits for the next data event.
	        if (!getPortaCOM().getInputString().isEmpty()) {
	            dataChanged();
	        }
	    }
	}
	
	// Remove os caracteres STX que antecedem o inicio do bloco (SB)
	private String removerSTXNoInicio(String message) {
	    // Counts STX characters (char 2) appearing before the first SB. That many characters are
	    // then cut from the start. For example, STX STX SB "MSH..." loses its first 2 characters.
	    int contadorSTX = 0;
	    for (int i = 0; i < message.length(); i++) {
	        char c = message.charAt(i);
	        if (c == (char) 11) {
	            break;
	        }
	        if (c == (char) 2) {
	            contadorSTX++;
	        }
	    }
	    
	    return message.substring(contadorSTX, message.length());
	}
	
	private boolean iniciaComSB(String mensagem) {
	    // False for empty text, so charAt(0) is never reached on an empty string.
	    return (!Funcoes.textoVazio(mensagem) && (mensagem.charAt(0) == (char) 11));
	}
	
    private boolean terminaComSTX(String mensagem) {
        if (!Funcoes.textoVazio(mensagem)) {
            char[] array = mensagem.toCharArray();
            return (array[array.length-1] == (char) 2);
        } else {
            return false;
        }
    }
    
    /**
     * Removes every trailing STX, not just one.
     */
    private String removerSTX(String mensagem) {
        String tmp = mensagem;
        while (terminaComSTX(tmp)) {
            tmp = tmp.substring(0, tmp.length() -1);
        }
        
        return tmp;
    }
    
    private boolean terminaComChar10(String mensagem) {
        if (!Funcoes.textoVazio(mensagem)) {
            char[] array = mensagem.toCharArray();
            return (array[array.length-1] == (char) 10);
        } else {
            return false;
        }
    }
    
    private String removerChar10(String mensagem) {
        String tmp = mensagem;
        while (terminaComChar10(tmp)) {
            tmp = tmp.substring(0, tmp.length() -1);
        }
        
        return tmp;
    }
    
    @Override
    public String parse(String text) {
        try {
            Message message = messageParser.textToMessage(text);
            mensagemRecebida(message);
            return null;
        } catch (ParseException e) {
            e.printStackTrace();
            return "Erro ao efetuar o parse da mensagem";
        }
    }
}
