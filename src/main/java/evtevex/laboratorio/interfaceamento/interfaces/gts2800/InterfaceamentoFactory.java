/*
 * Hands the host program a new GTS2800 for a given parent window, along with its display name,
 * help page path and communication type code; both request strings are null.
 */
package evtevex.laboratorio.interfaceamento.interfaces.gts2800;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

  public InterfaceamentoFactory() {
  }

  @Override
  public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
    return new GTS2800(parent);
  }

  @Override
  public String getNomeInterfaceamento() {
    return "GTS 2800";
  }

  @Override
  public String getEnvioRequisicao() {
    return null;
  }

  @Override
  public String getRetornoRequisicao() {
    return null;
  }

  @Override
  public String getSerialInfo() {
    // Classpath resource path of the instrument's help page.
    return "/evtevex/laboratorio/interfaceamento/ajuda/gts2800.html";
  }

  @Override
  public int getTipoComunicacao() {
    return 3;
  }
}
