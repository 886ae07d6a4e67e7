/*
 * Links an instrument that speaks HL7 text over a port with the lab database and the request tabs.
 * When the instrument sends QRY^Q02 with a tube id, messageQryQ02Recebida finds the tube's request
 * in the not-sent, pending or ready tab and picks the exams to run. It answers with a DSR^Q03
 * listing their alternative codes, or with a QCK^Q02 saying no data, and stores the request under
 * both tube id and message id. An ACK^Q03 to that DSR passes the stored entry to
 * alteraSituacaoParaPendentes, and ORU^R01 results are written per OBX and then acknowledged.
 * Every reply goes through enviaMensagem, which stamps the MSH header and records
 * ultimaMensagemEnviada, the state the ACK^Q03 handler reads.
 */
package evtevex.laboratorio.interfaceamento.interfaces.smart300;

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
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsa;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsh;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentQak;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.TestesInterface;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.TempoUtil;
import evtevex.util.logger.ErrorLogger;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

/**
 * ultimaMensagemEnviada, tentativasEnvio, examesEnviadosPorSid, examesEnviadosPorMid,
 * messageParser, fieldSeparator and equipamento are not declared here; they come from
 * InterfaceHl7Listener and are shared with the parent's receive path.
 */
public class InterfaceListener extends InterfaceHl7Listener {

	/**
	 * Text placed in the MSA of each accepting reply: the ORU ack, the QCK and the DSR.
	 */
	private static final String MENSAGEM_ACEITA = "Message accepted";

	public InterfaceListener() {
		super("");
	}

	@Override
	public void setPortaCOM(AbstractPort portaCOM) {
		// A socket server port is switched to byte writing before the parent stores it; other port
		// types are passed on unchanged.
		if (portaCOM instanceof PortaSocketServer) {
			((PortaSocketServer)portaCOM).setEscreverEmBytes(true);
		}
		super.setPortaCOM(portaCOM);
	}

	@Override
	protected void messageAckQ03Recebida(MessageAckQ03 ackQ03) {
		// Only an ACK^Q03 that arrives while a DSR^Q03 was the last message sent is handled; after
		// any other send, such as a QCK, it is ignored.
		if (ultimaMensagemEnviada == null || ultimaMensagemEnviada.getType() != MessageType.DSR_Q03) {
			return;
		}
		MessageDsrQ03 dsrQ03 = (MessageDsrQ03)ultimaMensagemEnviada;
		// Index 20 of the DSP list is the tube id, because messageQryQ02Recebida adds 14 leading
		// DSPs, then the date, "N", the test count and three blanks before it; changing that order
		// breaks this lookup.
		String tuboId = dsrQ03.getDspList().get(20).getDataLine();
		alteraSituacaoParaPendentes(examesEnviadosPorSid.get(tuboId));
		// The entry is removed so that a repeated ACK for the same tube finds nothing stored.
		examesEnviadosPorSid.remove(tuboId);
	}

	@Override
	protected void messageOruR01Recebida(MessageOruR01 oruR01) {
		// The ack starts as accepted; only the catch block turns it into a rejection.
		MessageAckR01 ackR01 = new MessageAckR01();
		ackR01.getMsh().setApplicationAckType(oruR01.getMsh().getApplicationAckType());
		ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
		ackR01.getMsa().setTextMessage(MENSAGEM_ACEITA);
		ackR01.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);
		Statement st  = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		try {
			// A tube id is filial, requisition and tube digits joined, so its length must equal
			// the sum of the three parameters.
			int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial()
					+ ParametrosGerais.getDigitosTuboRequisicao()
					+ ParametrosGerais.getDigitosTuboTubo();
			String tuboId = oruR01.getObr().getPlacerOrderNumber();
			// A missing, non-numeric or wrong-length id skips all database work and the commit,
			// but the accepted ack is still sent.
			if (tuboId != null && tuboId.length() == digitosCodigoTubo && Funcoes.isNumeric(tuboId)) {
				// With digit counts 2, 8 and 2, id "011234567803" splits into filial "01",
				// requisition "12345678" and tube "03".
				String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
				String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
				String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
				reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

				for (MessageSegmentObx obx: oruR01.getObxList()) {
					// Exame
					String emiAlternativo = String.valueOf(obx.getObservationSubId());
					String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);
					ExameMaterial exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, emiAlternativo);
					// A missing exam is only reported through fireExcecaoEncontrada; the loop goes
					// on and the other OBX values are still saved.
					if (exame != null) {
						// Dados
						Map<String, Object> dados = new HashMap<String, Object>();
						List<String> flags = new ArrayList<String>();
						if (obx.getAbnormalFlag() != null) {
							flags.add(obx.getAbnormalFlag().toString());
						}
						// Situation below 3 writes the first-result fields, 3 or above writes the
						// repetition fields.
						int sit = getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
						String campo = "resultado_quantitativo";
						String resultado = "";
						// Value types other than numeric and string keep the default field
						// "resultado_quantitativo" and write an empty string.
						if (obx.getValueType().equals(MessageSegmentObx.ValueType.NUMERIC)) {
							campo = sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo";
							resultado = obx.getObservationValue();
							// Numeric values are rounded by arrendondaValor using the exam's
							// filial, name, material, interface and requisition.
							resultado = arrendondaValor(resultado,
									filCodigo,
									exame.getNomeExame(),
									exame.getCodigoMaterial(),
									intCodigo, reqCodigo);
						} else if (obx.getValueType().equals(MessageSegmentObx.ValueType.STRING)) {
							campo = sit < 3 ? "resultado_qualitativo" : "repeticao_qualitativo";
							resultado = obx.getObservationValue();
						}
						// Dots become commas, so "0.27" is stored as "0,27".
						dados.put(campo, resultado.replaceAll("\\.", ","));
						// Update
						atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), intCodigo, dados, flags);
					} else {
						fireExcecaoEncontrada("Exame n\u00e3o encontrado. Filial: " + filCodigo + ", Req: " + reqCodigo
								+ ", Rec: " + recCodigo + ", Alternativo: " + emiAlternativo);
					}
				}
				// arquivaSQL runs once, after every OBX has been processed, and only for a valid
				// tube id.
				Conexao.arquivaSQL();
				fireAtualizarTabela();
			}
		} catch (Exception e) {
			// Any exception calls anulaSQL; a failure there is logged on its own and the original
			// error is still reported.
			try {Conexao.anulaSQL();} catch (Exception e2) {ErrorLogger.mostraMensagem(null, e2.getMessage(), e2.getStackTrace());}
			// Criar mensagem de erro
			ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
			ackR01.getMsa().setTextMessage("Erro ao receber a mensagem");
			ackR01.getMsa().setErrorCondition(ErrorCondition.APPLICATION_INTERNAL_ERROR);
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
		} finally {
			Conexao.fecharStatement(st, st2);
		}
		// Sent after the finally block with the incoming control id, whether the ack was accepted
		// or rejected.
		enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
	}
	
	@Override
	public String enviarRequisicao(String pacNome, String pacSexo, String pacIdade, String data, String hora, String rackposition,
			String prioridade, String filCodigo, String intCodigo, String reqCodigo, String mcoCodigo, String recCodigo,
			String pacExames, String acao) {
		// Delegates to the full overload with a null parameter map.
		return enviarRequisicao(pacNome, pacSexo, pacIdade, data, hora, rackposition, prioridade, filCodigo, intCodigo, reqCodigo, mcoCodigo, recCodigo, pacExames, acao, null);
	}
	
	@Override
	public String enviarRequisicao(String pacNome, String pacSexo, String pacIdade, String data, String hora, String rackposition,
			String prioridade, String filCodigo, String intCodigo, String reqCodigo, String mcoCodigo, String recCodigo,
			String exames, String acao, HashMap<String, String> mapaParametros) {
		// Only action "A" does anything; both branches return null.
		if (acao.equals("A")) { // Se a ação for enviar a requisição
			Statement st = Conexao.getStatement();
			try {
				// The exam list is split on single spaces.
				for (String exame: exames.split(" ")) {
					boolean curva = false;
					String recExame = recCodigo;
					int situacao = getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame, mcoCodigo, recCodigo);
					// Exame que faz parte da curva
					if (situacao == -1) {
						Integer recKodigo = BDUtil.getTuboFilho(filCodigo, reqCodigo, recCodigo, intCodigo, exame, mcoCodigo);
						boolean desmembrado = recKodigo != null;
						// curva becomes true once a split record exists, even if no parent exam is
						// then found.
						if (desmembrado && BDUtil.existeDesmembramento(filCodigo, intCodigo, reqCodigo, recKodigo.toString(), exame, mcoCodigo)) {
							curva = true;
							ExameMaterial[] exaPai = BDUtil.getDesmExamesPai(filCodigo, intCodigo, reqCodigo, recKodigo.toString(), exame, mcoCodigo);
							if (exaPai != null && exaPai.length > 0) {
								// The situation comes from the first parent exam in the original
								// tube, and the update is applied to the child tube instead.
								situacao = BDUtil.getExmSituacao(filCodigo, intCodigo, reqCodigo, exaPai[0].getNomeExame(), mcoCodigo, recCodigo);
								// Only this exam moves to the child tube and is flagged as curve.
								recExame = recKodigo.toString();
							}
						}
					}
					// Situations below 2, including -1 when no child tube was found, become 1;
					// everything else becomes 3, so 0 becomes 1 and 2 becomes 3.
					atualizarSituacaoExame(st, filCodigo, reqCodigo, recExame, exame, mcoCodigo, intCodigo, null, situacao < 2 ? 1 : 3, curva);
				}
				// All exams are saved with one arquivaSQL, then the tables are refreshed; any
				// exception rolls the whole batch back with anulaSQL.
				Conexao.arquivaSQL();
				fireAtualizarTabela();
			} catch (Exception e) {
				try {Conexao.anulaSQL();} catch (SQLException e1) {ErrorLogger.mostraMensagem(null, e1.getMessage(), e1.getStackTrace());}
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
			} finally {
				Conexao.fecharStatement(st);
			}
		}
		return null;
	}
	
	@Override
	protected void enviaMensagem(String id, Message mensagem) {
		try {
			// These header fields are set on every send, overwriting whatever the caller put
			// there.
			mensagem.getMsh().setEncodingCharacters(new EncodingCharacters('^', '~', '\\', '&'));
			mensagem.getMsh().setSendingApplication("smart");
			mensagem.getMsh().setSendingFacility("300");
			mensagem.getMsh().setDateTime(new Date());
			mensagem.getMsh().setProcessingId("P");
			mensagem.getMsh().setVersionId("2.3.1");
			mensagem.getMsh().setApplicationAckType(MessageSegmentMsh.ApplicationAckType.SAMPLE_RESULT);
			mensagem.getMsh().setCharacterSet("ASCII");
			mensagem.setId(id);
			// Recorded before the write, so a failed write still leaves this message as the last
			// one sent for messageAckQ03Recebida.
			ultimaMensagemEnviada = mensagem;
			tentativasEnvio++;
			// Serialisation uses messageParser, not the messageToText methods of this class.
			String msg = messageParser.messageToText(mensagem, fieldSeparator);
			getPortaCOM().write(msg);
		} catch (IOException e) {
			// Write failures are logged and not rethrown, so callers carry on as if the message
			// had been sent.
			ErrorLogger.mostraMensagem(null, "Falha na comunicação com o equipamento.", e.getStackTrace());
		}
	}

	/**
	 * Fields follow the segment type, each preceded by the separator, nulls left empty, plus a
	 * trailing separator; type MSA with fields "AA", null, "x" and '|' gives "MSA|AA||x|".
	 */
	public final void messageSegmentToText(MessageSegment messageSegment, char fieldSeparator, StringBuilder text) {
		String[] fields = messageSegment.getFields();
		text.append(messageSegment.getType().toString());
		for (int i = 0; i < fields.length; i++) {
			text.append(fieldSeparator);
			if (fields[i] != null) {
				text.append(fields[i]);
			}
		}
		text.append(fieldSeparator);
	}

	public final void messageToText(Message message, char fieldSeparator, StringBuilder builder) {
		// The message starts with '\n' and each segment ends with '\r'; two segments give
		// "\nMSH|...|\rMSA|...|\r".
		builder.append('\n');
		for (MessageSegment messageSegment: message.getMessageSegments()) {
			messageSegmentToText(messageSegment, fieldSeparator, builder);
			builder.append('\r');
		}
	}

	public final String messageToText(Message message, char fieldSeparator) {
		StringBuilder builder = new StringBuilder();
		messageToText(message, fieldSeparator, builder);
		return builder.toString();
	}

	@Override
	public void messageQryQ02Recebida(MessageQryQ02 qryQ02) {
		// Every reply to this query reuses the query's control id.
		String messageId = qryQ02.getMsh().getMessageControlId();
		// ack
		MessageQckQ02 qckQ02 = new MessageQckQ02();
		qckQ02.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
		qckQ02.getMsa().setTextMessage(MENSAGEM_ACEITA);
		qckQ02.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);
		qckQ02.getErr().setErrorCode(0);
		qckQ02.getQak().setQueryTag("SR");
		try {
			// An empty filter is only reported and processing continues; a null filter then throws
			// at trim and ends in the catch, with no reply sent.
			if (Funcoes.textoVazio(qryQ02.getQrd().getWhoSubjectFilter())) {
				fireExcecaoEncontrada("Mensagem recebida pelo aparelho não possui ID do tubo.");
			}
			String tuboId = qryQ02.getQrd().getWhoSubjectFilter().trim();
			int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial()
					+ ParametrosGerais.getDigitosTuboRequisicao()
					+ ParametrosGerais.getDigitosTuboTubo();
			// Rejects blank ids, the literal "null", non-numeric ids and wrong lengths; all of
			// these get a QCK saying no data.
			if (tuboId != null && !tuboId.trim().isEmpty() && !tuboId.equals("null")
					&& Funcoes.isNumeric(tuboId) && tuboId.length() == digitosCodigoTubo) {
				String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
				String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
				String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
				reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
				// Procurando tubo
				Object[] req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_NAOENVIADOS);
				PanelAbaAbstrata aba = equipamento.getTab(0);
				String exames = "";
				StringBuilder examesFilho = new StringBuilder();
				// A not-sent row gives its exams straight from the "Exame" column; the other tabs
				// build the list through getExames.
				if (req != null) {exames = (String)req[aba.getColIndice("Exame")];}
				if (req == null) {
					req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);
					aba = equipamento.getTab(1);
					exames = getExames(filCodigo, reqCodigo, recCodigo, req, aba, exames, 1);
					// If no exams were found for the scanned tube and the row belongs to another
					// tube, the lookup is retried with the row's own tube.
					if (Funcoes.textoVazio(exames) && req != null && !Funcoes.preencheZero((String)req[aba.getColIndice("Tubo")],
							ParametrosGerais.getDigitosTuboFilial()).equals(recCodigo)) {
						exames = getExames(filCodigo, reqCodigo, (String)req[aba.getColIndice("Tubo")], req, aba, exames, 1);
					}
				}
				if (req == null) {
					req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PRONTOS);
					aba = equipamento.getTab(2);
					exames = getExames(filCodigo, reqCodigo, recCodigo, req, aba, exames, 2);
					if (Funcoes.textoVazio(exames) && req != null && !Funcoes.preencheZero((String)req[aba.getColIndice("Tubo")],
							ParametrosGerais.getDigitosTuboFilial()).equals(recCodigo)) {
						exames = getExames(filCodigo, reqCodigo, (String)req[aba.getColIndice("Tubo")], req, aba, exames, 2);
					}
				}
				if (req == null) {
					// The tube is in none of the three tabs.
					qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.NO_DATA_FOUND);
					enviaMensagem(messageId, qckQ02);
					return;
				}
				// recTuboPai is the tube of the matched row, which can differ from the scanned
				// tube when the scanned one is a child.
				String
				mcoCodigo    = (String)req[aba.getColIndice("Cód. Mat.")],
				intCodigo    = (String)req[aba.getColIndice("Interface")],
				pacNome      = (String)req[aba.getColIndice("Paciente")],
				pacIdade     = (String)req[aba.getColIndice("Ide")],
				pacSexo      = (String)req[aba.getColIndice("S")],
				recTuboPai   = (String)req[aba.getColIndice("Tubo")],
				data         = TempoUtil.getCurrentDateBr(),
				hora         = TempoUtil.getCurrentTime();
				List<ExameMaterial> examesDaRequisicao = new ArrayList<>();
				// Each space-separated exam name is paired with the row's material code.
				for (String exame: exames.trim().split(" ", 0)) {
					examesDaRequisicao.add(new ExameMaterial(exame, new Integer(mcoCodigo)));
				}
				Date dataColeta = null;
				List<ExameMaterial> examesParaEnviar = new ArrayList<>();
				for (ExameMaterial exame: examesDaRequisicao) {
					if (dataColeta == null) {dataColeta = BDUtil.getExmColeta(filCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial());}
					// A separate statement is opened for each exam and closed in finally, even if
					// the situation lookup throws.
					Statement stSituacao = Conexao.getStatement();
					int situacao;
					try {
						situacao = getExameSituacao(stSituacao, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
					} finally {
						Conexao.fecharStatement(stSituacao);
					}
					boolean curva = BDUtil.isExameCurva(filCodigo, intCodigo, exame.getNomeExame(), exame.getCodigoMaterial());
					if (BDUtil.isExameDesmembrado(filCodigo, intCodigo, exame.getString(), mcoCodigo)) {
						// Envia tudo
						List<ExameMaterial> examesFilhos = Arrays.asList(BDUtil.getExamesFilhos(filCodigo, intCodigo, exame.getString(), mcoCodigo));
						// A split exam sends its children when the parent is at situation 0 or 1,
						// or is a curve; a curve keeps only the children that are at situation 0,
						// 1 or 3 and whose tube matches the scanned tube after preencheZero.
						if (situacao == 0 || situacao == 1 || curva) {
							if (curva) {
								for (ExameMaterial exameFilho: examesFilhos) {
									int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo,
											exame.getNomeExame(), exame.getCodigoMaterial(), recTuboPai,
											exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
									String tuboFilho = BDUtil.getExameDesmembradoTubo(filCodigo, reqCodigo, recTuboPai, intCodigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
									// Exames que ainda serão coletados e estão no recipiente do tubo atual
									if ((sitFilho == 0 || sitFilho == 1 || sitFilho == 3) && Funcoes.preencheZero(tuboFilho, ParametrosGerais.getDigitosTuboTubo()).equals(recCodigo)) {
										// Names of the curve children kept are collected to be
										// marked on the stored request.
										examesFilho.append(exameFilho.getNomeExame()).append(" ");
										examesParaEnviar.add(exameFilho);
									}
								}
							} else {
								examesParaEnviar.addAll(examesFilhos);
							}
						} else {
							// For a split exam in any other situation, only the children at
							// situation 3 are sent.
							for (ExameMaterial exameFilho: examesFilhos) {
								int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo,
										exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo,
										exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
								if (sitFilho == 3) {examesParaEnviar.add(exameFilho);}
							}
						}
					} else {
						// An exam that is not split is sent when its situation is 0, 1 or 3.
						if (situacao == 0 || situacao == 1 || situacao == 3) {
							examesParaEnviar.add(exame);
						}
					}
				}
				/*
				 * Pegando códigos de integração
				 */
				Set<String> tests = new HashSet<String>();
				for (ExameMaterial exameParaEnviar: examesParaEnviar) {
					String test = BDUtil.getExmCodigoAlternativo(filCodigo, exameParaEnviar.getNomeExame(), mcoCodigo, intCodigo);
					// Validação do código alternativo
					if (test != null && !test.trim().isEmpty()) {
						tests.add(test);
					}
				}
				// With no codes, the QCK says no data, an exception event is raised and nothing is
				// stored.
				if (tests.isEmpty()) {
					qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.NO_DATA_FOUND);
					enviaMensagem(messageId, qckQ02);
					fireExcecaoEncontrada(tuboId + " - Nenhum exame enviado.");
				} else {
					InfoExameRequisicao exame = new InfoExameRequisicao(
							filCodigo, reqCodigo, mcoCodigo, recCodigo,
							pacNome, pacIdade, pacSexo, data, hora,
							exames);
					exame.setInterface(intCodigo);
					// The request is marked as a curve only when the scanned tube differs from the
					// row's tube and child exams were collected.
					if (!Funcoes.preencheZero(recTuboPai, ParametrosGerais.getDigitosTuboTubo()).equals(recCodigo)
							&& !Funcoes.textoVazio(examesFilho.toString().trim())) {
						exame.setTuboPai(recTuboPai);
						exame.setExamesFilho(examesFilho.toString().trim());
						exame.setCurva(true);
					}
					// Stored before sending: messageAckQ03Recebida later finds the entry by tube
					// id.
					examesEnviadosPorSid.put(tuboId, exame);
					examesEnviadosPorMid.put(messageId, exame);
					pacNome = StringUtil.removerAcentos(pacNome);
					// Accents are removed and names longer than 30 characters are cut, so a
					// 35-character name keeps its first 30.
					if (!Funcoes.textoVazio(pacNome) && pacNome.length() > 30) {pacNome = pacNome.substring(0, 30);}
					/*
					 * Resposta
					 */
					MessageDsrQ03 dsrQ03 = new MessageDsrQ03();
					dsrQ03.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
					dsrQ03.getMsa().setTextMessage(MENSAGEM_ACEITA);
					dsrQ03.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);
					dsrQ03.getMsa().setMessageControlId("");
					dsrQ03.getMsh().setSequenceNumber("");
					dsrQ03.getErr().setErrorCode(0);
					dsrQ03.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.DATA_FOUND);
					dsrQ03.getQak().setQueryTag("SR");
					dsrQ03.getQrd().setQueryDate(new Date());
					dsrQ03.getQrd().setQueryFormatCode("R");
					dsrQ03.getQrd().setQueryPriority("D");
					dsrQ03.getQrd().setQuantityLimitedRequest("RD");
					dsrQ03.getQrd().setWhoSubjectFilter("");
					dsrQ03.getQrd().setWhatSubjectFilter("OTH");
					dsrQ03.getQrd().setQueryResultsLevel("T");
					// DSP positions 0 to 13; only positions 2 and 3 carry data, the patient name
					// and sex.
					dsrQ03.addDsp(new MessageSegmentDsp("")); // PID
					dsrQ03.addDsp(new MessageSegmentDsp("")); // 1
					dsrQ03.addDsp(new MessageSegmentDsp(pacNome)); // 2
					dsrQ03.addDsp(new MessageSegmentDsp(pacSexo)); // 3
					dsrQ03.addDsp(new MessageSegmentDsp("")); // 4
					dsrQ03.addDsp(new MessageSegmentDsp("")); // 5
					dsrQ03.addDsp(new MessageSegmentDsp("")); // 6
					dsrQ03.addDsp(new MessageSegmentDsp("")); // 7
					dsrQ03.addDsp(new MessageSegmentDsp("")); // 8
					dsrQ03.addDsp(new MessageSegmentDsp("")); // 9
					dsrQ03.addDsp(new MessageSegmentDsp("")); // 10
					dsrQ03.addDsp(new MessageSegmentDsp("")); // 11
					dsrQ03.addDsp(new MessageSegmentDsp("")); // 12
					dsrQ03.addDsp(new MessageSegmentDsp("")); // 13
					// Position 14 is today's date in yyyy-MM-dd, 15 is "N", 16 is the number of
					// test codes.
					dsrQ03.addDsp(new MessageSegmentDsp(Funcoes.formataData("yyyy-MM-dd", new Date())));
					dsrQ03.addDsp(new MessageSegmentDsp("N"));
					dsrQ03.addDsp(new MessageSegmentDsp(String.valueOf(tests.size())));
					dsrQ03.addDsp(new MessageSegmentDsp(""));
					dsrQ03.addDsp(new MessageSegmentDsp(""));
					dsrQ03.addDsp(new MessageSegmentDsp(""));
					// Position 20 is read back by messageAckQ03Recebida, so the DSPs before it
					// must keep their count.
					dsrQ03.addDsp(new MessageSegmentDsp(tuboId)); // Código do tubo Filial + Req + Rec
					dsrQ03.addDsp(new MessageSegmentDsp(""));
					dsrQ03.addDsp(new MessageSegmentDsp(""));
					dsrQ03.addDsp(new MessageSegmentDsp(""));
					dsrQ03.addDsp(new MessageSegmentDsp(""));
					dsrQ03.addDsp(new MessageSegmentDsp(""));
					dsrQ03.addDsp(new MessageSegmentDsp(""));
					dsrQ03.addDsp(new MessageSegmentDsp(""));
					StringBuilder tmp = null;
					// Each test becomes one DSP after the fixed block; code "ALB" becomes
					// "^ALB^^".
					for (String test: tests) {
						tmp = new StringBuilder();
						tmp.append("^");
						tmp.append(test).append("^^");
						dsrQ03.addDsp(new MessageSegmentDsp(tmp.toString()));
					}
					// On success only the DSR is sent; the QCK built above is not.
					enviaMensagem(messageId, dsrQ03);
				}
			} else {
				qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.NO_DATA_FOUND);
				enviaMensagem(messageId, qckQ02);
			}
		} catch (Exception e) {
			// Any exception here is logged and the instrument gets no reply.
			ErrorLogger.mostraMensagem(null, e.toString() + "\n" + e.getMessage(), e.getStackTrace());
		}
	}

	@Override
	public void teste() {
		// The dialog returns the index of the chosen option, or -1 when it is closed, and -1
		// matches no branch.
		int op = JOptionPane.showOptionDialog(null, "Opção", "Tipo teste", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, new String[] {"Query", "ACK", "Resultado", "EOT", "ENK"}, null);
		if (op == 0) {
			query();
		} else 
		if (op == 1) {
			try {
				// The ACK, EOT and ENK options all write the same single character with code 5.
				getPortaCOM().write(String.valueOf((char) 5));
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else 
		if (op == 2) {
			resultado();
		} else 
		if (op == 3) {
			try {
				getPortaCOM().write(String.valueOf((char) 5));
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else 
		if (op == 4) {
			try {
				getPortaCOM().write(String.valueOf((char) 5));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void query() {
		StringBuilder tmp = new StringBuilder();
		// The bracketed markers in this sample are passed through TestesInterface.arruma before
		// the text reaches parse.
		tmp.append("[SB]MSH|^~\\&| | |||20240419154954||QRY^Q02|2|P|2.3.1||||||ASCII|||[CR]");
		tmp.append("QRD|20240419154954|R|D|1|||RD|010000011904|OTH|||T|[CR]");
		tmp.append("[EB][CR]");
		parse(TestesInterface.arruma(tmp.toString()));
	}

	private void resultado() {
		StringBuilder tmp = new StringBuilder();
		tmp.append("[SB]MSH|^~\\&|urit|8030|||20150813101730||ORU^R01|201508130001|P|2.3.1||||0||ASCII|||[CR]");
		tmp.append("PID|1||010000001174||||0|||||0|||||||||||||||||||[CR]");
		tmp.append("OBR|1||201508130001|smart^300|N||2015-08-13|||||||||||||||||||||||||||||||||||||||[CR]");
		tmp.append("OBX|1|NM|1|CREAT_K|0.27|mg/dL|0.70-1.30|N|||F||0.0024|2015-08-13||Server||[CR]");
		tmp.append("[EB][CR]");

		// setLength(0) clears the builder, so only the message built after it reaches parse.
		tmp.setLength(0);
		tmp.append("[SB]MSH|^~\\&|smart|300|||20120830103931||ORU^R01|1|P|2.3.1||||0||ASCII|||[CR]");
		tmp.append("PID|1||||null||0|M|||||||||||||||||||||||[CR]");
		tmp.append("OBR|1|null|201208290001|smart^300|N||2012-08-29||||||||other0|||||||||||||||||||||||||||||||[CR]");
		tmp.append("OBX|1|NM|1|ALB|11.8|g/l|35.0-55.0|N|||F||0.3279|2012-08-29||Server||[CR]");
		tmp.append("OBX|2|NM|2|APOA_1|1.43|g/L|0.73-1.69|N|||F||0.3767|2012-08-29||Server||[CR]");
		tmp.append("OBX|3|NM|3|LDL_C|4.47|mmol/L|2.07-3.10|N|||F||0.7833|2012-08-29||Server||[CR]");
		tmp.append("OBX|4|NM|4|GGT|7939|U/L|0-50|N|||F||-7.0474|2012-08-29||Server||[CR]");
		tmp.append("[EB][CR]");
		parse(TestesInterface.arruma(tmp.toString()));
	}
	
}
