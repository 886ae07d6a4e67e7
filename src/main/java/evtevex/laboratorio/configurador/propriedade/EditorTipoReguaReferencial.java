/*
 * Edits an Integer code that takes only 1 or 3, the codes EditorTipoCampo gives Número and Hora,
 * shown as two items in that order.
 */
package evtevex.laboratorio.configurador.propriedade;

public class EditorTipoReguaReferencial extends DefaultEditorComboBox {
    public EditorTipoReguaReferencial() {
        combo.addItem("Número");
        combo.addItem("Hora");
    }
    
    public void setValor(Object valor) {
        combo.setActionCommand("cancelado");
        if(valor instanceof Integer) {
            int tipo;
            if((tipo=((Integer)valor).intValue()) == 1 || tipo == 3)
                combo.setSelectedIndex(tipo==1 ? 0 : 1);
            else
                combo.setSelectedItem(null);
        } else
            combo.setSelectedItem(null);
        combo.setActionCommand("ok");
    }
    
    public Object getValor() {
        // Index 0 gives 1; index 1 and no selection (-1) both give 3.
        return new Integer(combo.getSelectedIndex()==0 ? 1 : 3);
    }
}
