/*
 * Checked exception wrapping the BadLocationException raised while painting a highlight.
 */
package evtevex.laboratorio.cadastro.util.text;

import javax.swing.text.BadLocationException;

public class HighlightException extends Exception {

    public HighlightException(BadLocationException ex) {
        super(ex);
    }
}
