/*
 * Edits a format mask with an editable combo box preloaded with StringUtil's number and date
 * masks, so the user can pick a listed mask or type any text. setValor keeps its own selection
 * silent by switching the action command, and no selection reads back as an empty string.
 */
package evtevex.relatorio.editor.propriedade;

import evtevex.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

public class EditorMascara extends EditorPropriedade
{
  private JComboBox cbx = new JComboBox(StringUtil.MASCARAS_NUMERO_DATA);

  public EditorMascara()
  {
    add(cbx, BorderLayout.CENTER);

    cbx.setEditable(true);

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
    cbx.setActionCommand("cancelado");
    // Any object is accepted, including one that is not in the list, because the combo box is
    // editable.
    cbx.setSelectedItem(valor);
    cbx.setActionCommand("ok");
  }

  public Object getValor()
  {
    Object tmp = cbx.getSelectedItem();
    return (tmp == null) ? "" : tmp;
  }

  public Object getValorUsuario()
  {
    return getValor();
  }

  public void atualizar()
  {
  }
}
