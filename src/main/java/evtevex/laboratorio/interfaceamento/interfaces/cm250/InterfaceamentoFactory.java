/*
 * Factory for the CM 250 variant built on the CM200 factory: it creates CM250 interfaces, reports
 * the CM 250 name and gives communication type 0.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cm250;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;

import javax.swing.JFrame;

public class InterfaceamentoFactory extends evtevex.laboratorio.interfaceamento.interfaces.cm200.InterfaceamentoFactory {

    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new CM250(parent);
    }

    public int getTipoComunicacao() {
        return 0;
    }

    public String getNomeInterfaceamento() {
        return CM250.NOME;
    }
}
