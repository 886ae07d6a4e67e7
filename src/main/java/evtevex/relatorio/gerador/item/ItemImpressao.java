/*
 * Contract for anything a report can print: paint itself, report its position and clip area (plain
 * or zoomed), and take new bounds.
 */
package evtevex.relatorio.gerador.item;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Shape;

public interface ItemImpressao {

    public void pintar(Graphics g);

    public Point getPosicao();

    public Shape getClip();

    public Shape getClip(float zoom);

    public void setDimensoes(int x, int y, int width, int height);
}
