/*
 * Callback that runs after an Expressao it listens to has executed.
 */
package evtevex.relatorio.gerador.item;

import java.util.EventListener;

public interface ExpressaoListener extends EventListener{
  public void executou();
}
