/*
 * Plain text document for text areas that cuts inserts to a maximum total length (0 means no
 * limit) and can turn inserted text to upper case.
 */
package evtevex.util;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class TTextAreaDocument extends PlainDocument {

    private int maxLength = 0;
    private boolean isUpperCase = false;

    public TTextAreaDocument(int length) {
        super();
        this.maxLength = length;
    }

    /**
     * Only affects text inserted afterwards; existing content is not changed.
     */
    public void setUpperCase(boolean upper) {
        isUpperCase = upper;
    }

    @Override
    public void insertString(int offs, String texto, AttributeSet atributos) throws BadLocationException {

        int qtdeFinal = 0;

        if (texto == null) {
            return;
        }

        qtdeFinal = getLength() + texto.length();

        // With a limit of 5, 3 characters present and "abc" inserted in upper-case mode, "AB" is
        // added.
        if ((maxLength != 0) && (qtdeFinal > maxLength)) {
            if (qtdeFinal > maxLength) {
                String nova = texto.substring(0, maxLength - getLength());
                super.insertString(offs, isUpperCase ? nova.toUpperCase() : nova, atributos);
            }

        } else {
            super.insertString(offs, isUpperCase ? texto.toUpperCase() : texto, atributos);
        }
    }
}
