/*
 * Builds an OK/Cancel dialog that asks the user for a cancellation reason. The combo box is filled
 * with MotivoCancelamentoBean entries loaded through MotivoCancelamentoService for the default
 * branch, and a text area holds a free description. acaoOk accepts only when a reason is selected
 * and, if that reason requires a justification, the description is not blank. With ocultarCancelar
 * set, both the cancel button and the window close are blocked. Callers read the result through
 * getCodigoMotivo, getMotivoCancelamento and getDescricaoMotivo.
 */
package evtevex.laboratorio.recepcao.util;

import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.model.bean.cadastro.financeiro.MotivoCancelamentoBean;
import evtevex.service.cadastro.financeiro.MotivoCancelamentoService;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextAreaDocument;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

@SuppressWarnings("serial")
public class SolicitarMotivoCancelamento extends AbstractDialogoOKCancelar {

  private JComboBox comboMotivos = new JComboBox();
  private JTextArea textMotivo = new JTextArea(new TTextAreaDocument(100));
  
  private boolean ocultarCancelar = false;
  
  /**
   * A Dialog owner is checked before a Frame owner. The title is always "Motivo de cancelamento",
   * and any other owner type yields null.
   */
  public static SolicitarMotivoCancelamento novaInstancia(Object owner, boolean ocultarCancelar) {
    if (owner instanceof Dialog) {
      return new SolicitarMotivoCancelamento((Dialog)owner, "Motivo de cancelamento", ocultarCancelar);
    } else if (owner instanceof Frame) {
      return new SolicitarMotivoCancelamento((Frame)owner, "Motivo de cancelamento", ocultarCancelar);
    }
    return null;
  }

  public SolicitarMotivoCancelamento(Dialog owner, String titulo, boolean ocultarCancelar) {
    super(owner, titulo);
    // The flag has to be assigned before iniciar runs, because iniciar reads it to decide whether
    // cancelling is allowed.
    this.ocultarCancelar = ocultarCancelar;
    iniciar();
    // Centering happens after iniciar has set the 300x200 size, so the placement uses the final
    // dimensions.
    setLocationRelativeTo(owner);
  }
  
  public SolicitarMotivoCancelamento(Frame owner, String titulo, boolean ocultarCancelar) {
    super(owner,titulo);
    this.ocultarCancelar = ocultarCancelar;
    iniciar();  
    setLocationRelativeTo(owner);
  }
  
  private void iniciar() {
    JPanel panel = getPanelCentral();
    panel.setLayout(new GridBagLayout());
    
    // Hiding the button alone is not enough. The window close is also disabled and replaced by a
    // warning, so no path exists to dismiss the dialog without a reason.
    if (ocultarCancelar) {
      getBotaoCancelar().setVisible(false);
      setUsuarioPodeCancelar(false);
      setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
      this.addWindowListener(new WindowAdapter() {
        
        @Override
        public void windowClosing(WindowEvent e) {
          Funcoes.mensagem(SolicitarMotivoCancelamento.this,
              "O motivo deve ser informado", JOptionPane.WARNING_MESSAGE);
        }
        
      });
    }
    
    // Rows are laid out top to bottom: 0 is the reason label, 1 the combo, 2 the description label
    // and 3 the text area. GridBagLayout copies the constraints on each add, so the weight and
    // fill changes made later do not affect the labels already placed.
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.anchor = GridBagConstraints.WEST;

    //Motivo
    panel.add(ComponenteFactory.novoJLabel("Motivo",'M', null, comboMotivos), c);
    
    //Descrição
    c.gridy = 2;
    panel.add(ComponenteFactory.novoJLabel("Descrição",'D', null, textMotivo), c);
    
    //Campo motivo
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridy = 1;
    // The small preferred width together with the horizontal fill lets the combo stretch to the
    // panel width, so long item texts do not push the dialog wider.
    comboMotivos.setPreferredSize(new Dimension(20, 22));
    panel.add(comboMotivos, c);

    //Campo descrição
    c.gridy = 3;
    c.fill = GridBagConstraints.BOTH;
    // Only the text area gets vertical weight, so it absorbs all extra height when the dialog
    // grows.
    c.weighty = 1;
    panel.add(new JScrollPane(textMotivo), c);

    this.setSize(new Dimension(300,200));

    try {
      MotivoCancelamentoService service = new MotivoCancelamentoService();
      // The filter is built by concatenating Variaveis.filialPadrao into a where clause. The combo
      // order follows the iteration order of the returned Set.
      Set motivos = service.load(" where fil_codigo = " + Variaveis.filialPadrao);

      for (Iterator i=motivos.iterator(); i.hasNext();) {
        MotivoCancelamentoBean motivo = (MotivoCancelamentoBean)i.next();
        comboMotivos.addItem(motivo);
      }
    } catch(Exception e) {
      // A load failure is reported to the user and leaves the combo empty, which disables it just
      // below.
      ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(),
          "SolicitarMotivoCancelamento (87)");
    }
    
    // With no reasons loaded, the combo is disabled and focus goes to the description instead.
    comboMotivos.setEnabled(temMotivosCancelamento());
    if (comboMotivos.isEnabled()) {
      ScreenUtil.requisitarFoco(comboMotivos);
    } else {
      ScreenUtil.requisitarFoco(textMotivo);
    }
  }
  
  public boolean temMotivosCancelamento() {
    return comboMotivos.getItemCount() > 0;
  }
  
  
  @Override
  public boolean acaoOk() {
    MotivoCancelamentoBean motivo = null;
    // No selection, for example an empty list, sets ok to false and refuses confirmation, so the
    // dialog cannot be confirmed without a loaded reason.
    if (comboMotivos.getSelectedItem() != null) {
      motivo = (MotivoCancelamentoBean)comboMotivos.getSelectedItem();
      // The description counts as missing when Funcoes.textoVazio accepts it. In that case focus
      // returns to the text area and the dialog stays open.
      if (motivo.getExigeJustificativa() && Funcoes.textoVazio(textMotivo.getText())) {
        Funcoes.mensagem(this, "O motivo informado exige uma descrição do cancelamento.", 
            JOptionPane.INFORMATION_MESSAGE);
        ScreenUtil.requisitarFoco(textMotivo);
        ok = false;
        return false;
      } else {
        return true;
      }
    } else {
      ok = false;
      return false;
    }
  }

  public int getCodigoMotivo() {
    // Returns -1 when nothing is selected, so -1 marks the absence of a reason.
    if (comboMotivos.getSelectedItem() != null) {
      return ((MotivoCancelamentoBean)comboMotivos.getSelectedItem()).getCodigo();
    } else {
      return -1;
    }
  }
  
  public MotivoCancelamentoBean getMotivoCancelamento() {
    if (comboMotivos.getSelectedItem() != null) {
      return ((MotivoCancelamentoBean)comboMotivos.getSelectedItem());
    } else {
      return null;
    }
  }
  
  /**
   * Returns the raw text, which may be empty when the selected reason does not require a
   * justification.
   */
  public String getDescricaoMotivo() {
    return textMotivo.getText();
  }
  
  public void setDescricaoMotivo(String motivo) {
    textMotivo.setText(motivo);
  }

}
