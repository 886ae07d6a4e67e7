/*
 * Offers the quantities 1 to 10 as Integer items, in ascending order.
 */
package evtevex.laboratorio.configurador.propriedade;

public class EditorQtdeHistorico extends DefaultEditorComboBox {
	public EditorQtdeHistorico() {
		super();
		for (int i=0; i<10; i++)
			combo.addItem(new Integer(i + 1));
	}
}
