/*
 * Edits an integer property in a borderless text field and notifies change listeners when the user
 * presses Enter. The last value passed to setValor is kept as a fallback for when the typed text
 * is not a valid integer.
 */
package evtevex.relatorio.editor.propriedade;

import evtevex.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

public class EditorInteiros extends EditorPropriedade
{
  private JTextField txtInteiro = new JTextField();
  /**
   * Starts at "0", so invalid text before any setValor call reads as 0.
   */
  private String anterior = "0";

  public EditorInteiros()
  {
    add(txtInteiro, BorderLayout.CENTER);
    txtInteiro.setBorder(null);

    txtInteiro.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        fireStateChanged();
      }
    });
  }

  public void setValor(Object valor)
  {
    if(valor instanceof Integer)
    {
      txtInteiro.setText(valor.toString());
      anterior = txtInteiro.getText();
    }
  }

  public Object getValor()
  {
    String tmp = txtInteiro.getText();
    // For example, after setValor(12), typing "abc" makes this return 12, while typing "30"
    // returns 30.
    return StringUtil.validaInteiro(tmp) ? new Integer(tmp) : new Integer(anterior);
  }

  public Object getValorUsuario()
  {
    return txtInteiro.getText();
  }

  public void atualizar()
  {
  }
}
