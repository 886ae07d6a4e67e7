/*
 * Registers the cell-counter interface with the framework. It gives the display name, builds a new
 * device object from the parent frame on each call, points to the bundled help page and reports
 * communication type 3.
 */
package evtevex.laboratorio.interfaceamento.interfaces.hemacounter;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory
{
    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent)
    {
        return new Hemacounter(parent);
    }

    @Override
    public String getNomeInterfaceamento()
    {
        return "Hemacounter SL";
    }

    @Override
    public String getEnvioRequisicao()
    {
        // Both request strings are null for this device.
        return null;
    }

    @Override
    public String getRetornoRequisicao()
    {
        return null;
    }

    @Override
    public String getSerialInfo()
    {
        return "/evtevex/laboratorio/interfaceamento/ajuda/hemacounterSL.html";
    }

    @Override
    public int getTipoComunicacao()
    {
        return 3;
    }
}
