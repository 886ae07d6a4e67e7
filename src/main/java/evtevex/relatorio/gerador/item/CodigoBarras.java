/*
 * Adapts the barcode component to the band item interfaces. The layout configures it through
 * ItemBanda setters, and Banda.setItens sets its owning band. Field data reaches it through
 * setValor. At print time getItemImpressao hands out a fresh copy moved down by a vertical offset,
 * and pintar draws the component with its optional borders.
 */
package evtevex.relatorio.gerador.item;

import evtevex.relatorio.gerador.Bordas;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * A band item built on the evtevex.util.barras barcode component. The item's name, colour, font and
 * bounds map onto the component's own properties.
 */
public class CodigoBarras extends evtevex.util.barras.CodigoBarras implements ItemBanda, ItemValor, ItemImpressao, Cloneable {
    
    private Banda dono;
    private String campo;
    private Bordas bordas;

    public CodigoBarras() {
    }

    @Override
    public void setCorDaFonte(Color cor) {
        setForeground(cor);
    }

    @Override
    public void setFonte(Font fonte) {
        setFont(fonte);
    }

    @Override
    public void setDimensoes2DFloat(Rectangle2D.Float dimensoes) {
        // Each float is cast to int, which truncates toward zero, so an x of 10.9 becomes 10.
        setDimensoes( (int) dimensoes.x,     //posicao X
                      (int) dimensoes.y,      //posicao Y
                      (int) dimensoes.width,  //largura
                      (int) dimensoes.height); //altura
    }

    @Override
    public void setDimensoes(Rectangle dimensoes) {
        setBounds(dimensoes);
    }
    
    @Override
    public void setDimensoes(int x, int y, int width, int height) {
        setBounds(x,y,width,height);
    }

    @Override
    public String getNome() {
        return getName();
    }

    @Override
    public void setNome(String nome) {
        setName(nome);
    }

    @Override
    public Point getPosicao() {
        return getLocation();
    }

    @Override
    public Shape getClip() {
        // Is one pixel larger than the bounds in each dimension; a 100x40 item at (5,5) clips to
        // (5,5,101,41).
        return new Rectangle2D.Float(getX(), getY(), getWidth() + 1, getHeight() + 1);
    }

    @Override
    public Shape getClip(float zoom) {
        // Position and size are scaled first and the extra pixel is added after, so at zoom 2 a
        // 100-wide item clips to 201.
        return new Rectangle2D.Float(getX() * zoom, getY() * zoom ,
                ((getWidth()) * zoom) + 1,((getHeight()) * zoom) + 1);
    }
    
    @Override
    public Banda getDono() {
        return dono;
    }

    @Override
    public void setDono(Banda dono) {
        this.dono = dono;
    }
    
    @Override
    public void setBordas(Bordas bordas){
        this.bordas=bordas;
    }
    
    @Override
    public void setValor(Object valor) {
        // A null value keeps the previous barcode value.
        if(valor!=null){
            setValorCodigo(valor.toString());
        }
    } 

    @Override
    public String getCampoBanco(){
        return campo;
    }
    
    public void setCampoBanco(String campo){
        this.campo=campo;
    }
    
    @Override
    public ItemImpressao getItemImpressao(float yOffset) {
        // Builds a new component instead of cloning. It copies name, bounds, alignment, colour,
        // format, zero padding and value, but not owner, field name or borders, so the print copy
        // draws no border.
        CodigoBarras codigo = new CodigoBarras();
        codigo.setName(getName());
        // yOffset is truncated to int before being added to y, so 12.7 adds 12.
        codigo.setBounds(getX(), getY()+(int)yOffset, getWidth(), getHeight());
        codigo.setAlinhamentoHorizontal(getAlinhamentoHorizontal());
        codigo.setForeground(getForeground());
        codigo.setFormato(getFormato());
        codigo.setPreencherZero(getPreencherZero());
        codigo.setValorCodigo(getValorCodigo());
        return codigo;
    }

    @Override
    public void pintar(Graphics g) {
        // The component paints first so that the border lines are drawn over it.
        super.paint(g);

        if (bordas!=null) {
            g.setColor(Color.black);
            Rectangle r = new Rectangle(getBounds());
            // Moves a copy of the bounds to the origin because painting happens in the component's
            // own coordinates; the component's real bounds stay the same.
            r.setLocation(0, 0);
            bordas.pintar(g, r);
        }
    }

    @Override
    public void setPosicao(Point p) {
        // Keeps the current size and only moves the item.
        setDimensoes(new Rectangle(p.x, p.y, getWidth(), getHeight()));
    }

    @Override
    public CodigoBarras clone() {
        CodigoBarras c = null;
        // If CloneNotSupportedException is thrown, it is ignored and null is returned.
        try {
            c = (CodigoBarras) super.clone();
            c.setAlinhamentoHorizontal(getAlinhamentoHorizontal());
            c.setFormato(getFormato());
            c.setPreencherZero(getPreencherZero());
            c.setValorCodigo(getValorCodigo());
            c.setCampoBanco(getCampoBanco());
            c.setBounds(getX(), getY(), getWidth(), getHeight());
            c.setForeground(getForeground());
        } catch (CloneNotSupportedException e) {
        }
        return c;
    }
    
}
