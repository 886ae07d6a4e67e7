/*
 * Reuses the Envoy500 interface as is, changing only the display name that getName reports.
 */
package evtevex.laboratorio.interfaceamento.interfaces.envoy500mais;

import evtevex.laboratorio.interfaceamento.interfaces.envoy500.Envoy500;

import javax.swing.JFrame;

public class Envoy500Mais extends Envoy500 {

	public Envoy500Mais(JFrame parent) {
		super(parent);
	}

	@Override
	public String getName() {
		return "Envoy 500+";
	}
}
