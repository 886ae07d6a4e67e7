// Stand-in: bean do cliente SOAP (Axis WSDL2Java) dos esquemas TISS da ANS, cópia usada com Ituverava; sem WSDL nem jar publicado.
package br.gov.ans.www.padroes.tiss.schemas.ituverava;

public class Ct_solicitacaoProcedimento {

	private Ctm_spSadtSolicitacaoGuia solicitacaoSPSADT;

	public Ct_solicitacaoProcedimento() {
	}

	public Ctm_spSadtSolicitacaoGuia getSolicitacaoSPSADT() {
		return solicitacaoSPSADT;
	}

	public void setSolicitacaoSPSADT(Ctm_spSadtSolicitacaoGuia solicitacaoSPSADT) {
		this.solicitacaoSPSADT = solicitacaoSPSADT;
	}
}
