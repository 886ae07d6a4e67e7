/*
 * Vitros 350 interface that keeps every Vitros 250 tab and flag and changes only the returned
 * name.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vitros350;

import evtevex.laboratorio.interfaceamento.interfaces.vitros250.Vitros250;

import javax.swing.JFrame;

public class Vitros350 extends Vitros250 {

	public Vitros350(JFrame parent) {
		super(parent);
	}

	@Override
	public String getName() {
		return "Vitros 350";
	}

}
