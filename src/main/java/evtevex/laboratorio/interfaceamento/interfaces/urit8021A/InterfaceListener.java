/*
 * Reuses the Urit 8030 listener unchanged, adding no behaviour of its own.
 */
package evtevex.laboratorio.interfaceamento.interfaces.urit8021A;

public class InterfaceListener extends evtevex.laboratorio.interfaceamento.interfaces.urit8030.InterfaceListener {

}
