/*
 * Modal dialog that shows a Digitacao form for a consent term and captures what the user typed.
 * Callers construct it, call setPerguntas to load the questions and data, then show it. Because
 * the dialog is modal, setVisible(true) blocks until the print or close action hides it.
 * Afterwards getSalvarPressionado tells whether print was used, and getTermo returns the captured
 * text.
 */
package evtevex.service.impressao;

import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.digitacao.Digitacao;
import evtevex.laboratorio.digitacao.evento.DigitacaoEvento;
import evtevex.laboratorio.digitacao.evento.DigitacaoListener;
import evtevex.util.ScreenUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

class TelaTermo extends JDialog implements DisposeListener {

    private Digitacao digitacao = new Digitacao();
    /**
     * Set to true only by the print action and to false by the close action. It stays false if the
     * dialog is hidden any other way.
     */
    private boolean salvarPressionado = false;
    /**
     * Starts empty and is replaced only by the print action, so getTermo returns "" after a close.
     */
    private String digitado = "";

  public TelaTermo(Frame owner) {
    super(owner);
    try {
      jbInit();
    }
    catch (Exception ex) {
        // A jbInit failure is shown to the user instead of being thrown, which can leave the
        // dialog only partly built.
        ErrorLogger.mostraMensagem(owner, ex.getMessage(), ex.getStackTrace());
    }
  }

  public TelaTermo(Dialog owner) {
    super(owner);
    try {
      jbInit();
    }
    catch (Exception ex) {
	    ErrorLogger.mostraMensagem(owner, ex.getMessage(), ex.getStackTrace());
    }
  }
    
    public void setPerguntas(String perguntas, HashMap<String, Object> dados) {
        digitacao.carregarCampos(perguntas, dados);
        pack();
        // pack computes preferred sizes first, then the fixed 550x650 size overrides them.
        // Centering comes afterwards so that it uses the final size.
        setSize(550, 650);
        setLocationRelativeTo(getParent());
        digitacao.setFocoPrimeiroCampo();
    }

  public void jbInit() throws Exception {
    setModal(true);
    setLayout(new BorderLayout());
    setTitle("Termo Consentimento");
    setLocationRelativeTo(getParent());

    this.getContentPane().add(digitacao, BorderLayout.CENTER);
    // Save is hidden and print is shown, so the print action is the one that records the typed
    // term.
    digitacao.exibirCheckBoxImprimir(false);
    digitacao.exibirBotaoFechar(true);
    digitacao.exibirBotaoImprimir(true);
    digitacao.exibirBotaoSalvar(false);

    // Enter, on key release, clicks the focused button if there is one; otherwise it moves focus
    // to the next field of the form.
    ScreenUtil.addActionMap(digitacao,
            KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true),
            "enter",
            new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    Component owner = FocusManager.getCurrentManager().getFocusOwner();
                    if (owner instanceof JButton) {
                        ((JButton)owner).doClick();
                    }
                    else {
                        digitacao.setFocoProximo();
                    }
                }
            });

    digitacao.addDigitacaoListener(new DigitacaoListener() {
      public void acaoSalvar(DigitacaoEvento e) {}

        @Override
      public void acaoSalvarParcial(DigitacaoEvento e) {

      }

        @Override
        public void acaoImprimir(DigitacaoEvento e) {
            // Captures the result once and drops the form reference, so a second print event finds
            // digitacao null and keeps the first result.
            salvarPressionado = true;
            if (digitacao != null) {
                digitado = digitacao.getResultado();
                digitacao = null;
            }
            TelaTermo.this.setVisible(false);
        }

      public void acaoFechar(DigitacaoEvento e) {
        salvarPressionado = false;
        TelaTermo.this.setVisible(false);
      }

      @Deprecated
      public void acaoRemover(DigitacaoEvento e) {}
    });

    // Focuses the first field each time the dialog is shown. This is skipped once the print action
    // has cleared digitacao.
    this.addComponentListener(new ComponentAdapter() {
        @Override
        public void componentShown(ComponentEvent e) {
            if (digitacao != null) {
                digitacao.setFocoPrimeiroCampo();
            }
        }
    });
  }

  public boolean getSalvarPressionado() {
	  return salvarPressionado;
  }
    
    public String getTermo() {
        return digitado;
    }
}
