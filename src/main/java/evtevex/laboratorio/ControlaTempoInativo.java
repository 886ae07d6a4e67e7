/*
 * Counts seconds of user inactivity on one background thread and notifies registered listeners
 * once a configured limit passes. The single instance is created and its thread started when the
 * class loads. It also receives every AWT mouse-motion and key event, and each one resets the
 * counter. iniciar and parar switch counting on and off; after listeners fire, counting stays off
 * until iniciar is called again.
 */
package evtevex.laboratorio;

import evtevex.comum.ParametrosLocais;
import evtevex.util.logger.ErrorLogger;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;

import javax.swing.event.EventListenerList;

public class ControlaTempoInativo implements Runnable, AWTEventListener {

	/**
	 * Seconds since the last mouse motion or key event; eventDispatched resets it to 0.
	 */
	private long tempo = 0;

	private boolean contando = false;

	private EventListenerList listenerList = new EventListenerList();
	private static Thread  thread;
	private static ControlaTempoInativo instancia = new ControlaTempoInativo();

	static {
		thread = new Thread(instancia);
		thread.start();
	}

	private ControlaTempoInativo() {
		Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
	}

	public static synchronized void iniciar() {
		instancia.contando = true;
	}

	public static synchronized void parar() {
		instancia.contando = false;
	}

	public static synchronized boolean contando() {
		return instancia.contando;
	}

	public static synchronized void addTempoInativoListener(TempoInativoListener l) {
		instancia.listenerList.add(TempoInativoListener.class, l);
	}

	public static synchronized void removeTempoInativoListener(TempoInativoListener l) {
		instancia.listenerList.remove(TempoInativoListener.class, l);
	}

	@Override
	public void run() {
		try {
			// The loop ticks once per second and accumulates nothing while the limit is not
			// positive. Example: tempoLogout "5" gives a limit of 300, so listeners fire on the
			// tick where tempo reaches 301.
			while (!thread.isInterrupted()) {
				if (this.contando) {
					if (this.contarTempo()) {
						this.tempo++;
						if (this.tempo > tempoLimite()) {
							this.contando = false;
							this.fireTempoExpirou();
						}
					}
				}
				Thread.sleep(1000);
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ControlaTempoInativo");
		}
	}

	@Override
	public synchronized void eventDispatched(AWTEvent event) {
		this.tempo = 0;
	}

	private void fireTempoExpirou() {
		TempoInativoListener[] til = this.listenerList.getListeners(TempoInativoListener.class);
		for (int i = 0; i < til.length; i++) {
			til[i].tempoExpirou();
		}
	}

	/**
	 * tempoLogout is in minutes and is read again on every tick, so a changed value takes effect
	 * at once. A missing or non-numeric value yields 0, and a negative one yields a negative
	 * limit; both turn counting off.
	 */
	private static int tempoLimite() {
		String tmp = ParametrosLocais.getParametro("tempoLogout");
		return (tmp!=null && tmp.matches("\\-?\\d+") ? Integer.parseInt(tmp)*60 : 0);
	}

	private boolean contarTempo() {
		return tempoLimite() > 0;
	}

}
