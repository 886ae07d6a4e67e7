// Stand-in: bean do cliente SOAP (Axis WSDL2Java) dos esquemas TISS da ANS, cópia usada com Ituverava; sem WSDL nem jar publicado.
package br.gov.ans.www.padroes.tiss.schemas.ituverava;

public class CabecalhoTransacao {

	private CabecalhoTransacaoIdentificacaoTransacao identificacaoTransacao;
	private CabecalhoTransacaoOrigem origem;
	private CabecalhoTransacaoDestino destino;
	private String padrao;

	public CabecalhoTransacao() {
	}

	public CabecalhoTransacaoIdentificacaoTransacao getIdentificacaoTransacao() {
		return identificacaoTransacao;
	}

	public void setIdentificacaoTransacao(CabecalhoTransacaoIdentificacaoTransacao identificacaoTransacao) {
		this.identificacaoTransacao = identificacaoTransacao;
	}

	public CabecalhoTransacaoOrigem getOrigem() {
		return origem;
	}

	public void setOrigem(CabecalhoTransacaoOrigem origem) {
		this.origem = origem;
	}

	public CabecalhoTransacaoDestino getDestino() {
		return destino;
	}

	public void setDestino(CabecalhoTransacaoDestino destino) {
		this.destino = destino;
	}

	public String getPadrao() {
		return padrao;
	}

	public void setPadrao(String padrao) {
		this.padrao = padrao;
	}
}
