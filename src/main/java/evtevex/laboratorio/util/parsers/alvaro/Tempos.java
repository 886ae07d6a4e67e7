/*
 * Keeps an ordered list of time strings; the list constructor copies the items, but getTempos
 * hands out the live list, so edits made through it change this object.
 */
package evtevex.laboratorio.util.parsers.alvaro;

import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

class Tempos {
	private List<String> listaTempos = new ArrayList<>();
	
	public Tempos() {
	}
	
	public Tempos(List<String> tempos) {
		this();
		
		for (String tempo : tempos)
			listaTempos.add(tempo);
	}
	
	public void add(String tempo) {
		listaTempos.add(tempo);
	}
	
	public List<String> getTempos() {
		return listaTempos;
	}
	
	public String toString() {
		return StringUtil.implode(listaTempos, ", ");
	}

	public void clear() {
		listaTempos.clear();
	}
}
