/*
 * Renders ordinary table cells as text through the default renderer, then replaces the background
 * using the same rule as the check box renderer. Rows whose model column holds "*" turn gray or
 * light gray, and other rows take the selection color or white.
 */
package evtevex.laboratorio.cadastro;

import evtevex.util.ModeloGridTable;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

class SetorRenderer extends DefaultTableCellRenderer {

    private int colunaPadrao = 5;

    public SetorRenderer(int colunaRemoto) {
        this.colunaPadrao = colunaRemoto;
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        Color cor = UIManager.getColor("Table.selectionBackground");
        // The superclass call sets the text, font and foreground first, so only the background is
        // overridden afterward.
        JComponent c = (JComponent) super.getTableCellRendererComponent(table,
                value, isSelected, hasFocus, row, column);



        ModeloGridTable modelo = (ModeloGridTable) table.getModel();

        if (modelo.getValueAt(row, this.colunaPadrao) != null
                && modelo.getValueAt(row, this.colunaPadrao).toString().equals("*")) {
            if (isSelected) {
                c.setBackground(Color.gray);
            } else {
                c.setBackground(Color.lightGray);
            }
        } else if (isSelected) {
            c.setBackground(cor);
        } else {
            c.setBackground(Color.white);
        }

        return c;
    }
}
