/*
 * Table cell renderer that paints every cell with one shared button, set up once through
 * Funcoes.imagemPesquisa. Each render call only switches its colors between the table's selection
 * colors and its normal colors, then returns the same instance.
 */
package evtevex.laboratorio.estoque.util;

import evtevex.util.Funcoes;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Desenha a celula como o botao de pesquisa, nas cores da selecao da tabela.
 */
public class ButtonRenderer extends JButton implements TableCellRenderer {

	public ButtonRenderer() {
		// The button is opaque so that the background set for each cell is actually painted.
		setOpaque(true);
		Funcoes.imagemPesquisa(this);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		if (isSelected) {
			setForeground(table.getSelectionForeground());
			setBackground(table.getSelectionBackground());
		} else {
			setForeground(table.getForeground());
			setBackground(table.getBackground());
		}
		return this;
	}
}
