// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do TISS 3.03.01 da Unimed Uberaba; sem WSDL nem jar publicado.
package br.com.unimeduberaba.tiss.v30301;

public class Cabecalho {

	private Identificacao identificacaoTransacao;
	private String falhaNegocio;
	private Origem origem;
	private Destino destino;
	private String padrao;
	private Login loginSenhaPrestador;

	public Cabecalho() {
	}

	public Cabecalho(Identificacao identificacaoTransacao, String falhaNegocio, Origem origem, Destino destino, String padrao, Login loginSenhaPrestador) {
		this.identificacaoTransacao = identificacaoTransacao;
		this.falhaNegocio = falhaNegocio;
		this.origem = origem;
		this.destino = destino;
		this.padrao = padrao;
		this.loginSenhaPrestador = loginSenhaPrestador;
	}

	public Identificacao getIdentificacaoTransacao() {
		return identificacaoTransacao;
	}

	public void setIdentificacaoTransacao(Identificacao identificacaoTransacao) {
		this.identificacaoTransacao = identificacaoTransacao;
	}

	public String getFalhaNegocio() {
		return falhaNegocio;
	}

	public void setFalhaNegocio(String falhaNegocio) {
		this.falhaNegocio = falhaNegocio;
	}

	public Origem getOrigem() {
		return origem;
	}

	public void setOrigem(Origem origem) {
		this.origem = origem;
	}

	public Destino getDestino() {
		return destino;
	}

	public void setDestino(Destino destino) {
		this.destino = destino;
	}

	public String getPadrao() {
		return padrao;
	}

	public void setPadrao(String padrao) {
		this.padrao = padrao;
	}

	public Login getLoginSenhaPrestador() {
		return loginSenhaPrestador;
	}

	public void setLoginSenhaPrestador(Login loginSenhaPrestador) {
		this.loginSenhaPrestador = loginSenhaPrestador;
	}
}
