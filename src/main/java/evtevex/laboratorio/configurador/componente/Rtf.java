/*
 * A form-designer component that shows rich text through an inner JTextPane and saves its settings
 * as tagged attribute strings (getAtributos and setAtributos). In design mode it paints that pane,
 * and setEditando switches between display and in-place editing, with Escape leaving edit mode.
 * For data entry, getComponenteDigitacao builds an RtfDigitacao, has it parse the RTF, and keeps
 * the resulting child components. getComponenteEvtevex then turns those children into one
 * <componente> block each, so it needs getComponenteDigitacao to have run first.
 */
package evtevex.laboratorio.configurador.componente;

import evtevex.laboratorio.configurador.ValoresPercentualDeltaCheck;
import evtevex.laboratorio.configurador.propriedade.EditorBoolean;
import evtevex.laboratorio.configurador.propriedade.EditorColor;
import evtevex.laboratorio.configurador.propriedade.EditorExpressao;
import evtevex.laboratorio.configurador.propriedade.EditorLigacoes;
import evtevex.laboratorio.configurador.propriedade.EditorTag;
import evtevex.laboratorio.configurador.propriedade.Propriedade;
import evtevex.laboratorio.digitacao.componente.RtfDigitacao;
import evtevex.laboratorio.util.parsers.ProtocoloCampoImportacao;
import evtevex.util.BordaSimples;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;
import java.util.Map;

import javax.swing.JTextPane;

public class Rtf extends AbstractComponente implements KeyListener, Digitavel, ComponenteInterfaceamento, ComponenteEditor {

    /**
     * Both ATR_COR_FONTE and COR_DA_FONTE hold "corDaFonte", so the main block and the per-child
     * label blocks write the same tag name.
     */
    private static final String ATR_COR_FONTE = "corDaFonte";
    private static final String ATR_COR_FUNDO = "corDeFundo";
    private static final String ATR_FONTE = "fonte";
    private static final String ATR_OPACO = "opaco";
    private static final String ATR_EXPRESSAO = "expressao";
    private static final String ATR_REDIMENSIONAR = "redimensionar";
    private static final String ATR_ALTURA_MAXIMA = "alturaMaxima";
    private static final String ATR_LARGURA_MAXIMA = "larguraMaxima";
    /**
     * These geometry and naming keys are used by getAtributosComponent for each child block, not
     * for this component's own attributes.
     */
    private static final String ALTURA = "altura";
    private static final String ESQUEDA = "esquerda";
    private static final String LARGURA = "largura";
    private static final String TOPO = "topo";
    private static final String NOME = "nome";
    private static final String TEXTO = "texto";
    private static final String RESULTADO_ANTERIOR = "resultadoAnterior";
    private static final String IMPRIMIR = "imprimir";
    private static final String AUTO_DIMENSIONAR = "autoDimensionar";
    private static final String COR_DA_FONTE = "corDaFonte";
    private static final String ALINHAMENTO_VERTICAL = "alinhamentoVertical";
    private static final String ALINHAMENTO_HORIZONTAL = "alinhamentoHorizontal";
    /**
     * The pane stores the background colour, opacity and text, so getCorDeFundo, getOpaco and
     * getTexto read it directly instead of fields of this class.
     */
    private JTextPane editorPane = new JTextPane();
    private boolean redimensionar = false;
    private String expressao = "";
    /**
     * Stays null until setTamanhoMaximo gets a non-null value; after that it can be replaced but
     * never cleared, because null is ignored.
     */
    private Dimension tamanhoMaximo = null;
    private String pagina = "";
    /**
     * Assigned only in getComponenteDigitacao; getComponenteEvtevex iterates it.
     */
    private transient List<Component> componentsRtf;

    /**
     * The pane starts read-only and outside the layout; only setEditando(true) adds it and makes
     * it editable.
     */
    public Rtf() {
        this.setLayout(new BorderLayout());
        this.setSize(new Dimension(75, 50));
        this.editorPane.setEditable(false);
        this.editorPane.setFont(getFonte());
        this.editorPane.setForeground(this.getForeground());
        this.editorPane.setBackground(this.getBackground());
        editorPane.setBorder(new BordaSimples(Color.gray, 3, 3, 3, 3));
        editorPane.setSize(new Dimension(75, 50));
        editorPane.setCaretColor(Color.red);
        editorPane.setCursor(new Cursor(Cursor.TEXT_CURSOR));
        editorPane.addKeyListener(this);
        setRelacionavelComCampoDeImportacao(true);
    }

    @Override
    public List<Propriedade> getPropriedades() {
        List<Propriedade> propriedades = super.getPropriedades();
        propriedades.add(new Propriedade("cor de fundo", EditorColor.class));
        propriedades.add(new Propriedade("resultado anterior", EditorBoolean.class));
        // The tag property is listed only while "resultado anterior" is on, so the property list
        // changes when that flag is toggled.
        if (getResultadoAnterior()) {
            propriedades.add(new Propriedade(EditorTag.getDescricaoTag(), EditorTag.class));
        }
        propriedades.add(new Propriedade("ligações", EditorLigacoes.class));
        propriedades.add(new Propriedade("remover vazio", EditorBoolean.class));
        propriedades.add(new Propriedade("expressão", EditorExpressao.class));
        propriedades.add(new Propriedade("imprimir", EditorBoolean.class));
        propriedades.add(new Propriedade("opaco", EditorBoolean.class));
        propriedades.add(new Propriedade("redimensionar", EditorBoolean.class));

        return propriedades;
    }

    @Override
    public String getNomeBase() {
        return "Rtf";
    }

    @Override
    public Component getComponenteDigitacao(boolean edicao) {
        // The value, dimensions and flags are copied onto the entry component before parseRTF
        // runs. The child components it produces are kept for getComponenteEvtevex.
        RtfDigitacao rtf = new RtfDigitacao();
        rtf.setValor(this.getValorResultado());
        rtf.setDimensoes(this.getDimensoes());
        rtf.setDono(this);
        rtf.setName(this.getNome());
        rtf.setEditable(false);
        rtf.setOpaque(getOpaco());
        rtf.setImprimir(getImprimir());
        rtf.setRemoverVazio(getRemoverVazio());
        rtf.setRedimensionar(redimensionar);
        rtf.setExpressao(getExpressao());
        rtf.parseRTF();
        componentsRtf = rtf.getComponentsRtf();
        return rtf;
    }

    @Override
    public Map<String, ProtocoloCampoImportacao> getMapCamposImportacao() {
        return mapCampoImportacao;
    }

    /**
     * Intentionally empty, so setAtributos reading "tagResultado" has no lasting effect here.
     */
    @Override
    public void setTagResultado(String tag) {
        //Não uso
    }

    @Override
    public String getTagResultado() {
        //Não uso
        return null;
    }

    @Override
    public void setConferenciaAutomatica(String validacao) {
        //Não uso
    }

    @Override
    public String getConferenciaAutomatica() {
        //Não uso
        return null;
    }

    @Override
    public boolean isConferenciaAutomatica() {
        //Não uso
        return false;
    }

    @Override
    public ValoresPercentualDeltaCheck getPercentualDeVariacao() {
        //Não uso
        return null;
    }

    @Override
    public String getTipoConferenciaAutomatica() {
        //Não uso
        return null;
    }

    @Override
    public void atualizaComboTagResultado() {
        // Passes null to the manager's dadosAlterados, and only when the page has a manager.
        if (pag.getGerenciador() != null) {
            pag.getGerenciador().dadosAlterados(null);
        }
    }

    @Override
    public void keyTyped(KeyEvent e) {
        // The typed character is compared with VK_ESCAPE's code (27), so pressing Escape leaves
        // edit mode.
        if (e.getKeyChar() == KeyEvent.VK_ESCAPE) {
            this.setEditando(false);
        }
    }

    @Override
    public void setDimensoes(int esquerda, int topo, int largura, int altura) {
        // The inner pane is resized to the same width and height before the parent stores the new
        // bounds, so the painted pane matches the component.
        editorPane.setSize(largura, altura);
        super.setDimensoes(esquerda, topo, largura, altura);
    }

    @Override
    public void setTamanho(Dimension tamanho) {
        editorPane.setSize(tamanho);
        super.setTamanho(tamanho);
    }

    @Override
    public String getAtributos() {
        StringBuilder bui = new StringBuilder(super.getAtributos()); //Atributos do componente Pai
        // The font colour is always saved as black and the font as Courier New plain 10, whatever
        // the component currently uses.
        bui.append(StringUtil.getTag(ATR_COR_FONTE, String.valueOf(Color.BLACK.getRGB()))); //Salvando cor de fonte
        bui.append(StringUtil.getTag(ATR_COR_FUNDO, String.valueOf(getCorDeFundo().getRGB()))); //Salvando cor de fundo
        Font fonte = new Font("Courier New", Font.PLAIN, 10);
        bui.append(StringUtil.getTag(ATR_FONTE, StringUtil.getFonteAtributos(fonte))); //Salvando fonte
        bui.append(StringUtil.getTag(ATR_OPACO, String.valueOf(getOpaco()))); //Opacidade
        // The expression is wrapped in CDATA here; getExpressao and setExpressao strip it again
        // with limpaCdata.
        bui.append(StringUtil.getTag(ATR_EXPRESSAO, StringUtil.preencheCData(String.valueOf(getExpressao())))); //Expressão
        bui.append(StringUtil.getTag(ATR_REDIMENSIONAR, String.valueOf(getRedimensionar()))); //REDIMENSIONAR
        // The larger of the stored maximum and the current size is saved. For example, a maximum
        // height of 120 with a current height of 80 saves 120; a maximum of 60 saves 80; a null
        // maximum saves the current height.
        bui.append(StringUtil.getTag(ATR_ALTURA_MAXIMA, String.valueOf(getTamanhoMaximo() != null && tamanhoMaximo.height > this.getDimensoes().height ? tamanhoMaximo.height : this.getDimensoes().height)));
        bui.append(StringUtil.getTag(ATR_LARGURA_MAXIMA, String.valueOf(getTamanhoMaximo() != null && tamanhoMaximo.width > this.getDimensoes().width ? tamanhoMaximo.width : this.getDimensoes().width)));
        // tagResultado is written only when resultadoAnterior is true, using whatever
        // getTagResultado returns.
        if (getResultadoAnterior()) {
            bui.append(StringUtil.getTag("tagResultado", getTagResultado()));
        }

        return bui.toString();
    }

    public String getComponenteEvtevex() {
        StringBuilder bui = new StringBuilder();
        // && binds tighter than ||, so a child is skipped when it is a Rotulo with blank text or
        // an Imagem with a blank result value.
        for (Component comp : componentsRtf) {
            if (comp instanceof Rotulo && Funcoes.textoVazio(((Rotulo) comp).getTexto().trim()) || comp instanceof Imagem && Funcoes.textoVazio(((Imagem) comp).getValorResultado().trim())) {
                continue;
            }
            // getAtributosComponent opens <componente> and <atributos>, and both are closed at the
            // end of this loop body, so each kept child yields exactly one complete block.
            bui.append(getAtributosComponent(comp));
            // Image children carry their value twice, as valorResultado and imagem, with fixed
            // flags and zero alignments.
            if (comp instanceof Imagem) {
                Imagem imagem = ((Imagem) comp);
                bui.append(StringUtil.getTag("valorResultado", StringUtil.preencheCData(imagem.getValorResultado())));
                bui.append(StringUtil.getTag("imagem", StringUtil.preencheCData(imagem.getValorResultado())));

                bui.append(StringUtil.getTag("salvoValor", String.valueOf(true)));
                bui.append(StringUtil.getTag("removerVazio", String.valueOf(true)));
                bui.append(StringUtil.getTag("estender", String.valueOf(false)));
                bui.append(StringUtil.getTag(ALINHAMENTO_VERTICAL, "0"));
                bui.append(StringUtil.getTag(ALINHAMENTO_HORIZONTAL, "0"));

            }
            // Label children take the auto-dimension setting from this component's redimensionar
            // and the background from this component. Their font colour and font come from the
            // label itself, with fixed alignments of 1 vertical and 2 horizontal.
            if (comp instanceof Rotulo) {
                Rotulo rotulo = ((Rotulo) comp);
                bui.append(StringUtil.getTag("resultadoRtf", String.valueOf(true)));
                bui.append(StringUtil.getTag(AUTO_DIMENSIONAR, String.valueOf(getRedimensionar())));
                bui.append(StringUtil.getTag(COR_DA_FONTE, String.valueOf(rotulo.getCorDaFonte().getRGB())));
                bui.append(StringUtil.getTag(ATR_COR_FUNDO, String.valueOf(this.getCorDeFundo().getRGB())));
                bui.append(StringUtil.getTag(TEXTO, StringUtil.preencheCData(rotulo.getTexto())));
                bui.append(StringUtil.getTag("fonte", StringUtil.getFonteAtributos(((Rotulo) comp).getFonte())));
                bui.append(StringUtil.getTag(ALINHAMENTO_VERTICAL, "1"));
                bui.append(StringUtil.getTag(ALINHAMENTO_HORIZONTAL, "2"));
            }
            bui.append("</atributos>");
            bui.append("</componente>");
        }
        return bui.toString();
    }

    private String getAtributosComponent(Component comp) {
        StringBuilder bui = new StringBuilder();
        bui.append("<componente>");
        bui.append(StringUtil.getTag("tipo", comp.getClass().getName()));
        bui.append("<atributos>");
        // Height and width come from the child's bounds truncated to int, and position from getX
        // and getY, all in the child's own coordinates.
        bui.append(StringUtil.getTag(ALTURA, String.valueOf((int) comp.getBounds().getHeight())));
        bui.append(StringUtil.getTag(ESQUEDA, String.valueOf(comp.getX())));
        bui.append(StringUtil.getTag(LARGURA, String.valueOf((int) comp.getBounds().getWidth())));
        bui.append(StringUtil.getTag(TOPO, String.valueOf(comp.getY())));
        // A named child gets this component's name with its own name appended, for example "Rtf1"
        // plus "lbl" gives "Rtf1lbl". An unnamed child gets this component's name alone, so
        // several unnamed children share one name.
        if (!Funcoes.textoVazio(comp.getName())) {
            bui.append(StringUtil.getTag(NOME, getNome() + comp.getName()));
        } else {
            bui.append(StringUtil.getTag(NOME, getNome()));
        }
        bui.append(StringUtil.getTag(IMPRIMIR, String.valueOf(this.getImprimir())));
        // Every child block repeats this component's print flag, page counter, resultadoAnterior
        // flag and maximum size, computed as in getAtributos.
        bui.append(StringUtil.getTag("contadorPagina", String.valueOf(this.getPagina())));

        bui.append(StringUtil.getTag(RESULTADO_ANTERIOR, String.valueOf(getResultadoAnterior())));
        bui.append(StringUtil.getTag(ATR_ALTURA_MAXIMA, String.valueOf(getTamanhoMaximo() != null && tamanhoMaximo.height > this.getDimensoes().height ? tamanhoMaximo.height : this.getDimensoes().height)));
        bui.append(StringUtil.getTag(ATR_LARGURA_MAXIMA, String.valueOf(getTamanhoMaximo() != null && tamanhoMaximo.width > this.getDimensoes().width ? tamanhoMaximo.width : this.getDimensoes().width)));
        return bui.toString();
    }

    @Override
    public void setAtributos(String atr) {
        // Updates are switched off while the setters below run, several of which call atualizar.
        // They are switched back on after the parent's attributes have been read.
        setAtualizar(false);
        setCorDaFonte(StringUtil.getColor(atr, ATR_COR_FONTE));
        setCorDeFundo(StringUtil.getColor(atr, ATR_COR_FUNDO));
        setFonte(StringUtil.getFonte(StringUtil.getValor(atr, ATR_FONTE)));
        setOpaco(StringUtil.getBoolean(atr, ATR_OPACO));
        setExpressao(StringUtil.getValor(atr, ATR_EXPRESSAO));
        setRedimensionar(StringUtil.getBoolean(atr, ATR_REDIMENSIONAR));
        setTagResultado(StringUtil.getValor(atr, "tagResultado"));
        setPagina(StringUtil.getValor(atr, "contadorPagina"));
        // The maximum size is replaced only when both stored values match the numeric pattern, for
        // example "150". Otherwise tamanhoMaximo keeps its previous value.
        if (StringUtil.getValor(atr, ATR_ALTURA_MAXIMA).matches("\\-?\\d+(\\.\\d+)*(\\,\\d+)?") && StringUtil.getValor(atr, ATR_LARGURA_MAXIMA).matches("\\-?\\d+(\\.\\d+)*(\\,\\d+)?")) {
            setTamanhoMaximo(new Dimension(Integer.parseInt(StringUtil.getValor(atr, ATR_LARGURA_MAXIMA)), Integer.parseInt(StringUtil.getValor(atr, ATR_ALTURA_MAXIMA))));
        }
        // The parent's attributes are applied after this class's own.
        super.setAtributos(atr); //Setando atributos do componente pai
        setAtualizar(true);
    }

    public Color getCorDeFundo() {
        return editorPane.getBackground();
    }

    @Override
    public void keyPressed(KeyEvent e) {
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    public String getTexto() {
        return editorPane.getText();
    }

    public boolean getOpaco() {
        return editorPane.isOpaque();
    }

    /**
     * Both the getter and the setter apply limpaCdata, so the CDATA wrapper added when saving does
     * not build up across save and load cycles.
     */
    public String getExpressao() {
        return limpaCdata(expressao);
    }

    public void setExpressao(String expressao) {
        expressao = limpaCdata(expressao);
        this.expressao = expressao;
    }

    /**
     * @return the redimensionar
     */
    public boolean getRedimensionar() {
        return redimensionar;
    }

    /**
     * @param redimensionar the redimensionar to set
     */
    public void setRedimensionar(boolean redimensionar) {
        this.redimensionar = redimensionar;
    }

    public Dimension getTamanhoMaximo() {
        return tamanhoMaximo;
    }

    /**
     * A null argument is ignored, which is why setAtributos can skip the call without clearing a
     * previous maximum.
     */
    public void setTamanhoMaximo(Dimension dim) {
        if (dim != null) {
            tamanhoMaximo = dim;
        }
    }

    public String getPagina() {
        return this.pagina;
    }

    public void setPagina(String pagina) {
        this.pagina = pagina;
    }

    /**
     * The colour goes into the pane, which is where getCorDeFundo reads it, and the component is
     * then refreshed.
     */
    public void setCorDeFundo(Color cor) {
        editorPane.setBackground(cor);
        atualizar();
    }

    /**
     * Opacity is kept on the pane as well, so getOpaco reflects this call directly.
     */
    public void setOpaco(boolean opaco) {
        editorPane.setOpaque(opaco);
        atualizar();
    }

    /**
     * Only the inner pane is drawn; the container's own painting is replaced entirely.
     */
    @Override
    public void paint(Graphics g) {
        editorPane.paint(g);
    }

    /**
     * Entering edit mode adds the pane to the centre, makes it editable, focuses it and turns the
     * selection green. Leaving removes the pane and turns the selection blue but does not reset
     * editability. Both paths refresh and fire a data-changed notification.
     */
    @Override
    public void setEditando(boolean editando) {
        if (editando) {
            add(editorPane, BorderLayout.CENTER);
            editorPane.setEditable(true);
            editorPane.grabFocus();
            if (sel != null) {
                sel.setCorSelecao(Color.green);
            }
        } else {
            remove(editorPane);
            if (sel != null) {
                sel.setCorSelecao(Color.blue);
            }
        }
        atualizar();
        fireDadosAlterados();
    }
}
