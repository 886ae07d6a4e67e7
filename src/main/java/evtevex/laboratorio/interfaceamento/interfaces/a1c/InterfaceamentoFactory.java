/*
 * Hands the shared interfacing framework an A1c panel bound to the given frame. It also supplies
 * the display name, the classpath path of the serial help page and communication type 0.
 */
package evtevex.laboratorio.interfaceamento.interfaces.a1c;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    /**
     * No request-send or request-return value is given, so both of these getters return null.
     */
    @Override
    public String getEnvioRequisicao() {
        return null;
    }

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new A1c(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Tosoh A1c 2.2 Plus";
    }

    @Override
    public String getRetornoRequisicao() {
        return null;
    }

    @Override
    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/ajuda/a1c.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 0;
    }
}
