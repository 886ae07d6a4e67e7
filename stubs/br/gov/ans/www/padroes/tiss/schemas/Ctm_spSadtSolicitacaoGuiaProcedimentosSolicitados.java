// Stand-in: bean do cliente SOAP (Axis WSDL2Java) dos esquemas TISS da ANS; sem WSDL nem jar publicado.
package br.gov.ans.www.padroes.tiss.schemas;

public class Ctm_spSadtSolicitacaoGuiaProcedimentosSolicitados {

	private Ct_procedimentoDados procedimento;
	private java.math.BigInteger quantidadeSolicitada;

	public Ctm_spSadtSolicitacaoGuiaProcedimentosSolicitados() {
	}

	public Ct_procedimentoDados getProcedimento() {
		return procedimento;
	}

	public void setProcedimento(Ct_procedimentoDados procedimento) {
		this.procedimento = procedimento;
	}

	public java.math.BigInteger getQuantidadeSolicitada() {
		return quantidadeSolicitada;
	}

	public void setQuantidadeSolicitada(java.math.BigInteger quantidadeSolicitada) {
		this.quantidadeSolicitada = quantidadeSolicitada;
	}
}
