/*
 * Takes HL7 result messages (ORU^R01) from the analyzer, writes each observation into the
 * interface exam tables and replies with an accepted ACK. The placer order number of a message is
 * split into branch, request and tube codes. Each OBX is matched to an exam through its
 * observation id, and its value goes into the result or repetition column depending on the exam's
 * current situation. Messages can also be queued with addListaRecebimento and drained by a worker
 * thread that restartThreadRecebimento starts; the queue is guarded by the listener's own monitor.
 * The test methods build sample messages and feed them to parse.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cmd600;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.configuracao.EquipamentoFilial;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.hl7.InterfaceHl7Listener;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.ErrorCondition;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageAckR01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOruR01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsa;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx;
import evtevex.laboratorio.interfaceamento.util.TestesInterface;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

public class InterfaceListener extends InterfaceHl7Listener {

	/**
	 * Created unstarted. restartThreadRecebimento replaces it with a new thread once it has
	 * finished or is not running, carrying over any messages still queued, because a Thread object
	 * can be started only once.
	 */
	private ThreadRecebimento threadRecebimento = new ThreadRecebimento ();
	
	/**
	 * Passes the display name to the HL7 base listener; the no-argument form uses the fixed name.
	 */
	public InterfaceListener () {
		super("CMD 600");
	}

	public InterfaceListener (String cmd600) {
		super(cmd600);
	}

	@Override
	protected void messageOruR01Recebida(MessageOruR01 oruR01) {
		// Processing runs before the reply, and processaMensagem catches every Exception itself,
		// so the ACK is still sent as ACCEPTED when a sample or exam was not found or the database
		// work failed.
		processaMensagem(oruR01);
		MessageAckR01 ackR01 = new MessageAckR01();
		// The reply reuses the sender's acknowledgment type, and it is sent under the incoming
		// message control id.
		ackR01.getMsh().setApplicationAckType(oruR01.getMsh().getApplicationAckType());
		ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
		ackR01.getMsa().setTextMessage("Mensagem aceita");
		ackR01.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);
		enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);	
	}

	/**
	 * Opens two statements for the situation lookups and updates and closes them in finally
	 * whatever happens. On any exception it calls Conexao.anulaSQL, ignoring a failure there, and
	 * shows the error.
	 */
	private void processaMensagem (MessageOruR01 oruR01) {
		Statement st  = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();

		try {
			// o id do tubo deve ser numérico e ter os dígitos de filial + requisição + tubo
			int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
			String tuboId = oruR01.getObr().getPlacerOrderNumber();
			
			// A null, wrong-length or non-numeric id is reported and everything else is skipped,
			// including arquivaSQL and the table refresh.
			if (tuboId == null || tuboId.length() != digitosCodigoTubo || !Funcoes.isNumeric(tuboId)) {
				fireExcecaoEncontrada(String.format("Amostra fora do padrão utilizado ou amostra passada manualmente %s", tuboId));
			} else {
				// Example with 2 branch, 6 request and 2 tube digits: "0112345603" gives branch
				// "01", request "123456" and tube "03". The request part is first taken with the
				// tube digits attached and is trimmed afterwards.
				String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
				String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
				String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
				reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
				
					// When the label descriptor recognizes the id, its parts replace the
					// positional split, each zero-padded to its configured width. For example,
					// branch 1 with width 2 becomes "01".
					DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(tuboId);

					if (etiqueta != null) {
						filCodigo = Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
						reqCodigo = Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
						recCodigo = Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
					}
					for (MessageSegmentObx obx :  oruR01.getObxList()) {
						// The OBX observation id serves as the alternative exam code for looking
						// up both the interface and the exam.
						String emiAlternativo = String.valueOf(obx.getObservationId());
						String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);
		
						// If no interface matches, every configured equipment is queried for a row
						// of this sample in situation 3. The loops do not stop on a hit, so the
						// last matching equipment is kept. Each query uses its own statement,
						// which is closed after the first row is read.
						if (intCodigo == null) {
							// procura a amostra nos demais equipamentos configurados
							for (ConfiguracaoSerial c : Variaveis.equipamentos) {
								for (EquipamentoFilial f : c.getEquipamentos()) {
									System.out.println("Buscando para equipamento: " + f.getEquipamento());
									StringBuilder buf = new StringBuilder();
									buf.append("select int_codigo from interfaceexamerequisicao ");
									buf.append("where fil_codigo = ").append(filCodigo);
									buf.append("  and int_codigo = ").append(f.getEquipamento());
									buf.append("  and req_codigo = ").append(reqCodigo);
									buf.append("  and rec_codigo = ").append(recCodigo);
									buf.append("  and ier_situacao = ").append(3);
									Statement stTemp  = Conexao.getStatement();
									ResultSet rs = Conexao.executeQuery(stTemp, buf.toString());				
									if (rs.next()) {
										intCodigo = rs.getString("int_codigo");			
									}
									Conexao.fecharStatement(stTemp);
								}
							}
						}
						// If the sample was not found anywhere, this is reported and the next OBX
						// is processed.
						if (intCodigo == null){
							fireExcecaoEncontrada(String.format("Amostra não localizada na interface id %s %s %s alternativo %s",
									filCodigo, reqCodigo, recCodigo, emiAlternativo));
						} else {
							ExameMaterial exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, emiAlternativo);
							// Se encontrada a observação com Id do OBX na tabela interfaceExameRequisicao
							if (exame != null) {
								Map<String, Object> dados = new HashMap<String, Object>();
		
								List<String> flags = new ArrayList<String>();
								if (obx.getAbnormalFlag() != null)
									flags.add(obx.getAbnormalFlag().toString());
								// verifica a situação atual do exame
								int sit = getExameSituacao(st, filCodigo, intCodigo, reqCodigo,
										exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
								// These defaults remain when the value type is neither NUMERIC nor
								// STRING, so an empty string is written to resultado_quantitativo.
								String campo = "resultado_quantitativo";
								String resultado = "";
				
		
								// Situations below 3 write the first result column, and situations
								// 3 and above write the repetition column. Numeric values are
								// rounded for the exam and then given a decimal comma, so a
								// rounded "5.20" is stored as "5,20".
								switch (obx.getValueType()) {
								case NUMERIC :
									campo = sit < 3 ? "resultado_quantitativo" 
																									: "repeticao_quantitativo";
									resultado = obx.getObservationValue();
									resultado = arrendondaValor(resultado, filCodigo, exame.getNomeExame(), 
																					  exame.getCodigoMaterial(), intCodigo);
									resultado = resultado.replace('.', ',');
									break;
		
								case STRING :
									campo = sit < 3 ? "resultado_qualitativo" 
																									: "repeticao_qualitativo";
									resultado = obx.getObservationValue();
									break;

								default :
									break;
								}
								// Only situations 0, 1, 3 and 5 accept a value; any other
								// situation skips this OBX without a report. Because this check
								// comes after the switch, situation 5 writes the repetition
								// column, while 0 and 1 write the result column.
								if (sit != 3 && 
										sit != 5 &&
										sit != 1 &&
										sit != 0) {
									continue;
								}
								dados.put(campo, resultado);
								atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exame.getNomeExame(), 
																		 exame.getCodigoMaterial(), intCodigo, dados);							
							} else {
								fireExcecaoEncontrada(String.format("Exame não localizado ou já exportado na interface id %s %s %s alternativo %s",
										filCodigo, reqCodigo, recCodigo, emiAlternativo));
							}
						}
					}
				// Reached only after every OBX has been handled. A failure at any point goes to
				// the catch and anulaSQL instead.
				Conexao.arquivaSQL();
				fireAtualizarTabela();
			}
		
		} catch (Exception e) {
			try {
				Conexao.anulaSQL();
			} catch (Exception e2) {
				// erro em anular
			}
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
		} finally {
			Conexao.fecharStatement(st, st2);
		}
	}

	/**
	 * Synchronized on the listener, which is the same monitor the worker holds while taking from
	 * the queue, so adding and removing never overlap. Adding does not start the worker;
	 * restartThreadRecebimento must follow.
	 */
	public synchronized void addListaRecebimento(MessageOruR01 message) {
		threadRecebimento.addListaRecebimento(message);
	}

	public synchronized void restartThreadRecebimento() {
		// Acts when the worker is null, interrupted, not running or finished. A finished or
		// never-started worker is replaced by a new one seeded with the old queue, and the current
		// worker is then started.
		if (threadRecebimento == null || threadRecebimento.isInterrupted() || !threadRecebimento.isAlive() || threadRecebimento.terminado) {
			if (threadRecebimento != null && (!threadRecebimento.isAlive() || threadRecebimento.terminado)) {
				ArrayList<MessageOruR01> lista = threadRecebimento.getListaRecebimento();
				threadRecebimento = new ThreadRecebimento();
				threadRecebimento.addListaRecebimentos(lista);
			}
			if (threadRecebimento != null ) {
				threadRecebimento.start();
			}
		}
	}
	
	/**
	 * Drains the queue one message at a time on its own thread, calling the outer
	 * processaMensagem. As an inner class it shares the listener's monitor and state.
	 */
	class ThreadRecebimento extends Thread {
		private ArrayList<MessageOruR01> listaRecebimento = new ArrayList<>();
		/**
		 * Set just before the worker exits on an empty queue; restartThreadRecebimento reads it to
		 * decide whether to replace the worker.
		 */
		private boolean terminado = false;
		
		/**
		 * Returns the live list so that restartThreadRecebimento can move unprocessed messages to
		 * the next worker.
		 */
		public ArrayList<MessageOruR01> getListaRecebimento() {
			return listaRecebimento;
		}

		public void addListaRecebimento(MessageOruR01 message) {
			listaRecebimento.add(message);
		}
		
		public void addListaRecebimentos(ArrayList<MessageOruR01> messages) {
			listaRecebimento.addAll(messages);
		}
		
		@Override
		public void run() {
			try {
				// The thread ends as soon as the list is empty. Messages added later need another
				// restartThreadRecebimento, which then starts a new thread.
				while (true) {
					MessageOruR01 message;
					synchronized (InterfaceListener.this) {
						if (listaRecebimento.isEmpty()) {
							terminado = true;
							break;
						}
						// Takes the oldest message under the lock and then processes it outside
						// the lock, so that adding messages does not wait on database work.
						message = listaRecebimento.remove(0);
					}
					processaMensagem(message);
					sleep(450);
				}
				// Once the queue is empty, the table is refreshed unless the equipment reports
				// that it is exporting.
				if (!equipamento.getStatusFecharInterfaceamento().isExportando())
					fireAtualizarTabela();
			} catch (InterruptedException e) {
				// An interruption during the pause ends the worker with terminado still false.
				// restartThreadRecebimento replaces it anyway once it is no longer alive, and
				// keeps the rest of the queue.
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Métodos usados para teste da interface.
	 **/

	@Override
	public void teste() {
		// Test entry point that simulates a result message for a sample id typed in by the user.
		cmd600Result("", false);
	}

	/**
	 * Feeds a sample query and then its acknowledgment through the same parser, passing each
	 * string through TestesInterface.arruma first.
	 */
	private void cmd600Query(String tubo) {
		
		StringBuilder tmp = new StringBuilder();
		tmp.append("[SB]MSH|^~\\&|Mindray|CMD600|||20121114174828||QRY^Q02|434|P|2.3.1||||0||ASCII|||[CR]");
		tmp.append("QRD|20121114174848|R|D|139|||RD|").append(tubo).append("|OTH|||T|[CR]");
		tmp.append("QRF|CMD600|20121114174828|20121114174828|||RCT|COR|ALL||[CR][EB][CR]");
		parse(TestesInterface.arruma(tmp.toString()));
		
		tmp.setLength(0);
		tmp.append("[SB]MSH|^~\\&|Mindray|CMD600|||20121114174828||ACK^Q03|434|P|2.3.1||||0||ASCII|||[CR]");
		tmp.append("MSA|AA|434|Message[SP]accepted|||0|[CR]ERR|0|[CR][EB][CR]");
		parse(TestesInterface.arruma(tmp.toString()));
	}

	private void cmd600Result (String tubo, boolean isCurva) {
		
		StringBuilder tmp = new StringBuilder();
		// The tubo argument is replaced by the dialog input. That input goes into the OBR placer
		// order number, which processaMensagem reads as the tube id, so it must be numeric and of
		// the configured length to be processed.
		tubo = JOptionPane.showInputDialog(null, "Informe o Id da amostra?", "");
		tmp.append("[SB]MSH|^~\\&|Mindray|CMD600|||20171117161318||ORU^R01|518|P|2.3.1||||0||ASCII|||[CR]");
		tmp.append("PID|107||||PACIENTE[SP]TESTE[SP]EXEMPLO||19000101000000|M|||||||||||||||||||||||[CR]");
		tmp.append("OBR|107|" + tubo + "|70|Mindray^CMD600|N|||||||||20171117155053|Soro|||||||||||||||||||||||||||||||||[CR]");
		// All fifteen OBX segments use value type NM, the HL7 numeric type, and their
		// decimal-point values are rewritten with a comma when stored.
		tmp.append("OBX|1|NM|1|GLIC|125.991679|mg/dL|50.000000-99.000000|H|||F||125.991679|||||[CR]");
		tmp.append("OBX|2|NM|2|COL|165.975667|mg/dL|0.000000-200.000000|N|||F||165.975667|||||[CR]");
		tmp.append("OBX|3|NM|3|TRI|145.429575|mg/dL|0.000000-200.000000|N|||F||145.429575|||||[CR]");
		tmp.append("OBX|4|NM|4|HDL|54.370979|mg/dL|35.000000-65.000000|N|||F||54.370979|||||[CR]");
		tmp.append("OBX|5|NM|5|UREA|36.613718|mg/dL|10.000000-45.000000|N|||F||36.613718|||||[CR]");
		tmp.append("OBX|6|NM|6|CRE|1.482866|mg/dL|0.400000-1.400000|H|||F||1.482866|||||[CR]");
		tmp.append("OBX|7|NM|7|URIC|5.195492|mg/dL|2.500000-7.500000|N|||F||5.195492|||||[CR]");
		tmp.append("OBX|8|NM|8|TGO|22.296190|U/L|5.000000-38.000000|N|||F||22.296190|||||[CR]");
		tmp.append("OBX|9|NM|9|TGP|24.012417|U/L|10.000000-40.000000|N|||F||24.012417|||||[CR]");
		tmp.append("OBX|10|NM|13|GGT|25.054650|U/L|12.000000-45.000000|N|||F||25.054650|||||[CR]");
		tmp.append("OBX|11|NM|16|CKT|123.939070|U/L|24.000000-195.000000|N|||F||123.939070|||||[CR]");
		tmp.append("OBX|12|NM|18|FOS|3.797200|mg/dL|2.500000-5.600000|N|||F||3.797200|||||[CR]");
		tmp.append("OBX|13|NM|20|CAL|10.169927|mg/dL|8.800000-11.000000|N|||F||10.169927|||||[CR]");
		tmp.append("OBX|14|NM|23|PROT|7.398629|g/dL|6.000000-8.000000|N|||F||7.398629|||||[CR]");
		tmp.append("OBX|15|NM|24|ALB|5.030171|g/dL|3.500000-5.500000|N|||F||5.030171|||||[CR]");
		tmp.append("[EB][CR]");
			
		parse(TestesInterface.arruma(tmp.toString()));
	}
}
