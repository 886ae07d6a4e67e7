/*
 * Event that carries nothing beyond its source object; CampoListener.digitouValor receives it.
 */
package evtevex.laboratorio.digitacao.evento;

import java.util.EventObject;

@SuppressWarnings("serial")
public class CampoEvento extends EventObject {
	public CampoEvento(Object source) {
		super(source);
	}
	
}
