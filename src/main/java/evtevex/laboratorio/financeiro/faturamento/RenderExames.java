/*
 * Colours exam rows using the Registro behind each row in the table's ModeloResultSet. The
 * background comes from the colour pair for exr_situacao, and the foreground depends on the guide
 * and no-billing flags. The table model must be a ModeloResultSet.
 */
package evtevex.laboratorio.financeiro.faturamento;

import evtevex.comum.Tipos;
import evtevex.util.ScreenUtil;
import evtevex.util.tabela.ModeloResultSet;
import evtevex.util.tabela.Registro;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class RenderExames extends DefaultTableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		// The view row is used directly as the index into the model's record list.
		ModeloResultSet model = (ModeloResultSet) table.getModel();
		Registro reg = model.getRegistros().get(row);

		// Colore os exames de acordo com a situação
		Color corExame = table.getSelectionForeground();
		// Index 0 of the pair is used as the background and index 1 as the foreground.
		Color[] cores = evtevex.comum.Tipos.getCorSituacaoExame(reg.getString("exr_situacao"));

		// seta a cor do foreground
		if (reg.getBoolean("exr_deveguia")) {
			corExame = ConferenciaGuias.COR_DEVE_GUIA;
		}
		else if (reg.getBoolean("exr_naofaturar")) {
			corExame = ConferenciaGuias.COR_NAO_FATURAR;
		}
		else {
			corExame = cores[1];
		}

		// When selected, a non-white background is darkened by 20 and white falls back to the
		// table's selection background.
		if (isSelected) {
			if (cores[0] != Color.WHITE) {
				setBackground(ScreenUtil.escurecerCor(cores[0], 20));
			}
			else {
				setBackground(table.getSelectionBackground());
			}
		}
		else {
			setBackground(cores[0]);
		}
		setForeground(corExame);

		return this;
	}
}
