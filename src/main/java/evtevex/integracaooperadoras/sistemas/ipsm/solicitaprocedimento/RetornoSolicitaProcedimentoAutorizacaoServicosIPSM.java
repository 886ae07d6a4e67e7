/*
 * Holds one autorizacaoServico reply as its only field, with a getter and setter, one level above
 * RetornoSolicitaProcedimentoAutorizacaoServicoIPSM.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.solicitaprocedimento;

public class RetornoSolicitaProcedimentoAutorizacaoServicosIPSM
{
	private RetornoSolicitaProcedimentoAutorizacaoServicoIPSM autorizacaoServico;

	public RetornoSolicitaProcedimentoAutorizacaoServicoIPSM getAutorizacaoServico()
	{
		return autorizacaoServico;
	}

	public void setAutorizacaoServico(RetornoSolicitaProcedimentoAutorizacaoServicoIPSM autorizacaoServico)
	{
		this.autorizacaoServico = autorizacaoServico;
	}
}
