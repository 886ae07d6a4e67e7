/*
 * Date mask editor offering three dd/mm presets; keyTyped blanks any typed character other than d,
 * m, a, slash, newline and backspace.
 */
package evtevex.laboratorio.configurador.propriedade;

import java.awt.event.KeyEvent;

public class EditorMascaraData extends DefaultEditorMascara {
    public EditorMascaraData() {
        super(new String[] { "dd/mm/aaaa", "dd/mm/aa", "dd/mm"});
    }

    public void keyTyped(KeyEvent e) {
        if ("dmaDMA/\n\b".indexOf(e.getKeyChar()) < 0) {
            e.setKeyChar((char)0);
        }
    }
}
