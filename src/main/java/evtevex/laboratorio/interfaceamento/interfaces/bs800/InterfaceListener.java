/*
 * BS 800 listener that inherits the BS 600 listener unchanged.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bs800;

public class InterfaceListener extends evtevex.laboratorio.interfaceamento.interfaces.bs600.InterfaceListener {

}
