/*
 * Represents the operator-to-provider body of a response, which at this level holds only the
 * services authorization object, null until it is set or deserialized.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.solicitaprocedimento;

public class RetornoSolicitaProcedimentoOperadoraPrestadorIPSM {

	private RetornoSolicitaProcedimentoAutorizacaoServicosIPSM autorizacaoServicos;

	public RetornoSolicitaProcedimentoAutorizacaoServicosIPSM getAutorizacaoServicos() {
		return autorizacaoServicos;
	}

	public void setAutorizacaoServicos(RetornoSolicitaProcedimentoAutorizacaoServicosIPSM autorizacaoServicos) {
		this.autorizacaoServicos = autorizacaoServicos;
	}

}
