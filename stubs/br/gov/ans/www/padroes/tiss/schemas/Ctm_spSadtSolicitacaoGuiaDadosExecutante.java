// Stand-in: bean do cliente SOAP (Axis WSDL2Java) dos esquemas TISS da ANS; sem WSDL nem jar publicado.
package br.gov.ans.www.padroes.tiss.schemas;

public class Ctm_spSadtSolicitacaoGuiaDadosExecutante {

	private String codigonaOperadora;
	private String CNES;

	public Ctm_spSadtSolicitacaoGuiaDadosExecutante() {
	}

	public String getCodigonaOperadora() {
		return codigonaOperadora;
	}

	public void setCodigonaOperadora(String codigonaOperadora) {
		this.codigonaOperadora = codigonaOperadora;
	}

	public String getCNES() {
		return CNES;
	}

	public void setCNES(String CNES) {
		this.CNES = CNES;
	}
}
