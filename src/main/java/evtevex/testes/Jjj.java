/*
 * JLabel that paints its own text in Arial, using the label's font style and size, through an
 * AttributedString with fixed character ranges. Characters 0 to 15 get a green background, and
 * characters 16 to 20 get bold italic 14-point Arial. When the graphics transform scales by more
 * than 1, paint undoes the scale, enlarges the font by the same factor and positions the text in
 * device pixels, then restores the scale. Its own print method draws the raw text at the label's
 * position on a single page.
 */
package evtevex.testes;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.JLabel;
import javax.swing.RepaintManager;

class Jjj extends JLabel implements Printable {

    public Jjj(String texto) {
        super(texto);
    }

    @Override
    public void paint(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;        
        if (isOpaque()) {
            g2d.setColor(getBackground());
            g2d.fillRect(0, 0, getWidth(), getHeight());
        }
        int align = getHorizontalAlignment();
        Font fonte = new Font("Arial", getFont().getStyle(), getFont().getSize());
        String texto = getText();


        AffineTransform aff = g2d.getTransform();
        float escala = (float)aff.getScaleX();
        // Take a scale of 2 on a 100x20 label: the graphics are scaled by 0.5 back to device
        // pixels, wEscala becomes 200, hEscala becomes 40, and the font size doubles.
        if(escala > 1){
            g2d.scale((float)1/escala, (float)1/escala);
            int wEscala = (int)(getWidth() * escala);
            int hEscala = (int)(getHeight() * escala);
            
            // A throwaway 10x10 image supplies a Graphics2D used only to measure font metrics
            // outside the scaled transform.
            Graphics2D gTemp = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB).createGraphics();      
            FontMetrics fm = gTemp.getFontMetrics(fonte);            
            // The width is measured with the unscaled font and then multiplied, so the alignment
            // below works in device pixels.
            int width = (int)(fm.stringWidth(texto) * escala);
            int height = (int)(fm.getHeight() * escala);
            fonte = fonte.deriveFont(fonte.getSize() * escala);
            
            fm = gTemp.getFontMetrics(fonte);

            BufferedImage image = new BufferedImage(fm.stringWidth(texto), fm.getHeight(), BufferedImage.TYPE_INT_ARGB);
            gTemp = image.createGraphics();
            
            g2d.setColor(getForeground());
            g2d.setFont(fonte);    
            
            java.text.AttributedString as;
            
            as = new java.text.AttributedString(texto);
            // In this branch the scaled font covers the whole string first, so characters outside
            // the fixed runs also get the enlarged font.
            as.addAttribute(java.awt.font.TextAttribute.FONT, fonte);            
            // The runs use fixed indices 0–15 and 16–20, cut to the length of the text.
            addRun(as, java.awt.font.TextAttribute.FONT, fonte, 0, 15, texto.length());
            fonte = new Font("Arial", Font.BOLD | Font.ITALIC, 14);
            addRun(as, java.awt.font.TextAttribute.FONT, fonte, 16, 20, texto.length());
            addRun(as, java.awt.font.TextAttribute.BACKGROUND, Color.GREEN, 0, 15, texto.length());
            
            java.text.AttributedCharacterIterator aa = as.getIterator();

            int x = 0;
            // LEFT, CENTER and RIGHT are handled here; any other alignment, such as LEADING,
            // leaves x at 0.
            if (align == LEFT) {
                x = 0;
            } else if (align == CENTER) {
                x = (wEscala - width) / 2;
            } else if (align == RIGHT) {
                x = wEscala - width;
            }
            // The baseline centres the text's line height in the label and then moves up by the
            // descent. For example, hEscala 40, a height of 30 and a descent of 6 give (40 + 30) /
            // 2 - 6 = 29.
            g2d.drawString(aa, x, (hEscala + fm.getHeight()) / 2 - fm.getDescent());
              
            // This restores the scale removed earlier, so later painting on the same Graphics uses
            // the original transform.
            g2d.scale(escala, escala);
            
        } else {
            
            // With no enlarging transform, metrics come straight from the component's graphics and
            // no font scaling is applied.
            FontMetrics fm = g2d.getFontMetrics(fonte);
            int width = fm.stringWidth(texto);
            
            g2d.setColor(getForeground());
            g2d.setFont(fonte);       
            int x = 0;
            if (align == LEFT) {
                x = 0;
            } else if (align == CENTER) {
                x = (getWidth() - width) / 2;
            } else if (align == RIGHT) {
                x = getWidth() - width;
            }
            
            java.text.AttributedString as;
            as = new java.text.AttributedString(texto);
            // Unlike the scaled branch, no font covers the whole string, so characters outside the
            // runs carry no font attribute.
            addRun(as, java.awt.font.TextAttribute.FONT, fonte, 0, 15, texto.length());
            fonte = new Font("Arial", Font.BOLD | Font.ITALIC, 14);
            addRun(as, java.awt.font.TextAttribute.FONT, fonte, 16, 20, texto.length());
            addRun(as, java.awt.font.TextAttribute.BACKGROUND, Color.GREEN, 0, 15, texto.length());
            
            java.text.AttributedCharacterIterator aa = as.getIterator();
            g2d.drawString(aa, x, (getHeight() + fm.getHeight()) / 2 - fm.getDescent());
        }
    }

    /**
     * The run end is cut to the text length, and the run is skipped when it becomes empty, because
     * AttributedString rejects empty or out-of-range ranges. For a 12-character text, 0–15 becomes
     * 0–12 and 16–20 is skipped.
     */
    private static void addRun(java.text.AttributedString as, java.text.AttributedCharacterIterator.Attribute atributo,
            Object valor, int inicio, int fim, int tamanho) {
        int ultimo = Math.min(fim, tamanho);
        if (inicio < ultimo) {
            as.addAttribute(atributo, valor, inicio, ultimo);
        }
    }

    @Override
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
        // Only page 0 is printed; any later index returns NO_SUCH_PAGE.
        if (pageIndex > 0) {
            return (NO_SUCH_PAGE);
        } else {

            /*
             * Disable double buffering to prevent printing problems.
             */
            RepaintManager currentManager = RepaintManager.currentManager(this);
            currentManager.setDoubleBufferingEnabled(false);

            /*
             * Cast the Graphics object to Graphics2D.
             */
            Graphics2D g2d = (Graphics2D) graphics;
            // Once the origin is at the imageable area, the text is drawn at the label's
            // getX()/getY() position inside its parent.
            g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());

            /*
             * Draw to the Graphics2D object.
             */
            g2d.drawString(getText(), getX(), getY());

            /*
             * Make sure to re-enable double buffering.
             */
            System.out.println("imprimindo");
            currentManager.setDoubleBufferingEnabled(true);

            return (PAGE_EXISTS);
        }
    }
}
