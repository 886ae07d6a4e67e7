// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do TISS 3.03.01 da Unimed Uberaba; sem WSDL nem jar publicado.
package br.com.unimeduberaba.tiss.v30301;

public class Origem {

	private Prestador identificacaoPrestador;
	private String registroANS;

	public Origem() {
	}

	public Origem(Prestador identificacaoPrestador, String registroANS) {
		this.identificacaoPrestador = identificacaoPrestador;
		this.registroANS = registroANS;
	}

	public Prestador getIdentificacaoPrestador() {
		return identificacaoPrestador;
	}

	public void setIdentificacaoPrestador(Prestador identificacaoPrestador) {
		this.identificacaoPrestador = identificacaoPrestador;
	}

	public String getRegistroANS() {
		return registroANS;
	}

	public void setRegistroANS(String registroANS) {
		this.registroANS = registroANS;
	}
}
