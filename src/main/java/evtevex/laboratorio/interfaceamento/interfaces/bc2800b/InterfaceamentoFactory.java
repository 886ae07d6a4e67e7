/*
 * Reuses the BC2800 factory as is, declaring nothing of its own.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bc2800b;

public class InterfaceamentoFactory extends evtevex.laboratorio.interfaceamento.interfaces.bc2800.InterfaceamentoFactory {

}
