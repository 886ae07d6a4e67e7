/*
 * Edits the names of components linked to the edited ones. The button opens DialogoRelacionamento
 * with the candidate names from getPossiveis and the current links. When the dialog closes, its
 * related list is copied into ligacoes and change listeners are notified, with no OK check.
 */
package evtevex.laboratorio.configurador.propriedade;

import evtevex.laboratorio.configurador.componente.Assinatura;
import evtevex.laboratorio.configurador.componente.Componente;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;

public class EditorLigacoes extends Editor {
    private JLabel lab = new JLabel();
    private JButton but = new JButton("...");
    /**
     * The same list instance is kept for the editor's whole life; setValor refills it rather than
     * replacing it.
     */
    private List<String> ligacoes = new ArrayList<String>();

    public EditorLigacoes() {
        add(lab, BorderLayout.CENTER);
        add(but, BorderLayout.EAST);
        but.setPreferredSize(new Dimension(20, 20));
        but.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DialogoRelacionamento dr = DialogoRelacionamento.novaInstancia(getTopLevelAncestor(), "Ligações");
                if (dr != null) {
                    dr.setPossiveis(getPossiveis());
                    dr.setComponentesRelacionados(ligacoes);
                    dr.setVisible(true);
                    setValor(dr.getComponentesRelacionados());
                    fireChangeListener();
                }
            }
        });
    }

    public Object getValor() {
        return ligacoes;
    }


    public Object getValorUsuario() {
        StringBuilder bui = new StringBuilder();
        for (String lig : ligacoes) {
            // Puts a separator before every name but the first, so [A, B] becomes "A, B".
            bui.append(bui.length() == 0 ? "" : ", ");
            bui.append(lig);
        }
        return bui.toString();
    }

    @SuppressWarnings("unchecked")
    public void setValor(Object valor) {
        // A non-List value leaves the links untouched.
        if (valor instanceof List) {
            ligacoes.clear();
            ligacoes.addAll((List<String>)valor);
        }
    }

    /**
     * Lists the names of page components that are not Assinatura and are not among the components
     * being edited; without a page the result is empty.
     */
    private List<String> getPossiveis() {
        List<String> tmp = new ArrayList<String>();
        if (pagina != null) {
            for (Componente comp : pagina.getComponentes()) {
                boolean ok = true;
                for (int i = 0; i < componentes.length && ok; i++) {
                    ok = comp != componentes[i] && !(comp instanceof Assinatura);
                }
                if (ok) {
                    tmp.add(comp.getNome());
                }
            }
        }
        return tmp;
    }

}
