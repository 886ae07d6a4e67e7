/*
 * Reuses the BC5380 interfacing unchanged and overrides only the reported name, so the analyser
 * appears as EB5600.
 */
package evtevex.laboratorio.interfaceamento.interfaces.eb5600;

import evtevex.laboratorio.interfaceamento.interfaces.bc5380.BC5380;

import javax.swing.JFrame;

public class EB5600 extends BC5380 {
	
	public EB5600(JFrame parent) {
		super(parent);
	}

	@Override
	public String getName() {
		return "EB5600";
	}
}
