/*
 * Registers the BC-5500 with the framework. It reports communication type code 2, returns empty
 * strings instead of null for the request strings and the help path, and builds a new BC5500 per
 * call.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bc5500;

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
      // Each call creates a separate BC5500 tied to the given frame.
      return new BC5500(parent);
    }

    @Override
    public String getNomeInterfaceamento()
    {
      return "BC-5500";
    }

    @Override
    public String getRetornoRequisicao()
    {
      return "";
    }

    @Override
    public String getSerialInfo()
    {
      return "";
    }

    @Override
    public int getTipoComunicacao()
    {
      return 2;
    }
  
  }
