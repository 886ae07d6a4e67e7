/*
 * Runs the serial exchange with the analyzer: it sends one sample request framed by handshake
 * characters, and it turns received result lines into database updates. To send, enviarRequisicao
 * stores a fixed-width frame in ultimoEnvio, arms TX mode and writes SOH. The device's ACK
 * triggers enviarFrame, and a second ACK finishes with confirmaTransmissao and EOT, while NAK and
 * fcTimedOut drive the retries. To receive, dataChanged answers handshake characters, cuts off
 * each line-feed-terminated message, acknowledges it and queues it on ThreadRecebimento, which
 * parses the messages one at a time. The flags enviado, semResposta and tx_counter, together with
 * the pending frame, are shared between the send path and the handshake handler.
 */
package evtevex.laboratorio.interfaceamento.interfaces.uroquick;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.comunicacao.AbstractPort;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaCOM;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

public class InterfaceListener extends AbstractInterfaceamentoListener {

    private static final String FIELD6_SPARE = "spare";
	private static final String FIELD6_RESISTANCE = "resistencia_perc";
	private static final String FIELD6_ANALYSIS_RESULT = "resultado";
	private static final String FIELD6_SAMPLE_STATUS = "status_amostra";
	private static final String FIELD6_CHARGE = "carga_bacteriana";
	private static final String FIELD6_TIME = "time";
	private static final String FIELD6_ANTIBIOTICO = "antibiotico";
	private static final String FIELD6_MATERIAL_BIOLOGICO = "materialBiologico";
	private static final String FIELD6_EXAM_TYPE = "tipo_exame";
	private static final String FIELD6 = "field6";
	private static final String RAA_TEST = "resultado";
	private static final String BACTERIAL_COUNT = "contagem_bacteriana";
	private static final String NAME = "name";
	private static final String SUR_NAME = "surName";
	private static final String SAMPLE_ID = "sampleID";
	/**
	 * Used both as the TX timeout passed to setTX and as the display time of status messages.
	 */
	private static final int TIME_RETRY = 5000;
    /**
     * tx_counter is already 1 after the first SOH in enviarRequisicao, so the timeout branch can
     * add at most two more SOH writes before it goes idle.
     */
    private static final int MAX_TENTATIVAS_TX = 3;
    /**
     * Default test code written in the frame when no alternative exam code is found, and the code
     * used to find the interface and exam when results arrive.
     */
    private static final String ALTERNATIVO = "UROCU";
    
    protected int tx_counter = 0;
	/**
	 * True from the SOH write until the first ACK, NAK or timeout; while it is set, the first
	 * timeout reports "no response" and sends EOT instead of retrying.
	 */
	private boolean semResposta = false;
	/**
	 * False while the frame is waiting for the device's go-ahead; true after enviarFrame, so a
	 * later ACK means the frame was accepted and a NAK means it must be resent.
	 */
	private boolean enviado = false;
	/**
	 * Patient and exam data of the last request, read by confirmaTransmissao to update exam
	 * status; it holds an empty instance until the first request.
	 */
	private InfoExameRequisicao ultimo_enviado = new InfoExameRequisicao(null, null, null, null, null, null, null, null, null, null);
	/**
	 * Frame waiting to be sent; an empty value stops an incoming ACK from sending anything.
	 */
	private String ultimoEnvio = "";
	private ThreadRecebimento threadRecebimento = new ThreadRecebimento();
	
	private InterfaceConfiguracao configuracao = new InterfaceConfiguracao();
	
	/**
	 * Set once in the constructor from whether the examerequisicao table has the exr_codigoapoiado
	 * column; when true, parse maps the sample codes through BDUtil.getCodigoEvtevex.
	 */
	boolean exr_codigoapoiado = false;
	
	public InterfaceListener(){
	    // Requires at least one configured equipment; the settings come from the first one.
	    ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
	    configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());
	    Statement st = Conexao.getStatement();
        exr_codigoapoiado = DBUtil.campoExiste(st, "examerequisicao", "exr_codigoapoiado");
	}
	
	public void setPortaCOM(AbstractPort portaCOM){
	  ((PortaCOM)portaCOM).setBuscaHandshakeMensagemInteira(true);//caracteres de handshake na mensagem
	  
	  super.setPortaCOM(portaCOM);
	}
	
	/**
	 * The three branches run in order of priority: a pending first timeout after SOH, then SOH
	 * retries while the cap allows, and otherwise giving up with EOT.
	 */
	public void fcTimedOut(EventObject e) throws Exception {
		if(semResposta){
			// Cleared here so the next timeout falls through to the retry branch.
			semResposta = false;
			getPortaCOM().write(String.valueOf((char)0x04));
			fireMensagemEnviada("Sem resposta do equipamento", 1, TIME_RETRY);
		}else if(isTX() && tx_counter < MAX_TENTATIVAS_TX){
			tx_counter ++;
			getPortaCOM().write(String.valueOf((char)0x01));
		}else{
			 setIdle();
			 getPortaCOM().write(String.valueOf((char)0x04));//envia EOT (end of transmission)
		}
	}

	/**
	 * A handshake character arriving alone, or as a run of SOH or EOT, is answered through
	 * handShakeCharReceived. Afterwards any complete line is taken from the input, acknowledged
	 * with ACK and queued for parsing.
	 */
	public void dataChanged() {
		try{
			String msg = getPortaCOM().getInputString();
			if(msg.startsWith(String.valueOf((char)0x01)) && msg.endsWith(String.valueOf((char)0x01))){
				handShakeCharReceived(msg.charAt(0));
			}
			if(msg.startsWith(String.valueOf((char)0x04)) && msg.endsWith(String.valueOf((char)0x04))){
				handShakeCharReceived(msg.charAt(0));
			}
			if(msg.length() == 1){
				handShakeCharReceived(msg.charAt(0));
			}
			
			// An empty result means no complete message was taken from the input yet.
			if(!(msg = getPortaCOM().removeInputString(getMsgEnd())).isEmpty()){
				getPortaCOM().write(String.valueOf((char)0x06));
				addListaRecebimento(msg);
				restartThreadRecebimento();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void handShakeCharReceived(char c) {
		try{
			switch (c){
				// SOH and EOT sent by the device are both answered with ACK.
				case 0x01://SOH (start of heading)
					getPortaCOM().write(String.valueOf((char)0x06));//ACK
					break;
				case 0x04://EOT (end of transmission)
					getPortaCOM().write(String.valueOf((char)0x06));//ACK
					break;
				case 0x06://ACK (acknowledgement)
					// ACK with a frame pending and not yet sent means the device accepted the SOH,
					// so the frame goes out now.
					if(isTX() && !Funcoes.textoVazio(ultimoEnvio) && !enviado){//OK chegou ao equipamento
						semResposta = false;
						enviarFrame();
					}else if (isTX() && enviado){//transmissão concluída
					    setIdle();
						confirmaTransmissao();
						getPortaCOM().write(String.valueOf((char)0x04));
					}
					break;
				case 0x15://NAK (negative acknowledgement)
					// NAK before the frame: re-arm the TX timeout and clear semResposta, so the
					// timeout resends SOH instead of reporting no response.
					if(isTX() && !enviado){//tentar novamente
						setTX(TIME_RETRY);
						semResposta = false;
					}else if(enviado){//reenviar
						enviarFrame();
					}
					break;
				default:
					break;
			}
		}catch(Exception ex){
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "InterfaceListener: evento de caracter de handshake recebido");
			fireMensagemEnviada("Erro ao estabelecer comunicação com o equipamento: " + ex.getMessage(), 1, TIME_RETRY);
		}
	}

	private void enviarFrame() throws IOException {
		// Set before the write so that any ACK from now on counts as acceptance of the frame.
		enviado = true;
		getPortaCOM().write(ultimoEnvio);
	}

	public String getMsgEnd() {
		// Line feed ends each message in both directions; getDataStructure also appends it.
		return String.valueOf((char)0x0A);
	}

	public String getMsgStart() {
		return null;
	}

	/**
	 * Splits the sample ID by the configured digit counts into branch, request and container
	 * codes. For example, with 2, 6 and 2 digits, "0112345601" gives "01", "123456" and "01"; any
	 * extra digits go to the container code because it takes the rest of the string. It then finds
	 * the interface and exam through the ALTERNATIVO code and writes the field6 parts plus the
	 * bacterial count. It returns "" after reporting an invalid ID or a missing interface or exam.
	 */
	public String parse(String message) {
		Statement st = Conexao.getStatement();
		Statement stDados = Conexao.getStatement();
		try {
			Map<String, String> fields = parseFields(message);
			String sampleID = fields.get(SAMPLE_ID).trim();//filial+requisicao+recipiente
			// The ID must be numeric and at least as long as the three digit counts together.
			if(sampleID.length() < (ParametrosGerais.getDigitosTuboFilial()+ParametrosGerais.getDigitosTuboRequisicao()+ParametrosGerais.getDigitosTuboTubo()) || !Funcoes.isNumeric(sampleID)){
				fireExcecaoEncontrada(String.format("id da amostra inválido %s", sampleID));
				return "";
			}
			String fil_codigo = sampleID.substring(0, ParametrosGerais.getDigitosTuboFilial());
			String req_codigo = sampleID.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao()+ParametrosGerais.getDigitosTuboFilial());
			String rec_codigo = sampleID.substring((ParametrosGerais.getDigitosTuboFilial()+ParametrosGerais.getDigitosTuboRequisicao()));
			String int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, ALTERNATIVO);
			if(int_codigo == null){
				fireExcecaoEncontrada(String.format("Não localizado a interface para a amostra %s %s %s alternativo %s", fil_codigo, req_codigo, rec_codigo, ALTERNATIVO));
				return "";
			}
            ExameMaterial exame = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, ALTERNATIVO);
            if(exame == null){
                fireExcecaoEncontrada(String.format("Não localizado o alternativo %s da amostra %s %s %s", ALTERNATIVO, fil_codigo, req_codigo, rec_codigo));
                return "";
            }
            //Montar o resto dos dados
			Map<String, Object> dados = getField6(fields.get(FIELD6));
			dados.put(BACTERIAL_COUNT, fields.get(BACTERIAL_COUNT).trim());
			
			if(exr_codigoapoiado){
                String codigoEvtevex [] = BDUtil.getCodigoEvtevex(fil_codigo, req_codigo, rec_codigo, int_codigo, exame.getNomeExame(), exame.getCodigoMaterial());
                // The parsed codes are replaced only when all three mapped codes are non-empty.
                if(!Funcoes.textoVazio(codigoEvtevex[0]) && !Funcoes.textoVazio(codigoEvtevex[1]) && !Funcoes.textoVazio(codigoEvtevex[2])){
                    fil_codigo = codigoEvtevex[0];
                    req_codigo = codigoEvtevex[1];
                    rec_codigo = codigoEvtevex[2];
                }
			}
			atualizarDadosExame(st, stDados, fil_codigo, req_codigo, rec_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), int_codigo, dados);
		}catch(SQLException e){
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "InterfaceListener: parse");
		}catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.toString() + "\n" + e.getMessage(), e.getStackTrace());
		}finally{
			Conexao.fecharStatement(st, stDados);
		}
		return "Resultados recebidos com sucesso";
	}

	/**
	 * Marks each exam of the last request in the database: a current situation below 2 is written
	 * as 1, anything else as 3. It then commits with arquivaSQL, refreshes the table and clears
	 * the pending frame. A SQLException triggers anulaSQL. If no request data exists, it reports
	 * an error and clears the frame.
	 */
	private void confirmaTransmissao(){
		try{
			if(ultimo_enviado == null || ultimo_enviado.getExames() == null){
				equipamento.mensagemEnviada("Erro ao receber resposta do equipamento", 1, TIME_RETRY);
				ultimoEnvio = "";
				return;
			}
			Statement st = Conexao.getStatement();
			// split with limit 0 drops trailing empty strings from the space-separated exam list.
			String [] exames = ultimo_enviado.getExames().split(" ", 0);
			for(String exame : exames){
				String fil_codigo = ultimo_enviado.getFilial();
				String req_codigo = ultimo_enviado.getCodigo();
				String mco_codigo = ultimo_enviado.getMaterial();
				String rec_codigo = ultimo_enviado.getRecipiente();
				String int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, exame, mco_codigo);
				int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exame, mco_codigo, rec_codigo);
				atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exame, mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
				if(req_codigo.equals(ultimo_enviado.getCodigo())){
					firePacienteEnviado(ultimo_enviado.getCodigo(), ultimo_enviado.getNome(), ultimo_enviado.getSexo(), ultimo_enviado.getIdade(), ultimo_enviado.getData(), ultimo_enviado.getHora(), ultimo_enviado.getExames());
				}
			}
			Conexao.arquivaSQL();
			Conexao.fecharStatement(st);
			fireAtualizarTabela(0);
			ultimoEnvio = "";
			equipamento.mensagemEnviada("Exame enviado com sucesso para " + ultimo_enviado.getNome(), 1, TIME_RETRY);
		}catch(SQLException ex){
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
			try{
				Conexao.anulaSQL();
			}catch(Exception e){}
		}catch(Exception ex){
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
		}
	}
	
	/**
	 * Fields follow the order that getDataStructure writes. A message with fewer than six "@"
	 * parts throws ArrayIndexOutOfBoundsException, which parse catches and logs. Values are stored
	 * untrimmed.
	 */
	private Map<String, String> parseFields(String message){
		Map<String, String> campos = new HashMap<String, String>();
		String [] fields = message.split("@");
		campos.put(SAMPLE_ID, fields[0]);
		campos.put(SUR_NAME, fields[1]);
		campos.put(NAME, fields[2]);
		campos.put(BACTERIAL_COUNT, fields[3]);
		campos.put(RAA_TEST, fields[4]);
		campos.put(FIELD6, fields[5]);
		return campos;
	}
	
	public void addListaRecebimento(String message){
		threadRecebimento.addListaRecebimento(message);
		restartThreadRecebimento();
	}
	
    /**
     * A Thread can be started only once, so when the worker has finished or has marked itself
     * encerrada, its remaining messages move to a new worker, which is then started. An alive
     * worker that is not encerrada is left running. encerrada is set under the same lock as the
     * adds, so a message added after the worker found the list empty is still in the list copied
     * here.
     */
    public void restartThreadRecebimento(){
        if(threadRecebimento == null || threadRecebimento.isInterrupted() || !threadRecebimento.isAlive() || threadRecebimento.isEncerrada()){//Criar uma nova thread
            ArrayList<String> lista;
            if(threadRecebimento != null && (!threadRecebimento.isAlive() || threadRecebimento.isEncerrada())){
            	lista = threadRecebimento.getListaRecebimento();
            	threadRecebimento = new ThreadRecebimento();
            	threadRecebimento.addListaRecebimentos(lista);
            }
            if(threadRecebimento != null){
            	threadRecebimento.start();
            }
        }
    }
	
	/**
	 * Pads the codes to the configured digit counts and joins them into the sample ID. It splits
	 * the patient name at the first space, so "MARIA DA SILVA" gives name "MARIA" and surname "DA
	 * SILVA", and a single word leaves the surname empty. Only the SOH is written here; the frame
	 * waits for the device's ACK. It returns null after logging a SQL or I/O error.
	 */
	public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String exames, String acao) {
		try{
			tx_counter = 0;
			enviado = false;
			fil_codigo = Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial());
			req_codigo = Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao());
			rec_codigo = Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
			String sampleID = String.format("%s%s%s", fil_codigo, req_codigo, rec_codigo);
			String [] listaExames = exames.split(" ");//consultar exames alternativos
			Object[] req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo);
			PanelAbaAbstrata aba = equipamento.getTab(0);
			// Sex is read from the row in the first tab, not from the pac_sexo argument.
			String pacSexo = (String) req[aba.getColIndice("S")];
			
			pac_nome = pac_nome.trim();
			String name = pac_nome;//nome
			String surName = "";//Sobrenome
			if(name.indexOf(" ") > 0){
				name = name.trim().substring(0, name.indexOf(" "));
				surName = pac_nome.substring(pac_nome.indexOf(" ")+1);
			}
			//Sempre enviado vazio
			String bacterialCount = "";
	        String RAA_test = "";
	        if(listaExames != null && listaExames.length > 0){
	            // The first exam with a non-null alternative code wins; the ALTERNATIVO code is
	            // used when textoVazio reports no code.
	            for(String ex : listaExames){
	                RAA_test = BDUtil.getExmCodigoAlternativo(fil_codigo, ex, mco_codigo, int_codigo);
	                if(RAA_test != null){
	                    break;
	                }
	            }
	        }
	        if(Funcoes.textoVazio(RAA_test)){
	            RAA_test = ALTERNATIVO;//exame todo
	        }
			String field6 = "";//Campo6
			// Kept so that confirmaTransmissao can update these exams once the device accepts the
			// frame.
			ultimo_enviado = new InfoExameRequisicao(fil_codigo, req_codigo, mco_codigo, rec_codigo, pac_nome, pac_idade, pacSexo, data, hora, exames);
			ultimoEnvio = getDataStructure(sampleID, surName, name, bacterialCount, RAA_test, field6);
			// Set before the TX timeout is armed so that the first timeout reports no response.
			semResposta = true;
			setTX(TIME_RETRY);
			tx_counter ++;
			getPortaCOM().write(String.valueOf((char)0x01));
			return "Enviando requisição de " + pac_nome;
		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "InterfaceListener: 155");
		} catch (IOException e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "InterfaceListener: 158");
		}
		return null;
	}
	
	/**
	 * Each of the six fields is forced to exactly 19 characters (padded with spaces, then cut) and
	 * joined by "@", with a line feed at the end: 6 × 19 + 5 + 1 = 120 characters.
	 */
	private String getDataStructure(String sampleID, String surName, String name, String bacterialCount, String RAA_test, String field6){
		StringBuilder msg = new StringBuilder();
		msg.append(StringUtil.preencheString(sampleID, 19, ' ', 0).substring(0, 19)).append("@");//sampleID
		msg.append(StringUtil.preencheString(surName, 19, ' ', 0).substring(0, 19)).append("@");//surName
		msg.append(StringUtil.preencheString(name, 19, ' ', 0).substring(0, 19)).append("@");//name
		msg.append(StringUtil.preencheString(bacterialCount, 19, ' ', 0).substring(0, 19)).append("@");//bacterialCount
		msg.append(StringUtil.preencheString(RAA_test, 19, ' ', 0).substring(0, 19)).append("@");//RAA_test
		msg.append(StringUtil.preencheString(field6, 19, ' ', 0).substring(0, 19)).append((char)0x0A);//field6
		return msg.toString();
	}
	
	/**
	 * Fixed positions 1, 1, 3, 4, 4, 1, 1, 3 and 1 cover 19 characters; a shorter string yields an
	 * empty map, and characters past the nineteenth are ignored.
	 */
	private Map<String, Object> getField6(String field6){
		Map<String, Object> fields = new HashMap<String, Object>();
		if(field6.length() >= 19){
			fields.put(FIELD6_EXAM_TYPE, field6.substring(0, 1));//tipo do exame
			fields.put(FIELD6_MATERIAL_BIOLOGICO, field6.substring(1, 2));
			fields.put(FIELD6_ANTIBIOTICO, field6.substring(2, 5));//Antibiotico
			fields.put(FIELD6_TIME, field6.substring(5, 9));//time
			fields.put(FIELD6_CHARGE, field6.substring(9, 13));//Qtd de bacterias
			fields.put(FIELD6_SAMPLE_STATUS, field6.substring(13, 14));//Status da amostra
			fields.put(FIELD6_ANALYSIS_RESULT, field6.substring(14, 15));//Resultado
			fields.put(FIELD6_RESISTANCE, field6.substring(15, 18));//% de resistencia
			fields.put(FIELD6_SPARE, field6.substring(18, 19));//campo reservado
		}
		return fields;
	}
	
	/**
	 * Worker that parses queued messages one by one with a 450 ms pause between them and reports
	 * each result. When the queue is empty it marks itself encerrada, stops, and then refreshes
	 * the table unless an export is running.
	 */
	class ThreadRecebimento extends Thread{
		
		private ArrayList<String> listaRecebimento = new ArrayList<String>();
		private boolean encerrada = false;
		
		/**
		 * Returns the live list itself, which restartThreadRecebimento hands to the next worker.
		 */
		public synchronized ArrayList<String> getListaRecebimento() {
			return listaRecebimento;
		}

		public synchronized void addListaRecebimento(String message){
			listaRecebimento.add(message);
		}
		
		public synchronized void addListaRecebimentos(ArrayList<String> messages){
			listaRecebimento.addAll(messages);
		}
		
		private synchronized boolean isEncerrada() {
			return encerrada;
		}

		/**
		 * Removes from the head of the list, so messages are parsed in arrival order.
		 */
		private synchronized String proximaMensagem() {
			if (listaRecebimento.isEmpty()) {
				encerrada = true;
				return null;
			}
			return listaRecebimento.remove(0);
		}

	    public void run(){
	        try{
	            String message;
	            while((message = proximaMensagem()) != null){
	                String resultado = parse(message);
	                if(resultado != null){
		                fireMensagemEnviada(resultado, 0, 10000);
	                }
	                sleep(450);
	            }
				if(!equipamento.getStatusFecharInterfaceamento().isExportando())
					fireAtualizarTabela(2);
	        }catch(InterruptedException e){
	            e.printStackTrace();
	        }catch(Exception e){
	        	e.printStackTrace();
	        }
	    }
	}
	
}
