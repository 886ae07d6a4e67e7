/*
 * Table cell renderer for a ModeloGridTable. It draws columns 6 to 8 as centered checkboxes and
 * every other column as a label. It then colors the whole row from two flag columns: column 8
 * (bloquear) paints it red and column 10 (padrao) paints it gray, with bloquear winning when both
 * are set.
 */
package evtevex.laboratorio.cadastro;

import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

class RenderInterface extends DefaultTableCellRenderer {
	
	final int COLUNA_DECIMAIS = 4;
	final int COLUNA_PADRAO   = 10;
	final int COLUNA_BLOQUEAR = 8;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// The default component is only a fallback; both branches below replace it with a new
		// component on each call.
		JComponent c = (JComponent) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		
		ModeloGridTable modelo = (ModeloGridTable) table.getModel();
		
		// A null flag counts as false; a non-null value must be a Boolean for the cast to work.
		boolean padrao = modelo.getValueAt(row, COLUNA_PADRAO) != null && (boolean) modelo.getValueAt(row, COLUNA_PADRAO);
		
		boolean bloquear = modelo.getValueAt(row, COLUNA_BLOQUEAR) != null && (boolean) modelo.getValueAt(row, COLUNA_BLOQUEAR);
		
		if (column == 6 || column == 7 || column == 8) {
			JCheckBox j = new JCheckBox();
			// Only a Boolean true ticks the box; false, null or any other type leaves it clear.
			if (value instanceof Boolean && (Boolean) value) {
				j.setSelected((Boolean) value);
			}
			j.setOpaque(true);
			j.setHorizontalAlignment(SwingConstants.CENTER);
			c = j;
			
		} else {
			//Não escreve valor da coluna de decimais se este for negativo
			JLabel label = new JLabel(value instanceof String || value instanceof ObjetoMetodo ? value.toString() : "");
			// The label text above comes only from String or ObjetoMetodo values, so numbers and
			// other types show blank.
			label.setOpaque(true);
			
			if (column == COLUNA_DECIMAIS) {
				if (value != null && Funcoes.isNumeric(value.toString())) {
					// For example, "-1" in the decimals column renders empty, while "2" stays
					// visible.
					if (Integer.parseInt(value.toString()) < 0) {
						label.setText("");
					}
				}
			}
			
			c = label;
		}
		
		c.setFont(table.getFont());
		
		if (bloquear) {
			// Selected rows get the full color and unselected rows a lightened one; the same rule
			// applies to gray below.
			c.setBackground(isSelected ? Color.RED : ScreenUtil.clarearCor(Color.RED, 100));
		} else if (padrao) {
			c.setBackground(isSelected ? Color.GRAY : ScreenUtil.clarearCor(Color.GRAY, 30));
		} else {
			c.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		
		}		
		return c;
	}
}
