/*
 * Reads an HTTP response into its status code and its full body text, which ComunicacaoIPSM uses
 * to test for success and to parse results.
 */
package evtevex.integracaooperadoras.sistemas.ipsm;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.apache.http.client.methods.CloseableHttpResponse;

public class RespostaIPSMDTO {
	
	private int statusCode;
	
	/**
	 * Starts as an empty string rather than null, so it can be read before any parsing.
	 */
	private String conteudo = "";
	
	public int getStatusCode() {
		return statusCode;
	}
	
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
	
	public String getConteudo() {
		return conteudo;
	}
	
	public void setConteudo(String conteudo) {
		this.conteudo = conteudo;
	}
	
	public static RespostaIPSMDTO parseHttpResponse(CloseableHttpResponse response) throws IOException {
		RespostaIPSMDTO resposta = new RespostaIPSMDTO();
		StringBuilder respostaJson = new StringBuilder();
		String line = null;
		BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), StandardCharsets.UTF_8));
		// readLine drops line terminators, so lines are joined with nothing between them: a body
		// "a\nb" becomes "ab". An empty body leaves conteudo empty.
		while ((line = br.readLine()) != null) {
			respostaJson.append(line);
		}

		resposta.setStatusCode(response.getStatusLine().getStatusCode());
		resposta.setConteudo(respostaJson.toString());

		return resposta;
	}

}
