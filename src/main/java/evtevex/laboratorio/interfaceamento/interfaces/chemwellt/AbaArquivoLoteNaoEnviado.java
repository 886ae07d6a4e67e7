/*
 * Chemwellt variant of the Chemwell unsent-batch tab that passes the parent frame and equipment to
 * the Chemwell tab unchanged.
 */
package evtevex.laboratorio.interfaceamento.interfaces.chemwellt;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;

import javax.swing.JFrame;

public class AbaArquivoLoteNaoEnviado extends evtevex.laboratorio.interfaceamento.interfaces.chemwell.AbaArquivoLoteNaoEnviado {
	public AbaArquivoLoteNaoEnviado(JFrame parent, AbstractInterfaceamento equip) {
		super(parent, equip);
	}

}
