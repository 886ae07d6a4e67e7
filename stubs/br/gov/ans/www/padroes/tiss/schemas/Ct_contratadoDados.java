// Stand-in: bean do cliente SOAP (Axis WSDL2Java) dos esquemas TISS da ANS; sem WSDL nem jar publicado.
package br.gov.ans.www.padroes.tiss.schemas;

public class Ct_contratadoDados {

	private String codigoPrestadorNaOperadora;

	public Ct_contratadoDados() {
	}

	public String getCodigoPrestadorNaOperadora() {
		return codigoPrestadorNaOperadora;
	}

	public void setCodigoPrestadorNaOperadora(String codigoPrestadorNaOperadora) {
		this.codigoPrestadorNaOperadora = codigoPrestadorNaOperadora;
	}
}
