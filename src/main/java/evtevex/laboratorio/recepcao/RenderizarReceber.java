/*
 * Renders the cells of a receiving table, formatting the Date columns 3 and 4 and showing blank
 * text for null values in other columns. The background comes from the first check that matches: a
 * row marked "*" in model column 8 uses the external-material colours (one shade selected, one
 * unselected), a selected row uses the table's selection colour, and any other row uses the colour
 * of its exam situation in column 5.
 */
package evtevex.laboratorio.recepcao;

import evtevex.comum.Acesso;
import evtevex.comum.Tipos;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;

import java.awt.Component;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class RenderizarReceber extends DefaultTableCellRenderer {
	public RenderizarReceber() {
		super();
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		ModeloGridTable m = (ModeloGridTable) table.getModel();
		if (column == 3){
			setText(Funcoes.formataData((Date) value));
		} else if (column == 4){
			if (value == null){
				// A missing date in column 4 shows "Avisar" only when Acesso.getAcesso returns
				// false for that code; otherwise the cell is blank.
				setText( (!Acesso.getAcesso(200700132L)) ? "Avisar" : ""); 
			} else{
				setText(Funcoes.formataData((Date) value));
			}
		} else{
			setText( (value != null ) ? value.toString() : "");
		}

        setOpaque(true);	        
        // Column 8 is read from the model, not the view, and only the exact text "*" marks a row.
        if (isSelected && m.getValueAt(row, 8) != null
        		        && ((String)m.getValueAt(row, 8)).equals("*") ){
            setBackground(Tipos.COR_MATERIAL_EXTERNO_SELECIONADO);
        } else if (isSelected) {
        	setBackground(table.getSelectionBackground());
        } else if (m.getValueAt(row, 8) != null
				        && ((String)m.getValueAt(row, 8)).equals("*") ){
			
			setBackground(Tipos.COR_MATERIAL_EXTERNO);
		} else{
			// A null situation is passed as "", so getCorSituacaoExame and tipoSituacaoExame
			// always get a string.
			setBackground(
					Tipos.getCorSituacaoExame
					(table.getValueAt(row, 5) != null ? table.getValueAt(row, 5).toString() : "" )[0]);
        }
        
        if(column == 5){
        	setToolTipText(Tipos.tipoSituacaoExame(table.getValueAt(row, 5) != null ? table.getValueAt(row, 5).toString() : ""));
        } else{
        	setToolTipText(table.getToolTipText());
        } 
        
        return this;
	}
}
