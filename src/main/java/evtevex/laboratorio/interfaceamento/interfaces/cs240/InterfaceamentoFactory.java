/*
 * Builds the CS 240 equipment object for a given parent window and supplies its fixed settings:
 * the display name, the path of a help page, and constant request and communication values.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cs240;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory
{

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent)
    {
        return new CS240(parent);
    }

    @Override
    public String getNomeInterfaceamento()
    {
        return "CS 240";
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

    @Override
    public String getSerialInfo()
    {
        // Path of an HTML help page, written as a resource path from the package root.
        return "/evtevex/laboratorio/interfaceamento/ajuda/cs240.html";
    }

    @Override
    public int getTipoComunicacao()
    {
        return 0;
    }
}
