/*
 * JLabel that paints its text in blue 10-point Arial at a fixed baseline of 25 pixels. The drawing
 * is clipped to its own size and does not use its background, alignment or icon.
 */
package evtevex.testes;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JLabel;

class Labeu extends JLabel{
       
    public Labeu(String str){
        super(str);
    }
    
    @Override
    public void paint(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        g2d.setColor(Color.BLUE);
        // drawString below uses this font, not the label's own font.
        g2d.setFont(new Font("Arial", Font.PLAIN, 10));
       Rectangle r = getBounds();
        // The clip covers the label's own area in its own coordinates.
        g2d.setClip(0, 0, r.width, r.height);
        String texto = this.getText();
        
        java.text.AttributedString as;
            
            as = new java.text.AttributedString(texto);
            as.addAttribute(java.awt.font.TextAttribute.FONT, getFont());                                  
            as.addAttribute(java.awt.font.TextAttribute.KERNING, java.awt.font.TextAttribute.KERNING_ON);  
            as.addAttribute(java.awt.font.TextAttribute.LIGATURES, java.awt.font.TextAttribute.LIGATURES_ON);
        
        // The baseline is fixed at 25, so in a label shorter than about 25 pixels plus the
        // descent, the clip cuts off part of the text.
        g2d.drawString(getText(), 0, 25);
    }
}
