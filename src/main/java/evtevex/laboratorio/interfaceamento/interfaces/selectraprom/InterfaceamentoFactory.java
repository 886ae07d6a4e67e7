/*
 * Reuses the selectraflexor factory unchanged, adding no members of its own.
 */
package evtevex.laboratorio.interfaceamento.interfaces.selectraprom;

public class InterfaceamentoFactory extends evtevex.laboratorio.interfaceamento.interfaces.selectraflexor.InterfaceamentoFactory{


}
