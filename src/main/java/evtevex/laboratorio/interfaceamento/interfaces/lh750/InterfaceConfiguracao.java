/*
 * Reuses the lh750uni configuration under this package, adding no members.
 */
package evtevex.laboratorio.interfaceamento.interfaces.lh750;

public class InterfaceConfiguracao extends evtevex.laboratorio.interfaceamento.interfaces.lh750uni.InterfaceConfiguracao {
}
