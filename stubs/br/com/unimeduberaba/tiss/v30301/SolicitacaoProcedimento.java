// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do TISS 3.03.01 da Unimed Uberaba; sem WSDL nem jar publicado.
package br.com.unimeduberaba.tiss.v30301;

public class SolicitacaoProcedimento {

	private Sadt solicitacaoSPSADT;
	private Internacao solicitacaoInternacao;
	private Prorogacao solicitacaoProrrogacao;

	public SolicitacaoProcedimento() {
	}

	public SolicitacaoProcedimento(Sadt solicitacaoSPSADT, Internacao solicitacaoInternacao, Prorogacao solicitacaoProrrogacao) {
		this.solicitacaoSPSADT = solicitacaoSPSADT;
		this.solicitacaoInternacao = solicitacaoInternacao;
		this.solicitacaoProrrogacao = solicitacaoProrrogacao;
	}

	public Sadt getSolicitacaoSPSADT() {
		return solicitacaoSPSADT;
	}

	public void setSolicitacaoSPSADT(Sadt solicitacaoSPSADT) {
		this.solicitacaoSPSADT = solicitacaoSPSADT;
	}

	public Internacao getSolicitacaoInternacao() {
		return solicitacaoInternacao;
	}

	public void setSolicitacaoInternacao(Internacao solicitacaoInternacao) {
		this.solicitacaoInternacao = solicitacaoInternacao;
	}

	public Prorogacao getSolicitacaoProrrogacao() {
		return solicitacaoProrrogacao;
	}

	public void setSolicitacaoProrrogacao(Prorogacao solicitacaoProrrogacao) {
		this.solicitacaoProrrogacao = solicitacaoProrrogacao;
	}
}
