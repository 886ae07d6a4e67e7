/*
 * Holder for one image, its drawing rectangle and its title.
 */
package evtevex.laboratorio.interfaceamento.interfaces.pentra80bi;

import java.awt.image.BufferedImage;

class Imagem {
    BufferedImage image;
    int x;
    int y;
    int width;
    int height;
    String title;
}
