/*
 * Edits a yes/no property with a two-item combo, where index 0 means true and index 1 means false.
 */
package evtevex.laboratorio.configurador.propriedade;

public class EditorBoolean extends DefaultEditorComboBox{
    public EditorBoolean() {
        combo.addItem("Sim");
        combo.addItem("Não");
    }

    public Object getValor() {
        if(combo.getSelectedItem() == null) return null;
        return combo.getSelectedIndex() == 0? new Boolean(true) : new Boolean(false);
    }

    public Object getValorUsuario() {
        if(combo.getSelectedItem() == null) return null;
        return combo.getSelectedIndex() == 0? "Sim" : "Não";
    }

    public void setValor(Object valor) {
        combo.setActionCommand(CANCELADO);
        // Only values whose text is "true" or "Sim", such as Boolean.TRUE, select index 0; any
        // other non-null value selects index 1.
        if(valor != null)
            combo.setSelectedIndex(valor.toString().equals("true") || valor.toString().equals("Sim") ? 0 : 1);
        else
            combo.setSelectedItem(null);
        combo.setActionCommand(OK);
    }
}
