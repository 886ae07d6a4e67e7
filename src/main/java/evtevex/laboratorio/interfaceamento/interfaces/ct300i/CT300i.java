/*
 * Reuses the Thermo CT300 interface as is and differs only in the name it reports.
 */
package evtevex.laboratorio.interfaceamento.interfaces.ct300i;

import evtevex.laboratorio.interfaceamento.interfaces.thermoct300.ThermoCT300;

import javax.swing.JFrame;

public class CT300i extends ThermoCT300{


    public CT300i(JFrame parent) {
        super(parent);
    }
    
    @Override
    public String getName() {
        return "ct300i";
    }
}
