// Stand-in: bean do cliente SOAP (Axis WSDL2Java) dos esquemas TISS da ANS; sem WSDL nem jar publicado.
package br.gov.ans.www.padroes.tiss.schemas;

public class Ct_loginSenha {

	private String loginPrestador;
	private String senhaPrestador;

	public Ct_loginSenha() {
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
