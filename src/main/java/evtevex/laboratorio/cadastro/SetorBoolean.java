/*
 * Draws a Boolean table cell as a centered check box and colors its background by row. When the
 * model column given to the constructor holds "*", the row is gray if selected and light gray
 * otherwise. Other rows use the look-and-feel selection color or white.
 */
package evtevex.laboratorio.cadastro;

import evtevex.util.ModeloGridTable;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

class SetorBoolean extends JCheckBox implements TableCellRenderer {

    /**
     * The only constructor always overwrites this initial 5.
     */
    private int colunaPadrao = 5;

    public SetorBoolean(int colunaPadrao) {
        this.colunaPadrao = colunaPadrao;
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        Color cor = UIManager.getColor("Table.selectionBackground");

        // The cell value must be a non-null Boolean.
        setSelected(((Boolean) value).booleanValue());

        setHorizontalAlignment(JLabel.CENTER);

        ModeloGridTable modelo = (ModeloGridTable) table.getModel();

        if (modelo.getValueAt(row, this.colunaPadrao) != null
                && modelo.getValueAt(row, this.colunaPadrao).toString().equals("*")) {
            if (isSelected) {
                setBackground(Color.gray);
            } else {
                setBackground(Color.lightGray);
            }
        } else if (isSelected) {
            setBackground(cor);
        } else {
            setBackground(Color.white);
        }
        
        return this;
    }
}
