/*
 * Renders cells of a Swing table of request rows on top of the parent renderer. It colors a row's
 * text red, darkened when selected, when the model value in a configured column is Boolean true.
 * The column is set through setPosicaoCampoUrgente; until then it is -1 and no row is recolored.
 */
package evtevex.laboratorio.triagem.filial;

import evtevex.util.ScreenUtil;
import evtevex.util.tabela.CorTableCellRenderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;

class CorTableCellRendererRequisicao extends CorTableCellRenderer {

	private int posicaoCampoUrgente = -1;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {

		Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (posicaoCampoUrgente > -1) {
			
			// A null or non-Boolean value counts as false, so the cast cannot fail.
			boolean b = table.getModel().getValueAt(row, posicaoCampoUrgente) == null ? false :
				table.getModel().getValueAt(row, posicaoCampoUrgente) instanceof Boolean ?
						(Boolean)table.getModel().getValueAt(row, posicaoCampoUrgente) : 
							false;
			
			if (b) {
				c.setForeground(isSelected ? ScreenUtil.escurecerCor(Color.RED, 40) :
					Color.RED);
			}
		}
		return c;
	}

	/**
	 * pos is a model column index; any negative value turns the red coloring off.
	 */
	public void setPosicaoCampoUrgente(int pos) {
		this.posicaoCampoUrgente = pos;
	}

	public static CorTableCellRendererRequisicao novaInstancia(int ... alinhamentos) {
		CorTableCellRendererRequisicao renderer = new CorTableCellRendererRequisicao();
		// Entry i sets column i's alignment; negative entries are skipped.
		for (int i = 0; i < alinhamentos.length; i++) {
			if (alinhamentos[i] > -1) {
				renderer.setAlinhamentoColuna(i, alinhamentos[i]);
			}
		}
		return renderer;
	}

}
