/*
 * CD3700 configuration, inherited unchanged from the CD3500 configuration.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cd3700;

public class InterfaceConfiguracao extends evtevex.laboratorio.interfaceamento.interfaces.cd3500.InterfaceConfiguracao {

}
