/*
 * Describes the AUD-H5 interfacing: its name comes from the AUDH5 constant, with communication
 * type 4 and a help page resource path. It builds a new AUDH5 for the given frame on each call.
 */
package evtevex.laboratorio.interfaceamento.interfaces.audh5;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory
{

    @Override
    public String getNomeInterfaceamento()
    {
        return AUDH5.AUD_H5;
    }

    @Override
    public int getTipoComunicacao()
    {
        return 4;
    }

    @Override
    public String getSerialInfo()
    {
        return "/evtevex/laboratorio/interfaceamento/ajuda/audh5.html";
    }

    @Override
    public String getEnvioRequisicao()
    {
        // Both request strings are null here, not empty as in the AU480 and AU680 factories.
        return null;
    }

    @Override
    public String getRetornoRequisicao()
    {
        return null;
    }

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent)
    {
        return new AUDH5(parent);
    }
  
}
