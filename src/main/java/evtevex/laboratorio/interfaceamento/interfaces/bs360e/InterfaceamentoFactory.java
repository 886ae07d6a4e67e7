/*
 * Factory for the BS 360e equipment integration. It gives the display name, a help page resource
 * path and a communication type code, and it builds the BS360E interface bound to the given
 * window.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bs360e;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory
{
    public InterfaceamentoFactory()
    {
    }

    public String getEnvioRequisicao()
    {
        return null;
    }

    public AbstractInterfaceamento getInterfaceamento(JFrame root)
    {
        // Each call creates a new BS360E; this factory caches nothing.
        return new BS360E(root);
    }

    public String getNomeInterfaceamento()
    {
        return "BS 360e";
    }

    public String getRetornoRequisicao()
    {
        return null;
    }

    public String getSerialInfo()
    {
        return "/evtevex/laboratorio/interfaceamento/ajuda/bs200.html";
    }

    public int getTipoComunicacao()
    {
        return 3;
    }
}
