/*
 * Reuses the STKS configuration unchanged for the automatic-send STKS variant.
 */
package evtevex.laboratorio.interfaceamento.interfaces.stksuni;

public class InterfaceConfiguracao extends evtevex.laboratorio.interfaceamento.interfaces.stks.InterfaceConfiguracao {

}
