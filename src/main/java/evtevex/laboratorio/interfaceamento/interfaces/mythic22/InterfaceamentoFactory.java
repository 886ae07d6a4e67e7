/*
 * Registers the Mythic 22 interface. getInterfaceamento builds a new Mythic22 for the given frame
 * on each call, and the other methods return fixed values for the display name, communication
 * type, help page and request strings. The mythic18 factory extends this class, so it returns
 * these same values.
 */
package evtevex.laboratorio.interfaceamento.interfaces.mythic22;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

/**
 * Construtor do interfaceamento Mythic 22.
 * 
 * @see evtevex.laboratorio.interfaceamento.interfaces.mythic22.Mythic22
 *
 */
public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory
{

	@Override
	public AbstractInterfaceamento getInterfaceamento(JFrame parent)
	{
		return new Mythic22(parent);
	}

	@Override
	public String getNomeInterfaceamento()
	{
		return "Mythic 22";
	}

	@Override
	public int getTipoComunicacao()
	{
		return 0;
	}

	@Override
	public String getSerialInfo()
	{
		// Classpath resource of the help page in the ajuda folder, returned as the serial info for
		// this interface.
		return "/evtevex/laboratorio/interfaceamento/ajuda/mythic22.html";
	}

	@Override
	public String getEnvioRequisicao()
	{
		// No request-send string is defined for this interface, so callers get null here but an
		// empty string from getRetornoRequisicao.
		return null;
	}

	@Override
	public String getRetornoRequisicao()
	{
		return "";
	}
}
