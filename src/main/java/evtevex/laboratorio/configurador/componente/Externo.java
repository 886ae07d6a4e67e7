/*
 * A designer component, sized 75×25 by default, that stands for an externally supplied value on a
 * layout page. It publishes the editable properties, saves and restores its settings as tagged
 * attribute text, and copies them from another component. In the designer it paints a placeholder.
 * At data entry it is replaced by a read-only text when a value has been saved and edition is off,
 * and otherwise by an input component. It also keeps a result tag registered with its page and the
 * settings for automatic result checking against a variation percentage.
 */
package evtevex.laboratorio.configurador.componente;

import evtevex.laboratorio.configurador.ValoresPercentualDeltaCheck;
import evtevex.laboratorio.configurador.propriedade.EditorAlinhamentoHorizontal;
import evtevex.laboratorio.configurador.propriedade.EditorBoolean;
import evtevex.laboratorio.configurador.propriedade.EditorCampoExterno;
import evtevex.laboratorio.configurador.propriedade.EditorColor;
import evtevex.laboratorio.configurador.propriedade.EditorConferenciaAutomatica;
import evtevex.laboratorio.configurador.propriedade.EditorFont;
import evtevex.laboratorio.configurador.propriedade.EditorLigacoes;
import evtevex.laboratorio.configurador.propriedade.EditorPercentual;
import evtevex.laboratorio.configurador.propriedade.EditorTag;
import evtevex.laboratorio.configurador.propriedade.Propriedade;
import evtevex.laboratorio.digitacao.componente.ExternoDigitacao;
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

public class Externo extends AbstractComponente implements Digitavel,  ComponenteEditor {

    /**
     * Name of the external field; kept non-null because setCampoExterno ignores null, and paint
     * relies on this when it calls length().
     */
    private String campoExterno;
    /**
     * Horizontal alignment code: 2 draws text on the left, 4 on the right, and any other value
     * centres it (see paint).
     */
    private int alinHor;
    private String tagSelecionada = null;
    /**
     * Stored answer to the automatic-check question; only "sim" (any case) turns checking on, see
     * isConferenciaAutomatica.
     */
    private String conferenciaAutomaticaResultado = "não";
    /**
     * Stays null until attributes are loaded or copied; getAtributos writes it only when it is
     * non-null.
     */
    private ValoresPercentualDeltaCheck percentualDeVariacao;

    public Externo() {
        campoExterno = "";
        alinHor = 2;
        setTamanho(new Dimension(75, 25));
    }

    @Override
    public String getNomeBase() {
        return "Externo";
    }

    @Override
    public List<Propriedade> getPropriedades() {
        // Starts from the base list and appends to it; in interfacing mode only the inherited
        // properties are offered.
        List<Propriedade> props = super.getPropriedades();
        if (!modoInterfaceamento()) {
            props.add(new Propriedade("cor da fonte", EditorColor.class));
            props.add(new Propriedade("cor de fundo", EditorColor.class));
            props.add(new Propriedade("fonte", EditorFont.class));
            props.add(new Propriedade("resultado anterior", EditorBoolean.class));
            if (getResultadoAnterior()) {
                props.add(new Propriedade(EditorTag.getDescricaoTag(), EditorTag.class));
            }
            // The automatic-check question is offered for every check type except "Desativada".
            if(!getTipoCalculoConferenciaAutomatica().equalsIgnoreCase("Desativada")) {
                props.add(new Propriedade(EditorConferenciaAutomatica.getDescricao(), EditorConferenciaAutomatica.class));
            }
            // The percentage editor appears for type "Média" whatever the answer, but for "Valores
            // normais e média" only when checking is active, that is, when the answer is "sim".
            if((isConferenciaAutomatica() && getTipoCalculoConferenciaAutomatica().equalsIgnoreCase("Valores normais e média")) || getTipoCalculoConferenciaAutomatica().equalsIgnoreCase("Média")) {
                props.add(new Propriedade("percentual de variação", EditorPercentual.class));
            }
            props.add(new Propriedade("ligações", EditorLigacoes.class));
            props.add(new Propriedade("remover vazio", EditorBoolean.class));
            props.add(new Propriedade("alinhamento horizontal", EditorAlinhamentoHorizontal.class));
            props.add(new Propriedade("opaco", EditorBoolean.class));
            props.add(new Propriedade("imprimir", EditorBoolean.class));
            props.add(new Propriedade("campoExterno", EditorCampoExterno.class));
        }
        return props;
    }

    @Override
    public String getAtributos() {
        // Colours are saved as packed RGB ints. The result tag is written only while "resultado
        // anterior" is on, so setAtributos may later find it absent.
        StringBuffer str = new StringBuffer(super.getAtributos());
        str.append(StringUtil.getTag("corDaFonte", String.valueOf(getCorDaFonte().getRGB())));
        str.append(StringUtil.getTag("corDeFundo", String.valueOf(getCorDeFundo().getRGB())));
        str.append(StringUtil.getTag("fonte", StringUtil.getFonteAtributos(getFonte())));
        str.append(StringUtil.getTag("campoExterno", getCampoExterno()));
        str.append(StringUtil.getTag("opaco", String.valueOf(getOpaco())));
        str.append(StringUtil.getTag("conferenciaResultadoAutomatico",getConferenciaAutomatica()));
        if(percentualDeVariacao != null)
            str.append(StringUtil.getTag("percentualVariacao",percentualDeVariacao.toString()));
        if (getResultadoAnterior()) {
            str.append(StringUtil.getTag("tagResultado", getTagResultado()));
        }
        return str.toString();
    }

    @Override
    public void setAtributos(String atr) {
        // Every setter below calls atualizar(); the flag is switched off while they run and
        // switched back on only after the superclass has read its own attributes.
        setAtualizar(false);
        setCorDaFonte((StringUtil.getColor(atr, "corDaFonte")));
        setCorDeFundo((StringUtil.getColor(atr, "corDeFundo")));
        setFonte(StringUtil.getFonte(StringUtil.getValor(atr, "fonte")));
        setCampoExterno(StringUtil.getValor(atr, "campoExterno"));
        setOpaco(StringUtil.getBoolean(atr, "opaco"));
        setTagResultado(StringUtil.getValor(atr, "tagResultado"));
        setConferenciaAutomatica(StringUtil.getValor(atr, "conferenciaResultadoAutomatico"));
        if(percentualDeVariacao == null) {
            percentualDeVariacao = new ValoresPercentualDeltaCheck();
        }
        // Turns a locale-formatted number into dot-decimal form by dropping thousands dots and
        // then turning the comma into a dot, e.g. "1.234,5" → "1234,5" → "1234.5".
        percentualDeVariacao.setPercentualVariacao(StringUtil.getValor(atr, "percentualVariacao").replace(".","").replace(",","."));
        super.setAtributos(atr);
        setAtualizar(true);
    }

    @Override
    public void copiarAtributosDe(Componente comp) {
        setAtualizar(false);
        // Base attributes are copied for any component; the fields below only when the source is
        // also an Externo. The result tag and the check answer are not copied.
        super.copiarAtributosDe(comp);
        if (comp instanceof Externo) {
            Externo e = (Externo) comp;
            setCampoExterno(e.getCampoExterno());
            setOpaco(e.getOpaco());
            setCorDeFundo(e.getCorDeFundo());
            setCorDaFonte(e.getCorDaFonte());
            setFonte(e.getFonte());
            ValoresPercentualDeltaCheck valDeltaCheck = e.getPercentualDeVariacao();
            if (valDeltaCheck != null) {
                // A clone is stored so the two components do not share one percentage object; when
                // the source has none, this component keeps its current value.
                setPercentualDeVariacao((ValoresPercentualDeltaCheck) valDeltaCheck.clone());
            }
        }
        setAtualizar(true);
    }

    @Override
    public void copiarAtributosDe(String xml) {
        setAtualizar(false);
        setCorDeFundo((StringUtil.getColor(xml, "corDeFundo")));
        setCorDaFonte((StringUtil.getColor(xml, "corDaFonte")));
        setFonte(StringUtil.getFonte(StringUtil.getValor(xml, "fonte")));
        setCampoExterno(StringUtil.getValor(xml, "campoExterno"));
        setOpaco(StringUtil.getBoolean(xml, "opaco"));
        if (percentualDeVariacao == null) {
            percentualDeVariacao = new ValoresPercentualDeltaCheck();
        }
        // Same normalisation as in setAtributos: "1.234,5" becomes "1234.5".
        percentualDeVariacao.setPercentualVariacao(StringUtil.getValor(xml, "percentualVariacao").replace(".","").replace(",","."));
        super.copiarAtributosDe(xml);
        setAtualizar(true);
    }

    @Override
    public void setAlinhamentoHorizontal(int alinhamento) {
        alinHor = alinhamento;
        atualizar();
    }

    @Override
    public int getAlinhamentoHorizontal() {
        return alinHor;
    }

    public boolean getOpaco() {
        return isOpaque();
    }

    public void setOpaco(boolean opaco) {
        setOpaque(opaco);
        atualizar();
    }

    public void setCampoExterno(String campo) {
        // A null name is ignored, keeping the previous value and skipping the refresh.
        if (campo != null) {
            campoExterno = campo;
            atualizar();
        }
    }

    public String getCampoExterno() {
        return campoExterno;
    }

    public void setCorDeFundo(Color cor) {
        setBackground(cor);
        atualizar();
    }

    public Color getCorDeFundo() {
        return getBackground();
    }

    @Override
    public Component getComponenteDigitacao(boolean edicao) {
        // Outside edition, a component with a saved value shows a static text. Its display text is
        // the raw result, and its value is the result after decimal normalisation.
        if (!edicao && salvoValor) {
            TextoEstatico texto = new TextoEstatico();
            texto.setDono(this);
            texto.setName(getNome());
            texto.setFont(getFont());
            texto.setDimensoes(getDimensoes());
            texto.setText(getValorResultado());
            texto.setValor(StringUtil.getValorString(StringUtil.strDecimal(getValorResultado())));
            texto.setOpaque(getOpaco());
            texto.setForeground(getForeground());
            texto.setBackground(getBackground());
            texto.setHorizontalAlignment(getAlinhamentoHorizontal());
            texto.setImprimir(getImprimir());
            return texto;
        }
        // In every other case an input component is built, with the designer bounds, colours, font
        // and alignment.
        ExternoDigitacao ed = new ExternoDigitacao();
        ed.setDono(this);
        ed.setName(getNome());
        ed.setBounds(getDimensoes());
        ed.setOpaque(getOpaco());
        ed.setBackground(getCorDeFundo());
        ed.setForeground(getCorDaFonte());
        ed.setFont(getFonte());
        ed.setAlinhamentoHorizontal(getAlinhamentoHorizontal());
        return ed;
    }

    @Override
    public void paint(Graphics g) {
        if (isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        g.setColor(getForeground());
        FontMetrics met = g.getFontMetrics();
        int h = met.getHeight();
        // Shows the external field name, or the component name while no field is set.
        String str = campoExterno.length() > 0 ? campoExterno : getNome();
        // With width 75 and a text 30 px wide: left gives x=3, right gives 75-30-3=42, centred
        // gives (75-30)/2=22.
        int x = alinHor == 2 ? 3 :
                alinHor == 4 ? getWidth() - met.stringWidth(str) - 3 :
                        (getWidth() - met.stringWidth(str)) / 2;
        // Vertically centres the text. For height 25 and a font height of 16 the baseline is
        // 12+8-2=18.
        g.drawString(str, x, getHeight() / 2 + h / 2 - 2);
        g.setColor(Color.gray);
        // A one-pixel gray frame always marks the component bounds in the designer.
        g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
    }

    @Override
    public void setTagResultado(String tag) {
        // The page keeps a registry of tags in use. The old tag is released before the new one is
        // claimed, so a component holds at most one registration. Both steps are skipped when the
        // component is not on a page.
        if (!Funcoes.textoVazio(tagSelecionada) && pag != null) {
            pag.removeTagEmUso(tagSelecionada);
        }
        tagSelecionada = tag;
        if (pag != null) {
            pag.adicionaTagEmUso(tag, this);
        }
    }

    @Override
    public ValoresPercentualDeltaCheck getPercentualDeVariacao() {
        return percentualDeVariacao;
    }

    public void setPercentualDeVariacao(ValoresPercentualDeltaCheck percentualVariacao) {
        this.percentualDeVariacao = percentualVariacao;
    }

    @Override
    public String getTagResultado() {
        return tagSelecionada;
    }

    @Override
    public void setConferenciaAutomatica(String validacao) {
        conferenciaAutomaticaResultado = validacao;
    }

    @Override
    public String getConferenciaAutomatica() {
        return conferenciaAutomaticaResultado;
    }

    @Override
    public boolean isConferenciaAutomatica() {
        String tipoCalculo = getTipoCalculoConferenciaAutomatica();
        // An empty check type means checking is off, whatever the stored answer.
        if (Funcoes.textoVazio(tipoCalculo)) {
            return false;
        }
        // True only when the answer is "sim" and the type is "Média" or "Valores normais e média";
        // any other type, including "Desativada", gives false.
        return getConferenciaAutomatica().equalsIgnoreCase("sim") && !tipoCalculo.equalsIgnoreCase("Desativada") &&
                (tipoCalculo.equalsIgnoreCase("Média") || tipoCalculo.equalsIgnoreCase("Valores normais e média"));
    }

    @Override
    public String getTipoConferenciaAutomatica() {
        return getTipoCalculoConferenciaAutomatica();
    }

    @Override
    public void atualizaComboTagResultado() {
        // Expects the component to be on a page, since pag is dereferenced without a null check.
        // It tells the page manager that data changed so tag choices can be rebuilt.
        if (pag.getGerenciador() != null) {
            pag.getGerenciador().dadosAlterados(null);
        }
    }
    @Override
    public Map<String, ProtocoloCampoImportacao> getMapCamposImportacao() {
        return mapCampoImportacao;
    }
}
