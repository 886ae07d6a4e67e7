/*
 * Inherits the envoy500 configuration class without adding or overriding any member.
 */
package evtevex.laboratorio.interfaceamento.interfaces.envoy500mais;

public class InterfaceConfiguracao extends evtevex.laboratorio.interfaceamento.interfaces.envoy500.InterfaceConfiguracao {

}
