// Stand-in: bean do cliente SOAP (Axis WSDL2Java) dos esquemas TISS da ANS, cópia usada com Ituverava; sem WSDL nem jar publicado.
package br.gov.ans.www.padroes.tiss.schemas.ituverava;

public class Ct_autorizacaoDados {

	private String numeroGuiaOperadora;
	private String senha;
	private String dataAutorizacao;
	private String dataValidadeSenha;

	public Ct_autorizacaoDados() {
	}

	public String getNumeroGuiaOperadora() {
		return numeroGuiaOperadora;
	}

	public void setNumeroGuiaOperadora(String numeroGuiaOperadora) {
		this.numeroGuiaOperadora = numeroGuiaOperadora;
	}

	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	public String getDataAutorizacao() {
		return dataAutorizacao;
	}

	public void setDataAutorizacao(String dataAutorizacao) {
		this.dataAutorizacao = dataAutorizacao;
	}

	public String getDataValidadeSenha() {
		return dataValidadeSenha;
	}

	public void setDataValidadeSenha(String dataValidadeSenha) {
		this.dataValidadeSenha = dataValidadeSenha;
	}
}
