/*
 * Builds a modal dialog that asks for a fasting time as text, with a "Não informado" checkbox as
 * the alternative. The window close button does nothing, so pressing Salvar is the only way out.
 * Salvar hides the dialog only when the text passes Funcoes.verificaIntervaloHora or the checkbox
 * is ticked. Because the dialog is modal, the caller reads getTempoJejum and isJejumNaoInformado
 * after setVisible(true) returns. When the field loses focus, short entries are padded into an
 * hours:minutes form.
 */
package evtevex.laboratorio.recepcao.util;

import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class SolicitarJejum extends JDialog {

  private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));

  private JPanel panelTopo = new JPanel(null);

  private JButton buttonSalvar = new JButton("Salvar");

  private TTextField txtTempo = new TTextField(5,TTextField.TEMPO);

  private JLabel label = new JLabel("Tempo de jejum:");
  
  private JCheckBox checkNaoInformado = new JCheckBox("Não informado");

  /**
   * Returns null when the owner is neither a Frame nor a Dialog, so callers must check the result
   * before showing it.
   */
  public static SolicitarJejum novaInstancia(Object pai) {
    if (pai instanceof Frame) {
      return new SolicitarJejum((Frame) pai);
    } else if (pai instanceof Dialog) {
      return new SolicitarJejum((Dialog) pai);
    }
    return null;
  }

  public SolicitarJejum(Frame owner) {
    super(owner, "Jejum");
    // The constructor does not rethrow a build failure. The error is shown against the owner and
    // the object is still created.
    try {
      jbInit();
    }
    catch (Exception ex) {
      ErrorLogger.mostraMensagem(owner, ex.getMessage(), ex.getStackTrace());
    }
  }
  
  public SolicitarJejum(Dialog owner) {
    super(owner, "Jejum");
    try {
      jbInit();
    }
    catch (Exception ex) {
      ErrorLogger.mostraMensagem(owner, ex.getMessage(), ex.getStackTrace());
    }
  }

  /**
   * panelTopo has a null layout, so every component inside it needs the explicit setBounds calls
   * below or it will not appear.
   */
  private void jbInit() throws Exception {
    this.setLayout(new BorderLayout());
    this.setSize(140, 135);
    this.setLocationRelativeTo(getParent());
    this.setModal(true);
    this.setResizable(false);
    // There is no cancel button and closing does nothing, so the user must either supply a valid
    // time or tick the checkbox.
    this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

    this.add(panelBotoes, BorderLayout.SOUTH);
    this.add(panelTopo, BorderLayout.CENTER);

    panelBotoes.add(buttonSalvar);

    panelTopo.add(label);
    panelTopo.add(txtTempo);
    panelTopo.add(checkNaoInformado);

    label.setBounds(5, 5, 130, 14);
    txtTempo.setBounds(5, 20, 100, 20);
    checkNaoInformado.setBounds(5, 40, 120, 20);

    buttonSalvar.setMnemonic('S');

    Funcoes.montaEnter(panelTopo);
    Funcoes.montaEnter(panelBotoes);

    // Selecting the text each time the dialog is shown lets typing replace a value set earlier
    // through setTempoJejum.
    this.addComponentListener(new ComponentAdapter() {
      public void componentShown(ComponentEvent e) {
        txtTempo.selectAll();
        txtTempo.grabFocus();
      }
    });

    buttonSalvar.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // If the checkbox is ticked, any text is accepted, and getTempoJejum still returns that
        // text unchecked.
        if (!Funcoes.verificaIntervaloHora(txtTempo.getText()) && !checkNaoInformado.isSelected()) {
          Funcoes.mensagem(SolicitarJejum.this, "Tempo inválido para o jejum", JOptionPane.INFORMATION_MESSAGE);
          ScreenUtil.requisitarFoco(txtTempo);
        } else {
          // The dialog is hidden rather than disposed, so its fields stay readable after the modal
          // call returns.
          setVisible(false);
        }
      }
    });

    txtTempo.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        String temp = txtTempo.getText();
        // Bare digits become a full time: "5" becomes "05:00" and "12" becomes "12:00". Other
        // lengths are left unchanged.
        if (Funcoes.isNumeric(temp)) {
          if (temp.length() == 1) {
            temp = "0" + temp + ":00";
          } else if (temp.length() == 2) {
            temp = temp + ":00";
          }
        } else if (Funcoes.verificaHora(temp)) {
          // For text accepted by verificaHora, a 3-character "12:" becomes "12:00" and a
          // 4-character "12:3" becomes "12:30".
          if (temp.length() == 3) {
            temp = temp + "00";
          } else if (temp.length() == 4) {
            temp = temp + "0";
          }
        }
        txtTempo.setText(temp);
      }
    });

  }

  public String getTempoJejum() {
    return txtTempo.getText();
  }

  public void setTempoJejum(String tempo) {
    txtTempo.setText(tempo);
  }
  

  public boolean isJejumNaoInformado() {
    return checkNaoInformado.isSelected();
  }
  
}
