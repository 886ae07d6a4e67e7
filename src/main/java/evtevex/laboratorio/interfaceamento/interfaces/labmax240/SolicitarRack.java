/*
 * A small modal dialog that asks for a rack value in an integer text field. Callers prefill it
 * with setRack, show it with setVisible(true), which blocks while the dialog is modal, and then
 * read getRack. Ok stores the field text and disposes the dialog; Cancelar stores an empty string,
 * which alteraRack treats as no change.
 */
package evtevex.laboratorio.interfaceamento.interfaces.labmax240;

import evtevex.util.Funcoes;
import evtevex.util.TTextField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

class SolicitarRack extends JDialog {

  JPanel painelTopo;
  JPanel painelBotoes;
  JButton botaoOK = new JButton("Ok");
  JButton botaoCancelar = new JButton("Cancelar");
  JLabel jLabel1 = new JLabel();
  TTextField jTextField1 = new TTextField(4, TTextField.INTEIRO);

  /**
   * Holds the answer. It keeps the value given to setRack until a button replaces it, so closing
   * the window without a button returns the prefilled value.
   */
  String rack = "";

  public SolicitarRack() {
    painelTopo = new JPanel(new GridBagLayout());
    painelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    Funcoes.montaEnter(painelTopo);
    Funcoes.montaEnter(painelBotoes);
    botaoOK.setMnemonic('S');
    jLabel1.setText("Informe a nova rack:");
    jTextField1.setText("127.0.0.1");
    jTextField1.setSize(new java.awt.Dimension(80, 20));
    jTextField1.setPreferredSize(new java.awt.Dimension(80, 20));
    jTextField1.setMaximumSize(new java.awt.Dimension(80, 20));
    jTextField1.setMinimumSize(new java.awt.Dimension(80, 20));

    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.fill = GridBagConstraints.HORIZONTAL;
    painelTopo.add(jLabel1, c);
    c.gridy++;
    painelTopo.add(jTextField1, c);

    painelBotoes.add(botaoOK);
    painelBotoes.add(botaoCancelar);

    setSize(new java.awt.Dimension(100, 100));
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(painelTopo, BorderLayout.CENTER);
    getContentPane().add(painelBotoes, BorderLayout.SOUTH);
    setModal(true);
    botaoOK.addActionListener(new java.awt.event.ActionListener(){
      public void actionPerformed(ActionEvent e){
        if (jTextField1.getText().trim().length() >= 0){
          rack = jTextField1.getText();
          dispose();
        }
      }
    });
    botaoCancelar.addActionListener(new java.awt.event.ActionListener(){
      public void actionPerformed(ActionEvent e){
        rack = "";
        dispose();
      }
    });
  }

  public String getRack() {
    return rack;
  }

  /**
   * Sets both the stored answer and the visible field, so the user edits the current value.
   */
  public void setRack(String r){
    rack = r;
    jTextField1.setText(r);
  }
}
