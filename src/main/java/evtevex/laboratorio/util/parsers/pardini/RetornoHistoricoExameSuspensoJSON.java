/*
 * Holds the suspended-exam history for a lab code: the code and an array of suspended exams, both
 * filled by Jackson.
 */
package evtevex.laboratorio.util.parsers.pardini;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RetornoHistoricoExameSuspensoJSON {

	/**
	 * Declared as Integer, so an absent or null "codigoLc" stays null instead of becoming 0.
	 * Unboxing it to int would then throw.
	 */
	private Integer codigoLc;
	/**
	 * Stays null, not empty, when the response has no "suspensos".
	 */
	private ExameRetornoSuspenso suspensos[];
	/**
	 * @return the codigoLc
	 */
	public Integer getCodigoLc() {
		return codigoLc;
	}
	
	@JsonProperty("codigoLc")
	public void setCodigoLc(Integer codigoLc) {
		this.codigoLc = codigoLc;
	}
	
	/**
	 * @return the suspensos
	 */
	public ExameRetornoSuspenso[] getSuspensos() {
		return suspensos;
	}
	
	@JsonProperty("suspensos")
	public void setSuspensos(ExameRetornoSuspenso suspensos[]) {
		this.suspensos = suspensos;
	}
	
}
