/*
 * Colors requisition table rows and formats their dates and exam lists. The text color comes from
 * the row's expected delivery date, and the background from selection or the urgent flag.
 */
package evtevex.laboratorio.consultas.recepcao;

import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.tabela.ObjectTableModel;

import java.awt.Color;
import java.awt.Component;
import java.util.Date;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class ReqTableCellRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// Called first so the base renderer applies its own value and colors, which the steps
		// below then overwrite.
		Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		// The row index is in view order, so it is mapped through the row sorter to reach the
		// right model object when the table is sorted or filtered.
		int rowModel = table.getRowSorter().convertRowIndexToModel(row);
		LinhaTabelaReq linha = ((ObjectTableModel<LinhaTabelaReq>) table.getModel()).getRow(rowModel);
		Date dataEntrega = linha.getDataEntregaPrev();
		
		// The overdue check runs first, so a delivery earlier today counts as late rather than due
		// today.
		if (dataEntrega != null && dataEntrega.before(new Date())) {
			setForeground(MonitorPromessa.COR_ATRASADO);
		} else if (dataEntrega != null && Funcoes.hoje(Funcoes.formataData(dataEntrega))) {
			setForeground(MonitorPromessa.COR_HOJE);
		} else setForeground(table.getForeground());

		if (table.getSelectedRow() == row) {
			c.setBackground(table.getSelectionBackground());
		} else if (linha.isUrgente()) {
			c.setBackground(MonitorPromessa.COR_URGENTE);
		} else {
			c.setBackground(Color.WHITE);
		}		
		
		return c;
	}
	
	@Override
	protected void setValue(Object value) {
		if(value instanceof Date) {
			value = Funcoes.formataData("dd/MM/yy HH:mm", (Date) value);
		} else if(value instanceof List) {
			value = StringUtil.implode((List<?>) value, ", ");
		}
		
		super.setValue(value);
	}
}
