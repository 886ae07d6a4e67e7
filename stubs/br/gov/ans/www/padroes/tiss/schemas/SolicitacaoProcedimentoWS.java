// Stand-in: bean do cliente SOAP (Axis WSDL2Java) dos esquemas TISS da ANS; sem WSDL nem jar publicado.
package br.gov.ans.www.padroes.tiss.schemas;

public class SolicitacaoProcedimentoWS {

	private CabecalhoTransacao cabecalho;
	private Ct_solicitacaoProcedimento solicitacaoProcedimento;
	private String hash;

	public SolicitacaoProcedimentoWS() {
	}

	public CabecalhoTransacao getCabecalho() {
		return cabecalho;
	}

	public void setCabecalho(CabecalhoTransacao cabecalho) {
		this.cabecalho = cabecalho;
	}

	public Ct_solicitacaoProcedimento getSolicitacaoProcedimento() {
		return solicitacaoProcedimento;
	}

	public void setSolicitacaoProcedimento(Ct_solicitacaoProcedimento solicitacaoProcedimento) {
		this.solicitacaoProcedimento = solicitacaoProcedimento;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}
}
