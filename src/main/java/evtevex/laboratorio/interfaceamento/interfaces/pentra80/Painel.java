/*
 * Panel that keeps a list of images with target rectangles and draws them in insertion order,
 * later ones over earlier ones.
 */
package evtevex.laboratorio.interfaceamento.interfaces.pentra80;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.JPanel;

class Painel extends JPanel {
    private ArrayList<Imagem> images = new ArrayList<Imagem>();

    /**
     * Skips the default JPanel painting and scales each image to its stored width and height.
     */
    public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;

        for (Imagem i : images) {
            g2.drawImage(i.image, i.x, i.y, i.width, i.height, null);
        }
    }

    public void addImagem(BufferedImage image, int x, int y, int width, int height, String title) {
        Imagem i = new Imagem();
        i.image = image;
        i.x = x;
        i.y = y;
        i.width = width;
        i.height = height;
        i.title = title;

        images.add(i);
    }

    /**
     * Returns the live list, not a copy, so callers see later additions.
     */
    public ArrayList<Imagem> getImages() {
        return images;
    }
}
