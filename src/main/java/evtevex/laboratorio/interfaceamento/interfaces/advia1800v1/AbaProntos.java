/*
 * Reuses the advia1200 AbaProntos ready tab unchanged, passing the parent window and equipment
 * straight to its constructor.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia1800v1;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;

import javax.swing.JFrame;

public class AbaProntos extends evtevex.laboratorio.interfaceamento.interfaces.advia1200.AbaProntos {

	public AbaProntos(JFrame parent, AbstractInterfaceamento equip) {
		super(parent, equip);			
	}

}
