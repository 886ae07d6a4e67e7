package evtevex.testes.alvaro;

/**
 * codigoAlvaro, codigoEvtevex and codigoAOL come from the codigo, codigo_lis and codigo_aol
 * attributes. Requests find their patient by codigoAOL.
 */
class PacienteAlvaro {
	String codigoAlvaro;
	String codigoEvtevex;
	String codigoAOL;

	String dataNascimento;
	String nome;
	String sexo;
	
	public String toString() {
		return this.nome;
	}
}
