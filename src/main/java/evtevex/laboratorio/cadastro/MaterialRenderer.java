/*
 * Paints table rows from the DadosModelo held in column 3 of the table's model, which must be a
 * ModeloGridTable because the cast here demands it. Rows whose object is forbidden get red tones;
 * standard rows that are not forbidden get grays. Every other row uses the look-and-feel selection
 * color or white.
 */
package evtevex.laboratorio.cadastro;

import evtevex.util.ModeloGridTable;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

class MaterialRenderer extends DefaultTableCellRenderer {

    @Override
   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                  boolean hasFocus, int row, int column) {

      Color cor = UIManager.getColor("Table.selectionBackground");
      JComponent c =
          (JComponent) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      ModeloGridTable modelo = (ModeloGridTable) table.getModel();
      int linha = row;
      // When both flags are true, the forbidden colors win because proibido decides the branch. A
      // null in column 3 falls to the default colors.
      if (modelo.getValueAt(linha, 3) != null && 
          (((DadosModelo)modelo.getValueAt(linha, 3)).getMaterialPadrao() || 
            ((DadosModelo)modelo.getValueAt(linha, 3)).getMaterialProibido())) { 
        boolean proibido = ((DadosModelo)modelo.getValueAt(linha, 3)).getMaterialProibido();
        // The background is set on every call, selected or not, because the renderer component is
        // reused across cells and would otherwise keep the last row's color.
        if (isSelected) {
            c.setBackground(proibido ? Color.RED : Color.GRAY); 
        } 
        else {
            c.setBackground(proibido ? new Color(0xFF0066) : Color.LIGHT_GRAY);
        }
      }
      else {
        if (isSelected) {
         c.setBackground(cor);
        }
        else {   
         c.setBackground(Color.white);
        }
      }   
      return c;
   }
}
