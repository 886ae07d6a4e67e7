/*
 * Highlights in yellow every occurrence of a search text inside a JTextArea and moves the caret to
 * the first match. Case is ignored by upper-casing both the search text and the area's content.
 * update is the entry point: it clears earlier highlights, checks for a match, sets the caret and
 * then paints each occurrence through the area's own Highlighter. A BadLocationException from
 * painting is rethrown wrapped in HighlightException.
 */
package evtevex.laboratorio.cadastro.util.text;

import evtevex.util.Funcoes;

import java.awt.Color;

import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

public class TextAreaHighlighter {

    private JTextArea textComp;
    private Highlighter highlighter;
    /**
     * Result of the last update, reset to false before each non-empty search.
     */
    private boolean achouPalavra;

    public TextAreaHighlighter(JTextArea textComp) {
        this.textComp = textComp;
        highlighter = textComp.getHighlighter();
    }

    /**
     * Empty input only clears the highlights and returns true. Otherwise it returns whether the
     * upper-cased text occurs anywhere in the area.
     */
    public boolean update(String texto) throws HighlightException {

        // First remove all old highlights
        highlighter.removeAllHighlights();

        if (Funcoes.textoVazio(texto)) {
            return true;
        }

        achouPalavra = false;
        String mensagemDigitada = texto.toUpperCase();

        if (temPalavra(mensagemDigitada, getText())) {
            atualizarPosicaoDoCaret(mensagemDigitada);
            realcarPalavra(mensagemDigitada, getText());
            achouPalavra = true;
        }

        return achouPalavra;
    }

    private String[] getPalavras() {
        return getText().toUpperCase().split(" ");
    }

    /**
     * Re-reads the area on every call, so each step works on the current content.
     */
    private String getText() {
        return textComp.getText().toUpperCase();
    }

    /**
     * Walks through the text one match at a time, adding endTotal to turn the offset inside the
     * remaining slice into an absolute offset. For example, BC in ABC ABC is found at 1, giving 1
     * to 3; the rest is " ABC", where the match at 2 becomes 5 to 7, and the empty remainder ends
     * the loop.
     */
    private void realcarPalavra(String mensagemDigitada, String texto) throws HighlightException {
        String textoSendoAnalisado = new String(texto);

        int start, end;
        int endTotal = 0;
        while (temPalavra(mensagemDigitada, textoSendoAnalisado)) {
            start = inicioParaColorir(mensagemDigitada, textoSendoAnalisado) + endTotal;
            end = start + mensagemDigitada.length();
            realcar(start, end);
            // Cutting from the absolute end keeps matches from overlapping: searching AA in AAA
            // marks only 0 to 2.
            textoSendoAnalisado = new String(texto).substring(end);
            endTotal = end;
        }
    }

    private void realcar(int start, int end) throws HighlightException {
        try {
            highlighter.addHighlight(start, end, new DefaultHighlighter.DefaultHighlightPainter(Color.YELLOW));
        } catch (BadLocationException ex) {
            throw new HighlightException(ex);
        }
    }

    private void atualizarPosicaoDoCaret(String palavra) {
        int location = inicioPalavra(palavra.toUpperCase(), getText());
        // A negative index means no match, and the caret is left where it was.
        if (location >= 0) {
            textComp.setCaretPosition(location);
        }
    }

    private int inicioParaColorir(String palavraDigitada, String palavraDoTexto) {
        return palavraDoTexto.indexOf(palavraDigitada);
    }

    private int inicioPalavra(String palavraDigitada, String palavraDoTexto) {
        return palavraDoTexto.indexOf(palavraDigitada);
    }

    private boolean temPalavra(String palavraDigitada, String palavraDoTexto) {
        return palavraDoTexto.indexOf(palavraDigitada) > -1;
    }
}
