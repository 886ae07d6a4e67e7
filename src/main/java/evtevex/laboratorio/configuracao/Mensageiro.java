/*
 * A named thread holds a text area: escrever appends a line, scrolls toward the bottom and
 * repaints, while run only sleeps in 10 ms steps until the interrupted check ends the loop.
 */
package evtevex.laboratorio.configuracao;

import java.awt.Rectangle;

import javax.swing.JTextArea;

class Mensageiro extends Thread {

	JTextArea pane;

	public Mensageiro(JTextArea p) {
		super("Mensageiro - Thread");
		pane = p;
	}

	public void escrever(String mensagem) {

		pane.append(mensagem + "\n");
		pane.scrollRectToVisible(new Rectangle(0, pane.getHeight() - 2, 1, 1));
		pane.repaint();

	}

	public void run() {

		while (!this.interrupted()) {

			try {

				this.sleep(10);

			}
			catch (InterruptedException e) {
			}

		}

	}

}
