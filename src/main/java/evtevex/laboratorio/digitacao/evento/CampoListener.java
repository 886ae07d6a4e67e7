/*
 * Listener with one callback, digitouValor, which receives a CampoEvento.
 */
package evtevex.laboratorio.digitacao.evento;

import java.util.EventListener;

public interface CampoListener extends EventListener {
	
	public void digitouValor(CampoEvento evento);
}
