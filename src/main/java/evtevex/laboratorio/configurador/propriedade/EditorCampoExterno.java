/*
 * Edits an external field name that is kept only in the text field. Typing plus Enter, or picking
 * from pagina's external field list, notifies change listeners.
 */
package evtevex.laboratorio.configurador.propriedade;

import evtevex.util.DialogoLista;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JTextField;

public class EditorCampoExterno extends Editor {
    JTextField text = new JTextField();
    JButton button = new JButton("...");
    
    public EditorCampoExterno() {
        add(text, BorderLayout.CENTER);
        add(button, BorderLayout.EAST);
        text.setBorder(null);
        // No separate copy of the name is kept, so getValor returns whatever is in the field,
        // including text not yet confirmed with Enter.
        text.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fireChangeListener();
            }
        });

        button.setPreferredSize(new Dimension(20, 20));
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Depends on pagina having been set via setPagina; a cancelled list leaves the
                // text unchanged.
                DialogoLista dl = DialogoLista.novaInstancia(getTopLevelAncestor(), "Campos externos");
                if(dl != null){
                    dl.setItens(pagina.getCamposExternos());
                    dl.setVisible(true);
                    if(dl.ok()){
                        text.setText(dl.getItemSelecionado());
                        fireChangeListener();
                    }
                }
            }
        });
    }

    public void setValor(Object valor) {
        // Non-String values, including null, are ignored and the field keeps its text.
        if(valor instanceof String){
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
