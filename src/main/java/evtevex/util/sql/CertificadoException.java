/*
 * Checked exception that carries only a message text.
 */
package evtevex.util.sql;

public class CertificadoException extends Exception {

	public CertificadoException(String mensagem) {
		super(mensagem);
	}
	
}
