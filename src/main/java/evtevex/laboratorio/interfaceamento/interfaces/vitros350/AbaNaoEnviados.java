/*
 * Vitros250 subclass whose only member forwards the parent frame to its constructor.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vitros350;

import evtevex.laboratorio.interfaceamento.interfaces.vitros250.Vitros250;

import javax.swing.JFrame;

public class AbaNaoEnviados extends Vitros250 {

	public AbaNaoEnviados(JFrame parent) {
		super(parent);
	}

}
