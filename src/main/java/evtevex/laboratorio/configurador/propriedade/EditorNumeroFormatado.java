/*
 * Edits a formatted number as text in a borderless field whose document is a DocumentoNumero,
 * returning the text unchanged as both value and display.
 */
package evtevex.laboratorio.configurador.propriedade;

import evtevex.util.DocumentoNumero;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

public class EditorNumeroFormatado extends Editor {

    private JTextField text = new JTextField();

    public EditorNumeroFormatado() {
        add(text, BorderLayout.CENTER);
        text.setBorder(null);
        text.setDocument(new DocumentoNumero());
        // Pressing Enter in the field notifies change listeners.
        text.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fireChangeListener();
            }
        });
    }

    public void setValor(Object valor) {
        // Non-String values, including null, leave the current text.
        if (valor instanceof String) {
            text.setText((String)valor);
        }
    }

    public Object getValor() {
        return text.getText();
    }

    public Object getValorUsuario() {
        return text.getText();
    }

}
