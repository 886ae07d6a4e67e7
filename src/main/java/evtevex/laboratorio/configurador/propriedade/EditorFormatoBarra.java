/*
 * Edits a barcode format property as a two-item combo, storing the selected index as Integer code
 * 0 or 1.
 */
package evtevex.laboratorio.configurador.propriedade;

public class EditorFormatoBarra extends DefaultEditorComboBox {

    public EditorFormatoBarra() {
        combo.addItem("BARCODE_2X5");
        combo.addItem("BARCODE_3X9");
    }

    @Override
    public void setValor(Object valor) {
        combo.setActionCommand("cancelado");
        if (valor instanceof Integer) {
            // Codes other than 0 or 1 leave the selection unchanged, while non-Integer values
            // clear it; the action command reads "cancelado" meanwhile.
            switch (((Integer) valor).intValue()) {
                case 0:
                    combo.setSelectedIndex(0);
                    break;
                case 1:
                    combo.setSelectedIndex(1);
                    break;
            }
        } else {
            combo.setSelectedItem(null);
        }
        combo.setActionCommand("ok");
    }

    @Override
    public Object getValor() {
        // Index -1, meaning no selection, returns null.
        switch (combo.getSelectedIndex()) {
            case 0:
                return new Integer(0);
            case 1:
                return new Integer(1);
        }
        return null;
    }

}
