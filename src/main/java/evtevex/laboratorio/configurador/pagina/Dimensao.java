/*
 * Contract for an object whose size is set from int or double values and read back as a Rectangle,
 * as ints, as centimetre doubles, and as occupied width or height, with or without a margin.
 */
package evtevex.laboratorio.configurador.pagina;

import java.awt.Rectangle;

public interface Dimensao {

	public void setTamanho(int largura, int altura);

	public void setTamanho(double largura, double altura);

	public Rectangle getDimensoes();

	public int getLargura();

	public double getLarguraCentimetros();

	public int getLarguraOcupada();

	public int getLarguraOcupada(int margem);

	public int getAltura();

	public double getAlturaCentimetros();

	public int getAlturaOcupada();

	public int getAlturaOcupada(int margem);

}
