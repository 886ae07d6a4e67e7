/*
 * Checked exception for the result parser, whose three constructors pass a message, a cause, or
 * both straight to Exception.
 */
package evtevex.laboratorio.util.parsers.alvaro.resultado;

public class ParserResultadoAlvaroException extends Exception {

	public ParserResultadoAlvaroException(String mensagem, Throwable causa) {
		super(mensagem, causa);
	}

	public ParserResultadoAlvaroException(String mensagem) {
		super(mensagem);
	}

	public ParserResultadoAlvaroException(Throwable causa) {
		super(causa);
	}

}
