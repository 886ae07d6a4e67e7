/*
 * A plain text editor whose value is the text field's content. Pressing Enter notifies listeners,
 * and setValor shows null as an empty string.
 */
package evtevex.laboratorio.configurador.propriedade;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

public class EditorString extends Editor {
	protected JTextField text = new JTextField();

	public EditorString() {
		super();
		add(text, BorderLayout.CENTER);
		text.setBorder(null);
		text.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fireChangeListener();
			}
		});
	}
	
	public void setValor(Object valor) {
		text.setText(valor == null ? "" : valor.toString());
	}

	public Object getValor() {
		return text.getText();
	}
	
	/**
	 * The value shown to the user is the same string as the stored value.
	 */
	public Object getValorUsuario() {
		return getValor();
	}
}
