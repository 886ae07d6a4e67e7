/*
 * Checked exception for result delivery whose only way of creation is a factory method that
 * supplies a fixed invalid-line message.
 */
package evtevex.laboratorio.recepcao.exception;

public class EntregaResultadoException extends Exception {
	private static final String LINHA_INVALIDA = "Foi informado uma linha invalida.";
	private EntregaResultadoException(String mensagem){
		super(mensagem);
	}
	public static EntregaResultadoException linhaInvalidaException(){
		return new EntregaResultadoException(LINHA_INVALIDA);
	}
}
