// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do TISS 3.03.01 da Unimed Uberaba; sem WSDL nem jar publicado.
package br.com.unimeduberaba.tiss.v30301;

public class Procedimentos {

	private Procedimento procedimento;
	private Integer quantidadeSolicitada;

	public Procedimentos() {
	}

	public Procedimentos(Procedimento procedimento, Integer quantidadeSolicitada) {
		this.procedimento = procedimento;
		this.quantidadeSolicitada = quantidadeSolicitada;
	}

	public Procedimento getProcedimento() {
		return procedimento;
	}

	public void setProcedimento(Procedimento procedimento) {
		this.procedimento = procedimento;
	}

	public Integer getQuantidadeSolicitada() {
		return quantidadeSolicitada;
	}

	public void setQuantidadeSolicitada(Integer quantidadeSolicitada) {
		this.quantidadeSolicitada = quantidadeSolicitada;
	}
}
