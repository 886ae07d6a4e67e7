/*
 * Checked exception carrying a message, a cause, or both.
 */
package evtevex.laboratorio.util.parsers.pardini;

public class ConfiguradorException extends Exception {

	public ConfiguradorException(String message) {
		super(message);
	}
	

	
	public ConfiguradorException(Throwable ex) {
		super(ex);
	}
	
	public ConfiguradorException(String message, Throwable ex) {
		super(message, ex);
	}
}
