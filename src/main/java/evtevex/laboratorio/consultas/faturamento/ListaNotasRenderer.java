/*
 * Draws each table cell as a new JLabel with a 10-point font. A selected cell gets the table's
 * selection background and the focus border, and any other cell gets a 1-pixel empty border. Every
 * call also forces the table's row height to 70.
 */
package evtevex.laboratorio.consultas.faturamento;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

class ListaNotasRenderer extends DefaultTableCellRenderer
{
    /**
     * Static fields are set once when the class loads, so bordaSelecionada keeps the border the
     * look-and-feel had at that moment.
     */
    private static Border bordaSimples = BorderFactory.createEmptyBorder(1, 1, 1, 1);
    private static Border bordaSelecionada = UIManager.getBorder("Table.focusCellHighlightBorder");

    @Override
    public Component getTableCellRendererComponent(
            JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column)
    {
        JLabel labelResult = new JLabel();

        // deriveFont(10f) keeps the table font's family and style and changes only its size.
        labelResult.setFont(table.getFont().deriveFont(10f));

        if (isSelected)
        {
            labelResult.setBorder(bordaSelecionada);
            labelResult.setBackground(table.getSelectionBackground());
            labelResult.setOpaque(true);
        }
        else
        {
            labelResult.setBorder(bordaSimples);
            // Not opaque, so the table's own background shows through unselected cells.
            labelResult.setOpaque(false);
        }

        // Because it runs on every render, this sets the height of all rows to 70, not just the
        // current one.
        table.setRowHeight(70);

        // A null value shows as empty text rather than the word null.
        if (value == null)
        {
            labelResult.setText("");
        }
        else
        {
            labelResult.setText(value.toString());
        }

        return labelResult;
    }
}
