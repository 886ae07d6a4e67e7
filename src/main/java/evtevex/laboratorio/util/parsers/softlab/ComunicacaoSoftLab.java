/*
 * Talks to the SoftLab REST API over HTTP, using the address, login and password read from an XML
 * configuration by getInstancia. Each public request first calls getAutenticacao, which POSTs the
 * credentials. A 200 reply carries a token in its body, which is sent as a Bearer Authorization
 * header on the GET, POST or DELETE that follows. Any other authentication reply is returned to
 * the caller unchanged. No token is kept between calls, so every request authenticates again. Each
 * call builds its own HttpClient with the 40-second timeouts. comunicacaoOk checks reachability
 * without authenticating and reports failures to the user.
 */
package evtevex.laboratorio.util.parsers.softlab;

import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.triagem.externo.exportadores.UtilExportadores;
import evtevex.laboratorio.util.impressao.RetornoImpressaoEtiquetas;
import evtevex.laboratorio.util.parsers.softlab.dto.RespostaDTO;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.http.Header;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

public class ComunicacaoSoftLab {

	private static final String CONTENT_TYPE = "Content-type";
	/**
	 * Milliseconds, so 40 seconds.
	 */
	private static final int TIMEOUT = 40000;
	/**
	 * Read once at class load from the presence of debug.evtevex in the user's home directory.
	 * Creating the file later has no effect until restart.
	 */
	private static final boolean DEBUG = Funcoes.arquivoExiste(System.getProperty("user.home")+ System.getProperty("file.separator") + "debug.evtevex");
	private static final String AUTHORIZATION = "Authorization";
	private static final String BEARER = "Bearer ";

	/**
	 * Stored without a trailing slash, so the request paths, which start with "/", join with a
	 * single slash.
	 */
	private String url = "";
	private String login = "";
	private String senha = "";


	private ComunicacaoSoftLab(String url, String login, String senha) {
		// Only one slash is stripped: "x/" becomes "x", while "x//" becomes "x/".
		if(url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
		}
		this.url = url;
		this.login = login;
		this.senha = senha;
	}

	/**
	 * Returns null when enderecoAPI, login or senha is empty, so callers must check for null
	 * before use.
	 */
	public static ComunicacaoSoftLab getInstancia(String xmlConfiguracao) {
		String enderecoAPI = StringUtil.getValor(xmlConfiguracao, "enderecoAPI");
		String login = StringUtil.getValor(xmlConfiguracao, "login");
		String senha = StringUtil.getValor(xmlConfiguracao, "senha");
		if (Funcoes.textoVazio(enderecoAPI) || Funcoes.textoVazio(login) || Funcoes.textoVazio(senha)) {
			return null;
		} else {
			return new ComunicacaoSoftLab(enderecoAPI, login, senha);
		}
	}

	/**
	 * Never throws. On a timeout or any other failure it returns a RespostaDTO with only a message
	 * as content and no status code set here. Callers then fail their check against 200 unless
	 * RespostaDTO defaults to that value.
	 */
	public RespostaDTO getAutenticacao() {

		RespostaDTO respostaDTO = new RespostaDTO();

		try {
			CloseableHttpResponse response = autenticar();
			debug("Autentica\u00e7\u00e3o respondeu http cod: " + response.getStatusLine().getStatusCode());
			respostaDTO = RespostaDTO.parseHttpResponse(response);
		} catch (SocketTimeoutException ste) {
			respostaDTO.setConteudo("Timeout de comunica\u00e7\u00e3o com Softlab. Tentando novamente...");
			debug("Timeout de comunica\u00e7\u00e3o com Softlab. Tentando novamente...");
		} catch (Exception e) {
			if (DEBUG) {
				e.printStackTrace();
			}
			respostaDTO.setConteudo("Falha na comunica\u00e7\u00e3o com SoftLab");
		}
		return respostaDTO;
	}

	private CloseableHttpResponse autenticar() throws IOException {
		CloseableHttpClient httpClient = criarHttpClientComTimeout();
		// The empty token makes setPost leave out the Authorization header, as no token exists
		// yet.
		HttpPost post = setPost("/api/Autenticacao/autenticar", AutenticacaoDTO.fromJson(login, senha), "");
		return httpClient.execute(post);
	}

	/**
	 * Prints the URL, method and headers to standard output whether or not DEBUG is set, with the
	 * Authorization value masked as "***".
	 */
	public RespostaDTO enviarSolicitacao(String path) throws IOException {

		CloseableHttpClient httpClient = criarHttpClientComTimeout();
		HttpGet get = new HttpGet(url + path);

		RespostaDTO respostaDTOTokem = getAutenticacao();

		if (respostaDTOTokem.getStatusCode() == 200) {
			get.setHeader(AUTHORIZATION, "Bearer " + getToken(respostaDTOTokem));
		} else {
			return respostaDTOTokem;
		}

		System.out.println("URL: " + get.getURI());
		System.out.println("Method: " + get.getMethod());
		System.out.println("Headers:");
		for (Header header : get.getAllHeaders()) {
			// o token de acesso nao e exibido
			System.out.println("   " + header.getName() + ": "
					+ (AUTHORIZATION.equalsIgnoreCase(header.getName()) ? "***" : header.getValue()));
		}


		CloseableHttpResponse response = httpClient.execute(get);
		debug("requisicao path " + url + path + " respondeu http c\u00F3d: " + response.getStatusLine().getStatusCode());
		return RespostaDTO.parseHttpResponse(response);
	}

	/**
	 * POSTs the given JSON body to path with the fresh token; on failed authentication no request
	 * is sent.
	 */
	public RespostaDTO solicitaPedido(String path, String json) throws IOException {
		CloseableHttpClient httpClient = criarHttpClientComTimeout();

		RespostaDTO respostaDTOTokem = getAutenticacao();

		if (respostaDTOTokem.getStatusCode() == 200) {
			CloseableHttpResponse response = httpClient.execute(setPost(path, json, getToken(respostaDTOTokem)));
			debug("solicita\u00e7\u00e3o pedido respondeu http c\u00f3d: " + response.getStatusLine().getStatusCode());
			return RespostaDTO.parseHttpResponse(response);
		}

		return respostaDTOTokem;

	}

	/**
	 * Sends a DELETE with a JSON string body through HttpURLConnection, without the 40-second
	 * timeouts the HttpClient calls use.
	 */
	public RespostaDTO excluirPedido(String path, String justificativa) throws IOException {
		RespostaDTO resposta = new RespostaDTO();
	    try {
	        URL urlDelete = new URL(url + path);
	        HttpURLConnection connection = (HttpURLConnection) urlDelete.openConnection();

	        // Configurando o método e headers
	        connection.setRequestMethod("DELETE");
	        connection.setRequestProperty("accept", "*/*");
	        connection.setRequestProperty(CONTENT_TYPE, "application/json");
	        // Authentication and headers come before getOutputStream, because HttpURLConnection
	        // sends the request headers when the output stream is opened and rejects later header
	        // changes.
	        RespostaDTO respostaDTOTokem = getAutenticacao();
			if (respostaDTOTokem.getStatusCode() == 200) {
				connection.setRequestProperty(AUTHORIZATION, "Bearer " + getToken(respostaDTOTokem));
			} else {
				return respostaDTOTokem;
			}

	        connection.setDoInput(true);
	        connection.setDoOutput(true);

	        // Corpo da requisicao
	        String requestBody = "\"" + justificativa.replace("\n", " ") + "\"";

	        try (OutputStream os = connection.getOutputStream()) {
	            byte[] input = requestBody.getBytes(StandardCharsets.UTF_8);
	            os.write(input, 0, input.length);
	        }

	        StringBuilder response = new StringBuilder();

	        // DELETE 204 retorno sem conteudo
	        if (connection.getResponseCode() != 204 && connection.getErrorStream() != null) {
	            try (BufferedReader errorReader = new BufferedReader(new InputStreamReader(connection.getErrorStream(), StandardCharsets.UTF_8))) {
	                String line;
	                while ((line = errorReader.readLine()) != null) {
	                    response.append(line);
	                }
	            }
	        }

	        // getResponseCode is cached by the connection after the first call, so calling it
	        // again does not resend the request.
	        resposta.setStatusCode(connection.getResponseCode());
	        resposta.setConteudo(response.toString());

	        debug("exclusao pedido " + url + path + " respondeu http c\u00F3d: " + connection.getResponseCode());

	        connection.disconnect();

	    } catch (IOException e) {
	        e.printStackTrace();
	    }

	    return resposta;
	}

	/**
	 * Works like enviarSolicitacao but without printing the request to the console.
	 */
	public RespostaDTO solicitarLoteLiberado(String path) throws IOException {

		CloseableHttpClient httpClient = criarHttpClientComTimeout();
		HttpGet get = new HttpGet(url + path);

		RespostaDTO respostaDTOTokem = getAutenticacao();

		if (respostaDTOTokem.getStatusCode() == 200) {
			get.setHeader(AUTHORIZATION, "Bearer " + getToken(respostaDTOTokem));
		} else {
			return respostaDTOTokem;
		}

		CloseableHttpResponse response = httpClient.execute(get);
		debug("solicitar lote liberacao " + url + path + " respondeu http c\u00F3d: " + response.getStatusLine().getStatusCode());
		return RespostaDTO.parseHttpResponse(response);
	}

	/**
	 * Builds a JSON POST encoded as UTF-8 and adds the Bearer header only when the token is not
	 * empty.
	 */
	private HttpPost setPost(String path, String json, String token) {
		HttpPost post = new HttpPost(url + path);
		post.setHeader("Accept", "application/json");
		post.setHeader(CONTENT_TYPE, "application/json; charset=utf-8");
		if(!Funcoes.textoVazio(token)) {
			post.setHeader(AUTHORIZATION, BEARER + token);
		}
		post.setEntity(new StringEntity(json, "UTF-8"));
		return post;
	}

	/**
	 * Passes isColetaWeb false, so any failure also shows a warning dialog.
	 */
	public boolean comunicacaoOk() {
		return comunicacaoOk(false, null);
	}

	/**
	 * Sends an unauthenticated GET to the base URL and treats 200 or 204 as reachable. 404, 401,
	 * 503 and 500 get fixed messages, and any other code is appended to the message: a 403 ends
	 * with "Código: 403". Any exception, such as a failed connection, reports a
	 * check-your-internet message.
	 */
	public boolean comunicacaoOk(boolean isColetaWeb, RetornoImpressaoEtiquetas retornoImpressao) {
		CloseableHttpClient httpClient = criarHttpClientComTimeout();
		HttpGet get = new HttpGet(url);		
		int codigoResposta;

		try {

			CloseableHttpResponse response = httpClient.execute(get);
			codigoResposta =  response.getStatusLine().getStatusCode();
			if (codigoResposta == 200 || codigoResposta == 204) {
				return true;
			} else if(codigoResposta == 404) {
				trataMensagem("Endere\u00e7o do WebService inv\u00e1lido.", isColetaWeb, retornoImpressao);
				return false;
			} else if(codigoResposta == 401) {
				trataMensagem("N\u00e3o autorizado.", isColetaWeb, retornoImpressao);
				return false;
			} else if(codigoResposta == 503) {
				trataMensagem("Servi\u00e7o indispon\u00edvel.", isColetaWeb, retornoImpressao);
				return false;
			} else if(codigoResposta == 500) {
				trataMensagem("N\u00e3o foi poss\u00edvel obter conex\u00e3o com o servidor.", isColetaWeb, retornoImpressao);
				return false;
			} else {
				trataMensagem("N\u00e3o foi poss\u00edvel obter conex\u00e3o com o servidor.\nC\u00f3digo: " + codigoResposta, isColetaWeb, retornoImpressao);
				return false;
			}
		} catch (Exception e) {
			trataMensagem("N\u00e3o foi poss\u00edvel conectar ao servidor. Verifique sua internet.", isColetaWeb, retornoImpressao);
			return false;
		}
	}

	/**
	 * The dialog is skipped for coleta web, but the message is always handed to
	 * UtilExportadores.adicionarMensagemRetorno under the "Softlab" label.
	 */
	private void trataMensagem(String mensagem, boolean isColetaWeb, RetornoImpressaoEtiquetas retornoImpressao) {
		if(!isColetaWeb) {
			Funcoes.mensagem(Laboratorio.getInstancia(), mensagem, Funcoes.MENSAGEM_AVISO);
		}
		UtilExportadores.adicionarMensagemRetorno(mensagem, "Softlab", retornoImpressao);
	}

	private CloseableHttpClient criarHttpClientComTimeout() {
		return HttpClientBuilder.create().setDefaultRequestConfig(configurarTimeout()).build();
	}

	/**
	 * The same 40 seconds bounds connecting, leasing a connection from the pool and waiting for
	 * data on the socket.
	 */
	private RequestConfig configurarTimeout() {
		return RequestConfig.custom().setConnectTimeout(TIMEOUT).setConnectionRequestTimeout(TIMEOUT).setSocketTimeout(TIMEOUT).build();
	}

	@SuppressWarnings("unused")
	private boolean statusOK(CloseableHttpResponse response) {
		return null != response && response.getStatusLine().getStatusCode() == 200;
	}

	/**
	 * Parses the authentication response body through TokenDTO and returns its token.
	 */
	private String getToken(RespostaDTO respostaDTOTokem) {
		return TokenDTO.fromJson(respostaDTOTokem.getConteudo()).getToken();
	}

	private void debug(String mensagem) {
		if (DEBUG) {
			System.out.println(mensagem);
		}
	}
}
