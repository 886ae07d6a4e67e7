/*
 * Reuses the Yumizen H500 listener unchanged for the serial variant.
 */
package evtevex.laboratorio.interfaceamento.interfaces.yumizenh500serial;

public class InterfaceListener extends evtevex.laboratorio.interfaceamento.interfaces.yumizenh500.InterfaceListener {
} //end class InterfaceListener
