/*
 * Reuses the XS-1000i Bi driver unchanged, passing the parent frame to its constructor.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexxe2100;

import evtevex.laboratorio.interfaceamento.interfaces.sysmexxs1000ibi.SysmexXS1000iBi;

import javax.swing.JFrame;

public class SysmexXE2100 extends SysmexXS1000iBi
{
	public SysmexXE2100(JFrame pai)
	{
		super(pai);
	}
}
