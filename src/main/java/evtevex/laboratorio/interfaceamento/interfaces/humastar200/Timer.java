package evtevex.laboratorio.interfaceamento.interfaces.humastar200;

import evtevex.util.logger.ErrorLogger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Imports the result files of the Humastar 200 from time to time: every INTERVALO ms it calls the
 * listener's parse, which scans the import directory. It starts as soon as it is built.
 */
class Timer extends javax.swing.Timer {

	/**
	 * Intervalo entre as buscas de arquivos de resultado (ms).
	 */
	private static final int INTERVALO = 30000;

	public Timer(final InterfaceListener listener) {
		super(INTERVALO, null);
		addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					listener.parse("");
				} catch (Exception ex) {
					ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
				}
			}
		});
		setRepeats(true);
		start();
	}
}
