/*
 * Plain text document that caps the total length by cutting off inserted text that would go past
 * the limit. A limit of 0 means no limit, and null text is ignored.
 */
package evtevex.util;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

class TPassDocument extends PlainDocument {

    private int maxLength = 0;

    public TPassDocument(int maxChars) {
        if (maxChars != maxLength) {
            this.maxLength = maxChars;
        }
    }

    @Override
    public void insertString(int offs, String texto, AttributeSet atributos) throws BadLocationException {

        int qtdeFinal = 0;

        if (texto == null) {
            return;
        }

        qtdeFinal = getLength() + texto.length();

        // With a limit of 8 and 6 characters already present, pasting "abcd" inserts only "ab".
        if ((maxLength != 0) && (qtdeFinal > maxLength)) {

            if (qtdeFinal > maxLength) {
                super.insertString(offs, texto.substring(0, maxLength - getLength()), atributos);
            }

        } else {
            super.insertString(offs, texto, atributos);
        }
    }
}
