/*
 * Inherits the Gem Premier 3500 listener as is, overriding nothing.
 */
package evtevex.laboratorio.interfaceamento.interfaces.gempremier3500serial;

public class InterfaceListener extends evtevex.laboratorio.interfaceamento.interfaces.gempremier3500.InterfaceListener {

    
}
