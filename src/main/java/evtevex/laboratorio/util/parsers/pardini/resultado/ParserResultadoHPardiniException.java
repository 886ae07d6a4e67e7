/*
 * Checked exception named in the throws clauses of the analisarXMLHPardini entry points, with the
 * usual message and cause constructors.
 */
package evtevex.laboratorio.util.parsers.pardini.resultado;

public class ParserResultadoHPardiniException extends Exception {

	public ParserResultadoHPardiniException(String mensagem, Throwable causa) {
		super(mensagem, causa);
	}

	public ParserResultadoHPardiniException(String mensagem) {
		super(mensagem);
	}

	public ParserResultadoHPardiniException(Throwable causa) {
		super(causa);
	}

}
