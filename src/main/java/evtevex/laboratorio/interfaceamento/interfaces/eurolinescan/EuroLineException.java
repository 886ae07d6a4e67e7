/*
 * Checked exception that only carries a message string for Euro Line Scan.
 */
package evtevex.laboratorio.interfaceamento.interfaces.eurolinescan;

public class EuroLineException extends Exception{
	
	public EuroLineException(String mensagem){
		super(mensagem);
	}
	
}
