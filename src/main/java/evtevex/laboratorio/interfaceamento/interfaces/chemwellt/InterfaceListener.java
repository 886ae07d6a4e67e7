/*
 * Chemwellt listener that takes everything from the Chemwell listener.
 */
package evtevex.laboratorio.interfaceamento.interfaces.chemwellt;

public class InterfaceListener extends evtevex.laboratorio.interfaceamento.interfaces.chemwell.InterfaceListener {

}
