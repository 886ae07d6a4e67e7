/*
 * Names the Humastar 80 interface and creates Humastar80 instances for a given parent frame. The
 * request send and return entries are null, the serial info is empty, and the communication type
 * is 0.
 */
package evtevex.laboratorio.interfaceamento.interfaces.humastar80;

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

	public AbstractInterfaceamento getInterfaceamento(JFrame parent)
	{
		return new Humastar80(parent);
	}

	public String getNomeInterfaceamento()
	{
		return "Humastar 80";
	}

	public String getRetornoRequisicao()
	{
		return null;
	}

	public String getSerialInfo()
	{
		return "";
	}

	public int getTipoComunicacao()
	{
		return 0;
	}
}
