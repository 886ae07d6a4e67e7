/*
 * Plain holder for one image, its drawing rectangle and title.
 */
package evtevex.laboratorio.interfaceamento.interfaces.pentra60;

import java.awt.image.BufferedImage;

class Imagem {
	BufferedImage image;
	int x;
	int y;
	int width;
	int height;
	String title;
}
