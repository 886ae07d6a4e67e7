/*
 * Base for ports that notify registered data and log listeners, which subclasses do by calling the
 * protected fire methods. Notification runs synchronously on the caller's thread, in registration
 * order, and a listener added twice is called twice.
 */
package evtevex.util.sms.comunicacao;

import java.util.ArrayList;

public abstract class Porta {

	protected ArrayList<DataReceiveListener> dataReceiveListeners;
	
	protected ArrayList<LogListener> logListeners;

	public Porta() {
		dataReceiveListeners = new ArrayList<DataReceiveListener>();

		logListeners = new ArrayList<LogListener>();
	}

	public void addLogListener(LogListener listener) {
		logListeners.add(listener);
	}

	protected void fireLogOutput(String msg) {
		for (LogListener l : logListeners)
			l.outputLog(msg);
	}

	protected void fireLogInput(String msg) {
		for (LogListener l : logListeners)
			l.inputLog(msg);
	}

	public void addDataReceiveListener(DataReceiveListener listener) {
		dataReceiveListeners.add(listener);
	}

	protected void fireDataReceive(String msg) {
		for (DataReceiveListener l : dataReceiveListeners)
			l.dataReceive(msg);
	}
}
