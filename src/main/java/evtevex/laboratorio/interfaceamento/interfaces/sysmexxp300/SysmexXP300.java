/*
 * Equipment class reusing all SysmexXT2000i behavior; its constructor only forwards the parent
 * frame.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexxp300;

import evtevex.laboratorio.interfaceamento.interfaces.sysmexxt2000ibi.SysmexXT2000i;

import javax.swing.JFrame;

public class SysmexXP300 extends SysmexXT2000i {

    public SysmexXP300(JFrame parent) {
        super(parent);
    }

}
