/*
 * Reuses UriscanPro2 unchanged except for the name that getName returns.
 */
package evtevex.laboratorio.interfaceamento.interfaces.uriscanpro;

import evtevex.laboratorio.interfaceamento.interfaces.uriscanpro2.UriscanPro2;

import javax.swing.JFrame;

public class UriscanPro extends UriscanPro2 {
    /**
     * The parent window goes straight to UriscanPro2, and nothing else is set up here.
     */
    public UriscanPro(JFrame parent) {
        super(parent);
    }

    @Override
    public String getName() {
        return "Uriscan Pro";
    }
}
