/*
 * Registers the Plenno file interface. It returns the interface's display name and help page
 * resource path, and builds a Plenno for a given parent window; the request send and return
 * strings are empty.
 */
package evtevex.laboratorio.interfaceamento.interfaces.plenno;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory
{

  @Override
  public String getEnvioRequisicao()
  {
    return "";
  }

  @Override
  public AbstractInterfaceamento getInterfaceamento(JFrame parent)
  {
    // A new Plenno is created on every call.
    return new Plenno(parent);
  }

  @Override
  public String getNomeInterfaceamento()
  {
    return "Labmax Plenno";
  }

  @Override
  public String getRetornoRequisicao()
  {
    return "";
  }

  @Override
  public String getSerialInfo()
  {
    return "/evtevex/laboratorio/interfaceamento/ajuda/plenno.html";
  }

  @Override
  public int getTipoComunicacao()
  {
    return 1;
  }

}
