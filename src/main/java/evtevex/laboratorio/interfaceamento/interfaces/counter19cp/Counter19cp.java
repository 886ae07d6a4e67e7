/*
 * Reuses the BC3000 interfacing unchanged and only overrides the display name returned by getName.
 */
package evtevex.laboratorio.interfaceamento.interfaces.counter19cp;

import evtevex.laboratorio.interfaceamento.interfaces.bc3000.BC3000;

import javax.swing.JFrame;

public class Counter19cp extends BC3000 {

    public Counter19cp(JFrame parent) {
        super(parent);
    }

    @Override
    public String getName() {
        return "Counter 19 CP";
    }

}
