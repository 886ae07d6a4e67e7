/*
 * Splits a table by column index. Columns before the configured boundary show their value as text
 * in a new label. The boundary column and every later one show a centered check box, ticked when
 * the cell holds the string "*". Both kinds use the selection background when selected and white
 * otherwise.
 */
package evtevex.laboratorio.cadastro;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

class ModeloTabRenderer extends DefaultTableCellRenderer{   
    private int coluna;
    
    public ModeloTabRenderer(int coluna){
        this.coluna = coluna;
    }
    
    public Component getTableCellRendererComponent(JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column) {
        Color cor = UIManager.getColor("Table.selectionBackground");
        
        // e.g. with coluna 3, columns 0 to 2 get labels and columns 3 onward get check boxes.
        if (column < coluna) {
            JLabel label = new JLabel(value!=null?value.toString():"");
            
            // Opaque so the background colour set below is actually painted.
            label.setOpaque(true);
            label.setFont(table.getFont());
            
            if(isSelected)
                label.setBackground(cor);
            else
                label.setBackground(Color.white);
            
            return label;        
            
        } else {
            JCheckBox check = new JCheckBox();
            // The cast requires these columns to hold String values.
            check.setSelected(((String)value).equals("*"));
            check.setOpaque(true);
            check.setHorizontalAlignment(JLabel.CENTER);
            
            if(isSelected)
                check.setBackground(cor);
            else
                check.setBackground(Color.white);
            
            return check;
        }
    }
}
