/*
 * Checked exception that ValorIn.criar(List) throws when the first element is neither String nor
 * Integer, using the fixed message below.
 */
package evtevex.laboratorio.util.impressao.sql;

@SuppressWarnings("serial")
public class ValorInException extends Exception {
	
	public static final String VALOR_NAO_TRATADO = "Valor passado como parametro não foi tratado na classe ValorIn."; 

	public ValorInException(String mensagem){
		super(mensagem);
	}

	public static ValorInException valorNaoTratadoException() {
		return new ValorInException(VALOR_NAO_TRATADO);
	}
}
