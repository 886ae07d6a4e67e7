/*
 * Panel that keeps added images in insertion order. It draws each one scaled to its stored width
 * and height at its stored position, so later images cover earlier ones where they overlap.
 */
package evtevex.laboratorio.interfaceamento.interfaces.pentra60plus;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.JPanel;

class Painel extends JPanel {

    private ArrayList<Imagem> images = new ArrayList<Imagem>();

    @Override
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
     * Returns the live list, not a copy, so changes made by a caller show up at the next paint.
     */
    public ArrayList<Imagem> getImages() {
        return images;
    }
}
