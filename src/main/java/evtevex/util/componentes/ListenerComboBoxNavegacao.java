/*
 * Arrow-key handler for combo boxes: Down on the last item moves focus forward. Up on the first
 * item, or with nothing selected, moves focus back. Up elsewhere selects the previous item.
 */
package evtevex.util.componentes;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComboBox;

public class ListenerComboBoxNavegacao extends KeyAdapter {
    @Override
    public void keyPressed(KeyEvent e) {
        JComboBox cb = (JComboBox) e.getSource();
        int row = cb.getSelectedIndex();
        // The event is not consumed here, so the combo still receives the Down key after focus
        // moves.
        if ((e.getKeyCode() == KeyEvent.VK_DOWN) && (row >= (cb.getModel().getSize() - 1))) {
            cb.getFocusCycleRootAncestor().getFocusTraversalPolicy()
                    .getComponentAfter(cb.getFocusCycleRootAncestor(), cb).requestFocus();
        } else if (e.getKeyCode() == KeyEvent.VK_UP) {
            if (row < 1) {
                cb.getFocusCycleRootAncestor().getFocusTraversalPolicy()
                        .getComponentBefore(cb.getFocusCycleRootAncestor(), cb).requestFocus();
            } else {
                row--;
                cb.setSelectedIndex(row);
                e.consume();
            }
        }
    }
}
