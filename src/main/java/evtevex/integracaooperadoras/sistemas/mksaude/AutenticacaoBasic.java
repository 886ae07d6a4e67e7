/*
 * Builds the HTTP Basic credential string: user and password joined by a colon, encoded as UTF-8,
 * then Base64.
 */
package evtevex.integracaooperadoras.sistemas.mksaude;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

import javax.xml.bind.DatatypeConverter;

public class AutenticacaoBasic {
	private String usuario;
	private String senha;

	public AutenticacaoBasic(String usuario, String senha) {
		this.usuario = usuario;
		this.senha = senha;
	}

	public String getAutenticacao() throws UnsupportedEncodingException {
		
		// For user "a" and password "b" this encodes "a:b" to "YTpi"; a null field is concatenated
		// as the text "null".
		String autenticacaoCodificada = DatatypeConverter.printBase64Binary((
				usuario + ":" + senha).getBytes(StandardCharsets.UTF_8));
		
		return autenticacaoCodificada;
	}
}
