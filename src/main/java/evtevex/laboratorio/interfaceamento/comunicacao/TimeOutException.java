/*
 * Checked exception carrying only a message, thrown when a timed wait ends.
 */
package evtevex.laboratorio.interfaceamento.comunicacao;

public class TimeOutException extends Exception {

  public TimeOutException(final String message) {
	super(message);
  }
}
