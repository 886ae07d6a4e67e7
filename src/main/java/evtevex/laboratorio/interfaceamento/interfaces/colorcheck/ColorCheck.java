/*
 * Reuses the UriCheck equipment interface unchanged, passing the parent window to its constructor.
 */
package evtevex.laboratorio.interfaceamento.interfaces.colorcheck;

import evtevex.laboratorio.interfaceamento.interfaces.uricheck.UriCheck;

import javax.swing.JFrame;

public class ColorCheck extends UriCheck {

    public ColorCheck(JFrame parent) {
        super(parent);
    }
}
