/*
 * Edits a shape property as a combo of eight shape names whose positions serve as the Integer
 * codes 0 to 7. getValor and setValor translate between the selected index and the code, so the
 * items must stay in this order.
 */
package evtevex.laboratorio.configurador.propriedade;

public class EditorForma extends DefaultEditorComboBox {

    public EditorForma() {
        combo.addItem("Retângulo");        // 0
        combo.addItem("Elipse");           // 1
        combo.addItem("Linha horizontal"); // 2
        combo.addItem("Linha vertical");   // 3
        combo.addItem("Triângulo acima");  // 4
        combo.addItem("Triângulo direita");// 5
        combo.addItem("Triângulo abaixo");// 6
        combo.addItem("Triângulo esquerda");// 7
    }

    @Override
    public Object getValor() {
        // No selection gives index -1, which falls to the default case and returns null.
        switch (combo.getSelectedIndex()) {
            case 0:
                return new Integer(0);
            case 1:
                return new Integer(1);
            case 2:
                return new Integer(2);
            case 3:
                return new Integer(3);
            case 4:
                return new Integer(4);
            case 5:
                return new Integer(5);
            case 6:
                return new Integer(6);
            case 7:
                return new Integer(7);
            default:
                return null;
        }
    }

    @Override
    public void setValor(Object valor) {
        // While this method changes the selection the action command reads "cancelado", and it is
        // set back to "ok" at the end, so listeners can tell this change from one the user makes.
        combo.setActionCommand("cancelado");
        if (valor instanceof Integer) {
            int v = ((Integer) valor).intValue();
            // An Integer outside 0..7 matches no case and keeps the current selection; a
            // non-Integer, null included, clears it instead.
            switch (v) {
                case 0:
                    combo.setSelectedIndex(0);
                    break;
                case 1:
                    combo.setSelectedIndex(1);
                    break;
                case 2:
                    combo.setSelectedIndex(2);
                    break;
                case 3:
                    combo.setSelectedIndex(3);
                    break;
                case 4:
                     combo.setSelectedIndex(4);
                    break;
                case 5:
                    combo.setSelectedIndex(5);
                    break;
                case 6:
                    combo.setSelectedIndex(6);
                    break;
                case 7:
                    combo.setSelectedIndex(7);
                    break;
            }
        } else {
            combo.setSelectedItem(null);
        }
        combo.setActionCommand("ok");
    }
}
