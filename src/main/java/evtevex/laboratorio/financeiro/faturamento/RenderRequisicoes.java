/*
 * Renders requisition cells from the row's Registro in a ModeloResultSet. Text turns red when
 * req_deveguia is set. A top and bottom line in COR_SEM_CONFERENCIA marks rows that are not
 * conferred. Text is underlined when RecepcaoUtil.verificaMultiGuias returns guides for the
 * requisition, a call that can throw SQLException and is made on every cell render.
 */
package evtevex.laboratorio.financeiro.faturamento;

import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.faturamento.EditorDadosFaturamento;
import evtevex.util.Funcoes;
import evtevex.util.tabela.ModeloResultSet;
import evtevex.util.tabela.Registro;

import java.awt.Color;
import java.awt.Component;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class RenderRequisicoes extends DefaultTableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		Component result = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		ModeloResultSet model = (ModeloResultSet) table.getModel();
		Registro reg = model.getRegistros().get(row);

		// Starts from the table's normal foreground, so only req_deveguia rows differ.
		Color corForeground = table.getForeground();

		// Atualiza a cor do foreground
		if (reg.getBoolean("req_deveguia")) {
			corForeground = Color.RED;
		}
		result.setForeground(corForeground);

		// Atualiza a cor do border
		if ((reg.getBoolean("guiaconferida") && reg.getValor("req_dataguiaconferida") != null) || reg.getBoolean("gravarConferido")) {
			((JComponent) result).setBorder(BorderFactory.createEmptyBorder());
		}
		else {
			((JComponent) result).setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, EditorDadosFaturamento.COR_SEM_CONFERENCIA));
		}

		// Stays null when req_codigo is empty or the check throws, so such rows are not
		// underlined.
		Integer[] guias = null;
		String codigoRequisicao = reg.getString("req_codigo");
		if (!Funcoes.textoVazio(codigoRequisicao)) {
			try {
				guias = RecepcaoUtil.verificaMultiGuias(reg.getString("fil_codigo"), codigoRequisicao, false);
			}
			catch (SQLException e) {
				e.printStackTrace();
			}
		}

		// The cast holds because DefaultTableCellRenderer is a JLabel; the super call sets plain
		// text from the value on each render.
		JLabel label = (JLabel) result;
		if (guias != null) {
			// Example: value 123 becomes "<html><u>123</u></html>".
			label.setText("<html><u>" + value + "</u></html>");
		}

		return label;
	}
}
