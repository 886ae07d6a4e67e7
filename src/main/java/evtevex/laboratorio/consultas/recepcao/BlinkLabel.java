/*
 * A JLabel that flashes its text once per second by switching the foreground between its starting
 * colour and its background colour on a Swing timer. start and stop run the timer. setBlinking
 * pauses or resumes the flashing while the timer keeps running. avisoSonoro and the avisado
 * counter decide whether one burst of beeps plays during a visible phase.
 */
package evtevex.laboratorio.consultas.recepcao;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.Timer;

class BlinkLabel extends JLabel {
	private static final long serialVersionUID = 1L;
	private static final int BLINKING_RATE = 1000;
	private boolean blinkingOn;
	private boolean avisoSonoro = false;
	private int avisado = 0;
	private Timer timer;

	public BlinkLabel(String text) {
		super(text);
		blinkingOn = true;
		timer = new Timer(BLINKING_RATE, new TimerListener(this));
		// With no initial delay, the first tick, which shows the text, fires as soon as start is
		// called.
		timer.setInitialDelay(0);
	}

	public void start() {
		timer.start();
	}

	public void stop() {
		timer.stop();
	}

	public void setBlinking(boolean flag) {
		blinkingOn = flag;
	}

	public boolean getBlinking(boolean flag) {
		return blinkingOn;
	}

	public boolean isAvisoSonoro() {
		return avisoSonoro;
	}

	public void setAvisoSonoro(boolean avisoSonoro) {
		this.avisoSonoro = avisoSonoro;
	}

	public int getAvisado() {
		return avisado;
	}

	public void setAvisado(int avisado) {
		this.avisado = avisado;
	}

	private class TimerListener implements ActionListener {
		private BlinkLabel bl;
		private Color bg;
		private Color fg;
		/**
		 * True when the next tick should paint the text in fg; it flips on each tick while
		 * blinking is on.
		 */
		private boolean isForeground = true;

		public TimerListener(BlinkLabel bl) {
			this.bl = bl;
			// Both colours are read while the BlinkLabel constructor runs, so each tick overwrites
			// any later setForeground call.
			fg = bl.getForeground();
			bg = bl.getBackground();
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (bl.blinkingOn) {
				if (isForeground) {
					bl.setForeground(fg);
					// avisado counts warnings given, so the beeps play once until setAvisado(0).
					// Eight beeps 250 ms apart play on a thread of their own, so this timer tick
					// (on the event thread) does not wait the 2 s for them.
					if (avisoSonoro && avisado < 1) {
						new Thread(() -> {
							for (int i = 0; i < 8; i++) {
								Toolkit.getDefaultToolkit().beep();
								try {
									Thread.sleep(250);
								} catch (InterruptedException e1) {
								}
							}
						}).start();
						avisado++;
					}
				} else {
					bl.setForeground(bg);
				}
				isForeground = !isForeground;
			} else if (isForeground) {
				bl.setForeground(fg);
				isForeground = false;
			}
		}
	}

}
