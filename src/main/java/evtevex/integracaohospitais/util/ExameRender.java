/*
 * Renders cells of a table in ReenviarInformacaoSigh: column 4 as a centered check box, and every
 * other column as a transparent label in the table's font. On each render it disables the whole
 * table when the selected operation is "C" or "T", ignoring case.
 */
package evtevex.integracaohospitais.util;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

class ExameRender extends DefaultTableCellRenderer {
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    UIManager.getColor("Table.selectionBackground");
    Component c = null;

    // Requires the screen instance to exist and its combo box to have a selected item.
    ObjetoOperacaoSigh operacao = (ObjetoOperacaoSigh) ReenviarInformacaoSigh.getIntanciaTela().getComboBoxOperacao().getSelectedItem();

    boolean liberaTable = operacao.getOperacao().equalsIgnoreCase("C") || operacao.getOperacao().equalsIgnoreCase("T");
    table.setEnabled(!liberaTable);

    if (column == 4) {
      JCheckBox check = new JCheckBox();
      check.setOpaque(false);
      check.setHorizontalAlignment(SwingConstants.CENTER);
      if (value instanceof Boolean) {
        check.setSelected(((Boolean) value).booleanValue());
      }
      c = check;
    } else {
      JLabel label = new JLabel((String) value);
      label.setOpaque(false);
      label.setFont(table.getFont());
      c = label;
    }
    return c;
  }
}
