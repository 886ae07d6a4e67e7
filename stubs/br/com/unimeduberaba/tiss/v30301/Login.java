// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do TISS 3.03.01 da Unimed Uberaba; sem WSDL nem jar publicado.
package br.com.unimeduberaba.tiss.v30301;

public class Login {

	private String loginPrestador;
	private String senhaPrestador;

	public Login() {
	}

	public Login(String loginPrestador, String senhaPrestador) {
		this.loginPrestador = loginPrestador;
		this.senhaPrestador = senhaPrestador;
	}

	public String getLoginPrestador() {
		return loginPrestador;
	}

	public void setLoginPrestador(String loginPrestador) {
		this.loginPrestador = loginPrestador;
	}

	public String getSenhaPrestador() {
		return senhaPrestador;
	}

	public void setSenhaPrestador(String senhaPrestador) {
		this.senhaPrestador = senhaPrestador;
	}
}
