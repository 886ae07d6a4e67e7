/*
 * A typed Enter moves focus to the component after the source in its focus cycle root's traversal
 * policy. The key is left unconsumed.
 */
package evtevex.util.componentes;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

public class ListenerComponenteTeclaEnter extends KeyAdapter {
    @Override
    public void keyTyped(KeyEvent e) {
        if (e.getKeyChar() == '\n') {
            Component componente = (Component) e.getSource();
            componente.getFocusCycleRootAncestor().getFocusTraversalPolicy()
                    .getComponentAfter(componente.getFocusCycleRootAncestor(), componente).requestFocus();
        }
    }
}
