// Stand-in: bean do cliente SOAP (Axis WSDL2Java) dos esquemas TISS da ANS; sem WSDL nem jar publicado.
package br.gov.ans.www.padroes.tiss.schemas;

public class Ct_beneficiarioDados {

	private String numeroCarteira;
	private Dm_simNao atendimentoRN;

	public Ct_beneficiarioDados() {
	}

	public String getNumeroCarteira() {
		return numeroCarteira;
	}

	public void setNumeroCarteira(String numeroCarteira) {
		this.numeroCarteira = numeroCarteira;
	}

	public Dm_simNao getAtendimentoRN() {
		return atendimentoRN;
	}

	public void setAtendimentoRN(Dm_simNao atendimentoRN) {
		this.atendimentoRN = atendimentoRN;
	}
}
