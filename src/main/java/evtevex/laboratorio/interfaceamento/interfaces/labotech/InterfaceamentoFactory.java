/*
 * Plugs the Labotech integration into the framework: it creates a Labotech bound to the parent
 * window and reports its name, empty request texts, the path of its help page and communication
 * type 0.
 */
package evtevex.laboratorio.interfaceamento.interfaces.labotech;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory
{
	@Override
	public AbstractInterfaceamento getInterfaceamento(JFrame parent)
	{
		return new Labotech(parent);
	}

	@Override
	public String getNomeInterfaceamento()
	{
		return "Labotech";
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
		return "/evtevex/laboratorio/interfaceamento/ajuda/labotech.html";
	}

	@Override
	public int getTipoComunicacao()
	{
		return 0;
	}

}
