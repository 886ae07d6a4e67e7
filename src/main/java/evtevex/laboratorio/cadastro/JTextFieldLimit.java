package evtevex.laboratorio.cadastro;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Documento de campo de texto que não aceita mais que o limite de caracteres.
 */
class JTextFieldLimit extends PlainDocument {
	private int limite;

	public JTextFieldLimit(int limite) {
		this.limite = limite;
	}

	@Override
	public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
		if (str == null) {
			return;
		}
		// Only the part that fits is inserted.
		int cabe = limite - getLength();
		if (cabe > 0) {
			super.insertString(offset, str.length() > cabe ? str.substring(0, cabe) : str, attr);
		}
	}
}
