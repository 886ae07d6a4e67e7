package evtevex.laboratorio.util.parsers.mercolabws.resultado;

/**
 * Classe de exceção para ser usada quando na análise dos XMLs de Resultado vindos do Mercolab.<br>
 * 
 * @see ParserResultadoMercolab
 * @see Exception
 */
public class ParserResultadoMercolabException extends Exception{

	/**
	 * Keeps the underlying cause so its stack trace travels with the message.
	 */
	public ParserResultadoMercolabException(String mensagem, Throwable causa) {
		super(mensagem, causa);
	}

	public ParserResultadoMercolabException(String mensagem) {
		super(mensagem);
	}

	public ParserResultadoMercolabException(Throwable causa) {
		super(causa);
	}	
}
