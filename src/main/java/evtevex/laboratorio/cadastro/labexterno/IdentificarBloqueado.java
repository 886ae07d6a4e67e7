/*
 * Renders each table cell as a new opaque label in the table's font, showing the value cast to
 * String. When a blocked-flag column is configured, cells outside the selection and layout columns
 * get red text if that row's flag holds Boolean true, otherwise the table's foreground. The
 * background is the table's selection color for selected cells and white for all others.
 */
package evtevex.laboratorio.cadastro.labexterno;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

//---------------------------------------------------------------------------- DefaultTableCellRenderer
class IdentificarBloqueado extends DefaultTableCellRenderer {

	int coluna_selecao = -1;
	int coluna_layout = -1;
	int coluna_bloqueado = -1;

	/**
	 * 
	 * @param colunaSelecao
	 * @param colunaLayout
	 * @param colunaBloqueado
	 */
	public IdentificarBloqueado(int colunaSelecao, int colunaLayout, int colunaBloqueado) {
		coluna_bloqueado = colunaBloqueado;
		coluna_layout = colunaLayout;
		coluna_selecao = colunaSelecao;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
		int row, int column) {
		Color cor = Color.WHITE;
		Color corSelecionada = table.getSelectionBackground();
		JLabel l = new JLabel((String) value);
		l.setOpaque(true);
		l.setFont(table.getFont());
		// Any index of 0 or less, such as the default -1, turns the red marking off, so column 0
		// can never serve as the flag column.
		if (coluna_bloqueado > 0) {
			if (column != coluna_selecao && column != coluna_layout) {
				Object obj = table.getModel().getValueAt(row, coluna_bloqueado);
				boolean bloqueado = obj != null && obj instanceof Boolean && ((Boolean) obj).booleanValue();
				if (bloqueado) {
					l.setForeground(Color.RED);
				} else {
					l.setForeground(table.getForeground());
				}
			}
		}
		if (isSelected) {
			l.setBackground(corSelecionada);
		} else {
			l.setBackground(cor);
		}
		return l;
	}
}
