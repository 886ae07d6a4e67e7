/*
 * Reuses the CM200 listener unchanged under this package, adding no members.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cm250;

public class InterfaceListener extends evtevex.laboratorio.interfaceamento.interfaces.cm200.InterfaceListener {
}
