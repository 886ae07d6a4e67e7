/*
 * Modal 400x400 dialog that shows a table of exams with only a close button. OK is hidden and
 * Cancel is relabelled Fechar with mnemonic F.
 */
package evtevex.laboratorio.recepcao.caixarecepcao;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.ScreenUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JScrollPane;
import javax.swing.JTable;

class MostrarExames extends AbstractDialogoOKCancelar {
  
  /**
   * Returns null when the parent is not a Frame, so callers must check the result before use.
   */
  public static MostrarExames novaInstancia(final Object pai) {
    if ( pai instanceof Frame ) {
      return new MostrarExames((Frame) pai);
    }
    return null;
  }
  
  public MostrarExames(final Frame pai) {
    super(pai, "Visualizando exames");
    this.montar();
  }
  
  public void setTabelaExames(final JTable table) {
    // A null table is ignored. Otherwise the table is wrapped in a scroll pane in the centre and
    // given focus.
    if ( table != null ) {
      this.getPanelCentral().add(new JScrollPane(table), BorderLayout.CENTER);
      ScreenUtil.requisitarFoco(table);
    }
  }
  
  private void montar() {
    this.setSize(new Dimension(400, 400));
    this.setModal(true);
    this.getPanelCentral().setLayout(new BorderLayout());
    this.getBotaoOK().setVisible(false);
    this.getBotaoCancelar().setText("Fechar");
    this.getBotaoCancelar().setMnemonic('F');
  }
  
}
