/*
 * Abstract base that adds nothing to AbstractInterfaceamento; its constructor only passes the
 * parent JFrame to the superclass.
 */
package evtevex.laboratorio.interfaceamento.padroes.olympus;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;

import javax.swing.JFrame;

public abstract class AbstractOlympusInterfaceamento extends AbstractInterfaceamento {

	public AbstractOlympusInterfaceamento(JFrame parent) {
		super(parent);
	}

}
