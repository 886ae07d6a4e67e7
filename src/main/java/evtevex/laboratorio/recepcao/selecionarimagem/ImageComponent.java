/*
 * Component that draws a single image at a 2 px offset and draws nothing when the image is null.
 */
package evtevex.laboratorio.recepcao.selecionarimagem;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JComponent;

public class ImageComponent extends JComponent {
	private Image image;

	public ImageComponent(Image image) {
		this.image = image;
	}

	@Override
	public void paintComponent(Graphics g) {
		if (naoPossuiImagem())
			return;

		int imageWidth = image.getWidth(this);
		int imageHeight = image.getHeight(this);

		g.drawImage(image, 2, 2, this);
	}

	private boolean naoPossuiImagem() {
		return image == null;
	}
}
