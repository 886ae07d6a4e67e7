/*
 * Edits a text property in a borderless text field and notifies change listeners when the user
 * presses Enter. getValor and getValorUsuario both return the text as typed.
 */
package evtevex.relatorio.editor.propriedade;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

public class EditorString extends EditorPropriedade
{
  private JTextField txtString = new JTextField();

  public EditorString()
  {
    add(txtString, BorderLayout.CENTER);
    txtString.setBorder(null);

    txtString.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        fireStateChanged();
      }
    });
  }

  public void setValor(Object valor)
  {
    // Null shows as an empty field, so getValor then returns an empty string.
    txtString.setText((valor == null) ? "" : valor.toString());
  }

  public Object getValor()
  {
    return txtString.getText();
  }

  public Object getValorUsuario()
  {
    return txtString.getText();
  }

  public void atualizar()
  {
  }
}
