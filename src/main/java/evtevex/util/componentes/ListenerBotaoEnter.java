/*
 * A typed Enter on a JButton clicks it and consumes the key. Other sources and keys pass through
 * untouched.
 */
package evtevex.util.componentes;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;

public class ListenerBotaoEnter extends KeyAdapter {
    @Override
    public void keyTyped(KeyEvent e) {
        if ((e.getSource() instanceof JButton) && (e.getKeyChar() == '\n')) {
            ((JButton) e.getSource()).doClick();
            e.consume();
        }
    }
}
