/*
 * Handles the pending tab for the A25. Its result button asks the listener of the first port
 * configuration to fetch results. This only happens when that listener is file-based; any other
 * listener type makes the button do nothing.
 */
package evtevex.laboratorio.interfaceamento.interfaces.biosystemsa25;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.padroes.arquivo.InterfaceArquivoListener;

import javax.swing.JFrame;

public class AbaPendente extends AbaDefaultPendentes
{
	public AbaPendente(JFrame parent, AbstractInterfaceamento equip)
	{
		super(parent, equip);
	} // public AbaPendente(JFrame parent, AbstractInterfaceamento equip)

	/*
	 * (non-Javadoc)
	 * @see evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes#acaoBotaoResultado()
	 */
	@Override
	protected void acaoBotaoResultado()
	{
		if(this.getConfiguracoesPorta().get(0).getInterfacementoListener() instanceof InterfaceArquivoListener)
		{
			InterfaceArquivoListener ial = (InterfaceArquivoListener)this.getConfiguracoesPorta().get(0).getInterfacementoListener();
			ial.buscarResultados(null, null);
		}
	}// acaoBotaoResultado()
} // public class AbaPendente extends AbaDefaultPendentes
