/*
 * Empty subclass that gives this package a configuration type identical to its parent's.
 */
package evtevex.laboratorio.interfaceamento.interfaces.architectci8200;

public class InterfaceConfiguracao extends evtevex.laboratorio.interfaceamento.interfaces.architectsr1000i.InterfaceConfiguracao {
}
