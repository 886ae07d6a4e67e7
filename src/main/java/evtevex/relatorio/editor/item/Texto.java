/*
 * Models a data text item that on the editor page shows the name of its bound database field, or
 * the word "Texto" when none is set. It starts at 85 by 40, and copiarAtributosDe copies the field
 * and the word-wrap flag after the base attributes.
 */
package evtevex.relatorio.editor.item;

import evtevex.relatorio.editor.ModeloPagina;
import evtevex.relatorio.editor.propriedade.EditorBoolean;
import evtevex.relatorio.editor.propriedade.EditorBordas;
import evtevex.relatorio.editor.propriedade.EditorCampoBanco;
import evtevex.relatorio.editor.propriedade.EditorColor;
import evtevex.relatorio.editor.propriedade.EditorFont;
import evtevex.util.ArraysUtil;
import evtevex.util.StringUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class Texto extends AbstractItemModelo {

    private String campoBanco;
    private boolean quebrarPalavras;

    public Texto(ModeloPagina modelo) {
        super(modelo);
        setRetangulo(new Rectangle(0, 0, 85, 40));
        gerarNome("Texto");
        campoBanco = "";
    }

    @Override
    public String getTipoItem() {
        return "evtevex.relatorio.gerador.item.Texto";
    }

    @Override
    public Object[] getPropriedades() {
        Object prop[] = {"fonte", EditorFont.class, "cor da fonte",
            EditorColor.class, "campo do banco", EditorCampoBanco.class, "bordas",
            EditorBordas.class, "quebrar palavras", EditorBoolean.class
        };
        // Inherited pairs come first, then the font, colour, field, borders and word-wrap editors.
        return ArraysUtil.concatenar(super.getPropriedades(), prop);
    }

    @Override
    public void copiarAtributosDe(ItemSelecionavel item) {
        super.copiarAtributosDe(item);
        if (item instanceof Texto) {
            Texto texto = (Texto) item;
            setQuebrarPalavras(texto.getQuebrarPalavras());
            setCampoDoBanco(texto.getCampoDoBanco());
        }
    }

    public String getCampoDoBanco() {
        return campoBanco;
    }

    public void setCampoDoBanco(String campoBanco) {
        this.campoBanco = campoBanco;
    }

    public boolean getQuebrarPalavras() {
        return quebrarPalavras;
    }

    public void setQuebrarPalavras(boolean quebrar) {
        this.quebrarPalavras = quebrar;
    }

    @Override
    public void pintar(Graphics g) {

        pintarColchetes(g);
        // The shown string is the field name when it is non-empty and "Texto" otherwise, so null
        // and empty behave the same.
        String str;

        //Retorna o texto do item
        if ((campoBanco != null) && (campoBanco.length() != 0)) {
            str = campoBanco;
        } else {
            str = "Texto";
        }

        //Pinta o texto
        g.setFont(fonte);
        // The item's font is set first so the metrics used to cut the string match the drawn text;
        // the string is cut to the width less 6 pixels.
        pintarString(g, StringUtil.getSubstring(str, (int) retangulo.width - 6,
                g.getFontMetrics()));

        //Pinta as bordas do item
        if (bordas != null) {
            // Borders are drawn last, in black, around the integer rectangle.
            g.setColor(Color.black);
            bordas.pintar(g, getRetangulo());
        }
    }
}
