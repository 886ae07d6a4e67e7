/*
 * add(E) skips an element already present by equals, and toString joins the elements with commas,
 * without brackets or spaces.
 */
package evtevex.laboratorio.util.impressao.exame;

import evtevex.util.Funcoes;

import java.util.ArrayList;
import java.util.Iterator;

public class ArrayListAgrupadorDados<E> extends ArrayList<E> {


	@Override
	public boolean add(E item) {
		// Returns true even for a skipped duplicate.
		if(!this.contains(item))				
			return super.add(item);
		return true;
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
				
		
		Iterator<E> it = this.iterator();
		while(it.hasNext()){
			if(!Funcoes.textoVazio(buf.toString()))
				buf.append(",");
			buf.append(it.next());
		}
		
		return buf.toString();		
	}
}
