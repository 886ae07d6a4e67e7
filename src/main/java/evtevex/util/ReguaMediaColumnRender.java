package evtevex.util;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Célula de cor da régua de média: pinta o fundo com a cor (Color) do valor, sem texto
 */
public class ReguaMediaColumnRender extends DefaultTableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		super.getTableCellRendererComponent(table, value instanceof Color ? "" : value, isSelected, hasFocus, row, column);
		if (value instanceof Color) {
			setBackground((Color) value);
		} else {
			setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		}
		return this;
	}
}
