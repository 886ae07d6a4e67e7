/*
 * Binds the ABX interfacing behaviour to the Micros 60 name and fixes its flags: automatic sending
 * and the cell counter are on, while the send counter and the exception-based exam lookup are off.
 */
package evtevex.laboratorio.interfaceamento.interfaces.micros60;

import evtevex.laboratorio.interfaceamento.padroes.abx.AbstractABXInterfaceamento;

import javax.swing.JFrame;

public class Micros60
    extends AbstractABXInterfaceamento {
  public Micros60(JFrame parent) {
    super(parent);
  }

  @Override
  public String getName() {
    return "ABX Micros 60";
  }

  @Override
  public boolean isAutoEnvio() {
    return true;
  }

  @Override
  public boolean isContadorEnvio() {
    return false;
  }

  @Override
  public boolean isContadorCelula() {
    return true;
  }

  @Override
  public boolean isPesquisaExamesComExcecao() {
    return false;
  }

}
