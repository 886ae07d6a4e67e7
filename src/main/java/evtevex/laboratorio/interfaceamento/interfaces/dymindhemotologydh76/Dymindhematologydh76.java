package evtevex.laboratorio.interfaceamento.interfaces.dymindhemotologydh76;

import evtevex.laboratorio.interfaceamento.interfaces.maxcell500d.Maxcell500D;

import javax.swing.JFrame;

/**
 *
 *      Interface Dymind Hematology DH76
 *
 * Reaproveita o protocolo e as classes do Maxcell 500D.
 *
 */
public class Dymindhematologydh76 extends Maxcell500D {

    /**
     * Only the displayed name is overridden; protocol, tabs and behaviour all come from
     * Maxcell500D.
     */
    public Dymindhematologydh76(JFrame parent) {
        super(parent);
    }

    @Override
    public String getName() {
        return "Dymind Hematology DH76";
    }
}
