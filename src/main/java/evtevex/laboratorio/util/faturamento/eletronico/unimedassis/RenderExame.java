/*
 * Renders exam grid cells, drawing Boolean values as centered checkboxes and all others as labels.
 * Rows whose model column 5 holds a true flag get a gray background.
 */
package evtevex.laboratorio.util.faturamento.eletronico.unimedassis;

import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

class RenderExame extends DefaultTableCellRenderer {

    static final int COLUNA_MATERIAL_PADRAO = 5;

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus,
            int row, int column) {

        ModeloGridTable modelo = (ModeloGridTable)table.getModel();
        // The flag is true only when the column-5 value's text parses as "true",
        // case-insensitively; null or any other text gives false.
        boolean padrao = modelo.getValueAt(row, COLUNA_MATERIAL_PADRAO) != null && 
            Boolean.parseBoolean(modelo.getValueAt(row, COLUNA_MATERIAL_PADRAO).toString());

        Component c = null;

        if (value instanceof Boolean) {
            JCheckBox check = new JCheckBox();
            // A cell is opaque only when flagged or selected, so an unflagged, unselected cell
            // paints no background of its own.
            check.setOpaque(padrao || isSelected);
            check.setSelected((Boolean) value);
            check.setHorizontalAlignment(SwingConstants.CENTER);
            c = check;
        } else {
            JLabel label = new JLabel(value == null ? "" : value.toString());
            label.setOpaque(padrao || isSelected);
            label.setFont(table.getFont());
            c = label;
        }
        if (padrao){
            // Flagged rows use plain gray when selected and a lighter gray otherwise; other rows
            // use the table's own selection and normal colors.
            c.setBackground(isSelected ? Color.GRAY : ScreenUtil.clarearCor(Color.GRAY, 30));
        }else {
            c.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        }
        
        return c;
    }
}
