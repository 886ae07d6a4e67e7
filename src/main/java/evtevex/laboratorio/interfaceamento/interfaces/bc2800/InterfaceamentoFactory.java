/*
 * Registers the BC 2800 under the name shown to the user. It builds the BC2800 tab provider,
 * points to its help page, returns null for both requisition texts and reports communication type
 * 0.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bc2800;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory
{
    public String getEnvioRequisicao()
    {
        return null;
    }

    public AbstractInterfaceamento getInterfaceamento(JFrame parent)
    {
        return new BC2800(parent);
    }

    public String getNomeInterfaceamento()
    {
        return "BC 2800";
    }

    public String getRetornoRequisicao()
    {
        return null;
    }

    public String getSerialInfo()
    {
        return "/evtevex/laboratorio/interfaceamento/ajuda/bc2800.html";
    }

    public int getTipoComunicacao()
    {
        return 0;
    }
}
