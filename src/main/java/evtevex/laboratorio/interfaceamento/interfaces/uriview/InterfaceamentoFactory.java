/*
 * Inherits everything from the urocheck200 InterfaceamentoFactory, adding nothing.
 */
package evtevex.laboratorio.interfaceamento.interfaces.uriview;

public class InterfaceamentoFactory extends evtevex.laboratorio.interfaceamento.interfaces.urocheck200.InterfaceamentoFactory{}
