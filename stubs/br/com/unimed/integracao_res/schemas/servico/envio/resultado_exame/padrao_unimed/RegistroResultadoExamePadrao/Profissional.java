// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do RegistroResultadoExamePadrao da Unimed; sem WSDL nem jar publicado.
package br.com.unimed.integracao_res.schemas.servico.envio.resultado_exame.padrao_unimed.RegistroResultadoExamePadrao;

public class Profissional {

	private String abreviatura;
	private String cadastroPessoaJuridica;
	private String loginProfissional;

	public Profissional() {
	}

	public String getAbreviatura() {
		return abreviatura;
	}

	public void setAbreviatura(String abreviatura) {
		this.abreviatura = abreviatura;
	}

	public String getCadastroPessoaJuridica() {
		return cadastroPessoaJuridica;
	}

	public void setCadastroPessoaJuridica(String cadastroPessoaJuridica) {
		this.cadastroPessoaJuridica = cadastroPessoaJuridica;
	}

	public String getLoginProfissional() {
		return loginProfissional;
	}

	public void setLoginProfissional(String loginProfissional) {
		this.loginProfissional = loginProfissional;
	}
}
