/*
 * Request body for obtaining an IPSM token, with the two credential values as plain bean
 * properties and a static helper that serializes an instance to JSON text.
 */
package evtevex.integracaooperadoras.sistemas.ipsm;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Corpo da solicitação de token (usuário e senha criptografada).
 */
public class AutenticacaoIPSMDTO {

	private String usuario;
	private String senha;

	public String getUsuario() {
		return usuario;
	}

	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}

	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	/**
	 * Falha de serialização devolve "".
	 */
	public static String toJson(AutenticacaoIPSMDTO autenticacao) {
		String json = "";
		try {
			// Jackson reads the getters, so the JSON properties are "usuario" and "senha"; a new
			// ObjectMapper is created on every call.
			json = new ObjectMapper().writeValueAsString(autenticacao);
		} catch (JsonProcessingException e) {
		}
		return json;
	}

}
