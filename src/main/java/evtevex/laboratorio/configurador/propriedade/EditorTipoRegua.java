/*
 * Edits an Integer code, 0 or 1, shown as two combo items in that order.
 */
package evtevex.laboratorio.configurador.propriedade;

public class EditorTipoRegua extends DefaultEditorComboBox {
    public EditorTipoRegua() {
        combo.addItem("Referência");
        combo.addItem("Média");
    }
    
    public void setValor(Object valor) {
        combo.setActionCommand("cancelado");
        if(valor instanceof Integer) {
            int tipo;
            
            // Any other Integer, or a value that is not an Integer, clears the selection.
            if((tipo=((Integer)valor).intValue())==0 || tipo==1)
                combo.setSelectedIndex(tipo==0 ? 0 : 1);
            else
                combo.setSelectedItem(null);
        } else
            combo.setSelectedItem(null);
        combo.setActionCommand("ok");
    }
    
    public Object getValor() {
        // Only index 0 gives 0, so no selection (-1) reads as 1.
        return new Integer(combo.getSelectedIndex() == 0 ? 0 : 1);
    }
}
