/*
 * Swing overlay that holds the set of components selected on a Pagina, draws their frame and
 * resize handles, and turns mouse, keyboard and popup-menu input into moves, resizes, alignments,
 * guide-line and margin drags, copy/paste and undo. mouseMoved picks a cursor type from hit tests.
 * mousePressed reads that cursor type to choose a mode and records the press point (ptOff) and
 * starting box (recOff). mouseDragged reshapes the overlay's own bounds. mouseReleased writes
 * those bounds back to the components and clears the drag state. Listeners get selection and data
 * events through the JComponent listener list, gated by avisarOuvintes, and edits are logged as
 * tagged strings that voltar can replay.
 */
package evtevex.laboratorio.configurador.selecao;

import evtevex.laboratorio.configurador.componente.AbstractComponente;
import evtevex.laboratorio.configurador.componente.Assinatura;
import evtevex.laboratorio.configurador.componente.CodigoBarrasConf;
import evtevex.laboratorio.configurador.componente.Componente;
import evtevex.laboratorio.configurador.componente.Forma;
import evtevex.laboratorio.configurador.componente.Imagem;
import evtevex.laboratorio.configurador.componente.Rotulo;
import evtevex.laboratorio.configurador.pagina.LinhaGuia;
import evtevex.laboratorio.configurador.pagina.MensagensConfigurador;
import evtevex.laboratorio.configurador.pagina.Pagina;
import evtevex.laboratorio.configurador.pagina.Regua;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.laboratorio.util.parsers.ProtocoloCampoImportacao;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;

public class Selecao extends JComponent
		implements MouseListener, MouseMotionListener, ActionListener {
/** Cursores */
	private static final int SETA = Cursor.DEFAULT_CURSOR;
	/**
	 * The cursor constants also serve as mode identifiers: mouseMoved sets the cursor, and
	 * mousePressed and mouseDragged switch on getCursor().getType() to decide which operation
	 * runs.
	 */
	private static final int ARRASTE = Cursor.MOVE_CURSOR;
	private static final int NORTE = Cursor.N_RESIZE_CURSOR;
	private static final int SUL = Cursor.S_RESIZE_CURSOR;
	private static final int LESTE = Cursor.E_RESIZE_CURSOR;
	private static final int OESTE = Cursor.W_RESIZE_CURSOR;
	private static final int NORDESTE = Cursor.NE_RESIZE_CURSOR;
	private static final int NOROESTE = Cursor.NW_RESIZE_CURSOR;
	private static final int SUDESTE = Cursor.SE_RESIZE_CURSOR;
	private static final int SUDOESTE = Cursor.SW_RESIZE_CURSOR;
	private static final int MAO = Cursor.HAND_CURSOR;
	/**
	 * Operation tags written into each undo record; voltar treats the move tag as an update to an
	 * existing component and any other tag as a deletion to recreate.
	 */
	private static final String OPERACAO_ALTERACAO_MOVIMENTO = "alterado";
	private static final String OPERACAO_ALTERACAO_EXCLUSAO = "excluido";
/** padrão: azul */
	private Color corSel = Color.blue;
/** Componentes da seleção */
	private ArrayList<Componente> itens;
/** Evento para ouvintes */
	private ChangeEvent evento;
/** Página atual */
	private Pagina pagina;
/** Ponto inicial da seleção*/
	private Point ptOff;
/** Caixa inicial da seleção*/
	private Rectangle recOff;
/** Tolerância, em pixels, para localizar margens e linhas guia */
	private static final int PROX=4;
/** Largura da faixa nas bordas da página onde se criam linhas guia */
	private static final int MARG=15;
	
	/** Menu de ações sobre a seleção*/
	private JPopupMenu popupMenu;
/** ativação da seleção*/
	private boolean iniciou;
/** ativação do desenho da seleção*/
	private boolean arrastando;
	
	/** flag para avisar os ouvintes sobre alterações nos componentes da seleção */
	private boolean avisarOuvintes;
/** Retângulo definido pelas margens das áreas existentes na página*/
	private Rectangle area;
	
/** seleção do componente sob a seta */
	private PreSelecao pre;
/** local (área da página) dos componentes selecionados*/
	private int local;
	/**
	 * Code of the page margin being dragged, or -1 when none; set in mousePressed from
	 * getMargemNaPosicao and reset in mouseReleased.
	 */
	private int margem;
	/**
	 * Height of the dragged margin's region at press time; mouseDragged adds or subtracts the
	 * pointer delta from it.
	 */
	private int alturaOff;
/** linha guia a ser setada*/
	private LinhaGuia linhaGuia; 
    
	/**
	 * Menu items are compared by identity in actionPerformed, and habilitarDesabilitarPopupMenu
	 * switches their enabled state whenever the selection changes.
	 */
	private JMenuItem jMIMoverTopo;
    private JMenuItem jMIMoverCima;
    private JMenuItem jMIMoverBaixo;
    private JMenuItem jMIMoverBase;
    private JMenuItem jMIAlinharEsquerda;
    private JMenuItem jMIAlinharCentro;
    private JMenuItem jMIAlinharDireita;
    private JMenuItem jMIAlinharTopo;
    private JMenuItem jMIAlinharMeio;
    private JMenuItem jMIAlinharBase;
    private JMenuItem jMIDistHori;
    private JMenuItem jMIDistVert;
    private JMenuItem jMIMesmaLargura;
    private JMenuItem jMIMesmaAltura;
    private JMenuItem jMILigar;
    private JMenuItem jMIMesmaFonte;
    private JMenuItem jMIMesmaCorDaFonte;
    private JMenuItem jMIDuplicar;
    private JMenuItem jMIRemover;
	

	/**
	 * Starts empty with local -1, meaning no page area is locked, so the first selected component
	 * may come from any area.
	 */
	public Selecao(Pagina pagina, PreSelecao pre) {
		this.pagina = pagina;
		this.pre = pre;
		iniciou = false;
		arrastando = false;
		avisarOuvintes = true;
		itens = new ArrayList<Componente>();
		local = -1;
		margem = -1;
		linhaGuia = null;
		// definirTeclas reads this.pagina, so it has to run after the field is assigned; with a
		// null page no keys are bound.
		definirTeclas();
		
		// Every menu item uses this object as its listener, and actionPerformed tells them apart
		// by event source.
		popupMenu = new JPopupMenu();

        jMIMoverTopo = new JMenuItem("Mover para o topo");
        jMIMoverTopo.addActionListener(this);
        popupMenu.add(jMIMoverTopo);

        jMIMoverCima = new JMenuItem("Mover para cima");
        jMIMoverCima.addActionListener(this);
        popupMenu.add(jMIMoverCima);

        jMIMoverBaixo = new JMenuItem("Mover para baixo");
        jMIMoverBaixo.addActionListener(this);
        popupMenu.add(jMIMoverBaixo);

        jMIMoverBase = new JMenuItem("Mover para a base");
        jMIMoverBase.addActionListener(this);
        popupMenu.add(jMIMoverBase);

        popupMenu.addSeparator();
        
        jMIAlinharEsquerda = new JMenuItem("Alinhar à esquerda");
        jMIAlinharEsquerda.addActionListener(this);
        popupMenu.add(jMIAlinharEsquerda);

        jMIAlinharCentro = new JMenuItem("Alinhar ao centro");
        jMIAlinharCentro.addActionListener(this);
        popupMenu.add(jMIAlinharCentro);

        jMIAlinharDireita = new JMenuItem("Alinhar à direita");
        jMIAlinharDireita.addActionListener(this);
        popupMenu.add(jMIAlinharDireita);
        
        popupMenu.addSeparator();

        jMIAlinharTopo = new JMenuItem("Alinhar ao topo");
        jMIAlinharTopo.addActionListener(this);
        popupMenu.add(jMIAlinharTopo);

        jMIAlinharMeio = new JMenuItem("Alinhar ao meio");
        jMIAlinharMeio.addActionListener(this);
        popupMenu.add(jMIAlinharMeio);

        jMIAlinharBase = new JMenuItem("Alinhar à base");
        jMIAlinharBase.addActionListener(this);
        popupMenu.add(jMIAlinharBase);
        
        popupMenu.addSeparator();

        jMIDistHori = new JMenuItem("Distribuir horizontalmente");
        jMIDistHori.addActionListener(this);
        popupMenu.add(jMIDistHori);

        jMIDistVert = new JMenuItem("Distribuir verticalmente");
        jMIDistVert.addActionListener(this);
        popupMenu.add(jMIDistVert);
        
        popupMenu.addSeparator();

        jMIMesmaLargura = new JMenuItem("Mesma largura");
        jMIMesmaLargura.addActionListener(this);
        popupMenu.add(jMIMesmaLargura);

        jMIMesmaAltura = new JMenuItem("Mesma altura");
        jMIMesmaAltura.addActionListener(this);
        popupMenu.add(jMIMesmaAltura);
        
        popupMenu.addSeparator();

        jMILigar = new JMenuItem("Ligar");
        jMILigar.addActionListener(this);
        popupMenu.add(jMILigar);
        
        popupMenu.addSeparator();

        jMIMesmaFonte = new JMenuItem("Mesma fonte");
        jMIMesmaFonte.addActionListener(this);
        popupMenu.add(jMIMesmaFonte);

        jMIMesmaCorDaFonte = new JMenuItem("Mesma cor da fonte");
        jMIMesmaCorDaFonte.addActionListener(this);
        popupMenu.add(jMIMesmaCorDaFonte);
        
        popupMenu.addSeparator();

        jMIDuplicar = new JMenuItem("Duplicar");
        jMIDuplicar.addActionListener(this);
        popupMenu.add(jMIDuplicar);
        
        popupMenu.addSeparator();

        jMIRemover = new JMenuItem("Remover");
        jMIRemover.addActionListener(this);
        popupMenu.add(jMIRemover);
	}

	/** informar os ouvintes sobre alterações nos componentes da seleção 
	 * @param avisar true se os ouvintes devem ser avisados.
	 * */
	public void setAvisarOuvintes(boolean avisar) {
		// Turning notifications back on fires one selection event at once, so listeners catch up
		// on changes made while they were muted.
		avisarOuvintes = avisar;
		if(avisarOuvintes) {
			fireEventoSelecao();
		}
	}
	
	/** Adiciona um componente à seleção.
	 * @param item Componente da página.
	 */

	public void selecionar(Componente item) {
		// Null, duplicate items and components from a different area than the current selection
		// are ignored silently. The first item fixes local and caches the area rectangle that
		// arrastar and redimensionar later clamp to.
		if(item!=null && !itens.contains(item) && (local==-1 || local==item.getLocal())) {
			if(itens.isEmpty()) {
				local = item.getLocal();
				area = pagina.retanguloArea(local);
			}
			item.setSelecao(this);
			itens.add(item);
			// Only for one specific protocol with import fields present, the selected items'
			// import-field versions are refreshed against the page's import-field text.
			if(pagina.getCamposImportacao()!=null && pagina.getProtocolo() == Protocolo.HPardini) {
				this.atualizarVersaoCampoImportacao(pagina.getCamposImportacao().toString());
			}
			// The component's current attributes are logged under the move tag before any edit, so
			// Ctrl+Z can restore it through voltar.
			armazenaAlteracoes(item,OPERACAO_ALTERACAO_MOVIMENTO);
			// Recomputes the overlay box so it encloses every selected item, including the one
			// just added.
			atualizarDimensoes();
			if(avisarOuvintes) {
				Selecao.this.fireEventoSelecao();
			}
			habilitarDesabilitarPopupMenu();
		}
	}
	
	/** Atualiza a versão dos campos de importação dos componentes selecionados.
	 * 
	 */
	public void atualizarVersaoCampoImportacao(String versao){
		// For each item with import fields, every field whose version equals versao ignoring case,
		// or equals "0", is marked altered and written back to the item. An item with no fields
		// also counts as altered. Example: with versao "2", fields at versions "2" and "0" are
		// marked and one at "1" is not. If no item matched, every item gets a fresh empty
		// ProtocoloCampoImportacao.
		boolean isAlterado = false;
		for(Componente item : itens){
			Map<String,ProtocoloCampoImportacao> campos = item.getMapCamposImportacao();
			if(!campos.isEmpty()){
				for(String key : campos.keySet()){
					if(campos.get(key).versao.equalsIgnoreCase(versao) || campos.get(key).versao.equalsIgnoreCase("0")){
						ProtocoloCampoImportacao campo = campos.get(key);
						campo.setAlteracao(true);
						isAlterado = true;
						item.setCampoImportacao(campo);
					}
				}
			}
			else{
				isAlterado = true;			
			}
		}
		// Reached only when no item had an empty map and no field matched the version.
		if(!isAlterado){
			for(Componente item : itens){
				item.setCampoImportacao(new ProtocoloCampoImportacao(null,"")); 
			}
		}
		if(avisarOuvintes) {
			Selecao.this.fireEventoSelecao();
		}
	}

	/** Remove todos os componentes da seleção. */

	public void removerSelecao() {
		Iterator<Componente> itr;
		// Computed before the list is cleared, so listeners are told only when something was
		// actually deselected.
		boolean avisar = !itens.isEmpty() && avisarOuvintes;
		// Zero-size bounds hide the overlay until a new selection or rubber band resizes it.
		setBounds(0,0,0,0);
		for(itr=itens.iterator();itr.hasNext();) {
			Componente comp = itr.next();
			// Ends any in-place text editing and detaches each component from this selection
			// before the list is dropped.
			comp.setEditando(false);
			comp.setSelecao(null);
		}
		itens.clear();
		// Unlocking the area lets the next selection start in any page area; area itself keeps its
		// old value until a new first item replaces it.
		local = -1;
		if(avisar) {
			this.fireEventoSelecao();
		}
	}

	/** Remove um componente da seleção.
	 * @param item Componente da página.
	 */

	public void removerSelecao(Componente item) {
		// A null item or one not in the selection is ignored. Listeners are notified before local
		// is reset, so on the last removal they still see the old area through getLocal.
		if(itens.contains(item)) {
			item.setSelecao(null);
			itens.remove(item);
			atualizarDimensoes();
			if(avisarOuvintes) {
				fireEventoSelecao();
			}
			if(itens.isEmpty()) {
				local = -1;
			}
			habilitarDesabilitarPopupMenu();
		}
	}

	/** Retorna o local dos componentes selecionados.
	 * @return local.
	 */

	public int getLocal() {
		return local;
	}

	/** Determina se a seleção está vazia.
	 * @return true se não há itens.
	 */

	public boolean vazio() {
		return itens.isEmpty();
	}

	/** Retorna um iterador para os itens.
	 * @return iterador.
	 */

	public Iterator<Componente> iterator() {
		return itens.iterator();
	}

	/** Retorna a seleção como uma array de Componente. 
	 * @return array de itens.
	 */

	public Componente[] paraArray() {
		// Returns a fresh array, so later changes to the selection do not alter it.
		return itens.toArray(new Componente[0]);
	}

	/** Adiciona ouvinte de evento de uso.
	 * @param ouvinte ouvinte de eventos.
	 */

	public void addSelecaoListener(SelecaoListener ouvinte) {
		// Uses the JComponent listenerList, which the fire methods walk in (class, listener)
		// pairs.
		listenerList.add(SelecaoListener.class, ouvinte);
	} 

	/** Remove ouvinte de evento de uso. 
	 * @param ouvinte ouvinte de eventos.
	 */

	public void removeSelecaoListener(SelecaoListener ouvinte) {
		listenerList.remove(SelecaoListener.class,ouvinte);
	} 
	
	/** Retorna a página relacionada à seleção.
	 * @return página.
	 */

	public Pagina getPagina() {
		return pagina;
	}
	
	/** Atualiza as propriedades do cursor da seleção. */
	
	public void mouseMoved(MouseEvent e) {
		// Ignored during a drag and in interface mode. Tests run in priority order: a handle of a
		// single selection, a component under the pointer, a page margin, a configurator message,
		// a guide line, and finally the plain arrow.
		if(!arrastando && !modoInterfaceamento()) {
			int x = e.getX();
			int y = e.getY();
			int pos;
			// Handles exist only for a single item; posCoordenada returns a cursor constant, which
			// becomes the cursor type directly.
			if(itens.size()==1 && (pos=posCoordenada(x,y))!=-1) {
				setCursorIgual(new Cursor(pos));
				if(!pre.vazio()) {
					pre.removerSelecao();
				}
			} else {
				Componente comp;
				if((comp=pagina.componenteContemPonto(x,y))!=null) {
					// A selected component gets the move cursor; an unselected one becomes the
					// pre-selection highlight instead.
					if(itens.contains(comp)) {
						pre.removerSelecao();
						setCursorIgual(new Cursor(ARRASTE));
					} else 
						if(!pre.contem(comp)) {
							pre.removerSelecao();
							pre.selecionar(comp);
							if(getCursor().getType()!=SETA) {
								setCursorIgual(new Cursor(SETA));
							}
						}
				} else
					if(pagina.getMargemNaPosicao(x,y,PROX)!=-1) {
						setCursorIgual(new Cursor(NORTE));
					} else 
						if(pagina.mouseSobreMensagemConfigurador(x,y)) {
							setCursorIgual(new Cursor(MAO));
						} else {
							LinhaGuia linha;
							// Guide lines react only while they are shown, and only resizable ones
							// change the cursor; a non-resizable one leaves the current cursor as
							// it was.
							if((linha = pagina.getLinhaNaPosicao(x,y,PROX))!=null && pagina.getExibirLinhasGuias()) {
								if(linha.getRedimensionar()) {
									setCursorIgual((linha.horizontal()) ? new Cursor(NORTE) : new Cursor(LESTE));
								}
							} else {
								if(getCursor().getType()!=SETA) {
									setCursorIgual(new Cursor(SETA));
								}
								if(!pre.vazio()) {
									pre.removerSelecao();
								}
							}
						}
			}
		}
	}
	
	/** Inicia a seleção por meio da ardósia de arrastamento. */
	
	public void mousePressed(MouseEvent e) {
		// Right button selects the component under the pointer, replacing the selection unless it
		// is already selected, then opens the popup. Left button dispatches on the cursor type
		// chosen by mouseMoved.
		int x = e.getX();
		int y = e.getY();
		if(e.getButton() == MouseEvent.BUTTON3 && !modoInterfaceamento()) {
	    	Componente comp;
	    	if((comp = pagina.componenteContemPonto(x,y))!=null) {
	    		if(!itens.contains(comp)) {
	    			removerSelecao();
	    			pre.removerSelecao();
					selecionar(comp);
				}
	    		popupMenu.show(pagina,x,y);
			}
	    } else if (e.getButton() == MouseEvent.BUTTON1) {
			switch(getCursor().getType()) {
    			case LESTE:
    				// The east cursor can come from either the selection's east handle or a
    				// vertical guide line, so posCoordenada tells the two apart. A double click on
    				// a guide line removes it without starting a drag, and a press on neither
    				// exits without setting iniciou.
    				if(posCoordenada(x,y)==LESTE) {
    					recOff=getBounds();	    					
    				}
    				else{
    					if((linhaGuia = pagina.getLinhaNaPosicao(x,y,PROX))!=null) {
							if(e.getClickCount() == 2) {
								pagina.removerLinhaGuia(linhaGuia);
								if(linhaGuia.getRedimensionar()) {
									linhaGuia = null;
									setCursorIgual(new Cursor(SETA));
								}
								break;
							}
						} else {
							break;
						}
    				}
    				ptOff = e.getPoint();
	    			iniciou=true;
	    			break;
	    		case NORTE:
	    			// The north cursor has three sources: the selection's north handle, a page
	    			// margin, or a horizontal guide line, tried in that order.
	    			if(posCoordenada(x,y)==NORTE) {
	    				recOff=getBounds();	    					
	    			} else 
	    				if((margem = pagina.getMargemNaPosicao(x,y,PROX))!=-1) {
	    				// Margin codes 4, 2 and 5 take the summary, header and exam-footer
	    				// heights; any other code takes the footer height.
	    				switch(margem) {	
	    					case 4: alturaOff = pagina.getAlturaSumario(); break;
	    					case 2: alturaOff = pagina.getAlturaCabecalho(); break;
	    					case 5: alturaOff = pagina.getAlturaRodapeExame(); break;
	    					default: alturaOff = pagina.getAlturaRodape(); break;
	    				}
	    			} else {
    					if((linhaGuia = pagina.getLinhaNaPosicao(x,y,PROX))!=null) {
							if(e.getClickCount() == 2) {
								pagina.removerLinhaGuia(linhaGuia);
								if(linhaGuia.getRedimensionar()) {
									linhaGuia = null;
									setCursorIgual(new Cursor(SETA));
								}
								break;
							}
						} else {
							break;
						}
    				}
	    			ptOff = e.getPoint();
	    			iniciou=true;
	    			break;
	    		case SUL: case SUDESTE: case SUDOESTE: case NOROESTE: case NORDESTE: case OESTE: case ARRASTE:
	    			// Shift-click removes the component under the pointer from the selection. A
	    			// double click on an editable component makes it the only selection in edit
	    			// mode. Otherwise the current box is stored and a resize or move begins.
	    			if(shiftPressionado(e)) {
		    			removerSelecao(pagina.componenteContemPonto(x,y));
	    				setCursorIgual(new Cursor(SETA));
		    		} else 
	    				if(e.getClickCount()>=2) {
		    			    Componente comp = pagina.componenteContemPonto(x,y);
		    			    if(comp!=null && comp.editavel()) {
		    					removerSelecao();
		    				    this.selecionar(comp);
								comp.setEditando(true);
		    			    }
		    		} else {
	    				recOff=getBounds();	    					
						ptOff = e.getPoint();
						iniciou=true;
					}
	    			break;
	    		default:
	    			// Pressing inside the MARG-wide strip along the page's left edge creates a
	    			// guide line (argument 1) at x, and the top strip creates one (argument 0) at
	    			// y; the new line is dragged at once. Example: x=8, y=100 with page height 800
	    			// hits the left strip, since 15 < 100 < 815.
	    			if(x<MARG && y>MARG && y<MARG+pagina.getAltura() && !modoInterfaceamento()) {
	    				linhaGuia = new LinhaGuia(1);
	    				linhaGuia.setPosicao(x);
	    				pagina.adicionarLinhaGuia(linhaGuia);
	    				setCursorIgual(new Cursor(LESTE));
		    			iniciou=true;
						break;
					}
	    			if(y<MARG && x>MARG && x<MARG+pagina.getLargura() && !modoInterfaceamento()) {
	    				linhaGuia = new LinhaGuia(0);
	    				linhaGuia.setPosicao(y);
	    				pagina.adicionarLinhaGuia(linhaGuia);
	    				setCursorIgual(new Cursor(NORTE));
		    			iniciou=true;
		    			break;
	    			} else 
	    				if (pagina.mouseSobreMensagemConfigurador(x,y)) {	    				
				    		pagina.removerUltimaMensagem(); 
				    		break;
				    	} 
	    			Componente comp; 
	    			// Without Shift the clicked component replaces the selection; with Shift it is
	    			// added. In interface mode it is only selected, with no drag started.
	    			if((comp=pagina.componenteContemPonto(x,y))!=null) {
		    			if(!(shiftPressionado(e))) {
		    				removerSelecao();
					    }
		    			pre.removerSelecao();
		    			selecionar(comp);
		    			if(!modoInterfaceamento()) {
							ptOff = e.getPoint();
							recOff=getBounds();
							iniciou=true;
		    				setCursorIgual(new Cursor(ARRASTE));
		    			}
		    			break;
		    		} else
		    			if(pagina.getDimensoes().contains(x,y)) {
		    				if(pagina.criandoComponente()) {
		    					if(pagina.localPonto(e.getPoint())==-1) {
		    						break;
		    					}
		    					recOff=pagina.retanguloArea(pagina.localPonto(e.getPoint()));
		    				}
		    				removerSelecao();
							ptOff = e.getPoint();
							// The band starts at zero size on the press point and mouseDragged
							// grows it.
							setBounds(x,y,0,0);
							iniciou=true;
		    				pagina.iniciaPreSelecao();
		    			}
	    			break;	
	    	}
			// Refreshes the cached area after any branch that may have changed the selection,
			// keeping drag clamping in step with local.
			if(local!=-1) {
				area = pagina.retanguloArea(local);
			}
		}
	}

	/** Arrasta ardósia de seleção. */
	
	public void mouseDragged(MouseEvent e) {
		// Acts only after mousePressed set iniciou. The arrastando flag switches paintComponent to
		// outline mode and tells mouseReleased there are results to apply.
		if(iniciou) { 
			if(!arrastando) { 
				arrastando = true;
			}
			switch(getCursor().getType()) {
				case NORTE:
					// The header grows as the pointer moves down, while the summary and both
					// footers grow as it moves up. Each height is floored at the space its content
					// occupies. Example: alturaOff 100 and a 30 px downward drag give header 130,
					// or footer 70 unless its content needs more.
					if(margem==2) {
						int altNova = alturaOff+e.getY()-ptOff.y;
						int altOcup = pagina.getAlturaOcupada(Pagina.CABECALHO);
						this.pagina.setAlturaCabecalho((altNova<altOcup)? altOcup : altNova);
						break;
					}
					if(margem==4) {
						int altNova = alturaOff-e.getY()+ptOff.y;
						int altOcup = pagina.getAlturaOcupada(Pagina.SUMARIO);
						this.pagina.setAlturaSumario((altNova<altOcup)? altOcup : altNova);
						break;
					}
					if(margem==5) {
						int altNova = alturaOff-e.getY()+ptOff.y;
						int altOcup = pagina.getAlturaOcupada(Pagina.RODAPE_EXAME);
						this.pagina.setAlturaRodapeExame((altNova<altOcup)? altOcup : altNova);
						break;
					}
					if(margem==3) {
						int altNova = alturaOff-e.getY()+ptOff.y;
						int altOcup = pagina.getAlturaOcupada(Pagina.RODAPE);
						this.pagina.setAlturaRodape((altNova<altOcup)? altOcup : altNova);
						break;
					}
					// A guide line being dragged follows the pointer's y only when it is
					// resizable; otherwise the drag does nothing.
					if(linhaGuia!=null) { 
						if(linhaGuia.getRedimensionar()) {
							linhaGuia.setPosicao(e.getY());
						}
						break;
	    			} 
					// North handle: the top follows the pointer and the height shrinks by the same
					// amount. Example: recOff y=50, h=40, with a 10 px downward drag, gives y=60,
					// h=30.
					setBounds(redimensionar(getBounds(),recOff.x,recOff.y+(e.getY()-ptOff.y),recOff.width,recOff.height+((e.getY()-ptOff.y)*-1)));
	    			break;
				case SUL:
					// South handle: only the height changes, growing by the vertical pointer
					// delta.
					setBounds(redimensionar(getBounds(),recOff.x,recOff.y,recOff.width,recOff.height-((e.getY()-ptOff.y)*-1)));
					break;
				case SUDESTE:
					// Southeast handle: width and height both grow by the pointer delta, and the
					// origin stays fixed.
					setBounds(redimensionar(getBounds(),recOff.x,recOff.y,recOff.width-((e.getX()-ptOff.x)*-1),recOff.height-((e.getY()-ptOff.y)*-1)));
	    			break;
	    		case SUDOESTE:
	    			// Southwest handle: the left edge follows the pointer, so x gains dx while the
	    			// width loses it, and the height grows by dy.
	    			setBounds(redimensionar(getBounds(),recOff.x+(e.getX()-ptOff.x),recOff.y,recOff.width+((e.getX()-ptOff.x)*-1),recOff.height-((e.getY()-ptOff.y)*-1)));
	    			break;
	    		case NOROESTE:
	    			// Northwest handle: both the left and top edges follow the pointer, and width
	    			// and height shrink by the same deltas.
	    			setBounds(redimensionar(getBounds(),recOff.x+(e.getX()-ptOff.x),recOff.y+(e.getY()-ptOff.y),recOff.width+((e.getX()-ptOff.x)*-1),recOff.height+((e.getY()-ptOff.y)*-1)));
	    			break;
	    		case NORDESTE:
	    			setBounds(redimensionar(getBounds(),recOff.x,recOff.y+(e.getY()-ptOff.y),recOff.width-((e.getX()-ptOff.x)*-1),recOff.height+((e.getY()-ptOff.y)*-1)));
	    			break;
	    		case OESTE:
	    			setBounds(redimensionar(getBounds(),recOff.x+(e.getX()-ptOff.x),recOff.y,recOff.width+((e.getX()-ptOff.x)*-1),recOff.height));
	    			break;
	    		case LESTE:
	    			// An east-cursor drag moves a resizable vertical guide line when one is
	    			// active, and otherwise widens the selection from its right edge.
	    			if(linhaGuia!=null) { 
						if(linhaGuia.getRedimensionar()) {
							linhaGuia.setPosicao(e.getX());
						}
						break;
	    			}
	    			setBounds(redimensionar(getBounds(),recOff.x,recOff.y,recOff.width-((e.getX()-ptOff.x)*-1),recOff.height));
	    			break;
	    		case ARRASTE:
					// The whole box moves by the pointer delta with its size kept; arrastar clamps
					// it to the area and snaps it.
					arrastar(recOff.x+(e.getX()-ptOff.x),recOff.y+(e.getY()-ptOff.y),recOff.width,recOff.height);
					break;
				default: 	
					// The rubber band is bounded by the area rectangle when creating a component,
					// and otherwise by a rectangle starting at 18,18 and six pixels smaller than
					// the page.
					Rectangle rec = (pagina.criandoComponente() ? recOff : new Rectangle(18,18,pagina.getLargura()-6,pagina.getAltura()-6));
					/*valor das abcissas*/
					int x; int w;
					// Normalizes the band so its width stays positive in either direction.
					// Example: ptOff.x=100 with the pointer at 60 gives x=60, w=40; with the
					// pointer at 150 it gives x=100, w=51, where the +1 includes the end pixel.
					if(e.getX()<ptOff.x) {
						x = Math.max(e.getX(),rec.x);
						w = ptOff.x - x;
					} else {
						x = ptOff.x;
						w = Math.min(e.getX(),rec.x+rec.width)-x+1;
					}
					/*valor das ordenadas*/
					int y; int h;
					if(e.getY()<ptOff.y) {
						y = Math.max(e.getY(),rec.y);
						h = ptOff.y - y;
					} else {
						y = ptOff.y;
						h = Math.min(e.getY(),rec.y+rec.height)-y+1;
					}
					setBounds(x,y,w,h);
					if(!pagina.criandoComponente()) {
						// Live pre-selection of the components touched by the band, but only when
						// not creating a component.
						pagina.preSelecionar(getBounds());
					}
			}
		}
	}

	/** Conclui a seleção de componentes. */
	
	public void mouseReleased(MouseEvent e) {
		if(arrastando) {
			if(linhaGuia!=null) {
				// A guide line released back inside the ruler strip, at a position under MARG, is
				// deleted.
				if(linhaGuia.getPosicao()<MARG) {
					pagina.removerLinhaGuia(linhaGuia);
					setCursorIgual(new Cursor(SETA));
				}
			} else if(margem==-1) {
				// With nothing selected, the band either becomes the bounds of a new component,
				// which is then selected, or selects the page components it covers.
				if(itens.isEmpty()) {
					if(pagina.criandoComponente()) {
						this.selecionar(pagina.criarNovoComponente(getBounds()));
					} else {
						pagina.selecionar(getBounds());
					}
				} else {
					Rectangle rec = getBounds();
					Iterator<Componente> itr;
					// One item takes the box minus its 2 px frame on every side; example: box
					// 48,48,104,64 gives component 50,50,100,60. With several items, each moves by
					// the box's offset from recOff and keeps its own size.
					if(itens.size()==1) {
						Componente comp = itens.get(0);
						comp.setDimensoes(rec.x+2,rec.y+2,rec.width-4,rec.height-4);
					} else {
						for(itr = itens.iterator();itr.hasNext();) {
							Componente comp = itr.next();
							Rectangle tmp = comp.getDimensoes();
							comp.setDimensoes(tmp.x+(rec.x-recOff.x),tmp.y+(rec.y-recOff.y),tmp.width,tmp.height);
						}
					}
					if(avisarOuvintes) {
						fireDadosAlterados();
					}
				}
			}
		} else if(pagina.criandoComponente()) {
			this.selecionar(pagina.criarNovoComponente(getBounds()));
		}
		// All drag state is reset on every path, so the next press starts clean.
		linhaGuia = null;
		iniciou=false;
		arrastando=false;
		margem = -1;
		pagina.repaint();
		repaint();
	}
	
	/** Retorna <code>true</code> como resposta à pressão da tecla <i>SHIFT</i> no momento do evento do mouse.
	 *@param e evento do mouse.
	 *@return true se o <i>SHIFT</i> está sendo pressionado.
	 */
	
	public static boolean shiftPressionado(MouseEvent e) {
		// Reads the extended modifier mask, which reflects Shift held at the moment of the mouse
		// event.
		return (e.getModifiersEx() & KeyEvent.SHIFT_DOWN_MASK)!=0;
	}
	
	/** Pega a cor da ardósia.
	 * @return cor.
	 */ 
	
	public Color getCorSelecao() {
		return corSel;
	}
	
	/** Atualiza a cor da seleção.
	 * @param cor cor da seleção.
	 */
	
	public void setCorSelecao(Color cor) {
		// Same colour is a no-op; otherwise the overlay repaints with the new colour.
		if(!corSel.equals(cor)) {
			corSel = cor;
			revalidate();
			repaint();
		}
	}
	
	/** Atualiza os itens após acionamento do menu popup.
	 * @param e evento de ação.
	 */
	
	public void actionPerformed(ActionEvent e) {
		
		Object obj = e.getSource();
		// The first selected item is the reference for every alignment and same-size action, so at
		// least one item must be selected before any menu action runs.
		Point pt = ((Component) itens.get(0)).getLocation();
		Dimension dm = ((Component) itens.get(0)).getSize();
		// toArray into an AbstractComponente array requires every selected item to be an
		// AbstractComponente.
		AbstractComponente[] tmp = itens.toArray(new AbstractComponente[0]);
		
		 if (obj == jMIRemover) {
			 removerComponentesSelecionados();
		} else if (obj==jMIDuplicar) {
			duplicarItensSelecionados();
		} else if (obj==jMILigar) {
			ligarComponentesSelecionados();			
	    } else if (obj==jMIMesmaFonte) {
    		atribuirMesmaFonte();
	    } else if (obj==jMIMesmaCorDaFonte) {
    		atribuirMesmaCorDaFonte();
		} else if (obj==jMIMoverTopo) {
			// Z-order actions apply to the first item only; the menu enables them only for a
			// single selection.
			pagina.moverTopo(itens.get(0));	
		} else if (obj==jMIMoverCima){
			pagina.moverAcima(itens.get(0));
		} else if (obj ==jMIMoverBaixo){
			pagina.moverAbaixo(itens.get(0));
		} else if (obj ==jMIMoverBase){
			pagina.moverBase(itens.get(0));
		} else if (obj == jMIAlinharEsquerda) {
			// Left alignment copies the reference's x to every item and keeps each item's y.
			for (int i=0; i<tmp.length; i++)
				tmp[i].setLocation(pt.x, tmp[i].getY());
		} else if (obj == jMIAlinharCentro) {
			// Centering keeps each item's middle on the reference's middle. Example: reference
			// x=100, w=80, and an item 40 wide moves to x=120.
			for (int i=0; i<tmp.length; i++)
				tmp[i].setLocation(pt.x + (dm.width - tmp[i].getWidth())/2, tmp[i].getY());
		} else if (obj == jMIAlinharDireita) {
			// Right alignment puts each item's right edge on the reference's right edge, at pt.x +
			// dm.width minus the item's width.
			for (int i=0; i<tmp.length; i++)
				tmp[i].setLocation(pt.x + dm.width - tmp[i].getWidth(), tmp[i].getY());
		} else if (obj == jMIAlinharTopo) {
			for (int i=0; i<tmp.length; i++)
				tmp[i].setLocation(tmp[i].getX(), pt.y);
		} else if (obj == jMIAlinharMeio) {
			// Vertical middle mirrors horizontal centering, using heights and the reference's y.
			for (int i=0; i<tmp.length; i++)
				tmp[i].setLocation(tmp[i].getX(), pt.y + (dm.height - tmp[i].getHeight())/2);
		} else if (obj == jMIAlinharBase) {
			for (int i=0; i<tmp.length; i++)
				tmp[i].setLocation(tmp[i].getX(), pt.y + dm.height - tmp[i].getHeight());
		} else if (obj == jMIDistHori) {
			distribuirHorizontalmente();
		} else if (obj == jMIDistVert) {
			distribuirVerticalmente();
		} else if (obj == jMIMesmaLargura) {
			// atualizar is called after each resize, so components can react to their new width or
			// height.
			for (int i=0; i<tmp.length; i++){
				tmp[i].setSize(new Dimension(dm.width, tmp[i].getHeight()));
				tmp[i].atualizar();
			}
		} else if (obj == jMIMesmaAltura) {
			for (int i=0; i<tmp.length; i++){
				tmp[i].setSize(new Dimension(tmp[i].getWidth(), dm.height));
				tmp[i].atualizar();
			}
		}

		// After any menu action the box is recomputed and dadosAlterados fires, even when
		// avisarOuvintes is false.
		atualizarDimensoes();
		fireDadosAlterados();
	}
	
	/** Atualiza as dimensões da ardósia.
	 */
	
	public void atualizarDimensoes(){
		Iterator<Componente> itr;
		// An empty selection leaves the current bounds untouched.
		if(!(itr = itens.iterator()).hasNext()) { 
			return;
		}
		Rectangle rec = itr.next().getDimensoes();
		// Each item's rectangle is widened by 2 px per side and the results are unioned. Example:
		// items (10,10,20,20) and (50,40,10,10) give (8,8,24,24) ∪ (48,38,14,14) = (8,8,54,44).
		rec.setBounds(rec.x-2,rec.y-2,rec.width+4,rec.height+4);
		setBounds(rec);
		while(itr.hasNext()) {
			rec = itr.next().getDimensoes();
			rec.setBounds(rec.x-2,rec.y-2,rec.width+4,rec.height+4);
			Rectangle tmp = getBounds();
			tmp.add(rec);
			setBounds(tmp);
		}
	}
	
	/** Sobrecarga a função pintar para desenhar a ardósia.
	 * @param g ambiente do desenho.
	 */
	
	protected void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		// Outlines are drawn during a band, move or resize, but not during a guide-line or margin
		// drag; solid handles are drawn otherwise.
		if(arrastando && linhaGuia==null && margem==-1) {
			if(itens.isEmpty()) {
				// An empty selection means a rubber band: solid gray when creating a component,
				// dashed in the pre-selection colour when selecting.
				if(pagina.criandoComponente()) {
					g2d.setColor(Color.gray);
					g2d.setStroke(Regua.SOLIDO);
				} else {
					g2d.setColor(pre.getCor());
					g2d.setStroke(Regua.TRACEJADO);
				}
				g2d.drawRect(0,0,getWidth()-1,getHeight()-1);
			} else {
				g2d.setStroke(Regua.TRACEJADO);
				if(itens.size()==1) {
					g2d.setColor(corSel);
					// A single item's outline is inset by the 2 px frame that atualizarDimensoes
					// added.
					g2d.drawRect(2,2,getWidth()-5,getHeight()-5);
				} else {
					Componente[] c = itens.toArray(new Componente[itens.size()]);
					for(int i = 0;i<c.length;i++) {
						// The first item is drawn in the selection colour and the rest in black,
						// marking the reference item used by alignment and linking.
						g2d.setColor((i==0) ? corSel : Color.black);
						Rectangle rec = c[i].getDimensoes();
						// Each item is drawn at its offset inside the original box recOff, so the
						// outlines travel with the overlay while the components themselves stay
						// put until release.
						g2d.drawRect(rec.x-recOff.x,rec.y-recOff.y,rec.width-2,rec.height-2);
					}
				}
			}
		} else {
			g2d.setStroke(Regua.SOLIDO);
			Componente[] c = itens.toArray(new Componente[itens.size()]);
			for(int i = 0;i<c.length;i++) {
				g2d.setColor((i==0) ? corSel : Color.black);
				// Corner handles are drawn for every item, and side handles only for a single
				// item, matching mouseMoved, which tests handles only when one item is selected.
				this.pintarRetangulo(g2d,caixa(NORDESTE,c[i]));
				this.pintarRetangulo(g2d,caixa(NOROESTE,c[i]));
				this.pintarRetangulo(g2d,caixa(SUDESTE,c[i]));
				this.pintarRetangulo(g2d,caixa(SUDOESTE,c[i]));
				if(itens.size()==1) {
					this.pintarRetangulo(g2d,caixa(NORTE,c[i]));
					this.pintarRetangulo(g2d,caixa(SUL,c[i]));
					this.pintarRetangulo(g2d,caixa(LESTE,c[i]));
					this.pintarRetangulo(g2d,caixa(OESTE,c[i]));
				}
			}
		}
	}
	
	/** Duplica os itens selecionados.
	 */
	
	private void duplicarItensSelecionados() {
		// Originals are sorted by descending z-order index, then each is recreated through the
		// page's creation path from its own class. Attributes are copied, and each copy is offset
		// 10 px right and 10 px up. The copies replace the original selection, and the first copy
		// sets the locked area.
		Componente[] c = itens.toArray(new Componente[itens.size()]);
		Arrays.sort(c,new Comparator() {
			  public int compare(Object a, Object b) {
				  int na = pagina.getComponentZOrder((java.awt.Component) a);
				  int nb = pagina.getComponentZOrder((java.awt.Component) b);
				  return (na>nb) ? -1 : (na<nb) ? 1 : 0;
			  }
		});
		if(c.length>0) {
			removerSelecao();
		    for(int i = 0;i<c.length;i++) {
			    Rectangle rec = c[i].getDimensoes();
				pagina.setNovoComponente(c[i].getClass());
				Componente comp = pagina.criarNovoComponente(rec);
				// A class the page cannot create yields null and is skipped, so fewer copies than
				// originals may end up selected.
				if(comp != null) {
					comp.copiarAtributosDe(c[i]);
					comp.setDimensoes(rec.x + 10,rec.y - 10,rec.width,rec.height);
					if(i == 0) {
						local = comp.getLocal();
						area = pagina.retanguloArea(local);
					}
					comp.setSelecao(this);
					itens.add(comp);
				}
			 }
		    atualizarDimensoes();
			if(avisarOuvintes) {
				fireEventoSelecao();
			}
			habilitarDesabilitarPopupMenu();
		}
	}
	
	/** Atualiza a disponibilidade do menu popup. */
	
	private void habilitarDesabilitarPopupMenu() {
		// Alignment, distribution and same-size need at least two items, while z-order moves need
		// exactly one. Linking also needs validarComponentesParaLigar, and same font needs every
		// item to have a font.
		boolean hab = itens.size() > 1;
		jMIAlinharBase.setEnabled(hab);
		jMIAlinharCentro.setEnabled(hab);
    	jMIAlinharDireita.setEnabled(hab);
    	jMIAlinharEsquerda.setEnabled(hab);
    	jMIAlinharMeio.setEnabled(hab);
    	jMIAlinharTopo.setEnabled(hab);
    	jMIDistHori.setEnabled(hab);
    	jMIDistVert.setEnabled(hab);
    	jMIMesmaAltura.setEnabled(hab);
    	jMIMesmaLargura.setEnabled(hab);
    	jMIMoverBaixo.setEnabled(!hab);
    	jMIMoverBase.setEnabled(!hab);
    	jMIMoverCima.setEnabled(!hab);
    	jMIMoverTopo.setEnabled(!hab);
    	// The && short-circuit means validarComponentesParaLigar runs only with more than one
    	// item, so its first next() always finds an element.
    	jMILigar.setEnabled(hab && validarComponentesParaLigar());
    	jMIMesmaFonte.setEnabled(hab && !this.selecionouSemFonte());
    	// The font-colour item simply mirrors the enabled state of the same-font item.
    	jMIMesmaCorDaFonte.setEnabled(jMIMesmaFonte.isEnabled());
	}
	
	/** Atualiza o cursor para a selecão e para a página.
	 * @param cursor novo cursor.
	 */
	
	private void setCursorIgual(Cursor cursor) {
		this.setCursor(cursor);
		pagina.setCursor(cursor);
	}
	
	/** Arrastar ardósia.
	 * @param x valor das abcissas.
	 * @param y valor das ordenadas.
	 * @param largura largura do arrastamento.
	 * @param altura altura do arrastamento.
	 */
	
	private void arrastar(int x,int y,int largura,int altura) {
		int tmpX;
		// Keeps the moved box inside the area, allowing the 2 px frame on the left and top.
		// Example: area x=0, w=500, with a 104-wide box dropped at x=450, overflows (554 > 500)
		// and becomes x=399.
		if(x<area.x) {
			tmpX = area.x-2;
		} else
			if(x+largura>area.x+area.width) {
				tmpX = area.x+area.width-largura+3;
			} else {
				tmpX = x;
			}
		int tmpY;
		if(y<area.y) {
			tmpY = area.y-2;
		} else 
			if(y+altura>area.y+area.height) {
				tmpY = area.y+area.height-altura+3;
			} else {
				tmpY = y;
			}
		// The clamped box is finally snapped by the page's grudarRetangulo before it becomes the
		// overlay bounds.
		this.setBounds(pagina.grudarRetangulo(new Rectangle(tmpX,tmpY,largura,altura)));
	}
	
	/** Redimensiona a ardósia.
	 * @param velho retângulo antigo.
	 * @param x valor das abcissas.
	 * @param y valor das ordenadas.
	 * @param largura largura do redimensionamento.
	 * @param altura altura do redimensionamento.
	 */
	
	private Rectangle redimensionar(Rectangle velho,int x,int y,int largura,int altura) {
		int tmpX; int tmpW;
		// Clamps each axis to the area, with 2 px of slack before the start and 3 px past the end,
		// and enforces a 5 px minimum. When clamping at the start, the old far edge is kept by
		// growing the width.
		if(x<area.x-2) {
			tmpX = area.x-2;
			tmpW = velho.x+velho.width-tmpX;
		} else 
			if(x+largura>area.x+area.width+3) {
				tmpX = velho.x;
				tmpW = area.x+area.width-tmpX+3;
			} else 
				if(largura<5) {
					tmpX = (x>velho.x) ? velho.x+velho.width-5 : velho.x; 
					tmpW = 5;
				} else {
					tmpX = x;
					tmpW = largura;
				}
		int tmpY; int tmpH;
		if(y<area.y-2) {
			tmpY = area.y-2;
			tmpH = velho.y+velho.height-tmpY;
		} else 
			if(y+altura>area.y+area.height+3) {
				tmpY = velho.y;
				tmpH = area.y+area.height-tmpY+3;
			} else 
				if(altura<5) {
					tmpY = (y>velho.y) ? velho.y+velho.height-5 : velho.y; 
					tmpH = 5;
				} else {
					tmpY = y;
					tmpH = altura;
				}
		return new Rectangle(tmpX,tmpY,tmpW,tmpH);
	}
	
	/** Pinta o retângulo na posição determinada.
	 * @param g ambiente de desenho.
	 * @param retangulo novo retângulo.
	 */
	
	private void pintarRetangulo(Graphics g,Rectangle retangulo) {
		g.fillRect(retangulo.x,retangulo.y,retangulo.width,retangulo.height);
	}
	
	/** Verifica a posição do ponto em relação à área da ardósia.
	 * @param x posição dos valores das abcissas.
	 * @param y posição dos valores das ordenadas.
	 * @return inteiro que corresponde àárea da ardósia.
	 */
	
	private int posCoordenada(int x,int y) {
		Rectangle rec = getBounds();
		// Each handle's hit zone spans six pixels inclusive (from x to x+5) on each axis, and side
		// zones centre on the midpoint. Example: box (100,100,50,40) with the pointer at (101,120)
		// gives West, since 120 lies in 117..122. Returns -1 outside every zone.
		if(x>=rec.x && x<=rec.x+5) {
			if(y>=rec.y && y<=rec.y+5) {
				return NOROESTE;
			} else if(y>=rec.y+rec.height-5 && y<=rec.y+rec.height) {
				return SUDOESTE;
			} else if(y>=rec.y+(rec.height/2)-3 && y<=rec.y+(rec.height/2)+2) {
				return OESTE;
			}
		} else if(x>=rec.x+rec.width-5 && x<=rec.x+rec.width) {
			if(y>=rec.y && y<=rec.y+5) {
				return NORDESTE;
			} else if(y>=rec.y+rec.height-5 && y<=rec.y+rec.height) {
				return SUDESTE;
			} else if(y>=rec.y+(rec.height/2)-3 && y<=rec.y+(rec.height/2)+2) {
				return LESTE;
			}
		} else if(x>=rec.x+(rec.width/2)-3 && x<=rec.x+(rec.width/2)+2) {
			if(y>=rec.y && y<=rec.y+5) {
				return NORTE;
			} else if(y>=rec.y+rec.height-5 && y<=rec.y+rec.height) {
				return SUL;
			}
		} 
		return -1;
	}
	
	/** Forma o retângulo correspondente à determinada seleção.
	 * @param tipo tipo de ardósia.
	 * @param componente elemento da página.
	 * @return retângulo correspondente à ardósia.
	 */
	 
	private Rectangle caixa(int tipo,Componente componente) {
		Rectangle retorno = new Rectangle();
		Rectangle rec = getBounds();
		Rectangle tmp = componente.getDimensoes();
		// The component rectangle is moved into overlay-local coordinates and widened by the same
		// 2 px frame as atualizarDimensoes, so a single item's handles sit on the overlay's
		// corners.
		tmp.setBounds(tmp.x-rec.x-2,tmp.y-rec.y-2,tmp.width+4,tmp.height+4);
		switch(tipo) {
			case LESTE:
				retorno.setBounds(tmp.x+tmp.width-5,tmp.y+(tmp.height/2)-3,5,5);
				break;
			case OESTE:
				retorno.setBounds(tmp.x,tmp.y+(tmp.height/2)-3,5,5);
				break;
			case NORTE:
				retorno.setBounds(tmp.x+(tmp.width/2)-3,tmp.y,5,5);
				break;
			case SUL:
				retorno.setBounds(tmp.x+(tmp.width/2)-3,tmp.y+tmp.height-5,5,5);
				break;
			case SUDESTE:
				retorno.setBounds(tmp.x+tmp.width-5,tmp.y+tmp.height-5,5,5);
				break;
			case SUDOESTE:
				retorno.setBounds(tmp.x,tmp.y+tmp.height-5,5,5);
				break;
			case NORDESTE:
				retorno.setBounds(tmp.x+tmp.width-5,tmp.y,5,5);
				break;
			case NOROESTE:
				retorno.setBounds(tmp.x,tmp.y,5,5);
				break;
			default:
				break;
		}
		return retorno;
	}
	
	private void definirTeclas() {
		// Keys are bound on the page, not on the overlay, and in all three input-map conditions,
		// so they work when the page, a child of it, or anything in its window has focus.
		if(pagina!=null) {
			ActionMap mapaAcao = pagina.getActionMap();
			InputMap mapaUm = pagina.getInputMap(WHEN_FOCUSED);
			InputMap mapaDois = pagina.getInputMap(WHEN_IN_FOCUSED_WINDOW);
			InputMap mapaTres = pagina.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			KeyStroke delete = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,0);
			KeyStroke f2 = KeyStroke.getKeyStroke(KeyEvent.VK_F2,0);
			KeyStroke ctrlD = KeyStroke.getKeyStroke(KeyEvent.VK_D,KeyEvent.CTRL_MASK);
			KeyStroke cima = KeyStroke.getKeyStroke(KeyEvent.VK_UP,0);
			KeyStroke baixo = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,0);
			KeyStroke direita = KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,0);
			KeyStroke esquerda = KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,0);
			KeyStroke ctrlCima = KeyStroke.getKeyStroke(KeyEvent.VK_UP,KeyEvent.CTRL_MASK);
			KeyStroke ctrlBaixo = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,KeyEvent.CTRL_MASK);
			KeyStroke ctrlDireita = KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,KeyEvent.CTRL_MASK);
			KeyStroke ctrlEsquerda = KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,KeyEvent.CTRL_MASK);
			KeyStroke shiftCima = KeyStroke.getKeyStroke(KeyEvent.VK_UP,KeyEvent.SHIFT_MASK);
			KeyStroke shiftBaixo = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,KeyEvent.SHIFT_MASK);
			KeyStroke shiftDireita = KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,KeyEvent.SHIFT_MASK);
			KeyStroke shiftEsquerda = KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,KeyEvent.SHIFT_MASK);
			KeyStroke ctrlShiftCima = KeyStroke.getKeyStroke(KeyEvent.VK_UP,KeyEvent.SHIFT_MASK+KeyEvent.CTRL_MASK);
			KeyStroke ctrlShiftBaixo = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,KeyEvent.SHIFT_MASK+KeyEvent.CTRL_MASK);
			KeyStroke ctrlShiftDireita = KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,KeyEvent.SHIFT_MASK+KeyEvent.CTRL_MASK);
			KeyStroke ctrlShiftEsquerda = KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,KeyEvent.SHIFT_MASK+KeyEvent.CTRL_MASK);
			KeyStroke ctrlC = KeyStroke.getKeyStroke(KeyEvent.VK_C,KeyEvent.CTRL_MASK);
			KeyStroke ctrlX = KeyStroke.getKeyStroke(KeyEvent.VK_X,KeyEvent.CTRL_MASK);
			KeyStroke ctrlV = KeyStroke.getKeyStroke(KeyEvent.VK_V,KeyEvent.CTRL_MASK);
			KeyStroke ctrlZ = KeyStroke.getKeyStroke(KeyEvent.VK_Z,KeyEvent.CTRL_MASK);
			Action acaoDelete = new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					if(!modoInterfaceamento()) {
						removerComponentesSelecionados();
					}
				}
			};
			Action acaoF2= new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					// F2 starts in-place editing only for a single editable item.
					if(itens.size()==1&&!modoInterfaceamento()) {
						Componente comp = itens.get(0);
						if(comp.editavel()) {
							comp.setEditando(true);
						}
					}
				}
			};
			Action acaoCtrlD= new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					if(!modoInterfaceamento()) {
						duplicarItensSelecionados();
					}
				}
			};
			Action acaoCima = new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					if(!modoInterfaceamento()) {
						// getModifiers must match exactly: Shift resizes by 1 px, Ctrl moves 1 px,
						// Ctrl+Shift moves 10 px, and a plain arrow does nothing.
						switch(e.getModifiers()) {
							case KeyEvent.SHIFT_MASK: diminuirAltura(); break;
							case KeyEvent.CTRL_MASK: deslocarCima(1); break;
							case (KeyEvent.SHIFT_MASK+KeyEvent.CTRL_MASK): deslocarCima(10); break;
							default: break;
						}
					}
				}
			};
			Action acaoBaixo = new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					if(!modoInterfaceamento()) {
						switch(e.getModifiers()) {
							case KeyEvent.SHIFT_MASK: aumentarAltura(); break;
							case KeyEvent.CTRL_MASK: deslocarBaixo(1); break;
							case (KeyEvent.SHIFT_MASK+KeyEvent.CTRL_MASK): deslocarBaixo(10); break;
							default: break;
						}
					}
				}
			};
			Action acaoDireita = new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					if(!modoInterfaceamento()) {
						switch(e.getModifiers()) {
							case KeyEvent.SHIFT_MASK: aumentarLargura(); break;
							case KeyEvent.CTRL_MASK: deslocarDireita(1); break;
							case (KeyEvent.SHIFT_MASK+KeyEvent.CTRL_MASK): deslocarDireita(10); break;
							default: break;
						}
					}
				}
			};
			Action acaoEsquerda=  new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					if(!modoInterfaceamento()) {
						switch(e.getModifiers()) {
							case KeyEvent.SHIFT_MASK: diminuirLargura(); break;
							case KeyEvent.CTRL_MASK: deslocarEsquerda(1); break;
							case (KeyEvent.SHIFT_MASK+KeyEvent.CTRL_MASK): deslocarEsquerda(10); break;
							default: break;
						}
					}
				}
			};
			Action acaoCopiar = new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					if(!modoInterfaceamento()) {
						copiar();
					}
				}
			};
			Action acaoRecortar = new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					if(!modoInterfaceamento()) {
						// Cut copies first, because removal clears the selection that copiar
						// reads.
						copiar();
						removerComponentesSelecionados();
					}
				}
			};
			Action acaoColar = new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					if(!modoInterfaceamento()) {
						colar();
					}
				}
			};
			Action acaoVoltar = new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					if(!modoInterfaceamento()) {
						voltar();
					}
				}
			};
			/*associação das teclas*/
			mapaUm.put(delete,"delete");
			// Each stroke is put in all three input maps under an action key, and every modifier
			// variant of an arrow shares one key, so the action tells them apart by modifiers.
			mapaDois.put(delete,"delete");
			mapaTres.put(delete,"delete");
			mapaUm.put(f2,"f2");
			mapaDois.put(f2,"f2");
			mapaTres.put(f2,"f2");
			mapaUm.put(ctrlD,"ctrl+d");
			mapaDois.put(ctrlD,"ctrl+d");
			mapaTres.put(ctrlD,"ctrl+d");
			mapaUm.put(cima,"cima");
			mapaDois.put(cima,"cima");
			mapaTres.put(cima,"cima");
			mapaUm.put(shiftCima,"cima");
			mapaDois.put(shiftCima,"cima");
			mapaTres.put(shiftCima,"cima");
			mapaUm.put(ctrlCima,"cima");
			mapaDois.put(ctrlCima,"cima");
			mapaTres.put(ctrlCima,"cima");
			mapaUm.put(ctrlShiftCima,"cima");
			mapaDois.put(ctrlShiftCima,"cima");
			mapaTres.put(ctrlShiftCima,"cima");
			mapaUm.put(baixo,"baixo");
			mapaDois.put(baixo,"baixo");
			mapaTres.put(baixo,"baixo");
			mapaUm.put(shiftBaixo,"baixo");
			mapaDois.put(shiftBaixo,"baixo");
			mapaTres.put(shiftBaixo,"baixo");
			mapaUm.put(ctrlBaixo,"baixo");
			mapaDois.put(ctrlBaixo,"baixo");
			mapaTres.put(ctrlBaixo,"baixo");
			mapaUm.put(ctrlShiftBaixo,"baixo");
			mapaDois.put(ctrlShiftBaixo,"baixo");
			mapaTres.put(ctrlShiftBaixo,"baixo");
			mapaUm.put(direita,"direita");
			mapaDois.put(direita,"direita");
			mapaTres.put(direita,"direita");
			mapaUm.put(shiftDireita,"direita");
			mapaDois.put(shiftDireita,"direita");
			mapaTres.put(shiftDireita,"direita");
			mapaUm.put(ctrlDireita,"direita");
			mapaDois.put(ctrlDireita,"direita");
			mapaTres.put(ctrlDireita,"direita");
			mapaUm.put(ctrlShiftDireita,"direita");
			mapaDois.put(ctrlShiftDireita,"direita");
			mapaTres.put(ctrlShiftDireita,"direita");
			mapaUm.put(esquerda,"esquerda");
			mapaDois.put(esquerda,"esquerda");
			mapaTres.put(esquerda,"esquerda");
			mapaUm.put(shiftEsquerda,"esquerda");
			mapaDois.put(shiftEsquerda,"esquerda");
			mapaTres.put(shiftEsquerda,"esquerda");
			mapaUm.put(ctrlEsquerda,"esquerda");
			mapaDois.put(ctrlEsquerda,"esquerda");
			mapaTres.put(ctrlEsquerda,"esquerda");
			mapaUm.put(ctrlShiftEsquerda,"esquerda");
			mapaDois.put(ctrlShiftEsquerda,"esquerda");
			mapaTres.put(ctrlShiftEsquerda,"esquerda");
			mapaUm.put(ctrlC,"copiar");
			mapaDois.put(ctrlC,"copiar");
			mapaTres.put(ctrlC,"copiar");
			mapaUm.put(ctrlX,"recortar");
			mapaDois.put(ctrlX,"recortar");
			mapaTres.put(ctrlX,"recortar");
			mapaUm.put(ctrlV,"colar");
			mapaDois.put(ctrlV,"colar");
			mapaTres.put(ctrlV,"colar");
			mapaUm.put(ctrlZ,"voltar");
			mapaDois.put(ctrlZ,"voltar");
			mapaTres.put(ctrlZ,"voltar");			
			/*ação das teclas*/
			mapaAcao.put("delete",acaoDelete);
			// The action keys must match the strings used in the input maps exactly, or the
			// keystroke finds no action.
			mapaAcao.put("f2",acaoF2);
			mapaAcao.put("ctrl+d",acaoCtrlD);
			mapaAcao.put("cima",acaoCima);
			mapaAcao.put("baixo",acaoBaixo);
			mapaAcao.put("direita",acaoDireita);
			mapaAcao.put("esquerda",acaoEsquerda);
			mapaAcao.put("copiar",acaoCopiar);
			mapaAcao.put("recortar",acaoRecortar);
			mapaAcao.put("colar",acaoColar);
			mapaAcao.put("voltar",acaoVoltar);
		}
	}

	/** Informa aos ouvintes que houve uma seleção. */

	public void fireEventoSelecao() {
		// Walks the listener list backwards in (class, listener) pairs and reuses one lazily
		// created ChangeEvent for every call.
		Object[] ouvintes = listenerList.getListenerList();
		for(int i = ouvintes.length-2;i>=0;i-=2) {
			if(ouvintes[i]==SelecaoListener.class) {
				if(evento==null) {
					evento = new ChangeEvent(this);
				}
				((SelecaoListener) ouvintes[i+1]).eventoSelecao(evento);
			}
		}
	}
	
	/**
	 * Same walk as fireEventoSelecao, but calls dadosAlterados to report that geometry or
	 * attributes changed.
	 */
	public void fireDadosAlterados() {
		Object[] ouvintes = listenerList.getListenerList();
		for(int i = ouvintes.length-2;i>=0;i-=2) {
			if(ouvintes[i]==SelecaoListener.class) {
				if(evento==null) {
					evento = new ChangeEvent(this);
				}
				((SelecaoListener) ouvintes[i+1]).dadosAlterados(evento);
			}
		}
	}
	
	/** Indica se os componentes selecionados podem ser ligados.
	 * @return <i>true</i> se a ligação está disponível.
	 */
	
	private boolean validarComponentesParaLigar() {
		Iterator<Componente> itr = itens.iterator();
		// The first item receives the links, so it may not be a Rotulo, Imagem, Forma,
		// CodigoBarrasConf or Assinatura; no later item may be an Assinatura.
		Object o = itr.next();
		if(o instanceof Rotulo || o instanceof Imagem || o instanceof Forma || o instanceof CodigoBarrasConf || o instanceof Assinatura) {
		   return false;
		}
		while(itr.hasNext()) {
		  if(itr.next() instanceof Assinatura) {
		     return false;
		  }
		}
		return true;
	}
	
	/** Indica a disponibilidade do menu popup.
	 * @return <i>true</i> se algum componente selecionado não tem fonte.
	 */
	
	private boolean selecionouSemFonte() {
		Iterator<Componente> itr = itens.iterator();
		while(itr.hasNext()) {
		   Object o = itr.next();
		   // Any image, signature, shape or barcode in the selection turns off the font actions.
		   if(o instanceof Imagem || o instanceof Assinatura || o instanceof Forma || o instanceof CodigoBarrasConf) {
		      return true;
		   }
		}
		return false;
	}
	
	private void ligarComponentesSelecionados() {
		if(itens.size()>1) {
			List<String> lig = new ArrayList<String>();
			// The first item's links are replaced with the names of every other selected item, in
			// selection order.
			for(int i=1;i<itens.size();i++) {
				lig.add(itens.get(i).getNome());
			}
			itens.get(0).setLigacoes(lig);
		}
    }

	private void atribuirMesmaFonte() {
	    if(itens.size()>1) {
			Componente[] tmp = itens.toArray(new Componente[itens.size()]);
			// Every item after the first takes the first item's font.
			for(int i=1;i<tmp.length;i++) {
			    tmp[i].setFonte(tmp[0].getFonte());
			}
		}
    }
    
    private void atribuirMesmaCorDaFonte() {
	    if(itens.size()>-1) {
			Componente[] tmp = itens.toArray(new Componente[itens.size()]);
			// Every item after the first takes the first item's font colour.
			for(int i=1;i<tmp.length;i++) {
			    tmp[i].setCorDaFonte(tmp[0].getCorDaFonte());
			}
		}
    }
    
    /** Distribui horizontalmente os componentes selecionados.
	 */
	
	private void distribuirHorizontalmente() {
		Componente[] c = itens.toArray(new Componente[itens.size()]);
		// Sorts by left edge, averages the gaps between neighbours, and repositions only the inner
		// items, so the first and last stay put. Example: lefts 0, 50, 200 with widths 20 give
		// gaps 30 and 130, an average of 80, and a middle left of 100. The integer division
		// truncates.
		Arrays.sort(c,new Comparator<Componente>() {
			  public int compare(Componente a, Componente b) {
				  return (a.getEsquerda()<b.getEsquerda()) ? -1 : (a.getEsquerda()>b.getEsquerda()) ? 1 : 0;
			  }
		});
		int w=0;
		for(int i=1;i<c.length;i++) {
			w+=c[i].getEsquerda()-c[i-1].getEsquerda()-c[i-1].getLargura();
		}
		w/=(c.length-1);
		for(int i=1;i<c.length-1;i++) {
			c[i].setEsquerda(c[i-1].getEsquerda()+c[i-1].getLargura()+w);
		}
	}
	
	/** Distribui verticalmente os componentes selecionados.
	 */
	
	private void distribuirVerticalmente() {
		Componente[] c = itens.toArray(new Componente[itens.size()]);
		// Vertical counterpart of distribuirHorizontalmente, using topo and altura instead of left
		// edge and width.
		Arrays.sort(c,new Comparator<Componente>() {
			  public int compare(Componente a, Componente b) {
				  return (a.getTopo()<b.getTopo()) ? -1 : (a.getTopo()>b.getTopo()) ? 1 : 0;
			  }
		});
		int h=0;
		for(int i=1;i<c.length;i++) {
			h+=c[i].getTopo()-c[i-1].getTopo()-c[i-1].getAltura();
		}
		h/=(c.length-1);
		for(int i=1;i<c.length-1;i++) {
			c[i].setTopo(c[i-1].getTopo()+c[i-1].getAltura()+h);
		}
	}
	
	/** Remove os itens selecionados removíveis.
	 */
	
	private void removerComponentesSelecionados() {
		// Takes a snapshot and clears the selection before removing anything. Items flagged as a
		// previous result are kept and a user message is added. Every other item is logged under
		// the deletion tag for undo, then prepared and removed from the page.
		Componente[] tmp = this.itens.toArray(new Componente[0]);
		this.removerSelecao();
		for(Componente comp: tmp) {
			  if(!this.verificarConfiguracaoResultadoAnterior(comp)) {
				  armazenaAlteracoes(comp,OPERACAO_ALTERACAO_EXCLUSAO);
				  comp.prepararRemocao();
				  this.pagina.removerComponente(comp);
			  } else {
				  pagina.addMensagensUsuario(new MensagensConfigurador("O componente "+comp.getNome()+" não pode ser removido por ser um resultado anterior",2));
			  }
		}
	}
   
    public boolean verificarConfiguracaoResultadoAnterior(Componente comp){
		// Defers to the component's own previous-result flag.
		return comp.getResultadoAnterior();
	}
    
	private void diminuirAltura() {
		// Each size step goes through redimensionar, so the 5 px minimum and the area limits
		// apply, and only the resulting size is kept.
		Component[] comp = this.itens.toArray(new Component[0]);
		for(int i=0;i<comp.length;i++) {
			if(comp[i] instanceof Componente) {
				((Componente) comp[i]).setTamanho(redimensionar(comp[i].getBounds(),comp[i].getX(),comp[i].getY(),comp[i].getWidth(),comp[i].getHeight()-1).getSize());
			}
		}
		atualizarDimensoes();
		fireDadosAlterados();
	}
	
	private void diminuirLargura() {
		Component[] comp = this.itens.toArray(new Component[0]);
		for(int i=0;i<comp.length;i++) {
			if(comp[i] instanceof Componente) {
				((Componente) comp[i]).setTamanho(redimensionar(comp[i].getBounds(),comp[i].getX(),comp[i].getY(),comp[i].getWidth()-1,comp[i].getHeight()).getSize());
			}
		}
		atualizarDimensoes();
		fireDadosAlterados();
	}
	
	private void aumentarAltura() {
		Component[] comp = this.itens.toArray(new Component[0]);
		for(int i=0;i<comp.length;i++) {
			if(comp[i] instanceof Componente) {
				((Componente) comp[i]).setTamanho(redimensionar(comp[i].getBounds(),comp[i].getX(),comp[i].getY(),comp[i].getWidth(),comp[i].getHeight()+1).getSize());
			}
		}
		atualizarDimensoes();
		fireDadosAlterados();
	}
	
	private void aumentarLargura() {
		Component[] comp = this.itens.toArray(new Component[0]);
		for(int i=0;i<comp.length;i++) {
			if(comp[i] instanceof Componente) {
				((Componente) comp[i]).setTamanho(redimensionar(comp[i].getBounds(),comp[i].getX(),comp[i].getY(),comp[i].getWidth()+1,comp[i].getHeight()).getSize());
			}
		}
		atualizarDimensoes();
		fireDadosAlterados();
	}
	
	private void deslocarCima(int uni) {
		// Moves every item by uni pixels through redimensionar, keeping only the location, so
		// nudges cannot push an item past the area's slack.
		Component[] comp = this.itens.toArray(new Component[0]);
		for(int i=0;i<comp.length;i++) {
			comp[i].setLocation(redimensionar(comp[i].getBounds(),comp[i].getX(),comp[i].getY()-uni,comp[i].getWidth(),comp[i].getHeight()).getLocation());
		}
		atualizarDimensoes();
		fireDadosAlterados();
	}
	
	private void deslocarBaixo(int uni) {
		Component[] comp = this.itens.toArray(new Component[0]);
		for(int i=0;i<comp.length;i++) {
			comp[i].setLocation(redimensionar(comp[i].getBounds(),comp[i].getX(),comp[i].getY()+uni,comp[i].getWidth(),comp[i].getHeight()).getLocation());
		}
		atualizarDimensoes();
		fireDadosAlterados();
	}
	
	private void deslocarDireita(int uni) {
		Component[] comp = this.itens.toArray(new Component[0]);
		for(int i=0;i<comp.length;i++) {
			comp[i].setLocation(redimensionar(comp[i].getBounds(),comp[i].getX()+uni,comp[i].getY(),comp[i].getWidth(),comp[i].getHeight()).getLocation());
		}
		atualizarDimensoes();
		fireDadosAlterados();
	}
	
	private void deslocarEsquerda(int uni) {
		Component[] comp = this.itens.toArray(new Component[0]);
		for(int i=0;i<comp.length;i++) {
			comp[i].setLocation(redimensionar(comp[i].getBounds(),comp[i].getX()-uni,comp[i].getY(),comp[i].getWidth(),comp[i].getHeight()).getLocation());
		}
		atualizarDimensoes();
		fireDadosAlterados();
	}
	
	private void armazenaAlteracoes(Componente item,String operacao){
		// Builds a nested tag string holding the configurator type, the operation, the component's
		// class name and its attributes, then hands it to the page's change log, which voltar
		// reads back.
		if(item != null && pagina != null){
			StringBuilder bui = new StringBuilder(StringUtil.getTag("tipoConfigurador",String.valueOf(pagina.getTipoConfiguracao())));
			bui.append(StringUtil.getTag("itemAlterado",StringUtil.getTag("operacao",operacao)+StringUtil.getTag("tipo", item.getClass().getName())+item.getAtributos()));
			String str = StringUtil.getTag("configurador",bui.toString());
			pagina.adicionaAlteracao(str);
		}
	}
	
	private void copiar(){
		// Writes one itemCopiado entry per selected item, each with class name and attributes,
		// under a configurador tag with the page's configurator type, and puts it on the system
		// clipboard as plain text.
		if(itens.size()>0){      
	   	    Componente[] comp = this.itens.toArray(new Componente[itens.size()]);
			StringBuilder bui = new StringBuilder(StringUtil.getTag("tipoConfigurador",String.valueOf(pagina.getTipoConfiguracao())));
			for (int i=0; i<comp.length; i++){
			  bui.append(StringUtil.getTag("itemCopiado",StringUtil.getTag("tipo",comp[i].getClass().getName())+comp[i].getAtributos()));
			}      	    
			StringSelection str = new StringSelection(StringUtil.getTag("configurador",bui.toString()));
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(str, null);
		}
	}
	
	private void colar(){
		try {
			Transferable contents = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
			if(contents != null && contents.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				String tmp = StringUtil.getValor((String) contents.getTransferData(DataFlavor.stringFlavor),"configurador");
				// Pastes only text whose configurador tag carries the same configurator type as
				// this page; anything else leaves the selection alone.
				if(tmp.length()>0 && StringUtil.getInt(tmp, "tipoConfigurador")==pagina.getTipoConfiguracao()) {
					this.removerSelecao();
					String[] str = StringUtil.getValores(tmp,"itemCopiado");
					for(int i=0;i<str.length;i++) {
					    // Each entry is instantiated reflectively from its class name, so the
					    // class needs an accessible no-argument constructor. It then gets a fresh
					    // generated name, the page, the copied attributes and the current page
					    // counter before being added and selected.
					    Componente comp = (Componente) (Class.forName(StringUtil.getValor(str[i], "tipo")).newInstance());
					    comp.setNome(pagina.gerarNome(comp.getNomeBase())); 
					    comp.setPagina(pagina);
					    comp.copiarAtributosDe(str[i]);
					    comp.setContadorPagina(pagina.getPaginaSelecionada());
					    pagina.addComponente(comp);
					    if(i==0) {
	    				    local = comp.getLocal();
	    				    area = pagina.retanguloArea(local);
	    				}
					    comp.setSelecao(this);
					    itens.add(comp);
					}
					atualizarDimensoes();
					if(avisarOuvintes) {
						fireEventoSelecao();
					}
					habilitarDesabilitarPopupMenu();
				}
			}
		} catch(Exception e) {
			// Any failure, such as an unknown class or unreadable clipboard data, is shown through
			// ErrorLogger; components pasted before it stay on the page.
			ErrorLogger.mostraMensagem(null,e.getMessage(),e.getStackTrace(),"Selecao: 1737");
		}
	} 
	
	private void voltar(){
		if(pagina != null) {
			try {
				// Takes the last recorded change from the page. It is applied only if it carries
				// this page's configurator type.
				String volta = pagina.pegaUltimaAlteracaoRealizada();
				if(volta != null && !Funcoes.textoVazio(volta)) {
					String tmp = StringUtil.getValor(volta,"configurador");
					if(tmp.length()>0 && StringUtil.getInt(tmp, "tipoConfigurador")==pagina.getTipoConfiguracao()) {
						this.removerSelecao();
						String[] str = StringUtil.getValores(tmp,"itemAlterado");
						String operacao = StringUtil.getValor(tmp,"operacao");
						String nome = StringUtil.getValor(tmp,"nome");
						Componente comp;
						// A move record updates the existing component with that name; any other
						// record recreates the component from its class name under the same name
						// and locks its area.
						if(operacao.equals(OPERACAO_ALTERACAO_MOVIMENTO)) {
							comp = pagina.getComponenteComNome(nome);
						}
						else {
							comp = (Componente) (Class.forName(StringUtil.getValor(tmp, "tipo")).newInstance());
							comp.setNome(nome); 
						    comp.setPagina(pagina);
						    pagina.addComponente(comp);
							local = comp.getLocal();
						    area = pagina.retanguloArea(local);
						}
						// If no component has that name, no attributes are applied; in either case
						// the restored component is not added to the selection.
						if(comp != null){
							for(int i=0;i<str.length;i++) {
							    comp.copiarAtributosDe(str[i]);
							}
						}
						atualizarDimensoes();
						if(avisarOuvintes) {
							fireEventoSelecao();
						}
						habilitarDesabilitarPopupMenu();
					}
				}
			} catch(Exception e) {
				ErrorLogger.mostraMensagem(null,e.getMessage(),e.getStackTrace(),"Selecao: 1812");
			}
		}
	} 
	
	private boolean modoInterfaceamento(){
		// Interface mode is on whenever the page has a relationship interface; most editing paths
		// check it and do nothing.
		return (pagina != null && pagina.getInterfaceRelacionamento() != null);
	}

	/** Não implementado. */	
	
	public void mouseEntered(MouseEvent e) {
	}
	
	/** Não implementado. */
	
	public void mouseExited(MouseEvent e) {
	}
	
	/** Não implementado. */
	
	public void mouseClicked(MouseEvent e) {
	}
}
