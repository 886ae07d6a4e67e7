/*
 * Drives the ASTM serial link to the Eclectica analyser, sending work-list requests and processing
 * received messages. enviarRequisicao stores the request context in inherited fields and resolves
 * the exams through the database. It builds a header, a patient record, one order per exam, a CRC
 * comment and a terminator, splits them into frames and writes ENQ. Received messages are queued
 * by addListaRecebimento and drained by ThreadRecebimento, which parses each one, answers ACK or
 * NAK and notifies listeners. That thread runs only after restartThreadRecebimento has started or
 * replaced it.
 */
package evtevex.laboratorio.interfaceamento.interfaces.eclectica;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.Checksum;
import evtevex.util.Funcoes;
import evtevex.util.MemoryList;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class InterfaceListener extends InterfaceASTMListener {

	/**
	 * Queues messages even before any worker has run. restartThreadRecebimento replaces this
	 * unstarted object with a started copy that keeps its queue.
	 */
	private ThreadRecebimento threadRecebimento = new ThreadRecebimento();
	
	/**
	 * Wires a RecordParser that reports back to this listener, then sets the instrument name that
	 * is placed in the header record.
	 */
	public InterfaceListener() {
		RecordParser record = new RecordParser();
		record.setInterfaceASTMListener(this);
		super.setASTMRecordParser(record);
		
		INSTRUMENT_NAME = "ECLECTICA";
    	
    	INSTRUMENT_SYSTEM_VERSION = "V2.1";
	}

	/**
	 * Returns status text instead of throwing. On success the text names the patient. On any
	 * failure the error is logged, pending SQL work is undone through Conexao.anulaSQL, and the
	 * text starts with "Erro". Only the ENQ is written here, and the framed records wait in
	 * tx_list.
	 */
	@SuppressWarnings("unchecked")
	public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String pac_exames, String acao) {
		try {
			if (tx_list == null)
				tx_list = new MemoryList<String>();
			
			if (rx_list == null)
				rx_list = new MemoryList<String>();
			
			// Both buffers are emptied so frames or replies from an earlier exchange are not mixed
			// into this one.
			tx_list.clear();
			rx_list.clear();
			
			// The unpadded parameter values are kept in the instance fields, because the local
			// parameters are overwritten with padded values below.
			this.fil_codigo = fil_codigo;
			this.int_codigo = int_codigo;
			this.req_codigo = req_codigo;
			this.pac_nome = pac_nome;
			this.pac_sexo = pac_sexo;
			this.req_idade = pac_idade;
			this.req_data = data;
			this.req_hora = hora;
			this.mco_codigo = mco_codigo;
			this.rec_codigo = rec_codigo;
			this.pac_exames = pac_exames;
			
			// Exam codes arrive separated by spaces, so "A B" gives two codes, and an empty string
			// gives a single empty code.
			exames = pac_exames.split(" ");
			ultima_acao = acao;
			
			Statement st = Conexao.getStatement();
			
			// Accents are removed, then the name is cut to MAX_PATIENT_NAME_CHARS characters.
			String short_name = StringUtil.removerAcentos(pac_nome);
			if (short_name.length() > MAX_PATIENT_NAME_CHARS)
				short_name = short_name.substring(0, MAX_PATIENT_NAME_CHARS);
			
			// The sample id is the branch, request and tube codes, each zero-filled by
			// Funcoes.preencheZero to its configured width and joined in that order.
			fil_codigo = Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial());
			req_codigo = Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao());
			StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);
			rec_codigo = Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
			codigo.append(rec_codigo);
			
			// Each exam gets the material code attached, is expanded by desmembrarExames and is
			// mapped to alternatives. The order records are written from these alternatives, one
			// per entry.
			ExameMaterial exa_lista[] = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);
			
			BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_lista[0].getString(), exa_lista[0].getCodigo().toString(), int_codigo);
			
			exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);
			
			ExameMaterial[] alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);
			Conexao.fecharStatement(st);
			
			String nome = short_name;
			String sobrenome = null;
			
			//Abrir a Msg 
        	tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION, null, INSTRUMENT_NAME, null));
			
        	if(!(tx_list.size() >= 0))
        		throw new Exception("N\u00e3o foi poss\u00edvel montar o cabe\u00e7alho de envio");
        	
        	//Registro do paciente, identificado pelo c\u00f3digo do tubo
        	tx_list.add(ASTMStandard.getDefaultPatientRecord(1, "", codigo.toString(), null, null, null));
        	
        	if(!(tx_list.size() >= 0))
        		throw new Exception("N\u00e3o foi poss\u00edvel  montar o registro do paciente");
        	
        	//Um registro de pedido por exame
        	for (int i = 0; i < alternativos.length; i++) {
        		// Order sequence numbers start at 1, so three alternatives give O records 1, 2 and
        		// 3, each with action code acao and report type O.
        		tx_list.add(getOrderRecord(i+1, codigo.toString(), alternativos[i].getNomeExame(), acao, "O"));
        		if(!(tx_list.size() >= 0))
            		throw new Exception("N\u00e3o foi poss\u00edvel montar o registro da requisicao");
        	}
        	
        	//Coment\u00e1rio com o CRC dos registros anteriores
        	tx_list.add(getCommentRecord(getCrc(tx_list)));
        	if(!(tx_list.size() >= 0))
        		throw new Exception("N\u00e3o foi poss\u00edvel montar o coment\u00e1rio");
        	
        	//Rodap\u00e9 da mensagem
        	tx_list.add(ASTMStandard.getDefaultTerminationRecord("N"));
        	if(!(tx_list.size() >= 0))
        		throw new Exception("N\u00e3o foi poss\u00edvel montar o rodap\u00e9 de envio");
	
			// Turns the record list into transmission frames and resets its last-read marker so
			// sending begins at the first frame.
			tx_list = this.makeFrames(tx_list);
			tx_list.resetUltimoLido();
			
			// Transmit mode and a zeroed frame counter are set before ENQ goes out, so the state
			// is ready when the analyser answers.
			setTX(TIME_TX);
			tx_counter = 0;
			
			// 0x05 is the ASCII ENQ character that opens an ASTM transfer.
			getPortaCOM().write(String.valueOf((char) 0x05));
			
			return "Enviando requisição de " + pac_nome;
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AbstractASTMInterfaceamento: envio de requisição");
			try {
				// Undoes pending database work. A failure here is only logged, so the error text
				// is still returned.
				Conexao.anulaSQL();
			} catch (SQLException ex) {
				ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: exceção em envio de requisição");
			}
			
			return "Erro ao enviar exames: " + e.toString();
		}
	}
	
    /**
     * Mod-256 checksum over the records joined in list order, including their trailing carriage
     * returns. The caller passes the list before the comment record is appended, so the checksum
     * covers the header, patient and order records only.
     */
    private String getCrc(MemoryList<String> tx_list) {
    	StringBuilder concFrames = new StringBuilder();
    	
    	for (String frame : tx_list) {
			concFrames.append(frame);
		}
    	
    	return Checksum.getChecksumMod256(concFrames.toString());
	}

	/**
	 * Builds an order record ended by a carriage return, with a null sample id, action code or
	 * report type written as empty. The runs of pipes hold fixed field positions and must stay as
	 * they are. For example, sequence 2, sample S1, test GLU, action N and report O give
	 * O|2|S1||^^^GLU||<now>|||||N|||||||||TodayList|||||O followed by CR.
	 */
	private String getOrderRecord(int order_sequence, String sample_id, String test_item_number, String action_code, String report_type) {
        StringBuilder record;
        record = new StringBuilder("O|");
        //1. Sequence Number
        record.append(order_sequence);
        record.append("|");
        //2. Sample ID
        record.append(sample_id==null ? "" : sample_id);
        record.append("||");
        //3. Test Item Number
        record.append("^^^");
        record.append(test_item_number);
        record.append("||");
        //4. Date and Time Sample Taken
        record.append(ASTMStandard.getCurrentMoment());
        record.append("|||||");
        //5. Action code
        record.append(action_code==null ? "" : action_code);
        record.append("|||||||||TodayList|||||");
        //6. Report type
        record.append(report_type==null ? "" : report_type);
        record.append((char) 0x0D);
        return record.toString();
    }

	/**
	 * Comment record 1 of type L carrying the checksum between CRC:&X and &, ended by G and a
	 * carriage return. For example, crc 3A gives C|1|L|CRC:&X3A&|G.
	 */
	private String getCommentRecord(String crc) {
        StringBuilder record;
        record = new StringBuilder("C|1|L|");
        record.append("CRC:&X" + crc + "&");
        record.append("|G");
        record.append((char) 0x0D);
        return record.toString();
    }
	
	/**
	 * No translation of error text is done for this analyser, so the method always returns null.
	 */
	@Override
	public String getErroTraduzido(String erro) {
		return null;
	}
	
	/**
	 * Adds the message to the current thread object's queue. It is processed only after
	 * restartThreadRecebimento starts a worker.
	 */
	public synchronized void addListaRecebimento(String message) {
		threadRecebimento.addListaRecebimento(message);
	}
	
	/**
	 * A Thread can be started only once. Any thread that is not alive, whether never started or
	 * already finished, is therefore replaced by a new one that takes over its unprocessed
	 * messages and is then started. A running thread is left as it is.
	 */
	public synchronized void restartThreadRecebimento() {
		if (threadRecebimento == null || threadRecebimento.isInterrupted() || !threadRecebimento.isAlive()) {
			if (threadRecebimento != null && !threadRecebimento.isAlive()) {
				ArrayList<String> lista = threadRecebimento.getListaRecebimento();
				
				threadRecebimento = new ThreadRecebimento();
				threadRecebimento.addListaRecebimentos(lista);
			}
			
			if (threadRecebimento != null)
				threadRecebimento.start();
		}
	}
	
	/**
	 * Worker that processes queued messages in arrival order and exits as soon as the queue is
	 * empty, so each new batch needs another restart. Every access to the queue locks the list
	 * itself.
	 */
	class ThreadRecebimento extends Thread {
		private ArrayList<String> listaRecebimento = new ArrayList<String>();

		public ArrayList<String> getListaRecebimento() {
			return listaRecebimento;
		}

		public void addListaRecebimento(String message) {
			synchronized (listaRecebimento) {
				this.listaRecebimento.add(message);
			}
		}
		
		public void addListaRecebimentos(ArrayList<String> messages) {
			synchronized (listaRecebimento) {
				this.listaRecebimento.addAll(messages);
			}
		}

		/**
		 * After each message the loop pauses 450 ms. Once the queue is empty the table is
		 * refreshed. An exception ends the loop with only a stack trace printed, and the refresh
		 * is then skipped.
		 */
		public void run() {
			try {
				while (true) {
					String message;
					synchronized (listaRecebimento) {
						if (listaRecebimento.isEmpty())
							break;
						// The lock is released before parsing, so new messages can be queued while
						// one is being processed.
						message = listaRecebimento.remove(0);
					}
					String resultado = parse(message);
					
					// Sends NAK (0x15) when the parse result starts with "Erro" and ACK (0x06)
					// otherwise. While still in receive mode, the worker then waits for the next
					// frame.
					getPortaCOM().write(resultado.startsWith("Erro") ? String.valueOf((char) 0x15) : String.valueOf((char) 0x06));
					if (isRX()) {
						aguardarProximoFrame();
					}
					
					if (resultado != null)
						fireMensagemEnviada(resultado, 0, 10000);
					
					sleep(450);
				}
				
				fireAtualizarTabela();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
