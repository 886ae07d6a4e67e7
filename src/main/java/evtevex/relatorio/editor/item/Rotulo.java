/*
 * Models a fixed-text label whose rectangle is kept at least as large as its text. Every setter
 * that can change the size, text or font calls redimensionar afterwards, so a resize smaller than
 * the text is undone at once. Its property list puts its own editors before the base class's.
 */
package evtevex.relatorio.editor.item;

import evtevex.relatorio.editor.ModeloPagina;
import evtevex.relatorio.editor.propriedade.EditorAlinhamentoHorizontal;
import evtevex.relatorio.editor.propriedade.EditorBordas;
import evtevex.relatorio.editor.propriedade.EditorColor;
import evtevex.relatorio.editor.propriedade.EditorFont;
import evtevex.relatorio.editor.propriedade.EditorString;
import evtevex.util.ArraysUtil;
import evtevex.util.ScreenUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

public class Rotulo extends AbstractItemModelo {

    private String texto;

    /**
     * The text is set before redimensionar so that the first size comes from the default "rotulo"
     * text in the base class's font.
     */
    public Rotulo(ModeloPagina modelo) {
        super(modelo);
        gerarNome("Rotulo");
        texto = "rotulo";
        redimensionar();
    }

    @Override
    public String getTipoItem() {
        return "evtevex.relatorio.gerador.item.Rotulo";
    }

    @Override
    public void copiarAtributosDe(ItemSelecionavel item) {
        super.copiarAtributosDe(item);
        if (item instanceof Rotulo) {
            Rotulo tmp = (Rotulo) item;
            setTexto(tmp.getTexto());
            setAlinhamentoHorizontal(tmp.getAlinhamentoHorizontal());
        }
    }

    @Override
    public Object[] getPropriedades() {
        Object prop[] = {"fonte", EditorFont.class,
            "texto", EditorString.class, "alinhamento horizontal",
            EditorAlinhamentoHorizontal.class, "cor da fonte", EditorColor.class,
            "bordas", EditorBordas.class};
        // Unlike the other items, this label's pairs come before the inherited ones.
        return ArraysUtil.concatenar(prop, super.getPropriedades());
    }

    @Override
    public void setRetangulo(Rectangle retangulo) {
        super.setRetangulo(retangulo);
        redimensionar();
    }

    @Override
    public void setRetangulo2D(Rectangle2D.Float retangulo) {
        super.setRetangulo2D(retangulo);
        redimensionar();
    }

    @Override
    public void setLargura(float largura) {
        super.setLargura(largura);
        redimensionar();
    }

    @Override
    public void setAltura(float altura) {
        super.setAltura(altura);
        redimensionar();
    }

    public String getTexto() {
        return texto;
    }

    public void setTexto(String texto) {
        this.texto = texto;
        redimensionar();
    }

    @Override
    public void setFonte(Font fonte) {
        super.setFonte(fonte);
        redimensionar();
    }

    @Override
    public void pintar(Graphics g) {

        // Brackets are drawn first and the text over them; borders are drawn last, in black.
        pintarColchetes(g);
        pintarString(g, texto);

        //Pinta as bordas do item
        if (bordas != null) {
            g.setColor(Color.black);
            bordas.pintar(g, getRetangulo());
        }
    }

    /**
     * Measures the text in the current font and adds 6 pixels of width. Each side only grows, e.g.
     * text measuring 40 by 15 in a 30 by 20 item gives 46 by 20.
     */
    private void redimensionar() {
        Dimension tam = ScreenUtil.getTamanhoString(texto, fonte);
        tam = new Dimension(tam.width + 6, tam.height);
        this.retangulo.width = Math.max(tam.width, retangulo.width);
        this.retangulo.height = Math.max(tam.height, retangulo.height);
    }
}
