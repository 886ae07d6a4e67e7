/*
 * Edits an Integer code from 0 to 3, shown as four combo items in the same order.
 */
package evtevex.laboratorio.configurador.propriedade;

public class EditorTipoGrafico extends DefaultEditorComboBox {
    
    public EditorTipoGrafico() {
        combo.addItem("Resultado Anterior");
        combo.addItem("Configurável");
        combo.addItem("Referência");
        combo.addItem("Quadrante");
    }
    
    public void setValor(Object valor) {
        // Anything but an Integer, null included, leaves both the selection and the action command
        // untouched.
        if(valor instanceof Integer) {
            int vlr=((Integer)valor).intValue();
            
            // Events fired by the selection below carry "cancelado" until the command is restored
            // to "ok"; codes above 3 or below 0 clear the selection.
            combo.setActionCommand("cancelado");
            if(vlr==0)
                combo.setSelectedIndex(0);
            else if(vlr==1)
                combo.setSelectedIndex(1);
            else if(vlr==2)
                combo.setSelectedIndex(2);
            else if(vlr==3)
                combo.setSelectedIndex(3);
            else
                combo.setSelectedItem(null);
            combo.setActionCommand("ok");
        }
    }
    
    public Object getValor() {
        // Index 1 and no selection (-1) both read as 1.
        if(combo.getSelectedIndex()==3)
            return new Integer(3);
        else if(combo.getSelectedIndex()==2)
            return new Integer(2);
        else if(combo.getSelectedIndex()==0)
            return new Integer(0);
        else
            return new Integer(1);
    }
}
