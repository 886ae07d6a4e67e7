/*
 * Campo is a designer component for an input field of one of five kinds: text, number, date, time
 * or list. It offers an editable property list that depends on the kind and on several flags. It
 * writes and reads its settings as a tag string built with StringUtil, and at run time builds the
 * input component users type into. The kind, mask and reference values are shared state with a
 * required order: setTipo clears the mask, limit, items and reference values, and setMascara may
 * recreate the reference values, so the kind must be set before the mask. Reference values passed
 * to setValoresDeReferencia are forwarded to rulers and charts on the same page.
 */
package evtevex.laboratorio.configurador.componente;

import evtevex.laboratorio.configurador.DialogoParametrosCorpo;
import evtevex.laboratorio.configurador.ValoresPercentualDeltaCheck;
import evtevex.laboratorio.configurador.ValoresReferencia;
import evtevex.laboratorio.configurador.pagina.Pagina;
import evtevex.laboratorio.configurador.propriedade.EditorAlinhamentoHorizontal;
import evtevex.laboratorio.configurador.propriedade.EditorBoolean;
import evtevex.laboratorio.configurador.propriedade.EditorCampoInterfaceamento;
import evtevex.laboratorio.configurador.propriedade.EditorColor;
import evtevex.laboratorio.configurador.propriedade.EditorConferenciaAutomatica;
import evtevex.laboratorio.configurador.propriedade.EditorExpressao;
import evtevex.laboratorio.configurador.propriedade.EditorFont;
import evtevex.laboratorio.configurador.propriedade.EditorInt;
import evtevex.laboratorio.configurador.propriedade.EditorItemVazioLista;
import evtevex.laboratorio.configurador.propriedade.EditorItensCampo;
import evtevex.laboratorio.configurador.propriedade.EditorLigacoes;
import evtevex.laboratorio.configurador.propriedade.EditorMascaraData;
import evtevex.laboratorio.configurador.propriedade.EditorMascaraHora;
import evtevex.laboratorio.configurador.propriedade.EditorMascaraNumero;
import evtevex.laboratorio.configurador.propriedade.EditorPercentual;
import evtevex.laboratorio.configurador.propriedade.EditorTag;
import evtevex.laboratorio.configurador.propriedade.EditorTipoCampo;
import evtevex.laboratorio.configurador.propriedade.EditorValorPadraoCampo;
import evtevex.laboratorio.configurador.propriedade.EditorValorPadraoLista;
import evtevex.laboratorio.configurador.propriedade.EditorValorReferencia;
import evtevex.laboratorio.configurador.propriedade.Propriedade;
import evtevex.laboratorio.digitacao.componente.CampoDigitacao;
import evtevex.laboratorio.digitacao.componente.CampoListaDigitacao;
import evtevex.laboratorio.digitacao.evento.MudaCorReferenciaListener;
import evtevex.laboratorio.impressao.componente.TextoEstatico;
import evtevex.laboratorio.util.parsers.ProtocoloCampoImportacao;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class Campo extends AbstractComponente implements Digitavel, ComponenteInterfaceamento, ComponenteEditor {
    
	public static final Color COR_ALTERADO = new Color(255,160,160);
    
    /**
     * Kind codes are stored in tipo and written as the "tipoCampo" tag as plain integers, so saved
     * layouts are read back by these exact numbers.
     */
    public static final int TEXTO = 0;
    public static final int NUMERO = 1;
    public static final int DATA = 2;
    public static final int HORA = 3;
    public static final int LISTA = 4;
    
    /**
     * Fallback text painted in the designer when both the mask and the component name are empty.
     */
    private String rotulo = "Campo";
    /**
     * The shown code never sets this to null: it starts empty, setMascara ignores null and setTipo
     * resets it to "". paintComponent relies on that.
     */
    private String masc = "";
    private int limite = 0;
    private int alinHor = SwingConstants.LEFT;
    private int tipo = TEXTO;
    private String itens[] = new String[0];
    /**
     * Stays null until setMascara creates it for a number or time field with a non-empty mask, or
     * until it is set directly. setTipo clears it.
     */
    private ValoresReferencia valores;
    private boolean valorAlterado;
    private boolean bloquearFoco = false;
    private String itemVazio;
    
    private String tagSelecionada = "";
    /**
     * Compared case-insensitively with "sim" in isConferenciaAutomatica, so this default leaves
     * automatic checking off.
     */
    private String conferenciaAutomaticaResultado = "não";
    /**
     * Created on demand when attributes are read from a string, so it can be null on a fresh
     * field.
     */
    private ValoresPercentualDeltaCheck percentualDeVariacao;

    /**
     * The height is one line of the default JLabel font, so a new field fits a single row of text.
     * The width starts at 75 pixels.
     */
    public Campo() {
        super();
        JLabel l = new JLabel();
        setSize(new Dimension(75,l.getFontMetrics(l.getFont()).getHeight()));
        setRelacionavelComCampoDeImportacao(true);
    }
 
   
    public List<Propriedade> getPropriedades(){
        List<Propriedade> list = super.getPropriedades();
        if(modoInterfaceamento()){
            list.add(new Propriedade("campo interfaceamento", EditorCampoInterfaceamento.class));
        }
        else{
            list.add(new Propriedade("fonte", EditorFont.class));
            list.add(new Propriedade("cor da fonte", EditorColor.class));
            // Because the first four kinds are excluded, only a NUMERO field can get this, and
            // only while the global body parameter for highlighting reference values is on.
            if (tipo != TEXTO && tipo != HORA && tipo != DATA && tipo != LISTA && DialogoParametrosCorpo.isDestacarValorReferencia()) {
                list.add(new Propriedade("colorir referência", EditorBoolean.class));
            }
            // Only TEXTO and LISTA fields pass this test.
            if (tipo != HORA && tipo != DATA && tipo != NUMERO) {
            	list.add(new Propriedade("cor de referência", EditorBoolean.class));
            }
            // The colour expression is offered only after reference colouring is enabled on a text
            // or list field.
            if (getCorDeReferencia() && tipo != HORA && tipo != DATA && tipo != NUMERO) {
            	list.add(new Propriedade("expressão de cor", EditorExpressao.class));
            }
            list.add(new Propriedade("valor padrão", (tipo == LISTA ? EditorValorPadraoLista.class : EditorValorPadraoCampo.class)));
            list.add(new Propriedade("resultado anterior", EditorBoolean.class));
            if(getResultadoAnterior()){
                list.add(new Propriedade(EditorTag.getDescricaoTag(), EditorTag.class));
            }
            // Only number fields get the automatic check option, and not when the calculation type
            // is "Desativada".
            if(tipo == NUMERO && !getTipoCalculoConferenciaAutomatica().equalsIgnoreCase("Desativada")){
                list.add(new Propriedade(EditorConferenciaAutomatica.getDescricao(), EditorConferenciaAutomatica.class));
            }
            if(isConferenciaAutomatica() && getTipoCalculoConferenciaAutomatica().equalsIgnoreCase("Valores normais e média")
            		|| getTipoCalculoConferenciaAutomatica().equalsIgnoreCase("Média")
            		|| getTipoCalculoConferenciaAutomatica().equalsIgnoreCase("Valores normais ou média")){
            	list.add(new Propriedade("percentual de variação", EditorPercentual.class));
            }
            list.add(new Propriedade("ligações", EditorLigacoes.class));
            list.add(new Propriedade("remover vazio", EditorBoolean.class));
            list.add(new Propriedade("tipo", EditorTipoCampo.class));
            list.add(new Propriedade("imprimir", EditorBoolean.class));
            // A list field gets items and alignment instead of mask, limit and focus options. Its
            // empty-item editor appears only while "remover vazio" is on.
            if(tipo == LISTA){
                list.add(new Propriedade("itens", EditorItensCampo.class));
                list.add(new Propriedade("alinhamento horizontal", EditorAlinhamentoHorizontal.class));
                if(getRemoverVazio()){
                    list.add(new Propriedade("item vazio", EditorItemVazioLista.class));
                }
            }
            else {
                list.add(new Propriedade("alinhamento horizontal", EditorAlinhamentoHorizontal.class));
                list.add(new Propriedade("bloquear foco", EditorBoolean.class));
                if(tipo != TEXTO){
                    // TEXTO is excluded just above and LISTA is in the other branch, so the final
                    // fallback is only reached for HORA.
                    list.add(new Propriedade("máscara", (tipo == NUMERO ? EditorMascaraNumero.class : tipo == DATA ? EditorMascaraData.class : EditorMascaraHora.class)));
                }
                // A limit is offered only when there is no mask. With a mask, reference values are
                // offered only for NUMERO and HORA, the two kinds for which setMascara creates
                // them.
                if (masc == null || masc.length() == 0) {
                  list.add(new Propriedade("limite", EditorInt.class));
                }
                else{
                    if (tipo != DATA && tipo != TEXTO) {
                        list.add(new Propriedade("valores de referência", EditorValorReferencia.class));
                    }
                }
            }
        }
        return list;
    }
 
    
    public void setPagina(Pagina p) {
        super.setPagina(p);
    }
    
    /**
     * Refreshing is off while attributes are copied. Reference and delta-check values are cloned
     * so the two fields do not share one object. The common attributes are copied last, as in
     * copiarAtributosDe(String), so the default value and alignment are not undone by setTipo
     * and setMascara.
     */
    public void copiarAtributosDe(Componente comp) {
        setAtualizar(false);
        if (comp instanceof Campo) {
          Campo c = (Campo) comp;
          ValoresReferencia val = c.getValoresDeReferencia();
          ValoresPercentualDeltaCheck valDeltaCheck = c.getPercentualDeVariacao();
		  // When the source has no delta-check values, this field keeps its own.
		  if(valDeltaCheck != null){
			  setPercentualDeVariacao((ValoresPercentualDeltaCheck) valDeltaCheck.clone());
		  }
          // setTipo clears mask, limit, items and reference values, and setMascara replaces the
          // reference values, so those are copied after them.
          setTipo(c.tipo);
          setMascara(c.masc);
          if(val != null){
              setValoresDeReferencia((ValoresReferencia) val.clone());  
          }
          // setItens ignores null, so a source with no items keeps this field's current array.
          setLimite(c.limite);
          setItens(c.itens);
          setCorDaFonte(c.getCorDaFonte());
          setFonte(c.getFonte());
          setBloquearFoco(c.getBloquearFoco());
        }
        super.copiarAtributosDe(comp);
        setAtualizar(true);
    }

    /**
     * Reads the same tags as setAtributos. The kind is set before the mask because setTipo would
     * wipe a mask set earlier.
     */
    public void copiarAtributosDe(String xml) {
        setAtualizar(false);
        setCorDaFonte(StringUtil.getColor(xml,"corDaFonte"));
        setFonte(StringUtil.getFonte(StringUtil.getValor(xml,"fonte")));
        setTipo(StringUtil.getInt(xml,"tipoCampo"));
        setLimite(StringUtil.getInt(xml,"limite"));
        setMascara(StringUtil.getValor(xml,"mascara"));
        // The stored reference values are applied only if an object exists at this point, for
        // example one that setMascara created for a number or time field with a mask. Otherwise
        // they are skipped.
        if(valores != null){
            valores.setAtributos(StringUtil.getValor(xml, "valoresDeReferencia"));
        }
        if(percentualDeVariacao == null){
			percentualDeVariacao = new ValoresPercentualDeltaCheck();
        }
		// Converts a grouped decimal to dot notation: "1.234,5" loses its dots to become "1234,5",
		// then the comma turns into a dot, giving "1234.5".
		percentualDeVariacao.setPercentualVariacao(StringUtil.getValor(xml, "percentualVariacao").replace(".", "").replace(",",  "."));
        percentualDeVariacao.setAtributos(StringUtil.getValor(xml, "deltaCheck"));
        setItens(StringUtil.getValores(StringUtil.getValor(xml, "itensCampo"), "item"));
        setBloquearFoco(StringUtil.getBoolean(StringUtil.getValor(xml, "bloquearFoco")));
        super.copiarAtributosDe(xml);
        setAtualizar(true);
    }
    
    public ValoresReferencia getValoresDeReferencia() {
        return valores;
    }
    
    /**
     * Assigning here also pushes the values to dependent rulers and charts. setMascara and setTipo
     * change the field directly and do not do this.
     */
    public void setValoresDeReferencia(ValoresReferencia valores){
        this.valores = valores;
        atualizarDependentesValorDeReferencia();
    }
    
    /**
     * A null mask is ignored. The comparison ignores case, so a mask that differs only in letter
     * case is not stored. Any non-empty new mask forces right alignment, and for NUMERO or HORA it
     * replaces the reference values with a fresh instance. atualizar runs even when nothing
     * changed.
     */
    public void setMascara(String masc) {
        if (masc != null && !this.masc.equalsIgnoreCase(masc)) {
          this.masc = masc;
          if (masc.length() > 0) {
            setAlinhamentoHorizontal(SwingConstants.RIGHT);
            if(tipo == NUMERO || tipo == HORA){
                valores = ValoresReferencia.novaInstancia(tipo, masc);
            }
          }          
        }
        atualizar();
    }
    
    public String getMascara() {
        return masc;
    }    

    public void setLimite(int limite) {
        this.limite = limite;
    }    

    public int getLimite() {
        return limite;
    }

    public String getNomeBase() {
        return "Campo";
    }
    
    /**
     * Appends this field's tags after the inherited ones. Automatic-check and delta-check tags are
     * written only for number fields, and reference values only when an object exists.
     */
    public String getAtributos() {
        StringBuffer str = new StringBuffer(super.getAtributos());
        str.append(StringUtil.getTag("corDaFonte",String.valueOf(getCorDaFonte().getRGB())));
        str.append(StringUtil.getTag("fonte", StringUtil.getFonteAtributos(getFonte())));
        str.append(StringUtil.getTag("limite",String.valueOf(getLimite())));
        str.append(StringUtil.getTag("mascara",getMascara()));
        str.append(StringUtil.getTag("tipoCampo",String.valueOf(getTipo())));
        str.append(StringUtil.getTag("valorAlterado",String.valueOf(valorAlterado())));
        str.append(StringUtil.getTag("bloquearFoco",String.valueOf(getBloquearFoco())));
        if(getResultadoAnterior()){
            str.append(StringUtil.getTag("tagResultado",getTagResultado()));
        }
        if(tipo == NUMERO){
        	str.append(StringUtil.getTag("conferenciaResultadoAutomatico",getConferenciaAutomatica()));
        	if(percentualDeVariacao != null){
        		if(percentualDeVariacao.existeValoresDeltaCheck()){
        			str.append(StringUtil.getTag("deltaCheck", percentualDeVariacao.getAtributos()));	
        		}
        		// The percentage is written even when there are no delta-check values, so it
        		// survives a reload.
        		str.append(StringUtil.getTag("percentualVariacao", percentualDeVariacao.toString()));
        	}
        }
        if(valores != null){
            str.append(StringUtil.getTag("valoresDeReferencia", valores.getAtributos()));    
        }        
        // Items go inside a single "itensCampo" tag, each wrapped as an "item" entry in CDATA.
        str.append(StringUtil.getTag("itensCampo",StringUtil.getTagComCdata("item", getItens())));
        	if(getRemoverVazio()){
        		str.append(StringUtil.getTag("itemVazio", getItemVazio()));
        	}        
        return str.append(StringUtil.getTag("itemVazio", "")).toString();
    }

    /**
     * The order matters. The kind comes first because setTipo clears dependent state. The mask
     * comes next so setMascara creates reference values of the right kind, and only then are those
     * values filled from the string. The inherited attributes come last.
     */
    public void setAtributos(String atr) {
        setAtualizar(false);
        setCorDaFonte(StringUtil.getColor(atr,"corDaFonte"));
        setFonte(StringUtil.getFonte(StringUtil.getValor(atr,"fonte")));
        setTipo(StringUtil.getInt(atr,"tipoCampo"));
        setLimite(StringUtil.getInt(atr,"limite"));
        setValorAlterado(StringUtil.getBoolean(atr,"valorAlterado"));
        setBloquearFoco(StringUtil.getBoolean(atr,"bloquearFoco"));
        setMascara(StringUtil.getValor(atr,"mascara"));
        // This also updates the page's registry of tags in use, through setTagResultado.
        setTagResultado(StringUtil.getValor(atr,"tagResultado"));
        setConferenciaAutomatica(StringUtil.getValor(atr, "conferenciaResultadoAutomatico"));
        if(percentualDeVariacao == null){
			percentualDeVariacao = new ValoresPercentualDeltaCheck();
        }
        percentualDeVariacao.setAtributos(StringUtil.getValor(atr, "deltaCheck"));
        // Same decimal conversion as in copiarAtributosDe(String): "1.234,5" becomes "1234.5".
        percentualDeVariacao.setPercentualVariacao(StringUtil.getValor(atr, "percentualVariacao").replace(".", "").replace(",",  "."));
        if(valores != null){
            valores.setAtributos(StringUtil.getValor(atr, "valoresDeReferencia"));
        }        
        setItens(StringUtil.getValores(StringUtil.getValor(atr,"itensCampo"),"item"));
        setItemVazio(StringUtil.getValor(atr, "itemVazio"));
        super.setAtributos(atr);
        setAtualizar(true);
    }
    
    public int getAlinhamentoHorizontal() {
        return alinHor;
    }
    
    public void setAlinhamentoHorizontal(int alinhamento){
        alinHor = alinhamento;
        atualizar();
    }

    /**
     * Does nothing if the kind is unchanged. Otherwise it resets items, default value, mask,
     * reference values and limit. Alignment goes back to LEFT only for LISTA; other kinds keep
     * their current alignment.
     */
    public void setTipo(int tipo) {
        if(this.tipo != tipo){
            this.tipo = tipo;
            itens = new String[0];
            setValorPadrao("");
            masc = "";
            valores = null;
            limite = 0;
            alinHor = (tipo == LISTA ? SwingConstants.LEFT : alinHor);
            atualizar();            
        }
    }

    public int getTipo() {
        return tipo;
    }
    
    /**
     * Null is ignored. The array is stored as given, not copied.
     */
    public void setItens(String itens[]) {
        if (itens != null) {
            this.itens = itens;
        }
    }
  
    public String[] getItens() {
        return itens;
    }
    
    public String getItemVazio() {
		return itemVazio;
	}
    
    public void setItemVazio(String itemVazio) {
		this.itemVazio = itemVazio;
	}
  
    public void setValorAlterado(boolean alterado){
        valorAlterado = alterado;
    }
    
    public boolean valorAlterado(){
        return valorAlterado;
    }
    
    public boolean getBloquearFoco() {
        return bloquearFoco;
    }
    
    public void setBloquearFoco(boolean bloquearFoco){
        this.bloquearFoco = bloquearFoco;
    }
  
	public ValoresPercentualDeltaCheck getPercentualDeVariacao() {
		return percentualDeVariacao;
	}
	
	public void setPercentualDeVariacao(ValoresPercentualDeltaCheck percentualVariacao) {
		this.percentualDeVariacao = percentualVariacao;
	}
    
    /**
     * Returns one of three components: a read-only text when not editing and a value has been
     * saved, a drop-down list for LISTA, or a masked text field otherwise. Any exception is
     * reported through ErrorLogger and the method then returns null, so callers must handle null.
     */
    public Component getComponenteDigitacao(boolean edicao) {
    try {
        // The static text shows the saved result. Its value is converted by converte, so a number
        // field gets a Double when the text parses.
        if (!edicao && salvoValor) {
            TextoEstatico texto = new TextoEstatico();
                texto.setDono(this);
	            texto.setName(getNome());
	            texto.setFont(getFont());
	            texto.setDimensoes(getDimensoes());
	            texto.setText(getValorResultado());
	            texto.setValor(converte(getValorResultado()));
	            texto.setForeground(getForeground());
	            texto.setImprimir(getImprimir());
	            texto.setHorizontalAlignment(getAlinhamentoHorizontal());
            return texto;
        }
        else if (tipo == LISTA) {
            CampoListaDigitacao campo = new CampoListaDigitacao(getItens());
            //Um item em branco é adicionado como primeiro item; ele é removido quando há um valor a selecionar.
            campo = new CampoListaDigitacao(ArraysUtil.concatenar(new String[]{""},getItens()));
            campo.setDono(this);
            campo.setCampo(this);
            campo.setName(getNome());
            campo.setCampoInterfaceamento(getCampoInterfaceamento());
            campo.setFont(getFonte());
            campo.setDimensoes(getDimensoes());
            campo.setImprimir(getImprimir());
            campo.setResultadoAnterior(getResultadoAnterior());
            campo.setLigacoes(getLigacoes());
            // The default value is selected first. If it is empty and "remover vazio" is on, the
            // configured empty item is used instead.
            String valorSelecionado = getValorPadrao();
            if(valorSelecionado.isEmpty() && getRemoverVazio()){
            	valorSelecionado = getItemVazio();
            }
            // The leading blank item is dropped only when a non-blank value will be selected and
            // the first item really is blank. With no value, the list opens on the blank entry.
            if(!Funcoes.textoVazio(valorSelecionado) && Funcoes.textoVazio((String)campo.getItemAt(0))){
            	campo.removeItem("");
            }
            campo.setValor(valorSelecionado);
            // In editing mode the stored result replaces the default selection.
            if(edicao){
            	campo.setValor(getValorResultado());
        	}
			campo.setRemoverVazio(getRemoverVazio());
			campo.setItemVazio(getItemVazio());
            return campo;
        }
    
        CampoDigitacao campo = new CampoDigitacao();
            campo.setDono(this);
            campo.setName(getNome());
            campo.setCampoInterfaceamento(getCampoInterfaceamento());
            campo.setFont(getFonte());
            campo.setDimensoes(getDimensoes());
            campo.setImprimir(getImprimir());
            campo.setResultadoAnterior(getResultadoAnterior());
            campo.setLigacoes(getLigacoes());
            // Kind, mask and limit are passed together so the input component can apply the mask
            // that matches the kind.
            campo.setTipoMascara(getTipo(), getMascara(), getLimite());
            campo.setForeground(getCorDaFonte());
            campo.setValorPadrao(getValorPadrao());
            campo.setBloquearFoco(getBloquearFoco());
            if(edicao){
                campo.setValor(getValorResultado());
            }
            campo.setValoresReferencia(getValoresDeReferencia());
            campo.setAlinhamentoHorizontal(getAlinhamentoHorizontal());
			campo.setRemoverVazio(getRemoverVazio());
			// Added after the reference values are set, so the listener sees the field fully
			// configured.
			adicionarListenerMudaCorReferencia(campo);
        return campo;
    } catch (Exception e) {
        ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Campo: 370");
    }
    return null;
    }
    
    /**
	 * Adiciona um listener para o campo para ficar observando as mudanças no componente,
	 * se o dono do campo é um Campo com "colorir referência" ativado.
	 */
	private void adicionarListenerMudaCorReferencia(CampoDigitacao campo){
		// The owner was set to this Campo just before the call, so in practice this checks this
		// field's own "colorir referência" flag. The listener receives the reference values held
		// at this moment.
		if(campo.getDono() instanceof Campo){
			Campo c = (Campo) campo.getDono();
			if(c.getColorirReferencia()){
				campo.getDocument().addDocumentListener(new MudaCorReferenciaListener(this, campo, getValoresDeReferencia()));
			}
		}
	}

    /**
     * Paints the design-time preview. The label is the mask if one is set, else the name, else
     * rotulo.
     */
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        int w = getWidth(), h = getHeight();
        FontMetrics met = g.getFontMetrics();
        String str = (masc.length() > 0 ? masc : getNome() != null && getNome().length() > 0 ? getNome() : rotulo);
        int x, hFont = met.getHeight(), wStr = met.stringWidth(str);
        // Three pixels of padding on the left or right side, otherwise centred. For example, with
        // w = 75 and a text width of 35, centring gives x = 20.
        x = (alinHor == SwingConstants.LEFT ? 3 : alinHor == SwingConstants.RIGHT ? w - wStr - 3 : (w - wStr) / 2);
        if (tipo == LISTA) {
            // A list field gets a down arrow 14 pixels wide and 7 high, vertically centred near
            // the right edge.
            int y1 = (h - 7) / 2, y2 = (h + 7) / 2;
            g.fillPolygon(new int[] { w - 17, w - 3, w - 10 }, new int[] { y1, y1, y2 }, 3);
        }
        // The baseline is half the font height below the middle, minus 2 pixels, which roughly
        // centres the text vertically.
        g.drawString(str, x, h / 2 + hFont / 2 - 2);
        // The colour changes only after the text is drawn, so the gray applies to the border alone
        // and the text keeps the inherited colour.
        g.setColor(Color.gray);
        g.drawRect(0, 0, w - 1, h - 1);
    }
    /**
     * Only number fields are converted. The string returned by StringUtil.strDecimal must match an
     * optional minus, digits and an optional fraction: "-12.5" becomes the Double -12.5, while
     * "1e3" or an empty string is returned unchanged as text.
     */
    private Object converte(String str) {
        if (tipo == NUMERO) {
            String tmp = StringUtil.strDecimal(str);
            if (!Funcoes.textoVazio(tmp) && tmp.matches("\\-?\\d+(\\.\\d+)?")) {
                return new Double(tmp);
            }
        }
        return str;
    }
    
    /**
     * Does nothing without a page. A ruler is updated only when its origin equals this field's
     * name, ignoring case. Every chart on the page receives these values, whatever its source.
     */
    private void atualizarDependentesValorDeReferencia(){
        if(pag != null){
            for(Componente comp : pag.getComponentes()){
                if(comp instanceof ReguaReferencial && ((ReguaReferencial)comp).getOrigem().equalsIgnoreCase(getNome())){
                    ((ReguaReferencial)comp).setValoresDeReferencia(valores);
                }
                else if(comp instanceof Grafico){
                    ((Grafico)comp).setValoresDeReferencia(valores);
                }
            }
        }
    }
    
    /**
     * The previous tag is released from the page before the new one is registered, so a field
     * holds at most one entry. The new tag is registered even when it is empty. Without a page,
     * the tag is only stored.
     */
    public void setTagResultado(String tag) {
        if(!Funcoes.textoVazio(tagSelecionada) && pag != null){
            pag.removeTagEmUso(this.tagSelecionada);
        }
        this.tagSelecionada = tag;
        if(pag != null){
            pag.adicionaTagEmUso(tag, this);
        }
    }

    public String getTagResultado() {
        return tagSelecionada;
    }
    
    public void setConferenciaAutomatica(String validacao){
    	this.conferenciaAutomaticaResultado = validacao;
    }
    
    public String getConferenciaAutomatica(){
    	return conferenciaAutomaticaResultado;
    }
    
    /**
     * Returns false for an empty calculation type. Otherwise it needs the field's flag to equal
     * "sim" and the type to be "Média" or "Valores normais e média".
     */
    public boolean isConferenciaAutomatica(){
    	String tipoCalculo = getTipoCalculoConferenciaAutomatica();
    	if(Funcoes.textoVazio(tipoCalculo)){
    		return false;
    	}
    	return getConferenciaAutomatica().equalsIgnoreCase("sim")&&!tipoCalculo.equalsIgnoreCase("Desativada")&&(tipoCalculo.equalsIgnoreCase("Média")||tipoCalculo.equalsIgnoreCase("Valores normais e média"));
    }
    
    public String getTipoConferenciaAutomatica(){
    	return getTipoCalculoConferenciaAutomatica();
    }
    
    /**
     * Requires a page, because pag is dereferenced without a check. The manager is told that data
     * changed, with a null argument.
     */
    public void atualizaComboTagResultado() {
        if (pag.getGerenciador() != null) {
            pag.getGerenciador().dadosAlterados(null);
        } 
    }
    
    /**
     * Returns the inherited map itself, so changes through it affect this field.
     */
    public Map<String, ProtocoloCampoImportacao> getMapCamposImportacao() {
    	return mapCampoImportacao;
    }
}
