/*
 * Exposes the uriscanpro2 factory under this package, adding no members.
 */
package evtevex.laboratorio.interfaceamento.interfaces.uriscanpro;

public class InterfaceamentoFactory extends evtevex.laboratorio.interfaceamento.interfaces.uriscanpro2.InterfaceamentoFactory{}
