/*
 * Reuses the UroCheck200 equipment screen unchanged except for the display name returned by
 * getName.
 */
package evtevex.laboratorio.interfaceamento.interfaces.uriview;

import evtevex.laboratorio.interfaceamento.interfaces.urocheck200.UroCheck200;

import javax.swing.JFrame;

public class Uriview extends UroCheck200 {

    public Uriview(JFrame parent) {
        super(parent);
    }

    @Override
    public String getName() {
        return "UroCheck View";
    }

}
