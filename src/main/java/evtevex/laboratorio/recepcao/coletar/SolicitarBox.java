/*
 * Small OK/Cancel dialog that asks for the collection box for one requisition and patient. The
 * caller fills the two read-only labels with setRequisicao and setPaciente, shows the dialog, and
 * reads the typed value with getBox.
 */
package evtevex.laboratorio.recepcao.coletar;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class SolicitarBox extends AbstractDialogoOKCancelar{

  private String requisicao, 
                 paciente;
    
  private JLabel labelRequisicao = new JLabel(""),            
                 labelPaciente = new JLabel("");
  
  private TTextField textBox = new TTextField(5);
  
  public SolicitarBox(Dialog pai, String titulo){
      super(pai, titulo);
      montaTela();
  }  

  public SolicitarBox(Frame pai, String titulo){
      super(pai, titulo);
      montaTela();
  }  
  
  /**
   * Builds a four-row grid: a heading across both columns, a label and value row for the
   * requisition, another for the patient, and the box field across both columns.
   */
  private void montaTela(){
      setSize(320, 145);
      setLocationRelativeTo(getParent());
      JPanel panel = getPanelCentral();
      panel.setLayout(new GridBagLayout());

      GridBagConstraints c = new GridBagConstraints();

      c.gridx = 0;
      c.gridy = 0;
      c.weightx = 1.0;
      c.weighty = 0.0;
      c.anchor = GridBagConstraints.WEST;
      c.fill = GridBagConstraints.HORIZONTAL;
      // The heading spans both columns; later rows reset gridwidth to 1 so the captions sit in
      // column 0 and the values in column 1.
      c.gridwidth = 2;                
      panel.add(new JLabel("Informe o box de coleta para "), c);
      
      c.gridy ++;
      c.gridwidth = 1;
      // Captions get no extra width, so the value labels in column 1 take up any spare horizontal
      // space.
      c.weightx = 0.0;
      c.fill = GridBagConstraints.NONE;
      panel.add(new JLabel("Requisição: "), c);
      
      c.gridx = 1;
      c.weightx = 1.0;
      c.fill = GridBagConstraints.HORIZONTAL;    
      panel.add(labelRequisicao, c);
      
      c.gridy ++;
      c.gridx = 0;
      c.gridwidth = 1;
      c.weightx = 0.0;
      c.fill = GridBagConstraints.NONE;      
      panel.add(new JLabel("Paciente: "), c);
      
      c.gridx = 1;
      c.weightx = 1.0;
      c.fill = GridBagConstraints.HORIZONTAL;      
      panel.add(labelPaciente, c);
      
      c.gridx = 0;
      c.gridy ++;      
      c.weightx = 1.0;
      c.weighty = 0.0;
      c.fill = GridBagConstraints.HORIZONTAL;      
      c.gridwidth = 2;
      // The preferred and minimum sizes keep the field at least 100 pixels wide when the dialog is
      // small.
      textBox.setPreferredSize(new Dimension(100, 20));
      textBox.setMinimumSize(new Dimension(100, 20));
      
      panel.add(textBox, c);
      
      // Focus is requested for the box field when the screen is built, so the user can type
      // straight away.
      ScreenUtil.requisitarFoco(textBox);
  }

  @Override
  public boolean acaoOk() {
    return true;
  }
  
  public void setRequisicao(String req){
    requisicao = req;
    labelRequisicao.setText(requisicao);
  }
  
  /**
   * The name is stored and shown in the label, but only the label uses it.
   */
  public void setPaciente(String nome){
    paciente = nome;
    labelPaciente.setText(nome);
  }
  
  public String getBox(){
    return textBox.getText();
  }
  

    
}
