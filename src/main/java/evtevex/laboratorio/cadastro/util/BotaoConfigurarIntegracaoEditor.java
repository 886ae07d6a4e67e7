/*
 * Table cell editor that shows a button labelled with the cell's value. Clicking the button ends
 * the edit, and reading the value then ticks the checkbox given to the constructor. That checkbox
 * also backs the DefaultCellEditor superclass, but the component handed to the table is always the
 * button.
 */
package evtevex.laboratorio.cadastro.util;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTable;

public class BotaoConfigurarIntegracaoEditor extends DefaultCellEditor {
  protected JButton botaoConfigurar;
  private String label;
  /**
   * Set when the editor component is requested and cleared only in stopCellEditing.
   */
  private boolean clicou;
  private JCheckBox checkConfigurarExame;
   public BotaoConfigurarIntegracaoEditor(JCheckBox checkConfigurarExame) {
      super(checkConfigurarExame);
      this.checkConfigurarExame = checkConfigurarExame;
      botaoConfigurar = new JButton();
      botaoConfigurar.setOpaque(true);
      // fireEditingStopped bypasses stopCellEditing, so clicou is still true when the table reads
      // the value and the checkbox gets ticked.
      botaoConfigurar.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          fireEditingStopped();
        }
      });
  }

  // Get a suitable editor component.
  public Component getTableCellEditorComponent(JTable table, Object value,
                   boolean isSelected, int row, int column) {
    // Button colours follow the row's selection state so the button blends into the table.
    if (isSelected) {
      botaoConfigurar.setForeground(table.getSelectionForeground());
      botaoConfigurar.setBackground(table.getSelectionBackground());
    } else {
      botaoConfigurar.setForeground(table.getForeground());
      botaoConfigurar.setBackground(table.getBackground());
    }
    // A null cell shows an empty label, and that empty string is also what getCellEditorValue
    // returns.
    label = (value ==null) ? "" : value.toString();
    botaoConfigurar.setText(label);
    clicou = true;
    return botaoConfigurar;
  }

  // Marks the checkbox if the cell was clicked and returns the button label.
  public Object getCellEditorValue() {
    if (clicou) {
    	this.checkConfigurarExame.setSelected(true);

    }
    return label;
  }

  // Resets the click flag before the superclass ends editing.
  public boolean stopCellEditing() {
    clicou = false;
    return super.stopCellEditing();
  }
}
