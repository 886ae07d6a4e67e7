/*
 * Connects the Sysmex XT2000i to the interfacing framework. getInterfaceamento builds a
 * SysmexXT2000i for the given window. The display name and help page path are fixed strings,
 * request send and return values are null, and the communication type is 0.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexxt2000ibi;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory
    implements AbstractInterfaceamentoFactory {
  public String getEnvioRequisicao() {
    return null;
  }

  public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
    return new SysmexXT2000i(parent);
  }

  public String getNomeInterfaceamento() {
    return "Sysmex XT2000i";
  }

  public String getRetornoRequisicao() {
    return null;
  }

  public String getSerialInfo() {
    return "/evtevex/laboratorio/interfaceamento/ajuda/sysmexxt2000i.html";
  }

  public int getTipoComunicacao() {
    return 0;
  }

}
