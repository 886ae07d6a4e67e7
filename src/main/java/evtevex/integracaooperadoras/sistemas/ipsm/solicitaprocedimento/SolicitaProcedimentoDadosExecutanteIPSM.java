/*
 * Identifies the executing party of a request by contracted name, CNES and code at the operator.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.solicitaprocedimento;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SolicitaProcedimentoDadosExecutanteIPSM {

	private String nomeContratado;
	/**
	 * Pins the JSON key to the upper-case CNES, instead of the name Jackson would derive from the
	 * getter.
	 */
	@JsonProperty("CNES")
	private String CNES;
	private String codigonaOperadora;

	public String getNomeContratado() {
		return nomeContratado;
	}

	public void setNomeContratado(String nomeContratado) {
		this.nomeContratado = nomeContratado;
	}

	public String getCNES() {
		return CNES;
	}

	public void setCNES(String cNES) {
		CNES = cNES;
	}

	public String getCodigonaOperadora() {
		return codigonaOperadora;
	}

	public void setCodigonaOperadora(String codigonaOperadora) {
		this.codigonaOperadora = codigonaOperadora;
	}
}
