/*
 * A combo-box editor that maps a text orientation between an integer code and three choices. The
 * list positions are the codes 0, 1 and 2: getValor reads the selected index and setValor selects
 * by code.
 */
package evtevex.laboratorio.configurador.propriedade;

public class EditorOrientacaoTexto extends DefaultEditorComboBox {
	public EditorOrientacaoTexto() {
		super();
		combo.addItem("Horizontal");
		combo.addItem("Vertical");
		combo.addItem("Diagonal");
	}
	
	public Object getValor() {
		// Index 1 or 2 returns that code. Any other index, including -1 when nothing is selected,
		// falls through to 0.
		switch (combo.getSelectedIndex()) {
			case 1:
				return new Integer(1);
			case 2:
				return new Integer(2);
		}
		return new Integer(0);
	}

	public Object getValorUsuario() {
		Object o = combo.getSelectedItem();
		return o == null ? "" : o;
	}

	public void setValor(Object valor) {
		if (valor instanceof Integer) {
			// The selection runs under action command "cancelado", which is restored to "ok"
			// afterwards. Codes outside 0..2 leave the current selection unchanged.
			combo.setActionCommand("cancelado");
			switch (((Integer) valor).intValue()) {
				case 0:
					combo.setSelectedIndex(0);
					break;
				case 1:
					combo.setSelectedIndex(1);
					break;
				case 2:
					combo.setSelectedIndex(2);
					break;
					
			}
			combo.setActionCommand("ok");
		}				
	}
}
