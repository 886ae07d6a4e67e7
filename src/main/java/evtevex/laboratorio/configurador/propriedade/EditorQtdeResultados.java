/*
 * Offers Integer quantities 2 through 10. getValor returns the selected Integer, or 0 when nothing
 * is selected.
 */
package evtevex.laboratorio.configurador.propriedade;

public class EditorQtdeResultados extends DefaultEditorComboBox {
	public EditorQtdeResultados() {
		super();
		for (int i=2; i<=10; i++)
			combo.addItem(new Integer(i));
	}

	public Object getValor() {
		return combo.getSelectedItem() == null ? new Integer(0) : combo.getSelectedItem();
	}	
}
