/*
 * Exchanges work orders and results with an analyzer over the serial port returned by getPortaCOM.
 * On the sending side, enviarRequisicao and transmitirLote build one WorkDataRecord per sample
 * from the exams' database status. They write the records behind a prologue packet that carries
 * the record count, then update each exam's situation. On the receiving side, dataChanged takes
 * carriage-return terminated lines off the port and queues them on a ThreadRecebimento worker,
 * which handles one line at a time. The worker reads an 'R' packet arriving while linesToReceive
 * is zero as a prologue, and the packets after it as results that resultadoRecebido saves.
 */
package evtevex.laboratorio.interfaceamento.interfaces.humastar300;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.interfaces.humastar300.util.Packet;
import evtevex.laboratorio.interfaceamento.interfaces.humastar300.util.PacketParser;
import evtevex.laboratorio.interfaceamento.interfaces.humastar300.util.datarecords.PrologueDataRecord;
import evtevex.laboratorio.interfaceamento.interfaces.humastar300.util.datarecords.ResultDataRecord;
import evtevex.laboratorio.interfaceamento.interfaces.humastar300.util.datarecords.WorkDataRecord;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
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
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

@SuppressWarnings({ "unchecked", "static-access" })
public class InterfaceListener extends AbstractInterfaceamentoListener {
	
	// Result lines still expected after the last prologue; zero means the next 'R' packet is read
	// as a prologue. It lives on the listener, not the worker, so the count survives when
	// restartThreadRecebimento swaps in a new worker.
	private int linesToReceive;
	// Shared by the sending methods (packetToString) and the worker thread (stringToPacket).
	private PacketParser packetParser;
	// Created unstarted; the first received line makes restartThreadRecebimento replace and start
	// it.
	private ThreadRecebimento threadRecebimento = new ThreadRecebimento();
	
	public InterfaceListener(){
		super();
		this.linesToReceive = 0;
		this.packetParser = new PacketParser();
	}
	
	// Returns null on success, "" without sending anything when acao is "C", and an error text
	// otherwise. The age in the record comes from the database through createDataRecord; pacIdade,
	// data and hora only reach the firePacienteEnviado event.
	public synchronized String enviarRequisicao(
			String pacNome,
			String pacSexo,
			String pacIdade,
			String data,
			String hora,
			String rackposition, // Rack position
			String prioridade, // Test Priority
			String filCodigo,
			String intCodigo,
			String reqCodigo,
			String mcoCodigo,
			String recCodigo,
			String exames,
			String acao){
		try {
			
			if (acao.equals("C")) {
				return "";
			}
			
			WorkDataRecord workDataRecord = createDataRecord(filCodigo, reqCodigo, recCodigo, mcoCodigo, intCodigo, pacNome, pacSexo, exames);

			List<WorkDataRecord> workDataRecords = new ArrayList<WorkDataRecord>();
			workDataRecords.add(workDataRecord);
			enviaWorkDataRecords(workDataRecords);

			Statement st = Conexao.getStatement();
			// Exams are split on single spaces, so "GLI URE" gives two updates; an exam below
			// situation 2 becomes 1, any other becomes 3 (0 to 1, 2 to 3).
			String[] exameList = exames.split(" ");
			for (String exame : exameList) {
				int atual = getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame, mcoCodigo, recCodigo);
				atualizarSituacaoExame(
						st, filCodigo, reqCodigo, recCodigo, exame, mcoCodigo, intCodigo, null, atual < 2 ? 1 : 3);
			}
			Conexao.fecharStatement(st);
			// The situation updates are finished with arquivaSQL only after the port write
			// succeeded; any exception leads to anulaSQL instead.
			Conexao.arquivaSQL();
			
			firePacienteEnviado(reqCodigo, pacNome, pacSexo, pacIdade, data, hora, exames);
			fireAtualizarTabela(0);
			
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
			try {
				Conexao.anulaSQL();
			} catch (SQLException e1) {
			}
			return "Erro ao enviar exames: " + e.getMessage();
		}
		
		return null;
	}
	
	
	// An empty list writes nothing. Otherwise every packet uses head char 'P' and is written on
	// its own: three records give four writes, the first a prologue announcing 3.
	private void enviaWorkDataRecords(List<WorkDataRecord> workDataRecords) throws IOException {

		if (!workDataRecords.isEmpty()) {

			int numberOfLines =  workDataRecords.size();

			PrologueDataRecord prologueDataRecord = new PrologueDataRecord(numberOfLines);

			List<Packet> packets = new ArrayList<Packet>();
			packets.add(new Packet('P', prologueDataRecord.dataRecordToString()));
			for (WorkDataRecord workDataRecord : workDataRecords) {
				packets.add(new Packet('P', workDataRecord.dataRecordToString()));
			}

			for (Packet packet : packets) {
				getPortaCOM().write(packetParser.packetToString(packet));
			}
		}

	}
	
	// Carriage return (char 13) ends each incoming line; dataChanged splits the input on it, and
	// the worker skips lines no longer than it.
	public String getMsgEnd() {
		return String.valueOf((char)13);
	}

	public String getMsgStart() {
		return "";
	}
	
	// Returns null; incoming data is handled through dataChanged and the worker thread instead.
	public synchronized String parse(String message) {
		return null;
	}


	public void handShakeCharReceived(char handshake) {
	}
	
	// Runs the read on the Swing event thread; only a complete line ending in the terminator is
	// queued, and a partial line is left in the port buffer.
	public void dataChanged() {
		Runnable run = new Runnable(){
			public void run() {
				try {
					String data = getPortaCOM().removeInputString(getMsgEnd());
					if(data!=null && data.endsWith(getMsgEnd())){
						System.out.println("1");
						
						addListaRecebimento(data);
						restartThreadRecebimento();
					}
				} 
				catch (Exception ex) {
					ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
					fireMensagemEnviada("Erro ao receber dados do equipamento", 1, 5000);
					try {
						Conexao.anulaSQL();
					} catch (SQLException e) {
					}
				}
			}
		};
		SwingUtilities.invokeLater(run);
	}
	
	
	// Results flagged as not OK only show a five-second message. The pid must be all digits, and
	// its length must equal the sum of the three tube digit counts, otherwise the result is
	// dropped silently. With counts 2, 6 and 2, "0112345601" splits into filial "01", requisition
	// "123456" and tube "01".
	private void resultadoRecebido(ResultDataRecord resultado) throws Exception {
		
		if (!resultado.isResultOk()) {
			fireMensagemEnviada(resultado.getPid() + ": resultado com erro", 1, 5000);
			return;
		}
		int digitosCodigoTubo =
				ParametrosGerais.getDigitosTuboFilial() +
				ParametrosGerais.getDigitosTuboRequisicao() +
				ParametrosGerais.getDigitosTuboTubo();
		String tuboId = 
				resultado.getPid();
		if (tuboId != null && tuboId.length() == digitosCodigoTubo && Funcoes.isNumeric(tuboId)) {
			Statement st = Conexao.getStatement();
			Statement st2 = Conexao.getStatement();
			String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
			String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
			String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
			reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
			
			String emiAlternativo = resultado.getTestName();
			String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);
			
			// The analyzer's test name is the alternative exam code, which is mapped back to the
			// interface and then to the requested exam; if no exam matches, nothing is stored.
			ExameMaterial exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, emiAlternativo);
			
			if (exame != null) {
				Map<String, Object> dados = new HashMap<String, Object>();
				int sit = getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
				
				// Normalised before rounding, so "5." becomes "5.0" and ".5" becomes "0.5".
				String valorResultado = resultado.getResult().trim();
				if (valorResultado.endsWith(".")) {
					valorResultado = valorResultado + "0";
				}
				if (valorResultado.startsWith(".")) {
					valorResultado = "0" + valorResultado;
				}

				valorResultado = arrendondaValor(valorResultado, filCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), intCodigo);
				
				// separador decimal com vírgula
				valorResultado = valorResultado.replace('.', ',');
				
				// Situation below 3 stores the first result; 3 or more stores it as a repeat.
				dados.put(sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo", valorResultado);
				atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), intCodigo, dados);
				
			}
			Conexao.arquivaSQL();
			Conexao.fecharStatement(st, st2);
			fireAtualizarTabela();
		} 

	}
	
	// Discards any partial line so that the next line starts clean.
	public void fcTimedOut(EventObject eventObject) throws Exception {

		getPortaCOM().clearInputString();
	}



	// Each row is an Object[] whose columns are found by header name in the tab. A row whose
	// record cannot be built is skipped without status changes. The situation updates and events
	// for a row happen before its group is written.
	public void transmitirLote(List requisicoes, PanelAbaAbstrata aba) {
		
		int qtd = requisicoes.size();
		
		List<WorkDataRecord> listWorkData = new ArrayList<WorkDataRecord>();
		
		Statement st = Conexao.getStatement();
		try {
			
			for (Object o : requisicoes) {
				Object[] req = (Object[]) o;

				
				String filCodigo = req[aba.getColIndice("Código")].toString();
				// The "Código" column holds filial followed by requisition, split at the filial
				// digit count.
				String reqCodigo = filCodigo.substring(ParametrosGerais.getDigitosTuboFilial());
				filCodigo = filCodigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
				
				String recCodigo = req[aba.getColIndice("Tubo")].toString();
				String mcoCodigo = req[aba.getColIndice("Cód. Mat.")].toString();
				String intCodigo = req[aba.getColIndice("Interface")].toString();
				String pacNome = req[aba.getColIndice("Paciente")].toString();
				String pacSexo = req[aba.getColIndice("S")].toString();
				String exames = req[aba.getColIndice("Exame")].toString();
				
				WorkDataRecord workData = createDataRecord(filCodigo, reqCodigo, recCodigo, mcoCodigo, intCodigo, pacNome, pacSexo, exames);
				if (workData == null) {
					continue;
				}
				listWorkData.add(workData);
				
				
				String[] exameList = exames.split(" ");
				for (String exame : exameList) {
					int atual = getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame, mcoCodigo, recCodigo);
					atualizarSituacaoExame(
							st, filCodigo, reqCodigo, recCodigo, exame, mcoCodigo, intCodigo, null, atual < 2 ? 1 : 3);
					
				}
				
				firePacienteEnviado(reqCodigo, pacNome, pacSexo, "", Funcoes.formataData("dd/MM/yyyy", new Date()), Funcoes.formataData("HH:mm", new Date()), exames);
				fireAtualizarTabela(0);
				
				// envia em lotes de 10 registros
				if (listWorkData.size() == 10) {
					enviaWorkDataRecords(listWorkData);
					listWorkData.clear();
				}
			}
			
			enviaWorkDataRecords(listWorkData);
			Conexao.arquivaSQL();
			
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
			try {
				Conexao.anulaSQL();
			} catch (SQLException e1) {

			}
		} finally {
			try {
				st.close();
			} catch (SQLException e) {

			}
		}
		
	}
	
	// Returns null, after showing the error, if anything fails, including an mcoCodigo that is not
	// an integer.
	private WorkDataRecord createDataRecord(String filCodigo, String reqCodigo, String recCodigo, String mcoCodigo, String intCodigo, String pacNome, String pacSexo, String exames) {
		try { 
			Statement st = Conexao.getStatement();
			// Each part is zero-padded to its configured width, so filial "1" with two digits
			// becomes "01".
			String tuboId = Funcoes.preencheZero(filCodigo, ParametrosGerais.getDigitosTuboFilial()) +
					Funcoes.preencheZero(reqCodigo, ParametrosGerais.getDigitosTuboRequisicao()) +
					Funcoes.preencheZero(recCodigo, ParametrosGerais.getDigitosTuboTubo());
			List<ExameMaterial> examesDaRequisicao = new ArrayList<ExameMaterial>();
			for (String exame : exames.split(" ", 0)) {
				examesDaRequisicao.add(new ExameMaterial(exame, new Integer(mcoCodigo)));
			}
			
			List<ExameMaterial> examesParaEnviar = new ArrayList<ExameMaterial>();
			for (ExameMaterial exame : examesDaRequisicao) {
				int situacao = getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
				if (BDUtil.isExameDesmembrado(filCodigo, intCodigo, exame.getString(), mcoCodigo)) {
					List<ExameMaterial> examesFilhos = Arrays.asList(BDUtil.getExamesFilhos(filCodigo, intCodigo, exame.getString(), mcoCodigo));
					
					// For a split exam in situation 0 or 1 all child exams are sent; for any other
					// situation only the children whose own situation is 3 are sent.
					if (situacao == 0 || situacao == 1) {
						examesParaEnviar.addAll(examesFilhos);
						
					} else {
						// envia apenas os exames filhos em situação 3
						for (ExameMaterial exameFilho : examesFilhos) {
							int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
							if (sitFilho == 3) {
								examesParaEnviar.add(exameFilho);
							}
						}
					}
				} else {
					// A plain exam is sent only in situations 0 to 3; any other situation, such as
					// 4, leaves it out.
					if (situacao == 0 || situacao == 1 || situacao == 3 || situacao == 2) {
						examesParaEnviar.add(exame);
					}
				}
			}
			
			
			String[] idade = BDUtil.getIdadeNacimentoPaciente(filCodigo, reqCodigo);
			String pacIdade = idade[0];
			if (Funcoes.textoVazio(pacIdade)) {
				pacIdade = "0";
			}
			// A set, so that two exams mapping to the same alternative code send it once; blank
			// codes are dropped.
			Set<String> tests = new HashSet<String>();
			for (ExameMaterial exameParaEnviar : examesParaEnviar) {
				String test = BDUtil.getExmCodigoAlternativo(filCodigo, exameParaEnviar.getNomeExame(), mcoCodigo, intCodigo);
				if (test != null && !test.trim().isEmpty()) {
					tests.add(test);
				}
			}
			
			// A blank age becomes 0; sex "M" in any case gives 1, anything else 0.
			return new WorkDataRecord(
					tuboId,
					StringUtil.removerAcentos(pacNome),
					Integer.parseInt(pacIdade),
					pacSexo.equalsIgnoreCase("M") ? 1 : 0,
					0,
					tests);
		} catch (Exception e){
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
			try {
				Conexao.anulaSQL();
			} catch (SQLException e1) {

			}
			return null;
		}
		
	}
	
	private void addListaRecebimento(String message){
		threadRecebimento.addListaRecebimento(message);
		restartThreadRecebimento();
	}
	
	// On the first call the unstarted initial worker is not alive, so it too is replaced by a
	// fresh one carrying its messages.
	private void restartThreadRecebimento(){
		// A finished Thread, or one that already found its list empty, cannot take more work. A new
		// one is created, and the messages still pending on the old one are moved to it.
		if(!(threadRecebimento != null && !threadRecebimento.isInterrupted() && threadRecebimento.isAlive() && !threadRecebimento.isEncerrada())){
			if(threadRecebimento != null && (!threadRecebimento.isAlive() || threadRecebimento.isEncerrada())){
				ArrayList<String> lista = threadRecebimento.getListaRecebimento();
				threadRecebimento = new ThreadRecebimento();
				threadRecebimento.addListaRecebimentos(lista);
			}
			if(threadRecebimento !=  null) 
				threadRecebimento.start();
		}
	}
	
	// Drains its list in arrival order, sleeping 450 ms after each line. Once it finds the list
	// empty it marks itself encerrada and ends for good. The flag and the list share one lock, so
	// a message added after the flag is set is still seen by restartThreadRecebimento.
	class ThreadRecebimento extends Thread {
		
		private ArrayList<String> listaRecebimento = new ArrayList<String>();
		private boolean encerrada = false;
		
		/**
		 * Returns the live list; restartThreadRecebimento reads it only once this worker is dead
		 * or encerrada.
		 */
		public ArrayList<String> getListaRecebimento(){
			return this.listaRecebimento;
		}
		
		private boolean isEncerrada() {
			synchronized (listaRecebimento) {
				return encerrada;
			}
		}
		
		public void addListaRecebimento(String message){
			synchronized (listaRecebimento) {
				this.listaRecebimento.add(message);
			}
		}
		
		public void addListaRecebimentos(ArrayList<String> messages){
			synchronized (listaRecebimento) {
				this.listaRecebimento.addAll(messages);
			}
		}
		
		/**
		 * Any exception ends the loop with encerrada still false; the thread then dies, so the
		 * next received line starts a replacement with the messages left over.
		 */
		public void run(){

			try {
				while(true){
					String data;
					synchronized (listaRecebimento) {
						if (listaRecebimento.isEmpty()) {
							encerrada = true;
							break;
						}
						data = listaRecebimento.remove(0);
					}
					System.out.println("1a");

					if (data.length() > getMsgEnd().length()) {
						System.out.println("2");
						Packet packet = null;
						try {
							packet = packetParser.stringToPacket(data);
						} catch (ParseException e1) {
							// A line with a wrong checksum is dropped, but it still counts as one of
							// the result lines the prologue announced.
							e1.printStackTrace();
							if (linesToReceive > 0 && data.charAt(0) == 'R') {
								linesToReceive--;
							}
						}
						if (packet != null) {
							// Packets with any other head char are ignored and do not change
							// linesToReceive.
							if (packet.getHeadChar() == 'R') {
								System.out.println("3");
								// A prologue announcing 3 makes the next three 'R' packets
								// results, after which the counter is back at 0.
								if (linesToReceive == 0) {								
									System.out.println("4");
									PrologueDataRecord prologueDataRecord = new PrologueDataRecord();
									prologueDataRecord.stringToDataRecord(packet.getData());
									
									if (prologueDataRecord != null) {
										System.out.println("5");
										linesToReceive = prologueDataRecord.getNumberOfLines();
									}						
								} else {
									System.out.println("6");
									linesToReceive--;
									
									ResultDataRecord resultDataRecord = new ResultDataRecord();
									resultDataRecord.stringToDataRecord(packet.getData());
									
									if (resultDataRecord != null) {
										System.out.println("7");
										// salvar no banco e atualizar a tabela
										resultadoRecebido(resultDataRecord);
									}
								}
							}
						}
					}
					sleep(450);
				}
				
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			
		}
	}
}
