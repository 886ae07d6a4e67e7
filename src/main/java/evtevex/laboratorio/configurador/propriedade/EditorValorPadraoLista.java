/*
 * Combo editor for a field's default value whose items come from the single Campo being edited.
 */
package evtevex.laboratorio.configurador.propriedade;

import evtevex.laboratorio.configurador.componente.Campo;
import evtevex.laboratorio.configurador.componente.Componente;

public class EditorValorPadraoLista extends DefaultEditorComboBox {
    
    public EditorValorPadraoLista() {
        super();
    }
    
    public void setComponentes(Componente comps[]) {
        super.setComponentes(comps);
        if(comps!=null && comps.length==1 && comps[0] instanceof evtevex.laboratorio.configurador.componente.Campo) {
            // Items are rebuilt on each call with a blank first entry; anything but a single Campo
            // keeps the old items.
            combo.removeAllItems();
            combo.addItem("");
            String itens[] = ((Campo)comps[0]).getItens();
            for(int i=0;i<itens.length;i++)
                combo.addItem(itens[i]);
        }
    }
}
