/*
 * Reuses the sysmexxt2000ibi listener as is, with nothing added or overridden.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexxt2000isocket;

public class InterfaceListener extends evtevex.laboratorio.interfaceamento.interfaces.sysmexxt2000ibi.InterfaceListener {

}
