/*
 * Table cell renderer that shades a cell gray when its row's value in a fixed model column is the
 * string "*", and shows cells holding an ArrayList as blank text.
 */
package evtevex.laboratorio.cadastro;

import evtevex.util.ModeloGridTable;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

class ModeloLayRenderer
    extends DefaultTableCellRenderer {
  /**
   * Model column index checked for the "*" marker, fixed per renderer.
   */
  int coluna;

  public ModeloLayRenderer(int coluna) {
    this.coluna = coluna;
  }

  public Component getTableCellRendererComponent(JTable table, Object value,
                                                 boolean isSelected,
                                                 boolean hasFocus, int row,
                                                 int column) {
    JComponent c =
        (JComponent) super.getTableCellRendererComponent(table, value,
        isSelected, hasFocus, row, column);
    Color cor = UIManager.getColor("Table.selectionBackground");
    if (value instanceof ArrayList) {
      setText("");
    }
    // The cast throws ClassCastException unless the table uses a ModeloGridTable; the marker is
    // read from the model at the given row, not from the rendered cell.
    ModeloGridTable modelo = (ModeloGridTable) table.getModel();
    // Marked rows are gray when selected and light gray otherwise; unmarked rows use the look and
    // feel's selection colour or white.
    if ( (modelo.getValueAt(row, coluna) != null) &&
        (modelo.getValueAt(row, coluna).toString().equals("*"))) {
      if (isSelected) {
        c.setBackground(Color.gray);
      } else {
        c.setBackground(Color.lightGray);
      }
    } else {
      if (isSelected) {
        c.setBackground(cor);
      } else {
        c.setBackground(Color.white);
      }
    }
    return c;
  }
}
