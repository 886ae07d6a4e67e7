/*
 * Behaves like SysmexXS1000iBi in every tab and flag; only the name returned by getName differs.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexxs800ibi;

import evtevex.laboratorio.interfaceamento.interfaces.sysmexxs1000ibi.SysmexXS1000iBi;

import javax.swing.JFrame;

public class SysmexXs800iBi extends SysmexXS1000iBi {
	public SysmexXs800iBi(JFrame parent) {
		super(parent);
	}

	public String getName() {
		return "Sysmex XS800i - Bidirecional";
	}
}
