package evtevex.util;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

/**
 * Documento que atende a uma quantidade máxima de caracteres <BR> Quando
 * limite=0 interpreta comprimento do campo em pixel
 */
public class DocumentoLimite extends PlainDocument {

    /**
     * Used only to measure widths; when limite is 0 it must not be null, because insertString
     * calls getWidth on it directly.
     */
    private JTextComponent text;
    private int limite;
    private String padrao;

    public DocumentoLimite(JTextComponent text) {
        this(text, 0, null);
    }

    public DocumentoLimite(JTextComponent text, int limite) {
        this(text, limite, null);
    }

    public DocumentoLimite(JTextComponent text, int limite, String padrao) {
        this.text = text;
        this.limite = limite;
        this.padrao = padrao;
    }

    /**
     * Cria uma classe que limita o número de caracteres em um campo a partir de
     * um ouvinte
     *
     * @param text Objeto que estiver associado a classe
     * @param limite Uma quantidade máxima de caracteres <BR> Quando limite=0
     * interpreta comprimento do campo em pixel
     * @param padrao Expressão regular
     * @param ouvinte objeto que executa uma ação quando o valor deste campo for
     * alterado
     */
    public DocumentoLimite(JTextComponent text, int limite, String padrao, DocumentoListener ouvinte) {
        this(text, limite, padrao);
        addDocumentoListener(ouvinte);
    }

    public void addDocumentoListener(DocumentoListener ouvinte) {
        // Registered under DocumentoListener.class in the inherited listener list, apart from any
        // Swing DocumentListener entries.
        listenerList.add(DocumentoListener.class, ouvinte);
    }

    public void removeDocumentoListener(DocumentoListener ouvinte) {
        listenerList.remove(DocumentoListener.class, ouvinte);
    }

    @Override
    public void insertString(int offset, String str, AttributeSet attr)
            throws BadLocationException {
        // Null, or a fragment that does not wholly match padrao, is dropped without notifying
        // listeners. The pattern tests only the inserted fragment, so a paste must match as one
        // string.
        if (str != null && (padrao == null || str.matches(padrao))) {
            // verifica se ativou limite em pixel
            if (limite == 0) {
                // Before layout the width is 0, the budget below goes negative and nothing is
                // inserted.
                int largComp = text.getWidth();
                int largStr = comprimento(getText(0, getLength()));
                // The room left is the field width minus the current text width minus a 10 pixel
                // margin.
                String s = stringComprimento(str, largComp - largStr - 10);
                super.insertString(offset, s, attr);
            } else {
                // Over the limit only the remaining room is kept: limite 10, length 8, paste
                // "abcd" inserts "ab" at offset. A full field inserts nothing.
                int comp = getLength() + str.length();
                if (comp <= limite) {
                    super.insertString(offset, str, attr);
                } else {
                    if (getLength() < limite) {
                        super.insertString(offset, str.substring(0, limite - getLength()), attr);
                    }
                }
            }
            // Fired even when truncation left nothing to insert.
            fireModificouValor();
        }
    }

    @Override
    public void remove(int offset, int length) throws BadLocationException {
        super.remove(offset, length);
        fireModificouValor();
    }

    private int comprimento(String str) {
        if (text != null) {
            // Without a component every width is 0, so stringComprimento keeps the whole string
            // for any positive budget.
            return text.getFontMetrics(text.getFont()).stringWidth(str);
        }
        return 0;
    }

    /**
     * Chama o método que implementará a ação caso o valor seja alterado
     */
    private void fireModificouValor() {
        for (DocumentoListener ouvinte : listenerList.getListeners(DocumentoListener.class)) {
            ouvinte.modificouValor();
        }
    }

    /**
     * Retorna uma String menor substituindo os caracteres finais contados a
     * partir de determinada largura do <code>JTextComponent</code>
     *
     * @param str String completa
     * @param comprimento largura máxima da String
     * @return String contendo apenas os caracteres que cabem na largura
     */
    public String stringComprimento(String str, int comprimento) {
        // Stops at the first prefix whose width reaches comprimento, so the last character kept
        // may cross it: with 5 px characters and comprimento 12, "abc" (15 px) is returned. A
        // budget of 0 or less returns "".
        int pos = 0;
        while (pos < str.length() && comprimento(str.substring(0, pos)) < comprimento) {
            pos++;
        }
        return str.substring(0, pos);
    }
}
