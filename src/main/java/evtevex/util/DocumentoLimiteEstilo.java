package evtevex.util;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.JTextComponent;

/**
 * Documento que atende a uma quantidade máxima de caracteres
 * <BR> Quando limite=0 interpreta comprimento do campo em pixel
 */
public class DocumentoLimiteEstilo extends DefaultStyledDocument {
    /**
     * Only read for measuring; pixel mode (limite 0) needs it non-null, since getWidth is called
     * on it directly.
     */
    private JTextComponent text;
    private int limite;
    private String padrao;

    public DocumentoLimiteEstilo(JTextComponent text) {
        this(text, 0, null);
    }

    public DocumentoLimiteEstilo(JTextComponent text, int limite) {
        this(text, limite, null);
    }

    public DocumentoLimiteEstilo(JTextComponent text, int limite, String padrao) {
        this.text = text;
        this.limite = limite;
        this.padrao = padrao;
    }

    /**
     * Cria uma classe que limita o número de caracteres em um campo
     * a partir de um ouvinte
     *
     * @param text  Objeto que estiver associado a classe
     * @param limite  Uma quantidade máxima de caracteres
     * <BR> Quando limite=0 interpreta comprimento do campo em pixel
     * @param padrao  Expressão regular
     * @param ouvinte  objeto que executa uma ação quando o valor deste campo
     * for alterado
     */
    public DocumentoLimiteEstilo(JTextComponent text, int limite, String padrao, DocumentoListener ouvinte) {
        this(text, limite, padrao);
        addDocumentoListener(ouvinte);
    }

    public void addDocumentoListener(DocumentoListener ouvinte) {
        // Kept in the inherited listener list under DocumentoListener.class, apart from Swing
        // DocumentListener entries.
        listenerList.add(DocumentoListener.class, ouvinte);
    }

    public void removeDocumentoListener(DocumentoListener ouvinte) {
        listenerList.remove(DocumentoListener.class, ouvinte);
    }

    /**
     * This overrides DefaultStyledDocument.insertString; attr is passed through, so truncated text
     * keeps the style given.
     */
    public void insertString(int offset, String str, AttributeSet attr)
    throws BadLocationException {
        // Null, or a fragment not wholly matching padrao, is ignored and listeners are not told.
        // Only the fragment is tested, so a paste must match as one string.
        if (str != null  && (padrao == null || str.matches(padrao))) {
            // verifica se ativou limite em pixel
            if (limite == 0) {
                // The width is 0 before layout; the budget then goes negative and nothing is
                // inserted.
                int largComp = text.getWidth();
                int largStr = comprimento(getText(0, getLength()));
                // Budget is the field width minus the current text width minus a 10 pixel margin.
                String s = stringComprimento(str, largComp - largStr - 10);
                super.insertString(offset, s, attr);
            } else {
                // Past the limit only the remaining room is inserted: limite 5, length 3, "xyz"
                // inserts "xy". A full field takes nothing.
                int comp = getLength() + str.length();
                if (comp <= limite)
                    super.insertString(offset, str, attr);
                else if (getLength() < limite) {
                    super.insertString(offset, str.substring(0, limite - getLength()), attr);

                }
            }
            // Also fired when nothing was inserted.
            fireModificouValor();
        }
    }

    public void remove(int offset, int length) throws BadLocationException {
        super.remove(offset, length);
        fireModificouValor();
    }

    private int comprimento(String str) {
        // With no component all widths are 0, so any positive budget keeps the whole string.
        if (text != null)
            return text.getFontMetrics(text.getFont()).stringWidth(str);
        else
            return 0;
    }

    /**
     * Chama o método que implementará a ação caso o valor seja alterado
     */
    private void fireModificouValor() {
        for (DocumentoListener ouvinte : listenerList.getListeners(DocumentoListener.class))
            ouvinte.modificouValor();
    }

    /**
     * Retorna uma String menor substituindo os caracteres finais contados a
     * partir de determinada largura do <code>JTextComponent</code>
     *
     * @param str  String completa
     * @param comprimento  largura máxima da String
     * @return   String contendo apenas os caracteres que cabem na largura
     */
    public String stringComprimento(String str, int comprimento) {
        // Returns the first prefix whose width reaches comprimento, so one character may cross it:
        // 5 px characters, comprimento 12 keep "abc" (15 px). A budget of 0 or less gives "".
        int pos = 0;
        while (pos < str.length() &&
                comprimento(str.substring(0, pos)) < comprimento)
            pos++;
        return str.substring(0, pos);
    }
}
