/*
 * Mykov 200 listener reusing the BS-200 listener's behavior, adding nothing.
 */
package evtevex.laboratorio.interfaceamento.interfaces.mykov200;

public class InterfaceListener extends evtevex.laboratorio.interfaceamento.interfaces.bs200.InterfaceListener{
	
}
