/*
 * Behaves exactly as Selectra2, inheriting every tab, flag and the logo unchanged.
 */
package evtevex.laboratorio.interfaceamento.interfaces.selectra2uni;

import evtevex.laboratorio.interfaceamento.interfaces.selectra2.Selectra2;

import javax.swing.JFrame;

public class Selectra2Uni extends Selectra2 {

    public Selectra2Uni(JFrame parent) {
        super(parent);
    }
}
