/*
 * Receives fixed-width result frames from a serial port and writes each result into the exam
 * records, and updates exam situations when a request is sent. dataChanged takes each ETX-ended
 * message off the port, queues it on a ThreadRecebimento worker and makes sure a worker is
 * running. The worker feeds messages one at a time to parse, which splits the frame, maps the rack
 * id to a sample, resolves the exam and stores the value in a column chosen by its unit. The
 * message list, guarded by its own lock, is the state shared between the port callback and the
 * worker.
 */
package evtevex.laboratorio.interfaceamento.interfaces.kc4;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

public class InterfaceListener extends AbstractInterfaceamentoListener {

	/**
	 * Receive window in milliseconds, passed to setRX while no complete message has arrived yet.
	 */
	private static final int TIME_RX = 5000;

	/**
	 * Keys of the map that parseFields builds from a frame.
	 */
	private static final String EXAME = "exame";
	private static final String ID = "id";
	private static final String VALUE1 = "value1";
	private static final String VALUE2 = "value2";
	private static final String RESULTADO = "resultado";
	private static final String UNIT = "unit";
	private static final String FLAG = "flag";

	private ThreadRecebimento threadRecebimento = new ThreadRecebimento();

	public void dataChanged() {
		String message = getPortaCOM().removeInputString(getMsgEnd()); // IF POSSUIR PARTE FINAL

		// A complete message is queued and a worker made to run; with nothing complete yet but
		// receive mode on, the window is extended for the next frame.
		if (!Funcoes.textoVazio(message)) {
			addListaRecebimento(message);
			restartThreadRecebimento();

		} else if (isRX()) {
			try {
				aguardarProximoFrame();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void aguardarProximoFrame() throws Exception {
		setRX(TIME_RX);
		fireMensagemEnviada("Recebendo dados...", 0, 10000);
	}

	public void handShakeCharReceived(char c) {
	}

	public void fcTimedOut(EventObject e) throws Exception {
	}

	public String getMsgEnd() {
		// ETX
		return String.valueOf((char) 3);
	}

	public String getMsgStart() {
		// STX
		return String.valueOf((char) 2);
	}

	public String parse(String message) {

		// Only frames that both start with STX and end with ETX are parsed; anything else is
		// reported as incomplete.
		if (message.startsWith(getMsgStart()) && message.endsWith(getMsgEnd())) {

			Statement st = Conexao.getStatement();
			Statement st2 = Conexao.getStatement();

			try {
				HashMap<String, String> fields = parseFields(message);
				
				String emi_alternativo	= fields.get(EXAME).trim();
				String id				= fields.get(ID);
				
				// The 9-character id from the frame is resolved to a sample code; an unknown rack
				// is reported and the frame skipped.
				String sampleID = getRequisicaoRack(id);
				
				if (Funcoes.textoVazio(sampleID)) {
					fireExcecaoEncontrada(String.format(" Id da rack %s não localizada ", id));
					return "";
				}
				
				// The sample code is split by the configured digit counts: with 2 filial and 2
				// tube digits, 0112345601 gives filial 01, request 123456 and tube 01.
				String fil_codigo = sampleID.substring(0, ParametrosGerais.getDigitosTuboFilial());
				String rec_codigo = sampleID.substring(sampleID.length() - ParametrosGerais.getDigitosTuboTubo());
				String req_codigo = sampleID.substring(ParametrosGerais.getDigitosTuboFilial(), sampleID.length() - ParametrosGerais.getDigitosTuboTubo());
				
				String int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
				
				if (int_codigo == null) {
					fireExcecaoEncontrada(String.format("Não encontrado o código da interface para o alternativo %s amostra %s %s %s",
							emi_alternativo, fil_codigo, req_codigo, rec_codigo));
					return "";
				}
				
				ExameMaterial exame = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);
				
				if (exame == null) {
					fireExcecaoEncontrada(String.format("Não encontrado exame para o alternativo %s amostra %s %s %s",
							emi_alternativo, fil_codigo, req_codigo, rec_codigo));
					return "";
				}
				
				String exa_codigo	= exame.getNomeExame();
				String mco_codigo	= exame.getCodigoMaterial();
				
				String resultado = fields.get(RESULTADO).trim();
				
				String value1 = fields.get(VALUE1).trim();
				String value2 = fields.get(VALUE2).trim();
				
				// The decimal point becomes a comma, so 12.5 is stored as 12,5.
				resultado = resultado.replaceAll("\\.", ",");

				String flag = fields.get(FLAG).trim();
				
				// Flag E marks an error result, which is reported and not stored.
				if (flag != null && flag.equals("E")) {
					fireExcecaoEncontrada("Exame " + exa_codigo + " para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo + " com erro");
					return "";
				}
				
				int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);

				String resultType = fields.get(UNIT).trim();
				
				// The unit picks the column: GL goes to concentration, % to acl_activity and S to
				// time. Any other unit leaves the key as an empty string.
				String campo = "";
				if (resultType.equalsIgnoreCase("GL")) {
					campo = "concentration";
				
				} else if (resultType.equalsIgnoreCase("%")) {
					campo = "acl_activity";
				
				} else if (resultType.equalsIgnoreCase("S")) {
					campo = "time";
				}

				Map<String, Object> dados = new HashMap<String, Object>();
				
				dados.put(campo, resultado);
				
				atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, int_codigo, dados);

				fireAtualizarTabela(2);
				
			} catch ( SQLException e ) {
				ErrorLogger.mostraMensagem(null, e.toString() + "\n" + e.getMessage(), e.getStackTrace());
	
			} catch ( Exception e ) {
				ErrorLogger.mostraMensagem(null, e.toString() + "\n" + e.getMessage(), e.getStackTrace());
				
			} finally {
				Conexao.fecharStatement(st, st2);
			}

			// Returns "" after a reported data problem and null otherwise; the worker passes any
			// non-null return to fireMensagemEnviada.
			return null;
		} else {
			fireExcecaoEncontrada("Mensagem incompleta pois não possui caracter inicial do bloco de resultado!");
			return null;
		}
	}
	
	/**
	 * Reads fixed columns and skips one character between fields: a 5-char exam code at 1, a
	 * 9-char id at 7, two 5-char values at 17 and 23, a 5-char result at 29, a 2-char unit at 35
	 * and a 1-char flag at 38. The frame therefore needs at least 39 characters.
	 */
	private HashMap<String, String> parseFields(String message) {
		HashMap<String, String> fields = new HashMap<String, String>();
		
		// Fields at fixed positions of the frame
		fields.put(EXAME, message.substring(1, 6));
		fields.put(ID, message.substring(7, 16));
		fields.put(VALUE1, message.substring(17, 22));
		fields.put(VALUE2, message.substring(23, 28));
		fields.put(RESULTADO, message.substring(29, 34));
		fields.put(UNIT, message.substring(35, 37));
		fields.put(FLAG, message.substring(38, 39));
		
		System.out.println(EXAME + "= " + fields.get(EXAME) + " size " + fields.get(EXAME).length());
		System.out.println(ID + "= " + fields.get(ID) + " size " + fields.get(ID).length());
		System.out.println(VALUE1 + "= " + fields.get(VALUE1) + " size " + fields.get(VALUE1).length());
		System.out.println(VALUE2 + "= " + fields.get(VALUE2) + " size " + fields.get(VALUE2).length());
		System.out.println(RESULTADO + "= " + fields.get(RESULTADO) + " size " + fields.get(RESULTADO).length());
		System.out.println(UNIT + "= " + fields.get(UNIT) + " size " + fields.get(UNIT).length());
		System.out.println(FLAG + "= " + fields.get(FLAG) + " size " + fields.get(FLAG).length());

		return fields;
	}
	
	public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String exames, String acao) {
		
		Statement st = Conexao.getStatement();
		try {

			ExamesUtil.anexarCodigoMaterial(exames.split(" "), mco_codigo);  // ADICIONA MATERIAL NO FINAL DO CODIGO DA INTERFACE
			
			// Filial plus request digits are capped at 9, the width of the id that parseFields
			// reads back: 3 + 8 digits gives dif 2, leaving 6 request digits. The computed value
			// replaces the rackposition argument.
			int digitosRequisicao = ParametrosGerais.getDigitosTuboRequisicao();
			int tamanho = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao();
			if (tamanho > 9) {
				int dif = tamanho - 9;
				digitosRequisicao = ParametrosGerais.getDigitosTuboRequisicao() - dif;
			}
			rackposition = Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial()) + Funcoes.preencheZero(Integer.parseInt(req_codigo), digitosRequisicao);		
			
			String[] exmes = exames.split(" ");
			// Each exam code is stored with the rack position and set to situation 1, or to 3 when
			// its current situation is 2 or higher.
			for (String exame : exmes) {
				int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exame, mco_codigo, rec_codigo);
				atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exame, mco_codigo, int_codigo, rackposition, (situacao < 2 ? 1 : 3));
			}
				
			Conexao.arquivaSQL();
				
			fireMensagemEnviada("Pedido(s) enviado(s) com sucesso para " + pac_nome, 0, 10000);
			equipamento.atualizarTabela(0);
			
			return "Enviando requisição de " + pac_nome;

		} catch ( SQLException e ) {
			ErrorLogger.mostraMensagem(null, e.toString() + "\n" + e.getMessage(), e.getStackTrace());
		} finally {
			Conexao.fecharStatement(st);
		}

		return "";
	}


	public void addListaRecebimento(String message) {
		threadRecebimento.addListaRecebimento(message);
	}

	/**
	 * A live worker keeps draining the list until it finds it empty. A finished Thread, or one
	 * that already found its list empty, can't take more, so its leftover messages move to a
	 * new one.
	 */
	public void restartThreadRecebimento() {
		// A worker that is still running will pick up the new message by itself.
		if (threadRecebimento != null && (!threadRecebimento.isInterrupted() && threadRecebimento.isAlive() && !threadRecebimento.isEncerrada())) {
			return;
		}
		if (threadRecebimento != null && (!threadRecebimento.isAlive() || threadRecebimento.isEncerrada())) {
			ArrayList<String> lista = threadRecebimento.getListaRecebimento();
			threadRecebimento = new ThreadRecebimento();
			threadRecebimento.addListaRecebimentos(lista);
		}
		if (threadRecebimento != null) {
			threadRecebimento.start();
		}
	}

	class ThreadRecebimento extends Thread {
		private ArrayList<String> listaRecebimento = new ArrayList<String>();
		private boolean encerrada = false;

		public ArrayList<String> getListaRecebimento() {
			return listaRecebimento;
		}

		private boolean isEncerrada() {
			synchronized (listaRecebimento) {
				return encerrada;
			}
		}

		public void addListaRecebimento(String message) {
			synchronized (listaRecebimento) {
				listaRecebimento.add(message);
			}
		}

		public void addListaRecebimentos(ArrayList<String> messages) {
			synchronized (listaRecebimento) {
				listaRecebimento.addAll(messages);
			}
		}

		/**
		 * True while messages are waiting to be parsed.
		 */
		public boolean listaDeExamesProcessando() {
			return listaRecebimento.size() > 0;
		}

		public void run() {
			try {
				while (true) {
					String message;
					synchronized (listaRecebimento) {
						// encerrada is set under the same lock that add uses, so a message queued
						// after this point stays in the list for the next worker to carry over.
						if (listaRecebimento.isEmpty()) {
							encerrada = true;
							break;
						}
						message = listaRecebimento.remove(0);
					}

					String resultado = parse(message);

					if (resultado != null) {
						fireMensagemEnviada(resultado, 0, 10000);
					}

					// Waits 450 ms after each message before taking the next one.
					sleep(450);
				}

				// Once the list is drained, table 2 is refreshed a single time unless the
				// equipment is exporting.
				if (!equipamento.getStatusFecharInterfaceamento().isExportando()) {
					fireAtualizarTabela(2);
				}

			} catch (InterruptedException e) {
				e.printStackTrace();
			
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
