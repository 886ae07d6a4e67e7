/*
 * Overrides only the creation method of the inherited factory, so callers asking it for an
 * interfacing get a new Best2000 built with the given parent frame.
 */
package evtevex.laboratorio.interfaceamento.interfaces.best2000;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;

import javax.swing.JFrame;

public class InterfaceamentoFactory extends evtevex.laboratorio.interfaceamento.interfaces.elisysquattro.InterfaceamentoFactory {

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new Best2000(parent);
    }

}
