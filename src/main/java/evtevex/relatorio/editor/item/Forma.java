/*
 * Models a shape item on the editor page: a filled and outlined rectangle or oval, or a single
 * horizontal or vertical line, chosen by the integer tipo. The same fields drive getPropriedades
 * and pintar. The property list changes with tipo: only closed shapes get a fill colour, and only
 * the line types get the alignment editor that matches their direction. copiarAtributosDe applies
 * another Forma's settings after the base attributes.
 */
package evtevex.relatorio.editor.item;

import evtevex.relatorio.editor.ModeloPagina;
import evtevex.relatorio.editor.propriedade.EditorAlinhamentoHorizontal;
import evtevex.relatorio.editor.propriedade.EditorAlinhamentoVertical;
import evtevex.relatorio.editor.propriedade.EditorColor;
import evtevex.relatorio.editor.propriedade.EditorInteiros;
import evtevex.relatorio.editor.propriedade.EditorTipoForma;
import evtevex.util.ArraysUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class Forma extends AbstractItemModelo {

    private Color corLinha = Color.black;
    private Color corPreenchimento = Color.white;
    private int tipo;
    private int alinVert;
    private int espessura;

    /**
     * Starts as a 50 by 50 shape with stroke width 1 and both alignments 0, which pintar treats as
     * centred when drawing lines.
     */
    public Forma(ModeloPagina modelo) {
        super(modelo);
        alinHori = 0;
        alinVert = 0;
        espessura = 1;
        setRetangulo(new Rectangle(50, 50));
        gerarNome("Forma");
    }

    @Override
    public void copiarAtributosDe(ItemSelecionavel item) {
        super.copiarAtributosDe(item);
        if (item instanceof Forma) {
            Forma tmp = (Forma) item;
            setTipo(tmp.getTipo());
            setEspessura(tmp.getEspessura());
            setCorDaLinha(tmp.getCorDaLinha());
            setCorDePreenchimento(tmp.getCorDePreenchimento());
            setAlinhamentoHorizontal(tmp.getAlinhamentoHorizontal());
            setAlinhamentoVertical(tmp.getAlinhamentoVertical());
        }
    }

    @Override
    public Object[] getPropriedades() {
        Object prop[] = {"tipo", EditorTipoForma.class, "cor da linha",
            EditorColor.class, "espessura", EditorInteiros.class};

        // Types 0 and 1 are closed, so only they get a fill colour; a tipo outside 0 to 3 gets no
        // extra pair at all.
        if ((tipo == 0) || (tipo == 1)) {
            prop = ArraysUtil.concatenar(prop, new Object[]{"cor de preenchimento",
                        EditorColor.class});
        } else if (tipo == 2) {
            prop = ArraysUtil.concatenar(prop, new Object[]{"alinhamento vertical",
                        EditorAlinhamentoVertical.class});
        } else if (tipo == 3) {
            prop = ArraysUtil.concatenar(prop, new Object[]{"alinhamento horizontal",
                        EditorAlinhamentoHorizontal.class});
        }
        return ArraysUtil.concatenar(super.getPropriedades(), prop);
    }

    @Override
    public String getTipoItem() {
        return "evtevex.relatorio.gerador.item.Forma";
    }

    public Color getCorDaLinha() {
        return corLinha;
    }

    public void setCorDaLinha(Color cor) {
        this.corLinha = cor;
    }

    public Color getCorDePreenchimento() {
        return corPreenchimento;
    }

    public void setCorDePreenchimento(Color cor) {
        this.corPreenchimento = cor;
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public int getEspessura() {
        return espessura;
    }

    public void setEspessura(int espessura) {
        this.espessura = espessura;
    }

    public int getAlinhamentoVertical() {
        return alinVert;
    }

    public void setAlinhamentoVertical(int alin) {
        this.alinVert = alin;
    }

    @Override
    public void pintar(Graphics g) {
        Rectangle r = getRetangulo();
        Graphics2D g2d = ((Graphics2D) g);


        //Pinta o preenchimento da forma
        g2d.setColor(corPreenchimento);
        // The fill is painted before the outline so the border stays on top; types 2 and 3 have no
        // fill.
        switch (tipo) {
            case 0:
                g2d.fillRect(r.x, r.y, r.width, r.height);
                break;
            case 1:
                g2d.fillOval(r.x, r.y, r.width, r.height);
                break;
        }

        //Pinto a borda da forma
        g2d.setColor(corLinha);
        // The width in pixels applies to outlines and lines alike, e.g. espessura 3 draws a
        // 3-pixel border.
        g2d.setStroke(new BasicStroke(espessura));
        switch (tipo) {
            case 0:
                g2d.drawRect(r.x, r.y, r.width, r.height);
                break;
            case 1:
                g2d.drawOval(r.x, r.y, r.width, r.height);
                break;
            case 2: {
                // Offset of the horizontal line: alinVert 1 puts it on the top edge, 3 on the
                // bottom edge, any other value in the middle; a height of 50 with alinVert 0 puts
                // it at y + 25.
                int y = (alinVert == 1) ? 0
                        : (alinVert == 3) ? r.height
                        : r.height / 2;
                g2d.drawLine(r.x, r.y + y, r.x + r.width, r.y + y);
                break;
            }
            case 3: {
                // The same choice for the vertical line uses the inherited alinHori: 2 gives the
                // left edge, 4 the right edge, any other value the centre.
                int x = (alinHori == 2) ? 0
                        : (alinHori == 4) ? r.width
                        : r.width / 2;
                g2d.drawLine(r.x + x, r.y, r.x + x, r.y + r.height);
                break;
            }

        }
        // Resets the stroke to 1 so the selection brackets are not drawn with the shape's
        // thickness.
        g2d.setStroke(new BasicStroke(1));
        pintarColchetes(g2d);
    }
}
