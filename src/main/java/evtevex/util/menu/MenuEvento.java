/*
 * Click event for an ItemMenu that records whether it came from a breadcrumb button (BOTAO, 0) or
 * from the item itself (ITEM, 1).
 */
package evtevex.util.menu;

import java.util.EventObject;

public class MenuEvento extends EventObject{
	public static final int BOTAO= 0;
	public static final int ITEM = 1;
	private final int origem;
	public MenuEvento(Object src, int origem){
		super(src);
		this.origem= origem;
	}
	public boolean origemBotao(){
		return (origem == 0);
	}
	public boolean origemItem(){
		return (origem == 1);
	}
}
