/*
 * Reuses the BC5380 interfacing behavior unchanged, passing the parent window up.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bc20s;

import evtevex.laboratorio.interfaceamento.interfaces.bc5380.BC5380;

import javax.swing.JFrame;

public class BC20S extends BC5380 {
	
	public BC20S(JFrame parent) {
		super(parent);
	}

}
