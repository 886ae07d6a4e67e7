/*
 * Registers the Vidas interfacing: it builds a Vidas component for a parent frame, names it,
 * points to its help page and reports communication type 1. The send-request text is null and the
 * return-request text is empty.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vidas;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

  @Override
  public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
    return (new Vidas(parent));
  }

  @Override
  public String getNomeInterfaceamento() {
    return "Vidas";
  }

  @Override
  public String getEnvioRequisicao() {
    return null;
  }

  @Override
  public String getRetornoRequisicao() {
    return "";
  }

  @Override
  public String getSerialInfo() {
    return "/evtevex/laboratorio/interfaceamento/ajuda/vidas.html";
  }

  @Override
  public int getTipoComunicacao() {
    return 1;
  }

}
