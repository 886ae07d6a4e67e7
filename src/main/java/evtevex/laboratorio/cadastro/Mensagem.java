/*
 * An OK/Cancel dialog titled "Mensagem" that holds one scrolled text area; callers seed it with
 * setMensagem and read the edited text back with getMensagem.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextAreaDocument;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class Mensagem
    extends AbstractDialogoOKCancelar {
  private JTextArea textMensagem = new JTextArea(new TTextAreaDocument(500));

  /**
   * Picks the constructor by the owner's runtime type; any owner that is neither a Dialog nor a
   * Frame, null included, yields null, so callers must check the result.
   */
  public static Mensagem novaInstancia(Object owner) {
    if (owner instanceof Dialog)
      return new Mensagem( ( (Dialog) owner));
    else if (owner instanceof Frame)
      return new Mensagem( ( (Frame) owner));
    else
      return null;
  }

  public Mensagem(Dialog owner) {
    super(owner, "Mensagem");
    montaTela();
  }

  public Mensagem(Frame owner) {
    super(owner, "Mensagem");
    montaTela();
  }

  /**
   * The text area fills the centre of the dialog's central panel inside a scroll pane.
   */
  private void montaTela() {
    this.setSize(new Dimension(300, 200));
    getPanelCentral().setLayout(new BorderLayout());
    getPanelCentral().add(new JScrollPane(textMensagem), BorderLayout.CENTER);
    ScreenUtil.montaSaidaTextArea(textMensagem);
  }

  public void setMensagem(String mensagem) {
    textMensagem.setText(mensagem);
  }

  public String getMensagem() {
    return textMensagem.getText();
  }
}
