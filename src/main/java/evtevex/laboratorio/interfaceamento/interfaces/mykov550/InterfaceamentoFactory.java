/*
 * Registers the Mykov_550 interfacing with the host framework. It builds a Mykov550 bound to the
 * given window and supplies its display name, help page path and communication type, with no
 * request send or return text.
 */
package evtevex.laboratorio.interfaceamento.interfaces.mykov550;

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
        // A new instance is built on every call; nothing is cached here.
        return new Mykov550(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Mykov_550";
    }

    @Override
    public String getRetornoRequisicao() {
        return null;
    }

    @Override
    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/ajuda/mykov550.html";
    }

    public boolean mostraFlags() {
        return true;
    }

    @Override
    public int getTipoComunicacao() {
        return 4;
    }
}
