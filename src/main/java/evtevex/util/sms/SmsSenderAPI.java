/*
 * Sends queued SmsBean messages as JSON POST requests to an HTTP SMS service instead of a modem.
 * Callers add beans with addSmsEnvio or addSmsEnvioUrgente, call carregar to create the thread,
 * and call startServico to start it. run then wakes every tempoIntervalo ms, and when the queue
 * has messages and no pass is running it calls enviarSMS. enviarSMS turns each bean into an
 * SMSObject, checks it, posts it and tells the listeners whether it was sent. The add and send
 * paths guard the queue shared with callers by synchronizing on smsEnviar, and progress goes to
 * the ExportacaoMonitor.
 */
package evtevex.util.sms;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.exportacao.thread.ExportaSMS;
import evtevex.laboratorio.exportacao.util.ExportacaoMonitor;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

public class SmsSenderAPI implements Runnable{ 

	// o endereço do serviço pode vir da propriedade urlApiSms da JVM (-D)
	private final String URL = System.getProperty("urlApiSms", "https://sms.example/api/sms");

	private String codigoCliente;

	private String key;

	private boolean parar;

	private boolean enviando;

	private boolean enviandoSMS;

	private boolean erroLocalizado;

	/**
	 * The pause between loop passes in run, set to 30000 ms in the constructor.
	 */
	private long tempoIntervalo;

	private boolean gravaLog;

	/**
	 * Se recebeu o CMGR
	 */
	boolean cmgrRecebido = false;

	/**
	 * Se recebeu o CMGS, ou seje aceitou enviar a mensagem
	 */
	boolean cmgsRecebido = false;

	private String lastId = "";

	private ArrayList<SMSObject> smsAPI;

	private ArrayList<SmsSituacaoListener> smsSituacaoListener;

	/**
	 * Pending messages in the order they will be sent. addSmsEnvioUrgente puts a message at the
	 * front.
	 */
	private ArrayList<SmsBean> smsEnviar;

	private ExportacaoMonitor exportacaoMonitor = null;

	// Guarda o tempo da ultima eteração
	private Date tempoIteracaoAnterior = null;

	/**
	 * Makes sure startServico starts the thread at most once, since starting a Thread a second
	 * time throws.
	 */
	private boolean naoiniciado = true;

	private Thread threadEnvio;
	
	/**
	 * Tempo de espera pro envio de sms em milissegundos
	 */
	private long delayEnvioSms = 20000; //milissegundos

	/**
	 * Monta todas as configurações para envio via API.
	 */
	public SmsSenderAPI(String porta, String codigoCliente, String key, ExportacaoMonitor exportacaoMonitor) {

		this.codigoCliente = codigoCliente;
		this.key = key;
		this.parar = false;
		this.enviando = false;
		this.enviandoSMS = false;
		this.erroLocalizado = false;
		this.tempoIntervalo = 30000;
		this.gravaLog = false;
		this.smsSituacaoListener = new ArrayList<SmsSituacaoListener>();
		this.smsEnviar = new ArrayList<SmsBean>();

		this.smsAPI = new ArrayList<SMSObject>();

		this.exportacaoMonitor = exportacaoMonitor;


	}

	/**
	 * Prepara a thread de envio.
	 */
	public void carregar() throws Exception {

		// espera 200 milisegundos
		try {
			// An interruption during this short wait is ignored.
			Thread.sleep(200);
		} catch (Exception e) {
		}

		// carregar must run before startServico. Otherwise threadEnvio is null and startServico
		// does nothing.
		this.threadEnvio = new Thread(this);

	}

	public void addSmsSituacaoListener(SmsSituacaoListener listener) {
		this.smsSituacaoListener.add(listener);
	}

	public void removeSmsSituacaoListener(SmsSituacaoListener listener) {
		this.smsSituacaoListener.remove(listener);
	}


	public void addSmsEnvio(SmsBean sms) {
		synchronized (this.smsEnviar) { this.smsEnviar.add(sms); }
		if( this.exportacaoMonitor != null ) {
			this.exportacaoMonitor.setQuantidadeParaEnviar( this.smsEnviar.size() );
		}
	}

	/**
	 * Se incia o serviço de envio. Caso não iniciado.
	 */
	public void startServico() {
		if( naoiniciado && this.threadEnvio != null ) {
			parar = false;
			threadEnvio.start();
			naoiniciado = false;
		}
	}

	public void addSmsEnvioUrgente(SmsBean sms) {
		// Index 0 makes the next pass send this message first.
		synchronized (this.smsEnviar) { this.smsEnviar.add( 0 , sms); }
		if( this.exportacaoMonitor != null ) {
			this.exportacaoMonitor.setQuantidadeParaEnviar( this.smsEnviar.size() );
		}
	}

	protected void fireSmsEnviadaOperadora(SmsBean sms) {
		for(SmsSituacaoListener l : this.smsSituacaoListener) {
			l.smsEnviadaOperadora(sms);
		}
	}


	protected void fireSmsNaoEnviada(SmsBean sms) {
		for(SmsSituacaoListener l : this.smsSituacaoListener) {
			l.smsNaoEnviada(sms);
		}
	}

	/**
	 * Enviar sms pela API
	 */
	private void enviarSMS() throws Exception {

		int tempo = ( (int) (this.delayEnvioSms / 1000 ) > 0 ? (int) (this.delayEnvioSms / 1000 ) : 20 );
		int qtdeEnviadas = 0;

		if( smsEnviar.size() > 0 ) {

			ArrayList<Integer> posRemover = new ArrayList<Integer>();
			ArrayList<SmsBean> lote;
			// Takes a snapshot under the lock, so callers can keep adding while the HTTP calls
			// run. Messages added during a pass wait for the next pass.
			synchronized (this.smsEnviar) { lote = new ArrayList<SmsBean>(this.smsEnviar); }

			SmsBean beanSMS = null;

			// The pass works on a copy of smsEnviar. The indices saved in posRemover refer to
			// that copy.
			for (int i=0; i<lote.size(); i++) {

				beanSMS = lote.get(i);

				SMSObject smsObject = gerarSmsEnvio(beanSMS);

				// true means a field is missing. That message is reported as not sent and removed.
				if (validaCampos(smsObject)) {
					this.fireSmsNaoEnviada( beanSMS );
					// Every bean in the snapshot is marked for removal: invalid, sent or failed.
					// So each message gets one try per pass, and a failed one is not queued again.
					posRemover.add( i );
					continue;
				}

				Laboratorio.setIconeEnvioSMS(ExportaSMS.ICONE_ENVIANDO_SMS_ON);
				this.enviando = true;

				if( this.exportacaoMonitor != null ) {

					this.exportacaoMonitor.setQuantidadeParaEnviar( this.smsEnviar.size() );
					atualizaTempoEntreIteracoes();
					this.exportacaoMonitor.setOperacaoAtual("Enviando SMS para: " + beanSMS.getNumero() + ".");


				}

				Laboratorio.setIconeEnvioSMS(ExportaSMS.ICONE_ENVIANDO_SMS_OFF);

				this.exportacaoMonitor.setTempoProximaIteracao( tempo * 1000 );

				String codRetornoEnviarSMS = enviaSMSViaAPI(smsObject);
				// Success means the response body contains "Success" anywhere. An empty body,
				// which enviaSMSViaAPI returns after an error it caught, counts as a failure.
				if (codRetornoEnviarSMS.contains("Success")) {// sucesso
					this.exportacaoMonitor.setOperacaoAtual("SMS Enviado com Sucesso!");
					qtdeEnviadas ++;
					// o id que o serviço devolve fica no SMS (sms_id), como a referência do +CMGS no modem
					JsonNode id = new ObjectMapper().readTree(codRetornoEnviarSMS).path("id");
					if (id.canConvertToInt()) {
						beanSMS.setId(id.intValue());
					}
					this.fireSmsEnviadaOperadora( beanSMS );
					posRemover.add( i );
				}
				else {// Deu ruim 
					this.exportacaoMonitor.setOperacaoAtual("Não foi possivel enviar mensagem SMS para: " + beanSMS.getNumero() + 
							"\n" + codRetornoEnviarSMS);
					this.fireSmsNaoEnviada( beanSMS );
					posRemover.add( i );
				}

			}

			// Remover os itens
			Collections.sort(posRemover);

			for (int i = posRemover.size()-1; i>=0; i--) {
				// remove(Object) removes the bean itself, matched with equals, not a position. So
				// messages added to smsEnviar during the pass do not move what is removed.
				synchronized (this.smsEnviar) { this.smsEnviar.remove( lote.get( posRemover.get(i).intValue() ) ); }
			}

		}



		// Cleared after the pass so run and isEnviando allow the next pass.
		this.enviando = false;
		// Reports only the messages that succeeded in this pass. Invalid and failed ones are not
		// counted.
		this.exportacaoMonitor.setQuantidadeLogEnvio( qtdeEnviadas );

	}

	/**
	 * Returns true when a field is missing, which is the opposite of "valid". Fields are checked
	 * in the order thread code, code, key, phone, message, and only the first missing one is
	 * reported to the monitor.
	 */
	private boolean validaCampos(SMSObject smsObject) {

		if (smsObject.getCodigoThread() == null) {
			this.exportacaoMonitor.setOperacaoAtual("Código Thread não informado. " + smsObject.getCelular());
			return true;
		}
		if (smsObject.getCodigoEvtevex() == null) {
			this.exportacaoMonitor.setOperacaoAtual("Código Evtevex não informado. " + smsObject.getCelular());
			return true;
		}
		if (smsObject.getChave() == null) {
			this.exportacaoMonitor.setOperacaoAtual("Chave não informado. " + smsObject.getCelular());
			return true;
		}
		if (smsObject.getCelular() == null) {
			this.exportacaoMonitor.setOperacaoAtual("Celular não informado. " );
			return true;
		}
		if (smsObject.getMensagem() == null) {
			this.exportacaoMonitor.setOperacaoAtual("Código Mensagem não informada." + smsObject.getCelular());
			return true;
		}
		return false;
	}

	/**
	 * Método que será responsável pro enviar as mensagens via API. 
	 */
	private String enviaSMSViaAPI(SMSObject smsObject) throws IOException {

		// Returns the response body with all lines joined and no line breaks. It returns "" for a
		// null SMSObject or after a caught URL, connection or I/O error.
		HttpURLConnection conn = null;

		StringBuilder response = new StringBuilder();

		if (null != smsObject) {

			try 
			{

				// The address comes from the urlApiSms system property, with a built-in default
				// when that property is not set.
				URL url = new URL(URL);

				ObjectMapper mapper = new ObjectMapper();
				//Converte objeto para passar como json para api
				String jsonSMS = mapper.writeValueAsString(smsObject);

				conn = (HttpURLConnection) url.openConnection();
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/json");

				OutputStream os = conn.getOutputStream();
				// The body is encoded as UTF-8, and the response is read as UTF-8.
				os.write(jsonSMS.getBytes("UTF-8"));
				os.flush();

				// Lê a saida do servidor
				BufferedReader in = new BufferedReader( new InputStreamReader(conn.getInputStream(), "UTF-8") );
				String inputLine;
				while ((inputLine = in.readLine()) != null) {
					response.append(inputLine);
				}
				in.close();

			} catch (MalformedURLException e){
				ErrorLogger.mostraMensagem(
						Laboratorio.getInstancia(), 
						"URL de envio de SMS inválida. Favor verificar.\n" + e.getMessage(), 
						e.getStackTrace());
			}catch (ConnectException e){
				this.exportacaoMonitor.setOperacaoAtual("Não foi possível conectar ao serviço. \n" + e.getMessage());
			}catch (IOException e){
				ErrorLogger.mostraMensagem(
						Laboratorio.getInstancia(), 
						"Ocorreu uma situação inesperada ao enviar SMS.\n" + e.getMessage(), 
						e.getStackTrace());
			}
		}


		return response.toString();
	}

	/**
	 * Lê a resposta da conexão até o fim e a encerra.
	 * 
	 * @throws IOException 
	 */
	private String retornaErro(HttpURLConnection conn) throws IOException {

		BufferedReader br = new BufferedReader( new InputStreamReader(conn.getInputStream()) );
		String erro;
		while ((erro = br.readLine()) != null) {

		}
		conn.disconnect();

		return erro;
	}

	private SMSObject gerarSmsEnvio(SmsBean sms) {

		SMSObject smsObject = new SMSObject();

		// The thread code comes from ParametrosGerais.getCodigoCliente, not from the codigoCliente
		// field of this class.
		smsObject.setCodigoThread( String.valueOf( ParametrosGerais.getCodigoCliente() ) );
		// The bean's filial goes through Funcoes.preencheZero with width 3.
		smsObject.setCodigoEvtevex( Funcoes.preencheZero( sms.getFilial().intValue() , 3));
		smsObject.setChave( this.key );
		smsObject.setCelular( sms.getNumero() );
		smsObject.setMensagem( sms.getMensagem() );

		return smsObject;
	}

	public boolean isErroLocalizado() {
		return erroLocalizado;
	}

	/**
	 * Takes all pending messages off the queue, reporting each one as not sent, and then sets
	 * parar. run finishes only after its current sleep ends.
	 */
	public void pararEnvio() {

		if( this.smsEnviar.size() > 0 ) {
			while( this.smsEnviar.size() > 0 ) {
				this.fireSmsNaoEnviada( this.smsEnviar.remove(0) );
			}
		}
		this.parar = true;
		if( this.exportacaoMonitor != null ) {
			this.exportacaoMonitor.setQuantidadeParaEnviar( this.smsEnviar.size() );
		}
	}

	public int getQuantidadeSmsEnviar() {
		return this.smsEnviar.size();
	}

	/**
	 * True when messages are waiting and no pass is running, which is the same condition run uses
	 * to start a pass.
	 */
	public boolean isEnviando() {
		return ( this.smsEnviar.size() > 0 &&  !this.enviando );
	}

	@Override
	public void run() {

		// parar is checked only once per loop pass, so stopping can take up to tempoIntervalo ms.
		while( !this.parar ) {
			this.exportacaoMonitor.setQuantidadeParaEnviar( this.smsEnviar.size() );
			if( this.smsEnviar.size() > 0 && !this.enviando ) {
				try {
					this.enviarSMS();
				} catch (Exception e) {
					ErrorLogger.mostraMensagem(
							Laboratorio.getInstancia(), 
							"Ocorreu uma situação inesperada ao enviar SMS.\n" + e.getMessage(), 
							e.getStackTrace());
				}
			}

			try {
				// An interruption here is logged and the loop goes on. Only parar ends the thread.
				Thread.sleep(this.tempoIntervalo);
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(
						Laboratorio.getInstancia(), 
						"Ocorreu uma situação inesperada ao enviar SMS.\n" + e.getMessage(), 
						e.getStackTrace());
			}
		}


	}



	/**
	 * Atualiza o monitorador para mostrar o periodco de tempo entre uma iteração de 
	 * exportação e outra.
	 */
	private void atualizaTempoEntreIteracoes() {

		// The first call only records the time. From the second call on, the monitor gets the gap
		// between calls; for example, calls 20 s apart give 20000.
		if( this.tempoIteracaoAnterior != null ) {
			Calendar calAnterior = Calendar.getInstance();
			calAnterior.setTime( tempoIteracaoAnterior );

			Calendar calAtual = Calendar.getInstance();
			calAtual.setTime( new Date() );

			long qtde = calAtual.getTimeInMillis() - calAnterior.getTimeInMillis(); 

			this.exportacaoMonitor.setTempoEntreIteracoes(qtde);

			this.tempoIteracaoAnterior = calAtual.getTime();
		}
		else {
			this.tempoIteracaoAnterior = new Date();
		}

	}
	
	public ArrayList<SmsBean> getSmsEnviar() {
		// Returns the live queue, not a copy. Changes made through it skip the lock used by the
		// add and send paths.
		return this.smsEnviar;
	}

}
