/*
 * Sends requests to a remote HTTP API with Apache Commons HttpClient 3. Each static entry point
 * strips punctuation from the provider CNPJ and builds an instance whose constructor loads the
 * connection settings for the given branch and sets the timeout. It then issues one POST or GET
 * and returns the response body as text. Group, user and password travel in a cookie on every
 * request, while group and CNPJ are also sent as form fields or query parameters. The timeout is a
 * static field rewritten by every construction, and the constructor may also write a default into
 * ParametrosLocais, so both are shared across all callers.
 */
package evtevex.laboratorio.financeiro.faturamento.integracao.tecnospeed;

import evtevex.comum.ParametrosLocais;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

@SuppressWarnings({ "deprecation", "unchecked" })
public class ComunicacaoTecnospeed {
	public static final String TIPO_DOCUMENTO = "nfse";
	
	// Host names for the test and production environments; the host actually used comes from the
	// configuration read in the constructor.
	public static final String URL_HOMOLOGACAO = "managersaashom.tecnospeed.com.br";
	public static final String URL_PRODUCAO = "managersaas.tecnospeed.com.br";
	
	// Timeout in milliseconds. It is static, so the value set by the latest construction applies
	// to every instance.
	private static int TIMEOUT_CONEXAO = 60000;
	
	private static final String PARAMETRO_CONEXAO_GRUPO = "grupo";
	private static final String PARAMETRO_CONEXAO_CNPJ = "cnpj";
	private static final String PARAMETRO_CONEXAO_ARQUIVO = "arquivo";
	private static final String PARAMETRO_CONEXAO_USUARIO = "usuario";
	private static final String PARAMETRO_CONEXAO_SENHA = "senha";
	
	// Ativa as mensagens de depuração quando existe o arquivo debug.evtevex na pasta do usuário
	public static boolean debug = Funcoes.arquivoExiste(System.getProperty("user.home") + System.getProperty("file.separator") + "debug.evtevex");

	private String cnpj = null;
	private String senha = null;
	private String servidor = null;
	private String grupo = null;
	private String login = null;
	private String porta = null;

	private ComunicacaoTecnospeed(String cnpj, String filial, Boolean isDownloadFile) {
		String configuracao = ConfiguradorTecnospeed.buscaConfiguracoes(filial);
		
		// An empty or zero setting is replaced by 60 and written back to the local parameters; a
		// non-numeric setting makes parseInt throw NumberFormatException.
		if (Funcoes.textoVazio(ParametrosLocais.getParametro("tempoRetornoNfse")) || (!Funcoes.textoVazio(ParametrosLocais.getParametro("tempoRetornoNfse")) && Integer.parseInt(ParametrosLocais.getParametro("tempoRetornoNfse")) == 0)) {
		  ParametrosLocais.setParametro("tempoRetornoNfse", "60");
		}
		
		// Seconds to milliseconds: 60 gives 60000. Download mode uses a third of the configured
		// value, so 60 gives 20000 on every download.
		if (!isDownloadFile && !Funcoes.textoVazio(ParametrosLocais.getParametro("tempoRetornoNfse"))) {
	    // isDownloadFile is a Boolean, so a null argument fails on unboxing here.
	    TIMEOUT_CONEXAO = Integer.parseInt(ParametrosLocais.getParametro("tempoRetornoNfse")) * 1000;
	  } else {
	    TIMEOUT_CONEXAO = Integer.parseInt(ParametrosLocais.getParametro("tempoRetornoNfse")) * 1000 / 3;
	  }

		this.cnpj = cnpj;
		// Each setting is looked up by key in the configuration text, including url and porta,
		// which build the request address.
		grupo = StringUtil.getValor(configuracao, PARAMETRO_CONEXAO_GRUPO);
		senha = StringUtil.getValor(configuracao, PARAMETRO_CONEXAO_SENHA);
		servidor = StringUtil.getValor(configuracao, "url");
		login = StringUtil.getValor(configuracao, PARAMETRO_CONEXAO_USUARIO);
		porta = StringUtil.getValor(configuracao, "porta");
	}

	private HttpClient getRequest() {
		HttpClient httpClient = new HttpClient();
		BasicCookieStore cookieStore = new BasicCookieStore();
		HttpContext localContext = new BasicHttpContext();
		HttpState initialState = new HttpState();

		initialState.addCookie(gerarCookie());
		
		if (debug) System.out.println("Timeout: " + TIMEOUT_CONEXAO);
		
		// Connecting may take a third of the timeout and reading the full timeout. A timeout of
		// 60000 gives 20000 and 60000, and a download timeout of 20000 gives 6666 by integer
		// division.
		httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(TIMEOUT_CONEXAO/3);
		httpClient.getHttpConnectionManager().getParams().setSoTimeout(TIMEOUT_CONEXAO);
		httpClient.getParams().setSoTimeout(TIMEOUT_CONEXAO);
		
		httpClient.setState(initialState);
		httpClient.getParams().setCookiePolicy(CookiePolicy.RFC_2109);

		localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);

		return httpClient;
	}

	// Parameters are sent form-encoded in the body. Only the execute call is wrapped, and the body
	// is returned whatever the HTTP status.
	public String doRequestPost(String metodo, Map<String, String> parametros) 
			throws Exception {			
		HttpClient httpclient = getRequest();
		PostMethod httpPost = new PostMethod(getUrlComunicacaoEdocPost(metodo));
		httpPost.setRequestHeader("Content-Type", "application/x-www-form-urlencoded");
		getParamsUrlByRequisicao(httpPost, parametros);
		
		try {
      httpclient.executeMethod(httpPost);      
    } catch (Exception e) {
      throw new Exception("Não foi possível se comunicar com o servidor (chamada POST): " + e.getMessage());
    }
		
		return httpPost.getResponseBodyAsString();
	} 
	
	public String doRequestGet(String metodo, String dados) throws Exception {
    // Unlike the POST path, URL building is inside the try, so its errors are also reported as a
    // communication failure.
    try {
      HttpClient httpclient = getRequest();

      GetMethod httpGet = new GetMethod(getUrlComunicacaoEdocGet(metodo, dados));
      httpGet.setRequestHeader("Content-Type", "application/x-www-form-urlencoded");

      httpclient.executeMethod(httpGet);
      return httpGet.getResponseBodyAsString();
    } catch (Exception e) {
      throw new Exception("Não foi possível se comunicar com o servidor (chamada GET): " + e.getMessage());
    }
  }

	// The cookie is scoped to the configured host and path / with no expiry. Its value carries
	// group, CNPJ, user and password joined as key=value pairs with &.
	private Cookie gerarCookie() {
		StringBuilder str = new StringBuilder();

		str.append(PARAMETRO_CONEXAO_GRUPO + "=" + grupo + "&");
		str.append(PARAMETRO_CONEXAO_CNPJ + "=" + cnpj + "&");
		str.append(PARAMETRO_CONEXAO_USUARIO + "=" + login + "&");
		str.append(PARAMETRO_CONEXAO_SENHA + "=" + senha);

		return new Cookie(servidor, "ManagerAPIWeb", str.toString(), "/", null, false);
	}
	
	private String getUrlComunicacaoEdocGet(String metodo, String dados) {
	  // dados must end with a line break. For example, a=1 newline b=2 newline becomes a=1&b=2&,
	  // and cutting the last character gives a=1&b=2. An empty string makes substring throw, and
	  // values are not URL-encoded.
	  dados = dados.replaceAll("\n", "&");
	  dados = dados.substring(0, dados.length()-1);
    StringBuilder url = new StringBuilder();
    
    String aux = url.append("https://")
        .append(servidor)
        .append(":")
        .append(porta)
        .append("/ManagerAPIWeb/")
        .append(TIPO_DOCUMENTO)
        .append("/")
        .append(metodo)
        .append("?" + PARAMETRO_CONEXAO_GRUPO + "=" + grupo)
        .append("&" + PARAMETRO_CONEXAO_CNPJ + "=" + cnpj)
        .append("&"+dados).toString();
    
    if (debug) System.out.println(aux);
	    
    return aux;
  }

	private String getUrlComunicacaoEdocPost(String metodo) {
		StringBuilder url = new StringBuilder();

		// The address is https on the configured host and port, followed by the ManagerAPIWeb
		// path, the document type and the method name.
		String aux = url.append("https://").append(servidor).append(":").append(porta).append("/ManagerAPIWeb/").append(TIPO_DOCUMENTO).append("/").append(metodo).toString();
		
		if (debug) System.out.println(aux);
		
		return aux;
	}
	
	// Parameters are added in map iteration order, which is unspecified for the HashMap built by
	// the callers.
	private void getParamsUrlByRequisicao(PostMethod metodoPost, Map<String, String> parametros) throws IllegalArgumentException {
		for (Map.Entry<String, String> entry : parametros.entrySet()) {
			metodoPost.addParameter(entry.getKey(), entry.getValue());
		}
	}

	// Always uses the non-download timeout and sends dados as the arquivo parameter. The CNPJ is
	// stripped of dots, dashes and slashes, so 1.2/3-4 becomes 1234.
	public static String enviaPost(String metodo, String dados, String cnpjPrestador, String filial) throws Exception {	
		cnpjPrestador = StringUtil.limpaString(cnpjPrestador, new String[] {".", "-", "/"});
		ComunicacaoTecnospeed comunicacao = new ComunicacaoTecnospeed(cnpjPrestador, filial, false);

		Map<String, String> params = new HashMap<String, String>();
		params.put(PARAMETRO_CONEXAO_GRUPO, comunicacao.grupo);
		params.put(PARAMETRO_CONEXAO_CNPJ, cnpjPrestador);
		params.put(PARAMETRO_CONEXAO_ARQUIVO, dados);

		return comunicacao.doRequestPost(metodo, params);
	}
	
	public static String comunicaPost(String metodo, Map<String, String> parametros, String cnpjPrestador, String filial, Boolean isDownloadArquivo) throws Exception {
	  cnpjPrestador = StringUtil.limpaString(cnpjPrestador, new String[] {".", "-", "/"});
    
    ComunicacaoTecnospeed comunicacao = new ComunicacaoTecnospeed(cnpjPrestador, filial, isDownloadArquivo);

    Map<String, String> params = new HashMap<String, String>();
    params.put(PARAMETRO_CONEXAO_GRUPO, comunicacao.grupo);
    params.put(PARAMETRO_CONEXAO_CNPJ, cnpjPrestador);
    // Caller entries are added last, so a caller key equal to grupo or cnpj replaces the default
    // value.
    params.putAll(parametros);
    return comunicacao.doRequestPost(metodo, params);
  }
	
	// The download flag only changes the timeout, and dados is turned into query parameters by
	// getUrlComunicacaoEdocGet.
	public static String enviaGet(String metodo, String dados, String cnpjPrestador, String filial, Boolean isDownloadArquivo) throws Exception {
    cnpjPrestador = StringUtil.limpaString(cnpjPrestador, new String[] {".", "-", "/"});
    ComunicacaoTecnospeed comunicacao = new ComunicacaoTecnospeed(cnpjPrestador, filial, isDownloadArquivo);
    
    return comunicacao.doRequestGet(metodo, dados);
  }
}
