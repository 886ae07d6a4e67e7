/*
 * Pending tab whose result button asks the first port's listener to read results from the
 * database.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bc5150bd;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;

import javax.swing.JFrame;

public class AbaPendentes extends AbaDefaultPendentes {

	public AbaPendentes(JFrame parent, AbstractInterfaceamento equip) {
		super(parent, equip);
	}
	
	@Override
	protected void acaoBotaoResultado() {
		// Does nothing when that listener is not this package's InterfaceListener, null included.
		if( !(getConfiguracoesPorta().get(0).getInterfacementoListener() instanceof InterfaceListener))
			return;
		
		InterfaceListener ial = (InterfaceListener) getConfiguracoesPorta().get(0).getInterfacementoListener();
		ial.buscarResultados();
	}
	
}
