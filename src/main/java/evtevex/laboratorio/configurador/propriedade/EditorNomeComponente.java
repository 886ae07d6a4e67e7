/*
 * Edits a component name in a borderless text field, returning the raw text as both value and
 * display, and fires change listeners on Enter. When the editor is disabled it also tells the page
 * which selected components cannot be renamed.
 */
package evtevex.laboratorio.configurador.propriedade;

import evtevex.laboratorio.configurador.componente.Componente;
import evtevex.laboratorio.configurador.pagina.MensagensConfigurador;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

public class EditorNomeComponente extends Editor {
    protected JTextField text = new JTextField();

    public EditorNomeComponente() {
        add(text, BorderLayout.CENTER);
        text.setBorder(null);
        text.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fireChangeListener();
            }
        });
    }

    public void setValor(Object valor) {
        // A null value shows as empty text.
        text.setText(valor == null ? "" : valor.toString());
    }

    public Object getValor() {
        return text.getText();
    }

    public Object getValorUsuario() {
        return getValor();
    }

    protected void setDesabilitarEditor(boolean desabilitarEditor) {
        super.setDesabilitarEditor(desabilitarEditor);
        text.setEditable(!desabilitarEditor);
        if (desabilitarEditor) {
            // Collects the names of components flagged as an earlier result, comma-separated, so A
            // and B give "A,B".
            StringBuilder nomes = new StringBuilder("");
            for (Componente c : componentes) {
                if (c.getResultadoAnterior()) {
                    if (nomes.length() > 0) {
                        nomes.append(",");
                    }
                    nomes.append(c.getNome());
                }
            }
            String mensagem = "O componente " + nomes.toString() + " não pode ser renomeado por ser um resultado anterior";
            // A comma after the first character means more than one name was collected, so the
            // plural message is used.
            if (nomes.indexOf(",") > 0) {
                mensagem = "Os componentes " + nomes.toString() + " não podem ser renomeados por serem um resultado anterior";
            }
            // With no flagged component, no message is added.
            if (nomes.length() > 0) {
                pagina.addMensagensUsuario(new MensagensConfigurador(mensagem, 1));
            }
        }
    }
}
