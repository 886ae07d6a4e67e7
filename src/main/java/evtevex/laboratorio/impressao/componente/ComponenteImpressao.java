/*
 * Extends Dimensionavel with the calls every print component here implements: linking an owner,
 * reporting position, saying whether it prints, and painting onto a Graphics.
 */
package evtevex.laboratorio.impressao.componente;

import evtevex.laboratorio.configurador.componente.Componente;
import evtevex.laboratorio.configurador.componente.Dimensionavel;

import java.awt.Graphics;
import java.awt.Point;

public interface ComponenteImpressao extends Dimensionavel{

	public void setDono(Componente componente);
	public Point getPosicao();
	public boolean imprimir();
	public void pintar(Graphics g);

}
