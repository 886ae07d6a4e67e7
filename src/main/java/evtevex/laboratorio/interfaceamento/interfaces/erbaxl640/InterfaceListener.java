package evtevex.laboratorio.interfaceamento.interfaces.erbaxl640;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.comunicacao.AbstractPort;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaSocketServer;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.Checksum;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.Funcoes;
import evtevex.util.ListUtil;
import evtevex.util.MemoryList;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.Timer;

public class InterfaceListener extends InterfaceASTMListener{
	
	private ThreadRecebimento threadRecebimento  = new ThreadRecebimento();
	InterfaceConfiguracao configuracao = new InterfaceConfiguracao();
	
	private List<String> tubos = new ArrayList<String>();
	private javax.swing.Timer porta = null;
	
	private boolean heartbit = false;
	
	protected String host_fil_codigo  = null;
	protected String host_req_codigo = null;
	protected String host_rec_codigo = null;
	
	protected boolean hostQuery = false;
	protected boolean hostQueryVazio = false;
	/** Máscara utilizada para a data/hora dos registros ASTM */
    private static final String MASK_DATA= "yyyyMMddHHmmss";
	
	public InterfaceListener(){
		
		
		RecordParser record = new RecordParser();
		record.setInterfaceASTMListener(this);
		super.setASTMRecordParser(record);
		
		ConfiguracaoSerial c = Variaveis.equipamentos.get(0); //TODO ler o array do parametro!!!
		configuracao = new InterfaceConfiguracao();
		configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());
		
		MAX_PATIENT_NAME_CHARS = 36;
		HOST_NAME = "HOST";
		INSTRUMENT_NAME = "Analyzer";
		
		//A cada disparo do timer (inicialmente 100 segundos), é enviado um ENQ para o equipamento.
		//Desta forma, o equipamento pode enviar algum resultado que não foi recebido sem ter que reiniciar a conexão manualmente
		porta = new javax.swing.Timer(100*1000, new ActionListener() {
		
			public void actionPerformed(ActionEvent e) {
				if((getPortaCOM() != null && (!isTX() && !isRX())) || (getPortaCOM() != null && isRX()) ){
					try{
						if(!heartbit){
							setTX(TIME_TX);
							getPortaCOM().write(String.valueOf('\u0005'));
							heartbit = true;
						}
					}catch(Exception ex){
					}
				}
			}
		});
		
		porta.start();
	}
	
	/* Ao expirar o timeout, libera o envio de um novo ENQ pelo timer */
	public void fcTimedOut(EventObject e) {
		super.fcTimedOut(e);
		if(heartbit){
			heartbit =false;
		}
	}
		
	public void handShakeCharReceived(char c) {
		try {
			switch(c) {
			case '\u0004': // EOT
				if(heartbit){
					heartbit = false;
				}
				tratarEndOfTX();
				break;
			case '\u0005': // ENQ
				if(isTX() || tx_list.size() > 0 && rx_counter < MAX_TENTATIVAS_RX) {
					/*Revisar, pois se recebo um ENQ não deixo atender*/
					getPortaCOM().write(String.valueOf('\u0015'));
					rx_counter++;
				} else {
					rx_counter = 0;
					tratarEnquiry();
				}
				break;
			case '\u0006': // ACK
				if(heartbit){
					getPortaCOM().write(String.valueOf('\u0004'));
					setIdle();
					heartbit = false;
					porta.stop();
					porta.setDelay(9*60*1000);//9 min
					porta.start();
				}
				
				tratarAcknowledge();
				break;
			case '\u0015': // NAK
				tratarNegativeAck();
				break;
			default:
				caracterNaoEsperado();
				break;
			}
			
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: evento de caracter de handshake recebido");
			fireMensagemEnviada( "Erro ao estabelecer comunicação com o equipamento: " + ex.getMessage(), 1, 5000);
			if(tx_list.size() > 0) limpaDadosRequisicao();
			
			setIdle();
		}
	}
	
	
	
	
	public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String exames, String acao) {
	    return enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackposition, prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, exames, acao, null);
	}
	
	public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String pac_exames, String acao, HashMap<String, String> mapaParametros) {
		try {
			if(tx_list == null)
				tx_list= new MemoryList<String>();
			if(rx_list == null)
				rx_list= new MemoryList<String>();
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
			this.exames = pac_exames.split(" ", 0);
			this.ultima_acao = acao;
					
			
			Statement st = Conexao.getStatement();
			ExameMaterial[] exa_lista = null;
			ExameMaterial[] alternativos = null;
			String short_name = StringUtil.removerAcentos(pac_nome);
			
			String nome = null;
			String nomeDoMeio = "";
			short_name = removeEspacoDuplo(short_name.trim());
			String ultimoNome = short_name;
			StringBuilder codigo;
			
			if (short_name.indexOf(" ") > 0) {
				String[] names = short_name.split(" ");
				nome = names[0];
				if (names.length <= 2)
					ultimoNome = names[1];
				else {
					ultimoNome = names[names.length-1];
					if(names.length>3) {
						nomeDoMeio = String.format("%s%s",names[1].substring(0, 1), names[2].substring(0, 1));
					}
					else {
						try {
							nomeDoMeio = names[1].substring(0, 2);
  						} catch (Exception e) {
  							nomeDoMeio = "";
  						}
					}
				}
			}
			
			fil_codigo = Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial());
			req_codigo = Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao());
			codigo = new StringBuilder(fil_codigo).append(req_codigo);
			rec_codigo = Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
			codigo.append(rec_codigo);
			
			if(mapaParametros != null && mapaParametros.containsKey("codigoApoiado") && !mapaParametros.get("codigoApoiado").equals(codigo.toString())) {
				codigo.setLength(0);
				codigo.append(mapaParametros.get("codigoApoiado"));
			}
			
			exa_lista = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);
			
			String tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_lista[0].getString(), exa_lista[0].getCodigo().toString(), int_codigo);
			exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);
			
			if(exa_lista != null)
				alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);
			Conexao.fecharStatement(st);
			
			if (exa_lista == null || alternativos == null || exa_lista.length != alternativos.length) {
				String erro = "Erro ao obter alternativos para enviar ao equipamento";
				fireExcecaoEncontrada(erro);
				return erro;
			}
			
			StringBuilder frame = new StringBuilder();
			frame.append(getHeaderRecord(configuracao.getDelimitador(), PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION, null, INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION, "E 1394-97"));
			String patient_id = req_codigo;
			String laboratory_pid = null;
			
			Date dataNasc = BDUtil.getDataNacimentoPaciente(fil_codigo, req_codigo);
			frame.append(getPatientRecord(1, patient_id.toString(), short_name, pac_sexo, dataNasc));
			frame.append(getOrderRecord(1, codigo.toString(), alternativos, acao, tipo_amostra));
			frame.append(ASTMStandard.getDefaultTerminationRecord("N"));
			tx_list.add(frame.toString());
			
			tx_list = makeFrames(tx_list);
			tx_list.resetUltimoLido();
			setTX(TIME_TX);
			tx_counter = 0;
			
			getPortaCOM().write(String.valueOf('\u0005'));
			return "Enviando requisição de " + pac_nome;
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Response 920: envio de requisição");
			try {
				Conexao.anulaSQL();
			} catch (SQLException ex) {
				ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "Response 920: exceção em envio de requisição");}
			return "Erro ao enviar exames: " + e.toString();
			
		}
	}

	private String removeEspacoDuplo(String short_name) {
		StringBuilder newNome = new StringBuilder();
		for (int i=0;i<short_name.length();i++){
		if(!(short_name.charAt(i)==' ' && (i<short_name.length() && short_name.charAt(i+1)==' '))){
				newNome.append(short_name.charAt(i));	
		}
		}
		return newNome.toString();
	}

	private String getHeaderRecord(String delimiters, String password, String sender_id_name, String sender_id_system, String control,
			String receiver_id_name, String receiver_id_system, String version_number) {
		
		StringBuilder record = new StringBuilder("H|");
		record.append(((!Funcoes.textoVazio(delimiters))?delimiters: "`") + "^&");
		record.append("||");
		record.append((password == null)? "": password);
		record.append("|");
		record.append((sender_id_name == null)? "": sender_id_name);
		record.append((sender_id_system == null)? "": "^" + sender_id_system);
		record.append("||||");
		record.append((control == null)? "": control);
		record.append("|");
		record.append((receiver_id_name == null)? "": receiver_id_name);
		record.append((receiver_id_system == null)? "": "^" + receiver_id_system);
		record.append("||P|");
		record.append(version_number);
		record.append("|");
		record.append(getCurrentMoment());
		record.append("|");
		record.append('\r');
		return record.toString();
	}
	
	/**
	 * Retorna o momento atual formatado conforme a máscara MASK_DATA
	 *
	 * @return Data formatada
	 */
	public static String getCurrentMoment() {
		SimpleDateFormat sdf = new SimpleDateFormat(MASK_DATA);
		return sdf.format(new Date(System.currentTimeMillis()));
	}

	private String getOrderRecord(int order_sequence, String sample_id, ExameMaterial[] alternativos, String acao, String tipo_amostra) {
		StringBuilder record = new StringBuilder("O|");
		record.append(order_sequence).append("|");
		record.append((sample_id == null)? "": sample_id).append("|");
		record.append("|"); // instrument specimen
		if (alternativos != null && alternativos[0] != null){
			record.append("^^^");
			record.append(alternativos[0].getNomeExame());
			for (int i = 1; i < alternativos.length; i++)
				if (alternativos[i] != null) {
					record.append(((!Funcoes.textoVazio(configuracao.getDelimitador()))?configuracao.getDelimitador(): "`") + "^^^");
					record.append(alternativos[i].getNomeExame());
				}
		}
		record.append("|R|");
		record.append(StringUtil.repeteCaractere('|', 5));
		record.append((acao == null)? "": acao);
		record.append(StringUtil.repeteCaractere('|', 4));
		// Sample Type:
		record.append("|");
		record.append((tipo_amostra == null)? "": tipo_amostra);
		
		record.append(StringUtil.repeteCaractere('|', 15));
		
		record.append('\r');
		return record.toString();
	}

	
	private String getPatientRecord(int patient_sequence, String patient_id, String pac_nome, String pac_sexo, Date dataNasc) {
		StringBuilder record = new StringBuilder("P|");
		record.append(patient_sequence);
		record.append("|");
		record.append((patient_id == null)? "": patient_id);
		record.append("|||");
		
		record.append(pac_nome.replaceAll(" ", "^"));
		
		record.append("||");
		record.append((dataNasc == null)? "": Funcoes.formataData("yyyyMMdd", dataNasc));
		record.append("||");
		record.append((pac_sexo == null)? "": pac_sexo);
		
		record.append("||||||||||"); 
		record.append('\r');
		return record.toString();
	}
	
	private String getTerminationRecord() {
		StringBuilder record = new StringBuilder("L|1|N");
		record.append('\r');
		return record.toString();
	}
	
	protected void encerrarTransmissao() throws Exception{
		if(tx_list.getUltimoLido() == tx_list.size() -1){//testa se a msg foi enviada por completo
			atualizaSituacaoExames();
		}
		
		interromperTimer();
		getPortaCOM().write(String.valueOf('\u0004'));
		getPortaCOM().clearInputString();
		if(ultima_acao.equals("N"))
			firePacienteEnviado(req_codigo, pac_nome, pac_sexo, req_idade, req_data, req_hora, pac_exames);
		
		limpaDadosRequisicao();
		
		//Atualiza a tabela apenas quando não há mais amostras pendentes de envio.
		if(tubos.size() == 0){
			fireAtualizarTabela();
		}
		setIdle();
	}

	
	private void atualizaSituacaoExames() throws SQLException {
		
		Statement st = Conexao.getStatement();
		
		if (exames != null) {
			for (int i = 0; i < exames.length; i++) {
				if(!Funcoes.textoVazio(rec_tuboPai) && curva && !examesFilho.isEmpty()){
				
					for (String exame : examesFilho) {
						int situacao = BDUtil.getDesmSituacao(fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_tuboPai, exame, mco_codigo);
						BDUtil.setExmSituacaoFilho(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, exame, mco_codigo, rec_tuboPai, ((situacao < 2)? 1: 3));
					}
					
					int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
					if(BDUtil.isGrupoInteiroPendente(fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_tuboPai)){
						atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_tuboPai, exames[i], mco_codigo, int_codigo, null, (situacao < 2)? 1: 3);
					}
					
				} else if(!examesFilho.isEmpty()){
					int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
					atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo, int_codigo, null, (situacao < 2)? 1: 3);
					BDUtil.setExmSituacaoTodosFilhos(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo, (situacao < 2)? 1: 3);
				} else {
					int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
					atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo, int_codigo, null, (situacao < 2)? 1: 3);
				}
				
			}
		
			Conexao.arquivaSQL();
			
			String acao = (ultima_acao.equals("C"))? "excluido(s)": "enviado(s)";
			fireMensagemEnviada( "Exame(s) " + acao + " com sucesso para " + pac_nome, 0, 10000);
		} else {
			fireMensagemEnviada( "Nenhum exame localizado para encerrar para " + pac_nome, 0, 10000);
		}
		Conexao.fecharStatement(st);
		
	}

	public MemoryList<String> makeFrames(MemoryList<String> raw_list) throws Exception {
		try {
			MemoryList<String> new_list = new MemoryList<String>();
			frame_num = 0;
			
			if (raw_list == null) {
				return null;
			} else {
				while (!raw_list.isEmpty() && raw_list.size() > 0) {
					String[] slices = StringUtil.dividir(raw_list.remove(0), 1024);
					
					for (int j = 0; j < slices.length; j++) {
						StringBuilder temp = new StringBuilder(nextFrameNum() + "");
						temp.append(slices[j]);
						// ETB entre partes intermediárias, ETX na última
						temp.append(((j < slices.length - 1)? String.valueOf('\u0017'): String.valueOf('\u0003')));
						temp.append(Checksum.getChecksumMod256(temp.toString()));
						
						temp = new StringBuilder(getMsgStart()).append(temp);
						temp.append(getMsgEnd());
						
						new_list.add(temp.toString());
					}//for            
				}
			}
			return new_list;
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "Erro ao recuperar lista de frames (size:" + raw_list.size() + ")");
		}
		return null;
	}
	
	
	public void responderRequest(String starting_range, String ending_range, String test_id) {
		try {
			//FIXME Tratar ending Range
			starting_range = starting_range.substring(1);
			starting_range = starting_range.replace("\\", "|");
			String[] tubos = starting_range.split("[|]");
			
			if(tubos != null && tubos.length > 0){
				for(String tubo: tubos){
					if(tubo.length() == ParametrosGerais.getDigitosTuboFilial()+ParametrosGerais.getDigitosTuboRequisicao()+ParametrosGerais.getDigitosTuboTubo()){
						this.tubos.add(tubo);
					}else{
						fireExcecaoEncontrada(String.format("Código da amostra solicitada fora do padrão: %s", tubo));	
					}
				}
				hostQuery = true;
				hostQueryVazio = false;
			}else{
				fireExcecaoEncontrada(String.format("Nenhuma amostra solicitada pelo equipamento: %s", starting_range));
			}
			
			
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Response 920: Host Query Response");
		}
	}
	
	protected void tratarAcknowledge() throws Exception {
		if(isTX()) {
			if (!tx_list.isEmpty() && tx_list.getUltimoLido() == tx_list.size() - 1) {
				encerrarTransmissao();
				if(tubos.size() > 0){
					enviaProximaAmostra();
					responseHostQuery();
				}
			}else{
				enviarProximoFrame();
			}
		}else if(isRX()) {
			caracterNaoEsperado();
		}else{
			caracterNaoEsperado();
		}
	}
	
	@Override
	protected void tratarEndOfTX() throws Exception {
		super.tratarEndOfTX();
		
		if(hostQuery && tubos.size() > 0){
			enviaProximaAmostra();
			responseHostQuery();
		}
	}
	
	
	
	private void enviaProximaAmostra(){
		String amostra = tubos.remove(0);
		host_fil_codigo = amostra.substring(0, ParametrosGerais.getDigitosTuboFilial());
		amostra = amostra.substring(ParametrosGerais.getDigitosTuboFilial());
		host_req_codigo = amostra.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
		host_rec_codigo = amostra.substring(ParametrosGerais.getDigitosTuboRequisicao());
		hostQuery = true;
		hostQueryVazio = false;
	}
	
	/* TODO atualizar formato da mensagem*/
	public String parse(String message) {
		try {
			String checksum = null;
			String termination = null;
			
			int stx_index = message.indexOf(getMsgStart());

			// Conserta mensagens que começam com lixo
			if (stx_index < 0 || message.length() <= 5) {
				return "Erro no bloco enviado pelo equipamento";
			} else if (stx_index > 0) {
				message = message.substring(stx_index);
			}else if(stx_index < 0){
				return "Erro no bloco enviado pelo equipamento";
			}
				
			message = message.substring(1, message.length()-2); // remove STX e o fim de mensagem
			
			checksum = message.substring(message.length() - 2);
			termination = message.substring(message.length() - 3, message.length() - 2);
			message = message.substring(0, message.length() - 2); // remove CHECKSUM
						
			if (checkCRC(message, checksum)) {
				if (middleFrame && !rx_list.isEmpty() && rx_list.getUltimoInserido() < rx_list.size() ) {
					String anterior = rx_list.get(rx_list.getUltimoInserido());
					message = anterior.substring(0, anterior.length() - 1) + message.substring(1);
					rx_list.remove(rx_list.getUltimoInserido());
				}
				middleFrame = false;
				
				for (String msg: message.split(String.valueOf('\r'))){
					if (msg.length() > 1 && msg.contains("|")) {
						rx_list.add(msg);
					}
				}
				
				if (termination.equalsIgnoreCase(getMiddleFrameEnd())) {
					middleFrame = true;
					return(""); // Aguarda o final do próximo frame...
				}
				else { // Processa a mensagem
					
					rx_list = (MemoryList<String>) ListUtil.removeItemIgual(rx_list);
					List<String> msgResultado = new ArrayList<String>();
					while(!rx_list.isEmpty()){
						String s= rx_list.remove(0);
						String record = s.substring(0, s.length() - 1);
						String record_type = ASTMStandard.getRecordTypeIdentifier(record);
						if (record_type != null){
							if(record_type.equals(ASTMStandard.RECORD_TYPE_TERMINATION)){
								msgResultado.add(s);
								List<String> resultado = new ArrayList<String>(msgResultado);
								parseRes(resultado);
								
								msgResultado.clear();
							}else{
								msgResultado.add(s);
							}
						}
					}
					Conexao.arquivaSQL();
					RefreshTimer.waitAndRefresh(this, TIME_TO_REFRESH);
					return("");
				}
			}else{
                rx_list.clear();
				return ("Erro ao receber bloco de dados: CRC incompatível!");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			ErrorLogger.mostraMensagem(null, ex.toString(), ex.getStackTrace(), "AbstractASTMInterfaceamento: parse");
			rx_list.clear();
			interromperTimer();
			setIdle();
			
			try {
				Conexao.anulaSQL();
				return ("Erro ao analisar dados recebidos do equipamento.");
			} catch (SQLException e) {
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AbstractASTMInterfaceamento: exceção SQL em parse");
				return ("Erro ao analisar dados recebidos do equipamento. Podem haver dados inconsistentes no BD.");
			}
		}
	}
	
	private synchronized void parseRes(List<String> resultado) throws Exception {
		RecordParser recordParser = new RecordParser();
		recordParser.setInterfaceASTMListener(this);
		Map<String, Object> exameAtual = new HashMap<String, Object>();
		boolean isOrdem = false;
		for (String s: resultado){
			exameAtual = recordParser.recordFound(s, exameAtual);
		}
		Conexao.arquivaSQL();
		RefreshTimer.waitAndRefresh(this, TIME_TO_REFRESH);
	}
	
	public void setPortaCOM(AbstractPort portaCOM){
		if(portaCOM instanceof PortaSocketServer){
			((PortaSocketServer) portaCOM).setEscreverEmBytes(true);
		}
		
		super.setPortaCOM(portaCOM);
	}
	
	public void responseHostQuery(){
		try {
			String fil_codigo = host_fil_codigo;
			String req_codigo = host_req_codigo;
			String rec_codigo = host_rec_codigo;
			String pac_nome = null;
			String pac_sexo = null;
			String pac_idade = null;
			String data = null;
			String hora = null;
			String rack = null;
			String prioridade = null;
			String int_codigo = null;
			String mco_codigo = null;
			StringBuilder pac_exames = new StringBuilder("");
			String acao = "A";
			
			DescritorCodigoEtiqueta dce = DescritorCodigoEtiqueta.getDescritor(host_fil_codigo+host_req_codigo+host_rec_codigo);
			if(dce != null){
				fil_codigo = Funcoes.preencheZero(dce.getFilial(), ParametrosGerais.getDigitosTuboFilial());
				req_codigo = Funcoes.preencheZero(dce.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
				rec_codigo = Funcoes.preencheZero(dce.getTubo(), ParametrosGerais.getDigitosTuboTubo());
			}
			

			Object[] req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_NAOENVIADOS);
			PanelAbaAbstrata aba = equipamento.getTab(0);
			
			if(req != null){
				pac_exames.append((String)req[aba.getColIndice("Exame")]);
				List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_NAOENVIADOS);
				getExamesRequisicao(pac_exames, aba, reqs);
			}

			if(req == null){
				req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
				aba = equipamento.getTab(1);
				
				if(req != null){
					List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
					getExamesRequisicao(pac_exames, aba, reqs);
					
				}
				
			}
			
			String situacao = null;
			if(req == null){
				req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);
				aba = equipamento.getTab(2);
				if(req != null){
					
					String tuboPai = Funcoes.preencheZero((String)req[aba.getColIndice("Tubo")], ParametrosGerais.getDigitosTuboTubo());
					List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, (Integer.parseInt(tuboPai) != 0 && !tuboPai.equals(rec_codigo))?tuboPai: rec_codigo, ABA_PRONTOS);
					for (Object[] r: reqs){
						if (!(Integer.parseInt((String) r[aba.getColIndice("Sit")]) > 2 && Integer.parseInt((String) r[aba.getColIndice("Sit")]) < 7))
							continue;
						
						situacao = (String) r[aba.getColIndice("Sit")];
						
						String exame = (String) r[aba.getColIndice("Exame")];
						mco_codigo = (String) req[aba.getColIndice("Cód. Mat.")];
						int_codigo = (String) req[aba.getColIndice("Interface")];
								
						if(BDUtil.isGrupoInteiroRepetido(fil_codigo, int_codigo, req_codigo, exame, mco_codigo, (tuboPai.equals(rec_codigo))?rec_codigo: tuboPai)) {
							pac_exames.append(exame).append(" ");
							acao = "A";
						}
						else{
							BDExame[] filhos = BDUtil.getDesmExamesFilhos(fil_codigo, int_codigo, req_codigo, exame, mco_codigo, (tuboPai.equals(rec_codigo))?rec_codigo: tuboPai);
							if(filhos != null){
								for (BDExame bdExame : filhos) {
									if (Funcoes.preencheZero(bdExame.getRecipienteFilho(), ParametrosGerais.getDigitosTuboTubo()).equals(rec_codigo) && bdExame.getSituacao() > 2 && bdExame.getSituacao() < 7) {
										pac_exames.append(bdExame.getExame()).append(" ");
										acao = "A";
									}
								}
							}
						}
					}
				}
			
			}
			if(req != null){
				pac_nome = (String)((aba.getColIndice("Paciente") >= 0)? req[aba.getColIndice("Paciente")]: null);
				pac_sexo = (String)((aba.getColIndice("S") >= 0)? req[aba.getColIndice("S")]: null);
				data = (String)((aba.getColIndice("Data") >= 0)? req[aba.getColIndice("Data")]: null);
				hora = (String)((aba.getColIndice("Hora") >= 0)? req[aba.getColIndice("Hora")]: null);
				int_codigo = (String)((aba.getColIndice("Interface") >= 0)? req[aba.getColIndice("Interface")]: null);
				mco_codigo = (String)((aba.getColIndice("Cód. Mat.") >= 0)? req[aba.getColIndice("Cód. Mat.")]: null);
				String rec_codigoPai = (String)((aba.getColIndice("Tubo") >= 0)? req[aba.getColIndice("Tubo")]: null);
			
				hostQueryVazio = false;
				
				/*
				 * Quando o código de barras informado pelo equipamento difere do código
				 * da requisição, ele é enviado de volta como codigoApoiado.
				 */
				if((fil_codigo+req_codigo+rec_codigo).equals(host_fil_codigo+host_req_codigo+host_rec_codigo)) {
					enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rack, prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames.toString().trim(), acao);
				} else {
					HashMap<String, String> param = new HashMap<String, String>();
						
					param.put("codigoApoiado", host_fil_codigo+host_req_codigo+host_rec_codigo);
					enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rack, prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames.toString().trim(), acao, param);
				}
					
			}else{
				hostQueryVazio = true;
				fireExcecaoEncontrada(String.format("Não localizada nenhuma requisição para a amostra %s %s %s", fil_codigo, req_codigo, rec_codigo));
				if(tubos.size() > 0){
					enviaProximaAmostra();
					responseHostQuery();
				}
			}
			
			hostQuery = false;
			host_fil_codigo = null;
			host_req_codigo = null;
			host_rec_codigo = null;
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Response 920: Host Query Response");
		}
	}

	/**
	 * Acrescenta a pac_exames os exames das requisições que ainda não constam nele.
	 */
	private void getExamesRequisicao(StringBuilder pac_exames, PanelAbaAbstrata aba, List<Object[]> reqs) {
		for (Object[] r: reqs){
			String exame = (String) r[aba.getColIndice("Exame")];
			
			if(!(Funcoes.textoVazio(pac_exames.toString())) && !(" " + pac_exames.toString() + " ").contains(" " + exame + " ") ){
				pac_exames.append(" ");
			}
			
			if(!(" " + pac_exames.toString() + " ").contains(" " + exame + " ") ){
				pac_exames.append(exame);
			}
			
		}
	}

	public void addListaRecebimento(String message) {
		threadRecebimento.addListaRecebimento(message);
		
	}

	public void restartThreadRecebimento(){
		if(threadRecebimento != null && !threadRecebimento.isInterrupted() && threadRecebimento.isAlive()){
			return;
		}else{
			if(threadRecebimento != null && !threadRecebimento.isAlive()){
				ArrayList<String> lista = threadRecebimento.getListaRecebimento();
				threadRecebimento = new ThreadRecebimento();
				threadRecebimento.addListaRecebimentos(lista);
			}

			if(threadRecebimento != null){
				threadRecebimento.start();
			}
		}
	}
	
	class ThreadRecebimento extends Thread{
		
		private ArrayList<String> listaRecebimento = new ArrayList<String>();
		
				
		public ArrayList<String> getListaRecebimento() {
			return listaRecebimento;
		}

		public void addListaRecebimento(String message) {
			this.listaRecebimento.add(message);
		}
		
		public void addListaRecebimentos(ArrayList<String> messages){
			listaRecebimento.addAll(messages);
		}
		
		public void run(){
			try {
				while(listaRecebimento.size() > 0){
					
					String message = listaRecebimento.remove(0);
						String resultado = parse(message);
						
						if(resultado != null)
							getPortaCOM().write(((resultado.startsWith("Erro"))?String.valueOf('\u0015'): String.valueOf('\u0006')));
						if(isRX()){
							aguardarProximoFrame();
						}
						if(resultado != null)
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

	public void teste(){
		StringBuilder tmp = new StringBuilder("[ENQ]");
		int op = JOptionPane.showOptionDialog(null, "Opção", "Tipo teste", 
                JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, 
                null, new String[]{"Query", "ACK", "Resultado"}, null);
		
		if(op == 0){
			String req = "010000056804";
			tmp.append("[STX]1H|\\^&||||||||||P|E[SP]1394-97|20130510125514[CR]");
			tmp.append("Q|1|^").append(req).append("|||S|||||||O[CR]");
			tmp.append("L|1|N[CR][ETX]2D[LINE]");
			parse(equipamento.arruma(tmp.toString()));
			
			handShakeCharReceived('\u0004');
			
		}else if(op == 1){
			handShakeCharReceived('\u0006');
		}else if(op == 2){
			tmp.append("[STX]1H|\\^&||||||||||P|E[SP]1394-97|20210707100247[CR]");
			tmp.append("P|1|00405813|||FULANO[SP]TESTE|||U||||||||0|0[CR]");
			tmp.append("O|1|010005095804||^^^Na\\^^^K\\^^^CL|||||||||||SERUM[CR]");
			tmp.append("R|1|^^^CL|117.00|mmol/l|^DEFAULT|N|N|F||||20210707100244[CR]");
			tmp.append("C|1|I|Instrument[SP]Flag[SP]N[CR]");
			tmp.append("R|2|^^^K|3.79|mmol/l|^DEFAULT|N|N|F||||20210707100244[CR]");
			tmp.append("C|1|I|Instrument[SP]Flag[SP]N[CR]");
			tmp.append("R|3|^^^Na|138.50|mmol/l|^DEFAULT|N|N|F||||20210707100244[CR]");
			tmp.append("C|1|I|Instrument[SP]Flag[SP]N[CR]");
			tmp.append("L|1|N[CR]");
			tmp.append("[ETX]95[LINE]");
			parse(equipamento.arruma(tmp.toString()));
		}
	}
	@Override
	public String getErroTraduzido(String erro) {
		return null;
	}
}
