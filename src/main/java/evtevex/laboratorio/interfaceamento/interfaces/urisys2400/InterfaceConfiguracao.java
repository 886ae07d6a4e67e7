/*
 * Reuses the Urisys 1800 configuration unchanged, adding no members.
 */
package evtevex.laboratorio.interfaceamento.interfaces.urisys2400;

public class InterfaceConfiguracao extends evtevex.laboratorio.interfaceamento.interfaces.urisys1800.InterfaceConfiguracao {
}
