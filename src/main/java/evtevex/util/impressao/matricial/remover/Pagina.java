/*
 * Draws one preview page: the text of the selected page in 14-point Courier, one line every 15
 * pixels from y=15, plus small circles down both side edges.
 */
package evtevex.util.impressao.matricial.remover;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.util.ArrayList;

import javax.swing.JPanel;

class Pagina extends JPanel{

	ArrayList paginas;
	int paginaAtual=1;
	
	public Pagina(ArrayList paginas){
		this.paginas=paginas;
		setBackground(Color.white);
	}

	/**
	 * Pages are numbered from 1; paint reads index pagina-1 of paginas.
	 */
	public void setPaginaAtual(int pagina){
		paginaAtual=pagina;
		repaint();
		revalidate();
	}
	
	public void paint(Graphics g){
		super.paint(g);
		int linha=15;
		g.setFont(new Font("Courier",Font.PLAIN,14));
		ArrayList pagina = (ArrayList)paginas.get(paginaAtual-1);
		for(int i=0;i<pagina.size();i++){
			DadosVisualizar d = (DadosVisualizar)pagina.get(i);
			g.drawString(d.getTexto(),15,linha);
			linha+=15;
		}
		desenhaBolinhas(g);
				
	}
	
	//desenha os furos do formulário contínuo nas duas laterais
	private void desenhaBolinhas(Graphics g){
		// One pair of circles for every 15 pixels of height; at 450 pixels that gives 30 pairs, at
		// y from 0 to 435.
		int bolinhas=getHeight()/15;
		int linha=1;
		for(int i=0;i<bolinhas;i++){
			linha=i*15;
			g.drawOval(5,linha,5,5);
			g.drawOval(getWidth()-10,linha,5,5);
		}
	}
	
}
