/*
 * Shows a modal dialog for editing an exam's delivery date and time. It can also mark the exam as
 * "notify the patient", which means it has no date. The caller may preload a value with setData,
 * then shows the dialog, then reads isOK, getData, getAvisarPaciente and getAlterarTodos. OK
 * accepts only two cases: a valid date and time with the notify box cleared, or both fields blank
 * with the box checked. The "change all" box appears only when the constructor gets
 * podeAlterarTodos as true.
 */
package evtevex.laboratorio.recepcao.util;

import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class AlterarDataEntrega extends JDialog implements DisposeListener {
  
  /**
   * Holds the date loaded by setData or confirmed by OK. The item listener uses it to refill the
   * fields when the notify box is cleared.
   */
  private Date data;
  
  private boolean ok = false;
  private JButton btnOK = new JButton("OK");
  private JButton btnFechar = new JButton("Cancelar");
  private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
  private JPanel panelCentro = new JPanel(null);
  private JLabel lblData = new JLabel("Data:");
  private JLabel lblHora = new JLabel("Hora:");
  private TTextField txtData = new TTextField(10, TTextField.DATA);
  private TTextField txtHora = new TTextField(5, TTextField.HORA);
  private JButton btnBuscaData = new JButton();
  private JCheckBox checkTodos = new JCheckBox("Alterar todos");
  private JCheckBox checkAvisarPaciente = new JCheckBox("Avisar paciente");
  
  /**
   * Decides whether checkTodos is visible and how tall the dialog is.
   */
  private boolean acessoAlterarTodos = false;
  
  public AlterarDataEntrega(Frame owner, boolean podeAlterarTodos) {
    super(owner, true);
    
    // Only the Frame constructor registers this dialog as a dispose listener of the Laboratorio
    // window; the Dialog constructor does not.
    if (owner instanceof Laboratorio) {
      ((Laboratorio) owner).addDisposeListener(this);
    }
    
    this.acessoAlterarTodos = podeAlterarTodos;
    
    construirTela(owner);
  }

  public AlterarDataEntrega(Dialog owner, boolean podeAlterarTodos) {
    super(owner, true);    
    this.acessoAlterarTodos = podeAlterarTodos;    
    construirTela(owner);
  }
  
  private void construirTela(Component owner) {
    setTitle("Data de entrega");
    // The height is 160 with the "change all" row and 146 without it, since that hidden row would
    // be empty space.
    setSize(new Dimension(194, (160 - (acessoAlterarTodos ? 0 : 14))));
    setLocationRelativeTo(owner);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(panelCentro, BorderLayout.CENTER);
    getContentPane().add(panelBotoes, BorderLayout.SOUTH);

    setResizable(false);
    
    lblData.setDisplayedMnemonic('D');
    lblData.setLabelFor(txtData);

    lblHora.setDisplayedMnemonic('H');
    lblHora.setLabelFor(txtHora);

    checkAvisarPaciente.setMnemonic('A');
    checkAvisarPaciente.setToolTipText("Não calcular o prazo de entrega do exame, apenas avisar quando ficar pronto");
    // Checking the box clears and disables the date inputs. Clearing the box re-enables them and
    // restores the stored date, not any text the user had typed before.
    checkAvisarPaciente.addItemListener(new ItemListener() {
      
      public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
          txtData.clear();
          txtHora.clear();
          
          txtData.setEnabled(false);
          txtHora.setEnabled(false);
          btnBuscaData.setEnabled(false);
        } else {
          txtData.setEnabled(true);
          txtHora.setEnabled(true);
          btnBuscaData.setEnabled(true);
          
          if (data != null) {
            txtData.setText(Funcoes.formataData(data));
            txtHora.setText(Funcoes.formataHora(data, false));
          }
        }                
      }
    });
    
    checkTodos.setMnemonic('T');
    checkTodos.setToolTipText("Altera a data de entrega de todos os exames da requisição");
    checkTodos.setVisible(acessoAlterarTodos);
    
    panelBotoes.add(btnOK);
    panelBotoes.add(btnFechar);

    panelCentro.add(lblData);
    panelCentro.add(lblHora);
    panelCentro.add(txtData);
    panelCentro.add(txtHora);
    panelCentro.add(btnBuscaData);
    panelCentro.add(checkTodos);
    panelCentro.add(checkAvisarPaciente);
    
    lblData.setDisplayedMnemonic('D');
    lblData.setLabelFor(txtData);
    
    btnOK.setMnemonic('O');
    btnFechar.setMnemonic('C');
    
    // The central panel has a null layout, so every component is placed with absolute bounds, with
    // rows 21 px apart.
    lblData.setBounds(new Rectangle(5, 7, 69, 14));
    lblHora.setBounds(new Rectangle(5, 28, 69, 14));
    txtData.setBounds(new Rectangle(50, 5, 100, 20));
    txtHora.setBounds(new Rectangle(50, 26, 100, 20));
    btnBuscaData.setBounds(new Rectangle(151, 5, 20, 20));
    checkAvisarPaciente.setBounds(new Rectangle(50, 47, 130, 14));
    checkTodos.setBounds(new Rectangle(50, 68, 130, 14));

    // The search button is left out of focus traversal; it is reached by mouse or by F2 in the
    // date field.
    btnBuscaData.setFocusable(false);
    Funcoes.imagemPesquisa(btnBuscaData);
    
    
    Funcoes.montaEnter(panelCentro);
    Funcoes.montaEnter(panelBotoes);
    ScreenUtil.requisitarFoco(txtData);
    
    btnOK.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        // Mixed states, such as a date with the notify box checked or a single blank field, fall
        // through to the error message.
        if ((Funcoes.verificaData(txtData.getText()) && Funcoes.verificaHora(txtHora.getText()) && !checkAvisarPaciente.isSelected()) ||
            (Funcoes.textoVazio(txtData) && Funcoes.textoVazio(txtHora) && checkAvisarPaciente.isSelected())) {
          // The date and time texts are joined by a space and parsed as "dd/MM/yyyy HH:mm". A
          // blank date field, which is only possible in the notify case, stores null.
          data = (Funcoes.textoVazio(txtData) ? null : Funcoes.getData("dd/MM/yyyy HH:mm", txtData.getText() + " " + txtHora.getText()));
          ok = true;
          setVisible(false);
        } else {
          Funcoes.mensagem(AlterarDataEntrega.this, "Valores inválidos", JOptionPane.INFORMATION_MESSAGE);
          // On invalid input, ok and data are left unchanged and the dialog stays open.
          txtData.grabFocus();
        }
      }
      
    });
    
    btnFechar.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        ok = false;
        setVisible(false);
      }
      
    });
    
    btnBuscaData.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        Funcoes.mostraData(txtData, btnBuscaData, panelCentro, true);
      }
      
    });
    
    txtData.addKeyListener(new KeyAdapter() {
      
      public void keyPressed(KeyEvent e) {
        // F2 in the date field opens the same date picker as the search button.
        if (e.getKeyCode() == KeyEvent.VK_F2) {
          Funcoes.mostraData(txtData, btnBuscaData, panelCentro, true);
        }
      }
    });
  }
  
  public void setOcultarAvisarPaciente(boolean b) {
    checkAvisarPaciente.setVisible(b);
  }
  
  /**
   * A null date means the patient is only notified. The notify box is checked, which also fires
   * the item listener and clears the fields.
   */
  public void setData(Date data) {
    this.data = data;
    
    if (data == null) {
      txtData.setEnabled(false);
      txtHora.setEnabled(false);
      btnBuscaData.setEnabled(false);
      checkAvisarPaciente.setSelected(true);
      
      // If setOcultarAvisarPaciente(false) hid the box earlier, it is shown again here because it
      // is now checked. Calling that method after setData would hide it again.
      if (!checkAvisarPaciente.isVisible()) {
        checkAvisarPaciente.setVisible(checkAvisarPaciente.isSelected());
      }
    } else {
      txtData.setText(Funcoes.formataData(data));
      txtHora.setText(Funcoes.formataHora(data, false));
    }
  }
  
  public Boolean getAvisarPaciente() {
    return checkAvisarPaciente.isSelected();
  }
  
  /**
   * Returns null whenever the notify box is checked, whatever is stored in data.
   */
  public Date getData() {
    if (checkAvisarPaciente.isSelected()) {
      return null;
    } else {
      return data;
    }
  }
  
  public boolean isOK() {
    return ok;
  }
  
  public boolean getAlterarTodos() {
    return checkTodos.isSelected();
  }
}
