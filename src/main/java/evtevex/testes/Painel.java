package evtevex.testes;

import evtevex.util.ImagemUtils;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Painel de teste de imagem: desenha o ícone 256x256 do sistema redimensionado para o tamanho do
 * painel.
 */
class Painel extends JPanel {

	private ImageIcon imagem = ImagemUtils.carregaImagemEvtevex("icone256x256.png");

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (imagem != null) {
			Graphics2D g2d = (Graphics2D) g;
			g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
			g2d.drawImage(imagem.getImage(), 0, 0, getWidth(), getHeight(), this);
		}
	}
}
