/*
 * Draws each combo box item that holds a Stroke as a horizontal line painted with that stroke.
 * Swing calls getListCellRendererComponent for each cell, and that call stores the stroke and the
 * selection colours on this one shared panel before returning it. The panel is then painted, so
 * paintComponent uses whatever state the most recent call left.
 */
package evtevex.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

/**
 * Mostra cada item do combo (um Stroke) como uma linha desenhada com ele
 */
public class StrokeComboBoxRenderer extends JPanel implements ListCellRenderer<Object> {

	private Stroke stroke;

	public StrokeComboBoxRenderer() {
		setOpaque(true);
		setPreferredSize(new Dimension(60, 16));
	}

	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		// A value that is not a Stroke leaves stroke null, so the cell paints only its background
		// and draws no line.
		stroke = (value instanceof Stroke) ? (Stroke) value : null;
		setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
		setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
		return this;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (stroke != null) {
			Graphics2D g2d = (Graphics2D) g.create();
			g2d.setColor(getForeground() == null ? Color.BLACK : getForeground());
			g2d.setStroke(stroke);
			int y = getHeight() / 2;
			// The line keeps a 4 pixel margin at each end and sits at half the panel height.
			g2d.drawLine(4, y, getWidth() - 4, y);
			g2d.dispose();
		}
	}
}
