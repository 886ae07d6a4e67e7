/*
 * Plugs the serial Gem Premier 3500 variant into the interfacing framework by building
 * GemPremier3500Serial instances and reporting its display name and communication type.
 */
package evtevex.laboratorio.interfaceamento.interfaces.gempremier3500serial;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;

import javax.swing.JFrame;

public class InterfaceamentoFactory extends evtevex.laboratorio.interfaceamento.interfaces.gempremier3500.InterfaceamentoFactory
{

    public InterfaceamentoFactory() {
    }

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        // Each call builds a new instance bound to the given frame, with nothing cached.
        return new GemPremier3500Serial(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Gem Premier 3500 Serial";
    }

    @Override
    public int getTipoComunicacao() {
        return 0;
    }
    
}
