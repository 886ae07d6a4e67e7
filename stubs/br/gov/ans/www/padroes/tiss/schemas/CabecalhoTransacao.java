// Stand-in: bean do cliente SOAP (Axis WSDL2Java) dos esquemas TISS da ANS; sem WSDL nem jar publicado.
package br.gov.ans.www.padroes.tiss.schemas;

/**
 * Unlike Axis WSDL2Java beans, this stub has no field-based equals or hashCode and no type
 * metadata.
 */
public class CabecalhoTransacao {

	private CabecalhoTransacaoIdentificacaoTransacao identificacaoTransacao;
	private CabecalhoTransacaoOrigem origem;
	private CabecalhoTransacaoDestino destino;
	private String padrao;
	private Ct_loginSenha loginSenhaPrestador;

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

	public Ct_loginSenha getLoginSenhaPrestador() {
		return loginSenhaPrestador;
	}

	public void setLoginSenhaPrestador(Ct_loginSenha loginSenhaPrestador) {
		this.loginSenhaPrestador = loginSenhaPrestador;
	}
}
