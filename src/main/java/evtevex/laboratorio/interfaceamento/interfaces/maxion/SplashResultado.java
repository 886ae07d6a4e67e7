/*
 * Shows a modal "waiting for result" dialog with a Cancel button, kept as one shared instance.
 * exibir clears the received text and opens the dialog; because the dialog is modal, that call
 * blocks until it closes, so the result has to be set from another thread. run checks for that
 * text and closes the dialog once it appears, and Cancel closes it without a result.
 */
package evtevex.laboratorio.interfaceamento.interfaces.maxion;

import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class SplashResultado extends JDialog implements Runnable {

  private static volatile SplashResultado instancia;

  private volatile String resultadoRecebido;
  private JButton buttonCancelar;

  private SplashResultado() {
    setLayout(new BorderLayout());
    add(new JLabel("Aguardando resultado", SwingConstants.CENTER), BorderLayout.CENTER);
    setSize(new Dimension(200, 100));
    setLocationRelativeTo(Laboratorio.getInstancia());
    setModal(true);

    buttonCancelar = new JButton("Cancelar");
    buttonCancelar.setPreferredSize(new Dimension(80, 25));
    JPanel panelSul = new JPanel(new FlowLayout(FlowLayout.CENTER));
    panelSul.add(buttonCancelar);
    add(panelSul, BorderLayout.SOUTH);
    buttonCancelar.addActionListener(e -> fechar());
  }

  public static SplashResultado getInstancia() {
    if (instancia == null) {
      instancia = new SplashResultado();
    }
    return instancia;
  }

  /**
   * Reports whether getInstancia has created the dialog, not whether it is currently visible.
   */
  public static boolean executando() {
    return instancia != null;
  }

  public String getResultadoRecebido() {
    return resultadoRecebido;
  }

  public void setResultadoRecebido(String message) {
    this.resultadoRecebido = message;
  }

  public void exibir() {
    resultadoRecebido = "";
    this.setVisible(true);
  }

  @Override
  public void run() {
    // Checks the field up to 41 times (c from 0 to 40) with no pause between checks, closing the
    // dialog on the first non-empty value; if none arrives in that span, it returns and leaves the
    // dialog open.
    for (int c = 0; c <= 40; c++) {
      if (!Funcoes.textoVazio(resultadoRecebido)) {
        fechar();
        break;
      }
    }
  }

  private void fechar() {
    dispose();
    setVisible(false);
  }

}
