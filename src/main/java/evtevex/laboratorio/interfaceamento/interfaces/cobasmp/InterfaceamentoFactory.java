/*
 * Supplies this equipment's interface to the program. It builds a CobasMP for the given frame and
 * returns the display name, the help-page path and the communication type.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cobasmp;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory
{
	@Override
	public AbstractInterfaceamento getInterfaceamento(JFrame jFrame)
	{
		return new CobasMP(jFrame);
	}
	
	@Override
	public String getNomeInterfaceamento()
	{
		return "Roche Cobas-Mira Plus";
	}

	@Override
	public String getEnvioRequisicao()
	{
		// Both request descriptions are empty for this equipment.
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
		 // Classpath-style path to the HTML help page for this interface.
		 return "/evtevex/laboratorio/interfaceamento/ajuda/cobasmp.html";
	}

	@Override
	public int getTipoComunicacao() {
		return 0;
	}
}
