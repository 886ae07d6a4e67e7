package evtevex.laboratorio.configurador.pagina;

import java.awt.Color;
import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * Guide line drawn at the same coordinate on both the ruler and the page, along a single axis.
 */
public class LinhaGuia {

	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;
	// atributos
	private int orientacao;
	private int pos; // posicao da linha na reguaCorpo
	private Color cor; // cor da linha
	private JComponent pagina; // referencia para a pagina
	private JComponent regua; // referencia para a reguaCorpo
	private boolean redimensionar = true;

	/**
	 * @param Orient
	 *            Orientacao da linha (horizontal / vertical)
	 */
	public LinhaGuia(int Orient) {
		init(Orient, true);
	}

	/**
	 * @param Orient
	 *            Orientacao da linha (horizontal / vertical)
	 */
	public LinhaGuia(int Orient, boolean redimensionar) {
		init(Orient, redimensionar);
	}

	/**
	 * Inicializacao
	 */
	private void init(int Orient, boolean redimensionar) {
		orientacao = Orient;
		// The color reflects the redimensionar flag: red when resizing is allowed, orange
		// otherwise.
		if (redimensionar) {
			cor = Color.red;
		} else {
			cor = Color.ORANGE;
		}
		this.redimensionar = redimensionar;
		pagina = null;
		regua = null;
	}

	/**
	 * Seta a cor da linha
	 * 
	 * @param c
	 *            Color
	 */
	public void setCor(Color c) {
		cor = c;
	}

	/**
	 * Retorna a cor da linha
	 * 
	 * @return Color
	 */
	public Color getCor() {
		return cor;
	}

	/**
	 * Seta a referencia da pagina e da reguaCorpo
	 * 
	 * @param Pagina
	 *            JComponent
	 * @param Regua
	 *            JComponent
	 */
	public void setPaginaRegua(JComponent Pagina, JComponent Regua) {
		pagina = Pagina;
		regua = Regua;
	}

	/**
	 * Seta a posicao da linha na reguaCorpo
	 * 
	 * @param p
	 *            Posicao
	 */
	public void setPosicao(int p) {
		Rectangle rec, tmp;
		// Until setPaginaRegua has supplied both components, only the position is stored and
		// nothing is repainted.
		if (pagina != null && regua != null) {
			// For an orientation other than HORIZONTAL or VERTICAL, nothing is repainted, but the
			// position is still stored.
			if (orientacao == HORIZONTAL) {
				// redesenha a area da linha antiga e da nova na reguaCorpo
				tmp = regua.getBounds();
				// The union of the old and new one-pixel strips lets one repaint erase the old
				// line and draw the new one. Moving from 10 to 40 repaints rows 10 through 40
				// across the full width.
				rec = new Rectangle(0, pos, tmp.width, 1);
				rec.add(new Rectangle(0, p, tmp.width, 1));
				regua.repaint(rec.x, rec.y, rec.width, rec.height);
				// redesenha a area da linha antiga e da nova na pagina
				tmp = pagina.getBounds();
				rec = new Rectangle(0, pos, tmp.width, 1);
				rec.add(new Rectangle(0, p, tmp.width, 1));
				pagina.repaint(rec.x, rec.y, rec.width, rec.height);
			} else if (orientacao == VERTICAL) {
				// redesenha a area da linha antiga e da nova na reguaCorpo
				tmp = regua.getBounds();
				rec = new Rectangle(pos, 0, 1, tmp.height);
				rec.add(new Rectangle(p, 0, 1, tmp.height));
				regua.repaint(rec.x, rec.y, rec.width, rec.height);
				// redesenha a area da linha antiga e da nova na pagina
				tmp = pagina.getBounds();
				rec = new Rectangle(pos, 0, 1, tmp.height);
				rec.add(new Rectangle(p, 0, 1, tmp.height));
				pagina.repaint(rec.x, rec.y, rec.width, rec.height);
			}
		}
		// pos is updated only after the repaint, because the old value marks the area to clear.
		pos = p;
	}

	/**
	 * Retorna a posicao da linha na reguaCorpo
	 */
	public int getPosicao() {
		return pos;
	}

	public boolean horizontal() {
		return (orientacao == HORIZONTAL);
	}

	/**
	 * Retorna se a linha eh vertical
	 */
	public boolean vertical() {
		return (orientacao == VERTICAL);
	}

	/**
	 * Retorna a orientacao da linha
	 */
	public int getOrientacao() {
		return orientacao;
	}

	public boolean getRedimensionar() {
		return redimensionar;
	}
}
