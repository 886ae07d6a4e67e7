/*
 * Subclasses the envoy500 listener without adding or overriding any member.
 */
package evtevex.laboratorio.interfaceamento.interfaces.envoy500mais;

public class InterfaceListener extends evtevex.laboratorio.interfaceamento.interfaces.envoy500.InterfaceListener {

}
