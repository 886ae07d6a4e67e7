/*
 * Registers this instrument interface: it builds an Icap6000 bound to the given parent frame,
 * reports the name "ICAP 6000" and communication type 1, and returns empty strings for the serial
 * info and the request send and return texts.
 */
package evtevex.laboratorio.interfaceamento.interfaces.icap6000;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory
{

	public InterfaceamentoFactory()
	{
	}

	@Override
	public AbstractInterfaceamento getInterfaceamento(JFrame parent)
	{
		return new Icap6000(parent);
	}

	@Override
	public String getNomeInterfaceamento()
	{
		return "ICAP 6000";
	}

	@Override
	public String getSerialInfo()
	{
		return "";
	}

	@Override
	public int getTipoComunicacao()
	{
		return 1;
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
}
