/*
 * Adapts the barcode component to the print contract. Bounds changes go to both the linked owner
 * Componente and this component, and bounds, position and links are read from the owner when there
 * is one. Painting delegates to the inherited paint. Whether the barcode is printed depends only
 * on setImprimir, which is false until called.
 */
package evtevex.laboratorio.impressao.componente;

import evtevex.laboratorio.configurador.componente.Componente;
import evtevex.util.barras.CodigoBarras;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

public class CodigoBarrasImpressao extends CodigoBarras implements ComponenteImpressao{
	
	private boolean imprimir;
	
	private Componente dono;

	@Override
	public void setDono(Componente dono){
		this.dono = dono;
	}
	
	@Override
	public Componente getDono(){
		return dono;
	}
	
	@Override
	public void setDimensoes(Rectangle rec) {
		if (dono != null) {
			dono.setDimensoes(rec);
		}
		setBounds(rec);
	}

	@Override
	public void setDimensoes(int esquerda, int topo, int largura, int altura) {
		setDimensoes(new Rectangle(esquerda, topo, largura, altura));
	}

	@Override
	public Rectangle getDimensoes() {
		if (dono != null) {
			return dono.getDimensoes();
		} else {
			return getBounds();
		}
	}

	@Override
	public Point getPosicao() {
		return getDimensoes().getLocation();
	}

	@Override
	public List<String> getLigacoes() {
		// Unlike the signature and shape components, links are taken from the owner rather than
		// always being an empty list.
		if(dono != null){
			return dono.getLigacoes();
		}else{
			return new ArrayList<String>();
		}
	}

	@Override
	public String getNome() {
		return getName();
	}

	public void setImprimir(boolean imprimir) {
		this.imprimir = imprimir;
	}

	@Override
	public boolean imprimir() {
		return imprimir;
	}

	@Override
	public void pintar(Graphics g) {
		this.paint(g);
	}

}
