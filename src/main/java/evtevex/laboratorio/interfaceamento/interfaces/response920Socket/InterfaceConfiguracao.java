/*
 * Reuses the response920 interface configuration unchanged for this socket variant.
 */
package evtevex.laboratorio.interfaceamento.interfaces.response920Socket;

public class InterfaceConfiguracao extends evtevex.laboratorio.interfaceamento.interfaces.response920.InterfaceConfiguracao{

}
