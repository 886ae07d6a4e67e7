/*
 * Uses the default renderer's label, so text and selection colours are unchanged, and adds an
 * 18x12 colour swatch icon only for ObjetoLinhaFixa values.
 */
package evtevex.laboratorio.configurador.propriedade;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Shows each fixed line with its title and a small swatch of its colour.
 */
class RenderListLinhas extends DefaultListCellRenderer {

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if (value instanceof ObjetoLinhaFixa) {
			final Color cor = ((ObjetoLinhaFixa) value).getCor();
			label.setIcon(new Icon() {
				@Override
				public void paintIcon(Component c, Graphics g, int x, int y) {
					// A line with no colour is painted black.
					g.setColor(cor == null ? Color.BLACK : cor);
					// Fills 16x6 pixels from 3 pixels below the top; drawRect then covers one more
					// pixel each way, so the grey border spans 17x7 inside the 18x12 icon.
					g.fillRect(x, y + 3, 16, getIconHeight() - 6);
					g.setColor(Color.GRAY);
					g.drawRect(x, y + 3, 16, getIconHeight() - 6);
				}

				@Override
				public int getIconWidth() {
					return 18;
				}

				@Override
				public int getIconHeight() {
					return 12;
				}
			});
		}
		return label;
	}
}
