/*
 * Reuses the bs200 listener unchanged for the Daylitech DT 200.
 */
package evtevex.laboratorio.interfaceamento.interfaces.daylitechdt200;

public class InterfaceListener extends evtevex.laboratorio.interfaceamento.interfaces.bs200.InterfaceListener {
}
