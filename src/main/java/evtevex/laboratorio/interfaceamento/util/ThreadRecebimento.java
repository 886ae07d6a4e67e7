/*
 * A queue of received text messages that other threads fill through the synchronized add methods.
 * run takes them one at a time, passes each to the listener's parse, forwards any non-null result
 * by fireMensagemEnviada(result, 0, 10000), and pauses tempoIteracoes ms (450 by default). The
 * queue and the encerrada flag share the queue as their lock.
 */
package evtevex.laboratorio.interfaceamento.util;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;

import java.util.ArrayList;

public class ThreadRecebimento extends Thread {

	private ArrayList<String> listaRecebimento = new ArrayList<String>();

	private boolean encerrada = false;

	AbstractInterfaceamentoListener interfaceamentoListener = null;

	/**
	 * The pause in milliseconds between messages, set only through the second constructor.
	 */
	private int tempoIteracoes = 450;

	public ThreadRecebimento(
			AbstractInterfaceamentoListener interfaceamentoListener) {
		super();
		this.setName("Thread recebimento resultado Interface");
		this.interfaceamentoListener = interfaceamentoListener;
	}

	public ThreadRecebimento(
			AbstractInterfaceamentoListener interfaceamentoListener,
			int tempoIteracoes) {
		super();
		this.interfaceamentoListener = interfaceamentoListener;
		this.tempoIteracoes = tempoIteracoes;
	}

	public ArrayList<String> getListaRecebimento() {
		return listaRecebimento;
	}

	public void addListaRecebimento(String message) {
		synchronized (listaRecebimento) {
			this.listaRecebimento.add(message);
		}
	}

	public void addListaRecebimentos(ArrayList<String> messages) {
		synchronized (listaRecebimento) {
			this.listaRecebimento.addAll(messages);
		}
	}

	public boolean isEncerrada() {
		synchronized (listaRecebimento) {
			// Becomes true once proximaMensagem finds the queue empty, which is also when run
			// stops taking messages.
			return encerrada;
		}
	}

	private String proximaMensagem() {
		synchronized (listaRecebimento) {
			// The emptiness test and the removal happen under one lock, so a message added
			// concurrently is either taken now or marks the queue non-empty.
			encerrada = listaRecebimento.isEmpty();
			return encerrada ? null : listaRecebimento.remove(0);
		}
	}

	@Override
	public void run() {
		try {
			// Ends as soon as the queue is empty, so messages added after that go to a new
			// thread. With a null listener, nothing is processed.
			String message;
			while (interfaceamentoListener != null && (message = proximaMensagem()) != null) {
				String resultado = interfaceamentoListener.parse(message);
				if (resultado != null) {
					interfaceamentoListener.fireMensagemEnviada(resultado, 0, 10000);
				}
				sleep(tempoIteracoes);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
