/*
 * Reuses the Thermo CT300 listener unchanged for the CT300i.
 */
package evtevex.laboratorio.interfaceamento.interfaces.ct300i;

public class InterfaceListener extends evtevex.laboratorio.interfaceamento.interfaces.thermoct300.InterfaceListener{

}
