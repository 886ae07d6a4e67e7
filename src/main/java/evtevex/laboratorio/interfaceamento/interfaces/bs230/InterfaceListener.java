/*
 * Adds nothing; all behaviour comes from the listener in the bs200 package.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bs230;

public class InterfaceListener extends evtevex.laboratorio.interfaceamento.interfaces.bs200.InterfaceListener {

	public InterfaceListener() {

	}
}
