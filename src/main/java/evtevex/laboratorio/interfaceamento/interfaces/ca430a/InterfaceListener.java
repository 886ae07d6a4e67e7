/*
 * Connects the laboratory database to an analyser that exchanges HL7 messages over a port.
 * Incoming text is parsed and passed to the handlers here, and each handler answers through
 * enviaMensagem. A QRY^Q02 query for a tube is answered with a DSR^Q03 listing the alternate test
 * codes still to run, or with a QCK^Q02 when nothing is found; the request sent is stored per tube
 * id and per message id. An ACK^Q03 is matched to its tube through ultimaMensagemEnviada and moves
 * that tube's exams to pending. ORU^R01 results are written into the exam records one OBX at a
 * time and acknowledged with ACK^R01.
 */
package evtevex.laboratorio.interfaceamento.interfaces.ca430a;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.comunicacao.AbstractPort;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaSocketServer;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.padroes.hl7.InterfaceHl7Listener;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.EncodingCharacters;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.ErrorCondition;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.Message;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegment;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageType;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageAckQ03;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageAckR01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageDsrQ03;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOruR01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageQckQ02;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageQryQ02;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentDsp;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsa.AckCode;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsh.ApplicationAckType;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentQak.QueryResponseStatus;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.TestesInterface;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.TempoUtil;
import evtevex.util.logger.ErrorLogger;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

public class InterfaceListener extends InterfaceHl7Listener {

	/**
	 * Index into the DSP list of the last DSR^Q03 sent. messageQryQ02Recebida puts the tube id in
	 * both the first and the second DSP, so index 1 reads the tube id back.
	 */
	private final static int POSICAO_TUBO_ID = 1;
	/**
	 * Text placed in the MSA segment of every accepted ACK^R01, QCK^Q02 and DSR^Q03 built here.
	 */
	private final static String MENSAGEM_ACEITA = "Message accepted";

	public InterfaceListener() {
		super("");
	}

	/**
	 * A socket server port is switched to writing in bytes before it is handed to the superclass;
	 * other port kinds are passed on unchanged.
	 */
	@Override
	public void setPortaCOM(final AbstractPort portaCOM) {
		if (portaCOM instanceof PortaSocketServer) {
			((PortaSocketServer)portaCOM).setEscreverEmBytes(true);
		}
		super.setPortaCOM(portaCOM);
	}

	/**
	 * Parses the raw text with the CA430 variant of the parser and hands the message to
	 * mensagemRecebida. Returns an error text only when parsing fails and null otherwise, so
	 * errors inside the handlers never reach this return value.
	 */
	@Override
	public String parse(final String text) {
		try {
			mensagemRecebida(messageParser.textToMessageCA430(text));
		} catch (final ParseException e) {
			e.printStackTrace();
			return "Erro ao efetuar o parse da mensagem";
		}
		return null;
	}

	/**
	 * Acts only when the last message sent was a DSR^Q03, because the tube id is read from it; an
	 * ACK that follows any other message type is ignored. On ACCEPTED, the request stored for that
	 * tube moves to pending and is removed from examesEnviadosPorSid, so a second ACK for the same
	 * tube gets null from the map. ERROR and REJECTED raise an exception event and fall through to
	 * the empty default.
	 */
	@Override
	protected void messageAckQ03Recebida(final MessageAckQ03 ackQ03) {
		if (ultimaMensagemEnviada != null && ultimaMensagemEnviada.getType() == MessageType.DSR_Q03) {
			final MessageDsrQ03 dsrQ03 = (MessageDsrQ03)ultimaMensagemEnviada;
			final String tuboId = dsrQ03.getDspList().get(POSICAO_TUBO_ID).getDataLine();
			switch (ackQ03.getMsa().getAckCode()) {
				case ACCEPTED:
					alteraSituacaoParaPendentes(examesEnviadosPorSid.get(tuboId));
					examesEnviadosPorSid.remove(tuboId);
				break;
				case ERROR:
				case REJECTED:
					fireExcecaoEncontrada("Erro ao enviar " + dsrQ03.getDspList().get(POSICAO_TUBO_ID));
				default:
				break;
			}
		}
	}

	/**
	 * Writes each OBX result of an ORU^R01 into its exam and then always sends an ACK^R01 with the
	 * incoming control id. The ack starts as ACCEPTED and becomes REJECTED only when an exception
	 * escapes. A tube id that is non-numeric or of the wrong length skips all writing but is still
	 * acknowledged as accepted.
	 */
	@Override
	protected void messageOruR01Recebida(final MessageOruR01 oruR01) {
		final MessageAckR01 ackR01 = new MessageAckR01();
		ackR01.getMsh().setApplicationAckType(oruR01.getMsh().getApplicationAckType());
		ackR01.getMsa().setAckCode(AckCode.ACCEPTED);
		ackR01.getMsa().setTextMessage(MENSAGEM_ACEITA);
		ackR01.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);
		// Both statements are handed together to atualizarDadosExame and closed in the finally
		// block whatever the outcome.
		final Statement st = Conexao.getStatement();
		final Statement st2 = Conexao.getStatement();
		try {
			// A tube id is the filial digits, then the requisition digits, then the tube digits.
			// With counts 2, 7 and 3, "010000123004" has length 12 and splits into filial "01",
			// requisition "0000123" and tube "004".
			final int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()
					+ ParametrosGerais.getDigitosTuboTubo();
			final String tuboId = oruR01.getObr().getPlacerOrderNumber();
			if (tuboId != null && tuboId.length() == digitosCodigoTubo && Funcoes.isNumeric(tuboId)) {
				String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
				// reqCodigo briefly holds the requisition plus the tube. The tube part is cut from
				// it first and the requisition is trimmed afterwards, so these three lines must
				// stay in this order.
				String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
				String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
				reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
				for (final MessageSegmentObx obx : oruR01.getObxList()) {
					// The OBX sub-id serves as the exam's alternate code, which locates both the
					// interface and the exam.
					final String emiAlternativo = String.valueOf(obx.getObservationSubId());
					final String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);
					final ExameMaterial exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, emiAlternativo);
					if (exame != null) {
						final Map<String, Object> dados = new HashMap<>();
						final List<String> flags = new ArrayList<>();
						// A flag whose id is N, in any case, counts as normal and is not stored;
						// any other flag is kept by its text.
						if (obx.getAbnormalFlag() != null && !obx.getAbnormalFlag().getId().equalsIgnoreCase("N")) {
							flags.add(obx.getAbnormalFlag().toString());
						}
						// The current situation chooses the target column: below 3 the value is a
						// first result, and at 3 or above it goes to the repeat column.
						final int sit = getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
						String campo = "resultado_quantitativo";
						String resultado = "";
						// Value types other than numeric and string leave campo at
						// resultado_quantitativo with an empty value, and that empty value is
						// still written.
						switch (obx.getValueType()) {
							case NUMERIC:
								campo = (sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo");
								resultado = obx.getObservationValue();
								// After rounding, every dot becomes a comma, so a rounded "105.7"
								// is stored as "105,7".
								resultado = arrendondaValor(resultado, filCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), intCodigo,
										reqCodigo);
								resultado = resultado.replace('.', ',');
							break;
							case STRING:
								campo = (sit < 3 ? "resultado_qualitativo" : "repeticao_qualitativo");
								resultado = obx.getObservationValue();
							break;
							default:
							break;
						}
						dados.put(campo, resultado);
						atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), intCodigo,
								dados, flags);
					} else {
						// A missing exam is reported, but the remaining OBX segments are still
						// processed and the ack is not turned into a rejection.
						fireExcecaoEncontrada(
								"Exame não encontrado. Filial: " + filCodigo + ", Req: " + reqCodigo + ", Rec: " + recCodigo + ", Alternativo: "
										+ emiAlternativo);
					}
				}
				// Conexao.arquivaSQL runs only after every OBX has been processed, and the table
				// is refreshed once per message.
				Conexao.arquivaSQL();
				fireAtualizarTabela();
			}
		} catch (final Exception e) {
			// On any failure Conexao.anulaSQL is called, and its own exception is discarded so
			// that the rejected ack can still be built and sent.
			try {
				Conexao.anulaSQL();
			} catch (final Exception ex) {}
			ackR01.getMsa().setAckCode(AckCode.REJECTED);
			ackR01.getMsa().setTextMessage("Erro ao receber a mensagem");
			ackR01.getMsa().setErrorCondition(ErrorCondition.APPLICATION_INTERNAL_ERROR);
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
		} finally {
			Conexao.fecharStatement(st, st2);
		}
		// envia ack de confirmação
		enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
	}

	/**
	 * Convenience overload that forwards the call with a null parameter map.
	 */
	@Override
	public String enviarRequisicao(final String pac_nome, final String pac_sexo, final String pac_idade, final String data, final String hora,
			final String rackposition, final String prioridade, final String fil_codigo, final String int_codigo, final String req_codigo,
			final String mco_codigo, final String rec_codigo, final String pac_exames, final String acao) {
		return enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackposition, prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo,
				rec_codigo, pac_exames, acao, null);
	}

	/**
	 * Only action "A" changes anything, and the result is always null. Each space-separated exam
	 * gets situation 1 when its situation was below 2 and situation 3 otherwise. For example, 0 or
	 * 1 becomes 1, while 2 or 4 becomes 3.
	 */
	@Override
	public String enviarRequisicao(final String pacNome, final String pacSexo, final String pacIdade, final String data, final String hora,
			final String rackposition, final String prioridade, final String filCodigo, final String intCodigo, final String reqCodigo,
			final String mcoCodigo, String recCodigo, final String exames, final String acao, final HashMap<String, String> mapaParametros) {
		String result = null;
		if (acao.equals("A")) {
			final Statement st = Conexao.getStatement();
			try {
				for (final String exame : exames.split(" ")) {
					boolean curva = false;
					String recExame = recCodigo;
					int situacao = getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame, mcoCodigo, recCodigo);
					// A situation of -1 means the exam is not on this tube, so it is looked for on
					// a child tube created by splitting.
					if (situacao == -1) {
						// Não encontrado, deve ser um exame de curva
						final Integer recKodigo = BDUtil.getTuboFilho(filCodigo, reqCodigo, recCodigo, intCodigo, exame, mcoCodigo);
						if (recKodigo != null && BDUtil.existeDesmembramento(filCodigo, intCodigo, reqCodigo, recKodigo.toString(), exame, mcoCodigo)) {
							curva = true;
							final ExameMaterial[] exaPai = BDUtil.getDesmExamesPai(filCodigo, intCodigo, reqCodigo, recKodigo.toString(), exame,
									mcoCodigo);
							// When parent exams exist, the situation of the first one on the
							// original tube decides the new value, and the update targets the
							// child tube. When there are none, curva is still true but the
							// original tube is used.
							if (exaPai != null && exaPai.length > 0) {
								situacao = BDUtil.getExmSituacao(filCodigo, intCodigo, reqCodigo, exaPai[0].getNomeExame(), mcoCodigo, recCodigo);
								// Only this exam moves to the child tube and is flagged as
								// curve.
								recExame = recKodigo.toString();
							}
						}
					}
					atualizarSituacaoExame(st, filCodigo, reqCodigo, recExame, exame, mcoCodigo, intCodigo, null, situacao < 2 ? 1 : 3, curva);
				}
				// Conexao.arquivaSQL runs once after all exams are handled; any exception calls
				// Conexao.anulaSQL instead and is logged.
				Conexao.arquivaSQL();
				fireAtualizarTabela();
			} catch (final Exception e) {
				try {
					Conexao.anulaSQL();
				} catch (final SQLException ex) {}
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
			} finally {
				Conexao.fecharStatement(st);
			}
		}
		return result;
	}

	/**
	 * Stamps fixed MSH header values on every outgoing message, so an ack type set earlier by a
	 * handler is replaced by SAMPLE_RESULT here. The message is recorded as ultimaMensagemEnviada,
	 * and tentativasEnvio is incremented before the write, so both change even when the write
	 * fails. messageAckQ03Recebida relies on this recorded message.
	 */
	@Override
	protected void enviaMensagem(final String id, final Message mensagem) {
		try {
			mensagem.getMsh().setEncodingCharacters(new EncodingCharacters('^', '~', '\\', '&'));
			mensagem.getMsh().setSendingApplication("urit");
			mensagem.getMsh().setSendingFacility("8030");
			mensagem.getMsh().setDateTime(new Date());
			mensagem.getMsh().setProcessingId("P");
			mensagem.getMsh().setVersionId("2.3.1");
			mensagem.getMsh().setApplicationAckType(ApplicationAckType.SAMPLE_RESULT);
			mensagem.getMsh().setCharacterSet("ASCII");
			// The id passed in by the handlers is the control id of the message being answered.
			mensagem.setId(id);
			ultimaMensagemEnviada = mensagem;
			tentativasEnvio++;
			final String msg = messageParser.messageToText(mensagem, fieldSeparator);
			getPortaCOM().write(msg);
		} catch (final IOException e) {
			ErrorLogger.mostraMensagem(null, "Falha na comunicação com o equipamento.", e.getStackTrace());
		}
	}

	/**
	 * Writes the segment type, then a separator before each field, leaving null fields empty, and
	 * ends with one trailing separator. For example, an MSA segment with fields "AA", null and "x"
	 * and the separator '|' gives "MSA|AA||x|".
	 */
	public final void messageSegmentToText(final MessageSegment messageSegment, final char fieldSeparator, final StringBuilder text) {
		final String[] fields = messageSegment.getFields();

		text.append(messageSegment.getType().toString());

		for (int i = 0; i < fields.length; i++) {
			text.append(fieldSeparator);

			if (fields[i] != null) {
				text.append(fields[i]);
			}
		}
		text.append(fieldSeparator);
	}

	/**
	 * Frames a message as a leading newline followed by each segment, with a carriage return after
	 * every segment. The builder is appended to, not cleared.
	 */
	public final void messageToText(final Message message, final char fieldSeparator, final StringBuilder builder) {
		// message start
		builder.append('\n');

		// message segments
		for (final MessageSegment messageSegment : message.getMessageSegments()) {
			messageSegmentToText(messageSegment, fieldSeparator, builder);
			builder.append('\r');
		}
	}

	/**
	 * Applies the same framing to a fresh builder and returns the result as a string.
	 */
	public final String messageToText(final Message message, final char fieldSeparator) {
		final StringBuilder builder = new StringBuilder();
		messageToText(message, fieldSeparator, builder);
		return builder.toString();
	}

	/**
	 * Answers a query for one tube. It finds the tube's request in the tabs, picks the exams still
	 * to run, maps them to alternate test codes and replies with a DSR^Q03. It replies instead
	 * with a QCK^Q02 marked NO_DATA_FOUND when the tube id is invalid, the request is absent or no
	 * code remains. An exception thrown before a reply is only logged, and the query then gets no
	 * answer.
	 */
	@Override
	public void messageQryQ02Recebida(final MessageQryQ02 qryQ02) {
		final String messageId = qryQ02.getMsh().getMessageControlId();
		final MessageQckQ02 qckQ02 = new MessageQckQ02();
		qckQ02.getMsa().setAckCode(AckCode.ACCEPTED);
		qckQ02.getMsa().setTextMessage(MENSAGEM_ACEITA);
		qckQ02.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);
		qckQ02.getErr().setErrorCode(0);
		qckQ02.getQak().setQueryTag("SR");
		try {
			// An empty filter only raises an exception event; processing still continues to the
			// checks below.
			if (Funcoes.textoVazio(qryQ02.getQrd().getWhoSubjectFilter())) {
				fireExcecaoEncontrada("Mensagem recebida pelo aparelho não possui ID do tubo.");
			}
			final String tuboId = qryQ02.getQrd().getWhoSubjectFilter().trim();
			final int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()
					+ ParametrosGerais.getDigitosTuboTubo();
			// The tube id must be numeric and exactly as long as the three digit counts combined.
			// It is then split in the same way as in messageOruR01Recebida.
			if (tuboId != null && !tuboId.trim().isEmpty() && tuboId != "null" && Funcoes.isNumeric(tuboId)
					&& tuboId.length() == digitosCodigoTubo) {
				String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
				String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
				String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
				reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
				// Tabs are searched in the order ABA_NAOENVIADOS, ABA_PENDENTES, ABA_PRONTOS,
				// which match tabs 0, 1 and 2. The first tab that holds the request wins, and aba
				// follows it because every column index below is read from that tab.
				Object req[] = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_NAOENVIADOS);
				PanelAbaAbstrata aba = equipamento.getTab(0);
				String exames = "";
				final StringBuilder examesFilho = new StringBuilder();
				// In the first tab the exam list comes straight from the row's Exame column; the
				// other two tabs ask getExames for it.
				if (req != null) {
					exames = (String)req[aba.getColIndice("Exame")];
				}
				if (req == null) {
					req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);
					aba = equipamento.getTab(1);
					exames = getExames(filCodigo, reqCodigo, recCodigo, req, aba, exames, 1);
					// When no exams are found for the queried tube but the row belongs to a
					// different tube, the exams are looked up again under the row's tube.
					if (Funcoes.textoVazio(exames) && req != null
							&& !(Funcoes.preencheZero((String)req[aba.getColIndice("Tubo")], ParametrosGerais.getDigitosTuboFilial())).equals(recCodigo)) {
						exames = getExames(filCodigo, reqCodigo, (String)req[aba.getColIndice("Tubo")], req, aba, exames, 1);
					}
				}
				if (req == null) {
					req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PRONTOS);
					aba = equipamento.getTab(2);
					exames = getExames(filCodigo, reqCodigo, recCodigo, req, aba, exames, 2);
					if (Funcoes.textoVazio(exames) && req != null
							&& !(Funcoes.preencheZero((String)req[aba.getColIndice("Tubo")], ParametrosGerais.getDigitosTuboFilial())).equals(recCodigo)) {
						exames = getExames(filCodigo, reqCodigo, (String)req[aba.getColIndice("Tubo")], req, aba, exames, 2);
					}
				}
				// No row was found in any of the three tabs, so the reply is NO_DATA_FOUND and
				// processing stops.
				if (req == null) {
					qckQ02.getQak().setQueryResponseStatus(QueryResponseStatus.NO_DATA_FOUND);
					enviaMensagem(messageId, qckQ02);
					return;
				}

				final String mcoCodigo = (String)req[aba.getColIndice("Cód. Mat.")];
				final String intCodigo = (String)req[aba.getColIndice("Interface")];
				String pacNome = (String)req[aba.getColIndice("Paciente")];
				final String pacIdade = (String)req[aba.getColIndice("Ide")];
				final String pacSexo = (String)req[aba.getColIndice("S")];
				final String recTuboPai = (String)req[aba.getColIndice("Tubo")];

				// Completa outros dados necessários
				final String data = TempoUtil.getCurrentDateBr();
				final String hora = TempoUtil.getCurrentTime();
				final String[] idade = BDUtil.getIdadeNacimentoPaciente(filCodigo, reqCodigo);
				// The age unit defaults to Y. A unit of A from the database is sent as Y, and any
				// other unit is sent unchanged.
				String tipoIdade = "Y";
				if (idade != null && idade.length > 1) {
					tipoIdade = idade[1].equals("A") ? "Y" : idade[1];
				}

				final List<ExameMaterial> examesDaRequisicao = new ArrayList<>();
				for (final String exame : exames.trim().split(" ", 0)) {
					// Every exam uses the row's material code, which must parse as an integer;
					// otherwise the whole query ends in the catch block.
					examesDaRequisicao.add(new ExameMaterial(exame, new Integer(mcoCodigo)));
				}
				Date dataColeta = null;

				final List<ExameMaterial> examesParaEnviar = new ArrayList<ExameMaterial>();
				// Selection rules per exam. A plain exam is sent when its situation is 0, 1 or 3.
				// A split exam in situation 0 or 1 that is not a curve sends all its children.
				// Otherwise, non-curve children are sent only in situation 3, and curve children
				// only in 0, 1 or 3 and only when their tube matches the queried tube.
				for (final ExameMaterial exame : examesDaRequisicao) {
					if (dataColeta == null) {
						dataColeta = BDUtil.getExmColeta(filCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial());
					}
					// Each lookup opens its own statement and closes it even when the query
					// throws.
					final Statement stSituacao = Conexao.getStatement();
					final int situacao;
					try {
						situacao = getExameSituacao(stSituacao, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(),
								exame.getCodigoMaterial(), recCodigo);
					} finally {
						Conexao.fecharStatement(stSituacao);
					}
					final boolean curva = BDUtil.isExameCurva(filCodigo, intCodigo, exame.getNomeExame(), exame.getCodigoMaterial());
					if (BDUtil.isExameDesmembrado(filCodigo, intCodigo, exame.getString(), mcoCodigo)) {
						final List<ExameMaterial> examesFilhos = Arrays
								.asList(BDUtil.getExamesFilhos(filCodigo, intCodigo, exame.getString(), mcoCodigo));
						if (!(situacao == 0 || situacao == 1) || curva) {
							if (!curva) {
								for (final ExameMaterial exameFilho : examesFilhos) {
									final int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo, exame.getNomeExame(),
											exame.getCodigoMaterial(), recCodigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
									if (sitFilho == 3) {
										examesParaEnviar.add(exameFilho);
									}
								}
							} else {
								// Curve children are checked against the row's parent tube. Their
								// names are also collected in examesFilho, which later marks the
								// request as a curve.
								for (final ExameMaterial exameFilho : examesFilhos) {
									final int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo, exame.getNomeExame(),
											exame.getCodigoMaterial(), recTuboPai, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
									final String tuboFilho = BDUtil.getExameDesmembradoTubo(filCodigo, reqCodigo, recTuboPai, intCodigo,
											exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
									if ((sitFilho == 0 || sitFilho == 1 || sitFilho == 3)
											&& (Funcoes.preencheZero(tuboFilho, ParametrosGerais.getDigitosTuboTubo())).equals(recCodigo)) {
										examesFilho.append(exameFilho.getNomeExame()).append(" ");
										examesParaEnviar.add(exameFilho);
									}
								}
							}
						} else {
							examesParaEnviar.addAll(examesFilhos);
						}
					} else {
						if (situacao == 0 || situacao == 1 || situacao == 3) {
							examesParaEnviar.add(exame);
						}
					}
				}

				// The set drops duplicate alternate codes, so two exams that share a code are
				// requested once. The set's iteration order decides the sequence numbers sent.
				final Set<String> tests = new HashSet<String>();
				for (final ExameMaterial exameParaEnviar : examesParaEnviar) {
					final String test = BDUtil.getExmCodigoAlternativo(filCodigo, exameParaEnviar.getNomeExame(), mcoCodigo, intCodigo);
					if (test != null && !test.trim().isEmpty()) {
						tests.add(test);
					} else {
						System.out.println("Exames para enviar sem alternativo: " + exameParaEnviar.getNomeExame());
					}
				}

				// Nothing is left to send, so the reply is NO_DATA_FOUND and an exception event
				// names the tube.
				if (tests.isEmpty()) {
					qckQ02.getQak().setQueryResponseStatus(QueryResponseStatus.NO_DATA_FOUND);
					enviaMensagem(messageId, qckQ02);
					fireExcecaoEncontrada(tuboId + " - Nenhum exame enviado.");
				} else {
					final InfoExameRequisicao exame = new InfoExameRequisicao(filCodigo, reqCodigo, mcoCodigo, recCodigo, pacNome, pacIdade,
							pacSexo, data, hora, exames);
					exame.setInterface(intCodigo);
					// The request is marked as a curve on a parent tube only when the queried tube
					// differs from the row's tube and curve children were collected.
					if (!(Funcoes.preencheZero(recTuboPai, ParametrosGerais.getDigitosTuboTubo())).equals(recCodigo)
							&& !Funcoes.textoVazio(examesFilho.toString().trim())) {
						exame.setTuboPai(recTuboPai);
						exame.setExamesFilho(examesFilho.toString().trim());
						exame.setCurva(true);
					}
					// Stored by tube id so that messageAckQ03Recebida can move it to pending once
					// the analyser accepts it; it is also stored under the query's control id.
					examesEnviadosPorSid.put(tuboId, exame);
					examesEnviadosPorMid.put(messageId, exame);

					// The name is stripped of accents and cut to at most 30 characters before it
					// goes into a DSP.
					pacNome = StringUtil.removerAcentos(pacNome);
					if (!Funcoes.textoVazio(pacNome) && pacNome.length() > 30) {
						pacNome = pacNome.substring(0, 30);
					}

					final MessageDsrQ03 dsrQ03 = new MessageDsrQ03();
					dsrQ03.getMsa().setAckCode(AckCode.ACCEPTED);
					dsrQ03.getMsa().setTextMessage(MENSAGEM_ACEITA);
					dsrQ03.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);
					dsrQ03.getMsa().setMessageControlId(tuboId);
					dsrQ03.getMsh().setSequenceNumber(tuboId);
					dsrQ03.getErr().setErrorCode(0);
					dsrQ03.getQak().setQueryResponseStatus(QueryResponseStatus.DATA_FOUND);
					dsrQ03.getQak().setQueryTag("SR");
					dsrQ03.getQrd().setQueryDate(new Date());
					dsrQ03.getQrd().setQueryFormatCode("R");
					dsrQ03.getQrd().setQueryPriority("D");
					dsrQ03.getQrd().setQueryId(new Integer(-1));
					dsrQ03.getQrd().setQuantityLimitedRequest("RD");
					dsrQ03.getQrd().setWhoSubjectFilter(tuboId);
					dsrQ03.getQrd().setWhatSubjectFilter("OTH");
					dsrQ03.getQrd().setQueryResultsLevel("T");
					dsrQ03.getQrf().setWhereSubjectFilter("8030");
					// The query window covers the current day, from 00:00:00 to 23:59:59 in local
					// time.
					final Date dtStart = Calendar.getInstance().getTime();
					final Date dtEnd = Calendar.getInstance().getTime();
					dtStart.setSeconds(0);
					dtStart.setHours(0);
					dtStart.setMinutes(0);
					dtEnd.setSeconds(59);
					dtEnd.setHours(23);
					dtEnd.setMinutes(59);
					dsrQ03.getQrf().setWhenDataStart(dtStart);
					dsrQ03.getQrf().setWhenDataEnd(dtEnd);
					dsrQ03.getQrf().setWhichDateQualifier("RCT");
					dsrQ03.getQrf().setWhichDateStatusQualifier("COR");
					dsrQ03.getQrf().setDateSelectionQualifier("ALL");
					// The DSP order is positional. It holds the tube id twice (the second copy is
					// what POSICAO_TUBO_ID reads), then sample type, name, sex, age and age unit.
					// Seven empty lines follow, then today's date as yyyy-MM-dd, then N, then the
					// number of tests, and finally one line per test.
					dsrQ03.addDsp(new MessageSegmentDsp(tuboId)); // (1) Tube ID
					dsrQ03.addDsp(new MessageSegmentDsp(tuboId));
					dsrQ03.addDsp(new MessageSegmentDsp("serum"));
					dsrQ03.addDsp(new MessageSegmentDsp(pacNome));
					dsrQ03.addDsp(new MessageSegmentDsp(pacSexo));
					dsrQ03.addDsp(new MessageSegmentDsp(pacIdade)); // (6) Patient Age
					dsrQ03.addDsp(new MessageSegmentDsp(tipoIdade)); // (7) Patient Age Unit
					dsrQ03.addDsp(new MessageSegmentDsp());
					dsrQ03.addDsp(new MessageSegmentDsp());
					dsrQ03.addDsp(new MessageSegmentDsp());
					dsrQ03.addDsp(new MessageSegmentDsp());
					dsrQ03.addDsp(new MessageSegmentDsp());
					dsrQ03.addDsp(new MessageSegmentDsp());
					dsrQ03.addDsp(new MessageSegmentDsp());
					dsrQ03.addDsp(new MessageSegmentDsp(Funcoes.formataData("yyyy-MM-dd", new Date())));
					dsrQ03.addDsp(new MessageSegmentDsp("N"));
					dsrQ03.addDsp(new MessageSegmentDsp(String.valueOf(tests.size())));

					// Each test line is a sequence number, the code and four empty components.
					// With codes TRIG and COL this gives a count line of "2", then "1^TRIG^^^^"
					// and "2^COL^^^^", in the set's order.
					StringBuilder tmp = null;
					int seq = 1;
					for (final String test : tests) {
						tmp = new StringBuilder();
						tmp.append(seq++).append("^"); // Sequence Code
						tmp.append(test).append("^^^^"); // Test Abbreviations
						dsrQ03.addDsp(new MessageSegmentDsp(tmp.toString()));
					}

					// The reply carries the query's control id. As a DSR^Q03, it becomes the
					// message that a following ACK^Q03 is matched against.
					dsrQ03.getDsc().setContinuationPointer(-1);
					enviaMensagem(messageId, dsrQ03);
				} // tests.isEmpty
			} else {
				qckQ02.getQak().setQueryResponseStatus(QueryResponseStatus.NO_DATA_FOUND);
				enviaMensagem(messageId, qckQ02);
			}
		} catch (final Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
		}
	}

	/**
	 * Manual test menu. Query and Resultado feed sample text through parse, while ACK, EOT and ENK
	 * each write the single character with code 5 to the port. Closing the dialog returns -1,
	 * which matches no branch.
	 */
	@Override
	public void teste() {
		final int op = JOptionPane.showOptionDialog(null, "Opção", "Tipo teste", 0, 0, null, new String[] { "Query", "ACK", "Resultado", "EOT", "ENK" },
				null);
		if (op == 0) {
			query();
		} else if (op == 1) {
			try {
				getPortaCOM().write(String.valueOf((char)5));
			} catch (final IOException e) {
				e.printStackTrace();
			}
		} else if (op == 2) {
			resultado();
		} else if (op == 3) {
			try {
				getPortaCOM().write(String.valueOf((char)5));
			} catch (final IOException e) {
				e.printStackTrace();
			}
		} else if (op == 4) {
			try {
				getPortaCOM().write(String.valueOf((char)5));
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds a sample QRY^Q02 whose QRD who-subject field holds the code typed by the user, the
	 * value that messageQryQ02Recebida takes as the tube id. The bracketed markers are passed
	 * through TestesInterface.arruma before parsing.
	 */
	private void query() {
		final String req = JOptionPane.showInputDialog("Informe o código ");
		final StringBuilder tmp = new StringBuilder();
		tmp.append("[SB]MSH|^~\\&|urit|8030|||20221207104155||QRY^Q02|20221207104155|P|2.3.1||||0||ASCII|||[CR]");
		tmp.append("QRD|20221207104155|R|D|0|||RD|" + req + "|OTH|||T|[CR]");
		tmp.append("QRF|8030|||||RCT|COR|ALL||[CR]");
		tmp.append("[EB][CR]");
		parse(TestesInterface.arruma(tmp.toString()));
	}

	/**
	 * Builds a sample ORU^R01 whose OBR carries 010015696004 and which has two numeric OBX
	 * results. The text is passed through TestesInterface.arruma and then parse to exercise the
	 * result handling.
	 */
	private void resultado() {
		final StringBuilder tmp = new StringBuilder();
		tmp.append("[SB]MSH|^~\\&|URIT|CA-XXX|||20250623112316||ORU^R01|202506230001|p|2.3.1||||0||ASCII|||[CR]");
		tmp.append("PID|1||||FULANO[SP]SOUZA[SP]COSTA||0|M|||||||||||||||||||||||[CR]");
		tmp.append("OBR|1|010015696004|202506230001|URIT^CA-XXX|0||23/06/2025[SP]11:07:23||||||||Serum|||||||||||||||||||||||||||||||[CR]");
		tmp.append("OBX|1|NM|0|TRIG|0,00|mg/dL|0,00-100,00|N|||F||0,1659|23/06/2025[SP]11:07:23||||[CR]");
		tmp.append("OBX|2|NM|1|COL|105,7|mg/dL|0,0-100,0|N|||F||0,2523|23/06/2025[SP]11:07:23||||[CR]");
		tmp.append("[EB][CR]");
		parse(TestesInterface.arruma(tmp.toString()));
	}

}
