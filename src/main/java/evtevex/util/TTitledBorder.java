package evtevex.util;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;

/**
 * Borda com título cuja letra de atalho (Alt + letra) leva o foco ao componente de destino
 */
public class TTitledBorder extends TitledBorder {

    /**
     * @param titulo texto da borda; a primeira ocorrência do atalho aparece sublinhada
     * @param atalho letra do atalho
     * @param painel componente em cuja janela o atalho vale
     * @param destino componente que recebe o foco
     */
    public TTitledBorder(String titulo, char atalho, JComponent painel, final JComponent destino) {
        super(BorderFactory.createEtchedBorder(), tituloComAtalho(titulo, atalho));
        String chave = "TTitledBorder." + Character.toUpperCase(atalho);
        painel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(Character.toUpperCase(atalho), InputEvent.ALT_DOWN_MASK), chave);
        painel.getActionMap().put(chave, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ScreenUtil.requisitarFoco(destino);
            }
        });
    }

    private static String tituloComAtalho(String titulo, char atalho) {
        int pos = titulo.toLowerCase().indexOf(Character.toLowerCase(atalho));
        if (pos < 0) {
            return titulo;
        }
        return "<html>" + titulo.substring(0, pos) + "<u>" + titulo.charAt(pos) + "</u>" + titulo.substring(pos + 1) + "</html>";
    }
}
