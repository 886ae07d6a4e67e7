/*
 * Edits a text alignment property with a three-item combo, mapping each item to a fixed integer
 * code and back.
 */
package evtevex.laboratorio.configurador.propriedade;

public class EditorAlinhamentoHorizontalTexto extends DefaultEditorComboBox{
    public EditorAlinhamentoHorizontalTexto(){
        combo.addItem("Esquerda");
        combo.addItem("Justificado");
        combo.addItem("Direita");
    }

    public Object getValor() {
        // The codes are not in item order: index 0 gives 0, index 1 gives 3 and index 2 gives 2;
        // no selection gives null.
        switch(combo.getSelectedIndex()){
            case 0:
                return new Integer(0);
            case 1:
                return new Integer(3);
            case 2:
                return new Integer(2);
            default:
                return null;
        }
    }

    public void setValor(Object valor) {
        // Inverse of getValor, so a value of 3 selects item 1 and unknown codes clear the
        // selection. Events fired meanwhile carry CANCELADO until the command is reset to OK.
        combo.setActionCommand(CANCELADO);
        if(valor instanceof Integer) {
            switch(((Integer)valor).intValue()) {
                case 0:
                    combo.setSelectedIndex(0);
                    break;
                case 2:
                    combo.setSelectedIndex(2);
                    break;
                case 3:
                    combo.setSelectedIndex(1);
                    break;
                default:
                    combo.setSelectedItem(null);
            }
        } else
            combo.setSelectedItem(null);

        combo.setActionCommand(OK);
    }
}
