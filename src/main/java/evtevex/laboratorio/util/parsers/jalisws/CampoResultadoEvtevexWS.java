/*
 * Holds a result field's code, result and resistance strings, with clone copying them into a new
 * instance.
 */
package evtevex.laboratorio.util.parsers.jalisws;

public class CampoResultadoEvtevexWS implements Cloneable {

	String codigo;
	String resultado;
	String resistencia;

	@Override
	protected CampoResultadoEvtevexWS clone() throws CloneNotSupportedException {
		CampoResultadoEvtevexWS outroCampo = new CampoResultadoEvtevexWS();
		outroCampo.codigo = codigo;
		outroCampo.resultado = resultado;
		outroCampo.resistencia = resistencia;
		return outroCampo;
	}

	/**
	 * Maps the argument, not the field: "I" must match exactly, others match by last letter in R,
	 * S, N order, so "XI" gives Desconhecido; a null argument throws.
	 */
	public String getResistencia(String Tipo) {
		if (Tipo.equals("I")) {
			return "Intermediário";
		} else if (Tipo.endsWith("R")) {
			return "Resistente";
		} else if (Tipo.endsWith("S")) {
			return "Sensível";
		} else if (Tipo.endsWith("N")) {
			return "Não testado";
		} else {
			return "Desconhecido";
		}
	}

}
