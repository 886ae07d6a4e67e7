/*
 * Registers the 3M molecular detection interfacing. It creates a DeteccaoMolecular3M for a parent
 * frame and supplies the display name, the help page path and communication type 1. The
 * request-send value is null and the request-return value is empty.
 */
package evtevex.laboratorio.interfaceamento.interfaces.deteccaomolecular3m;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory
{

  @Override
  public AbstractInterfaceamento getInterfaceamento(JFrame parent)
  {
    return new DeteccaoMolecular3M(parent);
  }

  /**
   *
   * Name viwed on UI
   *
   */
  @Override
  public String getNomeInterfaceamento()
  {
    // Matches DeteccaoMolecular3M.getName, so the two texts must be changed together.
    return "3M Detecção Molecular";
  }

  @Override
  public String getEnvioRequisicao()
  {
    return null;
  }

  @Override
  public String getRetornoRequisicao()
  {
    return "";
  }

  /**
   *
   * Help file
   *
   */
  @Override
  public String getSerialInfo()
  {
    return "/evtevex/laboratorio/interfaceamento/ajuda/deteccaomolecular3m.html";
  }

  @Override
  public int getTipoComunicacao()
  {
    return 1;
  }

}
