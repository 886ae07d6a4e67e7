/*
 * Abstract client for the remote integration API, holding the base host and, once authenticated, a
 * bearer token that subclasses attach to requests. Subclasses implement the transport operations,
 * and this class gives them shared helpers: URL building from RotaIntegracao routes, Basic-style
 * Base64 encoding, a timeout RequestConfig and console debug output. The authenticating
 * constructor calls the subclass's autenticar before the subclass's own field initializers run, so
 * autenticar must not depend on subclass instance fields.
 */
package evtevex.integracao.apijalisintegracao;

import evtevex.comum.Variaveis;
import evtevex.integracao.apijalisintegracao.dto.ComandoPendenciaDTO;
import evtevex.integracao.apijalisintegracao.dto.DependenciaSQLDTO;
import evtevex.integracao.apijalisintegracao.dto.IntegracaoDTO;
import evtevex.integracao.apijalisintegracao.dto.NotificaErroDTO;
import evtevex.integracao.apijalisintegracao.dto.RespostaIntegracaoDTO;
import evtevex.util.Funcoes;

import java.util.Base64;

import org.apache.http.client.config.RequestConfig;

public abstract class ComunicacaoAPI {

	/**
	 * Read once when the class loads. The flag is true only if a file named debug.evtevex exists in
	 * the user's home directory, so creating the file later has no effect until restart.
	 */
	protected static boolean debug = Funcoes.arquivoExiste(
			System.getProperty("user.home") + System.getProperty("file.separator") + "debug.evtevex"
	);

	protected static final String CONTENT_TYPE = "content-type";
	protected static final String APPLICATION_JSON = "application/json;charset=UTF-8";
	protected static final String AUTHORIZATION = "Authorization";

	protected String hostAPI;
	protected String token;

	/**
	 * Only the authenticating constructor sets this to true, and subclasses check it before adding
	 * the Authorization header.
	 */
	protected boolean enviaToken = false;

	/**
	 * The %d placeholders in these messages receive the HTTP status code of the failed response,
	 * and the %s placeholders receive an exception message.
	 */
	protected static final String MSG_FALHA_VALIDACAO_ULTIMO_LOG = "Falha na validação do ultimo Log processado na matriz - cod. http: %d";
	protected static final String MSG_FALHA_ENVIO_INTEGRACAO = "Falha no envio da integração - cod. http: %d";
	protected static final String MSG_FALHA_ENVIO_PRIORIDADE_INTEGRACAO = "Falha no envio da prioridade de integração - cod. http: %d";
	protected static final String MSG_FALHA_ENVIO_PENDENCIA = "Falha no envio de pendencia da filial - cod. http: %d";
	protected static final String MSG_FALHA_RECEBIMENTO_PENDENCIA = "Falha no recebimento de pendencia da filial - cod. http: %d";
	protected static final String MSG_FALHA_NOTIFICA_ERRO_API = "Falha ao notificar erro de integração API - %s";
	protected static final String MSG_FALHA_LIMPA_NOTIFICACAO_ERRO_API = "Falha ao limpar notificacao de erro de integração API - %s";
	protected static final String MSG_FALHA_INTEGRACAO_MATRIZ = "Falha ao solicitar integração na matriz - %d";
	protected static final String MSG_FALHA_NA_AUTENTICACAO = "Falha na autenticação com a matriz - %d";
	protected static final String MSG_FALHA_TIMEOUT = "Falha na comunicação de integração - Tempo esgotado";

	/**
	 * Read once from Variaveis when the class loads and used for the connect, pool-lease and
	 * socket timeouts, which Apache HttpClient treats as milliseconds.
	 */
	protected final static int TEMPO_TIMEOUT = Variaveis.estacaoTimeoutIntegracao;

	protected ComunicacaoAPI(String hostAPI){
		this.hostAPI = hostAPI;
	}

	protected ComunicacaoAPI(String hostAPI, String autenticacao, String codFilial) throws Exception{
		this.hostAPI = hostAPI;
		// Authentication happens here, during construction, so a failed login throws out of the
		// constructor and no instance is created.
		this.token = this.autenticar(codFilial, autenticacao);
		this.enviaToken = true;
	}

	public abstract boolean apiRespondendo();
	public abstract String autenticar(String codFilial, String autenticacao) throws Exception;
	public abstract long validarUltimoLogProcessadoNaMatriz(String codigoFilial) throws Exception;
	public abstract RespostaIntegracaoDTO enviarIntegracao(IntegracaoDTO envio) throws Exception;
	public abstract RespostaIntegracaoDTO enviarPrioridadeIntegracao(IntegracaoDTO envio) throws Exception;
	public abstract RespostaIntegracaoDTO enviarComandoPendencia(ComandoPendenciaDTO comandoPendencia) throws Exception;
	public abstract void notificarErroFilial(NotificaErroDTO notificaErro);
	public abstract void limparNotificacaoErroFilial(String codFilial) throws Exception;
	public abstract IntegracaoDTO solicitarIntegracaoMatriz(String codFilial, String ultimoLogRecebido) throws Exception;
	public abstract ComandoPendenciaDTO solicitarComandoPendencia(String codFilial, DependenciaSQLDTO dependenciaSQL) throws Exception;
	public abstract boolean logsAtualizadosNaMatriz(IntegracaoDTO integracao) throws Exception;
	public abstract boolean notificouQuantidadeLogsParaEnviar(String codFilial, long quantidadeLogsEnviar, String versaoEvtevex) throws Exception;
	public abstract void avisarEvtevexFechado(String filial) throws Exception;

	protected String getTokenHeader(){
		// Yields "Bearer null" if no token was obtained, so callers add this header only when
		// enviaToken is true.
		return "Bearer " + token;
	}

	protected String getAuthBase64(String autenticacao){
		// Encodes with the platform default charset, so non-ASCII credentials can encode
		// differently on machines with different default encodings.
		return new String(Base64.getEncoder().encode(autenticacao.getBytes()));
	}

	protected String getUrl(RotaIntegracao rota){
		return hostAPI + rota.getRota();
	}

	/**
	 * Lets params be either a suffix or an already complete path for the same route.
	 */
	protected String getUrlWithParams(RotaIntegracao rota, String params){
		// If params starts with the route's first six characters, it is taken as the full path and
		// the route is not prepended, which avoids doubling it. The route text must be at least
		// six characters long, or substring throws.
		if(params.startsWith(rota.getRota().substring(0, 6))){
			return hostAPI + params;
		}else{
			return hostAPI + rota.getRota() + params;
		}
	}

	protected void debug(String mensagem){
		if(debug){
			System.out.println(mensagem);
		}
	}

	public String getHostAPI() {
		return hostAPI;
	}

	/**
	 * A new config object is built on each call from the shared TEMPO_TIMEOUT, and the same value
	 * is used for all three timeouts.
	 */
	public RequestConfig getRequestConfigTimeout() {
		return RequestConfig.custom()
				.setConnectTimeout(TEMPO_TIMEOUT)
				.setConnectionRequestTimeout(TEMPO_TIMEOUT)
				.setSocketTimeout(TEMPO_TIMEOUT)
				.build();
	}
}
