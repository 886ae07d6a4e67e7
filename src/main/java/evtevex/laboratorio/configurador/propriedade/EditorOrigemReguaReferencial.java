/*
 * Lists the names of every Campo and Expressao on the assigned page as choices, replacing any
 * items left from an earlier page.
 */
package evtevex.laboratorio.configurador.propriedade;

import evtevex.laboratorio.configurador.componente.Campo;
import evtevex.laboratorio.configurador.componente.Componente;
import evtevex.laboratorio.configurador.componente.Expressao;
import evtevex.laboratorio.configurador.pagina.Pagina;

import java.util.ArrayList;

public class EditorOrigemReguaReferencial extends DefaultEditorComboBox {
	public void setPagina(Pagina pg) {
		super.setPagina(pg);
		// The page is read without a null check, so setPagina needs a non-null page here. Names
		// keep the page's component order.
		ArrayList<String> campos = new ArrayList<String>();		
		for (Componente componente : pg.getComponentes())
			if (componente instanceof Campo || componente instanceof Expressao)						
				campos.add(componente.getNome());
		combo.removeAllItems();
		for (String str:campos){
			combo.addItem(str);
		}
	}
}
