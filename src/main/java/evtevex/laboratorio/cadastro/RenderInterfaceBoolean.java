/*
 * Checkbox renderer for Boolean cells in the same grid layout as RenderInterface. One JCheckBox,
 * the renderer itself, is set up again and returned for every cell. It is ticked from the cell
 * value and colored by the bloquear (column 8) and padrao (column 10) flags, with bloquear taking
 * priority.
 */
package evtevex.laboratorio.cadastro;

import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

class RenderInterfaceBoolean extends JCheckBox implements TableCellRenderer {
	
	final int COLUNA_DECIMAIS = 4;
	final int COLUNA_PADRAO   = 10;
	final int COLUNA_BLOQUEAR = 8;
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		ModeloGridTable modelo = (ModeloGridTable) table.getModel();
		
		// Because this one instance is returned for every cell, each call resets selection,
		// alignment and background, so nothing carries over from the previous cell.
		setSelected((Boolean) value);
		
		setHorizontalAlignment(SwingConstants.CENTER);
		
		boolean padrao = modelo.getValueAt(row, COLUNA_PADRAO) != null && (boolean) modelo.getValueAt(row, COLUNA_PADRAO);
		
		boolean bloquear = modelo.getValueAt(row, COLUNA_BLOQUEAR) != null && (boolean) modelo.getValueAt(row, COLUNA_BLOQUEAR);
    
		if (bloquear) {
			setBackground(isSelected ? Color.RED : ScreenUtil.clarearCor(Color.RED, 100));
		} else if (padrao) {
			setBackground(isSelected ? Color.GRAY : ScreenUtil.clarearCor(Color.GRAY, 30));
		} else {
			setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		}		
			
		return this;
	}
}
