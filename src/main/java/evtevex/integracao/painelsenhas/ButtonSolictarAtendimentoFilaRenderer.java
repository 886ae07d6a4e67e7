/*
 * Paints every cell of its column as the same "Solicitar" button, using the table's selection
 * colors on selected rows. It only paints, so the returned button never receives clicks itself.
 */
package evtevex.integracao.painelsenhas;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Desenha o botão "Solicitar" na coluna de atendimento das filas do totem.
 */
class ButtonSolictarAtendimentoFilaRenderer implements TableCellRenderer {

	/**
	 * One button instance serves every cell, because the table only stamps its image while
	 * painting.
	 */
	private JButton button = new JButton("Solicitar");

	public ButtonSolictarAtendimentoFilaRenderer() {
		button.setOpaque(true);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		button.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		button.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		return button;
	}
}
