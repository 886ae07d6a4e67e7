/*
 * Registers the Uroquick interface: it builds the Uroquick window for a parent frame and reports
 * the interface name, the help page path and communication type 0. It gives null for both
 * requisition send and return.
 */
package evtevex.laboratorio.interfaceamento.interfaces.uroquick;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

  public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
    return new Uroquick(parent);
  }

  public String getEnvioRequisicao() {
    return null;
  }

  public String getNomeInterfaceamento() {
    return "Uroquick";
  }

  public String getRetornoRequisicao() {
    return null;
  }

  public String getSerialInfo() {
    return "/evtevex/laboratorio/interfaceamento/ajuda/uroquick.html";
  }
  
  public int getTipoComunicacao() {
    return 0;
  }
}
