/*
 * Background thread that keeps a label showing the current date and time, formatting it with a
 * SimpleDateFormat pattern in a loop until stopRelogio sets the stop flag. The pattern defaults to
 * day/month/year with seconds, and the second constructor can replace it.
 */
package evtevex.comum;

import evtevex.util.logger.ErrorLogger;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JLabel;

public class Relogio extends Thread {
	JLabel lRelogio;
	String aparencia = new String("dd/MM/yyyy HH:mm:ss");
	boolean stop = false;

	public Relogio(JLabel object) {
		this(object, null);
	}

	public Relogio(JLabel object, String formato) {
		super("Relogio - Thread");

		setPriority(Thread.MIN_PRIORITY);

		if (object != null) {
			lRelogio = object;
		}

		if (formato != null) {
			aparencia = formato;
		}
	}

	public void run() {
		SimpleDateFormat dateFormat;
		Date dt;
		
		// Exceptions are caught inside the loop, so after one is reported the thread keeps
		// running.
		while (!stop) {
			try {
				dt = new Date(System.currentTimeMillis());
				dateFormat = new SimpleDateFormat(aparencia);
				lRelogio.setText(dateFormat.format(dt));
				// sleep(1) pauses one millisecond, so the label is reformatted far more often than
				// its seconds change.
				sleep(1);
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Relogio");
			}
		}
	}

	public void stopRelogio() {
		stop = true;
	}
}
