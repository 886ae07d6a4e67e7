/*
 * Supplies the Sysmex XE2100 interfacing: it builds a SysmexXE2100 for the given parent frame,
 * names it, points to its help page, and returns null for the requisição send and return strings
 * and 0 for the communication type.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexxe2100;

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
	public AbstractInterfaceamento getInterfaceamento(JFrame pai)
	{
		return new SysmexXE2100(pai);
	}
	
	@Override
	public String getNomeInterfaceamento()
	{
		return "Sysmex XE2100";
	}
	
	@Override
	public String getRetornoRequisicao()
	{
		return null;
	}
	
	@Override
	public String getSerialInfo()
	{
		return "/evtevex/laboratorio/interfaceamento/ajuda/sysmexxe2100.html";
	}
	
	@Override
	public int getTipoComunicacao()
	{
		return 0;
	}
}
