/*
 * Holds one image together with its drawing position, size and title.
 */
package evtevex.laboratorio.interfaceamento.interfaces.pentra80;

import java.awt.image.BufferedImage;

class Imagem {

    BufferedImage image;
    int x;
    int y;
    int width;
    int height;
    String title;
}
