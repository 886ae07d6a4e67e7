/*
 * Pending-exams tab whose result button asks the listener of the first port configuration to fetch
 * results, passing the current date as both start and end.
 */
package evtevex.laboratorio.interfaceamento.interfaces.xevotqabsolute;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.padroes.arquivo.InterfaceArquivoListener;

import java.util.Date;

import javax.swing.JFrame;

public class AbaPendente extends AbaDefaultPendentes{

	/**
	 * Construtor da aba de exames pendentes
	 */
	public AbaPendente(JFrame parent, AbstractInterfaceamento equip) {
		super(parent, equip);
	}
	
	@Override
	protected void acaoBotaoResultado() {						
		// The cast assumes a file-based listener; any other listener type throws
		// ClassCastException here.
		InterfaceArquivoListener listener = (InterfaceArquivoListener) getConfiguracoesPorta().get(0).getInterfacementoListener();
		listener.buscarResultados(new Date(), new Date());
	}
	
}
