/*
 * Miura window for host-query mode; the constructor only passes the parent frame to Miura.
 */
package evtevex.laboratorio.interfaceamento.interfaces.miurahostquery;

import evtevex.laboratorio.interfaceamento.interfaces.miura.Miura;

import javax.swing.JFrame;

public class MiuraHostQuery extends Miura {

    public MiuraHostQuery(JFrame parent) {
        super(parent);
    }
}
