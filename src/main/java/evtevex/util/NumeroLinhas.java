/*
 * Draws line numbers beside a JTextPane, one for each newline-separated line, stepping down by one
 * line height of the pane's font. The component listens to the current document for edits and to
 * the pane's "document" property, so its listener moves when the document is replaced. Each change
 * schedules atualizar on the event thread; atualizar recounts lines and resizes only when the
 * count changes, then paint draws the numbers right-aligned.
 */
package evtevex.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class NumeroLinhas extends JComponent implements DocumentListener, PropertyChangeListener
{
    private JTextPane text;
    private int qtdeLinhas;
    
    public NumeroLinhas(JTextPane text)
    {
        Funcoes.validarNaoNull(text, "text");
        this.text = text;
        this.text.getDocument().addDocumentListener(this);
        this.text.addPropertyChangeListener("document", this);
        
        setBackground(Color.white);
        setForeground(Color.blue);
        
        atualizar();
    }
    
    /**
     * Moves the document listener from the replaced document to the new one.
     */
    public void propertyChange(PropertyChangeEvent evt)
    {
        Document doc = (Document)evt.getOldValue();
        doc.removeDocumentListener(this);
        
        doc = (Document)evt.getNewValue();
        doc.addDocumentListener(this);
    }
    
    private void atualizar()
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                int linhas = StringUtil.contaOcorrencias(text.getText(), '\n') + 1;
                
                if (linhas != qtdeLinhas)
                {
                    FontMetrics fm = getFontMetrics(text.getFont());
                    // Below 100 lines the width fits "99". For example, 42 lines uses the width of
                    // "99" + 5 and 150 lines uses the width of "150" + 5, so the gutter widens
                    // only when another digit is needed.
                    int width = fm.stringWidth(String.valueOf(linhas < 100 ? 99 : linhas)) + 5;
                    
                    // One extra line height is added to the pane's preferred height.
                    setPreferredSize(new Dimension(width, text.getPreferredSize().height + fm.getHeight()));
                    qtdeLinhas = linhas;
                    revalidate();
                    repaint();
                }
            }
        });
    }
    
    public void paint(Graphics g)
    {
        Rectangle rec = g.getClipBounds();
        Dimension size = getPreferredSize();
        
        g.setColor(getBackground());
        g.fillRect(rec.x, rec.y, rec.width, rec.height);
        g.setColor(getForeground());

        FontMetrics fm = getFontMetrics(text.getFont());
        // The first baseline sits at the pane's top margin plus one line height minus the descent,
        // level with the first row of text.
        int y = text.getMargin().top + fm.getHeight() - fm.getDescent();
        
        for (int i = 1; i <= qtdeLinhas; i++)
        {
            String n = String.valueOf(i);
            // Right-aligned, 4 pixels in from the right edge of the preferred width.
            g.drawString(n, size.width - fm.stringWidth(n) - 4, y);
            y += fm.getHeight();
        }
    }
    
    @Override
    public void insertUpdate(DocumentEvent e)
    {
        atualizar();
    }
    
    @Override
    public void removeUpdate(DocumentEvent e)
    {
        atualizar();
    }
    
    @Override
    public void changedUpdate(DocumentEvent e)
    {
        atualizar();
    }
}
