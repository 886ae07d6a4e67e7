/*
 * Checked exception for file failures, wrapping a cause or holding a message.
 */
package evtevex.laboratorio.interfaceamento.comunicacao.arquivo;

public class ArquivoException extends Exception {

	public ArquivoException(Exception e) {
		super(e);
	}

	public ArquivoException(String mensagem) {
		super(mensagem);
	}

}
