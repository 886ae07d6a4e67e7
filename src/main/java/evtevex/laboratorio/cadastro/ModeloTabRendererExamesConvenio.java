/*
 * Renders every cell as a label, showing a DadosMaterial by its abbreviation and other values by
 * toString. Columns whose indexes were passed to the constructor are right-aligned.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.dados.DadosMaterial;

import java.awt.Color;
import java.awt.Component;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

class ModeloTabRendererExamesConvenio extends DefaultTableCellRenderer{
    private static final long serialVersionUID = 1L;
    private int[] colunas;

    public ModeloTabRendererExamesConvenio(int[] colunas){
        this.colunas = colunas;
        // Sorting is required for binarySearch below, and it sorts the caller's array in place
        // because the reference is kept.
        Arrays.sort(this.colunas);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table,
        Object value,
        boolean isSelected,
        boolean hasFocus,
        int row,
        int column) {
        Color cor = UIManager.getColor("Table.selectionBackground");
        JLabel label = new JLabel(value!=null && value instanceof DadosMaterial?((DadosMaterial)value).getAbreviatura():(value!=null?value.toString():""));

        // Opaque only when selected, so the selection colour is painted while unselected cells let
        // what is beneath show through.
        label.setOpaque(isSelected);
        label.setFont(table.getFont());

        if(isSelected)
            label.setBackground(cor);
        else
            label.setBackground(Color.white);

        // binarySearch returns a non-negative index only for listed columns; e.g. colunas {2, 4}
        // right-aligns columns 2 and 4.
        if(Arrays.binarySearch(colunas, column) > -1)
            label.setHorizontalAlignment(JLabel.RIGHT);
        return label;
    }
}
