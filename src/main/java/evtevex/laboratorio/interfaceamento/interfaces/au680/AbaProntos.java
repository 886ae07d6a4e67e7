package evtevex.laboratorio.interfaceamento.interfaces.au680;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;

import javax.swing.JFrame;

/**
 * Aba de exames prontos do AU680: a mesma do AU480, com o tratamento de curvas e retestes.
 */
public class AbaProntos extends evtevex.laboratorio.interfaceamento.interfaces.au480.AbaProntos {

  public AbaProntos(JFrame parent, AbstractInterfaceamento equip) {
    super(parent, equip);
  }
}
