/*
 * Lets arrow keys leave a table at its ends: Down on the last row moves focus forward, and Up on
 * the first row or with no row selected moves it back. An empty table sends Down forward at once,
 * since -1 >= -1. Events are never consumed.
 */
package evtevex.util.componentes;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTable;

public class ListenerTabelaNavegacao extends KeyAdapter {
    @Override
    public void keyPressed(KeyEvent e) {
        JTable jt = (JTable) e.getSource();
        int row = jt.getSelectedRow();
        if ((e.getKeyCode() == KeyEvent.VK_DOWN) && (row >= (jt.getModel().getRowCount() - 1))) {
            jt.getFocusCycleRootAncestor().getFocusTraversalPolicy().getComponentAfter(jt.getFocusCycleRootAncestor(),
                    jt).requestFocus();
        } else if ((e.getKeyCode() == KeyEvent.VK_UP) && (row < 1)) {
            jt.getFocusCycleRootAncestor().getFocusTraversalPolicy().getComponentBefore(jt.getFocusCycleRootAncestor(),
                    jt).requestFocus();
        }
    }
}
