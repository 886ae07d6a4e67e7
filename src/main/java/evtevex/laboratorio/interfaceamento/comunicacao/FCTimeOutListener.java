/*
 * Called on FlowController's timer thread once a timer's delay has elapsed.
 */
package evtevex.laboratorio.interfaceamento.comunicacao;

import java.util.EventObject;


public interface FCTimeOutListener {

    public void fcTimedOut(EventObject event) throws Exception;

}
