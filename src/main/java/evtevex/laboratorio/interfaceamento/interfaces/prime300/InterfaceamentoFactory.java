/*
 * Registers the Prime 300 analyzer: it builds a Prime300 interface for a given frame and supplies
 * the display name, the help page path and communication type 3. The request return string is
 * empty and the request send string is null.
 */
package evtevex.laboratorio.interfaceamento.interfaces.prime300;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory
    implements AbstractInterfaceamentoFactory
{

  public AbstractInterfaceamento getInterfaceamento( JFrame jFrame )
  {
    return new Prime300 ( jFrame );
  }

  public String getNomeInterfaceamento()
  {
    return "Prime 300";
  }

  public String getRetornoRequisicao()
  {
    return "";
  }

  public String getSerialInfo()
  {
    return "/evtevex/laboratorio/interfaceamento/ajuda/prime300.html";
  }

  public int getTipoComunicacao()
  {
    return 3;
  }

  public String getEnvioRequisicao() {
      return null;
  }
}
