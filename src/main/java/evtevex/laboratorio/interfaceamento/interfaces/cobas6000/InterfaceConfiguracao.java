/*
 * Gives the Cobas 6000 package the Cobas c311 configuration unchanged, under the same class name.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cobas6000;

public class InterfaceConfiguracao extends evtevex.laboratorio.interfaceamento.interfaces.cobasc311.InterfaceConfiguracao {

}
