/*
 * Selectra ProM screen that takes all of its behaviour from SelectraFlexor and only passes the
 * parent window on.
 */
package evtevex.laboratorio.interfaceamento.interfaces.selectraprom;

import evtevex.laboratorio.interfaceamento.interfaces.selectraflexor.SelectraFlexor;

import javax.swing.JFrame;

public class SelectraProM extends SelectraFlexor{

    public SelectraProM(JFrame parent) {
        super(parent);
    }
}
