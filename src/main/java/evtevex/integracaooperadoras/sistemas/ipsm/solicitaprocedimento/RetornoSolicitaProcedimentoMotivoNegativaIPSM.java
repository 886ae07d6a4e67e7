/*
 * Holds one denial reason of a response as a code plus its description text, both plain strings
 * filled by JSON binding or the setters.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.solicitaprocedimento;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

public class RetornoSolicitaProcedimentoMotivoNegativaIPSM {

	@JsonIgnoreProperties(ignoreUnknown = true)
	private String codigoGlosa;

	private String descricaoGlosa;

	public String getCodigoGlosa() {
		return codigoGlosa;
	}

	public void setCodigoGlosa(String codigoGlosa) {
		this.codigoGlosa = codigoGlosa;
	}

	public String getDescricaoGlosa() {
		return descricaoGlosa;
	}

	public void setDescricaoGlosa(String descricaoGlosa) {
		this.descricaoGlosa = descricaoGlosa;
	}

}
