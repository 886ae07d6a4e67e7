/*
 * Edits a signature field name, either typed into a text field or picked from a list of the page's
 * signature field descriptions; both paths store the name in campo and notify change listeners.
 */
package evtevex.laboratorio.configurador.propriedade;

import evtevex.laboratorio.impressao.CampoAssinaturaLaudo;
import evtevex.util.DialogoLista;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JTextField;

public class EditorCampoAssinatura extends Editor {
    JTextField edit = new JTextField();
    JButton but = new JButton("...");
    String campo = "";
    
    public EditorCampoAssinatura() {
        add(edit, BorderLayout.CENTER);
        add(but, BorderLayout.EAST);
        edit.setBorder(null);
        // A JTextField fires its action on Enter, so typed text reaches campo only when Enter is
        // pressed; getValor returns campo, not the field text.
        edit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                campo = edit.getText();
                fireChangeListener();
            }
        });

        but.setPreferredSize(new Dimension(20, 20));
        but.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Requires setPagina to have been called first, since the list is built from
                // pagina.
                DialogoLista dl = DialogoLista.novaInstancia(getTopLevelAncestor(), "Campos do banco");
                if(dl != null){
                    ArrayList itens = new ArrayList();
                    for(CampoAssinaturaLaudo c : pagina.getCamposAssinatura())
                        itens.add(c.getDescricao());
                    // The array is sized to the number of signature fields, the same count as
                    // itens, so toArray fills it.
                    dl.setItens((String[])itens.toArray(new String[pagina.getCamposAssinatura().length]));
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

    public void setValor(Object valor) {
        if(valor instanceof String){
            campo = (String)valor;
            edit.setText(campo);
        }
    }

    public Object getValor() {
        return campo;
    }

    public Object getValorUsuario() {
        return getValor();
    }
}
