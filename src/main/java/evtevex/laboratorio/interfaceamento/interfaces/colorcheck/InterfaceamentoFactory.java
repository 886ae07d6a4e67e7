/*
 * Inherits all factory behaviour from the UriCheck factory without adding members.
 */
package evtevex.laboratorio.interfaceamento.interfaces.colorcheck;

public class InterfaceamentoFactory extends evtevex.laboratorio.interfaceamento.interfaces.uricheck.InterfaceamentoFactory {
}
