/*
 * Posts a prepared XML body over HTTPS to a configured address and returns the response as text.
 * The constructor fixes both the body and the address. enviarSolicitacaoStatusAutorizacaoXML
 * builds a client through construirSSL and posts the body. It follows one 301 redirect through the
 * Location header and then converts the response body with StringUtil.xmlToTexto.
 */
package evtevex.laboratorio.util.faturamento.eletronico.unimedassis;

import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.util.EntityUtils;

public class ComunicacaoUnimedAssis {

	private static final boolean DEBUG = Funcoes.arquivoExiste(System.getProperty("user.home") + System.getProperty("file.separator") + "debug.evtevex");
	private String xml = "";
	private String caminho = "";

    public ComunicacaoUnimedAssis(String xml, String caminho) {
        this.xml = xml;
        this.caminho = caminho;
    }

    /**
     * A trailing "?wsdl" is removed from the address, so a WSDL address posts to the service
     * endpoint itself.
     */
    public HttpUriRequest request(String xml, String url){
        return RequestBuilder.post(url.replace("?wsdl", ""))
		.addHeader("Content-Type", "text/xml")
		.setCharset(StandardCharsets.UTF_8)
		.setEntity(new StringEntity(xml, "UTF-8"))
		.build();
    }

	public SSLConnectionSocketFactory construirSSL() 
	throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException{
		// contexto SSL com os certificados confiáveis padrão da JVM
		SSLContextBuilder builder = new SSLContextBuilder();
		return new SSLConnectionSocketFactory(builder.build());
	}

    /**
     * Only status 301 counts; other redirect codes such as 302 are not followed.
     */
    public boolean redirecionar(CloseableHttpResponse response){
        return (null != response && response.getStatusLine().getStatusCode() == 301);
    }

    public boolean statusOK(CloseableHttpResponse response){
        return (null != response && response.getStatusLine().getStatusCode() == 200);
    }

    private CloseableHttpResponse request(String url) 
    throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, IOException{
        // A new client is built for every call, including the redirected one.
        CloseableHttpClient client = HttpClients.custom().setSSLSocketFactory(construirSSL()).build();
        HttpUriRequest request = request(xml, url);
        return client.execute(request);
    }
	
	public String enviarSolicitacaoStatusAutorizacaoXML() {
		CloseableHttpResponse response = null;
		String retorno = "";
		try {		

			debug(xml, caminho);

			response = request(caminho);
			// At most one redirect hop is taken: the first header named exactly "Location" is
			// used, and a second 301 response would be read as the final response.
			if(redirecionar(response)){
				for(Header header : response.getAllHeaders()){
					if(header.getName().equals("Location")){
						response = request(header.getValue());
						break;
					}
				}
			}
			
			// The body is read whatever the status code, so an error page is also converted and
			// returned.
			if (response != null){
				retorno = StringUtil.xmlToTexto(EntityUtils.toString(response.getEntity()));
				debug(retorno, "RETORNO(" + caminho + ")");
			}	
			return retorno;
		}catch(Exception e){
			// Any failure, including SSL setup or I/O, shows an error message and yields an empty
			// string instead of an exception.
			Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possível obter conexão com a operadora.", Funcoes.MENSAGEM_ERRO);
			return "";
		}
	}
	
	/**
	 * Prints the message between banner lines titled by tipo, only when the debug.evtevex file
	 * existed at class load.
	 */
	private static void debug(String mensagem, String tipo) {
		if (DEBUG) {
			StringBuilder bui = new StringBuilder();
			bui.append("===================== ");
			bui.append(tipo);
			bui.append(" =====================\n");
			bui.append(mensagem);
			bui.append("\n========================================================================");
			System.out.println(bui.toString());
		}
	}
}
