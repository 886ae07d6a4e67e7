/*
 * Cell renderer for a grid whose column 6 is a blocked flag, drawn as a centered checkbox; every
 * other column is a label. Negative numbers in the value (4) and prazo (3) columns are left blank.
 * Rows whose column 8 reads as true are shaded gray.
 */
package evtevex.laboratorio.cadastro;

import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;

import java.awt.Color;
import java.awt.Component;
import java.math.BigDecimal;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

class RenderLabExterno extends DefaultTableCellRenderer {
	final int COLUNA_VALOR = 4;
	final int COLUNA_PRAZO = 3;
	final int COLUNA_BLOQUEADO  = 6;
	final int COLUNA_PADRAO = 8;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		Component c;
		
		ModeloGridTable modelo = (ModeloGridTable) table.getModel();
		
		// Column 8 is read through toString and parseBoolean, so either Boolean true or the text
		// "true" in any case marks the row; null counts as false.
		boolean padrao = modelo.getValueAt(row, COLUNA_PADRAO) != null && Boolean.parseBoolean(modelo.getValueAt(row, COLUNA_PADRAO).toString());

		if (column != COLUNA_BLOQUEADO) {
			JLabel label = new JLabel(value instanceof String || value instanceof ObjetoMetodo ? value.toString() : "");

			//Não escreve valor de tipo decimal se este for negativo
			if (column == COLUNA_VALOR) {
				if (value != null && Funcoes.isNumeric(value.toString())) {
					// Commas become dots before parsing, so "-1,50" turns into -1.5, which
					// compares below zero and blanks the cell.
					if (BigDecimal.valueOf(Double.parseDouble(value.toString().replace(",", "."))).compareTo(BigDecimal.valueOf(Double.parseDouble("0.0"))) < 0) {
						label.setText("");
					}
				}
			}

			//Não escreve o prazo se este for negativo
			if (column == COLUNA_PRAZO) {
				if (value != null && Funcoes.isNumeric(value.toString())) {
					// For example, a prazo of "-3" is hidden, while "0" and positive counts are
					// shown.
					if (Integer.parseInt(value.toString()) < 0) {
						label.setText("");
					}
				}
			}
			
			// The component is opaque only for padrao or selected rows, so the background set
			// below is painted only then; otherwise the table shows through.
			label.setOpaque(padrao || isSelected);
			label.setFont(table.getFont());
					
			c = label;
		} else {			
			JCheckBox check = new JCheckBox();
			check.setOpaque(padrao || isSelected);
			check.setSelected(value instanceof Boolean && (Boolean) value);
			check.setHorizontalAlignment(SwingConstants.CENTER);
		
			c = check;
		}

		if (padrao) {
			c.setBackground(isSelected ? Color.GRAY : ScreenUtil.clarearCor(Color.GRAY, 30));
		} else {
			c.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		}		
		
		
		return c;
	}

}
