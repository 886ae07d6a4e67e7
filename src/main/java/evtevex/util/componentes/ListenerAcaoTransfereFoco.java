/*
 * On each action event, moves focus to the component that the focus cycle root's traversal policy
 * places after the source.
 */
package evtevex.util.componentes;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ListenerAcaoTransfereFoco implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent e) {
        Component componente = (Component) e.getSource();
        componente.getFocusCycleRootAncestor().getFocusTraversalPolicy()
                .getComponentAfter(componente.getFocusCycleRootAncestor(), componente).requestFocus();
    }
}
