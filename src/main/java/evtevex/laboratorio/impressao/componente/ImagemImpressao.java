/*
 * Prints a Base64-encoded image inside the component's area. Size and links come from the owner
 * component when one is set, otherwise from the Swing bounds, and setDimensoes updates both.
 * pintar either stretches the image to the component size or places it at natural size using the
 * alignment codes; paint just delegates to pintar.
 */
package evtevex.laboratorio.impressao.componente;

import evtevex.laboratorio.configurador.componente.Componente;
import evtevex.util.ImagemUtils;
import evtevex.util.logger.ErrorLogger;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

import org.apache.commons.codec.binary.Base64;

public class ImagemImpressao extends JComponent implements ComponenteImpressao{

    /**
     * Alignment codes read by pintar: horizontal 2 means left and 4 right, vertical 1 means top
     * and 3 bottom; any other value centres the image.
     */
    int alinHor, alinVer;
    boolean estender, imprimir;
    ImageIcon imagem;
    Componente dono;

    public void setDono(Componente dono) {
        this.dono = dono;
    }

    public Componente getDono() {
        return this.dono;
    }

    public void setDimensoes(Rectangle rec) {
        if (dono != null)
            dono.setDimensoes(rec);
        // Bounds are always set as well, so pintar's getWidth and getHeight match the requested
        // size.
        setBounds(rec);
    }

    public void setDimensoes(int esquerda, int topo, int largura, int altura) {
        setDimensoes(new Rectangle(esquerda, topo, largura, altura));
    }

    public Rectangle getDimensoes() {
        if (dono != null)
            return dono.getDimensoes();
        return getBounds();
    }

    public Point getPosicao() {
        return getDimensoes().getLocation();
    }

    /**
     * Uses Swing's own name, not the owner's.
     */
    public String getNome() {
        return getName();
    }

    public List<String> getLigacoes() {
        if (dono != null)
            return dono.getLigacoes();
        return new ArrayList<String>();
    }

    public void setAlinhamentoHorizontal(int alin) {
        alinHor = alin;
    }

    public void setAlinhamentoVertical(int alin) {
        alinVer = alin;
    }

    public void setEstender(boolean estender) {
        this.estender = estender;
    }

    /**
     * A null argument leaves the image unchanged and an empty string clears it. If decoding or
     * image creation fails, the error goes to ErrorLogger and the previous image is kept, because
     * the assignment never happens.
     */
    public void setImagem(String imagem) {
        if (imagem != null) {
            try {
                if (imagem.length() == 0)
                    this.imagem = null;
                else
                    this.imagem = new ImageIcon(new Base64().decode(imagem));
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(null,
                                           e.getMessage(),
                                           e.getStackTrace(),
                                           "ImagemImpressao: 139");
            }
        }
    }

    /**
     * Re-encodes the current image as Base64, or returns an empty string when there is none.
     */
    public String getImagem() {
        if (existeImagem())
            return new Base64().encodeAsString(ImagemUtils.imageToByte(imagem.getImage()));
        return "";
    }

    public void setImprimir(boolean imprimir) {
        this.imprimir = imprimir;
    }

    public boolean imprimir() {
        return imprimir;
    }

    public void pintar(Graphics g) {
        if (existeImagem()) {
            Graphics2D g2D = (Graphics2D) g;
            if (estender) {
                g2D.drawImage(imagem.getImage(), 0, 0, getWidth(), getHeight(), null);
            } else {
                int imgW = imagem.getIconWidth();
                int imgH = imagem.getIconHeight();
                int x, y;
                // Example: a 100 px wide component with a 40 px image gives x = 0 for code 2, 60
                // for code 4 and 30 otherwise. When the image is wider than the component, the
                // offsets turn negative and the image is clipped.
                x =
 alinHor == 2 ? 0 : (alinHor == 4 ? getWidth() - imgW :
 (getWidth() - imgW) / 2);
                y =
 alinVer == 1 ? 0 : (alinVer == 3 ? getHeight() - imgH :
 (getHeight() - imgH) / 2);
                g2D.drawImage(imagem.getImage(), x, y, imagem.getIconWidth(),
                              imagem.getIconHeight(), null);
            }
        }
    }

    private boolean existeImagem() {
        return imagem != null;
    }

    @Override
    public void paint(Graphics g) {
        this.pintar(g);
    }
}
