/*
 * Edits a line style by mapping three combo items to the Constantes values SOLIDO, TRACEJADO and
 * PONTILHADO.
 */
package evtevex.laboratorio.configurador.propriedade;

import evtevex.laboratorio.configurador.Constantes;

public class EditorTipoLinha extends DefaultEditorComboBox {
    public EditorTipoLinha() {
        combo.addItem("Sólido");
        combo.addItem("Tracejado");
        combo.addItem("Pontilhado");
    }
    
    public void setValor(Object valor) {
        combo.setActionCommand("cancelado");
        // Values are compared by reference with ==, so only those constant instances match; any
        // other value, null included, selects Sólido.
        if(valor == Constantes.TRACEJADO)
            combo.setSelectedIndex(1);
        else if(valor == Constantes.PONTILHADO)
            combo.setSelectedIndex(2);
        else
            combo.setSelectedIndex(0);
        combo.setActionCommand("ok");
    }
    
    public Object getValor() {
        // No selection (-1) reads back as SOLIDO.
        if(combo.getSelectedIndex() == 1)
            return Constantes.TRACEJADO;
        else if(combo.getSelectedIndex() == 2)
            return Constantes.PONTILHADO;
        else
            return Constantes.SOLIDO;
    }
}
