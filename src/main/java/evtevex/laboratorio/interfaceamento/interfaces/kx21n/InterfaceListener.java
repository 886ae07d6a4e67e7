package evtevex.laboratorio.interfaceamento.interfaces.kx21n;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

public class InterfaceListener extends AbstractInterfaceamentoListener {

	private String NOME_EXAME = "HEMOG";	
	protected int MAX_PATIENT_NAME_CHARS = 16;
	public static final int EQUIP_TIMEOUT = 5000;
	public static final int MAX_TENTATIVAS = 2;
	
	// Tipo de requisição enviada ao equipamento
	public static final int TIPO_REQ_NOVO = 0;
	public static final int TIPO_REQ_REPETICAO = 1;	
	String int_codigo, fil_codigo, req_codigo, mco_codigo, rec_codigo, pac_nome, pac_exames, pac_sexo, req_idade, req_data, req_hora, acao, frame;	
	int tx_counter = 0;
	
	/**
	 * Método para enviar requisição
	 * 
	 * @param pac_nome Nome do Paciente
	 * @param pac_sexo Sexo
	 * @param pac_idade
	 * @param data
	 * @param hora
	 * @param rackposition
	 * @param prioridade
	 * @param fil_codigo
	 * @param int_codigo
	 * @param req_codigo
	 * @param mco_codigo
	 * @param rec_codigo
	 * @param exames
	 * @param acao
	 * @return
	 */
	@Override
	public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, final String fil_codigo,
			final String int_codigo, final String req_codigo, final String mco_codigo, String rec_codigo, String exames, String acao){
		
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
		this.pac_exames = exames;
		this.acao = acao;
		
		try {			
			this.encerrarTransmissao();
		
			pac_nome = StringUtil.removerAcentos(pac_nome.length() > this.MAX_PATIENT_NAME_CHARS ?
			pac_nome.substring(0, this.MAX_PATIENT_NAME_CHARS) : 
			StringUtil.preencheString(pac_nome, this.MAX_PATIENT_NAME_CHARS, ' ', 0));
			
			return "Enviando requisição de "+pac_nome;

		}
		catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
			try{
				Conexao.anulaSQL();
			}
			catch(SQLException ex){
				ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
			}
			return "Erro ao enviar exames: " + e.toString();
		}
	}
	
	public String getErroTraduzido(String erro){
		return erro;
	}
	
	@Override
	public String getMsgEnd() {
		return String.valueOf('\u0003');
	}
	
	@Override
	public String getMsgStart() {
		return String.valueOf('\u0002');
	}

	void limpaDadosRequisicao() {
		frame = null;
		req_codigo = null;
		mco_codigo = null;
		rec_codigo = null;
		pac_nome = null;
		pac_sexo = null;
		req_idade = null;
		req_data = null;
		req_hora = null;
	}
	
	/**
	 * Método de parse do texto recebido da string recebida
	 * 
	 */
	@Override
	public synchronized String parse(String message) {
		String retorno = null;
		String checksum = null;
		
		if(message.startsWith( this.getMsgStart() )) { // Se a mensagem contém o caracter de inicio
			message = message.replaceFirst( this.getMsgStart(), "");
		}
		
		if(message.endsWith( this.getMsgEnd() )) { // Se a mensagem contém o caracter de fim, Remove o caracter ETX
			message = message.replaceFirst( this.getMsgEnd(), "");
		}
		
		if( message.length() != 119 ) { // Se tamanho da mensagem for diferente de 119
			return "";
		
		}
		
		
		
		try{			
			retorno = this.parseResultado(message);
			
			if( retorno == null ){
				return "";
			}
			else if (retorno.startsWith("Erro")) {
				return retorno;
			}
			
			Conexao.arquivaSQL();
			RefreshTimer.waitAndRefresh(this, 2000);
			return retorno;
		}
		catch( SQLException ex ){						
			ErrorLogger.mostraMensagem(null, "Erro ao inserir resultados recebidos ao banco de dados.\n" + ex.getMessage(), ex.getStackTrace());
			try{
				Conexao.anulaSQL();
				return "Erro ao inserir resultados recebidos ao banco de dados";
			}
			catch(SQLException e){
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
			}
			return "Erro ao inserir resultados recebidos ao banco de dados";
		}		
	}
	
	/**
	 * Processa a mensagem recebida e grava os resultados do hemograma
	 * @param message
	 * @return
	 * @throws SQLException 
	 */
	private String parseResultado(String message) throws SQLException {
		
		 
		 Statement st = Conexao.getStatement();
		 Statement st2 = Conexao.getStatement();
		
		 try{
			 String id = message.substring(10, 22);
		 	 message = message.substring(29);			
			
		 	 try{
		 		 id = Long.toString( Long.parseLong(id) );
		 		 id = Funcoes.preencheZero(id, ParametrosGerais.getDigitosTuboFilial() +
		 				 ParametrosGerais.getDigitosTuboRequisicao() +										 
										 			ParametrosGerais.getDigitosTuboTubo() );
		 	 }
		 	 catch(Exception ex ){
		 		 fireExcecaoEncontrada("Resultados recebidos para requisição inválida ou não interfaceada: " + id);
		 		 return null;
		 	 }
		 	 
		 	 String fil_codigo = id.substring(0, ParametrosGerais.getDigitosTuboFilial());
		 	 String req_codigo = id.substring(ParametrosGerais.getDigitosTuboFilial());
		 	 String rec_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
		 	 req_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
		 	 String int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, this.NOME_EXAME);
		 	 
		 	 
		 	 if( int_codigo == null ){
		 		 fireExcecaoEncontrada("Não foi possível encontrar a interface! Verifique configuração do exame!");
		 		 return null;
		 	 }
		 	 
		 	Map<String, Object> hemograma = new HashMap<String, Object>();
		 	String result = message.substring(0, 5);
		 	result = result.substring(0,3) + "," + result.substring(3,4);
		 	result = removerZero(result);
		 	hemograma.put("leucocitos", result);
		 	message = message.substring(5);
		 	
		 	result = message.substring(0, 5);
		 	result = result.substring(0,2) + "," + result.substring(2,4);
		 	result = removerZero(result);
		 	hemograma.put("hemacias", result);
		 	message = message.substring(5);
		 	
		 	result = message.substring(0, 5);
		 	result = result.substring(0,3) + "," + result.substring(3,4);
		 	result = removerZero(result);
		 	hemograma.put("hgb", result);
		 	message = message.substring(5);
		 	
		 	result = message.substring(0, 5);
		 	result = result.substring(0,3) + "," + result.substring(3,4);
		 	result = removerZero(result);
		 	hemograma.put("hct", result);
		 	message = message.substring(5);
		 	
		 	result = message.substring(0, 5);
		 	result = result.substring(0,3) + "," + result.substring(3,4);
		 	result = removerZero(result);
		 	hemograma.put("vcm", result);
		 	message = message.substring(5);
		 	
		 	result = message.substring(0, 5);
		 	result = result.substring(0,3) + "," + result.substring(3,4);
		 	result = removerZero(result);
		 	hemograma.put("hcm", result);
		 	message = message.substring(5);
		 	
		 	result = message.substring(0, 5);
		 	result = result.substring(0,3) + "," + result.substring(3,4);
		 	result = removerZero(result);
		 	hemograma.put("chcm", result);
		 	message = message.substring(5);
		 	
		 	result = message.substring(0, 5);
		 	result = result.substring(0,4);
		 	result = removerZero(result);
		 	hemograma.put("plaquetas", result);
		 	message = message.substring(5);
		 	
		 	result = message.substring(0, 5);
		 	result = result.substring(0,3) + "," + result.substring(3,4);
		 	result = removerZero(result);
		 	hemograma.put("linfocitos_tipicos_percentual", result);
		 	message = message.substring(5);
		 	
		 	result = message.substring(0, 5);
		 	result = result.substring(0,3) + "," + result.substring(3,4);
		 	result = removerZero(result);
		 	hemograma.put("metamielocitos_percentual", result);
		 	message = message.substring(5);
		 	
		 	result = message.substring(0, 5);
		 	result = result.substring(0,3) + "," + result.substring(3,4);
		 	result = removerZero(result);
		 	hemograma.put("neutrofilo_percentual", result);
		 	message = message.substring(5);
		 	
		 	result = message.substring(0, 5);
		 	result = result.substring(0,3) + "," + result.substring(3,4);
		 	result = removerZero(result);
		 	hemograma.put("linfocitos_atipicos_contagem", result);
		 	message = message.substring(5);
		 	
		 	result = message.substring(0, 5);
		 	result = result.substring(0,2) + "," + result.substring(2,4);
		 	result = removerZero(result);
		 	hemograma.put("metamielocitos_contagem", result);
		 	message = message.substring(5);
		 	
		 	result = message.substring(0, 5);
		 	result = result.substring(0,3) + "," + result.substring(3,4);
		 	result = removerZero(result);
		 	hemograma.put("neutrofilo_contagem", result);
		 	message = message.substring(5);
		 	
		 	result = message.substring(0, 5);
		 	result = result.substring(0,3) + "," + result.substring(3,4);
		 	result = removerZero(result);
		 	hemograma.put("rdw_sd", result);
		 	message = message.substring(5);
		 	
		 	result = message.substring(0, 5);
		 	result = result.substring(0,3) + "," + result.substring(3,4);
		 	result = removerZero(result);
		 	hemograma.put("rdw_cv", result);
		 	message = message.substring(5);
		 	
		 	result = message.substring(0, 5);
		 	result = result.substring(0,3) + "," + result.substring(3,4);
		 	result = removerZero(result);
		 	hemograma.put("vpm", result);
		 	
		 	hemograma.put("blastos_percentual", "0");
		 	hemograma.put("blastos_contagem", "0");
		 	
		 	hemograma.put("promielocitos_percentual", "0");
		 	hemograma.put("promielocitos_contagem", "0");
		 	
		 	hemograma.put("mielocitos_percentual", "0");
		 	hemograma.put("mielocitos_contagem", "0");		 	
		 	
		 	hemograma.put("linfocitos_tipicos_contagem", "0");
		 	hemograma.put("linfocitos_atipicos_percentual", "0");
		 	hemograma.put("segmentados_contagem", "0");
		 	hemograma.put("bastonados_percentual", "0");
		 	
			hemograma.put("monocitos_percentual", "0");
			hemograma.put("monocitos_contagem", "0");
			
			hemograma.put("eosinofilos_percentual", "0");
			hemograma.put("eosinofilos_contagem", "0");
			
			hemograma.put("basofilos_percentual", "0");
			hemograma.put("basofilos_contagem", "0");

			hemograma.put("rdw", "0");
			hemograma.put("hdw", "0");
			
			hemograma.put("reticulocitos_percentual", "0");
			hemograma.put("reticulocitos_contagem", "0");
			
			hemograma.put("pct", "0");
			hemograma.put("pdw", "0");
			
		 	
	 		List<BDExame> exames = BDUtil.getReqExamesMultGuia(fil_codigo, int_codigo, req_codigo, rec_codigo);
	 		
	 		if(exames == null || exames.isEmpty())
		 	{
	 			fireExcecaoEncontrada(req_codigo + " - " + "Não foi encontrada");			
		 	}
	 		else{
	 			for( BDExame exame : exames){	 				
	 				atualizarDadosExame(st, st2, fil_codigo, exame.getRequisicao(), exame.getRecipiente(), exame.getExame(), exame.getMaterial(), int_codigo, hemograma );	 			
	 			}
	 		}
	 		
			
		 }		 
		catch(Exception ex){
			ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
			Conexao.anulaSQL();
			return "Erro ao inserir resultados recebidos ao banco de dados";
		 }
		 finally{
			 Conexao.fecharStatement(st, st2);
		 }
		
		return "";
		
	}
	

	/**
	 * Finaliza a transmissão, atualizando a situação do tubo enquanto houver tentativas
	 * 
	 * @throws Exception
	 */
	public void encerrarTransmissao() throws Exception {
		
		if( this.tx_counter < InterfaceListener.MAX_TENTATIVAS )
		{	
			Statement st = Conexao.getStatement();
			atualizarSituacaoTubo(st, this.fil_codigo, this.req_codigo, this.rec_codigo, this.mco_codigo, int_codigo, this.acao.equals("N")?1:3);
			Conexao.fecharStatement(st);
			Conexao.arquivaSQL();
			
			fireMensagemEnviada("Pedido(s) enviado(s) com sucesso para " + pac_nome, 0, 10000);
			
			if( acao.equals("N") ){
				firePacienteEnviado(req_codigo, this.pac_nome, this.pac_sexo, this.req_idade, this.req_data, this.req_hora, this.pac_exames);
			}
		}
		this.tx_counter = 0;
		
		this.interromperTimer();
		this.getPortaCOM().clearInputString();
		this.limpaDadosRequisicao();
		this.fireAtualizarTabela(0);
		this.setIdle();
	}
	
	private void retransmitirRecusado() throws Exception {
		
		if( this.tx_counter >= InterfaceListener.MAX_TENTATIVAS ){
			this.encerrarTransmissao();
			return;
		}
		
		this.setTX(InterfaceListener.EQUIP_TIMEOUT);
		this.getPortaCOM().write(this.frame);
		this.tx_counter++;
	}
	
	public void requisicaoExistente() throws Exception {
		
		Statement st = Conexao.getStatement();
		atualizarSituacaoTubo(st, this.fil_codigo, this.req_codigo, this.rec_codigo, this.mco_codigo, int_codigo, this.acao.equals("N")?1:3);
		Conexao.fecharStatement(st);
		Conexao.arquivaSQL();
		
		fireMensagemEnviada("Pedido(s) re-enviado(s) com sucesso para " + pac_nome + ".", 0, 10000);	
		
		this.interromperTimer();
		this.getPortaCOM().clearInputString();
		this.limpaDadosRequisicao();
		this.fireAtualizarTabela();
		this.setIdle();		
	}

	public void alertarWorklistFull() throws Exception {
		
		this.tx_counter = InterfaceListener.MAX_TENTATIVAS;
		this.encerrarTransmissao();
		fireMensagemEnviada("Erro: O worklist está cheio ou o código de barras está desligado.", 1, 5000);	
	}
	
	private void aguardarProximoFrame() throws Exception {
		
		this.setRX(InterfaceListener.EQUIP_TIMEOUT);
		fireMensagemEnviada("Recebendo dados...", 0, 10000);
	}
	
	private void abortarTransmissao() throws Exception {
		
		limpaDadosRequisicao();
		this.setPausa(InterfaceListener.EQUIP_TIMEOUT);
		this.fireMensagemEnviada("Tempo esgotado ao transmitir dados ao equipamento", 1, 5000);
	}

	private void abortarRecepcao() throws Exception {

		this.limpaDadosRequisicao();
		this.setPausa(3000);
	}

	public void caracterNaoEsperado() throws Exception {
		// nada a fazer
	}

	private void tratarAcknowledge() throws Exception {
		
		if (this.isTX()) {
			this.encerrarTransmissao();
		}
		else{
			this.caracterNaoEsperado();
		}
	}

	private void tratarNegativeAck() throws Exception {
		
		if (this.isTX()) {
			this.retransmitirRecusado();
		}
		else{
			this.caracterNaoEsperado();
		}
	}

	private void tratarCancel() throws Exception {
		
		if (this.isTX()) {
			this.alertarWorklistFull();
		}
		else{
			this.caracterNaoEsperado();
		}
	}
	
	private void tratarDelete() throws Exception {
		
		if (this.isTX()) {
			this.requisicaoExistente();
		}
		else{
			this.caracterNaoEsperado();
		}
	}	
	
	@Override
	public void handShakeCharReceived(final char c) {
		
		Runnable run = new Runnable() {
			@Override
			public void run() {
				try{
					switch(c){
					case '\u0006': // ACK
						tratarAcknowledge();
						break;
					case '\u0015': // NAK
						tratarNegativeAck();
						break;
					case '\u0018': // CAN
						tratarCancel();
						break;
					case '\u007f': // DEL
						tratarDelete();
						break;						
					default:
						caracterNaoEsperado();
					}
				}
				catch(Exception ex){
					ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
					fireMensagemEnviada("Erro ao estabelecer comunicação com o equipamento.", 1, 5000);
					setIdle();
				}
			}
		};
		SwingUtilities.invokeLater(run);
	}	
	
	
	@Override
	public void dataChanged(){
		
		Runnable run = new Runnable() {		
			@Override
			public void run() {
				try {					
					String message = getPortaCOM().removeInputString(getMsgEnd());
					
					if( !message.equals("") ){
						
						String retorno = parse( message );
						
						if( retorno != null && !retorno.equals("") ){
							
							if( retorno.startsWith("Erro") ){
								fireExcecaoEncontrada(retorno);
							}
							
							fireMensagemEnviada(retorno, 0, 10000);
						}
						getPortaCOM().write(String.valueOf('\u0006'));					
						
						if( isRX() ){
							aguardarProximoFrame();
						}
					}
					else if( isRX() ){
						aguardarProximoFrame();
					}
				}
				catch (Exception ex) {
					ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
					fireMensagemEnviada("Erro ao receber dados do equipamento.", 1, 5000);
					try{
						Conexao.anulaSQL();
					}
					catch(SQLException e){
						
					}
				}
			}
		};
		SwingUtilities.invokeLater(run);
	}

	@Override
	public void fcTimedOut(EventObject e) throws Exception {
		
		try {
			if( isTX() ){
				abortarTransmissao();
			}
			else if( isRX() ) {				
				if(frame != null){				
					abortarRecepcao();				
				}
				else{
					setIdle();
				}
			}
			else {
				setIdle();
			}
		}
		catch(Exception ex){
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
			limpaDadosRequisicao();
			this.setIdle();
		}
	}
	
	private String removerZero(String ss)
	{
		while(ss.indexOf("0") == 0 )
		{
			ss = ss.substring(1);
		}
		return ss;
	}
}
