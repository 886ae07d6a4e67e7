/*
 * Holds a text label as plain data rather than a Swing component: its own rectangle, font, colour,
 * alignment and text, painted straight into a Graphics. One static JLabel, shared by every
 * instance, supplies the default font, colour and alignment. It also supplies the font metrics
 * that getItemImpressao uses to cut the text for a print copy. pintar reads the fields directly,
 * so any setter change shows on the next paint.
 */
package evtevex.relatorio.gerador.item;

import evtevex.relatorio.gerador.Bordas;
import evtevex.util.StringUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

import javax.swing.JLabel;

public class Rotulo implements ItemBanda, Cloneable {

	/**
	 * Shared by every Rotulo and used only for default values and FontMetrics; it is never
	 * painted.
	 */
	private static final JLabel label = new JLabel();
	protected Banda dono;
	protected Bordas bordas;
	protected String nome;
	protected Rectangle dimensoes = new Rectangle();
	protected Font fonte = label.getFont();
	protected Color corDaFonte = label.getForeground();
	protected int alinhamento = label.getHorizontalAlignment();
	protected String texto = "";

	public Banda getDono() {
		return dono;
	}

	public void setDono(Banda dono) {
		this.dono = dono;
	}

	public void setBordas(Bordas bordas) {
		this.bordas = bordas;
	}

	public Bordas getBordas() {
		return bordas;
	}

	public void setNome(String name) {
		nome = name;
	}

	public String getNome() {
		return nome;
	}

	public void setDimensoes2DFloat(Rectangle2D.Float dims) {
		setDimensoes((int) dims.x, (int) dims.y, (int) dims.width, (int) dims.height);
	}

	public void setPosicao(Point p) {
		dimensoes = new Rectangle(p.x, p.y, dimensoes.width, dimensoes.height);
	}

	public void setDimensoes(Rectangle dims) {
		// Stores the given Rectangle itself, not a copy, so later changes to that object move or
		// resize this item.
		dimensoes = dims;
	}

	public Rectangle getDimensoes() {
		return dimensoes;
	}

	public void setDimensoes(int x, int y, int width, int height) {
		setDimensoes(new Rectangle(x, y, width, height));
	}

	public Point getPosicao() {
		return dimensoes.getLocation();
	}

	public Shape getClip() {
		return new Rectangle2D.Float(dimensoes.x, dimensoes.y, dimensoes.width + 1, dimensoes.height + 1);
	}

	public Shape getClip(float zoom) {
		return new Rectangle2D.Float(dimensoes.x * zoom, dimensoes.y * zoom, dimensoes.width * zoom + 1, dimensoes.height * zoom + 1);
	}

	public void setFonte(Font fonte) {
		this.fonte = fonte;
	}

	public Font getFonte() {
		return fonte;
	}

	public void setCorDaFonte(Color c) {
		corDaFonte = c;
	}

	public Color getCorDaFonte() {
		return corDaFonte;
	}

	public void setAlinhamentoHorizontal(int alin) {
		alinhamento = alin;
	}

	public int getAlinhamentoHorizontal() {
		return alinhamento;
	}

	public void setTexto(String texto) {
		this.texto = texto;
	}

	public String getTexto() {
		return texto;
	}

	/**
	 * The copy's text goes through StringUtil.getSubstring with the width minus 6 (the 3-pixel
	 * inset pintar leaves on each side) and the shared label's metrics for this font; y moves down
	 * by yOffset truncated to int.
	 */
	public ItemImpressao getItemImpressao(float yOffset) {
		Rotulo item = new Rotulo();
		item.setNome(nome);
		item.setDimensoes(dimensoes.x, dimensoes.y + (int) yOffset, dimensoes.width, dimensoes.height);
		item.setBordas(bordas);
		item.setFonte(fonte);
		item.setCorDaFonte(corDaFonte);
		item.setAlinhamentoHorizontal(alinhamento);
		item.setTexto(StringUtil.getSubstring(texto, dimensoes.width - 6, label.getFontMetrics(fonte)));
		return item;
	}

	public void pintar(Graphics g) {
		// Font and colour are set on g itself, so they remain on g after this call returns.
		Graphics2D g2 = (Graphics2D) g;// sem ! g.create()
		g2.setFont(fonte);
		FontMetrics fm = g2.getFontMetrics();
		g2.setColor(corDaFonte);
		int w = fm.stringWidth(texto == null ? "" : texto);
		// Left-aligned text starts 3 pixels in; alignment 0 centres it and 4 ends it 3 pixels from
		// the right, so width 100 with text 40 wide gives x 3, 30 or 57.
		int x = 3;
		if (alinhamento == 0) {
			x = (dimensoes.width - w) / 2;
		} else if (alinhamento == 4) {
			x = dimensoes.width - w - 3;
		}
		// The baseline centres the line vertically: height 20, font height 14 and descent 3 give
		// (20 + 14) / 2 - 3 = 14.
		g2.drawString(texto == null ? "" : texto, x, (dimensoes.height + fm.getHeight()) / 2 - fm.getDescent());
		if (bordas != null) {
			g2.setColor(Color.black);
			Rectangle r = new Rectangle(dimensoes);
			r.setLocation(0, 0);
			bordas.pintar(g2, r);
		}
	}

	/**
	 * Object.clone already copies every field, and the setters then reassign the same font,
	 * colour, text, alignment, borders and rectangle, so the clone and the original share one
	 * Rectangle object.
	 */
	public Rotulo clone() {
		Rotulo r = null;
		try {
			r = (Rotulo) super.clone();
			r.setFonte(fonte);
			r.setCorDaFonte(corDaFonte);
			r.setTexto(getTexto());
			r.setAlinhamentoHorizontal(alinhamento);
			r.setTexto(texto);
			r.setBordas(bordas);
			r.setDimensoes(dimensoes);
		} catch (CloneNotSupportedException e) {
		}
		return r;
	}
}
