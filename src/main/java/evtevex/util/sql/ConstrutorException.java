/*
 * Checked exception carrying a message and, optionally, a cause.
 */
package evtevex.util.sql;

public class ConstrutorException extends Exception {

	public ConstrutorException(String mensagem, Throwable causa) {
		super(mensagem, causa);
	}

	public ConstrutorException(String mensagem) {
		super(mensagem);
	}

}
