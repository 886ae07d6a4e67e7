/*
 * Tracks a link state (idle, transmit or receive) and notifies state listeners synchronously, on
 * the caller's thread, at each change. It can also start a one-shot timer thread that calls the
 * timeout listeners after a delay. Starting a timer interrupts any previous one, so normally only
 * the latest pending timeout fires. A pause keeps RX internally but reports ESTADO_PAUSE to
 * listeners.
 */
package evtevex.laboratorio.interfaceamento.comunicacao;

import evtevex.util.logger.ErrorLogger;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;

public class FlowController {

    public static final int ESTADO_IDLE = 0;

    public static final int ESTADO_TX = 1;

    public static final int ESTADO_RX = 2;

    protected static final int ESTADO_PAUSE = 3;

    private int estado = ESTADO_IDLE;

    private FCTimer timer;

    ArrayList<FCTimeOutListener> timeout_listeners = new ArrayList<FCTimeOutListener>();

    ArrayList<FCStateListener> state_listeners = new ArrayList<FCStateListener>();

    public FlowController() {
    }


    /**
     * Values above 2 are ignored without notification, so ESTADO_PAUSE (3) cannot be set here.
     * Negative values pass the check.
     */
    public void setEstado(int novo_estado) {
	if (novo_estado <= 2) {
	    this.estado = novo_estado;
	    try {
		fireFCStateChanged(novo_estado);
	    } catch (Exception ex) {
		ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "setEstado");
	    }
	}
    }

    /**
     * The timer starts only after all state listeners return. If a listener throws, the error is
     * shown and no timer is started.
     */
    public void setEstado(int novo_estado, int tempo_milissegundos) {
	if (novo_estado <= 2) {
	    this.estado = novo_estado;
	    try {
		fireFCStateChanged(novo_estado);
		iniciarTimer(tempo_milissegundos);
	    } catch (Exception ex) {
		ErrorLogger.mostraMensagem(null, ex.toString(), ex.getStackTrace(), "setEstado");
	    }
	}
    }

    // The pause is kept as RX internally; listeners are notified with ESTADO_PAUSE
    public void setPausa() {
	estado = ESTADO_RX;
	try {
	    fireFCStateChanged(ESTADO_PAUSE);
	} catch (Exception ex) {
	    ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "setPausa");
	}
    }

    /**
     * As with setEstado, a listener exception skips starting the timer.
     */
    public void setPausa(int tempo_milissegundos) {
	estado = ESTADO_RX;
	try {
	    fireFCStateChanged(ESTADO_PAUSE);
	    iniciarTimer(tempo_milissegundos);
	} catch (Exception ex) {
	    ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "setPausa");
	}
    }

    public int getEstado() {
	return estado;
    }

    public boolean isIdle() {
	return estado == ESTADO_IDLE;
    }

    public boolean isTX() {
	return estado == ESTADO_TX;
    }

    public boolean isRX() {
	return estado == ESTADO_RX;
    }

    /**
     * Each call creates a new thread. The old timer is interrupted first so it cannot fire a stale
     * timeout after the new one is set.
     */
    public void iniciarTimer(int tempo_milissegundos) {
	this.interromperTimer();
	timer = new FCTimer(tempo_milissegundos);
	timer.start();
    }

    public void interromperTimer() {
	// An interrupt during sleep ends the old timer quietly through its empty InterruptedException
	// handler. The isInterrupted check avoids interrupting the same timer twice.
	if ((timer != null) && (!timer.isInterrupted())) {
	    timer.interrupt();
	}
    }


    public void addFCTimeOutListener(FCTimeOutListener listener) {
	if (!timeout_listeners.contains(listener)) {
	    timeout_listeners.add(listener);
	}
    }

    /**
     * This runs on the timer thread, not on the caller's. Each listener gets a new EventObject
     * sourced from this controller, and an exception stops the remaining listeners.
     */
    private void fireFCTimedOut() throws Exception {
	Iterator itr = timeout_listeners.iterator();
	while (itr.hasNext()) {
	    FCTimeOutListener tmp = (FCTimeOutListener) itr.next();
	    tmp.fcTimedOut(new EventObject(this));
	}
    }

    public void addFCStateListener(FCStateListener listener) {
	if (!state_listeners.contains(listener)) {
	    state_listeners.add(listener);
	}
    }


    /**
     * Listeners run in registration order. If one throws, later listeners are not notified and the
     * exception reaches the calling setter.
     */
    private void fireFCStateChanged(int novo_estado) throws Exception {

	Iterator itr = state_listeners.iterator();
	while (itr.hasNext()) {
	    FCStateListener tmp = (FCStateListener) itr.next();
	    tmp.fcStateChanged(new EventObject(this), novo_estado);
	}
    }

    /**
     * One-shot thread that sleeps for the given milliseconds and then fires the timeout listeners,
     * unless it is interrupted first.
     */
    class FCTimer extends Thread {

	int time;

	public FCTimer(int time_milliseconds) {
	    this.time = time_milliseconds;
	}

	public void run() {
	    try {
		sleep(time);
		fireFCTimedOut();
	    } catch (InterruptedException ex) {
	    } catch (Exception ex) {
		ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "FlowController");
	    }
	}
    }
}
