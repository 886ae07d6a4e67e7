package evtevex.laboratorio;

import java.util.EventListener;

/**
 * <p>
 * Descrição:
 * </p>
 * Listener de eventos de timeout del sistema. Deve ser implementado para receber o aviso.
 */
public interface TempoInativoListener extends EventListener {

  /**
   * Called when the inactivity time limit is reached; it receives no arguments.
   */
  public void tempoExpirou();

}
