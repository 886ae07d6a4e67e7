/*
 * Checked exception that carries another exception as its cause.
 */
package evtevex.integracao.servidor;

public class GZipException extends Exception {
	public GZipException(Exception e) {
		super(e);
	}
}
