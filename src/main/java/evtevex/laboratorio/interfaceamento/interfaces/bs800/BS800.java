/*
 * BS 800 screen that reuses all BS 600 behaviour and changes only the name it reports.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bs800;

import evtevex.laboratorio.interfaceamento.interfaces.bs600.BS600;

import javax.swing.JFrame;

public class BS800 extends BS600 {

	public BS800(JFrame owner) {
		super(owner);
	}

	public String getName() {
		return "BS 800";
	}
}
