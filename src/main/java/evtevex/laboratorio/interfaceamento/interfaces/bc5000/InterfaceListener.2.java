package evtevex.laboratorio.interfaceamento.interfaces.bc5000;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.padroes.hl7.InterfaceHl7Listener;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOrmO01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOrrO02;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsa;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import org.apache.commons.codec.binary.Base64;

public class InterfaceListener extends InterfaceHl7Listener {

	/**
	 * Returns the second "^" component, or the whole input when it has no "^".
	 */
	private String tratarDescricao(String p) {

		String[] campo = p.split("\\^");

		return campo != null && campo.length > 1 ? campo[1] : p;
	}

	/**
	 * Re-encodes the Base64 image through a temporary PNG file. On any failure the input string is
	 * returned unchanged and an error is reported.
	 */
	private String convertImg(String reqCodigo, String resultado, String p) {

		try { // converte para bufferedImage, png
			Base64 b64 = new Base64();
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(b64.decode(resultado)));
			ImageIO.getCacheDirectory();
			File img = File.createTempFile("bc5380_" + reqCodigo, ".png");
			ImageIO.write(image, "png", img);
			BufferedImage imgNew = ImageIO.read(img);
			resultado = b64.encodeAsString(ImagemUtils.imageToByte(imgNew));
			img.delete(); // remove temporario
		} catch (Exception e) {
			fireExcecaoEncontrada("Arquivo de imagem inválido. Não há suporte para este formato de arquivo: " + reqCodigo);
		}
		return resultado;
	}

	/**
	 * Returns the first OBX whose observation id matches, or null.
	 */
	private MessageSegmentObx buscaObxPeloObservationID(List<MessageSegmentObx> listObx, String observationID) {

		for (MessageSegmentObx obx : listObx) {
			if (obx.getObservationId().equals(observationID)) {
				return obx;
			}
		}
		return null;
	}

	@Override
	protected void messageOrmO01Recebida(MessageOrmO01 ormO01) {
		String messageId = ormO01.getMsh().getMessageControlId();
		MessageOrrO02 orrO02 = new MessageOrrO02();
		try {			
			String tuboId = ormO01.getOrc().getFilterOrderNumber();
			int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
			if (tuboId == null || tuboId.trim().isEmpty() || tuboId == "null" || !Funcoes.isNumeric(tuboId) || tuboId.length() != digitosCodigoTubo) {
				orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
				enviaMensagem(messageId, orrO02);
			} else {
			
				// Extrai os dados da barra  
				String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial()); // filial
				// Barcode layout is filial + requisicao + tubo, with widths taken from
				// ParametrosGerais. With widths 2, 6 and 2, "0112345603" gives filCodigo "01",
				// reqCodigo "123456" and recCodigo "03".
				String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial()); // requisicao + tubo
				String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao()); // tubo
				reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao()); // requisicao
							
				// Dados da requisição, procurada nas abas 0, 1 e 2
				Object[] req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, 0);
				// aba must be the tab that returned req, because the column indices read below
				// come from that tab's layout. Tabs are searched in order 0, 1, 2.
				PanelAbaAbstrata aba = equipamento.getTab(0);
				
				if (req==null) { 
					req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, 1);
					aba = equipamento.getTab(1);
				}
				
				if (req==null) { 
					req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, 2);
					aba = equipamento.getTab(2);
				}
				
				if (req==null) {
					orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
					enviaMensagem(messageId, orrO02);
					return;
				} 
				
				String exames = (String)req[aba.getColIndice("Exame")];
				String mcoCodigo = (String)req[aba.getColIndice("Cód. Mat.")];
				String intCodigo = (String)req[aba.getColIndice("Interface")];
				String pacNome = (String)req[aba.getColIndice("Paciente")];
				String pacIdade = (String)req[aba.getColIndice("Ide")];
				String pacSexo = (String)req[aba.getColIndice("S")];
				String data = TempoUtil.getCurrentDateBr();
				String hora = TempoUtil.getCurrentTime();
				String pacNasc = getPacienteDataNascimento(filCodigo, reqCodigo);
			
				// captura a lista de exames da requisição
				List<ExameMaterial> examesDaRequisicao = new ArrayList<ExameMaterial>();
				for (String ex : exames.split(" ")) {
					examesDaRequisicao.add(new ExameMaterial(ex, new Integer(mcoCodigo))); 
				}
					
				// para cada exame da lista, verificar a situação
				Date dataColeta = null;
				List<ExameMaterial> examesParaEnviar = new ArrayList<ExameMaterial>();
				for (ExameMaterial exame : examesDaRequisicao) {
					if (dataColeta == null) {
						dataColeta = BDUtil.getExmColeta(filCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial());
					}
					// seleção DESM x NORMAL
					int situacao = getExameSituacao(Conexao.getStatement(), filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
					// For split exams: while the parent is in situation 0 or 1, all children are
					// sent; otherwise only children in situation 3 are sent. Plain exams are sent
					// in situations 0, 1 or 3.
					if (BDUtil.isExameDesmembrado(filCodigo, intCodigo, exame.getString(), mcoCodigo)){
						List<ExameMaterial> examesFilhos = Arrays.asList(BDUtil.getExamesFilhos(filCodigo, intCodigo, exame.getString(), mcoCodigo)); 
						// verificar situacao
						if (situacao == 0 || situacao == 1) { // PED ou PRE
							examesParaEnviar.addAll(examesFilhos);
						} else {
							for (ExameMaterial exameFilho : examesFilhos) {
								int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
								if (sitFilho == 3) {
									examesParaEnviar.add(exameFilho);
								}
							}
						}
					} else {
						if (situacao == 0 || situacao == 1 || situacao == 3) {
							examesParaEnviar.add(exame);
						} else {
							continue;
						}
					}
				}
				
				// Captura os códigos alternativos dos exames da lista
				Set<String> tests = new HashSet<String>();
				for (ExameMaterial exame : examesParaEnviar) {
					String test = BDUtil.getExmCodigoAlternativo(filCodigo, exame.getNomeExame(), mcoCodigo, intCodigo);
					if (test != null && !test.trim().isEmpty())
						tests.add(test);
				}
				
				// Se não houver nenhum exame a ser enviado
				// envia NAK, erro e retorna
				if (tests.isEmpty()) {
					orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
					enviaMensagem(messageId, orrO02);
					fireExcecaoEncontrada(tuboId + " - Nenhum exame enviado.");
					return;
				}
				
				// Built before the name is trimmed, so the stored record keeps the full patient
				// name. The Sid entry is removed once the situations are updated. The Mid entry
				// stays after this method.
				InfoExameRequisicao exame = new InfoExameRequisicao(filCodigo, reqCodigo, mcoCodigo, recCodigo, pacNome, pacIdade, pacSexo, data, hora, exames);
				examesEnviadosPorSid.put(tuboId, exame); 
				examesEnviadosPorMid.put(messageId, exame);
				
				// Accents are removed and the name is cut to 30 characters only for the outgoing
				// PID.
				pacNome = StringUtil.removerAcentos(pacNome);
				if (!Funcoes.textoVazio(pacNome) && pacNome.length() > 30) {
					pacNome = pacNome.substring(0, 30);
				}	
				
				StringBuilder pacIdentifier = new StringBuilder();
				pacIdentifier.append(filCodigo).append(reqCodigo).append("^^^^");
		
				Date dataHoraRequisicao = new Date();
				
				MessageSegmentObx obx;
				
				orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
		
				orrO02.getPid().setId(1);
				// The leading "^" places the name in the second component of the HL7 name field.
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
		
				obx = new MessageSegmentObx();
				obx.setId(1);
				obx.setValueType(MessageSegmentObx.ValueType.IS);
				obx.setObservationId("08001^Take Mode^99MRC");
				obx.setObservationValue("A");
				obx.setObserveResultStatus("F");
				orrO02.addObx(obx);
		
				obx = new MessageSegmentObx();
				obx.setId(2);
				obx.setValueType(MessageSegmentObx.ValueType.IS);
				obx.setObservationId("08002^Blood Mode^99MRC");
				obx.setObservationValue("W");
				obx.setObserveResultStatus("F");
				orrO02.addObx(obx);
		
				for (Iterator<String> it = tests.iterator(); it.hasNext();) {
					String alternativo = (String) it.next();
					obx = new MessageSegmentObx();
					// Every Test Mode OBX carries id 3, one per alternative code.
					obx.setId(3);
					obx.setValueType(MessageSegmentObx.ValueType.IS);
					obx.setObservationId("08003^Test Mode^99MRC");
					obx.setObservationValue(alternativo);
					obx.setObserveResultStatus("F");
					orrO02.addObx(obx);
				}
		
				obx = new MessageSegmentObx();
				obx.setId(4);
				obx.setValueType(MessageSegmentObx.ValueType.IS);
				obx.setObservationId("01002^Ref Group^99MRC");
				obx.setObservationValue("Geral");
				obx.setObserveResultStatus("F");
				orrO02.addObx(obx);
				
				enviaMensagem(messageId, orrO02);
				
				// Altera a situação dos exames para pendentes
				alteraSituacaoParaPendentes(examesEnviadosPorSid.get(tuboId));
				
				// Remove da lista de exames aguardando envio
				examesEnviadosPorSid.remove(tuboId);
			}
		} catch (Exception ex) {
			// Any failure, including a material code that is not numeric, is only logged. When it
			// happens before a send, no reply goes out for this message.
			ErrorLogger.mostraMensagem(null, ex.toString()+"\n"+ex.getMessage(), ex.getStackTrace() );
		}
	}

	@Override
	public synchronized void dataChanged() {
		String message = getPortaCOM().removeInputString(getMsgEnd());

		if (iniciaComSB(message) && terminaComSTX(message.trim())) {		
			message = removerSTX(message.trim());			
		}
		if (iniciaComSB(message) && terminaComChar10(message.trim())) {		
			message = removerChar10(message.trim());			
		}
		message = removerSTXNoInicio(message);
		if (!Funcoes.textoVazio(message) && messageParser.checkMessage(message)) {
			
			parse(message);
			
			// Caso tenha mais mensagens datachanged é disparada novamente
			if (getPortaCOM().getInputString().length() > 0) {
				dataChanged();
			}
		}
	}

	/**
	 * Counts every STX (char 2) before the first char 11, or in the whole message if there is
	 * none, then drops that many leading characters. It only removes STX when they form one
	 * leading run; STX that follow other characters still shift the cut by one each.
	 */
	private String removerSTXNoInicio(String message) {

		int contadorSTX = 0;
		for (int i = 0; i < message.length(); i++) {
			char c = message.charAt(i);
			if (c == (char)11) {
				break;
			}
			if (c == (char) 2) {
				contadorSTX++;
			}
		}
		return message.substring(contadorSTX, message.length());
	}

	private boolean iniciaComSB(String mensagem) {
		return !Funcoes.textoVazio(mensagem) && mensagem.charAt(0) == (char)11;
	}

	private boolean terminaComSTX(String mensagem) {
		if (!Funcoes.textoVazio(mensagem)) {
			char[] array = mensagem.toCharArray();
			return array[array.length - 1] == 2;
		}
		return false;
	}
	
	/**
	 * Strips every trailing STX, not just one.
	 */
	private String removerSTX(String mensagem) {
		
		String tmp = mensagem;
		
		while(terminaComSTX(tmp)) {		
			tmp = tmp.substring(0, tmp.length()-1);
		}
		
		return tmp;
	}
	
	private boolean terminaComChar10(String mensagem) {
		if (!Funcoes.textoVazio(mensagem)) {
			char[] array = mensagem.toCharArray();
			return array[array.length - 1] == 10;
		}
		return false;
	}
	
	/**
	 * Strips every trailing line feed.
	 */
	private String removerChar10(String mensagem) {
		
		String tmp = mensagem;
		
		while(terminaComChar10(tmp)) {		
			tmp = tmp.substring(0, tmp.length()-1);
		}
		
		return tmp;
	}
}
