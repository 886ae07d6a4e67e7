/*
 * Paints a signature image, decoded from Base64 text, as a print component. While an owner
 * Componente is linked, bounds are written to both the owner and this component, but read back
 * only from the owner. The image is either stretched to the component's size or drawn at its
 * natural size, placed by the horizontal and vertical alignment codes. setAlturaProporcional sizes
 * the component from the loaded image, so it only has an effect after setImagem has produced one.
 */
package evtevex.laboratorio.impressao.componente;

import evtevex.laboratorio.configurador.componente.Componente;
import evtevex.util.logger.ErrorLogger;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

import org.apache.commons.codec.binary.Base64;

public class AssinaturaImpressao extends JComponent implements ComponenteImpressao{

    /**
     * Alignment codes read by pintar: horizontally 2 places the image at the left edge, 4 at the
     * right edge, and any other value centres it.
     */
    private int alinHor;
    /**
     * Vertically 1 places the image at the top, 3 at the bottom, and any other value centres it.
     */
    private int alinVer;
    /**
     * When true, pintar scales the image to the whole component and ignores both alignment codes.
     */
    private boolean estender;

    private String campoBanco;
    private ImageIcon imagem;
    private Componente dono;

    @Override
    public void setDimensoes(Rectangle rec) {
        // The owner is updated before this component, so both hold the same rectangle after the
        // call.
        if (dono != null) {
            dono.setDimensoes(rec);
        }
        setBounds(rec);
    }

    @Override
    public void setDimensoes(int esquerda, int topo, int largura, int altura) {
        setDimensoes(new Rectangle(esquerda, topo, largura, altura));
    }

    @Override
    public Rectangle getDimensoes() {
        // With an owner linked, the owner's rectangle is the one reported, not this component's
        // own bounds.
        if (dono != null) {
            return dono.getDimensoes();
        } else {
            return getBounds();
        }
    }

    @Override
    public Point getPosicao() {
        return getDimensoes().getLocation();
    }

    @Override
    public List<String> getLigacoes() {
        return new ArrayList<String>();
    }
    
    @Override
    public String getNome() {
        return getName();
    }
    
    public void setAlinhamentoHorizontal(int alin){
        alinHor = alin;
    }
    
    public void setAlinhamentoVertical(int alin){
        alinVer = alin;
    }

    public void setEstender(boolean estender) {
        this.estender = estender;
    }

    public void setCampoBanco(String campo) {
        this.campoBanco = campo;
    }

    public String getCampoBanco() {
        return this.campoBanco;
    }
    
    public void setImagem(String img){
        // A null argument leaves the current image unchanged, while an empty string removes it.
        if(img != null){
            try {
                if (img.length() == 0) {
                    imagem = null;
                } else {
                    // The text is decoded from Base64 into bytes, and ImageIcon builds the image
                    // from those bytes.
                    imagem = new ImageIcon(new Base64().decode(img));
                }
            }catch (Exception e) {
                // On failure the error is only logged, and the previous image stays in place.
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AssinaturaImpressao: 132");
            }
        }
    }

    /**
     * Only shrinks the component, keeping the width in proportion to the image. For example, a
     * 200x100 image with altura 50 gives 200*50/100 = 100, so 100x50. Any altura at or above the
     * image height gives the natural 200x100. The division truncates.
     */
    public void setAlturaProporcional(int altura){
        if(imagem != null){
            if(altura < imagem.getIconHeight())
                setSize(new Dimension((imagem.getIconWidth() * altura)/imagem.getIconHeight(),altura));
            else
                setSize(new Dimension(imagem.getIconWidth(),imagem.getIconHeight()));
        }
    }
    
    @Override
    public boolean imprimir() {
        return true;
    }

    @Override
    public void pintar(Graphics g) {
        if (imagem != null) {
            if (estender) {
                g.drawImage(imagem.getImage(), 0, 0, getWidth(), getHeight(), null);
            } else {
                int imgW = imagem.getIconWidth();
                int imgH = imagem.getIconHeight();
                // For example, a component 100 wide and an image 40 wide give x = 60 with code 4
                // and x = 30 when centred. An image wider than the component gives a negative x
                // and is clipped.
                int x = alinHor == 2 ? 0 : alinHor == 4 ? getWidth() - imgW : (getWidth() - imgW) / 2;
                int y = alinVer == 1 ? 0 : alinVer == 3 ? getHeight() - imgH : (getHeight() - imgH) / 2;
                g.drawImage(imagem.getImage(), x, y, imagem.getIconWidth(), imagem.getIconHeight(), null);
            }
        }
    }

    @Override
    public void setDono(Componente dono){
        this.dono = dono;
    }
    
    @Override
    public Componente getDono(){
        return dono;
    }
    
    public int getAlinhamentoHorizontal() {
            return alinHor;
	}
    
}
