/*
 * Shows a modal table of a requisition's tubes for choosing which ones to confirm. tubos is a flat
 * list of triples (tube, exam/material, Boolean). iniciar records triples already true as locked
 * rows and sets the rest to true. The table model then reads and writes that same list, so the
 * caller's list is changed in place. The buttons mark or unmark only unlocked rows, OK sets the
 * result flag, and getSelecionados returns the tube texts of checked, unlocked rows after the
 * dialog closes.
 */
package evtevex.laboratorio.triagem.apoio;

import evtevex.laboratorio.triagem.apoio.conferencialote.ConferenciaLote;
import evtevex.util.ScreenUtil;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

public class DialogoExamesRequisicao extends JDialog implements ActionListener {
   private JButton buttonMarcarTodos = ComponenteFactory.novoJButton("Marcar todos", (char)0, this, null, null);
   private JButton buttonDesmarcarTodos = ComponenteFactory.novoJButton("Desmarcar todos", (char)0, this, null, null);
   private JButton buttonOk = ComponenteFactory.novoJButton("OK", 'O', this, null, null);
   private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this, null, null);
   /**
    * The caller's triple list, shared with the table model; every third element, starting at index
    * 2, must be a Boolean.
    */
   private List modelo;
   /**
    * Row numbers of tubes already confirmed on entry. For example, index 5 belongs to row 1
    * because 5/3 = 1, and these rows cannot be edited.
    */
   private List<Integer> conferidos = new ArrayList<Integer>();
   private boolean ok;

   /**
    * Returns null when the parent is neither a Frame nor a Dialog.
    */
   public static DialogoExamesRequisicao novaInstancia(Object pai, String requisicao, List tubos) {
      if (pai instanceof Frame)
         return new DialogoExamesRequisicao((Frame)pai, requisicao, tubos);
      else if (pai instanceof Dialog)
         return new DialogoExamesRequisicao((Dialog)pai, requisicao, tubos);
      return null;
   }

   public DialogoExamesRequisicao(Frame pai, String requisicao, List tubos) {
      super(pai, "Exames da requisi\u00e7\u00e3o " + requisicao, true);
      iniciar(tubos);
   }

   public DialogoExamesRequisicao(Dialog pai, String requisicao, List tubos) {
      super(pai, "Exames da requisi\u00e7\u00e3o " + requisicao, true);
      iniciar(tubos);
   }

   public void actionPerformed(ActionEvent e) {
      Object o = e.getSource();

      if (o == buttonOk || o == buttonCancelar) {
         // Both buttons close the dialog; only OK leaves ok true, and callers should check ok()
         // before calling getSelecionados.
         ok = o == buttonOk;
         dispose();

      } else if (o == buttonMarcarTodos || o == buttonDesmarcarTodos) {
         Boolean valor = o == buttonMarcarTodos ? Boolean.TRUE : Boolean.FALSE;
         // Visits only the Boolean cells; locked rows keep their true value.
         for (int i = 2; i < modelo.size(); i += 3) {
            if (!conferidos.contains(new Integer(i / 3)))
               modelo.set(i, valor);
         }
         repaint();
      }
   }

   public boolean ok() {
      return ok;
   }

   public List<String> getSelecionados() {
      ArrayList<String> sels = new ArrayList<String>();

      for (int i = 2; i < modelo.size(); i += 3) {
         // Locked rows are excluded even though their flag is true; the tube text sits two slots
         // before the flag.
         if (((Boolean)modelo.get(i)).booleanValue() && !conferidos.contains(new Integer(i / 3)))
            sels.add((String)modelo.get(i - 2));
      }
      return sels;
   }

   private void iniciar(List tubos) {
      // Rows not yet confirmed start checked, so by default everything still pending is selected.
      for (int i = 2; i < tubos.size(); i += 3) {
         if (((Boolean)tubos.get(i)).booleanValue())
            conferidos.add(new Integer(i / 3));
         else
            tubos.set(i, Boolean.TRUE);
      }
      // One label and one checkbox are reused for every cell the renderers paint, so each call
      // resets all of their visual properties.
      final JLabel label = new JLabel(); label.setOpaque(true); label.setPreferredSize(new Dimension(10, 30));
      final JCheckBox check = new JCheckBox(); check.setOpaque(true);
      final String[] colunas = new String[] {"Tubo", "Exame/Material", "Conferido"};
      // Assigned before the JTable is built, since the model's methods read modelo and the table
      // queries them while setting up its columns.
      modelo = tubos;
      JTable table = new JTable(new DefaultTableModel() {
         // Only the Conferido column of unlocked rows is editable.
         public boolean isCellEditable(int row, int column) {return
             column == 2 && !conferidos.contains(new Integer(row));}
         public String getColumnName(int column) {return colunas[column];}
         public Class<?> getColumnClass(int column) {return column == 2 ? Boolean.class : String.class;}
         public Object getValueAt(int row, int column) {return modelo.get(row * 3 + column);}
         public void setValueAt(Object aValue, int row, int column) {modelo.set(row * 3 + column, aValue);}
         public int getRowCount() {return modelo.size() / 3;}
         public int getColumnCount() {return 3;}
      });
      table.setDefaultRenderer(String.class, new TableCellRenderer() {
         public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                 boolean hasFocus, int row, int column) {
            Color back = conferidos.contains(new Integer(row)) ? ConferenciaLote.COR_LIDO : table.getBackground();

            // Selected locked rows keep their highlight colour, darkened by 30, instead of
            // switching to the normal selection colour.
            if (isSelected)
               back = back == ConferenciaLote.COR_LIDO ? ScreenUtil.escurecerCor(back, 30) : table.getSelectionBackground();
            label.setBackground(back);
            label.setForeground( isSelected ? table.getSelectionForeground() : table.getForeground() );
            label.setFont(table.getFont());
            label.setText(value.toString());
            label.setHorizontalAlignment(column == 1 ? SwingConstants.LEFT : SwingConstants.CENTER);
            return label;
         }
      });
      table.setDefaultRenderer(Boolean.class, new TableCellRenderer() {
         public Component getTableCellRendererComponent(JTable table,
            Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            boolean conferido = ((Boolean)value).booleanValue();
            Color back = conferidos.contains(new Integer(row)) ? ConferenciaLote.COR_LIDO : table.getBackground();

            if (isSelected)
               back = back == ConferenciaLote.COR_LIDO ? ScreenUtil.escurecerCor(back, 30) : table.getSelectionBackground();
            check.setBackground(back);
            check.setForeground( isSelected ? table.getSelectionForeground() : table.getForeground() );
            check.setHorizontalAlignment(SwingConstants.CENTER);
            check.setSelected(conferido);
            // The checkbox is greyed out for locked rows, matching the model's edit rule.
            check.setEnabled(!conferidos.contains(new Integer(row)));
            return check;
         }
      });
      getContentPane().setLayout(new BorderLayout());
      JPanel panel = new JPanel(new BorderLayout());
      JPanel aux = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 3));
      getContentPane().add(panel, BorderLayout.SOUTH);
      panel.add(aux, BorderLayout.WEST);
      aux.add(buttonMarcarTodos);
      aux.add(buttonDesmarcarTodos);
      panel.add(aux = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 3)), BorderLayout.CENTER);
      aux.add(buttonOk);
      aux.add(buttonCancelar);

      getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
      // calcular o tamanho que devem ter as linhas
      for (int i = 0; i < table.getRowCount(); i++) {
         JLabel l = new JLabel(table.getValueAt(i, 1).toString());
         l.setFont(table.getFont()); int h = l.getPreferredSize().height;
         // Each row is sized to the preferred height of its exam/material text in the table font,
         // plus 5 pixels.
         table.setRowHeight(i, l.getPreferredSize().height + 5);
      }
      // Caps the tube column at 35 pixels and the checkbox column at 75 pixels, leaving the rest
      // of the width to the exam/material text.
      table.getColumnModel().getColumn(0).setMaxWidth(35);
      table.getColumnModel().getColumn(2).setMaxWidth(75);
      // The dialog is packed to its components' preferred size and then centred on the screen.
      pack();
      setSize(getPreferredSize());
      ScreenUtil.centralizar(this);
   }
}
