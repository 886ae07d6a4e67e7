/*
 * Describes a signature field in a layout designer, holding a stretch flag, horizontal and
 * vertical alignment and a database field name. These values are written to and read from tagged
 * attribute text along with the superclass attributes. They are also passed on to a new
 * AssinaturaImpressao built for data entry. In the designer, the field is drawn as a bordered box
 * with a centred label.
 */
package evtevex.laboratorio.configurador.componente;

import evtevex.laboratorio.impressao.componente.AssinaturaImpressao;
import evtevex.laboratorio.util.parsers.ProtocoloCampoImportacao;
import evtevex.util.StringUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Map;

/**
 * Dados de um campo de assinatura.
 */
public class Assinatura extends AbstractComponente {

    /**
     * Alignments are kept here instead of in the superclass, and the accessors below override the
     * inherited ones.
     */
    private boolean estender = false;
    private int alinHori = 0;
    private int alinVert = 0;
    private String campoBanco = "";

    /**
     * Cria uma nova instância de Assinatura
     */
    public Assinatura() {
        // A new signature starts as a 75 by 75 box.
        setTamanho(new Dimension(75, 75));
    }

    @Override
    public String getNomeBase() {
        return "Assinatura";
    }

    @Override
    public void copiarAtributosDe(Componente comp) {
        // setEstender and the alignment setters each call atualizar(), so updates are turned off
        // for the whole copy and turned back on only at the end.
        setAtualizar(false);
        super.copiarAtributosDe(comp);
        // The database field and the stretch flag are copied only from an Imagem or an Assinatura.
        // From any other Componente, only what the superclass copies is taken.
        if (comp instanceof Imagem) {
            Imagem img = (Imagem) comp;
            setCampoDoBanco(img.getCampoDoBanco());
            setEstender(img.getEstender());
        } else if (comp instanceof Assinatura) {
            Assinatura ass = (Assinatura) comp;
            setCampoDoBanco(ass.getCampoDoBanco());
            setEstender(ass.getEstender());
        }
        setAtualizar(true);
    }

    @Override
    public void copiarAtributosDe(String xml) {
        setAtualizar(false);
        // The tag names read here must match the ones getAtributos writes, or a saved value comes
        // back as a default.
        setEstender(StringUtil.getBoolean(StringUtil.getValor(xml, "estender")));
        setCampoDoBanco(StringUtil.getValor(xml, "campoBanco"));
        super.copiarAtributosDe(xml);
        setAtualizar(true);
    }

    /**
     * Define o campo do banco que será utilizado para obter a imagem.
     */
    public void setCampoDoBanco(String nomeCampo) {
        campoBanco = nomeCampo;
    }

    /**
     * Retorna o campo do banco que será utilizado para obter a imagem.
     */
    public String getCampoDoBanco() {
        return campoBanco;
    }

    /**
     * Verifica se imagem será esticada.
     */
    public boolean getEstender() {
        return estender;
    }

    /**
     * Define se a imagem será esticada.
     */
    public void setEstender(boolean estender) {
        this.estender = estender;
        atualizar();
    }

    @Override
    public int getAlinhamentoHorizontal() {
        return alinHori;
    }

    @Override
    public void setAlinhamentoHorizontal(int alinhamento) {
        this.alinHori = alinhamento;
        atualizar();
    }

    @Override
    public int getAlinhamentoVertical() {
        return alinVert;
    }

    @Override
    public void setAlinhamentoVertical(int alinhamento) {
        this.alinVert = alinhamento;
        atualizar();
    }

    @Override
    public String getAtributos() {
        // The superclass tags come first, and the two signature tags are appended after them.
        StringBuilder bui = new StringBuilder(super.getAtributos());
        bui.append(StringUtil.getTag("estender", String.valueOf(getEstender())));
        bui.append(StringUtil.getTag("campoBanco", getCampoDoBanco()));
        return bui.toString();
    }

    @Override
    public void setAtributos(String atr) {
        setAtualizar(false);
        setEstender(StringUtil.getBoolean(StringUtil.getValor(atr, "estender")));
        setCampoDoBanco(StringUtil.getValor(atr, "campoBanco"));
        super.setAtributos(atr);
        setAtualizar(true);
    }

    @Override
    public Component getComponenteDigitacao(boolean edicao) {
        // Each call builds a new component and copies the current settings onto it, so later
        // changes to this object reach only components built afterwards.
        AssinaturaImpressao ass = new AssinaturaImpressao();
        ass.setName(getNome());
        ass.setDono(this);
        ass.setDimensoes(getDimensoes());

        ass.setEstender(getEstender());

        ass.setAlinhamentoHorizontal(getAlinhamentoHorizontal());
        ass.setAlinhamentoVertical(getAlinhamentoVertical());

        ass.setCampoBanco(getCampoDoBanco());

        return ass;
    }

    @Override
    public void paint(Graphics g) {
        Dimension d = getSize();
        g.setColor(Color.black);
        FontMetrics m = g.getFontMetrics();
        int w = m.stringWidth("Assinatura");
        int h = m.getHeight();
        int descent = m.getDescent();
        // The label is centred by its text metrics. For example, a 75-wide box with text 50 wide
        // gives x = 12, and a 75-high box with line height 15 and descent 3 gives a baseline y =
        // 42.
        g.drawString("Assinatura", (d.width - w) / 2, (d.height + h) / 2 - descent);
        // Subtracting 1 keeps the right and bottom edges of the border inside the component.
        g.drawRect(0, 0, d.width - 1, d.height - 1);
    }

    @Override
    public Map<String, ProtocoloCampoImportacao> getMapCamposImportacao() {
        // This returns the inherited import map as it is.
        return mapCampoImportacao;
    }
}
