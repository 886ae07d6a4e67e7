/*
 * Plugs the Bio-Rad D10 into the interfacing framework. It creates a BioHadD10 bound to the parent
 * frame and supplies its display name. It reports null for request sending and return, an empty
 * serial description and communication type 0.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bioradd10;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory
        implements AbstractInterfaceamentoFactory
{

    public InterfaceamentoFactory()
    {
    }

    @Override
    public String getEnvioRequisicao()
    {
        return null;
    }

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent)
    {
        return new BioHadD10(parent);
    }

    @Override
    public String getNomeInterfaceamento()
    {
        return "Bio-Had D10 Hemoglobin Testing System";
    }

    @Override
    public String getRetornoRequisicao()
    {
        return null;
    }

    @Override
    public String getSerialInfo()
    {
        return "";
    }

    @Override
    public int getTipoComunicacao()
    {
        return 0;
    }
}
