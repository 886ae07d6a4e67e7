/*
 * Registers the BC 5380 with the framework. It gives the display name, a classpath help page and
 * communication type code 3, returns null for both request strings, and creates a new BC5380 on
 * each getInterfaceamento call.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bc5380;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory
  {

    @Override
    public String getEnvioRequisicao()
    {
      return null;
    }

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent)
    {
      // Each call returns a fresh instance bound to the given frame.
      return new BC5380(parent);
    }

    @Override
    public String getNomeInterfaceamento()
    {
      return "BC 5380";
    }

    @Override
    public String getRetornoRequisicao()
    {
      return null;
    }

    @Override
    public String getSerialInfo()
    {
      return "/evtevex/laboratorio/interfaceamento/ajuda/bc5380.html";
    }

    @Override
    public int getTipoComunicacao()
    {
      return 3;
    }
  
  }
