/*
 * Supplies the framework with the Uri Check interface: getInterfaceamento builds a UriCheck on the
 * given parent window, and the remaining methods return fixed values.
 */
package evtevex.laboratorio.interfaceamento.interfaces.uricheck;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory
implements AbstractInterfaceamentoFactory
{

	@Override
	public AbstractInterfaceamento getInterfaceamento (JFrame parent)
	{
		// A new UriCheck is created on every call, since this factory keeps no instance of its
		// own.
		return new UriCheck(parent);
	}

	@Override
	public String getNomeInterfaceamento ()
	{
		return "Uri Check";
	}

	@Override
	public String getEnvioRequisicao ()
	{
		return "";
	}

	@Override
	public String getRetornoRequisicao ()
	{
		return "";
	}

	@Override
	public String getSerialInfo ()
	{
		return "/evtevex/laboratorio/interfaceamento/ajuda/uricheck.html";
	}

	@Override
	public int getTipoComunicacao ()
	{
		return 0;
	}

}
