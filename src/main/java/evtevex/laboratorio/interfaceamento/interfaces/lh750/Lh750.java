/*
 * STKS interface for the Coulter LH 750 that overrides only its displayed name and switches flag
 * display on.
 */
package evtevex.laboratorio.interfaceamento.interfaces.lh750;

import evtevex.laboratorio.interfaceamento.interfaces.stks.STKS;

import javax.swing.JFrame;

public class Lh750 extends STKS {

    public Lh750(JFrame parent) {
        super(parent);
    }

    @Override
    public String getName() {
        return "Coulter LH 750";
    }

    @Override
    public boolean mostraFlags() {
        return true;
    }

}
