/*
 * Wraps a Swing JLabel as a report band item. Text, font, colour and alignment come from the label
 * itself, borders are drawn over it, and getItemImpressao builds a new Label shifted down by an
 * offset for printing.
 */
package evtevex.relatorio.gerador.item;

import evtevex.relatorio.gerador.Bordas;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

import javax.swing.JLabel;

public class Label extends JLabel implements ItemBanda, Cloneable {

	private Banda dono;
	private Bordas bordas;
	/**
	 * Word-wrap flag, only stored here and passed on by getItemImpressao and clone.
	 */
	private boolean quebraPalavras = false;

	public void pintar(Graphics g) {
		// JLabel paints the text and alignment; the clip is then removed from g before the borders
		// are drawn around a 0,0 rectangle of the label's size.
		super.paint(g);
		g.setClip(null);
		if (bordas != null) {
			g.setColor(Color.black);
			Rectangle r = new Rectangle(getBounds());
			r.setLocation(0, 0);
			bordas.pintar(g, r);
		}
	}

	public Point getPosicao() {
		return getLocation();
	}

	/**
	 * Area covered by the item in band coordinates, one pixel wider and taller than its bounds;
	 * the zoomed form scales position and size before adding the pixel.
	 */
	public Shape getClip() {
		return new Rectangle2D.Float(getX(), getY(), getWidth() + 1, getHeight() + 1);
	}

	public Shape getClip(float zoom) {
		return new Rectangle2D.Float(getX() * zoom, getY() * zoom, getWidth() * zoom + 1, getHeight() * zoom + 1);
	}

	public void setDimensoes(int x, int y, int width, int height) {
		setBounds(x, y, width, height);
	}

	public void setNome(String nome) {
		setName(nome);
	}

	public String getNome() {
		return getName();
	}

	public void setBordas(Bordas bordas) {
		this.bordas = bordas;
	}

	public void setDimensoes(Rectangle dims) {
		setBounds(dims);
	}

	public void setDimensoes2DFloat(Rectangle2D.Float dims) {
		setDimensoes((int) dims.x, (int) dims.y, (int) dims.width, (int) dims.height);
	}

	public void setFonte(Font fonte) {
		setFont(fonte);
	}

	public void setCorDaFonte(Color cor) {
		setForeground(cor);
	}

	public Banda getDono() {
		return dono;
	}

	public void setDono(Banda dono) {
		this.dono = dono;
	}

	/**
	 * The copy keeps name, size, borders, font, colour, wrap flag, text and horizontal alignment,
	 * with y moved down by yOffset truncated to int.
	 */
	public ItemImpressao getItemImpressao(float yOffset) {
		Label label = new Label();
		label.setName(getName());
		label.setBounds(getX(), getY() + (int) yOffset, getWidth(), getHeight());
		label.setBordas(bordas);
		label.setFont(getFont());
		label.setForeground(getForeground());
		label.setQuebrarPalavras(getQuebrarPalavras());
		label.setText(getText());
		label.setHorizontalAlignment(getHorizontalAlignment());
		return label;
	}

	/**
	 * Object.clone copies the fields, then the properties held by the Swing label are set again on
	 * the copy through their setters.
	 */
	public ItemBanda clone() {
		Label label = null;
		try {
			label = (Label) super.clone();
			label.setName(getName());
			label.setBounds(getX(), getY(), getWidth(), getHeight());
			label.setBordas(bordas);
			label.setFont(getFont());
			label.setForeground(getForeground());
			label.setQuebrarPalavras(getQuebrarPalavras());
			label.setText(getText());
		} catch (CloneNotSupportedException e) {
		}
		return label;
	}

	/**
	 * Keeps the current width and height and changes only the location.
	 */
	public void setPosicao(Point p) {
		setDimensoes(new Rectangle(p.x, p.y, getWidth(), getHeight()));
	}

	public boolean getQuebrarPalavras() {
		return quebraPalavras;
	}

	public void setQuebrarPalavras(boolean quebra) {
		this.quebraPalavras = quebra;
	}
}
