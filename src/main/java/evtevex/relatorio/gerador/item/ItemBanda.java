/*
 * Contract for an item placed in a report band, adding naming, borders, font, owner band,
 * repositioning, cloning and print copies to what printing needs.
 */
package evtevex.relatorio.gerador.item;

import evtevex.relatorio.gerador.Bordas;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

public interface ItemBanda extends ItemImpressao {

    public void setNome(String nome);

    public String getNome();

    public void setBordas(Bordas borda);

    public void setDimensoes(Rectangle dims);

    public void setDimensoes2DFloat(Rectangle2D.Float dims);

    public void setFonte(Font fonte);

    public void setCorDaFonte(Color cor);

    public Banda getDono();

    public void setDono(Banda dono);

    /**
     * In the implementations shown, this returns a new item with y moved down by yOffset.
     */
    public ItemImpressao getItemImpressao(float yOffset);

    public ItemBanda clone();

    public void setPosicao(Point p);
}
