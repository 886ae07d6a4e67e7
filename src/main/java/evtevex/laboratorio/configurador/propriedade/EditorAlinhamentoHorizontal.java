/*
 * Edits a horizontal alignment property through a three-item combo, translating between the item
 * index and the JLabel/SwingConstants values LEFT, CENTER and RIGHT in both directions.
 */
package evtevex.laboratorio.configurador.propriedade;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class EditorAlinhamentoHorizontal extends DefaultEditorComboBox{
    public EditorAlinhamentoHorizontal(){
        combo.addItem("Esquerda");
        combo.addItem("Centralizado");
        combo.addItem("Direita");
    }

    public Object getValor() {
        // Indexes 0 to 2 map to LEFT, CENTER and RIGHT; with no selection the index is -1 and the
        // result is null.
        switch(combo.getSelectedIndex()){
            case 0:
                return new Integer(JLabel.LEFT);
            case 1:
                return new Integer(JLabel.CENTER);
            case 2:
                return new Integer(JLabel.RIGHT);
            default:
                return null;
        }
    }

    public void setValor(Object valor) {
        // Action events fired by the selection changes below carry CANCELADO, and the command goes
        // back to OK at the end. Any other integer, or a value that is not an Integer, clears the
        // selection.
        combo.setActionCommand(CANCELADO);
        if(valor instanceof Integer) {
            switch(((Integer)valor).intValue()) {
                case SwingConstants.LEFT:
                    combo.setSelectedIndex(0);
                    break;
                case SwingConstants.CENTER:
                    combo.setSelectedIndex(1);
                    break;
                case SwingConstants.RIGHT:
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
