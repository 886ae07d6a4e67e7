/*
 * Factory for the Selectra EL 200 serial interface. getInterfaceamento builds a
 * SelectraEL200Serial tied to the parent window. The other methods return its display name, empty
 * request send and return texts, a help page resource path and communication type 0.
 */
package evtevex.laboratorio.interfaceamento.interfaces.selectrael200serial;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory
{
    @Override
    public AbstractInterfaceamento getInterfaceamento( JFrame parent )
    {
        // A new interface instance is created on every call; nothing is cached here.
        return new SelectraEL200Serial( parent );
    }

    @Override
    public String getNomeInterfaceamento()
    {
        return "Vitalab Selectra EL 200 Serial";
    }

    @Override
    public String getEnvioRequisicao()
    {
        return "";
    }

    @Override
    public String getRetornoRequisicao()
    {
        return "";
    }

    @Override
    public String getSerialInfo()
    {
        return "/evtevex/laboratorio/interfaceamento/ajuda/selectraEL200.html";
    }

    @Override
    public int getTipoComunicacao()
    {
        return 0;
    }
}
