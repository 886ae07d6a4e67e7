/*
 * Worker thread that drains a queue of received message strings, passing each non-empty one to the
 * listener's parseResultado with a 500 ms pause after every message. The list is also the lock for
 * adding, taking and reading the encerrada flag. That flag turns true when a take finds the list
 * empty, which also ends the loop.
 */
package evtevex.laboratorio.interfaceamento.interfaces.dimensionxpanplus;

import evtevex.util.Funcoes;

import java.util.ArrayList;

public class ThreadRecebimento extends Thread {
	
	private ArrayList<String> listaRecebimento = new ArrayList();
	private InterfaceListener interfaceamentoListener = null;
	private boolean encerrada = false;
	
	public ThreadRecebimento(InterfaceListener interfaceamentoListener){
		this.interfaceamentoListener = interfaceamentoListener;
	}
	
	public ArrayList<String> getListaRecebimento(){
		return listaRecebimento;
	}
	
	public void addListaRecebimento(String message){
		synchronized (listaRecebimento) {
			listaRecebimento.add(message);
		}
	}
	
	public void addListaRecebimentos(ArrayList<String> messages){
		synchronized (listaRecebimento) {
			listaRecebimento.addAll(messages);
		}
	}
	
	public boolean isEncerrada(){
		synchronized (listaRecebimento) {
			return encerrada;
		}
	}
	
	/**
	 * Updates encerrada on every take, so isEncerrada becomes true only once the loop has found
	 * the queue empty.
	 */
	private String proximaMensagem(){
		synchronized (listaRecebimento) {
			encerrada = listaRecebimento.isEmpty();
			return encerrada ? null : listaRecebimento.remove(0);
		}
	}
	
	public void run() {
		try {
			// The loop ends once the list is empty; messages added after that go to a new thread.
			String message;
			while (interfaceamentoListener != null && (message = proximaMensagem()) != null) {
				if(!Funcoes.textoVazio(message))
					interfaceamentoListener.parseResultado(message);
				this.sleep(500);
			}
		} catch (InterruptedException e) {
			interfaceamentoListener.fireExcecaoEncontrada(e.getMessage());
			e.printStackTrace();
		}
	}
}
