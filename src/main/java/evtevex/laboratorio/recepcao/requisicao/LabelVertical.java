/*
 * Icon that paints numeracao rotated a quarter turn counterclockwise, with requisicao centred
 * beneath it. The icon height comes from the width of numeracao in the default JLabel font.
 */
package evtevex.laboratorio.recepcao.requisicao;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;
import javax.swing.JLabel;

public class LabelVertical implements Icon {

	int larguraMaxima = 0;
	int altura = 0;
	String numeracao = null;
	String requisicao = null;

	public LabelVertical(String numeracao, String requisicao) {
		this.numeracao = numeracao;
		this.requisicao = requisicao;
		if (numeracao != null) {
			larguraMaxima = new JLabel().getFontMetrics(new JLabel().getFont()).stringWidth(numeracao);
		}
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		if (numeracao != null) {
			Graphics2D g2d = (Graphics2D) g.create();
			// Shifts the origin down by the text width plus 5, so the upward-running rotated text
			// ends near the top. For example, text 40 px wide puts the origin at y+45.
			g2d.translate(0, y + larguraMaxima + 5);
			g2d.rotate(-Math.PI / 2);
			g2d.drawString(numeracao, 0, 15);
			if (requisicao != null) {
				int tam = new JLabel().getFontMetrics(new JLabel().getFont()).stringWidth(requisicao);
				// Centres the second line against the first: widths of 40 and 20 give an offset of
				// 10.
				g2d.drawString(requisicao, (larguraMaxima - tam) / 2, 28);
			}
		}
	}

	@Override
	public int getIconWidth() {
		return 5;
	}

	// The icon height is the width of our text
	@Override
	public int getIconHeight() {
		return larguraMaxima + 10;
	}
}
