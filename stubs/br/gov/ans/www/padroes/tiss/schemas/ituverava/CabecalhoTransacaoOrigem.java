// Stand-in: bean do cliente SOAP (Axis WSDL2Java) dos esquemas TISS da ANS, cópia usada com Ituverava; sem WSDL nem jar publicado.
package br.gov.ans.www.padroes.tiss.schemas.ituverava;

public class CabecalhoTransacaoOrigem {

	private CabecalhoTransacaoOrigemIdentificacaoPrestador identificacaoPrestador;

	public CabecalhoTransacaoOrigem() {
	}

	public CabecalhoTransacaoOrigemIdentificacaoPrestador getIdentificacaoPrestador() {
		return identificacaoPrestador;
	}

	public void setIdentificacaoPrestador(CabecalhoTransacaoOrigemIdentificacaoPrestador identificacaoPrestador) {
		this.identificacaoPrestador = identificacaoPrestador;
	}
}
