/*
 * Registers the Sysmex CA-600 interface by reporting its display name and building a new
 * SysmexCA600 for the given parent frame on each getInterfaceamento call. It returns empty strings
 * for serial info and request formats, and zero for the communication type.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexca600;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory
{
	@Override
	public String getNomeInterfaceamento()
	{
		return "Sysmex CA-600";
	}
	
	@Override
	public String getSerialInfo()
	{
		return "";
	}
	
	@Override
	public AbstractInterfaceamento getInterfaceamento(JFrame parent)
	{
		return new SysmexCA600(parent);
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
    public int getTipoComunicacao()
    {
        return 0;
    }

}
