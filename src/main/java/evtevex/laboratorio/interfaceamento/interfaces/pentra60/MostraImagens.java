/*
 * Dialog of 800 by 600 that shows images on a Painel in its center, with Salvar and Fechar buttons
 * at the bottom. addImagem passes each image straight to the panel. Salvar writes every image as a
 * PNG named by its title in the user's home directory, and Fechar hides the dialog.
 */
package evtevex.laboratorio.interfaceamento.interfaces.pentra60;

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
	
	private JPanel
	panelBotoes		= new JPanel(new FlowLayout(FlowLayout.RIGHT));
	private JButton
	buttonFechar, buttonSalvar;
	private Painel
	panelImage		= new Painel();
	
	public MostraImagens() {
		
		super();
		setLayout(new BorderLayout());
		setSize(new Dimension(800, 600));
		
		add(panelImage, BorderLayout.CENTER);
		
		// Both buttons use this dialog as listener, so actionPerformed tells them apart by event
		// source.
		buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this);
		buttonSalvar = ComponenteFactory.novoJButton("Salvar", 'S', this);
		
		panelBotoes.add(buttonSalvar);
		panelBotoes.add(buttonFechar);
		add(panelBotoes, BorderLayout.SOUTH);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonFechar) {
			// Hidden rather than disposed, so the panel keeps its images if the dialog is shown
			// again.
			setVisible(false);
		} else if (e.getSource() == buttonSalvar) {
			salvarImagen();
		}
	}
	
	public void addImagem(BufferedImage image, int x, int y, int width, int height, String title) {
		panelImage.addImagem(image, x, y, width, height, title);
	}
	
	private void salvarImagen() {
		// A failed write does not stop the loop; one error dialog appears at the end however many
		// images failed, and successes are not reported.
		boolean falhou = false;
		for (Imagem i : panelImage.getImages()) {
			try {
				// Images with the same title write to the same file, so the last one wins.
				ImageIO.write(i.image, "png", new File(System.getProperty("user.home"), i.title+".png"));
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
