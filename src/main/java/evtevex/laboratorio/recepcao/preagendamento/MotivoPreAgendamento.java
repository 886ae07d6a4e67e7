/*
 * Dialog that collects a free-text reason for a pre-schedule. A labelled text area fills the
 * central panel, and OK is accepted only when the text is not blank. Callers can preload the text
 * with setDescricaoMotivo and read it back with getDescricaoMotivo.
 */
package evtevex.laboratorio.recepcao.preagendamento;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextAreaDocument;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

public class MotivoPreAgendamento extends AbstractDialogoOKCancelar {

  /**
   * Single text area used by the layout, the OK check and the getter and setter pair.
   */
  JTextArea textMotivo = new JTextArea(new TTextAreaDocument(200));

  public MotivoPreAgendamento(Frame pai) {
    super(pai, "Motivo Pré-Agendamento");
    iniciar();
    setLocationRelativeTo(pai);
  }

  private void iniciar() {
    setUsuarioPodeCancelar(true);
    // Clicking the window's close button does nothing on its own.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    JPanel panel = getPanelCentral();
    panel.setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();

    c.gridx = 0;
    c.gridy = 0;
    c.anchor = GridBagConstraints.WEST;
    panel.add(ComponenteFactory.novoJLabel("Motivo", 'D', null, textMotivo), c);
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridy++;
    // Replaces the HORIZONTAL fill set just above, so the text area stretches both ways in the row
    // below the label.
    c.fill = GridBagConstraints.BOTH;
    c.weighty = 1;
    panel.add(new JScrollPane(textMotivo), c);

    setSize(new Dimension(300, 200));
    ScreenUtil.requisitarFoco(textMotivo);
  }

  @Override
  public boolean acaoOk() {
    // Blank text shows an error, puts focus back in the field and returns false, so the
    // confirmation is refused.
    if (Funcoes.textoVazio(textMotivo.getText())) {
      Funcoes.mensagem(this, "O motivo pré-agendamento não foi informado.", Funcoes.MENSAGEM_ERRO);
      ScreenUtil.requisitarFoco(textMotivo);
      return false;
    }
    return true;
  }

  public void setDescricaoMotivo(String motivo) {
    textMotivo.setText(motivo);
  }

  public String getDescricaoMotivo() {
    return textMotivo.getText();
  }
}
