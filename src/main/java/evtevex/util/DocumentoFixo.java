package evtevex.util;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

/**
 * Documento que começa com um texto fixo: o usuário só digita depois dele e não pode apagá-lo
 */
public class DocumentoFixo extends PlainDocument implements CaretListener {

    private JTextComponent text;
    private int tamanhoFixo = 0;

    public DocumentoFixo(JTextComponent text) {
        this.text = text;
    }

    /**
     * Troca o texto fixo do campo, apagando o que já havia sido digitado
     */
    public void setFixo(JTextComponent text, String fixo) {
        if (this.text != null) {
            this.text.removeCaretListener(this);
        }
        this.text = text;
        tamanhoFixo = 0;
        String valor = fixo == null ? "" : fixo;
        try {
            super.remove(0, getLength());
            super.insertString(0, valor, null);
        } catch (BadLocationException e) {
            // posições sempre dentro do documento
        }
        tamanhoFixo = valor.length();
        if (text != null) {
            text.addCaretListener(this);
            text.setCaretPosition(getLength());
        }
    }

    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        if (offs >= tamanhoFixo) {
            super.insertString(offs, str, a);
        }
    }

    @Override
    public void remove(int offs, int len) throws BadLocationException {
        // só remove o que está depois do texto fixo
        int inicio = Math.max(offs, tamanhoFixo);
        int fim = offs + len;
        if (fim > inicio) {
            super.remove(inicio, fim - inicio);
        }
    }

    /**
     * Mantém o cursor depois do texto fixo
     */
    @Override
    public void caretUpdate(CaretEvent e) {
        if (text != null && e.getDot() < tamanhoFixo && e.getDot() == e.getMark() && tamanhoFixo <= getLength()) {
            text.setCaretPosition(tamanhoFixo);
        }
    }
}
