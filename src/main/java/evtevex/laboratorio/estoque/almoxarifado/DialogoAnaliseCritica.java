/*
 * Dialog for entering a critical-analysis text, built on AbstractDialogoOKCancelar with its
 * Cancelar button hidden and user cancelling turned off. The text area uses a TTextAreaDocument
 * created with 1000 and a monospaced font. setAnalise preloads the text and getAnalise returns it
 * trimmed. OK is accepted only when that trimmed text is not empty; otherwise a warning is shown
 * and focus returns to the text area.
 */
package evtevex.laboratorio.estoque.almoxarifado;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextAreaDocument;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class DialogoAnaliseCritica extends AbstractDialogoOKCancelar {

  private JPanel panelLog = new JPanel(new GridBagLayout());
  private JTextArea textAnaliseCritica = new JTextArea( new TTextAreaDocument( 1000));
  
  /** -----------------------------------------
   * Construtor:
   * -----------------------------------------
   */
  public DialogoAnaliseCritica( Dialog pai) {
    super( pai, "Análise crítica");
    iniciar();
  }
  
  public DialogoAnaliseCritica( Frame pai) {
    super( pai, "Análise crítica");
    iniciar();
  }
  
  /**
   * Picks the constructor by owner type: a Frame uses the Frame constructor, and anything else is
   * cast to Dialog.
   */
  public static DialogoAnaliseCritica novaInstancia(Object owner) {
    if( owner instanceof Frame) return new DialogoAnaliseCritica( (Frame) owner);
    else                        return new DialogoAnaliseCritica( (Dialog) owner);
  }
  
  private void iniciar() {
    setSize( new Dimension(430,330));
    setLocationRelativeTo( getParent());
    
    JPanel panelCentro = getPanelCentral();
    
    panelCentro.setLayout( new BorderLayout());
    panelCentro.add( panelLog, BorderLayout.CENTER);
    GridBagConstraints c = new GridBagConstraints();
    
    setResizable( false);
    
    buttonCancelar.setVisible(false);
    
    //Colocando os componentes no painel de comandos
    c.gridy = 0;
    // gridx starts at GridBagConstraints.RELATIVE (-1), so the increment puts the scroll pane at
    // column 0, row 0, filling the panel.
    c.gridx++;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.fill = GridBagConstraints.BOTH;
    JScrollPane scroll = new JScrollPane( textAnaliseCritica);
    panelLog.add( scroll, c);
    textAnaliseCritica.setFont( new Font("Monospaced",Font.PLAIN,12));
    textAnaliseCritica.setEditable( true);
    textAnaliseCritica.scrollRectToVisible(new Rectangle( 0, textAnaliseCritica.getHeight()-2, 1, 1));
    setUsuarioPodeCancelar( false);
    
    // Requisitando foco no campo de análise crítica:
    ScreenUtil.requisitarFoco( textAnaliseCritica);
  }
  
  /**
   * Seta a análise crítica especificada
   */
  public void setAnalise(String analise) {
    textAnaliseCritica.setText(analise);
  }
  
  /**
   * Retorna String com o texto da análise crítica digitado
   */
  public String getAnalise() {
    // Trimmed, so text made only of spaces or newlines counts as empty in the OK check.
    return textAnaliseCritica.getText().trim();
  }
  
  public void actionPerformed(ActionEvent e) {
    // Only OK is handled here. A blank analysis shows the warning and returns before the event is
    // passed to the superclass.
    if( e.getSource().equals( buttonOK)) {
      if( Funcoes.textoVazio( getAnalise())) {
        Funcoes.mensagem( Laboratorio.getInstancia(), "Informe a descrição da análise crítica.", JOptionPane.WARNING_MESSAGE);
        ScreenUtil.requisitarFoco( textAnaliseCritica);
        return;
      }
      super.actionPerformed(e);
    }
  }
}
