/*
 * Pending-exams tab whose results button asks the port's listener to import results.
 */
package evtevex.laboratorio.interfaceamento.interfaces.aa7000;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.padroes.arquivo.InterfaceArquivoListener;

import javax.swing.JFrame;

public class AbaPendente extends AbaDefaultPendentes {

	public AbaPendente(JFrame parent, AbstractInterfaceamento equip) {
		super(parent, equip);
	}

	/**
	 * Busca Resultados
	 */
	protected void acaoBotaoResultado() {
		// Only the first port configuration is checked, and nothing happens unless its listener
		// reads files; InterfaceListener.buscarResultados ignores the null dates and opens a file
		// chooser.
		if (getConfiguracoesPorta().get(0).getInterfacementoListener() instanceof InterfaceArquivoListener){
			InterfaceArquivoListener ial = (InterfaceArquivoListener)getConfiguracoesPorta().get(0).getInterfacementoListener();
			ial.buscarResultados(null,null);
		}
	}
}
