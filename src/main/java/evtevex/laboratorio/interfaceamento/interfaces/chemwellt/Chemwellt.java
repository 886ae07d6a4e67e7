/*
 * Chemwellt equipment that is built by passing the parent frame to Chemwell.
 */
package evtevex.laboratorio.interfaceamento.interfaces.chemwellt;

import evtevex.laboratorio.interfaceamento.interfaces.chemwell.Chemwell;

import javax.swing.JFrame;

public class Chemwellt extends Chemwell {
	public Chemwellt(JFrame parent) {
		super(parent);
	}
}
