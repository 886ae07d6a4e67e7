/*
 * Dialog for editing one free-text observation. Callers preload it with setObs, show it, then read
 * isOk and getObs. The extra OK listener marks acceptance and only hides the window, so the text
 * stays readable after it closes.
 */
package evtevex.laboratorio.recepcao;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextAreaDocument;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

class EditorObservacao extends AbstractDialogoOKCancelar {

  private JTextArea text = new JTextArea(new TTextAreaDocument(500), "", 20, 5);
  private JScrollPane scroll = new JScrollPane(text);
  private boolean isOK = false;

  /**
   * Returns null for a window that is neither a Frame nor a Dialog.
   */
  public static EditorObservacao novaInstancia(Window pai) {
    if (pai instanceof Frame) {
      return new EditorObservacao( (Frame) pai);
    } else if (pai instanceof Dialog) {
      return new EditorObservacao( (Dialog) pai);
    }
    return null;
  }

  public EditorObservacao(Dialog pai) {
    super(pai, "Observação");
    montaTela();
  }

  public EditorObservacao(Frame pai) {
    super(pai, "Observação");
    montaTela();
  }


  private void montaTela() {
    setName("EditorObservacao");
    JPanel panelCentral = getPanelCentral();
    panelCentral.setLayout(new BorderLayout());
    panelCentral.setSize(new Dimension(200, 300));
    text.setPreferredSize(new Dimension(400, 300));
    text.setLineWrap(true);
    // isOK becomes true only here and is never reset in this class, so a reused instance keeps
    // reporting acceptance; closing any other way leaves it false.
    getBotaoOK().addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        isOK = true;
        setVisible(false);
      }
    });
    text.setBorder(new TitledBorder(""));
    panelCentral.add(scroll, BorderLayout.CENTER);
    setSize(450, 200);
    // Centred on the screen rather than on the parent window.
    ScreenUtil.centralizar(this);
  }

  public String getObs() {
    return text.getText();
  }

  public void setObs(String text) {
    this.text.setText(text);
  }

  public boolean isOk() {
    return isOK;
  }
}
