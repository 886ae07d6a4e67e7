/*
 * Models an expression field on a laboratory report layout, in its design-time form. It holds the
 * expression text, number mask, alignment, reference values, previous-result tag and
 * automatic-check settings, and turns them into attribute tags and back. It builds either a
 * read-only text or an editable ExpressaoDigitacao for data entry. Reference-value changes are
 * pushed to rulers and charts on the same page, and result tags are registered with the page. Bulk
 * loads run between setAtualizar(false) and setAtualizar(true).
 */
package evtevex.laboratorio.configurador.componente;

import evtevex.laboratorio.configurador.DialogoParametrosCorpo;
import evtevex.laboratorio.configurador.ValoresPercentualDeltaCheck;
import evtevex.laboratorio.configurador.ValoresReferencia;
import evtevex.laboratorio.configurador.propriedade.EditorAlinhamentoHorizontal;
import evtevex.laboratorio.configurador.propriedade.EditorBoolean;
import evtevex.laboratorio.configurador.propriedade.EditorColor;
import evtevex.laboratorio.configurador.propriedade.EditorConferenciaAutomatica;
import evtevex.laboratorio.configurador.propriedade.EditorExpressao;
import evtevex.laboratorio.configurador.propriedade.EditorFont;
import evtevex.laboratorio.configurador.propriedade.EditorLigacoes;
import evtevex.laboratorio.configurador.propriedade.EditorMascaraNumero;
import evtevex.laboratorio.configurador.propriedade.EditorPercentual;
import evtevex.laboratorio.configurador.propriedade.EditorTag;
import evtevex.laboratorio.configurador.propriedade.EditorValorReferencia;
import evtevex.laboratorio.configurador.propriedade.Propriedade;
import evtevex.laboratorio.digitacao.componente.ExpressaoDigitacao;
import evtevex.laboratorio.impressao.componente.TextoEstatico;
import evtevex.laboratorio.util.parsers.ProtocoloCampoImportacao;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;

public class Expressao extends AbstractComponente implements Digitavel, ComponenteEditor {

    /**
     * Placeholder painted in the designer while the component has no name.
     */
    private String texto = "Expressão";
    private String exp = "";
    /**
     * Starts at 2, the value of JLabel.LEFT; paintComponent compares it against JLabel.LEFT and
     * JLabel.RIGHT.
     */
    private int alinHor = 2;
    private String tagSelecionada = null;
    /**
     * Compared against "sim" in isConferenciaAutomatica; any other value counts as off.
     */
    private String conferenciaAutomaticaResultado = "não";
    private ValoresPercentualDeltaCheck percentualDeVariacao;
    private ValoresReferencia valores;
    private String masc = "";
    private boolean valorAlterado = false;

    public Expressao() {
        setSize(new Dimension(75, 25));
        // The field initializers run first, so the mask is still empty here and the reference
        // values always start with the default "#####,####" mask.
        valores = ValoresReferencia.novaInstancia(
                1, getMascara().trim().length() == 0 ? "#####,####" : getMascara());
    }

    /**
     * Copies from any component, and also copies expression, font, mask and a clone of the
     * reference values when the source is an Expressao.
     */
    public void copiarAtributosDe(Componente comp) {
        setAtualizar(false);
        super.copiarAtributosDe(comp);
        if (comp instanceof Expressao) {
            Expressao exp = (Expressao) comp;
            setExpressao(exp.getExpressao());
            setFonte(exp.getFonte());
            setMascara(exp.masc);
            ValoresReferencia val = exp.getValoresDeReferencia();
            if (val != null) {
                // Cloning keeps the two components from editing the same reference-value object.
                // The setter also pushes the clone to dependent rulers and charts.
                setValoresDeReferencia((ValoresReferencia) val.clone());
            }
        }
        setAtualizar(true);
    }

    @Override
    public void copiarAtributosDe(String xml) {
        setAtualizar(false);
        setCorDaFonte(StringUtil.getColor(xml, "corDaFonte"));
        setExpressao(StringUtil.getValor(xml, "expressao"));
        setFonte(StringUtil.getFonte(StringUtil.getValor(xml, "fonte")));
        // The mask must be set before the reference values are loaded. A changed non-empty mask
        // replaces the valores instance, which would discard anything loaded earlier.
        setMascara(StringUtil.getValor(xml, "mascara"));
        if (valores != null) {
            valores.setAtributos(StringUtil.getValor(xml, "valoresDeReferencia"));
        }
        super.copiarAtributosDe(xml);
        setAtualizar(true);
    }

    /**
     * A null mask, or one equal to the current mask ignoring case, leaves state unchanged. A new
     * non-empty mask forces right alignment and starts fresh reference values built with that
     * mask. An empty mask is stored without touching alignment or valores. atualizar runs in every
     * case.
     */
    public void setMascara(String masc) {
        if (masc != null && !this.masc.equalsIgnoreCase(masc)) {
            this.masc = masc;
            if (masc.length() > 0) {
                setAlinhamentoHorizontal(JLabel.RIGHT);
                valores = ValoresReferencia.novaInstancia(
                        1, masc);
            }
        }
        atualizar();
    }

    public String getMascara() {
        return this.masc;
    }

    public ValoresReferencia getValoresDeReferencia() {
        return valores;
    }

    public void setValoresDeReferencia(ValoresReferencia valores) {
        this.valores = valores;
        atualizarDependentesValorDeReferencia();
    }

    /**
     * Both accessors pass the text through limpaCdata, so the stored and returned forms go through
     * the same step; getAtributos wraps it with preencheCData when saving.
     */
    public String getExpressao() {
        return limpaCdata(exp);
    }

    public void setExpressao(String exp) {
        this.exp = limpaCdata(exp);
    }

    /**
     * Adds the editable properties only outside interfacing mode. For example, type "Média" always
     * shows the variation percentage. "Valores normais e média" shows it only when
     * isConferenciaAutomatica is true.
     */
    public List<Propriedade> getPropriedades() {
        List<Propriedade> list = super.getPropriedades();
        if (!modoInterfaceamento()) {
            list.add(new Propriedade("fonte", EditorFont.class));
            list.add(new Propriedade("cor da fonte", EditorColor.class));
            list.add(new Propriedade("expressão", EditorExpressao.class));
            list.add(new Propriedade("resultado anterior", EditorBoolean.class));
            if (DialogoParametrosCorpo.isDestacarValorReferencia()) {
                list.add(new Propriedade("colorir referência", EditorBoolean.class));
            }
            if (getResultadoAnterior()) {
                list.add(new Propriedade(EditorTag.getDescricaoTag(), EditorTag.class));
            }
            if (!getTipoCalculoConferenciaAutomatica().equalsIgnoreCase("Desativada")) {
                list.add(new Propriedade(EditorConferenciaAutomatica.getDescricao(), EditorConferenciaAutomatica.class));
            }
            if ((isConferenciaAutomatica() && getTipoCalculoConferenciaAutomatica().equalsIgnoreCase("Valores normais e média"))
                    || getTipoCalculoConferenciaAutomatica().equalsIgnoreCase("Média")) {
                list.add(new Propriedade("percentual de variação", EditorPercentual.class));
            }
            list.add(new Propriedade("ligações", EditorLigacoes.class));
            list.add(new Propriedade("alinhamento horizontal", EditorAlinhamentoHorizontal.class));
            list.add(new Propriedade("remover vazio", EditorBoolean.class));
            list.add(new Propriedade("imprimir", EditorBoolean.class));
            list.add(new Propriedade("máscara", EditorMascaraNumero.class));
            list.add(new Propriedade("valores de referência", EditorValorReferencia.class));
        }
        return list;
    }

    public String getNomeBase() {
        return "Expressao";
    }

    /**
     * Renames an identifier inside the expression without touching quoted text. Identifiers are
     * runs of letters or digits, matched ignoring case. Example: renaming A to X in A+AB*"A" gives
     * X+AB*"A": AB is a different token and the quoted A is copied verbatim. Does nothing when the
     * two names are equal ignoring case.
     */
    public void trocarIdent(String antigo, String novo) {
        if (!antigo.equalsIgnoreCase(novo)) {
            StringBuilder novaExp = new StringBuilder();
            StringBuilder buf = new StringBuilder();
            char[] c = exp.toCharArray();
            for (int i = 0; i < c.length; i++) {
                if (c[i] == '"') {
                    novaExp.append(buf);
                    // Copies the opening quote and steps past it, so the inner loop starts on the
                    // first quoted character.
                    novaExp.append(c[i++]);
                    while (i < c.length && c[i] != '"') {//trecho de texto
                        novaExp.append(c[i++]);
                    }
                    // An unterminated quote stops at the end of the array, so the closing quote is
                    // appended only when present.
                    if (i < c.length) {
                        novaExp.append(c[i]);
                    }
                    buf.delete(0, buf.length());
                } else if (!Character.isLetterOrDigit(c[i])) {
                    novaExp.append((buf.toString().equalsIgnoreCase(antigo)) ? novo : buf);
                    novaExp.append(c[i]);
                    buf.delete(0, buf.length());
                } else {
                    buf.append(c[i]);
                }
            }
            //Termina de colocar o texto do buffer
            exp = novaExp.append((buf.toString().equalsIgnoreCase(antigo)) ? novo : buf).toString();
        }
    }

    /**
     * Percentage and result tag are written only when set or enabled. setAtributos reads them back
     * with the same tag names.
     */
    public String getAtributos() {
        StringBuilder bui = new StringBuilder(super.getAtributos());
        bui.append(StringUtil.getTag("corDaFonte", String.valueOf(getCorDaFonte().getRGB())));
        bui.append(StringUtil.getTag("expressao", StringUtil.preencheCData(getExpressao())));
        bui.append(StringUtil.getTag("fonte", StringUtil.getFonteAtributos(getFonte())));
        bui.append(StringUtil.getTag("conferenciaResultadoAutomatico", getConferenciaAutomatica()));
        bui.append(StringUtil.getTag("mascara", getMascara()));
        if (percentualDeVariacao != null) {
            bui.append(StringUtil.getTag("percentualVariacao", percentualDeVariacao.toString()));
        }
        bui.append(StringUtil.getTag("valorAlterado", String.valueOf(valorAlterado())));
        if (getResultadoAnterior()) {
            bui.append(StringUtil.getTag("tagResultado", getTagResultado()));
        }
        if (valores != null) {
            bui.append(StringUtil.getTag("valoresDeReferencia", valores.getAtributos()));
        }
        return bui.toString();
    }

    public void setAtributos(String atr) {
        setAtualizar(false);
        setCorDaFonte(StringUtil.getColor(atr, "corDaFonte"));
        setExpressao(StringUtil.getValor(atr, "expressao"));
        setFonte(StringUtil.getFonte(StringUtil.getValor(atr, "fonte")));
        // Registers the tag with the page before the rest of the state is loaded. See
        // setTagResultado.
        setTagResultado(StringUtil.getValor(atr, "tagResultado"));
        setConferenciaAutomatica(StringUtil.getValor(atr, "conferenciaResultadoAutomatico"));
        // Created lazily because the constructor leaves it null.
        if (percentualDeVariacao == null) {
            percentualDeVariacao = new ValoresPercentualDeltaCheck();
        }
        // Turns a decimal comma into a dot before parsing, e.g. "2,5" becomes "2.5".
        percentualDeVariacao.setPercentualVariacao(StringUtil.getValor(atr, "percentualVariacao").replace(",", "."));
        setValorAlterado(StringUtil.getBoolean(atr, "valorAlterado"));
        // Again set before loading the reference values, for the reason given in
        // copiarAtributosDe(String).
        setMascara(StringUtil.getValor(atr, "mascara"));
        if (valores != null) {
            valores.setAtributos(StringUtil.getValor(atr, "valoresDeReferencia"));
        }
        super.setAtributos(atr);
        setAtualizar(true);
    }

    public void setValorAlterado(boolean alterado) {
        valorAlterado = alterado;
    }

    public boolean valorAlterado() {
        return valorAlterado;
    }

    /**
     * Outside editing, once a value has been saved this session, a static text shows the stored
     * result. Otherwise an ExpressaoDigitacao is built that carries the expression, mask, links
     * and reference values for evaluation.
     */
    public Component getComponenteDigitacao(boolean edicao) {
        if (!edicao && salvoValor) {//faz-se um teste para saber se já foi salvo nesta sessão
            TextoEstatico texto = new TextoEstatico();
            texto.setDono(this);
            texto.setName(getNome());
            texto.setFont(getFont());
            texto.setDimensoes(getDimensoes());
            texto.setText(getValorResultado());
            // Keeps a numeric value alongside the displayed text when the result parses as a
            // number.
            texto.setValor(converte(getValorResultado()));
            texto.setForeground(getForeground());
            texto.setHorizontalAlignment(getAlinhamentoHorizontal());
            texto.setProcessarTagsHTML(true);
            texto.setImprimir(getImprimir());
            return texto;
        } else {
            ExpressaoDigitacao exp = new ExpressaoDigitacao();
            exp.setDono(this);
            exp.setName(getNome());
            exp.setDimensoes(getDimensoes());
            exp.setForeground(getCorDaFonte());
            exp.setFont(getFonte());
            exp.setExpressao(getExpressao());
            exp.setImprimir(getImprimir());
            exp.setLigacoes(getLigacoes());
            exp.setResultadoAnterior(getResultadoAnterior());
            exp.setAlinhamentoHorizontal(getAlinhamentoHorizontal());
            exp.setRemoverVazio(getRemoverVazio());
            exp.setMascara(getMascara());
            exp.setValoresReferencia(getValoresDeReferencia());
            return exp;
        }
    }

    /**
     * Does nothing until the component belongs to a page. A ReguaReferencial receives the values
     * only when its origin equals this name ignoring case. Every Grafico on the page receives
     * them, whatever its source.
     */
    private void atualizarDependentesValorDeReferencia() {
        if (pag != null) {
            Iterator<Componente> it = pag.getComponentes().iterator();
            while (it.hasNext()) {
                Componente comp = it.next();
                if (comp instanceof ReguaReferencial
                        && ((ReguaReferencial) comp).getOrigem().equalsIgnoreCase(getNome())) {
                    ((ReguaReferencial) comp).setValoresDeReferencia(valores);
                } else if (comp instanceof Grafico) {
                    ((Grafico) comp).setValoresDeReferencia(valores);
                }

            }
        }
    }

    public int getAlinhamentoHorizontal() {
        return alinHor;
    }

    public void setAlinhamentoHorizontal(int alinhamento) {
        alinHor = alinhamento;
        atualizar();
    }

    /**
     * Lists sibling expressions whose text contains this name as a plain substring. A name "A"
     * therefore also matches an expression that uses "AB", and the component lists itself if its
     * own expression contains its name.
     */
    public String[] getComponentesComReferencia() {
        ArrayList<String> res = new ArrayList<String>();
        Container pai = getParent();
        if (pai != null) {
            Component[] comp = pai.getComponents();
            String ident = "";
            String nome = this.getNome();
            for (int i = 0; i < comp.length; i++) {
                if (comp[i] instanceof Expressao) {
                    ident = ((Expressao) comp[i]).getExpressao();
                    if (ident.indexOf(nome) > -1) {
                        res.add(((Expressao) comp[i]).getNome());
                    }
                }
            }
        }
        return res.toArray(new String[0]);
    }

    /**
     * Designer preview only: the name, or the placeholder, inside a gray border. Example: width 75
     * and text width 40 give x 32 when right aligned and x 17 when centred. Height 25 with font
     * height 14 gives baseline 12+7-2=17.
     */
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        FontMetrics met = g.getFontMetrics();
        String str = getNome().length() > 0 ? getNome() : texto;
        int h = met.getHeight();
        int x = alinHor == JLabel.LEFT ? 3 : alinHor == JLabel.RIGHT ? getWidth() - met.stringWidth(str) - 3 : (getWidth() - met.stringWidth(str)) / 2;
        g.drawString(str, x, getHeight() / 2 + h / 2 - 2);
        g.setColor(Color.gray);
        g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
    }

    /**
     * Normalizes the decimal form first. Text like "-12.5" becomes a Double, and anything that
     * fails the pattern is returned as the original string.
     */
    private Object converte(String str) {
        String tmp = StringUtil.strDecimal(str);
        if (!Funcoes.textoVazio(tmp) && tmp.matches("\\-?\\d+(\\.\\d+)?")) {
            return new Double(tmp);
        } else {
            return str;
        }
    }

    /**
     * Releases the previous non-empty tag in the page registry before registering the new one, so
     * a tag is never held twice by this component. The new tag is registered even when null or
     * empty, as long as there is a page.
     */
    public void setTagResultado(String tag) {
        if (!Funcoes.textoVazio(tagSelecionada) && pag != null) {
            pag.removeTagEmUso(tagSelecionada);
        }
        tagSelecionada = tag;
        if (pag != null) {
            pag.adicionaTagEmUso(tag, this);
        }
    }

    public ValoresPercentualDeltaCheck getPercentualDeVariacao() {
        return percentualDeVariacao;
    }

    public void setPercentualDeVariacao(ValoresPercentualDeltaCheck percentualVariacao) {
        percentualDeVariacao = percentualVariacao;
    }

    public String getTagResultado() {
        return tagSelecionada;
    }

    public void setConferenciaAutomatica(String validacao) {
        this.conferenciaAutomaticaResultado = validacao;
    }

    public String getConferenciaAutomatica() {
        return this.conferenciaAutomaticaResultado;
    }

    /**
     * True only when the flag is "sim" and the calculation type is "Média" or "Valores normais e
     * média", compared ignoring case. An empty type gives false.
     */
    public boolean isConferenciaAutomatica() {
        String tipoCalculo = getTipoCalculoConferenciaAutomatica();
        if (Funcoes.textoVazio(tipoCalculo)) {
            return false;
        }
        return getConferenciaAutomatica().equalsIgnoreCase("sim") && !tipoCalculo.equalsIgnoreCase("Desativada")
                && (tipoCalculo.equalsIgnoreCase("Média") || tipoCalculo.equalsIgnoreCase("Valores normais e média"));
    }

    public String getTipoConferenciaAutomatica() {
        return getTipoCalculoConferenciaAutomatica();
    }

    /**
     * Dereferences pag without a check, so call only after the component is on a page. Notifies
     * the page manager with null data.
     */
    public void atualizaComboTagResultado() {
        if (pag.getGerenciador() != null) {
            pag.getGerenciador().dadosAlterados(null);
        }
    }

    @Override
    public Map<String, ProtocoloCampoImportacao> getMapCamposImportacao() {
        return mapCampoImportacao;
    }
}
