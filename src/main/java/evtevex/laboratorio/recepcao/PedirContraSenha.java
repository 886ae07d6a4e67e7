/*
 * Modal dialog that shows a password and asks for the counter-password needed to release a
 * discount above the limit. The constructor stores the password, and jbInit lays out the
 * fixed-position fields, writes the password into labelValorSenha and attaches the button
 * handlers. OK checks the typed value against the label's text through
 * ContrassenhaDesconto.validaContraSenha and only hides the dialog on a match or on empty input.
 * Cancel sets ok to false. The caller shows the dialog and reads isOK once it closes.
 */
package evtevex.laboratorio.recepcao;

import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Diálogo para pedir a contrassenha quando o valor de desconto informado excede o limite permitido.
 */
class PedirContraSenha extends JDialog implements DisposeListener {
  JLabel label1 = new JLabel("O valor informado para desconto excedeu o limite permitido.");
  JLabel label2 = new JLabel("Para liberar o desconto informe a contrassenha.");
  JLabel labelSenha = new JLabel("Senha");
  JLabel labelContraSenha = new JLabel("Contrassenha");
  JLabel labelValorSenha = new JLabel();
  TTextField txtContraSenha = new TTextField(8, TTextField.INTEIRO);
  JButton buttonOK = new JButton("OK");
  JButton buttonCancelar = new JButton("Cancelar");
  JPanel panelCentro = new JPanel(null);
  JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));

  boolean ok = false;
  String senha = "";

  /**
   * Only this Frame constructor registers with the Laboratorio window so the main window can
   * dispose this dialog; the Dialog constructor does not.
   */
  public PedirContraSenha(Frame janela, String senha) {
    super(janela, true);
    if (janela instanceof Laboratorio) {
      ((Laboratorio) janela).addDisposeListener(this);  // Adiciona este dialogo na lista de objetos para realizar dispose() do Laboratório.
    }
    this.senha = senha;
    try {
      jbInit();
    } catch (Exception ex) {
      // A layout error is shown in a message with no parent, and the dialog is still created.
      ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
    }
  }

  public PedirContraSenha(Dialog janela, String senha) {
    super(janela, true);
    this.senha = senha;
    try {
      jbInit();
    } catch (Exception ex) {
      ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
    }
  }

  /**
   * The fixed 450x220 size matches the absolute bounds below, because panelCentro has no layout
   * manager and each component must be placed by hand.
   */
  public void jbInit() throws Exception {
    this.setTitle("Contrassenha de desconto");
    this.setModal(true);
    this.setResizable(false);
    this.setSize(new Dimension(450, 220));
    this.setLocationRelativeTo(this.getParent());  // Centraliza a janela em relação à janela pai

    this.setLayout(new BorderLayout());
    this.getContentPane().add(panelCentro, BorderLayout.CENTER);
    this.getContentPane().add(panelBotoes, BorderLayout.SOUTH);
    panelBotoes.add(buttonOK);
    panelBotoes.add(buttonCancelar);

    panelCentro.add(label1);
    panelCentro.add(label2);
    panelCentro.add(labelSenha);
    panelCentro.add(labelValorSenha);
    panelCentro.add(labelContraSenha);
    panelCentro.add(txtContraSenha);

    Funcoes.montaEnter(panelCentro);
    Funcoes.montaEnter(panelBotoes);

    buttonOK.setMnemonic('O');
    buttonCancelar.setMnemonic('C');
    label1.setBounds(new Rectangle(5, 5, 430, 18));
    label2.setBounds(new Rectangle(5, 20, 430, 18));
    labelSenha.setBounds(new Rectangle(5, 38, 430, 18));
    labelValorSenha.setBounds(new Rectangle(5, 55, 430, 24));
    labelContraSenha.setBounds(new Rectangle(5, 76, 430, 18));
    txtContraSenha.setBounds(new Rectangle(5, 91, 430, 24));
    labelValorSenha.setBorder(new TitledBorder(""));

    // The password is kept as label text because the OK handler reads it back from the label, not
    // from the senha field.
    labelValorSenha.setText(senha);
    txtContraSenha.requestFocus();

    buttonOK.addActionListener(new java.awt.event.ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        // With an empty counter-password, OK closes the dialog without validating, leaving ok at
        // its current value, which is false on first use.
        if (!Funcoes.textoVazio(txtContraSenha.getText())) {
          ok = ContrassenhaDesconto.validaContraSenha(labelValorSenha.getText(), txtContraSenha.getText());
          // On a wrong counter-password the dialog stays open and focus returns to the field for
          // another try.
          if (!ok) {
            Funcoes.mensagem(PedirContraSenha.this, "Contrassenha incorreta", Funcoes.MENSAGEM_INFORMACAO);
            txtContraSenha.requestFocus();
            return;
          }
        }
        setVisible(false);
      }
    });

    buttonCancelar.addActionListener(new java.awt.event.ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        // Cancel always clears ok, even after an earlier successful check.
        ok = false;
        setVisible(false);
      }
    });
  }

  public boolean isOK() {
    return ok;
  }

  /**
   * Replaces the first explanation line, for callers that need a different reason text.
   */
  public void setMensagem(String mensagem) {
    label1.setText(mensagem);
  }

  public void setMensagem2(String mensagem) {
    label2.setText(mensagem);
  }

}
