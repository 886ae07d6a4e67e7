/*
 * Factory that the interfacing framework uses to create the Elisys Quattro screen for a JFrame
 * parent, and to get its display name and help page.
 */
package evtevex.laboratorio.interfaceamento.interfaces.elisysquattro;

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
		return new ElisysQuattro(parent);
	}

	@Override
	public String getNomeInterfaceamento()
	{
		return "Elisys Quattro";
	}

	@Override
	public String getRetornoRequisicao()
	{
		return null;
	}

	@Override
	public String getSerialInfo()
	{
		// Path to the HTML help page, written as a classpath resource path.
		return "/evtevex/laboratorio/interfaceamento/ajuda/elisysquattro.html";
	}

	@Override
	public int getTipoComunicacao()
	{
		return 0;
	}
}
