/*
 * Listener contract for window-like objects: dispose plus adding and removing window and component
 * listeners, with the same signatures that AWT windows already have.
 */
package evtevex.laboratorio;

import java.awt.event.ComponentListener;
import java.awt.event.WindowListener;
import java.util.EventListener;

public interface DisposeListener extends EventListener {
	
	public void dispose();

	public void addWindowListener(WindowListener l);

	public void removeWindowListener(WindowListener l);
	
	public void addComponentListener(ComponentListener l);

	public void removeComponentListener(ComponentListener l);	
}
