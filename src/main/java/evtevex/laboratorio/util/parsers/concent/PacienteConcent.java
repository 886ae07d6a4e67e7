/*
 * Holds the patient data of a Concent request; toString returns the name.
 */
package evtevex.laboratorio.util.parsers.concent;

class PacienteConcent {
	String codigoConcent;
	String codigoEvtevex;
	String codigoAOL;
	String dataNascimento;
	String nome;
	String sexo;

	@Override
	public String toString() {
		return nome;
	}
}
