/*
 * Combo-box editor whose choices are the names of the page's Expressao components and of Campo
 * components of tipo 1 or 3, rebuilt each time a page is set.
 */
package evtevex.laboratorio.configurador.propriedade;

import evtevex.laboratorio.configurador.componente.Campo;
import evtevex.laboratorio.configurador.componente.Componente;
import evtevex.laboratorio.configurador.componente.Expressao;
import evtevex.laboratorio.configurador.pagina.Pagina;

import java.util.ArrayList;
import java.util.Iterator;

public class EditorCampoValor extends DefaultEditorComboBox
{
	@Override
	public void setPagina(Pagina pagina)
	{
		super.setPagina(pagina);
		if(pagina != null)
		{
			ArrayList<String> campos = new ArrayList<String>();
			for(Componente comp : pagina.getComponentes())
			{
				if(comp instanceof Expressao || (comp instanceof Campo && (((Campo)comp).getTipo() == 1 || ((Campo)comp).getTipo() == 3)))
				{
					campos.add(comp.getNome());
				}
			}
			// Clears the old items first so repeated calls don't accumulate names; a null page
			// leaves the previous items in place.
			combo.removeAllItems();
			Iterator<String> itr = campos.iterator();
			while(itr.hasNext())
			{
				combo.addItem(itr.next().toString());
			}
		}
	}
}
