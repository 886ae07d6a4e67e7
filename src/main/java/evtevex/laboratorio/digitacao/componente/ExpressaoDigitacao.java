/*
 * Shows, as a read-only label, the result of a calculated field. executar evaluates the expression
 * against the symbol table, formats the result with the mask, checks it against reference values
 * and colors the text. The label listens for value changes in other fields through digitouValor
 * and, after each evaluation, notifies its own CampoListeners, so chains of dependent expressions
 * recompute in turn. The owner set through setDono supplies dimensions, import fields and font
 * colors, and is cast to Expressao for reference coloring and the changed-value flag. The symbol
 * table must be set before executar does anything, and reference values must be set before numeric
 * results can be colored.
 */
package evtevex.laboratorio.digitacao.componente;

import evtevex.laboratorio.configurador.ValoresReferencia;
import evtevex.laboratorio.configurador.componente.Campo;
import evtevex.laboratorio.configurador.componente.Componente;
import evtevex.laboratorio.configurador.componente.Expressao;
import evtevex.laboratorio.configurador.expressao.Token;
import evtevex.laboratorio.digitacao.Execucao;
import evtevex.laboratorio.digitacao.TabelaSimbolos;
import evtevex.laboratorio.digitacao.evento.CampoEvento;
import evtevex.laboratorio.digitacao.evento.CampoListener;
import evtevex.laboratorio.digitacao.evento.MensagemListener;
import evtevex.laboratorio.util.parsers.ProtocoloCampoImportacao;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;

public class ExpressaoDigitacao extends JLabel implements ComponenteResultado,
		CampoListener {

	private Componente dono;

	private boolean imprimir;

	private boolean resultadoAnterior;

	private boolean removerVazio;

	private TabelaSimbolos tabela;

	private List<String> ligacoes = new ArrayList<String>();

	private String expressao = "";

	/**
	 * Created lazily on the first notification and then reused for every later one.
	 */
	private CampoEvento evento;
	
	private String mascara;
	
	private ValoresReferencia valores;

	/**
	 * Captured at construction so that marcarValorAlterado(false) can restore the original
	 * background after a highlight.
	 */
	private final Color background = getBackground();
	
	public boolean digitavel() {
		// Never accepts typing; its text comes only from executar or limpar.
		return false;
	}

	public void setDono(Componente dono) {
		this.dono = dono;
	}

	public Componente getDono() {
		return dono;
	}

	public String getNome() {
		return getName();
	}

	public Object getValor() {
		// Null when vazio() holds, so text made only of separators counts as no value.
		return vazio() ? null : StringUtil.getValorString(getText());
	}

	public void setValor(Object valor) {
	}

	public void limpar() {
		// Clearing also notifies listeners, so expressions that depend on this one re-evaluate
		// with an empty value.
		setText("");
		fireDigitouValor();
	}

	public void carregarValorPadrao() {
	}

	/**
	 * Seta a expressão.
	 * 
	 * @param expressao
	 */
	public void setExpressao(String expressao) {
		this.expressao = expressao;
	}

	/**
	 * Retorna a expressão.
	 * 
	 * @return
	 */
	public String getExpressao() {
		return expressao;
	}

	public void setTabelaSimbolos(TabelaSimbolos tabela) {
		this.tabela = tabela;
	}

	/**
	 * Retorna verdadeiro se o valor é para ser impresso neste componente.
	 * 
	 * @return
	 */
	public boolean imprimir() {
		return imprimir;
	}

	/**
	 * Retorna verdadeiro se o valor do componente é vazio.
	 * @return
	 */
	public boolean vazio() {
		// The character class matches any number of spaces, pipes, commas, dots, colons and
		// slashes. So "" and " / " count as empty, while "1,5" does not.
		return getText().matches("[ |,|.|:|/]*");
	}

	/**
	 * Sinaliza que o valor foi alterado
	 * @param enabled
	 */
	private void marcarValorAlterado(boolean enabled) {
		setBackground(enabled ? Campo.COR_ALTERADO : background);
		if (dono != null && dono instanceof Expressao) {
			((Expressao) dono).setValorAlterado(enabled);
		}
	}

	public boolean removerVazio() {
		return removerVazio;
	}

	public boolean salvarParcialmente() {
		boolean salvar = true;
		// Requires the symbol table to be set. Identifiers are looked up in lower case, and those
		// with no component in the table are ignored. The first identifier whose component is
		// empty makes the result false.
		Map<String, ComponenteValor> comps = tabela.getComponentesValor();
		for (String ident : Token.getIdentificadores(getExpressao())) {
			ComponenteValor comp = comps.get(ident.toLowerCase());
			if (comp != null && comp.vazio()) {
				salvar = false;
				break;
			}
		}
		return salvar;
	}

	public void setRemoverVazio(boolean valor) {
		this.removerVazio = valor;
	}

	/**
	 * Indica que o valor deste componente é para ser impresso.
	 * 
	 * @param imprimir
	 */
	public void setImprimir(boolean imprimir) {
		this.imprimir = imprimir;
	}

	public List<String> getLigacoes() {
		return ligacoes;
	}

	public void setLigacoes(List<String> lig) {
		// Copies the given entries into the field's own list. getLigacoes returns that same list,
		// so changes made through it affect this component.
		ligacoes.clear();
		ligacoes.addAll(lig);
	}

	public boolean resultadoAnterior() {
		return resultadoAnterior;
	}

	/**
	 * Seta se será ou não reconhecido o valor digitado anteriormente caso o
	 * mesmo seja vazio.
	 * 
	 * @param resultadoAnterior
	 */
	public void setResultadoAnterior(boolean resultadoAnterior) {
		this.resultadoAnterior = resultadoAnterior;
	}

	public void setProcessarPerdaDeFoco(boolean flag) {
	}

	public void digitouValor(CampoEvento e) {
		// Any change in a field this label listens to triggers a full re-evaluation.
		executar();
	}

	/**
	 * Does nothing until a symbol table is set, and a null result clears the text. With a mask,
	 * numbers are formatted, the mask's commas and dots swapped before DecimalFormat. Text is set first because
	 * validarValores and coloreFonte both read getText.
	 */
	public void executar() {
		if (tabela != null) {
			Execucao exe = new Execucao(getExpressao(), tabela, 0);
			Object res = exe.resultadoExpressao();
			if (res == null)
				setText("");
			else if (getMascara() != null && getMascara().trim().length() > 0) {
				String retorno = res.toString();
				
				// A numeric string is normalized by strDecimal before BigDecimal parsing. A mask
				// that fails validaMascaraNumero falls back to the default DecimalFormat pattern.
				if (res instanceof String && StringUtil.validaNumero(res.toString())) {
					BigDecimal valor = new BigDecimal(StringUtil.strDecimal(res.toString())); 
					retorno = (StringUtil.validaMascaraNumero(mascara) ? 
										new DecimalFormat(
										StringUtil.trocarCaractere(mascara, ',', '.'))
										.format(valor) 
									    : new DecimalFormat().format(valor)); 

				} else if (res instanceof BigDecimal) {
					BigDecimal valor = new BigDecimal(StringUtil.strDecimal(res.toString())); 
					retorno = (StringUtil.validaMascaraNumero(mascara) ? 
										new DecimalFormat(StringUtil.trocarCaractere(mascara, ',', '.')).format(valor)
										 : new DecimalFormat().format(valor));
				}				
				// Non-numeric results keep their toString text even when a mask is set.
				setText(retorno.toString());
				validarValores();	
				coloreFonte();

			} else {
				setText(res.toString());
				coloreFonte();
			}		
			// Listeners are notified even when the result was null and the text was cleared.
			fireDigitouValor();
		}
	}
		
	private void coloreFonte(){
	  // Text containing any digit is colored by its reference range, which needs valores to be
	  // set; otherwise the owner's font color applies.
	  if (contemNumero(getText())){ 
		int valor = valores.verificaValor(adicionarZeroAposVirgula(getText()));  
		setForeground(getCorFonteValorReferencia(valor));
	  }else{
		setForeground(dono.getCorDaFonte()); 
	  }
	}	
	
	private String adicionarZeroAposVirgula(String valorDigitado){
		// Spaces are removed and a trailing comma gets a zero, so "12 ," becomes "12,0". This is
		// called only with text containing a digit, so the string is never empty here.
		String str = valorDigitado.replace(" ", "");
		
		if (str.charAt(str.length()-1) == ',') {
			str = str.concat("0");
		}	
			return str;
	}
	
	/**
	* Metódo que verifica se String contém número
	* @return boolean Retorna true se o texto conter números,caso contrário retorna falso
	* @param s é o texto que sera varrido para verificar a existencia de um número
	*/
	private boolean contemNumero (String s) {
		boolean contemNumero = false;
		if (s != null && !s.isEmpty()) {
			char[] array = s.toCharArray();
			// Returns at the first digit; null or empty text gives false.
			for( char c : array ) {
				contemNumero = Character.isDigit( c );
				if (contemNumero) return contemNumero;
			}
		}
		return contemNumero;	
	}
	
	private Color getCorFonteValorReferencia(int vlr){
		int rgb = dono.getCorDaFonte().getRGB();
		
		// The owner's font color stays unless three things hold: the range code is non-negative,
		// the owner is an Expressao with coloring enabled, and a color list is configured. Codes 1
		// and 3 pick "Limitrofe", 2 and 4 pick "Absurdo", and 0 picks "Normal". Each entry is read
		// as an integer RGB value, and any other code keeps the default.
		if (vlr > -1 && 
			((Expressao)dono).getColorirReferencia() &&
			(!Funcoes.textoVazio(((Expressao)dono).getCoresValorReferencia()))) {
			
			if (vlr == 1 || vlr == 3) { 
				rgb = Integer.valueOf(StringUtil.getValor(((Expressao)dono).getCoresValorReferencia(),"Limitrofe").trim());
			}
			
			if (vlr == 2 || vlr == 4) { 
				rgb = Integer.valueOf(StringUtil.getValor(((Expressao)dono).getCoresValorReferencia(),"Absurdo").trim());
			}
			
			if (vlr == 0) {
				rgb = Integer.valueOf(StringUtil.getValor(((Expressao)dono).getCoresValorReferencia(),"Normal").trim());	
			}
			
			// The chosen color is also written back to the owner, so later reads of getCorDaFonte
			// return it.
			dono.setCorDaFonte(new Color(rgb));
		}	
			return new Color(rgb);
	}
	
	public void validarValores() {
		if (this.mascara != null && mascara.length() > 0) {
			 
			 // The highlight is cleared when there are no reference values, when the range is
			 // zero, or when the text is only "-", "*" or separators.
			 if (valores == null || valores.zero() || (getText().matches("(\\-|\\*|[ :.,/]*)"))) {
				marcarValorAlterado(false);
				return;
			}
			
			// Code 0 means in range. Codes 2 and 4 are highlighted without a tooltip. Code 1 gets
			// the lower-than message, and any other code gets the higher-than message.
			int vlr = valores.verificaValor(getText());
			
			if (vlr == 0) { 
				marcarValorAlterado(false);
				return;
			}	
			
			String mensagem;
		
			if (vlr == 2 || vlr == 4) { // valor absurdo 
				marcarValorAlterado(true);
				return;
			}
			
			if(vlr == 1)
				mensagem = "Resultado inferior ao valor de referência";
			else
				mensagem = "Resultado superior ao valor de referência";
			setToolTipText(mensagem);
			marcarValorAlterado(true);
			
		}
		
	}
	
	public void addCampoListener(CampoListener obj) {
		listenerList.add(CampoListener.class, obj);
	}

	public void removeCampoListener(CampoListener obj) {
		listenerList.remove(CampoListener.class, obj);
	}

	public void setDimensoes(Rectangle dim) {
		// Dimensions are stored on the owner, which getDimensoes reads. Without an owner only the
		// bounds change, and getDimensoes returns an empty rectangle.
		if (this.dono != null)
			this.dono.setDimensoes(dim);

		setBounds(dim);
	}

	public void setDimensoes(int esquerda, int topo, int largura, int altura) {
		setDimensoes(new Rectangle(esquerda, topo, largura, altura));
	}

	public Rectangle getDimensoes() {
		if (this.dono != null) {
			return this.dono.getDimensoes();
		} else
			return new Rectangle();
	}

	public String getStringValor() {
		return getText();
	}

	public int getAlinhamentoHorizontal() {
		return this.getHorizontalAlignment();
	}

	public void setAlinhamentoHorizontal(int align) {
		this.setHorizontalAlignment(align);
	}

	public void setComponentesFoco(List<Component> l){
		
	}
	
	@Override
	public String getCampoDeImportacao() {
		// Returns an empty string when there is no owner.
		return (dono != null ? dono.getCampoImportacao().campoImportacao : "");
	}
	
	@Override
	public boolean isRelacionavelComCampoDeImportacao() {
		return (dono != null ? dono.isRelacionavelComCampoDeImportacao() : false);
	}

	/**
	 * Notifica os ouvintes de que o valor foi alterado.
	 */
	protected void fireDigitouValor() {
		// The listener list holds pairs of class and listener, hence the step of two starting from
		// the second-to-last entry.
		Object listeners[] = listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == CampoListener.class) {
				if (evento == null)
					evento = new CampoEvento(this);
				((CampoListener) listeners[i + 1]).digitouValor(evento);
			}
		}
	}

	public void addMensagemListener(MensagemListener l) {
	}

	public void removeMensagemListener(MensagemListener l) {
	}
	
	public String getValorOriginal() {
		return getStringValor();
	}

	public void setValoresReferencia(ValoresReferencia valores) {
		this.valores = valores;
	}
	
	public String getValoresNormais() {
		// Entries 1 and 2 of the reference values are shown as "low a high" unless both are blank.
		// If only one is set, that side of the text is the other entry alone.
		if ((valores != null) && (!Funcoes.textoVazio(valores.getValores()[1]) || !Funcoes.textoVazio(valores.getValores()[2]))) {
			return valores.getValores()[1] + " a " + valores.getValores()[2];
		} else {
			return ("");
		}
	}
	
	public boolean validarValoresConferenciaAutomatica () {
		if (mascara != null && mascara.length() > 0) {			
			// When the text has a dot, commas are treated as thousands separators and dropped,
			// then dots become decimal commas. So "1,234.5" becomes "1234,5", while "12,5" stays
			// as it is.
			String semVirgulas = getText();
			if(getText().contains(".")){
				semVirgulas = semVirgulas.replaceAll(",", "");
			}
				semVirgulas = semVirgulas.replaceAll("\\.", ",");
			// True only with non-zero reference values and a code of 0; without a mask or
			// reference values the answer is false.
			if (valores != null) { 
				int vlr = valores.verificaValor(semVirgulas);	
				// Verifica se o valor do campo na conferência é normal
				return (valores != null && !valores.zero()) && (vlr == 0);
			}	
		}
		return false;
	}
	
	public void setMascara(String mascara) {
		this.mascara = mascara;
	}
	
	public String getMascara() {
		return mascara;
	}

	@Override
	public Map<String, ProtocoloCampoImportacao> getMapCampoDeImportacao() {
		// Returns null, not an empty map, when there is no owner.
		if (dono != null)
			return dono.getMapCamposImportacao();
		return null;
	}
	
}
