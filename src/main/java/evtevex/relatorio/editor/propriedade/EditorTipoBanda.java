/*
 * Edits a band type property stored as an integer from 0 to 5, each mapped to the combo box entry
 * at the same index. User selections notify change listeners, while setValor switches the action
 * command so that its own selection does not.
 */
package evtevex.relatorio.editor.propriedade;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

public class EditorTipoBanda extends EditorPropriedade
{
  private JComboBox cbx = new JComboBox(
    new String[]
    {
      "Cabeçalho Página",
      "Cabeçalho Grupo",
      "Detalhe",
      "Rodapé Grupo",
      "Sumário",
      "Rodapé Página"
    });

  public EditorTipoBanda()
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
      // An integer outside 0 to 5 matches no case, so the current selection stays as it was.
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
        case 4:
          cbx.setSelectedIndex(4);
          break;
        case 5:
          cbx.setSelectedIndex(5);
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
      case 4:
        return new Integer(4);
      case 5:
        return new Integer(5);
      default:
        // With no selection, index -1 falls through to here and reads as 0, the first entry.
        return new Integer(0);
    }
  }

  public Object getValorUsuario()
  {
    // Returns the selected label itself, which is null when nothing is selected.
    return cbx.getSelectedItem();
  }

  public void atualizar()
  {
  }
}
