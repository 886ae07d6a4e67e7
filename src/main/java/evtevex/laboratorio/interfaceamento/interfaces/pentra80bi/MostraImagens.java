/*
 * Shows images in an 800x600 dialog and lets the user save them. Callers add images through
 * addImagem, which forwards them to the Painel in the center. Salvar writes every added image to
 * the user's home folder. The dialog itself listens to both bottom buttons and tells them apart by
 * event source.
 */
package evtevex.laboratorio.interfaceamento.interfaces.pentra80bi;

import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class MostraImagens extends JDialog implements ActionListener {

    private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private JButton buttonFechar;
    private JButton buttonSalvar;
    private Painel panelImagem = new Painel();

    public MostraImagens() {
        setLayout(new BorderLayout());
        setSize(new Dimension(800, 600));
        add(panelImagem, BorderLayout.CENTER);

        buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this);
        buttonSalvar = ComponenteFactory.novoJButton("Salvar", 'S', this);

        panelBotoes.add(buttonSalvar);
        panelBotoes.add(buttonFechar);
        add(panelBotoes, BorderLayout.SOUTH);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == buttonFechar) {
            // Fechar only hides the dialog, so the added images stay in the panel and the dialog
            // can be shown again.
            this.setVisible(false);
        } else if (e.getSource() == buttonSalvar) {
            salvarImagen();
        }
    }

    public void addImagem(BufferedImage image, int x, int y, int width, int height, String title) {
        panelImagem.addImagem(image, x, y, width, height, title);
    }

    /**
     * Each image is written on its own as "<title>.png" in user.home, and two images with the same
     * title write to the same file. An IOException is printed and the loop goes on, and a single
     * error dialog appears at the end if any write failed.
     */
    private void salvarImagen() {
        boolean falhou = false;
        for (Imagem i : panelImagem.getImages()) {
            try {
                ImageIO.write(i.image, "png", new File(System.getProperty("user.home"), i.title + ".png"));
            } catch (IOException e) {
                e.printStackTrace();
                falhou = true;
            }
        }
        if (falhou) {
            JOptionPane.showMessageDialog(this, "Erro ao salvar imagens.", "Salvar", JOptionPane.ERROR_MESSAGE);
        }
    }
}
