/*
 * Contract for reading and setting page margins per side, chosen by the four side constants, in
 * pixels or centimetres.
 */
package evtevex.laboratorio.configurador.pagina;

public interface Margem {
	public static final int ESQUERDA = 0;
	public static final int DIREITA = 1;
	public static final int SUPERIOR = 2;
	public static final int INFERIOR = 3;

	public void setMargem(int margem, int lado);

	public void setMargem(double margem, int lado);

	public int getMargem(int lado);

	public double getMargemCentimetros(int lado);
}
