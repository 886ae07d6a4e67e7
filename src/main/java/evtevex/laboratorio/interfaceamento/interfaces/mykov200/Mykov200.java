/*
 * Mykov 200 window: the BS-200 window built on the same parent frame, nothing added.
 */
package evtevex.laboratorio.interfaceamento.interfaces.mykov200;

import evtevex.laboratorio.interfaceamento.interfaces.bs200.BS200;

import javax.swing.JFrame;

public class Mykov200 extends BS200 {
	
	public Mykov200(JFrame parent) {
		super(parent);
	}
	
}
