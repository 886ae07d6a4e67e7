// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do solicitaProcedimentosGuia da Unimed VTRP; sem WSDL nem jar publicado.
package br.com.unimedvtrp.siga.integracaolaudos.webservice.solicitaprocedimentosguia;

/**
 * Unlike Axis WSDL2Java beans, which compare fields in equals and hashCode, this stub keeps Object
 * identity.
 */
public class SolicitaProcedimentosGuiaEntradaDto {

	private long codigoPrestador;
	private String nrCarteira;
	private String nrGuia;
	private String nrSenha;

	public SolicitaProcedimentosGuiaEntradaDto() {
	}

	public long getCodigoPrestador() {
		return codigoPrestador;
	}

	public void setCodigoPrestador(long codigoPrestador) {
		this.codigoPrestador = codigoPrestador;
	}

	public String getNrCarteira() {
		return nrCarteira;
	}

	public void setNrCarteira(String nrCarteira) {
		this.nrCarteira = nrCarteira;
	}

	public String getNrGuia() {
		return nrGuia;
	}

	public void setNrGuia(String nrGuia) {
		this.nrGuia = nrGuia;
	}

	public String getNrSenha() {
		return nrSenha;
	}

	public void setNrSenha(String nrSenha) {
		this.nrSenha = nrSenha;
	}
}
