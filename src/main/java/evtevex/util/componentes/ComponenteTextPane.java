package evtevex.util.componentes;

import java.awt.Component;

import javax.swing.JTextPane;
import javax.swing.text.StyledDocument;

/**
 * Editor de texto que não quebra as linhas: com texto largo aparece a barra de rolagem horizontal
 */
public class ComponenteTextPane extends JTextPane {

    public ComponenteTextPane() {
        super();
    }

    public ComponenteTextPane(StyledDocument doc) {
        super(doc);
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        Component pai = getParent();
        return pai == null || getUI().getPreferredSize(this).width <= pai.getSize().width;
    }
}
