/*
 * Draws a magnified view of what lies beneath this component in its parent. Every sibling, this
 * one included, is painted into an off-screen image scaled by zoom around the component's centre.
 * The image is then drawn and framed in white, and the pintando flag stops the loop's call on this
 * component from recursing.
 */
package evtevex.laboratorio.digitacao;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

public class Lupa extends JComponent {

    double zoom;
    /**
     * True while paint runs, so the nested paint call that the sibling loop makes on this
     * component draws nothing.
     */
    boolean pintando;

    public Lupa(double zoom) {
        this.zoom = zoom;
        pintando = false;
        setSize(100, 100);
    }

    @Override
    public void paint(Graphics g) {
        Container pai = getParent();
        if (pai != null  && !pintando) {
            pintando = true;
            Component[] comp = pai.getComponents();
            BufferedImage buf = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
            Graphics2D gTmp = buf.createGraphics();
            RenderingHints auxHints = new RenderingHints(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            auxHints.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
            auxHints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            gTmp.addRenderingHints(auxHints);
            gTmp.setColor(pai.getBackground());
            gTmp.fillRect(0, 0, getWidth(), getHeight());
            // Keeps the component's centre fixed under scaling. With zoom 2, width 100 and x 50,
            // the offset is -150, and after scaling, parent x 100 (the centre) lands at 200-150 =
            // 50, the middle of the image.
            gTmp.translate(-getX() * zoom - (getWidth() * zoom - getWidth()) / 2, -getY() * zoom - (getHeight() * zoom - getHeight()) / 2);
            gTmp.scale(zoom, zoom);
            // Children run from last to first because Swing paints higher indexes beneath lower
            // ones, so the front components are drawn last, on top.
            for (int i = comp.length - 1; i >= 0; i--) {
                gTmp.setClip(comp[i].getX(), comp[i].getY(), comp[i].getWidth(), comp[i].getHeight());
                gTmp.translate(comp[i].getX(), comp[i].getY());
                comp[i].paint(gTmp);
                gTmp.translate(-comp[i].getX(), -comp[i].getY());
            }
            gTmp.translate(getX() * zoom + (getWidth() * zoom - getWidth()) / 2, getY() * zoom + (getHeight() * zoom - getHeight()) / 2);
            ((Graphics2D) g).addRenderingHints(auxHints);
            g.drawImage(buf, 0, 0, getWidth(), getHeight(), null);
            g.setColor(Color.white);
            g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
            pintando = false;
        }
    }
}
