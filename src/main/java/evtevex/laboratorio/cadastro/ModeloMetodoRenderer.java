/*
 * Paints each row gray when its value in a fixed model column parses as an integer equal to the
 * code set by setCodigoMetodo. Other rows get the normal selection colour or white. The column is
 * fixed at construction, while the code can be changed later and takes effect on the next repaint.
 */
package evtevex.laboratorio.cadastro;

import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

class ModeloMetodoRenderer extends DefaultTableCellRenderer {
    /**
     * Model column read for every row, whatever column is being drawn.
     */
    int coluna;
    int codigo;
    public ModeloMetodoRenderer(int coluna){
        this.coluna = coluna;
    }
    public void setCodigoMetodo(int codigo){
        this.codigo = codigo;
    }
    public Component getTableCellRendererComponent(JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column) {
        JComponent c=(JComponent)super.getTableCellRendererComponent(table,
                value, isSelected, hasFocus, row, column);
        Color cor = UIManager.getColor("Table.selectionBackground");
        // List values show as empty text instead of the list's toString output.
        if(value instanceof ArrayList){
            this.setText("");
        }
        // The cast requires the table's model to be a ModeloGridTable.
        ModeloGridTable modelo = ((ModeloGridTable)table.getModel());
        // The null and numeric checks run before parseInt, so a blank or non-numeric key cell
        // falls to the default colours; e.g. with codigo 5, a key cell holding "5" paints light
        // gray, or gray when selected.
        if(modelo.getValueAt(row, coluna) != null && Funcoes.isNumeric(modelo.getValueAt(row, coluna).toString()) &&
                Integer.parseInt(modelo.getValueAt(row, coluna).toString()) == codigo){
            if(isSelected)
                c.setBackground(Color.gray);
            else
                c.setBackground(Color.lightGray);
        } else {
            if(isSelected)
                c.setBackground(cor);
            else
                c.setBackground(Color.white);
        }
        return c;
    }
}
