/*
 * Popup menu that also carries one Compromisso reference, which callers store and read back
 * through the accessor pair.
 */
package evtevex.comum;

import javax.swing.JPopupMenu;

class PopupCompromisso extends JPopupMenu {
	private Compromisso compromisso;
	
	
	public PopupCompromisso() {
		super();
	}

	
	public Compromisso getCompromisso() {
		return compromisso;
	}


	public void setCompromisso(Compromisso compromisso) {
		this.compromisso = compromisso;
	}
}
