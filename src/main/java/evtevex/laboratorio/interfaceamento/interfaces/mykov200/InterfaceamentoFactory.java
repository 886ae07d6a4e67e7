/*
 * Mykov 200 factory inheriting all BS-200 factory behavior, with no overrides.
 */
package evtevex.laboratorio.interfaceamento.interfaces.mykov200;

public class InterfaceamentoFactory extends evtevex.laboratorio.interfaceamento.interfaces.bs200.InterfaceamentoFactory {


}
