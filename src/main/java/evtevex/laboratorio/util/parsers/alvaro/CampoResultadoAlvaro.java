/*
 * Copyable record of one result field's code, result and resistance text, with a mapper from a
 * resistance letter to its Portuguese label.
 */
package evtevex.laboratorio.util.parsers.alvaro;

class CampoResultadoAlvaro implements Cloneable {

	String codigo;
	String resultado;
	String resistencia; 

	@Override
	protected CampoResultadoAlvaro clone() throws CloneNotSupportedException {
		CampoResultadoAlvaro outroCampo = new CampoResultadoAlvaro();
		outroCampo.codigo = codigo;
		outroCampo.resultado = resultado;
		outroCampo.resistencia = resistencia;
		return outroCampo;
	}
	
	/**
	 * Uses only the argument, never the resistencia field: "I" must match exactly, while R, S and
	 * N match as the last character, so "XR" gives Resistente and "XI" gives Desconhecido.
	 */
	public String getResistencia(String Tipo) {
		if (Tipo.equals("I")) {
			return "Intermediário";
		}else if (Tipo.endsWith("R")) {
			return "Resistente";
		}else if (Tipo.endsWith("S")) {
			return "Sensível";
		}else if (Tipo.endsWith("N")) {
			return "Não testado";
		}else {
			return "Desconhecido";
		}
	}
	
	
}
