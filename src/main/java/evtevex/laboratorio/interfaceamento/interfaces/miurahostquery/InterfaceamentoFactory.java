/*
 * Reuses the base Miura factory unchanged for the host-query package.
 */
package evtevex.laboratorio.interfaceamento.interfaces.miurahostquery;

public class InterfaceamentoFactory extends evtevex.laboratorio.interfaceamento.interfaces.miura.InterfaceamentoFactory {

}
