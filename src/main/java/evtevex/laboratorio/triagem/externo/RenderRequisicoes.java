/*
 * Tints the rows of lot requests whose sent flag is true and gives them a tooltip. The flag is
 * read from the model column given at construction, so it is found even when the view is sorted or
 * that column is hidden.
 */
package evtevex.laboratorio.triagem.externo;

import evtevex.comum.Tipos;
import evtevex.util.ScreenUtil;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Destaca as requisições do lote já enviadas ao laboratório de apoio. A coluna informada guarda
 * o indicador (Boolean) de envio.
 */
@SuppressWarnings("serial")
class RenderRequisicoes extends DefaultTableCellRenderer {

	private final int colunaEnviado;

	RenderRequisicoes(int colunaEnviado) {
		this.colunaEnviado = colunaEnviado;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// Converting the view row to the model row keeps a sorted table from reading another
		// request's flag.
		Object enviado = table.getModel().getValueAt(table.convertRowIndexToModel(row), colunaEnviado);
		// The tooltip and background are reset because the renderer is reused across cells;
		// selected rows keep the selection colours and get no tooltip.
		setToolTipText(null);
		if (!isSelected) {
			setBackground(table.getBackground());
			if (Boolean.TRUE.equals(enviado)) {
				setBackground(ScreenUtil.clarearCor(Tipos.COR_CONFERIDO[0], 30));
				setToolTipText("Requisição enviada ao laboratório de apoio");
			}
		}
		return this;
	}
}
