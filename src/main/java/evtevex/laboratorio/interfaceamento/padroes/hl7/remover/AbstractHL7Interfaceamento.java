/*
 * Abstract base that adds nothing to AbstractInterfaceamento beyond passing the parent window up
 * to its constructor.
 */
package evtevex.laboratorio.interfaceamento.padroes.hl7.remover;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;

import javax.swing.JFrame;

public abstract class AbstractHL7Interfaceamento extends AbstractInterfaceamento {
	
	public AbstractHL7Interfaceamento(JFrame parent) {
		super(parent);
	}
	
}
