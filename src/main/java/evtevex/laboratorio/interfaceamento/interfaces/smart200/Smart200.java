/*
 * Smart 200 equipment: the Smart Prime implementation for the given parent window under its own
 * display name.
 */
package evtevex.laboratorio.interfaceamento.interfaces.smart200;

import evtevex.laboratorio.interfaceamento.interfaces.smartprime.SmartPrime;

import javax.swing.JFrame;

public class Smart200 extends SmartPrime {
	
	public Smart200(JFrame parent) {
		super(parent);
	}

	@Override
	public String getName() {
		return "Smart 200";
	}
	
}
