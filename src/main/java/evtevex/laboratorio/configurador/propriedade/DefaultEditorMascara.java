/*
 * Fills the inherited combo with the given masks, skipping a null array, and listens to keys typed
 * in its editor component; subclasses implement keyTyped, while key press and release are ignored.
 */
package evtevex.laboratorio.configurador.propriedade;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

abstract class DefaultEditorMascara extends DefaultEditorComboBox implements KeyListener {

    protected DefaultEditorMascara(String[] mascaras) {
        // preencho o combo
        for (int i = 0; mascaras != null && i < mascaras.length; i++) {
            combo.addItem(mascaras[i]);
        }
        // adiciono o key listener
        combo.getEditor().getEditorComponent().addKeyListener(this);
        // outras propriedades
        combo.setActionCommand("ok");
        // Editable, so setValor keeps a value missing from the list instead of clearing the
        // selection.
        combo.setEditable(true);
        combo.setBorder(null);
    }

    @Override
    public abstract void keyTyped(KeyEvent e);

    @Override
    public void keyPressed(KeyEvent e) {
        // não faz nada
    }

    @Override
    public void keyReleased(KeyEvent e) {
        // não faz nada
    }
}
