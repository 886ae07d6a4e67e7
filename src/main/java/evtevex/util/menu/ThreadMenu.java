/*
 * Worker thread that slides menu items vertically, one after another, to target y values, then
 * calls ThreadMenuListener callbacks on this same thread.
 */
package evtevex.util.menu;

import evtevex.util.logger.ErrorLogger;

import javax.swing.event.EventListenerList;

public class ThreadMenu extends Thread {
	public static final int VELOCIDADE_DESLOCAMENTO= 20;// em pixels
	private ItemMenu[] itens;
	private int[] destino;
	private EventListenerList listenerList = new EventListenerList();
	public ThreadMenu(ItemMenu[] itens, int[] destino){
		super("Menu - Thread");
		setPriority(MIN_PRIORITY);
		this.itens= itens;
		this.destino= destino;
	}
	public void addThreadMenuListener(ThreadMenuListener l){
		listenerList.add(ThreadMenuListener.class, l);
	}
	public void removeThreadMenuListener(ThreadMenuListener l){
		listenerList.remove(ThreadMenuListener.class, l);
	}
	public void run(){
		// Items and targets pair by index; with a null or mismatched array nothing moves and no
		// listener is called.
		if (itens != null && destino != null && itens.length == destino.length){
			try {
				int veloc= VELOCIDADE_DESLOCAMENTO;
				for (int i=0; i < itens.length && !isInterrupted(); i++){
					if (i > 0)
						itens[i].setLocation(itens[i].getX(), itens[i-1].getY());
					int y= itens[i].getY();
					boolean maior= y > destino[i];
					// Steps of 20 pixels can pass the target, as 0, 20, 40 does for a target of
					// 28, so the final setLocation snaps the item to the exact value.
					while (!isInterrupted() && ((maior && y > destino[i]) || (!maior && y < destino[i]))){
						y= maior ? (y - veloc) : (y + veloc);
						itens[i].setLocation(itens[i].getX(), y);
						sleep(1);
					}
					itens[i].setLocation(itens[i].getX(), destino[i]);
				}
				fireTerminouExecucao();
			} catch (Exception e){
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ThreadMenu: 65");
			}
		}
	}
	/**
	 * EventListenerList keeps class and listener in alternating slots, hence the listener at i +
	 * 1.
	 */
	private void fireTerminouExecucao(){
		Object[] ouvintes = listenerList.getListenerList();
		for (int i = 0; i < ouvintes.length; i++) {
			if (ouvintes[i] == ThreadMenuListener.class){
				((ThreadMenuListener)ouvintes[i+1]).terminouExecucao(new ThreadMenuEvento(this, itens));
			}
		}
	}
}
