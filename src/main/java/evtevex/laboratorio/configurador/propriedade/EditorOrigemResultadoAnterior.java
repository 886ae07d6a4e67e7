/*
 * Offers the fixed entries "dataResultado" and "horaResultado", then the names of the page's
 * components flagged by getResultadoAnterior, then the names in getCamposResultadoAnterior, in
 * that order.
 */
package evtevex.laboratorio.configurador.propriedade;

import evtevex.laboratorio.configurador.componente.Componente;
import evtevex.laboratorio.configurador.pagina.Pagina;

import java.util.ArrayList;
import java.util.Iterator;

public class EditorOrigemResultadoAnterior extends DefaultEditorComboBox {
	public void setPagina(Pagina pg) {
		super.setPagina(pg);
		if (pg != null) {
			ArrayList<String> s = new ArrayList<String>();
			for (Componente comp : pg.getComponentes())
				if (comp.getResultadoAnterior()) 
					s.add(comp.getNome());
			// That extra list may be null and is then skipped. Duplicate names from both sources
			// are kept.
			if (pg.getCamposResultadoAnterior() != null) {
				for (Componente c : pg.getCamposResultadoAnterior()) {
					s.add(c.getNome());
				}
			}			
			combo.removeAllItems();
			combo.addItem("dataResultado") ;
			combo.addItem("horaResultado") ;
			Iterator itr = s.iterator();
			while (itr.hasNext())
				combo.addItem(itr.next());
		}
	}

}
