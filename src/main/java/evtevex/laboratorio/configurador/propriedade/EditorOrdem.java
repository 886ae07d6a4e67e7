/*
 * Order selector offering Integers 1 to 10; getValor returns 0 instead of null when nothing is
 * selected.
 */
package evtevex.laboratorio.configurador.propriedade;

public class EditorOrdem extends DefaultEditorComboBox {

    public EditorOrdem() {
        for (int i = 1; i <= 10; i++) {
            combo.addItem(new Integer(i));
        }
    }

    public Object getValor() {
        return combo.getSelectedItem() == null ? new Integer(0) : combo.getSelectedItem();
    }
}
