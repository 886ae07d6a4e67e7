/*
 * Draws table cells. A Boolean value is drawn with one shared check box, centered and opaque,
 * whose colors follow the row's selection state. Any other value goes to the default text
 * renderer, and null is shown as an empty string.
 */
package evtevex.laboratorio.cadastro;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer of the web access table: Boolean cells (bloqueado) show as a check box, the others as
 * text.
 */
class RendererTabelaAcessos extends DefaultTableCellRenderer {

	/**
	 * One check box is reused for every Boolean cell, so each call must set its state and colors
	 * before returning it.
	 */
	private JCheckBox check = new JCheckBox();

	public RendererTabelaAcessos() {
		check.setHorizontalAlignment(SwingConstants.CENTER);
		// Opaque, so the background set for each cell is actually painted.
		check.setOpaque(true);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		if (value instanceof Boolean) {
			check.setSelected((Boolean) value);
			check.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
			check.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
			return check;
		}
		return super.getTableCellRendererComponent(table, value == null ? "" : value, isSelected, hasFocus, row, column);
	}
}
