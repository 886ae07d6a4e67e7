/*
 * Lets the user pick a field type; the value is an Integer equal to the item's position, 0 for
 * Texto through 4 for Lista.
 */
package evtevex.laboratorio.configurador.propriedade;

public class EditorTipoCampo extends DefaultEditorComboBox {
    public EditorTipoCampo() {
        combo.addItem("Texto");
        combo.addItem("Número");
        combo.addItem("Data");
        combo.addItem("Hora");
        combo.addItem("Lista");
    }
    
    public void setValor(Object valor) {
        // Selection events raised below carry the command "cancelado"; the command goes back to
        // "ok" once the selection is set.
        combo.setActionCommand("cancelado");
        if(valor instanceof Integer)
            switch(((Integer)valor).intValue()) {
            case 0: combo.setSelectedIndex(0); break;
            case 1: combo.setSelectedIndex(1); break;
            case 2: combo.setSelectedIndex(2); break;
            case 3: combo.setSelectedIndex(3); break;
            case 4: combo.setSelectedIndex(4); break;
        }
        else
            combo.setSelectedItem(null);
        combo.setActionCommand("ok");
    }
    
    public Object getValor() {
        // No selection (-1) also falls to the default and reads as 0.
        switch(combo.getSelectedIndex()) {
            case 1: return new Integer(1);
            case 2: return new Integer(2);
            case 3: return new Integer(3);
            case 4: return new Integer(4);
            default: return new Integer(0);
        }
    }
}
