/*
 * Captures an HTTP response's status code and full body text in a plain holder. `tentativas` is an
 * attempt counter that Jackson leaves out of serialized output because of `@JsonIgnore`.
 */
package evtevex.laboratorio.util.parsers.softlab.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.apache.http.client.methods.CloseableHttpResponse;

public class RespostaDTO {
	private int statusCode;
	/**
	 * Starts as an empty string, so `getConteudo` returns "" rather than null until it is set.
	 */
	private String conteudo = "";
	@JsonIgnore
	private int tentativas = 0;
	
	/**
	 * @return the statusCode
	 */
	public int getStatusCode() {
		return statusCode;
	}
	/**
	 * @param statusCode the statusCode to set
	 */
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
	/**
	 * @return the conteudo
	 */
	public String getConteudo() {
		return conteudo;
	}
	/**
	 * @param conteudo the conteudo to set
	 */
	public void setConteudo(String conteudo) {
		this.conteudo = conteudo;
	}
	
	public int getTentativas() {
		return tentativas;
	}
	
	public void setTentativas(int tentativas) {
		this.tentativas = tentativas;
	}
	
	/**
	 * Reads the entity stream as UTF-8 line by line and appends the lines with no separator, so
	 * line breaks are dropped: a body "a\nb" is stored as "ab". The status code comes from the
	 * response's status line.
	 */
	public static RespostaDTO parseHttpResponse(CloseableHttpResponse response) throws IOException{
		RespostaDTO resposta = new RespostaDTO();
		
		StringBuilder respostaJson = new StringBuilder();
		String line = null;
		BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), StandardCharsets.UTF_8));
		while ((line = br.readLine()) != null) {
			respostaJson.append(line);
		}
		resposta.setStatusCode(response.getStatusLine().getStatusCode());
		resposta.setConteudo(respostaJson.toString());
		
		return resposta;
	}
}
