/*
 * Describes the AU680 interfacing: its display name, communication type 0, the help page resource
 * path and empty request strings. It also builds a new AU680 for the given parent frame on each
 * call.
 */
package evtevex.laboratorio.interfaceamento.interfaces.au680;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory
{

  public String getNomeInterfaceamento()
  {
    return "Olympus AU680";
  }

  public int getTipoComunicacao()
  {
    return 0;
  }

  public String getSerialInfo()
  {
    return "/evtevex/laboratorio/interfaceamento/ajuda/au680.html";
  }

  public String getEnvioRequisicao()
  {
    return "";
  }

  public String getRetornoRequisicao()
  {
    return "";
  }

  public AbstractInterfaceamento getInterfaceamento(JFrame parent)
  {
    return new AU680(parent);
  }
  
}
