/*
 * Factory through which this interface is exposed: it creates the Advia1800V1 equipment for a
 * parent window and reports its display name, with communication type 0 and empty request and
 * serial descriptions.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia1800v1;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory
{
	public InterfaceamentoFactory() {}

	public AbstractInterfaceamento getInterfaceamento(JFrame parent)
	{
		return new Advia1800V1(parent);
	}
	
	public String getNomeInterfaceamento()
	{
		// Advia1800V1.getName also uses this name to build its title.
		return "Advia 1800 V1";
	}	

	public int getTipoComunicacao()
	{	
		return 0;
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
		return "";
	}
}
