/*
 * Reuses the envoy500 not-sent tab unchanged, passing the parent window and equipment straight to
 * the superclass constructor.
 */
package evtevex.laboratorio.interfaceamento.interfaces.envoy500mais;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;

import javax.swing.JFrame;

public class AbaNaoEnviados extends evtevex.laboratorio.interfaceamento.interfaces.envoy500.AbaNaoEnviados {
	public AbaNaoEnviados(JFrame parent,AbstractInterfaceamento equip) {
		super(parent,equip);
	}
}
