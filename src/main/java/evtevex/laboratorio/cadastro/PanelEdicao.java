/*
 * Formatting toolbar for a JTextPane, with toggle buttons for bold, italic, underline, subscript
 * and superscript. A caret listener keeps each button's selected state in line with the attributes
 * of the character at the caret. actionPerformed applies or removes the matching attribute on the
 * current selection. A new style is first tried on a scratch copy of the text rendered through
 * Historico.descricao2Texto, and it reaches the real editor only when that rendering stays under
 * maxLength. Subscript and superscript exclude each other.
 */
package evtevex.laboratorio.cadastro;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.border.TitledBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

class PanelEdicao extends JToolBar implements ActionListener {
    private JToggleButton buttonNegrito = new JToggleButton("N");

    private JToggleButton buttonItalico = new JToggleButton("I");

    private JToggleButton buttonSublinhado = new JToggleButton("<html><u>S</u></html>");
    private JToggleButton buttonSup = new JToggleButton("Sup");
    private JToggleButton buttonSub = new JToggleButton("Sub");

    private JTextPane editor = null;
    private JTextPane editorAux = null;

    /**
     * Limit on the length of the text produced by Historico.descricao2Texto. At 0 or below, adding
     * a style never reaches the editor, while removing a style still works.
     */
    private int maxLength = 0;

    public PanelEdicao(JTextPane editor, int maxLength) {
        setFloatable(false);
        this.editor = editor;
        this.editorAux = editor;
        this.maxLength = maxLength;
        this.buttonNegrito.setFont(new Font(buttonNegrito.getFont()
                .getFontName(), Font.BOLD, 12));
        this.buttonItalico.setFont(new Font(buttonItalico.getFont()
                .getFontName(), Font.ITALIC, 12));
        this.buttonSublinhado.setFont(new Font(buttonSublinhado.getFont()
                .getFontName(), Font.PLAIN, 12));
        this.buttonSub.setFont(new Font(
                buttonSub.getFont()
                .getFontName(), Font.PLAIN, 12));
        this.buttonSup.setFont(new Font(buttonSup.getFont()
                .getFontName(), Font.PLAIN, 12));
        this.buttonNegrito.setPreferredSize(new Dimension(20, 20));
        this.buttonItalico.setPreferredSize(new Dimension(20, 20));
        this.buttonSublinhado.setPreferredSize(new Dimension(20, 20));
        this.buttonSub.setPreferredSize(new Dimension(35, 20));
        this.buttonSup.setPreferredSize(new Dimension(35, 20));
        this.buttonNegrito.setMargin(new Insets(0, 0, 0, 0));
        this.buttonItalico.setMargin(new Insets(0, 0, 0, 0));
        this.buttonSublinhado.setMargin(new Insets(0, 0, 0, 0));
        this.buttonSub.setMargin(new Insets(0, 0, 0, 0));
        this.buttonSup.setMargin(new Insets(0, 0, 0, 0));
        this.buttonNegrito.setOpaque(false);
        this.buttonItalico.setOpaque(true);
        this.buttonNegrito.addActionListener(this);
        this.buttonItalico.addActionListener(this);
        this.buttonSublinhado.addActionListener(this);
        this.buttonSub.addActionListener(this);
        this.buttonSup.addActionListener(this);
        // Not focusable, so clicking a button does not take focus away from the editor.
        this.buttonNegrito.setFocusable(false);
        this.buttonItalico.setFocusable(false);
        this.buttonSublinhado.setFocusable(false);
        this.buttonSub.setFocusable(false);
        this.buttonSup.setFocusable(false);
        add(this.buttonNegrito);
        add(this.buttonItalico);
        add(this.buttonSublinhado);
        add(this.buttonSub);
        add(this.buttonSup);
        // With a null editor no listener is added, and actionPerformed never changes any text.
        if (editor != null) {
            editor.addCaretListener(new CaretListener() {
                    public void caretUpdate(CaretEvent e) {
                        // Each button mirrors one attribute of the character element at the
                        // caret's dot; for example, with the caret at 5 it reads the element
                        // holding offset 5. Each of the five calls fetches that element again.
                        PanelEdicao.this.buttonNegrito.setSelected(StyleConstants
                                        .isBold(editor.getStyledDocument().getCharacterElement(e
                                                        .getDot()).getAttributes()));
                        PanelEdicao.this.buttonItalico.setSelected(StyleConstants
                                        .isItalic(editor.getStyledDocument().getCharacterElement(e
                                                        .getDot()).getAttributes()));
                        PanelEdicao.this.buttonSublinhado.setSelected(StyleConstants
                                        .isUnderline(editor.getStyledDocument().getCharacterElement(e
                                                        .getDot()).getAttributes()));
                        PanelEdicao.this.buttonSub.setSelected(StyleConstants
                                        .isSubscript(editor.getStyledDocument().getCharacterElement(e
                                                        .getDot()).getAttributes()));
                        PanelEdicao.this.buttonSup.setSelected(StyleConstants
                                        .isSuperscript(editor.getStyledDocument().getCharacterElement(e
                                                        .getDot()).getAttributes()));
                    }
                });
        }
        setBorder(new TitledBorder(""));
    }

    /**
     * Only the enabled state changes; the buttons' selection and the caret listener keep working.
     */
    public void desabilitar() {
        this.buttonNegrito.setEnabled(false);
        this.buttonItalico.setEnabled(false);
        this.buttonSublinhado.setEnabled(false);
        this.buttonSub.setEnabled(false);
        this.buttonSup.setEnabled(false);
    }

    public void habilitar() {
        this.buttonNegrito.setEnabled(true);
        this.buttonItalico.setEnabled(true);
        this.buttonSublinhado.setEnabled(true);
        this.buttonSub.setEnabled(true);
        this.buttonSup.setEnabled(true);
    }

    public void actionPerformed(ActionEvent e) {
        // Without a selection a click changes no text, but the button keeps its new toggled state
        // until the caret moves.
        if (this.editor != null && this.editor.getSelectedText() != null) {
            if (e.getSource() == this.buttonNegrito) {
                adicionarRemoverEstilo(StyleConstants.Bold, this.buttonNegrito
                        .isSelected());
            } else if (e.getSource() == this.buttonItalico) {
                adicionarRemoverEstilo(StyleConstants.Italic, this.buttonItalico
                        .isSelected());
            } else if (e.getSource() == this.buttonSublinhado) {
                adicionarRemoverEstilo(StyleConstants.Underline,
                        this.buttonSublinhado.isSelected());
            } else if (e.getSource() == this.buttonSub) {
                // Setting subscript always strips superscript from the selection, and the
                // superscript branch does the reverse, so this toolbar never leaves both on the
                // selection.
                adicionarRemoverEstilo(StyleConstants.Subscript,
                        this.buttonSub.isSelected());
                adicionarRemoverEstilo(StyleConstants.Superscript, false);
            } else if (e.getSource() == this.buttonSup) {
                adicionarRemoverEstilo(StyleConstants.Superscript,
                        this.buttonSup.isSelected());
                adicionarRemoverEstilo(StyleConstants.Subscript, false);
            }
        }

        // The opposite button is cleared even when nothing was selected.
        if (e.getSource() == this.buttonSub) {
            this.buttonSup.setSelected(false);
        } else if (e.getSource() == this.buttonSup) {
            this.buttonSub.setSelected(false);
        }
    }

    private void adicionarRemoverEstilo(Object estilo, boolean adicionar) {
        if (adicionar) {
            try {
                // Applies the style to a copy first to check that the formatted text still fits maxLength
                String textoAux = Historico.descricao2Texto(this.editor);
                JTextPane textAux = new JTextPane();
                textAux.setEditorKit(new EditorKitNoWrap());
                DocumentoStyledHistorico style = new DocumentoStyledHistorico(textAux);
                style.setMaxLength(this.maxLength);
                textAux.setDocument(style);
                textAux.setText(textoAux);
                MutableAttributeSet mat = new SimpleAttributeSet();
                mat.addAttribute(estilo, new Boolean(true));
                textAux.getStyledDocument()
                        .setCharacterAttributes(this.editor.getSelectionStart(),
                                (this.editor.getSelectionEnd() - this.editor.getSelectionStart()), mat, false);
                // The styled copy is converted again to measure how long the formatting makes it.
                // For example, with maxLength 200 a result of 198 characters lets the style
                // through, while 200 or more leaves the editor untouched and shows no message.
                textoAux = Historico.descricao2Texto(textAux);
                if (this.maxLength > 0 && textoAux.length() < this.maxLength) {
                    this.editor.getStyledDocument()
                            .setCharacterAttributes(this.editor.getSelectionStart(),
                                    (this.editor.getSelectionEnd() - this.editor.getSelectionStart()), mat, false);
                }

            } catch (IOException e) {
                // Conversion or offset errors are only printed, and the editor is left as it was.
                e.printStackTrace();
            } catch (BadLocationException e) {
                e.printStackTrace();
            }
        } else {
            // Removal goes one character at a time: each character's own attributes are copied,
            // the one style is dropped, and the set is written back with replace true, so the
            // other styles on that character survive. For a selection from 3 to 7 this runs for
            // offsets 3, 4, 5 and 6.
            for (int i = this.editor.getSelectionStart(); i < this.editor
                .getSelectionEnd(); i++) {
                MutableAttributeSet mat = new SimpleAttributeSet(this.editor
                        .getStyledDocument().getCharacterElement(i)
                        .getAttributes());
                mat.removeAttribute(estilo);
                this.editor.getStyledDocument()
                        .setCharacterAttributes(i, 1, mat, true);
            }
        }
    }
}
