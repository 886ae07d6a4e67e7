/*
 * A designer component that draws a rectangle, ellipse, horizontal or vertical line, or one of
 * four triangles inside its bounds, using a line colour, fill colour, stroke thickness and
 * optional rounded corners. The shape is chosen by the integer constants below; saving, loading
 * and copying carry that code together with the colours, thickness, rounding and a free-text
 * condition. At data entry and printing, getComponenteDigitacao always hands every setting to a
 * new print component, whatever the edition flag.
 */
package evtevex.laboratorio.configurador.componente;

import evtevex.laboratorio.configurador.propriedade.EditorBoolean;
import evtevex.laboratorio.configurador.propriedade.EditorColor;
import evtevex.laboratorio.configurador.propriedade.EditorCondicao;
import evtevex.laboratorio.configurador.propriedade.EditorForma;
import evtevex.laboratorio.configurador.propriedade.EditorInt;
import evtevex.laboratorio.configurador.propriedade.Propriedade;
import evtevex.laboratorio.impressao.componente.FormaImpressao;
import evtevex.laboratorio.util.parsers.ProtocoloCampoImportacao;
import evtevex.util.StringUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.List;
import java.util.Map;

public class Forma extends AbstractComponente {
    //formas
    public static final int RETANGULO = 0;
    public static final int ELIPSE = 1;
    public static final int LINHA_HORIZONTAL = 2;
    public static final int LINHA_VERTICAL = 3;
    public static final int TRIANGULO_ACIMA = 4;
    public static final int TRIANGULO_DIREITA = 5;
    public static final int TRIANGULO_ABAIXO = 6;
    public static final int TRIANGULO_ESQUERDA = 7;
    private int forma;
    private int espessura;
    private Color corLinha;
    private Color corPreenchimento;
    /**
     * Free text passed on to the print component and saved inside CDATA; paint does not use it.
     */
    private String condicao = "";
    /**
     * Corner arc width and height for the rectangle only; 0 gives square corners.
     */
    private int arredondada = 0;

    public Forma() {
        forma = RETANGULO;
        espessura = 1;
        corLinha = Color.black;
        corPreenchimento = Color.white;
        setTamanho(new Dimension(75, 75));
    }

    @Override
    public Component getComponenteDigitacao(boolean edicao) {
        FormaImpressao forma = new FormaImpressao();
        forma.setDono(this);
        forma.setName(getNome());
        forma.setDimensoes(getDimensoes());
        forma.setForma(getForma());
        forma.setCorLinha(getCorDaLinha());
        forma.setCorPreenchimento(getCorDePreenchimento());
        forma.setEspessura(getEspessura());
        forma.setImprimir(getImprimir());
        forma.setCondicao(getCondicao());
        forma.setArredondada(getArredondada());
        return forma;
    }

    @Override
    public String getNomeBase() {
        return "Forma";
    }

    @Override
    public List<Propriedade> getPropriedades() {
        List<Propriedade> list = super.getPropriedades();
        if (!modoInterfaceamento()) {
            list.add(new Propriedade("cor da linha", EditorColor.class));
            list.add(new Propriedade("cor de preenchimento", EditorColor.class));
            list.add(new Propriedade("forma", EditorForma.class));
            list.add(new Propriedade("espessura", EditorInt.class));
            list.add(new Propriedade("imprimir", EditorBoolean.class));
            list.add(new Propriedade("condição", EditorCondicao.class));
            // Rounding is offered only while the shape is a rectangle, because no other shape
            // reads it.
            if (forma == RETANGULO) {
                list.add(new Propriedade("arredondada", EditorInt.class));
            }
        }
        return list;
    }

    @Override
    public String getAtributos() {
        StringBuilder bui = new StringBuilder(super.getAtributos());
        bui.append(StringUtil.getTag("corDaLinha", String.valueOf(corLinha.getRGB())));
        bui.append(StringUtil.getTag("corDePreenchimento", String.valueOf(corPreenchimento.getRGB())));
        bui.append(StringUtil.getTag("forma", String.valueOf(getForma())));
        bui.append(StringUtil.getTag("espessura", String.valueOf(espessura)));
        // Colours are saved as packed RGB ints and the shape as its numeric code.
        bui.append(StringUtil.getTag("arredondada", String.valueOf(arredondada)));
        // The condition is wrapped in CDATA so characters such as < or & in it do not break the
        // surrounding tags.
        bui.append(StringUtil.getTag("condicao", "<![CDATA[" + getCondicao() + "]]>"));
        return bui.toString();
    }

    @Override
    public void setAtributos(String atr) {
        // Refresh is switched off while the setters below each call atualizar(), and switched back
        // on after the superclass has read its part.
        setAtualizar(false);
        setCorDaLinha(StringUtil.getColor(atr, "corDaLinha"));
        setCorDePreenchimento(StringUtil.getColor(atr, "corDePreenchimento"));
        setForma(StringUtil.getInt(atr, "forma"));
        setEspessura(StringUtil.getInt(atr, "espessura"));
        setCondicao(StringUtil.getValor(atr, "condicao"));
        // Rounding is read only when its tag exists, so attribute text without it keeps the
        // current value, 0 by default.
        if (StringUtil.getValor(atr, "arredondada") != null) {
            setArredondada(StringUtil.getInt(atr, "arredondada"));
        }
        super.setAtributos(atr);
        setAtualizar(true);
    }

    @Override
    public void copiarAtributosDe(Componente comp) {
        setAtualizar(false);
        // Base attributes are copied for any component; the shape settings only when the source is
        // also a Forma.
        super.copiarAtributosDe(comp);
        if (comp instanceof Forma) {
            Forma f = (Forma) comp;
            setCorDaLinha(f.getCorDaLinha());
            setCorDePreenchimento(f.getCorDePreenchimento());
            setForma(f.getForma());
            setEspessura(f.getEspessura());
            setCondicao(f.getCondicao());
            setArredondada(f.getArredondada());
        }
        setAtualizar(true);
    }

    @Override
    public void copiarAtributosDe(String xml) {
        setAtualizar(false);
        // Here the superclass reads its part first, before the shape settings.
        super.copiarAtributosDe(xml);
        setCorDaLinha(StringUtil.getColor(xml, "corDaLinha"));
        setCorDePreenchimento(StringUtil.getColor(xml, "corDePreenchimento"));
        setForma(StringUtil.getInt(xml, "forma"));
        setEspessura(StringUtil.getInt(xml, "espessura"));
        setArredondada(StringUtil.getInt(xml, "arredondada"));
        setCondicao(StringUtil.getValor(xml, "condicao"));
        setAtualizar(true);
    }

    public String getCondicao() {
        return condicao;
    }

    public void setCondicao(String condicao) {
        // Unlike the other setters this does not call atualizar(); the drawing does not depend on
        // the condition.
        this.condicao = condicao;
    }

    public Color getCorDaLinha() {
        return corLinha;
    }

    public void setCorDaLinha(Color cor) {
        corLinha = cor;
        atualizar();
    }

    public Color getCorDePreenchimento() {
        return corPreenchimento;
    }

    public void setCorDePreenchimento(Color cor) {
        corPreenchimento = cor;
        atualizar();
    }

    public int getForma() {
        return forma;
    }

    public void setForma(int forma) {
        this.forma = forma;
        atualizar();
    }

    public int getEspessura() {
        return espessura;
    }

    public void setEspessura(int espessura) {
        this.espessura = espessura;
        atualizar();
    }

    @Override
    public void paint(Graphics g) {
        // Painting has two passes over the same shape code: first the fill in the fill colour,
        // then the outline in the line colour with a stroke as wide as espessura. Line shapes have
        // no fill case, so they only appear in the second pass.
        super.paint(g);
        Graphics2D g2 = (Graphics2D) g;
        g2.setColor(corPreenchimento);
        switch (forma) {
            case RETANGULO:
                // Width and height are reduced by one so the right and bottom edges stay inside
                // the component.
                g2.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, arredondada, arredondada);
                break;
            case ELIPSE:
                g2.fillOval(0, 0, getWidth() - 1, getHeight() - 1);
                break;
            case TRIANGULO_ACIMA:
                // Triangle vertices sit one pixel inside the bounds. For 75×75, pointing up gives
                // (1,74), (37,1) and (74,74).
                g2.fillPolygon(
                        new int[]{1, getWidth() / 2, getWidth() - 1},
                        new int[]{getHeight() - 1, 1, getHeight() - 1}, 3);
                break;
            case TRIANGULO_DIREITA:
                g2.fillPolygon(
                        new int[]{1, getWidth() - 1, 1},
                        new int[]{1, getHeight() / 2, getHeight() - 1}, 3);
                break;
            case TRIANGULO_ABAIXO:
                g2.fillPolygon(
                        new int[]{1, getWidth() / 2, getWidth() - 1},
                        new int[]{1, getHeight() - 1, 1}, 3);
                break;
            case TRIANGULO_ESQUERDA:
                g2.fillPolygon(
                        new int[]{getWidth() - 1, 1, getWidth() - 1},
                        new int[]{1, getHeight() / 2, getHeight() - 1}, 3);
                break;
        }
        g2.setColor(corLinha);
        // The stroke is set after the fill, so thickness affects only the outline and the lines.
        g2.setStroke(new BasicStroke(espessura));
        switch (forma) {
            case RETANGULO:
                g2.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, arredondada, arredondada);
                break;
            case ELIPSE:
                g2.drawOval(0, 0, getWidth() - 1, getHeight() - 1);
                break;
            case LINHA_HORIZONTAL:
                // The line runs across the vertical middle; for height 75 that is y=37.
                g2.drawLine(0, getHeight() / 2, getWidth() - 1, getHeight() / 2);
                break;
            case LINHA_VERTICAL:
                g2.drawLine(getWidth() / 2, 0, getWidth() / 2, getHeight() - 1);
                break;
            case TRIANGULO_ACIMA:
                g2.drawPolygon(
                        new int[]{1, getWidth() / 2, getWidth() - 1},
                        new int[]{getHeight() - 1, 1, getHeight() - 1}, 3);
                break;
            case TRIANGULO_DIREITA:
                g2.drawPolygon(
                        new int[]{1, getWidth() - 1, 1},
                        new int[]{1, getHeight() / 2, getHeight() - 1}, 3);
                break;
            case TRIANGULO_ABAIXO:
                g2.drawPolygon(
                        new int[]{1, getWidth() / 2, getWidth() - 1},
                        new int[]{1, getHeight() - 1, 1}, 3);
                break;
            case TRIANGULO_ESQUERDA:
                g2.drawPolygon(
                        new int[]{getWidth() - 1, 1, getWidth() - 1},
                        new int[]{1, getHeight() / 2, getHeight() - 1}, 3);
                break;
        }
    }
    @Override
    public Map<String, ProtocoloCampoImportacao> getMapCamposImportacao() {
        return mapCampoImportacao;
    }

    public void setArredondada(int arredondada) {
        this.arredondada = arredondada;
        atualizar();
    }

    public int getArredondada() {
        return arredondada;
    }
}
