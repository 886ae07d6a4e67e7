/*
 * Factory for the Zybio Exz 6000 interface. It builds a ZybioExz6000 for the given parent window.
 * It also reports the display name, the classpath path of an HTML help page and a fixed
 * communication type of 3; both request getters return null.
 */
package evtevex.laboratorio.interfaceamento.interfaces.zybioexz6000;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory 
{
	public AbstractInterfaceamento getInterfaceamento(JFrame parent)
	{
		return new ZybioExz6000(parent);
	}
	
	public String getNomeInterfaceamento()
	{
		return "Zybio Exz 6000";
	}

	public String getEnvioRequisicao()
	{
		return null;
	}

	public String getRetornoRequisicao()
	{
		return null;
	}
	
	public String getSerialInfo() {	
		return "/evtevex/laboratorio/interfaceamento/ajuda/zybioexz6000.html";
	}

	public int getTipoComunicacao()
	{	
		return 3;
	}
}
