/*
 * Inherits the BC3000 listener unchanged, overriding no behavior.
 */
package evtevex.laboratorio.interfaceamento.interfaces.counter19cp;

public class InterfaceListener extends evtevex.laboratorio.interfaceamento.interfaces.bc3000.InterfaceListener {
}
