// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do TISS 3.03.01 da Unimed Uberaba; sem WSDL nem jar publicado.
package br.com.unimeduberaba.tiss.v30301;

public class Solicitante {

	private Contratado contratadoSolicitante;
	private Profissional profissionalSolicitante;

	public Solicitante() {
	}

	public Solicitante(Contratado contratadoSolicitante, Profissional profissionalSolicitante) {
		this.contratadoSolicitante = contratadoSolicitante;
		this.profissionalSolicitante = profissionalSolicitante;
	}

	public Contratado getContratadoSolicitante() {
		return contratadoSolicitante;
	}

	public void setContratadoSolicitante(Contratado contratadoSolicitante) {
		this.contratadoSolicitante = contratadoSolicitante;
	}

	public Profissional getProfissionalSolicitante() {
		return profissionalSolicitante;
	}

	public void setProfissionalSolicitante(Profissional profissionalSolicitante) {
		this.profissionalSolicitante = profissionalSolicitante;
	}
}
