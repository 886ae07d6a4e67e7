// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do TISS 3.03.01 da Unimed Uberaba; sem WSDL nem jar publicado.
package br.com.unimeduberaba.tiss.v30301;

public class Contratado {

	private String codigoPrestadorNaOperadora;
	private String cpfContratado;
	private String cnpjContratado;
	private String nomeContratado;

	public Contratado() {
	}

	public Contratado(String codigoPrestadorNaOperadora, String cpfContratado, String cnpjContratado, String nomeContratado) {
		this.codigoPrestadorNaOperadora = codigoPrestadorNaOperadora;
		this.cpfContratado = cpfContratado;
		this.cnpjContratado = cnpjContratado;
		this.nomeContratado = nomeContratado;
	}

	public String getCodigoPrestadorNaOperadora() {
		return codigoPrestadorNaOperadora;
	}

	public void setCodigoPrestadorNaOperadora(String codigoPrestadorNaOperadora) {
		this.codigoPrestadorNaOperadora = codigoPrestadorNaOperadora;
	}

	public String getCpfContratado() {
		return cpfContratado;
	}

	public void setCpfContratado(String cpfContratado) {
		this.cpfContratado = cpfContratado;
	}

	public String getCnpjContratado() {
		return cnpjContratado;
	}

	public void setCnpjContratado(String cnpjContratado) {
		this.cnpjContratado = cnpjContratado;
	}

	public String getNomeContratado() {
		return nomeContratado;
	}

	public void setNomeContratado(String nomeContratado) {
		this.nomeContratado = nomeContratado;
	}
}
