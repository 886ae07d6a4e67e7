/*
 * Adds nothing, so the Beckman CX listener is used unchanged.
 */
package evtevex.laboratorio.interfaceamento.interfaces.beckmamcx9;

public class InterfaceListener extends evtevex.laboratorio.interfaceamento.interfaces.beckmancx.InterfaceListener 
{
}
