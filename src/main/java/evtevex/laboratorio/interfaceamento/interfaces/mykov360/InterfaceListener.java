/*
 * Connects the laboratory system to an analyzer over a serial port using HL7 messages, each framed
 * by a start character and an end marker. Incoming text is cut at the end marker, parsed and
 * dispatched by message type. Sample queries and order requests are answered by looking the tube
 * ID up in the equipment's three tabs, choosing which exams to send and replying with their
 * alternate codes. Result messages are acknowledged at once and queued for a background thread
 * that writes them to the database. Exams sent are remembered in two maps, so a later
 * acknowledgement or the order reply can move them to a pending situation, and every outgoing
 * message goes through enviaMensagem, which fills the common header.
 */
package evtevex.laboratorio.interfaceamento.interfaces.mykov360;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.EncodingCharacters;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.ErrorCondition;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.Message;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageParser;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageAckQ03;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageAckR01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageDsrQ03;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOrmO01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOrrO02;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOruR01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageQckQ02;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageQryQ02;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentDsp;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsa;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentQak;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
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
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

public class InterfaceListener extends AbstractInterfaceamentoListener {

	/**
	 * Written into the receiving application field of every outgoing header by enviaMensagem.
	 */
	private static final String RECEIVING_APPLICATION = "Mindray";
	/**
	 * Written into the receiving facility field of every outgoing header by enviaMensagem.
	 */
	private static final String MODELO = "Mykov360";
	/**
	 * Text placed in the MSA segment of every accepting reply: ACK R01, QCK Q02 and DSR Q03.
	 */
	private static final String MENSAGEM_ACEITA = "Mensagem aceita";
	private MessageParser messageParser;
	/**
	 * Exams offered to the instrument, keyed by the control ID of the query or order that asked
	 * for them. An accepted ACK Q03 removes its entry and marks those exams pending.
	 */
	private Map<String, InfoExameRequisicao> examesEnviadosPorMid;
	/**
	 * The same exams keyed by the full tube ID. The order flow reads and removes its entry right
	 * after replying. Query entries are written here but are not removed in this class.
	 */
	private Map<String, InfoExameRequisicao> examesEnviadosPorSid;
	/**
	 * Unless a result is queued before it runs, the thread started in the constructor finds its
	 * list empty and ends. restartThreadRecebimento then replaces it when results arrive.
	 */
	private ThreadRecebimento threadRecebimento = new ThreadRecebimento();

	public InterfaceListener() {
		super();
		this.messageParser = new MessageParser();
		this.examesEnviadosPorMid = new HashMap<String, InfoExameRequisicao>();
		this.examesEnviadosPorSid = new HashMap<String, InfoExameRequisicao>();
		this.threadRecebimento.start();
	}

	@Override
	public synchronized void dataChanged() {
		String message = getPortaCOM().removeInputString(getMsgEnd());
		if (!Funcoes.textoVazio(message) && this.messageParser.checkMessage(message)) {
			this.parse(message);
			if (getPortaCOM().getInputString().length() > 0)
				this.dataChanged();
		}
	}

	@Override
	public String parse(String text) {
		try {
			// The end marker is a control character followed by a carriage return, and neither is
			// a regex metacharacter, so split matches it literally. Trailing empty strings are
			// dropped. For example, "A<end>B<end>" gives ["A", "B"], while a single "A<end>" gives
			// ["A"].
			String[] messages = text.split(this.getMsgEnd());
			if (messages.length > 1) {
				for (String m : messages) {
					// split removes the marker, so it is put back before parsing each piece,
					// giving the parser the same framing it would see for a lone message.
					m += this.getMsgEnd();
					this.mensagemRecebida(this.messageParser.textToMessage(m));
				}
			} else {
				// With one piece, the original text, still carrying its end marker, is parsed
				// unchanged.
				this.mensagemRecebida(this.messageParser.textToMessage(text));
			}
		} catch (ParseException e) {
			e.printStackTrace();
			return "Erro ao efetuar o parse da mensagem";
		}
		return null;
	}

	private void mensagemRecebida(Message message) {
		// Only these four message types are handled. Any other type raises an exception event and
		// gets no reply.
		switch (message.getType()) {
		case ORU_R01:
			// Resultado de exames
			this.messageOruR01Recebida((MessageOruR01) message);
			break;
		case QRY_Q02:
			// Consulta da amostra feita pelo equipamento
			this.messageQryQ02Recebida((MessageQryQ02) message);
			break;
		case ACK_Q03:
			// Confirmação de mensagem enviada ao equipamento
			this.messageAckQ03Recebida((MessageAckQ03) message);
			break;
		case ORM_O01:
			// Solicita o envio dos dados de um exame para o equipamento
			this.messageOrmO01Recebida((MessageOrmO01) message);
			break;
		default:
			this.fireExcecaoEncontrada("Mensagem de tipo desconhecido recebida");
			break;
		}
	}

	/**
	 * The acknowledgement is built and sent without waiting for database work. The results
	 * themselves are stored later by ThreadRecebimento.
	 */
	private void messageOruR01Recebida(MessageOruR01 oruR01) {

		MessageAckR01 ackR01 = new MessageAckR01();
		// The acknowledgement copies the application ack type from the incoming header so the
		// reply matches what the instrument asked for.
		ackR01.getMsh().setApplicationAckType(oruR01.getMsh().getApplicationAckType());
		ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
		ackR01.getMsa().setTextMessage(MENSAGEM_ACEITA);
		ackR01.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);
		// The message is queued before the restart so that a newly created thread starts with it
		// already in its list.
		this.addListaRecebimento(oruR01);
		this.restartThreadRecebimento();
		// The reply reuses the incoming control ID, which enviaMensagem stores as the outgoing
		// message's ID.
		this.enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
	}

	/**
	 * Answers a sample query in up to two messages. A QCK Q02 always carries the query status.
	 * When exams are found, it is followed by a DSR Q03 listing the patient and test codes. An
	 * exception thrown before a reply is written is only shown through ErrorLogger, so the
	 * instrument gets no answer to that query.
	 */
	public void messageQryQ02Recebida(MessageQryQ02 qryQ02) {
		String messageId = qryQ02.getMsh().getMessageControlId();
		MessageQckQ02 qckQ02 = new MessageQckQ02();
		qckQ02.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
		qckQ02.getMsa().setTextMessage(MENSAGEM_ACEITA);
		qckQ02.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);
		qckQ02.getErr().setErrorCode(0);
		// Must be set before any early return, because every QCK sent by this method reuses this
		// query tag.
		qckQ02.getQak().setQueryTag("SR");
		try {

			String tuboId = qryQ02.getQrd().getWhoSubjectFilter();
			// A missing, blank, literal "null", non-numeric or wrong-length tube ID is rejected
			// before any substring call could fail on it.
			if (!tuboValido(tuboId)) {
				qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.APPLICATION_REJECT);
				this.enviaMensagem(messageId, qckQ02);
				return;
			}

			// Splits the tube ID by the configured widths. For example, with widths 2, 6 and 2,
			// "0112345603" gives filial "01", requisition "123456" and tube "03".
			String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
			String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
			String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
			reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

			// When a label descriptor recognizes the ID, its fields replace the positional split,
			// zero-padded to the same widths so they compare equal to table values.
			DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(tuboId);
			if (etiqueta != null) {
				filCodigo = Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
				reqCodigo = Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
				recCodigo = Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
			}

			// Tabs are searched in order: ABA_NAOENVIADOS (tab 0), then ABA_PENDENTES (tab 1),
			// then ABA_PRONTOS (tab 2). The first tab that returns a row wins, and aba is switched
			// with it so column indexes match that row.
			Object[] req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_NAOENVIADOS);
			// Obter aba das ordens ativas
			PanelAbaAbstrata aba = this.equipamento.getTab(0);
			String exames = "";
			StringBuilder examesFilho = new StringBuilder();
			if (req != null) {
				// For the not-sent tab, only the exam column of the single matching row is used.
				exames = (String) req[aba.getColIndice("Exame")];
			}
			if (req == null) {
				req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);
				aba = this.equipamento.getTab(1);
				// For the pending and ready tabs, getExames joins the exam columns of every
				// matching row. If nothing is found and the row's own tube differs from the
				// requested one after padding, the lookup is retried with the row's tube.
				exames = getExames(filCodigo, reqCodigo, recCodigo, req, aba, exames, ABA_PENDENTES);
				if (Funcoes.textoVazio(exames) && req != null
						&& !Funcoes.preencheZero((String) req[aba.getColIndice("Tubo")], ParametrosGerais.getDigitosTuboTubo()).equals(recCodigo))
					exames = getExames(filCodigo, reqCodigo, (String) req[aba.getColIndice("Tubo")], req, aba, exames, ABA_PENDENTES);
			}
			if (req == null) {
				req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PRONTOS);
				aba = this.equipamento.getTab(2);
				exames = getExames(filCodigo, reqCodigo, recCodigo, req, aba, exames, ABA_PRONTOS);
				if (Funcoes.textoVazio(exames) && req != null
						&& !Funcoes.preencheZero((String) req[aba.getColIndice("Tubo")], ParametrosGerais.getDigitosTuboTubo()).equals(recCodigo))
					exames = getExames(filCodigo, reqCodigo, (String) req[aba.getColIndice("Tubo")], req, aba, exames, ABA_PRONTOS);
			}

			// No tab holds the tube, so the query is answered with NO_DATA_FOUND and no DSR.
			if (req == null) {
				qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.NO_DATA_FOUND);
				this.enviaMensagem(messageId, qckQ02);
				return;
			}

			String mcoCodigo = (String) req[aba.getColIndice("C\u00f3d. Mat.")];
			String intCodigo = (String) req[aba.getColIndice("Interface")];
			String pacNome = (String) req[aba.getColIndice("Paciente")];
			String pacIdade = (String) req[aba.getColIndice("Ide")];
			String pacSexo = (String) req[aba.getColIndice("S")];
			String recTuboPai = (String) req[aba.getColIndice("Tubo")];
			String data = TempoUtil.getCurrentDateBr();
			String hora = TempoUtil.getCurrentTime();

			// Each space-separated exam is paired with the row's material code. A non-numeric
			// material code throws here and ends the query through the outer catch.
			List<ExameMaterial> examesDaRequisicao = carregarListaExamesEMateriais(exames, mcoCodigo);

			Date dataColeta = null;
			List<ExameMaterial> examesParaEnviar = new ArrayList<ExameMaterial>();
			for (ExameMaterial exame : examesDaRequisicao) {
				if (dataColeta == null)
					dataColeta = BDUtil.getExmColeta(filCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial());

				// A fresh statement is opened and closed for each exam, and the finally block
				// closes it even when the situation lookup throws.
				Statement stSituacao = Conexao.getStatement();
				int situacao;
				try {
					situacao = getExameSituacao(stSituacao, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
				} finally {
					Conexao.fecharStatement(stSituacao);
				}
				boolean curva = BDUtil.isExameCurva(filCodigo, intCodigo, exame.getNomeExame(), exame.getCodigoMaterial());
				//EXAMEDESMEMBRADO ?
				if (BDUtil.isExameDesmembrado(filCodigo, intCodigo, exame.getString(),mcoCodigo)) {
					List<ExameMaterial> examesFilhos = Arrays.asList(BDUtil.getExamesFilhos(filCodigo, intCodigo, exame.getString(), mcoCodigo));
					// Children are filtered when the parent's situation is other than 0 or 1, or
					// when the exam is a curve. Otherwise every child is sent.
					if ((situacao != 0 && situacao != 1) || curva) {
						//Se for Curva, envia apenas os filhos armazenados neste tubo
						if (curva) {
							for (ExameMaterial exameFilho : examesFilhos) {
								int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recTuboPai,
										exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
								String tuboFilho = BDUtil.getExameDesmembradoTubo(filCodigo, reqCodigo, recTuboPai, intCodigo, exameFilho.getNomeExame(),
										exameFilho.getCodigoMaterial());
								if (sitFilho == 0 || sitFilho == 1 || sitFilho == 3) {
									if (Funcoes.preencheZero(tuboFilho, ParametrosGerais.getDigitosTuboTubo()).equals(recCodigo)) {
										examesFilho.append(exameFilho.getNomeExame()).append(" ");
										examesParaEnviar.add(exameFilho);
									}
								}
							}
						}else{
						
							for (ExameMaterial exameFilho : examesFilhos) {
								// For a non-curve parent already past situation 1, only children
								// in situation 3 are offered again.
								int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo,
										exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
								if (sitFilho == 3) {
									examesParaEnviar.add(exameFilho);
								}
							}
						}
					} else {
						//Exame Filho normal
						examesParaEnviar.addAll(examesFilhos);
					}
				} else {
					//Exame Normal
					if (situacaoParaEnvio(situacao)) {
						examesParaEnviar.add(exame);
					}
				}
			}

			// Exams become numeric alternate codes. Because the result is a set, two exams mapped
			// to the same code produce one test.
			Set<Integer> tests = carregarAlternativosParaEnviar(examesParaEnviar, filCodigo, mcoCodigo, intCodigo, reqCodigo, recCodigo);

			// Every candidate lacked a usable alternate code, so the instrument is told
			// NO_DATA_FOUND and the operator sees an exception event.
			if (tests.isEmpty()) {
				qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.NO_DATA_FOUND);
				this.enviaMensagem(messageId, qckQ02);
				this.fireExcecaoEncontrada(tuboId + " - Nenhum exame enviado.");
				return;
			}

			InfoExameRequisicao exame = new InfoExameRequisicao(filCodigo, reqCodigo, mcoCodigo, recCodigo, pacNome, pacIdade, pacSexo, data, hora, exames);
			exame.setInterface(intCodigo);
			// The record is marked as a curve only when a different tube than the parent was
			// requested and at least one child name was collected. alteraSituacaoParaPendentes
			// later relies on the tube and child list set here.
			if (!Funcoes.preencheZero(recTuboPai, ParametrosGerais.getDigitosTuboTubo()).equals(recCodigo) && !Funcoes.textoVazio(examesFilho.toString().trim())) {
				exame.setTuboPai(recTuboPai);
				exame.setExamesFilho(examesFilho.toString().trim());
				exame.setCurva(true);
			}
			// Both maps are filled before anything is sent, so an ACK Q03 arriving right after the
			// DSR can already find its entry.
			this.examesEnviadosPorSid.put(tuboId, exame);
			this.examesEnviadosPorMid.put(messageId, exame);

			// The birth-date slot is always sent empty.
			String pacNasc = "";
			pacNome = StringUtil.removerAcentos(pacNome);
			// O campo nome do paciente não pode ultrapassar 30 caracteres
			if (!Funcoes.textoVazio(pacNome) && pacNome.length() > 30)
				pacNome = pacNome.substring(0, 30);
			MessageDsrQ03 dsrQ03 = this.construirMessageDsrQ03(pacNome, pacNasc, pacSexo, tuboId, tests);
			qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.DATA_FOUND);
			// The QCK must precede the DSR, and both carry the query's control ID.
			this.enviaMensagem(messageId, qckQ02);
			this.enviaMensagem(messageId, dsrQ03);
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
		}
	}

	/**
	 * Builds the DSR as positional DSP segments. Slots 1 to 28 are fixed: 3 holds the name, 4 the
	 * birth date, 5 the sex and 21 the tube ID, and all others are empty. From slot 29 on there is
	 * one segment per test, in the set's iteration order, each written as the code followed by
	 * "^^^". For example, test 8 becomes "8^^^". Inserting or removing a segment shifts every
	 * later slot.
	 */
	private MessageDsrQ03 construirMessageDsrQ03(String pacNome, String pacNasc, String pacSexo, String tuboId, Set<Integer> tests) {
		MessageDsrQ03 dsrQ03 = new MessageDsrQ03();
		dsrQ03.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
		dsrQ03.getMsa().setTextMessage(MENSAGEM_ACEITA);
		dsrQ03.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);
		dsrQ03.getErr().setErrorCode(0);
		dsrQ03.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.DATA_FOUND);
		dsrQ03.getQak().setQueryTag("SR");
		dsrQ03.addDsp(new MessageSegmentDsp());// 1
		dsrQ03.addDsp(new MessageSegmentDsp());// 2
		dsrQ03.addDsp(new MessageSegmentDsp(pacNome));// 3
		dsrQ03.addDsp(new MessageSegmentDsp(pacNasc));// 4
		dsrQ03.addDsp(new MessageSegmentDsp(pacSexo));// 5
		dsrQ03.addDsp(new MessageSegmentDsp());// 6
		dsrQ03.addDsp(new MessageSegmentDsp());// 7
		dsrQ03.addDsp(new MessageSegmentDsp());// 8
		dsrQ03.addDsp(new MessageSegmentDsp());// 9
		dsrQ03.addDsp(new MessageSegmentDsp());// 10
		dsrQ03.addDsp(new MessageSegmentDsp());// 11
		dsrQ03.addDsp(new MessageSegmentDsp());// 12
		dsrQ03.addDsp(new MessageSegmentDsp());// 13
		dsrQ03.addDsp(new MessageSegmentDsp());// 14
		dsrQ03.addDsp(new MessageSegmentDsp());// 15
		dsrQ03.addDsp(new MessageSegmentDsp());// 16
		dsrQ03.addDsp(new MessageSegmentDsp());// 17
		dsrQ03.addDsp(new MessageSegmentDsp());// 18
		dsrQ03.addDsp(new MessageSegmentDsp());// 19
		dsrQ03.addDsp(new MessageSegmentDsp());// 20
		dsrQ03.addDsp(new MessageSegmentDsp(tuboId));// 21
		dsrQ03.addDsp(new MessageSegmentDsp());// 22
		dsrQ03.addDsp(new MessageSegmentDsp());// 23
		dsrQ03.addDsp(new MessageSegmentDsp());// 24
		dsrQ03.addDsp(new MessageSegmentDsp());// 25
		dsrQ03.addDsp(new MessageSegmentDsp());// 26
		dsrQ03.addDsp(new MessageSegmentDsp());// 27
		dsrQ03.addDsp(new MessageSegmentDsp());// 28
		tests.forEach(test -> dsrQ03.addDsp(new MessageSegmentDsp(test + "^^^")));// 29
		return dsrQ03;
	}

	/**
	 * Looks up each exam's alternate code. Null or blank codes are skipped silently. A non-numeric
	 * code raises an exception event naming the sample and is skipped. Only numeric codes are
	 * parsed and collected.
	 */
	private Set<Integer> carregarAlternativosParaEnviar(List<ExameMaterial> examesParaEnviar, String filCodigo,
	        String mcoCodigo, String intCodigo, String reqCodigo, String recCodigo) throws SQLException {
		Set<Integer> tests = new HashSet<>();
		for (ExameMaterial exameParaEnviar : examesParaEnviar) {
			String test = BDUtil.getExmCodigoAlternativo(filCodigo, exameParaEnviar.getNomeExame(), mcoCodigo, intCodigo);
			// Exames sem Código Alternativo não são enviados
			if (test != null && !test.trim().isEmpty()){
				if (!Funcoes.isNumeric(test)) {
					this.fireExcecaoEncontrada(String.format("Amostra com exame configurado errado %s %s %s Alternativo %s corrija o Alternativo",filCodigo, reqCodigo, recCodigo, test));
					continue;
				}
				tests.add(Integer.valueOf(test));
			}
		}
		return tests;
	}

	private List<ExameMaterial> carregarListaExamesEMateriais(String exames, String mcoCodigo) {
		List<ExameMaterial> examesDaRequisicao = new ArrayList<ExameMaterial>();
		// The exam string is trimmed and split on single spaces, so exams separated by two spaces
		// would yield an empty exam name.
		for (String exame : exames.trim().split(" ")) {
			examesDaRequisicao.add(new ExameMaterial(exame, new Integer(mcoCodigo)));
		}
		return examesDaRequisicao;
	}

	private boolean tuboValido(String tuboId) {
		// The expected length is the sum of the three configured widths, the same widths used to
		// split the ID afterwards.
		int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
		return tuboId != null && !tuboId.trim().isEmpty() && !tuboId.equals("null") && Funcoes.isNumeric(tuboId) && tuboId.length() == digitosCodigoTubo;
	}

	/**
	 * Answers an order request with an ORR O02. It is rejected for an invalid tube, a tube found
	 * in no tab, or no exam with an alternate code. Otherwise it is accepted with patient, order
	 * and OBX mode segments, and the exams are marked pending right after sending, without waiting
	 * for an acknowledgement. Exceptions are only shown through ErrorLogger.
	 */
	private void messageOrmO01Recebida(MessageOrmO01 ormO01) {
		String messageId = ormO01.getMsh().getMessageControlId();
		MessageOrrO02 orrO02 = new MessageOrrO02();

		try {
			String tuboId = ormO01.getOrc().getFilterOrderNumber();
			if (!this.tuboValido(tuboId)) {
				orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
				this.enviaMensagem(messageId, orrO02);
				return;
			}

			String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
			String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
			String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
			reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

			// Tabs are searched in the same order as for queries, but only the first matching
			// row's exam column is used, with no multi-row join or parent-tube retry.
			Object[] req = this.getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_NAOENVIADOS);
			// Obter aba das ordens ativas
			PanelAbaAbstrata aba = this.equipamento.getTab(0);
			if (req == null) {
				req = this.getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);
				aba = this.equipamento.getTab(1);
			}
			if (req == null) {
				req = this.getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PRONTOS);
				aba = this.equipamento.getTab(2);
			}

			if (req == null) {
				orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
				this.enviaMensagem(messageId, orrO02);
				return;
			}

			String exames = (String) req[aba.getColIndice("Exame")];
			String mcoCodigo = (String) req[aba.getColIndice("C\u00f3d. Mat.")];
			String intCodigo = (String) req[aba.getColIndice("Interface")];
			String pacNome = (String) req[aba.getColIndice("Paciente")];
			String pacIdade = (String) req[aba.getColIndice("Ide")];
			String pacSexo = (String) req[aba.getColIndice("S")];

			List<ExameMaterial> examesDaRequisicao = carregarListaExamesEMateriais(exames, mcoCodigo);

			// Situation filtering here has no curve handling, unlike the query path.
			List<ExameMaterial> examesParaEnviar = carregarExamesParaEnviar(examesDaRequisicao, filCodigo, intCodigo, reqCodigo, mcoCodigo,recCodigo);

			// Codes are kept as strings, and unlike carregarAlternativosParaEnviar there is no
			// numeric check here.
			Set<String> tests = new HashSet<>();
			for (ExameMaterial exameParaEnviar : examesParaEnviar) {
				String test = BDUtil.getExmCodigoAlternativo(filCodigo, exameParaEnviar.getNomeExame(), mcoCodigo, intCodigo);
				// Exames sem Código Alternativo não são enviados
				if (test != null && !test.trim().isEmpty())
					tests.add(test);
			}

			if (tests.isEmpty()) {
				orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
				this.enviaMensagem(messageId, orrO02);
				this.fireExcecaoEncontrada(tuboId + " - Nenhum exame enviado.");
				return;
			}

			String data = TempoUtil.getCurrentDateBr();
			String hora = TempoUtil.getCurrentTime();
			InfoExameRequisicao exame = new InfoExameRequisicao(filCodigo, reqCodigo, mcoCodigo, recCodigo, pacNome, pacIdade, pacSexo, data, hora, exames);
			this.examesEnviadosPorSid.put(tuboId, exame);
			this.examesEnviadosPorMid.put(messageId, exame);

			pacNome = StringUtil.removerAcentos(pacNome);
			// O campo nome do paciente não pode ultrapassar 30 caracteres
			if (!Funcoes.textoVazio(pacNome) && pacNome.length() > 30)
				pacNome = pacNome.substring(0, 30);

			StringBuilder pacIdentifier = new StringBuilder();
			// The patient identifier is the filial and requisition codes followed by empty
			// components. For example, "01" and "123456" give "01123456^^^^".
			pacIdentifier.append(filCodigo).append(reqCodigo).append("^^^^");
			Date dataHoraRequisicao = new Date();

			orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
			orrO02.getPid().setId(1);
			// The leading "^" leaves the first name component empty and puts the whole name in the
			// second.
			orrO02.getPid().setPatientName("^" + pacNome);
			orrO02.getPid().setSex(pacSexo);
			orrO02.getPid().setPatientIdentifierList(pacIdentifier.toString());
			orrO02.getOrc().setOrderControl("AF");
			// The order number is echoed back unchanged from the request, in both ORC and OBR.
			orrO02.getOrc().setPlaceOrderNumber(ormO01.getOrc().getFilterOrderNumber());
			orrO02.getObr().setPlacerOrderNumber(ormO01.getOrc().getFilterOrderNumber());
			orrO02.getObr().setRequestDateTime(dataHoraRequisicao);
			orrO02.getObr().setCollectorIdentifier("MA");
			orrO02.getObr().setSpecimenReceiveDateTime(dataHoraRequisicao);
			orrO02.getObr().setDiagnosticServSect("HM");

			// Configuração de Modos
			this.constuirMessageSegmentObx(orrO02, tests);

			this.enviaMensagem(messageId, orrO02);
			// The entry is read back by tube ID, marked pending, then removed from the tube-ID
			// map. The copy keyed by control ID stays in the other map.
			this.alteraSituacaoParaPendentes(this.examesEnviadosPorSid.get(tuboId));
			this.examesEnviadosPorSid.remove(tuboId);
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
		}
	}

	/**
	 * Adds OBX segments in a fixed order: take mode with ID 1, blood mode with ID 2, one test-mode
	 * segment per alternate code all using ID 3, and finally the reference group with ID 4.
	 */
	private void constuirMessageSegmentObx(MessageOrrO02 orrO02, Set<String> tests) {
		MessageSegmentObx obx;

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

		// Um segmento OBX para cada exame a ser realizado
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
	}

	/**
	 * Chooses which exams to send for an order. Split exams become children: all of them when the
	 * parent is in situation 0 or 1, otherwise only children in situation 3. Other exams are kept
	 * when situacaoParaEnvio accepts their situation.
	 */
	private List<ExameMaterial> carregarExamesParaEnviar(List<ExameMaterial> examesDaRequisicao, String filCodigo,
			String intCodigo, String reqCodigo, String mcoCodigo, String recCodigo) throws SQLException {
		List<ExameMaterial> examesParaEnviar = new ArrayList<ExameMaterial>();
		for (ExameMaterial exame : examesDaRequisicao) {
			Statement stSituacao = Conexao.getStatement();
			int situacao;
			try {
				situacao = this.getExameSituacao(stSituacao, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
			} finally {
				Conexao.fecharStatement(stSituacao);
			}

			if (BDUtil.isExameDesmembrado(filCodigo, intCodigo, exame.getString(), mcoCodigo)) {
				List<ExameMaterial> examesFilhos = Arrays.asList(BDUtil.getExamesFilhos(filCodigo, intCodigo, exame.getString(), mcoCodigo));

				if (situacao == 0 || situacao == 1) {
					examesParaEnviar.addAll(examesFilhos);
				} else {

					for (ExameMaterial exameFilho : examesFilhos) {
						int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo,
								exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
						if (sitFilho == 3) {
							examesParaEnviar.add(exameFilho);
						}
					}
				}
			} else {
				if (situacaoParaEnvio(situacao))
					examesParaEnviar.add(exame);
			}
		}
		return examesParaEnviar;
	}

	/**
	 * True for situations 0, 1 and 3, and false for 2 and any other value.
	 */
	private boolean situacaoParaEnvio(int situacao) {
		return (situacao == 0 || situacao == 1 || situacao == 3);
	}

	/**
	 * Starts from the given exam text and, when a row was found, appends the exam column of every
	 * row matching the tube in that tab, separated by spaces. The result is trimmed. For example,
	 * starting from "" with rows "GLI" and "URE", it returns "GLI URE". A null row returns the
	 * given text unchanged.
	 */
	private String getExames(String filCodigo, String reqCodigo, String recCodigo, Object[] req, PanelAbaAbstrata aba, String exames, int abaSelecionada) {
		StringBuilder sb = new StringBuilder(exames);
		if (req != null) {
			sb.append(" ");
			List<Object[]> reqs = getTodasRequisicaoAba(filCodigo, reqCodigo, recCodigo, abaSelecionada);
			for (Object[] r : reqs) {
				sb.append((String) r[aba.getColIndice("Exame")]).append(" ");
			}
		}
		return sb.toString().trim();
	}

	/**
	 * An ACK without a control ID is ignored. ACCEPTED moves the remembered exams to pending and
	 * drops the entry. A control ID with no entry yields null, which alteraSituacaoParaPendentes
	 * skips. ERROR and REJECTED only raise an exception event, so their entry stays in the map.
	 */
	private void messageAckQ03Recebida(MessageAckQ03 ackQ03) {
		String messageId = ackQ03.getMsa().getMessageControlId();
		if (messageId != null) {
			switch (ackQ03.getMsa().getAckCode()) {
			case ACCEPTED:
				this.alteraSituacaoParaPendentes(this.examesEnviadosPorMid.remove(messageId));
				break;

			case ERROR:
			case REJECTED:
				this.fireExcecaoEncontrada("Erro ao enviar " + ackQ03.toString());
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Fills the header fields shared by every outgoing message before encoding it with the '|'
	 * field separator and writing it to the port. The id is the control ID of the message being
	 * answered. A write failure is shown to the user and the message is not retried.
	 */
	private void enviaMensagem(String id, Message mensagem) {
		try {
			char fieldSeparator = '|';
			mensagem.getMsh().setEncodingCharacters(new EncodingCharacters('^', '~', '\\', '&'));
			mensagem.getMsh().setReceivingApplication(RECEIVING_APPLICATION);
			mensagem.getMsh().setReceivingFacility(MODELO);
			mensagem.getMsh().setDateTime(new Date());
			mensagem.getMsh().setProcessingId("P");
			mensagem.getMsh().setVersionId("2.3.1");
			mensagem.getMsh().setCharacterSet("ASCII");
			mensagem.setId(id);

			this.getPortaCOM().write(this.messageParser.messageToText(mensagem, fieldSeparator));
		} catch (IOException e) {
			ErrorLogger.mostraMensagem(null, "Falha na comunicação com o equipamento.", e.getStackTrace());
		}
	}

	/**
	 * For each exam of the record, sets its situation to 1 if it was below 2, otherwise to 3. For
	 * curve records, each recorded child is updated first, and the parent only when BDUtil reports
	 * the whole group pending. All updates are committed together after the loop, then tab 0 is
	 * refreshed. A null record just commits and refreshes.
	 */
	private void alteraSituacaoParaPendentes(InfoExameRequisicao exameRequisicao) {
		Statement st = Conexao.getStatement();
		try {
			if (exameRequisicao != null && exameRequisicao.getExames() != null) {
				String[] exames = exameRequisicao.getExames().split(" ");
				for (String exame : exames) {
					String codFilial = exameRequisicao.getFilial();
					String codRequisicao = exameRequisicao.getCodigo();
					String codMaterial = exameRequisicao.getMaterial();
					String codRecipiente = exameRequisicao.getRecipiente();
					String recTuboPai = exameRequisicao.getTuboPai();
					String codInterface = exameRequisicao.getInterface();

					if (exameCurva(recTuboPai, exameRequisicao)) {
						recTuboPai = Funcoes.preencheZero(recTuboPai, ParametrosGerais.getDigitosTuboTubo());
						// For curves, the interface code is always looked up again, using the
						// padded parent tube instead of the requested one.
						codInterface = getIntCodigo(codFilial, codRequisicao, recTuboPai, exame, codMaterial);
						int situacao = -1;
						for (String exameFilho : exameRequisicao.getExamesFilho().split(" ")) {
							situacao = BDUtil.getDesmSituacao(codFilial, codInterface, codRequisicao, exame, codMaterial, recTuboPai, exameFilho, codMaterial);
							// Each child's new situation comes from its own current value, so
							// children in different situations can end with different values.
							BDUtil.setExmSituacaoFilho(st, codFilial, codInterface, codRequisicao, exame, codMaterial, exameFilho, codMaterial, recTuboPai, situacao < 2 ? 1 : 3);
						}

						situacao = getExameSituacao(st, codFilial, codInterface, codRequisicao, exame, codMaterial, recTuboPai);

						if (BDUtil.isGrupoInteiroPendente(codFilial, codInterface, codRequisicao, exame, codMaterial, recTuboPai))
							atualizarSituacaoExame(st, codFilial, codRequisicao, recTuboPai, exame, codMaterial, codInterface, null, situacao < 2 ? 1 : 3);

					} else {
						// The order flow never sets an interface code on its record, so it is
						// looked up here from the tube and exam.
						if (codInterface == null)
							codInterface = getIntCodigo(codFilial, codRequisicao, codRecipiente, exame, codMaterial);
						int situacao = getExameSituacao(st, codFilial, codInterface, codRequisicao, exame, codMaterial, codRecipiente);
						atualizarSituacaoExame(st, codFilial, codRequisicao, codRecipiente, exame, codMaterial, codInterface, null, situacao < 2 ? 1 : 3);
					}
					// Fired once per exam in the record, each time with the full exam list.
					this.firePacienteEnviado(exameRequisicao.getCodigo(), exameRequisicao.getNome(), exameRequisicao.getSexo(), exameRequisicao.getIdade(),
							exameRequisicao.getData(), exameRequisicao.getHora(), exameRequisicao.getExames());
				}
			}
			Conexao.arquivaSQL();
			this.fireAtualizarTabela(0);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
		} finally {
			Conexao.fecharStatement(st);
		}
	}

	/**
	 * A record counts as a curve only when it has a parent tube and its curve flag is set. The
	 * query path sets both together.
	 */
	private boolean exameCurva(String recTuboPai, InfoExameRequisicao exameRequisicao) {
		return recTuboPai != null && exameRequisicao.isCurva();
	}

	/**
	 * Adiciona uma mensagem de resultado à lista de recebimento
	 */
	public void addListaRecebimento(MessageOruR01 message) {
		this.threadRecebimento.addListaRecebimento(message);
	}

	/**
	 * Reinicia a ThreadRecebimento quando a mesma não está em atividade ou já encontrou a
	 * lista vazia. Caso a ThreadRecebimento ainda esteja processando a lista não altera o estado.
	 */
	public void restartThreadRecebimento() {
		// A finished Thread cannot be started again, so a new instance is created that carries
		// over any messages still queued; so is one that already found its list empty. A thread
		// still draining its list is left alone and will pick up the new message from it.
		if (this.threadRecebimento == null || this.threadRecebimento.isInterrupted() || !this.threadRecebimento.isAlive() || this.threadRecebimento.isEncerrada()) {
			if (this.threadRecebimento != null && (!this.threadRecebimento.isAlive() || this.threadRecebimento.isEncerrada())) {
				List<MessageOruR01> lista = this.threadRecebimento.getListaRecebimento();
				this.threadRecebimento = new ThreadRecebimento();
				this.threadRecebimento.addListaRecebimentos(lista);
			}
			if (this.threadRecebimento != null)
				this.threadRecebimento.start();
		}

	}

	@Override
	public void fcTimedOut(EventObject e) throws Exception {

	}

	@Override
	public void handShakeCharReceived(char c) {

	}

	@Override
	public String getMsgEnd() {
		// The end marker is two characters: 0x1c followed by a carriage return. dataChanged and
		// parse cut incoming text on it.
		return String.valueOf((char) 0x1c) + String.valueOf('\r');
	}

	@Override
	public String getMsgStart() {
		// The start marker is the single character 0x0b.
		return String.valueOf((char) 0x0b);
	}

	@Override
	public String enviarRequisicao(String pacNome, String pacSexo, String pacIdade, String data, String hora, String rackposition, String prioridade, String filCodigo,
			String intCodigo, String reqCodigo, String mcoCodigo, String recCodigo, String exames, String acao) {
		// Only action "A" changes anything, and acao must not be null. Each exam's situation
		// becomes 1 if below 2, otherwise 3, all committed together. On any error the transaction
		// is rolled back. The method returns null in every case.
		if (acao.equals("A")) {
			Statement st = Conexao.getStatement();
			try {
				for (String exame : exames.split(" ")) {
					int situacao = getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame, mcoCodigo, recCodigo);
					atualizarSituacaoExame(st, filCodigo, reqCodigo, recCodigo, exame, mcoCodigo, intCodigo, null,  situacao < 2 ? 1 : 3);
				}
				Conexao.arquivaSQL();
				this.fireAtualizarTabela();
			} catch (Exception e) {
				try {
					Conexao.anulaSQL();
				} catch (SQLException e1) {}
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
				return null;
			} finally {
				Conexao.fecharStatement(st);
			}
		}
		return null;
	}

	@Override
	public void teste() {
		this.resultado();
	}

	/**
	 * Simula o recebimento de uma mensagem de resultado, para testes.
	 */
	private void resultado() {
		// Builds an ORU R01 for the sample ID typed by the user. Bracketed tokens such as [SB],
		// [CR], [SP] and [EB] are passed through equipamento.arruma before parse. The result goes
		// through the same parse and dispatch as port input, including the acknowledgement write.
		String idAmostra = JOptionPane.showInputDialog("Informe o Id da amostra");
		StringBuilder message = new StringBuilder();
		message.append("[SB]MSH|^~\\&|||||20230615124458||ORU^R01|1|P|2.3.1||||0||ASCII|||[CR]");
		message.append("PID|22||||Paciente[SP]Teste|||F|||||||||||||||||||||||[CR]");
		message.append("OBR|22|" + idAmostra + "|1|^|N|20230615095255|20230615095255|||1^1||||20230615095255|Outr|||||||||||||||||||||||||||||||||[CR]");
		message.append("OBX|1|NM|8|Colesterol|135.855632|mg/dL|-|N|||F||135.855632|20230615100900|||0||[CR]");
		message.append("OBX|2|NM|9|Creatinina|0.865698|mg/dL|-|N|||F||0.865698|20230615101015|||0|SLP|[CR]");
		message.append("OBX|4|NM|15|HDL|125.856193|mg/dL|-|N|||F||125.856193|20230615101501|||0||[CR]");
		message.append("OBX|5|NM|22|TRIG|88.710616|mg/dL|-|N|||F||88.710616|20230615100930|||0||[CR]");
		message.append("[EB][CR]");
		this.parse(this.equipamento.arruma(message.toString()));
	}

	/**
	 * Drains queued result messages one at a time on its own thread. The list also serves as the
	 * lock for the encerrada flag. Once run sees the list empty it sets encerrada and ends. A
	 * finished thread cannot restart, which is why restartThreadRecebimento replaces it.
	 */
	class ThreadRecebimento extends Thread {

		private ArrayList<MessageOruR01> listaRecebimento;
		private boolean encerrada = false;

		public ThreadRecebimento() {
			super();
			listaRecebimento = new ArrayList<MessageOruR01>();
		}

		/**
		 * Returns the live list without locking. restartThreadRecebimento calls it only after the
		 * thread has ended or found its list empty.
		 */
		public List<MessageOruR01> getListaRecebimento() {
			return listaRecebimento;
		}

		private boolean isEncerrada() {
			synchronized (this.listaRecebimento) {
				return encerrada;
			}
		}

		public void addListaRecebimento(MessageOruR01 message) {
			synchronized (this.listaRecebimento) {
				this.listaRecebimento.add(message);
			}
		}

		public void addListaRecebimentos(List<MessageOruR01> messages) {
			synchronized (this.listaRecebimento) {
				this.listaRecebimento.addAll(messages);
			}
		}

		@Override
		public void run() {
			try {
				while (true) {
					MessageOruR01 message;
					// Checking for emptiness and setting encerrada happen under the same lock as
					// adding, so a message added before the flag is set is always taken by this
					// thread. One added after it is picked up by a replacement thread.
					synchronized (this.listaRecebimento) {
						if (this.listaRecebimento.isEmpty()) {
							encerrada = true;
							break;
						}
						message = this.listaRecebimento.remove(0);
					}
					// Processing happens outside the lock so new results can be queued meanwhile.
					this.processaMensagem(message);
					// The pause spaces out database writes between consecutive results.
					sleep(450L);
				}
			} catch (InterruptedException e) {
				ErrorLogger.mostraMensagem(null, "Falha no processamento da ThreadRecebimento", e.getStackTrace(), "Mykov360.InterfaceListener.ThreadRecebimento");
				Thread.currentThread().interrupt();
			}
		}

		/**
		 * Writes one result message inside a transaction. It commits and refreshes the table on
		 * success and rolls back on any exception. A tube ID that fails validation is dropped
		 * silently, with no commit. Both statements are closed in every case.
		 */
		private void processaMensagem(MessageOruR01 oruR01) {
			Statement st = Conexao.getStatement();
			Statement st2 = Conexao.getStatement();
			try {
				// The expected tube length is the sum of the three configured widths.
				int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();

				String tuboId = oruR01.getObr().getPlacerOrderNumber();
				if (!this.tuboValido(tuboId, digitosCodigoTubo))
					return;


				String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
				String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
				String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
				reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

				// As in the query path, a recognized label overrides the positional split,
				// zero-padded to the configured widths.
				DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(tuboId);
				if (etiqueta != null) {
					filCodigo = Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
					reqCodigo = Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
					recCodigo = Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
				}

				this.processarExames(st, st2, oruR01, filCodigo, reqCodigo, recCodigo);
				
				Conexao.arquivaSQL();
				InterfaceListener.this.fireAtualizarTabela();
			} catch (Exception e) {
				try {
					Conexao.anulaSQL();
				} catch (Exception e1) {}
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
			} finally {
				Conexao.fecharStatement(st, st2);
			}
		}

		private boolean tuboValido(String tuboId, int digitosCodigoTubo) {
			return tuboId != null && tuboId.length() == digitosCodigoTubo && Funcoes.isNumeric(tuboId);
		}

		/**
		 * Each OBX observation ID is treated as an alternate code and mapped back to the LIS exam
		 * for this tube. OBX segments with no matching exam are skipped. The abnormal flag, when
		 * present, is passed along with the single field and value.
		 */
		private void processarExames(Statement st, Statement st2, MessageOruR01 oruR01, String filCodigo,
				String reqCodigo, String recCodigo) throws Exception {
			for (MessageSegmentObx obx : oruR01.getObxList()) {
				String emiAlternativo = String.valueOf(obx.getObservationId());
				String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);
				ExameMaterial exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, emiAlternativo);
				if (exame != null) {
					Map<String, Object> dados = new HashMap<>();
					List<String> flags = new ArrayList<String>();
					if (obx.getAbnormalFlag() != null)
						flags.add(obx.getAbnormalFlag().toString());

					int sit = getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(),
							exame.getCodigoMaterial(), recCodigo);

					String campo = this.carregarCampo(obx, sit);

					String resultado = this.carregarResultado(obx, filCodigo, exame, intCodigo, reqCodigo);

					dados.put(campo, resultado);
					atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), intCodigo,
							dados, flags);
				}
			}
		}

		/**
		 * Numeric values go to the quantitative field and string values to the qualitative one. A
		 * situation of 3 or higher selects the repetition field instead of the result field. For
		 * example, a numeric value with situation 3 gives "repeticao_quantitativo". Any other
		 * value type falls back to "resultado_quantitativo".
		 */
		private String carregarCampo(MessageSegmentObx obx, int sit) {
			String campo = "resultado_quantitativo";
			if (obx.getValueType().equals(MessageSegmentObx.ValueType.NUMERIC))
				campo = (sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo");

			if (obx.getValueType().equals(MessageSegmentObx.ValueType.STRING))
				campo = (sit < 3 ? "resultado_qualitativo" : "repeticao_qualitativo");
			return campo;
		}

		/**
		 * Numeric values are rounded by the exam's configuration, then the decimal point is turned
		 * into a comma. For example, if rounding gives "135.86", the stored text is "135,86".
		 * String values are kept as received. Any other type yields an empty string.
		 */
		private String carregarResultado(MessageSegmentObx obx, String filCodigo, ExameMaterial exame,
				String intCodigo, String reqCodigo) {
			String resultado = "";
			if (obx.getValueType().equals(MessageSegmentObx.ValueType.NUMERIC)) {
				resultado = obx.getObservationValue();
				resultado = arrendondaValor(resultado, filCodigo, exame.getNomeExame(), exame.getCodigoMaterial(),
						intCodigo, reqCodigo);
				resultado = resultado.replace('.', ',');
			}
			if (obx.getValueType().equals(MessageSegmentObx.ValueType.STRING))
				resultado = obx.getObservationValue();
			return resultado;
		}
	}
}
