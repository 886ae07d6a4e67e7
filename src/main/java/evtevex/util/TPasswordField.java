/*
 * Password field that tints its background while it has focus. The String constructor moves the
 * caret to the end of the trimmed content on focus. The int constructor does the same and also
 * caps the length through TPassDocument.
 */
package evtevex.util;

import evtevex.comum.ConstantesGerais;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JPasswordField;

public class TPasswordField extends JPasswordField {

	/**
	 * Sets the background to COR_FUNDO on focus gain and to white on focus loss. The listener
	 * casts its event source, so it must be attached to a TPasswordField.
	 */
	private void adicionaCorFoco(TPasswordField campo) {

		if (campo == null) {
			return;
		}

		campo.addFocusListener(new FocusAdapter() {
					public void focusGained(FocusEvent e) {
						((TPasswordField) e.getSource()).setBackground(ConstantesGerais.COR_FUNDO);
					}

					public void focusLost(FocusEvent e) {
						((TPasswordField) e.getSource()).setBackground(Color.white);
					}
				});
	}

	public TPasswordField() {
		adicionaCorFoco(this);
	}

	public TPasswordField(String formato) {
		super(formato);
		adicionaCorFoco(this);

		// On focus, the caret moves to the length of the trimmed password, which puts it after the
		// last non-space character when spaces trail the content.
		this.addFocusListener(new FocusAdapter() { 
					public void focusGained(FocusEvent e) {
						TPasswordField campo = ((TPasswordField) e.getSource());
						String senha = new String(campo.getPassword());
						campo.setCaretPosition(senha.trim().length());
					}					
				});
	}

	public TPasswordField(int qtdeCaracteres) {
		super();
		adicionaCorFoco(this);

		// Swapping in the document is what enforces the limit; 0 leaves the field without a limit.
		this.setDocument(new TPassDocument(qtdeCaracteres));
		
		this.addFocusListener(new FocusAdapter() { 
			public void focusGained(FocusEvent e) {
				TPasswordField campo = ((TPasswordField) e.getSource());
				String senha = new String(campo.getPassword());
				campo.setCaretPosition(senha.trim().length());
			}					
		});
	}
}
