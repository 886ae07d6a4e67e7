/*
 * Dialog of 800 by 600 that paints added images on a Painel filling its center, with Salvar and
 * Fechar buttons right-aligned along the bottom. Callers pass each image with its rectangle and
 * title through addImagem, which stores it in the panel. Salvar writes every stored image as a PNG
 * named by its title into a fixed home directory, and Fechar hides the dialog without disposing
 * it.
 */
package evtevex.laboratorio.interfaceamento.interfaces.pentra80;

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
    private JPanel panelBotoes;
    private JButton buttonFechar;
    private JButton buttonSalvar;
    private Painel panelImagem;

    public MostraImagens() {
        super();
        panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        panelImagem = new Painel();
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
        // Both buttons share this listener, so the event source is compared by identity to choose
        // the action.
        if (e.getSource() == buttonFechar) {
            setVisible(false);
        } else if (e.getSource() == buttonSalvar) {
            salvarImagen();
        }
    }

    public void addImagem(BufferedImage image, int x, int y, int width, int height, String title) {
        panelImagem.addImagem(image, x, y, width, height, title);
    }

    private void salvarImagen() {
        try {
            for (Imagem i : panelImagem.getImages()) {
                // An IOException on one image ends the loop, so the images after it are not
                // written.
                ImageIO.write(i.image, "png", new File("/home/operador/" + i.title + ".png"));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
