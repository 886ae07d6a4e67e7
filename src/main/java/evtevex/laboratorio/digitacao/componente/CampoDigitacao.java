package evtevex.laboratorio.digitacao.componente;

import evtevex.laboratorio.configurador.ValoresReferencia;
import evtevex.laboratorio.configurador.componente.Campo;
import evtevex.laboratorio.configurador.componente.Componente;
import evtevex.laboratorio.configurador.componente.ComponenteInterfaceamento;
import evtevex.laboratorio.digitacao.Execucao;
import evtevex.laboratorio.digitacao.TabelaSimbolos;
import evtevex.laboratorio.digitacao.evento.CampoEvento;
import evtevex.laboratorio.digitacao.evento.CampoListener;
import evtevex.laboratorio.digitacao.evento.MensagemEvento;
import evtevex.laboratorio.digitacao.evento.MensagemListener;
import evtevex.laboratorio.util.parsers.ProtocoloCampoImportacao;
import evtevex.util.DocumentoLimite;
import evtevex.util.DocumentoListener;
import evtevex.util.DocumentoMascara;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JTextField;
import javax.swing.text.Document;

/**
 * Text field for one result. Its value is validated against reference values, and listeners are
 * notified when the user changes it.
 */
public class CampoDigitacao extends JTextField implements DocumentoListener, ComponenteResultado, ComponenteInterfaceamento{
	private Campo          dono;						//classe da qual este componente herda atributos
	private DocumentoMascara      documento;				//documento utilizado quando existe mascara
	private boolean        processar=true;			//usado para controlar se o claculo de resultados deve ser executado baseado nos eventos do teclado
	private boolean        processarTemp=true;		//usado para controlar se o claculo de resultados deve ser executado baseado nos eventos do teclado
	private boolean        removerVazio;			//usado para controlar se os valores vazios devem ser removidos durante a gravacao
	private boolean        imprimir;				//indica se o valor deve ser impresso ou não
	private boolean        resultadoAnterior;		//indica se o valor deste componente deve ser inserido dentro do array de resultados anteriores cacluados
	private final Color    background;
	private int            tipo;					//tipo do componente
	private String         mascara;				//mascara a ser aplicada no componente, se este campo estiver definido, o componente é tratado como numérico
	private String         valorPadrao="";			//valor padrao a ser inserido no componente na hora de carregar
	private List<String>   ligacoes = new ArrayList<String>();	//campos que devem ser atualizados quando o valor deste componente é alterado
	private CampoEvento    eventoCampo;				//evento anunciado toda vez que o valor deste componente é alterado
	private MensagemEvento eventoMensagem;			//evento anunciado toda vez que alguma mensagem gerada por este componente deve ser exibida
	private ValoresReferencia      valores;					//valores absurdos de um matirzl
	private FocusListener        focus;					//listener de foco
	private ComponenteResultado prox;					//proximo componente na ordem de tabulacao
	private List<Component>     componentesFoco = new ArrayList<Component>();	//lista de componentes nos quais o foco pode ser passado por este campo (usado em AreaDigitacao)
	private String campoInterfaceamento = "";		//Campo de nome utilizado no momento da importação para integrar a um campo em outra máquina/sistema
	private boolean modificou = false;
	private boolean bloquearFoco = false;
	// Listeners quando se descobre um valor absurdo
	private List<AbsurdoListener> absurdoListeners = new ArrayList<AbsurdoListener>();
	
	private TabelaSimbolos tabela;
	private String expressao= "";
	
	/**
	 * Cria o componente de digitacao
	 */
	public CampoDigitacao(){
		super();
		setMargin(new Insets(1,1,1,1));
		// The listener is kept in a field so addFocusListener can re-append it after any listener
		// added later.
		super.addFocusListener(focus = new FocusListener(){
			public void focusGained(FocusEvent e){
				// The processing choice made by the previous field for this one takes effect only
				// when focus arrives.
				processar = processarTemp;
				modificou = false;
				fireComponenteSelecionado();
			}
			public void focusLost(FocusEvent e){
				// Temporary focus loss, such as a window switch, neither validates nor notifies.
				if(!e.isTemporary()){
					Component o = e.getOppositeComponent();
					if(processar && modificou){
						// Formatting and remembering the next field are skipped when the text is
						// only separators.
						if(!getText().matches("[ :.,/]*")){
							if((o instanceof ComponenteResultado || verificarFoco(o))){
								if(o instanceof ComponenteResultado)
									prox = (ComponenteResultado)o;
								
								if(documento != null)
									documento.formatarValor();
							}
						}
						//só valida se se mudar valor
						validarValores(true);
						fireDigitouValor();
					}
					// Processing is re-enabled here because validarValores may have switched it
					// off for the next field while a dialog was open.
					setProcessarPerdaDeFoco(true);
					if(o instanceof ComponenteResultado)
						((ComponenteResultado)o).setProcessarPerdaDeFoco(true);
				}
			}
		});
		// The default background is captured here so marcarValorAlterado(false) can restore it.
		background = getBackground();
	}

	/**
	 * Executa a expressao de cor do campo e aplica a cor resultante na fonte
	 */
	
	public void executar(){
		
		// dono must be set whenever tabela is set, because it is dereferenced here. Runs only when
		// the owner has a non-blank colour expression and its reference flag is on.
		if ((tabela != null) && (dono.getExpressaoDeCor() != null) && (dono.getExpressaoDeCor().trim().length() >0) && 
				(dono.getCorDeReferencia())) {
			Execucao exe = new Execucao(dono.getExpressaoDeCor(),tabela, 0);	
			Object res = exe.resultadoExpressao();
			
			// Any result that is not #RGB or #RRGGBB falls back to black. #RGB is widened to
			// #RRGGBB first, because Color.decode reads it as a plain number.
			if((res != null) && (isHex(res.toString()))){
				Color cor = Color.decode(res.toString().replaceAll("^#(.)(.)(.)$", "#$1$1$2$2$3$3"));
				setForeground(cor);
				dono.setCorDaFonte(cor);
			}else{
				setForeground(Color.black);
				dono.setCorDaFonte(Color.black);
			}
		}	
	}
	
	private static boolean isHex(String valor){
		return valor.matches("^#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})$");
	}

	public void addListenerAbsurdo(AbsurdoListener absurdoListener) {
		absurdoListeners.add(absurdoListener);
	}

	public void removeListenerAbsurdo(AbsurdoListener absurdoListener) {
		if (absurdoListeners.contains(absurdoListener)){
			absurdoListeners.remove(absurdoListener);
		}
	}

	private void fireAbsurdoListener() {
		for(AbsurdoListener absurdoListener:absurdoListeners){
			absurdoListener.absurdoDisparado();
		}
	}
	
	private void fireAbsurdoListenerOcultar() {
		for(AbsurdoListener absurdoListener:absurdoListeners){
			absurdoListener.absurdoOcultado();
		}
	}
	
	public void formatarValor(){
		if(documento != null){
			documento.formatarValor();
		}
	}
	
	private void fireComponenteSelecionado(){
		for(AbsurdoListener absurdoListener:absurdoListeners){
			absurdoListener.componenteSelecionado(this);
		}
	}

	public boolean digitavel(){
		return true;
	}

	public void setDono(Componente dono){				//define qual o componente sera o "dono" deste componente
		if(dono instanceof Campo) this.dono = (Campo)dono;			//correpondente a ele de acordo com o formato xml
	}

	public TabelaSimbolos getTabela() {
		return tabela;
	}
    
	public void setTabela(TabelaSimbolos tabela) {
		this.tabela = tabela;
	}

	public String getExpressao() {
		return expressao;
	}
    
	public void setExpressao(String expressao) {
		this.expressao = expressao;
	}
	
	public String getMascara(){							//retorna a mascara do componente, se houver
		return mascara;
	}

	public void setTipoMascara(int tipo, String mascara, int limite){
		this.tipo = tipo;
		this.mascara = mascara;
		if(mascara != null && mascara.trim().length() > 0){
			// With a mask, focus-loss processing is turned off in the document and handled by this
			// field instead.
			setDocument(documento=new DocumentoMascara(this, mascara));
			documento.addDocumentoListener(this);
			documento.setProcessarPerdaDeFoco(false);
		}else{
			String padrao=null;
			// Without a mask, tipo 1 accepts digits, '.' and ','. Tipo 2 accepts digits and '/',
			// and tipo 3 accepts digits and ':'. Any other tipo passes a null pattern.
			switch(tipo){
				case 1:    padrao = "[0-9|.|,]+"; break;
				case 2:    padrao = "[0-9|/]+"; break;
				case 3:    padrao = "[0-9|:]+"; break;
			}
			
			setDocument(new DocumentoLimite(this, limite, padrao, this));
		}
	}

	public Componente getDono(){return dono;}			//retorna o "dono" deste componente de acordo com o formato xml
	public String getNome(){return getName();}

	public void addFocusListener(FocusListener l){
		// Keeps the internal focus listener registered after every listener added through here.
		if(super.getFocusListeners().length > 0)
			super.removeFocusListener(focus);
		super.addFocusListener(l);
		super.addFocusListener(focus);
	}

	/**
	 * Returns null for empty text. Numbers come back as Double.
	 */
	public Object getValor(){		//retorna o valor do componente
		if(vazio()) return null;
		int pos = 0;
		float ajuste = 0;
		String tmp = getStringValor();
		// Leading spaces, '<' and '>' are stripped, and the last one seen sets the adjustment.
		// Example: ">5" gives 5 + 0.1f, about 5.1, and "<5" gives about 4.9.
		while(pos<tmp.length() && " <>".indexOf(tmp.charAt(pos))>-1){
			if(tmp.charAt(pos) == '>')      ajuste = 0.1f;
			else if(tmp.charAt(pos) == '<') ajuste = -0.1f;
			pos++;
		}
		tmp = tmp.substring(pos, tmp.length());
		tmp = StringUtil.limpaCdata(tmp);

		// For typed fields, "-" and "*" mean no value.
		Object valor = ((tipo != 0) && (tmp.equals("-") || tmp.equals("*")))?null:StringUtil.getValorString(tmp);
		return valor instanceof Number ? new Double(((Number) valor).doubleValue()+ajuste):valor;
	}
    
	public void setValor(Object valor){	//define o valor do componente
		// Null or empty input is ignored, so use limpar to clear the field. Validation here never
		// opens the dialog.
		if(valor != null && valor.toString().length() > 0){
			Document doc = getDocument();
			if(doc instanceof DocumentoMascara)
				((DocumentoMascara)doc).setValor(StringUtil.limpaCdata(valor.toString()));
			else
				setText(StringUtil.limpaCdata(valor.toString()));
			validarValores(false);
		}
	}
	
	public void limpar(){							//limpa o valor do componente
		Document doc = getDocument();
		if(doc instanceof DocumentoMascara)
			((DocumentoMascara)doc).limpar();
		else setText("");
		// Resets the background, and fireDigitouValor also re-runs the colour expression.
		marcarValorAlterado(false);
		fireDigitouValor();
	}
	
	public void carregarValorPadrao(){
		// The default is applied only when the field is empty, so typed values are kept.
		if(vazio()) {
			Document doc = getDocument();
			if(doc instanceof DocumentoMascara)
				((DocumentoMascara)doc).setValor(valorPadrao);
			else
				setText(valorPadrao);
		}
	}

	public void setProcessarPerdaDeFoco(boolean flag){processarTemp = flag;}		//define se o calculo da execucao do valor do componente
                                                                  // sera executado ao perder o foco
	public boolean imprimir(){return imprimir;}

	/**
	 * True for empty text or text made only of spaces, '|', ',', '.', ':' or '/'.
	 */
	public boolean vazio(){	return getText().matches("[ |,|.|:|/]*");}
	public boolean removerVazio(){return removerVazio;}
	public boolean salvarParcialmente(){return true;}

	public void setRemoverVazio(boolean valor){this.removerVazio = valor;}
	public void setValorPadrao(String valor){
		if(valor != null) valorPadrao = StringUtil.limpaCdata(valor);
	}
	public void setImprimir(boolean imprimir){this.imprimir = imprimir;}
	
	public void setValoresReferencia(ValoresReferencia valores){this.valores = valores;}

	public boolean resultadoAnterior(){return resultadoAnterior;}
	public void setResultadoAnterior(boolean resultadoAnterior){
		this.resultadoAnterior = resultadoAnterior;
	}

	public List<String> getLigacoes(){return ligacoes;}
	public void setLigacoes(List<String> lig){ligacoes.clear(); ligacoes.addAll(lig);}

	public void addCampoListener(CampoListener l){listenerList.add(CampoListener.class, l);}
	public void removeCampoListener(CampoListener l){listenerList.remove(CampoListener.class, l);}
	public void addMensagemListener(MensagemListener l){listenerList.add(MensagemListener.class, l);}
	public void removeMensagemListener(MensagemListener l){listenerList.remove(MensagemListener.class, l);}

	public void setDimensoes(Rectangle dim){
		if(dono != null) dono.setDimensoes(dim);		//define um objeto Rectangle para este componente
		setBounds(dim);								//propagando esta chamada para o componente dono e
	}                                                       //mudando a largura/altura deste componente

	public void setDimensoes(int esquerda, int topo, int largura, int altura){
		setDimensoes(new Rectangle(esquerda, topo, largura, altura));
	}
	public Rectangle getDimensoes(){if(dono != null) return dono.getDimensoes(); else return new Rectangle();}		//retorna um objeto Rectangle referente ao tamanho deste componente

	public String getStringValor(){
		if(documento != null) return documento.getValor();
		else                  return getText();
	}

	public int getAlinhamentoHorizontal(){return getHorizontalAlignment();}
	public void setAlinhamentoHorizontal(int alinhamento){setHorizontalAlignment(alinhamento);}

	public void setComponentesFoco(List<Component> list){
		if(list != null){
			componentesFoco.clear();
			componentesFoco.addAll(list);
		}
	}

	public void setCampoInterfaceamento(String campo){if(campo != null) campoInterfaceamento = campo;}
	public String getCampoInterfaceamento(){
		// A blank interfacing name falls back to the component name.
		return campoInterfaceamento.trim().length() == 0 ? getNome() : campoInterfaceamento;
	}

	protected void fireDigitouValor(){
		Object[] ouvintes = listenerList.getListenerList();
		// listenerList stores (class, listener) pairs, so i steps by 2 from last to first. One
		// event object is reused for every listener.
		for(int i=ouvintes.length-2; i>=0; i-=2){
			if(ouvintes[i] == CampoListener.class){
				if(eventoCampo == null) eventoCampo = new CampoEvento(this);
				((CampoListener)ouvintes[i+1]).digitouValor(eventoCampo);
			}
		}
		// The colour expression is re-run after every change notification.
		executar();
	}

	protected void fireExibirMensagem(String mensagem){
		Object[] ouvintes = listenerList.getListenerList();
		for(int i=ouvintes.length-2; i>=0; i-=2){
			if(ouvintes[i] == MensagemListener.class){
				// A new event is built for each listener because the message varies per call.
				eventoMensagem=new MensagemEvento(this, mensagem);
				((MensagemListener)ouvintes[i+1]).exibirMensagem(eventoMensagem);
			}
		}
	}

	public String getCampoDeImportacao(){
		return dono != null ? dono.getCampoImportacao().campoImportacao : "";
	}
	public Map<String, ProtocoloCampoImportacao> getMapCampoDeImportacao() {
		return dono != null ? dono.getMapCamposImportacao() : null;
	}
	
	public boolean isRelacionavelComCampoDeImportacao(){
		return dono != null ? dono.isRelacionavelComCampoDeImportacao() : false;
	}
	
	private boolean verificarFoco(Component foco){
		for(Component c: componentesFoco){
			// Compares by identity, not equals.
			if(c == foco){
				return true;
			}
		}
		return false;
	}

	/**
	 * Valida se o valor está entre os valores absurdos para salvar ou não
	 * @param mostrarDialogoAbsurdo se mostra ou não o Dialogo para otimizar auto conferencia de exames
	 */
	public void validarValores(boolean mostrarDialogoAbsurdo){
		// Only numeric (1) or time (3) fields with a mask are checked.
		if((tipo == 1 || tipo == 3) && mascara != null && mascara.length() > 0)   {
			int vlr = -1;
			// There is no check for missing or zero references, for "-", "*", blank text, or a
			// result of 0. This path returns before absurdoOcultado fires.
			if(valores == null || valores.zero() || getText().matches("(\\-|\\*|[ :.,/]*)") ||
			   (vlr = valores.verificaValor(getText())) == 0){		//nao possui referencia a verificar
				marcarValorAlterado(false);
				return;
			}
			else if(vlr != 2 && vlr != 4){
				String mensagem = vlr == 1 ? "Resultado inferior ao valor de referência" : "Resultado superior ao valor de referência";
				// exibe a mensagem de alerta
				fireExibirMensagem(mensagem);
				setToolTipText(mensagem);
				marcarValorAlterado(true);
			}
			else{
				// Stops the next field from processing its own focus loss while the dialog has
				// focus.
				if(prox != null) prox.setProcessarPerdaDeFoco(false);
				// exibe uma caixa de dialogo solicitando confirmacao do valor
				int tipo = 0;
				
				if (mostrarDialogoAbsurdo) {
					DialogoAbsurdo da = DialogoAbsurdo.novaInstancia(getTopLevelAncestor(),tipo, mascara);
					
					if(da != null){
						if(tipo == 0){
							da.setCampo(this);
							if (mostrarDialogoAbsurdo){
								fireAbsurdoListener();
								da.setVisible(true);
							}
							// The value is kept only when the dialog is confirmed and it returns
							// the same text. Otherwise the field is cleared and takes the focus
							// back.
							if(da.ok() && da.getValor() != null && da.getValor().equals(getText())){
								setToolTipText("Resultado superior ao valor de referência");
								marcarValorAlterado(true);
							}
							else{
								limpar();
								marcarValorAlterado(false);
								grabFocus();
							}
						}
					}
				}
				else {
					// When the dialog is suppressed, the absurd value is kept and only
					// highlighted.
					marcarValorAlterado(true);
				}
			}
		}
		// Listeners are told any absurd-value display is over, including for fields that were
		// never checked.
		fireAbsurdoListenerOcultar();
	}
	
	/**
	 * True only for masked numeric or time fields with non-zero references whose value checks as
	 * 0.
	 */
	public boolean validarValoresConferenciaAutomatica(){
		int vlr = -1;
		if((tipo == 1 || tipo == 3) && mascara != null && mascara.length() > 0)   {
			vlr = valores != null ? valores.verificaValor(getText()) : -1;
			if((valores != null && !valores.zero()) && vlr == 0){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
	
	/**
	 * Retorna os valores normais de um exame
	 * @return String com o valor de referencia
	 */
	public String getValoresNormais(){
		// Joins entries 1 and 2 as "x a y", for example "70 a 110". Returns empty when both
		// entries are blank.
		if(valores != null && 
		  (!(Funcoes.textoVazio(valores.getValores()[1]) && Funcoes.textoVazio(valores.getValores()[2]))))
			return valores.getValores()[1]+" a "+valores.getValores()[2];
		else
			return "";
	}
	
	public void modificouValor() {
		modificou = true;
	}
	
	public boolean isModificou(){
		return modificou;
	}
	
	private void marcarValorAlterado(boolean alterado){
		// Propagating to the owner keeps its altered flag in step with the highlight.
		setBackground(alterado ? Campo.COR_ALTERADO : background);
		if(dono != null)
			dono.setValorAlterado(alterado);
	}
	
	public String getValorOriginal(){
		return getStringValor();
	}
	
	public boolean getBloquearFoco() {
		return bloquearFoco;
	}

	public void setBloquearFoco(boolean bloquearFoco) {
		this.bloquearFoco = bloquearFoco;
		// A blocked field cannot take focus.
		setFocusable(!this.bloquearFoco);
	}
}
