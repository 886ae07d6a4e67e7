/*
 * Modal "Coparticipação" dialog that asks for a percentage, prefilled with the value passed in, or
 * 0 when that value is null. When the dialog is shown, the field is selected and focused. OK
 * parses the text into percentual, using 0 for empty text, and sets isOk. Cancel clears isOk and
 * leaves percentual untouched. The caller reads isOk and getPercentual after the modal dialog
 * returns.
 */
package evtevex.laboratorio.recepcao;

import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PerguntaPercentualBalcaoExames extends JDialog {
  private final JLabel labelMensagem = new JLabel("Insira o percentual:");
  private final TTextField textPercentual = new TTextField(6, TTextField.DECIMAL);
  private final JPanel panelPrinc = new JPanel(new GridBagLayout());
  private final JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
  private final JButton buttonOk = new JButton("OK");
  private final JButton buttonCancelar = new JButton("Cancelar");
  private boolean isOk = false;
  /**
   * Holds the value passed in until OK replaces it, so after Cancel getPercentual still returns
   * that original value.
   */
  Double percentual = null;



  public PerguntaPercentualBalcaoExames(Frame owner, Double percentual) {
    super(owner, "Coparticipação", true);
    this.percentual = percentual;
    montaTela();
  }

  public PerguntaPercentualBalcaoExames(Dialog owner, Double percentual) {
    super(owner, "Coparticipação", true);
    this.percentual = percentual;
    montaTela();
  }

  private void montaTela() {
    this.addComponentListener(new ComponentListener() {

      @Override
      public void componentResized(ComponentEvent e) {
      }

      @Override
      public void componentMoved(ComponentEvent e) {
      }

      @Override
      public void componentShown(ComponentEvent e) {
        // Selecting all the text when the dialog is shown lets the first keystroke replace the
        // prefilled value.
        textPercentual.selectAll();
        ScreenUtil.requisitarFoco(textPercentual);
      }

      @Override
      public void componentHidden(ComponentEvent e) {
      }
    });
    setSize(180, 115);
    // Centering runs after setSize because the position is worked out from the dialog's size.
    ScreenUtil.centralizar(this);
    this.setResizable(false);
    this.setLayout(new BorderLayout());
    // The window's close control does nothing, so the dialog is left through OK or Cancel, which
    // set isOk explicitly.
    setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    Funcoes.montaEnter((JComponent) this.getContentPane());
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1;
    panelPrinc.add(labelMensagem, c);
    c.gridy++;
    // A null percentage is shown as 0 formatted through formataDecimal, so the field never starts
    // empty.
    textPercentual.setText(Funcoes.formataDecimal(percentual == null ? 0 : percentual));
    panelPrinc.add(textPercentual, c);

    buttonOk.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        if (Funcoes.textoVazio(textPercentual)) {
          percentual = (double) 0;
        } else {
          // limpaDecimal turns the formatted text into a plain number string before it is parsed.
          percentual = Double.parseDouble(Funcoes.limpaDecimal(textPercentual.getText()));
        }
        isOk = true;
        setVisible(false);
      }
    });
    buttonCancelar.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        // Callers must check isOk before trusting getPercentual, because Cancel does not reset the
        // stored value.
        isOk = false;
        setVisible(false);
      }
    });

    buttonOk.setMnemonic('O');
    panelBotoes.add(buttonOk);
    buttonCancelar.setMnemonic('C');
    panelBotoes.add(buttonCancelar);

    this.add(panelPrinc, BorderLayout.CENTER);
    this.add(panelBotoes, BorderLayout.SOUTH);
  }

  public Double getPercentual() {
    return percentual;
  }

  public boolean isOk() {
    return isOk;
  }
}
