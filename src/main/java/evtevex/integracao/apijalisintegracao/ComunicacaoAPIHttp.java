/*
 * Implements the API client over Apache HttpClient 4, sending JSON bodies and reading response
 * bodies as text, which are then parsed into the DTOs. Only status codes 200 to 202 count as
 * success. A SocketTimeoutException becomes an Exception carrying MSG_FALHA_TIMEOUT, while other
 * failures are rethrown, rewrapped, returned as false or swallowed, depending on the method. Most
 * methods open a fresh client in try-with-resources for a single call, but postRequest reuses the
 * long-lived clientPost. When the instance was built by the authenticating constructor, each
 * request except apiRespondendo and autenticar carries the bearer token.
 */
package evtevex.integracao.apijalisintegracao;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import evtevex.integracao.apijalisintegracao.dto.ComandoPendenciaDTO;
import evtevex.integracao.apijalisintegracao.dto.DependenciaSQLDTO;
import evtevex.integracao.apijalisintegracao.dto.IntegracaoDTO;
import evtevex.integracao.apijalisintegracao.dto.NotificaErroDTO;
import evtevex.integracao.apijalisintegracao.dto.RespostaIntegracaoDTO;
import evtevex.integracao.servidor.Servidor2;
import evtevex.util.Funcoes;

import java.net.SocketTimeoutException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ComunicacaoAPIHttp extends ComunicacaoAPI {

	// cliente compartilhado pelos envios feitos em postRequest
	CloseableHttpClient clientPost = HttpClientBuilder.create().setDefaultRequestConfig(this.getRequestConfigTimeout()).build();

	public ComunicacaoAPIHttp(String hostAPI){
		super(hostAPI);
	}

	public ComunicacaoAPIHttp(String hostAPI, String autenticacao, String codFilial) throws Exception{
		super(hostAPI, autenticacao, codFilial);
	}

	/**
	 * Only an exact 200 counts here, which is stricter than codigoHttpInvalido. Any exception,
	 * including a timeout or an unreachable host, leaves the result false instead of propagating,
	 * and no token header is sent.
	 */
	@Override
	public boolean apiRespondendo() {
		boolean ok = false;
		try(CloseableHttpClient client = HttpClientBuilder.create().setDefaultRequestConfig(this.getRequestConfigTimeout()).build()){
			HttpGet get = new HttpGet(this.getUrl(RotaIntegracao.VERSAO));
			HttpResponse response = client.execute(get);
			ok = (response.getStatusLine().getStatusCode() == 200);
		}catch (Exception e) { }
		return ok;
	}

	/**
	 * Posts {"token-validation": base64(autenticacao)} to the AUTENTICAR route with codFilial as
	 * the URL params, then returns the "token" field of the JSON reply. No Authorization header is
	 * sent because no token exists yet.
	 */
	@Override
	public String autenticar(String codFilial, String autenticacao) throws Exception {

		String token = "";
		RequestConfig config = this.getRequestConfigTimeout();

		try(CloseableHttpClient client = HttpClientBuilder.create().setDefaultRequestConfig(config).build()){

			RotaIntegracao rota = RotaIntegracao.AUTENTICAR;
			HttpPost post = new HttpPost(this.getUrlWithParams(rota, codFilial));

			JSONObject json = new JSONObject();
			json.put("token-validation", this.getAuthBase64(autenticacao));

			StringEntity se = new StringEntity(json.toString(), ContentType.APPLICATION_JSON);
			se.setChunked(true);

			post.addHeader(ComunicacaoAPI.CONTENT_TYPE, ComunicacaoAPI.APPLICATION_JSON);
			post.setEntity(se);

			HttpResponse response = client.execute(post);

			// This exception is caught by the generic catch below and rethrown with the same
			// message, so callers still see the status text.
			if(this.codigoHttpInvalido(response)){
				throw new Exception(String.format(ComunicacaoAPI.MSG_FALHA_NA_AUTENTICACAO, response.getStatusLine().getStatusCode()));
			}

			json = new JSONObject(EntityUtils.toString(response.getEntity()));
			token = json.getString("token");

			return token;

		}catch (SocketTimeoutException ex){
			throw new Exception(ComunicacaoAPI.MSG_FALHA_TIMEOUT);
		}catch (Exception e){

			// When the caught exception has a blank message, the text of its cause is used
			// instead, so the caller gets something readable.
			String mensagem = Funcoes.textoVazio(e.getMessage()) ? e.getCause().toString() : e.getMessage();
			throw new Exception(mensagem);
		}
	}

	@Override
	public RespostaIntegracaoDTO enviarIntegracao(IntegracaoDTO envio) throws Exception {
		String resposta = postRequest(RotaIntegracao.FROM_FILIAL, envio.toJson(), ComunicacaoAPI.MSG_FALHA_ENVIO_INTEGRACAO);
		// An empty body yields a default RespostaIntegracaoDTO instead of being parsed. The two
		// sibling senders below follow the same rule.
		return Funcoes.textoVazio(resposta) ? new RespostaIntegracaoDTO() : RespostaIntegracaoDTO.fromJson(resposta);
	}

	@Override
	public RespostaIntegracaoDTO enviarPrioridadeIntegracao(IntegracaoDTO envio) throws Exception {
		String resposta = postRequest(RotaIntegracao.PRIORIDADE_FILIAL, envio.toJson(), ComunicacaoAPI.MSG_FALHA_ENVIO_PRIORIDADE_INTEGRACAO);
		return Funcoes.textoVazio(resposta) ? new RespostaIntegracaoDTO() : RespostaIntegracaoDTO.fromJson(resposta);
	}

	@Override
	public RespostaIntegracaoDTO enviarComandoPendencia(ComandoPendenciaDTO comandoPendencia) throws Exception {
		String resposta = postRequest(RotaIntegracao.PENDENCIA_FILIAL, comandoPendencia.toJson(), ComunicacaoAPI.MSG_FALHA_ENVIO_PENDENCIA);
		return Funcoes.textoVazio(resposta) ? new RespostaIntegracaoDTO() : RespostaIntegracaoDTO.fromJson(resposta);
	}

	@Override
	public IntegracaoDTO solicitarIntegracaoMatriz(String codFilial, String ultimoLogRecebido) throws Exception {

		RotaIntegracao rota = RotaIntegracao.FROM_MATRIZ;
		// The route's getPath is a format string filled with codFilial and ultimoLogRecebido.
		// getUrlWithParams then uses the result as the whole path if it starts with the route's
		// first six characters, and otherwise appends it to the route.
		String params = String.format(rota.getPath(), codFilial, ultimoLogRecebido);

		String resposta = this.getRequestWithParams(rota, params, ComunicacaoAPI.MSG_FALHA_INTEGRACAO_MATRIZ);
		return Funcoes.textoVazio(resposta) ? new IntegracaoDTO() : IntegracaoDTO.fromJson(resposta);
	}

	@Override
	public ComandoPendenciaDTO solicitarComandoPendencia(String codFilial, DependenciaSQLDTO dependenciaSQL) throws Exception {
		String resposta = this.postRequestWithParams(RotaIntegracao.PENDENCIA_MATRIZ, dependenciaSQL.toJson(), codFilial, ComunicacaoAPI.MSG_FALHA_RECEBIMENTO_PENDENCIA);
		// Here the response body goes straight to fromJson without the empty-body check the other
		// callers use.
		return ComandoPendenciaDTO.fromJson(resposta);
	}

	@Override
	public boolean logsAtualizadosNaMatriz(IntegracaoDTO integracao) throws Exception {

		boolean ok = false;
		RequestConfig config = this.getRequestConfigTimeout();

		try(CloseableHttpClient client = HttpClientBuilder.create().setDefaultRequestConfig(config).build()){

			HttpPost post = new HttpPost(this.getUrl(RotaIntegracao.CONFIRMAR_LOGS_EXPORTADOS));
			if(this.enviaToken){ post.addHeader(ComunicacaoAPI.AUTHORIZATION, getTokenHeader()); }

			StringEntity se = new StringEntity(integracao.toJson(), ContentType.APPLICATION_JSON);
			se.setChunked(true);

			post.addHeader(ComunicacaoAPI.CONTENT_TYPE, ComunicacaoAPI.APPLICATION_JSON);
			post.setEntity(se);

			HttpResponse response = client.execute(post);
			// A non-success status returns false rather than throwing. Only a timeout becomes an
			// exception, and other exceptions propagate unchanged.
			if(this.codigoHttpInvalido(response)){ return false; }

			String resposta = EntityUtils.toString(response.getEntity());
			this.debug("POST " + RotaIntegracao.CONFIRMAR_LOGS_EXPORTADOS.getPath() + " resposta API: " + resposta);

			// This is a plain substring test on the raw body, so a reply such as {"ok":true} gives
			// true and {"ok":false} gives false.
			ok = resposta.contains("true");
		}catch (SocketTimeoutException ex){
			throw new Exception(ComunicacaoAPI.MSG_FALHA_TIMEOUT);
		}

		return ok;
	}

	@Override
	public boolean notificouQuantidadeLogsParaEnviar(String codFilial, long quantidadeLogsEnviar, String versaoEvtevex) throws Exception {

		JSONObject json = new JSONObject();
		// Sent as a JSON number, so "012" becomes 12. A non-numeric code throws
		// NumberFormatException before any request is made.
		json.put("codFilial", Integer.valueOf(codFilial));
		json.put("quantidadeLogs", quantidadeLogsEnviar);
		json.put("versaoEvtevex", versaoEvtevex);
		RequestConfig config = this.getRequestConfigTimeout();

		try(CloseableHttpClient client = HttpClientBuilder.create().setDefaultRequestConfig(config).build()){
			HttpPost post = new HttpPost(this.getUrl(RotaIntegracao.NOTIFICAR_QUANTIDADE_LOGS));
			if(this.enviaToken){ post.addHeader(ComunicacaoAPI.AUTHORIZATION, this.getTokenHeader()); }

			StringEntity se = new StringEntity(json.toString(), ContentType.APPLICATION_JSON);
			se.setChunked(true);

			post.addHeader(ComunicacaoAPI.CONTENT_TYPE, ComunicacaoAPI.APPLICATION_JSON);
			post.setEntity(se);

			HttpResponse response = client.execute(post);
			// The response body is never read, and only the status decides the result.
			return !this.codigoHttpInvalido(response);

		}catch (SocketTimeoutException ex){
			throw new Exception(ComunicacaoAPI.MSG_FALHA_TIMEOUT);
		}
	}

	@Override
	public long validarUltimoLogProcessadoNaMatriz(String codigoFilial) throws Exception {

		String respJson = this.getRequestWithParams(
				RotaIntegracao.ULTIMO_LOG_PROCESSADO_MATRIZ,
				codigoFilial,
				ComunicacaoAPI.MSG_FALHA_VALIDACAO_ULTIMO_LOG
		);

		ObjectMapper mapper = new ObjectMapper();
		TypeReference<HashMap<String, Long>> typeRef = new TypeReference<HashMap<String, Long>>(){};
		// Parses a flat JSON object of numeric values. If the "ultimoLogRecebido" key is absent,
		// get returns null and unboxing it to long throws NullPointerException.
		HashMap<String, Long> resposta = mapper.readValue(respJson, typeRef);

		return resposta.get("ultimoLogRecebido");
	}

	/**
	 * Unlike getRequestWithParams, any non-timeout failure, including a bad status, is printed and
	 * swallowed, and the method returns an empty string.
	 */
	private String getRequest(RotaIntegracao rota, String msgException) throws Exception {

		String resposta = "";
		RequestConfig config = this.getRequestConfigTimeout();

		try(CloseableHttpClient client = HttpClientBuilder.create().setDefaultRequestConfig(config).build()){

			HttpGet get = new HttpGet(this.getUrl(rota));
			if(this.enviaToken){ get.addHeader(ComunicacaoAPI.AUTHORIZATION, this.getTokenHeader()); }

			HttpResponse response = client.execute(get);

			if(this.codigoHttpInvalido(response)){
				throw new Exception(String.format(msgException, response.getStatusLine().getStatusCode()));
			}

			resposta = EntityUtils.toString(response.getEntity());

		}catch (SocketTimeoutException ex){
			throw new Exception(ComunicacaoAPI.MSG_FALHA_TIMEOUT);
		}catch (Exception e){
			e.printStackTrace();
		}

		return resposta;
	}

	/**
	 * Non-timeout failures, including a bad status, are rethrown as a plain Exception carrying
	 * only the original message. The debug line runs only on success.
	 */
	private String getRequestWithParams(RotaIntegracao rota, String params, String msgException) throws Exception{

		String resposta = "";
		RequestConfig config = this.getRequestConfigTimeout();

		try(CloseableHttpClient client = HttpClientBuilder.create().setDefaultRequestConfig(config).build())
		{
			HttpGet get = new HttpGet(this.getUrlWithParams(rota, params));
			if(this.enviaToken){ get.addHeader(ComunicacaoAPI.AUTHORIZATION, this.getTokenHeader()); }

			HttpResponse response = client.execute(get);

			if(this.codigoHttpInvalido(response)){
				throw new Exception(String.format(msgException, response.getStatusLine().getStatusCode()));
			}

			resposta = EntityUtils.toString(response.getEntity());

		}catch (SocketTimeoutException ex){

			throw new Exception(ComunicacaoAPI.MSG_FALHA_TIMEOUT);
		}catch (Exception e){

			throw new Exception(e.getMessage());
		}

		this.debug("GET " + rota.getPath() + " resposta API: " + resposta);
		return resposta;
	}

	/**
	 * This is the only path that uses the shared clientPost, so the client is not closed here. Any
	 * exception other than a timeout propagates unchanged.
	 */
	private String postRequest(RotaIntegracao rota, String body, String msgException) throws Exception{

		String resposta = null;

		try{
			HttpPost post = new HttpPost(this.getUrl(rota));
			if(this.enviaToken){ post.addHeader(ComunicacaoAPI.AUTHORIZATION, this.getTokenHeader()); }

			StringEntity se = new StringEntity(body, ContentType.APPLICATION_JSON);
			se.setChunked(true);

			post.addHeader(ComunicacaoAPI.CONTENT_TYPE, ComunicacaoAPI.APPLICATION_JSON);
			post.setEntity(se);

			HttpResponse response = this.clientPost.execute(post);

			if(this.codigoHttpInvalido(response)){
				// The body is consumed before throwing so the pooled connection of the shared
				// client is released for the next call. On success, EntityUtils.toString consumes
				// the body instead.
				EntityUtils.consume(response.getEntity());
				throw new Exception(String.format(msgException, response.getStatusLine().getStatusCode()));
			}

			resposta = EntityUtils.toString(response.getEntity());

		}catch (SocketTimeoutException ex){
			throw new Exception(ComunicacaoAPI.MSG_FALHA_TIMEOUT);
		}


		this.debug("POST " + rota.getPath() + " resposta API: " + resposta);
		return resposta;
	}

	/**
	 * Same as postRequest, but it builds the URL through getUrlWithParams and uses a fresh client
	 * that is closed after the call.
	 */
	private String postRequestWithParams(RotaIntegracao rota, String body, String params, String msgException) throws Exception{

		String resposta = null;
		RequestConfig config = this.getRequestConfigTimeout();

		try(CloseableHttpClient client = HttpClientBuilder.create().setDefaultRequestConfig(config).build())
		{
			HttpPost post = new HttpPost(this.getUrlWithParams(rota, params));
			if(this.enviaToken){ post.addHeader(ComunicacaoAPI.AUTHORIZATION, this.getTokenHeader()); }

			StringEntity se = new StringEntity(body, ContentType.APPLICATION_JSON);
			se.setChunked(true);

			post.addHeader(ComunicacaoAPI.CONTENT_TYPE, ComunicacaoAPI.APPLICATION_JSON);
			post.setEntity(se);

			HttpResponse response = client.execute(post);

			if(this.codigoHttpInvalido(response)){
				throw new Exception(String.format(msgException, response.getStatusLine().getStatusCode()));
			}

			resposta = EntityUtils.toString(response.getEntity());

		}catch (SocketTimeoutException ex){
			throw new Exception(ComunicacaoAPI.MSG_FALHA_TIMEOUT);
		}

		this.debug("POST " + rota.getPath() + " resposta API: " + resposta);
		return resposta;
	}

	/**
	 * Failures are never propagated, and they are printed only when Servidor2.debug is set, not
	 * this class's own debug flag.
	 */
	@Override
	public void notificarErroFilial(NotificaErroDTO notificaErro){
		try{
			this.postRequest(RotaIntegracao.ERRO_FROM_FILIAL, notificaErro.toJson(), ComunicacaoAPI.MSG_FALHA_NOTIFICA_ERRO_API);
		}catch (Exception e){
			if(Servidor2.debug){
				System.out.println("Falha ao enviar notificação de erro da filial " + e.getMessage());
			}
		}
	}

	@Override
	public void limparNotificacaoErroFilial(String codFilial) throws Exception{
		// The response body is ignored, and only a failure, surfacing as an exception, matters to
		// the caller.
		this.getRequestWithParams(RotaIntegracao.LIMPA_NOTIFICACAO_ERRO_FILIAL, codFilial, ComunicacaoAPI.MSG_FALHA_LIMPA_NOTIFICACAO_ERRO_API);
	}

	// considera válidos apenas os códigos HTTP de 200 a 202
	private boolean codigoHttpInvalido(HttpResponse response){
		// For example, 204 or 301 count as invalid, while 201 and 202 are accepted.
		return (response.getStatusLine().getStatusCode() < 200 || response.getStatusLine().getStatusCode() > 202);
	}

	@Override
	public void avisarEvtevexFechado(String filial) throws Exception {
		// With an empty message template, a bad status raises an Exception whose message is the
		// empty string, and getRequestWithParams rethrows it unchanged in text.
		this.getRequestWithParams(RotaIntegracao.NOTIFICA_EVTEVEX_FECHADO, filial, "");
	}
}
