/*
 * Shows a drill-down menu tree in two stacked panels: a top strip of breadcrumb buttons for the
 * path opened so far, and below it a scrollable list of the open item's children. Clicking a child
 * finds its parent, drops the siblings and has a ThreadMenu slide it up. The ouvinteSubir callback
 * then turns it into a breadcrumb button, pushes it on pilha and loads its children, which slide
 * into place in turn. Clicking a breadcrumb pops pilha back to that entry and reloads its
 * children. Positions and panel sizes are recomputed from the children's heights by
 * reposicionarItens and redimensionar.
 */
package evtevex.util.menu;

import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.Stack;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class Menu extends JPanel implements MenuListener {
	private static final int DISTANCIA     = 3;// distância entre botões, em pixels
	private static final int ALTURA_BOTAO  = 25;// altura dos botões representados por ItemMenu. 
	private JPanel panelBotoes             = new JPanel(null);// menu no topo do Menu, contém os botões da árvore de subitens de acesso aos itens que não estão sendo exibidos.
	private ScrollablePanel panelItens     = new ScrollablePanel(null);// menu da base, onde são exibidos os subitens de um item após ele ser clicado.
	/**
	 * When not empty, the bottom entry is raiz and the top entry is the item whose children fill
	 * panelItens; empty means the root level is shown, which raiz() reports.
	 */
	private Stack<ItemMenu> pilha          = new Stack<ItemMenu>();// todos os itens ItemMenu contidos em panelBotoes.
	private ItemMenu raiz                  = new ItemMenu();
	
	/**
	 * Fade thread started most recently; desabilitarTodosItens and habilitarItens interrupt it and
	 * wait 100 ms before they act.
	 */
	private ThreadDesabilita threadDesabilita    = null;
	/**
	 * Attached by addComponente and detached by removeComponente, so showing or hiding any child
	 * of either panel restacks the children and recomputes the panel sizes.
	 */
	private ComponentListener ouvinteItem        = new ComponentAdapter() {
		public void componentHidden(ComponentEvent e){
			reposicionarItens();
			redimensionar();
		}
		public void componentShown(ComponentEvent e){
			reposicionarItens();
			redimensionar();
		}		
	};
	/**
	 * ThreadMenu fires this on its own worker thread, so the work is posted to the Swing event
	 * thread; there it turns the item that slid up into a breadcrumb button.
	 */
	private ThreadMenuListener ouvinteSubir= new ThreadMenuListener() {
		public void terminouExecucao(ThreadMenuEvento e){
			final ItemMenu[] itens= e.getItens();
			SwingUtilities.invokeLater(new Runnable() {
				public void run(){
			// Remove item do menu da base
			removeComponente(panelItens, itens[0]);
			// Adiciona item no local de destino (menu do topo)
			if (pilha.empty()){
				// adiciona o botão (ItemMenu) do item principal
				addComponente(panelBotoes, raiz.getBotao(ALTURA_BOTAO), getProxYBotao());
				pilha.push(raiz);
			}
			// getProxYBotao is read before each push, so with raiz already pushed the item's
			// button lands at 1 * (25 + 3) + 3 = 31, below the root button at 3.
			addComponente(panelBotoes, itens[0].getBotao(ALTURA_BOTAO), getProxYBotao());
			// adiciona item na pilha
			pilha.push(itens[0]);
			// redefine tamanho do menu superior
			redimensionarBotoes();
			revalidate();
			repaint();
			// Loading the children is posted as a later event, after the revalidate and repaint
			// just queued.
			SwingUtilities.invokeLater(new Runnable() {
				public void run(){
					carregarSubitens(itens[0]);
				}
			});
				}
			});
		}
	};
	
	public Menu(String imagemPrincipal){
		inicia(new ImageIcon(imagemPrincipal));
	}
	public Menu(ImageIcon imagemPrincipal){
		inicia(imagemPrincipal);
	}
	private void inicia(ImageIcon imagemPrincipal){
		setLayout(new BorderLayout());
		setBackground(Color.WHITE);
		// Keeps every child of both panels as wide as getLarguraParaItem whenever the menu is
		// resized; heights are left unchanged.
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e){
				for (Component c : ArraysUtil.concatenar(panelBotoes.getComponents(), panelItens.getComponents())){
					c.setSize(getLarguraParaItem(), c.getHeight());
				}
			}
		});
		JScrollPane scroll = new JScrollPane(panelItens);
		scroll.setBorder(null);
		scroll.getViewport().setBackground(Color.white);
		scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		// These calls use the two-argument add with BorderLayout constraints, which is not
		// overridden here; only the one-argument add is.
		add(scroll, BorderLayout.CENTER);
		add(panelBotoes, BorderLayout.NORTH);
		panelBotoes.setBackground(Color.white);
		panelBotoes.setBorder(null);
		panelItens.setBackground(Color.white);
		panelItens.setBorder(null);
		raiz.setTexto("Principal");
		raiz.setImagem(imagemPrincipal);
		raiz.addMenuListener(this);
		setName("Menu");
	}
	public ItemMenu[] getItens(){
		return raiz.getItens();
	}
	public ItemMenu getRaiz(){
		return raiz;
	}
	public void setFont(Font fonte){
		super.setFont(fonte);
		if (raiz != null){
			raiz.setFont(fonte);
		}
	}
	/**
	 * Ignores null and items raiz already holds. The item goes into panelItens, and gets this as
	 * listener, only while the root level is shown; otherwise it is just registered under raiz and
	 * appears when the root is loaded again.
	 */
	public void addItem(ItemMenu item){
		if (item != null && raiz.contem(item) == false){
			if (raiz()){
				addComponente(panelItens, item, 0);
				item.addMenuListener(this);
			}
			item.setName(item.getTexto());
			item.setFont(getFont());
			item.setForeground(getForeground());
			raiz.addItem(item);
			reposicionarItens();
			redimensionar();
		}
	}
	/**
	 * Disables and fades every Habilita child of both panels except item, on a new
	 * ThreadDesabilita.
	 */
	public void desabilitarIrmaos(ItemMenu item){
		ArrayList<Habilita> itens= new ArrayList<Habilita>();
		for (Component c : ArraysUtil.concatenar(panelBotoes.getComponents(), panelItens.getComponents())){
			if (c != item && c instanceof Habilita){
				itens.add((Habilita)c);
			}
		}
		(threadDesabilita= new ThreadDesabilita(itens.toArray(new Habilita[itens.size()]))).start();
	}
	/**
	 * Sets every Habilita child disabled at once, then starts a new fade over them; errors are
	 * shown through ErrorLogger instead of being thrown.
	 */
	public void desabilitarTodosItens(){
		ArrayList<Habilita> itens= new ArrayList<Habilita>();
		try {
			if (threadDesabilita != null){
				threadDesabilita.interrupt();
				threadDesabilita= null;
				Thread.sleep(100L);
			}
			for (Component c : ArraysUtil.concatenar(panelBotoes.getComponents(), panelItens.getComponents())){
				if (c instanceof Habilita){
					((Habilita)c).setHabilitado(false);
					itens.add((Habilita)c);
				}
			}
			(threadDesabilita= new ThreadDesabilita(itens.toArray(new Habilita[itens.size()]))).start();
		} catch (Exception e){
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Menu: 219");
		}
	}
	/**
	 * Stops any running fade and re-enables every Habilita child; this method sets no alpha
	 * itself.
	 */
	public void habilitarItens(){
		try {
			if (threadDesabilita != null){
				threadDesabilita.interrupt();
				threadDesabilita= null;
				Thread.sleep(100L);
			}
			for (Component c : ArraysUtil.concatenar(panelBotoes.getComponents(), panelItens.getComponents())){
				if (c instanceof Habilita){
					((Habilita)c).setHabilitado(true);
				}
			}
		} catch (Exception e){
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Menu: 211");
		}
	}
	
	/**
	 * Recarrega os subitens do item principal no menu da base.
	 */
	public void retornarAposLogout(){
		this.carregarSubitens(raiz);
	}
	/**
	 * Volta a exibir os itens do item principal.
	 */
	public void exibirRaiz(){
		// desempilhar reads pilha.peek(), which throws on an empty stack, so it is called only
		// when something is open.
		if (pilha.size() > 0){
			desempilhar(raiz);
		}
	}
	public void removeItem(ItemMenu item) {
		if (raiz.contem(item)){
			raiz.remove(item);
			item.removeMenuListener(this);
			item.removeComponentListener(ouvinteItem);
			panelItens.remove(item);
		}
	}
	/**
	 * Item clicks open the item; breadcrumb-button clicks return to that level. Events with any
	 * other origin only repaint.
	 */
	public void acionouItem(MenuEvento e){
		ItemMenu item = (ItemMenu)e.getSource();
		if (e.origemItem()){
			empilhar(item);
		} else if (e.origemBotao()){
			desempilhar(item);
		}
		repaint();
	}
	/**
	 * Returns c without adding it, so components passed to this overload never enter the menu.
	 */
	public Component add(Component c){
		return c;
	}
	/**
	 * getPai searches the whole tree from raiz; an item with no parent there is ignored. The slide
	 * ends at y 28 (ALTURA_BOTAO + DISTANCIA), after which ouvinteSubir moves the item into the
	 * top strip.
	 */
	private void empilhar(ItemMenu item){
		final ItemMenu pai = getPai(raiz, item);
		if (pai != null){
			// remove os irmãos do item
			for (ItemMenu irmao : pai.getItens()){
				if (irmao != item){
					removeComponente(panelItens, irmao);
					irmao.removeMenuListener(this);
				}
			}
			ThreadMenu thread= new ThreadMenu(new ItemMenu[]{item}, new int[]{ALTURA_BOTAO+DISTANCIA});
			thread.addThreadMenuListener(ouvinteSubir);
			thread.start();
		}
	}
	/**
	 * pilha must not be empty, and nothing happens when item is already on top. With pilha [raiz,
	 * A, B] and item A, B's children leave panelItens, B is popped, and A's children are loaded.
	 * With item raiz the pops stop at raiz; one entry remains, so raiz is popped too, the stack
	 * ends empty and the root children are loaded.
	 */
	private void desempilhar(ItemMenu item){
		if (pilha.peek() != item){
			for (ItemMenu subitem : pilha.peek().getItens()){
				// remove do menu da base todos os subitens abaixo do menu do topo
				removeComponente(panelItens, subitem);
				subitem.removeMenuListener(this);
			}
			while (pilha.empty() == false && pilha.peek() != item){
				ItemMenu tmp= pilha.pop();
				removeComponente(panelBotoes, tmp.getBotao(0));
				tmp.removeMenuListener(this);
			}
			if (pilha.size() == 1){
				// remove o botão que indica o item principal
				removeComponente(panelBotoes, pilha.pop().getBotao(1));
			}
			// redefine tamanho do menu superior
			redimensionarBotoes();
			revalidate();
			repaint();
			SwingUtilities.invokeLater(new Runnable() {
				public void run(){
					carregarSubitens(pilha.empty() ? raiz : pilha.peek());
				}
			});
		}
	}
	/**
	 * Each visible child is added at y 0 and then slid by a ThreadMenu to its slot from
	 * getProxYItens; the panels are resized only after the slide ends.
	 */
	private void carregarSubitens(ItemMenu item){
		// carrega os subitens do item aberto
		final ItemMenu[] subitens= getItensVisiveis(item);
		reposicionarScroll();
		for (ItemMenu subitem : subitens){
			subitem.setFont(getFont());
			subitem.setForeground(getForeground());
			subitem.addMenuListener(this);
			addComponente(panelItens, subitem, 0);// y provisório no menu da base.
		}
		ThreadMenu thread = new ThreadMenu(subitens, getProxYItens(subitens));
		thread.addThreadMenuListener(new ThreadMenuListener(){
			public void terminouExecucao(ThreadMenuEvento e){
				redimensionar();
			}
		});
		thread.start();
	}
	/**
	 * Every child of either panel passes through here, so it gets the current item width, an x of
	 * DISTANCIA and ouvinteItem.
	 */
	private void addComponente(JPanel local, Component item, int y){
		item.setSize(new Dimension(getLarguraParaItem(), item.getHeight()));
		item.addComponentListener(ouvinteItem);
		item.setLocation(DISTANCIA, y);
		local.add(item);
	}
	private void removeComponente(JPanel local, Component item){
		item.removeComponentListener(ouvinteItem);
		local.remove(item);
	}
	private ItemMenu[] getItensVisiveis(ItemMenu item){
		ArrayList<ItemMenu> tmp = new ArrayList<ItemMenu>();
		for (ItemMenu itemMenu : item.getItens()){
			if (itemMenu.isVisible())
				tmp.add(itemMenu);
		}
		return tmp.toArray(new ItemMenu[tmp.size()]);
	}
	/**
	 * Depth-first search for the item whose children contain item; it returns null when none does,
	 * and the loop stops at the first branch that finds it.
	 */
	private ItemMenu getPai(ItemMenu raiz, ItemMenu item){
		if (raiz.vazio()){
			return null;
		}
		if (ArraysUtil.contem(raiz.getItens(), item)){
			return raiz;
		}
		ItemMenu pai= null;
		ItemMenu[] aRaiz= raiz.getItens();
		for (int i=0; i<aRaiz.length && pai == null; i++){
			pai= getPai(aRaiz[i], item);
		}
		return pai;
	}
	/**
	 * Y for the next breadcrumb button: with two entries on the stack, 2 * (25 + 3) + 3 = 59.
	 */
	private int getProxYBotao(){
		return (pilha.size() * (ALTURA_BOTAO + DISTANCIA)) + DISTANCIA;
	}
	private int[] getProxYItens(ItemMenu[] itens){
		// Calcula o y onde cada componente parará no menu da base
		int[] y= new int[0];
		if (itens != null && itens.length > 0){
			y= new int[itens.length];
			y[0]= DISTANCIA;
			for (int i=1; i<itens.length; i++){
				y[i]= y[i-1] + itens[i-1].getHeight() + DISTANCIA;
			}
		}
		return y;
	}
	private boolean raiz(){
		return pilha.empty();
	}
	private int getLarguraParaItem(){
		// Leaves DISTANCIA on each side plus 15 more pixels: a 200-pixel menu gives 200 - 6 - 15 =
		// 179.
		return getWidth() - (DISTANCIA * 2) - 15;
	}
	public void reposicionarScroll(){
		// rola a lista de itens para o topo
		panelItens.scrollRectToVisible(new Rectangle(0, 0, 50, 10));
	}
	/**
	 * Restacks the buttons and the visible items from y 3 downward with DISTANCIA gaps; heights 25
	 * and 40 land at 3 and 31. Hidden items take no space.
	 */
	public void reposicionarItens() {
		// permite definir o y dos itens no panelBotoes
		int proxY= 3;
		for (Component c : panelBotoes.getComponents()){
			c.setLocation(DISTANCIA, proxY);
			proxY += c.getHeight() + DISTANCIA;
		}
		// permite definir o y dos itens no panelItens
		proxY= 3;
		for (Component c : panelItens.getComponents()){
			if (c.isVisible()){
				c.setLocation(DISTANCIA, proxY);
				proxY += c.getHeight() + DISTANCIA;
			}
		}
	}
	/**
	 * Sets sizes now but queues revalidate and repaint on the event thread, because ThreadMenu
	 * callbacks also call this from their worker thread.
	 */
	public void redimensionar(){
		redimensionarBotoes();
		redimensionarItens();
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				panelBotoes.revalidate();
				panelItens.revalidate();
				revalidate();
				repaint();
			}
		});
	}
	private void redimensionarBotoes(){
		Component[] comps= panelBotoes.getComponents();
		// Two 25-pixel buttons give 2 * 3 + 50 = 56, which matches the bottom edge of a strip that
		// starts at y 3.
		int altura= comps.length * DISTANCIA;
		for (Component c : comps){
			altura += c.getHeight();
		}
		panelBotoes.setPreferredSize(new Dimension(getWidth(), altura));
	}
	private void redimensionarItens(){
		Component[] comps= panelItens.getComponents();
		// The gaps count every child, hidden or not, plus one extra gap, while only visible
		// heights are added.
		int altura= (comps.length + 1) * DISTANCIA;
		for (Component c : comps){
			if (c.isVisible()){
				altura += c.getHeight();
			}
		}
		panelItens.setSize(new Dimension(getWidth(), altura));
		panelItens.setPreferredSize(new Dimension(getWidth(), altura));
	}

	public void adicionarTool(MenuEvento e){}
	
	/**
	 * Adapts the whole tree to a branch type code "C", "A" or "V", with case ignored; a code that
	 * Funcoes.textoVazio reports as empty changes nothing.
	 */
	public void validarItensVisiveis(String tipoFilial){
		if (Funcoes.textoVazio(tipoFilial)){
			return;
		}
		validarItensVisiveis(tipoFilial, raiz);
	}
	/**
	 * For "A" and "V" the text and images fall back to the "C" values, and the text then falls
	 * back to the default text; images are replaced only when a non-null one is found. An item
	 * stays visible only if it already was and is not flagged to hide for that type, so nothing is
	 * made visible here. Every descendant gets the same rules.
	 */
	private void validarItensVisiveis(String tipoFilial, ItemMenu raiz){
		String titulo = "";
		ImageIcon imagem = null;
		ImageIcon imagemOn = null;
		if (tipoFilial.equalsIgnoreCase("C")){
			titulo = Funcoes.textoVazio(raiz.getTextoClinicas()) ? raiz.getTexto() : raiz.getTextoClinicas();
			imagem = raiz.getImagemClinicas();
			imagemOn = raiz.getImagemOnClinicas();
			raiz.setVisible(raiz.isVisible() && !(raiz.getOcultarSeFilialClinicas()));
		} else if (tipoFilial.equalsIgnoreCase("A")){
			titulo = Funcoes.textoVazio(raiz.getTextoAlimentos()) ?
				(Funcoes.textoVazio(raiz.getTextoClinicas()) ? raiz.getTexto() : raiz.getTextoClinicas()) :
				raiz.getTextoAlimentos();
			imagem = raiz.getImagemAlimentos() == null ? raiz.getImagemClinicas() : raiz.getImagemAlimentos();
			imagemOn = raiz.getImagemOnAlimentos() == null ? raiz.getImagemOnClinicas() : raiz.getImagemOnAlimentos();
			raiz.setVisible(raiz.isVisible() && !(raiz.getOcultarSeFilialAlimentos()));
		} else if (tipoFilial.equalsIgnoreCase("V")){
			titulo = Funcoes.textoVazio(raiz.getTextoVeterinaria()) ?
				(Funcoes.textoVazio(raiz.getTextoClinicas()) ? raiz.getTexto() : raiz.getTextoClinicas()) :
				raiz.getTextoVeterinaria();
			imagem = raiz.getImagemVeterinaria() == null ? raiz.getImagemClinicas() : raiz.getImagemVeterinaria();
			imagemOn = raiz.getImagemOnVeterinaria() == null ? raiz.getImagemOnClinicas() : raiz.getImagemOnVeterinaria();
			raiz.setVisible(raiz.isVisible() && !(raiz.getOcultarSeFilialVeterinaria()));
		}
		raiz.setTexto(titulo);
		if (imagem != null){
			raiz.setImagem(imagem);
		}
		if (imagemOn != null){
			raiz.setImagemOn(imagemOn);
		}
		for (ItemMenu item : raiz.getItens()){
			validarItensVisiveis(tipoFilial, item);
		}
	}
}
