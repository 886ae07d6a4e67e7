/*
 * Mask editor for number and date patterns; keyTyped turns any key outside the listed characters,
 * newline and backspace into char 0.
 */
package evtevex.laboratorio.configurador.propriedade;

import evtevex.util.StringUtil;

import java.awt.event.KeyEvent;

public class EditorMascaraDados extends DefaultEditorMascara {
    public EditorMascaraDados() {
    super(StringUtil.MASCARAS_NUMERO_DATA);
  }
  public void keyTyped(KeyEvent e) {
     if ("#.,;dmahsDMAHS0/\n\b".indexOf(e.getKeyChar()) < 0) {
            e.setKeyChar((char)0);
  }
}
}
