/*
 * Models a configurable text box for a form designer, backed by a private JTextPane that is edited
 * in place and also holds the text, font, colours and alignment. The designer lists its editable
 * properties through getPropriedades, switches in-place editing on and off through setEditando,
 * and saves or restores its state as tagged attribute strings through getAtributos and
 * setAtributos. For data entry, getComponenteDigitacao builds a separate TextoDigitacao from the
 * same settings. The setters write into the pane and call atualizar, while the bulk loaders wrap
 * those calls between setAtualizar(false) and setAtualizar(true).
 */
package evtevex.laboratorio.configurador.componente;

import evtevex.laboratorio.configurador.ValoresPercentualDeltaCheck;
import evtevex.laboratorio.configurador.propriedade.EditorAlinhamentoHorizontalTexto;
import evtevex.laboratorio.configurador.propriedade.EditorBoolean;
import evtevex.laboratorio.configurador.propriedade.EditorCampoInterfaceamento;
import evtevex.laboratorio.configurador.propriedade.EditorColor;
import evtevex.laboratorio.configurador.propriedade.EditorExpressao;
import evtevex.laboratorio.configurador.propriedade.EditorFont;
import evtevex.laboratorio.configurador.propriedade.EditorLigacoes;
import evtevex.laboratorio.configurador.propriedade.EditorTag;
import evtevex.laboratorio.configurador.propriedade.EditorTexto;
import evtevex.laboratorio.configurador.propriedade.Propriedade;
import evtevex.laboratorio.digitacao.componente.TextoDigitacao;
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
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.List;
import java.util.Map;

import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class Texto extends AbstractComponente implements KeyListener, Digitavel, ComponenteInterfaceamento, ComponenteEditor {

    /**
     * Starts true; setExpressao turns it off for any non-empty expression, and
     * getComponenteDigitacao only allows typing when it is set.
     */
    private boolean editavel = true;
    private boolean redimensionar = false;
	/**
	 * Only set by setAtributos and passed on unchanged to each TextoDigitacao.
	 */
	private boolean novoEditor = false;
    private String expressao = "";    
    /**
     * Holds the content and styling; it is a child component only while editing, but it is painted
     * in both states.
     */
    private JTextPane text = new JTextPane();
    /**
     * Stays null until a size is loaded or set, and setTamanhoMaximo ignores null, so once set it
     * cannot be cleared through that method.
     */
    private Dimension tamanhoMaximo = null;
    private String tagSelecionada = null;
    private String validacaoAutomaticaResultado = null;
    /**
     * A StyleConstants alignment value applied to the pane's paragraphs by
     * setAlinhamentoHorizontal.
     */
    private int alinHor = StyleConstants.ALIGN_LEFT;
    private String masc = "";
    private boolean simularAumentoDeFonte = false;

    /**
     * Starts at 75x50 with a read-only pane; the key listener lets Escape end in-place editing.
     */
    public Texto(){
        setLayout(new BorderLayout());        
        setSize(new Dimension(75, 50));

        text.setEditable(false);
        text.setFont(getFonte());
        text.setForeground(getForeground());
        text.setBackground(getBackground());
        text.setBorder(new BordaSimples(Color.gray,3,3,3,3));

        text.setSize(new Dimension(75, 50));
        text.setCaretColor(Color.red);
        text.setCursor(new Cursor(Cursor.TEXT_CURSOR));

        text.addKeyListener(this);
        setRelacionavelComCampoDeImportacao(true);
    }

    @Override
    public boolean editando(){
        // Reports whether in-place editing is on, unlike editavel(), which always returns true.
        return text.isEditable();
    }

    @Override
    public boolean editavel(){
        return true;
    }


    @Override
    public List<Propriedade> getPropriedades(){
        List<Propriedade> ret = super.getPropriedades();
        
        // In interface mode only the interface field is offered; otherwise the full list is
        // offered, with the tag editor added only while "resultado anterior" is on.
        if(modoInterfaceamento()){
            ret.add(new Propriedade("campo interfaceamento", EditorCampoInterfaceamento.class));
		}
		else{               
            ret.add(new Propriedade("texto", EditorTexto.class));
                   
            ret.add(new Propriedade("fonte", EditorFont.class));
            ret.add(new Propriedade("cor de fundo", EditorColor.class));
            ret.add(new Propriedade("cor da fonte", EditorColor.class));
            ret.add(new Propriedade("resultado anterior", EditorBoolean.class));            
            if (getResultadoAnterior())
                ret.add(new Propriedade(EditorTag.getDescricaoTag(), EditorTag.class));
            ret.add(new Propriedade("simular aumento de fonte", EditorBoolean.class));
            ret.add(new Propriedade("ligações", EditorLigacoes.class));
            ret.add(new Propriedade("remover vazio", EditorBoolean.class));

            ret.add(new Propriedade("editável", EditorBoolean.class));
            ret.add(new Propriedade("expressão", EditorExpressao.class));
            ret.add(new Propriedade("imprimir", EditorBoolean.class));
            ret.add(new Propriedade("opaco", EditorBoolean.class));
            ret.add(new Propriedade("redimensionar", EditorBoolean.class));
            ret.add(new Propriedade("alinhamento horizontal", EditorAlinhamentoHorizontalTexto.class));
        }                
        return ret;
    }

    public String getTexto(){
        return limpaCdata(text.getText());
    }

    public void setTexto(String texto){
        text.setText(limpaCdata(texto));
        atualizar();
    }

    public boolean getEditavel(){
        return editavel;
    }

    public void setEditavel(boolean editavel){
        this.editavel = editavel;
    }


    public String getExpressao(){
        return limpaCdata(expressao);
    }

    /**
     * A non-empty expression forces the box to read-only, but clearing it does not make the box
     * editable again.
     */
    public void setExpressao(String expressao){
        expressao = limpaCdata(expressao);
        if (!Funcoes.textoVazio(expressao)){
            setEditavel(false);
        }
        this.expressao = expressao;
    }

    public boolean getRedimensionar(){
        return redimensionar;
    }

    public void setRedimensionar(boolean redimensionar){
        this.redimensionar = redimensionar;
    }

    public Dimension getTamanhoMaximo(){
        return tamanhoMaximo;
    }

    public void setTamanhoMaximo(Dimension dim){
        if (dim != null)
            tamanhoMaximo = dim;
    }
    
    @Override
    public Font getFonte(){
        return text.getFont();
    }

    @Override
    public void setFonte(Font fonte){
        text.setFont(fonte);
        atualizar();
    }

    public Color getCorDeFundo(){
        return text.getBackground();
    }
    
    public void setOpaco(boolean opaco){
        text.setOpaque(opaco);
        atualizar();
    }
    
    public boolean getOpaco(){
        return text.isOpaque();
    }

    public void setCorDeFundo(Color cor){
        text.setBackground(cor);
        atualizar();
    }

    @Override
    public Color getCorDaFonte(){
        return text.getForeground();
    }

    @Override
    public void setCorDaFonte(Color cor){
        text.setForeground(cor);
        atualizar();
    }


    @Override
    public void setEditando(boolean b){
        // While editing, the pane is added to fill the component and takes focus, and the
        // selection frame turns green; leaving editing removes it and restores blue.
        if (b){
            add(text, BorderLayout.CENTER);
            text.setEditable(true);
            text.grabFocus();
            if (sel != null)
                sel.setCorSelecao(Color.green);
        }
        else{
            remove(text);
            text.setEditable(false);
            if (sel != null)
                sel.setCorSelecao(Color.blue);
        }

        atualizar();
        fireDadosAlterados();
    }


    //================== Eventos de Teclado ====================================

    @Override
    public void keyTyped(KeyEvent e) {
        // Escape arrives as a typed character here, so it ends editing without a separate
        // keyPressed handler.
        if (e.getKeyChar() == (char)KeyEvent.VK_ESCAPE)
            setEditando(false);
    }

    @Override
    public void keyPressed(KeyEvent e) {
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    @Override
    public String getNomeBase(){
        return "Texto";
    }


    //=================== Interface Xml Serializable =========================

    @Override
    public String getAtributos(){
        StringBuilder bui = new StringBuilder(super.getAtributos());
        
        // Colours are stored as the signed int from getRGB, for example -16777216 for opaque
        // black.
        bui.append(StringUtil.getTag("corDaFonte", String.valueOf(getCorDaFonte().getRGB())));
        bui.append(StringUtil.getTag("corDeFundo", String.valueOf(getCorDeFundo().getRGB())));
        bui.append(StringUtil.getTag("fonte", StringUtil.getFonteAtributos(getFonte())));
        bui.append(StringUtil.getTag("texto", StringUtil.preencheCData(getTexto())));
        bui.append(StringUtil.getTag("editavel", String.valueOf(getEditavel())));
        bui.append(StringUtil.getTag("opaco", String.valueOf(getOpaco())));
        bui.append(StringUtil.getTag("expressao", StringUtil.preencheCData(String.valueOf(getExpressao()))));
        bui.append(StringUtil.getTag("redimensionar", String.valueOf(getRedimensionar())));

        // Each maximum is written as the larger of the stored maximum and the current size, so a
        // maximum height of 40 on a box 50 high is saved as 50, and without a maximum the current
        // size is saved.
        bui.append(StringUtil.getTag("alturaMaxima", String.valueOf(getTamanhoMaximo() != null && tamanhoMaximo.height > getDimensoes().height ? tamanhoMaximo.height : getDimensoes().height)));
        bui.append(StringUtil.getTag("larguraMaxima", String.valueOf(getTamanhoMaximo() != null && tamanhoMaximo.width > getDimensoes().width ? tamanhoMaximo.width : getDimensoes().width)));
        
        if (getResultadoAnterior())
            bui.append(StringUtil.getTag("tagResultado", getTagResultado()));

        return bui.toString();
    }
    
    @Override
    public void setAtributos(String atr){
        // The flag stays off while the setters below each call atualizar, until it is set back at
        // the end.
        setAtualizar(false);
        setCorDaFonte(StringUtil.getColor(atr,"corDaFonte"));
        setCorDeFundo(StringUtil.getColor(atr,"corDeFundo"));
        setFonte(StringUtil.getFonte(StringUtil.getValor(atr,"fonte")));
        setTexto(StringUtil.getValor(atr,"texto"));
        setEditavel(StringUtil.getBoolean(atr,"editavel"));
        setOpaco(StringUtil.getBoolean(atr,"opaco"));
        setExpressao(StringUtil.getValor(atr,"expressao"));
		// True only when the saved data carries a non-blank redimensionar tag, which getAtributos
		// always writes.
		novoEditor = StringUtil.getValor(atr, "redimensionar").trim().length() > 0;
        setRedimensionar(StringUtil.getBoolean(atr,"redimensionar"));
        setTagResultado(StringUtil.getValor(atr,"tagResultado"));
        // setTexto replaced the content, so the current alignment is applied again to the new
        // paragraphs; this call also sets the flag back to true.
        setAlinhamentoHorizontal(getAlinhamentoHorizontal());//ajusta texto

        // The maximum is restored only when both saved values match the numeric pattern, with
        // width from larguraMaxima and height from alturaMaxima.
        if (StringUtil.getValor(atr, "alturaMaxima").matches("\\-?\\d+(\\.\\d+)*(\\,\\d+)?") && StringUtil.getValor(atr, "larguraMaxima").matches("\\-?\\d+(\\.\\d+)*(\\,\\d+)?"))
            setTamanhoMaximo(new Dimension(Integer.parseInt(StringUtil.getValor(atr, "larguraMaxima")), Integer.parseInt(StringUtil.getValor(atr, "alturaMaxima"))));

        // The superclass reads its own attributes last, after the text-specific ones.
        super.setAtributos(atr);
        setAtualizar(true);
    }
    
    public boolean getNovoEditor(){
        return novoEditor;
    }

	@Override
    public void copiarAtributosDe(Componente comp){
        setAtualizar(false);
        // The common attributes are copied first; for another Texto, the text, background, font
        // and opacity are also copied.
        super.copiarAtributosDe(comp);
        if (comp instanceof Texto){
				Texto txt = (Texto)comp;
            setTexto(txt.getTexto());
            setCorDeFundo(txt.getCorDeFundo());
            setFonte(txt.getFonte());
            setOpaco(txt.getOpaco());
        }
        setAtualizar(true);
    }
    
    @Override
    public void copiarAtributosDe(String xml){
        setAtualizar(false);

        // Color.decode reads the signed integer written by getAtributos and keeps only its low 24
        // bits, so the alpha is dropped.
        setCorDaFonte(java.awt.Color.decode(StringUtil.getValor(xml,"corDaFonte")));
        setCorDeFundo(java.awt.Color.decode(StringUtil.getValor(xml,"corDeFundo")));
        setFonte(StringUtil.getFonte(StringUtil.getValor(xml,"fonte")));
        setTexto(StringUtil.getValor(xml,"texto"));
        setEditavel(StringUtil.getBoolean(xml,"editavel"));
        setOpaco(StringUtil.getBoolean(xml,"opaco"));
        setExpressao(StringUtil.getValor(xml,"expressao"));
        setRedimensionar(StringUtil.getBoolean(xml,"redimensionar"));
        super.copiarAtributosDe(xml);
        setAtualizar(true);
    }


    //======================= Interface Digitável ==================================

    public Component getComponenteDigitacao(boolean edicao){
        // Typing is allowed only when the box is editable and either this is an editing session or
        // no value has been saved; for example, an editable box with a saved value is read-only
        // outside editing.
        boolean editar = editavel  && (edicao || !salvoValor);

        TextoDigitacao texto = new TextoDigitacao();
        texto.setDono(this);

        texto.setNovoEditor(novoEditor);

        texto.setName(getNome());
        texto.setCampoInterfaceamento(getCampoInterfaceamento());
        texto.setDimensoes(getDimensoes());
        texto.setOpaque(getOpaco());

        texto.setBackground(getCorDeFundo());
        texto.setForeground(getCorDaFonte());
        texto.setValorPadrao(getTexto());
        texto.setFont(getFonte());
        texto.setImprimir(getImprimir());
        texto.setResultadoAnterior(getResultadoAnterior());
        texto.setLigacoes(getLigacoes());
        texto.setRemoverVazio(getRemoverVazio());
        texto.setSimularAumentoDeFonte(String.valueOf(getSimularAumentoDeFonte()));
                
        texto.setFocusable(editar);
        texto.setEditable(editar);

        texto.setRedimensionar(redimensionar);
        texto.setExpressao(getExpressao());

        // Runs for its side effects on this component's own pane; the value of alinHor does not
        // change.
        setAlinhamentoHorizontal(alinHor);//ajusta texto

        // The alignment is set on every paragraph of the new component's document.
        StyledDocument doc = texto.getStyledDocument();
        SimpleAttributeSet center = new SimpleAttributeSet();
        StyleConstants.setAlignment(center, getAlinhamentoHorizontal());
        doc.setParagraphAttributes(0, doc.getLength(), center, false);

        // Outside editing, a maximum smaller than the box in either direction is replaced by the
        // box size, so 100x30 against a 120x40 box becomes 120x40; with no maximum, the box size
        // is used.
        if (getTamanhoMaximo() != null){
            texto.setTamanhoMaximo(getTamanhoMaximo());
		if (!edicao && (texto.getTamanhoMaximo().getHeight() < texto.getDimensoes().getHeight() || texto.getTamanhoMaximo().getWidth() < texto.getDimensoes().getWidth()))
                texto.setTamanhoMaximo(texto.getDimensoes().getSize());
        }else
        texto.setTamanhoMaximo(texto.getDimensoes().getSize());

        // Only editable fields get a gray border; read-only ones keep the 3-pixel insets with no
        // border colour.
        texto.setBorder(new BordaSimples(editar?Color.gray:null,3,3,3,3));                    

        // A saved result takes the place of the configured default text.
        texto.setText(salvoValor?getValorResultado():getTexto());
        
        
        //remove listeners.
		if (!editar){
            for(MouseListener ml: texto.getMouseListeners())
                texto.removeMouseListener(ml);
            for(MouseMotionListener mml: texto.getMouseMotionListeners())
                texto.removeMouseMotionListener(mml);
        }

        return texto;
    }

    @Override
    public void setDimensoes(int esquerda, int topo, int largura, int altura){
        // The pane is resized before the superclass, so its size always follows the component's
        // bounds.
        text.setSize(largura, altura);
        super.setDimensoes(esquerda, topo, largura, altura);
    }


	public void setTamanho(Dimension tamanho){
        text.setSize(tamanho);
        super.setTamanho(tamanho);
    }
    
    @Override
    public void paint(Graphics g) {                           
        // All painting is handed to the pane, whether or not it is currently a child.
        text.paint(g);
    }

	public void setTagResultado(String tag){
        // The previous non-empty tag is released from the page before the new one is registered;
        // without a page, only the field changes.
        if (!Funcoes.textoVazio(tagSelecionada) && pag != null)
            pag.removeTagEmUso(tagSelecionada);
        
        tagSelecionada = tag;
        
        if (pag != null)
            pag.adicionaTagEmUso(tag, this);
    }

    public String getTagResultado(){
        return tagSelecionada;
    }

    public void setConferenciaAutomatica(String masc){
        // The value is stored in validacaoAutomaticaResultado, not in the field masc.
        validacaoAutomaticaResultado = masc;
    }

    public String getConferenciaAutomatica(){
        return validacaoAutomaticaResultado;
    }

    @Override
    public boolean isConferenciaAutomatica(){
        // Always false, whatever value setConferenciaAutomatica stored.
        return false;
    }

	public ValoresPercentualDeltaCheck getPercentualDeVariacao(){
        // Each call returns a new default instance.
        return new ValoresPercentualDeltaCheck();
    }

	public String getTipoConferenciaAutomatica(){
		return null;
    }

    @Override
    public void atualizaComboTagResultado() {
        // This dereferences pag without a null check, so the page must already be set; the manager
        // is notified with null.
        if (pag.getGerenciador() != null)
            pag.getGerenciador().dadosAlterados(null);
    }

	public Map<String, ProtocoloCampoImportacao> getMapCamposImportacao(){
        return mapCampoImportacao;
    }

    @Override
    public int getAlinhamentoHorizontal() {
        return alinHor;
    }

    @Override
    public void setAlinhamentoHorizontal(int alinhamento) {
        alinHor = alinhamento;
        // Selecting all lets the pane's setParagraphAttributes reach every paragraph, and the
        // existing paragraph attributes are merged in so that only the alignment changes.
        text.selectAll();
        SimpleAttributeSet simpleAttributeSet = new SimpleAttributeSet();
        simpleAttributeSet.addAttributes(text.getParagraphAttributes());
        simpleAttributeSet.addAttribute(StyleConstants.Alignment, alinhamento);
        text.setParagraphAttributes(simpleAttributeSet, true);
        setAtualizar(true);
        atualizar();
    }
}
