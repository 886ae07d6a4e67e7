/*
 * Worker thread that drains a queue of raw messages: each one goes to
 * interfaceListener.parseResult, and any non-null reply is sent with fireMensagemEnviada, with a
 * 450 ms pause between messages. Producers add to the queue through synchronized methods. When the
 * thread finds the queue empty it marks itself encerrada and ends, refreshing the table unless an
 * export is under way. A Thread can only be started once, so messages queued after that need a new
 * instance.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vitros3600;

import java.util.ArrayList;

public class ThreadRecebimento extends Thread {
	private ArrayList<String> listaRecebimento = new ArrayList<String>();
	private InterfaceListener interfaceListener;
	private boolean encerrada = false;
	
	public ThreadRecebimento(InterfaceListener interfaceListener) {
		this.interfaceListener = interfaceListener;
	}
	
	/**
	 * Returns the live list itself, so callers using it outside this lock bypass the
	 * synchronization.
	 */
	public synchronized ArrayList<String> getListaRecebimento() {
		
		return listaRecebimento;
	}	
	
	public synchronized void addListaRecebimento(String message) {
		
		listaRecebimento.add(message);
	}	
	
	public synchronized void addListaRecebimentos(ArrayList<String> messages) {
		
		listaRecebimento.addAll(messages);
	}
	
	public synchronized boolean listaDeExamesProcessando() {
		return listaRecebimento.size() > 0;
	}
	
	synchronized boolean isEncerrada() {
		return encerrada;
	}
	
	/**
	 * The empty check and the encerrada flag share the lock with the add methods, so once
	 * isEncerrada returns true this thread takes no more messages.
	 */
	private synchronized String proximaMensagem() {
		if (listaRecebimento.isEmpty()) {
			encerrada = true;
			return null;
		}
		return listaRecebimento.remove(0);
	}
	
	@Override
	public void run() {
		
		try {

			String message;
			while ((message = proximaMensagem()) != null) {
				
				String resultado = interfaceListener.parseResult(message);
				
				if (resultado != null) {
					interfaceListener.fireMensagemEnviada(resultado, 0, 10000);
				}
				sleep(450);
			}
			
			if(!interfaceListener.equipamento.getStatusFecharInterfaceamento().isExportando()) {
				interfaceListener.fireAtualizarTabela(2);				
			}
			
		} catch (InterruptedException e) {
			// Interruption and any other failure end the loop and are reported through the
			// listener.
			interfaceListener.fireExcecaoEncontrada(String.format(" ThreadRecebimento:  %s", interfaceListener.getErro(e.getStackTrace())));
			
		} catch (Exception e) {			
			interfaceListener.fireExcecaoEncontrada(String.format(" ThreadRecebimento:  %s", interfaceListener.getErro(e.getStackTrace())));
		}
	}
}
