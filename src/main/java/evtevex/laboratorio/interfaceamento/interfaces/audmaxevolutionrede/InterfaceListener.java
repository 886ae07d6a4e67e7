/*
 * Receives HL7 traffic from an analyzer whose text arrives with a NUL after each character,
 * answers the analyzer's sample queries with the tests to run, and stores the results it reports.
 * dataChanged cuts complete messages off the port input, and parse and textToMessage turn them
 * into Message objects that the superclass hands to the messageXxxRecebida handlers. A query is
 * answered by looking the tube up in the three equipment tabs and the database, then writing a
 * DSR^Q03 reply. A result message is acknowledged at once and queued for a background
 * ThreadRecebimento, which writes each OBX value to the database. The listener and its worker
 * share the receive list and guard it with the listener's own monitor.
 */
package evtevex.laboratorio.interfaceamento.interfaces.audmaxevolutionrede;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.comunicacao.AbstractPort;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaSocketServer;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.padroes.hl7.InterfaceHl7Listener;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.EncodingCharacters;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.ErrorCondition;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.Factory;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.Message;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegment;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegmentType;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageType;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.SegmentFactory;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageAckQ03;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageAckR01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageDsrQ03;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOruR01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageQryQ02;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentDsp;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsa;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsh;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentQak;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.TestesInterface;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.TempoUtil;
import evtevex.util.logger.ErrorLogger;

import java.io.IOException;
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

import javax.swing.JOptionPane;

public class InterfaceListener extends InterfaceHl7Listener {

	/**
	 * Single background worker for result messages. It is created here unstarted, and
	 * restartThreadRecebimento replaces it once it has finished.
	 */
	private ThreadRecebimento threadRecebimento = new ThreadRecebimento();

	/**
	 * Unlike the one-argument constructor, this one leaves receivingApplication as the superclass
	 * set it.
	 */
	public InterfaceListener() {
		super("Audmax Evolution Rede");
	}

	/**
	 * The receivingApplication set here is copied into the MSH of every reply built by
	 * enviaMensagem and montaMessage.
	 */
	public InterfaceListener(String audmaxEvolutionRede) {
		super(audmaxEvolutionRede);

		this.receivingApplication = "Analyzer ID";
	}

	/**
	 * Replies to a socket-server port are written in UTF-16, to match the two-byte input that
	 * dataChanged strips down.
	 */
	@Override
	public void setPortaCOM(AbstractPort portaCOM) {
		super.setPortaCOM(portaCOM);
		if (portaCOM instanceof PortaSocketServer) {
			((PortaSocketServer) portaCOM).setEscreverEmUtf16(true);
		}
	}

	/**
	 * Synchronized so that two port events cannot pull overlapping pieces of the same input.
	 */
	@Override
	public synchronized void dataChanged() {
		// The cut is made at the terminator as it looks in the two-byte stream (FS, NUL, CR). Only
		// after that are the NULs dropped, which leaves single-byte text that checkMessage and
		// textToMessage can read.
		String message = getPortaCOM().removeInputString(getMsgEndUtf16())
				.replaceAll(String.valueOf(((char) 0)), ""); // remover bytes
																// nulos
		if (!Funcoes.textoVazio(message) && messageParser.checkMessage(message)) {
			// Empty or malformed text is not parsed. It is also not retried, because
			// removeInputString has already taken it off the port buffer.
			parse(message);
			// One read may carry more than one message, so the method calls itself until no input
			// is left or a piece fails the check.
			if (getPortaCOM().getInputString().length() > 0) {
				dataChanged();
			}
		}
	}

	/**
	 * Returns null on success, or the error text when any message fails to convert or be handled.
	 */
	@Override
	public String parse(String text) {
		try {
			// split drops the FS CR terminator and leaves no trailing empty entry. For example,
			// two framed messages A and B split into exactly two pieces.
			String[] messages = text.split(getMsgEnd());
			if (messages.length > 1) {
				for (String m : messages) {
					// The terminator is put back on each piece because textToMessage requires a
					// piece to end with FS CR.
					m = m + getMsgEnd();
					Message msg = this.textToMessage(m);
					this.mensagemRecebida(msg);
				}
			} else {
				Message message = this.textToMessage(text);
				this.mensagemRecebida(message);
			}
			// With a single message the split yields one element, so the unsplit text is used as
			// is and keeps its terminator.
			return null;
		} catch (Exception e) {
			String mensagem = "Erro ao efetuar o parse da mensagem" + e.getMessage();
			this.fireExcecaoEncontrada(mensagem);
			e.printStackTrace();
			return mensagem;
		}
	}

	/**
	 * The ACK is sent before the results are stored, so the analyzer gets its answer even when
	 * database work later fails in the worker.
	 */
	@Override
	protected void messageOruR01Recebida(MessageOruR01 oruR01) {
		// The ACK copies the acknowledgement type of the incoming MSH and reuses its control id,
		// so the analyzer can match the reply to its message.
		MessageAckR01 ackR01 = new MessageAckR01();
		ackR01.getMsh().setApplicationAckType(oruR01.getMsh().getApplicationAckType());
		ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
		ackR01.getMsa().setTextMessage("Mensagem aceita");
		ackR01.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);
		this.enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);

		// Queue first, then make sure a worker is running. A worker that has already emptied its
		// list is replaced, and the new message is carried over to the new worker.
		this.addListaRecebimento(oruR01);
		this.restartThreadRecebimento();

	}

	/**
	 * Locks the same monitor that the worker's loop uses when it removes messages, so adding a
	 * message and draining the list never run at the same time.
	 */
	public synchronized void addListaRecebimento(MessageOruR01 message) {
		threadRecebimento.addListaRecebimento(message);
	}

	/**
	 * A Thread can be started only once. A worker that is finished, never started or already past
	 * its loop is replaced, and its unprocessed messages move to the new one. A live worker still
	 * in its loop picks up new messages from its own list.
	 */
	public synchronized void restartThreadRecebimento() {
		// encerrado is set under this same lock when the loop ends, so a worker that is still
		// alive but past its loop is never given a message it would not read.
		if (threadRecebimento == null || threadRecebimento.isInterrupted() || !threadRecebimento.isAlive() || threadRecebimento.encerrado) {
			if (threadRecebimento != null && (!threadRecebimento.isAlive() || threadRecebimento.encerrado)) {
				List<MessageOruR01> lista = threadRecebimento.getListaRecebimento();
				this.threadRecebimento = new ThreadRecebimento();
				this.threadRecebimento.addListaRecebimentos(lista);
			}
			if (threadRecebimento != null) {
				threadRecebimento.start();
			}
		}
	}

	/**
	 * Returns null when no MSH segment is found, because the concrete Message class is chosen from
	 * the MSH message type.
	 */
	public Message textToMessage(String text) throws ParseException {
		Factory messageFactory = new Factory();
		// The frame is a VT byte (11) at the start and FS (28) followed by CR (13) at the end.
		if (!checkMessage(text)) {
			throw new ParseException("Mensagem fora do padr\u00e3o. O texto deve iniciar com <SB> e terminar com <EB><CR>", 0);
		}

		// Recuperando mensagem: removendo <SB> <EB> <CR>
		text = text.substring(1, text.length() - 2);

		// Gerando os segmentos
		List<MessageSegment> segments = new ArrayList<MessageSegment>();
		// When more than one MSH is present, the last one decides the message type.
		MessageType messageType = null;
		// Segments are separated by CR. Lines whose type is unknown come back as null and are
		// dropped, so they never reach the message.
		for (String textSegment : text.split(String.valueOf('\r'))) {
			MessageSegment messageSegment = this.textToMessageSegment(textSegment);
			if (messageSegment != null) {
				segments.add(messageSegment);
				if (messageSegment.getType() == MessageSegmentType.MSH) {
					messageType = ((MessageSegmentMsh) messageSegment).getMessageType();
				}
			}
		}

		if (messageType != null) {
			Message message = messageFactory.createMessage(messageType);
			message.setMessageSegments(segments);
			return message;
		}

		return null;
	}

	/**
	 * Returns null for text shorter than three characters and for segment names that
	 * MessageSegmentType does not contain.
	 */
	public MessageSegment textToMessageSegment(String text) {
		if (text != null && text.length() >= 3) {
			// The character after the three-letter segment name is the field separator. In
			// "MSH|..." that is '|'.
			char fieldSeparator = text.trim().charAt(3);
			// The backslash makes split treat the separator literally instead of as a regex. The
			// limit of -1 keeps trailing empty fields, so field positions do not shift.
			String[] fields = text.split("\\" + fieldSeparator, -1);

			if (!MessageSegmentType.contains(fields[0].trim())) {
				return null;
			}
			MessageSegmentType type = MessageSegmentType.valueOf(fields[0].trim());
			if (type != null) {
				SegmentFactory factory = new SegmentFactory();
				MessageSegment messageSegment = factory.createMessageSegment(type);
				// OBX lines are built with the MessageSegmentObx type of this listener's own
				// package, not with the instance from the segment factory.
				if (messageSegment.getType() == MessageSegmentType.OBX) {
					MessageSegmentObx obx = new MessageSegmentObx();
					obx.setFields(fields);
					return obx;
				} else {
					messageSegment.setFields(fields);
					return messageSegment;
				}
			}
			return null;
		}

		return null;
	}

	/**
	 * Assumes non-empty text. The framing bytes are VT at the start and FS CR at the end.
	 */
	public boolean checkMessage(String text) {
		return (text.charAt(0) == 11 && text.charAt(text.length() - 2) == 28 && text.charAt(text.length() - 1) == 13);
	}

	/**
	 * Answers a sample query. Every exit path that writes a reply uses the query's MSH control id,
	 * except the successful DSR, which writes fixed values.
	 */
	@Override
	public void messageQryQ02Recebida(MessageQryQ02 qryQ02) {

		String id = qryQ02.getMsh().getMessageControlId();

		try {
			// The QRD who-subject filter carries the tube code scanned by the analyzer.
			String tuboId = qryQ02.getQrd().getWhoSubjectFilter();
			// A tube code is made of filial, requisition and tube parts, each with a configured
			// number of digits. Codes of any other length, or that are not numeric, are ignored
			// without a reply.
			int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();

			if (tuboId == null || tuboId.trim().isEmpty() || tuboId == "null" || !Funcoes.isNumeric(tuboId) || tuboId.length() != digitosCodigoTubo) {
				return;
			}

			// Example with 2, 6 and 2 digits: for "1234567890", fil is "12", req first takes
			// "34567890", tub then becomes "90", and req is cut down to "345678".
			String fil = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
			String req = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
			String tub = req.substring(ParametrosGerais.getDigitosTuboRequisicao());
			req = req.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

			// When a label descriptor exists for the code, its parts replace the positional split,
			// padded with zeros to the configured widths.
			DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(tuboId);
			if (etiqueta != null) {
				fil = Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
				req = Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
				tub = Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
			}

			// Tabs are searched in order 0, 1 and 2. getExamesAba casts them to the not-sent,
			// pending and ready tab types, and the first tab that has the tube wins.
			Object[] req_aba = this.getRequisicaoAba(fil, req, tub, 0);

			PanelAbaAbstrata aba = this.equipamento.getTab(0);
			String exames = "";
			StringBuilder examesFilho = new StringBuilder();
			// For tab 0 the test list is read straight from the "Exame" column. Tabs 1 and 2 go
			// through getExames instead.
			if (req_aba != null) {
				exames = (String) req_aba[aba.getColIndice("Exame")];
			}

			if (req_aba == null) {
				req_aba = this.getRequisicaoAba(fil, req, tub, 1);
				aba = this.equipamento.getTab(1);

				exames = getExames(fil, req, tub, req_aba, aba, exames, 1);

				// If no tests were found under the requested tube but the row belongs to another
				// tube, the lookup is repeated with the row's own tube.
				if (Funcoes.textoVazio(exames) && req_aba != null && !Funcoes.preencheZero((String) req_aba[aba.getColIndice("Tubo")], ParametrosGerais.getDigitosTuboFilial()).equals(tub)) {
					exames = getExames(fil, req, (String) req_aba[aba.getColIndice("Tubo")], req_aba, aba, exames, 1);
				}

			}

			if (req_aba == null) {
				req_aba = this.getRequisicaoAba(fil, req, tub, 2);
				aba = this.equipamento.getTab(2);

				exames = getExames(fil, req, tub, req_aba, aba, exames, 2);
				if (Funcoes.textoVazio(exames) && req_aba != null && !Funcoes.preencheZero((String) req_aba[aba.getColIndice("Tubo")], ParametrosGerais.getDigitosTuboFilial()).equals(tub)) {
					exames = getExames(fil, req, (String) req_aba[aba.getColIndice("Tubo")], req_aba, aba, exames, 2);
				}
			}

			// The column values are read from whichever tab matched, because aba was switched
			// together with req_aba.
			if (req_aba != null) {
				String mcoCodigo = (String) req_aba[aba.getColIndice("C\u00f3d. Mat.")];
				String emi = (String) req_aba[aba.getColIndice("Interface")];
				String nom = (String) req_aba[aba.getColIndice("Paciente")];
				String ide = (String) req_aba[aba.getColIndice("Ide")];
				String sex = (String) req_aba[aba.getColIndice("S")];
				String tubPai = (String) req_aba[aba.getColIndice("Tubo")];
				String dat = TempoUtil.getCurrentDateBr();
				String hor = TempoUtil.getCurrentTime();

				List<ExameMaterial> examesDaRequisicao = new ArrayList<ExameMaterial>();
				// The tests column holds names separated by spaces. Each name is paired with the
				// row's material code, so a non-numeric code makes new Integer throw and sends the
				// flow to the NF reply in the catch block.
				for (String exame : exames.trim().split(" ", 0)) {
					examesDaRequisicao.add(new ExameMaterial(exame, new Integer(mcoCodigo)));
				}

				Date datEmi = null;
				List<ExameMaterial> examesParaEnviar = new ArrayList<ExameMaterial>();

				for (ExameMaterial exame : examesDaRequisicao) {
					if (datEmi == null) {
						datEmi = BDUtil.getExmColeta(fil, req, exame.getNomeExame(), exame.getCodigoMaterial());
					}

					// A separate statement is used for each situation lookup and is closed in
					// finally, so a failing lookup does not leave it open.
					Statement stSituacao = Conexao.getStatement();
					int situacao;
					try {
						situacao = getExameSituacao(stSituacao, fil, emi, req, exame.getNomeExame(), exame.getCodigoMaterial(), tub);
					} finally {
						Conexao.fecharStatement(stSituacao);
					}
					boolean curva = BDUtil.isExameCurva(fil, emi, exame.getNomeExame(), exame.getCodigoMaterial());
					// Split (desmembrado) tests are sent as their child tests. Tests that are not
					// split are sent when their situation is 0, 1 or 3.
					if (BDUtil.isExameDesmembrado(fil, emi, exame.getString(), mcoCodigo)) {
						List<ExameMaterial> examesFilhos = Arrays.asList(BDUtil.getExamesFilhos(fil, emi, exame.getString(), mcoCodigo));
						// A split test in situation 0 or 1 that is not a curve sends all of its
						// children, and the continue skips the rest of the loop body.
						if (!(situacao == 0 || situacao == 1) || curva) {
							// For curve tests, each child is looked up under the parent tube.
							if (curva) {
								for (ExameMaterial exameFilho : examesFilhos) {
									int sitFilho = BDUtil.getDesmSituacao(fil, emi, req, exame.getNomeExame(), exame.getCodigoMaterial(), tubPai, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
									String tuboFilho = BDUtil.getExameDesmembradoTubo(fil, req, tubPai, emi, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
									// A child is sent only when its own tube, padded with zeros,
									// is the one queried and its situation is 0, 1 or 3. Its name
									// is also collected so the request can be marked as a curve
									// below.
									if ((sitFilho == 0 || sitFilho == 1 || sitFilho == 3) && Funcoes.preencheZero(tuboFilho, ParametrosGerais.getDigitosTuboTubo()).equals(tub)) {
										examesFilho.append(exameFilho.getNomeExame() + " ");
										examesParaEnviar.add(exameFilho);
									}
								}
							} else {
								// A split test that is not a curve and is past situation 1 sends
								// only the children in situation 3.
								for (ExameMaterial exameFilho : examesFilhos) {
									int sitFilho = BDUtil.getDesmSituacao(fil, emi, req, exame.getNomeExame(), exame.getCodigoMaterial(), tub, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
									if (sitFilho == 3) {
										examesParaEnviar.add(exameFilho);
									}
								}
							}
						} else {
							examesParaEnviar.addAll(examesFilhos);
							continue;
						}
					} else {
						if (situacao == 0 || situacao == 1 || situacao == 3) {
							examesParaEnviar.add(exame);
						}
					}
				}

				// A HashSet, so a name that maps from several tests is sent once, and the order of
				// the tests in the reply is not fixed.
				Set<String> tests = new HashSet<String>();

				Statement st = Conexao.getStatement();
				// The names sent to the analyzer are the alternative codes returned for each
				// selected test, not the LIS test names.
				ExameMaterial[] alternativos = ExamesUtil.getAlternativos(st, fil, emi, examesParaEnviar.toArray(new ExameMaterial[0]));
				for (ExameMaterial alternativo : alternativos) {
					// A missing or blank alternative raises an event and writes an NF reply, but
					// the loop goes on with the remaining tests.
					if (alternativo != null && !alternativo.getNomeExame().trim().isEmpty()) {
						tests.add(alternativo.getNomeExame());
					} else {
						this.fireExcecaoEncontrada("Exames para enviar sem alternativo: " + (alternativo != null ? alternativo.getNomeExame() : null));
						this.enviaMensagemNotFoundEquipamento(id);
					}
				}

				// When nothing can be sent, the analyzer gets an NF reply and nothing is recorded.
				if (tests.isEmpty()) {
					this.fireExcecaoEncontrada(tuboId + " - Nenhum exame enviado.");
					this.enviaMensagemNotFoundEquipamento(id);
					return;
				}

				// The request details are kept under both the tube code and the query control id.
				// messageAckQ03Recebida later finds them by tube code.
				InfoExameRequisicao exame = new InfoExameRequisicao(fil, req, mcoCodigo, tub, nom, ide, sex, dat, hor, exames);
				exame.setInterface(emi);

				// A curve is recorded only when the queried tube differs from the row's tube and
				// at least one child test matched that tube.
				if (!Funcoes.preencheZero(tubPai, ParametrosGerais.getDigitosTuboTubo()).equals(tub) && !Funcoes.textoVazio(examesFilho.toString().trim())) {
					exame.setTuboPai(tubPai);
					exame.setExamesFilho(examesFilho.toString().trim());
					exame.setCurva(true);
				}
				this.examesEnviadosPorSid.put(tuboId, exame);
				this.examesEnviadosPorMid.put(id, exame);

				// Accents are removed and the name is cut to 30 characters before it goes into the
				// reply.
				nom = StringUtil.removerAcentos(nom);
				if (!Funcoes.textoVazio(nom) && nom.length() > 30) {
					nom = nom.substring(0, 30);
				}

				// The age comes back as a value and a unit. The unit "A" becomes "Y", and "Y" is
				// also the default. For example {"45","A"} gives "45^Y", and a null result gives
				// "^Y".
				String[] idade = BDUtil.getIdadeNacimentoPaciente(fil, req);
				String tipoIdade = "Y";
				if (idade != null && idade.length > 1) {
					tipoIdade = idade[1].equals("A") ? "Y" : idade[1];
				}

				String ps = (idade != null && idade.length > 0 ? idade[0] : "") + "^" + tipoIdade;

				StringBuilder mensagem = new StringBuilder();
				String tmp = "";

				// Joins the test names with '^'. The trailing separator is dropped at the DSP|3
				// line, which is never empty because the empty case returned earlier. For example,
				// tests X and Y give "X^Y^", which becomes "X^Y".
				for (String test : tests) {
					tmp += test + "^";
				}

				// The bracketed frame markers in this text are passed through equipamento.arruma
				// before the reply is written to the port.
				mensagem.append("[SB]MSH|^~\\&|Analyzer ID|T180|LIS|T180|").append(Funcoes.formataData("yyyyMMddHHmmss", new Date())).append("||DSR^Q03|1|P|2.3.1||||0||UNICODE|||[CR]");
				mensagem.append("MSA|OK|1||||0|[CR]");
				mensagem.append("DSP|1||").append(fil + req).append("||").append(nom).append("|^||").append(sex).append("||||||||||||||||||||||").append(ps).append("[CR]");
				mensagem.append("DSP|2|").append(tuboId).append("|1|Analyzer ID^CS6400|N||").append(Funcoes.formataData("yyyyMMddHHmmss", qryQ02.getQrd().getQueryDate())).append("||1|")
						.append(qryQ02.getQrd().getWhatDepartamentDataCode()).append("||").append(qryQ02.getQrd().getWhatDataCodeValueQual()).append("||")
						.append(Funcoes.formataData("yyyyMMddHHmmss", new Date())).append("|0|||||||").append(Funcoes.formataData("yyyyMMddHHmmss", qryQ02.getQrd().getQueryDate()))
						.append("|||||||||||||||||||||||||[CR]");
				// DSP|3 carries the number of tests followed by their joined names.
				mensagem.append("DSP|3|").append(tests.size()).append("|").append(tmp.substring(0, tmp.length() - 1)).append("|||[CR]");
				mensagem.append("[EB][CR]");
				this.getPortaCOM().write(this.equipamento.arruma(mensagem.toString()));

				// The DSR written above is text only. This builds a matching message object, so
				// the ACK handler can find the tube code in it.
				this.montaMessage(tuboId, nom, ps, sex, id, tests);
			} else {
				fireExcecaoEncontrada("Requisi\u00e7\u00e3o n\u00e3o encontrada ou n\u00e3o interfaceada: " + fil + req + tub);
				this.enviaMensagemNotFoundEquipamento(id);
			}
		} catch (Exception ex) {

			// Any failure in the lookup produces an NF reply that echoes the query control id.
			StringBuilder mensagem = new StringBuilder();
			mensagem.append("[SB]MSH|^~\\&|Analyzer ID|T180|LIS|T180|").append(Funcoes.formataData("yyyyMMddHHmmss", new Date())).append("||DSR^Q03|").append(id).append("|P|2.3.1||||0||UNICODE|||[CR]");
			mensagem.append("MSA|NF|").append(id).append("||||0|[CR]");

			mensagem.append("[EB][CR]");
			// A failed write is ignored here, so the error below is still logged.
			try {
				this.getPortaCOM().write(this.equipamento.arruma(mensagem.toString()));
			} catch (IOException e) {
			}
			ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());

		}
	}

	/**
	 * Used for unknown tubes, missing alternatives and empty test lists. The query's control id is
	 * echoed in both MSH and MSA. An IOException is passed on to the caller.
	 */
	private void enviaMensagemNotFoundEquipamento(String id) throws IOException {
		StringBuilder mensagem = new StringBuilder();
		mensagem.append("[SB]MSH|^~\\&|Analyzer ID|T180|LIS|T180|").append(Funcoes.formataData("yyyyMMddHHmmss", new Date())).append("||DSR^Q03|").append(id).append("|P|2.3.1||||0||UNICODE|||[CR]");
		mensagem.append("MSA|NF|").append(id).append("||||0|[CR]");

		mensagem.append("[EB][CR]");

		this.getPortaCOM().write(this.equipamento.arruma(mensagem.toString()));
	}

	/**
	 * The message is not written to the port. It is only stored as ultimaMensagemEnviada, and the
	 * attempt counter is raised, so that the next ACK^Q03 can be matched against it.
	 */
	private void montaMessage(String tuboId, String nom, String ps, String sex, String id, Set<String> tests) {
		MessageDsrQ03 dsrQ03 = new MessageDsrQ03();
		dsrQ03.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
		dsrQ03.getMsa().setTextMessage("Mensagem aceita");
		dsrQ03.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);
		dsrQ03.getErr().setErrorCode(0);
		dsrQ03.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.DATA_FOUND);
		dsrQ03.getQak().setQueryTag("SR");

		// The number of DSP entries before the tube code matters. Positions 0 to 19 come first, so
		// the tube code lands at index 20, which is where messageAckQ03Recebida reads it.
		dsrQ03.addDsp(new MessageSegmentDsp());
		dsrQ03.addDsp(new MessageSegmentDsp());
		dsrQ03.addDsp(new MessageSegmentDsp(nom));
		dsrQ03.addDsp(new MessageSegmentDsp(ps));
		dsrQ03.addDsp(new MessageSegmentDsp(sex));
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
		for (String test : tests) {
			tmp += test + "^^^";
			dsrQ03.addDsp(new MessageSegmentDsp(test + "^^^"));
		}

		// The MSH is filled the same way as in enviaMensagem, except that the character set here
		// is "ASCII" instead of "UNICODE".
		dsrQ03.getMsh().setEncodingCharacters(new EncodingCharacters('^', '~', '\\', '&'));
		dsrQ03.getMsh().setReceivingApplication(this.receivingApplication);
		dsrQ03.getMsh().setReceivingFacility(this.modelo);
		dsrQ03.getMsh().setDateTime(new Date());
		dsrQ03.getMsh().setProcessingId("P");
		dsrQ03.getMsh().setVersionId("2.3.1");
		dsrQ03.getMsh().setCharacterSet("ASCII");
		dsrQ03.setId(id);

		this.ultimaMensagemEnviada = dsrQ03;
		this.tentativasEnvio++;
	}

	/**
	 * An ACK is only handled when the last recorded message is a DSR^Q03. Otherwise it is ignored.
	 */
	@Override
	protected void messageAckQ03Recebida(MessageAckQ03 ackQ03) {
		if (this.ultimaMensagemEnviada != null && this.ultimaMensagemEnviada.getType() == MessageType.DSR_Q03) {
			MessageDsrQ03 dsrQ03 = (MessageDsrQ03) this.ultimaMensagemEnviada;
			// Index 20 is the DSP that montaMessage filled with the tube code.
			String tuboId = dsrQ03.getDspList().get(20).getDataLine();

			// On ACCEPTED, the tests recorded for the tube move to the pending situation and the
			// entry is removed. Ack codes not listed in this switch are ignored.
			switch (ackQ03.getMsa().getAckCode()) {
			case ACCEPTED:
				this.alteraSituacaoParaPendentes(this.examesEnviadosPorSid.get(tuboId));
				this.examesEnviadosPorSid.remove(tuboId);
				break;
			// On an error or a rejection the entry stays in examesEnviadosPorSid, so an ACCEPTED
			// reply to a later query for the same tube can still use it.
			case ERROR:
			case REJECTED:
				this.fireExcecaoEncontrada("Erro ao enviar " + dsrQ03.getDspList().get(20));
				break;
			}
		}
	}

	/**
	 * Fills the MSH header, records the message as the last one sent, and writes it with the
	 * parser's text form and the listener's field separator.
	 */
	@Override
	protected void enviaMensagem(String id, Message mensagem) {
		try {
			mensagem.getMsh().setEncodingCharacters(new EncodingCharacters('^', '~', '\\', '&'));
			mensagem.getMsh().setReceivingApplication(this.receivingApplication);
			mensagem.getMsh().setReceivingFacility(this.modelo);
			mensagem.getMsh().setDateTime(new Date());
			mensagem.getMsh().setProcessingId("P");
			mensagem.getMsh().setVersionId("2.3.1");
			mensagem.getMsh().setCharacterSet("UNICODE");
			mensagem.setId(id);

			// The message is recorded and the counter raised before the write, so both change even
			// when the write fails.
			this.ultimaMensagemEnviada = mensagem;
			this.tentativasEnvio++;
			this.getPortaCOM().write(this.messageParser.messageToText(mensagem, this.fieldSeparator));

		} catch (IOException e) {
			ErrorLogger.mostraMensagem(null, "Falha na comunica\u00e7\u00e3o com o equipamento.", e.getStackTrace());
		}
	}

	/**
	 * FS followed by CR, the end of a frame once the NUL bytes have been removed.
	 */
	@Override
	public String getMsgEnd() {
		return String.valueOf((char) 28) + String.valueOf((char) 13);
	}

	/**
	 * FS, NUL, CR: the end marker as it appears in the raw two-byte input before dataChanged
	 * strips the NULs.
	 */
	public String getMsgEndUtf16() {
		return String.valueOf((char) 28) + String.valueOf((char) 0) + String.valueOf((char) 13);
	}

	/**
	 * Manual test that injects a sample message into the port as if the analyzer had sent it.
	 * Closing the option dialog returns -1, which runs neither branch.
	 */
	@Override
	public void teste() {
		int op = JOptionPane.showOptionDialog(null, "Op\u00e7\u00e3o", "Tipo teste", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, new String[] { "Query", "Resultado" }, null);
		String tubo = JOptionPane.showInputDialog(null, "Informe o Id da amostra?", "010051577004");
		if (op == 0) {
			audmaxEvolutionRedeQuery(tubo);
		} else if (op == 1) {
			audmaxEvolutionRedeResult(tubo);
		}
	}

	/**
	 * Builds a query with a [NUL] marker after each character, like the two-byte input, with the
	 * chosen tube code placed in the QRD filter field.
	 */
	private void audmaxEvolutionRedeQuery(String tubo) {
		StringBuilder tmp = new StringBuilder();

		tmp.append("[SB][NUL]M[NUL]S[NUL]H[NUL]|[NUL]^[NUL]~[NUL]\\[NUL]&[NUL]|[NUL]L[NUL]a[NUL]b[NUL]t[NUL]e[NUL]s[NUL]t[NUL]");
		tmp.append("|[NUL]T[NUL]1[NUL]8[NUL]0[NUL]|[NUL]J[NUL]a[NUL]l[NUL]i[NUL]s[NUL]|[NUL]|[NUL]2[NUL]0[NUL]2[NUL]5[NUL]0");
		tmp.append("[NUL]2[NUL]2[NUL]5[NUL]1[NUL]5[NUL]1[NUL]5[NUL]5[NUL]2[NUL]");
		tmp.append("|[NUL]|[NUL]Q[NUL]R[NUL]Y[NUL]^[NUL]Q[NUL]0[NUL]2[NUL]|[NUL]1[NUL]|[NUL]P[NUL]|[NUL]2[NUL].[NUL]3[NUL].");
		tmp.append("[NUL]1[NUL]|[NUL]|[NUL]|[NUL]|[NUL]0[NUL]|[NUL]|[NUL]U[NUL]N[NUL]I[NUL]C[NUL]O[NUL]D[NUL]E[NUL]|[NUL]|");
		tmp.append("[NUL]|[NUL][CR]");
		tmp.append("[NUL]Q[NUL]R[NUL]D[NUL]|[NUL]2[NUL]0[NUL]2[NUL]5[NUL]0[NUL]2[NUL]2[NUL]5[NUL]1[NUL]5[NUL]1[NUL]5[NUL]5[NUL]2");
		tmp.append("[NUL]|[NUL]B[NUL]C[NUL]|[NUL]D[NUL]|[NUL]1[NUL]|[NUL]|[NUL]|[NUL]R[NUL]D[NUL]|" + tubo);
		tmp.append("|[NUL]|[NUL]1[NUL]^[NUL]3[NUL]2[NUL]|[NUL]N[NUL]|[NUL]T[NUL][CR]");
		tmp.append("[NUL]Q[NUL]R[NUL]F[NUL]|[NUL]T[NUL]1[NUL]8[NUL]0[NUL]|[NUL]2[NUL]0[NUL]2[NUL]5[NUL]0[NUL]2[NUL]2[NUL]5[NUL]0[NUL]");
		tmp.append("0[NUL]0[NUL]0[NUL]0[NUL]0[NUL]|[NUL]2[NUL]0[NUL]2[NUL]5[NUL]0[NUL]2[NUL]2[NUL]5[NUL]1[NUL]5[NUL]1[NUL]5[NUL]");
		tmp.append("5[NUL]2[NUL]|[NUL]|[NUL]|[NUL]R");
		tmp.append("[NUL]C[NUL]T[NUL]|[NUL]C[NUL]O[NUL]R[NUL]|[NUL]A[NUL]L[NUL]L[NUL]|[NUL]|[NUL][CR]");
		tmp.append("[NUL][EB][NUL][CR]");
		tmp.append("[NUL]");

		// The text goes through TestesInterface.arruma and is then fed to the port's read, so it
		// travels the same path as input from the device.
		this.getPortaCOM().read(TestesInterface.arruma(tmp.toString()), TestesInterface.arruma(tmp.toString()).length());
	}

	/**
	 * Builds a result message in the same two-byte style, with the chosen tube code in the OBR
	 * placer field and two OBX values.
	 */
	private void audmaxEvolutionRedeResult(String tubo) {
		StringBuilder tmp = new StringBuilder();

		tmp.append("[SB][NUL]M[NUL]S[NUL]H[NUL]|[NUL]^[NUL]~[NUL]\\[NUL]&[NUL]|[NUL]L[NUL]a[NUL]b[NUL]t[NUL]e[NUL]s[NUL]t");
		tmp.append("[NUL]|[NUL]T[NUL]1[NUL]8[NUL]0[NUL]|[NUL]J[NUL]a[NUL]l[NUL]i[NUL]s[NUL]|[NUL]|[NUL]2[NUL]0[NUL]2[NUL]5[NUL]0[NUL]2[NUL]2");
		tmp.append("[NUL]5[NUL]1[NUL]5[NUL]4[NUL]3[NUL]0[NUL]3[NUL]|[NUL]|[NUL]O[NUL]R[NUL]U[NUL]^[NUL]R[NUL]0[NUL]1[NUL]|[NUL]1");
		tmp.append("[NUL]|[NUL]P[NUL]|[NUL]2[NUL].[NUL]3[NUL].[NUL]1[NUL]|[NUL]|[NUL]|[NUL]|[NUL]0[NUL]|[NUL]|[NUL]U[NUL]N[NUL]I");
		tmp.append("[NUL]C[NUL]O[NUL]D[NUL]E[NUL]|[NUL]|[NUL]|[NUL][CR]");
		tmp.append("[NUL]P[NUL]I[NUL]D[NUL]|[NUL]1[NUL]|[NUL]|[NUL]|[NUL]|[NUL]|[NUL]^[NUL]|[NUL]|[NUL]O[NUL]|[NUL]|[NUL]|[NUL]|");
		tmp.append("[NUL]|[NUL]|[NUL]|[NUL]|[NUL]|[NUL]|[NUL]|[NUL]|[NUL]|[NUL]|[NUL]|[NUL]|[NUL]|[NUL]|[NUL]|[NUL]|[NUL]|[NUL]|");
		tmp.append("[NUL]^[NUL]Y[NUL][CR]");
		tmp.append("[NUL]O[NUL]B[NUL]R[NUL]|[NUL]1[NUL]|" + tubo + "|[NUL]1[NUL]|[NUL]L[NUL]");
		tmp.append("a[NUL]b[NUL]t[NUL]e");
		tmp.append("[NUL]s[NUL]t[NUL]^[NUL]T[NUL]1[NUL]8[NUL]0[NUL]|[NUL]N[NUL]|[NUL]|[NUL]2[NUL]0");
		tmp.append("[NUL]2[NUL]5[NUL]0[NUL]2[NUL]2");
		tmp.append("[NUL]5[NUL]1[NUL]5[NUL]2[NUL]5[NUL]3[NUL]5[NUL]|[NUL]|[NUL]1[NUL]|[NUL]1[NUL]^[NUL]3");
		tmp.append("[NUL]2[NUL]|[NUL]|[NUL]N");
		tmp.append("[NUL]|[NUL]|[NUL]2[NUL]0[NUL]2[NUL]5[NUL]0[NUL]2[NUL]2[NUL]5[NUL]1[NUL]5[NUL]2[NUL]5");
		tmp.append("[NUL]3[NUL]5[NUL]|[NUL]0");
		tmp.append("[NUL]|[NUL]|[NUL]|[NUL]|[NUL]|[NUL]1[NUL]|[NUL]|[NUL]2[NUL]0[NUL]2[NUL]5[NUL]0[NUL]2");
		tmp.append("[NUL]2[NUL]5[NUL]1[NUL]5");
		tmp.append("[NUL]2[NUL]5[NUL]3[NUL]5[NUL]|[NUL]|[NUL]|[NUL]|[NUL]|[NUL]|[NUL]|[NUL]|[NUL]|[NUL]|");
		tmp.append("[NUL][CR]");
		tmp.append("[NUL]O[NUL]B[NUL]X[NUL]|[NUL]N[NUL]M[NUL]|[NUL]1[NUL]|[NUL]G[NUL]L[NUL]I[NUL]8[NUL]4");
		tmp.append("[NUL]^[NUL]1[NUL]|[NUL]N");
		tmp.append("[NUL]O[NUL]|[NUL]m[NUL]g[NUL]/[NUL]d[NUL]L[NUL]|[NUL]|[NUL]|[NUL]|[NUL]F[NUL]|[NUL]|");
		tmp.append("[NUL]|[NUL]|[NUL]2[NUL]0[NUL]2[NUL]5[NUL]0[NUL]2[NUL]2[NUL]5[NUL]1[NUL]5[NUL]4[NUL]2");
		tmp.append("[NUL]4[NUL]3[NUL]|[NUL]1[NUL]|[NUL]1");
		tmp.append("[NUL]|[NUL][CR]");
		tmp.append("[NUL]O[NUL]B[NUL]X[NUL]|[NUL]N[NUL]M[NUL]|[NUL]2[NUL]|[NUL]C[NUL]O[NUL]L[NUL]7[NUL]6");
		tmp.append("[NUL]^[NUL]1[NUL]|[NUL]2");
		tmp.append("[NUL]8[NUL]7[NUL]|[NUL]m[NUL]g[NUL]/[NUL]d[NUL]L[NUL]|[NUL]|[NUL]|[NUL]|[NUL]F[NUL]|");
		tmp.append("[NUL]|[NUL]|[NUL]|[NUL]2[NUL]0[NUL]2[NUL]5[NUL]0[NUL]2[NUL]2[NUL]5[NUL]1[NUL]5[NUL]4");
		tmp.append("[NUL]3[NUL]0[NUL]3[NUL]|[NUL]1[NUL]|[NUL]1");
		tmp.append("[NUL]|[NUL][CR]");
		tmp.append("[NUL][EB][NUL][CR]");
		tmp.append("[NUL]");

		this.getPortaCOM().read(TestesInterface.arruma(tmp.toString()), TestesInterface.arruma(tmp.toString()).length());

	}

	/**
	 * Maps the tab index to its concrete tab type. An unknown index, or a tab that returns null,
	 * gives an empty list instead of null.
	 */
	@Override
	protected ArrayList getExamesAba(final int abaSelecionada) {
		ArrayList exames = null;
		PanelAbaAbstrata aba = this.getAba(abaSelecionada);

		switch (abaSelecionada) {
		case 0:
			exames = ((AbaDefaultNaoEnviados) aba).getExames();
			break;
		case 1:
			exames = ((AbaDefaultPendentes) aba).getExames();
			break;
		case 2:
			exames = ((AbaDefaultProntos) aba).getExames();
			break;
		}
		if (exames == null) {
			return new ArrayList();
		}
		return exames;
	}

	/**
	 * Drains the receive list one message at a time, so database work for results runs off the
	 * port's thread.
	 */
	class ThreadRecebimento extends Thread {

		/**
		 * Guarded by the outer listener's monitor, not by this thread.
		 */
		private List<MessageOruR01> listaRecebimento = new ArrayList<MessageOruR01>();

		/**
		 * Becomes true under that monitor once the loop finds the list empty, so
		 * restartThreadRecebimento knows this worker will take no more messages.
		 */
		private boolean encerrado;

		public List<MessageOruR01> getListaRecebimento() {
			return listaRecebimento;
		}

		public void addListaRecebimento(MessageOruR01 message) {
			listaRecebimento.add(message);
		}

		public void addListaRecebimentos(List<MessageOruR01> messages) {
			listaRecebimento.addAll(messages);
		}

		@Override
		public void run() {
			try {
				while (true) {
					MessageOruR01 message;
					// Only the check and the removal run under the lock. The database work runs
					// outside it, so the port thread can keep queuing messages meanwhile.
					synchronized (InterfaceListener.this) {
						if (listaRecebimento.isEmpty()) {
							encerrado = true;
							break;
						}
						message = listaRecebimento.remove(0);
					}
					// The 50 ms pause after each message is where an interrupt can end the loop.
					// Messages left in the list are moved to a new worker on the next restart.
					this.processaMensagem(message);
					sleep(50);
				}

				// The table is not refreshed while the interface is exporting.
				if (!equipamento.getStatusFecharInterfaceamento().isExportando()) {
					fireAtualizarTabela();
				}

			} catch (InterruptedException e) {
				// The interrupt flag is set again after logging, so code that checks it later
				// still sees the interrupt.
				ErrorLogger.mostraMensagem(null, "Falha no processamento da ThreadRecebimento", e.getStackTrace(), "audmax360.InterfaceListener.ThreadRecebimento");
				Thread.currentThread().interrupt();
			}
		}

		/**
		 * Each OBX is written as a result or a repetition. The two statements are closed in
		 * finally whatever the outcome.
		 */
		private void processaMensagem(MessageOruR01 oruR01) {
			Statement st = Conexao.getStatement();
			Statement st2 = Conexao.getStatement();
			try {
				// Uses the same length and numeric check as the query handler. A tube code that
				// fails it raises an event and writes nothing.
				int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
				// The OBR placer order number carries the tube code.
				String tuboId = oruR01.getObr().getPlacerOrderNumber();
				if (tuboId != null && tuboId.length() == digitosCodigoTubo && Funcoes.isNumeric(tuboId)) {
					String filial = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
					String requisicao = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
					String tubo = requisicao.substring(ParametrosGerais.getDigitosTuboRequisicao());
					requisicao = requisicao.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

					DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(tuboId);
					if (etiqueta != null) {

						filial = Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
						requisicao = Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
						tubo = Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
					}

					// Results are matched per OBX line, and a line that cannot be matched raises
					// an event without stopping the others.
					for (evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx obx : oruR01.getObxList()) {
						String observationId = String.valueOf(obx.getObservationId());
						// Only the part before the first '^' is kept. For example, "ABC^1" becomes
						// "ABC".
						if(!Funcoes.textoVazio(observationId) && observationId.contains("^")) {
							String[] partes = observationId.split("\\^", 2);
							observationId = partes[0];
						}
						
						// A result with no interface code for this tube and observation is
						// skipped.
						String intCodigo = getIntCodigo(filial, requisicao, tubo, observationId);

						if (Funcoes.textoVazio(intCodigo)) {
							fireExcecaoEncontrada("Interface n\u00e3o encontrada" + " para o tubo: " + tuboId + " - " + observationId);
							continue;
						}

						ExameMaterial exame = getReqExameLIS(filial, intCodigo, requisicao, tubo, observationId);

						if (exame != null) {
							Map<String, Object> dados = new HashMap();
							List<String> flags = new ArrayList<String>();
							if (obx.getAbnormalFlag() != null) {
								flags.add(obx.getAbnormalFlag().toString());
							}

							// Situation below 3 means the first result. From 3 up, the value goes
							// to the repetition fields.
							int sit = getExameSituacao(st, filial, intCodigo, requisicao, exame.getNomeExame(), exame.getCodigoMaterial(), tubo);
							String campo = "resultado_quantitativo";
							String resultado = "";
							// Value types other than NUMERIC and STRING leave the field as
							// "resultado_quantitativo" with an empty value.
							switch (obx.getValueType()) {
							case NUMERIC:
								campo = sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo";
								resultado = obx.getObservationValue();
								resultado = arrendondaValor(resultado, filial, exame.getNomeExame(), exame.getCodigoMaterial(), intCodigo, requisicao);
								// Numeric values are rounded first and then written with a decimal
								// comma, so a rounded 12.5 is stored as "12,5".
								resultado = resultado.replace('.', ',');
								break;
							case STRING:
								campo = sit < 3 ? "resultado_qualitativo" : "repeticao_qualitativo";
								resultado = obx.getObservationValue();
								break;
							}
							dados.put(campo, resultado);
							atualizarDadosExame(st, st2, filial, requisicao, tubo, exame.getNomeExame(), exame.getCodigoMaterial(), intCodigo, dados, flags);
						} else {
							fireExcecaoEncontrada("Exame n\u00e3o encontrado" + " para o tubo: " + tuboId + " - " + observationId);
						}
					}
					// arquivaSQL runs only after every OBX of the message is handled. Any
					// exception calls anulaSQL instead.
					Conexao.arquivaSQL();

					fireAtualizarTabela();

				} else {
					fireExcecaoEncontrada(tuboId + " - Tubo inv\u00e1lido ou n\u00e3o informado. Deve conter " + digitosCodigoTubo + " d\u00edgitos num\u00e9ricos.");
				}
			} catch (Exception e) {
				// A failure inside anulaSQL is ignored, so the original error is still logged.
				try {
					Conexao.anulaSQL();
				} catch (Exception ee) {
				}
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
			} finally {
				Conexao.fecharStatement(st, st2);
			}
		}
	}

}
