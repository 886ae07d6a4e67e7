// Stand-in: bean do cliente SOAP (Axis WSDL2Java) dos esquemas TISS da ANS; sem WSDL nem jar publicado.
package br.gov.ans.www.padroes.tiss.schemas;

public class AutorizacaoProcedimentoWS {

	public AutorizacaoProcedimentoWS() {
	}
}
