/*
 * Reuses the Vitros 250 configuration unchanged in the Vitros 350 package.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vitros350;

public class InterfaceConfiguracao extends evtevex.laboratorio.interfaceamento.interfaces.vitros250.InterfaceConfiguracao {

}
