/*
 * Reuses the sysmexxs1000ibi configuration as is, adding no variables of its own.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexxs1000iSocket;

public class InterfaceConfiguracao
	extends evtevex.laboratorio.interfaceamento.interfaces.sysmexxs1000ibi.InterfaceConfiguracao {
}
