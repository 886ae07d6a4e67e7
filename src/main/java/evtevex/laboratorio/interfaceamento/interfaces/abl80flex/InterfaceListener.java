/*
 * Takes the instrument's data from the communication port, checks each frame's checksum, joins
 * frames split by middle-frame terminators and passes every CR-separated record to a RecordParser
 * linked to this listener in the constructor. dataChanged pulls a message ending at getMsgEnd from
 * the port and calls parse. parse collects frames in rx_list and, once a final frame arrives,
 * drains the list into the record parser, then calls Conexao.arquivaSQL and schedules a screen
 * refresh. Sending a request only stores the request fields and writes ENQ; receive failures call
 * Conexao.anulaSQL.
 */
package evtevex.laboratorio.interfaceamento.interfaces.abl80flex;

import evtevex.comum.Conexao;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.util.Funcoes;
import evtevex.util.ListUtil;
import evtevex.util.MemoryList;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.util.HashMap;

/**
 * Classe responsável por escutar a porta de comunicação e processar os frames recebidos
 * 
 */
public class InterfaceListener extends InterfaceASTMListener {

	/**
	 * Fixed exam name that RecordParser tries first when looking up a requisition's interface
	 * code.
	 */
	public static final String NOME_EXAME = "GASO";

	public InterfaceListener() {
		//seta o parser que é utilizado para processar os records dos frames 
		RecordParser record = new RecordParser();
		// RecordParser calls back into this listener (getIntCodigo, getReqExameLIS,
		// fireExcecaoEncontrada) through its equip reference.
		record.setInterfaceASTMListener(this);
		super.setASTMRecordParser(record);
	}

	@Override 
	public String getMsgEnd() {
		// Messages end at the ASCII EOT control character (code 4).
		return String.valueOf((char)0x4);
	}	
	
	@Override
	public String getErroTraduzido(String erro){
		// No translation of instrument error codes is provided.
		return null;
	}
	
	@Override
	public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade,
			String data, String hora, String rackposition, String prioridade, String fil_codigo, 
			String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, 
			String pac_exames, String acao, HashMap<String, String> mapaParametros) {
		// mapaParametros is not used; the call goes to the 14-argument overload.
		return enviarRequisicao(pac_nome, pac_sexo, pac_idade, 
				data, hora, rackposition, prioridade, fil_codigo, 
				int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames, acao);
	}

	@Override
	public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade,
			String data, String hora, String rackposition, String prioridade, String fil_codigo, 
			String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, 
			String pac_exames, String acao) {
		try{
			// Both lists are created on first use and emptied before every request, which discards
			// any partly received frames.
			if( tx_list==null ) tx_list = new MemoryList<String>();

			if( rx_list==null ) rx_list = new MemoryList<String>();

			tx_list.clear();
			rx_list.clear();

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
			// Exam codes are space-separated; split with limit 0 drops trailing empty strings, so
			// "A B " yields [A, B].
			this.exames = pac_exames.split(" ", 0);
			this.ultima_acao = acao;

			//envia o ENQ para o aparelho
			getPortaCOM().write(String.valueOf('\05'));
			//encerra
			super.encerrarTransmissao();
		}
		catch (Exception e){
			// Any failure, including a null pac_exames, is only printed, and the caller still gets
			// the empty string.
			e.printStackTrace();
		}
		return "";
	}

	/*
    	método chamado a partir do evento de leitura de dados
	 */
	@Override
	public void dataChanged(){
		try {
			String message;
			message = getPortaCOM().removeInputString(getMsgEnd());

			// An empty result means no complete message is buffered yet.
			if( !Funcoes.textoVazio(message) ) {
				parse(message);
			}
			else{
				if( isRX() ) {
					//sem mensagem completa, aguarda o próximo frame
					aguardarProximoFrame();
				}
			}
		}
		catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
					"AbstractASTMInterfaceamento: evento de dados recebidos");
			// The user is notified as well as the error being logged; then Conexao.anulaSQL runs,
			// and any SQLException from it is ignored.
			fireMensagemEnviada(
					"Erro ao receber dados do equipamento: "+ex.getMessage(),
					1, 5000);
			try {
				Conexao.anulaSQL();
			}
			catch (SQLException e) {}
		}
	}

	@Override
	public String parse(String message){
		try {
			String checksum = null;
			String termination = null;

			int stx_index = message.indexOf(getMsgStart());

			// Input with no start character, or of 5 characters or fewer, is rejected.
			if( (stx_index>=0) && (message.length()>5)){
				// Anything received before the start character is dropped.
				if (stx_index>0) message = message.substring(stx_index);
				else if (stx_index<0){
					return "Erro no bloco enviado pelo equipamento";
				}
				// Assumed layout: start char, body ending in a terminator char, two checksum
				// chars, two trailing chars. From STX+"1H|x"+T+"C1"+"ee" this keeps "1H|x"+T+"C1";
				// then the checksum is "C1", the termination is T and the message becomes
				// "1H|x"+T, so the checksum is checked over the body including its terminator.
				message = message.substring(1,message.length() - 2); //Descarta o STX e os dois caracteres finais

				checksum = message.substring(message.length() - 2);

				termination = message.substring(message.length() - 3, message.length() - 2);
				message = message.substring(0, message.length() - 2);

				//testa CheckSum
				if (checkCRC(message,checksum)){
					//checksum está correto

					if( middleFrame && !rx_list.isEmpty() && rx_list.getUltimoInserido() < rx_list.size() ) {
						//SE A MENSAGEM ANTERIOR TERMINAVA COM MIDDLE FRAME ENTÃO JUNTA AS PARTES
						String anterior = rx_list.get(rx_list.getUltimoInserido());
						// Joining drops the previous part's final terminator and the new part's
						// leading character (the frame number in ASTM framing): "1R|ab"+T1
						// followed by "2cd"+T2 becomes "1R|abcd"+T2.
						message = anterior.substring(0, anterior.length() - 1) + message.substring(1);
						rx_list.remove(rx_list.getUltimoInserido());
					}
					middleFrame = false;

					rx_list.add(message);

					// A middle frame stays in rx_list and the method returns early, so the next
					// frame can be appended to it.
					if( termination.equalsIgnoreCase(getMiddleFrameEnd()) ) {
						middleFrame = true;
						return "";
					}

					//remove frames repetidos e processa os records de cada frame
					rx_list = (MemoryList) ListUtil.removeItemIgual( rx_list );
					while ( !rx_list.isEmpty() ){
						String s = rx_list.remove(0);
						String[] frames= s.split(String.valueOf('\r'));
						for (String frame : frames) {
							recordParser.recordFound(frame);
						}
					}
					// Conexao.arquivaSQL runs only after every record of the message has been
					// handled, and the screen refresh is scheduled after it.
					Conexao.arquivaSQL();

					RefreshTimer.waitAndRefresh(this, this.TIME_TO_REFRESH);
				}
				else {
					rx_list.clear();
					// A checksum mismatch discards every buffered part, including earlier middle
					// frames.
					return "Erro ao receber bloco de dados: CRC incompatível!";
				}
			}
			else {
				return "Erro no bloco enviado pelo equipamento";
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
			ErrorLogger.mostraMensagem(null, ex.toString(), ex.getStackTrace(),
					"AbstractASTMInterfaceamento: parse");
			// On any error the buffered frames are dropped, the timer is stopped and the listener
			// goes idle before Conexao.anulaSQL is tried; the returned text says whether that call
			// also failed.
			rx_list.clear();

			interromperTimer();
			setIdle();

			try {
				Conexao.anulaSQL();
				return "Erro ao analisar dados recebidos do equipamento.";
			}
			catch (SQLException e) {
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
						"AbstractASTMInterfaceamento: exceção SQL em parse");
				return "Erro ao analisar dados recebidos do equipamento. "+
				"Podem haver dados inconsistentes no BD.";
			}
		}

		return "";
	}
	
}
