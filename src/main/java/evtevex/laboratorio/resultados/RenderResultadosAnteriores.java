package evtevex.laboratorio.resultados;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Células da tabela de requisições: o texto do valor, com a cor de seleção da tabela.
 */
class RenderResultadosAnteriores extends DefaultTableCellRenderer {

    private static final long serialVersionUID = 1L;

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        JLabel label = (JLabel) super.getTableCellRendererComponent(table, value != null ? value.toString() : "", isSelected, hasFocus, row, column);
        label.setFont(table.getFont());
        return label;
    }
}
