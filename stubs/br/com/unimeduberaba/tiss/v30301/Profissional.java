// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do TISS 3.03.01 da Unimed Uberaba; sem WSDL nem jar publicado.
package br.com.unimeduberaba.tiss.v30301;

public class Profissional {

	private String nomeProfissional;
	private String conselhoProfissional;
	private String numeroConselhoProfissional;
	private String UF;
	private String CBOS;

	public Profissional() {
	}

	public Profissional(String nomeProfissional, String conselhoProfissional, String numeroConselhoProfissional, String UF, String CBOS) {
		this.nomeProfissional = nomeProfissional;
		this.conselhoProfissional = conselhoProfissional;
		this.numeroConselhoProfissional = numeroConselhoProfissional;
		this.UF = UF;
		this.CBOS = CBOS;
	}

	public String getNomeProfissional() {
		return nomeProfissional;
	}

	public void setNomeProfissional(String nomeProfissional) {
		this.nomeProfissional = nomeProfissional;
	}

	public String getConselhoProfissional() {
		return conselhoProfissional;
	}

	public void setConselhoProfissional(String conselhoProfissional) {
		this.conselhoProfissional = conselhoProfissional;
	}

	public String getNumeroConselhoProfissional() {
		return numeroConselhoProfissional;
	}

	public void setNumeroConselhoProfissional(String numeroConselhoProfissional) {
		this.numeroConselhoProfissional = numeroConselhoProfissional;
	}

	public String getUF() {
		return UF;
	}

	public void setUF(String UF) {
		this.UF = UF;
	}

	public String getCBOS() {
		return CBOS;
	}

	public void setCBOS(String CBOS) {
		this.CBOS = CBOS;
	}
}
