/*
 * Reuses the selectraflexor listener unchanged, adding no members of its own.
 */
package evtevex.laboratorio.interfaceamento.interfaces.selectraprom;

public class InterfaceListener extends evtevex.laboratorio.interfaceamento.interfaces.selectraflexor.InterfaceListener{
    

}
