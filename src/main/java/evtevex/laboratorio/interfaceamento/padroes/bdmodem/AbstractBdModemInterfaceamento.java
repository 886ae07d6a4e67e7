/*
 * Abstract BD modem interfacing base that only forwards the parent frame to
 * AbstractInterfaceamento.
 */
package evtevex.laboratorio.interfaceamento.padroes.bdmodem;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;

import javax.swing.JFrame;

public abstract class AbstractBdModemInterfaceamento extends AbstractInterfaceamento {

	public AbstractBdModemInterfaceamento(JFrame parent) {
		super(parent);
	}
	
	
	
}
