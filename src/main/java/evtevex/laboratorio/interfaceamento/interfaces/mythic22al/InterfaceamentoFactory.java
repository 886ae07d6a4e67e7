/*
 * Registers the Mythic 22al interface. getInterfaceamento builds a new Mythic22al for the given
 * frame on each call, and the other methods return fixed values for the display name,
 * communication type, help page and request strings. Apart from the built class, the display name
 * and the help page, the values match the Mythic 22 factory.
 */
package evtevex.laboratorio.interfaceamento.interfaces.mythic22al;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

/**
 * Construtor do interfaceamento Mythic 22al.
 * 
 * @see evtevex.laboratorio.interfaceamento.interfaces.mythic22al.Mythic22al
 *
 */
public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory
{

	@Override
	public AbstractInterfaceamento getInterfaceamento(JFrame parent)
	{
		return new Mythic22al(parent);
	}

	@Override
	public String getNomeInterfaceamento()
	{
		return "Mythic 22al";
	}

	@Override
	public int getTipoComunicacao()
	{
		return 0;
	}

	@Override
	public String getSerialInfo()
	{
		// Classpath resource of the Mythic 22al help page in the ajuda folder, returned as the
		// serial info.
		return "/evtevex/laboratorio/interfaceamento/ajuda/mythic22al.html";
	}

	@Override
	public String getEnvioRequisicao()
	{
		// No request-send string is defined here, so callers get null, but an empty string from
		// getRetornoRequisicao.
		return null;
	}

	@Override
	public String getRetornoRequisicao()
	{
		return "";
	}
}
