// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do TISS 3.03.01 da Unimed Uberaba; sem WSDL nem jar publicado.
package br.com.unimeduberaba.tiss.v30301;

public class IdentificacaoSolicitacao {

	private String registroANS;
	private String numeroGuiaPrestador;

	public IdentificacaoSolicitacao() {
	}

	public IdentificacaoSolicitacao(String registroANS, String numeroGuiaPrestador) {
		this.registroANS = registroANS;
		this.numeroGuiaPrestador = numeroGuiaPrestador;
	}

	public String getRegistroANS() {
		return registroANS;
	}

	public void setRegistroANS(String registroANS) {
		this.registroANS = registroANS;
	}

	public String getNumeroGuiaPrestador() {
		return numeroGuiaPrestador;
	}

	public void setNumeroGuiaPrestador(String numeroGuiaPrestador) {
		this.numeroGuiaPrestador = numeroGuiaPrestador;
	}
}
