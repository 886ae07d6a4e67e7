/*
 * Exchanges HL7 2.3.1 messages with a hematology analyser over a serial port and moves the data to
 * and from the laboratory database. For an ORM^O01 order query, it splits the tube code into
 * branch, requisition and tube parts and finds the requisition row in one of three tabs. It then
 * picks the exams due to be sent and answers with an ORR^O02 that carries patient data and the
 * distinct alternate test codes. For an ORU^R01 result, it maps each known OBX observation id to a
 * database field through the parametros table, stores numbers with comma decimals and Base64
 * images re-encoded via PNG, and writes them to the requisition's exams. Every reply goes through
 * enviaMensagem, which fills the MSH header and records the message and the send count in
 * inherited listener state.
 */
package evtevex.laboratorio.interfaceamento.interfaces.counter31al;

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
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageAckR01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOrmO01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOrrO02;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOruR01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsa;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx;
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

/**
 * Handlers are driven by the inherited HL7 listener; this class only supplies the device-specific
 * field mapping and message contents.
 */
public class InterfaceListener extends InterfaceHl7Listener {

	/**
	 * Value prefix of an OBX that carries a Base64 BMP image; it is compared case-insensitively
	 * and stripped before decoding.
	 */
	private final static String IMAGE_BMP_BASE64 = "^Image^BMP^Base64^";

	/**
	 * Value prefix of an OBX that carries Base64 binary data; it is tested before the BMP prefix,
	 * and a decode failure of this kind only skips that parameter.
	 */
	private final static String IMAGE_BINARY_BASE64 = "^Application^Octet-stream^Base64^";

	/**
	 * Keys are full observation ids (code^text^system) compared exactly against each OBX, so
	 * spacing and case must match what the device sends. Values are database field names; several
	 * BMP and binary histogram ids share one field, so when both arrive the one iterated later in
	 * this HashMap wins.
	 */
	private HashMap<String, String> parametros = new HashMap<String, String>();

	/**
	 * Flag observation ids mapped to the text that is stored and added to the flags list; each
	 * value doubles as the field name in dados.
	 */
	private Map<String, String> warning = new HashMap<String, String>();

	/**
	 * Fills both lookup tables once; instances are not meant to change them afterwards.
	 */
	public InterfaceListener() {
		super("Counter 31 AL");
		parametros.put("6690-2^WBC^LN", "leucocitos");

		parametros.put("704-7^BAS#^LN", "basofilos_contagem");
		parametros.put("706-2^BAS%^LN", "basofilos_percentual");

		parametros.put("751-8^NEU#^LN", "neutrofilo_contagem");
		parametros.put("770-8^NEU%^LN", "neutrofilo_percentual");

		parametros.put("711-2^EOS#^LN", "eosinofilos_contagem");
		parametros.put("713-8^EOS%^LN", "eosinofilos_percentual");

		parametros.put("731-0^LYM#^LN", "linfocitos_tipicos_contagem");
		parametros.put("736-9^LYM%^LN", "linfocitos_tipicos_percentual");

		parametros.put("742-7^MON#^LN", "monocitos_contagem");
		parametros.put("5905-5^MON%^LN", "monocitos_percentual");

		parametros.put("26477-0^*ALY#^LN", "linfocitos_atipicos_contagem");
		parametros.put("13046-8^*ALY%^LN", "linfocitos_atipicos_percentual");

		parametros.put("789-8^RBC^LN", "hemacias");
		parametros.put("718-7^HGB^LN", "hgb");
		parametros.put("787-2^MCV^LN", "vcm");
		parametros.put("785-6^MCH^LN", "hcm");
		parametros.put("786-4^MCHC^LN", "mchc");
		parametros.put("788-0^RDW-CV^LN", "rdw_cv");
		parametros.put("21000-5^RDW-SD^LN", "rdw_sd");

		parametros.put("4544-3^HCT^LN", "hct");

		parametros.put("777-3^PLT^LN", "plaquetas");
		parametros.put("32623-1^MPV^LN", "vpm");
		parametros.put("32207-3^PDW^LN", "pdw");
		parametros.put("10002^PCT^99MRC", "pct");

		parametros.put("10001^*LIC%^99MRC", "bastonados_percentual");
		parametros.put("10000^*LIC#^99MRC", "bastonados_contagem");

		// Histogramas
		parametros.put("15008^WBC Histogram. BMP^99MRC", "celldyn_histograma_wb1");
		parametros.put("15056^RBC Histogram. BMP^99MRC", "celldyn_histograma_rbc");
		parametros.put("15116^PLT Histogram. BMP^99MRC", "celldyn_histograma_plt");
		parametros.put("15200^WBC DIFF Scattergram. BMP^99MRC", "celldyn_histograma_wb2");
		parametros.put("15000^WBC Histogram. Binary^99MRC", "celldyn_histograma_wb1");
		parametros.put("15050^RBC Histogram. Binary^99MRC", "celldyn_histograma_rbc");
		parametros.put("15100^PLT Histogram. Binary^99MRC", "celldyn_histograma_plt");

		// Warning
		warning.put("12000^WBC Abnormal scattergram^99MRC", "WBC Abnormal scattergram");
		warning.put("12001^WBC Abnormal histogram^99MRC", "WBC Abnormal histogram");
		warning.put("12002^Leucocytosis^99MRC", "Leucocytosis");
		warning.put("12003^Leucopenia^99MRC", "Leucopenia");
		warning.put("12004^Neutrophilia^99MRC", "Neutrophilia");
		warning.put("12005^Neutropenia^99MRC", "Neutropenia");
		warning.put("12006^Lymphocytosis^99MRC", "Lymphocytosis");
		warning.put("12007^Lymphopenia^99MRC", "Lymphopenia");
		warning.put("12008^Monocytosis^99MRC", "Monocytosis");
		warning.put("12009^Eosinophilia^99MRC", "Eosinophilia");
		warning.put("12010^Basophilia^99MRC", "Basophilia");
		warning.put("12011^WBC Abnormal^99MRC", "WBC Abnormal");
		warning.put("17790-7^WBC Left Shift?^LN", "WBC Left Shift");
		warning.put("34165-1^ImmGranulocytes?^LN", "IMM Granulocytes");
		warning.put("15192-8^Atypical Lymphs?^LN", "Atypical Lymphs");
		warning.put("34525-6^rstRBC^LN", "rstRBC");
		warning.put("12012^Erythrocytosis^99MRC", "Erythrocytosis");
		warning.put("12013^RBC Abnormal distribution^99MRC", "RBC Abnormal distribution");
		warning.put("15150-6^Anisocytosis^LN", "Anisocytosis");
		warning.put("15198-5^Macrocytes^LN", "Macrocytes");
		warning.put("15199-3^Microcytes^LN", "Mycrocytes");
		warning.put("10379-6^RBC Dual Pop^LN", "RBC Dual Pop");
		warning.put("12014^Anemia^99MRC", "Anemia");
		warning.put("15180-3^Hypochromia^LN", "Hypochromia");
		warning.put("12015^HGB Interfere^99MRC", "HGB Interfere");
		warning.put("12016^PLT Abnormal Distribution^99MRC", "PLT Abnormal Distribution");
		warning.put("12017^Thrombocytosis^99MRC", "Thrombocytosis");
		warning.put("12018^Thrombopenia^99MRC", "Thrombopenia");
		warning.put("7796-6^Platelet Clump?^LN", "Platelet Clump?");

		// Merging the flags lets the result loop find them with the same OBX search; retornaAlerta
		// then recognises them by value.
		parametros.putAll(warning);
	}

	@Override
	protected String getPacienteDataNascimento(String filial, String requisicao) {
		// Returns an HL7 timestamp at midnight, e.g. 5 March 1980 gives "19800305000000"; an
		// unknown date gives an empty string so the PID field stays blank.
		Date nasc = BDUtil.getDataNacimentoPaciente(filial, requisicao);
		if (nasc == null)
			return "";
		return Funcoes.formataData("yyyyMMdd", nasc) + "000000";
	}

	@Override
	protected void enviaMensagem(String id, Message mensagem) {
		try {
			// Component, repetition, escape and subcomponent separators used when the message is
			// turned into text.
			mensagem.getMsh().setEncodingCharacters(new EncodingCharacters('^', '~', '\\', '&'));
			mensagem.getMsh().setSendingApplication("Mindray");
			mensagem.getMsh().setSendingFacility(modelo);
			mensagem.getMsh().setDateTime(new Date());
			mensagem.getMsh().setProcessingId("P");
			mensagem.getMsh().setVersionId("2.3.1");
			mensagem.getMsh().setCharacterSet("UNICODE");
			mensagem.setId(id);

			// Recorded before writing, so the inherited state points at this message and counts
			// the attempt even if the write throws.
			ultimaMensagemEnviada = mensagem;
			tentativasEnvio++;

			// Only IOException is caught: the failure is shown to the user and the message is not
			// retried here.
			getPortaCOM().write(messageParser.messageToText(mensagem, fieldSeparator));
		} catch (IOException e) {
			ErrorLogger.mostraMensagem(null, "Falha na comunicação com o equipamento.", e.getStackTrace());
		}
	}

	@Override
	protected void messageOruR01Recebida(MessageOruR01 oruR01) {
		// The ACK starts as accepted; only the catch block below turns it into a rejection, so
		// every early return still answers with acceptance.
		MessageAckR01 ackR01 = new MessageAckR01();
		ackR01.getMsh().setApplicationAckType(oruR01.getMsh().getApplicationAckType());
		ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
		ackR01.getMsa().setTextMessage("Mensagem aceita");
		ackR01.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);

		try {
			// Expected tube-code length is the sum of the three configured digit counts.
			int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
			String tuboId = oruR01.getObr().getFilterOrderNumber();

			// A missing, non-numeric or wrong-length code skips all database work but still gets
			// the accepted ACK at the end.
			if (tuboId != null && tuboId.length() == digitosCodigoTubo && Funcoes.isNumeric(tuboId)) {
				Statement st = Conexao.getStatement();
				Statement st2 = Conexao.getStatement();

				// Separando filial, requisição e tubo a partir do código do tubo
				String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
				// With digit counts 2, 8 and 2, the code "010051470104" splits into branch "01",
				// requisition "00514701" and tube "04"; the requisition is cut after the tube part
				// is taken from its tail.
				String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
				String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
				reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

				// The Test Mode value serves as the alternate exam code used to find the interface
				// and the exam; without it no results are stored.
				MessageSegmentObx obx = buscaObxPeloObservationID(oruR01.getObxList(), "08003^Test Mode^99MRC");
				if (obx == null) {
					// This return and the two below send the accepted ACK first, so the analyser
					// gets a reply for these cases too.
					fireExcecaoEncontrada("Erro ao receber a mensagem");
					enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
					return;
				}
				String emiAlternativo = obx.getObservationValue();
				// An empty interface code means the requisition cannot be tied to this device, so
				// nothing is written.
				String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);

				if (Funcoes.textoVazio(intCodigo)) {
					fireExcecaoEncontrada("Não foi possível encontrar a interface para a requisição: " + filCodigo + " " + reqCodigo + " " + recCodigo + " " + emiAlternativo);
					enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
					return;
				}

				ExameMaterial exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, emiAlternativo);

				if (exame == null) {
					fireExcecaoEncontrada("Nenhum exame foi encontrado para a requisição: " + filCodigo + " " + reqCodigo + " " + recCodigo + " " + emiAlternativo);
					enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
					return;
				}

				// Dados dos parâmetros que serão gravados nos exames
				Map<String, Object> dados = new HashMap<String, Object>();
				// Abnormal-flag texts are gathered first and the warning texts appended after
				// them, so warnings always follow the abnormal entries in the stored list.
				List<String> flags = new ArrayList<String>();
				List<String> listaWarning = new ArrayList<String>();
				// Walks the known ids rather than the received OBX list, so unknown observations
				// are ignored and the order follows the HashMap.
				for (String p : parametros.keySet()) {
					obx = buscaObxPeloObservationID(oruR01.getObxList(), p);
					if (obx == null)
						continue;

					// Each non-normal flag is stored as the id's middle component and the flag
					// text, e.g. "6690-2^WBC^LN" becomes "WBC - " plus the flag.
					if (obx.getAbnormalFlag() != null && !obx.getAbnormalFlag().equals(MessageSegmentObx.AbnormalFlag.NORMAL))
						flags.add(tratarDescricao(p) + " - " + obx.getAbnormalFlag().toString());

					String campo = parametros.get(p);
					String resultado = obx.getObservationValue();
					// Adds the field name whenever it is a warning value, so a flag OBX that is
					// merely present is reported whatever its value.
					retornaAlerta(campo, resultado, listaWarning);

					// The strict length test means a value that is exactly the prefix falls
					// through to the numeric branch instead of being decoded.
					if (resultado.length() > IMAGE_BINARY_BASE64.length() && resultado.substring(0, IMAGE_BINARY_BASE64.length()).equalsIgnoreCase(IMAGE_BINARY_BASE64)) {
						resultado = resultado.substring(IMAGE_BINARY_BASE64.length());
						try {
							resultado = convertImg(reqCodigo, resultado, p);
						} catch (IllegalArgumentException e) {
							continue;
						}
					} else if (resultado.length() > IMAGE_BMP_BASE64.length() && resultado.substring(0, IMAGE_BMP_BASE64.length()).equalsIgnoreCase(IMAGE_BMP_BASE64)) {
						resultado = resultado.substring(IMAGE_BMP_BASE64.length());
						// Here an IOException or IllegalArgumentException reaches the outer catch
						// and the whole message is rejected.
						resultado = convertImg(reqCodigo, resultado, p);
					} else
						resultado = resultado.replace('.', ',');
					dados.put(campo, resultado);
				}
				flags.addAll(listaWarning);

				// Gravando o resultado dos parâmetros para cada exame da guia
				List<BDExame> exames = BDUtil.getReqExamesMultGuia(filCodigo, intCodigo, reqCodigo, recCodigo);
				for (BDExame exa : exames) {
					atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exa.getExame(), exa.getMaterial(), intCodigo, dados, flags);
				}

				// The pending SQL is finalised only after every exam has been updated; on any
				// exception the catch calls anulaSQL instead.
				Conexao.arquivaSQL();
				Conexao.fecharStatement(st, st2);
				// Refreshes the tabs only after the database work succeeded.
				fireAtualizarTabela();
			}
		} catch (Exception e) {
			// A failure while calling anulaSQL is swallowed so that the rejection ACK can still be
			// built and sent.
			try {
				Conexao.anulaSQL();
			} catch (Exception ex) {
			}
			ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
			ackR01.getMsa().setTextMessage("Erro ao receber a mensagem");
			ackR01.getMsa().setErrorCondition(ErrorCondition.APPLICATION_INTERNAL_ERROR);
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
		}

		// Single send point for the normal path and the rejection path.
		enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
	}

	/**
	 * The field name is added only when it appears among the warning values; all of those values
	 * are distinct, so each flag is added at most once per call.
	 */
	private void retornaAlerta(String campo, String resultado, List<String> listaWarning) {
		if (warning.containsValue(campo))
			listaWarning.add(campo);
	}

	private String tratarDescricao(String p) {
		// The caret is escaped because split takes a regex; "10002^PCT^99MRC" gives "PCT", and an
		// id without a caret is returned whole.
		String[] campo = p.split("\\^");
		return campo != null && campo.length > 1 ? campo[1] : p;
	}

	/**
	 * Round-trips the image through a temporary PNG file and returns the Base64 of
	 * ImagemUtils.imageToByte on the reloaded image, so the stored format is set by that helper.
	 */
	private String convertImg(String reqCodigo, String resultado, String p) throws IOException {
		// Decodifica a imagem em Base64 e a regrava como PNG
		Base64 b64 = new Base64();
		// ImageIO.read returns null when no registered reader recognises the decoded bytes;
		// ImageIO.write then throws; the caller skips a binary histogram, a BMP rejects the message.
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(b64.decode(resultado)));

		ImageIO.getCacheDirectory();
		// The request code in the prefix keeps temporary files of different requisitions apart;
		// the file is deleted after it is read back.
		File img = File.createTempFile("bc5380_" + reqCodigo, ".png");
		ImageIO.write(image, "png", img);
		BufferedImage imgNew = ImageIO.read(img);
		resultado = b64.encodeAsString(ImagemUtils.imageToByte(imgNew));
		img.delete();
		return resultado;
	}

	private MessageSegmentObx buscaObxPeloObservationID(List<MessageSegmentObx> listObx, String observationID) {
		// Returns the first OBX whose id equals the requested one exactly, or null when none does.
		for (MessageSegmentObx obx : listObx) {
			if (obx.getObservationId().equals(observationID))
				return obx;
		}
		return null;
	}

	@Override
	protected void messageOrmO01Recebida(MessageOrmO01 ormO01) {
		// The incoming control id is reused as the reply's id so the device can match the answer
		// to its query.
		String messageId = ormO01.getMsh().getMessageControlId();
		MessageOrrO02 orrO02 = new MessageOrrO02();

		try {
			String tuboId = ormO01.getOrc().getFilterOrderNumber();
			int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
			// Invalid tube codes get a bare rejection with no patient or order segments.
			if (tuboId == null || tuboId.trim().isEmpty() || tuboId == "null" || !Funcoes.isNumeric(tuboId) || (tuboId.length() != digitosCodigoTubo)) {
				orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
				enviaMensagem(messageId, orrO02);
				return;
			}

			// Separando filial, requisição e tubo a partir do código do tubo
			String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
			String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
			String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
			reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

			// Searched in the order not sent, pending, ready; aba follows the tab where the row
			// was found, because column positions come from that tab's layout.
			Object[] req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_NAOENVIADOS);
			PanelAbaAbstrata aba = equipamento.getTab(0);
			// Verificando em qual aba está o tubo
			if (req == null) {
				req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);
				aba = equipamento.getTab(1);
			}
			if (req == null) {
				req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PRONTOS);
				aba = equipamento.getTab(2);
			}
			if (req == null) {
				// Requisição não encontrada em nenhuma aba
				orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
				enviaMensagem(messageId, orrO02);
				return;
			}
			// Cells are located by column header text, so renaming a header in a tab breaks this
			// lookup.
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
			// The Exame cell holds space-separated exam names, all paired with the row's single
			// material code; a non-numeric code throws and no reply is sent.
			for (String exame : exames.split(" ")) {
				examesDaRequisicao.add(new ExameMaterial(exame, new Integer(mcoCodigo)));
			}

			// Selecionando os exames a enviar conforme a situação de cada um
			Date dataColeta = null;
			List<ExameMaterial> examesParaEnviar = new ArrayList<ExameMaterial>();
			for (ExameMaterial exame : examesDaRequisicao) {
				if (dataColeta == null) {
					dataColeta = BDUtil.getExmColeta(filCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial());
				}
				// A statement is opened per exam and closed in the finally block even when the
				// status query throws.
				Statement stSituacao = Conexao.getStatement();
				int situacao;
				try {
					situacao = getExameSituacao(stSituacao, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
				} finally {
					Conexao.fecharStatement(stSituacao);
				}

				// Se for exame desmembrado, enviar apenas os filhos
				if (BDUtil.isExameDesmembrado(filCodigo, intCodigo, exame.getString(), mcoCodigo)) {
					List<ExameMaterial> examesFilhos = Arrays.asList(BDUtil.getExamesFilhos(filCodigo, intCodigo, exame.getString(), mcoCodigo));
					if (situacao == 0 || situacao == 1) {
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
					}
				}
			}

			// The set removes duplicates, so two exams with the same alternate code produce a
			// single Test Mode OBX; blank codes are dropped.
			Set<String> tests = new HashSet<String>();
			for (ExameMaterial exameParaEnviar : examesParaEnviar) {
				String test = BDUtil.getExmCodigoAlternativo(filCodigo, exameParaEnviar.getNomeExame(), mcoCodigo, intCodigo);
				if (test != null && !test.trim().isEmpty()) {
					tests.add(test);
				}
			}

			// Rejects the order when no exam has a usable alternate code and tells the user which
			// tube sent nothing.
			if (tests.isEmpty()) {
				orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
				enviaMensagem(messageId, orrO02);
				fireExcecaoEncontrada(tuboId + " - Nenhum exame enviado.");
			} else {
				// Records the full Exame cell text, not only the exams chosen above.
				InfoExameRequisicao exame = new InfoExameRequisicao(filCodigo, reqCodigo, mcoCodigo, recCodigo, pacNome, pacIdade, pacSexo, data, hora, exames);

				// Stored by tube and by message id; the tube entry is removed once the status
				// change is done, the message-id entry stays.
				examesEnviadosPorSid.put(tuboId, exame);
				examesEnviadosPorMid.put(messageId, exame);

				// Accents are removed and names are cut to 30 characters, so a 35-character name
				// keeps its first 30.
				pacNome = StringUtil.removerAcentos(pacNome);
				if (!Funcoes.textoVazio(pacNome) && pacNome.length() > 30)
					pacNome = pacNome.substring(0, 30);
				StringBuilder pacIdentifier = new StringBuilder();
				// Identifier is branch plus requisition followed by four empty components, e.g.
				// "0100514701^^^^".
				pacIdentifier.append(filCodigo).append(reqCodigo).append("^^^^");

				Date dataHoraRequisicao = new Date();

				orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);

				orrO02.getPid().setId(1);
				// The leading caret places the name in the second component of the name field,
				// leaving the first empty.
				orrO02.getPid().setPatientName("^" + pacNome);
				orrO02.getPid().setSex(pacSexo);
				orrO02.getPid().setDataOfBirth(pacNasc);
				orrO02.getPid().setPatientIdentifierList(pacIdentifier.toString());

				orrO02.getOrc().setOrderControl("AF");
				// The tube code read from the query is echoed as the placer order number in both
				// ORC and OBR.
				orrO02.getOrc().setPlaceOrderNumber(ormO01.getOrc().getFilterOrderNumber());

				orrO02.getObr().setPlacerOrderNumber(ormO01.getOrc().getFilterOrderNumber());
				orrO02.getObr().setRequestDateTime(dataHoraRequisicao);
				orrO02.getObr().setCollectorIdentifier("MA");
				orrO02.getObr().setSpecimenReceiveDateTime(dataHoraRequisicao);
				orrO02.getObr().setDiagnosticServSect("HM");

				// Fixed take-mode and blood-mode observations precede the test codes; ids 1 and 2
				// are set by hand.
				MessageSegmentObx obx = new MessageSegmentObx();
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

				// One Test Mode OBX per distinct code; the order follows the HashSet, not the
				// order of the exams.
				for (Iterator<String> it = tests.iterator(); it.hasNext();) {
					String alternativo = it.next();
					obx = new MessageSegmentObx();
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

				// The reply is sent before the exams are moved to pending, so a failure in the
				// status change still leaves the device answered.
				enviaMensagem(messageId, orrO02);

				alteraSituacaoParaPendentes(examesEnviadosPorSid.get(tuboId));
				examesEnviadosPorSid.remove(tuboId);

			}

		} catch (Exception ex) {
			// Any exception on this path is only shown to the user; no ORR is sent.
			ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
		}
	}

	@Override
	public void teste() {
		// Prefills a sample tube code; the typed value becomes the filter order number in the OBR
		// segment.
		String requisicao = JOptionPane.showInputDialog("Informe o tubo: ", "010051470104");
		StringBuilder tmp = new StringBuilder();
		// The bracketed tokens are rewritten by TestesInterface.arruma before parsing; the sample
		// covers numeric results, flags and binary histograms.
		tmp.append("[SB]MSH|^~\\&|BC-6800|Mindray|||20140909195447||ORU^R01|2|P|2.3.1||||||UNICODE[CR]");
		tmp.append("PID|1||P00000003^^^^MR[CR]");
		tmp.append("PV1|1[CR]");
		tmp.append("OBR|1||" + requisicao + "|00001^Automated Count^99MRC|||20140905091449|||||||||||||||||HM||||||||admin[CR]");
		tmp.append("OBX|1|IS|08003^Test Mode^99MRC||CBC+DIFF||||||F[CR]");
		tmp.append("OBX|2|IS|01002^Ref Group^99MRC||General||||||F[CR]");
		tmp.append("OBX|3|IS|01006^Recheck flag^99MRC||T||||||F[CR]");
		tmp.append("OBX|4|ST|01012^Shelf No^99MRC||78||||||F[CR]");
		tmp.append("OBX|5|ST|01013^Tube No^99MRC||3||||||F[CR]");
		tmp.append("OBX|6|ST|09001^Analyzer^99MRC||1#||||||F[CR]");
		tmp.append("OBX|7|NM|6690-2^WBC^LN||5.82|10*9/L|4.00-10.00|A|||F[CR]");
		tmp.append("OBX|8|NM|704-7^BAS#^LN||0.04|10*9/L|0.00-0.10|A|||F[CR]");
		tmp.append("OBX|9|NM|706-2^BAS%^LN||0.7|%|0.0-1.0|A|||F[CR]");
		tmp.append("OBX|10|NM|751-8^NEU#^LN||2.91|10*9/L|2.00-7.00|A|||F[CR]");
		tmp.append("OBX|11|NM|770-8^NEU%^LN||50.0|%|50.0-70.0|A|||F[CR]");
		tmp.append("OBX|12|NM|711-2^EOS#^LN||0.14|10*9/L|0.02-0.50|A|||F[CR]");
		tmp.append("OBX|13|NM|713-8^EOS%^LN||2.4|%|0.5-5.0|A|||F[CR]");
		tmp.append("OBX|14|NM|731-0^LYM#^LN||****|10*9/L|0.80-4.00|N|||F[CR]");
		tmp.append("OBX|15|NM|736-9^LYM%^LN||****|%|20.0-40.0|N|||F[CR]");
		tmp.append("OBX|16|NM|742-7^MON#^LN||****|10*9/L|0.12-1.20|N|||F[CR]");
		tmp.append("OBX|17|NM|5905-5^MON%^LN||****|%|3.0-12.0|N|||F[CR]");
		tmp.append("OBX|18|NM|789-8^RBC^LN||3.97|10*12/L|3.50-5.50|N|||F[CR]");
		tmp.append("OBX|19|NM|718-7^HGB^LN||12.8|g/dL|11.0-16.0|N|||F[CR]");
		tmp.append("OBX|20|NM|787-2^MCV^LN||99.7|fL|80.0-100.0|N|||F[CR]");
		tmp.append("OBX|21|NM|785-6^MCH^LN||32.1|pg|27.0-34.0|N|||F[CR]");
		tmp.append("OBX|22|NM|786-4^MCHC^LN||32.2|g/dL|32.0-36.0|N|||F[CR]");
		tmp.append("OBX|23|NM|788-0^RDW-CV^LN||16.5|%|11.0-16.0|H~N|||F[CR]");
		tmp.append("OBX|24|NM|21000-5^RDW-SD^LN||61.3|fL|35.0-56.0|H~N|||F[CR]");
		tmp.append("OBX|25|NM|4544-3^HCT^LN||0.396||0.370-0.540|N|||F[CR]");
		tmp.append("OBX|26|NM|777-3^PLT^LN||120|10*9/L|100-300|N|||F[CR]");
		tmp.append("OBX|27|NM|32623-1^MPV^LN||10.2|fL|6.5-12.0|N|||F[CR]");
		tmp.append("OBX|28|NM|32207-3^PDW^LN||16.5||15.0-17.0|N|||F[CR]");
		tmp.append("OBX|29|NM|10002^PCT^99MRC||0.123|%|0.108-0.282|N|||F[CR]");
		tmp.append("OBX|30|NM|10014^PLCR^99MRC||28.2|%|11.0-45.0|N|||F[CR]");
		tmp.append("OBX|31|NM|10013^PLCC^99MRC||34|10*9/L|30-90|N|||F[CR]");
		tmp.append("OBX|32|NM|51584-1^IMG#^LN||0.33|10*9/L||A|||F[CR]");
		tmp.append("OBX|33|NM|38518-7^IMG%^LN||5.7|%||A|||F[CR]");
		tmp.append("OBX|34|NM|10020^HFC#^99MRC||****|10*9/L||N|||F[CR]");
		tmp.append("OBX|35|NM|10021^HFC%^99MRC||****|%||N|||F[CR]");
		tmp.append("OBX|36|NM|10022^PLT-I^99MRC||120|10*9/L||N|||F[CR]");
		tmp.append("OBX|37|NM|10024^WBC-D^99MRC||6.86|10*9/L||A|||F[CR]");
		tmp.append("OBX|38|NM|10025^WBC-B^99MRC||5.82|10*9/L||A|||F[CR]");
		tmp.append("OBX|39|NM|10031^PDW-SD^99MRC||11.8|fL||N|||F[CR]");
		tmp.append("OBX|40|NM|10032^InR#^99MRC||0.01|10*9/L||N|||F[CR]");
		tmp.append("OBX|41|NM|10033^InR^99MRC||0.00|||N|||F[CR]");
		tmp.append("OBX|42|NM|12227-5^WBC^LN||5.82|10*9/L|4.00-10.00|A|||F[CR]");
		tmp.append("OBX|43|IS|12000^WBC Abnormal scattergram^99MRC||T||||||F[CR]");
		tmp.append("OBX|44|IS|17790-7^WBC Left Shift?^LN||T||||||F[CR]");
		tmp.append("OBX|45|IS|34165-1^Imm Granulocytes?^LN||T||||||F[CR]");
		tmp.append("OBX|46|IS|12053^Abn Lympho/ Blasts^99MRC||T||||||F[CR]");
		tmp.append("OBX|47|IS|12054^NRBC?^99MRC||T||||||F[CR]");
		tmp.append("OBX|48|NM|15051^RBC Histogram. Left Line^99MRC||28||||||F[CR]");
		tmp.append("OBX|49|NM|15052^RBC Histogram. Right Line^99MRC||177||||||F[CR]");
		tmp.append("OBX|50|NM|15053^RBC Histogram. Binary Meta Length^99MRC||1||||||F[CR]");
		tmp.append("OBX|51|NM|15057^RBC Histogram. Total^99MRC||71544||||||F[CR]");
		tmp.append("OBX|52|ED|15050^RBC Histogram.Binary^99MRC||^Application^Octer-stream^Base64^AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAQEBAQEBAQEBAgICAwMEBQYHCAoMDhASFhkdIScrMDc9REpSWV9mbXN5f4aKj5GTlZWWlJOSjoqFgHp0bWZfV1BJRD85NDArJiIeGxgVExAPDQwLCgoJCAgHBwcHBwYGBgYGBgYGBgYGBgYGBgYGBgYGBgYGBgYGBwYGBgYGBgYGBgYFBQUFBQUEBAQEBAMDAwMDAwICAgICAgIBAQEBAQEBAQEBAQEAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAQEBAQ==||||||F[CR]");
		tmp.append("OBX|53|NM|15111^PLT Histogram. Left Line^99MRC||3||||||F[CR]");
		tmp.append("OBX|54|NM|15112^PLT Histogram. Right Line^99MRC||46||||||F[CR]");
		tmp.append("OBX|55|NM|15113^PLT Histogram. Binary Meta Length^99MRC||1||||||F[CR]");
		tmp.append("OBX|56|NM|15117^PLT Histogram. Total^99MRC||1850||||||F[CR]");
		tmp.append("OBX|57|ED|15100^PLT Histogram. Binary^99MRC||^Application^Octer-stream^Base64^AAAADSRAYXeIk5aQhnpuYVZORkE8Ni8oIx4aFxYVFBIREA0NDAsMCwsLCwoKCgoLCwsLDAwMDAsMDQ8QEBASEgAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA==||||||F[CR]");
		tmp.append("OBX|58|IS|15014^ScattergramParaVer^99MRC||V1||||||F[CR]");
		tmp.append("OBX|59|ED|15015^ScattergramGraphicFlags^99MRC||^Application^Octer-stream^Base64^BAUI||||||F[CR]");
		tmp.append("OBX|60|NM|15203^WBC DIFF Scattergram. Meta len^99MRC||1||||||F[CR]");
		tmp.append("OBX|61|NM|15205^WBC DIFF Scattergram. Fsc dimension^99MRC||128||||||F[CR]");
		tmp.append("OBX|62|NM|15206^WBC DIFF Scattergram. Ssc dimension^99MRC||128||||||F[CR]");
		tmp.append("OBX|63|NM|15207^WBC DIFF Scattergram. FL dimension^99MRC||128||||||F[CR]");
		tmp.append("OBX|64|NM|15208^WBC DIFF Scattergram. FSC-LOG dimension^99MRC||128||||||F[CR]");
		tmp.append("OBX|65|ED|15201^WBC DIFF Scattergram. BIN^99MRC||^Application^Octer-stream^Base64^Uk8rAAc7^RET Scattergram. Ssc dimension^99MRC||128||||||F[CR]");
		tmp.append("OBX|75|NM|15305^RET Scattergram. FL dimension^99MRC||128||||||F[CR]");
		tmp.append("OBX|76|NM|15308^RET Scattergram FSC-LOG dimension^99MRC||128||||||F[CR]");
		tmp.append("OBX|77|NM|15355^NRBC Scattergram. Meta Len^99MRC||1||||||F[CR]");
		tmp.append("OBX|78|NM|15351^NRBC Scattergram. Fsc dimension^99MRC||128||||||F[CR]");
		tmp.append("OBX|79|NM|15352^NRBC Scattergram. Ssc dimension^99MRC||128||||||F[CR]");
		tmp.append("OBX|80|NM|15353^NRBC Scattergram. FL dimension^99MRC||128||||||F[CR]");
		tmp.append("OBX|81|NM|15356^NRBC Scattergram FSC-LOG dimension^99MRC||128||||||F[CR]");
		tmp.append("[EB][CR]");
		// Hands the built text to the inherited parser, exercising the same receive path as a real
		// transmission.
		this.parse(TestesInterface.arruma(tmp.toString()));
	}

}
