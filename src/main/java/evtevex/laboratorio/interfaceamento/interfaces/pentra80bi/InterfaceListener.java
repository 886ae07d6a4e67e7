/*
 * Runs the serial dialogue with an analyzer. Outgoing orders are queued as zero-padded
 * filial+requisição+tubo keys and announced with SOH. The order record is sent only after the
 * device answers ENQ. Incoming records are acknowledged, split into keyed lines and passed to
 * parseRecord. Single handshake characters arrive through dataChanged or handShakeCharReceived and
 * read the shared flags ackFrameEnd, requisicaoAck, recebeuENQ and heartbit, which decide what the
 * next ACK means. Order records and the END record are folded by makeFrames into one frame with a
 * length line and a checksum trailer, and an optional Swing timer sends SOH as a heartbeat while
 * the line is idle.
 */
package evtevex.laboratorio.interfaceamento.interfaces.pentra80bi;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.abx.ABXStandard;
import evtevex.laboratorio.interfaceamento.padroes.abx.InterfaceABXListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.Checksum;
import evtevex.util.Funcoes;
import evtevex.util.MemoryList;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class InterfaceListener extends InterfaceABXListener {

	/**
	 * Pending order keys in arrival order, each fil_codigo+req_codigo+rec_codigo zero-padded to
	 * the ParametrosGerais digit counts; duplicates are never added and enviarProximaRequisicao
	 * consumes them from the front.
	 */
	private List<String> requisicoes = new ArrayList<>();
	
	/**
	 * Set when ENQ arrives through dataChanged, so the next single ACK there is answered with the
	 * unframed STX END ETX message.
	 */
	private boolean requisicaoAck = false;
	
	/**
	 * True from the moment enviaEnd writes its END frame until an ACK clears it; while set,
	 * enviaEnd does nothing, the 14-argument enviarRequisicao returns "" and the heartbeat stays
	 * silent.
	 */
	private boolean ackFrameEnd = false;
	/**
	 * Marks that the device sent ENQ since the last SOH, so abortarTransmissao knows an END must
	 * still be sent to close the exchange.
	 */
	private boolean recebeuENQ = false;
	
	private InterfaceConfiguracao configuracao = new InterfaceConfiguracao();
	/**
	 * Heartbeat timer; stays null when the configured interval is zero or negative, which is why
	 * encerrar checks it.
	 */
	private Timer porta = null;

	/**
	 * True after a heartbeat SOH until tratarEnquiry answers the device's ENQ with END; blocks
	 * further heartbeats in the meantime.
	 */
	private boolean heartbit = false;

	public InterfaceListener() {

		// Uses only the first configured equipment, so Variaveis.equipamentos must hold at least
		// one entry before construction.
		ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
		configuracao = new InterfaceConfiguracao();
		configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());

		// The configured heartbeat is in seconds; e.g. 30 becomes a 30000 ms Timer delay, and 0
		// disables the timer.
		int tempo = configuracao.getHeartBit() * 1000;
		if (tempo > 0) {
			porta = new Timer(tempo, new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {

					// Beats only when the port exists and the line is fully idle, or when it is
					// receiving but no order is queued.
					if ( (getPortaCOM() != null && !isTX() && !isRX()) || (getPortaCOM()!=null && isRX() && requisicoes.size()==0)) {
						try {

							// Write failures are swallowed without setting heartbit, so a failed
							// beat is simply retried on the next tick.
							if ( !ackFrameEnd && !heartbit) {
								getPortaCOM().write(String.valueOf(SOH));
								heartbit = true;
							}
							
						} catch (Exception e1) { }
				
					}
				}
			});
			
			porta.start();
		
			
		}

	}

	/**
	 * Queues the order and only opens the line with SOH; the order record itself is built later,
	 * when ENQ arrives and enviarProximaRequisicao calls the 13-argument overload.
	 */
	@Override
	public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade,
								   String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo,
								   String pac_exames, String acao) {
		try {

			// An END frame is still waiting for its ACK, so nothing is queued and an empty string
			// is returned.
			if (ackFrameEnd)
				return "";
			
			tx_list.clear();
			rx_list.clear();
			
			this.fil_codigo = fil_codigo;
			this.acao = acao;
		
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
			this.exames = pac_exames.split(" ", 0);
		
			StringBuilder req = new StringBuilder();
			req.append(Funcoes.preencheZero(fil_codigo, ParametrosGerais. getDigitosTuboFilial()));
			req.append(Funcoes.preencheZero(req_codigo, ParametrosGerais. getDigitosTuboRequisicao()));
			req.append(Funcoes.preencheZero(rec_codigo, ParametrosGerais. getDigitosTuboTubo()));
			
			// Same key as the heartbeat and enviarProximaRequisicao use, e.g. filial 1, requisição
			// 4567, tubo 2 with 2/6/2 digits gives "0100456702".
			if ( !requisicoes.contains(req.toString()) )
				requisicoes.add(req.toString());
			
			setTX(TIME_TX);
			getPortaCOM().write(String.valueOf(SOH));
			
			// A fresh SOH starts a new handshake, so an ENQ from an earlier exchange must not
			// count toward abortarTransmissao.
			recebeuENQ = false;
			return "Enviando requisição de "+pac_nome;
		
		} catch (Exception e) {
		
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AbstractABXInterfaceamento: envio de requisição");
			try {
				Conexao.anulaSQL();
			} catch (SQLException ex) {
				ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractABXInterfaceamento: exceção em envio de requisição");
			}
			return "Erro ao enviar exames: "+e.toString();
			
		}
		
	}
	
	
	@Override
	public void fcTimedOut(EventObject e) throws Exception {
		super.fcTimedOut(e);
	}


	@Override
	public void handShakeCharReceived(char c) {

		try {
			
		
			// Only SOH breaks out of the switch instead of returning; SOH and every character not
			// listed here go on to caracterNaoEsperado.
			switch (c) {

			case ACK   : 	tratarAcknowledge();		   	return;
			// Recorded before tratarEnquiry runs, so an abort during the reply still sends END.
			case ENQ   : 	recebeuENQ = true;
							tratarEnquiry();
							return;
			case NAK   :	tratarNegativeAck();			return;
			case SOH   : 	tratarSOH();			break;
			case EOT   : 	tratarEndOfTX(); return ;
		
			}

			caracterNaoEsperado();
	
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),"InterfaceABXListener: evento de caracter de handshake recebido");
			fireMensagemEnviada("Erro ao estabelecer comunicação com o equipamento: "+ex.getMessage(), 1, 5000);
			// Any failure in the handshake drops the state machine back to idle instead of leaving
			// it mid-exchange.
			setIdle();
			
		}

	}

	
	
	@Override
	protected void parseRecord(String record_type, HashMap<String, Object> lines) throws Exception {

		super.parseRecord(record_type, lines);
		
		// Refreshes the on-screen table after every parsed result record.
		fireAtualizarTabela();
	
	}


	@Override
	protected void tratarAcknowledge() throws Exception {
	
		// Any ACK counts as the reply to a pending END frame, which re-enables enviaEnd and new
		// orders.
		if (ackFrameEnd)
			ackFrameEnd = false;
		
		if (isTX() ) {
			// The single built frame has been read (getUltimoLido at the last index), so this ACK
			// confirms the whole order; an empty list means the next frame is still to be
			// produced.
			if (!tx_list.isEmpty() && tx_list.getUltimoLido() == tx_list.size()-1) {
				encerrarTransmissao();
			} else if ( tx_list.isEmpty() ){
				enviarProximoFrame();
			}
		} else if (!isRX()) {
			caracterNaoEsperado();
		} else {
			caracterNaoEsperado();
		}
		
	}
	
	
	
	/**
	 * Builds the END record (byte 255 key, label padded to eight characters, CR), frames it and
	 * writes it at once; the ackFrameEnd guard keeps a second END from being sent before the ACK.
	 */
	public void enviaEnd() throws Exception {
		if (!ackFrameEnd) {
			ackFrameEnd = true;
			tx_list.clear();
			
			StringBuilder msg = new StringBuilder();
			msg.append(String.valueOf( (char) 255 )).append(" ");
			msg.append("END     ").append((char) 13);
		
			tx_list.add(msg.toString());

			
			tx_list = makeFrames(tx_list);
			// makeFrames always yields one element, so removing index 0 sends the entire END
			// message and leaves tx_list empty.
			getPortaCOM().write(tx_list.remove(0));
			
		}
	}

	

	@Override
	protected void abortarTransmissao() throws Exception {
		
		// Clears the pending order and pauses before the next attempt; END is sent only if the
		// device had already answered ENQ.
		limpaDadosRequisicao();
		setPausa(TIME_TX_ABORTADO);
		
		if ( recebeuENQ ) {
			enviaEnd();
			recebeuENQ = false;
		}

		fireMensagemEnviada("Tempo esgotado ao transmitir dados ao equipamento", 1, 5000);

	}


	@Override
	protected void encerrarTransmissao() throws Exception {
		super.encerrarTransmissao();
		tx_list.clear();
		// Without a full set of order keys and an action there is nothing to follow up on, so the
		// machine goes idle before END is sent.
		if (	Funcoes.textoVazio(fil_codigo) ||
				Funcoes.textoVazio(int_codigo) ||
				Funcoes.textoVazio(req_codigo) ||
				Funcoes.textoVazio(mco_codigo) ||
				Funcoes.textoVazio(rec_codigo) ||
				Funcoes.textoVazio(acao)) {
			
			setIdle();
		}
		// When reached from the ACK branch of dataChanged, ackFrameEnd is still true here, so this
		// call does not resend END.
		enviaEnd();
	}


	/**
	 * Builds and sends the actual order: header, one order record for the first code in
	 * pac_exames, and footer, all packed into one frame. It looks up age, birth date and doctor in
	 * the database first; getIdadeNacimentoPaciente must return at least three values (age, age
	 * unit, birth date text).
	 */
	public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String prioridade,
			String fil_codigo, String int_codigo, String req_codigo,String mco_codigo, String rec_codigo, String pac_exames, String acao) {
	
		try {
			
			tx_list.clear();
			rx_list.clear();
			
			this.fil_codigo = fil_codigo;
			this.acao = acao;
		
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
			this.exames = pac_exames.split(" ", 0);
		
		
			String idade = "";
			String tipoIdade = "";
			Date nascimento = null;
			
			String[] age = BDUtil.getIdadeNacimentoPaciente(fil_codigo, req_codigo);
			idade = age[0];
			tipoIdade = age[1];
			nascimento = StringUtil.getDataDeString(age[2]);
			
			String medico = BDUtil.buscaMedicoRequisicao(fil_codigo, req_codigo);
			
			if (!Funcoes.textoVazio(medico) ) {
				medico = StringUtil.removerAcentos(medico);
			}
			
			
			String short_name = StringUtil.removerAcentos(pac_nome);
			
			// The name is stripped of accents before being cut to MAX_PATIENT_NAME_CHARS, so the
			// limit counts plain characters.
			if ( short_name.length() > MAX_PATIENT_NAME_CHARS ) {
				short_name = short_name.substring(0, MAX_PATIENT_NAME_CHARS);
			}
		
			// The same padded code is used both as the sample id and as the identification
			// argument of the order record.
			fil_codigo = Funcoes.preencheZero(fil_codigo, ParametrosGerais. getDigitosTuboFilial());
			StringBuilder codigo = new StringBuilder(fil_codigo);
		
			req_codigo = Funcoes.preencheZero(req_codigo, ParametrosGerais. getDigitosTuboRequisicao());
			codigo.append(req_codigo);
		
			rec_codigo = Funcoes.preencheZero(rec_codigo, ParametrosGerais. getDigitosTuboTubo());
			codigo.append(rec_codigo);

			tx_list.clear();
			
			
			tx_list.add(ABXStandard.getDefaultHeaderRecord());
			tx_list.add(getOrderRecord(codigo.toString(), short_name, nascimento, idade, tipoIdade, pac_sexo, exames[0], codigo.toString(), medico, "", data, hora));
			tx_list.add(ABXStandard.getDefaultFooterRecord());
			

			// Frames are rebuilt into one message; resetting the read marker makes
			// tratarAcknowledge recognise the final frame when its ACK arrives.
			tx_list = makeFrames(tx_list);
			tx_list.resetUltimoLido();
			setTX(TIME_TX);
			
			enviarProximoFrame();
			tx_counter = 0;

			return "Enviando requisição de "+pac_nome;
		
		} catch (Exception e) {
		
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AbstractABXInterfaceamento: envio de requisição");
			try {
				Conexao.anulaSQL();
			} catch (SQLException ex) {
				ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractABXInterfaceamento: exceção em envio de requisição");
			}
			return "Erro ao enviar exames: "+e.toString();
			
		}
	
	}
	
	
    /**
     * Joins every raw record into one body and consumes raw_list in doing so. It prefixes the body
     * with a five-digit length line and appends a trailer of byte 253, a space, a four-digit hex
     * checksum and CR, then wraps the result in getMsgStart/getMsgEnd. It returns a one-element
     * list, or null for null input.
     */
    @Override
    public MemoryList<String> makeFrames(MemoryList<String> raw_list) throws Exception {

		try {

	    	MemoryList<String> new_list = new MemoryList<String>();

		    StringBuilder temp_list = new StringBuilder();

		    if (raw_list == null)
				return null;

		    while (!raw_list.isEmpty())
		    	temp_list.append(raw_list.remove(0));
		    
		    // The 6 covers the length line (five digits plus CR) and the 7 the trailer (253,
		    // space, four checksum digits, CR); a 20-byte body gives size 33 and the line
		    // "00033\r".
		    int size = temp_list.toString().getBytes().length + 6 + 7;
		    
		    temp_list.insert(0,Funcoes.preencheZero(size, 5)+ ((char) 13));

		    // The checksum covers the length line and body only, because the trailer and framing
		    // markers are added afterwards.
		    String check = Checksum.getHexSum(temp_list.toString(), 4);
		    
		    temp_list.append(((char) 253)).append(' ');
		    temp_list.append(check);
		    temp_list.append(((char) 13));

		    temp_list.insert(0, getMsgStart());
		    temp_list.append(getMsgEnd());
		  
		    new_list.add(temp_list.toString());
		    return new_list;

    	} catch (Exception ex ) {

    		throw new Exception("Erro ao recuperar lista de frames (size:" + raw_list.size()+")" );

    	}
	

    }
    
    
    /**
     * Single bytes are handshake characters and are consumed at once; anything longer is buffered
     * data, cut at getMsgEnd and handed to the receiving thread.
     */
    @Override
    public void dataChanged() {

    	try {
	
    		String msg = getPortaCOM().getInputString();

    		if ( msg.length() == 1 ) {

    			getPortaCOM().clearInputString();
    			
    			if ( msg.equalsIgnoreCase(String.valueOf(SOH)) ) {
    			
    				tratarSOH();
    				
    			} else if ( msg.equalsIgnoreCase(String.valueOf(ENQ)) ) {
    				
    				requisicaoAck = true;
    				
    				tratarEnquiry();
 
    			} else if ( msg.equalsIgnoreCase(String.valueOf(ACK)) && requisicaoAck ) {
    				
    				// The requisicaoAck branch is tested first, so an ACK that follows ENQ closes
    				// the order with STX END ETX even if ackFrameEnd is also set.
    				requisicaoAck = false;
    				ackFrameEnd = false;
    				
    				encerrarEnvioRequisicao();
    				
    			} else if ( msg.equalsIgnoreCase(String.valueOf(ACK)) && ackFrameEnd ) {
    				
    				encerrarTransmissao();
    				// Cleared only after encerrarTransmissao, which keeps the enviaEnd inside it
    				// from writing a second END.
    				ackFrameEnd = false;
    				
    			}
    			
    			
    		} else {
				// An empty result means no complete message is buffered yet, so the code waits for
				// more bytes.
				String message = getPortaCOM().removeInputString(getMsgEnd());

				if (!message.equals(""))	{
	    			addListaRecebimento(message);
	    			restartThreadRecebimento();
				} else {
					aguardarProximoFrame();
			    }
    		}

    	} catch (Exception ex ) {
    		
    		// The error dialog is queued on the Swing event thread because this callback runs on
    		// the serial port's thread.
    		Runnable run = new Runnable() {
				@Override
				public void run() {
		    		ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractABXInterfaceamento: evento de dados recebidos");				}
				};
				SwingUtilities.invokeLater(run);
				fireMensagemEnviada("Erro ao receber dados do equipamento: "+ex.getMessage(), 1, 5000);
				try {
					Conexao.anulaSQL();
				} catch (SQLException e1) { }

				
    		
    	}

    }

	private void encerrarEnvioRequisicao() throws IOException {
		
		StringBuilder msg = new StringBuilder();
		
		msg.append(String.valueOf(STX));
		msg.append("END     " );
		msg.append(String.valueOf(ETX));
		
		getPortaCOM().write(msg.toString());
		
	}
	
	
	/**
	 * ACKs the record before parsing it. Each CR-separated line is stored by its first character,
	 * with the value starting after the key and its separator; lines of two or fewer characters
	 * map to "", and a repeated key keeps its last value.
	 */
	@Override
	public void recordFound(String record) throws Exception {

		getPortaCOM().write(String.valueOf(ACK));
		
		int index = record.indexOf((char) 13);
		// Key of the second line, used when no line carries the byte 255 packet label.
		String packetType = record.substring(index + 1, index + 2);
		
		StringTokenizer stks = new StringTokenizer(record, String.valueOf( (char) 13));
		HashMap <String, Object> lines = new HashMap <String, Object>();
		
		while (stks.hasMoreTokens()) {
			String token = stks.nextToken();
			String cmd = token.substring(0, 1);
			String value = "";
			if(token.length() > 2) {
				value = token.substring(2, token.length());
			}
			lines.put(cmd, value);
		}

		String dataPacket = (String)lines.get( String.valueOf( (char) 255));

		if (dataPacket == null){
			dataPacket = (String)lines.get(packetType);
		}

		if(  dataPacket.equalsIgnoreCase("RESULT  ") || dataPacket.equalsIgnoreCase("RES-RR  ")){
		
			// The analysis type is looked up under anlysisType first, then under two further keys
			// in turn; if none gives a known identifier, the record is parsed as type "B".
			String type = (String) lines.get(String.valueOf(anlysisType));
			
			if(type == null || type.trim().isEmpty() ){
				type = lines.get("€")!=null?lines.get("€").toString():null;
			}
	
			if(type == null || type.trim().isEmpty() ){
				type = lines.get("\ufffd")!=null?lines.get("\ufffd").toString():null;
			}
			
			String record_type = "";
			
			if(type != null && !type.trim().isEmpty()){
				record_type = getRecordTypeIdentifier(type);
			}
			
			if(Funcoes.textoVazio(record_type))
				record_type = "B";
			
			parseRecord(record_type, lines);
		} else if ( dataPacket.equalsIgnoreCase("FILE    ")) {
			
			String  file = (String) lines.get("u");
			
		} else if (dataPacket.equalsIgnoreCase("END     ") ) {
			
			// An END from the device with frames still queued restarts the handshake with SOH to
			// deliver them.
			if ( tx_list.size() > 0 ) {
				
				getPortaCOM().write(String.valueOf(SOH));
				recebeuENQ = false;
			
			}
			
		}

	}

	
	
	
	/**
	 * Builds one order record as lines of "<key> <space> <value> CR". The id is padded to 16
	 * characters, the name to exactly 30 and the doctor to exactly 15; the cuts to 30 and 15 rely
	 * on preencheVazio returning at least that many characters.
	 */
	private String getOrderRecord(String id, String nomePaciente, Date dataNascimento, String idade, String tipoIdade, 
			String sexo, String tipoAnalise,String identificao, String medico, String departamento, String data, String hora) {

		StringBuilder record = new StringBuilder();
		record.append('p'); record.append(' '); record.append("01"); record.append('\r');
		
		record.append('u'); record.append(' '); record.append(Funcoes.preencheVazio(id, 16, Funcoes.DIREITA)); record.append('\r');
		record.append('v'); record.append(' '); record.append(Funcoes.preencheVazio(nomePaciente, 30, Funcoes.DIREITA).substring(0,30)); record.append('\r');
		
		if (dataNascimento != null) {
			record.append('w'); record.append(' ');  record.append(Funcoes.formataData("yyyyMMdd", dataNascimento)); record.append('\r');
		}
		
		if ( Funcoes.isNumeric(idade) && !Funcoes.textoVazio(tipoIdade) ) {
			
			// Unit "A" is sent as "y" and other units are lowercased; e.g. 5 and "A" give "5y"
			// padded to three characters, while an age above 99 such as 120 is sent as digits
			// only.
			tipoIdade = tipoIdade.equalsIgnoreCase("A") ? "y" : tipoIdade.toLowerCase();

			String idadePaciente = Funcoes.preencheVazio(String.format("%s%s", idade, tipoIdade), 3, Funcoes.DIREITA);
			
			if ( Integer.parseInt(idade) > 99 ) {
				idadePaciente = String.format("%s", idade);
			}
			
			record.append('x'); record.append(' '); record.append(idadePaciente); record.append('\r');
		}
		
		// Sex is coded M→1, F→2, anything else→0.
		record.append('y'); record.append(' '); record.append(sexo.equals("M") ? "1" : (sexo.equals("F") ? "2" : "0" )); record.append('\r');
		
		if (!Funcoes.textoVazio(medico)) {
			record.append('{'); record.append(' '); record.append(Funcoes.preencheVazio(medico, 15, Funcoes.DIREITA).substring(0,15)); record.append('\r');
		}
		
		if (!Funcoes.textoVazio(data) && !Funcoes.textoVazio(hora)) {
			record.append('}'); record.append(' ');
			// Takes the day from positions 0–1, the month from 3–4 and the year's last two
			// characters, so a dd/MM/yyyy value is written as yy/MM/dd.
			record.append(data.substring(data.length() - 2, data.length() )).append("/");
			record.append(data.substring(3, 5)).append("/");
			record.append(data.substring(0, 2));
			record.append(' ');
			// Colons in the time become 'h', e.g. "08:15" is sent as "08h15".
			record.append(hora.replace(':', 'h')); record.append('\r');
		}

		return record.toString();
	
	}

	/**
	 * An ENQ first serves queued orders; only with an empty queue does it answer a pending
	 * heartbeat with END.
	 */
	@Override
	protected void tratarEnquiry() throws Exception {
	
		if (requisicoes.size() > 0)
			enviarProximaRequisicao();
		else
			if (heartbit) {
				enviaEnd();
				heartbit = false;
			}
		
	}

	
	/***
	 * Identifica todos os exames semelhantes e envia para o equipamento
	 */
	private void enviarProximaRequisicao() {
		
		// Takes the oldest queued key, finds its row in the not-sent tab or, failing that, in the
		// pending tab, and sends the first of its exams as an order.
		if (requisicoes.size() > 0) {
			
			try {
				
				// The key leaves the queue before any lookup, so a key that fails below is
				// dropped, not retried.
				String idReq = requisicoes.remove(0);
				
				// Splits the key by the configured digit counts; with 2/6/2, "0100456702" gives
				// filial "01", requisição "004567", tubo "02".
				String fil_codigo = idReq.substring(0, ParametrosGerais. getDigitosTuboFilial());
				String req_codigo = idReq.substring(ParametrosGerais. getDigitosTuboFilial());
				String rec_codigo = req_codigo.substring(ParametrosGerais. getDigitosTuboRequisicao());
				req_codigo = req_codigo.substring(0, ParametrosGerais. getDigitosTuboRequisicao());
				
				Object[] linha = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_NAOENVIADOS);
				
				PanelAbaAbstrata aba = equipamento.getTab(0);
				
				String exames = "";
				if (linha != null) {
					exames = (String) linha[aba.getColIndice("Exame")];
				} else {
					// Pending rows may span several exams for one tube, so their Exame columns are
					// joined with single spaces.
					linha = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
					aba = equipamento.getTab(1);
					
					if (linha != null) {
						exames = exames + " ";
						List <Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
						for (Object[] r:reqs) {
							exames = exames + (String) r[aba.getColIndice("Exame")] + " ";
						}
						
						exames = exames.trim();
					}
					
				}
				
				if (linha != null && exames.trim().length() > 0) {

					String mco_codigo = (String) linha[aba.getColIndice("Cód. Mat.")];
					String int_codigo = (String) linha[aba.getColIndice("Interface")];
					String pac_nome = (String) linha[aba.getColIndice("Paciente")];
					String pac_idade = (String) linha[aba.getColIndice("Ide")];
					String pac_sexo = (String) linha[aba.getColIndice("S")];
					String data = (String) linha[aba.getColIndice("Data")];
					String hora = (String) linha[aba.getColIndice("Hora")];

					// Only the first exam code is mapped to its alternative code and sent; the
					// rest of the joined list is not used further.
					String exa_codigo = exames.trim().split(" ")[0];
					
					String emi_alternativo = BDUtil.getExmCodigoAlternativo(fil_codigo, exa_codigo, mco_codigo, int_codigo);
					
					ExameMaterial exame = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);
				
					if (exame == null) {
						
						fireExcecaoEncontrada("Nenhum exame foi encontrado para a requisição: "+
								fil_codigo+" "+req_codigo+" "+rec_codigo+" " +emi_alternativo);
						
						return;
					}
					
					// A null priority selects the 13-argument overload, which builds and sends the
					// order frame immediately.
					enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, null, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, emi_alternativo, "N");
				
				} else {
					
					fireExcecaoEncontrada("Não foi possível encontrar a interface para a requisição: "+
							fil_codigo+" "+req_codigo+" "+rec_codigo);
					
				}
		
			} catch (Exception e) {
				// Failures are only printed; no state is reset and the dequeued key is lost.
				e.printStackTrace();
			}
			
			
		}
		
	}

	
	/**
	 * Stops the heartbeat after the parent shutdown so no SOH is written to a closed port.
	 */
	@Override
	protected void encerrar() {
		super.encerrar();
		if ( porta != null ) {
			porta.stop();
		}
	}
	

}
