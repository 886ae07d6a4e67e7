/*
 * Represents a previous result on the form designer. At design time it paints its name, or "Res.
 * Anterior" when the name is empty, inside a gray border. For data entry it returns either a
 * TextoEstatico showing the saved value or a ResultadoAnteriorDigitacao carrying its settings.
 * Origem, ordem, font, color and result tag round-trip as tag strings through
 * getAtributos/setAtributos, with setAtualizar(false)/true around bulk loads. The origem decides
 * whether the tag editor is offered. The deprecated conferência methods do nothing and return null
 * or false.
 */
package evtevex.laboratorio.configurador.componente;

import evtevex.laboratorio.configurador.ValoresPercentualDeltaCheck;
import evtevex.laboratorio.configurador.propriedade.EditorAlinhamentoHorizontal;
import evtevex.laboratorio.configurador.propriedade.EditorBoolean;
import evtevex.laboratorio.configurador.propriedade.EditorColor;
import evtevex.laboratorio.configurador.propriedade.EditorFont;
import evtevex.laboratorio.configurador.propriedade.EditorLigacoes;
import evtevex.laboratorio.configurador.propriedade.EditorOrdem;
import evtevex.laboratorio.configurador.propriedade.EditorOrigemResultadoAnterior;
import evtevex.laboratorio.configurador.propriedade.EditorTag;
import evtevex.laboratorio.configurador.propriedade.Propriedade;
import evtevex.laboratorio.digitacao.componente.ResultadoAnteriorDigitacao;
import evtevex.laboratorio.impressao.componente.TextoEstatico;
import evtevex.laboratorio.util.parsers.ProtocoloCampoImportacao;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.List;
import java.util.Map;

import javax.swing.SwingConstants;

public class ResultadoAnterior extends AbstractComponente implements Digitavel, ComponenteEditor {

    public static final String HORA_RESULTADO = "horaResultado";
    public static final String DATA_RESULTADO = "dataResultado";
    public static final String REQUISICAO = "requisicao";
    /**
     * Placeholder drawn by paintComponent only while getNome() is empty.
     */
    private String texto = "Res. Anterior";
    private String origem = "";
    private String tag = ""; // variable that stores the tag string
    private int alinHor;
    private int ordem = 1;
    /**
     * Backs get/setTagResultado and is what getAtributos serializes under "tagResultado"; it is
     * separate from the tag field, which is not serialized here.
     */
    private String tagSelecionada = "";

    public ResultadoAnterior() {
        alinHor = SwingConstants.LEFT;
        setTamanho(new Dimension(75, 25));
    }

    public void copiarAtributosDe(Componente comp) {
        // Updating is suspended for the whole copy and re-enabled only by the final
        // setAtualizar(true), so an exception in between leaves it off.
        setAtualizar(false);
        super.copiarAtributosDe(comp);
        if (comp instanceof ResultadoAnterior) {
            ResultadoAnterior res = (ResultadoAnterior) comp;
            // Beyond the superclass attributes, only ordem, origem and font are copied; alignment,
            // color and result tag are not.
            setOrdem(res.getOrdem());
            setOrigem(res.getOrigem());
            setFonte(res.getFonte());
        }
        setAtualizar(true);
    }

    /**
     * Unlike the Componente overload, this reads its own fields before delegating to the
     * superclass.
     */
    public void copiarAtributosDe(String xml) {
        setAtualizar(false);
        setFonte(StringUtil.getFonte(StringUtil.getValor(xml, "fonte")));
        setOrigem(StringUtil.getValor(xml, "origem"));
        setOrdem(StringUtil.getInt(xml, "ordem"));
        super.copiarAtributosDe(xml);
        setAtualizar(true);
    }

    public int getAlinhamentoHorizontal() {
        return alinHor;
    }

    public void setAlinhamentoHorizontal(int alinhamento) {
        this.alinHor = alinhamento;
        atualizar();
    }

    public Component getComponenteDigitacao(boolean valor) {
        // A saved value shown with valor false yields a static text with getValorResultado().
        // Every other combination yields a ResultadoAnteriorDigitacao. The static branch takes
        // getFont()/getForeground(), while the other branch takes getFonte()/getCorDaFonte().
        if (salvoValor == true && valor == false) {
            TextoEstatico texto = new TextoEstatico();
            texto.setDono(this);
            texto.setName(getNome());
            texto.setFont(getFont());
            texto.setDimensoes(getDimensoes());
            texto.setText(getValorResultado());
            texto.setForeground(getForeground());
            texto.setHorizontalAlignment(getAlinhamentoHorizontal());
            texto.setImprimir(this.imprimir);
            return texto;
        } else {
            ResultadoAnteriorDigitacao res = new ResultadoAnteriorDigitacao();
            res.setDono(this);
            res.setName(getNome());
            res.setDimensoes(getDimensoes());
            res.setForeground(this.getCorDaFonte());
            res.setFont(getFonte());
            res.setLigacoes(getLigacoes());
            res.setOrdem(getOrdem());
            res.setOrigem(this.getOrigem());            
            res.setTagResultado(getTagResultado());
            res.setImprimir(getImprimir());
            res.setAlinhamentoHorizontal(getAlinhamentoHorizontal());
            res.setRemoverVazio(getRemoverVazio());
            return res;
        }
    }

    public String getNomeBase() {
        return "ResAnterior";
    }

    @SuppressWarnings("deprecation")
    public List<Propriedade> getPropriedades() {
        List<Propriedade> list = super.getPropriedades();
        // Designer properties are appended only outside interfaceamento mode; otherwise the
        // superclass list is returned unchanged.
        if (modoInterfaceamento() == false) {
            list.add(new Propriedade("fonte", EditorFont.class));
            list.add(new Propriedade("cor da fonte", EditorColor.class));
            list.add(new Propriedade("origem", EditorOrigemResultadoAnterior.class));
            list.add(new Propriedade("ordem", EditorOrdem.class));
            list.add(new Propriedade("ligações", EditorLigacoes.class));
            list.add(new Propriedade("alinhamento horizontal", EditorAlinhamentoHorizontal.class));
            list.add(new Propriedade("remover vazio", EditorBoolean.class));
            list.add(new Propriedade("imprimir", EditorBoolean.class));
            // The tag editor is left out when origem is the result date or hour.
            if (!isOrigemDataHora()) { 
                list.add(new Propriedade(EditorTag.getDescricaoTag(), EditorTag.class));
            }
        }
        return list;
    }

    public int getOrdem() {
        return ordem;
    }

    public void setOrdem(int ordem) {
        this.ordem = ordem;
    }

    public String getOrigem() {
        return origem;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setOrigem(String origem) {
        // Null is stored as "" so isOrigemDataHora and getAtributos never see null.
        this.origem = origem == null ? "" : origem;
    }

    public String getAtributos() {
        StringBuilder bui = new StringBuilder(super.getAtributos());
        bui.append(StringUtil.getTag("fonte", StringUtil.getFonteAtributos(getFonte())));
        // Color is stored as the packed ARGB int from getRGB().
        bui.append(StringUtil.getTag("corDaFonte", String.valueOf(getCorDaFonte().getRGB())));
        bui.append(StringUtil.getTag("origem", getOrigem()));
        bui.append(StringUtil.getTag("ordem", String.valueOf(getOrdem())));
        // Falls back to "" whenever Funcoes.textoVazio reports the tag as empty.
        bui.append(StringUtil.getTag("tagResultado", !Funcoes.textoVazio(getTagResultado()) ? getTagResultado() : ""));
        return bui.toString();
    }

    public void setAtributos(String atr) {
        setAtualizar(false);
        setFonte(StringUtil.getFonte(StringUtil.getValor(atr, "fonte")));
        setCorDaFonte(StringUtil.getColor(atr, "corDaFonte"));
        setOrigem(StringUtil.getValor(atr, "origem"));
        setOrdem(StringUtil.getInt(atr, "ordem"));
        // Unlike copiarAtributosDe(String), this also restores the font color and the result tag.
        setTagResultado(StringUtil.getValor(atr, "tagResultado"));
        super.setAtributos(atr);
        setAtualizar(true);
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        FontMetrics met = g.getFontMetrics();
        String str = getNome().length() > 0 ? getNome() : texto;
        int h = met.getHeight();
        // Left inset is 3 px and right leaves 3 px to the edge; any other value centers. For a
        // width of 75 and a text width of 45, right gives 27 and center gives 15.
        int x = alinHor == SwingConstants.LEFT ? 3 : alinHor == SwingConstants.RIGHT ? getWidth() - met.stringWidth(str) - 3 : (getWidth() - met.stringWidth(str)) / 2;
        // The baseline is half the height plus half the font height, minus 2. For a height of 25
        // and a font height of 16 this is 12 + 8 - 2 = 18.
        g.drawString(str, x, (getHeight() / 2) + (h / 2) - 2);
        g.setColor(Color.gray);
        // One is subtracted from the size so the right and bottom edges fall inside the component.
        g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
    }

    public boolean isOrigemDataHora() {
        if (!Funcoes.textoVazio(origem)) {
            // Case-insensitive match against the two date/hour origem constants.
            return getOrigem().equalsIgnoreCase(DATA_RESULTADO) || origem.equalsIgnoreCase(HORA_RESULTADO);
        }
        return false;
    }

    @Override
    public void setTagResultado(String tag) {
        this.tagSelecionada = tag;
    }

    @Override
    public String getTagResultado() {
        return this.tagSelecionada;
    }  

    @Override
    @Deprecated
    public void setConferenciaAutomatica(String validacao) {
    }

    @Override
    @Deprecated
    public String getConferenciaAutomatica() {
        return null;
    }

    @Deprecated
    @Override
    public boolean isConferenciaAutomatica() {
        return false;
    }

    @Deprecated
    @Override
    public ValoresPercentualDeltaCheck getPercentualDeVariacao() {
        return null;
    }

    @Deprecated
    @Override
    public String getTipoConferenciaAutomatica() {
        return null;
    }

    @Override
    public void atualizaComboTagResultado() {
        // Notifies the page's gerenciador, passing null, only when one is set.
        if (pag.getGerenciador() != null) {
            pag.getGerenciador().dadosAlterados(null);
        }
    }
    
    @Override
    public Map<String, ProtocoloCampoImportacao> getMapCamposImportacao() { 
        return mapCampoImportacao;
    }
}
