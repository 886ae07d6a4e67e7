/*
 * Manual check of font and painting behaviour in Swing. main installs the Meu look and feel, then
 * shows a 200x200 dialog whose content pane holds a bold 12-point button with accented text above
 * a Fechar button. The accented button opens an expression dialog owned by that dialog, and Fechar
 * ends the process. The constructor builds a separate frame under Nimbus with positioned labels
 * and a repaint button, and its paint override draws a small blue outline on top.
 */
package evtevex.testes;

import evtevex.laboratorio.configurador.expressao.DialogoExpressao;
import evtevex.laboratorio.impressao.componente.TextoEstatico;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.nimbus.NimbusLookAndFeel;

public class TesteFonte extends JFrame {

    public static void main(String[] args) {
        
       try {
            
            // An unsupported look and feel only prints its stack trace, and the dialog is then
            // built with whatever look and feel is current.
            UIManager.setLookAndFeel(new Meu());
        } catch (UnsupportedLookAndFeelException e) {
            e.printStackTrace();
        } 

        // Never reassigned, so the anonymous listeners below can capture it as the owner of the
        // expression dialog.
        JDialog dialogo = new JDialog();

        JPanel p = new JPanel(new BorderLayout());
        p.add(ComponenteFactory.novoJButton("Fechar", new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                System.exit(0);
            }
        }), BorderLayout.CENTER);
        ComponenteFactory.novoJButton("Abrir", new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                DialogoExpressao de = DialogoExpressao.novaInstancia(dialogo, "oi", 0);
                de.setVisible(true);
            }
        });
        
        
        // Requests quality rendering on the Graphics before the normal button painting, so the
        // hint applies to the button's own drawing.
        JButton bb = new JButton("Abrir ã é") {

            @Override
            public void paint(Graphics g) {
                 ((Graphics2D) g).setRenderingHint(
                    RenderingHints.KEY_RENDERING, 
                    RenderingHints.VALUE_RENDER_QUALITY);
                super.paint(g);
             
            }
        };
        
        
        bb.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                DialogoExpressao de = DialogoExpressao.novaInstancia(dialogo, "oi", 0);
                de.setVisible(true);
            }
        });
        
        p.add(bb, BorderLayout.NORTH);
        bb.setFont(new Font("Dialog", Font.BOLD, 12));
        
        dialogo.setContentPane(p);
        dialogo.setSize(new Dimension(200, 200));
        dialogo.setVisible(true);

    }

    public TesteFonte() {

      
        // Prints the array of installed look-and-feel descriptors through the default array
        // toString, not their names.
        System.out.println(UIManager.getInstalledLookAndFeels());
        
        try {
            UIManager.setLookAndFeel(new NimbusLookAndFeel());
        } catch (UnsupportedLookAndFeelException e) {
            e.printStackTrace();
        }


        this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        this.setSize(350, 300);

        this.setLayout(new BorderLayout());

        Painel2 p = new Painel2();

        // With a null layout, each child's position comes only from the explicit bounds set below,
        // placed 20 pixels apart from y 15 to y 75.
        p.setLayout(null);

        JLabel l = new JLabel("teste de label com espaços..........original");

        l.setBounds(new Rectangle(0, 15, 320, 20));
        l.setFont(new Font("Arial", Font.PLAIN, 10));

        Labeu l2 = new Labeu("teste de label com espaços----------original");
        l2.setBounds(new Rectangle(0, 35, 320, 20));

        Lambeu l3 = new Lambeu("teste de label com espaços::::::::::original");
        l3.setBounds(new Rectangle(0, 55, 320, 20));

        TextoEstatico ttt = new TextoEstatico();
        ttt.setText("teste de label com espaços,,,,,,,,,,original");
        ttt.setDimensoes(new Rectangle(0, 75, 320, 20));
        ttt.setForeground(Color.MAGENTA);
        ttt.setOpaque(false);
        ttt.setConsiderarImpressaoPDF(true);

        this.add(p, BorderLayout.CENTER);

        this.setBackground(new Color(255, 0, 0));

        JButton b = new JButton("Imprimir");
        this.add(b, BorderLayout.SOUTH);

        b.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Only asks the frame to repaint, which runs the paint override below again.
                repaint();
            }
        });

    }

    /**
     * Draws after super.paint so the outline lies over the children. The points (60,40), (62,44)
     * and (64,40) form a small triangle whose tip points down.
     */
    @Override
    public void paint(Graphics g) {
        super.paint(g);
        g.setColor(Color.blue);
        g.drawPolygon(new int[]{60, 62, 64}, new int[]{40, 44, 40}, 3);
    }
}
