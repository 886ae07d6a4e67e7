/*
 * Draws a filled and outlined rectangle or oval, or a single horizontal or vertical line, as a
 * report band item built on a Swing component. Geometry, name and colours live in the inherited
 * component state: the foreground is the line colour and the background is the fill. pintar reads
 * the settings only at paint time. getItemImpressao and clone copy them into new instances, so a
 * new setting must be copied in both places to survive printing or duplication.
 */
package evtevex.relatorio.gerador.item;

import evtevex.relatorio.gerador.Bordas;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

public class Forma extends JComponent implements ItemBanda, Cloneable {

    /**
     * Values for tipo as pintar reads them: 0 and 1 get a fill and an outline, while 2 and 3 get
     * only a line.
     */
    public static final int RETANGULO = 0;
    public static final int CIRCULO = 1;
    public static final int LINHA_HORIZONTAL = 2;
    public static final int LINHA_VERTICAL = 3;
    private Banda dono;
    private int tipo;
    private int alinHori;
    private int alinVert;
    /**
     * Stroke width in pixels for the outline or line; the constructor starts it at 1.
     */
    private int espessura;

    public Forma() {
        super();
        tipo = 0;
        alinHori = 0;
        alinVert = 0;
        espessura = 1;
    }

    public void setNome(String nome) {
        setName(nome);
    }

    public String getNome() {
        return getName();
    }

    public void setDimensoes2DFloat(Rectangle2D.Float dims) {
        setDimensoes((int) dims.x, (int) dims.y, (int) dims.width, (int) dims.height);
    }

    public void setDimensoes(Rectangle dims) {
        setBounds(dims);
    }

    public void setDimensoes(int x, int y, int width, int height) {
        setBounds(x, y, width, height);
    }

    public Point getPosicao() {
        return getLocation();
    }

    /**
     * Adds one pixel to width and height because drawRect and drawOval with size w by h touch
     * pixel column w and row h, so a 50 by 20 shape needs a 51 by 21 area.
     */
    public Shape getClip() {
        return new Rectangle2D.Float(getX(), getY(), getWidth() + 1, getHeight() + 1);
    }

    /**
     * Scales position and size first and adds the pixel afterwards; at zoom 2, a 50-wide shape at
     * x 10 gives x 20 and width 101.
     */
    public Shape getClip(float zoom) {
        return new Rectangle2D.Float(getX() * zoom, getY() * zoom, getWidth() * zoom + 1, getHeight() * zoom + 1);
    }

    @Override
    public void setCorDaFonte(Color cor) {
        setForeground(cor);
    }

    @Override
    public void setFonte(Font fonte) {
        setFont(fonte);
    }

    public Banda getDono() {
        return dono;
    }

    public void setDono(Banda dono) {
        this.dono = dono;
    }

    public void setBordas(Bordas borda) {
    }

    public void setCorLinha(Color cor) {
        setForeground(cor);
    }

    public void setCorPreenchimento(Color cor) {
        setBackground(cor);
    }

    public int getEspessura() {
        return espessura;
    }

    public void setEspessura(int espessura) {
        this.espessura = espessura;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public void setAlinhamentoHorizontal(int alin) {
        this.alinHori = alin;
    }

    public void setAlinhamentoVertical(int alin) {
        this.alinVert = alin;
    }

    /**
     * Builds a fresh Forma for printing, moved down by yOffset truncated to int (y 10 with yOffset
     * 25.7 gives 35); the owner band and font are not carried over.
     */
    public ItemImpressao getItemImpressao(float yOffset) {
        Forma forma = new Forma();
        forma.setName(getName());
        forma.setBounds(getX(), getY() + (int) yOffset, getWidth(), getHeight());
        forma.setTipo(tipo);
        forma.setCorLinha(getForeground());
        forma.setCorPreenchimento(getBackground());
        forma.setAlinhamentoHorizontal(alinHori);
        forma.setAlinhamentoVertical(alinVert);
        forma.setEspessura(espessura);
        return forma;
    }

    public void pintar(Graphics g) {
        Dimension d = getSize();
        Graphics2D g2d = (Graphics2D) g;
        // The fill goes first in the background colour, so the outline drawn next in the
        // foreground colour stays on top of it.
        g2d.setColor(getBackground());
        switch (tipo) {
            case 0:
                g2d.fillRect(0, 0, d.width, d.height);
                break;
            case 1:
                g2d.fillOval(0, 0, d.width, d.height);
                break;
            case 2:
                break;
            case 3:
        }
        g2d.setColor(getForeground());
        g2d.setStroke(new BasicStroke(espessura));
        switch (tipo) {
            case 0:
                g2d.drawRect(0, 0, d.width, d.height);
                break;
            case 1:
                g2d.drawOval(0, 0, d.width, d.height);
                break;
            case 2:
                // Vertical alignment 1 puts the line on the top edge, 3 on the bottom edge, and
                // any other value in the middle, so a height of 21 gives y 10.
                int y = alinVert == 1 ? 0 : alinVert == 3 ? d.height : d.height / 2;
                g2d.drawLine(0, y, d.width, y);
                break;
            case 3:
                // Horizontal alignment 2 puts the line on the left edge, 4 on the right edge, and
                // any other value in the middle.
                int x = alinHori == 2 ? 0 : alinHori == 4 ? d.width : d.width / 2;
                g2d.drawLine(x, 0, x, d.height);
        }
    }

    public void setPosicao(Point p) {
        setDimensoes(new Rectangle(p.x, p.y, getBounds().width, getBounds().height));
    }

    /**
     * After the field copy made by Object.clone, each setting is set again through its setter, so
     * the copy's component state gets the same type, colours, font and bounds.
     */
    public Forma clone() {
        Forma f = null;
        try {
            f = (Forma) super.clone();
            f.setTipo(tipo);
            f.setEspessura(espessura);
            f.setCorLinha(getForeground());
            f.setCorPreenchimento(getBackground());
            f.setAlinhamentoVertical(alinVert);
            f.setAlinhamentoHorizontal(alinHori);
            f.setFonte(getFont());
            f.setCorDaFonte(getForeground());
            f.setDimensoes(getBounds());
        } catch (CloneNotSupportedException e) {
        }
        return f;
    }
}
