/*
 * Creates a new ArchitectSr2000i on each getInterfaceamento call and reports fixed metadata: the
 * shared device name, a classpath help page, null request strings and communication type 0.
 */
package evtevex.laboratorio.interfaceamento.interfaces.architectsr2000i;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

  public AbstractInterfaceamento getInterfaceamento(final JFrame parent) {
    return new ArchitectSr2000i(parent);
  }

  public String getNomeInterfaceamento() {
    // This uses the device class's constant, so the factory and the interface report the same
    // name.
    return ArchitectSr2000i.ARCHITECT_SR_2000I;
  }

  public String getEnvioRequisicao() {
    return null;
  }

  public String getRetornoRequisicao() {
    return null;
  }

  public String getSerialInfo() {
    return "/evtevex/laboratorio/interfaceamento/ajuda/architectsr2000i.html";
  }

  public int getTipoComunicacao() {
    return 0;
  }
}
