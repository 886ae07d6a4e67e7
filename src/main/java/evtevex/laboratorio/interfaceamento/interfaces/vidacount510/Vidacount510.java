/*
 * Reuses H560's behavior unchanged for this device, only passing the parent frame up.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vidacount510;

import evtevex.laboratorio.interfaceamento.interfaces.h560.H560;

import javax.swing.JFrame;

public class Vidacount510 extends H560 {

	public Vidacount510(JFrame parent) {

		super(parent);

	}
}
