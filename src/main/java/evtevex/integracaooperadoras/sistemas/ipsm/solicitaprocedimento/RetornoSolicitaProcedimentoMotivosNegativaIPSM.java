/*
 * Wraps a single denial reason under the motivoNegativa key.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.solicitaprocedimento;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

public class RetornoSolicitaProcedimentoMotivosNegativaIPSM {

	/**
	 * Unknown keys inside the nested reason object are ignored instead of failing deserialization.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	private RetornoSolicitaProcedimentoMotivoNegativaIPSM motivoNegativa;

	public RetornoSolicitaProcedimentoMotivoNegativaIPSM getMotivoNegativa() {
		return motivoNegativa;
	}

	public void setMotivoNegativa(RetornoSolicitaProcedimentoMotivoNegativaIPSM motivoNegativa) {
		this.motivoNegativa = motivoNegativa;
	}

}
