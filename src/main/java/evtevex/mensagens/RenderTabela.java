/*
 * Paints message-table cells so unread rows stand out. For the row being drawn it reads the
 * situation and type columns from the table model, draws rows not marked read in bold and
 * transparent, and colours the text by message type.
 */
package evtevex.mensagens;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderizador de células
 */
class RenderTabela extends DefaultTableCellRenderer
{
  private static final String TIPO_USO_DISCO = "D";
  private static final String TIPO_NOVA_VERSAO = "A";
  private static final String TIPO_BACKUP = "B";
  
  /**
   * Indexes into the table model, not the visible columns.
   */
  private static final int COLUNA_SITUACAO = 4;
  private static final int COLUNA_TIPO = 8;
  
  private static final Color FUCSIA = new Color(202, 44, 146);
  private static final Color LARANJA = new Color(252,113,20);
  private static final Color AZUL = new Color(27,153,161);
  

public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
{
  JComponent c = (JComponent)super.getTableCellRendererComponent(table, value,   isSelected, hasFocus, row, column);
  
  // A row counts as read only when its situation value is "R" in either case; null or any other
  // value gives bold text.
  boolean lida = (table.getModel().getValueAt(row, COLUNA_SITUACAO) != null
      && table.getModel().getValueAt(row, COLUNA_SITUACAO).toString().equalsIgnoreCase("R"));
  
  // Unread rows that are not selected are non-opaque, so the white background set below is not
  // painted and the table's own background shows through.
  c.setOpaque(lida || isSelected);
  c.setFont(table.getFont());
  
  if (!lida)
    c.setFont(new Font(table.getFont().getFontName(), Font.BOLD, table.getFont().getSize()));
  
  // cor conforme o tipo da mensagem
  if (table.getModel().getValueAt(row, COLUNA_TIPO).toString().equals(TIPO_BACKUP))
    c.setForeground(FUCSIA);
  else if (table.getModel().getValueAt(row, COLUNA_TIPO).toString().equals(TIPO_NOVA_VERSAO))
    c.setForeground(LARANJA);
  else if (table.getModel().getValueAt(row, COLUNA_TIPO).toString().equals(TIPO_USO_DISCO))
    c.setForeground(AZUL);
  else
    c.setForeground(table.getForeground());
  
  if (isSelected)
    c.setBackground(table.getSelectionBackground());
  else
    c.setBackground(Color.white);
  
  return c;
  }
}
