/*
 * Non-modal dialog that shows one image at its natural size inside a scroll pane, with a Fechar
 * button that hides and disposes it. setImagem must be called before the dialog is shown. It
 * stores the icon that the custom panel paints at the origin and sizes that panel so the scroll
 * pane can scroll across the whole picture.
 */
package evtevex.laboratorio.util.importador.imagem;

import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

class DialogoZoom extends JDialog implements ActionListener {

    private ImageIcon imagem = null;

    private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F',
            this);

    private JPanel panelImagem = new JPanel() {

        // Paints the panel normally first, then draws the image at 0,0 with its own width and
        // height, so it is not scaled. With no image, only the background shows.
        public void paint(Graphics g) {
            super.paint(g);
            if (DialogoZoom.this.imagem != null) {
                Graphics2D g2 = (Graphics2D) g;
                g2.drawImage(DialogoZoom.this.imagem.getImage(), 0, 0,
                        DialogoZoom.this.imagem.getIconWidth(),
                        DialogoZoom.this.imagem.getIconHeight(), null);
            }
        }
    };

    private JScrollPane scroll = new JScrollPane(this.panelImagem);

    public DialogoZoom(JDialog owner) {
        super(owner, "Visualizando imagem");
        this.setSize(new Dimension(700, 500));
        this.setLocationRelativeTo(owner);
        this.setLayout(new BorderLayout());
        this.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT,
                buttonFechar), BorderLayout.SOUTH);
        this.add(this.scroll, BorderLayout.CENTER);
        this.scroll.setAutoscrolls(true);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == buttonFechar) {
            this.setVisible(false);
            this.dispose();
        }
    }

    /**
     * The image must not be null, since its size is read at once. The preferred size makes the
     * scroll pane offer scroll bars when the image is larger than the viewport.
     */
    public void setImagem(ImageIcon imagem) {
        this.imagem = imagem;
        this.panelImagem.setSize(imagem.getIconWidth(), imagem.getIconHeight());
        this.panelImagem.setPreferredSize(new Dimension(imagem.getIconWidth(),
                imagem.getIconHeight()));
        this.scroll.getHorizontalScrollBar()
                .setMaximum(imagem.getIconWidth());
        this.scroll.getVerticalScrollBar().setMaximum(imagem.getIconHeight());
    }

}
