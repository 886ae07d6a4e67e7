/*
 * Blocks the caller until a handshake character arrives through handShakeCharReceived, or until a
 * timer thread of the given length finishes, checking every 10 ms. It returns the character or
 * throws TimeOutException. Registering the instance as a port's SoftHandShakeListener is what
 * delivers the character.
 */
package evtevex.laboratorio.interfaceamento.comunicacao;

import java.io.IOException;

public class TimedHandshaker implements SoftHandShakeListener {
	/**
	 * Static, so every instance shares the received character and the timer.
	 */
	static String special_char = null;
	static TimeCounter time_counter;

	public char sendAndWaitResponse(final String contents, final int time_milliseconds) throws IOException,
			TimeOutException, InterruptedException {

		special_char = null;

		// iniciando a contagem do tempo
		time_counter = new TimeCounter(time_milliseconds);
		time_counter.start();

		// esperando o caracter de handshake chegar
		while (special_char == null && time_counter.isAlive()) {
			Thread.sleep(10);
		}

		if (special_char == null) {
			throw new TimeOutException("O tempo de requisi\u00e7\u00e3o se esgotou!");
		}

		return special_char.charAt(0);
	}

	@Override
	public void handShakeCharReceived(final char c) {
		special_char = String.valueOf(c);
	}

	public class TimeCounter extends Thread {
		int time;

		public TimeCounter(final int time_milliseconds) {
			time = time_milliseconds;
		}

		@Override
		public void run() {
			try {
				sleep(time);
			}
			catch (final InterruptedException e) {
			}
		}
	}

}
