/*
 * Reuses the sysmexxt2000ibi configuration unchanged and adds no members.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexxp300;

public class InterfaceConfiguracao extends evtevex.laboratorio.interfaceamento.interfaces.sysmexxt2000ibi.InterfaceConfiguracao {

}
