/*
 * Edits a Font property. A label shows the current font name, and a small button opens a font
 * dialog owned by the top-level container of the selection's page. When the user confirms, the
 * chosen font replaces the stored one and change listeners are notified.
 */
package evtevex.relatorio.editor.propriedade;

import evtevex.util.DialogoFonte;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;

public class EditorFont extends EditorPropriedade
{
  private JLabel lbl = new JLabel();
  private JButton btnConfigurar = new JButton("...");
  private Font fonte;

  public EditorFont()
  {
    add(lbl, BorderLayout.CENTER);
    add(btnConfigurar, BorderLayout.EAST);
    btnConfigurar.setPreferredSize(new Dimension(20, 20));

    btnConfigurar.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        Container pai = getComponenteTopo();
        // The dialog needs a Frame or Dialog owner, so if the top container is null or of any
        // other type, clicking the button does nothing.
        if((pai instanceof Frame) || (pai instanceof Dialog))
        {
          DialogoFonte df;
          if(pai instanceof Frame)
            df = new DialogoFonte((Frame)pai,
                                  "Configuração de fonte",
                                  true);
          else
            df = new DialogoFonte((Dialog)pai,
                                  "Configuração de fonte",
                                  true);

          // The dialog starts from the current font, and ok() is checked only after setVisible
          // returns.
          df.setFonte(fonte);
          df.setVisible(true);

          if(df.ok())
          {
            // Only the stored font changes here; the label text is updated only through setValor.
            fonte = df.getFonte();
            fireStateChanged();
          }
        }
      }
    });
  }

  public void setValor(Object valor)
  {
    if(valor instanceof Font)
    {
      fonte = (Font)valor;
      lbl.setText(((Font)valor).getFontName());
    }
  }

  public Object getValor()
  {
    return fonte;
  }

  public Object getValorUsuario()
  {
    return (fonte == null) ? "" : fonte.getFontName();
  }

  public void atualizar()
  {
  }
}
