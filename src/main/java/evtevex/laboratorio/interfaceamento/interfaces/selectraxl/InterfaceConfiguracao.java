/*
 * Reuses the Selectra 2 configuration unchanged, adding no members of its own.
 */
package evtevex.laboratorio.interfaceamento.interfaces.selectraxl;

public class InterfaceConfiguracao extends evtevex.laboratorio.interfaceamento.interfaces.selectra2.InterfaceConfiguracao {
}
