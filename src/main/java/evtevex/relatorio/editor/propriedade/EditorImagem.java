/*
 * Edits an image property whose stored form is a Base64 string. A browse button lets the user pick
 * an image file, loads it into an ImageIcon and notifies change listeners. setValor decodes a
 * Base64 string into the icon, and getValor re-encodes the icon's image bytes through ImagemUtils.
 */
package evtevex.relatorio.editor.propriedade;

import evtevex.util.ImagemUtils;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;

import org.apache.commons.codec.binary.Base64;

public class EditorImagem extends EditorPropriedade
{
  private JLabel lbl = new JLabel();
  private JButton btnProcurar = new JButton("...");
  private ImageIcon imagem = null;

  public EditorImagem()
  {
    add(lbl, BorderLayout.CENTER);
    add(btnProcurar, BorderLayout.EAST);

    btnProcurar.setPreferredSize(new Dimension(20, 20));

    btnProcurar.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        JFileChooser fc = ComponenteFactory.novoJFileChooser();
        fc.setFileFilter(ComponenteFactory.novoFileFilter(
            "Arquivo de imagem", "gif", "bmp", "jpg", "jpeg", "png"));

        // Only an approved choice replaces the image; cancelling keeps the previous image and
        // sends no notification.
        if(fc.showOpenDialog(getTopLevelAncestor()) == JFileChooser.APPROVE_OPTION)
        {
          imagem = new ImageIcon(fc.getSelectedFile().getPath());
          lbl.setText("Imagem");
          fireStateChanged();
        }
      }
    });
  }

  public void setValor(Object valor)
  {
    // o valor e a imagem codificada em Base64
    if(valor instanceof String && ((String)valor).length() > 0)
    {
      try
      {
        // If decoding or loading throws, the error is shown through ErrorLogger and the previous
        // image and label stay as they were.
        imagem = new ImageIcon(new Base64().decode((String)valor));
        lbl.setText("Imagem");
      }
      catch(Exception e)
      {
        ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "EditorImagem: 53");
      }
    }
    else
    {
      // A null, non-String or empty value clears the image but leaves the label text unchanged;
      // getValorUsuario still reports an empty string because it checks imagem first.
      imagem = null;
    }
  }

  public Object getValor()
  {
    // Returns an empty string when there is no image, the same empty value that setValor treats as
    // no image.
    if(imagem != null)
      return new Base64().encodeAsString(
          ImagemUtils.imageToByte(imagem.getImage()));
    else
      return "";
  }

  public Object getValorUsuario()
  {
    return (imagem == null) ? "" : lbl.getText();
  }

  public void atualizar()
  {
  }
}
