// Stand-in: bean do cliente SOAP (Axis WSDL2Java) dos esquemas TISS da ANS; sem WSDL nem jar publicado.
package br.gov.ans.www.padroes.tiss.schemas;

/**
 * Unlike Axis WSDL2Java beans, this stub has no field-based equals or hashCode and no type
 * metadata.
 */
public class Ct_contratadoProfissionalDados {

	private String nomeProfissional;
	private String conselhoProfissional;
	private String numeroConselhoProfissional;
	private String UF;
	private String CBOS;

	public Ct_contratadoProfissionalDados() {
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
