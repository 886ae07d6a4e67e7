/*
 * Registers this package's analyzer interface with the framework. It creates a new device object
 * from the parent frame on each call, gives a display name, points to the help page and reports
 * communication type 0. The sending-request string is null and the return string is empty.
 */
package evtevex.laboratorio.interfaceamento.interfaces.hitachi917s;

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
        return new Hitachi917s(parent);
    }

    @Override
    public String getNomeInterfaceamento()
    {
        return "Hitachi 911";
    }

    @Override
    public String getRetornoRequisicao()
    {
        return "";
    }

    @Override
    public String getSerialInfo()
    {
        return "/evtevex/laboratorio/interfaceamento/ajuda/hitachi917.html";
    }

    @Override
    public int getTipoComunicacao()
    {
        return 0;
    }

}
