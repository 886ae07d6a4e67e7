/*
 * Callback pair that reports when a thread starts and when it finishes.
 */
package evtevex.util;

import java.util.EventListener;
import java.util.EventObject;

public interface ThreadFinalizadaListener extends EventListener {
  
  public void threadIniciada(EventObject ev);
  public void threadFinalizada(EventObject ev);
}
