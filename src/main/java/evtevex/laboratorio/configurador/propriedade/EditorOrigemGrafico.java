/*
 * Fills the combo box with the names of the page's components that can feed a chart, rebuilding
 * the list each time a page is assigned.
 */
package evtevex.laboratorio.configurador.propriedade;

import evtevex.laboratorio.configurador.componente.Campo;
import evtevex.laboratorio.configurador.componente.Componente;
import evtevex.laboratorio.configurador.componente.Expressao;
import evtevex.laboratorio.configurador.pagina.Pagina;

import java.util.ArrayList;
import java.util.Iterator;

public class EditorOrigemGrafico extends DefaultEditorComboBox {
	public void setPagina(Pagina pg) {
		super.setPagina(pg);
		if (pg != null) {
			ArrayList<String> s = new ArrayList<String>();
			for (Componente comp : pg.getComponentes()) {
				// A component qualifies only when getResultadoAnterior is true and it is either an
				// Expressao or a Campo whose tipo is 1 or 3.
				if (comp.getResultadoAnterior()
						&& (comp instanceof Expressao
							|| (comp instanceof Campo
								&& (((Campo) comp).getTipo() == 1
									|| ((Campo) comp).getTipo() == 3)))) {
					s.add(comp.getNome());
				}
			}			
			// Items are cleared only after the names are collected, and a null page leaves the
			// previous items in place.
			combo.removeAllItems();
			Iterator<String> itr = s.iterator();
			while (itr.hasNext())
				combo.addItem(itr.next());
		}
	}
}
