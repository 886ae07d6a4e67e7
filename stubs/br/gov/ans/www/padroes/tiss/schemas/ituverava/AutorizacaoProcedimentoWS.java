// Stand-in: bean do cliente SOAP (Axis WSDL2Java) dos esquemas TISS da ANS, cópia usada com Ituverava; sem WSDL nem jar publicado.
package br.gov.ans.www.padroes.tiss.schemas.ituverava;

public class AutorizacaoProcedimentoWS {

	private Ct_autorizacaoProcedimento autorizacaoProcedimento;

	public AutorizacaoProcedimentoWS() {
	}

	public Ct_autorizacaoProcedimento getAutorizacaoProcedimento() {
		return autorizacaoProcedimento;
	}

	public void setAutorizacaoProcedimento(Ct_autorizacaoProcedimento autorizacaoProcedimento) {
		this.autorizacaoProcedimento = autorizacaoProcedimento;
	}
}
