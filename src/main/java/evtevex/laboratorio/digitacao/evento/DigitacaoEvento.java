/*
 * Event that carries its source plus one boolean, imprimir. The flag is fixed at construction and
 * read back through imprimir().
 */
package evtevex.laboratorio.digitacao.evento;

import java.util.EventObject;

@SuppressWarnings("serial")
public class DigitacaoEvento extends EventObject {
	private boolean imprimir = false;
	
	public DigitacaoEvento(Object source, boolean imprimir) {
		super(source);
		this.imprimir = imprimir;
	}
	
	public boolean imprimir() {
		return imprimir;
	}
}
