/*
 * Pending-exams tab whose results button makes the first port configuration's file listener fetch
 * results, passing the current moment as both dates.
 */
package evtevex.laboratorio.interfaceamento.interfaces.biosystemsa15;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.padroes.arquivo.InterfaceArquivoListener;

import java.util.Date;

import javax.swing.JFrame;

public class AbaPendente extends AbaDefaultPendentes {

	public AbaPendente(JFrame parent, AbstractInterfaceamento equip) {
		super(parent, equip);
	}

	@Override
	protected void acaoBotaoResultado() {
		InterfaceArquivoListener listener;
		// The cast requires that listener to be an InterfaceArquivoListener. Any other type throws
		// ClassCastException.
		listener = (InterfaceArquivoListener) getConfiguracoesPorta().get(0).getInterfacementoListener();
		listener.buscarResultados(new Date(), new Date());
	}

}
