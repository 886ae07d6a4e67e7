/*
 * Reuses the Gem Premier 3500 interfacing unchanged; the constructor only passes the parent frame
 * upward.
 */
package evtevex.laboratorio.interfaceamento.interfaces.gempremier3500serial;

import evtevex.laboratorio.interfaceamento.interfaces.gempremier3500.GemPremier3500;

import javax.swing.JFrame;

public class GemPremier3500Serial extends GemPremier3500 {

    public GemPremier3500Serial(JFrame parent) {
        super(parent);
    }
    
    
}
