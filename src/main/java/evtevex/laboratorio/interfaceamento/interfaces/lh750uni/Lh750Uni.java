/*
 * StksUni variant for the LH 750 that marks itself as an automatic importer and switches flag
 * display on, keeping the parent's other behaviour.
 */
package evtevex.laboratorio.interfaceamento.interfaces.lh750uni;

import evtevex.laboratorio.interfaceamento.interfaces.stksuni.StksUni;

import javax.swing.JFrame;

public class Lh750Uni extends StksUni {

    public Lh750Uni(JFrame parent) {
        super(parent);
    }

    @Override
    public boolean isAutoImportador() {
        return true;
    }

    @Override
    public boolean mostraFlags() {
        return true;
    }

}
