// Stand-in: bean do cliente SOAP (Axis WSDL2Java) dos esquemas TISS da ANS, cópia usada com Ituverava; sem WSDL nem jar publicado.
package br.gov.ans.www.padroes.tiss.schemas.ituverava;

public class CabecalhoTransacaoOrigemIdentificacaoPrestador {

	private String codigoPrestadorNaOperadora;

	public CabecalhoTransacaoOrigemIdentificacaoPrestador() {
	}

	public String getCodigoPrestadorNaOperadora() {
		return codigoPrestadorNaOperadora;
	}

	public void setCodigoPrestadorNaOperadora(String codigoPrestadorNaOperadora) {
		this.codigoPrestadorNaOperadora = codigoPrestadorNaOperadora;
	}
}
