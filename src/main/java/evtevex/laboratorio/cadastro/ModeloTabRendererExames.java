/*
 * Renders one chosen column as a check box, ticked when the value's text is "*", and every other
 * column as a label. A DadosMaterial uses its own toString, other values use toString, and null
 * becomes empty text. A new component is built on each call, with the selection colour or white as
 * background.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.dados.DadosMaterial;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

class ModeloTabRendererExames extends DefaultTableCellRenderer{   
    private static final long serialVersionUID = 1L;
    private int coluna;
    
    public ModeloTabRendererExames(int coluna){
        this.coluna = coluna;
    }
    
    public Component getTableCellRendererComponent(JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column) {
        Color cor = UIManager.getColor("Table.selectionBackground");
        
        // Unlike ModeloTabRenderer, only the single column equal to coluna gets a check box.
        if (column != coluna) {
            JLabel label = new JLabel(value!=null && value instanceof DadosMaterial?((DadosMaterial)value).toString():(value!=null?value.toString():""));
            
            label.setOpaque(true);
            label.setFont(table.getFont());
            
            if(isSelected)
                label.setBackground(cor);
            else
                label.setBackground(Color.white);
            
            return label;
            
        } else {
            JCheckBox check = new JCheckBox();
            // Null turns into an empty string, which leaves the box unticked.
            String tmp = value==null?"":value.toString();
            check.setSelected(tmp.equals("*"));
            check.setOpaque(true);
            
            if(isSelected)
                check.setBackground(cor);
            else
                check.setBackground(Color.white);
            
            return check;
        }
    }
}
