/*
 * Edits a bar format property stored as an integer index from 0 to 2, shown as one of three combo
 * box entries. User selections notify change listeners, while setValor selects an entry without
 * notifying them by switching the combo box's action command for the duration of the call.
 */
package evtevex.relatorio.editor.propriedade;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

public class EditorFormatoBarra extends EditorPropriedade
{
  private JComboBox cbx = new JComboBox(
      new String[]{"Formato 2x5", "Formato 3x9", "Formato 3x9R"});

  public EditorFormatoBarra()
  {
    add(cbx, BorderLayout.CENTER);

    cbx.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Only events carrying the "ok" command notify listeners; setValor sets "cancelado" while
        // it selects.
        if(e.getActionCommand() == "ok")
          fireStateChanged();
      }
    });
  }

  public void setValor(Object valor)
  {
    if(valor instanceof Integer)
    {
      // selecao programatica nao deve notificar os ouvintes
      cbx.setActionCommand("cancelado");
      switch(((Integer)valor).intValue())
      {
        case 0:
          cbx.setSelectedIndex(0);
          break;
        case 1:
          cbx.setSelectedIndex(1);
          break;
        case 2:
          cbx.setSelectedIndex(2);
          break;
        default:
          // Any other integer clears the selection, so getValor then returns -1; for example,
          // setValor(7) leaves nothing selected.
          cbx.setSelectedItem(null);
      }
      cbx.setActionCommand("ok");
    }
  }

  public Object getValor()
  {
    // Indices 0, 1 and 2 map to themselves. No selection yields -1.
    switch(cbx.getSelectedIndex())
    {
      case 0:
        return new Integer(0);
      case 1:
        return new Integer(1);
      case 2:
        return new Integer(2);
      default:
        return new Integer(-1);
    }
  }

  public Object getValorUsuario()
  {
    Object item = cbx.getSelectedItem();
    return (item == null) ? "" : item.toString();
  }

  public void atualizar()
  {
  }
}
