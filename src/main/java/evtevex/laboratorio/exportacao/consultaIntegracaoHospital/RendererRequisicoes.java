/*
 * Renderer that paints a row's text red when model column 3 reads "Não" in any letter case.
 * Otherwise it uses the table's normal foreground; selected rows always keep the selection
 * foreground.
 */
package evtevex.laboratorio.exportacao.consultaIntegracaoHospital;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Pinta em vermelho as linhas dos logs ainda não exportados (coluna Exp = "Não").
 */
class RendererRequisicoes extends DefaultTableCellRenderer {

	private static final int COLUNA_EXPORTADO = 3;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		Component result = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// The view row is converted to a model row so that the check follows the right log when
		// the table is sorted.
		Object exportado = table.getModel().getValueAt(table.convertRowIndexToModel(row), COLUNA_EXPORTADO);
		Color cor = isSelected ? table.getSelectionForeground() : table.getForeground();
		if (!isSelected && exportado != null && exportado.toString().equalsIgnoreCase("Não")) {
			cor = Color.RED;
		}
		result.setForeground(cor);
		return result;
	}
}
