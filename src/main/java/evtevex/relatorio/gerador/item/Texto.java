/*
 * Represents a text item of a report band as a transparent, borderless, line-wrapping Swing text
 * area whose type also serves as the printed item. Layout arrives through the setDimensoes and
 * setPosicao setters, and content arrives through setTexto or setValor, while the band owner,
 * borders and database field name sit in plain fields. getItemImpressao and clone build fresh
 * instances by copying properties one by one, and pintar draws the Swing content and then the
 * borders.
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

import javax.swing.JTextArea;

public class Texto extends JTextArea implements ItemBanda, ItemValor, Cloneable{
	private Banda dono;
	private Bordas bordas;
	private String campo;

	public Texto(){
		this.setBorder(null);
		this.setOpaque(false);
		this.setLineWrap(true);
	}
	
	public void setNome(String nome) {
		this.setName(nome);
	}

	public String getNome() {
		return this.getName();
	}

	public void setCorDaFonte(Color cor) {
		this.setForeground(cor);
	}
	
	public void setFonte(Font fonte) {
		this.setFont(fonte);
	}

	/**
	 * The int casts drop fractional parts, so an x of 10.9 becomes 10.
	 */
	public void setDimensoes2DFloat(Rectangle2D.Float dimensoes) {
		this.setDimensoes((int)dimensoes.x,(int)dimensoes.y,(int)dimensoes.width,(int)dimensoes.height);
	}

	public void setDimensoes(Rectangle dimensoes) {
		this.setBounds(dimensoes);
	}
	
	public void setDimensoes(int x,int y,int altura,int largura) {
		this.setBounds(x, y, altura, largura);
	}

	public Point getPosicao() {
		return this.getLocation();
	}

	/**
	 * Adds one pixel to width and height, so bounds (10, 20, 100, 30) give the clip (10, 20, 101,
	 * 31).
	 */
	public Shape getClip() {
		return new Rectangle2D.Float(this.getX(),this.getY(),this.getWidth()+1,this.getHeight()+1);
	}

	/**
	 * Scales position and size by zoom before adding the pixel, so the same bounds at zoom 2 give
	 * (20, 40, 201, 61).
	 */
	public Shape getClip(float zoom) {
		return new Rectangle2D.Float(this.getX()*zoom,this.getY()*zoom,this.getWidth()*zoom+1,this.getHeight()*zoom+1);
	}

	public Banda getDono() {
		return dono;
	}

	public void setDono(Banda dono) {
		this.dono = dono;
	}

	public void setTexto(String texto) {
		this.setText(texto);
	}
	
	/**
	 * Copies the item with y shifted by the truncated yAtual, so y 20 with yAtual 150.7 gives 170.
	 * dono and campo are not carried over.
	 */
	public ItemImpressao getItemImpressao(float yAtual) {
		Texto ti = new Texto();
		ti.setName(this.getName());
		ti.setBounds(this.getX(),this.getY()+(int)yAtual,this.getWidth(),this.getHeight());
		ti.setBordas(this.bordas);
		ti.setFont(this.getFont());
		ti.setForeground(this.getForeground());
		ti.setQuebrarPalavras(this.getQuebrarPalavras());
		ti.setTexto(this.getText());
		return ti;
	}

	/**
	 * A null value leaves the current text unchanged instead of clearing it.
	 */
	public void setValor(Object valor) {
		if (valor != null) this.setText(valor.toString());
	}

	public String getCampoBanco() {
		return this.campo;
	}

	public void setCampoBanco(String campo) {
		this.campo = campo;
	}

	public void setBordas(Bordas bordas) {
		this.bordas = bordas;
	}

	public Bordas getBordas() {
		return bordas;
	}
	
	/**
	 * Inverted view of wrapStyleWord: true means lines break at any character, and false means
	 * they break at word boundaries.
	 */
	public boolean getQuebrarPalavras() {
		return !this.getWrapStyleWord();
	}

	public void setQuebrarPalavras(boolean quebrar) {
		this.setWrapStyleWord(!quebrar);
	}

	public void pintar(Graphics g) {
		// The clip is reset after the Swing paint. The border rectangle is moved to (0, 0) so the
		// borders are drawn from the origin at the component's width and height.
		super.paint(g);
		g.setClip(null);
		if (this.bordas != null) {
			g.setColor(Color.black);
			Rectangle r = new Rectangle(this.getBounds());
			r.setLocation(0,0);
			this.bordas.pintar(g,r);
		}
	}

	public void setPosicao(Point p) {
		setDimensoes(new Rectangle(p.x,p.y,getWidth(),getHeight()));
	}

	public Texto clone() {
		Texto t = null;
		{
			// A new instance gets its own document; dono is shared. The setters below then apply the
			// Swing properties to the copy.
			t = new Texto();
			t.setDono(this.dono);
			t.setName(this.getName());
			t.setBounds(this.getX(),this.getY(),this.getWidth(),this.getHeight());
			t.setBordas(this.bordas);
			t.setFont(this.getFont());
			t.setForeground(this.getForeground());
			t.setQuebrarPalavras(this.getQuebrarPalavras());
			t.setTexto(this.getText());
			t.setCampoBanco(this.campo);
		}
		return t;
	}
}
