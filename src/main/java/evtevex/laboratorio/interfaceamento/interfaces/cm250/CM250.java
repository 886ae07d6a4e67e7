/*
 * Registers the CM 250 equipment as a CM200 subclass that keeps the inherited behaviour and only
 * reports its own name.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cm250;

import evtevex.laboratorio.interfaceamento.interfaces.cm200.CM200;

import javax.swing.JFrame;

public class CM250 extends CM200 {

    public static final String NOME = "CM 250";

    public CM250(JFrame parent) {
        super(parent);
    }

    public String getName() {
        return NOME;
    }
}
