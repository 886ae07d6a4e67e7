/*
 * Shows a modal dialog with one text area holding an exam's observation, titled with the exam
 * name; for example, exame "GLI" gives "Observação do Exame GLI". novaInstancia builds it for a
 * Frame or Dialog owner and fills the text. When salvar is true it makes the text editable and
 * shows Salvar; otherwise the text stays read-only and only Fechar shows. After the modal dialog
 * returns, textObs and ok hold the outcome.
 */
package evtevex.laboratorio.resultados;

import evtevex.util.ScreenUtil;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class DialogoObservacao    extends JDialog  implements ActionListener    {
  JTextArea      textObs          = new JTextArea();
  JButton        buttonSalvar     = ComponenteFactory.novoJButton("Salvar", 'S', this, null, null);
  JButton        buttonFechar     = ComponenteFactory.novoJButton("Fechar", 'F', this, null, null);
  /**
   * True only when the dialog was closed with Salvar; Fechar sets it false, and closing the window
   * any other way leaves it unchanged.
   */
  boolean        ok;

  public static DialogoObservacao novaInstancia(Object pai, String exame, String obs,boolean salvar) {
    DialogoObservacao dobs = null;

    if (pai instanceof Frame) {
      dobs = new DialogoObservacao((Frame)pai, exame);
    }
    else if (pai instanceof Dialog) {
      dobs = new DialogoObservacao((Dialog)pai, exame);
    }

    if (dobs != null) {
      dobs.textObs.setText(obs);
      dobs.textObs.setEditable(salvar);
      dobs.buttonSalvar.setVisible(salvar);
    }

    return dobs;

  }


  public DialogoObservacao(Frame pai, String exame) {
    super(pai, "Observação do Exame " + exame, true);

    iniciar();
  }

  public DialogoObservacao(Dialog pai, String exame) {
    super(pai, "Observação do Exame " + exame, true);

    iniciar();

  }

  public void actionPerformed(ActionEvent e) {
    Object o = e.getSource();
    if ( (o == buttonSalvar) || (o == buttonFechar)) {
      ok = (o == buttonSalvar);
      dispose();
    }
  }

  private void iniciar() {
    JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 3));

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(new JScrollPane(textObs), BorderLayout.CENTER);
    getContentPane().add(panel, BorderLayout.SOUTH);
    panel.add(buttonSalvar);
    panel.add(buttonFechar);

    // Read-only by default; novaInstancia switches this after iniciar has run.
    textObs.setEditable(false);

    setSize(new Dimension(450, 300));
    ScreenUtil.centralizar(this);
  }
}
