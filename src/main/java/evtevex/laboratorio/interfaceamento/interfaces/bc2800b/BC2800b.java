/*
 * Reuses the BC2800 interfacing screen as is; the constructor only hands the parent frame to
 * BC2800.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bc2800b;

import evtevex.laboratorio.interfaceamento.interfaces.bc2800.BC2800;

import javax.swing.JFrame;

public class BC2800b extends BC2800 {

	public BC2800b(JFrame parent) {
		super(parent);
	}
}
