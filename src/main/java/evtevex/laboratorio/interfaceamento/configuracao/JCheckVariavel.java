/*
 * Check box that can be linked into a tree, keeping a list of child boxes and one parent.
 * marcarPai ticks the parent and desmarcarFilhos unticks only the direct children. Neither method
 * calls itself further up or down the tree.
 */
package evtevex.laboratorio.interfaceamento.configuracao;

import java.util.ArrayList;

import javax.swing.JCheckBox;

class JCheckVariavel extends JCheckBox {

    ArrayList<JCheckVariavel> filhos = new ArrayList<JCheckVariavel>();
    JCheckVariavel pai = null;

    public JCheckVariavel(String titulo) {
        super(titulo);
    }

    /**
     * Does not set the child's parent; call setPai on the child as well for marcarPai to reach
     * this box.
     */
    public void addFilho(JCheckVariavel filho) {
        filhos.add(filho);
    }

    public void setPai(JCheckVariavel pai) {
        this.pai = pai;

    }

    public void marcarPai() {
        if (pai != null) {
            pai.setSelected(true);

        }
    }

    public void desmarcarFilhos() {
        for (JCheckVariavel f : filhos) {
            f.setSelected(false);

        }
    }
}
