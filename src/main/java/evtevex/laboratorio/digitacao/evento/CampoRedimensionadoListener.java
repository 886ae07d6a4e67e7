/*
 * Listener with one callback that takes a ComponenteResultado and two Dimension values, for
 * reacting when that component is resized.
 */
package evtevex.laboratorio.digitacao.evento;

import evtevex.laboratorio.digitacao.componente.ComponenteResultado;

import java.awt.Dimension;
import java.util.EventListener;

public interface CampoRedimensionadoListener extends EventListener {
	
	public void componenteRedimensionado(ComponenteResultado componente, Dimension d0, Dimension d1);
}
