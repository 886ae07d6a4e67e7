/*
 * Pending-exams tab whose results button asks a file-based listener to fetch results.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sebia;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.padroes.arquivo.InterfaceArquivoListener;

import javax.swing.JFrame;

public class AbaArquivoPendente extends AbaDefaultPendentes{

	public AbaArquivoPendente(JFrame parent, AbstractInterfaceamento equip) {
		super(parent,equip);
	}

	@Override
	protected void acaoBotaoResultado() {
		// Only the first port configuration is consulted, so at least one must exist. If its
		// listener is not file-based, pressing the button does nothing.
		if(getConfiguracoesPorta().get(0).getInterfacementoListener() instanceof InterfaceArquivoListener){
			InterfaceArquivoListener ial = (InterfaceArquivoListener)getConfiguracoesPorta().get(0).getInterfacementoListener();
			ial.buscarResultados(null,null);
		}
	}

}
