/*
 * Renders the cells of a delivery table: columns 3 and 4 hold Date values shown through
 * Funcoes.formataData, and any other column shows its value's text. The row colour comes from the
 * exam situation in column 5 unless the row is selected. Column 5 also gets a tooltip naming that
 * situation.
 */
package evtevex.laboratorio.recepcao;

import evtevex.comum.Tipos;
import evtevex.util.Funcoes;

import java.awt.Component;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class RenderizarEntrega extends DefaultTableCellRenderer{
	public RenderizarEntrega() {
		super();
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column){
		// Columns other than 3 and 4 need non-null values, since toString is called directly.
		if (column != 3 && column != 4){
			setText(value.toString());
		}else{
			setText(Funcoes.formataData((Date) value));
		}
		

        // This one component is reused for every cell, so background and tooltip are set on each
        // call to avoid carrying over values from the previous cell.
        setOpaque(true);	        
        if (isSelected){
            setBackground(table.getSelectionBackground());
        } else{
        	setBackground(Tipos.getCorSituacaoExame(table.getValueAt(row, 5).toString())[0]);
        }
        if(column == 5){
        	setToolTipText(Tipos.tipoSituacaoExame(table.getValueAt(row, 5).toString()));
        } else{
        	setToolTipText(table.getToolTipText());
        }
			return this;		
	}
}
