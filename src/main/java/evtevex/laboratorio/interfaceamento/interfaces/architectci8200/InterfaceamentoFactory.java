/*
 * Factory override: asking this package for an interface yields an ArchitectCI8200 bound to the
 * given parent frame, with everything else inherited.
 */
package evtevex.laboratorio.interfaceamento.interfaces.architectci8200;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;

import javax.swing.JFrame;

public class InterfaceamentoFactory extends evtevex.laboratorio.interfaceamento.interfaces.architectsr1000i.InterfaceamentoFactory {
    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new ArchitectCI8200(parent);
    }
}
