package evtevex.util;

import evtevex.laboratorio.digitacao.componente.ComponenteDigitacao;
import evtevex.laboratorio.digitacao.componente.ComponenteResultado;
import evtevex.laboratorio.impressao.componente.ComponenteImpressao;
import evtevex.util.logger.ErrorLogger;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.FocusManager;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class ScreenUtil {
	public static final double ZOOM_PADRAO = 1d;
	
	/**
	 * Consome o evento atual e retorna qual foi o executado
	 * @return o evento da fila
	 */
	public static AWTEvent consumirEventoAtual(){
		// Takes the next event off the system queue, blocking until one exists. Any failure
		// returns null.
		try{
			return Toolkit.getDefaultToolkit().getSystemEventQueue().getNextEvent();
		}catch(Exception e){
			return null;
		}
	}
	
	/**
	 * Centraliza na janela pai
	 * @param pai 
	 * @param filho
	 * @return
	 */
	public static Point getCentralizado(Rectangle pai, Dimension filho){
		// Example: parent (0,0,800,600) and child 200x100 give (300,250). A child larger than its
		// parent gives a negative offset.
		int x = pai.x + (pai.width - filho.width) / 2;
		int y = pai.y + (pai.height - filho.height) / 2;
		
		return new Point(x, y);
	}
	
	/**
	 * Centraliza o componente informado em relação ao seu Owner
	 * @param comp
	 */
	public static void centralizar(java.awt.Component comp) {
		Dimension dlgSize = comp.getSize();
		Dimension frmSize = null;

		// A parent with a size must be showing on screen, or getLocationOnScreen throws.
		if(comp.getParent() != null && (comp.getParent().getWidth() != 0 || comp.getParent().getHeight() != 0))
			frmSize = new Dimension((int) (comp.getParent().getWidth() + 2 * comp.getParent().getLocationOnScreen().getX()), (int) (comp.getParent().getHeight() + 2 * comp.getParent().getLocationOnScreen().getY()));
		else{
			GraphicsDevice gd = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
			frmSize = new Dimension(gd.getDisplayMode().getWidth(), gd.getDisplayMode().getHeight());
		}
	
		// With a parent this works out to parentX + (parentW - dlgW) / 2. Example: parent at
		// x=100, width 800, dialog 200 gives (1000 - 200) / 2 = 400.
		int posX = (int) ((frmSize.getWidth() - dlgSize.getWidth()) / 2);
		int posY = (int) ((frmSize.getHeight() - dlgSize.getHeight()) / 2);

		comp.setLocation(posX, posY);
	}

	/**
	 * Maximiza o componente
	 * @param comp
	 */
	public static void maximizar(java.awt.Component comp) {
		Toolkit kit = Toolkit.getDefaultToolkit();
		Dimension dim = kit.getScreenSize();
		Insets marg = kit.getScreenInsets(GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration());
		// When no bottom inset is reported, 25 pixels are still left free at the bottom.
		marg.bottom = marg.bottom == 0 ? 25 : marg.bottom;
		comp.setBounds(marg.left, marg.top, dim.width - marg.left - marg.right, dim.height - marg.top - marg.bottom );
	}

	/**
	 * Recupera o nome dos componentes dentro de um container
	 * @param cont
	 * @return
	 */
	public static String[] getNomes(Container cont) {
		return ScreenUtil.getNomes(cont, Object.class);
	}
	
	/**
	 * Recupera o nome dos componentes dentro de um container
	 * @param cont
	 * @return
	 */
	public static String[] getNomes(Container cont, Class inst) {
		// Only direct children are checked. A child with no name adds a null entry, and
		// Object.class matches every child.
		ArrayList<String> tmp = new ArrayList<String>();
		Component comp[] = cont.getComponents();
		for(int i = 0; i < comp.length; i++){
			if(inst.isInstance(comp[i]))
				tmp.add(comp[i].getName());
		}
		return tmp.toArray(new String[0]);
	}

	/**
	 * Recupera o componente de acordo com o nome 
	 * @param comp lista de componentes
	 * @param nome nome do componente
	 * @return o componente encontrado, null se não encontrar
	 */
	public static Component getComponenteComNome(Object[] comp, String nome) {
		// Entries that are not Components are skipped. Names match ignoring case, and the first
		// match wins.
		for (int i = 0; i < comp.length; i++) {
			if(comp[i] instanceof Component){
				String tmp = ((Component)comp[i]).getName();
				if(tmp != null && tmp.equalsIgnoreCase(nome))
					return (Component) comp[i];
			}
		}
		return null;
	}

	/**
	 * Recupera o componente de acordo com o nome 
	 * @param cont container para pesquisar
	 * @param nome nome do componente
	 * @return o componente encontrado, null se não tiver nenhum componente com esse nome
	 */
	public static Component getComponenteComNome(Container cont, String nome) {
		Component comp[] = cont.getComponents();
		for (int i = 0; i < comp.length; i++) {
			String tmp = comp[i].getName();
			if(tmp != null && tmp.equalsIgnoreCase(nome))
				return comp[i];
		}
		return null;
	}
	
	/**
	 * Retorna o ponto máximo da área ocupada pelos componentes
	 * @param comp
	 * @return a largura e a altura máximas
	 */
	public static Dimension getAreaOcupada(Component[] comp) {
		int altura = 0;
		int largura = 0;
		for (int i = 0; i < comp.length; i++) {
			// Bottom and right edges in the parent's coordinates. An empty array gives 0x0.
			int tmp = comp[i].getY() + comp[i].getHeight();
			if (tmp > altura)
				altura = tmp;
			tmp = comp[i].getX() + comp[i].getWidth();
			if (tmp > largura)
				largura = tmp;
		}
		return new Dimension(largura, altura);
	}
	

	public static Dimension getAreaOcupada(List<Component> comps) {
		return getAreaOcupada(comps, 1);
	}
	
	public static Dimension getAreaOcupada(List<Component> comps, double zoom) {
		return getAreaOcupada(comps, zoom, false);
	}

	public static Dimension getAreaOcupada(List<Component> comps, double zoom, boolean ignorarNaoImprimir) {
		double altura = 0;
		double largura = 0;
		for (Component c : comps) {
			Rectangle bounds = c.getBounds();
			
			// The ignorarNaoImprimir flag affects only ComponenteImpressao. ComponenteResultado
			// and ComponenteDigitacao are skipped whenever imprimir() is false.
			if((ignorarNaoImprimir == true && c instanceof ComponenteImpressao && ((ComponenteImpressao)c).imprimir() == false) || 
					(c instanceof ComponenteResultado && ((ComponenteResultado)c).imprimir() == false) || 
					(c instanceof ComponenteDigitacao && ((ComponenteDigitacao)c).imprimir() == false))
				continue;
				
				// Edges are scaled, then truncated to int at the end. Example: y=10, height=20,
				// zoom 1.5 gives 45.
				double tmp = (bounds.y + bounds.height) * zoom;
				if (tmp > altura)
					altura = tmp;
				tmp = (bounds.x + bounds.width) * zoom;
				if (tmp > largura)
					largura = tmp;
		}
		
		return new Dimension((int)largura, (int)altura);
	}
	
	/**
	 * Remove a margem do container
	 * @param cont
	 */
	public static void removerMargem(Container cont) {
		removerMargem(cont.getComponents());
	}
	/**
	 * Remove a margem dos componentes
	 * @param c
	 */
	public static void removerMargem(java.awt.Component[] c) {
		// Only positive coordinates count toward the margin. If none is positive, that axis is not
		// moved. Example: x values 30 and 50 become 0 and 20.
		int margemX = -1;
		int margemY = -1;
		for (java.awt.Component comp : c) {
			if (comp.getX() > 0 && (margemX == -1 || margemX > comp.getX()))
				margemX = comp.getX();
			if (comp.getY() > 0 && (margemY == -1 || margemY > comp.getY()))
				margemY = comp.getY();
		}
		for (java.awt.Component comp : c) {
			comp.setBounds(comp.getX() - (margemX == -1 ? 0 : margemX), comp.getY() - (margemY == -1 ? 0 : margemY), comp.getWidth(), comp.getHeight());
		}
	}
	
	/**
	 * Remove a margem dos componentes
	 * @param c
	 */
	public static void removerMargem(List<Component> c) {
		int margemX = -1;
		int margemY = -1;
		for (java.awt.Component comp : c) {
			if (comp.getX() > 0 && (margemX == -1 || margemX > comp.getX()))
				margemX = comp.getX();
			if (comp.getY() > 0 && (margemY == -1 || margemY > comp.getY()))
				margemY = comp.getY();
		}
		for (java.awt.Component comp : c) {
			comp.setBounds(comp.getX() - (margemX == -1 ? 0 : margemX), comp.getY() - (margemY == -1 ? 0 : margemY), comp.getWidth(), comp.getHeight());
		}
	}

	/**
	 * Remove o componente de acordo com o nome informado
	 * @param cont
	 * @param nome
	 */
	public static void removeCampo(Container cont, String nome) {
		Component c = getComponenteComNome(cont, nome);
		// Searches again after each removal, so every child with that name is removed.
		while(c != null){
			cont.remove(c);
			c = getComponenteComNome(cont, nome);
		}
	}
	
	/**
	 * Remove o componente de acordo com a classe passada
	 * @param cont
	 * @param tipo
	 */
	public static void removeCampo(Container cont, Class tipo) {
		// Loops over a snapshot array, so removing children while iterating is allowed.
		Component c[] = cont.getComponents();
		for(int i = 0; i < c.length; i++){
			if(tipo.isInstance(c[i]))
				cont.remove(c[i]);
		}
		
	}
	
	/**
	 * Define a margem dos componentes
	 * @param cont
	 */
	public static void setMargem(Container cont, int esquerda, int superior){
		java.awt.Component comp[] = cont.getComponents();
		setMargem(comp, esquerda, superior);
	}
	/**
	 * Define a margem dos componentes
	 * @param comp
	 */
	public static void setMargem(java.awt.Component comp[], int esquerda, int superior){
		// Strips the current margin first, so the result does not depend on earlier offsets.
		// Example: x 30 and 50 with esquerda 10 become 10 and 30.
		ScreenUtil.removerMargem(comp);
		for (java.awt.Component c : comp) {
			c.setBounds(c.getX() + esquerda, c.getY() + superior, c.getWidth(), c.getHeight());
		}
	}
	
	/**
	 * Define a margem dos componentes
	 * @param comp
	 */
	public static void setMargem(List<Component> comp, int esquerda, int superior){
		ScreenUtil.removerMargem(comp);
		for (java.awt.Component c : comp) {
			c.setBounds(c.getX() + esquerda, c.getY() + superior, c.getWidth(), c.getHeight());
		}
	}
	
	public static int indiceComponente(java.awt.Container con, java.awt.Component comp){
		java.awt.Component c[] = con.getComponents();
		for(int i = 0; i < c.length; i++){
			// Compares by identity. Returns -1 if the component is not a direct child.
			if(c[i] == comp)
				return i;
		}
		return -1;
	}

	/**
	 * Converte pixels para milímetros
	 * TODO - valor está correto????
	 * 
	 * @param pixels
	 * @return
	 */
	public static float getMilimetros(float pixels) {
		// This factor and the one in getPixelsDeMilimetros are reciprocals: 10 mm gives about
		// 28.35 pixels, and that converts back to 10 mm. The centimetre factors are ten times
		// these.
		return pixels * 0.35277778f;
	}

	/**
	 * Converte pixels para centímetros
	 * @param pixels
	 * @return
	 */
	public static float getCentimetros(float pixels) {
		return pixels * 0.035277776f;
	}

	/**
	 * Converte milímetros para pixels
	 * @param mm
	 * @return
	 */
	public static float getPixelsDeMilimetros(float mm) {
		return mm * 2.8346457f;
	}

	/**
	 * Converte centímetros para pixels
	 * @param cm
	 * @return
	 */
	public static float getPixelsDeCentimetros(float cm) {
		return cm * 28.346457f;
	}

	/**
	 * Retorna o tamanho do campo selecionado
	 * @param rec
	 * @return
	 */
	public static Rectangle getRetanguloDeSelecao(Rectangle rec) {
		int x = 0;
		int y = 0;
		int w = 0;
		int h = 0;

		if (rec != null) {
			// Grows 2 pixels left and up and 3 pixels right and down. Example: (10,10,20,20)
			// becomes (8,8,25,25). Null gives an empty rectangle at 0,0.
			x = rec.x - 2;
			y = rec.y - 2;
			w = rec.width + 5;
			h = rec.height + 5;
		}

		return new Rectangle(x, y, w, h);
	}

	/**
	 * Retorna o tamanho das caixas de seleção
	 * @param rec
	 * @return
	 */
	public static Rectangle[] getCaixasDeSelecao(Rectangle rec) {
		ArrayList<Rectangle> array = new ArrayList<Rectangle>();

		if (rec != null) {
			// Eight 5x5 handles. The -2 centres a handle on a midpoint. The order is fixed: top,
			// bottom, right and left middles, then top-right, top-left, bottom-right, bottom-left.
			// Callers that use indices depend on it. Null gives an empty array.
			array.add(new Rectangle(rec.x + rec.width / 2 - 2, rec.y, 5, 5));
			array.add(new Rectangle(rec.x + rec.width / 2 - 2, rec.y + rec.height - 5, 5, 5));
			array.add(new Rectangle(rec.x + rec.width - 5, rec.y + rec.height / 2 - 2, 5, 5));
			array.add(new Rectangle(rec.x, rec.y + rec.height / 2 - 2, 5, 5));
			array.add(new Rectangle(rec.x + rec.width - 5, rec.y, 5, 5));
			array.add(new Rectangle(rec.x, rec.y, 5, 5));
			array.add(new Rectangle(rec.x + rec.width - 5, rec.y + rec.height - 5, 5, 5));
			array.add(new Rectangle(rec.x, rec.y + rec.height - 5, 5, 5));
		}

		return array.toArray(new Rectangle[array.size()]);
	}

	/**
	 * Retorna se um dos retângulos contém o ponto informado
	 * @param rec
	 * @param pt
	 * @return true se algum dos retângulos contém o ponto informado
	 */
	public static boolean contemPonto(Rectangle[] rec, Point pt) {
		return indiceRetanguloContemPonto(rec, pt) > -1;
	}
	
	/**
	 * Retorna se um dos retângulos contém o ponto informado
	 * @param rec
	 * @param pt
	 * @return o índice do retângulo que contém o ponto informado, senão o retorno será -1
	 */
	public static int indiceRetanguloContemPonto(Rectangle[] rec, Point pt) {
		if (rec != null && pt != null) {
			for (int i = 0; i < rec.length; i++) {
				// The first match wins, so on small rectangles where handles overlap, the lower
				// index is returned. Null entries are skipped.
				if (rec[i] != null && rec[i].contains(pt))
					return i;
			}
		}
		
		return -1;
	}

	/**
	 * Desenhar a a lista de retângulos informada
	 * @param g
	 * @param rec
	 */
	public static void pintarRetangulos(Graphics g, Rectangle[] rec) {
		if (g != null && rec != null) {
			for (int i = 0; i < rec.length; i++) {
				g.fillRect(rec[i].x, rec[i].y, rec[i].width, rec[i].height);
			}
		}
	}

	/**
	 * Desenhar a a lista de retângulos informada
	 * @param g
	 * @param rec
	 */
	public static void desenharRetangulos(Graphics g, Rectangle[] rec) {
		if (g != null && rec != null) {
			for (int i = 0; i < rec.length; i++) {
				g.drawRect(rec[i].x, rec[i].y, rec[i].width, rec[i].height);
			}
		}
	}
	
	/**
	 * Desenhar a a lista de retângulos informada
	 * @param g
	 * @param rec
	 */
	public static void desenharRetangulos(Graphics g, Rectangle2D.Float[] rec) {
		if (g != null && rec != null) {
			for (Rectangle2D.Float r : rec) {
				// The casts truncate toward zero.
				g.drawRect((int)r.x, (int)r.y, (int)r.width, (int)r.height);
			}
		}
	}

	/**
	 * Retorna o tamanho da string de acordo com a fonte utilizada
	 * @param str
	 * @param fonte
	 * @return
	 */
	public static Dimension getTamanhoString(String str, Font fonte) {
		Dimension tam = new Dimension();
		if (str != null && fonte != null) {
			// A throwaway JLabel is used only to get FontMetrics. A null string or font gives 0x0.
			FontMetrics met = new JLabel().getFontMetrics(fonte);
			if (met != null)
				tam = new Dimension(met.stringWidth(str), met.getHeight());
		}
		return tam;
	}

	/**
	 * Define a borda dos componentes
	 * @param c
	 * @param borda
	 */
	public static void setBorda(Component c[], Border borda) {
		for (int i = 0; i < c.length; i++) {
			if (c[i] instanceof JComponent)
				((JComponent) c[i]).setBorder(new CompoundBorder(borda, BorderFactory.createEmptyBorder(0, 2, 0, 0)));
		}
	}
	
	/**
	 * Recupera uma imagem capturada da tela
	 * @param rec cordenadas da imagem para capturar
	 * @return a imagem para salvar
	 */
	public static ImageIcon getImagemScreen(Rectangle rec){
		ImageIcon imagem = null;
		try {
			imagem = new ImageIcon(new Robot().createScreenCapture(rec));
		} catch (Exception e) {
			// On failure the error is shown and null is returned.
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ScreenUtil: 580");
		}
		
		return imagem;
	}
	
	/**
	 * Ordena a lista de controles informada de acordo com a posição x e y
	 * @param c
	 */
	public static void ordenarXY(java.awt.Component[] c){
		// The first pass orders by y. The second puts components whose y values differ by less
		// than 10 pixels into left-to-right order, so a slightly uneven row reads as one line.
		for(int i = 0; i < c.length - 1; i++){
			for(int j = i + 1; j < c.length; j++){
				if(c[j].getY() < c[i].getY())
					ArraysUtil.trocar(c, i, j);
			}
		}
		for(int i = 0; i < c.length - 1; i++){
			for(int j = i + 1; j < c.length; j++){
				if(Math.abs(c[j].getY() - c[i].getY()) < 10 && c[j].getX() < c[i].getX())
					ArraysUtil.trocar(c, i, j);
			}
		}
	}
	
	/**
	 * Insere o componente de acordo com a posição XY
	 * @param c
	 * @param list
	 */
	public static void inserirOrdenadoXY(java.awt.Component c, java.util.List<java.awt.Component> list){
		int pos = 0;
		
		if(c == null || list == null)
			return;
		
		Rectangle rec = c.getBounds();
		for(java.awt.Component comp : list){
			Rectangle tmp = comp.getBounds();
			// Assumes the list is already in ordenarXY order. Inserts before the first component
			// that is in a later row, or further right in the same row. Equal positions go after
			// existing ones.
			if((Math.abs(rec.y - tmp.y) < 10 && rec.x < tmp.x) || rec.y < tmp.y)
				break;
			pos++;
		}
		
		list.add(pos, c);
		
	}

	/**
	 * Solicita o foco para o componente informado
	 * @param c
	 */
	public static void requisitarFoco(final java.awt.Component c) {
		if (c != null) {
			// Deferred so it runs after pending events. A component that cannot take focus passes
			// it on to the next one.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if(c.isFocusable() && c.isEnabled())
						c.requestFocus();
					else
						c.transferFocus();
				}
			});
		}
	}
	
	/**
	 * Posiciona o texto do parágrafo para o topo
	 * @param texto
	 */
	public static void posicionaTextoTopo(JTextArea texto) {
		texto.setCaretPosition(0);
	}
	
	/**
	 * Posiciona o texto do parágrafo para o topo
	 * @param texto
	 */
	public static void posicionaTextoTopo(JTextPane texto) {
		texto.setCaretPosition(0);
	}
	
	/**
	 * Verificar se existe interceptação na posição dos dois retângulos nas posições y
	 * @param a
	 * @param b
	 * @return
	 */
	public static boolean interceptaY(Rectangle a, Rectangle b){
		boolean res = false;
		// Touching edges count as overlap. Example: a.y=0 with height 10 and b.y=10 returns true.
		if(b.y >= a.y)// b está depois de a ou está interceptando
			res = b.y <= a.y + a.height;
		else // a está depois de b
			res = b.y + b.height >= a.y;
					
		return res;
	}
	
	/**
	 * Adiciona a ação na tecla informado
	 * @param comp
	 * @param tecla
	 * @param chave
	 * @param acao
	 */
	public static void addActionMap(JComponent comp, KeyStroke tecla, Object chave, Action acao){
		// Binding the key in all three maps makes it work when comp is focused, holds the focus,
		// or is only in the focused window.
		comp.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(tecla, chave);
		comp.getInputMap(JComponent.WHEN_FOCUSED).put(tecla, chave);
		comp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(tecla, chave);
		
		comp.getActionMap().put(chave, acao);
	}
	
	/**
	 * Adiciona um DocumentListener com a ação informada para ser executada
	 * @param doc
	 * @param acao
	 */
	public static void addDocumentListener(Document doc, final Runnable acao){
		doc.addDocumentListener(new DocumentListener() {
			
			public void removeUpdate(DocumentEvent e) {
				acao.run();				
			}
			
			public void insertUpdate(DocumentEvent e) {
				acao.run();				
			}
			
			// Attribute-only changes do not run the action; only inserts and removals do.
			public void changedUpdate(DocumentEvent e) {
				
			}
		});
	}
	
	/**
	 * Escurecer a cor informada de acordo com o fator informado
	 * @param original
	 * @param fator
	 * @return a cor escurecida
	 */
	public static Color escurecerCor(Color original, int fator){
	    // Cálculo com valor mínimo de 0 para os componentes RGB
	    int r = Math.max(original.getRed() - fator, 0);
	    // Clamped at 0. The result is opaque. Example: (10,200,255) with fator 50 gives
	    // (0,150,205).
	    int g = Math.max(original.getGreen() - fator, 0);
	    int b = Math.max(original.getBlue() - fator, 0);
	    
	    return new Color(r, g, b);
	}
	
	/**
	 * Clareia a cor informada de acordo com o fator informado
	 * @param original
	 * @param fator
	 * @return a cor clareada
	 */
	public static Color clarearCor(Color original, int fator){
	    // Cálculo com valor máximo de 255 para os componentes RGB
	    int r = Math.min(original.getRed() + fator, 255);
	    // Clamped at 255. The result is opaque. Example: (250,100,0) with fator 20 gives
	    // (255,120,20).
	    int g = Math.min(original.getGreen() + fator, 255);
	    int b = Math.min(original.getBlue() + fator, 255);
	    
	    return new Color(r, g, b);
	}
	
	/**
	 * Faz o JTextArea passar para o próximo campo com Ctrl + ENTER
	 * ou com ENTER pressionado duas vezes
	 * @param t
	 */
	public static void montaSaidaTextArea(final JTextArea t) {
		t.setToolTipText("Ctrl + ENTER - próximo campo");		
		t.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				if(e.getKeyCode() == KeyEvent.VK_ENTER){ // Enter
					// Checked on key release against the whole text. Two Enters at the end leave
					// the field, and those line breaks stay in the text.
					if(e.isControlDown() || t.getText().endsWith("\n\n")) // Sair do campo de enter se for pressionado duas vezes ou ctrl + enter
						FocusManager.getCurrentManager().focusNextComponent();
				}
			}
		});
		
	}
	
	/**
	 * Habilita ou desabilita todos os componentes
	 * @param c
	 * @param habilitado
	 */
	public static void habilitarDesabilitarComponentes(Container c, boolean habilitado){
		if(c != null){
			// Only direct children are changed; nested components keep their state.
			for(Component comp : c.getComponents()){
				comp.setEnabled(habilitado);
			}
		}
		
	}
	
	/**
	 * Cria a borda vazia padrão
	 * @return
	 */
	public static Border criarBordaVazia(){
		return BorderFactory.createEmptyBorder(5, 5, 5, 5);
	}

}
