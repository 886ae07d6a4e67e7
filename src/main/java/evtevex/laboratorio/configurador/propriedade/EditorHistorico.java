/*
 * Edits a list of history codes through DialogoEditorHistorico, opened from a "..." button next to
 * a label. The dialog is filled from the page's "historicoporcodigo" map together with the current
 * codes. On OK its selection replaces codigos and change listeners are notified.
 */
package evtevex.laboratorio.configurador.propriedade;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;

public class EditorHistorico extends Editor {

    JLabel label = new JLabel("[ ... ]");
    JButton button = new JButton("...");
    List<String> codigos = new ArrayList<String>();

    public EditorHistorico() {
        add(label, BorderLayout.CENTER);
        add(button, BorderLayout.EAST);

        button.setPreferredSize(new Dimension(20, 20));
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                DialogoEditorHistorico d = DialogoEditorHistorico.novaInstancia(getTopLevelAncestor(), "Históricos", true);
                // Without a page the dialog opens with no history data set.
                if (pagina != null) {
                    d.setHistoricos((Map) pagina.getHistoricos().get("historicoporcodigo"), codigos);
                }
                d.setVisible(true);
                if (d.ok()) {
                    codigos = d.getHistoricosSelecionados();
                    fireChangeListener();
                }
            }
        });
    }

    @Override
    public void setValor(Object valor) {
        // Non-List values leave codigos as it was; an accepted List is held by reference, not
        // copied.
        if (valor instanceof List) {
            codigos = (List) valor;
        }

    }

    @Override
    public Object getValor() {
        return codigos;
    }

    @Override
    public Object getValorUsuario() {
        return label.getText();
    }
}
