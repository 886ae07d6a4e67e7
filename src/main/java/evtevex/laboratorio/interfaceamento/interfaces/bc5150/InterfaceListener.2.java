package evtevex.laboratorio.interfaceamento.interfaces.bc5150;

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
import evtevex.util.ImagemUtils;
import evtevex.util.StringUtil;
import evtevex.util.TempoUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import org.apache.commons.codec.binary.Base64;

public class InterfaceListener extends InterfaceHl7Listener {

	/**
	 * Decodes the Base64 image, writes it to a temporary PNG, reads it back and re-encodes it. On
	 * success the result holds PNG bytes in Base64. On any failure it reports the error and
	 * returns the input unchanged.
	 */
	private String convertImg(String reqCodigo, String resultado) {
    	try {
	    	Base64 b64 = new Base64();
	    	BufferedImage image = ImageIO.read(new ByteArrayInputStream(b64.decode(resultado)));
			ImageIO.getCacheDirectory();
			
			File img = File.createTempFile("bc5150_"+reqCodigo, ".png");
			ImageIO.write(image, "png", img);
			
			BufferedImage imgNew = ImageIO.read(img);
			resultado = b64.encodeAsString(ImagemUtils.imageToByte(imgNew));
			
			img.delete();
    	}catch(Exception e) {
    		fireExcecaoEncontrada("Arquivo de imagem inválido. Não há suporte para este formato de arquivo: "+reqCodigo);
    	}
    	
    	return resultado;
    }

    /**
     * Returns the first OBX whose observation id matches exactly, or null when none does.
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
			//Recebe o código do tubo
			String tuboId = ormO01.getOrc().getFilterOrderNumber();			
			
			//Valida o código do tubo
			int digitosCodigoTubo = (ParametrosGerais.getDigitosTuboFilial() +
					ParametrosGerais.getDigitosTuboRequisicao() +
					ParametrosGerais.getDigitosTuboTubo());
			if ((tuboId == null) || (tuboId.trim().isEmpty()) ||
					"null".equals(tuboId) ||
					!Funcoes.isNumeric(tuboId) || (tuboId.length() != digitosCodigoTubo)) {
				// Every rejection echoes the message control id of the received ORM.
				orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
				enviaMensagem(messageId, orrO02);
			} else {
				// The length check above keeps these substrings in range. With 2 filial, 6
				// requisição and 2 tubo digits, "0112345601" gives filCodigo "01", reqCodigo
				// "123456" and recCodigo "01".
				String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
				String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
				String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
				reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

				//Tenta buscar em todas as abas
				Object[] req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, 0);
				PanelAbaAbstrata aba = equipamento.getTab(0);
				if (req == null) {
					req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, 1);
					aba = equipamento.getTab(1);
				}
				if (req == null) {
					req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, 2);
					aba = equipamento.getTab(2);
				}

				//Não achou
				if (req == null) {
					orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
					enviaMensagem(messageId, orrO02);
				} else {
					//Achou
					String exames = (String) req[aba.getColIndice("Exame")];
					String mcoCodigo = (String) req[aba.getColIndice("Cód. Mat.")];					
					String intCodigo = (String) req[aba.getColIndice("Interface")];
					String pacNome = (String) req[aba.getColIndice("Paciente")];
					String pacIdade = (String) req[aba.getColIndice("Ide")];
					String pacSexo = (String) req[aba.getColIndice("S")];
					String data = TempoUtil.getCurrentDateBr();
					String hora = TempoUtil.getCurrentTime();
					String pacNasc = getPacienteDataNascimento(filCodigo, reqCodigo);
					
					//Monta a lista de exames da requisição com o material
					List<ExameMaterial> examesDaRequisicao = new ArrayList<>();
					// Exams are separated by spaces and all share one material code. A non-numeric
					// mcoCodigo throws, and the outer catch only logs it, so no ORR is sent.
					for (String exame : exames.split(" ")) {
						examesDaRequisicao.add(new ExameMaterial(exame,
								new Integer(mcoCodigo)));
					}

					//Valida se podem ser realizados
        			Date dataColeta = null;
					List<ExameMaterial> examesParaEnviar = new ArrayList<>();
					//Para cada exame da requisição
					for (ExameMaterial exame : examesDaRequisicao) {
						//Data de coleta
						if (dataColeta == null) {
							dataColeta = BDUtil.getExmColeta(filCodigo, reqCodigo,
									exame.getNomeExame(), exame.getCodigoMaterial());
						}
						//Situação
						int situacao = getExameSituacao(Conexao.getStatement(), filCodigo, intCodigo,
								reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(),
								recCodigo);
						//Se for desmembrado
						if (BDUtil.isExameDesmembrado(filCodigo, intCodigo, exame.getString(), mcoCodigo)) {
							//Lista de exames filhos
							List<ExameMaterial> examesFilhos = Arrays.asList(BDUtil.getExamesFilhos(filCodigo, intCodigo,
									exame.getString(), mcoCodigo));
							//Nas situações 0 e 1, adiciona todos os filhos
							if ((situacao == 0) ||
									(situacao == 1)) {
								examesParaEnviar.addAll(examesFilhos);
							//Nas demais, envia apenas os filhos na situação 3
							} else {
								//Percorre os filhos
								for (ExameMaterial exameFilho : examesFilhos) {
									int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo,
											exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo,
											exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
									if (sitFilho == 3) {
										examesParaEnviar.add(exameFilho);
									}
								}
							}
						//Não é desmembrado: envia nas situações 0, 1 e 3
						} else if ((situacao == 0) ||
								(situacao == 1) ||
								(situacao == 3)) {
							examesParaEnviar.add(exame);
						}
					}
					// A set, so exams that map to the same alternate code are sent once. Its
					// iteration order, and so the order of the Test Mode OBX segments, is not
					// fixed.
					Set<String> tests = new HashSet<>();
					for (ExameMaterial exameParaEnviar : examesParaEnviar) {
						//Código do bc5150
						String test = BDUtil.getExmCodigoAlternativo(filCodigo, exameParaEnviar.getNomeExame(),
								mcoCodigo, intCodigo);
						// Missing or blank alternate codes are skipped. If every code is skipped,
						// the order is rejected below.
						if ((test != null) && (!test.trim().isEmpty())) {
							tests.add(test);
						}
					}
					
					//Se nenhum exame pôde ser enviado
					if (tests.isEmpty()) {
						orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
						enviaMensagem(messageId, orrO02);

						fireExcecaoEncontrada(tuboId+" - Nenhum exame enviado.");						
					} else {
						//Armazena o exame relacionado a requisição
						InfoExameRequisicao exame = new InfoExameRequisicao(filCodigo, reqCodigo, mcoCodigo, recCodigo,
								pacNome, pacIdade, pacSexo, data, hora, exames);

						// The Sid entry only lives until the status update below. The Mid entry
						// stays, keyed by the message control id.
						examesEnviadosPorSid.put(tuboId, exame);
						examesEnviadosPorMid.put(messageId, exame);

						// Accents are removed before the name is cut to 30 characters, so the
						// limit counts the plain characters.
						pacNome = StringUtil.removerAcentos(pacNome);
						if (!Funcoes.textoVazio(pacNome) &&
								pacNome.length() > 30) {
							pacNome = pacNome.substring(0, 30);
						}

						StringBuilder pacIdentifier = new StringBuilder();
						pacIdentifier.append(filCodigo).append(reqCodigo).append("^^^^");

						Date dataHoraRequisicao = new Date();

						orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
						orrO02.getPid().setId(1);
						orrO02.getPid().setPatientName("^"+pacNome);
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

						MessageSegmentObx obx;
						//Take Mode
						obx = new MessageSegmentObx();
						obx.setId(1);
						obx.setValueType(MessageSegmentObx.ValueType.IS);
						obx.setObservationId("08001^Take Mode^99MRC");
						obx.setObservationValue("A");
						obx.setObserveResultStatus("F");
						orrO02.addObx(obx);
						//Blood Mode
						obx = new MessageSegmentObx();
						obx.setId(2);
						obx.setValueType(MessageSegmentObx.ValueType.IS);
						obx.setObservationId("08002^Blood Mode^99MRC");
						obx.setObservationValue("W");
						obx.setObserveResultStatus("F");
						orrO02.addObx(obx);
						//Test Mode
						for (String alternativo : tests) {
							obx = new MessageSegmentObx();
							// Every Test Mode OBX carries set id 3, with one segment per code.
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
                        alteraSituacaoParaPendentes(examesEnviadosPorSid.get(tuboId));
						examesEnviadosPorSid.remove(tuboId);
					}
				}
			}
		} catch(Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.toString()+"\n"+ex.getMessage(), ex.getStackTrace());
		}
	}

	@Override
	public synchronized void dataChanged() {
		// Each check runs on the trimmed text, so trailing whitespace does not hide STX or char
		// 10. Trailing STX is removed first and line feeds second, each only when the message
		// starts with char 11.
		String message = getPortaCOM().removeInputString(this.getMsgEnd());
        if(iniciaComSB(message) && terminaComSTX(message.trim())){
            message = removerSTX(message.trim());
        }

        if(iniciaComSB(message) && terminaComChar10(message.trim())){
            message = removerChar10(message.trim());
        }
		//Remove os STX que vêm antes do início da mensagem
		message = removerSTXNoInicio(message);
		//Valida
		if (!Funcoes.textoVazio(message) && this.messageParser.checkMessage(message)) {
			this.parse(message);
			//Processa o que restou no buffer
			if(getPortaCOM().getInputString().length() > 0){
				// One read can hold more than one message, so the leftover buffer is handled by
				// recursing. This only happens after a message passed checkMessage; otherwise the
				// rest waits for the next event.
				dataChanged();
			}
		}
	}

	private String removerSTXNoInicio(String message) {
		int contadorSTX = 0;
		for (int i = 0; i < message.length(); i++) {
			char c = message.charAt(i);
			if (c == 11) {
				break;
			}
			if (c == 2) {
				contadorSTX++;
			}
		}
		// Drops as many leading characters as there are STX (char 2) ahead of the first char 11.
		// For example, two STX, then char 11, then "MSH" loses its first two characters. With no
		// char 11 in the text, every STX in it is counted.
		return message.substring(contadorSTX, message.length());
	}

	private boolean iniciaComSB(String mensagem) {
        return ((!Funcoes.textoVazio(mensagem) && mensagem.charAt(0) == 11));
    }
    private boolean terminaComSTX(String mensagem) {
        if (!Funcoes.textoVazio(mensagem)) {
            char[] array = mensagem.toCharArray();
            return array[array.length - 1] == 2;
        }
        return false;
    }
    private String removerSTX(String mensagem) {
        String tmp = mensagem;
        while (terminaComSTX(tmp)) {
            tmp = tmp.substring(0, tmp.length() - 1);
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
    private String removerChar10(String mensagem) {
        String tmp = mensagem;
        while (terminaComChar10(tmp)) {
            tmp = tmp.substring(0, tmp.length() - 1);
        }
        return tmp;
    }

	/**
	 * Returns null on success and an error text on ParseException. Other exceptions are not
	 * converted here.
	 */
	@Override
	public String parse(String text) {
		try{
			Message message = messageParser.textToMessage(text);
			mensagemRecebida(message);
			return null;
		} catch(ParseException e){
			e.printStackTrace();
			return "Erro ao efetuar o parse da mensagem";
		}
	}
}
