/*
 * Edits a shape type property stored as an integer from 0 to 3, which indexes the four combo box
 * labels. User selections notify change listeners, and setValor switches the action command so
 * that its own selection does not.
 */
package evtevex.relatorio.editor.propriedade;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

public class EditorTipoForma extends EditorPropriedade
{
  private JComboBox cbx = new JComboBox(
      new String[]{"Retângulo", "Círculo", "Linha Horizontal", "Linha Vertical"});

  public EditorTipoForma()
  {
    add(cbx, BorderLayout.CENTER);

    cbx.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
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
      // Values outside 0 to 3 match no case and leave the current selection unchanged.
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
        case 3:
          cbx.setSelectedIndex(3);
          break;
      }
      cbx.setActionCommand("ok");
    }
  }

  public Object getValor()
  {
    switch(cbx.getSelectedIndex())
    {
      case 0:
        return new Integer(0);
      case 1:
        return new Integer(1);
      case 2:
        return new Integer(2);
      case 3:
        return new Integer(3);
      default:
        // No selection, index -1, reads as 0, the first shape.
        return new Integer(0);
    }
  }

  public Object getValorUsuario()
  {
    Object item = cbx.getSelectedItem();
    // Returns an empty string rather than null when nothing is selected.
    return (item == null) ? "" : item.toString();
  }

  public void atualizar()
  {
  }
}
