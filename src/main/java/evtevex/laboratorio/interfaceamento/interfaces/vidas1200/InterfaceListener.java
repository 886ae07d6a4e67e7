/*
 * Turns HL7 traffic from an analyser into database updates and replies. Text is parsed by parse,
 * and mensagemRecebida passes each message to a handler chosen by its type. ORU^R01 results are
 * written into the exam rows and acknowledged. QRY^Q02 queries for a tube id are answered with
 * QCK^Q02 and then DSR^Q03, which lists the alternative test codes to run; each such answer is
 * stored under the message control id, and an accepting ACK^Q03 with that id later moves those
 * exams to pending. enviaMensagem stamps the same MSH header on every reply and writes it to the
 * serial port.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vidas1200;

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
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx;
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
	 * Exam situation codes; the result handler compares them by order, so values below
	 * SIT_REPETINDO (not sent, pending, ready) write to the primary result columns and higher
	 * values write to the repetition columns.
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
	 * Sequence number written into each DSR^Q03 reply that lists tests; it starts at 1 for each
	 * listener instance and grows by one per reply, with no reset in this class.
	 */
	private int amostra = 1;


	/**
	 * Construtor.
	 */
	public InterfaceListener() {
		super("Vidas S1200");
	}


	@Override
	protected void mensagemRecebida(Message message) {
		switch (message.getType()) {
		case ORU_R01:
			messageOruR01Recebida((MessageOruR01) message);
			break;
		case ORM_O01:
			messageOrmO01Recebida((MessageOrmO01) message);
			break;
		case QRY_Q02:
			messageQryQ02Recebida((MessageQryQ02) message);
			break;
		case ACK_Q03:
			messageAckQ03Recebida((MessageAckQ03) message);
			break;
		default:
			fireExcecaoEncontrada("Mensagem de tipo desconhecido recebida");
		break;
		}
	}


	@Override
	protected void messageOruR01Recebida(MessageOruR01 oruR01) {
		MessageAckR01 ackR01 = new MessageAckR01();
		ackR01.getMsh().setApplicationAckType(oruR01.getMsh().getApplicationAckType());
		ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
		ackR01.getMsa().setTextMessage("Mensagem aceita");
		ackR01.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);

		java.sql.Statement st = Conexao.getStatement();
		java.sql.Statement st2 = Conexao.getStatement();
		try {
			// The tube id length is branch digits plus requisition digits plus tube digits; with
			// 2, 6 and 2 that is 10, and a placer order number of any other length or with
			// non-digits is reported while nothing is written.
			int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
			String tuboId = oruR01.getObr().getPlacerOrderNumber();	
			if (tuboId == null || tuboId.length() != digitosCodigoTubo || !Funcoes.isNumeric(tuboId)) {
				this.fireExcecaoEncontrada("Id da amostra inválido." + tuboId);
			} else {

			// Splits the id by position; with 2, 6 and 2 digits, "0112345603" gives branch "01",
			// requisition "123456" and tube "03".
			String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
			String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
			String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
			reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

			for (MessageSegmentObx obx : oruR01.getObxList()) {
				// The OBX observation id is taken as the exam's alternative code and mapped back
				// to an interface code and exam/material; an OBX with no matching exam is skipped
				// without notice.
				String emiAlternativo = String.valueOf(obx.getObservationId());
				String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);
				ExameMaterial exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, emiAlternativo);
				if (exame != null) {
					List<String> tubos = BDUtil.getExameDesmembradoTubos(filCodigo,reqCodigo,recCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), intCodigo);	
					for (String recKodigo : tubos) {
						BDUtil.getExameDesmembradosTubo(filCodigo, reqCodigo, recKodigo, intCodigo, exame.getCodigoMaterial());
					}

					final Map<String, Object> dados = new HashMap<>();
					List<String> flags = new ArrayList<String>();

					// The abnormal flag, when present, travels as a one-element list to
					// atualizarDadosExame.
					if (obx.getAbnormalFlag() != null) {
						flags.add(obx.getAbnormalFlag().toString());
					}

					// The current situation decides whether the value is a first result or a
					// repetition: SIT_REPETINDO or higher selects the repeticao_ columns.
					int sit = getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
					String campo = "resultado_quantitativo";
					String resultado = "";

					switch (obx.getValueType()) {
					case NUMERIC:
						campo = sit < SIT_REPETINDO ? "resultado_quantitativo" : "repeticao_quantitativo";
						resultado = obx.getObservationValue();
						// Numeric values are rounded by the exam's configuration, and then the
						// decimal point becomes a comma, so "103.6" is stored as "103,6" when
						// rounding keeps one decimal.
						resultado = arrendondaValor(resultado, filCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), 
								intCodigo, reqCodigo);
						resultado = resultado.replace('.', ',');
						break;
					case STRING:
						campo = sit < SIT_REPETINDO ? "resultado_qualitativo" : "repeticao_qualitativo";
						resultado = obx.getObservationValue();
						break;
					default:
						// A implementar
						break;
					}

					// For value types other than numeric and string, an empty string is written to
					// resultado_quantitativo.
					dados.put(campo, resultado);
					this.atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), intCodigo, dados, flags);
				}
			}

			// A single commit after all OBX segments means a failure on any one of them rolls back
			// the whole message in the catch block.
			Conexao.arquivaSQL();
			this.fireAtualizarTabela();
			}
		} catch(Exception e) {
			// Rollback errors are swallowed so that the rejecting ACK still goes out.
			try {
				Conexao.anulaSQL();
			} catch (Exception f) {
			}
			ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
			ackR01.getMsa().setTextMessage("Erro ao receber a mensagem");
			ackR01.getMsa().setErrorCondition(ErrorCondition.APPLICATION_INTERNAL_ERROR);
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
		} finally {
			Conexao.fecharStatement(st, st2);
		}
		// The ACK echoes the incoming message control id.
		this.enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
	}

	@Override
	protected void messageAckQ03Recebida(MessageAckQ03 ackQ03) {
		// This control id is the one under which a DSR^Q03 answer was stored; on acceptance the
		// entry is removed from examesEnviadosPorMid and its exams are moved to pending, while
		// errors and rejections only raise an event.
		String messageId = ackQ03.getMsa().getMessageControlId();
		if (messageId != null) {
			switch (ackQ03.getMsa().getAckCode()) {
			case ACCEPTED:
				this.alteraSituacaoParaPendentes(examesEnviadosPorMid.remove(messageId));
				break;
			case ERROR:
			case REJECTED:
				this.fireExcecaoEncontrada("Erro ao enviar " + ackQ03.toString());
			break;
			default:
			}
		}
	}

	@Override
	public void messageQryQ02Recebida(MessageQryQ02 qryQ02) {
		String messageId = qryQ02.getMsh().getMessageControlId();

		MessageQckQ02 qckQ02 = new MessageQckQ02();
		qckQ02.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
		qckQ02.getMsa().setTextMessage("Mensagem aceita");
		qckQ02.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);
		qckQ02.getErr().setErrorCode(0);
		qckQ02.getQak().setQueryTag("SR");

		try {
			String tuboId = qryQ02.getQrd().getWhoSubjectFilter();
			int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
			
			// Empty, non-numeric or wrong-length ids get APPLICATION_REJECT and no database
			// lookup.
			if (tuboId == null || tuboId.trim().isEmpty() || tuboId == "null" || !Funcoes.isNumeric(tuboId) || tuboId.length() != digitosCodigoTubo) {
				qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.APPLICATION_REJECT);
				this.enviaMensagem(messageId, qckQ02);
				return;
			}
				//Se vier tubo, trata o tubo como identificador.
				String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
				String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
				String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
				reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

				//verifica se o tuboID é um tubo e substitui o identificador.
				DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(tuboId);
				if (etiqueta != null) {
					filCodigo = Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
					reqCodigo = Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
					recCodigo = Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
				}
				
				// ABA 0
				Object[] req = (getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_NAOENVIADOS));
				PanelAbaAbstrata aba = equipamento.getTab(0);
				String exames = "";
				StringBuilder examesFilho = new StringBuilder();

				if (req != null) {
					exames = (String) req[aba.getColIndice("Exame")];
				}

				// ABA 1
				if (req == null) {
					req = (getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES));
					aba = equipamento.getTab(1);
					exames = getExames(filCodigo, reqCodigo, recCodigo, req, aba, exames, 1);

					//se tiver desmembrado
					if (Funcoes.textoVazio(exames) && req != null && !Funcoes.preencheZero((String) req[aba.getColIndice("Tubo")], ParametrosGerais.getDigitosTuboFilial()).equals(recCodigo)) {
						exames = getExames(filCodigo, reqCodigo,  (String) req[aba.getColIndice("Tubo")], req, aba, exames, 1);
					}
				}

				// ABA 2
				if (req == null) {
					req = (getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PRONTOS));
					aba = equipamento.getTab(2);
					exames = getExames(filCodigo, reqCodigo, recCodigo, req, aba, exames, 2);
					//se tiver desmembrado
					if (Funcoes.textoVazio(exames) && req != null && !Funcoes.preencheZero((String) req[aba.getColIndice("Tubo")], ParametrosGerais.getDigitosTuboFilial()).equals(recCodigo)) {
						exames = getExames(filCodigo, reqCodigo,  (String) req[aba.getColIndice("Tubo")], req, aba, exames, 2);
					}
				}
				
				//Validar requisição
				if (req == null) {
					// No row in any tab means the reply is NO_DATA_FOUND.
					qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.NO_DATA_FOUND);
					this.enviaMensagem(messageId, qckQ02);
					return;
				}

				String mcoCodigo = (String) req[aba.getColIndice("Cód. Mat.")];
				String intCodigo = (String) req[aba.getColIndice("Interface")];
				String pacNome = (String) req[aba.getColIndice("Paciente")];
				String pacIdade = (String) req[aba.getColIndice("Ide")];
				String pacSexo = (String) req[aba.getColIndice("S")];
				String recTuboPai = (String) req[aba.getColIndice("Tubo")];
				String data = TempoUtil.getCurrentDateBr();
				String hora = TempoUtil.getCurrentTime();
				List<ExameMaterial> examesDaRequisicao = new ArrayList<ExameMaterial>();
				// The Exame column holds exam names separated by spaces, and each one is paired
				// with the row's material code; a non-numeric material code throws
				// NumberFormatException, which ends in the catch with no reply.
				for (String exame : exames.trim().split(" ", 0)) {
					examesDaRequisicao.add(new ExameMaterial(exame, new Integer(mcoCodigo)));
				}
				
				// Começa Carregar os Exames 
				Date dataColeta = null;
				List<ExameMaterial> examesParaEnviar = new ArrayList<ExameMaterial>();
				for (ExameMaterial exame : examesDaRequisicao) {
					if (dataColeta == null) {
						dataColeta = BDUtil.getExmColeta(filCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial());
					}

					// A fresh statement is used for each exam and closed in finally, even when the
					// situation lookup throws.
					Statement stSituacao = Conexao.getStatement();
					int situacao;
					try {
						situacao = getExameSituacao(stSituacao, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
					} finally {
						Conexao.fecharStatement(stSituacao);
					}
					boolean curva = BDUtil.isExameCurva(filCodigo, intCodigo, exame.getNomeExame(), exame.getCodigoMaterial());

					// For a split exam: if the parent is not sent or pending and is not a curve,
					// all children are sent; for a curve, a child is sent when it is not sent,
					// pending or repeating and its tube matches the requested tube, and its name
					// is also collected in examesFilho; otherwise only the children marked
					// repeating are sent.
					if (BDUtil.isExameDesmembrado(filCodigo, intCodigo, exame.getString(), mcoCodigo)) {
						List<ExameMaterial> examesFilhos = Arrays.asList(BDUtil.getExamesFilhos(filCodigo, intCodigo, exame.getString(), mcoCodigo));
						if (situacao != SIT_NAO_ENVIADO && situacao != SIT_PENDENTE || curva) {
							if(curva) {
								for (ExameMaterial exameFilho : examesFilhos) {
									int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recTuboPai, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
									String tuboFilho = BDUtil.getExameDesmembradoTubo(filCodigo, reqCodigo, recTuboPai, intCodigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
									// Se a situação é não enviado, pendente ou para repetir; e o tubo filho igual ao recipiente solicitado, envia exame filho
									if ((sitFilho == SIT_NAO_ENVIADO || sitFilho == SIT_PENDENTE || sitFilho == SIT_REPETINDO)
											&& Funcoes.preencheZero(tuboFilho, ParametrosGerais.getDigitosTuboTubo()).equals(recCodigo)) {
										examesFilho.append(exameFilho.getNomeExame()).append(" ");
										examesParaEnviar.add(exameFilho);
									}
								}
							} else {
								for (ExameMaterial exameFilho : examesFilhos) {
									int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
									// Se a situação é para repetir, envia exame filho
									if (sitFilho == SIT_REPETINDO) {
										examesParaEnviar.add(exameFilho);
									}
								}
							}
						} else {
							examesParaEnviar.addAll(examesFilhos);
						}
					} else {
						// Se exame não desmembrado e a situação é não enviado, pendente ou para repetir, envia exame pai
						if (situacao == SIT_NAO_ENVIADO || situacao == SIT_PENDENTE || situacao == SIT_REPETINDO) {
							examesParaEnviar.add(exame);
						}
					}
				}

				//Usa os códigos alternativos dos exames.
				Set<Integer> tests = new HashSet<Integer>();
				for (ExameMaterial exameParaEnviar : examesParaEnviar) {
					String test = BDUtil.getExmCodigoAlternativo(filCodigo, exameParaEnviar.getNomeExame(), mcoCodigo, intCodigo);
					if (test != null && !test.trim().isEmpty()) {
						// Non-numeric codes are reported and left out; empty codes are only
						// printed to the console.
						if (!Funcoes.isNumeric(test)) {
							this.fireExcecaoEncontrada((String.format("Amostra com exame configurado errado" + " %s %s %s Alternativo %s" + " corrija o Alternativo", filCodigo, reqCodigo, recCodigo, test)));
						} else {
							tests.add(Integer.valueOf(test));
						}
					} else {
						//TODO Ver soluçao de EXAMES SEM ALTERNATIVO!
						System.out.println("Exames para enviar sem alternativo: " + exameParaEnviar.getNomeExame());
					}
				}

				// With no usable code, QCK reports no data, no DSR is sent, and an exception event
				// names the tube.
				if (tests.isEmpty()) {
					qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.NO_DATA_FOUND);
					this.enviaMensagem(messageId, qckQ02);
					this.fireExcecaoEncontrada(tuboId + " - Nenhum exame enviado.");
				} else {
					
					//Gera a nova mensagem..
					final InfoExameRequisicao exame = new InfoExameRequisicao(filCodigo, reqCodigo, mcoCodigo, recCodigo, pacNome, pacIdade, pacSexo, data, hora, exames);
					exame.setInterface(intCodigo);

					// Curve details are set only when the requested tube differs from the row's
					// tube and at least one child was collected.
					if(!Funcoes.preencheZero(recTuboPai, ParametrosGerais.getDigitosTuboTubo()).equals(recCodigo) && !(Funcoes.textoVazio(examesFilho.toString().trim()))) {
						exame.setTuboPai(recTuboPai);
						exame.setExamesFilho(examesFilho.toString().trim());
						exame.setCurva(true);
					}

					// Stored under the tube id and under the message control id; the second entry
					// is what an accepting ACK^Q03 with this control id later consumes.
					examesEnviadosPorSid.put(tuboId, exame);
					examesEnviadosPorMid.put(messageId, exame);

					String pacNasc = this.getPacienteDataNascimento(filCodigo, reqCodigo);
					// The sample type comes from the first selected exam only; a blank value falls
					// back to "serum" in the DSR.
					String sampleType = BDUtil.getExmEquipamentoMaterial(filCodigo, examesParaEnviar.get(0).getNomeExame(), mcoCodigo,intCodigo);
					pacNome = StringUtil.removerAcentos(pacNome);
					String date = Funcoes.formataData("yyyyMMddHHmmss" , new Date());

					// After accents are removed, names longer than 30 characters are cut to their
					// first 30.
					if(!Funcoes.textoVazio(pacNome) && pacNome.length() > 30) {
						pacNome = pacNome.substring(0, 30);
					}

					// The DSP order is the field layout: name, birth date and sex are segments 3
					// to 5, tube id is 21, sample sequence 22, timestamp 23 and sample type 26,
					// and each test follows as "code^^^"; adding or removing an empty segment
					// shifts every later value.
					MessageDsrQ03 dsrQ03 = new MessageDsrQ03();
					dsrQ03.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
					dsrQ03.getMsa().setTextMessage("Mensagem aceita");
					dsrQ03.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);
					dsrQ03.getErr().setErrorCode(0);
					dsrQ03.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.DATA_FOUND);
					dsrQ03.getQak().setQueryTag("SR");
					dsrQ03.addDsp(new MessageSegmentDsp());
					dsrQ03.addDsp(new MessageSegmentDsp());
					dsrQ03.addDsp(new MessageSegmentDsp(pacNome));
					dsrQ03.addDsp(new MessageSegmentDsp(pacNasc));
					dsrQ03.addDsp(new MessageSegmentDsp(pacSexo));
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
					dsrQ03.addDsp(new MessageSegmentDsp(String.valueOf(amostra++)));
					dsrQ03.addDsp(new MessageSegmentDsp(date));
					dsrQ03.addDsp(new MessageSegmentDsp());
					dsrQ03.addDsp(new MessageSegmentDsp());
					dsrQ03.addDsp(new MessageSegmentDsp(!Funcoes.textoVazio(sampleType) ? sampleType : "serum"));
					dsrQ03.addDsp(new MessageSegmentDsp());
					dsrQ03.addDsp(new MessageSegmentDsp());

					String tmp = "";
					for (Integer test : tests) {
						tmp += test+"^^^";
						dsrQ03.addDsp(new MessageSegmentDsp(test+"^^^"));
					}					

					// QCK goes before DSR, and both carry the query's control id.
					qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.DATA_FOUND);
					this.enviaMensagem(messageId, qckQ02);
					this.enviaMensagem(messageId, dsrQ03);
				}
		} catch (Exception ex) {
			// Failures here are only logged, and the equipment receives no reply.
			ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
		}
	}


	/**
	 * True only for not sent, pending and repeating, the situations in which an exam that is not
	 * split is sent.
	 */
	private boolean isSituacaoValida(int situacao) {
		return situacao == SIT_NAO_ENVIADO || situacao == SIT_PENDENTE || situacao == SIT_REPETINDO;
	}


	/**
	 * Total tube id length, for example 2 + 6 + 2 = 10 digits.
	 */
	private int getQtdeDigitosTubo() {
		return ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
	}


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
			this.ultimaMensagemEnviada = mensagem;
			this.tentativasEnvio++;
			this.getPortaCOM().write(messageParser.messageToText(mensagem, fieldSeparator));
		} catch (IOException e) {
			ErrorLogger.mostraMensagem(null, "Falha na comunicação com o equipamento.", e.getStackTrace());
		}
	}


	@Override
	public void teste() {
		StringBuilder buf = new StringBuilder();
		String tubo = Funcoes.showDigitacao(null, "Atenção", "Informe o tubo.", "");

		if (tubo == null || tubo.trim().isEmpty() || !Funcoes.isNumeric(tubo))
			return;

		if (Funcoes.showPerguntaOpcoes(null, "Informe o tipo de Operação", new String[] { "Query", "Resultado" }) == 0) {
			buf.append("[SB]");
			buf.append("MSH|^~\\&|||||20230106094927||QRY^Q02|1|P|2.3.1||||||UNICODE||[CR]");
			buf.append("QRD|20230106094927|R|D|1|||2900^CH|").append(tubo).append("|OTH|\"\"||T[CR]");
			buf.append("QRF||20230106094927|20230106094927|||RCT|COR|ALL|[CR]");
			buf.append("[EB][CR]");
		} else {
			buf.append("[SB]");
			buf.append("MSH|^~\\&|||||20230105101111||ORU^R01|2|P|2.3.1||||0||UNICODE||[CR]");
			buf.append("PID|2||\"\"||\"\"|||M||||||||||||||||||||||[CR]");
			buf.append("OBR|2|").append(tubo).append("|2|^|N|20230104152153|20230104152153||||||||Soro|admin|||||||||||||||||||||||||||||||[CR]");
			buf.append("OBX|0|NM|17|GLIC|103.6|mg/dL|0.0-1.0|H|||F||103.6|20230104152153||admin|[CR]");
			buf.append("[EB][CR]");
		}

		parse(this.equipamento.arruma(buf.toString()));
	}

	@Override
	public String parse(String text) {
		try {
			mensagemRecebida(messageParser.textToMessageVidas1200(text));
			return null;
		} catch (ParseException e) {
			e.printStackTrace();
			return "Erro ao efetuar o parse da mensagem";
		}
	}
}
