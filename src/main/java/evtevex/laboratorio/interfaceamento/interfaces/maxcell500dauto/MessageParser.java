/*
 * Declares a public class in this package that has no members.
 */
package evtevex.laboratorio.interfaceamento.interfaces.maxcell500dauto;

public class MessageParser {
}
