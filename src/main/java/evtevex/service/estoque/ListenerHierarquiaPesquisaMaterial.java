/*
 * Keeps keyboard focus on a Swing component. When the component becomes showing, a listener is
 * added to its window that asks for focus back each time the window regains focus.
 */
package evtevex.service.estoque;

import java.awt.Window;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class ListenerHierarquiaPesquisaMaterial implements HierarchyListener {
    @Override
    public void hierarchyChanged(HierarchyEvent e) {
        // The listener must be attached to a JComponent, or this cast throws ClassCastException.
        final JComponent comp = (JComponent) e.getComponent();
        // Acts only on the transition to shown: the component must be showing and the event must
        // report a showing change.
        if (!comp.isShowing()) return;
        if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) == 0) return;
        Window window = SwingUtilities.getWindowAncestor(comp);
        window.addWindowFocusListener(new WindowAdapter() {
            @Override
            public void windowGainedFocus(WindowEvent e) {
                // Devolve o foco ao componente sempre que a janela recebe o foco.
                comp.requestFocusInWindow();
            }
        });
    }
}
