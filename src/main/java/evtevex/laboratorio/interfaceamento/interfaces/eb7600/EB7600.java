/*
 * Reuses the H560 interfacing unchanged and overrides only the reported name, so the analyser
 * appears as EB7600.
 */
package evtevex.laboratorio.interfaceamento.interfaces.eb7600;

import evtevex.laboratorio.interfaceamento.interfaces.h560.H560;

import javax.swing.JFrame;

public class EB7600 extends H560 {
	
	public EB7600(JFrame parent) {
		super(parent);
	}

	@Override
	public String getName() {
		return "EB7600";
	}
}
