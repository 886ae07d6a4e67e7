/*
 * Edits a String array of field items through DialogoItens, opened from a "..." button. On OK the
 * dialog's items replace the array and listeners are notified.
 */
package evtevex.laboratorio.configurador.propriedade;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;

public class EditorItensCampo extends Editor {
    private JLabel label = new JLabel();
    private JButton button = new JButton("...");
    /**
     * Starts empty so getValorUsuario can read its length before any setValor.
     */
    private String[] itens = new String[0];

    public EditorItensCampo() {
        add(label, BorderLayout.CENTER);
        add(button, BorderLayout.EAST);
        button.setPreferredSize(new Dimension(20, 20));
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DialogoItens dlg = DialogoItens.novaInstancia(getTopLevelAncestor(),
                                                              "Itens");
                if (dlg != null) {
                    dlg.setItens(itens);
                    dlg.setVisible(true);
                    if (dlg.ok()) {
                        setValor(dlg.getItens());
                        fireChangeListener();
                    }
                }
            }
        });
    }

    public void setValor(Object valor) {
        // Non-array values are ignored; an accepted array also refreshes the label from
        // getValorUsuario.
        if (valor instanceof String[]) {
            itens = (String[])valor;
            label.setText(getValorUsuario().toString());
        }
    }

    public Object getValor() {
        return itens;
    }

    public Object getValorUsuario() {
        // Shows "Vazio" for zero items and the fixed text "[ ... ]" for any other count.
        return itens.length == 0 ? "Vazio" : "[ ... ]";
    }
}
