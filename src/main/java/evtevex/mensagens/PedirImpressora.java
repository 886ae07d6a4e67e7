/*
 * Modal dialog for picking one of the local printer names, which are loaded into the combo once
 * when the dialog is built. A caller can preselect the last printer with setUltimaImpressora, show
 * the dialog, then read getOK and getImpressora after it closes.
 */
package evtevex.mensagens;

import evtevex.util.Funcoes;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

class PedirImpressora extends JDialog implements ActionListener
{
  private JComboBox comboImpressora = new JComboBox(Funcoes.getNomeImpressorasLocais());
  private JButton buttonOK = ComponenteFactory.novoJButton("OK", 'O', this);
  private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this);
  private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
  
  private boolean ok = false;

  public PedirImpressora(JFrame owner)
  {
    super(owner, "Selecionar impressora");
    
    setSize(new Dimension(210, 83));
    setLocationRelativeTo(owner);
    setModal(true);
    setResizable(false);
    setLayout(new BorderLayout());
    
    panelBotoes.add(buttonOK);
    panelBotoes.add(buttonCancelar);
    
    add(comboImpressora, BorderLayout.CENTER);
    add(panelBotoes, BorderLayout.SOUTH);
  }
  
  public void actionPerformed(ActionEvent e)
  {
    // Both buttons hide the dialog; ok records whether OK was the source.
    ok = (e.getSource() == buttonOK);
    setVisible(false);
  }
  
  public boolean getOK()
  {
    return ok;
  }
  
  public void setUltimaImpressora(String i)
  {
    // If the name is not in the list, the non-editable combo keeps its current selection.
    comboImpressora.setSelectedItem(i);
  }
  
  public String getImpressora()
  {
    // Returns an empty string when there are no printers or nothing is selected.
    return (comboImpressora.getSelectedItem() != null) ? comboImpressora.getSelectedItem().toString() : "";
  }
}
