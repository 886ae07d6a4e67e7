/*
 * Maps a label-format code to four choices whose list positions are the codes 0 to 3, from "Data"
 * to "Hora/Data".
 */
package evtevex.laboratorio.configurador.propriedade;

public class EditorRotulo extends DefaultEditorComboBox {
	public EditorRotulo() {
		super();
		combo.addItem("Data");
		combo.addItem("Hora");
		combo.addItem("Data/Hora");
		combo.addItem("Hora/Data");		
	}

	public void setValor(Object valor) {
		// Any Number is accepted and truncated by intValue. A code outside 0..3 clears the
		// selection, and the switch to "cancelado" wraps the change.
		if (valor instanceof Number) {
			combo.setActionCommand("cancelado");
			switch (((Number) valor).intValue()) {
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
				default:					
					combo.setSelectedItem(null);
			}
			combo.setActionCommand("ok");
		}		
	}

	public Object getValor(){
		// No selection (index -1) reads back as 0, the same code as "Data".
		switch (combo.getSelectedIndex()) {
		case 1:
			return new Integer(1);			
		case 2:
			return new Integer(2);			
		case 3:
			return new Integer(3);			
		}

		return new Integer(0);
	}
}
