/*
 * Elite 580 reuses the BC5380 interface unchanged and only passes the parent window through.
 */
package evtevex.laboratorio.interfaceamento.interfaces.elite580;

import evtevex.laboratorio.interfaceamento.interfaces.bc5380.BC5380;

import javax.swing.JFrame;

public class Elite580 extends BC5380 {

    public Elite580(JFrame parent) {
        super(parent);
    }
}
