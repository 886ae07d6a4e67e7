/*
 * Draws Boolean table cells as a centred check box. One component is shared by all cells and is
 * recoloured and re-checked on each call, so a null or non-Boolean value shows as unchecked.
 */
package evtevex.laboratorio.triagem;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Exibe uma coluna Boolean da tabela como caixa de seleção centralizada.
 */
@SuppressWarnings("serial")
public class CheckBoxRenderer extends JCheckBox implements TableCellRenderer {

	public CheckBoxRenderer() {
		setHorizontalAlignment(JLabel.CENTER);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// The colours are set again on every call because the shared component otherwise keeps the
		// previous cell's state.
		if (isSelected) {
			setForeground(table.getSelectionForeground());
			setBackground(table.getSelectionBackground());
		} else {
			setForeground(table.getForeground());
			setBackground(table.getBackground());
		}
		setSelected(value instanceof Boolean && ((Boolean) value).booleanValue());
		return this;
	}
}
