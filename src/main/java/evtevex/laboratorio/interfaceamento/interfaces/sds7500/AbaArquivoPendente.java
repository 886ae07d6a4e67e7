/*
 * Pending-results tab whose result button asks the port's file listener to fetch results.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sds7500;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.padroes.arquivo.InterfaceArquivoListener;

import javax.swing.JFrame;

public class AbaArquivoPendente extends AbaDefaultPendentes {

	public AbaArquivoPendente(JFrame parent, AbstractInterfaceamento equip) {
		super(parent, equip);
	}
	
	protected void acaoBotaoResultado() {
		
		// Only the first port configuration is checked; if its listener is not file-based,
		// pressing the button does nothing.
		if (this.getConfiguracoesPorta().get(0).getInterfacementoListener() instanceof InterfaceArquivoListener) {
			InterfaceArquivoListener ial = 
				(InterfaceArquivoListener) this.getConfiguracoesPorta().get(0).getInterfacementoListener();
			// Both arguments are passed as null.
			ial.buscarResultados(null, null);
		}
		
	}

}
