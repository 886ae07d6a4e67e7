/*
 * Completion event of a ThreadMenu, carrying the same item array the thread moved.
 */
package evtevex.util.menu;

import java.util.EventObject;

public class ThreadMenuEvento extends EventObject{
	private ItemMenu[] itens;
	public ThreadMenuEvento(ThreadMenu source, ItemMenu[] itens){
		super(source);
		this.itens= itens;
	}
	public ItemMenu[] getItens(){
		return itens;
	}
	public ThreadMenu getThreadMenu(){
		return (ThreadMenu)source;
	}
}
