/*
 * Mutable record of one antibiogram entry: antibiotic, resistance and MIC text, each set through
 * plain setters.
 */
package evtevex.laboratorio.util.parsers.alvaro;

public class Antibiograma {
	
	private String antibiotico;
	private String resistencia;
	private String mic;
	
	public String getAntibiotico() {
		return antibiotico;
	}

	public void setAntibiotico(String antibiotico) {
		this.antibiotico = antibiotico;
	}

	public String getResistencia() {
		return resistencia;
	}

	public void setResistencia(String resistencia) {
		this.resistencia = resistencia;
	}

	public String getMic() {
		return mic;
	}

	public void setMic(String mic) {
		this.mic = mic;
	}
	
	/**
	 * True only when all three fields hold empty strings; the fields start null, so each must be
	 * set before this is called.
	 */
	public boolean isEmpty() {
		return antibiotico.isEmpty() && resistencia.isEmpty() && mic.isEmpty();
	}

}
