/*
 * Sends SOAP requests by HTTP POST to the endpoint read from the enderecoWebService tag of the
 * external-lab configuration XML, with one public method per SOAP action, and checks that
 * configuration before use. Each send method builds its own HttpClient and posts the caller's XML
 * as UTF-8 text/xml with a SOAPAction header. It reads the body only on status 200 and closes the
 * client in finally. Every send method except enviaResultadoBase64 passes the body through
 * StringUtil.xmlToTexto before returning it. hostValido and configuracaoValida show warning
 * dialogs unless called for web collection.
 */
package evtevex.laboratorio.triagem.externo.exportadores.db2;

import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.triagem.externo.exportadores.UtilExportadores;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class DBComunicacao {

	/**
	 * Fixed once, at class load, by whether debug.evtevex exists in the user's home directory.
	 * Creating or deleting the file later has no effect until restart.
	 */
	private static final Boolean DEBUG = Funcoes.arquivoExiste(System.getProperty("user.home") + System.getProperty("file.separator") + "debug.evtevex");
	/**
	 * Header name carrying the operation URI; every request goes to the same host, so this header
	 * is the only thing that tells the operations apart.
	 */
	private static final String SOAP_ACTION = "SOAPAction";
	private static final String TEXT_XML = "text/xml";

	/**
	 * Endpoint URL taken from the enderecoWebService tag; every request in this class is posted to
	 * it unchanged.
	 */
	private final String host;
	/**
	 * Raw configuration XML, kept so configuracaoValida can read the enviarLoteWebservice, codigo
	 * and senha tags later.
	 */
	private final String configuracaoLabExterno;

	/**
	 * Stores host and configuration without checking them; hostValido and configuracaoValida do
	 * the checks.
	 */
	public DBComunicacao(String xmlConfigLabExterno) {
		String hostXML = StringUtil.getValor(xmlConfigLabExterno, "enderecoWebService");
		host = hostXML;
		configuracaoLabExterno = xmlConfigLabExterno;
	}

	/**
	 * Returns the isImprimiu flag of the result UtilExportadores.comunicacaoOk gives for host
	 * under the DBV2 protocol description. Any exception counts as unreachable: it returns false
	 * and, outside web collection, warns the user about the connection.
	 */
	public boolean hostValido(boolean isColetaWeb) {
		try {
			if (UtilExportadores.comunicacaoOk(host, isColetaWeb, Protocolo.DBV2.getDescricao()).isImprimiu()) {
				return true;
			}
			return false;
		} catch (Exception e) {
			if (!isColetaWeb) {
				Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possível conectar ao servidor. Verifique sua internet.", Funcoes.MENSAGEM_AVISO);
			}
			return false;
		}
	}

	/**
	 * Passes when sending by web service is off or its tag is absent; when on, both codigo and
	 * senha are needed and are checked in that order, so only the first missing one is reported.
	 * The indexOf guards skip reading a tag whose name does not occur in the XML, leaving the
	 * value null.
	 */
	public boolean configuracaoValida(boolean isColetaWeb) {
		boolean isEnviarWebService = configuracaoLabExterno.indexOf("enviarLoteWebservice") > -1 && StringUtil.getBoolean(configuracaoLabExterno, "enviarLoteWebservice");
		String codigoWebservice = (configuracaoLabExterno.indexOf("codigo") > -1) ? StringUtil.getValor(configuracaoLabExterno, "codigo") : null;
		String senhaWebservice = (configuracaoLabExterno.indexOf("senha") > -1) ? StringUtil.getValor(configuracaoLabExterno, "senha") : null;

		if (isEnviarWebService) {
			if (Funcoes.textoVazio(codigoWebservice)) {
				// isColetaWeb only suppresses the dialog, as in every check here; the returned
				// result is the same either way.
				if (!isColetaWeb) {
					Funcoes.mensagem(Laboratorio.getInstancia(), "O código do protocolo Diagnósticos do Brasil não foi configurado.", Funcoes.MENSAGEM_AVISO);
				}
				return false;
			} else if (Funcoes.textoVazio(senhaWebservice)) {
				if (!isColetaWeb) {
					Funcoes.mensagem(Laboratorio.getInstancia(), "A senha do Diagnósticos do Brasil não foi configurada.", Funcoes.MENSAGEM_AVISO);
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * Posts a batch under the RecebeAtendimento action. It is the only method with explicit
	 * timeouts: the connect, connection-request and socket waits are each 60 * 1000 = 60000 ms,
	 * while the other methods keep the HttpClients.createDefault settings.
	 */
	public String enviarLoteParaWebService(String xml) throws IOException {
		String retorno = "";
		CloseableHttpClient client = null;
		try {
			RequestConfig config = RequestConfig.custom().setConnectTimeout(60 * 1000).setConnectionRequestTimeout(60 * 1000).setSocketTimeout(60 * 1000).build();
			client = HttpClients.custom().setDefaultRequestConfig(config).build();
			String metodo = "http://diagnosticosdobrasil.com.br/RecebeAtendimento";
			// Logs the outgoing body here and the converted reply after the call, but only when
			// DEBUG was set at class load.
			debug(xml, metodo, true);
			HttpUriRequest request = RequestBuilder.post(host).addHeader("Content-Type", "text/xml").addHeader(SOAP_ACTION, metodo)
					.setCharset(StandardCharsets.UTF_8).setEntity(new StringEntity(xml, "UTF-8")).build();
			CloseableHttpResponse response = client.execute(request);
			// A null response or any status other than 200 keeps retorno as the empty string,
			// which is then still passed to xmlToTexto.
			if (statusOK(response)) {
				retorno = EntityUtils.toString(response.getEntity());
			}
			retorno = StringUtil.xmlToTexto(retorno);
			debug(retorno, metodo, false);
		} finally {
			// Runs even when execute or reading the body throws; that IOException still propagates
			// to the caller after the client is closed.
			closeClient(client);
		}
		return retorno;
	}

	/**
	 * Same flow as the batch send, under the EnviaAmostras action, with default client timeouts
	 * and no debug output.
	 */
	public String enviarAmostraParaWebService(String xml) throws org.apache.http.ParseException, IOException {
		String retorno = "";
		CloseableHttpClient client = null;
		try {
			client = HttpClients.createDefault();
			HttpUriRequest request = RequestBuilder.post(host).addHeader("Content-Type", "text/xml")
					.addHeader(SOAP_ACTION, "http://diagnosticosdobrasil.com.br/EnviaAmostras").setCharset(StandardCharsets.UTF_8)
					.setEntity(new StringEntity(xml, "UTF-8")).build();
			CloseableHttpResponse response = client.execute(request);
			if (statusOK(response)) {
				retorno = EntityUtils.toString(response.getEntity());
			}
			retorno = StringUtil.xmlToTexto(retorno);
		} finally {
			closeClient(client);
		}
		return retorno;
	}

	/**
	 * Only exactly 200 counts as success; other 2xx codes such as 204 are handled like errors and
	 * their body is not read.
	 */
	private boolean statusOK(CloseableHttpResponse response) {
		return null != response && response.getStatusLine().getStatusCode() == 200;
	}

	/**
	 * When isCnes is true the action name gets a V3 suffix, e.g. EnviaLaudoAtendimento becomes
	 * EnviaLaudoAtendimentoV3; the period and result-batch methods below follow the same rule.
	 */
	public String enviaLaudoAtendimento(String xml, boolean isCnes) throws org.apache.http.ParseException, IOException {
		String retorno = "";
		CloseableHttpClient client = null;
		try {
			client = HttpClients.createDefault();
			HttpUriRequest request = RequestBuilder.post(host)
					.addHeader("Content-Type", TEXT_XML)
					.addHeader(SOAP_ACTION, "http://diagnosticosdobrasil.com.br/EnviaLaudoAtendimento".concat(isCnes ? "V3" : ""))
					.setCharset(StandardCharsets.UTF_8).setEntity(new StringEntity(xml, "UTF-8")).build();
			CloseableHttpResponse response = client.execute(request);
			if (statusOK(response)) {
				retorno = EntityUtils.toString(response.getEntity());
			}
			retorno = StringUtil.xmlToTexto(retorno);
			// Removes the &#xD; character reference, an escaped carriage return, left in the
			// converted text.
			retorno = retorno.replace("&#xD;", "");
		} finally {
			closeClient(client);
		}
		return retorno;
	}

	/**
	 * Period query under BuscaResultadosPorPeriodo, with the same V3 suffix and &#xD; removal as
	 * enviaLaudoAtendimento.
	 */
	public String enviaLaudoAtendimentoPorPeriodo(String xml, boolean isCnes) throws org.apache.http.ParseException, IOException {
		String retorno = "";
		CloseableHttpClient client = null;
		try {
			client = HttpClients.createDefault();
			HttpUriRequest request = RequestBuilder.post(host)
					.addHeader("Content-Type", TEXT_XML)
					.addHeader(SOAP_ACTION, "http://diagnosticosdobrasil.com.br/BuscaResultadosPorPeriodo".concat(isCnes ? "V3" : ""))
					.setCharset(StandardCharsets.UTF_8).setEntity(new StringEntity(xml, "UTF-8")).build();
			CloseableHttpResponse response = client.execute(request);
			if (statusOK(response)) {
				retorno = EntityUtils.toString(response.getEntity());
			}
			retorno = StringUtil.xmlToTexto(retorno);
			retorno = retorno.replace("&#xD;", "");
		} finally {
			closeClient(client);
		}
		return retorno;
	}

	/**
	 * Result batch under EnviaLoteResultados, with the same V3 suffix and &#xD; removal as
	 * enviaLaudoAtendimento.
	 */
	public String enviaLoteResultados(String xml, boolean isCnes) throws org.apache.http.ParseException, IOException {
		String retorno = "";
		CloseableHttpClient client = null;
		try {
			client = HttpClients.createDefault();
			HttpUriRequest request = RequestBuilder.post(host)
					.addHeader("Content-Type", TEXT_XML)
					.addHeader(SOAP_ACTION, "http://diagnosticosdobrasil.com.br/EnviaLoteResultados".concat(isCnes ? "V3" : ""))
					.setCharset(StandardCharsets.UTF_8).setEntity(new StringEntity(xml, "UTF-8")).build();
			CloseableHttpResponse response = client.execute(request);
			if (statusOK(response)) {
				retorno = EntityUtils.toString(response.getEntity());
			}
			retorno = StringUtil.xmlToTexto(retorno);
			retorno = retorno.replace("&#xD;", "");
		} finally {
			closeClient(client);
		}
		return retorno;
	}

	/**
	 * Posts under ListaProcedimentosPendentes and returns the converted body without &#xD;
	 * removal.
	 */
	public String listaProcedimentosPendentes(String xml) throws org.apache.http.ParseException, IOException {
		String retorno = "";
		CloseableHttpClient client = null;
		try {
			client = HttpClients.createDefault();
			HttpUriRequest request = RequestBuilder.post(host).addHeader("Content-Type", TEXT_XML)
					.addHeader(SOAP_ACTION, "http://diagnosticosdobrasil.com.br/ListaProcedimentosPendentes").setCharset(StandardCharsets.UTF_8)
					.setEntity(new StringEntity(xml, "UTF-8")).build();
			CloseableHttpResponse response = client.execute(request);
			if (statusOK(response)) {
				retorno = EntityUtils.toString(response.getEntity());
			}
			retorno = StringUtil.xmlToTexto(retorno);
		} finally {
			closeClient(client);
		}
		return retorno;
	}

	/**
	 * The one send method that skips xmlToTexto, so callers get the body exactly as
	 * EntityUtils.toString reads it, or the empty string on a non-200 status.
	 */
	public String enviaResultadoBase64(String xml) throws org.apache.http.ParseException, IOException {
		String retorno = "";
		CloseableHttpClient client = null;
		try {
			client = HttpClients.createDefault();
			HttpUriRequest request = RequestBuilder.post(host).addHeader("Content-Type", TEXT_XML)
					.addHeader(SOAP_ACTION, "http://diagnosticosdobrasil.com.br/EnviaResultadoBase64").setCharset(StandardCharsets.UTF_8)
					.setEntity(new StringEntity(xml, "UTF-8")).build();
			CloseableHttpResponse response = client.execute(request);
			if (statusOK(response)) {
				retorno = EntityUtils.toString(response.getEntity());
			}
		} finally {
			closeClient(client);
		}
		return retorno;
	}

	/**
	 * Posts under EnviaAmostrasProcedimentosPendentes; the flow matches
	 * listaProcedimentosPendentes.
	 */
	public String enviaAmostraProcedimentosPendentes(String xml) throws org.apache.http.ParseException, IOException {
		String retorno = "";
		CloseableHttpClient client = null;
		try {
			client = HttpClients.createDefault();
			HttpUriRequest request = RequestBuilder.post(host).addHeader("Content-Type", TEXT_XML)
					.addHeader(SOAP_ACTION, "http://diagnosticosdobrasil.com.br/EnviaAmostrasProcedimentosPendentes").setCharset(StandardCharsets.UTF_8)
					.setEntity(new StringEntity(xml, "UTF-8")).build();
			CloseableHttpResponse response = client.execute(request);
			if (statusOK(response)) {
				retorno = EntityUtils.toString(response.getEntity());
			}
			retorno = StringUtil.xmlToTexto(retorno);
		} finally {
			closeClient(client);
		}
		return retorno;
	}

	/**
	 * Status query under ConsultaStatusAtendimento; like the batch send it logs request and reply
	 * through debug, but it keeps the default client timeouts.
	 */
	public String consultaStatusAtendimento(String xml) throws org.apache.http.ParseException, IOException {
		String retorno = "";
		CloseableHttpClient client = null;
		try {
			client = HttpClients.createDefault();
			String metodo = "http://diagnosticosdobrasil.com.br/ConsultaStatusAtendimento";
			debug(xml, metodo, true);
			HttpUriRequest request = RequestBuilder.post(host).addHeader("Content-Type", TEXT_XML).addHeader(SOAP_ACTION, metodo)
					.setCharset(StandardCharsets.UTF_8).setEntity(new StringEntity(xml, "UTF-8")).build();
			CloseableHttpResponse response = client.execute(request);
			if (statusOK(response)) {
				retorno = EntityUtils.toString(response.getEntity());
			}
			retorno = StringUtil.xmlToTexto(retorno);
			debug(retorno, metodo, false);
		} finally {
			closeClient(client);
		}
		return retorno;
	}

	/**
	 * isEnvio only picks the banner label, Envio for the request and Retorno for the reply; all
	 * output goes to standard output.
	 */
	private void debug(String xml, String metodo, boolean isEnvio) {
		if (DEBUG) {
			if (isEnvio) {
				System.out.println("==================== Envio - " + metodo + " ====================");
			} else {
				System.out.println("==================== Retorno - " + metodo + " ====================");
			}
			System.out.println(xml);
			System.out.println("======================================");
		}
	}

	/**
	 * Accepts null because the client variable stays null if building the client throws before
	 * assignment. A failing close is printed and swallowed, so it cannot replace the result or the
	 * exception coming from the try block.
	 */
	private void closeClient(CloseableHttpClient client) {
		try {
			if (client != null) {
				client.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
