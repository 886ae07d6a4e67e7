// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do TISS 3.03.01 da Unimed Uberaba; sem WSDL nem jar publicado.
package br.com.unimeduberaba.tiss.v30301;

public class Executante {

	private String codigonaOperadora;
	private String nomeContratadoExecutante;
	private String CNES;

	public Executante() {
	}

	public Executante(String codigonaOperadora, String nomeContratadoExecutante, String CNES) {
		this.codigonaOperadora = codigonaOperadora;
		this.nomeContratadoExecutante = nomeContratadoExecutante;
		this.CNES = CNES;
	}

	public String getCodigonaOperadora() {
		return codigonaOperadora;
	}

	public void setCodigonaOperadora(String codigonaOperadora) {
		this.codigonaOperadora = codigonaOperadora;
	}

	public String getNomeContratadoExecutante() {
		return nomeContratadoExecutante;
	}

	public void setNomeContratadoExecutante(String nomeContratadoExecutante) {
		this.nomeContratadoExecutante = nomeContratadoExecutante;
	}

	public String getCNES() {
		return CNES;
	}

	public void setCNES(String CNES) {
		this.CNES = CNES;
	}
}
