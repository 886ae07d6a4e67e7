/*
 * Holds a patient's identifiers and details; toString returns only the name, which may be null.
 */
package evtevex.laboratorio.util.parsers.alvaro;

class PacienteAlvaro {
	String codigoAlvaro;
	String codigoEvtevex;
	String codigoAOL;
	String dataNascimento;
	String nome;
	String sexo;
	
	public String toString() {
		return nome;
	}
}
