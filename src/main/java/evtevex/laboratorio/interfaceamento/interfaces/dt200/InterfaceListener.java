/*
 * Receives HL7 result messages from a laboratory analyzer over a serial port and writes their
 * values into the database. dataChanged takes terminated text from the port, parse splits it into
 * messages and hands each to mensagemRecebida, and messageOruR01Recebida answers each result
 * message with an accepting ACK and queues it. A single inner worker thread drains that queue one
 * message at a time. Queueing, taking and worker replacement all lock the listener itself. For
 * each message the worker derives branch, request and container codes from the sample id, maps
 * every OBX to an interface exam and writes the value to a result or repeat column, committing per
 * message, while teste feeds a canned result through the same path.
 */
package evtevex.laboratorio.interfaceamento.interfaces.dt200;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.configuracao.EquipamentoFilial;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.hl7.InterfaceHl7Listener;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.ErrorCondition;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.Message;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageAckR01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOruR01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsa;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx;
import evtevex.laboratorio.interfaceamento.util.TestesInterface;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

public class InterfaceListener extends InterfaceHl7Listener {

	/**
	 * Only the constructor that takes a version starts this thread. restartThreadRecebimento
	 * replaces it whenever it is not alive or has finished draining its queue, and a thread that was
	 * never started also counts as not alive.
	 */
	private ThreadRecebimento threadRecebimento = new ThreadRecebimento();
	
	public InterfaceListener() {
		super("DT-200");
	}

	/**
	 * Construtor
	 * 
	 * @param version
	 *            - string informando o tipo
	 */
	public InterfaceListener(String version) {
		super(version);
		threadRecebimento.start();
	}

	/**
	 * Builds an acknowledgement that copies the sender's application ack type and marks the
	 * message accepted. The message is queued before restartThreadRecebimento runs, so a finished
	 * worker's replacement inherits it along with any other pending messages. The ACK is sent
	 * under the incoming message control id at once, before the worker has processed or stored any
	 * of its results.
	 */
	@Override
	protected void messageOruR01Recebida(MessageOruR01 oruR01) {
		MessageAckR01 ackR01 = new MessageAckR01();

		ackR01.getMsh().setApplicationAckType(oruR01.getMsh().getApplicationAckType());
		ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
		ackR01.getMsa().setTextMessage("Mensagem aceita");
		ackR01.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);

		addListaRecebimento(oruR01);
		
		restartThreadRecebimento();
		
		enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
	}
	
	/**
	 * disparado sempre que algo foi recebido na serial
	 */
	@Override
	public synchronized void dataChanged() {
		// Synchronized, so serial events are handled one at a time. Only text that passes
		// messageParser.checkMessage is parsed. While input remains on the port after a parse, the
		// method recurses to handle it, so several messages that arrive together are each
		// processed.
		String message = getPortaCOM().removeInputString(getMsgEnd());
		if (!Funcoes.textoVazio(message)) {
			if (messageParser.checkMessage(message)) {
				parse(message);
				if (getPortaCOM().getInputString().length() > 0) {
					dataChanged();
				}
			}
		}
	}

	/**
	 * Splits on the terminator and re-appends it to each piece, so every fragment reaches
	 * textToMessage as a complete message. Example: A+end+B+end splits into [A, B], since split
	 * drops trailing empty strings, giving two messages. A+end splits into one piece, so the whole
	 * text, terminator included, is parsed once. Returns null on success and an error text if any
	 * parse or dispatch throws; messages dispatched before the failure stay dispatched.
	 */
	@Override
	public String parse(String text) {
		try {
			String[] messages = text.split(getMsgEnd());

			if (messages.length > 1) {
				for (String m : messages) {
					m = m + getMsgEnd();
					Message msg = messageParser.textToMessage(m);
					mensagemRecebida(msg);
				}
			} else {
				Message message = messageParser.textToMessage(text);
				mensagemRecebida(message);
			}

		} catch (Exception e) {
			e.getStackTrace();
			return "Erro ao efetuar o parse da mensagem";
		}
		return null;
	}

	@Override
	public String getMsgEnd() {
		// Built on each call; dataChanged and parse both cut messages on this two-character
		// boundary, whose characters are not regex metacharacters, so split treats it literally.
		return String.valueOf((char) 28) + (char) 13;
	}
	
	/**
	 * Synchronized on the listener, the same monitor the worker holds while it checks, removes
	 * from or closes its queue, so an add never interleaves with that check-and-remove on the
	 * plain ArrayList.
	 */
	public synchronized void addListaRecebimento(MessageOruR01 message) {
		threadRecebimento.addListaRecebimento(message);
	}
	
	/**
	 * Because encerrada is only set while holding this same monitor, a worker marked encerrada has
	 * already left its loop and will not take from its list again, so copying that list into the
	 * new worker cannot process a message twice.
	 */
	public synchronized void restartThreadRecebimento() {
		// A Java Thread cannot be started twice. A dead, finishing or never-started worker is
		// replaced by a new one that inherits its pending messages.
		if (threadRecebimento == null || threadRecebimento.isInterrupted() || !threadRecebimento.isAlive()
				|| threadRecebimento.encerrada) {
			if (threadRecebimento != null && (!threadRecebimento.isAlive() || threadRecebimento.encerrada)) {
				List<MessageOruR01> lista = threadRecebimento.getListaRecebimento();
				threadRecebimento = new ThreadRecebimento();
				threadRecebimento.addListaRecebimentos(lista);
			}
			if (threadRecebimento != null) {
				threadRecebimento.start();
			}
		}
	}

	/**
	 * testa a interface
	 */
	@Override
	public void teste() {
		// Pushes a canned result message through parse, the same path as serial input, so the ACK,
		// queue and worker steps all run with the sample id typed in the dialog.
		bs400Result();
	}

	private void bs400Result() {
		StringBuilder tmp = new StringBuilder();
		// The typed id lands in OBR-2, which processaMensagem reads as the placer order number.
		// Cancelling the dialog yields null, concatenated as the text null, which fails the
		// numeric length check and is reported instead of written.
		String tubo = JOptionPane.showInputDialog(null, "Informe o Id da amostra?", "010051238938");
		tmp.append("[SB]MSH|^~\\&|Mindray|BS-400|||20171117161318||ORU^R01|518|P|2.3.1||||0||ASCII|||[CR]");
		tmp.append("PID|107||||PACIENTE[SP]DE[SP]TESTE||19000101000000|M|||||||||||||||||||||||[CR]");
		tmp.append("OBR|107|" + tubo + "|70|Mindray^BS-400|N|||||||||20171117155053|Soro|||||||||||||||||||||||||||||||||[CR]");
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
	
	private void bs400Query(String tubo) {
		StringBuilder tmp = new StringBuilder();
		tmp.append("[SB]MSH|^~\\&|Mindray|BS-200|||20121114174828||QRY^Q02|434|P|2.3.1||||0||ASCII|||[CR]");
		tmp.append("QRD|20121114174848|R|D|139|||RD|" + tubo + "|OTH|||T|[CR]");
		tmp.append("QRF|BS-200|20121114174828|20121114174828|||RCT|COR|ALL||[CR][EB][CR]");
		
		parse(TestesInterface.arruma(tmp.toString()));
		
		tmp.setLength(0);
		tmp.append("[SB]MSH|^~\\&|Mindray|BS-200|||20121114174828||ACK^Q03|434|P|2.3.1||||0||ASCII|||[CR]");
		tmp.append("MSA|AA|434|Message[SP]accepted|||0|[CR]ERR|0|[CR][EB][CR]");
		
		parse(TestesInterface.arruma(tmp.toString()));
	}

	private void bs400Result(String tubo, boolean isCurva) {
		StringBuilder tmp = new StringBuilder();
		tubo = JOptionPane.showInputDialog(null, "Informe o Id da amostra?", "0102661704");
		tmp.append("[SB]MSH|^~\\&|Mindray|BS-400|||20171117161318||ORU^R01|518|P|2.3.1||||0||ASCII|||[CR]");
		tmp.append("PID|107||||PACIENTE[SP]DE[SP]TESTE||19000101000000|M|||||||||||||||||||||||[CR]");
		tmp.append("OBR|107|" + tubo + "|70|Mindray^BS-400|N|||||||||20171117155053|Soro|||||||||||||||||||||||||||||||||[CR]");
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

	/**
	 * Worker that owns the queue of received result messages. A Thread starts at most once, and
	 * this one stops as soon as it finds its queue empty, so restartThreadRecebimento hands any
	 * leftover list to a new instance.
	 */
	class ThreadRecebimento extends Thread {

		/**
		 * Every shown access happens while holding the listener's monitor, because the receiving
		 * thread and the worker both touch this list.
		 */
		private List<MessageOruR01> listaRecebimento = new ArrayList<>();
		
		/**
		 * Set to true under the listener's monitor when the queue is found empty or the sleep is
		 * interrupted. Once true, this worker takes nothing more and must be replaced before new
		 * messages are processed.
		 */
		private boolean encerrada = false;
		
		ThreadRecebimento() {
			super();
		}
		
		public List<MessageOruR01> getListaRecebimento() {
			return listaRecebimento;
		}
		
		public void addListaRecebimento(MessageOruR01 message) {
			this.listaRecebimento.add(message);
		}
		
		public void addListaRecebimentos(List<MessageOruR01> messages) {
			this.listaRecebimento.addAll(messages);
		}
		
		/**
		 * Metodo de execucao desta thread. Processa as mensagens recebidas do
		 * equipamento e grava os resultados no banco de dados.
		 */
		@Override
		public void run() {
			try {
				// Takes the head of the queue under the monitor but processes it outside, so new
				// messages can be queued while database work runs. An empty queue marks the worker
				// finished in the same locked step, leaving no gap where an added message would be
				// missed.
				while(true) {
					MessageOruR01 message;
					synchronized (InterfaceListener.this) {
						if (listaRecebimento.isEmpty()) {
							encerrada = true;
							break;
						}
						message = listaRecebimento.remove(0);
					}
					processaMensagem(message);
					// Pauses 450 ms between messages; an interrupt during this pause lands in the
					// catch below.
					sleep(450);
				}

				// Once the queue is empty, refreshes the table a final time unless the equipment's
				// close status reports an export in progress.
				if (!equipamento.getStatusFecharInterfaceamento().isExportando()) {
					fireAtualizarTabela();
				}
			} catch (InterruptedException e) {
				// Marked finished under the monitor so the next received message makes
				// restartThreadRecebimento replace this worker. The interrupt flag is restored
				// after logging.
				synchronized (InterfaceListener.this) {
					encerrada = true;
				}
				ErrorLogger.mostraMensagem(null,
						"Falha no processamento da ThreadRecebimento", 
						e.getStackTrace(), 
						"BS400.InterfaceListener.ThreadRecebimento");
				Thread.currentThread().interrupt();
			}
		}
		
		/**
		 * Handles one result message as one database unit of work. Nothing is written when the
		 * sample id is rejected, and a normal run ends with arquivaSQL. Any exception, including
		 * one thrown from processarExames, triggers anulaSQL and an error dialog instead of ending
		 * the worker.
		 */
		private void processaMensagem(MessageOruR01 oruR01) {
			try {
				int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial()
						+ ParametrosGerais.getDigitosTuboRequisicao()
						+ ParametrosGerais.getDigitosTuboTubo();
				
				String tuboId = oruR01.getObr().getPlacerOrderNumber();
				
				// The id must be exactly as long as the configured branch, request and container
				// digit counts combined and must pass Funcoes.isNumeric; a null id is rejected
				// before its length is read.
				if (tuboId == null || tuboId.length() != digitosCodigoTubo || !Funcoes.isNumeric(tuboId)) {
					fireExcecaoEncontrada(String.format("Amostra fora do padrão utilizado ou amostra passada manualmente %s", tuboId));
				} else {
					// Positional split. With 2, 8 and 2 digits, 010051238938 gives branch 01 and
					// rest 0051238938. The container is 38, taken after the first 8 digits of the
					// rest, and the request is 00512389.
					String filCodigo = tuboId.substring(0, ParametrosGerais
							.getDigitosTuboFilial());
					String reqCodigo = tuboId.substring(ParametrosGerais
							.getDigitosTuboFilial());
					String recCodigo = reqCodigo.substring(ParametrosGerais
							.getDigitosTuboRequisicao());
					reqCodigo = reqCodigo.substring(0, ParametrosGerais
							.getDigitosTuboRequisicao());

					// When DescritorCodigoEtiqueta returns a descriptor for the id, its branch,
					// request and container replace the positional split, each zero-padded to the
					// configured width.
					DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(tuboId);
					if (etiqueta != null) {
						filCodigo = Funcoes.preencheZero(etiqueta.getFilial(), 
								ParametrosGerais.getDigitosTuboFilial());
						reqCodigo = Funcoes.preencheZero(etiqueta.getRequisicao(), 
								ParametrosGerais.getDigitosTuboRequisicao());
						recCodigo = Funcoes.preencheZero(etiqueta.getTubo(), 
								ParametrosGerais.getDigitosTuboTubo());
					}

					// Both statements are closed in finally even if processarExames throws; the
					// commit below runs only when it returns normally.
					Statement st = Conexao.getStatement();
					Statement st2 = Conexao.getStatement();
					try {
						processarExames(oruR01, st, st2, filCodigo, reqCodigo, recCodigo);
					} finally {
						Conexao.fecharStatement(st);
						Conexao.fecharStatement(st2);
					}
					// irá realizar o commit
					Conexao.arquivaSQL();

					fireAtualizarTabela();
				}
			} catch (Exception e) {
				// desfaz as alterações feitas na conexão
				try {
					Conexao.anulaSQL();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
			}			
		}
		
		/**
		 * Carrego todos os exames da mensagem, os verifico e atualizo os dados.
		 * 
		 * @param oruR01
		 *            - exames recebidos do equipamento
		 * @param st
		 *            - statement de operação
		 * @param st2
		 *            - segundo statement de operação
		 * @param filCodigo
		 *            - código da filial
		 * @param reqCodigo
		 *            - código da requisição
		 * @param recCodigo
		 *            - código do recipiente
		 * 
		 * @throws Exception
		 */
		private void processarExames(MessageOruR01 oruR01, Statement st, Statement st2, String filCodigo, String reqCodigo, String recCodigo) throws Exception {
			// percorre os resultados (OBX) recebidos
			for (MessageSegmentObx obx : oruR01.getObxList()) {
				// The OBX observation id, as text, is the alternative exam code used to find the
				// interface code and the exam.
				String emiAlternativo = String.valueOf(obx.getObservationId());
										
				// busca a chave de int_codigo carregadas
				String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);

				// se não encontrar, procura entre os equipamentos configurados os exames em repetição
				if (intCodigo == null) {
					// intCodigo is null here, so the fallback returns null unless some configured
					// equipment has a matching row in situation 3.
					intCodigo = carregaIntCodigoExamesEmRepeticao(filCodigo, reqCodigo, recCodigo, intCodigo);
				}

				// faz a verificação se não há um exame para a análise
				if (intCodigo == null) {
					fireExcecaoEncontrada(String.format("Amostra não localizada na interface id %s %s %s alternativo %s", filCodigo, reqCodigo, recCodigo, emiAlternativo));
				} else {
					ExameMaterial exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, emiAlternativo);
					if (exame != null) {
						Map<String, Object> dados = new HashMap<>();
						List<String> flags = new ArrayList<>();
						if (obx.getAbnormalFlag() != null) {
							flags.add(obx.getAbnormalFlag().toString());
						}
						// The situation chooses both the target column and whether anything is
						// written. campo and resultado are built for every found exam, but dados
						// receives its single entry only in the listed situations. Example: a
						// numeric result in situation 1 goes to resultado_quantitativo, in
						// situation 3 or 5 to repeticao_quantitativo.
						int sit = getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
						String campo = carregarCampo(obx, sit);
						String resultado = carregarResultado(filCodigo, obx, intCodigo, exame);
						// só grava nas situações 0, 1, 3 e 5
						if (sit == 3 || sit == 5 || sit == 1 || sit == 0) {
							dados.put(campo, resultado);
							atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), intCodigo, dados);
						}
					} else {
						fireExcecaoEncontrada(String.format("Exame não localizado ou já exportado na interface id %s %s %s alternativo %s", filCodigo, reqCodigo, recCodigo, emiAlternativo));
					}
				}
			}
		}

		/**
		 * Queries interfaceexamerequisicao once for each equipment of every configured serial
		 * setup, looking for a row with this branch, request and container in situation 3. A later
		 * match overwrites an earlier one, so the last matching equipment wins. With no match, the
		 * passed-in intCodigo comes back unchanged.
		 */
		private String carregaIntCodigoExamesEmRepeticao(String filCodigo, String reqCodigo, String recCodigo, String intCodigo) throws SQLException {
			for (ConfiguracaoSerial c: Variaveis.equipamentos) {
				for (EquipamentoFilial f: c.getEquipamentos()) {
					StringBuilder buf = new StringBuilder();
					buf.append("select int_codigo from interfaceexamerequisicao ");
					buf.append("where fil_codigo = ").append(filCodigo);
					buf.append("  and int_codigo = ").append(f.getEquipamento());
					buf.append("  and req_codigo = ").append(reqCodigo);
					buf.append("  and rec_codigo = ").append(recCodigo);
					buf.append("  and ier_situacao = ").append(3);
					
					Statement stTemp = Conexao.getStatement();
					ResultSet rs = Conexao.executeQuery(stTemp, buf.toString());
					
					if (rs.next()) {
						intCodigo = rs.getString("int_codigo");
					}
					
					Conexao.fecharStatement(stTemp);
				}
			}
			
			return intCodigo;
		}
		
		/**
		 * Below situation 3 the value goes to a resultado_ column, and from 3 upward to a
		 * repeticao_ column. Value types other than numeric and string fall back to
		 * resultado_quantitativo in every situation.
		 */
		private String carregarCampo(MessageSegmentObx obx, int sit) {
			String campo = "resultado_quantitativo";
			if (obx.getValueType().equals(MessageSegmentObx.ValueType.NUMERIC)) {
				campo = sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo";
			} else if (obx.getValueType().equals(MessageSegmentObx.ValueType.STRING)) {
				campo = sit < 3 ? "resultado_qualitativo" : "repeticao_qualitativo";
			} 
			return campo;
		}

		/**
		 * Numeric values are rounded by arrendondaValor for this exam, material and interface,
		 * then the decimal point becomes a comma, so a rounded 125.99 is stored as 125,99. String
		 * values pass through unchanged, and other types give an empty string.
		 */
		private String carregarResultado(String filCodigo, MessageSegmentObx obx, String intCodigo, ExameMaterial exame) {
			String resultado = "";
			if (obx.getValueType().equals(MessageSegmentObx.ValueType.NUMERIC)) {
				resultado = obx.getObservationValue();
				resultado = arrendondaValor(resultado, filCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), intCodigo);
				resultado = resultado.replace('.', ',');
			} else if (obx.getValueType().equals(MessageSegmentObx.ValueType.STRING)) {
				resultado = obx.getObservationValue();
			}
			return resultado;
		}
	}
}
