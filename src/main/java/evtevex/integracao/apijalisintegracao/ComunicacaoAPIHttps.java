/*
 * Talks to the integration API over HTTPS with HttpsURLConnection and opens a new connection for
 * each call. Most public operations pick a RotaIntegracao and pass a JSON body or query value to
 * one of three private helpers: a GET with parameters, a POST, or a POST with parameters. Each
 * helper sets the TLS socket factory and hostname verifier, adds the token header when enviaToken
 * is set, checks the status, reads the whole body and disconnects; callers then parse that text
 * into DTOs. apiRespondendo, autenticar, logsAtualizadosNaMatriz and
 * notificouQuantidadeLogsParaEnviar build their connections inline with their own status handling.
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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class ComunicacaoAPIHttps extends ComunicacaoAPI {

	public ComunicacaoAPIHttps(String hostAPI) {
		super(hostAPI);
	}

	public ComunicacaoAPIHttps(String hostAPI, String autenticacao, String codFilial) throws Exception {
		super(hostAPI, autenticacao, codFilial);
	}

	/**
	 * Sends a GET to the version route and reports true only for status 200. Any exception,
	 * including a failed connect or TLS handshake, yields false instead of propagating, and the
	 * finally block disconnects whenever a connection was opened.
	 */
	@Override
	public boolean apiRespondendo() {
		HttpsURLConnection conn = null;
		boolean ok = false;
		try {
			URL url = new URL(getUrl(RotaIntegracao.VERSAO));
			conn = (HttpsURLConnection) url.openConnection();
			conn.setDoOutput(false);
			conn.setRequestMethod("GET");
			conn.setSSLSocketFactory(getSSLContext().getSocketFactory());
			conn.setHostnameVerifier(getHostnameVerifier());

			conn.connect();

			ok = conn.getResponseCode() == 200;
		} catch (Exception e) {
			return ok;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return ok;
	}

	/**
	 * Puts the credentials, encoded by getAuthBase64, in the Authorization header of a GET to the
	 * authentication route, with codFilial as the query value, and returns the raw body. A status
	 * outside 200–202 throws with the code in the message; a timeout here propagates as thrown
	 * rather than being rewrapped.
	 */
	@Override
	public String autenticar(String codFilial, String autenticacao) throws Exception {
		URL url = new URL(getUrlWithParams(RotaIntegracao.AUTENTICAR, codFilial));
		HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("GET");
		conn.setSSLSocketFactory(getSSLContext().getSocketFactory());
		conn.setHostnameVerifier(getHostnameVerifier());
		conn.setConnectTimeout(TEMPO_TIMEOUT);
		conn.setRequestProperty("Authorization", getAuthBase64(autenticacao));

		conn.connect();

		if (codigoHttpInvalido(conn)) {
			throw new Exception(String.format("Falha na autenticação com a matriz - %d", conn.getResponseCode()));
		}

		// Lines are joined without their separators, so a multi-line reply comes back as a single
		// line, decoded with the platform default charset.
		BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		StringBuilder respostaCompleta = new StringBuilder();
		String temp = "";
		while ((temp = br.readLine()) != null) {
			respostaCompleta.append(temp);
		}
		conn.disconnect();
		return respostaCompleta.toString();
	}

	/**
	 * Reads ultimoLogRecebido from the returned JSON object, so {"ultimoLogRecebido":42} gives 42.
	 * If the key is absent, unboxing the null Long throws NullPointerException.
	 */
	@Override
	public long validarUltimoLogProcessadoNaMatriz(String codigoFilial) throws Exception {
		String respostaCompleta = getRequestWithParams(RotaIntegracao.FROM_FILIAL, codigoFilial,
				"Falha na validação do ultimo Log processado na matriz - cod. http: %d");

		ObjectMapper mapper = new ObjectMapper();
		TypeReference<HashMap<String, Long>> typeRef = new TypeReference<HashMap<String, Long>>() {
		};
		HashMap<String, Long> resposta = mapper.readValue(respostaCompleta, typeRef);
		return resposta.get("ultimoLogRecebido");
	}

	/**
	 * Posts the integration payload and parses the reply; the three send methods differ only in
	 * route and error text.
	 */
	@Override
	public RespostaIntegracaoDTO enviarIntegracao(IntegracaoDTO envio) throws Exception {
		String respostaCompleta = postRequest(RotaIntegracao.FROM_FILIAL, envio.toJson(),
				"Falha no envio da integração - cod. http: %d");
		return RespostaIntegracaoDTO.fromJson(respostaCompleta);
	}

	@Override
	public RespostaIntegracaoDTO enviarPrioridadeIntegracao(IntegracaoDTO envio) throws Exception {
		String respostaCompleta = postRequest(RotaIntegracao.PRIORIDADE_FILIAL, envio.toJson(),
				"Falha no envio da prioridade de integração - cod. http: %d");
		return RespostaIntegracaoDTO.fromJson(respostaCompleta);
	}

	@Override
	public RespostaIntegracaoDTO enviarComandoPendencia(ComandoPendenciaDTO comandoPendencia) throws Exception {
		String respostaCompleta = postRequest(RotaIntegracao.PENDENCIA_FILIAL, comandoPendencia.toJson(),
				"Falha no envio de pendencia da filial - cod. http: %d");
		return RespostaIntegracaoDTO.fromJson(respostaCompleta);
	}

	@Override
	public IntegracaoDTO solicitarIntegracaoMatriz(String codFilial, String ultimoLogRecebido) throws Exception {
		// The FROM_MATRIZ path is itself a format template, so it is filled here: codFilial "3"
		// and ultimoLogRecebido "120" give "/frommatriz?codFilial=3&ultimoLog=120". That result is
		// then handed to the helper as the parameter string.
		RotaIntegracao rota = RotaIntegracao.FROM_MATRIZ;
		String params = String.format(rota.getPath(), codFilial, ultimoLogRecebido);

		String respostaCompleta = getRequestWithParams(rota, params,
				"Falha ao solicitar integração na matriz - %d");

		return IntegracaoDTO.fromJson(respostaCompleta);
	}

	@Override
	public ComandoPendenciaDTO solicitarComandoPendencia(String codFilial, DependenciaSQLDTO dependenciaSQL)
			throws Exception {
		// The dependency JSON goes in the body while codFilial goes into the URL through
		// getUrlWithParams.
		String respostaCompleta = postRequestWithParams(RotaIntegracao.PENDENCIA_MATRIZ, dependenciaSQL.toJson(),
				codFilial, "Falha no recebimento de pendencia da filial - cod. http: %d");
		return ComandoPendenciaDTO.fromJson(respostaCompleta.toString());
	}

	/**
	 * Posts the integration to the confirmation route. A status outside 200–202 returns false
	 * instead of throwing; otherwise the result is true when the reply text contains "true"
	 * anywhere, so a body {"ok":true} gives true.
	 */
	@Override
	public boolean logsAtualizadosNaMatriz(IntegracaoDTO integracao) throws Exception {
		try {
			URL url = new URL(getUrl(RotaIntegracao.CONFIRMAR_LOGS_EXPORTADOS));
			HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

			conn.setRequestMethod("POST");
			conn.setRequestProperty("content-type", "application/json;charset=UTF-8");
			conn.setSSLSocketFactory(getSSLContext().getSocketFactory());
			conn.setHostnameVerifier(getHostnameVerifier());
			conn.setDoOutput(true);
			conn.setConnectTimeout(TEMPO_TIMEOUT);

			if (enviaToken) {
				conn.setRequestProperty("Authorization", getTokenHeader());
			}

			conn.connect();

			// The body must be written before codigoHttpInvalido reads the status, because asking
			// for the response code sends the request and closes it to further output.
			try (OutputStream os = conn.getOutputStream()) {
				byte[] input = integracao.toJson().getBytes(StandardCharsets.UTF_8);
				os.write(input, 0, input.length);
				os.flush();
			}

			if (codigoHttpInvalido(conn)) {
				return false;
			}

			BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			StringBuilder respostaCompleta = new StringBuilder();
			String temp = "";
			while ((temp = br.readLine()) != null) {
				respostaCompleta.append(temp);
			}

			conn.disconnect();

			return respostaCompleta.toString().contains("true");
		} catch (SocketTimeoutException ex) {
			throw new Exception("Falha na comunicação de integração - Tempo esgotado");
		}

	}

	/**
	 * Sends a small JSON object built here rather than a DTO, and returns whether the status is
	 * 200–202 without reading the body. If codFilial does not parse as an Integer,
	 * NumberFormatException escapes before anything is sent.
	 */
	@Override
	public boolean notificouQuantidadeLogsParaEnviar(String codFilial, long quantidadeLogsEnviar, String versaoEvtevex)
			throws Exception {
		try {
			URL url = new URL(getUrl(RotaIntegracao.NOTIFICAR_QUANTIDADE_LOGS));
			HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

			conn.setRequestMethod("POST");
			conn.setRequestProperty("content-type", "application/json;charset=UTF-8");
			conn.setSSLSocketFactory(getSSLContext().getSocketFactory());
			conn.setHostnameVerifier(getHostnameVerifier());
			conn.setDoOutput(true);
			conn.setConnectTimeout(TEMPO_TIMEOUT);

			conn.connect();

			JSONObject json = new JSONObject();
			json.put("codFilial", Integer.valueOf(codFilial));
			json.put("quantidadeLogs", quantidadeLogsEnviar);
			json.put("versaoEvtevex", versaoEvtevex);

			try (OutputStream os = conn.getOutputStream()) {
				byte[] input = json.toString().getBytes(StandardCharsets.UTF_8);
				os.write(input, 0, input.length);
				os.flush();
			}

			boolean notificou = !codigoHttpInvalido(conn);

			conn.disconnect();

			return notificou;
		} catch (SocketTimeoutException ex) {
			throw new Exception("Falha na comunicação de integração - Tempo esgotado");
		}

	}

	/**
	 * Never throws: any failure from postRequest is swallowed and printed only when
	 * Servidor2.debug is on. The %s in the template makes String.format render the status code as
	 * text.
	 */
	@Override
	public void notificarErroFilial(NotificaErroDTO notificaErro) {
		try {
			postRequest(RotaIntegracao.ERRO_FROM_FILIAL, notificaErro.toJson(),
					"Falha ao notificar erro de integração API - %s");
		} catch (Exception e) {
			if (Servidor2.debug) {
				System.out.println("Falha ao enviar notificação de erro da filial " + e.getMessage());
			}
		}
	}

	/**
	 * The reply body is discarded; only a non-200 status or a transport failure reaches the
	 * caller.
	 */
	@Override
	public void limparNotificacaoErroFilial(String codFilial) throws Exception {
		getRequestWithParams(RotaIntegracao.LIMPA_NOTIFICACAO_ERRO_FILIAL, codFilial,
				"Falha ao limpar notificacao de erro de integração API - %s");
	}

	private String getRequestWithParams(RotaIntegracao rota, String params, String msgException) throws Exception {
		try {
			URL url = new URL(getUrlWithParams(rota, params));
			HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

			conn.setDoOutput(false);
			conn.setRequestMethod("GET");
			conn.setSSLSocketFactory(getSSLContext().getSocketFactory());
			conn.setHostnameVerifier(getHostnameVerifier());
			conn.setConnectTimeout(TEMPO_TIMEOUT);

			if (enviaToken) {
				conn.setRequestProperty("Authorization", getTokenHeader());
			}

			conn.connect();

			// Only 200 is accepted here, which is stricter than the 200–202 range the POST helpers
			// use, so a 201 or 202 from a GET route throws with msgException formatted with the
			// code.
			if (conn.getResponseCode() != 200) {
				throw new Exception(String.format(msgException, conn.getResponseCode()));
			}

			BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			StringBuilder respostaCompleta = new StringBuilder();
			String temp = "";
			while ((temp = br.readLine()) != null) {
				respostaCompleta.append(temp);
			}

			conn.disconnect();
			return respostaCompleta.toString();
		} catch (SocketTimeoutException ex) {
			throw new Exception("Falha na comunicação de integração - Tempo esgotado");
		}
	}

	/**
	 * Writes body as UTF-8 to match the declared content-type, treats 200–202 as success and
	 * returns the joined reply text.
	 */
	private String postRequest(RotaIntegracao rota, String body, String msgException) throws Exception {
		try {
			URL url = new URL(getUrl(rota));
			HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

			conn.setRequestMethod("POST");
			conn.setRequestProperty("content-type", "application/json;charset=UTF-8");
			conn.setSSLSocketFactory(getSSLContext().getSocketFactory());
			conn.setHostnameVerifier(getHostnameVerifier());
			conn.setDoOutput(true);
			conn.setConnectTimeout(TEMPO_TIMEOUT);

			if (enviaToken) {
				conn.setRequestProperty("Authorization", getTokenHeader());
			}

			conn.connect();

			try (OutputStream os = conn.getOutputStream()) {
				byte[] input = body.getBytes(StandardCharsets.UTF_8);
				os.write(input, 0, input.length);
				os.flush();
			}

			if (codigoHttpInvalido(conn)) {
				throw new Exception(String.format(msgException, conn.getResponseCode()));
			}

			BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			StringBuilder respostaCompleta = new StringBuilder();
			String temp = "";
			while ((temp = br.readLine()) != null) {
				respostaCompleta.append(temp);
			}

			conn.disconnect();
			return respostaCompleta.toString();
		} catch (SocketTimeoutException ex) {
			throw new Exception("Falha na comunicação de integração - Tempo esgotado");
		}

	}

	/**
	 * Behaves like postRequest except that params is appended to the URL through getUrlWithParams.
	 */
	private String postRequestWithParams(RotaIntegracao rota, String body, String params, String msgException)
			throws Exception {
		try {
			URL url = new URL(getUrlWithParams(rota, params));
			HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

			conn.setRequestMethod("POST");
			conn.setRequestProperty("content-type", "application/json;charset=UTF-8");
			conn.setSSLSocketFactory(getSSLContext().getSocketFactory());
			conn.setHostnameVerifier(getHostnameVerifier());
			conn.setDoOutput(true);
			conn.setConnectTimeout(TEMPO_TIMEOUT);

			if (enviaToken) {
				conn.setRequestProperty("Authorization", getTokenHeader());
			}

			conn.connect();

			try (OutputStream os = conn.getOutputStream()) {
				byte[] input = body.getBytes(StandardCharsets.UTF_8);
				os.write(input, 0, input.length);
				os.flush();
			}

			if (codigoHttpInvalido(conn)) {
				throw new Exception(String.format(msgException, conn.getResponseCode()));
			}

			BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			StringBuilder respostaCompleta = new StringBuilder();
			String temp = "";
			while ((temp = br.readLine()) != null) {
				respostaCompleta.append(temp);
			}

			conn.disconnect();
			return respostaCompleta.toString();
		} catch (SocketTimeoutException ex) {
			throw new Exception("Falha na comunicação de integração - Tempo esgotado");
		}
	}

	/**
	 * Treats 200, 201 and 202 as success, so 204 or 302 count as invalid. HttpURLConnection caches
	 * the status, so the second getResponseCode call sends no new request.
	 */
	private boolean codigoHttpInvalido(HttpsURLConnection conn) throws IOException {
		return conn.getResponseCode() < 200 || conn.getResponseCode() > 202;
	}

	/**
	 * Usa a verificação padrão de certificado e de nome do host da plataforma.
	 */

	private SSLContext getSSLContext() throws KeyManagementException, NoSuchAlgorithmException {
		// A new context is built on every request instead of being shared between connections.
		SSLContext sc = SSLContext.getInstance("TLS");
		sc.init(null, null, new SecureRandom());

		return sc;
	}

	private HostnameVerifier getHostnameVerifier() {
		return HttpsURLConnection.getDefaultHostnameVerifier();
	}

	/**
	 * Reports closure for the given filial with a GET; the body is discarded and a non-200 status
	 * still throws.
	 */
	@Override
	public void avisarEvtevexFechado(String filial) throws Exception {
		getRequestWithParams(RotaIntegracao.NOTIFICA_EVTEVEX_FECHADO, filial, "");
	}

}
