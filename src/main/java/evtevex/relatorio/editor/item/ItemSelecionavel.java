/*
 * Declares what the editor needs from any selectable item: copying attributes from another item,
 * change listeners, bounds as both an integer and a float rectangle, font and font colour, and
 * whether it can be resized.
 */
package evtevex.relatorio.editor.item;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import javax.swing.event.ChangeListener;

public interface ItemSelecionavel {

    public void copiarAtributosDe(ItemSelecionavel item);

    public void addChangeListener(ChangeListener c);

    public void removeChangeListener(ChangeListener c);

    public Rectangle2D.Float getRetangulo2D();

    public void setRetangulo2D(Rectangle2D.Float retangulo);

    public Rectangle getRetangulo();

    public void setRetangulo(Rectangle retangulo);

    public Font getFonte();

    public void setFonte(Font fonte);

    public Color getCorDaFonte();

    public void setCorDaFonte(Color cor);

    public boolean redimensionavel();
}
