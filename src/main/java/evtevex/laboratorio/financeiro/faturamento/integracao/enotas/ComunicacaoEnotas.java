/*
 * Wraps the eNotas HTTP API with Apache HttpClient: it issues a service invoice by POST, queries
 * and cancels one by GET and DELETE keyed on company id and external id, and downloads a document
 * from a given URL. setConfiguracaoEnotas must be called first, because every call except the
 * download reads the endpoint, company id and credentials from the stored configuration. Each call
 * opens its own client, closes it on exit and reads the whole response body into a string. The
 * query and issue calls turn that string into a RespostaEnotas together with the HTTP status code.
 */
package evtevex.laboratorio.financeiro.faturamento.integracao.enotas;

import evtevex.laboratorio.financeiro.faturamento.integracao.enotas.dto.ConfiguracaoEnotasDto;
import evtevex.laboratorio.financeiro.faturamento.integracao.enotas.dto.NotaServicoEnotasDto;
import evtevex.laboratorio.financeiro.faturamento.integracao.enotas.dto.RespostaEnotas;
import evtevex.util.Funcoes;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import javax.xml.bind.DatatypeConverter;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.json.JSONObject;

public class ComunicacaoEnotas {
	/**
	 * Null until setConfiguracaoEnotas runs; shared by all authenticated calls and by
	 * getAutenticacao.
	 */
	private ConfiguracaoEnotasDto configuracaoEnotas;

	
	/**
	 * Evaluated once when the class loads: debug output is on only if a file named debug.evtevex
	 * exists in the user's home directory. Creating or removing it takes effect only after a
	 * restart.
	 */
	public static final boolean DEBUG = Funcoes.arquivoExiste(System.getProperty("user.home") +
													System.getProperty("file.separator") + "debug.evtevex");
	
	/**
	 * Plain GET with no Authorization header, so the URL alone must grant access. The status code
	 * only goes to debug output, so an error page comes back as bytes just like a document.
	 */
	public byte[] baixarDocumentos(String urlDownload) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		  
		try(CloseableHttpClient httpClient = HttpClients.createDefault()) {
			CloseableHttpResponse response = httpClient.execute(new HttpGet(urlDownload));
			debug("baixarDocumentos respondeu http cód: " + response.getStatusLine().getStatusCode());
			HttpEntity entity = response.getEntity();
		
			InputStream inputStream = entity.getContent();
		    byte[] documentoEmBytes = new byte[8192];
		    int bytesRead;
		    // Copies the body in 8 KB chunks until read returns -1; an empty body yields an empty
		    // array.
		    while ((bytesRead = inputStream.read(documentoEmBytes)) != -1) {
		    	baos.write(documentoEmBytes, 0, bytesRead);
		    }
		}
		
		return baos.toByteArray();
	}
	
	public String cancelarNota(String idExterno) throws Exception {
		String retorno = "";
		
		try(CloseableHttpClient httpClient = HttpClients.createDefault()){
			// The cancellation route is resolved against the configured base address, then both
			// ids are added as query parameters, which URIBuilder percent-encodes on build.
			URIBuilder builder = new URIBuilder(OperacaoComunicacao.CANCELAMENTO.getUrlComRota(configuracaoEnotas.getEnderecoAPI()));
			URI uri = builder.addParameter("empresaId", configuracaoEnotas.getEmpresaID())
							 .addParameter("idExterno", idExterno)
							 .build();
			
			HttpDelete delete = new HttpDelete(uri);
			
			String autenticacao = getAutenticacao();
			delete.setHeader("Authorization", "Basic " + autenticacao);
			
			CloseableHttpResponse response = httpClient.execute(delete);
			
			StringBuilder respJson = new StringBuilder();
			String line = null;
			// readLine drops line terminators, so a multi-line body is joined into one line; the
			// reader decodes with the platform default charset.
			BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			while ((line = br.readLine()) != null) {
				respJson.append(line);
		    }
			
			debug("resposta cancelamento: " + respJson.toString());
			
			// The raw body is returned unparsed whatever the status code, so callers must
			// interpret it themselves.
			retorno = respJson.toString();
		}
		
		return retorno;
	}
	
	public RespostaEnotas consultarNFSe(String idExterno) throws Exception {
		JSONObject respostaJson = new JSONObject();
		int statusCode = 0;
		
		try(CloseableHttpClient httpClient = HttpClients.createDefault()) {
			URIBuilder builder = new URIBuilder(OperacaoComunicacao.CONSULTA.getUrlComRota(configuracaoEnotas.getEnderecoAPI()));
			URI uri = builder.addParameter("empresaId", configuracaoEnotas.getEmpresaID())
							 .addParameter("idExterno", idExterno)
							 .build();
			
			HttpGet get = new HttpGet(uri);
			
			String autenticacao = getAutenticacao();
			get.setHeader("Authorization", "Basic " + autenticacao);
			
			CloseableHttpResponse response = httpClient.execute(get);
			debug("consultarNFSe respondeu http cód: " + response.getStatusLine().getStatusCode());
			StringBuilder respJson = new StringBuilder();
			String line = null;
			BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			while ((line = br.readLine()) != null) {
				respJson.append(line);
		    }
			
			debug("resposta consulta: " + respJson.toString());
			
		    // Unlike enviarSolicitacaoNFSe, a body that is not a JSON object makes this
		    // constructor throw instead of producing null.
		    respostaJson = new JSONObject(respJson.toString());
		    statusCode = response.getStatusLine().getStatusCode();
		}
		
		return RespostaEnotas.converterJSONParaRespostaEnotas(respostaJson, statusCode);
	}
	
	public RespostaEnotas enviarSolicitacaoNFSe(NotaServicoEnotasDto notaEnotas) throws Exception {
		try(CloseableHttpClient httpClient = HttpClients.createDefault()) {
			HttpPost post = new HttpPost(OperacaoComunicacao.EMISSAO.getUrlComRota(configuracaoEnotas.getEnderecoAPI()));
			
			String autenticacao = getAutenticacao();
			post.setHeader("Authorization", "Basic " + autenticacao);
			
			post.setEntity(new StringEntity(notaEnotas.toJson(), ContentType.APPLICATION_JSON));
			
			CloseableHttpResponse response = httpClient.execute(post);
			debug("enviarSolicitacaoNFSe respondeu http cód: " + response.getStatusLine().getStatusCode());
			StringBuilder respJson = new StringBuilder();
			String line = null;
			BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			while ((line = br.readLine()) != null) {
				respJson.append(line);
		    }
			
			debug("resposta solicitacao: " + respJson.toString());
			
			// An empty or non-object body, such as an HTML error page, yields null instead of a
			// RespostaEnotas, so callers must handle null.
			if(!isJSON(respJson.toString())){
				return null;
			}
			
		    JSONObject respostaJson = new JSONObject(respJson.toString());
		    return RespostaEnotas.converterJSONParaRespostaEnotas(respostaJson, response.getStatusLine().getStatusCode());
		} 
	}
	
	/**
	 * True only when the whole string parses as a JSON object; a JSON array or an empty string
	 * gives false because the constructor throws.
	 */
	private boolean isJSON(String json) {
		try {
			new JSONObject(json);
		} catch (Exception e) {
			return false;
		}
		
		return true;
	}
	
	/*
	 * Concatena código do thread + ":" + chave e codifica em Base64
	 */
	private String getAutenticacao() {
		String autenticacao = configuracaoEnotas.getCodigoThread().toString()
				                                     .concat(":")
				                                     .concat(configuracaoEnotas.getChave());
		
		// For thread code 12 and key abc the text is 12:abc, which becomes MTI6YWJj after UTF-8
		// and Base64; callers prefix it with Basic.
		return DatatypeConverter.printBase64Binary(autenticacao.getBytes(StandardCharsets.UTF_8));
	}
	
	public void setConfiguracaoEnotas(ConfiguracaoEnotasDto configuracaoEnotas) {
		this.configuracaoEnotas = configuracaoEnotas;
	}
	
	/**
	 * Prints to standard output only when DEBUG was true at class load.
	 */
	private void debug(String mensagem){
		if(DEBUG){
			System.out.println("Debug: " + mensagem);
		}
	}
}
