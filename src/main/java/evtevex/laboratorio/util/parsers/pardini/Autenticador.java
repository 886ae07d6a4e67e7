/*
 * Supplies one fixed username and password whenever the JVM asks for credentials, and records in a
 * flag that the request happened.
 */
package evtevex.laboratorio.util.parsers.pardini;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

public class Autenticador extends Authenticator {

	private String usuario = null;
	private String senha = null;
	private boolean executou = false;

	public Autenticador(String usuario, String senha) {
		super();
		this.usuario = usuario;
		this.senha = senha;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		// The flag is set on every call and never reset here, so isExecutou tells a caller whether
		// credentials were requested at least once; a null password throws at toCharArray.
		setExecutou(true);
		return new PasswordAuthentication(this.usuario, // user
				this.senha.toCharArray() // password
		);
	}

	public String getUsuario() {
		return usuario;
	}

	public String getSenha() {
		return senha;
	}


	public boolean isExecutou() {
		return executou;
	}

	public void setExecutou(boolean isExecutou) {
		this.executou = isExecutou;
	}

}
