package evtevex.util.tabela;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * Sorts by the clicked header column. The source must be a JTableHeader whose table model is a
 * ModeloTabela, or the casts throw ClassCastException.
 */
public class TableSortMouseListener extends MouseAdapter
{
    @Override
    public void mouseClicked(MouseEvent evt)
    {
        JTable table = ((JTableHeader) evt.getSource()).getTable();
        TableColumnModel colModel = table.getColumnModel();

        // The index of the column whose header was clicked
        int col = colModel.getColumnIndexAtX(evt.getX());

        // Return if not clicked on any column header
        if (col == -1)
        {
            return;
        }

        // sort by col index
        ModeloTabela modelo = (ModeloTabela) table.getModel();
        modelo.sortRowsByColumn(table.convertColumnIndexToModel(col), true);
    }

    // change cursor while enters header
    @Override
    public void mouseEntered(MouseEvent evt)
    {
        final JTableHeader header = (JTableHeader) evt.getSource();
        header.setCursor(new Cursor(Cursor.HAND_CURSOR));
    }
}
