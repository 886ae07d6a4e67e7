/*
 * Inherits every factory answer from the Urit 8030 factory and overrides nothing.
 */
package evtevex.laboratorio.interfaceamento.interfaces.urit8021A;

public class InterfaceamentoFactory extends evtevex.laboratorio.interfaceamento.interfaces.urit8030.InterfaceamentoFactory {
}
