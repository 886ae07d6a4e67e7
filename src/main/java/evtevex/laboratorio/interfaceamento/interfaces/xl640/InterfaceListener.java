/*
 * Inherits all behaviour of the response920 listener and adds nothing of its own.
 */
package evtevex.laboratorio.interfaceamento.interfaces.xl640;

public class InterfaceListener extends evtevex.laboratorio.interfaceamento.interfaces.response920.InterfaceListener { }
