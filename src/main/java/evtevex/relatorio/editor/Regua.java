/*
 * Draws a zoomable ruler, horizontal or vertical depending on tipo, that shows the page length in
 * centimetres, its two margins and the red guide lines of its orientation, and lets the user drag
 * the margins with the mouse. All drawing uses unzoomed coordinates, with the page starting 20
 * pixels from the ruler's edge, and mouse points are divided by zoom to match. mouseMoved sets a
 * resize cursor over a margin marker, mousePressed starts a drag only if such a cursor is set, and
 * mouseDragged updates margens and notifies ActionListeners until mouseReleased ends the drag.
 */
package evtevex.relatorio.editor;

import evtevex.util.ScreenUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;

import javax.swing.JComponent;

public class Regua extends JComponent implements MouseListener, MouseMotionListener 
{
    
    private int tipo; // 4 -> régua horizontal, 5 -> régua vertical
    /**
     * Values are in centimetres like comprimento and are converted to pixels through ScreenUtil at
     * each paint and mouse event.
     */
    private float[] margens = new float[2]; // 0 -> esquerda ou superior, 1 -> direita ou inferior
    private float comprimento; // em centímetros
    private int xyOffset; // posição do mouse no início do redimensionamento das margens
    private int margemOffset; // usada durante o redimensionamento das margens
    private double zoom = 1;
    /**
     * True only between a mousePressed on a margin marker and the next mouseReleased; mouseDragged
     * ignores motion otherwise.
     */
    private boolean redimensionando = false;
    /**
     * Holds LinhaGuia objects only; adicionarLinhaGuia filters them by orientation and
     * desenharLinhasGuias casts them back.
     */
    private ArrayList linhas;
    private boolean exibirLinhasGuias = true;

    
    public Regua(int tipo) 
    {
        this.tipo = tipo;
        linhas = new ArrayList();
        // The ruler listens to its own mouse events to drive margin resizing.
        addMouseListener(this);
        addMouseMotionListener(this);
    }
    
    public double getZoom()
    {
        return zoom;
    }
    
    public void setZoom(double zoom)
    {
        this.zoom = zoom;
        // Only the preferred size is recomputed for the new scale; no repaint is requested here.
        atualizarTamanho();
    }
    
    public void setExibirLinhasGuias(boolean mostrar)
    {
        exibirLinhasGuias = mostrar;
    }
    
    public void addActionListener(ActionListener listener)
    {
        // Uses the listenerList inherited from JComponent, which fireActionPerformed walks.
        listenerList.add(ActionListener.class, listener);
    }
    
    public void removeActionListener(ActionListener listener)
    {
        listenerList.remove(ActionListener.class, listener);
    }
    
    public void setComprimento(float comprimento) 
    {
        this.comprimento = comprimento;
        atualizarTamanho();
    }
    
    public void setMargens(float margem1, float margem2) 
    {
        margens[0] = margem1;
        // No repaint or ActionEvent here; only drags notify listeners.
        margens[1] = margem2;
    }
    
    public float[] getMargens()
    {
        // Returns the internal array itself, so writes through it change the ruler's margins
        // directly.
        return margens;
    }
    
    public void adicionarLinhaGuia(LinhaGuia linha) 
    {
        // A horizontal ruler (4) keeps only vertical guides and a vertical ruler (5) keeps only
        // horizontal ones; any other guide is ignored without notice.
        if (tipo == 4 && linha.vertical() || 
            tipo == 5 && linha.horizontal()) 
        {
            linhas.add(linha);
        }
    }
    
    public void removerLinhaGuia(LinhaGuia linha)
    {
        if (linhas.contains(linha)) linhas.remove(linha);
        repaint();
    }
    
    public void paint(Graphics g) 
    {
        ((Graphics2D) g).scale(zoom, zoom);
        Rectangle area = g.getClipBounds();
        g.setColor(Color.lightGray);
        g.fillRect(area.x, area.y, area.width, area.height);
        // Layers are drawn in order, so the numbers sit on the ruler strip and the guides end up
        // on top.
        desenharRegua(g);
        desenharNumeros(g);
        if (exibirLinhasGuias) desenharLinhasGuias(g);
    }
    
    private void atualizarTamanho() 
    {
        // Page length in pixels plus 20 of padding at each end, with a fixed thickness of 25; for
        // example 100 pixels of page at zoom 2 gives a horizontal ruler 280 by 50.
        int tmp = (int) ScreenUtil.getPixelsDeCentimetros(comprimento) + 40;
        if (tipo == 4) 
        {
            setPreferredSize(new Dimension((int) (tmp * zoom), (int) (25 * zoom)));
        } 
        else 
        {
            setPreferredSize(new Dimension((int) (25 * zoom), (int) (tmp * zoom)));
        }
    }
    
    private void desenharRegua(Graphics g) 
    {
        int mg1 = (int) ScreenUtil.getPixelsDeCentimetros(margens[0]);
        int mg2 = (int) ScreenUtil.getPixelsDeCentimetros(margens[1]);
        int comp = (int) ScreenUtil.getPixelsDeCentimetros(comprimento);
        int dif = mg1 + mg2;
        if (tipo == 4) 
        {
            // Dividing by zoom undoes the scale applied in paint; the strip is inset 5 pixels from
            // both edges, hence the minus 10.
            int h = (int) (getHeight() / zoom - 10);
            g.setColor(Color.white);
            // White marks the area between the margins, and each margin is outlined in gray from
            // its page edge.
            g.fillRect(20 + mg1, 5, comp - dif, h);
            g.setColor(Color.gray);
            g.drawRect(20, 5, mg1, h);
            g.drawRect(20 + comp - mg2, 5, mg2, h);
        } 
        else 
        {
            int w = (int) (getWidth() / zoom - 10);
            g.setColor(Color.white);
            g.fillRect(5, 20 + mg1, w, comp - dif);
            g.setColor(Color.gray);
            g.drawRect(5, 20, w, mg1);
            g.drawRect(5, 20 + comp - mg2, w, mg2);
        }
    }

    private void desenharNumeros(Graphics g) 
    {
        g.setFont(new Font("SansSerif", Font.PLAIN, 10));
        g.setColor(Color.black);
        FontMetrics fm = g.getFontMetrics();
        int numero = 0, flag = 0, comp = (int) ScreenUtil.getPixelsDeCentimetros(comprimento);
        int x, y, width = (int) (getWidth() / zoom), height = (int) (getHeight() / zoom);
        double incremento = 14.1732285; // 1/2 centímetro
        // Steps alternate between a label and a tick by the parity of flag, so labels 0, 1, 2 fall
        // on every second half-centimetre step with a tick between them; the float i stops once
        // its truncated value passes the page end at 20 + comp.
        for (float i = 20; (int) i <= 20 + comp; i += incremento) 
        {
            if (flag % 2 == 0) 
            { // número
                String texto = Integer.toString(numero);
                if (tipo == 4) 
                {
                    // Centres the label on position i along the ruler and across the ruler's
                    // thickness.
                    x = (int) (i - fm.stringWidth(texto) / 2);
                    y = (height + fm.getHeight()) / 2 - 2;
                } 
                else 
                {
                    x = (width - fm.stringWidth(texto)) / 2 + 1;
                    y = (int) (i + fm.getHeight() / 2 - 2);
                }
                g.drawString(Integer.toString(numero), x, y);
                numero++;
            } 
            else 
            { // traço
                if (tipo == 4) 
                {
                    // A 3-pixel tick centred across the thickness.
                    y = (height - 3) / 2;
                    g.drawLine((int) i, y, (int) i, y + 3);
                }
                else 
                {
                    x = (width - 3) / 2;
                    g.drawLine(x, (int) i, x + 3, (int) i);
                }
            }
            flag++;
        }
    }
    
    private void desenharLinhasGuias(Graphics g) 
    {
        LinhaGuia[] lns = (LinhaGuia[]) linhas.toArray(new LinhaGuia[linhas.size()]);
        g.setColor(Color.red);
        int h = (int) (getHeight() / zoom), w = (int) (getWidth() / zoom);
        if (tipo == 4) 
        {
            for (int i = 0; i < lns.length; i++) 
            {
                // Each guide's position is used as the unzoomed coordinate along the ruler, and
                // the line spans its full thickness.
                g.drawLine(lns[i].getPosicao(), 0, lns[i].getPosicao(), h);
            }
        } 
        else if (tipo == 5) 
        {
            for (int i = 0; i < lns.length; i++) 
            {
                g.drawLine(0, lns[i].getPosicao(), w, lns[i].getPosicao());
            }
        }
    }

    public void mouseClicked(MouseEvent e) 
    {
    }
    
    public void mouseEntered(MouseEvent e) 
    {
    }
    
    public void mouseExited(MouseEvent e) 
    {
    }
    
    /**
     * The cursor set here is the drag mode, because mousePressed and mouseDragged read getCursor()
     * to pick the margin. A marker counts as hit within one pixel either side of it. posicaoMargemFinal is where
     * the second margin begins.
     */
    public void mouseMoved(MouseEvent e) 
    {
        int posicaoMargemInicial = 20 + (int) ScreenUtil.getPixelsDeCentimetros(margens[0]);
        // The end marker lies comprimento minus the second margin from the page start, subtracted
        // in centimetres before conversion.
        int posicaoMargemFinal = 20 + (int) ScreenUtil.getPixelsDeCentimetros(comprimento - margens[1]);
        Point pt = getPontoRelativo(e.getPoint());
        
        // Only pointers more than 5 pixels inside the ruler's thickness are tested; elsewhere the
        // cursor is left unchanged.
        if (tipo == 4 && e.getY() > 5 && e.getY() < getHeight() - 5)
        {
            if (pt.x > posicaoMargemInicial - 2 && pt.x < posicaoMargemInicial + 2)
            {
                setCursor(Constantes.REDIMENSIONA_OESTE);
            }
            else if (pt.x > posicaoMargemFinal - 2 && pt.x < posicaoMargemFinal + 2)
            {
                setCursor(Constantes.REDIMENSIONA_LESTE);
            } 
            else
            {
                setCursor(Constantes.SETA);
            }
        }
        else if (tipo == 5 && e.getX() > 5 && e.getX() < getWidth() - 5)
        {
            if (pt.y > posicaoMargemInicial - 2 && pt.y < posicaoMargemInicial + 2)
            {
                setCursor(Constantes.REDIMENSIONA_NORTE);
            }
            else if (pt.y > posicaoMargemFinal - 2 && pt.y < posicaoMargemFinal + 2)
            {
                setCursor(Constantes.REDIMENSIONA_SUL);
            } 
            else
            {
                setCursor(Constantes.SETA);
            }
        }
    }
    
    public void mousePressed(MouseEvent e) 
    {
        Point pt = getPontoRelativo(e.getPoint());
        
        if (tipo == 4)
        {
            // The cursor set by mouseMoved decides whether a drag starts and which margin it
            // moves; a press elsewhere leaves redimensionando false.
            if (getCursor() == Constantes.REDIMENSIONA_LESTE || 
                    getCursor() == Constantes.REDIMENSIONA_OESTE)
            {
                redimensionando = true;
                // Records the start point and the margin's size in pixels so mouseDragged can
                // apply the mouse delta to it.
                xyOffset = pt.x;
                margemOffset = (int) ScreenUtil.getPixelsDeCentimetros(margens[getCursor() == 
                    Constantes.REDIMENSIONA_OESTE ? 0 : 1]);
            }
        }
        else if (tipo == 5)
        {
            if (getCursor() == Constantes.REDIMENSIONA_NORTE || 
                    getCursor() == Constantes.REDIMENSIONA_SUL)
            {
                redimensionando = true;
                xyOffset = pt.y;
                margemOffset = (int) ScreenUtil.getPixelsDeCentimetros(margens[getCursor() == 
                    Constantes.REDIMENSIONA_NORTE ? 0 : 1]);
            }
        }
    }
    
    public void mouseDragged(MouseEvent e) 
    {
        // Swing calls mouseDragged instead of mouseMoved while a button is held, so the cursor set
        // before the press stays put and selects the same margin for the whole drag.
        if (redimensionando) {
            int comp = (int) ScreenUtil.getPixelsDeCentimetros(comprimento);
            int mg1 = (int) ScreenUtil.getPixelsDeCentimetros(margens[0]);
            int mg2 = (int) ScreenUtil.getPixelsDeCentimetros(margens[1]);
            Point pt = getPontoRelativo(e.getPoint());
            
            if (getCursor() == Constantes.REDIMENSIONA_OESTE)
            {
                // The left margin grows as the mouse moves right; for example a 50-pixel margin
                // pressed at x 70 and dragged to 80 gives 60.
                int tmp = margemOffset + pt.x - xyOffset;
                // Rejects a negative margin or one leaving under 10 pixels between the two
                // margins; a rejected move keeps the last accepted value.
                if (tmp >= 0 && comp - mg2 - tmp >= 10) 
                {
                    margens[0] = ScreenUtil.getCentimetros(tmp);
                    // The event id tells listeners which margin moved: 0 left, 1 right, 2 top, 3
                    // bottom.
                    fireActionPerformed(0);
                }
            } 
            else if (getCursor() == Constantes.REDIMENSIONA_LESTE)
            {
                // The right margin shrinks as the mouse moves right, so the delta is subtracted; a
                // 50-pixel margin pressed at x 500 and dragged to 490 gives 60.
                int tmp = margemOffset - pt.x + xyOffset;
                if (tmp >= 0 && comp - mg1 - tmp >= 10) 
                {
                    margens[1] = ScreenUtil.getCentimetros(tmp);
                    fireActionPerformed(1);
                }
            }
            else if (getCursor() == Constantes.REDIMENSIONA_NORTE)
            {
                // Same rule as the left margin, along y for the top margin.
                int tmp = margemOffset + pt.y - xyOffset;
                if (tmp >= 0 && comp - mg2 - tmp >= 10) 
                {
                    margens[0] = ScreenUtil.getCentimetros(tmp);
                    fireActionPerformed(2);
                }
            } 
            else if (getCursor() == Constantes.REDIMENSIONA_SUL)
            {
                int tmp = margemOffset - pt.y + xyOffset;
                if (tmp >= 0 && comp - mg1 - tmp >= 10) 
                {
                    margens[1] = ScreenUtil.getCentimetros(tmp);
                    fireActionPerformed(3);
                }
            }
            // Repaints on every drag event, including rejected ones.
            repaint();
        }
    }
    
    public void mouseReleased(MouseEvent e) 
    {
        // Ends any drag; the next mouseMoved resets the cursor.
        redimensionando = false;
    }
    
    private Point getPontoRelativo(Point pt)
    {
        // Divides by zoom and truncates; for example x 31 at zoom 1.5 becomes 20.
        int x = (int) ((double) pt.x / zoom);
        int y = (int) ((double) pt.y / zoom);
        return new Point(x, y);
    }
    
    private void fireActionPerformed(int margem)
    {
        Object[] ouvintes = listenerList.getListenerList();
        // EventListenerList stores class and listener pairs, so even indexes hold the class and
        // the next index holds its listener.
        for (int i = 0; i <= ouvintes.length - 2; i += 2)
        {
            if (ouvintes[i] == ActionListener.class)
            {
                ActionListener acao = (ActionListener) ouvintes[i + 1];
                // A new event per listener, with the margin code as id and an empty command
                // string.
                acao.actionPerformed(new ActionEvent(this, margem, ""));
            }
        }
    }
    
}
