// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do XMLServer do Hermes Pardini; sem WSDL nem jar publicado.
package br.com.hermespardini.b2b.apoio.schemas;

public class XMLRastreabilidade {

	private RastreabilidadeAmostra[] rastreabilidade;

	public XMLRastreabilidade() {
	}

	public RastreabilidadeAmostra[] getRastreabilidade() {
		return rastreabilidade;
	}

	public void setRastreabilidade(RastreabilidadeAmostra[] rastreabilidade) {
		this.rastreabilidade = rastreabilidade;
	}
}
