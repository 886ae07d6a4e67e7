/*
 * Factory for the Sysmex Uwan interface. It creates a SysmexUwan bound to the given parent frame
 * and reports the interface's display name and the resource path of its help page. It returns
 * empty strings for the request send and return settings.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexUwan;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory
{
	public AbstractInterfaceamento getInterfaceamento(JFrame parent)
	{
		return new SysmexUwan(parent);
	}

	public String getNomeInterfaceamento()
	{
		return "Sysmex Uwan";
	}

	public String getEnvioRequisicao()
	{
		return "";
	}

	public String getRetornoRequisicao()
	{
		return "";
	}

	public String getSerialInfo()
	{
		return "/evtevex/laboratorio/interfaceamento/ajuda/sysmexUwan.html";
	}

	public int getTipoComunicacao()
	{
		return 8;
	}
}
