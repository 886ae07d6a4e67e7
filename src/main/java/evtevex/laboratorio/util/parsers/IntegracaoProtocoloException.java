package evtevex.laboratorio.util.parsers;

/**
 * Checked exception that carries only a message.
 */
public class IntegracaoProtocoloException extends Exception {

	/**
	 * Crie um novo IntegracaoProtocoloException com uma  
	 * mensagem expecificando.
	 *
	 * @param  message mensagem para detalhar o erro
	 */
	public IntegracaoProtocoloException(String message) {
		super(message);
	}
	
}
