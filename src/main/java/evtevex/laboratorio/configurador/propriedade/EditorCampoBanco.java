/*
 * Edits a database field name, typed into a text field or chosen from pagina's database field list
 * in a DialogoLista; either path stores the name in campo and notifies listeners.
 */
package evtevex.laboratorio.configurador.propriedade;

import evtevex.util.DialogoLista;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JTextField;

public class EditorCampoBanco extends Editor{
    JTextField edit = new JTextField();
    JButton but = new JButton("...");
    String campo = "";

    public EditorCampoBanco() {
        add(edit, BorderLayout.CENTER);
        add(but, BorderLayout.EAST);
        edit.setBorder(null);
        // Fires on Enter only; until then typed text is not in campo and getValor still returns
        // the previous name.
        edit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                campo = edit.getText();
                fireChangeListener();
            }
        });

        but.setPreferredSize(new Dimension(20, 20));
        but.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // pagina must be set through setPagina before this button is used.
                DialogoLista dl = DialogoLista.novaInstancia(getTopLevelAncestor(), "Campos do banco");
                if(dl != null){
                    dl.setItens(pagina.getCamposBanco());
                    dl.setVisible(true);
                    if(dl.ok()){
                        campo = dl.getItemSelecionado();
                        edit.setText(campo);
                        fireChangeListener();
                    }
                }
            }
        });
    }

    public Object getValor() {
        return campo;
    }

    public Object getValorUsuario() {
        return campo;
    }

    public void setValor(Object valor) {
        // Non-String values, including null, leave campo and the field as they were.
        if(valor instanceof String){
            campo = (String)valor;
            edit.setText(campo);
        }
    }
}
