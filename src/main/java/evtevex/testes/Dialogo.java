package evtevex.testes;

import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.MultipleGradientPaint;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class Dialogo extends JFrame {
    JPanel panel1 = new JPanel(new BorderLayout()){
        public void paint2(Graphics g) {
            super.paintComponent(g);
            Graphics2D g2d = (Graphics2D) g;
            g2d.setRenderingHint(
                RenderingHints.KEY_RENDERING,
                RenderingHints.VALUE_RENDER_QUALITY
            );
            int w = getWidth();
            int h = getHeight();
            Color[] colors = {Color.blue, Color.red};
            float[] pontos = {0.0f, 1.0f};
            LinearGradientPaint primary = new LinearGradientPaint(
                0.0f, 0.0f, getWidth(), getHeight(),
                pontos, colors);
            g2d.setPaint(primary);
            g2d.fillRect(0, 0, w, h);
        }
        
        @Override
        public void paint(Graphics g){
            final float FRACTIONS[] = { 0f, .50f, 1f };
            final Color DARK_COLORS[] = {
              Color.GREEN.darker(),
              Color.YELLOW.darker(),
              Color.RED.darker()
            };
            Rectangle2D r2d = new Rectangle2D.Double(0,0,
                getWidth(),
                getHeight());
            MultipleGradientPaint DARK_GRADIENT = null;

            Graphics2D g2D = (Graphics2D) g;
            g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
              RenderingHints.VALUE_ANTIALIAS_ON);
            DARK_GRADIENT = new LinearGradientPaint(
              new Point2D.Double(0,0),
              new Point2D.Double(250,0),
              FRACTIONS, DARK_COLORS);
            g2D.setPaint(DARK_GRADIENT);
            g2D.fill(r2d);

        }
    };
    JLabel label1 = new JLabel("Label de teste");
    JButton button1 = new JButton("Botao teste");
    JTextPane field = new JTextPane();
    DefaultStyledDocument doc = new DefaultStyledDocument();
    
    public static void main(String[] args) {
        (new Dialogo()).setVisible(true);
    }

    public Dialogo() {
        this.setSize(new Dimension(200, 200));
        this.setDefaultCloseOperation(EXIT_ON_CLOSE);
        try {
            this.jbInit();
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
        }
    }
    
    public void jbInit() throws Exception {
        this.getContentPane().setLayout(new BorderLayout());
        
        this.getContentPane().add(panel1, BorderLayout.CENTER);
        panel1.setBackground(Color.blue);
        button1.addActionListener(new ActionListener(){
           @Override
           public void actionPerformed(ActionEvent e) {
                java.awt.Toolkit.getDefaultToolkit().beep();
                Funcoes.mensagem(Dialogo.this, "Tempo", JOptionPane.INFORMATION_MESSAGE);
               System.out.println("\u0007");
               System.out.flush();
           }
        });
        field.setDocument(doc);
        field.setText("€");
        field.addKeyListener(new KeyAdapter(){
            
           @Override
           public void keyPressed(KeyEvent e){
               if (field.getText().length() > 5){
                    SimpleAttributeSet attributes = new SimpleAttributeSet();
                    StyleConstants.setBold(attributes, true);
                    StyleConstants.setItalic(attributes, true);  
                    doc.setCharacterAttributes(2, 3, attributes, false);
                    StyleConstants.setFontSize(attributes, 50); 
                    doc.setParagraphAttributes(2, 8, attributes, true);
               }
           } 
        });
    }
    
}
