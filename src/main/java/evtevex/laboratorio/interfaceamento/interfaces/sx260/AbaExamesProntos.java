/*
 * Ready-exams tab for this instrument; it adds nothing to the default ready tab and only passes
 * the frame and equipment through.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sx260;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;

import javax.swing.JFrame;

public class AbaExamesProntos extends AbaDefaultProntos {

	public AbaExamesProntos(JFrame parent, AbstractInterfaceamento equip) {

		super(parent, equip);
	}
}
