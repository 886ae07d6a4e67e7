/*
 * Listener contract with one callback for when execution begins and one for when it ends.
 */
package evtevex.util;

import java.util.EventListener;
import java.util.EventObject;

public interface ThreadListener extends EventListener{

  public void iniciouExecucao(EventObject ev);
  public void terminouExecucao(EventObject ev);
}
