/*
 * Adds nothing to the XS1000i bidirectional factory, so it returns that factory's name and
 * instance.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexxs800ibi;

public class InterfaceamentoFactory
	extends evtevex.laboratorio.interfaceamento.interfaces.sysmexxs1000ibi.InterfaceamentoFactory {
}
