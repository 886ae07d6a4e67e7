/*
 * Callback run on the ThreadMenu worker thread once all its items reach their targets.
 */
package evtevex.util.menu;

import java.util.EventListener;

public interface ThreadMenuListener extends EventListener {
	public void terminouExecucao(ThreadMenuEvento evento);
}
