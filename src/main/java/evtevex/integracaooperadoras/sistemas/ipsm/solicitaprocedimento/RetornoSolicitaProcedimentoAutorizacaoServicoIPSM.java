/*
 * Receives one service-authorization reply: a status string, an observacao, authorization data,
 * refusal reasons and an array of authorized procedures. Each has a plain getter and setter.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.solicitaprocedimento;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

public class RetornoSolicitaProcedimentoAutorizacaoServicoIPSM
{
	private String statusSolicitacao;
	@JsonIgnoreProperties(ignoreUnknown = true)
	private String observacao;
	private RetornoSolicitaProcedimentoDadosAutorizacaoIPSM dadosAutorizacao;
	/**
	 * With Jackson, unknown properties inside the motivosNegativa object are skipped when
	 * deserializing. This annotation does not extend to dadosAutorizacao or the procedure array.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	private RetornoSolicitaProcedimentoMotivosNegativaIPSM motivosNegativa;
	/**
	 * Array with a C-style declarator, one element per authorized procedure.
	 */
	private RetornoSolicitaProcedimentoProcedimentoAutorizadoIPSM procedimentosAutorizados[];

	public String getStatusSolicitacao()
	{
		return statusSolicitacao;
	}

	public void setStatusSolicitacao(String statusSolicitacao)
	{
		this.statusSolicitacao = statusSolicitacao;
	}

	public String getObservacao()
	{
		return observacao;
	}

	public void setObservacao(String observacao)
	{
		this.observacao = observacao;
	}

	public RetornoSolicitaProcedimentoDadosAutorizacaoIPSM getDadosAutorizacao()
	{
		return dadosAutorizacao;
	}

	public void setDadosAutorizacao(RetornoSolicitaProcedimentoDadosAutorizacaoIPSM dadosAutorizacao)
	{
		this.dadosAutorizacao = dadosAutorizacao;
	}

	public RetornoSolicitaProcedimentoProcedimentoAutorizadoIPSM[] getProcedimentosAutorizados()
	{
		return procedimentosAutorizados;
	}

	public void setProcedimentosAutorizados(RetornoSolicitaProcedimentoProcedimentoAutorizadoIPSM[] procedimentosAutorizados)
	{
		this.procedimentosAutorizados = procedimentosAutorizados;
	}

	public RetornoSolicitaProcedimentoMotivosNegativaIPSM getMotivosNegativa()
	{
		return motivosNegativa;
	}

	public void setMotivosNegativa(RetornoSolicitaProcedimentoMotivosNegativaIPSM motivosNegativa)
	{
		this.motivosNegativa = motivosNegativa;
	}
}
