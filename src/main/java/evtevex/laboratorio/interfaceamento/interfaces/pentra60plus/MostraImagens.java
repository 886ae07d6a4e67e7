/*
 * Dialog that shows images drawn by a Painel and lets the user save them. addImagem forwards each
 * image to the panel, and the dialog listens to its own two buttons. Fechar only hides the dialog,
 * so it can be shown again with its images intact. Salvar writes every image to disk.
 */
package evtevex.laboratorio.interfaceamento.interfaces.pentra60plus;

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
import javax.swing.JPanel;

public class MostraImagens extends JDialog implements ActionListener {

    private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private JButton buttonFechar;
    private JButton buttonSalvar;
    private Painel panelImagem;

    public MostraImagens() {
        panelImagem = new Painel();

        setLayout(new BorderLayout());
        // The size is fixed and the panel does not scroll, so images placed beyond 800 by 600 are
        // cut off.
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
            setVisible(false);
        } else if (e.getSource() == buttonSalvar) {
            salvarImagen();
        }
    }

    public void addImagem(BufferedImage image, int x, int y, int width, int height, String title) {
        panelImagem.addImagem(image, x, y, width, height, title);
    }

    /**
     * Writes each image as a PNG named by its title into one fixed directory, replacing any file
     * with that name. The first IOException stops the loop and is only printed, so images after it
     * are not saved.
     */
    private void salvarImagen() {
        try {
            for (Imagem i : panelImagem.getImages()) {
                // save it
                ImageIO.write(i.image, "png", new File("/home/operador/" + i.title + ".png"));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
