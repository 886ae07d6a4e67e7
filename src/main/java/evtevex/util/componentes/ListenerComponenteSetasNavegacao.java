/*
 * Lets arrow keys move focus through the focus cycle root's traversal policy. Up and Down always
 * go to the previous or next component. Left and Right do so only outside a JTextField, where they
 * keep moving the caret.
 */
package evtevex.util.componentes;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

public class ListenerComponenteSetasNavegacao extends KeyAdapter {
    @Override
    public void keyPressed(KeyEvent e) {
        Component componente = (Component) e.getSource();
        if (e.getKeyCode() == KeyEvent.VK_UP) {
            focoAnterior(componente);
        } else if (e.getKeyCode() == KeyEvent.VK_LEFT && !(componente instanceof JTextField)) {
            focoAnterior(componente);
        } else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
            focoPosterior(componente);
        } else if ((e.getKeyCode() == KeyEvent.VK_RIGHT) && (!(componente instanceof JTextField))) {
            focoPosterior(componente);
        } else {
            // Other keys return before consume, so the component still handles them normally.
            return;
        }
        // Only the arrow keys that moved focus are consumed here.
        e.consume();
    }

    private void focoPosterior(Component componente) {
        componente.getFocusCycleRootAncestor().getFocusTraversalPolicy()
                .getComponentAfter(componente.getFocusCycleRootAncestor(), componente).requestFocus();
    }

    private void focoAnterior(Component componente) {
        componente.getFocusCycleRootAncestor().getFocusTraversalPolicy()
                .getComponentBefore(componente.getFocusCycleRootAncestor(), componente).requestFocus();
    }
}
