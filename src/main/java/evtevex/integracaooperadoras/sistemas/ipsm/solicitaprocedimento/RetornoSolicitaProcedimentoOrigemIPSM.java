/*
 * Describes the sender of a response by its ANS registration, kept as text, and by a provider
 * identification.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.solicitaprocedimento;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

public class RetornoSolicitaProcedimentoOrigemIPSM {

	private String registroANS;
	/**
	 * Extra keys inside the nested provider identification are skipped during deserialization
	 * instead of raising an error.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	private RetornoSolicitaProcedimentoIdentificacaoPrestadorIPSM identificacaoPrestador;

	public String getRegistroANS() {
		return registroANS;
	}

	public void setRegistroANS(String registroANS) {
		this.registroANS = registroANS;
	}

	public RetornoSolicitaProcedimentoIdentificacaoPrestadorIPSM getIdentificacaoPrestador() {
		return identificacaoPrestador;
	}

	public void setIdentificacaoPrestador(RetornoSolicitaProcedimentoIdentificacaoPrestadorIPSM identificacaoPrestador) {
		this.identificacaoPrestador = identificacaoPrestador;
	}
}
