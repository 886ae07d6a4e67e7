/*
 * Registers the analyzer with the interfacing framework. It creates a CobasB221 screen for a
 * parent frame and gives the display name and the classpath resource of the help page. It returns
 * null for the request send and return settings and 0 as the communication type.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cobasb221;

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
        return new CobasB221(parent);
    }

    public String getNomeInterfaceamento()
    {
        return "Cobas B-221";
    }

    public String getRetornoRequisicao()
    {
        return null;
    }

    public String getSerialInfo()
    {
        return "/evtevex/laboratorio/interfaceamento/ajuda/cobasb221.html";
    }

    public int getTipoComunicacao()
    {
        return 0;
    }
}
