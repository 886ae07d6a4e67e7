/*
 * Time mask editor with hh:mm and hh:mm:ss presets; keyTyped blanks characters outside h, m, s,
 * colon, #, newline and backspace.
 */
package evtevex.laboratorio.configurador.propriedade;

import java.awt.event.KeyEvent;

public class EditorMascaraHora extends DefaultEditorMascara {
    public EditorMascaraHora() {
        super(new String[] {"hh:mm", "hh:mm:ss"});
    }

    public void keyTyped(KeyEvent e) {
        if ("hmsHMS:#\n\b".indexOf(e.getKeyChar()) < 0) {
            e.setKeyChar((char)0);
        }
    }
}
