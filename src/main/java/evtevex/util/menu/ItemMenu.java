/*
 * A menu entry drawn as a centred image with an optional caption under it, which can hold child
 * entries and reports clicks to MenuListeners. Moving the mouse sets a hover flag only while the
 * pointer is over the image or caption rectangle. That flag sets the cursor, and the cursor in
 * turn decides whether a click fires anything. Entries with children notify only listeners that
 * are Menu instances, and leaf entries notify only the others. getBotao builds a compact Botao for
 * the same entry that fires through the same listeners, while the Clinicas, Alimentos and
 * Veterinaria texts, images and hide flags are only stored and returned.
 */
package evtevex.util.menu;

import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ItemMenu extends JPanel implements Habilita, MouseListener, MouseMotionListener {

	/**
	 * mouseClicked compares getCursor() with this exact instance, so hover code must set these
	 * constants and not equal new Cursor objects.
	 */
	public static final Cursor CUR_LINK = new Cursor(Cursor.HAND_CURSOR);

	public static final Cursor CUR_SETA = new Cursor(Cursor.DEFAULT_CURSOR);

	/**
	 * Top offset of the image hit rectangle, matching the y of 2 at which paint draws the image.
	 */
	private static final int DISTANCIA = 2;

	/**
	 * A non-empty list makes this entry notify Menu listeners in place of the others.
	 */
	private ArrayList<ItemMenu> itens;

	/**
	 * Created on the first getBotao call and returned unchanged afterwards.
	 */
	private Botao botao;

	private JLabel label;

	private ImageIcon imagem;

	private ImageIcon imagemOn;

	private long codigoAcesso;

	/**
	 * True only while the entry is enabled and the pointer is inside a hit rectangle; paint draws
	 * the hover border from it.
	 */
	private boolean mouseOn;

	private float alpha;

	private boolean habilitado;

	/**
	 * Arbitrary caller payload, read back with a type check through getConstraint.
	 */
	private Object constraint;

	private boolean ocultarSeFilialClinicas;

	private boolean ocultarSeFilialAlimentos;

	private boolean ocultarSeFilialVeterinaria;

	private String textoClinicas;

	private ImageIcon imagemClinicas;

	private ImageIcon imagemOnClinicas;

	private String textoAlimentos;

	private ImageIcon imagemAlimentos;

	private ImageIcon imagemOnAlimentos;

	private String textoVeterinaria;

	private ImageIcon imagemVeterinaria;

	private ImageIcon imagemOnVeterinaria;

	public ItemMenu() {
		itens = new ArrayList<ItemMenu>();
		botao = null;
		label = new JLabel();
		codigoAcesso = 0;
		mouseOn = false;
		alpha = 1.0f;
		habilitado = true;
		constraint = null;

		ocultarSeFilialClinicas = false;
		ocultarSeFilialAlimentos = false;
		ocultarSeFilialVeterinaria = false;
		textoClinicas = "";
		imagemClinicas = null;
		imagemOnClinicas = null;
		textoAlimentos = "";
		imagemAlimentos = null;
		imagemOnAlimentos = null;
		textoVeterinaria = "";
		imagemVeterinaria = null;
		imagemOnVeterinaria = null;

		// super is required because this class turns its own addMouseListener and
		// addMouseMotionListener into no-ops, so calling them here would register nothing.
		super.addMouseListener(this);
		super.addMouseMotionListener(this);
		setBackground(Color.white);
		label.setHorizontalAlignment(SwingConstants.CENTER);
		// Computes the height from the empty label, then hides the entry so that its container
		// decides when it appears.
		redimensionar();
		setVisible(false);
	}

	public ItemMenu(String texto, ImageIcon imagem, ImageIcon imageOn, long codigoAcesso, String texto2, ImageIcon imagem2, ImageIcon imageOn2) {
		// Chaining through the four-argument constructor also copies the primary text and images
		// into the Clinicas fields.
		this(texto, imagem, imageOn, codigoAcesso);
		this.textoAlimentos = texto2;
		this.imagemAlimentos = imagem2;
		this.imagemOnAlimentos = imageOn2;
	}

	public ItemMenu(String texto, ImageIcon imagem, ImageIcon imageOn, long codigoAcesso, String texto2, ImageIcon imagem2, ImageIcon imageOn2, String texto3, ImageIcon imagem3,
			ImageIcon imageOn3) {
		this(texto, imagem, imageOn, codigoAcesso, texto2, imagem2, imageOn2);
		this.textoVeterinaria = texto3;
		this.imagemVeterinaria = imagem3;
		this.imagemOnVeterinaria = imageOn3;
	}

	public ItemMenu(String texto, ImageIcon imagem, ImageIcon imageOn, long codigoAcesso) {
		this();
		setTexto(texto);
		setImagem(imagem);
		setImagemOn(imageOn);
		setCodigoAcesso(codigoAcesso);

		// Utilizado para pegar o botao atraves do código
		this.setName(String.valueOf(codigoAcesso));

		// The Clinicas variant always starts as a copy of the primary text and images.
		this.textoClinicas = texto;
		this.imagemClinicas = imagem;
		this.imagemOnClinicas = imageOn;
	}

	public ItemMenu(String texto, ImageIcon imagem, ImageIcon imageOn, long codigoAcesso, Object constraint) {
		this(texto, imagem, imageOn, codigoAcesso);
		setConstraint(constraint);
	}

	public void addMenuListener(MenuListener l) {
		listenerList.add(MenuListener.class, l);
	}

	public void removeMenuListener(MenuListener l) {
		listenerList.remove(MenuListener.class, l);
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
		repaint();
	}

	public void setHabilitado(boolean habilitado) {
		this.habilitado = habilitado;
		setAlpha(1.0f);
	}

	public void addItem(ItemMenu item) {
		// Null and duplicate children are ignored. For a child with text, the numeric name set by
		// its constructor is replaced by the text after StringUtil.removerTags, with every space
		// removed.
		if (item != null && !itens.contains(item)) {
			itens.add(item);
			if ((item.getTexto() != null) && (!item.getTexto().isEmpty())) {
				item.setName(StringUtil.removerTags(item.getTexto()).replaceAll(" ", "").trim());
			}
		}
	}

	public void removeItem(ItemMenu item) {
		if (contem(item)) {
			itens.remove(item);
		}
	}

	public long getCodigoAcesso() {
		return codigoAcesso;
	}

	public void setCodigoAcesso(long codigo) {
		codigoAcesso = codigo;
	}

	public boolean contem(ItemMenu item) {
		return itens.contains(item);
	}

	public boolean vazio() {
		return itens.size() == 0;
	}

	public int quantidade() {
		return itens.size();
	}

	/**
	 * Returns a new array, so changing it leaves the child list as it is.
	 */
	public ItemMenu[] getItens() {
		return itens.toArray(new ItemMenu[itens.size()]);
	}

	/**
	 * Out-of-range positions, including negative ones, give null in place of an exception.
	 */
	public ItemMenu getItem(int posicao) {
		if (posicao > -1 && posicao < itens.size()) {
			return itens.get(posicao);
		}
		return null;
	}

	/**
	 * Only the first call reads altura and the current text, font, background and image. Clicks on
	 * the button fire acionouItem with origem 0, while clicks on this panel use origem 1.
	 */
	public JPanel getBotao(int altura) {
		if (botao == null) {
			botao = new Botao();
			botao.setCursor(CUR_LINK);
			botao.setBackground(getBackground());
			botao.setText(StringUtil.removerTags(getTexto()));
			botao.setFont(getFont());
			botao.setSize(new Dimension(10, altura));
			botao.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					if (habilitado) {
						fireAcionouItem(0);
					}
				}
			});
			if (imagem != null) {
				// The icon is scaled to a square two pixels smaller than the height, so altura 24
				// gives 22 by 22.
				botao.setIcon(new ImageIcon(imagem.getImage().getScaledInstance(altura - 2, altura - 2, Image.SCALE_SMOOTH)));
			}
		}
		return botao;
	}

	public void setTexto(String texto) {
		if (label != null) {
			// The label takes its preferred size so that paint and the hit rectangle match the
			// text extent. The height is recomputed only by redimensionar, which runs on
			// construction, setImagem and setFont.
			label.setText(texto);
			label.setSize(label.getPreferredSize());
		}
	}

	public String getTexto() {
		if (label != null) {
			return label.getText();
		}
		return "";
	}

	public void setImagem(ImageIcon imagem) {
		this.imagem = imagem;
		// A null argument is replaced with a generated placeholder, so imagem is non-null after
		// any setImagem call.
		if (this.imagem == null) {
			this.imagem = criarImagemVazia();
		}
		redimensionar();
	}

	@Deprecated
	public void setImagemOn(ImageIcon imagem) {
		//aqui não serve mais para nada
	}

	private ImageIcon criarImagemVazia() {
		// A 60 by 60 transparent ARGB canvas with a black rectangle outline and a filled red
		// circle. setBackground only affects clearRect, which is not called, so the rest stays
		// transparent.
		BufferedImage img = new BufferedImage(60, 60, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setBackground(Color.WHITE);
		g.setColor(Color.BLACK);
		g.drawRect(3, 3, 20, 25);
		g.setColor(Color.RED);
		g.drawOval(5, 5, 6, 6);
		g.fillOval(5, 5, 6, 6);
		return new ImageIcon(img);
	}

	public ImageIcon getImagem() {
		return imagem;
	}

	public void setExibirTexto(boolean exibir) {
		if (label != null) {
			label.setVisible(exibir);
		}
	}

	public boolean getExibirTexto() {
		if (label != null) {
			return label.isVisible();
		}
		return false;
	}

	public void setConstraint(Object o) {
		constraint = o;
	}

	public <T> T getConstraint(Class<T> c) {
		// Returns null both when no constraint is set and when it has another type.
		return c.isInstance(constraint) ? c.cast(constraint) : null;
	}

	// MouseListener

	public void mouseClicked(MouseEvent e) {
		// The cursor is CUR_LINK only after mouseMoved found the pointer over a hit area while
		// enabled, so clicks on the margins do nothing. A right click on a leaf requests
		// adicionarTool, and any other click fires acionouItem with origem 1.
		if (getCursor() == CUR_LINK && habilitado) {
			if (e.getButton() == MouseEvent.BUTTON3 && !contemItens()) {
				fireAdicionouTool(1);
			} else {
				fireAcionouItem(1);
			}
		}
		// Clearing hover after a click drops the border until the mouse moves again.
		mouseOn = false;
		repaint();
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
		mouseOn = false;
		repaint();
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseDragged(MouseEvent e) {
	}

	// MouseMotionListener

	public void mouseMoved(MouseEvent e) {
		// The cursor here is what later permits or blocks clicks in mouseClicked.
		mouseOn = habilitado && contemPonto(e.getPoint());
		if (mouseOn) {
			setCursor(CUR_LINK);
		} else {
			setCursor(CUR_SETA);
		}
		repaint();
	}

	@Override
	public void setFont(Font fonte) {
		super.setFont(fonte);
		if (label != null) {
			label.setFont(fonte);
		}
		redimensionar();
	}

	@Override
	public void setForeground(Color cor) {
		super.setForeground(cor);
		if (label != null) {
			label.setForeground(cor);
		}
	}

	/**
	 * Outside mouse listeners are silently ignored; only this object's own handlers, registered
	 * through super, receive events.
	 */
	@Override
	public void addMouseListener(MouseListener l) {
	}

	@Override
	public void removeMouseListener(MouseListener l) {
	}

	/**
	 * Motion listeners from outside are ignored in the same way.
	 */
	@Override
	public void addMouseMotionListener(MouseMotionListener l) {
	}

	@Override
	public void removeMouseMotionListener(MouseMotionListener l) {
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		Graphics2D g2d = (Graphics2D) g;
		// The alpha applies to the image, the hover border and the caption alike.
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
		int h = getHeight();
		int w = getWidth();
		ImageIcon tmp;

		tmp = imagem;

		if (tmp != null) {
			// Centred horizontally at y 2. For example, a width of 80 and a 60-pixel image give x
			// 10.
			tmp.paintIcon(this, g2d, (w - tmp.getIconWidth()) / 2, 2);
		}
		if (mouseOn && habilitado) {
			Stroke sOld = g2d.getStroke();
			g2d.setStroke(new BasicStroke(5f));
			// The hover border is a rounded 5-pixel stroke over the full bounds, in gray lightened
			// through ScreenUtil.clarearCor.
			g2d.setColor(ScreenUtil.clarearCor(Color.GRAY, 96));
			RoundRectangle2D.Double border = new RoundRectangle2D.Double((double) 0, (double) 0, w - 1, h - 1, 3d, 3d);
			g2d.draw(new Area(border));
			g2d.setStroke(sOld);
		}
		if (getExibirTexto()) {
			Dimension size = label.getSize();
			// Moves the origin so the caption paints centred, 8 pixels above the bottom edge. This
			// is the last drawing step, so no later drawing is affected by the translation.
			g2d.translate((w - size.width) / 2, h - (size.height + 8));
			label.paint(g2d);
		}
	}

	protected void fireAcionouItem(int origem) {
		for (MenuListener ouvinte : listenerList.getListeners(MenuListener.class)) {
			// notifica somente se (contem itens) e (ouvinte = menu) coincidem
			if (!(contemItens() ^ ouvinte instanceof Menu)) {
				ouvinte.acionouItem(new MenuEvento(this, origem));
			}
		}
	}

	protected void fireAdicionouTool(int origem) {
		for (MenuListener ouvinte : listenerList.getListeners(MenuListener.class)) {
			// The same child and Menu matching applies to tool requests.
			if (!(contemItens() ^ ouvinte instanceof Menu)) {
				ouvinte.adicionarTool(new MenuEvento(this, origem));
			}
		}
	}

	private boolean contemItens() {
		return itens.size() > 0;
	}

	private void redimensionar() {
		// Base of 3 pixels plus the caption and image heights, with the width kept. A 15-pixel
		// caption and a 60-pixel image give 78.
		int altura = 2 + 1;
		if (getExibirTexto()) {
			altura += label.getSize().height;
		}
		if (imagem != null) {
			// A taller imagemOn takes the place of imagem in the height.
			if (imagemOn != null && imagemOn.getIconHeight() > imagem.getIconHeight()) {
				altura += imagemOn.getIconHeight();
			} else {
				altura += imagem.getIconHeight();
			}
		}
		setSize(new Dimension(getWidth(), altura));
	}

	private boolean contemPonto(Point p) {
		Rectangle[] rec = getRetangulos();
		// getRetangulos always returns two entries, so both indexes exist.
		return rec[0].contains(p) || rec[1].contains(p);
	}

	private Rectangle[] getRetangulos() {
		// Index 0 is the image area and index 1 the caption. An empty Rectangle fills either slot
		// when that part is absent, and it contains no point.
		ArrayList tmp = new ArrayList();
		int width = getWidth();
		int height = getHeight();
		if (imagem == null) {
			tmp.add(new Rectangle());
		} else {
			tmp.add(new Rectangle((width - imagem.getIconWidth()) / 2, DISTANCIA, imagem.getIconWidth(), imagem.getIconHeight()));
		}
		if (getExibirTexto()) {
			Dimension size = label.getSize();
			// The caption rectangle sits flush with the bottom edge.
			tmp.add(new Rectangle(new Point((width - size.width) / 2, height - size.height), size));
		} else {
			tmp.add(new Rectangle());
		}
		return (Rectangle[]) tmp.toArray(new Rectangle[tmp.size()]);
	}

	/**
	 * These flags are only stored and returned; nothing in this class hides the entry because of
	 * them.
	 */
	public boolean getOcultarSeFilialAlimentos() {
		return this.ocultarSeFilialAlimentos;
	}

	public boolean getOcultarSeFilialClinicas() {
		return this.ocultarSeFilialClinicas;
	}

	public boolean getOcultarSeFilialVeterinaria() {
		return this.ocultarSeFilialVeterinaria;
	}

	public void setOcultarSeFilialClinicas(boolean ocultar) {
		this.ocultarSeFilialClinicas = ocultar;
	}

	public void setOcultarSeFilialAlimentos(boolean ocultar) {
		this.ocultarSeFilialAlimentos = ocultar;

	}

	public void setOcultarSeFilialVeterinaria(boolean ocultar) {
		this.ocultarSeFilialVeterinaria = ocultar;
	}

	public String getTextoClinicas() {
		return this.textoClinicas;
	}

	public String getTextoAlimentos() {
		return this.textoAlimentos;
	}

	public String getTextoVeterinaria() {
		return this.textoVeterinaria;
	}

	public ImageIcon getImagemAlimentos() {
		return (this.imagemAlimentos);
	}

	public ImageIcon getImagemClinicas() {
		return (this.imagemClinicas);
	}

	public ImageIcon getImagemVeterinaria() {
		return (this.imagemVeterinaria);
	}

	public ImageIcon getImagemOnAlimentos() {
		return (this.imagemOnAlimentos);
	}

	public ImageIcon getImagemOnClinicas() {
		return (this.imagemOnClinicas);
	}

	public ImageIcon getImagemOnVeterinaria() {
		return (this.imagemOnVeterinaria);
	}
}
