/*
 * Reuses the pentra80bi package's InterfaceListener unchanged, adding no behavior.
 */
package evtevex.laboratorio.interfaceamento.interfaces.pentraxlr;

public class InterfaceListener extends evtevex.laboratorio.interfaceamento.interfaces.pentra80bi.InterfaceListener  {

}
