/*
 * Keeps an ordered list of Imagem entries and paints each one scaled into its own rectangle, in
 * insertion order, so later images are drawn over earlier ones.
 */
package evtevex.laboratorio.interfaceamento.interfaces.pentra60;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.JPanel;

class Painel extends JPanel {
	
	private ArrayList<Imagem> images = new ArrayList<Imagem>();
	
	@Override
	public void paint(Graphics g) {
		final Graphics2D
		g2 = (Graphics2D) g;
		
		for (Imagem i : images) {
			g2.drawImage(i.image, i.x, i.y, i.width, i.height, null);
		}
	}
	
	/**
	 * No repaint is requested here; a new image appears on the next paint.
	 */
	public void addImagem(BufferedImage image, int x, int y, int width, int height, String title) {
		final Imagem
		i 	  = new Imagem();
		i.image  = image;
		i.x	  = x;
		i.y	  = y;
		i.width  = width;
		i.height = height;
		i.title  = title;
		images.add(i);
	}
	
	/**
	 * Returns the panel's own list, which MostraImagens iterates when saving.
	 */
	public ArrayList<Imagem> getImages() {
		return images;
	}
}
