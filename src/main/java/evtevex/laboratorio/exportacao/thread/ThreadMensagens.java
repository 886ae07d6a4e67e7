/*
 * A low-priority thread moves queued strings into an AWT TextArea, appending at most one every 300
 * ms. Other threads add to the queue through adicionarMensagem, which locks the same monitor that
 * run holds while removing.
 */
package evtevex.laboratorio.exportacao.thread;

import java.awt.TextArea;
import java.util.ArrayList;

class ThreadMensagens extends Thread {

	public ArrayList<String> mensagens = new ArrayList<String>();

	private boolean executar = true;

	private TextArea text = null;

	public ThreadMensagens(TextArea text) {
		super("mensagenssms");
		setPriority(MIN_PRIORITY);
		this.text = text;
	}

	@Override
	public void run() {
		while (executar) {
			synchronized (this) {
				if (mensagens.size() > 0) {
					text.append(mensagens.remove(0));
					text.repaint();
				}
			}
			try {
				sleep(300);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Clears the loop flag, then blocks the calling thread for 60 seconds before interrupting this
	 * thread.
	 */
	public void parar() {
		executar = false;
		try {
			Thread.sleep(60000);
			this.interrupt();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	public synchronized void adicionarMensagem(String mensagem) {
		mensagens.add(mensagem);
	}

}
