/*
 * Describes the AU480 interfacing: its display name, communication type 0, the help page resource
 * path and empty request strings. It also builds a new AU480 for the given parent frame on each
 * call.
 */
package evtevex.laboratorio.interfaceamento.interfaces.au480;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory
{

  @Override
  public String getNomeInterfaceamento()
  {
    return "Olympus AU480";
  }

  @Override
  public int getTipoComunicacao()
  {
    return 0;
  }

  @Override
  public String getSerialInfo()
  {
    // Classpath resource path of the help page.
    return "/evtevex/laboratorio/interfaceamento/ajuda/au480.html";
  }

  @Override
  public String getEnvioRequisicao()
  {
    return "";
  }

  @Override
  public String getRetornoRequisicao()
  {
    return "";
  }

  @Override
  public AbstractInterfaceamento getInterfaceamento(JFrame parent)
  {
    return new AU480(parent);
  }
  
}
