/*
 * Inherits the Beckman CX factory and changes only the interface name it reports.
 */
package evtevex.laboratorio.interfaceamento.interfaces.beckmamcx9;

public class InterfaceamentoFactory extends evtevex.laboratorio.interfaceamento.interfaces.beckmancx.InterfaceamentoFactory 
{
	public String getNomeInterfaceamento() { return "Beckman CX 9"; }
}
