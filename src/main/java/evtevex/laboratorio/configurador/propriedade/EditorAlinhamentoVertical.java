/*
 * Edits a vertical alignment property through a three-item combo, translating between the item
 * index and SwingConstants TOP, CENTER and BOTTOM.
 */
package evtevex.laboratorio.configurador.propriedade;

import javax.swing.SwingConstants;

public class EditorAlinhamentoVertical extends DefaultEditorComboBox {
    public EditorAlinhamentoVertical() {
        combo.addItem("Topo");
        combo.addItem("Centralizado");
        combo.addItem("Base");
    }

    public Object getValor() {
        // Indexes 0 to 2 map to TOP, CENTER and BOTTOM; index -1 (nothing selected) yields null.
        switch(combo.getSelectedIndex()){
            case 0:
                return new Integer(SwingConstants.TOP);
            case 1:
                return new Integer(SwingConstants.CENTER);
            case 2:
                return new Integer(SwingConstants.BOTTOM);
            default:
                return null;
        }
    }

    public void setValor(Object valor) {
        // While the selection is set from the value, action events carry CANCELADO; the command
        // returns to OK afterward. Values outside the three constants, or not Integers, clear the
        // selection.
        combo.setActionCommand(CANCELADO);
        if(valor instanceof Integer) {
            switch(((Integer)valor).intValue()) {
                case SwingConstants.TOP:
                    combo.setSelectedIndex(0);
                    break;
                case SwingConstants.CENTER:
                    combo.setSelectedIndex(1);
                    break;
                case SwingConstants.BOTTOM:
                    combo.setSelectedIndex(2);
                    break;
                default:
                    combo.setSelectedItem(null);
            }
        } else
            combo.setSelectedItem(null);

        combo.setActionCommand(OK);
    }
}
