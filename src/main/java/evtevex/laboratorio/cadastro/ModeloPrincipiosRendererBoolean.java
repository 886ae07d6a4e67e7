/*
 * Draws Boolean cells as a centered check box, reusing one JCheckBox for every cell, with the
 * look-and-feel selection colour when selected and white otherwise.
 */
package evtevex.laboratorio.cadastro;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

class ModeloPrincipiosRendererBoolean extends JCheckBox implements TableCellRenderer{
    private int coluna;
    public ModeloPrincipiosRendererBoolean(int coluna){
        this.coluna = coluna;
    }
    public Component getTableCellRendererComponent(JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column) {
        Color cor = UIManager.getColor("Table.selectionBackground");
        // Unboxing the cast value means the cell must hold a non-null Boolean.
        setSelected((Boolean)value);
        setHorizontalAlignment(JLabel.CENTER);
        if(isSelected)
            this.setBackground(cor);
        else
            this.setBackground(Color.white);
        // Returns itself, so each call overwrites the state left by the previous cell.
        return this;
    }
}
