/*
 * Factory for the manual equipment type: it builds a Manual interface for the given frame, names
 * it "Equipamento Manual", returns empty strings for the send, return and serial descriptions, and
 * reports communication type 7.
 */
package evtevex.laboratorio.interfaceamento.interfaces.manual;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory
{
	
	@Override
	public AbstractInterfaceamento getInterfaceamento(JFrame jFrame)
	{
		return new Manual( jFrame );
	}

	@Override
	public String getNomeInterfaceamento()
	{
		return "Equipamento Manual";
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
		return "";
	}

	@Override
	public int getTipoComunicacao()
	{
		return 7;
	}

}
