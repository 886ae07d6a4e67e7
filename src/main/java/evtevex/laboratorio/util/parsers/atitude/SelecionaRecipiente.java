/*
 * Modal single-choice picker: the constructor fills a scrolling JList with the given items, the OK
 * action warns and returns false while no row is selected, and callers read isOk and
 * getSelectedItem after the dialog returns.
 */
package evtevex.laboratorio.util.parsers.atitude;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.Funcoes;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Lista modal dos recipientes do Evtevex para associar a um material do Lab. Atitude. Depois de
 * setVisible(true), isOk diz se um recipiente foi escolhido.
 */
class SelecionaRecipiente extends AbstractDialogoOKCancelar {

  private JList<Item> list;

  SelecionaRecipiente(Frame pai, Item[] itens) {
    super(pai, "Selecionar recipiente");
    list = new JList<Item>(itens);
    // Single selection, so getSelectedValue gives one recipient or null.
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    getPanelCentral().setLayout(new BorderLayout());
    getPanelCentral().add(new JScrollPane(list), BorderLayout.CENTER);
    setSize(new Dimension(400, 300));
    setLocationRelativeTo(pai);
  }

  public Item getSelectedItem() {
    return list.getSelectedValue();
  }

  public boolean isOk() {
    // Needs both the base class OK flag and a non-null selection, so a confirmed dialog with
    // nothing chosen still reads as not OK.
    return getOK() && getSelectedItem() != null;
  }

  @Override
  protected boolean acaoOk() {
    if (list.getSelectedValue() == null) {
      Funcoes.mensagem(this, "Selecione um recipiente", JOptionPane.WARNING_MESSAGE);
      return false;
    }
    return true;
  }
}
