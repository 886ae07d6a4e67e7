/*
 * Receives each FlowController state change, including pause; FlowController catches any exception
 * the listener throws.
 */
package evtevex.laboratorio.interfaceamento.comunicacao;

import java.util.EventObject;

public interface FCStateListener {

    public void fcStateChanged(EventObject event, int novo_estado) throws Exception;

}
