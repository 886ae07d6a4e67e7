/*
 * Translates HL7 messages exchanged with a hematology analyzer over a serial port into laboratory
 * database updates and replies. parse turns raw text into a Message, and mensagemRecebida
 * dispatches it by type. ORU_R01 results are mapped through the parametros table into database
 * fields and answered with an ACK. ORM_O01 and ORR_O02 queries split the tube number into branch,
 * requisition and tube codes, find the requisition row in the not-sent, pending and ready tabs,
 * and answer with an order that lists the alternative test codes to run. Every outgoing message
 * passes through enviaMensagem, which fills the MSH header.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vidacount860al;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.EncodingCharacters;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.ErrorCondition;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.Message;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageAckQ03;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOrmO01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOruR01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsa.AckCode;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx.AbnormalFlag;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx.ValueType;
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

import org.apache.commons.codec.binary.Base64;

/**
 * Listener de interface do equipamento Vidacount 860 AL.
 * 
 */
public class InterfaceListener extends evtevex.laboratorio.interfaceamento.interfaces.h560.InterfaceListener {

	/**
	 * Relação de parâmetros enviados pelo equipamento<br>
	 * Chave: Código do parâmetro (OBX);<br>
	 * Valor: Código do campo do banco correspondente.
	 * 
	 */
	private HashMap<String, String> parametros = new HashMap<String, String>();

	/**
	 * Prefix that marks an OBX value as a Base64 image. A value that starts with it (compared
	 * case-insensitively) and is longer than it is decoded by convertImg instead of being treated
	 * as a number.
	 */
	private static final String IMAGE_BMP_BASE64 = "^Image^BMP^Base64^";

	/**
	 * Situation codes compared against the results of getExameSituacao and getDesmSituacao. Only
	 * SIT_NAO_ENVIADO, SIT_PENDENTE and SIT_REPETINDO are read here, and they decide which tests
	 * are sent to the device.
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
	 * Construtor. Inicializa a relação de parâmetros.
	 * 
	 */
	public InterfaceListener() {

		// Hemograma
		parametros.put("WBC", "leucocitos");
		// Each key must equal an OBX observation ID exactly, because buscaObxPeloObservationID
		// matches with equals. A key that has no OBX in a given result message is skipped, so
		// partial results only fill the fields that are present.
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
		parametros.put("RBC", "hemacias");
		parametros.put("HGB", "hgb");
		parametros.put("MCHC", "mchc");
		parametros.put("MCH", "hcm");
		parametros.put("MCV", "vcm");
		parametros.put("RDWCV", "rdw_cv");
		parametros.put("RDWSD", "rdw_sd");
		parametros.put("HCT", "hct");
		parametros.put("PLT", "plaquetas");
		parametros.put("MPV", "vpm");
		parametros.put("PDW", "pdw");
		parametros.put("PCT", "pct");
		parametros.put("PLCR", "plaquetas_lcr");
		parametros.put("PLCC", "plaquetas_lcc");
		parametros.put("LIC%", "bastonados_percentual");
		parametros.put("LIC#", "bastonados_contagem");
		// The three histogram entries normally carry Base64 image values, which go through
		// convertImg rather than the decimal comma replacement.
		parametros.put("WBC Histogram", "vc510_histograma_wbc");
		parametros.put("RBC Histogram", "vc510_histograma_rbc");
		parametros.put("PLT Histogram", "vc510_histograma_plt");
	}

	/**
	 * Recepção de mensagens do equipamento e despache para o método
	 * correspondente ao tipo da mensagem.
	 * 
	 */
	@Override
	protected void mensagemRecebida(Message message) {
		// Any other message type only raises an exception event, and no reply is written to the
		// port.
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

	/**
	 * Gerenciamento de mensagem do tipo ORU_R01. Atualiza os resultados dos
	 * exames da requisição e responde ao equipamento com um ACK.
	 * 
	 */
	@Override
	protected void messageOruR01Recebida(MessageOruR01 oruR01) {
		// The ACK starts as accepted and is sent at the end in every path. The catch block
		// downgrades it to rejected. A tube ID that fails validation still gets the accepted ACK,
		// with no database change.
		MessageAckR01 ackR01 = new MessageAckR01();
		ackR01.getMsh().setApplicationAckType(oruR01.getMsh().getApplicationAckType());
		ackR01.getMsa().setAckCode(AckCode.ACCEPTED);
		ackR01.getMsa().setTextMessage("Mensagem aceita");
		ackR01.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);

		// Both statements are handed to atualizarDadosExame for every exam and are closed together
		// in the finally block.
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		try {
			int digitosCodigoTubo = getQtdeDigitosTubo();
			String tuboId = oruR01.getPid().getPatientID();
			// The patient ID is used as the tube number and must be all digits with exactly the
			// configured total length. Otherwise the whole update block is skipped.
			if ((tuboId != null) && (tuboId.length() == digitosCodigoTubo) && Funcoes.isNumeric(tuboId)) {
				// Example with 2 branch, 8 requisition and 2 tube digits: "011234567803" gives
				// filCodigo "01", then the rest "1234567803" gives recCodigo "03" and reqCodigo
				// "12345678".
				String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
				String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
				String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
				reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
				// A fixed alternative code is used both to find the interface and to locate the
				// requisition exam.
				String emiAlternativo = "CBC+DIFF";
				String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);

				if (Funcoes.textoVazio(intCodigo)) {
					fireExcecaoEncontrada("Não foi possível encontrar a interface para a requisição: "
							+ filCodigo + " " + reqCodigo + " " + recCodigo + " " + emiAlternativo);
					// The accepted ACK is sent before returning, so the device gets a reply for
					// this result.
					enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
					// Returning here skips the send at the end of the method, so the ACK is
					// written exactly once.
					return;
				}

				// The exam found here only decides whether to continue. The updates are applied to
				// every exam returned by getReqExamesMultGuia.
				ExameMaterial exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, emiAlternativo);
				if (exame != null) {
					Map<String, Object> dados = new HashMap<>();
					List<String> flags = new ArrayList<>();
					// HashMap iteration order is unspecified, so the order of entries in flags
					// follows it rather than the OBX order of the message.
					for (String p : parametros.keySet()) {
						evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx obx = buscaObxPeloObservationID(oruR01.getObxList(), p);
						if (Funcoes.objectIsNull(obx)) {
							continue;
						}
						// Collects a text such as "<description> - <flag>" for each result whose
						// abnormal flag is present and not NORMAL. tratarDescricao returns the key
						// unchanged when it has no caret.
						if ((obx.getAbnormalFlag() != null) && (!obx.getAbnormalFlag().equals(AbnormalFlag.NORMAL))) {
							flags.add(tratarDescricao(p) + " - " + obx.getAbnormalFlag().toString());
						}
						String campo = parametros.get(p);
						String resultado = obx.getObservationValue();

						// An image value is stripped of the prefix and re-encoded by convertImg.
						// Any other value only has its decimal point swapped for a comma, for
						// example "11.43" becomes "11,43".
						if ((resultado.length() > IMAGE_BMP_BASE64.length()) && (resultado.substring(0, IMAGE_BMP_BASE64.length()).equalsIgnoreCase(IMAGE_BMP_BASE64))) {
							resultado = resultado.substring(IMAGE_BMP_BASE64.length());
							resultado = convertImg(reqCodigo, resultado, p);
						} else {
							resultado = resultado.replace('.', ',');
						}
						dados.put(campo, resultado);
					}

					// All exams of the requisition receive the same field map and flags.
					// arquivaSQL is called once after the loop. An exception before that point
					// leads to anulaSQL in the catch block instead.
					List<BDExame> exames = BDUtil.getReqExamesMultGuia(filCodigo, intCodigo, reqCodigo, recCodigo);
					for (BDExame exa : exames) {
						atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exa.getExame(), exa.getMaterial(),
								intCodigo, dados, flags);
					}

					Conexao.arquivaSQL();

					fireAtualizarTabela();
				} else {
					// The accepted ACK is still sent in this case. The problem is only reported as
					// an exception event.
					fireExcecaoEncontrada("Nenhum exame foi encontrado para a requisição: "
							+ filCodigo + " " + reqCodigo + " " + recCodigo + " " + emiAlternativo);
				}
			}
		} catch (Exception e) {
			// A failure inside anulaSQL is swallowed so that the rejected ACK can still be built
			// and sent.
			try {
				Conexao.anulaSQL();
			} catch (Exception e1) {
			}
			ackR01.getMsa().setAckCode(AckCode.REJECTED);
			ackR01.getMsa().setTextMessage("Erro ao receber a mensagem");
			ackR01.getMsa().setErrorCondition(ErrorCondition.APPLICATION_INTERNAL_ERROR);
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
		} finally {
			Conexao.fecharStatement(st, st2);
		}

		enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
	}

	/**
	 * Gerenciamento de mensagens do tipo ORM_O01. Verifica a lista de procedimentos
	 * para o número da amostra recebida e cria a resposta correspondente.
	 * 
	 */
	@Override
	protected void messageOrmO01Recebida(MessageOrmO01 ormO01) {
		// The incoming control ID is reused as the ID of the reply, so the device can pair the
		// ORR_O02 with its query.
		String messageId = ormO01.getMsh().getMessageControlId();
		MessageOrrO02 orrO02 = new MessageOrrO02();

		try {
			String tuboId = ormO01.getOrc().getFilterOrderNumber();
			int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial()
					+ ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();

			// If the tube number is missing, blank, non-numeric or of the wrong length, the reply
			// is a rejected ORR_O02 with only the acknowledgement set.
			if ((tuboId == null) || (tuboId.trim().isEmpty()) || (tuboId == "null") || !Funcoes.isNumeric(tuboId) || (tuboId.length() != digitosCodigoTubo)) {
				orrO02.getMsa().setAckCode(AckCode.REJECTED);
				enviaMensagem(messageId, orrO02);
				return;
			}

			String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
			String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
			String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
			reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

			// The tabs are searched in a fixed order: not sent, then pending, then ready. aba is
			// updated together with req so that the column indices below come from the same tab
			// where the row was found.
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
				orrO02.getMsa().setAckCode(AckCode.REJECTED);
				enviaMensagem(messageId, orrO02);
				return;
			}

			// Cells are read by column header name and cast to String. A header that is missing
			// from the tab or a non-String cell throws, which ends in the catch block without any
			// reply.
			String exames = (String) req[aba.getColIndice("Exame")];
			String mcoCodigo = (String) req[aba.getColIndice("Cód. Mat.")];
			String intCodigo = (String) req[aba.getColIndice("Interface")];
			String pacNome = (String) req[aba.getColIndice("Paciente")];
			String pacIdade = (String) req[aba.getColIndice("Ide")];
			String pacSexo = (String) req[aba.getColIndice("S")];

			String data = TempoUtil.getCurrentDateBr();
			String hora = TempoUtil.getCurrentTime();

			// Moves the last word of the name to the front. For example "A B C" becomes "C A B".
			// Single-word names are left unchanged.
			String pacNasc = getPacienteDataNascimento(filCodigo, reqCodigo);
			pacNome = pacNome.trim();
			if (pacNome.split(" ").length > 1) {
				String aux = pacNome;
				pacNome = aux.substring(aux.lastIndexOf(" ") + 1, aux.length()).concat(" ").concat(aux.substring(0, aux.lastIndexOf(" ")));
			}

			List<ExameMaterial> examesDaRequisicao = new ArrayList<>();
			// The exam column is split on spaces, and each exam is paired with the material code
			// parsed as an Integer. A non-numeric material code throws and no reply is sent.
			for (String exame : exames.split(" ", 0)) {
				examesDaRequisicao.add(new ExameMaterial(exame, new Integer(mcoCodigo)));
			}

			Date dataColeta = null;
			List<ExameMaterial> examesParaEnviar = new ArrayList<>();
			for (ExameMaterial exame : examesDaRequisicao) {
				if (dataColeta == null) {
					dataColeta = BDUtil.getExmColeta(filCodigo, reqCodigo, exame.getNomeExame(),
							exame.getCodigoMaterial());
				}

				// Identifica a situação do exame para o envio
				Statement stSituacao = Conexao.getStatement();
				// The statement is closed in finally even when getExameSituacao throws.
				int situacao;
				try {
					situacao = getExameSituacao(stSituacao, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(),exame.getCodigoMaterial(), recCodigo);
				} finally {
					Conexao.fecharStatement(stSituacao);
				}
				// A split exam contributes all of its children when the parent is not sent or
				// pending. Otherwise it contributes only the children whose own situation is
				// SIT_REPETINDO. A non-split exam is sent when it is not sent, pending or
				// repeating.
				if (BDUtil.isExameDesmembrado(filCodigo, intCodigo, exame.getString(), mcoCodigo)) {
					List<ExameMaterial> examesFilhos = Arrays
							.asList(BDUtil.getExamesFilhos(filCodigo, intCodigo, exame.getString(), mcoCodigo));
					if ((situacao == SIT_NAO_ENVIADO) || (situacao == SIT_PENDENTE)) {
						examesParaEnviar.addAll(examesFilhos);
					} else {
						for (ExameMaterial exameFilho : examesFilhos) {
							int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo,
									exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo,
									exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
							if (sitFilho == SIT_REPETINDO) {
								examesParaEnviar.add(exameFilho);
							}
						}
					}
				} else if ((situacao == SIT_NAO_ENVIADO) || (situacao == SIT_PENDENTE)
						|| (situacao == SIT_REPETINDO)) {
					examesParaEnviar.add(exame);
				}
			}

			// The HashSet removes duplicate alternative codes and skips null or blank ones. For
			// example, two children that share one code yield a single test OBX.
			Set<String> tests = new HashSet<>();
			for (ExameMaterial exameParaEnviar : examesParaEnviar) {
				String test = BDUtil.getExmCodigoAlternativo(filCodigo, exameParaEnviar.getNomeExame(), mcoCodigo,
						intCodigo);
				if ((test != null) && (!test.trim().isEmpty())) {
					tests.add(test);
				}
			}

			// When no test code remains, the query is rejected and the tube is reported as having
			// no exam sent.
			if (tests.isEmpty()) {
				orrO02.getMsa().setAckCode(AckCode.REJECTED);
				enviaMensagem(messageId, orrO02);
				fireExcecaoEncontrada(tuboId + " - Nenhum exame enviado.");
			} else {
				// The request is recorded under both the tube number and the message ID. After
				// sending, the tube entry is used to mark the exams as pending and is then
				// removed, while the message ID entry is kept.
				InfoExameRequisicao exame = new InfoExameRequisicao(filCodigo, reqCodigo, mcoCodigo, recCodigo, pacNome, pacIdade, pacSexo, data, hora, exames);
				examesEnviadosPorSid.put(tuboId, exame);
				examesEnviadosPorMid.put(messageId, exame);

				// Accents are removed and the reordered name is cut to its first 30 characters.
				pacNome = StringUtil.removerAcentos(pacNome);
				if ( (!Funcoes.textoVazio(pacNome)) && (pacNome.length() > 30)) {
					pacNome = pacNome.substring(0, 30);
				}
				StringBuilder pacIdentifier = new StringBuilder ();
				// Example: branch "01" and requisition "12345678" give the identifier
				// "0112345678^^^^".
				pacIdentifier.append(filCodigo).append(reqCodigo).append("^^^^");

				Date dataHoraRequisicao = new Date();

				orrO02.getMsa().setAckCode(AckCode.ACCEPTED);

				orrO02.getPid().setId(1);
				// The leading caret places the name in the second component of the patient name
				// field.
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

				// Inclui o campo de modo de carregamento
				MessageSegmentObx obx = new MessageSegmentObx();
				// The reply always carries fixed OBX segments for loading mode (set ID 1), blood
				// mode (2) and reference group (4), with the test OBX segments between them.
				obx.setId(1);
				obx.setValueType(ValueType.IS);
				obx.setObservationId("02001^Loading Mode^99MRC");
				obx.setObservationValue("A");
				obx.setObserveResultStatus("F");
				orrO02.addObx(obx);

				// Inclui o campo de modo de sangue
				obx = new MessageSegmentObx();
				obx.setId(2);
				obx.setValueType(ValueType.IS);
				obx.setObservationId("02002^Blood Mode^99MRC");
				obx.setObservationValue("W");
				obx.setObserveResultStatus("F");
				orrO02.addObx(obx);

				// Uma série de campos OBX devem ser incluídas para informar
				// cada exame que deve ser efetuado
				for (Iterator<String> it = tests.iterator(); it.hasNext();) {
					String alternativo = it.next();
					obx = new MessageSegmentObx();
					// Every test OBX uses set ID 3, so a reply with several tests repeats that ID
					// once per code.
					obx.setId(3);
					obx.setValueType(ValueType.IS);
					obx.setObservationId("02003^Test Mode^99MRC");
					obx.setObservationValue(alternativo);
					obx.setObserveResultStatus("F");
					orrO02.addObx(obx);
				}

				// Inclui o campo do grupo de referência
				obx = new MessageSegmentObx();
				obx.setId(4);
				obx.setValueType(ValueType.IS);
				obx.setObservationId("03001^Ref Group^99MRC");
				obx.setObservationValue("General");
				obx.setObserveResultStatus("F");
				orrO02.addObx(obx);

				// The reply is written before the exam situations change, using the entry that was
				// stored under the tube number just above.
				enviaMensagem(messageId, orrO02);
				alteraSituacaoParaPendentes(examesEnviadosPorSid.get(tuboId));
				examesEnviadosPorSid.remove(tuboId);
			}

		} catch (Exception ex) {
			// Any exception is only logged, and the device receives no reply for this query.
			ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
		}
	}

	/**
	 * Gerenciamento de mensagens do tipo ORR_O02. Verifica a lista de procedimentos
	 * para o número da amostra recebida e devolve a mensagem preenchida.
	 * 
	 */
	private void messageOrro02Recebida(MessageOrrO02 orro02) {
		// Follows the same path as messageOrmO01Recebida but fills in and sends back the received
		// message itself. The tube number comes from the OBR placer order number, the patient name
		// is not reordered, and the situation test uses isSituacaoValida.
		String messageId = orro02.getMsh().getMessageControlId();

		try {
			String idTubo = orro02.getObr().getPlacerOrderNumber();
			int digitosCodigoTubo = getQtdeDigitosTubo();

			// textoVazio covers the missing or blank cases before the numeric and length checks.
			if (Funcoes.textoVazio(idTubo) || (!Funcoes.isNumeric(idTubo)) || (idTubo.length() != digitosCodigoTubo)) {
				orro02.getMsa().setAckCode(AckCode.REJECTED);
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
				orro02.getMsa().setAckCode(AckCode.REJECTED);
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

			List<ExameMaterial> examesDaRequisicao = new ArrayList<>();
			for (String exame : exames.split(" ", 0)) {
				examesDaRequisicao.add(new ExameMaterial(exame, new Integer(mcoCodigo)));
			}

			Date dataColeta = null;
			List<ExameMaterial> examesParaEnviar = new ArrayList<>();
			for (ExameMaterial exame : examesDaRequisicao) {
				// The collection date is fetched for each exam, so after the loop it holds the
				// value for the last exam.
				dataColeta = BDUtil.getExmColeta(filCodigo, reqCodigo, exame.getNomeExame(),	exame.getCodigoMaterial());

				// Identifica a situação do exame para o envio
				Statement stSituacao = Conexao.getStatement();
				int situacao;
				try {
					situacao = getExameSituacao(stSituacao, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(),exame.getCodigoMaterial(), recCodigo);
				} finally {
					Conexao.fecharStatement(stSituacao);
				}
				if (BDUtil.isExameDesmembrado(filCodigo, intCodigo, exame.getString(), mcoCodigo)) {
					List<ExameMaterial> examesFilhos = Arrays
							.asList(BDUtil.getExamesFilhos(filCodigo, intCodigo, exame.getString(), mcoCodigo));
					if ((situacao == SIT_NAO_ENVIADO) || (situacao == SIT_PENDENTE)) {
						examesParaEnviar.addAll(examesFilhos);
					} else {
						for (ExameMaterial exameFilho : examesFilhos) {
							int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo,
									exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo,
									exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
							if (sitFilho == SIT_REPETINDO) {
								examesParaEnviar.add(exameFilho);
							}
						}
					}
				} else if (isSituacaoValida(situacao)) {
					examesParaEnviar.add(exame);
				}
			}

			Set<String> tests = new HashSet<>();
			for (ExameMaterial exameParaEnviar : examesParaEnviar) {
				String test = BDUtil.getExmCodigoAlternativo(filCodigo, exameParaEnviar.getNomeExame(), mcoCodigo,
						intCodigo);
				if ((test != null) && (!test.trim().isEmpty())) {
					tests.add(test);
				}
			}

			if (tests.isEmpty()) {
				orro02.getMsa().setAckCode(AckCode.REJECTED);
				enviaMensagem(messageId, orro02);
				fireExcecaoEncontrada(idTubo + " - Nenhum exame enviado.");
			} else {

				InfoExameRequisicao exame = new InfoExameRequisicao(filCodigo, reqCodigo, mcoCodigo, recCodigo, pacNome, pacIdade, pacSexo, data, hora, exames);
				examesEnviadosPorSid.put(idTubo, exame);
				examesEnviadosPorMid.put(messageId, exame);

				pacNome = StringUtil.removerAcentos(pacNome);
				if ( (!Funcoes.textoVazio(pacNome)) && (pacNome.length() > 30)) {
					pacNome = pacNome.substring(0, 30);
				}
				StringBuilder pacIdentifier = new StringBuilder ();
				pacIdentifier.append(filCodigo).append(reqCodigo).append("^^^^");

				Date dataHoraRequisicao = new Date();

				orro02.getMsa().setAckCode(AckCode.ACCEPTED);

				orro02.getPid().setId(1);
				orro02.getPid().setPatientName("^" + pacNome);
				orro02.getPid().setSex(pacSexo);
				orro02.getPid().setDataOfBirth(pacNasc);
				orro02.getPid().setPatientIdentifierList(pacIdentifier.toString());

				orro02.getOrc().setOrderControl("AF");
				// The ORC order number is copied from the placer order number already present in
				// the received OBR.
				orro02.getOrc().setPlaceOrderNumber(orro02.getObr().getPlacerOrderNumber());

				orro02.getObr().setPlacerOrderNumber(orro02.getObr().getPlacerOrderNumber());
				orro02.getObr().setRequestDateTime(dataHoraRequisicao);
				orro02.getObr().setCollectorIdentifier("MA");
				orro02.getObr().setSpecimenReceiveDateTime(dataHoraRequisicao);
				orro02.getObr().setDiagnosticServSect("HM");

				// Inclui o campo de modo de carregamento
				MessageSegmentObx obx = new MessageSegmentObx();
				obx.setId(1);
				obx.setValueType(ValueType.IS);
				obx.setObservationId("02001^Loading Mode^99MRC");
				obx.setObservationValue("A");
				obx.setObserveResultStatus("F");
				orro02.addObx(obx);

				// Inclui o campo de modo de sangue
				obx = new MessageSegmentObx();
				obx.setId(2);
				obx.setValueType(ValueType.IS);
				obx.setObservationId("02002^Blood Mode^99MRC");
				obx.setObservationValue("W");
				obx.setObserveResultStatus("F");
				orro02.addObx(obx);

				// Uma série de campos OBX devem ser incluídas para informar
				// cada exame que deve ser efetuado
				for (Iterator<String> it = tests.iterator(); it.hasNext();) {
					String alternativo = it.next();
					obx = new MessageSegmentObx();
					obx.setId(3);
					obx.setValueType(ValueType.IS);
					obx.setObservationId("02003^Test Mode^99MRC");
					obx.setObservationValue(alternativo);
					obx.setObserveResultStatus("F");
					orro02.addObx(obx);
				}

				// Inclui o campo do grupo de referência
				obx = new MessageSegmentObx();
				obx.setId(4);
				obx.setValueType(ValueType.IS);
				obx.setObservationId("03001^Ref Group^99MRC");
				// The reference group value here is "Geral", while the ORM_O01 reply sends
				// "General".
				obx.setObservationValue("Geral");
				obx.setObserveResultStatus("F");
				orro02.addObx(obx);

				enviaMensagem(messageId, orro02);
				alteraSituacaoParaPendentes(examesEnviadosPorSid.get(idTubo));
				examesEnviadosPorSid.remove(idTubo);
			}

		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
		}
	}

	/**
	 * True for the same three situations checked inline in messageOrmO01Recebida: not sent,
	 * pending and repeating.
	 */
	private boolean isSituacaoValida(int situacao) {
		return (situacao == SIT_NAO_ENVIADO) || (situacao == SIT_PENDENTE) || (situacao == SIT_REPETINDO);
	}

	/**
	 * Total tube length, for example 2 branch + 8 requisition + 2 tube digits = 12.
	 */
	private int getQtdeDigitosTubo() {
		return ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()
				+ ParametrosGerais.getDigitosTuboTubo();
	}

	@Override
	protected void enviaMensagem(String id, Message mensagem) {
		// Every outgoing message gets the same MSH values: encoding characters ^ ~ \ &, processing
		// ID P, version 2.3.1 and character set UNICODE. Only IOException is caught here, and
		// other exceptions reach the caller.
		try {
			mensagem.getMsh().setEncodingCharacters(new EncodingCharacters('^', '~', '\\', '&'));
			mensagem.getMsh().setSendingApplication("Rayto");
			mensagem.getMsh().setSendingFacility("RT-7600");
			mensagem.getMsh().setDateTime(new Date());
			mensagem.getMsh().setProcessingId("P");
			mensagem.getMsh().setVersionId("2.3.1");
			mensagem.getMsh().setCharacterSet("UNICODE");

			mensagem.setId(id);

			// The last sent message and the attempt counter are updated before the write, so they
			// already refer to this message even when the write fails.
			ultimaMensagemEnviada = mensagem;
			tentativasEnvio++;
			getPortaCOM().write(messageParser.messageToText(mensagem, fieldSeparator));
		} catch (IOException e) {
			ErrorLogger.mostraMensagem(null, "Falha na comunicação com o equipamento.", e.getStackTrace());
		}
	}

	/**
	 * Decodes the Base64 text and reads it with ImageIO. If no image can be read, an empty string
	 * is stored. Otherwise the image is written to a temporary BMP file, read back, and converted
	 * to bytes through ImagemUtils. The result is Base64 encoded and the temporary file is then
	 * deleted.
	 */
	private String convertImg(String reqCodigo, String resultado, String p) throws IOException {
		Base64 b64 = new Base64();
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(b64.decode(resultado)));
		if(!Funcoes.objectIsNull(image)) { 
			ImageIO.getCacheDirectory();
			File img = File.createTempFile("rayto_".concat(reqCodigo), ".bmp");
			ImageIO.write(image, "bmp", img);
			BufferedImage imgNew = ImageIO.read(img);
			resultado = b64.encodeAsString(ImagemUtils.imageToByte(imgNew));
			img.delete();
		} else {
			resultado = "";
		}
		return resultado;
	}

	/**
	 * Returns the second caret-separated component. For example "A^B^C" gives "B", and a value
	 * without a caret is returned as is.
	 */
	private String tratarDescricao(String p) {
		String[] campo = p.split("\\^");
		return campo != null && campo.length > 1 ? campo[1] : p;
	}

	/**
	 * Linear search that returns the first OBX whose observation ID equals the given value
	 * exactly, or null when none matches.
	 */
	private evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx buscaObxPeloObservationID(
			List<evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx> listObx,
			String observationID) {
		evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx obx;
		Iterator<evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx> it = listObx.iterator();
		while (it.hasNext()) {
			obx = it.next();
			if (obx.getObservationId().equals(observationID))
				return obx;
		}
		return null;
	}

	@Override
	public void teste() {
		// Builds sample framed text with [SB], [EB] and [CR] markers and feeds it through
		// equipamento.arruma and parse, as if it came from the device. The query option puts the
		// typed tube number in the ORC segment. The result option uses a fixed message and ignores
		// the typed tube. A blank or non-numeric tube leaves the buffer empty, and an empty string
		// is parsed.
		StringBuilder buf = new StringBuilder();
		String tubo = Funcoes.showDigitacao(null, "Atenção", "Informe o tubo.", "");
		if (!tubo.trim().isEmpty() && Funcoes.isNumeric(tubo)) {
			if (Funcoes.showPerguntaOpcoes(null, "Informe o tipo de Operação", new String[] { "Query", "Resultado" }) == 0) {
				buf.append("[SB]");
				buf.append("MSH|^~\\&||Rayto|||20140910083000||ORM^O01|4|P|2.3.1||||||UNICODE[CR]");
				buf.append("ORC|RF||").append(tubo).append("||IP||||||||||||||||[CR]");
				buf.append("[EB][CR]");
			} else {
				buf.append("[SB]");
				buf.append("MSH|||^~\\&|Hemaray 86|Rayto|||20240325150917||ORM^O01|2024032583|P|2.3.1||||S||Unicode|||[CR]ORC|RF||020003528501||IP||||||||||||||||[CR]MSH|||^~\\&|Hemaray 86|Rayto|||20240325151025||ORU^R01|2024032584|P|2.3.1||||S||Unicode|||[CR]PID|1|020003528501|||||2024-03-25|Male|||||||0Y||||||||||||||||[CR]OBR|1||||||2024-03-25 15:09|||||||2024-03-25 15:09||||||admin|||Own expense|Outpatient|A|W|CBC+DIFF|Geral|2|1||||||||||||||||||[CR]OBX|1|NM|WBC||11.43|10*9/L|3.5-9.5|H|||F|||||||[CR]OBX|2|NM|NEUTP||88.2|%|40-75|H|||F|||||||[CR]OBX|3|NM|LYMP||8.1|%|20-50|L|||F|||||||[CR]OBX|4|NM|MONOP||2.3|%|3-10|L|||F|||||||[CR]OBX|5|NM|EOSP||1.3|%|0.4-8|N|||F|||||||[CR]OBX|6|NM|BASOP||0.1|%|0-1|N|||F|||||||[CR]OBX|7|NM|NEUTA||10.08|10*9/L|1.8-6.3|H|||F|||||||[CR]OBX|8|NM|LYMA||0.93|10*9/L|1.1-3.2|L|||F|||||||[CR]OBX|9|NM|MONOA||0.26|10*9/L|0.1-0.6|N|||F|||||||[CR]OBX|10|NM|EOSA||0.15|10*9/L|0.02-0.52|N|||F|||||||[CR]OBX|11|NM|BASOA||0.01|10*9/L|0-0.06|N|||F|||||||[CR]OBX|12|NM|RBC||2.57|10*12/L|3.8-5.8|L|||F|||||||[CR]OBX|13|NM|HGB||8.9|g/dL|11.5-17.5|L|||F|||||||[CR]OBX|14|NM|MCHC||34.7|g/dL|31.6-35.4|N|||F|||||||[CR]OBX|15|NM|MCH||34.8|pg|27-34|H|||F|||||||[CR]OBX|16|NM|MCV||100.5|fL|82-100|H|||F|||||||[CR]OBX|17|NM|RDWCV||15.6|%|11-16|N|||F|||||||[CR]OBX|18|NM|RDWSD||56.4|fL|35-56|H|||F|||||||[CR]OBX|19|NM|HCT||25.8|%|35-50|L|||F|||||||[CR]OBX|20|NM|PLT||68|10*9/L|125-350|L|||F|||||||[CR]OBX|21|NM|MPV||8.6|fL|6.5-12|N|||F|||||||[CR]OBX|22|NM|PDW||12.3|fL|10-18|N|||F|||||||[CR]OBX|23|NM|PCT||0.058|%|0.108-0.282|L|||F|||||||[CR]OBX|24|NM|PLCR||21.6|%|11-45|N|||F|||||||[CR]OBX|25|TX|WBCFlag||Desvio \u00c3\u00a0 Esquerda? Linfopenia ||||||F|||||||[CR]OBX|26|TX|RBCFlag||Anemia ||||||F|||||||[CR]OBX|27|TX|PLTFlag||||||||F|||||||[CR]OBX|28|NM|IGP||0.3|%|||||F|||||||[CR]OBX|29|NM|IGA||0.04|10*9/L|||||F|||||||[CR]OBX|30|NM|ALYP||0.5|%|||||F|||||||[CR]OBX|31|NM|ALYA||0.05|10*9/L|||||F|||||||[CR]");
				buf.append("[EB][CR]");
			}
		}
		parse(equipamento.arruma(buf.toString()));
	}

	@Override
	public String parse(String text) {
		// Returns null on success or an error text when the device-specific parser throws
		// ParseException. Exceptions thrown while handling the message propagate to the caller.
		try {
			Message message = messageParser.textToMessageVidacount860al(text);
			mensagemRecebida(message);
			return null;
		} catch (ParseException e) {
			e.printStackTrace();
			return "Erro ao efetuar o parse da mensagem";
		}
	}
	
}
