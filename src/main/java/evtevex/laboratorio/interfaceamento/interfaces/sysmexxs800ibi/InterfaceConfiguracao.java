/*
 * Uses the XS1000i bidirectional configuration unchanged for the XS800i.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexxs800ibi;

public class InterfaceConfiguracao
	extends evtevex.laboratorio.interfaceamento.interfaces.sysmexxs1000ibi.InterfaceConfiguracao {
}
