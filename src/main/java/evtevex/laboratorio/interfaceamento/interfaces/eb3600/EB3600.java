/*
 * Gives the EB 3600 analyzer its own display name and takes all protocol handling and behaviour
 * from BC5380.
 */
package evtevex.laboratorio.interfaceamento.interfaces.eb3600;

import evtevex.laboratorio.interfaceamento.interfaces.bc5380.BC5380;

import javax.swing.JFrame;

/**
 *
 *      Interface EB 3600
 *
 * Reaproveita o protocolo do BC5380.
 *
 */
public class EB3600 extends BC5380 {

    public EB3600(JFrame parent) {
        super(parent);
    }

    @Override
    public String getName() {
        return "EB 3600";
    }
}
