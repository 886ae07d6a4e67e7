/*
 * Reuses the advia1200 InterfaceListener unchanged, adding no behaviour of its own.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia1800v1;

public class InterfaceListener extends evtevex.laboratorio.interfaceamento.interfaces.advia1200.InterfaceListener {

}
