/*
 * Reuses all Beckman CX behaviour and overrides only the equipment name shown.
 */
package evtevex.laboratorio.interfaceamento.interfaces.beckmamcx9;

import evtevex.laboratorio.interfaceamento.interfaces.beckmancx.BeckmanCx;

import javax.swing.JFrame;

public class BeckmanCx9 extends BeckmanCx
{
	public BeckmanCx9(JFrame jframe) { super(jframe); }
	public String getName() { return "Beckman CX 9"; }
}
