/*
 * Edits an integer property in a borderless text field, firing change listeners when Enter
 * triggers the field's action.
 */
package evtevex.laboratorio.configurador.propriedade;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

public class EditorInt extends Editor {
    private JTextField edit = new JTextField();

    public EditorInt() {
        add(edit, BorderLayout.CENTER);
        edit.setBorder(null);
        edit.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fireChangeListener();
            }
        });
    }

    @Override
    public Object getValor() {
        String str = edit.getText();
        // Accepts only an optional minus followed by digits: "-12" gives -12, while "1.5" or ""
        // give null. Digits beyond int range still pass the pattern and make Integer.valueOf throw
        // NumberFormatException.
        return str.matches("\\-?\\d+") ? Integer.valueOf(str) : null;
    }

    @Override
    public Object getValorUsuario() {
        return edit.getText();
    }

    @Override
    public void setValor(Object valor) {
        edit.setText(valor == null ? "" : valor.toString());
    }
}
