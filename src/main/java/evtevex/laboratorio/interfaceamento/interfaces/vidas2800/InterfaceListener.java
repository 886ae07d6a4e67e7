/*
 * Drives an HL7 exchange over a serial port with the lab equipment: each parsed message is
 * dispatched by type to a handler that either answers a query for a sample's test list or stores
 * returned results. The query handler splits the sample id into branch, requisition and tube,
 * finds the requisition in one of three tabs, picks the exams whose situation allows sending, maps
 * them to numeric alternative codes and replies with a DSR Q03. The same exam info is kept in two
 * maps, one keyed by sample id and one by message control id. Sending the DSR marks the exams as
 * pending or repeating right away, and an accepted ACK Q03 carrying that control id runs the
 * marking again from the message-id map. Result messages write each OBX value into the result or
 * repetition column by the exam's current situation, commit once, and are answered with an ACK
 * R01.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vidas2800;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.padroes.hl7.InterfaceHl7Listener;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.EncodingCharacters;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.ErrorCondition;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.Message;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageAckQ03;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageDsrQ03;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOrmO01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOruR01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageQckQ02;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageQryQ02;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentDsp;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsa;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentQak;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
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

public class InterfaceListener extends InterfaceHl7Listener {

	/**
	 * Situation codes stored for each exam. Later code compares them by numeric order, so their
	 * values must keep this order: below SIT_PRONTO means not yet ready, and from SIT_REPETINDO on
	 * a result goes to the repetition columns.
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

	private static final String MENSAGEM_ACEITA = "Mensagem aceita";

	/**
	 * Per-instance counter sent as the specimen sequence in DSP 17. It starts at 1 and grows by
	 * one for each DSR Q03 built, and it is never reset while this listener lives.
	 */
	private int amostra = 1;

	public InterfaceListener() {
		super("Vida S2800");
	}

	/**
	 * Routes by message type. ORM_O01 goes to a handler this class does not override. Any type not
	 * listed only raises an exception event and gets no reply.
	 */
	@Override
	protected void mensagemRecebida(Message message) {

		// Each case casts to the concrete message class, so the parser must build the class that
		// matches the type it reports.
		switch (message.getType()) {
			case ORU_R01: // Resultado
				messageOruR01Recebida((MessageOruR01) message);
				break;
			case ORM_O01: // Envio do código de barras (CE confirmando o envio para a
							// interface)
				messageOrmO01Recebida((MessageOrmO01) message);
				break;
			case QRY_Q02:// E-LAB solicitando a requisição
				messageQryQ02Recebida((MessageQryQ02) message);
				break;
			case ACK_Q03: // E-LAB confirmando o envio da requisição
				messageAckQ03Recebida((MessageAckQ03) message);
				break;
			default:
				// Mensagem não identificada ou desconhecida.
				fireExcecaoEncontrada("Mensagem de tipo desconhecido recebida");
				break;
		}
	}

	/**
	 * Builds an accepted ACK R01 first. On any exception the ACK is switched to rejected and the
	 * open work is rolled back. The ACK is sent in every case, echoing the incoming control id.
	 */
	@Override
	protected void messageOruR01Recebida(MessageOruR01 oruR01) {
		// Preparando a mensagem de confirmação
		MessageAckR01 ackR01 = new MessageAckR01();
		// Copies the application acknowledgment type from the incoming MSH, so the ACK follows
		// what the sender asked for.
		ackR01.getMsh().setApplicationAckType(oruR01.getMsh().getApplicationAckType());
		ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
		ackR01.getMsa().setTextMessage(MENSAGEM_ACEITA);
		ackR01.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);

		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		try {
			String filCodigo;
			String reqCodigo;
			String recCodigo;
			String emiAlternativo;
			String intCodigo;
			String campo;
			String resultado;

			// The sample id must be numeric and exactly as long as the three configured digit
			// counts added together. Otherwise only an exception event fires, nothing is
			// committed, and the ACK still goes out as accepted.
			int digitosCodigoTubo = getQtdeDigitosTubo();
			String tuboId = oruR01.getObr().getPlacerOrderNumber();
			if (tuboId == null || tuboId.length() != digitosCodigoTubo || !Funcoes.isNumeric(tuboId)) {
				fireExcecaoEncontrada("Id da amostra inválido." + tuboId);
			} else {
				// Order matters: the tube part is cut from the remainder before that remainder is
				// shortened to the requisition. With 2, 6 and 4 digits, "010051553404" gives
				// filial "01", remainder "0051553404", tube "3404" and requisition "005155".
				filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
				reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
				recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
				reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
				for (evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx obx : oruR01
						.getObxList()) {
					// The OBX observation id is the exam's alternative code on the equipment.
					// Together with the sample parts, it is resolved to the interface code and
					// then to the LIS exam and material.
					emiAlternativo = String.valueOf(obx.getObservationId());

					intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);
					ExameMaterial exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, emiAlternativo);

					// OBX entries that map to no exam on this requisition are dropped silently,
					// and the others are still stored.
					if (exame == null) {
						// Não há um exame e material correspondentes a essa combinação.
						continue; // segue para o próximo OBX
					}

					// One map is built per OBX, holding a single column name and its value, plus
					// the abnormal flag if there is one.
					Map<String, Object> dados = new HashMap<>(); // Monta os campos a serem atualizados de acordo com o tipo
																	// do resultado e valor
					List<String> flags = new ArrayList<>();

					if (obx.getAbnormalFlag() != null) {
						flags.add(obx.getAbnormalFlag().toString());
					}

					// Reads the situation before writing, because it decides which column gets the
					// value. The shared statement is reused for every OBX.
					int sit = getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(),
							exame.getCodigoMaterial(), recCodigo);

					campo = "resultado_quantitativo";
					resultado = "";
					switch (obx.getValueType()) {

						case NUMERIC: // Pega o valor numérico
							// Situations 0 to 2 write the first result. Situation 3 (repeating) or
							// higher writes the repetition column, so a second run does not
							// overwrite the first value.
							campo = ((sit < SIT_REPETINDO) ? "resultado_quantitativo" : "repeticao_quantitativo");
							// Example: "1.2345" is rounded to the configured number of decimals
							// for that exam, then its point is swapped for a comma.
							resultado = obx.getObservationValue();
							// Arredonda para o número de decimais cadastrado na tabela
							resultado = arrendondaValor(resultado, filCodigo, exame.getNomeExame(),
									exame.getCodigoMaterial(), intCodigo, reqCodigo);
							// Troca o ponto pela vírgula, do contrário entende que o número não é correto e
							// fica em branco o resultado
							resultado = resultado.replace('.', ',');
							break;
						case STRING: // Pega o valor qualitativo
							campo = ((sit < SIT_REPETINDO) ? "resultado_qualitativo" : "repeticao_qualitativo");
							resultado = obx.getObservationValue();
							break;
						// For any other value type, the default column resultado_quantitativo is
						// still written, with an empty string.
						default:
							break;
					}
					dados.put(campo, resultado);
					atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exame.getNomeExame(),
							exame.getCodigoMaterial(), intCodigo, dados, flags);
				}

				// Committed once after every OBX is handled, so a failure on any OBX rolls back
				// the whole message in the catch.
				Conexao.arquivaSQL();
				fireAtualizarTabela();
			}

		} catch (Exception e) {
			// The rollback is inside its own try so that a second failure does not hide the
			// original error or block the rejected ACK.
			try {
				Conexao.anulaSQL();
			} catch (Exception e1) {
				/* Não faz nada, pois o banco pode estar off-line */
			}

			ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
			ackR01.getMsa().setTextMessage("Erro ao receber a mensagem");
			ackR01.getMsa().setErrorCondition(ErrorCondition.APPLICATION_INTERNAL_ERROR);
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
		} finally {
			Conexao.fecharStatement(st, st2);
		}
		// Sent after the statements are closed, whatever happened above.
		enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
	}

	/**
	 * Handles the equipment's acknowledgment of a DSR Q03. Only ACCEPTED changes data: the entry
	 * stored under that control id is removed and its exams are marked again. REJECTED raises an
	 * event, and other codes are ignored.
	 */
	@Override
	protected void messageAckQ03Recebida(MessageAckQ03 ackQ03) {
		String messageId = ackQ03.getMsa().getMessageControlId();

		if (messageId != null) {
			switch (ackQ03.getMsa().getAckCode()) {

				case ACCEPTED:
					// If no entry matches the id, remove returns null. The call then only commits
					// and refreshes tab 0.
					alteraSituacaoParaPendentes(examesEnviadosPorMid.remove(messageId));
					break;
				case REJECTED:
					fireExcecaoEncontrada("Erro ao enviar " + ackQ03.toString());
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Answers a sample query. An invalid id gets a QCK with application reject. An unknown
	 * requisition, or one with nothing to send, gets a QCK with no data found. Otherwise it
	 * replies with a DSR Q03 listing test codes. If an exception is thrown, it is only logged and
	 * no reply is sent.
	 */
	@Override
	public void messageQryQ02Recebida(MessageQryQ02 qryQ02) {
		String messageId = qryQ02.getMsh().getMessageControlId();

		// The QCK is built up front and used only for the reject and no-data replies. The DSR
		// below sets up its own MSA, ERR and QAK.
		MessageQckQ02 qckQ02 = new MessageQckQ02();
		qckQ02.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
		qckQ02.getMsa().setTextMessage(MENSAGEM_ACEITA);
		qckQ02.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);
		qckQ02.getErr().setErrorCode(0);
		qckQ02.getQak().setQueryTag("SR");

		String tuboId;
		String recTuboPai;
		String filCodigo;
		String reqCodigo;
		String recCodigo;
		String mcoCodigo;
		String intCodigo;
		String pacNome;
		String pacIdade;
		String pacSexo;
		String exames;
		String data;
		String hora;
		String pacNasc;
		String sampleType;
		String date;

		try {
			tuboId = qryQ02.getQrd().getWhoSubjectFilter();

			int digitosCodigoTubo = getQtdeDigitosTubo();
			// Besides being empty or null, the literal text "null" is rejected, since the query
			// field may carry that string.
			if (tuboId != null && !tuboId.trim().isEmpty() && !tuboId.equals("null") && Funcoes.isNumeric(tuboId)
					&& tuboId.length() == digitosCodigoTubo) {

				filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
				reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
				recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
				reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

				// When the label descriptor recognizes the id, its branch, requisition and tube
				// replace the parts cut above, zero-padded to the configured widths.
				DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(tuboId);
				if (etiqueta != null) {
					filCodigo = Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
					reqCodigo = Funcoes.preencheZero(etiqueta.getRequisicao(),
							ParametrosGerais.getDigitosTuboRequisicao());
					recCodigo = Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
				}

				// The tabs are searched in order: not sent (tab 0), pending (tab 1), ready (tab
				// 2). In tab 0 the exam list is read straight from the "Exame" column. In the
				// later tabs it comes from getExames.
				Object[] req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_NAOENVIADOS);
				PanelAbaAbstrata aba = equipamento.getTab(0);
				exames = "";
				StringBuilder examesFilho = new StringBuilder();

				if (req != null)
					exames = (String) req[aba.getColIndice("Exame")];

				if (req == null) {
					// Se não localizou na aba do plano de grupo
					req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);
					aba = equipamento.getTab(1);
					exames = getExames(filCodigo, reqCodigo, recCodigo, req, aba, exames, 1);
					if (Funcoes.textoVazio(exames) && req != null) {
						// If the pending tab gives no exams and the row's tube, after zero
						// padding, differs from the queried tube, the exams are looked up again
						// under the row's own tube.
						if (!Funcoes.preencheZero((String) req[aba.getColIndice("Tubo")],
								ParametrosGerais.getDigitosTuboFilial()).equals(recCodigo)) {
							// Busca os exames no tubo informado na requisição
							exames = getExames(filCodigo, reqCodigo, (String) req[aba.getColIndice("Tubo")], req, aba,
									exames, 1);
						}
					}
				}

				if (req == null) {
					// Se não localizou nas abas anteriores
					req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PRONTOS);
					aba = equipamento.getTab(2);
					exames = getExames(filCodigo, reqCodigo, recCodigo, req, aba, exames, 2);
					if (Funcoes.textoVazio(exames) && req != null) {
						if (!Funcoes.preencheZero((String) req[aba.getColIndice("Tubo")],
								ParametrosGerais.getDigitosTuboFilial()).equals(recCodigo)) {
							// Busca os exames no tubo informado na requisição
							exames = getExames(filCodigo, reqCodigo, (String) req[aba.getColIndice("Tubo")], req, aba,
									exames, 2);
						}
					}
				}

				// No tab holds the requisition, so the reply is a QCK with no data found and
				// nothing is stored.
				if (req == null) {
					qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.NO_DATA_FOUND);
					enviaMensagem(messageId, qckQ02);
					return;
				}

				// Após de encontrar a requisição, os valores do objeto aba são
				// mantidos referentes a mesma aba
				mcoCodigo = (String) req[aba.getColIndice("Cód. Mat.")];
				// The columns are read from the tab that matched, because aba was last set in the
				// branch that found req.
				intCodigo = (String) req[aba.getColIndice("Interface")];
				pacNome = (String) req[aba.getColIndice("Paciente")];
				pacIdade = (String) req[aba.getColIndice("Ide")];
				pacSexo = (String) req[aba.getColIndice("S")];
				recTuboPai = (String) req[aba.getColIndice("Tubo")];
				data = TempoUtil.getCurrentDateBr();
				hora = TempoUtil.getCurrentTime();

				List<ExameMaterial> examesDaRequisicao = new ArrayList<>();
				// The exam list is space-separated. Each name is paired with the row's material
				// code, which must parse as an integer, or the outer catch ends the query with no
				// reply.
				for (String exame : exames.trim().split(" ", 0))
					examesDaRequisicao.add(new ExameMaterial(exame, new Integer(mcoCodigo)));

				Date dataColeta = null;
				List<ExameMaterial> examesParaEnviar = new ArrayList<>();
				for (ExameMaterial exame : examesDaRequisicao) {
					if (dataColeta == null) {
						dataColeta = BDUtil.getExmColeta(filCodigo, reqCodigo, exame.getNomeExame(),
								exame.getCodigoMaterial());
					}
					// Each situation read uses its own statement, closed in finally even if the
					// read fails.
					Statement stSituacao = Conexao.getStatement();
					int situacao;
					try {
						situacao = getExameSituacao(stSituacao, filCodigo, intCodigo, reqCodigo,
								exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
					} finally {
						Conexao.fecharStatement(stSituacao);
					}
					boolean curva = BDUtil.isExameCurva(filCodigo, intCodigo, exame.getNomeExame(),
							exame.getCodigoMaterial());

					// A split exam is sent as its children. If the parent is not sent or pending
					// and is not a curve, every child goes. If it is a curve, only children whose
					// situation is 0, 1 or 3 and whose tube matches the queried one go. Otherwise
					// only children in repetition go.
					if (BDUtil.isExameDesmembrado(filCodigo, intCodigo, exame.getString(), mcoCodigo)) {
						List<ExameMaterial> examesFilhos = Arrays.asList(BDUtil.getExamesFilhos(filCodigo, intCodigo,
								exame.getString(), mcoCodigo));
						if ((situacao == SIT_NAO_ENVIADO || situacao == SIT_PENDENTE) && !curva) {
							examesParaEnviar.addAll(examesFilhos);
							continue;
						}
						if (curva) { // Se o pai é curva todos os filhos são curva
							for (ExameMaterial exameFilho : examesFilhos) {
								int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo,
										exame.getNomeExame(), exame.getCodigoMaterial(), recTuboPai,
										exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
								String tuboFilho = BDUtil.getExameDesmembradoTubo(filCodigo, reqCodigo, recTuboPai,
										intCodigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
								boolean t = isSituacaoValida(sitFilho);
								// The child's tube is zero-padded to the tube width before it is
								// compared with the queried tube, so "34" and "0034" match.
								if (t && Funcoes.preencheZero(tuboFilho, ParametrosGerais.getDigitosTuboTubo())
										.equals(recCodigo)) {
									// The names of curve children sent for this tube are
									// collected, so the stored info can later update those child
									// rows under the parent tube.
									examesFilho.append(exameFilho.getNomeExame()).append(" ");
									examesParaEnviar.add(exameFilho);
								}
							}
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

				// The codes go into a set, so two exams sharing one alternative code yield a
				// single test. The set has no order, so the test DSPs follow no fixed order.
				Set<Integer> tests = new HashSet<>();
				for (ExameMaterial exameParaEnviar : examesParaEnviar) {
					String test = BDUtil.getExmCodigoAlternativo(filCodigo, exameParaEnviar.getNomeExame(), mcoCodigo,
							intCodigo);

					// An exam without an alternative code is skipped with only a console line. A
					// non-numeric code raises an exception event and is also skipped.
					if (test == null || test.trim().isEmpty()) {
						System.out.println("Exames para enviar sem alternativo: " + exameParaEnviar.getNomeExame());
					} else if (!Funcoes.isNumeric(test)) {
						fireExcecaoEncontrada(String.format(
								"Amostra com exame configurado errado %s %s %s Alternativo %s corrija o Alternativo",
								filCodigo, reqCodigo, recCodigo, test));
					} else {
						tests.add(Integer.valueOf(test));
					}
				}

				// If no test code is left, the reply is a QCK with no data found, an event names
				// the tube, and nothing is stored.
				if (tests.isEmpty()) {
					qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.NO_DATA_FOUND);
					enviaMensagem(messageId, qckQ02);
					fireExcecaoEncontrada(tuboId + " - Nenhum exame enviado.");
					return;
				} else {
					// The stored info carries the full exam list of the requisition, not only the
					// exams picked to send. The marking later walks that full list.
					InfoExameRequisicao exame = new InfoExameRequisicao(filCodigo, reqCodigo, mcoCodigo, recCodigo,
							pacNome, pacIdade, pacSexo, data, hora, exames);
					exame.setInterface(intCodigo);

					// It is flagged as a curve only when the queried tube differs from the parent
					// tube and at least one curve child was collected. The marking then works on
					// the parent tube and those children.
					if (!Funcoes.preencheZero(recTuboPai, ParametrosGerais.getDigitosTuboTubo())
							.equals(recCodigo) && !Funcoes.textoVazio(examesFilho.toString().trim())) {
						exame.setTuboPai(recTuboPai);
						exame.setExamesFilho(examesFilho.toString().trim());
						exame.setCurva(true);
					}

					// It is stored under both keys: the sample-id entry is used and removed right
					// after the DSR is sent, and the message-id entry stays until an accepted ACK
					// Q03 arrives.
					examesEnviadosPorSid.put(tuboId, exame);
					examesEnviadosPorMid.put(messageId, exame);
				}

				// The sample type comes from the first exam to send. That list has at least one
				// entry here, because the test set is not empty.
				pacNasc = getPacienteDataNascimento(filCodigo, reqCodigo);
				// Todos os exames devem ser do mesmo material, seria interessante
				// identificar isso na coleta.
				sampleType = BDUtil.getExmEquipamentoMaterial(filCodigo, examesParaEnviar.get(0).getNomeExame(),
						mcoCodigo, intCodigo);

				pacNome = StringUtil.removerAcentos(pacNome);
				date = Funcoes.formataData("yyyyMMddHHmmss", new java.util.Date());
				// The name has its accents removed and is cut to its first 30 characters.
				if (!Funcoes.textoVazio(pacNome) && pacNome.length() > 30)
					pacNome = pacNome.substring(0, 30);

				// Montando a mensagem
				MessageDsrQ03 dsrQ03 = new MessageDsrQ03();
				// The DSP segments are positional: the equipment reads each field by its place, so
				// the 23 fixed segments must stay in this order before the test list.
				dsrQ03.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
				dsrQ03.getMsa().setTextMessage(MENSAGEM_ACEITA);
				dsrQ03.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);
				dsrQ03.getErr().setErrorCode(0);

				dsrQ03.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.DATA_FOUND);
				dsrQ03.getQak().setQueryTag("SR");

				dsrQ03.addDsp(new MessageSegmentDsp()); // DSP 01 MSEQ Message Sequence
				dsrQ03.addDsp(new MessageSegmentDsp()); // DSP 02 PID PID Patient Group
				dsrQ03.addDsp(new MessageSegmentDsp(pacNome)); // DSP 03 PID PN Patient Name
				dsrQ03.addDsp(new MessageSegmentDsp(pacNasc)); // DSP 04 PID TS Date/Time of Birth
				dsrQ03.addDsp(new MessageSegmentDsp(pacSexo)); // DSP 05 PID ID Administrative Sex
				dsrQ03.addDsp(new MessageSegmentDsp()); // DSP 06 MSH ST Sending Application (default = E-LAB)
				dsrQ03.addDsp(new MessageSegmentDsp()); // DSP 07 MSH ST Sending Facility (default = ES-480)
				dsrQ03.addDsp(new MessageSegmentDsp()); // DSP 08 QRD TS Query Date/Time
				dsrQ03.addDsp(new MessageSegmentDsp()); // DSP 09 QRD TS Query Date/Time Completion
				dsrQ03.addDsp(new MessageSegmentDsp()); // DSP 10 QRD ID Query Format Code
				dsrQ03.addDsp(new MessageSegmentDsp()); // DSP 11 QRD IS Query Priority
				dsrQ03.addDsp(new MessageSegmentDsp()); // DSP 12 QRD IS Deferred Response Type (default = D)
				dsrQ03.addDsp(new MessageSegmentDsp()); // DSP 13 QRD CQ Quantity Limited Request (default = 1^RD)
				dsrQ03.addDsp(new MessageSegmentDsp()); // DSP 14 MSH ST Message Control ID
				dsrQ03.addDsp(new MessageSegmentDsp()); // DSP 15 QRD ST Query ID
				dsrQ03.addDsp(new MessageSegmentDsp(tuboId)); // DSP 16 QRD ST-B Who Subject Filter (Sample ID)
				// The value is taken before the counter grows: the first DSR carries "1", the next
				// "2".
				dsrQ03.addDsp(new MessageSegmentDsp(String.valueOf(amostra++))); // DSP 17 SPM ST Specimen ID
																					// (Sequential presentation of the
																					// sample)
				dsrQ03.addDsp(new MessageSegmentDsp(date)); // DSP 18 SPM TS Specimen Collection Date/Time (Not Used)
				dsrQ03.addDsp(new MessageSegmentDsp()); // DSP 19 MSH TS Date/Time of Message (Not Used)
				dsrQ03.addDsp(new MessageSegmentDsp()); // DSP 20 MSH ID Security (Not Used)
				// If no equipment material is set, "serum" is sent.
				dsrQ03.addDsp(new MessageSegmentDsp(!Funcoes.textoVazio(sampleType) ? sampleType : "serum")); // DSP 21
																											// SPM
																											// LIS
																											// Container
																											// Code
																											// (Sample
																											// Type with
																											// spaces are
																											// invalid)
				dsrQ03.addDsp(new MessageSegmentDsp()); // DSP 22 ZLB LIS Transporter Code (Not Used)
				dsrQ03.addDsp(new MessageSegmentDsp()); // DSP 23 MSH ST Receiving Application (Not Used)

				// DSP TESTS //////////////////////////////////////////////////////////////////
				for (Integer test : tests)
					dsrQ03.addDsp(new MessageSegmentDsp(test + "^^^"));
				/////////////////////////////////////////////////////////////////////////////

				enviaMensagem(messageId, dsrQ03);
				// The exams are marked pending or repeating as soon as the DSR is written, without
				// waiting for the ACK. The sample-id entry is then dropped.
				alteraSituacaoParaPendentes(examesEnviadosPorSid.get(tuboId));
				examesEnviadosPorSid.remove(tuboId);
			} else {
				// Any id that fails the checks above gets an application reject.
				qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.APPLICATION_REJECT);
				enviaMensagem(messageId, qckQ02);
			}
		} catch (Exception ex) {
			// The exception is only logged. Data already marked is not rolled back, and the
			// equipment may get no answer.
			ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
		}
	}

	/**
	 * Marks every exam of the request as sent. Situations below SIT_PRONTO become SIT_PENDENTE,
	 * and later ones become SIT_REPETINDO, except that validated or exported exams keep their
	 * situation. A null request still commits and refreshes tab 0.
	 */
	@Override
	protected void alteraSituacaoParaPendentes(InfoExameRequisicao exameRequisicao) {
		// One statement serves every update in this pass, and a single commit follows the loop. If
		// any step throws, the commit and the tab refresh are both skipped.
		Statement st = Conexao.getStatement();
		try {

			if (exameRequisicao != null && exameRequisicao.getExames() != null) {

				for (String exame : exameRequisicao.getExames().split(" ")) {
					String filCodigo = exameRequisicao.getFilial();
					String reqCodigo = exameRequisicao.getCodigo();
					String mcoCodigo = exameRequisicao.getMaterial();
					String recCodigo = exameRequisicao.getRecipiente();
					String recTuboPai = exameRequisicao.getTuboPai();
					String intCodigo = exameRequisicao.getInterface();

					// For a curve, each child listed is set on the parent tube: situation below 2
					// becomes 1, otherwise 3. The parent row changes only once the whole group is
					// pending.
					if (recTuboPai != null && exameRequisicao.isCurva()) {
						recTuboPai = Funcoes.preencheZero(recTuboPai, ParametrosGerais.getDigitosTuboTubo());
						// The interface code is looked up again for the parent tube, because the
						// stored one belongs to the queried tube.
						intCodigo = getIntCodigo(filCodigo, reqCodigo, recTuboPai, exame, mcoCodigo);
						int situacao = -1;

						for (String exameFilho : exameRequisicao.getExamesFilho().split(" ")) {
							situacao = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo, exame, mcoCodigo,
									recTuboPai, exameFilho, mcoCodigo);
							BDUtil.setExmSituacaoFilho(st, filCodigo, intCodigo, reqCodigo, exame, mcoCodigo,
									exameFilho, mcoCodigo, recTuboPai, (situacao < SIT_PRONTO ? SIT_PENDENTE : SIT_REPETINDO));
						}

						situacao = getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame, mcoCodigo, recTuboPai);
						if (BDUtil.isGrupoInteiroPendente(filCodigo, intCodigo, reqCodigo, exame, mcoCodigo,
								recTuboPai)) {
							atualizarSituacaoExame(st, filCodigo, reqCodigo, recTuboPai, exame, mcoCodigo, intCodigo, null,
									(situacao < SIT_PRONTO ? SIT_PENDENTE : SIT_REPETINDO));
						}
					} else {
						if (intCodigo == null) {
							intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, exame, mcoCodigo);
						}
						// Example: situation 0 or 1 becomes 1 (pending), situations 2 to 6 become
						// 3 (repeating), and 7 or 8 are left as they are.
						int situacao = getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame, mcoCodigo, recCodigo);
						if (situacao != SIT_PRONTO_VALIDADO && situacao != SIT_EXPORTADO) {
							atualizarSituacaoExame(st, filCodigo, reqCodigo, recCodigo, exame, mcoCodigo, intCodigo, null,
									(situacao < SIT_PRONTO ? SIT_PENDENTE : SIT_REPETINDO));
						}
					}

					// Raised once for each exam in the list, each time with the whole exam string.
					firePacienteEnviado(exameRequisicao.getCodigo(), exameRequisicao.getNome(), exameRequisicao.getSexo(),
							exameRequisicao.getIdade(), exameRequisicao.getData(), exameRequisicao.getHora(),
							exameRequisicao.getExames());
				}
			}
			Conexao.arquivaSQL();
			fireAtualizarTabela(0);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
		} finally {
			Conexao.fecharStatement(st);
		}
	}

	/**
	 * The situations from which an exam may be sent to the equipment: not sent, pending, or
	 * repeating.
	 */
	private boolean isSituacaoValida(int situacao) {
		return situacao == SIT_NAO_ENVIADO || situacao == SIT_PENDENTE || situacao == SIT_REPETINDO;
	}

	/**
	 * Expected length of a sample id. With 2, 6 and 4 configured digits it is 12.
	 */
	private int getQtdeDigitosTubo() {
		return ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()
				+ ParametrosGerais.getDigitosTuboTubo();
	}

	/**
	 * Fills the MSH header of each outgoing message: HL7 encoding characters in component,
	 * repetition, escape and subcomponent order, sender names, current time, processing id "P",
	 * version 2.3.1 and UNICODE. It then sets the control id, records the message and counts one
	 * more attempt before writing it to the serial port.
	 */
	@Override
	protected void enviaMensagem(String id, Message mensagem) {

		try {
			mensagem.getMsh().setEncodingCharacters(new EncodingCharacters('^', '~', '\\', '&'));
			mensagem.getMsh().setSendingApplication("E-LAB");
			mensagem.getMsh().setSendingFacility("ES480");
			mensagem.getMsh().setDateTime(new Date());
			mensagem.getMsh().setProcessingId("P");
			mensagem.getMsh().setVersionId("2.3.1");
			mensagem.getMsh().setCharacterSet("UNICODE");
			mensagem.setId(id);

			ultimaMensagemEnviada = mensagem;
			tentativasEnvio++;
			// Only an IOException from the write is caught and logged. Other exceptions reach the
			// caller.
			getPortaCOM().write(messageParser.messageToText(mensagem, fieldSeparator));
		} catch (IOException e) {
			ErrorLogger.mostraMensagem(null, "Falha na comunicação com o equipamento.", e.getStackTrace());
		}
	}

	/**
	 * Builds a query or result message from text for a label typed by the user, with [SB], [EB]
	 * and [CR] markers. It runs that text through equipamento.arruma and then through parse, so it
	 * takes the same path as data received from the equipment.
	 */
	@Override
	public void teste() {
		StringBuilder buf = new StringBuilder();

		String tubo = Funcoes.showDigitacao(null, "Atenção", "Informe a etiqueta. (fil + req + tubo)", "010051553404");
		if (Funcoes.textoVazio(tubo))
			return;

		if (Funcoes.showPerguntaOpcoes(null, "Informe o tipo de Operação", new String[] { "Query", "Resultado" }) == 0) {
			buf.append("[SB]MSH|^~\\&|E-LAB|ES480|||20070301193232||QRY^Q02|1|P|2.3.1||||||UNICODE||[CR]");
			// The typed label goes into the QRD who-subject field, which is where
			// messageQryQ02Recebida reads the sample id.
			buf.append("QRD|20070301193232|R|D|1|||900^CH|" + tubo + "|OTH|\"\"||T[CR]");
			buf.append("QRF|ES-480|20070301193241|20070301193241|||RCT|COR|ALL|[CR]");
			buf.append("[EB][CR]");
		} else {
			buf.append("[SB]MSH|^~\\&|E-LAB|ES-480|||20070415110202||ORU^R01|1|P|2.3.1||||0||UNICODE||[CR]");
			buf.append("PID|1||||Mike||19851001000000|M||||||||||||||||||||||[CR]");
			// The typed label goes into OBR placer order number, which is where
			// messageOruR01Recebida reads the sample id. The OBX observation ids 2, 5 and 6 act as
			// alternative codes.
			buf.append(
					"OBR|1|" + tubo + "|10|E-LAB^ES-480|Y|20070413073253|20070413093253||||||||Serum||||||||||||||||||||||||||||||||[CR]");
			buf.append("OBX|1|NM|2|COL|100|umol/L|0.00-1.00|H|||F||100|20070413093253|||[CR]");
			buf.append("OBX|2|NM|5|TRIG|98.2|umol/L|||||||98.2|20070413093253|||[CR]");
			buf.append("OBX|3|NM|6|HDL|26.4|umol/L|||||||26.4|20070413093253|||[CR]");
			buf.append("OBX|4|NM|5|G1|78.2|umol/L|||||||78.2|20070413093253|||[CR]");
			buf.append("OBX|5|NM|6|G2|56.4|umol/L|||||||56.4|20070413093253|||[CR]");
			buf.append("[EB][CR]");
		}
		parse(equipamento.arruma(buf.toString()));
	}

	/**
	 * Returns null when parsing succeeds, after the message has been dispatched. It returns an
	 * error text only when the parser throws ParseException, which is also printed.
	 */
	@Override
	public String parse(String text) {
		try {
			mensagemRecebida(this.messageParser.textToMessageVidas3800(text));
			return null;
		} catch (ParseException e) {
			e.printStackTrace();
			return "Erro ao efetuar o parse da mensagem";
		}
	}
}
