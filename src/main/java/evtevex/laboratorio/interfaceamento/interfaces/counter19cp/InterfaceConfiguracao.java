/*
 * Inherits the BC3000 configuration class unchanged and adds no members of its own.
 */
package evtevex.laboratorio.interfaceamento.interfaces.counter19cp;

public class InterfaceConfiguracao extends evtevex.laboratorio.interfaceamento.interfaces.bc3000.InterfaceConfiguracao {
}
