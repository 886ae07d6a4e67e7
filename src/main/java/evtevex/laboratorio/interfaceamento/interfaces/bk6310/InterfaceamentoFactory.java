/*
 * Registers the BK-6310 device: the name and help page path identify it, and getInterfaceamento
 * builds a new BK6310 on each call for the given parent window. Both request getters return null,
 * and the communication type is the fixed value 3.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bk6310;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public String getEnvioRequisicao() {
        return null;
    }

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new BK6310(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "BK-6310";
    }

    @Override
    public String getRetornoRequisicao() {
        return null;
    }

    @Override
    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/ajuda/bk6310.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 3;
    }
}
