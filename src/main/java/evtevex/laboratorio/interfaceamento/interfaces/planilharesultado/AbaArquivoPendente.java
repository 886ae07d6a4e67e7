/*
 * Pending-exams tab whose result button asks the first port configuration's listener to fetch
 * results with no date range, but only when that listener is file-based; otherwise the button does
 * nothing. The spreadsheet listener in this package ignores both dates and opens a file chooser.
 */
package evtevex.laboratorio.interfaceamento.interfaces.planilharesultado;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.padroes.arquivo.InterfaceArquivoListener;

import javax.swing.JFrame;

public class AbaArquivoPendente extends AbaDefaultPendentes {

	public AbaArquivoPendente(JFrame parent, AbstractInterfaceamento equip) {
		super(parent, equip);
	}
	@Override
	protected void acaoBotaoResultado() {
		if (getConfiguracoesPorta().get(0).getInterfacementoListener() instanceof InterfaceArquivoListener) {
			InterfaceArquivoListener ial = (InterfaceArquivoListener)getConfiguracoesPorta().get(0).getInterfacementoListener();
			ial.buscarResultados(null, null);
		}

	}
}
