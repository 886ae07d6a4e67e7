/*
 * Chemwellt configuration that takes everything from the Chemwell configuration.
 */
package evtevex.laboratorio.interfaceamento.interfaces.chemwellt;

public class InterfaceConfiguracao extends evtevex.laboratorio.interfaceamento.interfaces.chemwell.InterfaceConfiguracao {
}
