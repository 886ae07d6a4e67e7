/*
 * Factory that reuses the Chemwell factory but returns a Chemwellt instance, so the rest of the
 * Chemwell setup applies unchanged.
 */
package evtevex.laboratorio.interfaceamento.interfaces.chemwellt;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;

import javax.swing.JFrame;

public class InterfaceamentoFactory extends evtevex.laboratorio.interfaceamento.interfaces.chemwell.InterfaceamentoFactory {

	@Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
		// A new instance is created on each call.
		return new Chemwellt(parent);
	}

}
