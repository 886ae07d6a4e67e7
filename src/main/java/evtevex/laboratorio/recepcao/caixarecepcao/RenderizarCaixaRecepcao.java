/*
 * Renders cells of the exam table. Columns 3 and 4 show formatted dates, each row is coloured by
 * the status in column 5, and that column's tooltip describes the status.
 */
package evtevex.laboratorio.recepcao.caixarecepcao;

import evtevex.comum.Tipos;
import evtevex.util.Funcoes;

import java.awt.Component;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class RenderizarCaixaRecepcao extends DefaultTableCellRenderer {
    
    public RenderizarCaixaRecepcao() {
    }
    
    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
        // Values in columns 3 and 4 are cast to Date, so any other type there throws
        // ClassCastException.
        if ( column == 3 || column == 4 ) {
            this.setText(Funcoes.formataData((Date) value));
        } else {
            this.setText((value != null ? value.toString() : ""));
        }
        // One component paints every cell, so text, background and tooltip are set on each call to
        // keep the previous cell's values from carrying over.
        this.setOpaque(true);
        if ( isSelected ) {
            this.setBackground(table.getSelectionBackground());
        } else {
            this.setBackground(Tipos.getCorSituacaoExame(table.getValueAt(row, 5) != null ? table.getValueAt(row, 5).toString() : "")[0]);
        }
        if ( column == 5 ) {
            this.setToolTipText(Tipos.tipoSituacaoExame(table.getValueAt(row, 5) != null ? table.getValueAt(row, 5).toString() : ""));
        } else {
            this.setToolTipText(table.getToolTipText());
        }
        return this;
    }
    
}
